/*
 * Lists top-level messages, each with date, user, body and a nested list of replies, followed by
 * one footer row for the load-more state. getItemCount is one more than the message count, and
 * getItemViewType makes the last position the footer. Binding a message sets a fresh
 * CommectContentAdapter over its reply list and wires a tap on commectRat to the
 * CommectBtnListener with the row position. A caller can then pass that position to setItemCommect
 * to put the current user's new reply at the top of the nested list. The footer follows
 * changeMoreStatus.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.MessageInfo;
import com.sytanix.hainan.bean.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;  //底部FootView
    LayoutInflater mInflater;
    Context mContext;

    List<MessageInfo> mDatas;

    public CommentItemAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = new ArrayList<>();
    }

    /**
     * Parses the pattern year-month-day hour:minute:second; a string in another shape throws
     * ParseException. A new formatter is made on each call.
     */
    Date getDateWithDateString (String string) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.parse(string);
    }
    /**
     * Builds the reply from the note and the name from User.getInstance() and puts it at index 0,
     * so it shows first. The message at positon must have a non-null reply list.
     */
    public  void  setItemCommect(int positon,String note){
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setContent(note);
        messageInfo.setUserName(User.getInstance().getUserName());
        mDatas.get(positon).getGetChildMsgList().add(0,messageInfo);
        // The full refresh rebinds the row, which sets a new child adapter over the changed reply
        // list.
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.layout_comment_item, parent, false);
            ItemViewHolder itemViewHolder = new ItemViewHolder(view);
            return itemViewHolder;
        } else if (viewType == TYPE_FOOTER) {
            //底部FootView布局
            View view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            return new FooterViewHolder(view);
        }
        return null;
    }
    public CommectBtnListener commectBtnListener;
    public void setClickCommect(CommectBtnListener commectBtnListener) {
        this.commectBtnListener = commectBtnListener;
    }

    public interface CommectBtnListener {
        void clickCommect(int position, MessageInfo topicInfo);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Final so the click listener below can pass this message back to the listener.
            final MessageInfo messageInfo = mDatas.get(position);

            // The output pattern drops the time and uses dots, so the parsed timestamp is shown as
            // year.month.day.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
            try {
                Date datetime = getDateWithDateString(messageInfo.getCreateDate());
                itemViewHolder.dateTv.setText(formatter.format(datetime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            itemViewHolder.userNameTv.setText(messageInfo.getUserName());
            itemViewHolder.contentTv.setText(messageInfo.getContent());

            // A new adapter is set on each bind, so a recycled row always shows the replies of the
            // message now bound to it.
            itemViewHolder.commectChildLv.setAdapter(new CommectContentAdapter(mContext, messageInfo.getGetChildMsgList()));
            itemViewHolder.commectRat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored until setClickCommect has been called.
                    if(commectBtnListener !=null){
                        // position is captured at bind time; it stays current because every change
                        // to mDatas here calls notifyDataSetChanged, which rebinds all rows.
                        commectBtnListener.clickCommect(position,messageInfo);
                    }
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // The progress bar is not touched in any state here; only the layout and the text
            // change.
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
                    // In this adapter NO_LOAD_MORE hides the whole footer instead of showing an
                    // end-of-list text.
                    footerViewHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position + 1 == getItemCount()) { //最后一个item设置为FooterView
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Replaces the list: because it is cleared first, inserting at index 0 fills an empty list.
     */
    public void AddHeaderItem(List<MessageInfo> items) {
        mDatas.clear();
        mDatas.addAll(0, items);
        notifyDataSetChanged();
    }

    /**
     * 添加底部条目
     */
    public void AddFooterItem(List<MessageInfo> items) {
        mDatas.addAll(mDatas.size(), items);
        notifyDataSetChanged();
    }

    /**
     * Puts one message at the top, above all loaded messages.
     */
    public void addItem(MessageInfo items) {
        mDatas.add(0, items);
        notifyDataSetChanged();
    }

    //----------------------加载更多逻辑start------------------------
    public static final int PULLUP_LOAD_MORE = 0;//正在上拉加载更多
    public static final int LOADING_MORE = 1;//正在加载更多
    public static final int NO_LOAD_MORE = 2;//没有更多
    /**
     * The footer starts in the pull-up state, so a new list shows the pull-up prompt until
     * changeMoreStatus is called.
     */
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;

    /*
        * 更改状态
        */
    public void changeMoreStatus(int status) {
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }
    //----------------------加载更多逻辑end------------------------

    @Override
    public int getItemCount() {
        return mDatas.size() + 1;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        View itemView;

        TextView userNameTv, dateTv;
        TextView contentTv;
        ListView commectChildLv;
        RelativeLayout commectRat;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            commectRat = (RelativeLayout) itemView.findViewById(R.id.commectRat);
            commectChildLv = (ListView) itemView.findViewById(R.id.commectChildLv);
            userNameTv = (TextView) itemView.findViewById(R.id.comment_userNameTv);
            dateTv = (TextView) itemView.findViewById(R.id.comment_Datev);
            contentTv = (TextView) itemView.findViewById(R.id.comment_contentTv);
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
