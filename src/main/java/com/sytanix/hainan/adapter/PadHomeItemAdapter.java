/*
 * Shows home-screen entries, each an image resource with a name, in a RecyclerView and reports a
 * tap by position to a registered HomeItemClickListener. The adapter keeps the list reference it
 * is given, so its row count and rows follow that list.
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
import com.sytanix.hainan.bean.HomeFlg;

import java.util.List;

public class PadHomeItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    LayoutInflater mInflater;

    List<HomeFlg> homeFlgs;

    public PadHomeItemAdapter(Context mContext, List<HomeFlg> homeFlgs) {
        this.mContext = mContext;
        this.homeFlgs = homeFlgs;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Public and null until set, and taps are ignored while it is null.
     */
    public HomeItemClickListener homeItemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single view type, so every row inflates the same layout regardless of
        // viewType.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pad_layout_home_item, parent, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The adapter position indexes the list directly, since there is no header or footer.
        HomeFlg homeFlg = homeFlgs.get(position);
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.imageView.setImageResource(homeFlg.getImg());
        itemViewHolder.textView.setText(homeFlg.getName());

        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position passed is the one captured when the row was bound.
                if (homeItemClickListener != null)
                    homeItemClickListener.setHomeItemClick(position);
            }
        });
    }

    public void setHomeItemClickListener(HomeItemClickListener homeItemClickListener) {
        this.homeItemClickListener = homeItemClickListener;
    }

    @Override
    public int getItemCount() {
        return homeFlgs.size();
    }

    /**
     * 首页条目点击回调
     */
    public interface HomeItemClickListener {
        /**
         * Receives the adapter position of the tapped entry, which is also its index in the list.
         */
        void setHomeItemClick(int position);
    }

    /**
     * Holds the image and name views looked up once per inflated row and reused on each bind.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView imageView;
        TextView textView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.padhomeFlgIv);
            textView = (TextView) itemView.findViewById(R.id.padhomeFlgTv);
        }
    }
}
