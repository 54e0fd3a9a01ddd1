/*
 * Shows a list of courses as cards with a cover image, a type tag, selection and exam badges,
 * teacher and credit, and opens the matching player when a logged-in user taps a card. The
 * constructor flag picks the tablet or phone row layout, while the player screen on tap is chosen
 * separately by asking Utils.isPad at click time. Data arrives through setDatas; onBindViewHolder
 * fills each card and attaches a click listener that either sends the user to login or hands the
 * course to toplayVideo, which routes by course type.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.LoginActivity;
import com.sytanix.hainan.activity.PadVideoDetailActivity;
import com.sytanix.hainan.activity.PlayH5Activity;
import com.sytanix.hainan.activity.PlayVideoActivity;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PadIntellCourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    LayoutInflater mInflater;
    List<CourseInfo> mDatas;
    /**
     * Set once at construction; it only decides which row layout onCreateViewHolder inflates, not
     * which player screen opens on tap.
     */
    boolean isPad;

    public PadIntellCourseAdapter(Context context,boolean isPad) {
        this.mContext = context;
        this.isPad = isPad;
        mInflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to that list show after
     * the next notify; passing null makes getItemCount throw.
     */
    public void setDatas(List<CourseInfo> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Both layouts must define every view id that ItemViewHolder looks up, since the same
        // holder class serves both.
        if(isPad){
            view = mInflater.inflate(R.layout.pad_intelligence_item,parent,false);
        }else{
            view = mInflater.inflate(R.layout.intelligence_item,parent,false);
        }
        ItemViewHolder holder = new ItemViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder h = (ItemViewHolder)holder;
        final CourseInfo courseInfo = mDatas.get(position);
        // Glide shows video_no_img while the cover loads and again if the load fails, so the image
        // slot is never left blank.
        Glide.with(mContext)
                .load(courseInfo.getCourseImg())
                .asBitmap()
                .error(R.mipmap.video_no_img)
                .placeholder(R.mipmap.video_no_img)
                .into(h.padIntelligenceItemPicTv);

        h.padIntellCourseNamePadTv.setText(courseInfo.getCourseName());
        // Mp4 and JYScorm both get the red MP4 tag, JYAicc gets the 精品 tag, and any other value,
        // null included, falls to the blue H5 tag.
        if ("Mp4".equals(courseInfo.getCourseType())||
                "JYScorm".equals(courseInfo.getCourseType())) {
            h.padIntellTypeTv.setText("MP4");  // 视频
            h.padIntellTypeTv.setBackgroundResource(R.drawable.red_tag_shape);
        } else if("JYAicc".equals(courseInfo.getCourseType())){
            h.padIntellTypeTv.setText("精品");
            h.padIntellTypeTv.setBackgroundResource(R.drawable.tag_shape);
        }else{
            h.padIntellTypeTv.setBackgroundResource(R.drawable.blue_tag_shape);
            h.padIntellTypeTv.setText("H5");
        }

        // Only the exact string 已选 counts as selected; null or any other value shows the gray
        // unselected badge.
        if ("已选".equals(courseInfo.getSelectFlag())) {
            h.padIntelSelectTv.setText("已选");
            h.padIntelSelectTv.setBackgroundResource(R.drawable.pink_tag_shape);
            h.padIntelSelectTv.setTextColor(Color.parseColor("#EC4747"));
        } else {
            h.padIntelSelectTv.setText("未选");
            h.padIntelSelectTv.setBackgroundResource(R.drawable.gray_tag_shape);
            h.padIntelSelectTv.setTextColor(Color.parseColor("#A4A4A4"));
        }

        // A null, empty or non-numeric exam id means no exam.
        if (hasExam(courseInfo.getExamId())) {
            h.padIntellCourseExamStateTv.setText("有考试");
            h.padIntellCourseExamStateTv.setBackgroundResource(R.drawable.pink_tag_shape);
            h.padIntellCourseExamStateTv.setTextColor(Color.parseColor("#EC4747"));
        } else {
            h.padIntellCourseExamStateTv.setText("无考试");
            h.padIntellCourseExamStateTv.setBackgroundResource(R.drawable.gray_tag_shape);
            h.padIntellCourseExamStateTv.setTextColor(Color.parseColor("#A4A4A4"));
        }
        h.padIntellCourseAuthorTv.setText("讲师: " + courseInfo.getTeacherName());
        h.padIntellCourseScoreTv.setText("学时: " + courseInfo.getCredit());
        // A new listener is set on every bind, so a recycled row always opens the course it
        // currently shows.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(User.getInstance().isLogin()){
                    // When courseId is empty the item's id is copied into it; this writes into the
                    // CourseInfo held in mDatas, so later taps and binds see the filled value.
                    if(TextUtils.isEmpty(courseInfo.getCourseId())){
                        courseInfo.setCourseId(courseInfo.getId());
                    }
                    toplayVideo(courseInfo);
                }else{
                    // When not logged in, only the login screen opens; this code does not open the
                    // course afterwards.
                    Intent intent1 = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent1);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /** True when the exam id is a number above zero; null, empty or other text means no exam. */
    static boolean hasExam(String examId) {
        // Integer.parseInt neither trims nor accepts decimals, so "12" gives true, "0" or "-3"
        // give false, and " 12" or "1.5" throw and give false.
        if (examId == null) {
            return false;
        }
        try {
            return Integer.parseInt(examId) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Looks up the row's views once so each bind can reuse them; its itemView field holds the same
     * view passed to the base class.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView padIntellTypeTv;
        TextView padIntellCourseNamePadTv;
        TextView padIntellCourseAuthorTv;
        TextView padIntellCourseExamStateTv;
        TextView padIntellCourseScoreTv;
        TextView padIntelSelectTv;
        ImageView padIntelligenceItemPicTv;
        View itemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            padIntelSelectTv = (TextView) this.itemView.findViewById(R.id.padIntelSelectTv);
            padIntelligenceItemPicTv = (ImageView) this.itemView.findViewById(R.id.padIntelligenceItemPicTv);
            padIntellTypeTv = (TextView) this.itemView.findViewById(R.id.padIntellTypeTv);
            padIntellCourseNamePadTv = (TextView) this.itemView.findViewById(R.id.padIntellCourseNamePadTv);
            padIntellCourseAuthorTv = (TextView) this.itemView.findViewById(R.id.padIntellCourseAuthorTv);
            padIntellCourseScoreTv = (TextView) this.itemView.findViewById(R.id.padIntellCourseScoreTv);
            padIntellCourseExamStateTv = (TextView) this.itemView.findViewById(R.id.padIntellCourseExamStateTv);
        }
    }

    /**
     * Routes by course type: Mp4, JYAicc and JYScorm open a video screen, tablet or phone chosen
     * by Utils.isPad, and only the lowercase h5 type opens the web player; matching is
     * case-sensitive and any other type starts no activity.
     */
    private void toplayVideo(CourseInfo info){
        String courseType = info.getCourseType();
        if("Mp4".equals(courseType)||"JYAicc".equals(courseType) || "JYScorm".equals(courseType)){
            if(Utils.isPad(mContext)){
                Intent intent = new Intent(mContext, PadVideoDetailActivity.class);
                intent.putExtra("CourseId",info.getCourseId());
                mContext.startActivity(intent);
            }else{
                Intent intent = new Intent(mContext, PlayVideoActivity.class);
                intent.putExtra("CourseId",info.getCourseId());
                mContext.startActivity(intent);
            }
        }
        if ("h5".equals(courseType)) {
            Intent intent = new Intent(mContext, PlayH5Activity.class);
            // A URL containing http anywhere is used as given; otherwise it is taken as a path on
            // the course site and the site prefix is put before it, so /course/play becomes the
            // prefix followed by /course/play.
            if(info.getOnlineUrl().contains("http")){
                intent.putExtra("url", info.getOnlineUrl());
            }else{
                // 相对地址拼接站点前缀
                intent.putExtra("url", "https://www.course-portal.example"+info.getOnlineUrl());
            }


            intent.putExtra("CourseId",info.getCourseId());
            mContext.startActivity(intent);
        }
    }
}
