/*
 * Lists courses with title, teacher, browse score, credit and cover image, plus a checkbox that
 * appears only while isShow is on. Checked flags are stored in a SparseBooleanArray keyed by row
 * position. A checkbox click both records the flag and reports it to an optional CheckInterface.
 * Calling isShow rebinds every row, and while it is on, tapping a row opens DownNodeActivity for
 * that course.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.DownNodeActivity;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.utils.GlideOptions;

import java.util.ArrayList;
import java.util.List;

public class Down_EditAdapter extends RecyclerView.Adapter<Down_EditAdapter.DownLoadHolder>  {
    private Context mContext;
    /**
     * Replaced by the constructor's list. Binding and getItemCount both read that same list.
     */
    private List<CourseInfo> mDatas = new ArrayList<>();
    private boolean isShow = false;
    private CheckInterface checkInterface;
    /**
     * Keyed by adapter position, not by course, so each flag stays with its position if the list
     * is later reordered or shortened.
     */
    private SparseBooleanArray checkedStates = new SparseBooleanArray();

    public Down_EditAdapter(Context mContext, List<CourseInfo> courseInfoList) {
        this.mContext = mContext;
        this.mDatas = courseInfoList;
    }

    @Override
    public DownLoadHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_download, parent,false);
        return new DownLoadHolder(view);
    }

    @Override
    public void onBindViewHolder(DownLoadHolder holder, final int position) {
        final CourseInfo courseInfo = mDatas.get(position);

        holder.down_title.setText(courseInfo.getCourseName());
        holder.down_teacher.setText(courseInfo.getTeacherName());
        holder.down_progress.setText(courseInfo.getBrowseScore());
        holder.down_credithour.setText(courseInfo.getCredit());
        GlideOptions.displayByUrl(mContext,courseInfo.getCourseImg(),holder.down_image);

        // Visibility follows isShow, but the checked state is restored in both cases. A hidden box
        // therefore keeps its flag for when the checkboxes are shown again.
        if (isShow) {
            holder.down_ck.setVisibility(View.VISIBLE);
        } else {
            holder.down_ck.setVisibility(View.GONE);
        }
        // SparseBooleanArray.get returns false for a position never stored, so rows nobody has
        // touched start unchecked.
        holder.down_ck.setChecked(checkedStates.get(position));

        holder.down_ck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checked state is kept per row position so recycled holders show it
                // correctly; a registered listener is also notified.
                CheckBox checkBox = (CheckBox) view;
                checkedStates.put(position, checkBox.isChecked());
                if (checkInterface != null) {
                    checkInterface.checkGroup(position, checkBox.isChecked());
                }
            }
        });

        // The row opens DownNodeActivity only while isShow is true; with it off, the tap does
        // nothing. The course is sent under the CourseListInfo key.
        holder.download_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShow) {
                    Intent intent = new Intent(mContext, DownNodeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CourseListInfo", courseInfo);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Sets both whether checkboxes show and whether row taps open the course. It then rebinds all
     * rows, because every visible holder depends on this flag.
     */
    public void isShow(boolean b) {
        isShow = b;
        notifyDataSetChanged();
    }

    /**
     * 单选接口
     *
     */
    public interface CheckInterface {
        /** 组选框状态改变触发的事件
         *
         * @param isChecked 复选框是否选中
         */
        public void checkGroup(int position, boolean isChecked);
    }


    /**
     * Optional. Without a listener, checkbox clicks still update checkedStates.
     */
    public void setCheckInterface(CheckInterface checkInterface) {
        this.checkInterface = checkInterface;
    }

    /**
     * Looks up the row's views once for each inflated item. down_ck is bound to the layout's
     * download_ck view.
     */
    class DownLoadHolder extends RecyclerView.ViewHolder {
        CheckBox down_ck;
        ImageView down_image;
        TextView down_title;
        TextView down_teacher;
        TextView down_progress;
        TextView down_credithour;
        LinearLayout download_layout;

        public DownLoadHolder(View itemView) {
            super(itemView);
            down_ck = itemView.findViewById(R.id.download_ck);
            down_image = itemView.findViewById(R.id.down_image);
            down_title = itemView.findViewById(R.id.down_title);
            down_teacher = itemView.findViewById(R.id.down_teacher);
            down_progress = itemView.findViewById(R.id.down_progress);
            down_credithour = itemView.findViewById(R.id.down_credithour);
            download_layout = itemView.findViewById(R.id.download_layout);
        }
    }
}
