/*
 * Shows a questionnaire one question per page and submits the answers. On create it reads the exam
 * from the intent, shows a progress dialog and asks TrainAssessDetailPresenter to load the
 * questions. onGetExamSuccess then builds one inflated page and one SaveQuestionInfo per question
 * and hands the pages and questions to TrainAssessSubmitAdapter. The previous and next buttons
 * move the pager, and on the last page next asks for confirmation and submits questionInfos with
 * ExamID. The back key and the back area both ask before leaving, and every load or submit
 * callback dismisses the progress dialog.
 */
package com.sytanix.hainan.question;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import book.utils.ToastUtils;

import com.minovio.base.BaseActivity;
import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.ExamListInfo;
import com.sytanix.hainan.bean.SaveQuestionInfo;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.widget.NoScrollViewPager;
import com.sytanix.hainan.widget.ViewPagerScroller;

import exam.bean.AnSwerInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class LearningSurveyDetailActivity extends BaseActivity implements TrainAssessDetailContract.View {

    private RelativeLayout examDetailBackRl;
    private TextView examDetailTitleTv;
    private NoScrollViewPager viewPager;
    /**
     * One inflated page per question, in question order; its size decides when the next button
     * means submit.
     */
    List<View> viewItems = new ArrayList<>();
    private PopupWindow mPopWindow;
    /**
     * alertDialog holds the most recent dialog from showExamDialog so onDestroy can dismiss it.
     */
    AlertDialog showSubmitDlg, alertDialog;
    private TrainAssessDetailContract.Presenter mExamDetailPresenter;
    private Button btn_exam_previous, btn_exam_next;
    private TextView tv_exam_total;
    /**
     * Answers to submit, index-aligned with anSwerInfoList and viewItems; each entry starts with
     * only its question id and is exposed through getQuestionInfos.
     */
    public List<SaveQuestionInfo> questionInfos = new ArrayList<>();
    private ProgressDialog progressDialog;
    private ExamListInfo examInfoBean;
    TrainAssessSubmitAdapter pagerAdapter;
    private List<AnSwerInfo> anSwerInfoList = new ArrayList<>();
    /**
     * Exam id as text, taken from the intent's ExamListInfo and reused both for loading and for
     * submitting.
     */
    private String ExamID = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learningsurvey_detail);

        // Order matters: the views must exist before loadDatas sets the title and before
        // initListener attaches listeners to them.
        initViews();
        loadDatas();
        initListener();
    }

    public void initViews() {
        examDetailBackRl = (RelativeLayout) findViewById(R.id.examDetailBackRl);
        examDetailTitleTv = (TextView) findViewById(R.id.examDetailTitleTv);
        viewPager = (NoScrollViewPager) findViewById(R.id.vp_eaxm_contain);
        // This limit only covers the still empty pager; onGetExamSuccess raises it to the question
        // count once pages exist.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setPagerEnabled(false);
        viewPager.setScrollEnabled(false);
        // Must run after viewPager is looked up, since it swaps that pager's scroller; the
        // previous and next buttons then move pages through setCurrentItem.
        initViewPagerScroll();
        tv_exam_total = (TextView) findViewById(R.id.tv_exam_totalcount);
        btn_exam_previous = (Button) findViewById(R.id.btn_exam_previous);
        btn_exam_next = (Button) findViewById(R.id.btn_exam_next);

    }

    public void initListener() {

        examDetailBackRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showExamDialog("退出提示", "是否放弃调查填写？", 1);
            }
        });

        //监听viewPager滑动
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void onPageSelected(int position) {
                // Position is zero-based, so page 0 of 5 questions reads 1/5.
                tv_exam_total.setText("调查项 (" + (position + 1) + "/" + anSwerInfoList.size() + ")");
                // On the last page, e.g. position 4 of 5, the next button shows the submit label;
                // both branches set the same color and background, and only the text differs.
                if ((position + 1) == anSwerInfoList.size()) {
                    btn_exam_next.setText("提交");
                    btn_exam_next.setTextColor(getResources().getColor(R.color.colorPrimary));
                    btn_exam_next.setBackground(getResources().getDrawable(R.drawable.red_shape_radius));
                } else {
                    btn_exam_next.setText("下一条");
                    btn_exam_next.setTextColor(getResources().getColor(R.color.colorPrimary));
                    btn_exam_next.setBackground(getResources().getDrawable(R.drawable.red_shape_radius));
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        //上一条
        btn_exam_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager.getCurrentItem() == 0) {
                    ToastUtils.showToast("已经是第一题");
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                }
            }
        });

        //下一条(设置为提交）
        btn_exam_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // viewItems has the same size as anSwerInfoList, so this check matches the submit
                // label set in onPageSelected.
                if (viewPager.getCurrentItem() + 1 == viewItems.size()) {//最后一个显示为提交
                    // Type 2 makes the dialog's confirm button submit instead of finishing.
                    showExamDialog("提醒", "是否确认提交调查", 2);
                } else {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });

    }

    public void loadDatas() {

        if (getIntent() != null) {
            // Expects an ExamListInfo under EXAM_INFO; its numeric id becomes the string ExamID.
            examInfoBean = (ExamListInfo) getIntent().getSerializableExtra("EXAM_INFO");
            ExamID = String.valueOf(examInfoBean.getExamId());
        }
        examDetailTitleTv.setText(examInfoBean.getExamTitle());

        // Indeterminate and not cancelable, so it stays until one of the load callbacks dismisses
        // it.
        progressDialog = ProgressDialog.show(this, "", "正在获取问卷...", true, false);
        // The presenter's constructor also calls setPresenter with itself, so the field ends up
        // holding this same instance.
        mExamDetailPresenter = new TrainAssessDetailPresenter(this);
        // Asynchronous; the result arrives later in onGetExamSuccess, onGetExamFail or
        // onGetExamError.
        mExamDetailPresenter.requestExamDetail(ExamID);
    }


    @Override
    protected void onDestroy() {

        // Dismisses any dialog still open so it does not outlive the activity's window.
        if (showSubmitDlg != null && showSubmitDlg.isShowing()) {
            showSubmitDlg.dismiss();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        if (alertDialog != null) {
            alertDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onGetExamSuccess(List<AnSwerInfo> answerInfo) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Replaces the empty initial list, so the page counter and the submit label use the loaded
        // size.
        anSwerInfoList = answerInfo;
        for (int i = 0; i < anSwerInfoList.size(); i++) {
            Log.e("onGetExamSuccess", anSwerInfoList.get(i).isTextFlag() + "");
            // Pages are inflated without a parent and handed to the adapter ready-made, one per
            // question.
            viewItems.add(getLayoutInflater().inflate(R.layout.viewpager_exam_item, null));
            SaveQuestionInfo questionInfo = new SaveQuestionInfo();
            questionInfo.setQuestionId(answerInfo.get(i).getQuestionId());
            questionInfos.add(questionInfo);
        }
        pagerAdapter = new TrainAssessSubmitAdapter(this, viewItems, anSwerInfoList);
        tv_exam_total.setText("调查项 (" + 1 + "/" + anSwerInfoList.size() + ")");
        viewPager.setAdapter(pagerAdapter);
        // Keeping every page within the offscreen limit means no page is destroyed and recreated
        // as the user moves back and forth.
        viewPager.setOffscreenPageLimit(anSwerInfoList.size());
        viewPager.getParent().requestDisallowInterceptTouchEvent(false);
    }

    @Override
    public void onGetExamFail(int code, String msg) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // code is the server's Type value whenever it is not 1: Type 401 opens the login-out
        // dialog, while any other value, e.g. 7, just toasts the server's Message.
        if (code == 401) {
            DialogShowUtils.showLoginOutDialog(mContext);
        } else {
            ToastUtils.showToast(msg);
        }

    }

    @Override
    public void onGetExamError(String msg) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        ToastUtils.showToast("网络连接失败");
    }

    @Override
    public void onSubmitAnswerSuccess() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        ToastUtils.showToast("提交成功");
        // Closes the survey once the server has accepted the answers.
        finish();

    }

    @Override
    public void onSubmitAnswerFail(int code, String msg) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (code == 401) {
            DialogShowUtils.showLoginOutDialog(mContext);
        } else {
            ToastUtils.showToast(msg);
        }

    }

    @Override
    public void onSubmitAnswerError(String msg) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        ToastUtils.showToast("网络连接失败");
    }

    @Override
    public void setPresenter(TrainAssessDetailContract.Presenter presenter) {
        mExamDetailPresenter = presenter;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the back key, so the activity closes only through the confirm
        // button of the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//如果按下的是回退键
            showExamDialog("退出提示", "是否放弃调查填写？", 1);
            return true;
        } else {//如果不是回退键则调用父类方法，这个事件不再我的处理范围之内
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Builds a confirmation dialog from the dialog_exitapp layout; on confirm, dlgType 2 submits
     * and any other value finishes the activity, and both buttons dismiss the dialog first.
     */
    public void showExamDialog(String title, String content, final int dlgType) {
        // This local dialog hides the alertDialog field, so it is also stored there for onDestroy.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        this.alertDialog = alertDialog;
        alertDialog.setCanceledOnTouchOutside(false);//点击外面不可取消
        // The custom layout is set after show, once the dialog has built its own window content.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_exitapp);
        TextView dlg_content = (TextView) window.findViewById(R.id.dlg_content);
        dlg_content.setText(content);
        Button dlg_btn_cancel = (Button) window.findViewById(R.id.dlg_btn_cancel);
        Button dlg_btn_confim = (Button) window.findViewById(R.id.dlg_btn_confim);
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
                if (dlgType == 2) {
                    try {
                        // A new progress dialog replaces the field's reference; the submit
                        // callbacks dismiss it.
                        progressDialog = ProgressDialog.show(LearningSurveyDetailActivity.this, "", "正在提交答案...", true, false);
                        mExamDetailPresenter.submitAnswer(questionInfos, ExamID);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Returns the live list, not a copy, so changes made through it are what submitAnswer sends.
     */
    public List<SaveQuestionInfo> getQuestionInfos() {

        return questionInfos;
    }


    /**
     * Replaces ViewPager's private mScroller through reflection with a ViewPagerScroller, which
     * then drives the animation of setCurrentItem; if the field is missing or cannot be set, the
     * exception is swallowed and the default scroller stays.
     */
    private void initViewPagerScroll() {
        try {
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            ViewPagerScroller mScroller = new ViewPagerScroller(viewPager.getContext());
            mField.set(viewPager, mScroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }
    }

    /**
     * Current zero-based page, which is also the index of that question in questionInfos and
     * anSwerInfoList.
     */
    public int getViewPagerIndex() {
        return viewPager.getCurrentItem();
    }
}
