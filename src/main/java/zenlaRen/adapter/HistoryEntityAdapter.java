/*
 * Lists viewed courses in sections: each HistotyCourseBean in allTagList becomes a section whose
 * header shows its tag and whose rows show its courses. setData swaps in a list and refreshes. The
 * count methods and binders all read allTagList directly by section and row, so the list should
 * change only through another setData. Footers are turned off, and tapping a row opens a player
 * activity chosen by the course type.
 */
package zenlaRen.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.PlayH5Activity;
import com.sytanix.hainan.activity.PlayVideoActivity;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.HistotyCourseBean;
import com.sytanix.hainan.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import zenlaRen.util.Utils;

public class HistoryEntityAdapter extends SectionedRecyclerViewAdapter<HeaderHolder, DescHolder, RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Per-section flag for showing every course; a section with no entry reads false, which caps
     * its rows at 8.
     */
    private SparseBooleanArray mBooleanMap;
    public List<HistotyCourseBean> allTagList;//总课程列表
    List<CourseInfo> courseInfoList = new ArrayList<>();//每个总列表中的课程

    public HistoryEntityAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mBooleanMap = new SparseBooleanArray();
    }

    /*设置列表的数据list*/
    public void setData(List<HistotyCourseBean> list) {
        this.allTagList = list;
        notifyDataSetChanged();
    }

    /*分组的数量*/
    @Override
    protected int getSectionCount() {
        // A null or empty list yields no sections, so no other count or bind method indexes into
        // it.
        return Utils.isEmpty(allTagList) ? 0 : allTagList.size();
    }

    /*每个分组中Item的数量*/
    @Override
    protected int getItemCountForSection(int section) {
        int itemCount = Utils.isEmpty(allTagList.get(section).getCourseInfoList()) ? 0 : allTagList.get(section).getCourseInfoList().size();
        // Caps the rows at 8 unless the section is flagged: 12 courses give 8, 5 give 5, and a
        // flagged section with 12 gives 12.
        itemCount = itemCount >= 8 && !mBooleanMap.get(section) ? 8 : itemCount;
        return Utils.isEmpty(allTagList.get(section).getCourseInfoList()) ? 0 : itemCount;
    }

    /*是否有底部View*/
    @Override
    protected boolean hasFooterInSection(int section) {
        return false;
    }

    /*底部Viewholder*/
    @Override
    protected RecyclerView.ViewHolder onCreateSectionFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /*头部Viewholder*/
    @Override
    protected HeaderHolder onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType) {
        return new HeaderHolder(mInflater.inflate(R.layout.history_title_item, parent, false));
    }

    /*Itme的Viewholder*/
    @Override
    protected DescHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new DescHolder(mInflater.inflate(R.layout.history_desc_item, parent, false));
    }

    /*绑定底部Viewholder*/
    @Override
    protected void onBindSectionFooterViewHolder(RecyclerView.ViewHolder holder, int section) {
    }

    /*绑定头部Viewholder*/
    @Override
    protected void onBindSectionHeaderViewHolder(final HeaderHolder holder, final int section) {
        // Holders are reused across sections, so both branches set visibility explicitly: the
        // first header hides viewBg and every other header shows it.
        if (section == 0) {
            holder.viewBg.setVisibility(View.GONE);//第一个分组不显示viewBg
        } else {
            holder.viewBg.setVisibility(View.VISIBLE);
        }
        holder.titleView.setText(allTagList.get(section).getTag());

    }

    /*绑定Item视图样式*/
    @Override
    protected void onBindItemViewHolder(final DescHolder holder, final int section, final int position) {
        //课程名称
        LogUtils.e("onBindItemViewHolder", "" + allTagList.get(section).getCourseInfoList().get(position).toString());
        holder.course_nameTv.setText(allTagList.get(section).getCourseInfoList().get(position).getCourseName());
        // browseScore is a numeric string truncated to a whole percent, so "37.8" shows 37%; a
        // null or non-numeric value makes parseDouble throw.
        double browsScore = Double.parseDouble(allTagList.get(section).getCourseInfoList().get(position).getBrowseScore());
        int browsScoreInt = (int) browsScore;
        // course_Havesee shows the remaining minutes and course_SurplusTimeTv shows the watched
        // percent.
        holder.course_Havesee.setText("剩余" + allTagList.get(section).getCourseInfoList().get(position).getRemainder() + "分钟");
        holder.course_SurplusTimeTv.setText("已看" + browsScoreInt + "%");
        LogUtils.e("course_1", allTagList.get(section).getCourseInfoList().get(position).getRemainder());
        LogUtils.e("course_2", allTagList.get(section).getCourseInfoList().get(position).getBrowseScore() + "ll");
        allTagList.get(section).getCourseInfoList().get(position).getBrowseScore();
        allTagList.get(section).getCourseInfoList().get(position).getDuration();

        //视频所选缩略图
        Glide.with(mContext)
                .load(allTagList.get(section).getCourseInfoList().get(position).getCourseImg())
                .error(R.mipmap.video_no_img)
                .placeholder(R.mipmap.video_no_img).into(holder.courseIv);
        //视频点击事件
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // section and position are the values captured when this row was bound.
                toplayVideo(allTagList.get(section).getCourseInfoList().get(position));
            }
        });
    }

    //点播
    private void toplayVideo(CourseInfo item) {
        String courseType = item.getCourseType();
        // The two video types open PlayVideoActivity with only the course id; any type other than
        // these and h5 does nothing on tap.
        if ("Mp4".equals(courseType) || "JYAicc".equals(courseType)) {
            Intent intent = new Intent(mContext, PlayVideoActivity.class);
            intent.putExtra("CourseId", item.getCourseId());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        if ("h5".equals(courseType)) {
            Intent intent = new Intent(mContext, PlayH5Activity.class);
            // An online URL containing "http" is passed as it is; anything else is treated as a
            // path and prefixed with the course portal's base address.
            if (item.getOnlineUrl().contains("http")) {
                intent.putExtra("url", item.getOnlineUrl());
            } else {
                intent.putExtra("url", "https://www.course-portal.example" + item.getOnlineUrl());
            }
            intent.putExtra("CourseId", item.getCourseId());
            mContext.startActivity(intent);

        }
    }
}
