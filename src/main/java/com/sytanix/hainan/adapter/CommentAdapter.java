/*
 * Lists course comments followed by one footer row that shows the load-more state. getItemCount is
 * always one more than the number of comments, and getItemViewType marks the last position as the
 * footer. With 4 comments, positions 0 to 3 are comments and position 4 is the footer. Callers
 * replace the list with AddHeaderItem, append pages with AddFooterItem, empty it with clearItems
 * and report loading progress with changeMoreStatus. Each of these triggers a full redraw, which
 * rebinds the footer with the current status.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.CourseCommentBean;
import com.sytanix.hainan.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;  //底部FootView
    private Context mContext;
    /**
     * Comments in display order; every position below mDatas.size() indexes into this list.
     */
    private List<CourseCommentBean> mDatas = new ArrayList<>();

    public CommentAdapter(Context context, List<CourseCommentBean> courseTopicBean) {
        mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty list the count is 1 and position 0 is the footer, so the footer shows even
        // when there are no comments.
        if (position + 1 == getItemCount()) { //最后一个item设置为FooterView
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    public void clearItems(){
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces rather than prepends: the old items are cleared first, so inserting at index 0 is
     * the same as adding to an empty list.
     */
    public void AddHeaderItem(List<CourseCommentBean> items) {
        mDatas.clear();
        mDatas.addAll(0, items);
        notifyDataSetChanged();
    }

    /**
     * 添加底部条目
     */
    public void AddFooterItem(List<CourseCommentBean> items) {
        // Appends after the last comment, which pushes the footer further down.
        mDatas.addAll(mDatas.size(), items);
        notifyDataSetChanged();
    }

    //----------------------加载更多逻辑start------------------------
    public static final int PULLUP_LOAD_MORE = 0;//正在上拉加载更多
    public static final int LOADING_MORE = 1;//正在加载更多
    public static final int NO_LOAD_MORE = 2;//没有更多
    public static final int HIDE_MORE = 3;//不需要加载更多
    /**
     * Starting at NO_LOAD_MORE means the footer shows its end-of-list text until a caller sets
     * another status.
     */
    private int mLoadMoreStatus = NO_LOAD_MORE; //默认初始化不加载

    /*
        * 更改状态
        */
    public void changeMoreStatus(int status) {
        // Any int is accepted; a value outside the four constants matches no case in
        // onBindViewHolder, so the footer keeps whatever it showed before.
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }
    //----------------------加载更多逻辑end------------------------

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_ITEM) {
            // Passing the parent with attachToRoot false gives the row the RecyclerView's layout
            // parameters, and RecyclerView attaches the row itself.
            View mView = mInflater.inflate(R.layout.layout_comment_item, parent, false);
            return new CommentHolder(mView);
        } else if (viewType == TYPE_FOOTER) {
            //底部FootView布局
            View view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            return new FooterViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder type, not the position, picks the branch; getItemViewType decides it through
        // onCreateViewHolder.
        if (holder instanceof CommentHolder) {
            CommentHolder commentHolder = (CommentHolder) holder;
            commentHolder.commentUserNameTv.setText(mDatas.get(position).getUserName());
            commentHolder.commentCreateDateTv.setText(mDatas.get(position).getPostDate());

            commentHolder.commentContentTv.setText(mDatas.get(position).getContent());
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // PULLUP_LOAD_MORE and LOADING_MORE produce the same footer, with the text and the
            // spinner visible.
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("努力加载中...");
                    footerViewHolder.mPbLoad.setVisibility(View.VISIBLE);
                    break;

                case LOADING_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("努力加载中...");
                    footerViewHolder.mPbLoad.setVisibility(View.VISIBLE);
                    break;

                case NO_LOAD_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("没有更多了");
                    // Each visible state sets the spinner explicitly, because a recycled footer
                    // may still show the spinner from an earlier state.
                    footerViewHolder.mPbLoad.setVisibility(View.GONE);
                    break;
                case HIDE_MORE:
                    // Only the outer layout is hidden; each other case makes it visible again.
                    footerViewHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }


    @Override
    public int getItemCount() {
        return mDatas.size() + 1;
    }

    public class CommentHolder extends RecyclerView.ViewHolder {

        CircleImageView crecleCommentAvatarIv;
        TextView commentUserNameTv;
        TextView commentCreateDateTv;
        TextView commentContentTv;

        public CommentHolder(View view) {
            super(view);
            crecleCommentAvatarIv = (CircleImageView) view.findViewById(R.id.commentItemAvatarIv);
            commentUserNameTv = (TextView) view.findViewById(R.id.commentItemUserNameTv);
            commentCreateDateTv = (TextView) view.findViewById(R.id.commentItemCreateDateTv);
            commentContentTv = (TextView) view.findViewById(R.id.commentItemContentTv);

        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView mTvLoadText;
        ProgressBar mPbLoad;
        LinearLayout mLoadLayout;

        public FooterViewHolder(View view) {
            super(view);
            mTvLoadText = (TextView) view.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) view.findViewById(R.id.pbLoad);
            mLoadLayout = (LinearLayout) view.findViewById(R.id.loadLayout);
        }
    }
}
