/*
 * Shows articles in a RecyclerView followed by one extra footer row that reports the load-more
 * state. getItemCount adds one for the footer, getItemViewType marks the last position as the
 * footer, and onCreateViewHolder and onBindViewHolder branch on that type. AddHeaderItem replaces
 * the articles, AddFooterItem appends a page, clearItems empties the list and changeMoreStatus
 * sets the footer state, and each of these rebinds every row. Tapping an article opens
 * InfoDetailActivity with the article content, its click count and a title.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.InfoDetailActivity;
import com.sytanix.hainan.bean.ArticleInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InfoItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * Footer states for changeMoreStatus: 0 shows the pull-up text, 1 shows the loading text, and
     * 2 hides the footer layout.
     */
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;
    /**
     * Starts in the pull-up state, so a new adapter shows the footer text before any status is
     * set.
     */
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;
    Context mContext ;
    LayoutInflater mInflater;
    List<ArticleInfo> mDatas;

    public InfoItemAdapter(Context context){
        mContext = context ;

        mInflater = LayoutInflater.from(context);

        mDatas = new ArrayList<>();
    }

    Date getDateWithDateString(String dateString) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.parse(dateString);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // getItemViewType returns only these two types, so the null at the end is not reached for
        // them.
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.layout_info_item,parent,false);
            return new ItemViewHolder(view);
        }

        if(viewType == TYPE_FOOTER){
            View view = mInflater.inflate(R.layout.load_more_footview_layout,parent,false);
            return  new FooterViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Branches on the holder's class rather than its position; the footer sits at position
        // mDatas.size(), so only the item branch indexes mDatas.
        if(holder instanceof ItemViewHolder){
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            final ArticleInfo articleInfo = mDatas.get(position);
            itemHolder.infoNameTv.setText(articleInfo.getArticleTitle());
            // Glide shows the no-image resource while the image loads and also when the load
            // fails.
            Glide.with(mContext).load(articleInfo.getArticleImg()).error(R.mipmap.info_no_img)
                    .placeholder(R.mipmap.info_no_img).into(itemHolder.infoImgIv);

            //创建对象
            SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
            //格式化对象
            try {
                // A date that does not match "yyyy-MM-dd HH:mm:ss" leaves infoTimeTv
                // empty. For example, "2021-03-04 08:00:00" is shown as
                // "2021.03.04".
                Date dateac =getDateWithDateString(articleInfo.getArticleCreateDate());
                itemHolder.infoTimeTv.setText(format.format(dateac));
            } catch (ParseException e) {
                e.printStackTrace();
                itemHolder.infoTimeTv.setText("");
            }

            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, InfoDetailActivity.class);
                    intent.putExtra("URL",articleInfo.getArticleContent());
                    intent.putExtra("ClickCount",""+articleInfo.getClickCount());
                    intent.putExtra("Title","文章详情");

                    // Starting an activity from a context that is not an Activity throws unless a
                    // new task is requested, so this flag lets any context passed in start the
                    // detail screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    mContext.startActivity(intent);
                }
            });
        }else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // A status other than the three constants matches no case, so the footer keeps
            // whatever visibility it had before.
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

        // 最后一个item设置为footerView
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        //item的总数
        return mDatas.size()+1;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView infoImgIv;
        TextView infoNameTv;
        TextView infoTimeTv;
        /**
         * Holds the same view as the inherited itemView field, which this field hides inside the
         * holder.
         */
        View itemView;
        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView ;
            infoImgIv = (ImageView) itemView.findViewById(R.id.infoImgIv);
            infoNameTv = (TextView) itemView.findViewById(R.id.infoNameTv);
            infoTimeTv = (TextView) itemView.findViewById(R.id.infoTimeTv);
        }
    }


    public class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView mTvLoadText;
        ProgressBar mPbLoad ;
        LinearLayout mLoadLayout ;
        public FooterViewHolder(View view) {
            super(view);
            mTvLoadText = (TextView) view.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) view.findViewById(R.id.pbLoad);
            mLoadLayout = (LinearLayout) view.findViewById(R.id.loadLayout);
        }
    }

    /**
     * Clearing first makes this replace every article, as on a pull-to-refresh; the footer state
     * is left unchanged.
     */
    public void AddHeaderItem(List<ArticleInfo> list) {
        mDatas.clear();
        mDatas.addAll(0, list);
        //提醒更新数据
        notifyDataSetChanged();

    }

    public void clearItems() {
        mDatas.clear();
        //提醒更新数据
        notifyDataSetChanged();

    }

    /**
     * Appends after the current articles so earlier pages keep their order; the footer moves to
     * the new last position.
     */
    public void AddFooterItem(List<ArticleInfo> list) {
        int size = mDatas.size() ;
        mDatas.addAll(size, list);
        //提醒更新数据
        notifyDataSetChanged();
    }

    /**
     * 更新加载多状态
     * @param status
     */
    public void changeMoreStatus(int status) {
        // The full rebind redraws the footer with the new state; only the three constants change
        // what it shows.
        mLoadMoreStatus = status ;
        notifyDataSetChanged();
    }


}
