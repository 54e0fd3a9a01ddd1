/*
 * Lists course categories in a RecyclerView that uses a single row layout, showing each category's
 * name, image, course count and code text. setDatas swaps in a new list and refreshes every row. A
 * tap on a row is passed, with the tapped CourseCategory, to the OnCourseChannelListener
 * registered through setOnCourseChannelClickListener. While no listener is set, taps are ignored.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

public class CourseEleChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until setOnCourseChannelClickListener is called; the click handler checks for null
     * before each call.
     */
    public OnCourseChannelListener onCourseChannelListener;

    public interface OnCourseChannelListener {
        public void onClickCourseChannel(CourseCategory category);
    }

    public void setOnCourseChannelClickListener(OnCourseChannelListener onCourseChannelListener) {
        this.onCourseChannelListener = onCourseChannelListener;
    }

    LayoutInflater mInflater;
    List<CourseCategory> mDatas;
    Context mContext;

    public CourseEleChannelAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        // The list is empty until setDatas is called, so no rows are shown before then.
        mDatas = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is only one view type, so every position gets this layout and an ItemViewHolder.
        View view = mInflater.inflate(R.layout.pad_elective_course_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CourseCategory category = mDatas.get(position);
        final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.electiveNameIv.setText(category.getName());
        // asBitmap makes Glide decode the image as a still bitmap; the same drawable is used as
        // the placeholder and as the error fallback.
        Glide.with(mContext).load(category.getMobileImg()).asBitmap().error(R.mipmap.pad_play_video).placeholder(R.mipmap.pad_play_video).into(itemViewHolder.electiveCourseItemIv);
        itemViewHolder.electiveCourseCountIv.setText(category.getCourseCount());
        Log.e("zjn", "category  " + category.getCode());
        // The description field shows the category code after a label prefix.
        itemViewHolder.electiveCourseDescIv.setText("简介：" + category.getCode());

        // The listener captures the final category from this bind, so a recycled row reports the
        // category it currently shows.
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read when the tap happens, so a listener set after binding
                // still receives taps.
                if (onCourseChannelListener != null)
                    onCourseChannelListener.onClickCourseChannel(category);
            }
        });
    }

    /**
     * Replaces the list reference without copying it, then redraws every row.
     */
    public void setDatas(List<CourseCategory> categories) {
        this.mDatas = categories;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Finds the four views once for each created row, so binds only assign text and images.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        RoundRectImageView electiveCourseItemIv;
        TextView electiveNameIv, electiveCourseDescIv, electiveCourseCountIv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            electiveNameIv = (TextView) itemView.findViewById(R.id.electiveNameIv);
            electiveCourseDescIv = (TextView) itemView.findViewById(R.id.electiveCourseDescIv);
            electiveCourseCountIv = (TextView) itemView.findViewById(R.id.electiveCourseCountIv);
            electiveCourseItemIv = (RoundRectImageView) itemView.findViewById(R.id.electiveCourseItemIv);
        }
    }
}
