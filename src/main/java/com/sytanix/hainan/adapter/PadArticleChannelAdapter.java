/*
 * Renders a selectable list of article channels, one row per InformaticaChannelBean, highlighting
 * the row whose position equals selectIndex. The caller supplies rows with changeDatas and the
 * highlight with changeSelectIndex, and both rebind every row. A tap only reports the bean and its
 * position to the registered ChannelClickListener, so the highlight moves only if that listener
 * calls changeSelectIndex.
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
import com.sytanix.hainan.bean.InformaticaChannelBean;

import java.util.List;

public class PadArticleChannelAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    private LayoutInflater inflater;
    /**
     * Null until changeDatas is called; getItemCount treats null as no rows.
     */
    private List<InformaticaChannelBean> mDatas;
    public ChannelClickListener channelClickListener;
    /**
     * -1 matches no position, so nothing is highlighted until changeSelectIndex is called.
     */
    private int selectIndex = -1;
    public PadArticleChannelAdapter(Context context){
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
    public void changeDatas(List<InformaticaChannelBean> datas){
        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.layout_channel_item_pad,viewGroup,false);
        ItemViewHolder viewHolder = new ItemViewHolder(view);
        return viewHolder;
    }

    public int getCurrentIndex(){
        return selectIndex;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        holder.padChannelNameTv.setText(mDatas.get(position).getName());
        // Both branches set background, marker visibility and text color, so a recycled row never
        // keeps another row's highlight.
        if (selectIndex == position){
            holder.padChannelView.setVisibility(View.VISIBLE);
            holder.padChannelNameTv.setTextColor(context.getResources().getColor(R.color.colorPrimary));
            holder.itemView.setBackgroundColor(Color.parseColor("#41485E"));
        }else {
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            // INVISIBLE keeps the marker's space in the layout, so selected and unselected rows
            // line up.
            holder.padChannelView.setVisibility(View.INVISIBLE);
            holder.padChannelNameTv.setTextColor(context.getResources().getColor(R.color.white));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (channelClickListener != null){
                    // The position captured at bind time is used to look up the bean when the tap
                    // happens.
                    channelClickListener.onChannelClick(mDatas.get(position),position);
                }
            }
        });
    }



    public void setOnChannelClickListener(ChannelClickListener channelClickListener) {
        this.channelClickListener = channelClickListener;
    }

    @Override
    public int getItemCount() {
        // Zero rows while no list has been given.
        return mDatas == null ? 0 :mDatas.size();
    }


    public interface ChannelClickListener{
        void onChannelClick(InformaticaChannelBean bean, int index);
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
