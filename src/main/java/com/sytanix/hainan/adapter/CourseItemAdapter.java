/*
 * Shows a list of course cards followed by one load-more footer row in a RecyclerView, and
 * launches playback or an exam from a card. Callers fill the list with AddHeaderItem (replace) or
 * AddFooterItem (append) and set the footer text through changeMoreStatus. Every position before
 * the last binds a CourseInfo and the last binds the footer. Tapping a card records the course id
 * and position in public fields and starts a video or H5 player chosen by course type. Tapping the
 * exam button posts an exam-list request and, if the deadline and attempt count allow, opens a
 * confirmation dialog that starts the exam screen.
 */
package com.sytanix.hainan.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.PlayH5Activity;
import com.sytanix.hainan.activity.PlayVideoActivity;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.ExamListInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.TimeUtil;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.widget.RoundRectImageView;

import exam.PhoneExamContentActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CourseItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Backing list of courses; it is always one shorter than getItemCount because the footer takes
     * the extra slot.
     */
    List<CourseInfo> mDatas;
    LayoutInflater mInflater;
    Context mContext;
    /**
     * When true, the exam button may be shown for courses that have an exam; when false it stays
     * invisible on every card.
     */
    private boolean isFinish = false;
    private int type;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int NO_LOAD_MORE = 2;
    /**
     * Footer state, one of PULLUP_LOAD_MORE, LOADING_MORE or NO_LOAD_MORE; it starts as
     * NO_LOAD_MORE, so the footer is hidden until a caller changes it.
     */
    private int mLoadMoreStatus = NO_LOAD_MORE;

    /**
     * Set on each card tap before the player starts, so the host can read which course and row
     * were opened.
     */
    public String clickId = "";
    public int clickposition;

    public CourseItemAdapter(Context context, boolean isFinish) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
        this.isFinish = isFinish;
    }

    /**
     * A full rebind is needed because the flag changes exam button visibility on every card.
     */
    public void setIsFinish(boolean isFinish) {
        this.isFinish = isFinish;
        notifyDataSetChanged();
    }

    public void setType(int type) {
        this.type = type;
        notifyDataSetChanged();

    }

    /**
     * After clearing, getItemCount is 1 and only the footer remains.
     */
    public void clearItems() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View types come from getItemViewType: the last position is TYPE_FOOTER and all others
        // are TYPE_ITEM.
        if (viewType == TYPE_ITEM) {
            View view = mInflater.inflate(R.layout.layout_course_item, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            return new FooterViewHolder(view);
        }
        return null;
    }

    /**
     * Picks the player by course type: Mp4, JYAicc and JYScorm go to the video screen and h5 goes
     * to the web screen; any other type starts nothing. The video screen gets CourseId, falling
     * back to getId when the course id is empty.
     */
    private void toplayVideo(CourseInfo courseInfo) {
        if ("Mp4".equals(courseInfo.getCourseType()) || "JYAicc".equals(courseInfo.getCourseType()) || "JYScorm".equals(courseInfo.getCourseType())) {
            Intent intent = new Intent(mContext, PlayVideoActivity.class);
            intent.putExtra("CourseId", courseInfo.getCourseId().isEmpty() ? courseInfo.getId() : courseInfo.getCourseId());
            mContext.startActivity(intent);
        }

        if ("h5".equals(courseInfo.getCourseType())) {
            Intent intent = new Intent(mContext, PlayH5Activity.class);
            // A URL without "http" is treated as a path on the portal host and is prefixed with
            // that host.
            if (courseInfo.getOnlineUrl().contains("http")) {
                intent.putExtra("url", courseInfo.getOnlineUrl());
            } else {
                intent.putExtra("url", "https://www.course-portal.example" + courseInfo.getOnlineUrl());
            }
            intent.putExtra("CourseId", courseInfo.getCourseId());
            mContext.startActivity(intent);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List<Object> payloads) {
        // With a non-empty payload list, the first payload is taken as the updated CourseInfo,
        // stored at this position, and the row is rebound in full. An empty list means a normal
        // full bind.
        if (payloads == null || !payloads.isEmpty()) {
            CourseInfo courseInfo = (CourseInfo) payloads.get(0);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            String score = "0";
            if (courseInfo.getBrowseScore() != null && courseInfo.getBrowseScore().contains(".")) {
                score = courseInfo.getBrowseScore().split("\\.")[0];
            }
            // Storing into mDatas first makes the full bind below, and any later rebind, read the
            // new values.
            mDatas.set(position, courseInfo);
            onBindViewHolder(holder, position);
        } else {
            onBindViewHolder(holder, position);
        }

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Captured as final so the click listeners use this row's course; position is likewise
            // fixed at bind time.
            final CourseInfo courseInfo = mDatas.get(position);
            itemViewHolder.courseExam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getExamList(courseInfo.getExamId());
                }
            });

            // RequiredFlag "0" marks an elective course; any other value is shown as required.
            if (courseInfo.getRequiredFlag().equals("0")) {
                //选修
                itemViewHolder.courseType.setText("选修");
                itemViewHolder.courseType.setTextColor(Color.parseColor("#688EBA"));
                itemViewHolder.courseType.setBackgroundColor(Color.parseColor("#F0F7FF"));
            } else {
                itemViewHolder.courseType.setText("必修");
                itemViewHolder.courseType.setTextColor(Color.parseColor("#59A596"));
                itemViewHolder.courseType.setBackgroundColor(Color.parseColor("#ECFDF3"));
            }
            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickId = courseInfo.getCourseId();
                    clickposition = position;
                    toplayVideo(courseInfo);
                }
            });
            itemViewHolder.courseTeacher.setText("讲师: " + courseInfo.getTeacherName());
            // Falls back to getName when the course name is empty.
            itemViewHolder.courseTitle.setText(courseInfo.getCourseName().isEmpty() ? courseInfo.getName() : courseInfo.getCourseName());
            // Credit always shows a decimal part: "2" becomes 学时:2.0, while "2.5" is shown
            // unchanged.
            if (courseInfo.getCredit().contains(".")) {
                itemViewHolder.courseCredit.setText("学时:" + courseInfo.getCredit());
            } else {
                itemViewHolder.courseCredit.setText("学时:" + courseInfo.getCredit() + ".0");
            }


            // The tag follows toplayVideo's types: Mp4 and JYScorm are labelled MP4, and JYAicc
            // gets its own label. Every other type, h5 included, is labelled H5.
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
            // The exam button ends up visible only when isFinish is true and ExamId parses to a
            // number above 0. Both branches set text, background and color, so a recycled holder
            // never keeps a previous row's style.
            if (isFinish) {
                itemViewHolder.courseExam.setVisibility(View.VISIBLE);
                // ExamId must be an integer string: "12" counts as having an exam, while "0" or
                // "-1" does not.
                if (Integer.parseInt(courseInfo.getExamId()) > 0) {
                    itemViewHolder.courseExam.setVisibility(View.VISIBLE);
                    itemViewHolder.courseHasExam.setText("有考试");
                    // Restores the background and colors read from the layout in the holder
                    // constructor.
                    itemViewHolder.courseHasExam.setBackgroundDrawable(itemViewHolder.hasExamBackground);
                    itemViewHolder.courseHasExam.setTextColor(itemViewHolder.hasExamTextColors);
                } else {
                    itemViewHolder.courseExam.setVisibility(View.INVISIBLE);
                    itemViewHolder.courseHasExam.setText("无考试");
                    // The gray style is set for the "no exam" case; the "has exam" case restores
                    // the layout's own style.
                    itemViewHolder.courseHasExam.setBackgroundResource(R.drawable.gray_tag_shape);
                    itemViewHolder.courseHasExam.setTextColor(Color.parseColor("#A4A4A4"));
                }
            } else {
                itemViewHolder.courseExam.setVisibility(View.INVISIBLE);
                if (Integer.parseInt(courseInfo.getExamId()) > 0) {
                    itemViewHolder.courseHasExam.setText("有考试");
                    itemViewHolder.courseHasExam.setBackgroundDrawable(itemViewHolder.hasExamBackground);
                    itemViewHolder.courseHasExam.setTextColor(itemViewHolder.hasExamTextColors);
                } else {
                    itemViewHolder.courseHasExam.setBackgroundResource(R.drawable.gray_tag_shape);
                    itemViewHolder.courseHasExam.setTextColor(Color.parseColor("#A4A4A4"));
                    itemViewHolder.courseHasExam.setText("无考试");
                }
            }


            Glide.with(mContext).load(courseInfo.getCourseImg()).asBitmap().error(R.mipmap.video_no_img).placeholder(R.mipmap.video_no_img).into(itemViewHolder.courseImg);
            // Any "%" is stripped before one is appended, so "45.5" and "45.5%" both display as
            // 45.5%.
            itemViewHolder.tvProgressText.setText(
                    courseInfo.getBrowseScore().replace("%", "") + "%");
            // The progress value is the percentage times 100, truncated: "45.5%" gives 4550.
            itemViewHolder.courseProgress.setProgress((int) (Float.parseFloat(courseInfo.getBrowseScore().replace("%", "")) * 100f));
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder itemViewHolder = (FooterViewHolder) holder;
            // Footer text follows mLoadMoreStatus; NO_LOAD_MORE hides the whole footer layout.
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE:
                    itemViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    itemViewHolder.mTvLoadText.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:
                    itemViewHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    itemViewHolder.mTvLoadText.setText("正加载更多...");
                    break;
                case NO_LOAD_MORE:
                    itemViewHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }


    @Override
    public int getItemViewType(int position) {
        // The extra slot from getItemCount is the footer. With 3 courses the count is 4 and
        // position 3 is TYPE_FOOTER; with no courses, position 0 is the footer.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Replaces the whole list with the given items.
     */
    public void AddHeaderItem(List<CourseInfo> list) {
        mDatas.clear();
        mDatas.addAll(0, list);
        notifyDataSetChanged();
    }

    /**
     * Appends a page after the existing courses, which keeps the footer last.
     */
    public void AddFooterItem(List<CourseInfo> list) {
        mDatas.addAll(mDatas.size(), list);
        notifyDataSetChanged();
    }

    /**
     * Triggers a full rebind so the footer picks up the new state.
     */
    public void changeMoreStatus(int status) {
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra one is the footer row, which exists even when mDatas is empty.
        return mDatas.size() + 1;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        RoundRectImageView courseImg;
        TextView courseFlag;
        TextView courseTitle;
        TextView courseTeacher;
        TextView courseCredit;
        TextView courseHasExam;
        Drawable hasExamBackground;
        ColorStateList hasExamTextColors;
        TextView courseType;
        TextView courseExam;
        TextView tvProgressText;
        ProgressBar courseProgress;


        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            courseImg = (RoundRectImageView) itemView.findViewById(R.id.course_img);
            courseFlag = (TextView) itemView.findViewById(R.id.course_flag);
            courseTitle = (TextView) itemView.findViewById(R.id.course_title);
            courseTeacher = (TextView) itemView.findViewById(R.id.course_teacher);
            courseCredit = (TextView) itemView.findViewById(R.id.course_credit);
            courseHasExam = (TextView) itemView.findViewById(R.id.course_has_exam);
            // Read right after inflation, before any bind alters them, so the layout's own tag
            // style can be put back on recycled holders.
            hasExamBackground = courseHasExam.getBackground();
            hasExamTextColors = courseHasExam.getTextColors();
            courseType = (TextView) itemView.findViewById(R.id.course_type);
            courseExam = (TextView) itemView.findViewById(R.id.course_exam);
            courseProgress = (ProgressBar) itemView.findViewById(R.id.course_Progress);
            tvProgressText = (TextView) itemView.findViewById(R.id.tv_progress_text);
        }
    }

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
     * Posts the ExamId with the user's sign as the ASPXAUTH header and handles the answer in the
     * callback. A Type of "401" shows the logged-out dialog. Otherwise only the first entry of
     * Data.List is used, and an empty list does nothing.
     */
    public void getExamList(String examId) {
        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("ExamId", examId);
        HttpInfo requestInfo = HttpInfo.Builder().setUrl("https://www.course-portal.example/api/mobile/GetExamList?")
                .addHeads(headers)
                .addParams(params).build();
        OkHttpUtil.Builder().build(this)
                .doPostAsync(requestInfo, new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        LogUtils.e("examInfo", info.getRetDetail());
                        String result = info.getRetDetail();
                        JSONObject jobj = new JSONObject(result);
                        if ("401".equals(jobj.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(mContext);
                            return;
                        }
                        String listJson = jobj.getJSONObject("Data").getJSONArray("List").toString();
                        List<ExamListInfo> examInfos = JsonUitl.stringToList(listJson, ExamListInfo.class);
                        if (examInfos != null && examInfos.size() > 0) {
                            final ExamListInfo examListInfo = examInfos.get(0);
                            // The exam proceeds only when compare_date returns 1 for the end time
                            // against now; any other result reports the deadline as passed.
                            if (TimeUtil.compare_date(examListInfo.getEndTime(), TimeUtil.getNowTime()) == 1) {
                                // Remaining attempts are TriesLimit minus LattemptNumber,
                                // truncated to int. For example, 3 and 1 give 2, which is shown in
                                // the dialog, while 3 and 3 give 0 and a used-up toast.
                                int count = (int) (Double.parseDouble(examListInfo.getTriesLimit()) - Double
                                        .parseDouble(examListInfo.getLattemptNumber()));
                                if (count != 0) {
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
                        ToastUtil.showToast(info.getRetDetail());
                    }
                });
    }

    /**
     * Builds a two-button prompt from the dialog_exitapp layout, where the confirm button starts
     * the exam screen with the exam info and position as extras. getExamList always passes
     * position 0.
     */
    public void showDialog(String title, String msg, final ExamListInfo examInfo, final int position) {
        final android.app.AlertDialog al = new android.app.AlertDialog.Builder(mContext).create();
        al.setCanceledOnTouchOutside(true);
        // The custom content is set on the window after show() so it replaces the layout the
        // dialog installs when shown.
        al.show();
        final Window window = al.getWindow();
        window.setContentView(com.sytanix.hainan.R.layout.dialog_exitapp);
        TextView content = (TextView) window.findViewById(R.id.dlg_content);
        content.setText(msg);
        Button cancel = (Button) window.findViewById(R.id.dlg_btn_cancel);
        Button confirm = (Button) window.findViewById(R.id.dlg_btn_confim);
        confirm.setText("继续");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                al.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                al.dismiss();
                Intent it = new Intent(mContext, PhoneExamContentActivity.class);
                it.putExtra("EXAM_INFO", examInfo);
                it.putExtra("index", position);
                mContext.startActivity(it);
                al.dismiss();
            }
        });

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // In a grid the footer takes every span so it fills the full width, while items take one
        // span each.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_FOOTER ? gridManager.getSpanCount()
                            : 1;
                }
            });
        }
    }
}
