/*
 * Binds a list of CourseInfo records to RecyclerView rows, followed by one footer row that is
 * always present and shows the load-more state. Callers replace or append pages through
 * AddHeaderItem and AddFooterItem, and set the footer state through changeMoreStatus; each of
 * these calls refreshes the whole list. Item rows show the course image, a type tag, a required or
 * elective tag, an exam tag and a selection tag. Tapping a row opens a video-detail or H5 screen,
 * chosen by course type, when the user is logged in, and shows the login dialog otherwise. When
 * the adapter is attached to a grid, the footer spans the full row width.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.PadVideoDetailActivity;
import com.sytanix.hainan.activity.PlayH5Activity;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.present.CoursePresenter;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.widget.RoundRectImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter positions 0 to mDatas.size()-1 map straight onto mDatas, and the one extra last position
 * is always the footer.
 */
public class PadCourseFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    /**
     * Created once in the constructor and never reassigned; only clearItems, AddHeaderItem and
     * AddFooterItem change its contents.
     */
    List<CourseInfo> mDatas;
    LayoutInflater mInflater;
    /**
     * Holds the adapter position of the last tapped item row; the click listener writes it before
     * the login check, so it changes even when the login dialog is shown.
     */
    public int clickposition;
    CoursePresenter coursePresenter;

    public PadCourseFragmentAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mDatas = new ArrayList<CourseInfo>();

    }

    public void setCoursePresenter(CoursePresenter coursePresenter) {
        this.coursePresenter = coursePresenter;
    }


    /**
     * =======================================上拉加载更多=============================================
     */
    public static final int TYPE_ITEM = 0;  //普通Item View
    public static final int TYPE_FOOTER = 1;  //底部FootView
    /**
     * PULLUP_LOAD_MORE and LOADING_MORE draw the same footer, a visible spinner plus the loading
     * text; only NO_LOAD_MORE and HIDE_MORE look different.
     */
    public static final int PULLUP_LOAD_MORE = 0;   //上拉加载更多
    public static final int LOADING_MORE = 1;   //正在加载中
    public static final int NO_LOAD_MORE = 2;   //没有加载更多
    public static final int HIDE_MORE = 3;   //隐藏FootView
    //上拉加载更多状态-默认为没有加载更多
    private int mLoadMoreStatus = NO_LOAD_MORE;

    /**
     * Looks up each child view once per inflated row, so rebinding on scroll does not repeat the
     * findViewById calls.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        RoundRectImageView fragmentCoursePadIv;
        TextView imagetypeTv;
        TextView courseFragmentNamePadTv;
        TextView courseFragmentScoreTv;
        TextView courseFragmentAuthorTv;
        View itemView;
        TextView courseStateTv;
        TextView examStateTv;
        TextView courseBiXiuTv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            fragmentCoursePadIv = (RoundRectImageView) itemView.findViewById(R.id.fragmentCoursePadIv);
            imagetypeTv = (TextView) itemView.findViewById(R.id.courseFragment_imagetypeTv);
            courseFragmentNamePadTv = (TextView) itemView.findViewById(R.id.courseFragmentNamePadTv);
            courseFragmentScoreTv = (TextView) itemView.findViewById(R.id.courseFragmentScoreTv);
            courseFragmentAuthorTv = (TextView) itemView.findViewById(R.id.courseFragmentAuthorTv);
            courseStateTv = (TextView) itemView.findViewById(R.id.courseStateTv);
            examStateTv = (TextView) itemView.findViewById(R.id.examStateTv);
            courseBiXiuTv = (TextView) itemView.findViewById(R.id.courseBiXiuTv);

        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView mTvLoadText;
        ProgressBar mPbLoad;
        LinearLayout mLoadLayout;

        public FooterViewHolder(View view) {
            super(view);
            mTvLoadText = (TextView) view.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) view.findViewById(R.id.pbLoad);
            mLoadLayout = (LinearLayout) view.findViewById(R.id.loadLayout);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

        // viewType comes from getItemViewType, which only ever returns TYPE_ITEM or TYPE_FOOTER.
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.layout_course_item_pad, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            return new FooterViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            // Only non-footer positions reach this branch, and those are always below
            // mDatas.size(), so the get stays in range.
            final CourseInfo courseInfo = mDatas.get(position);
            // The same drawable is used as the placeholder while loading and as the fallback when
            // the load fails.
            Glide.with(mContext).load(courseInfo.getCourseImg()).asBitmap().error(R.mipmap.pad_play_video)
                    .placeholder(R.mipmap.pad_play_video).into(itemViewHolder.fragmentCoursePadIv);
            itemViewHolder.courseFragmentNamePadTv.setText(courseInfo.getCourseName());

            // JYScorm shares the MP4 tag. Any type not listed here, including null, falls through
            // to the H5 tag.
            if ("Mp4".equals(courseInfo.getCourseType()) || "JYScorm".equals(courseInfo.getCourseType())) {
                itemViewHolder.imagetypeTv.setText("MP4");
                itemViewHolder.imagetypeTv.setBackgroundResource(R.drawable.red_tag_shape);
            } else if ("JYAicc".equals(courseInfo.getCourseType())) {
                itemViewHolder.imagetypeTv.setText("精品");
                itemViewHolder.imagetypeTv.setBackgroundResource(R.drawable.tag_shape);
            } else {
                itemViewHolder.imagetypeTv.setBackgroundResource(R.drawable.blue_tag_shape);
                itemViewHolder.imagetypeTv.setText("H5");
            }

            // Only the exact value "0" gives the elective label; any other value gives the
            // required label.
            if (courseInfo.getRequiredFlag().equals("0")) {
                itemViewHolder.courseBiXiuTv.setText("选修");
                itemViewHolder.courseBiXiuTv.setTextColor(Color.parseColor("#688EBA"));
                itemViewHolder.courseBiXiuTv.setBackgroundColor(Color.parseColor("#F0F7FF"));

            } else {
                itemViewHolder.courseBiXiuTv.setText("必修");
                itemViewHolder.courseBiXiuTv.setTextColor(Color.parseColor("#EC4747"));
                itemViewHolder.courseBiXiuTv.setBackgroundColor(Color.parseColor("#FDF2F2"));
            }

            itemViewHolder.courseFragmentAuthorTv.setText("讲师: " + courseInfo.getTeacherName());
            itemViewHolder.courseFragmentScoreTv.setText("学时: " + courseInfo.getCredit());
            // The exam tag depends on the numeric value of examId, not on whether it is present;
            // see hasExam.
            if (hasExam(courseInfo.getExamId())) {
                itemViewHolder.examStateTv.setText("有考试");
                itemViewHolder.examStateTv.setBackgroundResource(R.drawable.pink_tag_shape);
                itemViewHolder.examStateTv.setTextColor(Color.parseColor("#EC4747"));
            } else {
                itemViewHolder.examStateTv.setText("无考试");
                itemViewHolder.examStateTv.setBackgroundResource(R.drawable.gray_tag_shape);
                itemViewHolder.examStateTv.setTextColor(Color.parseColor("#A4A4A4"));
            }

            // An exact match on the selection text is needed; a null or any other value shows the
            // unselected tag.
            if ("已选".equals(courseInfo.getSelectFlag())) {
                itemViewHolder.courseStateTv.setText("已选");
                itemViewHolder.courseStateTv.setBackgroundResource(R.drawable.pink_tag_shape);
                itemViewHolder.courseStateTv.setTextColor(Color.parseColor("#EC4747"));
            } else {
                itemViewHolder.courseStateTv.setText("未选");
                itemViewHolder.courseStateTv.setBackgroundResource(R.drawable.gray_tag_shape);
                itemViewHolder.courseStateTv.setTextColor(Color.parseColor("#A4A4A4"));
            }
            // A new listener is attached on every bind and captures this bind's position and
            // course. Every data change in this adapter calls notifyDataSetChanged, so rows are
            // rebound and the captured values are refreshed.
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickposition = position;
                    if (User.getInstance().isLogin()) {
                        clickposition = position;
                        toplayVideo(courseInfo);
                    } else {
                        DialogShowUtils.showLoginOutDialog(mContext);
                    }
                }
            });


        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // The footer is rebound through changeMoreStatus, which calls notifyDataSetChanged
            // after setting mLoadMoreStatus.
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("努力加载中...");
                    footerViewHolder.mPbLoad.setVisibility(View.VISIBLE);
                    break;
                case LOADING_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("努力加载中...");
                    footerViewHolder.mPbLoad.setVisibility(View.VISIBLE);
                    break;
                case NO_LOAD_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.mTvLoadText.setText("没有更多了");
                    footerViewHolder.mPbLoad.setVisibility(View.GONE);
                    break;
                case HIDE_MORE:
                    footerViewHolder.mLoadLayout.setVisibility(View.GONE);
                    break;

            }
        }
    }

    /**
     * The footer stays in place after clearing, so getItemCount drops to 1.
     */
    public void clearItems() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always the last position. With an empty list, position 0 is the footer.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    //更新数据替换原有数据
    public void AddHeaderItem(List<CourseInfo> items) {
        // Replaces the contents, as for a first page or a refresh. For example, 10 items passed in
        // give an item count of 11.
        mDatas.clear();
        mDatas.addAll(items);
        notifyDataSetChanged();
    }

    //添加数据到底部
    public void AddFooterItem(List<CourseInfo> items) {
        // Appends after the current items. For example, 10 existing items plus 10 new ones give
        // items at 0 to 19 and the footer at 20.
        mDatas.addAll(mDatas.size(), items);
        notifyDataSetChanged();
    }

    //修改上拉加载更多状态
    public void changeMoreStatus(int status) {
        // A full refresh rebinds the footer so the new state is drawn.
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    /**
     * =======================================上拉加载更多=============================================
     */
    @Override
    public int getItemCount() {
        // The extra 1 is the footer row.
        return mDatas.size() + 1;
    }

    /**
     * For example, "12" gives true, while "0" and "-3" give false. Null, "abc" and numbers outside
     * the int range make valueOf fail or are caught and give false.
     */
    private static boolean hasExam(String examId) {
        try {
            return examId != null && Integer.valueOf(examId) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void toplayVideo(CourseInfo data) {
        final String type = data.getCourseType();

        // The string matches here are case-sensitive. JYAicc opens the video-detail screen even
        // though its tag differs from MP4. A type that matches neither branch starts no activity.
        if ("Mp4".equals(type) || "JYAicc".equals(type) || "JYScorm".equals(type)) {
            Intent intent = new Intent(mContext, PadVideoDetailActivity.class);
            intent.putExtra("CourseId", data.getCourseId());
            mContext.startActivity(intent);
        }
        if ("h5".equals(type)) {
            Intent intent = new Intent(mContext, PlayH5Activity.class);
            // Any URL that contains "http" is passed on as is. Any other value is treated as a
            // path and appended to the fixed portal host; for example, "/course/1" becomes that
            // host followed by "/course/1".
            if (data.getOnlineUrl().contains("http")) {
                intent.putExtra("url", data.getOnlineUrl());
            } else {
                intent.putExtra("url", "https://www.course-portal.example" + data.getOnlineUrl());
            }
            // Both target screens receive the course id under the same "CourseId" key.
            intent.putExtra("CourseId", data.getCourseId());
            mContext.startActivity(intent);
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets a span lookup; other layout managers keep their default
        // layout.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // For example, with a span count of 3, each item takes 1 column and the footer
                    // takes all 3, so it sits alone on its own row.
                    return getItemViewType(position) == TYPE_FOOTER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }
}
