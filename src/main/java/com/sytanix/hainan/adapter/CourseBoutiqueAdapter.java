/*
 * Shows a course list in a RecyclerView in which position 0 uses a larger first-item layout and
 * every later position uses a regular row layout. getItemViewType picks the type from the
 * position, and onCreateViewHolder inflates the matching layout and holder. onBindViewHolder then
 * fills the holder from mDatas and loads the course image through Glide. A tap on either kind of
 * row goes to toplayVideo, which opens the video detail screen only for the course types it
 * recognises. setDatas replaces the whole list and redraws every row.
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
import com.sytanix.hainan.activity.PadVideoDetailActivity;
import com.sytanix.hainan.bean.CourseInfo;

import java.util.ArrayList;
import java.util.List;

public class CourseBoutiqueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and compared in onCreateViewHolder, so the two
     * values must stay distinct.
     */
    private int TYPE_FIRST = 0;
    private int TYPE_ITEM = 1;
    LayoutInflater mInflater;
    List<CourseInfo> mDatas;
    /**
     * Used for inflating rows, for Glide loads and for starting the detail activity.
     */
    Context mContext;

    public CourseBoutiqueAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        // Starting with an empty list makes getItemCount return 0 until setDatas is first called.
        mDatas = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so only position 0 reaches the first-item layout.
        if (viewType == TYPE_FIRST) {
            View view = mInflater.inflate(R.layout.pad_first_boutique_item, parent, false);
            return new FirstItemViewHolder(view);
        } else if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.pad_boutique_item, parent, false);
            return new ItemViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both holder kinds read the same CourseInfo at this position, and the holder class
        // decides which of its fields are shown.
        final CourseInfo courseInfo = mDatas.get(position);
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder viewHolder = (ItemViewHolder) holder;
            viewHolder.boutiqueItemNameTv.setText(courseInfo.getCourseName());
            // Teacher name and credit are shown after fixed label prefixes, so the holder's
            // TextViews hold only the combined string.
            viewHolder.boutiqueItemTeacherTv.setText("讲师: " + courseInfo.getTeacherName());
            viewHolder.boutiqueItemScoreTv.setText("学时: " + courseInfo.getCredit());
            // The same drawable serves as the placeholder while the image loads and as the
            // fallback if the load fails.
            Glide.with(mContext).load(courseInfo.getCourseImg()).error(R.mipmap.pad_play_video).placeholder(R.mipmap.pad_play_video).into(viewHolder.boutiqueItemPicTv);
            // A new listener is set on every bind, so a recycled row opens the course it now
            // shows, not the one it showed before.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toplayVideo(mContext, courseInfo);
                }
            });
        } else {
            // Any holder that is not an ItemViewHolder is cast to the first-item holder, which
            // matches the two holder kinds onCreateViewHolder creates.
            FirstItemViewHolder viewHolder = (FirstItemViewHolder) holder;
            viewHolder.padFirstCourseNameIv.setText(courseInfo.getCourseName());
            Glide.with(mContext).load(courseInfo.getCourseImg()).error(R.mipmap.pad_play_video).placeholder(R.mipmap.pad_play_video).into(viewHolder.padFirstCoursePicIv);
            // 0x80000000 is half-opaque black in ARGB, so this filter dims the first item's image.
            viewHolder.padFirstCoursePicIv.setColorFilter(0x80000000);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toplayVideo(mContext, courseInfo);
                }
            });
        }

    }

    /**
     * Only the Mp4, JYAicc and JYScorm types open PadVideoDetailActivity, with the course id
     * passed as the "CourseId" extra; a tap on any other type does nothing.
     */
    private void toplayVideo(Context mContext, CourseInfo courseInfo) {
        String type = courseInfo.getCourseType();
        if ("Mp4".equals(type) || "JYAicc".equals(type) || "JYScorm".equals(type)) {
            Intent intent2 = new Intent(mContext, PadVideoDetailActivity.class);
            intent2.putExtra("CourseId", courseInfo.getCourseId());
            mContext.startActivity(intent2);
        }
    }

    /**
     * The caller's list reference is stored, not copied, so later changes the caller makes to that
     * list appear after the next notify.
     */
    public void setDatas(List<CourseInfo> courseInfos) {
        mDatas = courseInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with five courses, position 0 returns TYPE_FIRST and positions 1 to 4
        // return TYPE_ITEM.
        if (position == 0) {
            return TYPE_FIRST;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Looks up the row's views once, when the holder is created, so each bind only sets values.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView boutiqueItemPicTv;
        TextView boutiqueItemNameTv;
        TextView boutiqueItemTeacherTv, boutiqueItemScoreTv;
        View itemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            boutiqueItemPicTv = (ImageView) itemView.findViewById(R.id.boutiqueItemPicTv);
            boutiqueItemTeacherTv = (TextView) itemView.findViewById(R.id.boutiqueItemTeacherTv);
            boutiqueItemScoreTv = (TextView) itemView.findViewById(R.id.boutiqueItemScoreTv);
            boutiqueItemNameTv = (TextView) itemView.findViewById(R.id.boutiqueItemNameTv);
        }
    }

    /**
     * Holder for the position-0 layout, which shows only an image and a course name.
     */
    public class FirstItemViewHolder extends RecyclerView.ViewHolder {
        ImageView padFirstCoursePicIv;
        TextView padFirstCourseNameIv;
        View itemView;

        public FirstItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            padFirstCoursePicIv = (ImageView) itemView.findViewById(R.id.padFirstCoursePicIv);
            padFirstCourseNameIv = (TextView) itemView.findViewById(R.id.padFirstCourseNameIv);
        }
    }
}
