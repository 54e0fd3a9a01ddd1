/*
 * Shows a paged course list in a RecyclerView, with a load-more footer. getItemCount counts one
 * slot past mDatas, and getItemViewType makes that last slot the footer, whose text and visibility
 * follow mLoadMoreStatus as set by changeMoreStatus. AddHeaderItem replaces the list with a fresh
 * first page, and AddFooterItem appends later pages; both redraw every row. Each course row shows
 * tags for selection state, requirement, course type and exam. A tap starts the matching player,
 * or opens the login screen when no user is logged in, and leaves the tapped position and course
 * id in clickposition and clickId.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.LoginActivity;
import com.sytanix.hainan.activity.PlayH5Activity;
import com.sytanix.hainan.activity.PlayVideoActivity;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.present.CoursePresenter;

import java.util.ArrayList;
import java.util.List;

public class CourseFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<CourseInfo> mDatas;
    LayoutInflater mInflater;
    Context mContext;
    CoursePresenter coursePresenter;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * Public and written on each logged-in row tap, just before the player starts, so other
     * classes can read which row and course id were opened last.
     */
    public int clickposition;
    public String clickId;
    /**
     * Footer states for changeMoreStatus: PULLUP_LOAD_MORE shows the pull prompt, LOADING_MORE
     * shows the loading text, and NO_LOAD_MORE hides the footer layout.
     */
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;
    private int mLoadMoreStatus = NO_LOAD_MORE;///上拉加载默认为隐藏

    private boolean isPxCourse = false;

    public CourseFragmentAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        // Even with this empty list, the adapter reports one item, the footer, because
        // getItemCount adds one.
        mDatas = new ArrayList<>();
    }

    public void setCoursePresenter(CoursePresenter presenter) {
        this.coursePresenter = presenter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, which gives TYPE_FOOTER only to the last position.
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.layout_coursefragment_item, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            return new FooterViewHolder(view);
        }
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full bind. A non-empty payload swaps the course at
        // that position in mDatas and then rebinds the row, so the new data shows at once.
        if (payloads != null && payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Callers must pass a CourseInfo as the first payload, because only that entry is read
            // and it is cast directly.
            CourseInfo courseInfo = (CourseInfo) payloads.get(0);
            // Writing the payload into mDatas keeps the stored list in step with the row, so later
            // full binds also show the updated course.
            mDatas.set(position, courseInfo);
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The footer position never reaches this branch, which matters because that position is
        // one past the last index of mDatas.
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final CourseInfo courseInfo = mDatas.get(position);
            // A course counts as selected only when its flag equals this exact string; null or any
            // other value gets the gray unselected tag.
            if ("已选".equals(courseInfo.getSelectFlag())) {
                itemViewHolder.courseStateTv.setText("已选");
                itemViewHolder.courseStateTv.setBackgroundResource(R.drawable.pink_tag_shape);
                itemViewHolder.courseStateTv.setTextColor(Color.parseColor("#EC4747"));
            } else {
                itemViewHolder.courseStateTv.setText("未选");
                itemViewHolder.courseStateTv.setBackgroundResource(R.drawable.gray_tag_shape);
                itemViewHolder.courseStateTv.setTextColor(Color.parseColor("#A4A4A4"));
            }
            itemViewHolder.course_author.setText("讲师:  " + courseInfo.getTeacherName());
            // The title falls back to getName when getCourseName is null or empty.
            if (TextUtils.isEmpty(courseInfo.getCourseName())) {
                itemViewHolder.course_title.setText(courseInfo.getName());
            } else {
                itemViewHolder.course_title.setText(courseInfo.getCourseName());
            }

            // The credit text always shows a decimal: "2" becomes "2.0" and "1.5" stays as it is,
            // before the hour suffix is added.
            if (courseInfo.getCredit().contains(".")) {
                itemViewHolder.course_credithour.setText(courseInfo.getCredit() + "学时");
            } else {
                itemViewHolder.course_credithour.setText(courseInfo.getCredit() + ".0学时");
            }

            // Only a RequiredFlag of "0" gets the elective style; any other value, null included,
            // is styled as required.
            if ("0".equals(courseInfo.getRequiredFlag())) {
                //选修
                itemViewHolder.courseBiXiuTv.setText("选修");
                itemViewHolder.courseBiXiuTv.setTextColor(Color.parseColor("#688EBA"));
                itemViewHolder.courseBiXiuTv.setBackgroundColor(Color.parseColor("#F0F7FF"));
            } else {
                itemViewHolder.courseBiXiuTv.setText("必修");
                itemViewHolder.courseBiXiuTv.setTextColor(Color.parseColor("#EC4747"));
                itemViewHolder.courseBiXiuTv.setBackgroundColor(Color.parseColor("#FDF2F2"));
            }

            // This null check only decides whether flagTv is visible; the course-type block below
            // replaces the text set here.
            if (courseInfo.getRequiredFlag() == null) {
                itemViewHolder.flagTv.setVisibility(View.GONE);
            } else {
                itemViewHolder.flagTv.setVisibility(View.VISIBLE);
                if (courseInfo.getRequiredFlag().equals("0")) {
                    itemViewHolder.flagTv.setText("选修");
                } else {
                    itemViewHolder.flagTv.setText("必修");
                }
            }

            // Every branch of this chain sets flagTv's text, so the tag always ends up showing the
            // course type. Mp4 and JYScorm share the MP4 label, and any other type, null included,
            // is labelled H5.
            if ("Mp4".equals(courseInfo.getCourseType()) || "JYScorm".equals(courseInfo.getCourseType())) {
                itemViewHolder.flagTv.setText("MP4");
                itemViewHolder.flagTv.setBackgroundResource(R.drawable.bg_pad_item_course_mp4);
            } else if ("JYAicc".equals(courseInfo.getCourseType())) {
                itemViewHolder.flagTv.setText("精品");
                itemViewHolder.flagTv.setBackgroundResource(R.drawable.bg_pad_item_course_jp);
            } else {
                itemViewHolder.flagTv.setBackgroundResource(R.drawable.bg_pad_item_course_h5);
                itemViewHolder.flagTv.setText("H5");
            }
            // The exam tag appears only when ExamId parses to a number above zero; an empty, null,
            // zero or negative id gets the no-exam style.
            if (!TextUtils.isEmpty(courseInfo.getExamId())) {
                if (Integer.parseInt(courseInfo.getExamId()) > 0) {
                    itemViewHolder.isHasExamTv.setText("有考试");
                    itemViewHolder.isHasExamTv.setBackgroundResource(R.drawable.pink_tag_shape);
                    itemViewHolder.isHasExamTv.setTextColor(Color.parseColor("#EC4747"));
                } else {
                    itemViewHolder.isHasExamTv.setBackgroundResource(R.drawable.gray_tag_shape);
                    itemViewHolder.isHasExamTv.setTextColor(Color.parseColor("#A4A4A4"));
                    itemViewHolder.isHasExamTv.setText("无考试");
                }
            } else {
                itemViewHolder.isHasExamTv.setBackgroundResource(R.drawable.gray_tag_shape);
                itemViewHolder.isHasExamTv.setTextColor(Color.parseColor("#A4A4A4"));
                itemViewHolder.isHasExamTv.setText("无考试");
            }

            // The same drawable is used as the placeholder and as the error image, and asBitmap
            // makes Glide decode a still frame.
            Glide.with(mContext)
                    .load(courseInfo.getCourseImg())
                    .asBitmap()
                    .error(R.mipmap.video_no_img)
                    .placeholder(R.mipmap.video_no_img)
                    .into(itemViewHolder.courseIv);

            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A logged-out tap opens LoginActivity instead, and clickposition and clickId
                    // keep their earlier values.
                    if (User.getInstance().isLogin()) {
                        clickposition = position;
                        // When courseId is empty, id is copied into courseId on the stored object,
                        // so clickId and the player extra both carry it and later taps on this row
                        // see it too.
                        if (TextUtils.isEmpty(courseInfo.getCourseId())) {
                            courseInfo.setCourseId(courseInfo.getId());
                        }
                        clickId = courseInfo.getCourseId();
                        toplayVideo(courseInfo);
                    } else {
                        Intent intent = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            // The footer is rebound after each changeMoreStatus call, because that call refreshes
            // every row; a status outside the three constants leaves the footer's views as they
            // were.
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("正加载更多...");
                    break;
                case NO_LOAD_MORE:
                    //隐藏加载更多
                    footerViewHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Removes all courses, and the footer still counts as one item afterwards.
     */
    public void clearItems() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 10 courses getItemCount is 11, so positions 0 to 9 are course rows and
        // position 10 is the footer.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Clearing first makes the new page the whole content; inserting at index 0 of the emptied
     * list is the same as appending.
     */
    public void AddHeaderItem(List<CourseInfo> courseInfos) {
        mDatas.clear();
        mDatas.addAll(0,courseInfos);
        notifyDataSetChanged();
    }

    /**
     * New courses are inserted after the last current course, so the footer, which is not stored
     * in mDatas, stays the final position.
     */
    public void AddFooterItem(List<CourseInfo> courseInfos) {
        mDatas.addAll(mDatas.size(), courseInfos);
        notifyDataSetChanged();
    }

    /**
     * The full refresh rebinds the footer with the new status, and it also rebinds every course
     * row.
     */
    public void changeMoreStatus(int status) {
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDatas.size() + 1;
    }

    /**
     * Looks up all of the row's views once at creation, so each bind only sets text, colors and
     * images.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView courseIv;
        TextView flagTv, courseStateTv,courseBiXiuTv;
        TextView course_title;
        TextView course_author;
        TextView course_credithour;
        TextView isHasExamTv;
        View itemView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            isHasExamTv = (TextView) itemView.findViewById(R.id.course_has_exam_fg);
            flagTv = (TextView) itemView.findViewById(R.id.course_flag_fg);
            courseIv = (ImageView) itemView.findViewById(R.id.course_img_fg);
            course_title = (TextView) itemView.findViewById(R.id.course_title_fg);

            course_author = (TextView) itemView.findViewById(R.id.course_teacher_fg);
            course_credithour = (TextView) itemView.findViewById(R.id.course_credit_fg);
            courseStateTv = (TextView) itemView.findViewById(R.id.courseStateTv);
            courseBiXiuTv = (TextView) itemView.findViewById(R.id.courseBiXiuTv);
        }
    }

    /**
     * Holder for the footer; onBindViewHolder changes only its text and the visibility of
     * mLoadLayout.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mLoadLayout;
        TextView mTvLoadText;
        ProgressBar mPbLoad;

        public FooterViewHolder(View footerView) {
            super(footerView);
            mTvLoadText = (TextView) footerView.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) footerView.findViewById(R.id.pbLoad);
            mLoadLayout = (LinearLayout) footerView.findViewById(R.id.loadLayout);
        }
    }

    /**
     * The two type checks are separate if statements. Mp4, JYAicc and JYScorm start
     * PlayVideoActivity, the exact string "h5" starts PlayH5Activity, and any other type starts
     * nothing, even though the row tag labels every unmatched type H5.
     */
    private void toplayVideo(CourseInfo courseInfo) {
        String type = courseInfo.getCourseType();
        if ("Mp4".equals(type) || "JYAicc".equals(type) || "JYScorm".equals(type)) {
            Intent intent2 = new Intent(mContext, PlayVideoActivity.class);
            intent2.putExtra("CourseId", courseInfo.getCourseId());
            mContext.startActivity(intent2);
        }
        if ("h5".equals(type)) {
            Intent intent = new Intent(mContext, PlayH5Activity.class);
            // This is a substring test, so any URL containing "http", https included, is passed
            // through unchanged.
            if (courseInfo.getOnlineUrl().contains("http")) {
                intent.putExtra("url", courseInfo.getOnlineUrl());
            } else {
                // relative course paths are resolved against the portal host
                intent.putExtra("url", "https://www.training-portal.example" + courseInfo.getOnlineUrl());
            }
            // Both players receive the course id under the same "CourseId" key.
            intent.putExtra("CourseId", courseInfo.getCourseId());
            mContext.startActivity(intent);
        }
    }
}
