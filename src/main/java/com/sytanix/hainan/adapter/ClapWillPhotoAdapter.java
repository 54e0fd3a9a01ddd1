/*
 * Shows chosen photo attachments followed by one extra cell that opens the album. getItemCount
 * reports one more than the photo count, and onBindViewHolder treats the position equal to
 * datas.size() as that album cell, giving only real photos a close button. Photos are added with
 * add or addAll, removed by tapping their close button, and read back through getData. Opening the
 * album is left to the listener set with setOpenAlbumListener.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.Enclosure;

import java.util.ArrayList;
import java.util.List;

public class ClapWillPhotoAdapter extends RecyclerView.Adapter<ClapWillPhotoAdapter.PhotoViewHolder> {

    private Context mContext;
    /**
     * Photos in display order, with the album cell after the last one: with 3 photos, positions 0
     * to 2 are photos and position 3 is the album cell.
     */
    private List<Enclosure> datas = new ArrayList<>();

    public ClapWillPhotoAdapter(Context context) {
        this.mContext = context;
    }


    /**
     * A null or empty list is ignored and no refresh is sent.
     */
    public void addAll(List<Enclosure> data) {
        if (data != null && !data.isEmpty()) {
            datas.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void add(Enclosure data) {
        if (data != null) {
            datas.add(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PhotoViewHolder holder = new PhotoViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_clap_will_photo, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, final int position) {
        // The extra last slot has no photo; it opens the album
        if (position == datas.size()) {
            holder.ivClose.setVisibility(View.GONE);
            holder.ivSelectedPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If no listener has been set, tapping the album cell does nothing.
                    if (mOpenAlbumListener != null) {
                        mOpenAlbumListener.openAlbum();
                    }
                }
            });
            return;
        }
        holder.ivClose.setVisibility(View.VISIBLE);
        // Clears any click handler left on this view, so tapping the photo itself does nothing.
        holder.ivSelectedPhoto.setOnClickListener(null);
        holder.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the photo at the bound position; the full refresh rebinds every cell, so
                // the remaining photos get listeners with their new positions.
                datas.remove(position);
                notifyDataSetChanged();
            }
        });
        // getFileUrl must return a path, which is appended to the fixed host prefix to form the
        // image address.
        Glide.with(mContext).load("https://www.course-center.example" + datas.get(position).getFileUrl()).into(holder.ivSelectedPhoto);
        holder.ivSelectedPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it show after the next
     * refresh.
     */
    public List<Enclosure> getData() {
        return datas;
    }

    @Override
    public int getItemCount() {
        return datas.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The album slot uses its own view type, so its holder is never shared with photo cells
        return position == datas.size() ? 1 : 0;
    }

    public interface OpenAlbumClickListener {
        void openAlbum();
    }

    private OpenAlbumClickListener mOpenAlbumListener;

    public void setOpenAlbumListener(OpenAlbumClickListener mOpenAlbumListener) {
        this.mOpenAlbumListener = mOpenAlbumListener;
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivSelectedPhoto, ivClose;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            ivSelectedPhoto = (ImageView) itemView.findViewById(R.id.iv_selected_photo);
            ivClose = (ImageView) itemView.findViewById(R.id.iv_close);
        }
    }
}
