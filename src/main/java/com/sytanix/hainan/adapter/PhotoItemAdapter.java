/*
 * Shows a list of photos in a RecyclerView, followed by one extra footer row that reports the
 * load-more state. getItemCount adds one slot to the list size, getItemViewType marks that last
 * slot as the footer, and onCreateViewHolder and onBindViewHolder build and fill either a photo
 * row or the footer from that type. Callers replace the list with AddHeaderItem, append to it with
 * AddFooterItem, empty it with clearItems and set the footer state with changeMoreStatus, and each
 * of these redraws every row. Tapping a photo row opens PhotoPreviewActivity with that row's bean.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.PhotoPreviewActivity;
import com.sytanix.hainan.bean.PhotoBean;

import java.util.ArrayList;
import java.util.List;

public class PhotoItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    LayoutInflater mInflater;
    /**
     * Created empty in the constructor and changed only through AddHeaderItem, AddFooterItem and
     * clearItems.
     */
    List<PhotoBean> mDatas;
    public static final int TYPE_ITEM = 0; //普通Item View
    public static final int TYPE_FOOTER = 1;  //底部FootView

    /**
     * Footer states passed to changeMoreStatus; a value outside these three matches no case in
     * onBindViewHolder, so the footer's views are not touched by that bind.
     */
    public static final int PULLUP_LOAD_MORE=0;
    public static final int LOADING_MORE=1;
    public static final int NO_LOAD_MORE=2;

    //上拉加载更多状态-默认为0
    private int mLoadMoreStatus=PULLUP_LOAD_MORE;

    //判断是什么类型的item
    public int getItemViewType(int position) {
            // The last position is always the footer because getItemCount is the list size plus
            // one: with 3 photos, positions 0 to 2 are photos and 3 is the footer, and with no
            // photos position 0 is the footer.
            if (position + 1 == getItemCount()) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }

    }
    public PhotoItemAdapter(Context context) {
        this.mContext=context;
        mInflater=LayoutInflater.from(context);
        mDatas=new ArrayList<PhotoBean>();

    }

    //创建新View，被LayoutManager所调用
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType==TYPE_ITEM){
            View view=mInflater.inflate(R.layout.layout_info_photo,parent,false);
            return new ItemViewHolder(view);
        }else if (viewType==TYPE_FOOTER){
            View view=mInflater.inflate(R.layout.load_more_footview_layout,parent,false);
            return new FooterViewHolder(view);
        }
        // Reached only for a view type other than the two above, which getItemViewType does not
        // return.
        return  null;
    }
    public  class  ItemViewHolder extends  RecyclerView.ViewHolder{
        View itemView;
        public  ItemViewHolder(View itemView){
            super(itemView);
            this.itemView=itemView;
            photoIv=(ImageView)itemView.findViewById(R.id.photoIv);
            photoNameTv= (TextView) itemView.findViewById(R.id.photoNameTv);
        }
        TextView photoNameTv;
        ImageView photoIv;
    }
    public class FooterViewHolder extends RecyclerView.ViewHolder{
        TextView mTvLoadText;
        ProgressBar mPbLoad;
        LinearLayout mLoadLayout;
        public FooterViewHolder(View view){
            super(view);
            mTvLoadText= (TextView) view.findViewById(R.id.tvLoadText);
            mPbLoad= (ProgressBar) view.findViewById(R.id.pbLoad);
            mLoadLayout= (LinearLayout) view.findViewById(R.id.loadLayout);

        }
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
       if (holder instanceof ItemViewHolder){
           ItemViewHolder itemHolder = (ItemViewHolder) holder;
           // The display size is read on every bind, so the image height follows the screen as it
           // is at that moment.
           WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
           int width = manager.getDefaultDisplay().getWidth ();
           int height = manager.getDefaultDisplay().getHeight ();
            // The position is used directly as the list index because every photo comes before the
            // footer.
            final PhotoBean photoBean=mDatas.get(position);
            itemHolder.photoNameTv.setText(photoBean.getName());
            // Glide loads the image from the bean's img value in the background and puts it into
            // the ImageView when it is ready.
            Glide.with(mContext).load(photoBean.getImg()).into(itemHolder.photoIv);
           ViewGroup.LayoutParams param=itemHolder.photoIv.getLayoutParams();
           int orientation=mContext.getResources().getConfiguration().orientation;
           // Portrait: a 1080-wide screen gives a 540 px image height; in
           // landscape a 1080-high screen gives 360.
           if(orientation==Configuration.ORIENTATION_PORTRAIT) {
               param.height=width/2;
           }else{
               param.height=height/3;
           }
           // Setting the params back is what makes the changed height take effect in the next
           // layout.
           itemHolder.photoIv.setLayoutParams(param);

           // A new listener is set on every bind, replacing the one from the row's earlier bind,
           // so a recycled row opens the photo it currently shows.
           itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   Intent intent=new Intent(mContext, PhotoPreviewActivity.class);
                   intent.putExtra("PHOTO",photoBean);
                   // The adapter accepts any Context, and starting an activity from a Context that
                   // is not an Activity requires this flag.
                   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                   mContext.startActivity(intent);
               }
           });
        }else if(holder instanceof FooterViewHolder){
                  FooterViewHolder footerHolder = (FooterViewHolder) holder;
            switch (mLoadMoreStatus){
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
    public int getItemCount() {
        // The extra slot is the footer, so the count is at least 1 even when there are no photos.
        return mDatas.size()+1;
    }
    /**
     * 头部添加item（刷新数据）
     * @param list
     */
    public void AddHeaderItem(List<PhotoBean> list){
        // Clearing first makes the new list replace the old one; adding at index 0 of the now
        // empty list is the same as appending.
        mDatas.clear();
        mDatas.addAll(0,list);
        notifyDataSetChanged();
    }
    public void clearItems(){
        mDatas.clear();
        notifyDataSetChanged();
    }
    /**
     * 尾部添加item（加载更多）
     * @param list
     */
    public void AddFooterItem(List<PhotoBean> list){
        // New photos go after the existing ones, so the footer moves down to the new last
        // position.
        mDatas.addAll(mDatas.size(),list);
        notifyDataSetChanged();
    }
    /**
     * 更改加载更多的状态
     */
    public void changeMoreStatus(int status){
        // A full refresh is used so the footer is bound again with the new state, though every
        // photo row is bound again as well.
        mLoadMoreStatus=status;
        notifyDataSetChanged();
    }
}
