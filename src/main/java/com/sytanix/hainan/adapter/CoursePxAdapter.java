/*
 * Shows a paged list of training courses in a RecyclerView, with one extra footer row at the end
 * that shows the load-more state. Callers fill the backing list through AddHeaderItem (replace)
 * and AddFooterItem (append) and set the footer state with changeMoreStatus, and each of these
 * rebinds the whole list through notifyDataSetChanged. Binding a course row fills in its selection
 * tag, type tag, exam tag, credit hours, cover image and progress bar from its CourseInfo. Tapping
 * a row sends logged-out users to the login screen and shows a toast when the graduate flag is
 * set. Otherwise it records the tapped position and id in public fields and opens the video or web
 * player based on the course type.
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
import com.sytanix.hainan.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CoursePxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * Footer states passed to changeMoreStatus; NO_LOAD_MORE is the starting state and hides the
     * footer.
     */
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;
    /**
     * Public so code outside the adapter can read which row was last opened; set only on a tap
     * that passes the login and graduate checks.
     */
    public String clickId;
    public int clickposition;
    private int mLoadMoreStatus = NO_LOAD_MORE;
    Context mContext;
    LayoutInflater mInflater;
    /**
     * Course rows sit at adapter positions 0 to size-1 and the footer at position size.
     */
    List<CourseInfo> mDatas;
    private boolean isPxCourse = false;
    private boolean isGraduate = false;
    CoursePresenter coursePresenter;

    public CoursePxAdapter(Context mContext) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        mDatas = new ArrayList<>();

    }
    public void setCoursePresenter(CoursePresenter coursePresenter){
        this.coursePresenter =coursePresenter;
    }

    public boolean isGraduate() {
        return isGraduate;
    }

    /**
     * When true, a tap by a logged-in user only shows a toast instead of opening the course.
     */
    public void setGraduate(boolean graduate) {
        isGraduate = graduate;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View v = mInflater.inflate(R.layout.layout_pxcourse_item, parent, false);
            return new ItemViewHolder(v);
        } else if (viewType == TYPE_FOOTER) {
            View view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            return new FooterViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position, List<Object> payloads) {
        if(payloads!=null&&payloads.isEmpty()){
            onBindViewHolder(holder,position);
        }else{
            // Partial update: store the item passed as payload
            CourseInfo entity = (CourseInfo) payloads.get(0);
            mDatas.set(position, entity);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder ihd = (ItemViewHolder) holder;
            final CourseInfo courseInfo = mDatas.get(position);
            // The pink style is used only when the select flag equals this exact fixed text; any
            // other value, including null, gets the grey style and the other text.
            if ("\u5df2\u9009".equals(courseInfo.getSelectFlag())) {
                ihd.courseStateTv.setText("\u5df2\u9009");
                ihd.courseStateTv.setBackgroundResource(R.drawable.pink_tag_shape);
                ihd.courseStateTv.setTextColor(Color.parseColor("#EC4747"));
            } else {
                ihd.courseStateTv.setText("\u672a\u9009");
                ihd.courseStateTv.setBackgroundResource(R.drawable.gray_tag_shape);
                ihd.courseStateTv.setTextColor(Color.parseColor("#A4A4A4"));
            }

            ihd.course_author.setText("\u8bb2\u5e08:  " + courseInfo.getTeacherName());
            // Uses courseName and falls back to name when courseName is null or empty.
            if(TextUtils.isEmpty(courseInfo.getCourseName())){
                ihd.course_title.setText(courseInfo.getName());
            }else {
                ihd.course_title.setText(courseInfo.getCourseName());
            }
            // A credit without a decimal point gets ".0" added, so "2" shows as "2.0" and "1.5"
            // shows unchanged, each followed by the unit text; getCredit must not return null.
            if (courseInfo.getCredit().contains(".")) {
                ihd.course_credithour.setText(courseInfo.getCredit() + "\u5b66\u65f6");
            } else {
                ihd.course_credithour.setText(courseInfo.getCredit() + ".0\u5b66\u65f6");
            }
            // "0" = elective, anything else = required
            if(courseInfo.getRequiredFlag()==null){
                ihd.flagTv.setVisibility(View.GONE);
            }else{
                ihd.flagTv.setVisibility(View.VISIBLE);
                if(courseInfo.getRequiredFlag().equals("0")){
                    ihd.flagTv.setText("\u9009\u4fee");
                }else{
                    ihd.flagTv.setText("\u5fc5\u4fee");
                }

            }

            // This check runs after the required flag and replaces flagTv's text in every branch,
            // so the required/elective text set above is always overwritten. Only its visibility
            // remains, so a null required flag still hides the tag.
            if ("Mp4".equals(courseInfo.getCourseType())) {
                ihd.flagTv.setText("MP4");
                ihd.flagTv.setBackgroundResource(R.drawable.bg_pad_item_course_mp4);
            } else if("JYAicc".equals(courseInfo.getCourseType())){

                ihd.flagTv.setText("\u7cbe\u54c1");
                ihd.flagTv.setBackgroundResource(R.drawable.bg_pad_item_course_jp);
            }else if("JYScorm".equals(courseInfo.getCourseType())){
                ihd.flagTv.setText("MP4");
                ihd.flagTv.setBackgroundResource(R.drawable.bg_pad_item_course_mp4);

            } else {
                ihd.flagTv.setBackgroundResource(R.drawable.bg_pad_item_course_h5);
                ihd.flagTv.setText("H5");
            }

            // A non-empty exam id must parse as an integer. Only a positive id gets the exam
            // style; zero, a negative id or an empty one gets the grey no-exam style.
            if (!TextUtils.isEmpty(courseInfo.getExamId()) ) {

                if (Integer.parseInt(courseInfo.getExamId())>0) {
                    // This branch sets its own background and colour, so a recycled row that last
                    // showed the grey no-exam style does not keep that style.
                    ihd.isHasExamTv.setBackgroundResource(R.drawable.pink_tag_shape);
                    ihd.isHasExamTv.setTextColor(Color.parseColor("#EC4747"));
                    ihd.isHasExamTv.setText("\u6709\u8003\u8bd5");
                } else {
                    ihd.isHasExamTv.setBackgroundResource(R.drawable.gray_tag_shape);
                    ihd.isHasExamTv.setTextColor(Color.parseColor("#A4A4A4"));
                    ihd.isHasExamTv.setText("\u65e0\u8003\u8bd5");
                }
            } else {
                ihd.isHasExamTv.setBackgroundResource(R.drawable.gray_tag_shape);
                ihd.isHasExamTv.setTextColor(Color.parseColor("#A4A4A4"));
                ihd.isHasExamTv.setText("\u65e0\u8003\u8bd5");
            }

            // Glide shows the fallback image while loading and when the load fails.
            Glide.with(mContext)
                    .load(courseInfo.getCourseImg())
                    .asBitmap()
                    .error(R.mipmap.video_no_img)
                    .placeholder(R.mipmap.video_no_img)
                    .into(ihd.courseIv);
            // The listener captures this bind's position and courseInfo; binding the recycled row
            // again installs a new listener with the new values.
            ihd.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (User.getInstance().isLogin()) {
                        if(isGraduate){
                            ToastUtils.showShortToast("\u57f9\u8bad\u73ed\u5df2\u7ed3\u4e1a\uff0c\u4e0d\u80fd\u8fdb\u884c\u8be5\u64cd\u4f5c");
                        }else{
                            CoursePxAdapter.this.clickposition = position;
                            // Copies id into courseId when courseId is empty. This changes the
                            // shared CourseInfo, so later taps and the player use the same id.
                            if(TextUtils.isEmpty(courseInfo.getCourseId())){
                                courseInfo.setCourseId(courseInfo.getId());
                            }

                            CoursePxAdapter.this.clickId = courseInfo.getCourseId();
                            toplayVideo(courseInfo);
                        }

                    } else {
                        Intent intent = new Intent(mContext,
                                LoginActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            });

            // The browse score may or may not end in "%": it is stripped and added back, so "45"
            // and "45%" both show as "45%". The bar gets the number times 100, so 45.5 becomes
            // 4550 against the maximum set in the layout.
            ihd.tvProgressTextPx.setText(courseInfo.getBrowseScore().replace("%","") + "%");
            ihd.courseProgressPx.setProgress((int) (Float.parseFloat(courseInfo.getBrowseScore().replace("%","")) * 100));
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder fhd = (FooterViewHolder) holder;
            // PULLUP_LOAD_MORE and LOADING_MORE show the footer with different texts; any other
            // status leaves the footer as it is.
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE:
                    fhd.mLoadLayout.setVisibility(View.VISIBLE);
                    fhd.mTvLoadText.setText("\u4e0a\u62c9\u52a0\u8f7d\u66f4\u591a...");
                    break;
                case LOADING_MORE:
                    fhd.mLoadLayout.setVisibility(View.VISIBLE);
                    fhd.mTvLoadText.setText("\u6b63\u52a0\u8f7d\u66f4\u591a...");
                    break;
                case NO_LOAD_MORE:
                    // Nothing more to load: hide the footer
                    fhd.mLoadLayout.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Holds the footer views found in the load-more layout.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView mTvLoadText;
        ProgressBar mPbLoad;
        LinearLayout mLoadLayout;


        public FooterViewHolder(View itemView) {
            super(itemView);
            mTvLoadText = (TextView) itemView.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) itemView.findViewById(R.id.pbLoad);
            mLoadLayout = (LinearLayout) itemView.findViewById(R.id.loadLayout);
        }
    }

    /**
     * Looks up each row view once when the row is inflated, so binding does not repeat
     * findViewById.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView courseIv;
        TextView course_title;
        TextView course_credithour;
        TextView course_author;
        TextView flagTv;
        TextView courseStateTv;
        TextView isHasExamTv;
        View itemView;

        ProgressBar courseProgressPx;
        TextView tvProgressTextPx;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView=itemView;
            isHasExamTv = (TextView) itemView.findViewById(R.id.course_has_exam_px);
            flagTv = (TextView) itemView.findViewById(R.id.course_flag_px);
            courseIv = (ImageView) itemView.findViewById(R.id.course_img);
            course_title = (TextView) itemView.findViewById(R.id.course_title_px);
            course_author = (TextView) itemView.findViewById(R.id.course_teacher_px);
            course_credithour = (TextView) itemView.findViewById(R.id.course_credit_px);
            courseStateTv = (TextView) itemView.findViewById(R.id.courseStateTv);
            courseProgressPx = (ProgressBar) itemView.findViewById(R.id.course_Progress_px);
            tvProgressTextPx = (TextView) itemView.findViewById(R.id.tv_progress_text_px);


        }
    }



    /**
     * After clearing, only the footer row remains.
     */
    public void clearItems() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer, because getItemCount adds one; with an empty
        // list, position 0 is the footer.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Clears the list first, so this replaces all rows rather than adding items at the top.
     */
    public void AddHeaderItem(List<CourseInfo> items) {
        mDatas.clear();
        mDatas.addAll(0, items);
        notifyDataSetChanged();
    }

    public void AddFooterItem(List<CourseInfo> items) {

        // Adds the new items after the existing rows, e.g. for the next page.
        mDatas.addAll(mDatas.size(), items);
        notifyDataSetChanged();
    }

    // Updates the footer load state and refreshes the list
    public void changeMoreStatus(int status) {
        // The status is read only while the footer is bound, so this rebinds every row, not only
        // the footer.
        mLoadMoreStatus = status;
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        // The extra one is the footer row, which exists even when the list is empty.
        return mDatas.size() + 1;

    }

    /**
     * Mp4, JYAicc and JYScorm open the video player with the course id; "h5" opens the web player;
     * any other type, including the types shown with the H5 tag, opens nothing. Matching is
     * case-sensitive.
     */
    private void toplayVideo(CourseInfo courseInfo) {
        String type = courseInfo.getCourseType();

        if ("Mp4".equals(type)||"JYAicc".equals(type) || "JYScorm".equals(type)) {
            Intent intent = new Intent(mContext,
                    PlayVideoActivity.class);
            intent.putExtra("CourseId", courseInfo.getCourseId());
            mContext.startActivity(intent);
        }


        if ("h5".equals(type)) {
            Intent intent = new Intent(mContext,
                    PlayH5Activity.class);
            // A URL containing "http" is used as is; any other value is treated as a path and
            // prefixed with a fixed site root, so "/c/1" becomes the root followed by "/c/1".
            // getOnlineUrl must not return null.
            if(courseInfo.getOnlineUrl().contains("http")){
                intent.putExtra("url", courseInfo.getOnlineUrl());
            }else{
                intent.putExtra("url", "https://www.training-portal.example" + courseInfo.getOnlineUrl());
            }
            intent.putExtra("CourseId", courseInfo.getCourseId());
            mContext.startActivity(intent);
        }
    }



}
