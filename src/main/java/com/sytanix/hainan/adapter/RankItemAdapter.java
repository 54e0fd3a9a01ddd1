/*
 * Shows a ranking list in which a row's position is its rank. The first three rows get medal
 * images and later rows a zero-padded rank number, each beside a name and a score. Data comes from
 * AddHeaderItem, which replaces the list, and AddFooterItem, which appends to it.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.RankInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器（排行）
 */
public class RankItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    LayoutInflater mInflater;
    List<RankInfo> mDatas;

    public RankItemAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.layout_rank_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates ItemViewHolder, so this check always passes.
        if(holder instanceof ItemViewHolder){
            RankInfo rankInfo = mDatas.get(position);
            ItemViewHolder itemHolder = (ItemViewHolder)holder;
            // Each branch sets the visibility of both the medal and the number view, so a recycled
            // row never shows both.
            if(position == 0){
                itemHolder.rangIv.setImageResource(R.mipmap.ico_medal_first);
                itemHolder.rangIv.setVisibility(View.VISIBLE);
                itemHolder.rankTv.setVisibility(View.GONE);
            }else if(position == 1){
                itemHolder.rangIv.setImageResource(R.mipmap.ico_medal_second);
                itemHolder.rangIv.setVisibility(View.VISIBLE);
                itemHolder.rankTv.setVisibility(View.GONE);
            }else if(position == 2){
                itemHolder.rangIv.setImageResource(R.mipmap.ico_medal_third);
                itemHolder.rangIv.setVisibility(View.VISIBLE);
                itemHolder.rankTv.setVisibility(View.GONE);
            }else{
                itemHolder.rangIv.setVisibility(View.GONE);
                itemHolder.rankTv.setVisibility(View.VISIBLE);

                // Rank is position + 1, padded to two digits below 10: position 3 shows "04",
                // position 9 shows "10".
                itemHolder.rankTv.setText(((position + 1) < 10)?("0" + (position + 1)):((position + 1) + ""));
            }
            // Concatenating with an empty string passes text to setText.
            itemHolder.rankScoreTv.setText(rankInfo.getValue() + "");
            itemHolder.rankNameTv.setText(rankInfo.getName());
        }

    }


    /**
     * Replaces the whole ranking with items and rebinds.
     */
    public void AddHeaderItem(List<RankInfo> items) {
        mDatas.clear();
        mDatas.addAll(0, items);
        notifyDataSetChanged();
    }

    /**
     * Appends items after the current ones; their ranks continue from the current list size,
     * because rank comes from position.
     */
    public void AddFooterItem(List<RankInfo> items) {
        mDatas.addAll(mDatas.size(), items);
        notifyDataSetChanged();
    }


    //返回item个数
    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Holds the medal image, rank number, name and score views looked up once per inflated row.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView rankTv,rankNameTv,rankScoreTv;
        ImageView rangIv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            rankNameTv = (TextView) itemView.findViewById(R.id.rankNameTv);
            rangIv = itemView.findViewById(R.id.rankIv);
            rankScoreTv = (TextView) itemView.findViewById(R.id.rankScoreTv);
            rankTv = (TextView) itemView.findViewById(R.id.rankTv);
        }

    }

}
