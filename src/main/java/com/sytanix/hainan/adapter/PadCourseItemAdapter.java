/*
 * Binds a list of course records to RecyclerView rows and adds one extra footer row at the end
 * that shows the pull-up load-more state. Callers replace the list with AddHeaderItem, append
 * pages with AddFooterItem and move the footer through changeMoreStatus, while isFinish and
 * isGraduate are flags read during binding and clicks. Tapping a row opens a video or H5 screen by
 * course type and records clickId and clickposition. Tapping the exam icon posts a request for
 * that course's exam list, and if the first exam is still open with attempts left, a dialog leads
 * to the exam screen. A bind with a payload redraws only the progress views.
 */
package com.sytanix.hainan.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.PadVideoDetailActivity;
import com.sytanix.hainan.activity.PlayH5Activity;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.ExamListInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.TimeUtil;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.utils.ToastUtils;

import exam.PadExamDetailActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PadCourseItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns TYPE_FOOTER for the last adapter position and TYPE_ITEM for every
     * other position.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * Footer states for changeMoreStatus: the first two show a loading text, and NO_LOAD_MORE
     * hides the footer layout.
     */
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    //显示没有更多
    public static final int NO_LOAD_MORE = 2;
    //上拉加载更多状态-默认为2
    private int mLoadMoreStatus = NO_LOAD_MORE;

    Context mContext;
    LayoutInflater mInflater;
    /**
     * Both are written when a row is tapped, just before the player screen starts, and are public
     * so the host can read them afterwards.
     */
    public String clickId = "";
    /**
     * The exam icon can be visible only while this is true and the course has an exam.
     */
    private boolean isFinish = false;
    /**
     * While true, row taps and exam-icon taps only show a toast and start nothing.
     */
    private boolean isGraduate = false;
    List<CourseInfo> mDatas;
    private int type;
    public int clickposition;

    /**
     * The list starts empty, so the footer is the only row until data is added.
     */
    public PadCourseItemAdapter(Context mContext, boolean isFinish) {
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        mDatas = new ArrayList<>();
        this.isFinish = isFinish;
    }

    public boolean isGraduate() {
        return isGraduate;
    }

    public void setGraduate(boolean graduate) {
        isGraduate = graduate;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager mLayoutManager = recyclerView.getLayoutManager();
        if (mLayoutManager instanceof GridLayoutManager) {//网格布局时底部栏占满一行
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) mLayoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // In a grid the footer fills the whole row while each course takes one cell,
                    // e.g. with 3 spans the footer returns 3 and a course returns 1.
                    return getItemViewType(position) == TYPE_FOOTER ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * A full data change is notified so every visible row re-evaluates its exam icon.
     */
    public void setIsFinish(boolean isFinish) {
        this.isFinish = isFinish;
        notifyDataSetChanged();
    }

    public void setType(int type) {
        this.type = type;
        notifyDataSetChanged();
    }

    public void clearItems() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View v = mInflater.inflate(R.layout.layout_pad_course_item, parent, false);
            ItemViewHolder holder = new ItemViewHolder(v);
            return holder;
        } else if (viewType == TYPE_FOOTER) {
            View view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            FooterViewHolder footerViewHolder = new FooterViewHolder(view);
            return footerViewHolder;
        }
        return null;
    }

    /**
     * Mp4, JYAicc and JYScorm open the video detail screen, with CourseId falling back to getId()
     * when the course id is empty. h5 opens the H5 screen, and any other type starts nothing.
     */
    private void toplayVideo(CourseInfo courseInfo) {
        String courseType = courseInfo.getCourseType();
        if ("Mp4".equals(courseType) || "JYAicc".equals(courseType) || "JYScorm".equals(courseInfo.getCourseType())) {
            Intent intent = new Intent(mContext, PadVideoDetailActivity.class);
            intent.putExtra("CourseId", courseInfo.getCourseId().isEmpty() ? courseInfo.getId() : courseInfo.getCourseId());
            mContext.startActivity(intent);
        }
        if ("h5".equals(courseType)) {
            Intent intent = new Intent(mContext, PlayH5Activity.class);
            // A URL containing "http" is passed unchanged; anything else is treated as a path and
            // prefixed with the fixed site root.
            if (courseInfo.getOnlineUrl().contains("http")) {
                intent.putExtra("url", courseInfo.getOnlineUrl());
            } else {
                intent.putExtra("url", "https://www.training.example" + courseInfo.getOnlineUrl());
            }
            intent.putExtra("CourseId", courseInfo.getCourseId());
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List<Object> payloads) {
        // An empty payload list means a normal full bind through the two-argument overload.
        if (payloads != null && payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // With a payload, the first entry is taken as the updated CourseInfo and stored at
            // this position, and its browse score redraws only the progress views.
            CourseInfo courseInfo = (CourseInfo) payloads.get(0);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            if (courseInfo.getBrowseScore() != null) {
                // Only the whole-number part is shown, e.g. "45.6%" splits to "45", displays "45%"
                // and sets progress to 4500.
                String score = courseInfo.getBrowseScore().split("\\.")[0];
                itemViewHolder.tvProgressTextPx.setText(score.replace("%", "") + "%");
                itemViewHolder.courseProgressPx.setProgress((int) (Float.parseFloat(score.replace("%", "")) * 100.0F));
            }

            // Storing the payload keeps a later full bind of this row consistent with what was
            // just drawn.
            mDatas.set(position, courseInfo);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Adapter positions index mDatas directly because the footer comes after every course.
            final CourseInfo courseInfo = mDatas.get(position);
            itemViewHolder.courseExam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isGraduate) {
                        ToastUtils.showShortToast("培训班已结业，不能进行该操作");
                    } else {
                        //查询考试信息
                        getExamList(courseInfo.getExamId());
                    }
                }
            });
            // With an empty course name the tag shows whether the course is selected; otherwise a
            // requiredFlag of "0" marks it elective and any other value marks it required.
            if (TextUtils.isEmpty(courseInfo.getCourseName())) {
                if ("已选".equals(courseInfo.getSelectFlag())) {
                    itemViewHolder.courseType.setText("已选");
                    itemViewHolder.courseType.setBackgroundResource(R.drawable.pink_tag_shape);
                    itemViewHolder.courseType.setTextColor(Color.parseColor("#EC4747"));
                } else {
                    itemViewHolder.courseType.setText("未选");
                    itemViewHolder.courseType.setBackgroundResource(R.drawable.gray_tag_shape);
                    itemViewHolder.courseType.setTextColor(Color.parseColor("#A4A4A4"));
                }
            } else {
                if (courseInfo.getRequiredFlag().equals("0")) {
                    itemViewHolder.courseType.setText("选修");
                    itemViewHolder.courseType.setTextColor(Color.parseColor("#688EBA"));
                    itemViewHolder.courseType.setBackgroundColor(Color.parseColor("#F0F7FF"));
                } else {
                    itemViewHolder.courseType.setText("必修");
                    itemViewHolder.courseType.setTextColor(Color.parseColor("#59A596"));
                    itemViewHolder.courseType.setBackgroundColor(Color.parseColor("#ECFDF3"));
                }
            }

            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isGraduate) {
                        ToastUtils.showShortToast("培训班已结业，不能进行该操作");
                    } else {
                        clickId = courseInfo.getCourseId();
                        // The position captured at bind time is recorded, not looked up again at
                        // click time.
                        clickposition = position;
                        toplayVideo(courseInfo);
                    }
                }
            });

            itemViewHolder.courseTeacher.setText("讲师: " + courseInfo.getTeacherName());
            // The title falls back to getName() when the course name is empty, the same case the
            // tag branch above checks.
            itemViewHolder.courseTitle.setText(courseInfo.getCourseName().isEmpty() ? courseInfo.getName() : courseInfo.getCourseName());
            // Credit without a decimal point gets ".0" appended, e.g. "2" shows "学时:2.0" while
            // "1.5" shows "学时:1.5".
            if (courseInfo.getCredit().contains(".")) {
                itemViewHolder.courseCredit.setText("学时:" + courseInfo.getCredit());
            } else {
                itemViewHolder.courseCredit.setText("学时:" + courseInfo.getCredit() + ".0");
            }

            // Mp4 and JYScorm both get the MP4 badge, JYAicc the premium badge, and every other
            // type, h5 included, the H5 badge.
            if ("Mp4".equals(courseInfo.getCourseType()) || "JYScorm".equals(courseInfo.getCourseType())) {
                itemViewHolder.courseFlag.setText("MP4");
                itemViewHolder.courseFlag.setBackgroundResource(R.drawable.bg_pad_item_course_mp4);
            } else if ("JYAicc".equals(courseInfo.getCourseType())) {
                itemViewHolder.courseFlag.setText("精品");
                itemViewHolder.courseFlag.setBackgroundResource(R.drawable.bg_pad_item_course_jp);
            } else {
                itemViewHolder.courseFlag.setText("H5");
                itemViewHolder.courseFlag.setBackgroundResource(R.drawable.bg_pad_item_course_h5);
            }

            // The has-exam text depends only on hasExam. isFinish only decides whether the icon
            // may appear, and then only for a course that has an exam.
            if (isFinish) {
                itemViewHolder.courseExam.setVisibility(View.VISIBLE);
                if (PadIntellCourseAdapter.hasExam(courseInfo.getExamId())) {
                    itemViewHolder.courseExam.setVisibility(View.VISIBLE);
                    itemViewHolder.courseHasExam.setText("有考试");
                } else {
                    itemViewHolder.courseExam.setVisibility(View.INVISIBLE);
                    itemViewHolder.courseHasExam.setText("无考试");
                }
            } else {
                itemViewHolder.courseExam.setVisibility(View.INVISIBLE);
                if (PadIntellCourseAdapter.hasExam(courseInfo.getExamId())) {
                    itemViewHolder.courseHasExam.setText("有考试");
                } else {
                    itemViewHolder.courseHasExam.setText("无考试");
                }
            }

            // Glide loads the cover as a bitmap and uses the same fallback image while loading and
            // on error.
            Glide.with(mContext)
                    .load(courseInfo.getCourseImg())
                    .asBitmap()
                    .error(R.mipmap.video_no_img)
                    .placeholder(R.mipmap.video_no_img)
                    .into(itemViewHolder.courseImg);

            // Unlike the payload path, the fraction is kept here, e.g. "50.5%" shows "50.5%" and
            // sets progress to (int)(50.5 * 100) = 5050.
            itemViewHolder.tvProgressTextPx.setText(courseInfo.getBrowseScore().replace("%", "") + "%");
            itemViewHolder.courseProgressPx.setProgress((int) (Float.parseFloat(courseInfo.getBrowseScore().replace("%", "")) * 100.0F));
        } else if (holder instanceof FooterViewHolder) {
            final FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // A status other than the three constants leaves the footer as it was last drawn.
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
                    // GONE makes the footer take no space, though the footer row itself still
                    // exists.
                    footerViewHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 courses getItemCount is 6, so position 5 is the footer and positions 0 to 4 are
        // courses.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else
            return TYPE_ITEM;
    }

    /**
     * Clearing first makes this a full replace for a first page or refresh. AddFooterItem instead
     * appends a further page after the existing items.
     */
    public void AddHeaderItem(List<CourseInfo> items) {
        mDatas.clear();
        mDatas.addAll(0, items);
        notifyDataSetChanged();
    }

    public void AddFooterItem(List<CourseInfo> items) {
        mDatas.addAll(mDatas.size(), items);
        notifyDataSetChanged();
    }

    /**
     * Every status change redraws all rows, including the footer.
     */
    public void changeMoreStatus(int status) {
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    /**
     * Views are looked up once per inflated row and reused on each bind. The ids come from
     * layout_pad_course_item.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView courseImg;//展示图片
        TextView courseFlag;//标志
        TextView courseTitle;//视频名称
        TextView courseTeacher;//视频讲师
        TextView courseCredit;//视频学时
        TextView courseHasExam;//是否有考试
        TextView courseType;//课程类型（必修，选修）
        ImageView courseExam;//考试入口
        ProgressBar courseProgressPx;//视频进度
        TextView tvProgressTextPx;//进度

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.courseImg = (ImageView) itemView.findViewById(R.id.courseImg);
            this.courseFlag = (TextView) itemView.findViewById(R.id.course_flag);
            this.courseTitle = (TextView) itemView.findViewById(R.id.course_title);
            this.courseTeacher = (TextView) itemView.findViewById(R.id.course_teacher);
            this.courseCredit = (TextView) itemView.findViewById(R.id.course_credit);
            this.courseHasExam = (TextView) itemView.findViewById(R.id.course_has_exam);
            this.courseType = (TextView) itemView.findViewById(R.id.course_type);
            this.courseExam = (ImageView) itemView.findViewById(R.id.course_exam);
            this.courseProgressPx = (ProgressBar) itemView.findViewById(R.id.course_Progress_px);
            this.tvProgressTextPx = (TextView) itemView.findViewById(R.id.tv_progress_text_px);
        }
    }

    /**
     * The ids come from load_more_footview_layout, and mLoadLayout is what the footer states show
     * or hide.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        ProgressBar mPbLoad;
        TextView mTvLoadText;
        LinearLayout mLoadLayout;

        public FooterViewHolder(View itemView) {
            super(itemView);
            mTvLoadText = (TextView) itemView.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) itemView.findViewById(R.id.pbLoad);
            mLoadLayout = (LinearLayout) itemView.findViewById(R.id.loadLayout);
        }
    }

    @Override
    public int getItemCount() {
        // The extra one is the footer, so the count is at least 1 even with no data.
        return mDatas.size() + 1;
    }

    /**
     * Posts the ExamId asynchronously with the user's sign in an ASPXAUTH header. A response Type
     * of "401" shows the logout dialog and stops; otherwise Data.List is parsed and only its first
     * exam is considered. An empty list shows nothing.
     */
    public void getExamList(String examId) {
        Map<String, String> heads = new HashMap<>();
        // Concatenating with "" turns the sign into a String, so a null sign is sent as "null".
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> parms = new HashMap<>();
        parms.put("ExamId", examId);
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder()
                .setUrl("https://www.training.example/api/mobile/GetExamList?")
                .addHeads(heads)
                .addParams(parms)
                .build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                LogUtils.e("examInfo", info.getRetDetail());
                String responseJson = info.getRetDetail();
                JSONObject jsonObject = new JSONObject(responseJson);
                String type = jsonObject.optString("Type");
                if ("401".equals(type)) {
                    DialogShowUtils.showLoginOutDialog(mContext);
                    return;
                }
                JSONObject data = jsonObject.getJSONObject("Data");
                JSONArray jsonArray = data.getJSONArray("List");
                List<ExamListInfo> examInfos = JsonUitl.stringToList(jsonArray.toString(), ExamListInfo.class);
                if (examInfos != null && examInfos.size() > 0) {
                    ExamListInfo examListInfo = examInfos.get(0);
                    // The exam continues only when compare_date of the end time against now
                    // returns 1; any other result shows the deadline toast.
                    if (TimeUtil.compare_date(examListInfo.getEndTime(), TimeUtil.getNowTime()) == 1) {
                        // Remaining attempts are the limit minus the attempts used, truncated to
                        // int, e.g. "3" and "1" give 2 and open the dialog, while "2" and "2" give
                        // 0 and show the used-up toast.
                        int count = (int) (Double.parseDouble(examListInfo.getTriesLimit()) - Double.parseDouble(examListInfo.getLattemptNumber()));
                        if (count > 0) {
                            showDialog("考试提醒", "当前考试剩余" + count + "次考试机会，是否继续考试？", examListInfo, 0);
                        } else {
                            ToastUtil.showToast("考试次数已用完");
                        }
                    } else {
                        ToastUtil.showToast("考试截止日期已过！");
                    }
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // On failure the response detail text is shown as the toast.
                ToastUtil.showToast(info.getRetDetail());
            }
        });
    }

    /**
     * The dialog is shown before its content view is set, and the text and buttons are looked up
     * from that window afterwards. position is passed to the exam screen as "index", and
     * getExamList always passes 0.
     */
    public void showDialog(String title, String content, final ExamListInfo examInfo, final int position) {
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();

        // A tap outside the dialog dismisses it, the same result as the cancel button.
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();

        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_exitapp);
        TextView dlg_content = (TextView) window.findViewById(R.id.dlg_content);
        dlg_content.setText(content);
        Button dlg_btn_cancel = (Button) window.findViewById(R.id.dlg_btn_cancel);
        Button dlg_btn_confim = (Button) window.findViewById(R.id.dlg_btn_confim);
        dlg_btn_confim.setText("继续");

        dlg_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击取消不考试
                alertDialog.dismiss();
            }
        });

        dlg_btn_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                //进行考试
                Intent intent = new Intent(mContext, PadExamDetailActivity.class);
                // The exam record goes to the exam screen as the "EXAM_INFO" extra.
                intent.putExtra("EXAM_INFO", examInfo);
                intent.putExtra("index", position);
                mContext.startActivity(intent);
                alertDialog.dismiss();
            }
        });
    }
}
