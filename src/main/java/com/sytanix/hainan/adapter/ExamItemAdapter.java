/*
 * Lists exams in a RecyclerView that always ends with one extra footer row showing a pull-up
 * load-more state. The caller fills the list with AddHeaderItem for a fresh first page and
 * AddFooterItem for later pages. It moves the footer between PULLUP_LOAD_MORE, LOADING_MORE and
 * NO_LOAD_MORE with changeMoreStatus. Binding formats the end date, question count, credit hours,
 * time limit and a colored result label. A click on an exam passes the screen flag, graduation
 * flag, deadline and remaining-attempt checks in turn, and only then shows a dialog whose continue
 * button starts PhoneExamContentActivity.
 */
package com.sytanix.hainan.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.ExamListInfo;
import com.sytanix.hainan.utils.TimeUtil;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.utils.ToastUtils;

import exam.PhoneExamContentActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExamItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types returned by getItemViewType; only the last position is ever TYPE_FOOTER.
     */
    private static final int TYPE_ITEM = 0; // 列表项
    private static final int TYPE_FOOTER = 1; // 页脚

    /**
     * Public so the owning screen can pass these to changeMoreStatus; onBindViewHolder switches on
     * them to draw the footer.
     */
    public static final int PULLUP_LOAD_MORE = 0; // 准备加载更多
    public static final int LOADING_MORE = 1; // 正在加载更多
    public static final int NO_LOAD_MORE = 2; // 无加载更多

    LayoutInflater mInflater;
    Context mContext;
    /**
     * Starts as NO_LOAD_MORE, so the footer stays hidden until the caller changes the status.
     */
    private int mLoadMoreStatus = NO_LOAD_MORE; // 上拉加载更多状态
    /**
     * While true, item clicks do nothing at all; setIsShowScreen redraws every row when it
     * changes.
     */
    private boolean isShowScreen = false;
    /**
     * Read only inside the click handler, so setGraduate takes effect on the next click without a
     * refresh.
     */
    private boolean isGraduate = false;
    List<ExamListInfo> mDatas;

    public ExamItemAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = new ArrayList<>();
    }

    public void setIsShowScreen(boolean isShowScreen) {
        this.isShowScreen = isShowScreen;
        notifyDataSetChanged();
    }

    //是否已结业
    public boolean isGraduate() {
        return isGraduate;
    }

    public void setGraduate(boolean graduate) {
        isGraduate = graduate;
    }

    /**
     * Leaves only the footer row, because getItemCount is always the list size plus one.
     */
    public void clearItems() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    // ViewHolder定义----------------------------------
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        TextView examNameTv;
        TextView examEndTv;
        TextView examNumTv;
        TextView examTimeTv;
        TextView examScoreTv;
        TextView examBestResultTv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            examBestResultTv = itemView.findViewById(R.id.examBestResultTv);
            examScoreTv = itemView.findViewById(R.id.examScoreTv);
            examTimeTv = itemView.findViewById(R.id.examTimeTv);
            examNumTv = itemView.findViewById(R.id.examNumTv);
            examEndTv = itemView.findViewById(R.id.examEndTv);
            examNameTv = itemView.findViewById(R.id.examNameTv);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView mTvLoadText;
        ProgressBar mPbLoad;
        LinearLayout mLoadLayout;

        public FooterViewHolder(View view) {
            super(view);
            mTvLoadText = (TextView) view.findViewById(R.id.tvLoadText); // 事件类型
            mPbLoad = (ProgressBar) view.findViewById(R.id.pbLoad); // 圆形进度条
            mLoadLayout = (LinearLayout) view.findViewById(R.id.loadLayout); // 整个加载更多布局
        }
    }


    /**
     * Expects text in the form yyyy-MM-dd HH:mm:ss and builds a new formatter on each call; any
     * other form throws ParseException, which onBindViewHolder catches.
     */
    Date getDateWithDateString(String str) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.parse(str);
    }

    /**
     * getItemViewType returns only TYPE_ITEM or TYPE_FOOTER, so one of the two branches always
     * builds the holder.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;
        View view = null;
        if (viewType == TYPE_ITEM) {
            view = mInflater.inflate(R.layout.layout_exam_item, parent, false);
            holder = new ItemViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            view = mInflater.inflate(R.layout.load_more_footview_layout, parent, false);
            holder = new FooterViewHolder(view);
        }
        return holder;
    }

    AlertDialog showDlg;

    /**
     * show() runs before setContentView so that dialog_exitapp replaces the dialog's content after
     * the dialog has been created; the message fills dlg_content and the confirm button is
     * relabeled 继续.
     */
    public void showDialog(String title, final String message, ExamListInfo examListInfo, int index) {
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_exitapp);
        TextView content = (TextView) window.findViewById(R.id.dlg_content);
        content.setText(message);
        Button cancelBtn = (Button) window.findViewById(R.id.dlg_btn_cancel);
        Button confimBtn = (Button) window.findViewById(R.id.dlg_btn_confim);
        confimBtn.setText("继续");

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        confimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed first, then the exam screen opens with the exam under
                // EXAM_INFO and its adapter position under index.
                alertDialog.dismiss();
                Intent intent = new Intent(mContext, PhoneExamContentActivity.class);
                intent.putExtra("EXAM_INFO", examListInfo);
                //考试index
                intent.putExtra("index", index);
                mContext.startActivity(intent);
            }
        });
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {

            //设置项点击监听
            ItemViewHolder itemHolder = ((ItemViewHolder) holder);
            // position is always below mDatas.size() here, because getItemViewType gives the last
            // position to the footer.
            final ExamListInfo examListInfo = mDatas.get(position);
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isShowScreen) {

                        if (isGraduate) {
                            ToastUtils.showShortToast("培训班已结业，不能进行该操作");
                            return;
                        }
                        // 如果考试已截止
                        int resp = TimeUtil.compare_date(examListInfo.getEndTime(), TimeUtil.getNowTime());
                        // Only a compare_date result of 1 lets the click go on; any other result
                        // is treated as past the deadline.
                        if (resp != 1) {
                            ToastUtil.showToast("考试截止日期已过！");
                            return;
                        }

                        // Both values arrive as strings and are parsed, subtracted and truncated
                        // to int. For example, a limit of 3 with 1 attempt gives 2, and 2.5 with 1
                        // gives 1.5, which truncates to 1. A non-numeric string throws
                        // NumberFormatException here.
                        double maxDoNum = Double.parseDouble(examListInfo.getTriesLimit());
                        double doNum = Double.parseDouble(examListInfo.getLattemptNumber());
                        int lastNum = (int) (maxDoNum - doNum);
                        // Zero or a negative remainder blocks; only a positive one opens the dialog.
                        if (lastNum <= 0) {
                            ToastUtil.showToast("考试次数已用完");
                            return;
                        }

                        showDialog("考试提醒", "当前考试剩余" + lastNum + "次考试机会，是否继续考试？", examListInfo, position);
                    }
                }
            });

            itemHolder.examNameTv.setText(examListInfo.getExamTitle());

            // Display pattern: the parsed end time loses its hours, minutes and seconds and keeps
            // year, month and day joined by dots.
            SimpleDateFormat ft = new SimpleDateFormat("yyyy.MM.dd");
            Date date = null;
            try {
                // If the end time fails to parse, the stack trace is printed and examEndTv is not
                // set on this bind.
                date = getDateWithDateString(examListInfo.getEndTime());
                itemHolder.examEndTv.setText("考试截止时间: " + ft.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            itemHolder.examNumTv.setText("题数 :" + examListInfo.getThemeCount() + "题");

            // ".0" is appended only when the exam credit has no decimal point.
            if (examListInfo.getExamCredit().contains(".")) {
                // For example, 1.5 is shown as 1.5学时, while 2 goes to the else branch and becomes
                // 2.0学时.
                itemHolder.examScoreTv.setText(examListInfo.getExamCredit() + "学时");
            } else {
                itemHolder.examScoreTv.setText(examListInfo.getExamCredit() + ".0" + "学时");
            }

            //时间限制为 “0” 时，页面显示 0分钟
            if (examListInfo.getTimeLimit().equals("0")) {
                itemHolder.examTimeTv.setText("考试时间: " + 0 + "分钟");
            } else {
                itemHolder.examTimeTv.setText("考试时间: " + examListInfo.getTimeLimit() + "分钟");
            }


            // The status string picks the label: UnFinish shows red 不合格, Finish shows the best
            // score, and any other value shows grey 未考.
            if (examListInfo.getStatus().equals("UnFinish")) {
                SpannableStringBuilder builder = new SpannableStringBuilder("不合格");
                ForegroundColorSpan foregroundColorSpanR = new ForegroundColorSpan(Color.parseColor("#ec4747"));
                // Span 0 to 3 covers all three characters of 不合格.
                builder.setSpan(foregroundColorSpanR, 0, 3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                itemHolder.examBestResultTv.setText(builder);
            } else if (examListInfo.getStatus().equals("Finish")) {
                // .0 is always appended to the score, so a high score of 85 reads 最好成绩: 85.0.
                SpannableStringBuilder builder = new SpannableStringBuilder("最好成绩: " + examListInfo.getHighScore() + ".0");
                ForegroundColorSpan foregroundColorSpanW = new ForegroundColorSpan(Color.parseColor("#333333"));
                // Span 0 to 5 colors only 最好成绩 and the colon; the space and the score keep the
                // view's default text color.
                builder.setSpan(foregroundColorSpanW, 0, 5, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                itemHolder.examBestResultTv.setText(builder);
            } else {
                SpannableStringBuilder builder = new SpannableStringBuilder("未考");
                ForegroundColorSpan foregroundColorSpanBlack = new ForegroundColorSpan(Color.GRAY);
                builder.setSpan(foregroundColorSpanBlack, 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                itemHolder.examBestResultTv.setText(builder);
            }

        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // A status other than the three constants matches no case and leaves the footer as it
            // was drawn before.
            switch (mLoadMoreStatus) {
                case PULLUP_LOAD_MORE:
                    footerHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerHolder.mTvLoadText.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:
                    footerHolder.mLoadLayout.setVisibility(View.VISIBLE);
                    footerHolder.mTvLoadText.setText("正加载更多...");
                    break;
                case NO_LOAD_MORE:
                    //隐藏加载更多
                    footerHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // 最后加入一个页脚项
        if (position + 1 == getItemCount()) {
            // With an empty list the count is 1, so position 0 is the footer.
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Despite the name, this replaces the contents: the list is cleared before the new page is
     * inserted. A null list throws from addAll.
     */
    public void AddHeaderItem(List<ExamListInfo> items) {
        mDatas.clear();
        mDatas.addAll(0, items);
        notifyDataSetChanged();
    }

    /**
     * Adds a later page after the existing exams; inserting at size() is the same as a plain
     * append.
     */
    public void AddFooterItem(List<ExamListInfo> items) {
        mDatas.addAll(mDatas.size(), items);
        notifyDataSetChanged();
    }

    /**
     * 更改加载更多状态
     *
     * @param status
     */
    public void changeMoreStatus(int status) {
        // Redraws every row, not just the footer, on each status change.
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    /**
     * Valid only from 0 to size minus one; the footer position has no data behind it and throws
     * IndexOutOfBoundsException.
     */
    public ExamListInfo getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size() + 1; // 加一个页脚项
    }
}
