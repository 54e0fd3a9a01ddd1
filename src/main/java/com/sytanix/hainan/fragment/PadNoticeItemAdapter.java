/*
 * Binds Notice rows plus one trailing footer row into a RecyclerView. The footer always takes the
 * last position and shows a load-more hint or nothing, depending on mLoadMoreStatus. isHome
 * chooses which Notice fields give each row's title and date, and a row click is passed to the
 * registered ClickNoticeListener. AddHeaderItem replaces the rows, AddFooterItem appends to them,
 * and every change redraws the whole list.
 */
package com.sytanix.hainan.fragment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class PadNoticeItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    //上拉加载更多状态-默认为0
    public static final int PULLUP_LOAD_MORE=0;
    //正在加载中
    public static final int LOADING_MORE=1;
    //没有加载更多 隐藏
    public static final int NO_LOAD_MORE=2;


    //列表项
    private static final int TYPE_ITEM = 0;
    //底部加载视图
    private static final int TYPE_FOOTER = 1;

    //变量加载状态，默认为0
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;

    Context mContext;
    LayoutInflater mInflater;
    List<Notice> mDatas;
    public ClickNoticeListener clickNoticeListener;

    /**
     * When true, rows show getNoticeTitle and getNoticeCreatedate; otherwise they show getName and
     * getCreatedDate.
     */
    private boolean isHome;

    public PadNoticeItemAdapter(Context mContext, boolean isHome) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.mDatas = new ArrayList<>();
        this.isHome = isHome;
    }

    /**
     * Expects a full "yyyy-MM-dd HH:mm:ss" value; text that does not match throws ParseException,
     * which onBindViewHolder turns into an empty date.
     */
    Date getDateWithDateString(String str) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.parse(str);
    }

    /**
     * Only the two types from getItemViewType reach here; any other type would get a null holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.pad_layout_notice_item, parent, false);
            return new ItemViewHolder(view);

        } else if (viewType == TYPE_FOOTER) {

            View view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            return new FooterViewHolder(view);
        }
        return null;
    }

    public void setClickNoticeListener(ClickNoticeListener clickNoticeListener) {
        this.clickNoticeListener = clickNoticeListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // Item positions map directly onto mDatas because the footer comes after the last row.
            Notice notice = mDatas.get(position);
            itemHolder.padNoticeItemNameTv.setText(isHome ? notice.getNoticeTitle() : notice.getName());
            // Rows show only the day as year.month.day; the time part of the parsed value is
            // dropped.
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
            try {
                Date date = getDateWithDateString(isHome ? notice.getNoticeCreatedate() : notice.getCreatedDate());
                itemHolder.padNoticeItemTimeTv.setText(format.format(date));
            } catch (ParseException e) {
                itemHolder.padNoticeItemTimeTv.setText("");
                e.printStackTrace();
            }


            // The position is captured at bind time and the row is looked up again from mDatas
            // when it is clicked.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickNoticeListener != null) {
                        clickNoticeListener.onClickNotice(mDatas.get(position));
                    }
                }
            });

        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("正加载更多...");
                    break;
                case NO_LOAD_MORE:
                    //隐藏加载更多
                    footerViewHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty list getItemCount is 1, so position 0 is the footer.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer, which is always counted even while it is hidden.
        return mDatas.size() + 1;
    }

    //添加头部数据
    public void AddHeaderItem(List<Notice> items) {
        // Clearing before inserting makes this a full replacement.
        mDatas.clear();
        mDatas.addAll(0, items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void AddFooterItem(List<Notice> items) {
        // Appends the new page after the existing rows; an empty list still triggers a redraw.
        mDatas.addAll(mDatas.size(), items);
        notifyDataSetChanged();
    }


    //修改上啦加载更多状态
    public void changeMoreStatus(int status) {
        // Stores the status and redraws everything so the footer picks up the new text or
        // visibility.
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView padNoticeItemNameTv, padNoticeItemTimeTv;
        View itemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Keeps its own reference to the row view so the adapter can attach the click listener
            // to it.
            this.itemView = itemView;
            padNoticeItemNameTv = itemView.findViewById(R.id.padNoticeItemNameTv);
            padNoticeItemTimeTv = itemView.findViewById(R.id.padNoticeItemTimeTv);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up here, but onBindViewHolder changes only the text and the layout's visibility.
         */
        ProgressBar mPbLoad;
        TextView mTvLoadText;
        LinearLayout mLoadLayout;

        public FooterViewHolder(View itemView) {
            super(itemView);
            mTvLoadText = (TextView) itemView.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) itemView.findViewById(R.id.pbLoad);
            mLoadLayout = (LinearLayout) itemView.findViewById(R.id.loadLayout);
        }
    }

    /**
     * Receives the Notice of the clicked row; the fragment uses it to choose and open the next
     * screen.
     */
    public interface ClickNoticeListener {
        void onClickNotice(Notice info);
    }
}
