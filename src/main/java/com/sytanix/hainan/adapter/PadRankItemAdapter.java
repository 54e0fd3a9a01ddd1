/*
 * Shows a ranking list where each row has a rank marker, a name and a score, with the rank taken
 * from the row's position. The first three positions get medal images and later ones a zero-padded
 * number; AddHeaderItem replaces the list and AddFooterItem appends to it, so the caller must
 * supply entries already in rank order.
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

public class PadRankItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    LayoutInflater mInflater;
    List<RankInfo> mDatas;

    public PadRankItemAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.layout_rank_item, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only ItemViewHolder is ever created, so this check always passes.
        if (holder instanceof ItemViewHolder) {
            RankInfo rankInfo = mDatas.get(position);
            ItemViewHolder h = (ItemViewHolder) holder;
            // Every branch sets the visibility of both the image and the number, since a recycled
            // row may come from a medal position or a numbered one.
            if (position == 0) {
                h.rangIv.setImageResource(R.mipmap.one);
                h.rangIv.setVisibility(View.VISIBLE);
                h.rankTv.setVisibility(View.GONE);
            } else if (position == 1) {
                h.rangIv.setImageResource(R.mipmap.two);
                h.rangIv.setVisibility(View.VISIBLE);
                h.rankTv.setVisibility(View.GONE);
            } else if (position == 2) {
                h.rangIv.setImageResource(R.mipmap.three);
                h.rangIv.setVisibility(View.VISIBLE);
                h.rankTv.setVisibility(View.GONE);
            } else {
                h.rangIv.setVisibility(View.GONE);
                h.rankTv.setVisibility(View.VISIBLE);
                // Ranks under 10 get a leading zero: position 3 shows 04, position 9 shows 10,
                // position 99 shows 100.
                h.rankTv.setText((position+1) < 10 ? "0" + (position+1) : (position+1)+"");
            }
            // Appending an empty string turns the value into text for setText.
            h.rankScoreTv.setText(rankInfo.getValue() + "");
            h.rankNameTv.setText(rankInfo.getName());

        }
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Clears first, so this replaces the ranking and numbering restarts from the top.
     */
    public void AddHeaderItem(List<RankInfo> items) {
        mDatas.clear();
        mDatas.addAll(0, items);
        notifyDataSetChanged();
    }

    /**
     * Appended rows continue the numbering from the current list size.
     */
    public void AddFooterItem(List<RankInfo> items) {
        mDatas.addAll(mDatas.size(), items);
        notifyDataSetChanged();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView rankNameTv, rankScoreTv, rankTv;
        ImageView rangIv;
        View itemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            rankNameTv = (TextView) this.itemView.findViewById(R.id.rankNameTv);
            rangIv = (ImageView) this.itemView.findViewById(R.id.rankIv);
            rankScoreTv = (TextView) this.itemView.findViewById(R.id.rankScoreTv);
            rankTv = (TextView) this.itemView.findViewById(R.id.rankTv);
        }
    }
}
