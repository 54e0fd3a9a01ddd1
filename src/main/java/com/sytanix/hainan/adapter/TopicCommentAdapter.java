/*
 * Backs a RecyclerView of topic comments followed by one extra footer row that shows the load-more
 * state. Callers replace the list with AddHeaderItem, append pages with AddFooterItem and switch
 * the footer between loading, no-more and hidden with changeMoreStatus; each of these redraws the
 * whole list. Each comment row shows the author, the day part of its timestamp, its text and a
 * nested ListView of replies fed by a CommentChildAdapter built during binding. Taps on a comment
 * or on one of its replies go to the registered CommentReplyClickListener, which is told whether
 * the target is a reply.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.TopicCommentBean;
import com.sytanix.hainan.bean.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TopicCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Comments in display order; adapter position n maps to index n for every n below the list
     * size, and position size is the footer.
     */
    private List<TopicCommentBean> mDatas=new ArrayList<>();

    private static final int TYPE_ITEM = 0;  //普通Item View
    private static final int TYPE_FOOTER = 1;  //底部FootView
    private Context mContext;
    /**
     * Starts at NO_LOAD_MORE, so before any changeMoreStatus call the footer shows the no-more
     * text with its progress bar hidden.
     */
    private int mLoadMoreStatus = NO_LOAD_MORE;

    /**
     * Footer states for changeMoreStatus; PULLUP_LOAD_MORE and LOADING_MORE render identically,
     * and HIDE_MORE hides the footer layout while the footer row is still counted.
     */
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;
    public static final int HIDE_MORE = 3;

    public TopicCommentAdapter(Context context){
        mContext=context;
    }

    @Override
    public int getItemViewType(int position) {
        // 最后一个item设置为FootView
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    //清空集合
    public void clearItems() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    //清空后在列表的头部插入数据
    public void AddHeaderItem(List<TopicCommentBean> items) {
        // Clearing first makes this a full replacement of the list, not a prepend to the existing
        // rows.
        mDatas.clear();
        mDatas.addAll(0, items);
        notifyDataSetChanged();
    }

    //在底部添加数据
    public void AddFooterItem(List<TopicCommentBean> items) {
        // Appends after the existing comments, so the footer stays below the newly added page.
        mDatas.addAll(mDatas.size(), items);
        notifyDataSetChanged();
    }

    public void changeMoreStatus(int status) {
        // Redraws every row because onBindViewHolder reads this field when it binds the footer.
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            if (viewType == TYPE_ITEM) {
                View itemView = layoutInflater.inflate(R.layout.layout_topic_comment_item, viewGroup, false);
                return new CommentHolder(itemView);
            } else if (viewType == TYPE_FOOTER) {
                View footView = layoutInflater.inflate(R.layout.load_more_footview_layout, viewGroup, false);
                return new FooterViewHolder(footView);
            }
        // Not reached through getItemViewType, which only yields TYPE_ITEM or TYPE_FOOTER.
        return null;
    }



    /**
     * The stored creation time must match this pattern exactly, or ParseException is thrown to the
     * caller.
     */
    Date getDateWithDateString(String dateString) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.parse(dateString);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof CommentHolder) {
            final CommentHolder commentHolder = (CommentHolder) viewHolder;
            commentHolder.commentUserNameTv.setText(mDatas.get(position).getUserName());
            // Reformats the parsed time as date only, dropping hours, minutes and seconds; if
            // parsing fails, the date TextView keeps whatever text the recycled holder already
            // had.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = getDateWithDateString(mDatas.get(position).getCreateDate());
                commentHolder.commentCreateDateTv.setText(format.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Shows the total reply count in red inside the label; the label is visible only when
            // there are more than two replies.
            String commentNum="全部<font color=\"#ec4747\">"+mDatas.get(position).getList().size()+"</font>条评论";
            commentHolder.childCountTv.setText(Html.fromHtml(commentNum));
            if(mDatas.get(position).getList().size()>2){
                commentHolder.childCountTv.setVisibility(View.VISIBLE);
            }else{
                commentHolder.childCountTv.setVisibility(View.GONE);
            }

            commentHolder.commentContentTv.setText(mDatas.get(position).getContent());
            // Tapping the comment row reports the top-level comment with isChildComment false,
            // using the position from this bind.
            commentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(commentReplyClickListener!=null){
                        commentReplyClickListener.clickReplyTo(mDatas.get(position), false);
                    }
                }
            });
            commentHolder.topicCommentChildLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position1, long id1) {
                    // position1 indexes this comment's reply list; a tap on a reply whose user
                    // name equals the current user's is ignored, and any other reply is reported
                    // with isChildComment true.
                    if (mDatas.get(position).getList().get(position1).getUserName().equals
                            (User.getInstance().getUserName())) {
                        return;
                    } else {
                        if (commentReplyClickListener != null) {
                            commentReplyClickListener.clickReplyTo(mDatas.get(position).getList().get
                                    (position1), true);
                        }
                    }
                }
            });
           commentHolder.childCountTv.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // The adapter cast here is the one installed below in this same bind, because
                   // the label is visible only with more than two replies and that path always
                   // sets a new CommentChildAdapter; each tap flips its show-more flag.
                   CommentChildAdapter commentChildAdapter= (CommentChildAdapter) commentHolder.topicCommentChildLv.getAdapter();
                   commentChildAdapter.setShowMore(!commentChildAdapter.isShowMore);
               }
           });

            // A fresh child adapter on each bind keeps a recycled holder from showing another
            // comment's replies; with no replies, the whole reply area is hidden instead.
            if(mDatas.get(position).getList().size()>0){
                commentHolder.comment_replyLat.setVisibility(View.VISIBLE);
                CommentChildAdapter commentChildAdapter = new CommentChildAdapter(mDatas.get(position).getList(), mContext,false);
                commentHolder.topicCommentChildLv.setAdapter(commentChildAdapter);
            }else{
                commentHolder.comment_replyLat.setVisibility(View.GONE);
            }
        } else if (viewHolder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) viewHolder;
            // A status value outside the four constants leaves the footer views as they were last
            // bound.
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE:
                    footerHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerHolder.mTvLoadText.setText("努力加载中...");
                    footerHolder.mPbLoad.setVisibility(View.VISIBLE);
                    break;
                case LOADING_MORE:
                    footerHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerHolder.mTvLoadText.setText("努力加载中...");
                    footerHolder.mPbLoad.setVisibility(View.VISIBLE);
                    break;
                case NO_LOAD_MORE:
                    footerHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerHolder.mTvLoadText.setText("没有更多了");
                    footerHolder.mPbLoad.setVisibility(View.GONE);
                    break;
                case HIDE_MORE:
                    footerHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }

        }
    }

    @Override
    public int getItemCount() {

        // 最后加一条FootView
        return mDatas.size() + 1;
    }

    public class CommentHolder extends RecyclerView.ViewHolder {
        TextView commentUserNameTv;
        TextView commentCreateDateTv;
        TextView commentContentTv;
        LinearLayout comment_replyLat;
        ListView topicCommentChildLv;
        TextView childCountTv;

        public CommentHolder(View itemView) {
            super(itemView);
            commentUserNameTv = (TextView) itemView.findViewById(R.id.commentTopicUserNameTv);
            commentCreateDateTv = (TextView) itemView.findViewById(R.id.commentTopicCreateDateTv);
            commentContentTv = (TextView) itemView.findViewById(R.id.commentTopicContentTv);
            comment_replyLat = (LinearLayout) itemView.findViewById(R.id.comment_replyLat);
            topicCommentChildLv=(ListView)itemView.findViewById(
                    R.id.topicCommentChildLv);
            childCountTv=(TextView)itemView.findViewById(R.id.childCountTv);

        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView     mTvLoadText;
        ProgressBar mPbLoad;
        LinearLayout mLoadLayout;

        public FooterViewHolder(View footView) {
            super(footView);
            mTvLoadText = (TextView) footView.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) footView.findViewById(R.id.pbLoad);
            mLoadLayout = (LinearLayout) footView.findViewById(R.id.loadLayout);
        }
    }

    /**
     * Optional: each click handler checks it for null, so taps do nothing until
     * setOnReplyClickListener is called.
     */
    public CommentReplyClickListener commentReplyClickListener;

    public interface CommentReplyClickListener {
        /**
         * isChildComment is false for a tap on a comment row and true for a tap on an entry in its
         * reply list.
         */
        public void clickReplyTo(TopicCommentBean topicCommentBean, boolean isChildComment);
    }

    public void setOnReplyClickListener(CommentReplyClickListener commentReplyClickListener) {
        this.commentReplyClickListener = commentReplyClickListener;
    }

}
