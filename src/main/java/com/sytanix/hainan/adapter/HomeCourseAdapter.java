/*
 * Supplies an adapter view of course cards showing a cover image, course name, teacher and credit
 * hours. Like the category adapter, it caches holders in row tags and resizes the image on every
 * bind. It loads the cover through Glide, using the same drawable as both placeholder and error
 * image.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.utils.DpPxUtil;

import java.util.List;

public class HomeCourseAdapter extends BaseAdapter {
    private Context context;
    private List<CourseInfo> courseInfoList;
    private LayoutInflater inflater;

    public HomeCourseAdapter(Context context, List<CourseInfo> courseInfoList) {

        this.context = context;
        this.courseInfoList = courseInfoList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return courseInfoList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHoloer holder = null;
        if (view == null) {
            holder = new ViewHoloer();
            view = inflater.inflate(R.layout.layout_recomm_item, null);
            holder.courseIv = (ImageView) view.findViewById(R.id.home_courseIv);
            holder.contentTv = (TextView) view.findViewById(R.id.home_contentTv);
            holder.scoreTv = (TextView) view.findViewById(R.id.home_scoreTv);
            holder.teacherTv = (TextView) view.findViewById(R.id.home_teacherTv);
            holder.homeCourseItemLat = view.findViewById(R.id.homeCourseItemLat);
            view.setTag(holder);
        } else {
            holder = (ViewHoloer) view.getTag();
        }


        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

        ViewGroup.LayoutParams params = holder.courseIv.getLayoutParams();
        // The width is (screen width minus two 10dp margins)/2 and the height is half of that. For
        // example, a 720-pixel screen with a 20-pixel margin gives (720-40)/2 = 340 by 3*340/6 =
        // 170.
        params.width = (width - DpPxUtil.dip2px(context, 10) * 2) / 2;
        params.height = 3 * params.width / 6;
        holder.courseIv.setLayoutParams(params);


        holder.contentTv.setText(courseInfoList.get(i).getCourseName());
        holder.teacherTv.setText("讲师:  " + courseInfoList.get(i).getTeacherName());
        // Credit is a string and must be non-null here. Whole values get a decimal added so all
        // rows read alike: "2" is shown as 2.0 followed by the hours unit, while "1.5" is shown
        // unchanged with the unit.
        if (courseInfoList.get(i).getCredit().contains(".")) {
            holder.scoreTv.setText(courseInfoList.get(i).getCredit() + "学时");
        } else {

            holder.scoreTv.setText(courseInfoList.get(i).getCredit() + ".0学时");
        }
        Glide.with(context).load(courseInfoList.get(i).getCourseImg())
                .error(R.mipmap.video_no_img).placeholder(R.mipmap.video_no_img).into(holder.courseIv);
        return view;
    }

    class ViewHoloer {
        ImageView courseIv;
        TextView contentTv, scoreTv, teacherTv;
        LinearLayout homeCourseItemLat;
    }

    public void changeDataAdapter(List<CourseInfo> courseInfoList) {
        // Keeps a reference to the caller's list rather than a copy, then redraws all rows.
        this.courseInfoList = courseInfoList;
        notifyDataSetChanged();
    }
}
