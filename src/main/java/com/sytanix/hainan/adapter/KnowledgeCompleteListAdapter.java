/*
 * Backs a RecyclerView of knowledge-contest exams, with one load-more footer row after the data
 * rows. The host feeds pages through addAll, which either replaces or appends, and sets the footer
 * state through changeMoreStatus; both rebind the whole list. Each row's sign button takes one of
 * three paths. An exam not yet joined posts a sign-up through signKnowledgeExam, which marks the
 * bean joined and refreshes that row on success. A joined exam that is still open and has attempts
 * left goes through showDialog to an exam screen chosen for pad or phone. The single type string
 * set by addAll decides, for every row, whether the score line is shown.
 */
package com.sytanix.hainan.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.callback.Callback;
import com.sytanix.hainan.MyApplication;
import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.WebActivity;
import com.sytanix.hainan.bean.ExamListInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.TimeUtil;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.utils.Utils;

import exam.PadExamDetailActivity;
import exam.PhoneExamContentActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class KnowledgeCompleteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds data rows only, because the footer is added in getItemCount. So each data row's
     * adapter position is also its index here.
     */
    private List<ExamListInfo> lists = new ArrayList<>();

    private Context mContext;
    /**
     * List mode from the most recent addAll call. It applies to all rows, and only the exact value
     * "Finish" shows the score line.
     */
    private String type;

    public KnowledgeCompleteListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * With isUpRefresh true the old rows are dropped first, so a refresh replaces the list; false
     * appends a page. type is overwritten on every call, including appends.
     */
    public void addAll(List<ExamListInfo> list, boolean isUpRefresh, String type) {
        if (isUpRefresh) {
            lists.clear();
        }
        this.type = type;
        lists.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // viewType comes from getItemViewType, which only returns these two constants; any other
        // value would return null.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_knowledge_complete_list, parent, false);
            return new KnowledgeCompleteViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.load_more_footview_layout, parent, false);
            return new FooterViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof KnowledgeCompleteViewHolder) {
            final ExamListInfo bean = lists.get(position);
            KnowledgeCompleteViewHolder viewHolder = (KnowledgeCompleteViewHolder) holder;
            // The number is one-based and padded by formatOrder, e.g. position 0 shows "01" and
            // position 11 shows "12".
            viewHolder.tvOrder.setText(formatOrder(position + 1));
            viewHolder.tvCompleteTitle.setText(bean.getExamTitle());
            viewHolder.tvCompleteTime.setText(bean.getStartTime() + "~" + bean.getEndTime());

            // The same joinFlag that picks the label also picks the click path below, so the label
            // and the action stay in step.
            viewHolder.tvSign.setText(bean.isJoinFlag() ? "立即参赛" : "立即报名");

            if ("Finish".equals(type)) {
                viewHolder.llScore.setVisibility(View.VISIBLE);
                viewHolder.tvClassHours.setText("获取学时：" + bean.getUserCredit());
                viewHolder.tvHighestScore.setText("最高得分：" + bean.getHighScore());
            } else {
                viewHolder.llScore.setVisibility(View.GONE);
            }

            // The icon and the text are both hidden when the attachment is null or empty, so the
            // download listener can only be reached when there is an attachment to open.
            viewHolder.ivDownload.setVisibility(bean.getStudyAttachment() == null || bean
                    .getStudyAttachment().isEmpty() ? View.GONE : View.VISIBLE);
            viewHolder.tvDownload.setVisibility(bean.getStudyAttachment() == null || bean
                    .getStudyAttachment().isEmpty() ? View.GONE : View.VISIBLE);
            // The listener captures the bean bound at this moment. A recycled holder gets a new
            // listener on its next bind, so clicks always act on the row currently shown.
            viewHolder.tvDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(bean.isJoinFlag()){
                        // The attachment value is URL-encoded and added after src= in the viewer URL.
                        mContext.startActivity(new Intent(mContext, WebActivity.class).putExtra("URL","https://view.officeapps.live.com/op/view.aspx?src=" + Uri.encode(bean.getStudyAttachment())).putExtra("Title","竞赛文档"));
                    }else{
                        ToastUtil.showToast("请先报名");
                    }
                }
            });

            viewHolder.tvSign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.isJoinFlag()) {
                        // Only a result of 1 from compare_date(end time, now) lets the exam
                        // proceed; any other result is reported as past the deadline.
                        if (TimeUtil.compare_date(bean.getEndTime(), TimeUtil.getNowTime()) == 1) {
                            // Both counts are parsed as decimals and the difference is truncated
                            // toward zero, e.g. limit "3" and attempts "1" give 2, and "2.5" minus
                            // "1" gives 1. A non-numeric string makes parseDouble throw inside the
                            // click.
                            int canDoExamNum = (int) (Double.parseDouble(bean.getTriesLimit()) - Double.parseDouble(bean.getLattemptNumber()));
                            // Zero or a negative difference stops the user here. Only a positive
                            // count opens the dialog.
                            if (canDoExamNum > 0) {
                                // showDialog receives 0 as the index for every row, not the row's
                                // position.
                                showDialog("考试提醒", "当前考试剩余" + canDoExamNum + "次考试机会，是否继续考试？", bean, 0);
                            } else {
                                ToastUtil.showToast("考试次数已用完");
                            }
                        } else {
                            ToastUtil.showToast("考试截止日期已过！");
                        }
                    } else {
                        // The position is read at click time, so it reflects where the row is now
                        // even if rows have shifted since it was bound.
                        signKnowledgeExam(bean, holder.getAdapterPosition());
                    }
                }
            });

        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;

            // The footer reads the shared mLoadMoreStatus. A value outside the three constants
            // leaves the footer as it was last bound.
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
                    footerHolder.mLoadLayout.setVisibility(View.GONE);
                    break;
            }
        }

    }

    /**
     * Builds a new ExamListInfo from selected fields of bean. Numeric fields are turned into text
     * with "" +, so a null getter result becomes the text "null".
     */
    private ExamListInfo formatExamInfo(ExamListInfo bean) {
        ExamListInfo info = new ExamListInfo();
        info.setStatus(bean.getStatus());
        info.setExamId(bean.getExamId());
        info.setHighScore("" + bean.getHighScore());
        info.setLattemptNumber("" + bean.getLattemptNumber());
        info.setExamCredit("" + bean.getExamCredit());
        info.setTimeLimit("" + bean.getTimeLimit());
        info.setTriesLimit("" + bean.getTriesLimit());
        info.setExamTitle(bean.getExamTitle());
        info.setThemeCount("" + bean.getThemeCount());
        info.setStartTime(bean.getStartTime());
        info.setEndTime(bean.getEndTime());
        info.setPassingScore("" + bean.getPassingScore());
        return info;
    }

    private String formatOrder(int num) {
        // Pads single digits to two characters, e.g. 7 gives "07" while 10 and 123 are unchanged.
        return num < 10 ? "0" + num : "" + num;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, so an empty list still has a count of 1 and shows only
        // the footer.
        return lists.size() + 1;
    }


    @Override
    public int getItemViewType(int position) {
        // The last position is the footer, e.g. with 3 exams positions 0–2 are items and 3 is the
        // footer.
        if (position + 1 == getItemCount()) {
            //最后一个item设置为footerView
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    class KnowledgeCompleteViewHolder extends RecyclerView.ViewHolder {
        TextView tvOrder;
        TextView tvCompleteTitle;
        TextView tvCompleteTime;
        TextView tvDownload;
        TextView tvSign;
        TextView tvClassHours;
        TextView tvHighestScore;
        LinearLayout llScore;
        ImageView ivDownload;

        public KnowledgeCompleteViewHolder(View itemView) {
            super(itemView);
            tvOrder = (TextView) itemView.findViewById(R.id.tv_order);
            tvCompleteTitle = (TextView) itemView.findViewById(R.id.tv_complete_title);
            tvCompleteTime = (TextView) itemView.findViewById(R.id.tv_complete_time);
            tvDownload = (TextView) itemView.findViewById(R.id.tv_download);
            tvSign = (TextView) itemView.findViewById(R.id.tv_sign);
            tvClassHours = (TextView) itemView.findViewById(R.id.tv_class_hours);
            tvHighestScore = (TextView) itemView.findViewById(R.id.tv_highest_score);
            llScore = (LinearLayout) itemView.findViewById(R.id.ll_score);
            ivDownload = (ImageView) itemView.findViewById(R.id.iv_download);
        }
    }

    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_FOOTER = 1;  //说明是带有Footer的

    //上拉加载更多
    public static final int PULLUP_LOAD_MORE = 0;
    //正在加载中
    public static final int LOADING_MORE = 1;
    //没有加载更多 隐藏
    public static final int NO_LOAD_MORE = 2;

    //上拉加载更多状态-默认为0
    private int mLoadMoreStatus = PULLUP_LOAD_MORE;

    /**
     * 更新加载更多状态
     */
    public void changeMoreStatus(int status) {
        // notifyDataSetChanged rebinds every row, not just the footer, whenever the load state
        // changes.
        mLoadMoreStatus = status;
        notifyDataSetChanged();
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        /*显示加载更多*/
        TextView mTvLoadText;
        ProgressBar mPbLoad;
        LinearLayout mLoadLayout;

        public FooterViewHolder(View footView) {
            super(footView);
            mTvLoadText = (TextView) footView.findViewById(R.id.tvLoadText);
            mPbLoad = (ProgressBar) footView.findViewById(R.id.pbLoad);
            mLoadLayout = (LinearLayout) footView.findViewById(R.id.loadLayout);
        }
    }

    /**
     * Sends the user's sign token as the ASPXAUTH header and the exam id as a form parameter. pos
     * is the row to refresh once the sign-up succeeds.
     */
    private void signKnowledgeExam(final ExamListInfo bean, final int pos) {
        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());

        Map<String, String> params = new HashMap<>();
        params.put("ExamId", "" + bean.getExamId());

        OkHttpUtil.getDefault(this).doPostAsync(HttpInfo.Builder()
                        .setUrl("https://www.exam-portal.example/api/mobile/KnowledgeApplyCreate?")
                        .addHeads(headers).addParams(params).build(),
                new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        // The reply is JSON. Type 1 means success and 401 opens the login-out
                        // dialog. Anything else, including a missing Type (optInt gives 0), shows
                        // the server's Message.
                        JSONObject jsonObject = new JSONObject(info.getRetDetail());
                        int type = jsonObject.optInt("Type");
                        if (type == 1) {
                            bean.setJoinFlag(true);
                            // Setting joinFlag before the rebind makes the button read 立即参赛 and
                            // sends the next click down the joined path.
                            notifyItemChanged(pos);
                            ToastUtil.showToast("报名成功");
                        } else if (type == 401) {
                            DialogShowUtils.showLoginOutDialog(mContext);
                        } else {
                            ToastUtil.showToast(jsonObject.optString("Message"));
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // On a failed request, the request's ret detail text is shown to the user
                        // as is.
                        ToastUtil.showToast(info.getRetDetail());
                    }
                });
    }

    /**
     * The title argument is not applied to any view. Only content and the button texts reach the
     * custom layout.
     */
    public void showDialog(String title, String content, final ExamListInfo bean, final int position) {
        final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        // The custom layout is set after show(), so it replaces the content the dialog installs
        // when it is first shown.
        window.setContentView(R.layout.dialog_exitapp);
        TextView dlg_content = (TextView) window.findViewById(R.id.dlg_content);
        dlg_content.setText(content);
        Button dlg_btn_cancel = (Button) window.findViewById(R.id.dlg_btn_cancel);
        Button dlg_btn_confim = (Button) window.findViewById(R.id.dlg_btn_confim);
        dlg_btn_confim.setText("继续");
        //视图的监听事件
        dlg_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        dlg_btn_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Utils.isPad picks the pad or the phone exam screen. The bean is passed as an
                // extra, so ExamListInfo must be Serializable or Parcelable.
                mContext.startActivity(new Intent(mContext, Utils.isPad(mContext) ?
                        PadExamDetailActivity.class : PhoneExamContentActivity.class)
                        .putExtra("EXAM_INFO", bean)
                        .putExtra("index", position));
                alertDialog.dismiss();
            }
        });
    }
}
