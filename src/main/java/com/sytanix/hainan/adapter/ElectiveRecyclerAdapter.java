/*
 * Shows course categories as a RecyclerView list. Each row has a name, an image loaded by Glide, a
 * course count and a description built from the category code. The adapter owns one list that
 * grows by appending: addAll appends, clear empties, and addAllBeforeClear does both to replace
 * the contents. Each call that changes the list refreshes the whole view, and row clicks go to an
 * optional OnCourseChannelListener set from outside.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.CourseCategory;
import com.sytanix.hainan.widget.RoundRectImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程栏目RecyclerView适配器
 */

public class ElectiveRecyclerAdapter extends RecyclerView.Adapter<ElectiveRecyclerAdapter.ElectiveViewHolder> {

    private Context mContext;
    /**
     * Backing list, created empty in the constructor and never reassigned, so getItemCount and
     * onBindViewHolder always read the same instance.
     */
    private List<CourseCategory> electiveInfos;

    public void setOnCourseChannelClickListener(OnCourseChannelListener onCourseChannelClickListener) {
        this.onCourseChannelListener = onCourseChannelClickListener;
    }

    /**
     * May be null; row clicks are ignored until setOnCourseChannelClickListener supplies one.
     */
    private OnCourseChannelListener onCourseChannelListener;

    public interface OnCourseChannelListener {

        void onClickCourseChannel(CourseCategory courseCategory);
    }

    public ElectiveRecyclerAdapter(Context context) {
        this.mContext = context;
        electiveInfos = new ArrayList<>();
    }


    /**
     * Appends to the current contents rather than replacing them; null or empty input returns
     * before notifying, so nothing is redrawn.
     */
    public void addAll(List<CourseCategory> couserCategorys) {
        if (couserCategorys == null || couserCategorys.isEmpty()) {
            return;
        }
        this.electiveInfos.addAll(couserCategorys);
        notifyDataSetChanged();
    }

    /**
     * Clears first, then delegates to addAll, so passing null or an empty list leaves the adapter
     * empty; the refresh in that case then comes from clear() itself.
     */
    public void addAllBeforeClear(List<CourseCategory> electiveInfos) {
        clear();
        addAll(electiveInfos);
    }


    public void clear() {
        electiveInfos.clear();
        notifyDataSetChanged();
    }

    class ElectiveViewHolder extends RecyclerView.ViewHolder {

        TextView electiveNameIv;
        TextView electiveCourseDescIv;
        TextView electiveCourseCountIv;
        RoundRectImageView electiveCourseItemIv;

        View itemView;

        public ElectiveViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            electiveNameIv = itemView.findViewById(R.id.electiveNameIv);
            electiveCourseDescIv = itemView.findViewById(R.id.electiveCourseDescIv);
            electiveCourseCountIv = itemView.findViewById(R.id.electiveCourseCountIv);
            electiveCourseItemIv = itemView.findViewById(R.id.electiveCourseItemIv);
        }
    }

    @Override
    public ElectiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row to the parent
        // itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.elective_course_item, parent, false);
        return new ElectiveViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ElectiveViewHolder holder, int position) {
        final CourseCategory electiveInfo = electiveInfos.get(position);

        holder.electiveNameIv.setText(electiveInfo.getName());
        // The same pad_play_video image shows while the category image loads and also if loading
        // fails.
        Glide.with(mContext)
                .load(electiveInfo.getMobileImg())
                .asBitmap()
                .error(R.mipmap.pad_play_video)
                .placeholder(R.mipmap.pad_play_video)
                .into(holder.electiveCourseItemIv);

        holder.electiveCourseCountIv.setText(electiveInfo.getCourseCount());
        // The description line is the 简介： prefix followed by the category code.
        holder.electiveCourseDescIv.setText("简介：" + electiveInfo.getCode());

        // A new listener is set on every bind and captures the category for this position, so a
        // recycled row reports the item it currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCourseChannelListener != null) {
                    onCourseChannelListener.onClickCourseChannel(electiveInfo);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return electiveInfos.size();
    }
}
