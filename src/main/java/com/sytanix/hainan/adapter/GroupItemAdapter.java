/*
 * Feeds a RecyclerView with group rows followed by one load-more footer row. The footer is always
 * the last position: getItemCount adds one to the data size, getItemViewType gives that position
 * the footer type, and onCreateViewHolder inflates the matching layout. Callers replace or append
 * data with AddHeaderItem and AddFooterItem, set the footer text through changeMoreStatus, and can
 * make row 0 show a fixed label via setTag. Each of these calls triggers a full
 * notifyDataSetChanged. Row taps are reported by position to an optional OnItemClickListener.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.GetDegreeBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    Context mContext;
    LayoutInflater mInflater;
    List<GetDegreeBean> mDatas;
    /**
     * Footer states accepted by changeMoreStatus; the switch in onBindViewHolder handles just
     * these three.
     */
    public static final int PULLUP_LOAD_MORE = 0;//上拉加载更多
    public static final int LOADING_MORE = 1;//正在加载中
    public static final int NO_LOAD_MORE = 2;//没有加载更多 隐藏
    /**
     * Starts in the pull-up state, so a new adapter shows the footer prompt until changeMoreStatus
     * is called.
     */
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;
    /**
     * When true, row 0 shows a fixed label instead of its group name; it is set through setTag,
     * which also redraws every row.
     */
    boolean tag = false;

    public GroupItemAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mDatas = new ArrayList<>();

    }



    /**
     * Parses text in the pattern yyyy-MM-dd HH:mm:ss with a new formatter on each call, and throws
     * ParseException when the text does not match.
     */
    Date getDateWithDateString(String dateString) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.parse(dateString);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View myView = mInflater.inflate(R.layout.layout_group_item, parent, false);
            return new ItemViewHolder(myView);
        } else if (viewType == TYPE_FOOTER) {
            View foot_view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            return new FooterViewHolder(foot_view);
        }
        return null;
    }

    public void setTag(boolean tag) {
        this.tag = tag;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // At position 0 with tag set, the fixed label is used and mDatas.get(0) is not read.
            // Every other item row shows the name at the same index, which is valid because item
            // positions run from 0 to mDatas.size()-1.
            if (position == 0&&tag) {
                // The arrow is hidden here and shown again in the else branch, so a recycled
                // holder that once held row 0 gets its arrow back.
                itemViewHolder.arrowIv.setVisibility(View.GONE);
                itemViewHolder.groupNameTv.setText("当前部门");
            }else{
                itemViewHolder.arrowIv.setVisibility(View.VISIBLE);
                itemViewHolder.groupNameTv.setText(mDatas.get(position).getUserGroupName());
            }

            // A new listener is attached on each bind and reports the position captured at bind
            // time, so the caller resolves the row against the current data.
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.OnItemClick(position);
                    }
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // A status outside the three constants matches no case, and the footer views stay as
            // they were last bound.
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


    @Override
    public int getItemViewType(int position) {
        // 最后一个item设置为FooterView
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    public void AddHeaderItem(List<GetDegreeBean> items) {
        // Clearing first makes this a replace rather than a prepend, so the list ends up holding
        // exactly the given items.
        mDatas.clear();
        mDatas.addAll(0, items);
        notifyDataSetChanged();
    }


    public void clearItems() {
        this.mDatas.clear();
        notifyDataSetChanged();
    }

    public void AddFooterItem(List<GetDegreeBean> items) {
        // Appends after the existing rows, so the footer moves down and stays last.
        mDatas.addAll(mDatas.size(), items);
        notifyDataSetChanged();
    }

    /**
     * 上拉加载更多
     * @param status
     */
    public void changeMoreStatus(int status) {
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra one is the footer row, which is present even when there is no data.
        return mDatas.size()+1;
    }

    public OnItemClickListener onItemClickListener;

    public void setOnItemClick(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void OnItemClick(int position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView arrowIv;
        TextView groupNameTv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            arrowIv = (ImageView) itemView.findViewById(R.id.arrowIv);
            groupNameTv = itemView.findViewById(R.id.groupNameTv);
        }
    }

    /**
     * 尾部ViewHolder
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView mTvLoadText;
        ProgressBar mPbLoad;
        LinearLayout mLoadLayout;

        public FooterViewHolder(View itemView) {
            super(itemView);
            mTvLoadText = (TextView) itemView.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) itemView.findViewById(R.id.pbLoad);
            mLoadLayout = (LinearLayout) itemView.findViewById(R.id.loadLayout);
        }
    }

}
