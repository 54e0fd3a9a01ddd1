/*
 * Lists notices in a RecyclerView followed by a single load-more footer row. Each row's edit
 * button, delete button and main area report to an ItemListener instead of acting here. The caller
 * loads a first page with AddHeaderItem, appends pages with AddFooterItem and sets the footer
 * state with changeMoreStatus. Binding shows the notice title and its creation time reformatted as
 * year.month.day.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.Notice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExperienceItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static final int TYPE_ITEM = 0; // 列表项
    private static final int TYPE_FOOTER = 1; // 页脚

    public static final int PULLUP_LOAD_MORE = 0; // 准备加载更多
    public static final int LOADING_MORE = 1; // 正在加载更多
    public static final int NO_LOAD_MORE = 2; // 无加载更多

    LayoutInflater mInflater;
    Context mContext;

    private boolean isTopic;
    /**
     * Starts at PULLUP_LOAD_MORE, so the footer shows 上拉加载更多... before the caller sets any status.
     */
    private int mLoadMoreStatus = PULLUP_LOAD_MORE; // 上拉加载更多状态-默认为0
    private boolean isGraduate = false;
    List<Notice> mDatas;

    public ExperienceItemAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
    }

    //是否为头条
    public void setIsTopic(boolean isTopic) {
        this.isTopic = isTopic;
        notifyDataSetChanged();
    }

    //是否已结业
    public boolean isGraduate() {
        return isGraduate;
    }

    public void setGraduate(boolean graduate) {
        isGraduate = graduate;
    }



    // ViewHolder定义----------------------------------
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        TextView noticeTitleTv;
        TextView noticeTimeTv;
        LinearLayout main;
        /**
         * edit and del are bound to R.id.edit and R.id.delete; together with main they are the
         * only views given click listeners.
         */
        private Button edit;
        private Button del;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            edit = (Button) itemView.findViewById(R.id.edit);
            del = (Button) itemView.findViewById(R.id.delete);
            noticeTitleTv = (TextView) itemView.findViewById(R.id.noticeTitleTv);
            noticeTimeTv = (TextView) itemView.findViewById(R.id.noticeTimeTv);
            main = (LinearLayout) itemView.findViewById(R.id.main);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView mTvLoadText;
        ProgressBar mPbLoad;
        LinearLayout mLoadLayout;

        public FooterViewHolder(View view) {
            super(view);
            mTvLoadText = (TextView) view.findViewById(R.id.tvLoadText); // 事件类型
            mPbLoad = (ProgressBar) view.findViewById(R.id.pbLoad); // 圆形进度条
            mLoadLayout = (LinearLayout) view.findViewById(R.id.loadLayout); // 整个加载更多布局
        }
    }


    /**
     * Expects yyyy-MM-dd HH:mm:ss text, builds a new formatter on each call and throws
     * ParseException for any other form.
     */
    Date getDateWithDateString(String str) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.parse(str);
    }

    /**
     * getItemViewType yields only the two known types, so one branch always builds the holder.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        View view = null;
        if (viewType == TYPE_ITEM) {
            view = mInflater.inflate(R.layout.layout_experience_item, parent, false);
            holder = new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            holder = new FooterViewHolder(view);
        }
        return holder;
    }


    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {

            //设置项点击监听
            ItemViewHolder itemHolder = ((ItemViewHolder) holder);
            // position is below mDatas.size() because the footer takes the last position.
            final Notice notice = mDatas.get(position);
            itemHolder.noticeTitleTv.setText(notice.getNoticeTitle());

            SimpleDateFormat ft = new SimpleDateFormat("yyyy.MM.dd");
            Date date = null;
            try {
                // A creation time that fails to parse is only logged; noticeTimeTv is not set on
                // this bind.
                date = getDateWithDateString(notice.getNoticeCreatedate());
                itemHolder.noticeTimeTv.setText("" + ft.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Listeners are rebuilt on every bind and capture this position and notice; each
            // checks listener at click time, so clicks before setListener do nothing.
            itemHolder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.editData(position, notice);
                    }

                }
            });
            itemHolder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The notice id is turned into a String by concatenating it with an empty
                        // string before it is passed to del and details.
                        listener.del(position, notice.getId() + "");
                    }
                }
            });
            // A click on the main area opens details; edit and delete have their own handlers
            // above.
            itemHolder.main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.details(position, notice.getId() + "", notice);
                    }
                }
            });

        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // A status other than the three constants leaves the footer as it was.
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE:
                    footerHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerHolder.mTvLoadText.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:
                    footerHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerHolder.mTvLoadText.setText("正加载更多...");
                    break;
                case NO_LOAD_MORE:
                    //隐藏加载更多
                    footerHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }

        }
    }

    private ItemListener listener;

    /**
     * Callback for the three row actions; each receives the position captured when the row was
     * last bound.
     */
    public interface ItemListener {
        void editData(int positon, Notice notice);

        void del(int position, String id);

        void details(int position, String id, Notice notice);

    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }


    @Override
    public int getItemViewType(int position) {
        // 最后加入一个页脚项
        if (position + 1 == getItemCount()) {
            // With no notices the count is 1, so position 0 is the footer.
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Clears before inserting, so this replaces the contents with a first page instead of
     * prepending.
     */
    public void AddHeaderItem(List<Notice> items) {
        mDatas.clear();
        mDatas.addAll(0, items);
        notifyDataSetChanged();
    }

    /**
     * Only the footer row remains afterwards, since getItemCount adds one.
     */
    public void clearItems() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Adds a further page after the existing notices.
     */
    public void AddFooterItem(List<Notice> items) {
        mDatas.addAll(mDatas.size(), items);
        notifyDataSetChanged();
    }

    /**
     * 更改加载更多状态
     *
     * @param status
     */
    public void changeMoreStatus(int status) {
        // Redraws every row, not just the footer, on each status change.
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDatas.size() + 1; // 加一个页脚项
    }
}
