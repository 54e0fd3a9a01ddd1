/*
 * Shows courses as cards with name, teacher, credit hours and a cover picture, and opens a video
 * player when a card is tapped. Callers feed data through addAll, addAllBeforeClear and clear. All
 * three change the one list courseInfos and then ask RecyclerView to redraw everything.
 * onBindViewHolder reads that list by position and wires each card's click to toplayVideo, which
 * decides by course type whether playback starts.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.PlayVideoActivity;
import com.sytanix.hainan.bean.CourseInfo;

import java.util.ArrayList;
import java.util.List;

public class BoutiqueRecyclerAdapter extends RecyclerView.Adapter<BoutiqueRecyclerAdapter.BoutiqueViewHolder> {
    private Context mContext;
    /**
     * Backing list for every row; getItemCount and onBindViewHolder read it, so change it only
     * through the methods below, which send a refresh afterwards.
     */
    List<CourseInfo> courseInfos = new ArrayList<>();

    public BoutiqueRecyclerAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Appends to the end; a null or empty list is ignored and no refresh is sent, so the view
     * stays as it was.
     */
    public void addAll(List<CourseInfo> courseInfos1) {
        if (courseInfos1 != null && !courseInfos1.isEmpty()) {
            courseInfos.addAll(courseInfos1);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces the contents. Clearing happens even when the new list is null or empty, so passing
     * an empty list empties the view and a refresh is sent in that case too.
     */
    public void addAllBeforeClear(List<CourseInfo> courseInfos1) {
        clear();
        addAll(courseInfos1);
    }

    /**
     * Always sends a refresh, even when the list was already empty.
     */
    public void clear(){
        courseInfos.clear();
        notifyDataSetChanged();
    }

    @Override
    public BoutiqueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BoutiqueRecyclerAdapter.BoutiqueViewHolder boutiqueViewHolder = new BoutiqueRecyclerAdapter.BoutiqueViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.boutique_item, parent, false));
        return boutiqueViewHolder;
    }

    @Override
    public void onBindViewHolder(BoutiqueViewHolder holder, int position) {
        // courseInfo is final so the click listener created below can capture this row's course.
        final CourseInfo courseInfo = courseInfos.get(position);
        holder.boutiqueItemNameTv.setText(courseInfo.getCourseName());
        holder.boutiqueItemTeacherTv.setText("讲师: " + courseInfo.getTeacherName());
        holder.boutiqueItemScoreTv.setText("学时: " + courseInfo.getCredit());
        // The same drawable is the placeholder while the image loads and the fallback when loading
        // fails.
        Glide.with(mContext).load(courseInfo.getCourseImg()).error(R.mipmap.pad_play_video).placeholder(R.mipmap.pad_play_video).into(holder.boutiqueItemPicTv);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toplayVideo(mContext, courseInfo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return courseInfos.size();
    }

    class BoutiqueViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView boutiqueItemPicTv;
        TextView boutiqueItemNameTv;
        TextView boutiqueItemTeacherTv;
        TextView boutiqueItemScoreTv;

        /**
         * Looks up the four child views once, so binding a row does not search the layout again.
         */
        public BoutiqueViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            boutiqueItemPicTv = (ImageView) itemView.findViewById(R.id.boutiqueItemPicTv);
            boutiqueItemTeacherTv = (TextView) itemView.findViewById(R.id.boutiqueItemTeacherTv);
            boutiqueItemScoreTv = (TextView) itemView.findViewById(R.id.boutiqueItemScoreTv);
            boutiqueItemNameTv = (TextView) itemView.findViewById(R.id.boutiqueItemNameTv);
        }
    }

    private void toplayVideo(Context context, CourseInfo courseInfo) {
        final String courseType = courseInfo.getCourseType();
        // Only these three course types start playback, and a tap on any other type does nothing.
        // The literal is written first so a null course type simply fails the check.
        if ("Mp4".equals(courseType) || "JYAicc".equals(courseType) || "JYScorm".equals(courseType)) {
            Intent intent = new Intent(context, PlayVideoActivity.class);
            // PlayVideoActivity receives the course id under the key CourseId.
            intent.putExtra("CourseId", courseInfo.getCourseId());
            context.startActivity(intent);
        }
    }
}
