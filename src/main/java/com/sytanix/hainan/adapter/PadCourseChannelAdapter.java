/*
 * Renders a selectable list of course channels, one row per CourseChannelBean, marking the row at
 * selectIndex with the primary text color, a dark background and a visible marker. changeDatas
 * supplies the rows and changeSelectIndex moves the mark, each followed by a full rebind. A tap
 * does not select anything itself: it passes the bean and its position to ChannelClickListener,
 * which must call changeSelectIndex for the mark to move.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.CourseChannelBean;

import java.util.List;

public class PadCourseChannelAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    private LayoutInflater inflater;
    /**
     * Stays null until changeDatas is called, which getItemCount reports as zero rows.
     */
    private List<CourseChannelBean> mDatas;
    public ChannelClickListener channelClickListener;
    /**
     * Starts at -1, a position no row has, so no row is marked at first.
     */
    private int selectIndex = -1;
    public PadCourseChannelAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    /**
     * 切换选中状态
     * @param index
     */
    public void changeSelectIndex(int index){
        selectIndex = index;
        notifyDataSetChanged();
    }
    public void changeDatas(List<CourseChannelBean> datas){
        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.layout_channel_item_pad,viewGroup,false);
        PadCourseChannelAdapter.ItemViewHolder viewHolder = new PadCourseChannelAdapter.ItemViewHolder(view);
        return viewHolder;
    }

    public int getCurrentIndex(){
        return selectIndex;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        PadCourseChannelAdapter.ItemViewHolder holder = (PadCourseChannelAdapter.ItemViewHolder) viewHolder;
        holder.padChannelNameTv.setText(mDatas.get(position).getName());
        // Each branch sets all three of background, marker and text color, so a recycled holder
        // never carries a stale mark.
        if (selectIndex == position){
            holder.padChannelView.setVisibility(View.VISIBLE);
            holder.padChannelNameTv.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.itemView.setBackgroundColor(Color.parseColor("#41485E"));
        }else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            // INVISIBLE still reserves the marker's space, so marked and unmarked rows keep the
            // same layout.
            holder.padChannelView.setVisibility(View.INVISIBLE);
            holder.padChannelNameTv.setTextColor(context.getResources().getColor(R.color.white));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (channelClickListener != null){
                    // Uses the position captured when the row was bound to find the bean.
                    channelClickListener.onChannelClick(mDatas.get(position),position);
                }
            }
        });
    }



    public void setOnChannelClickListener(PadCourseChannelAdapter.ChannelClickListener channelClickListener) {
        this.channelClickListener = channelClickListener;
    }

    @Override
    public int getItemCount() {
        // Treats a null list as empty, so the view can be shown before any data arrives.
        return mDatas == null ? 0 :mDatas.size();
    }


    public interface ChannelClickListener{
        void onChannelClick(CourseChannelBean bean, int index);
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder{
        TextView padChannelNameTv;
        LinearLayout padChannelView;
        View itemView;
        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            padChannelNameTv = itemView.findViewById(R.id.padChannelNameTv);
            padChannelView = itemView.findViewById(R.id.padChannelView);
        }
    }
}
