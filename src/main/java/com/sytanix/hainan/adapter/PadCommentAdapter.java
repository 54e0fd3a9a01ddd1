/*
 * Shows course comments in a RecyclerView with one extra footer row at the end whose look follows
 * a load-more status. clearItems, AddHeaderItem and AddFooterItem change that same list object, so
 * the caller sees every change. getItemViewType marks only the last position as footer; item rows
 * show user name, post date and content, and a tap hands the comment to the
 * CircleCommentReplyClickListener when one is set. The footer starts as NO_LOAD_MORE and shows its
 * end text until changeMoreStatus changes it.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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

public class PadCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The empty list is replaced in the constructor by the caller's list.
     */
    private List<CourseCommentBean> mDatas = new ArrayList<>();
    /**
     * Starting at NO_LOAD_MORE makes the footer show "没有更多了" before any status change.
     */
    private int mLoadMoreStatus = NO_LOAD_MORE;
    private Context mContext;

    public static final int PULLUP_LOAD_MORE = 0;  //上拉加载更多
    public static final int LOADING_MORE = 1;  //正在加载中
    public static final int NO_LOAD_MORE = 2;   //没有更多加载
    /**
     * Unlike NO_LOAD_MORE, this hides the footer layout entirely instead of showing end text.
     */
    public static final int HIDE_MORE = 3;   //隐藏加载更多

    private static final int TYPE_ITEM = 0;  //普通Item View
    private static final int TYPE_FOOTER = 1;  //底部FootView

    public CircleCommentReplyClickListener circleCommentReplyClickListener;

    /**
     * The adapter shows the given list, which AddHeaderItem and AddFooterItem fill.
     */
    public PadCommentAdapter(Context context, List<CourseCommentBean> list) {
        this.mContext = context;
        this.mDatas = list;
    }

    @Override
    public int getItemViewType(int position) {
        //最后一项为FootView
        if (position + 1 == getItemCount()) {
            // Example: with 2 comments the count is 3, so position 2 is the footer and positions 0
            // and 1 are comments.
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (viewType == TYPE_ITEM) {
            return new CommentHolder(inflater.inflate(R.layout.layout_comment_item_pad,parent,false));
        } else if (viewType == TYPE_FOOTER) {
            View view = inflater.inflate(R.layout.load_more_footview_layout, parent, false);
            return new FooterViewHolder((view));
        }
        // Reached only for an unknown view type, which getItemViewType never returns.
        return null;
    }

    public void clearItems() {
        // Empties the caller's list too, since it is the same object.
        mDatas.clear();
        notifyDataSetChanged();
    }

    public void AddHeaderItem(List<CourseCommentBean> list) {
        // Clears first, so the given page replaces everything shown.
        mDatas.clear();
        mDatas.addAll(0,list);
        notifyDataSetChanged();
    }


    public void AddFooterItem(List<CourseCommentBean> list) {
        // Adds the next page after the comments already shown.
        mDatas.addAll(mDatas.size(),list);
        notifyDataSetChanged();
    }

    public void changeMoreStatus(int status){
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof CommentHolder) {

            CommentHolder commentHolder = (CommentHolder) viewHolder;
            // Safe index because the footer is always last, so every comment position is below
            // mDatas.size().
            commentHolder.commentUserNameTv.setText(mDatas.get(position).getUserName());
            commentHolder.commentCreateDateTv.setText(mDatas.get(position).getPostDate());
            commentHolder.commentContentTv.setText(mDatas.get(position).getContent());

            commentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (circleCommentReplyClickListener != null){
                        // Looks up the comment by the position captured at bind time when the tap
                        // happens.
                        circleCommentReplyClickListener.clickReplyTo(mDatas.get(position));
                    }
                }
            });

        } else if (viewHolder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
            switch (mLoadMoreStatus) {
                // PULLUP_LOAD_MORE and LOADING_MORE show the same text and spinner.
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
                    footerViewHolder.mPbLoad.setVisibility(View.GONE);
                    break;
                case HIDE_MORE:
                    // Only the layout is hidden; the footer row still takes the last position.
                    footerViewHolder.mLoadLayout.setVisibility(View.GONE);
                default:
                    break;
            }
        }
    }


    /**
     * Builds "nick:content" and colors only the nick part; for nick "ab" and content "hi" the text
     * is "ab:hi" and the span covers indexes 0 to 2. With SPAN_INCLUSIVE_EXCLUSIVE, text inserted
     * at the start of the nick takes the color and text inserted after it does not.
     */
    private SpannableString replay(String nick, String content){
        String string = nick + ":" + content;
        SpannableString ss = new SpannableString(string);
        ForegroundColorSpan fcsBule = new ForegroundColorSpan(Color.parseColor("#3A3A3A"));
        ss.setSpan(fcsBule, 0, nick.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    @Override
    public int getItemCount() {
        // The extra one is the footer, so an empty list still has one row.
        return mDatas.size() + 1;
    }

    public class CommentHolder extends RecyclerView.ViewHolder {
        CircleImageView crecleCommentAvatarIv;
        TextView commentUserNameTv;
        TextView commentCreateDateTv;
        TextView commentContentTv;
        public CommentHolder(View itemView) {
            super(itemView);
            crecleCommentAvatarIv = itemView.findViewById(R.id.commentItemAvatarIv);
            commentUserNameTv = itemView.findViewById(R.id.commentItemUserNameTv);
            commentCreateDateTv = itemView.findViewById(R.id.commentItemCreateDateTv);
            commentContentTv = itemView.findViewById(R.id.commentItemContentTv);
        }
    }
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView mTvLoadText;
        ProgressBar mPbLoad;
        LinearLayout mLoadLayout;
        public FooterViewHolder(View itemView) {
            super(itemView);
            mTvLoadText = (TextView) itemView.findViewById(R.id.tvLoadText);
            mPbLoad = itemView.findViewById(R.id.pbLoad);
            mLoadLayout = itemView.findViewById(R.id.loadLayout);
        }
    }

    /**
     * Implemented by the caller to act on a tapped comment; onBindViewHolder calls it only when it
     * is not null.
     */
    public interface CircleCommentReplyClickListener {
        void clickReplyTo(CourseCommentBean bean);
    }

    public void setOnReplyClickListener(CircleCommentReplyClickListener listener) {
        circleCommentReplyClickListener = listener;
    }
}
