/*
 * Shows a list of Notice rows followed by one load-more footer row in a RecyclerView. getItemCount
 * reports the data size plus one, and getItemViewType marks only the last position as the footer,
 * so onCreateViewHolder and onBindViewHolder both branch on that type. AddHeaderItem replaces the
 * data, AddFooterItem appends a page, and changeMoreStatus sets the footer text or hides it; each
 * of these rebinds every row with notifyDataSetChanged. A tap on a row opens either the comment
 * topic screen or the detail screen depending on isTopic, passing notice fields as intent extras.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.CommentTopicActivity;
import com.sytanix.hainan.activity.InfoDetailActivity;
import com.sytanix.hainan.bean.Notice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoticeItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    /**
     * Starts as an empty list and is never reassigned, so getItemCount can always add the footer
     * without a null check.
     */
    List<Notice> mDatas;
    Context mContext;
    LayoutInflater mInflater;
    private static final int TYPE_ITEM = 0;  //普通Item View
    private static final int TYPE_FOOTER = 1;  //底部FootView
    public static final int PULLUP_LOAD_MORE = 0;  //上拉加载更多
    public static final int LOADING_MORE = 1;  //正在加载中
    public static final int NO_LOAD_MORE = 2;   //没有更多加载
    /**
     * Read only when the footer is bound; holds one of PULLUP_LOAD_MORE, LOADING_MORE or
     * NO_LOAD_MORE.
     */
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;
    /**
     * Chooses where a row tap leads; false until setIsTopic is called.
     */
    private boolean isTopic;
    /**
     * Only used as the "isGraduate" extra when a topic is opened.
     */
    private boolean isGraduate;

    public boolean isGraduate() {
        return isGraduate;
    }

    public void setGraduate(boolean graduate) {
        isGraduate = graduate;
    }

    public NoticeItemAdapter(Context mContext){
        isGraduate = false;
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.mDatas  = new ArrayList<>();
    }

    public void setIsTopic(boolean isTopic){
        this.isTopic = isTopic;
        notifyDataSetChanged();
    }

    /**
     * Expects a full timestamp with seconds; text that does not match throws ParseException, which
     * onBindViewHolder catches.
     */
    Date getDateWithDateString(String dateString) throws ParseException {
        // A new formatter per call, so no parser state is shared between binds.
        SimpleDateFormat parsert = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return parsert.parse(dateString);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.layout_notice_item,parent,false);
            ItemViewHolder itemViewHolder = new ItemViewHolder(view);
            return itemViewHolder;
        }else if (viewType == TYPE_FOOTER) {
            View view = mInflater.inflate(R.layout.load_more_footview_layout,parent,false);
            FooterViewHolder footViewHolder = new FooterViewHolder(view);
            return footViewHolder;
        }
        // Reached only for a view type other than TYPE_ITEM or TYPE_FOOTER, which getItemViewType
        // never returns.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // Safe index because the footer takes the last position, so every item position is
            // below mDatas.size().
            final Notice notice  = mDatas.get(position);
            itemHolder.noticeTitleTv.setText(notice.getNoticeTitle());
            // A creation time whose date part is yyyy-MM-dd is shown as yyyy.MM.dd, with the time
            // of day dropped.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
            try {
                Date date = getDateWithDateString(notice.getNoticeCreatedate());
                itemHolder.noticeTimeTv.setText(formatter.format(date));
            } catch (ParseException e) {
                // Blanks the time so a recycled holder does not keep the previous row's date.
                itemHolder.noticeTimeTv.setText("");
                e.printStackTrace();
            }
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isTopic is read when the tap happens, so the latest setIsTopic value applies
                    // even to rows bound earlier.
                    if (isTopic){
                        Intent intent = new Intent(mContext,CommentTopicActivity.class);
                        // Id and name are turned into strings by concatenation, so a null name
                        // arrives as the text "null".
                        intent.putExtra("commentId",""+notice.getId());
                        intent.putExtra("Title",""+ notice.getName());
                        intent.putExtra("isGraduate",isGraduate);
                        // NEW_TASK lets startActivity work when mContext is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }else {
                        Intent intent = new Intent(mContext, InfoDetailActivity.class);
                        // The notice content itself is handed over as the page to load, with a
                        // fixed title.
                        intent.putExtra("URL",notice.getNoticeContent());
                        intent.putExtra("Title","详情");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                }
            });
        }else if (holder instanceof FooterViewHolder){
            FooterViewHolder footViewHolder = (FooterViewHolder) holder;
            // NO_LOAD_MORE hides the whole footer layout, but the footer still occupies the last
            // position.
            switch (mLoadMoreStatus){
                case PULLUP_LOAD_MORE:
                    footViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footViewHolder.mTvLoadText.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:
                    footViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footViewHolder.mTvLoadText.setText("正加载更多...");
                    break;
                case NO_LOAD_MORE:
                    footViewHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * 切换加载更多状态
     * @param loadMoreStatus
     */
    public void changeMoreStatus(int loadMoreStatus){
        mLoadMoreStatus = loadMoreStatus;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra one is the footer, so an empty list still has one row.
        return mDatas.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 notices the count is 4, so position 3 gives 4 == 4 and is the footer,
        // while positions 0 to 2 are items.
        int lastPosition = position+1;
        if (lastPosition == this.getItemCount()){
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    public void AddHeaderItem(List<Notice> list) {
        // Clears first, so this replaces the list with the first page rather than prepending.
        mDatas.clear();
        mDatas.addAll(0,list);
        notifyDataSetChanged();
    }


    public void clearItems() {
        mDatas.clear();
        notifyDataSetChanged();
    }
    public void AddFooterItem(List<Notice> list) {
        // Appends the next page after the existing notices.
        mDatas.addAll(mDatas.size(),list);
        notifyDataSetChanged();
    }


    public class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView mTvLoadText;
        ProgressBar mPbLoad;
        LinearLayout mLoadLayout;

        public FooterViewHolder(View itemView) {
            super(itemView);
            mTvLoadText = (TextView)itemView.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) itemView.findViewById(R.id.pbLoad);
            mLoadLayout = (LinearLayout)itemView.findViewById(R.id.loadLayout);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView noticeTitleTv;
        TextView noticeTimeTv;
        /**
         * Holds the same view as the inherited itemView, which the click listener in
         * onBindViewHolder uses.
         */
        View itemView;
        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            noticeTitleTv = itemView.findViewById(R.id.noticeTitleTv);
            noticeTimeTv = itemView.findViewById(R.id.noticeTimeTv);
        }
    }
}
