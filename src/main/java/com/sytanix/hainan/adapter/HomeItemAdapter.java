/*
 * Binds a list of home entries into a RecyclerView with a single view type; each entry has an
 * image resource id and a label. onBindViewHolder reads the HomeFlg at the position, sets the icon
 * and text, and wires a tap to the optional HomeItemClickListener with that position. The list is
 * the caller's reference and no method here replaces it, so when the caller changes it, the caller
 * must also notify the adapter.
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

public class HomeItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    List<HomeFlg> homeFlgs;
    LayoutInflater mInflater;
    public HomeItemClickListener homeItemClickListener;


    public HomeItemAdapter(Context context, List<HomeFlg> homeFlgs) {
        this.mContext = context;
        this.homeFlgs = homeFlgs;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View myView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_item, parent, false);
        return new HomeItemAdapter.ItemViewHolder(myView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        HomeFlg homeFlg = homeFlgs.get(position);
        HomeItemAdapter.ItemViewHolder itemViewHolder = (HomeItemAdapter.ItemViewHolder) holder;
        // getImg is used as a drawable resource id, not a URL.
        itemViewHolder.imageView.setImageResource(homeFlg.getImg());
        itemViewHolder.textView.setText(homeFlg.getName());

        // The listener field is read at click time, so a listener set after binding still receives
        // taps.
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homeItemClickListener != null) {
                    homeItemClickListener.setHomeItemClick(position);
                }
            }
        });
    }

    public void setHomeItemClickListener(HomeItemClickListener homeItemClickListener) {
        this.homeItemClickListener = homeItemClickListener;
    }

    @Override
    public int getItemCount() {
        // One row per entry, with no header or footer.
        return homeFlgs.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView textView;
        View itemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            imageView = (ImageView) itemView.findViewById(R.id.homeFlgIv);
            textView = (TextView) itemView.findViewById(R.id.homeFlgTv);
        }
    }

    public interface HomeItemClickListener {
        void setHomeItemClick(int position);
    }
}
