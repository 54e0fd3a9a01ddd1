/*
 * Adapts a course list for an AdapterView, showing image, title, teacher and credit for each
 * course. Tapping a row starts the matching player. getView reuses rows through a holder kept in
 * the view tag, and toplayVideo dispatches by course type.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.PlayH5Activity;
import com.sytanix.hainan.activity.PlayVideoActivity;
import com.sytanix.hainan.bean.CourseInfo;

import java.util.List;

public class CourseListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference as passed in; a null list counts as empty in getCount.
     */
    private List<CourseInfo> list;
    private LayoutInflater inflater;
    /**
     * Set on each row tap before the player starts, so the host can read which course and row were
     * opened.
     */
    public String clickId = "";
    public int clickposition;

    public CourseListAdapter(Context context, List<CourseInfo> list) {
        mContext = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an id follows the row slot rather than the course.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHoloer viewHoloer = null;
        // A new row is inflated and its child views are looked up once; recycled rows reuse the
        // holder stored in the tag.
        if (convertView == null) {
            viewHoloer = new ViewHoloer();
            convertView = inflater.inflate(R.layout.layout_home_course_item, null);
            viewHoloer.homeCourseIv = (ImageView) convertView.findViewById(R.id.course_img);
            viewHoloer.homeCourseTitleTv = (TextView) convertView.findViewById(R.id.course_title);
            viewHoloer.homeCourseTeacherTv = (TextView) convertView.findViewById(R.id.course_teacher);
            viewHoloer.homeCourseCreditTv = (TextView) convertView.findViewById(R.id.course_credit);
            convertView.setTag(viewHoloer);
        } else {
            viewHoloer = (ViewHoloer) convertView.getTag();
        }
        final CourseInfo courseInfoBean = this.list.get(position);
        // The listener is reset on every bind so a recycled row opens its current course, not the
        // one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickId = courseInfoBean.getCourseId();
                clickposition = position;
                toplayVideo(courseInfoBean);
            }
        });
        viewHoloer.homeCourseTitleTv.setText(courseInfoBean.getCourseName());
        // Concatenating with an empty string turns the value into text for setText.
        viewHoloer.homeCourseTeacherTv.setText("" + courseInfoBean.getTeacherName());
        viewHoloer.homeCourseCreditTv.setText("" + courseInfoBean.getCredit());
        Glide.with(mContext).load(courseInfoBean.getCourseImg()).asBitmap().error(R.mipmap.video_no_img).placeholder(R.mipmap.video_no_img).into(viewHoloer.homeCourseIv);
        return convertView;
    }

    /**
     * Mp4, JYAicc and JYScorm open the video screen with CourseId, or getId when the course id is
     * empty. h5 opens the web screen, prefixing the portal host to URLs without "http". Other
     * types start nothing.
     */
    private void toplayVideo(CourseInfo courseInfo) {
        if ("Mp4".equals(courseInfo.getCourseType()) || "JYAicc".equals(courseInfo.getCourseType()) || "JYScorm".equals(courseInfo.getCourseType())) {
            Intent intent = new Intent(mContext, PlayVideoActivity.class);
            intent.putExtra("CourseId", courseInfo.getCourseId().isEmpty() ? courseInfo.getId() : courseInfo.getCourseId());
            mContext.startActivity(intent);
        }

        if ("h5".equals(courseInfo.getCourseType())) {
            Intent intent = new Intent(mContext, PlayH5Activity.class);
            if (courseInfo.getOnlineUrl().contains("http")) {
                intent.putExtra("url", courseInfo.getOnlineUrl());
            } else {
                intent.putExtra("url", "https://www.course-portal.example" + courseInfo.getOnlineUrl());
            }
            intent.putExtra("CourseId", courseInfo.getCourseId());
            mContext.startActivity(intent);
        }
    }

    /**
     * Caches the row's child views so getView skips repeated findViewById calls on recycled rows.
     */
    class ViewHoloer {
        ImageView homeCourseIv;
        TextView homeCourseTitleTv;
        TextView homeCourseTeacherTv;
        TextView homeCourseTimeTv;
        TextView homeCourseCreditTv;
        TextView contentTv;
        LinearLayout statusLL;
        TextView statusTV;
    }


}
