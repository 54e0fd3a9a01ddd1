/*
 * Shows a RecyclerView list of analysis categories, where each row draws a coloured title and up
 * to two course cards from its bean's course list. AddHeaderItem replaces the whole list.
 * onBindViewHolder then fills each recycled holder, resetting visibility and click handlers on
 * every bind. A tap on a course card checks the login state from User, and toplayVideo then picks
 * a player screen by course type and device; the more link opens a category course screen.
 * setViewData formats a single card and serves both card slots.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.LoginActivity;
import com.sytanix.hainan.activity.PadVideoDetailActivity;
import com.sytanix.hainan.activity.PlayH5Activity;
import com.sytanix.hainan.activity.PlayVideoActivity;
import com.sytanix.hainan.activity.TypeCourseActivity;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.IntellCourseListBean;
import com.sytanix.hainan.bean.IntelligenceAnalysisBean;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DpPxUtil;
import com.sytanix.hainan.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class IntelligenceAnalysisAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Created once from the constructor's context and reused for every row inflation.
     */
    LayoutInflater mInflater;
    /**
     * Owned by the adapter and never null; rows map one-to-one onto its entries, and only
     * AddHeaderItem and clearItems change it.
     */
    private List<IntelligenceAnalysisBean> mDatas;
    /**
     * Used for colours, resources, Glide, the pad check and to start every activity this adapter
     * opens.
     */
    private Context mContext;

    public IntelligenceAnalysisAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // The adapter starts with no rows until AddHeaderItem supplies data.
        mDatas = new ArrayList<IntelligenceAnalysisBean>();
    }


    /**
     * Every row uses the same layout, so viewType is ignored; attachToRoot is false because
     * RecyclerView attaches the view itself.
     */
    @Override
    public IntelligenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new IntelligenceViewHolder(mInflater.inflate(
                R.layout.item_intelligence_analysis, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates IntelligenceViewHolder.
        final IntelligenceViewHolder intelligenceHolder = (IntelligenceViewHolder) holder;
        // Background and title colour cycle through five styles
       int index =position-((position/5)*5);
        switch (index) {
            case 0:
                intelligenceHolder.bgView.setBackgroundResource(R.drawable.intelligence_bg_yellow);
                intelligenceHolder.analysisTitleTv.setTextColor(mContext.getResources().getColor(R.color.exam_again_bg));
                break;
            case 1:
                intelligenceHolder.bgView.setBackgroundResource(R.drawable.intelligence_bg_red);
                intelligenceHolder.analysisTitleTv.setTextColor(mContext.getResources().getColor(R.color.exam_answer_bg));
                break;
            case 2:
                intelligenceHolder.bgView.setBackgroundResource(R.drawable.intelligence_bg_blue);
                intelligenceHolder.analysisTitleTv.setTextColor(mContext.getResources().getColor(R.color.light_blue));
                break;
            case 3:
                intelligenceHolder.bgView.setBackgroundResource(R.drawable.intelligence_bg_green);
                intelligenceHolder.analysisTitleTv.setTextColor(mContext.getResources().getColor(R.color.course_complete));
                break;
            case 4:
                intelligenceHolder.bgView.setBackgroundResource(R.drawable.intelligence_bg_purple);
                intelligenceHolder.analysisTitleTv.setTextColor(mContext.getResources().getColor(R.color.purple));
                break;
        }
        // The position is inside mDatas because getItemCount reports its size.
        intelligenceHolder.analysisTitleTv.setText((mDatas.get(position)).getTitle());


        // The list is assumed non-null, since a null list throws on the size() call below. With
        // three or more entries, the first two are shown.
        final List<IntellCourseListBean> courseList = (mDatas.get(position)).getList();
        // Both are reset to VISIBLE before branching because a recycled holder may still carry
        // INVISIBLE from an earlier row with zero or one course.
        intelligenceHolder.courses.setVisibility(View.VISIBLE);
        intelligenceHolder.twoCourseRat.setVisibility(View.VISIBLE);
        // With exactly one course, the second slot is hidden so a recycled row's course is not shown.
        if (courseList.size() == 1) {
            intelligenceHolder.twoCourseRat.setVisibility(View.INVISIBLE);
            IntellCourseListBean course = courseList.get(0);
            setViewData(intelligenceHolder.one_intelSelectTv, intelligenceHolder.one_intellCourseNameTv,
                    intelligenceHolder.one_intelligenceItemPicTv, intelligenceHolder.one_intellCourseExamStateTv, intelligenceHolder.one_intellTypeTv,
                    intelligenceHolder.one_intellCourseAuthorTv, intelligenceHolder.one_intellCourseScoreTv, course);
        } else if (courseList.size() >= 2) {
            IntellCourseListBean firstCourse = courseList.get(0);
            setViewData(intelligenceHolder.one_intelSelectTv, intelligenceHolder.one_intellCourseNameTv,
                    intelligenceHolder.one_intelligenceItemPicTv, intelligenceHolder.one_intellCourseExamStateTv, intelligenceHolder.one_intellTypeTv,
                    intelligenceHolder.one_intellCourseAuthorTv, intelligenceHolder.one_intellCourseScoreTv, firstCourse);

            IntellCourseListBean secondCourse = courseList.get(1);
            setViewData(intelligenceHolder.two_intelSelectTv, intelligenceHolder.two_intellCourseNameTv,
                    intelligenceHolder.two_intelligenceItemPicTv, intelligenceHolder.two_intellCourseExamStateTv, intelligenceHolder.two_intellTypeTv,
                    intelligenceHolder.two_intellCourseAuthorTv, intelligenceHolder.two_intellCourseScoreTv, secondCourse);
        } else if (courseList.size() == 0) {
            // INVISIBLE rather than GONE keeps the block's space in the row layout while hiding
            // both cards.
            intelligenceHolder.courses.setVisibility(View.INVISIBLE);
        }
        // Listeners are set again on every bind so a recycled holder never keeps the previous
        // row's handlers or course list; this one reads mDatas only when tapped, at the position
        // captured during bind.
        intelligenceHolder.moreCourseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, TypeCourseActivity.class);
                // The extras pass this row's type and title to TypeCourseActivity along with two
                // fixed boolean flags.
                intent.putExtra("IS_INTELL", true);
                intent.putExtra("Type",mDatas.get(position).getType());
                intent.putExtra("Title",mDatas.get(position).getTitle());
                intent.putExtra("IS_SHOW_MENU", false);
                mContext.startActivity(intent);
            }
        });

        // The captured list is checked on click, because the row may hold fewer than two courses.
        intelligenceHolder.twoCourseRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (courseList.size() < 2) {
                    return;
                }
                // Playing requires a logged-in user; otherwise the login screen opens, and nothing
                // here retries the tap afterwards.
                if (User.getInstance().isLogin()){
                    // Only the three fields that toplayVideo reads are copied into a fresh
                    // CourseInfo.
                    CourseInfo courseInfo =new CourseInfo();
                    courseInfo.setCourseId(courseList.get(1).getCourseId());
                    courseInfo.setCourseType(courseList.get(1).getCourseType());
                    courseInfo.setOnlineUrl(courseList.get(1).getOnlineUrl());
                    toplayVideo(courseInfo);
                }else {
                    Intent intent =new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });
        intelligenceHolder.oneCourseRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slot one reads index 0 of the list captured at bind time, so it opens this row's
                // first course.
                if (User.getInstance().isLogin()){
                    CourseInfo courseInfo =new CourseInfo();
                    courseInfo.setCourseId(courseList.get(0).getCourseId());
                    courseInfo.setCourseType(courseList.get(0).getCourseType());
                    courseInfo.setOnlineUrl(courseList.get(0).getOnlineUrl());
                    toplayVideo(courseInfo);
                }else {
                    Intent intent =new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }

            }
        });
    }

    /**
     * Starts at most one activity. The three video types go to a pad or phone player, h5 goes to
     * the web player, and any other type, null included, starts nothing, because equals on a
     * literal returns false for null.
     */
    private void toplayVideo(CourseInfo courseItem){
        // CourseInfo objects built in the click handlers carry the id, the type and the online URL.
        String courseType = courseItem.getCourseType();
        if ("Mp4".equals(courseType) || "JYAicc".equals(courseType)||"JYScorm".equals(courseType)) {
            // Pad and phone use different video screens, and both receive only the course id.
            if (Utils.isPad(mContext)){
                Intent intent = new Intent(mContext, PadVideoDetailActivity.class);
                intent.putExtra("CourseId",courseItem.getCourseId());
                mContext.startActivity(intent);
            }else {
                Intent intent = new Intent(mContext, PlayVideoActivity.class);
                intent.putExtra("CourseId",courseItem.getCourseId());
                mContext.startActivity(intent);
            }

        }
        if ("h5".equals(courseType)) {
            Intent intent = new Intent(mContext, PlayH5Activity.class);
            // An online URL containing http anywhere is passed unchanged; otherwise it is treated
            // as a path and the fixed base address is put in front of it. For h5 courses the
            // online URL must be non-null.
            if (courseItem.getOnlineUrl().contains("http")) {
                intent.putExtra("url", courseItem.getOnlineUrl());
            } else {
                intent.putExtra("url", "https://www.learning-portal.example" + courseItem.getOnlineUrl());
            }
            intent.putExtra("CourseId",courseItem.getCourseId());
            mContext.startActivity(intent);
        }
    }


    /**
     * Fills one course card. onBindViewHolder calls it once per filled slot, so each branch sets
     * text and background together to overwrite whatever a recycled card showed.
     */
    public void setViewData(TextView selectTv, TextView courseNameTv,
                            ImageView coursePicIv, TextView examStateTv, TextView typeTv,
                            TextView authorTv, TextView scoreTv, IntellCourseListBean intellCourseListBean) {
        // Glide loads the course image asynchronously into the card and shows the no-image mipmap
        // when loading fails.
        Glide.with(mContext).load(intellCourseListBean.getCourseImg())
                .error(R.mipmap.video_no_img).into(coursePicIv);
        // An empty or non-numeric examId shows the no-exam tag, as zero does.
        if (PadIntellCourseAdapter.hasExam(intellCourseListBean.getExamId())) {
            examStateTv.setText("有考试");
            examStateTv.setBackgroundResource(R.drawable.pink_tag_shape);
            examStateTv.setTextColor(Color.parseColor("#EC4747"));
        } else {
            examStateTv.setText("无考试");
            examStateTv.setBackgroundResource(R.drawable.gray_tag_shape);
            examStateTv.setTextColor(Color.parseColor("#A4A4A4"));
        }

        // Mp4 and JYScorm share the MP4 label and JYAicc gets its own label; every other type,
        // null included, falls through to the H5 label.
        if ("Mp4".equals(intellCourseListBean.getCourseType()) || "JYScorm".equals(intellCourseListBean.getCourseType())) {
            typeTv.setText("MP4");
            typeTv.setBackgroundResource(R.drawable.red_tag_shape);
        } else if ("JYAicc".equals(intellCourseListBean.getCourseType())) {
            typeTv.setText("精品");
            typeTv.setBackgroundResource(R.drawable.tag_shape);
        } else {
            typeTv.setBackgroundResource(R.drawable.blue_tag_shape);
            typeTv.setText("H5");
        }        if ("已选".equals(intellCourseListBean.getSelectFlag())) {
            selectTv.setText("已选");
            selectTv.setBackgroundResource(R.drawable.pink_tag_shape);
            selectTv.setTextColor(Color.parseColor("#EC4747"));
        } else {
            // Any flag other than exactly 已选, null included, lands here.
            selectTv.setText("未选");
            selectTv.setBackgroundResource(R.drawable.gray_tag_shape);
            selectTv.setTextColor(Color.parseColor("#A4A4A4"));
        }


        // Teacher name and credit are appended to fixed label prefixes by string concatenation, so
        // each value is shown in its string form.
        authorTv.setText("讲师: " + intellCourseListBean.getTeacherName());
        scoreTv.setText("学时: " + intellCourseListBean.getCredit());
        courseNameTv.setText(intellCourseListBean.getCourseName());
    }

    @Override
    public int getItemCount() {
        // The row count is the number of category beans; the course lists inside them add no rows.
        return mDatas.size();
    }

    /**
     * 加载数据
     */
    public void AddHeaderItem(List<IntelligenceAnalysisBean> list) {
        // Replaces rather than prepends: the list is cleared first, so inserting at index 0 makes
        // the new beans, in order, the whole content. addAll copies the element references, so
        // later changes to the caller's list do not reach the adapter until this is called again;
        // a null list throws.
        mDatas.clear();
        mDatas.addAll(0, list);
        notifyDataSetChanged();
    }

    public void clearItems() {
        // Empties the rows and triggers a full redraw, leaving the adapter ready for a later
        // AddHeaderItem.
        mDatas.clear();
        notifyDataSetChanged();
    }


    /**
     * Looks up every view of one row once at creation so that binds only set values; the one_ and
     * two_ fields belong to the first and second course cards.
     */
    class IntelligenceViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout oneCourseRat;
        RelativeLayout twoCourseRat;
        View itemView;
        TextView analysisTitleTv;
        TextView moreCourseTv;
        ImageView one_intelligenceItemPicTv;
        TextView one_intellCourseNameTv;
        TextView one_intellCourseAuthorTv;
        TextView one_intellCourseScoreTv;
        TextView one_intellCourseExamStateTv;
        TextView one_intellTypeTv;
        TextView one_intelSelectTv;

        TextView two_intelSelectTv;
        TextView two_intellTypeTv;
        TextView two_intellCourseExamStateTv;
        TextView two_intellCourseScoreTv;
        TextView two_intellCourseAuthorTv;
        TextView two_intellCourseNameTv;
        ImageView two_intelligenceItemPicTv;
        LinearLayout courses;
        View bgView;

        public IntelligenceViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            oneCourseRat = (RelativeLayout) itemView.findViewById(R.id.oneCourseRat);
            twoCourseRat = (RelativeLayout) itemView.findViewById(R.id.twoCourseRat);
            analysisTitleTv = (TextView) itemView.findViewById(R.id.analysisTitleTv);
            moreCourseTv = (TextView) itemView.findViewById(R.id.moreCourseTv);
            bgView = itemView.findViewById(R.id.bgView);
            one_intelligenceItemPicTv = (ImageView) itemView.findViewById(R.id.one_intelligenceItemPicTv);
            one_intellCourseNameTv = (TextView) itemView.findViewById(R.id.one_intellCourseNameTv);
            one_intellCourseAuthorTv = (TextView) itemView.findViewById(R.id.one_intellCourseAuthorTv);
            one_intellCourseScoreTv = (TextView) itemView.findViewById(R.id.one_intellCourseScoreTv);
            one_intellCourseExamStateTv = (TextView) itemView.findViewById(R.id.one_intellCourseExamStateTv);
            one_intellTypeTv = (TextView) itemView.findViewById(R.id.one_intellTypeTv);
            one_intelSelectTv = (TextView) itemView.findViewById(R.id.one_intelSelectTv);

            two_intelligenceItemPicTv = (ImageView) itemView.findViewById(R.id.two_intelligenceItemPicTv);
            two_intellCourseNameTv = (TextView) itemView.findViewById(R.id.two_intellCourseNameTv);
            two_intellCourseAuthorTv = (TextView) itemView.findViewById(R.id.two_intellCourseAuthorTv);
            two_intellCourseScoreTv = (TextView) itemView.findViewById(R.id.two_intellCourseScoreTv);
            two_intellCourseExamStateTv = (TextView) itemView.findViewById(R.id.two_intellCourseExamStateTv);
            two_intellTypeTv = (TextView) itemView.findViewById(R.id.two_intellTypeTv);
            two_intelSelectTv = (TextView) itemView.findViewById(R.id.two_intelSelectTv);
            courses =  (LinearLayout) itemView.findViewById(R.id.coursesLat);
            // Image height is fixed per device class in the constructor, before the first layout
            // pass: 163 dp on a pad and 93 dp on a phone, converted to pixels by DpPxUtil. It is
            // not changed again on bind.
            if (Utils.isPad(mContext)){
                one_intelligenceItemPicTv.getLayoutParams().height = DpPxUtil.dip2px(mContext, 163);
                two_intelligenceItemPicTv.getLayoutParams().height = DpPxUtil.dip2px(mContext, 163);
            }else {
                one_intelligenceItemPicTv.getLayoutParams().height = DpPxUtil.dip2px(mContext, 93);
                two_intelligenceItemPicTv.getLayoutParams().height = DpPxUtil.dip2px(mContext, 93);
            }

        }
    }
}
