/*
 * Shows entries as a paged list with a load-more footer after the last entry, and opens a course
 * list screen when an entry is tapped. getItemCount reports one more than the data size, and
 * getItemViewType marks that last position as the footer. onCreateViewHolder and onBindViewHolder
 * use that type to pick the layout and content. Entry rows show a type icon, the name, the course
 * count and an image. goToActivity chooses a tablet or phone screen and passes the entry's id and
 * name. The caller fills data through AddHeaderItem or AddFooterItem and sets the footer text
 * through changeMoreStatus.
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
import com.sytanix.hainan.activity.PadTypeCourseActivity;
import com.sytanix.hainan.activity.TypeCourseActivity;
import com.sytanix.hainan.bean.SpecialEntity;
import com.sytanix.hainan.utils.DpPxUtil;
import com.sytanix.hainan.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SpecialItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    LayoutInflater mInflater;
    List<SpecialEntity> mDatas;

    private static final int TYPE_ITEM = 0;  //普通Item View
    private static final int TYPE_FOOTER = 1;  //底部FootView

    /**
     * Footer states for changeMoreStatus; mLoadMoreStatus starts at PULLUP_LOAD_MORE, so the
     * pull-to-load text shows first.
     */
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;

    public SpecialItemAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = new ArrayList<SpecialEntity>();
    }

    Date getDateWithDateString(String strDate) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.parse(strDate);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_ITEM) {
            view = mInflater.inflate(R.layout.layout_special_item, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            return new FooterViewHolder(view);

        }
        return null;
    }



    /**
     * The tablet screen is chosen when Utils.isPad reports true for the context; both screens
     * receive the same four extras.
     */
    public void goToActivity(String channelID, String title,String type,String topicType) {
        Intent intent;
        if (Utils.isPad(mContext)){
             intent = new Intent(mContext, PadTypeCourseActivity.class);
        }else{
             intent = new Intent(mContext, TypeCourseActivity.class);
        }

        intent.putExtra("ChannelID", channelID);
        intent.putExtra("Title", title);
        intent.putExtra("ChannelType", type);
        intent.putExtra("TopicType", topicType);
        mContext.startActivity(intent);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Final so the click listener opens the entity this row was bound to; positions here
            // are always below mDatas.size() because the last one is the footer.
            final SpecialEntity specialEntity= mDatas.get(position);
            // Only the exact type "Required" gets the bixiu icon; any other type, including
            // "required", gets xuanxiu.
            if (specialEntity.getType().equals("Required")){
                itemViewHolder.typeIv.setImageResource(R.mipmap.bixiu);
            }else{
                itemViewHolder.typeIv.setImageResource(R.mipmap.xuanxiu);
            }
            // Appending "" turns the value into a String, so a null name shows as the text "null".
            itemViewHolder.specialTitleTv.setText(specialEntity.getName()+"");
            // The count is shown after the label; for example, a count of 12 shows as "课程数量: 12".
            itemViewHolder.speciaNumTv.setText("课程数量: "+specialEntity.getCourseCount()+"");
            // The video_no_img image stands in during the load and again if the load fails.
            Glide.with(mContext).load(specialEntity.getImg()).error(R.mipmap.video_no_img).placeholder(R.mipmap.video_no_img).into(itemViewHolder.specialIv);
            ViewGroup.LayoutParams para = itemViewHolder.specialIv.getLayoutParams();
            // Sets the image height to 80 dp, converted to pixels by DpPxUtil.dip2px, overriding
            // the layout's height on every bind.
            para.height = DpPxUtil.dip2px(mContext,80);
            itemViewHolder.specialIv.setLayoutParams(para);
            // The listener is replaced on each bind, so a reused row opens its current entity, not
            // an earlier one.
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id goes out as a string channel id, with channel type "Topics" and an
                    // empty topic type.
                    goToActivity(specialEntity.getId()+"",specialEntity.getName(),"Topics","");
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // A status other than the three constants matches no case and leaves the footer as it
            // was last bound.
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
                    footerViewHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView specialTitleTv;
        ImageView specialIv;
        TextView speciaNumTv;
        ImageView typeIv;
        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            specialTitleTv = itemView.findViewById(R.id.specialTitleTv);
            specialIv = itemView.findViewById(R.id.specialIv);
            speciaNumTv = itemView.findViewById(R.id.speciaNumTv);
            typeIv = itemView.findViewById(R.id.typeFlagIv);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView mTvLoadText;
        ProgressBar mPbLoad;

        LinearLayout mLoadLayout; //页底上拉加载更多

        public FooterViewHolder(View itemView) {
            super(itemView);
            mTvLoadText = itemView.findViewById(R.id.tvLoadText);
            mPbLoad = itemView.findViewById(R.id.pbLoad);
            mLoadLayout = itemView.findViewById(R.id.loadLayout);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With two entries getItemCount is 3, so position 2 is the footer and positions 0 and 1
        // are entries.
        if (position + 1 == getItemCount()) {
            //最后一个item设置为FootView
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    //头部添加数据
    public void AddHeaderItem(List<SpecialEntity> list) {
        // Clearing first makes this a full replacement of the entries rather than a prepend.
        mDatas.clear();
        mDatas.addAll(0, list);
        notifyDataSetChanged();
    }

    //底部添加数据
    public void AddFooterItem(List<SpecialEntity> list) {
        // Appends after the last entry; the footer stays last because its position comes from the
        // count.
        mDatas.addAll(mDatas.size(), list);
        notifyDataSetChanged();
    }

    //改加载更多的状态,当开始上拉时,改为上拉加载样式,开始加载改为正加载,加载完成成改为无加载
    public void changeMoreStatus(int status) {
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra position for the footer, so an empty list still shows the footer row.
        return (mDatas.size() + 1);
    }
}
