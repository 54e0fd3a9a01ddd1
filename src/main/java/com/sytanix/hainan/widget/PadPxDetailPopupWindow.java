/*
 * Shows a training class's details in a full-height popup window and routes the user from it to
 * course, discussion, photo, exam and experience screens, to enrolment and withdrawal, and to a
 * location-then-QR check-in flow. The constructor inflates the layout and binds views and
 * listeners, so show() can be called right away. show() stores the passed class and, after a 500
 * ms delay, requests fresh details and study progress in parallel. The details response replaces
 * pxbInfo and sets the shared status and isGraduate fields that the click handlers consult. A
 * study-progress dialog is built once and filled by its own request, and changeSizeByOrientation
 * resizes both the window and the dialog for the current orientation when the host calls it.
 */
package com.sytanix.hainan.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.minovio.util.NavigationBarUtil;
import com.sytanix.hainan.MyApplication;
import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.ExperienceListActivity;
import com.sytanix.hainan.activity.InfoDetailActivity;
import com.sytanix.hainan.activity.PadNoticeListActivity;
import com.sytanix.hainan.activity.PadTypeCourseActivity;
import com.sytanix.hainan.activity.PhotoListActivity;
import com.sytanix.hainan.activity.ScsnnerQrActivity;
import com.sytanix.hainan.activity.TrainingExamActivity;
import com.sytanix.hainan.bean.HttpResult;
import com.sytanix.hainan.bean.PxbInfo;
import com.sytanix.hainan.bean.PxbStudyDetails;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.ScreenUtil;
import com.sytanix.hainan.utils.TimeUtil;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.utils.ToastUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns one PopupWindow and one AlertDialog for its whole life. Both are created in the constructor
 * and reused across show() calls, so the views keep the previous class's text and images until the
 * new responses overwrite them.
 */
public class PadPxDetailPopupWindow {
    /**
     * Must be an Activity. It is cast to Activity to read the real display size and to start the
     * scanner for a result, and it also backs the dialog, the inflaters and the Glide image loads.
     */
    private Context context;
    private PopupWindow popupWindow;
    private View mView;
    private RelativeLayout navigationBar, backRat;
    private LinearLayout signIn;
    /**
     * Banner image loaded by Glide in loadData, showing the pxbg drawable while loading and on
     * error.
     */
    private ImageView tabTop;
    private TextView pxName, pxSignedState, pxTarget, pxDate, pxEndTime, pxAddress, pxPlan, pxRequireSubject, pxSelectiveCourse,
        pxStudyDetails, pxExam, pxExperience, pxClassTopic, pxClassPhoto, pxSignedNum, submit;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout progress;
    private PxbInfo pxbInfo;
    /**
     * Enrolment state set by loadData: 0 means not enrolled and is also the initial value, 1 means
     * enrolled, and 2 means pending approval. A status string other than Join, UnJoin or UnAudit
     * leaves the previous value in place. The section handlers treat any value other than 0 and 2
     * as enrolled.
     */
    private int status;

    //=======================================dialog控件＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝
    private AlertDialog studyDialog;
    private View studyView;
    /**
     * Views inside the study-progress dialog layout. They are filled by loadStudySetails whether
     * or not the dialog is showing.
     */
    private TextView dialogSpecialCourse, dialogPxbTime, dialogaccount, dialogname, dialogMustCourse, dialogSelectCourse, dialogTaolun,
        dialogStudyXinde, dialogExamStatue, dialogOralTest, dialogPxbStatue, dialogDisses;
    /**
     * Last parsed study-progress response. It stays null until getStudyDetails succeeds.
     */
    private PxbStudyDetails pxbStudyDetails;

    /**
     * 横竖屏标志
     */
    private boolean isLandscape;

    /**
     * True when the last loaded details have TrainingStatus "Graduate". It blocks check-in, is
     * passed on to the exam and experience screens, and replaces the remaining-time text in the
     * study dialog.
     */
    private boolean isGraduate = false;

    /**
     * The order matters. isLandscape must be set first because createPopupWindow sizes the window
     * from it and initView shows or hides the back button from it. initListener runs last because
     * it attaches to the views that findViews binds inside initView.
     */
    public PadPxDetailPopupWindow(Context context) {
        this.context = context;
        isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        createPopupWindow();
        initView();
        initListener();
    }

    private void createPopupWindow() {
        popupWindow = new PopupWindow(context);
        mView = LayoutInflater.from(context).inflate(R.layout.activity_pad_px_detail, null);
        popupWindow.setContentView(mView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // In landscape the window takes 55% of the screen width, for example 2000 px gives 1100
        // px. In portrait it fills the width.
        int w = isLandscape ? (int) (ScreenUtil.getScreenWidth(context) * 0.55f) : LinearLayout.LayoutParams.MATCH_PARENT;
        int h = LinearLayout.LayoutParams.MATCH_PARENT;
        popupWindow.setWidth(w);
        // From API 17 the height is the real display height minus what
        // getNavigationBarHeightIfRoom returns, for example 1920 - 144 = 1776. Below API 17 it
        // stays MATCH_PARENT. The cast requires the context to be an Activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            h = dm.heightPixels - NavigationBarUtil.getNavigationBarHeightIfRoom(context);
        }
        popupWindow.setHeight(h);
        //动画
        popupWindow.setAnimationStyle(R.style.PadPxDetailAnimation);
        // With clipping off and the window placed at the very top in show(), the content can
        // extend under the status bar. initView offsets the navigation bar for exactly this
        // reason.
        popupWindow.setClippingEnabled(false);
    }

    private void initView() {
        findViews();
        // The bar's top margin is set to the status bar height, so its buttons sit below the
        // status bar rather than under it.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) navigationBar.getLayoutParams();
        params.topMargin = ScreenUtil.getStatusHeight(context);
        navigationBar.setLayoutParams(params);

        refreshLayout.setColorSchemeResources(R.color.colorPrimary);

        // 横屏的时候隐藏返回逻辑
        backRat.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
    }

    private void findViews() {
        navigationBar = (RelativeLayout) mView.findViewById(R.id.navigation_bar);
        backRat = (RelativeLayout) mView.findViewById(R.id.backRat);
        signIn = (LinearLayout) mView.findViewById(R.id.sign_in);
        tabTop = (ImageView) mView.findViewById(R.id.tab_top);
        pxName = (TextView) mView.findViewById(R.id.px_name);
        pxSignedState = (TextView) mView.findViewById(R.id.px_signed_state);
        pxTarget = (TextView) mView.findViewById(R.id.px_target);
        pxDate = (TextView) mView.findViewById(R.id.px_date);
        pxEndTime = (TextView) mView.findViewById(R.id.px_end_time);
        pxAddress = (TextView) mView.findViewById(R.id.px_address);
        pxPlan = (TextView) mView.findViewById(R.id.px_plan);
        pxRequireSubject = (TextView) mView.findViewById(R.id.px_require_subject);
        pxSelectiveCourse = (TextView) mView.findViewById(R.id.px_selective_course);
        pxStudyDetails = (TextView) mView.findViewById(R.id.px_study_details);
        pxExam = (TextView) mView.findViewById(R.id.px_exam);
        pxExperience = (TextView) mView.findViewById(R.id.px_experience);
        pxClassTopic = (TextView) mView.findViewById(R.id.px_class_topic);
        pxClassPhoto = (TextView) mView.findViewById(R.id.px_class_photo);
        pxSignedNum = (TextView) mView.findViewById(R.id.px_signed_num);
        submit = (TextView) mView.findViewById(R.id.submit);
        refreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.refreshLayout);
        progress = (RelativeLayout) mView.findViewById(R.id.progress);

        //initDialog
        studyDialog = new AlertDialog.Builder(context).create();
        studyView = LayoutInflater.from(context).inflate(R.layout.dialog_pxb_study, null);
        dialogSpecialCourse = (TextView) studyView.findViewById(R.id.dialog_special_course);
        dialogPxbTime = (TextView) studyView.findViewById(R.id.dialog_pxb_time);
        dialogaccount = (TextView) studyView.findViewById(R.id.dialog_account);
        dialogname = (TextView) studyView.findViewById(R.id.dialog_name);
        dialogMustCourse = (TextView) studyView.findViewById(R.id.dialog_must_course);
        dialogSelectCourse = (TextView) studyView.findViewById(R.id.dialog_select_course);
        dialogTaolun = (TextView) studyView.findViewById(R.id.dialog_taolun);
        dialogStudyXinde = (TextView) studyView.findViewById(R.id.dialog_study_xinde);
        dialogExamStatue = (TextView) studyView.findViewById(R.id.dialog_exam_statue);
        dialogOralTest = (TextView) studyView.findViewById(R.id.dialog_oral_test);
        dialogPxbStatue = (TextView) studyView.findViewById(R.id.dialog_pxb_statue);
        dialogDisses = (TextView) studyView.findViewById(R.id.dialog_disses);
    }

    private void initListener() {
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Check-in rules: a graduated class always refuses. Users whose roles string is
                // exactly "admin" or "classadmin" skip the enrolment check. Other users are
                // refused while status is 2 or 0. Passing starts the permission request, then a
                // single location request, then the QR scanner.
                if (isGraduate) {
                    ToastUtils.showShortToast("培训班已结业，不能进行该操作");
                } else {
                    if (User.getInstance().getRoles().equals("admin") || User.getInstance().getRoles().equals("classadmin")) {
                        // The flag is cleared before each attempt so only the location result of
                        // this attempt can open the scanner.
                        finishLocation = false;
                        checkLoationPer();
                    } else {
                        if (status == 2) {
                            ToastUtil.showToast("当前培训班报名审核中，暂不能签到或签退");
                        } else if (status == 0) {
                            ToastUtil.showToast("请先报名");
                        } else {
                            finishLocation = false;
                            checkLoationPer();
                        }
                    }
                }
            }
        });
        pxPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only plan text containing "http" opens the in-app web page. Any other text makes
                // the tap do nothing.
                String teachingPlan = pxbInfo.getTeachingPlan();
                if (teachingPlan.contains("http")) {
                    Intent intent = new Intent(context, InfoDetailActivity.class);
                    intent.putExtra("title", "培训计划");
                    intent.putExtra("url", pxbInfo.getTeachingPlan());
                    context.startActivity(intent);
                }
            }
        });
        pxRequireSubject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This gate is repeated by each section entry. Status 2 or 0 stops with a toast.
                // Users whose isAdminFlag is false are stopped when compareNowTime returns true
                // for the start date. Everyone is stopped when it returns false for the end date.
                // Both dates first pass through getStringFromDate, which yields an empty string
                // when the date cannot be parsed.
                if (status == 2) {
                    ToastUtil.showToast("培训班报名正在审核中");
                } else if (status == 0) {
                    ToastUtil.showToast("当前未报名该培训班");
                } else {
                    if (!User.getInstance().isAdminFlag()) {
                        String startDate = getStringFromDate(pxbInfo.getStartDate());
                        if (TimeUtil.compareNowTime(startDate)) {
                            ToastUtil.showToast("培训未开始");
                            return;
                        }
                    }
                    String endDate = getStringFromDate(pxbInfo.getEndDate());
                    if (!TimeUtil.compareNowTime(endDate)) {
                        ToastUtil.showToast("培训已结束");
                        return;
                    } else {
                        // The list screen receives the whole class object under "PX" and a title
                        // under "TITLE". The elective entry below uses the same activity with a
                        // different title.
                        Intent intent = new Intent(context, PadTypeCourseActivity.class);
                        intent.putExtra("TITLE", "必修课程");
                        intent.putExtra("PX", pxbInfo);
                        context.startActivity(intent);
                    }
                }
            }
        });
        pxSelectiveCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same gate as the required-course entry, then the same activity opens with the
                // elective title.
                if (status == 2) {
                    ToastUtil.showToast("培训班报名正在审核中");
                } else if (status == 0) {
                    ToastUtil.showToast("当前未报名该培训班");
                } else {
                    if (!User.getInstance().isAdminFlag()) {
                        String startDate = getStringFromDate(pxbInfo.getStartDate());
                        if (TimeUtil.compareNowTime(startDate)) {
                            ToastUtil.showToast("培训未开始");
                            return;
                        }
                    }

                    String endDate = getStringFromDate(pxbInfo.getEndDate());
                    if (!TimeUtil.compareNowTime(endDate)) {
                        ToastUtil.showToast("培训已结束");
                        return;
                    } else {
                        Intent intent = new Intent(context, PadTypeCourseActivity.class);
                        intent.putExtra("TITLE", "选修课程");
                        intent.putExtra("PX", pxbInfo);
                        context.startActivity(intent);
                    }
                }
            }
        });
        // Same gate, then the discussion list opens with the class object.
        pxClassTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (status == 2) {
                    ToastUtil.showToast("培训班报名正在审核中");
                } else if (status == 0) {
                    ToastUtil.showToast("当前未报名该培训班");
                } else {
                    if (!User.getInstance().isAdminFlag()) {
                        String startDate = getStringFromDate(pxbInfo.getStartDate());
                        if (TimeUtil.compareNowTime(startDate)) {
                            ToastUtil.showToast("培训未开始");
                            return;
                        }
                    }
                    String endDate = getStringFromDate(pxbInfo.getEndDate());
                    if (!TimeUtil.compareNowTime(endDate)) {
                        ToastUtil.showToast("培训已结束");
                        return;
                    } else {
                        Intent intent = new Intent(context, PadNoticeListActivity.class);
                        intent.putExtra("TITLE", "专题讨论");
                        intent.putExtra("PX", pxbInfo);
                        context.startActivity(intent);
                    }
                }
            }
        });
        // Same gate, then the class photo list opens with the class object.
        pxClassPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (status == 2) {
                    ToastUtil.showToast("培训班报名正在审核中");
                } else if (status == 0) {
                    ToastUtil.showToast("当前未报名该培训班");
                } else {
                    if (!User.getInstance().isAdminFlag()) {
                        String startDate = getStringFromDate(pxbInfo.getStartDate());
                        if (TimeUtil.compareNowTime(startDate)) {
                            ToastUtil.showToast("培训未开始");
                            return;
                        }
                    }
                    String endDate = getStringFromDate(pxbInfo.getEndDate());
                    if (!TimeUtil.compareNowTime(endDate)) {
                        ToastUtil.showToast("培训已结束");
                        return;
                    } else {
                        Intent intent = new Intent(context, PhotoListActivity.class);
                        intent.putExtra("TITLE", "班级相册");
                        intent.putExtra("PX", pxbInfo);
                        context.startActivity(intent);
                    }
                }
            }
        });
        // Same gate. The exam screen gets the id as a string under "ID" plus the isGraduate flag,
        // not the class object.
        pxExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (status == 2) {
                    ToastUtil.showToast("培训班报名正在审核中");
                } else if (status == 0) {
                    ToastUtil.showToast("当前未报名该培训班");
                } else {
                    if (!User.getInstance().isAdminFlag()) {
                        String startDate = getStringFromDate(pxbInfo.getStartDate());
                        if (TimeUtil.compareNowTime(startDate)) {
                            ToastUtil.showToast("培训未开始");
                            return;
                        }
                    }
                    String endDate = getStringFromDate(pxbInfo.getEndDate());
                    if (!TimeUtil.compareNowTime(endDate)) {
                        ToastUtil.showToast("培训已结束");
                        return;
                    } else {
                        Intent intent = new Intent(context, TrainingExamActivity.class);
                        intent.putExtra("ID", pxbInfo.getId() + "");
                        intent.putExtra("isGraduate", isGraduate);
                        context.startActivity(intent);
                    }
                }
            }
        });
        // Same gate. The experience list gets the id string, the class object and isGraduate.
        pxExperience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (status == 2) {
                    ToastUtil.showToast("培训班报名正在审核中");
                } else if (status == 0) {
                    ToastUtil.showToast("当前未报名该培训班");
                } else {
                    if (!User.getInstance().isAdminFlag()) {
                        String startDate = getStringFromDate(pxbInfo.getStartDate());
                        if (TimeUtil.compareNowTime(startDate)) {
                            ToastUtil.showToast("培训未开始");
                            return;
                        }
                    }
                    String endDate = getStringFromDate(pxbInfo.getEndDate());
                    if (!TimeUtil.compareNowTime(endDate)) {
                        ToastUtil.showToast("培训已结束");
                        return;
                    } else {
                        Intent intent = new Intent(context, ExperienceListActivity.class);
                        intent.putExtra("ID", pxbInfo.getId() + "");
                        intent.putExtra("PX", pxbInfo);
                        intent.putExtra("isGraduate", isGraduate);
                        context.startActivity(intent);
                    }
                }
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Status 0 enrols. Both 1 and 2 withdraw, so a request that is still pending
                // approval can be withdrawn too. Either request reloads the details on success,
                // and that reload updates status, the state badge and this button's text.
                if (status == 0) {
                    //未报名
                    sign(pxbInfo.getId() + "");
                } else if (status == 1) {
                    //取消报名
                    cancelSign(pxbInfo.getId() + "");
                } else {
                    cancelSign(pxbInfo.getId() + "");
                }
            }
        });
        // Closing the window stops the refresh spinner, hides the progress overlay and destroys
        // the location client. A check-in still waiting for its location result therefore ends
        // with the window.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                progress.setVisibility(View.GONE);
                if (mLocationClient != null) {
                    mLocationClient.onDestroy();
                }
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads only the class details. Study progress is requested
                // only from show().
                getTrainDetail(pxbInfo.getId() + "");
            }
        });

        pxStudyDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the other entries, only the start date is checked here. The progress
                // dialog therefore stays reachable after the class has ended.
                if (status == 2) {
                    ToastUtil.showToast("培训班报名正在审核中");
                } else if (status == 0) {
                    ToastUtil.showToast("当前未报名该培训班");
                } else {
                    if (!User.getInstance().isAdminFlag()) {
                        String startDate = getStringFromDate(pxbInfo.getStartDate());
                        if (TimeUtil.compareNowTime(startDate)) {
                            ToastUtil.showToast("培训未开始");
                            return;
                        }
                    }
                    toggleSpeedWindow(studyDialog, studyView);
                }
            }
        });
        dialogDisses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                studyDialog.dismiss();
            }
        });
    }

    /**
     * Shows the dialog with the given view and sizes it for the orientation at call time. Calling
     * it on a dialog that is already showing just reapplies content and size, which is how
     * changeSizeByOrientation reuses it. A null dialog is ignored.
     */
    private void toggleSpeedWindow(AlertDialog dialog, View view) {

        if (dialog == null) return;
        dialog.show();
        // The view is set after show(), so it replaces the content the AlertDialog installs when
        // it is first shown.
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true); //外部是否可点
        dialog.setCancelable(true);
        //控制宽度
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        int width;
        // Orientation is read again here instead of using the field, so the size always matches
        // the current configuration even if the field is stale.
        boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Landscape docks the dialog to the right at 55% of the screen width, for example 2000 px
        // gives 1100 px. Portrait centres it at 75%, for example 1080 px gives 810 px. The height
        // always wraps the content.
        if (isLandscape) {
            lp.gravity = Gravity.RIGHT;
            width = (int) (ScreenUtil.getScreenWidth(context) * 0.55);
        } else {
            lp.gravity = Gravity.CENTER;
            width = (int) (ScreenUtil.getScreenWidth(context) * 0.75);
        }
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().setBackgroundDrawableResource(R.color.white);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * The window is shown before pxbInfo is replaced, and the requests run 500 ms later on a
     * Handler bound to the calling thread's looper. This method must therefore be called on a
     * thread with a Looper, normally the main thread. info must not be null, because its id drives
     * both requests.
     */
    public void show(View anchor, PxbInfo info) {
        popupWindow.showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, 0, 0);
        this.pxbInfo = info;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The spinner is turned on by hand for this first load. Whichever response
                // callback arrives first turns it off.
                refreshLayout.setRefreshing(true);
                getTrainDetail(pxbInfo.getId() + "");
                getStudyDetails(pxbInfo.getId() + "");
            }
        }, 500);
    }

    /**
     * 获取详细信息
     */
    public void getTrainDetail(String id) {

        // The class id goes in the body, and the user's sign goes in the ASPXAUTH header. Because
        // of the string concatenation, a null sign is sent as the text "null".
        Map<String, String> params = new HashMap<>();
        params.put("Id", id);
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        HttpInfo info = HttpInfo.Builder().addParams(params).addHeads(heads)
            .setUrl("https://training.example/api/mobile/GetTrainingDetail?").setRequestType(HttpInfo.POST).build();
        OkHttpUtil.getDefault(this).doAsync(info, new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // Both outcomes stop the spinner. On failure the raw detail text is shown as a
                // toast.
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                String retDetail = info.getRetDetail();
                Log.e("getTrainDetail", retDetail);
                ToastUtil.showToast(retDetail);

            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                String retDetail = info.getRetDetail();
                Log.e("getTrainDetail", retDetail);
                try {
                    // The response must be a JSON object holding an object under "Data". If it
                    // does not, a JSONException is only printed and the views keep their previous
                    // content.
                    JSONObject jsonObject = new JSONObject(retDetail);
                    JSONObject Data = jsonObject.getJSONObject("Data");
                    PxbInfo px = JsonUitl.stringToObject(Data.toString(), PxbInfo.class);

                    loadData(px);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Replaces pxbInfo with the server copy, so later clicks and getPxbInfo use the fresh values.
     * A null object leaves everything unchanged.
     */
    private void loadData(PxbInfo px) {
        if (px != null) {
            this.pxbInfo = px;
            Glide.with(context).load(px.getImg()).error(R.mipmap.pxbg).placeholder(R.mipmap.pxbg).into(tabTop);
            // Any TrainingStatus other than "Graduate" clears the flag. A refresh can therefore
            // move a class back to not graduated.
            if (px.getTrainingStatus().equals("Graduate")) {
                isGraduate = true;
            } else {
                isGraduate = false;
            }
            pxName.setText(px.getName());
            pxTarget.setText(px.getTrainingObject());
            // Dates are shown as year-month-day only. Any value that fails to parse shows as an
            // empty part around the tilde.
            pxDate.setText(getnewStringFromDate(px.getStartDate()) + " ~ " + getnewStringFromDate(px.getEndDate()));
            pxEndTime.setText("截止于" + getnewStringFromDate(px.getSignEndDate()));
            pxAddress.setText(px.getAddress());
            pxSignedNum.setText("目前已有" + px.getUserCount() + "人报名");
            // The status strings are compared ignoring case. Each branch sets the numeric status,
            // the badge text and background, and the submit button's text together, so they never
            // disagree.
            if ("Join".equalsIgnoreCase(px.getStatus())) {
                status = 1;
                pxSignedState.setText("已报名");
                pxSignedState.setBackgroundResource(R.drawable.bg_pad_item_px_signed);
                submit.setText("取消报名");
            } else if ("UnJoin".equalsIgnoreCase(px.getStatus())) {
                status = 0;
                pxSignedState.setText("未报名");
                pxSignedState.setBackgroundResource(R.drawable.bg_pad_item_px_unsign);
                submit.setText("立即报名");
            } else if ("UnAudit".equalsIgnoreCase(px.getStatus())) {
                status = 2;
                pxSignedState.setText("审核中");
                pxSignedState.setBackgroundResource(R.drawable.bg_pad_item_px_auditing);
                submit.setText("取消报名");
            }

        }
    }


    /**
     * 将"yyyy-MM-dd HH:mm:ss"格式的时间字符串重新格式化，解析失败返回空串
     */
    private String getStringFromDate(String time) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(time);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parses the full date-time and drops the time-of-day part. It returns an empty string when
     * the text cannot be parsed.
     */
    private String getnewStringFromDate(String time) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(time);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            return format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    //报名
    public void sign(String id) {
        // A response type of 401 opens the logged-out dialog. Type 1 shows the server message and
        // reloads the details so status and the button follow. Any other type only shows the
        // message.
        Map<String, String> params = new HashMap<>();
        params.put("Id", id);

        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        HttpInfo info = HttpInfo.Builder().addHeads(heads).setUrl("https://training.example/api/mobile/UpdateTrainingStudentup?")
            .addParams(params).setRequestType(HttpInfo.POST).build();
        OkHttpUtil.getDefault(this).doAsync(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);

                // The response body is mapped straight to HttpResult. Its type code, not the HTTP
                // status, decides the branch.
                if (401 == httpResult.getType()) {
                    DialogShowUtils.showLoginOutDialog(context);
                } else {
                    if (httpResult.getType() == 1) {
                        ToastUtil.showToast(httpResult.getMessage());
                        getTrainDetail(pxbInfo.getId() + "");
                    } else {
                        ToastUtil.showToast(httpResult.getMessage());
                    }
                }

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });

    }

    //取消报名
    public void cancelSign(String id) {
        // Same response handling as sign. Only the request path differs.
        Map<String, String> params = new HashMap<>();
        params.put("Id", id);

        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        HttpInfo info = HttpInfo.Builder().addHeads(heads).setUrl("https://training.example/api/mobile/UpdateTrainingStudentdown?")
            .addParams(params).setRequestType(HttpInfo.POST).build();
        OkHttpUtil.getDefault(this).doAsync(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                if (401 == httpResult.getType()) {
                    DialogShowUtils.showLoginOutDialog(context);
                } else {
                    if (httpResult.getType() == 1) {
                        ToastUtil.showToast(httpResult.getMessage());
                        getTrainDetail(pxbInfo.getId() + "");
                    } else {
                        ToastUtil.showToast(httpResult.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });

    }

    /**
     * Request code passed with the scanner start. The scan result is delivered to the hosting
     * Activity's onActivityResult with this code.
     */
    public static final int SCANNIN_GREQUEST_CODE = 1;

    /**
     * Asks for both coarse and fine location. initLocation runs whenever onGranted is called,
     * whatever its all argument says. A denial shows a long toast and ends the check-in attempt.
     */
    private void checkLoationPer() {
        XXPermissions.with(context).permission(Permission.ACCESS_COARSE_LOCATION).permission(Permission.ACCESS_FINE_LOCATION).request(
            new OnPermissionCallback() {

                @Override
                public void onGranted(List<String> permissions, boolean all) {
                    initLocation();
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                    ToastUtils.showLongToast("你已拒绝定位权限，无法使用签到功能，如需开启，请前往手机设置界面打开定位权限");
                }
            });
    }

    private MyAMapLocationListener mAMapLocationListener;
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Coordinates of the last successful location result. They stay 0 until one arrives and are
     * exposed through getLatitude and getLongitude.
     */
    private double latitude = 0, longitude = 0;
    /**
     * Time of the last successful location result, formatted as yyyy-MM-dd HH:mm:ss.
     */
    private String time = "";
    /**
     * Cleared by each sign-in tap, set when a location result succeeds, and cleared again once the
     * scanner has been opened.
     */
    private boolean finishLocation;

    /**
     * 初始化定位参数
     */
    private void initLocation() {
        // The overlay stays visible until the listener receives a non-null result, or until the
        // window is dismissed.
        progress.setVisibility(View.VISIBLE);
        // The application context is used so the client does not hold on to the Activity. The
        // client is created again on every sign-in tap, after the previous one is destroyed; the
        // last one is destroyed when the panel is dismissed.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(MyApplication.getContext());
        mAMapLocationListener = new MyAMapLocationListener();
        mLocationClient.setLocationListener(mAMapLocationListener);
        mLocationOption = new AMapLocationClientOption();
        // Configured for a single location request in battery-saving mode. Each sign-in tap
        // therefore produces at most one scanner launch.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }


    /**
     * Asks for the camera permission, then starts the scanner through the Activity so its result
     * returns there. The cast requires an Activity context. A denial shows a long toast and
     * nothing else.
     */
    private void goToScanner() {
        XXPermissions.with(context).permission(Permission.CAMERA).request(new OnPermissionCallback() {

            @Override
            public void onGranted(List<String> permissions, boolean all) {

                Intent intent = new Intent();
                intent.setClass(context, ScsnnerQrActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing scanner instance to the top instead
                // of stacking a second one above other screens.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityCompat.startActivityForResult((Activity) context, intent, SCANNIN_GREQUEST_CODE, null);
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                ToastUtils.showLongToast("你已拒绝相机权限，无法使用签到功能，如需开启，请前往手机设置界面打开相机权限");
            }
        });
    }

    /**
     * Any non-null result hides the progress overlay. Only error code 0 stores the coordinates and
     * time and opens the scanner. Other codes are logged with their error info, and the check-in
     * attempt ends there.
     */
    class MyAMapLocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                progress.setVisibility(View.GONE);
                if (aMapLocation.getErrorCode() == 0) {
                    latitude = aMapLocation.getLatitude();
                    longitude = aMapLocation.getLongitude();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//定位时间
                    Date date = new Date(aMapLocation.getTime());
                    time = df.format(date);
                    Log.e("高德经纬度信息：", aMapLocation.getLatitude() + "-->" + aMapLocation.getLongitude());
                    // The scanner opens once for this result, and the flag is back to false
                    // afterwards, ready for the next tap.
                    finishLocation = true;
                    if (finishLocation) {
                        goToScanner();
                        finishLocation = false;
                    }

                } else {
                    //定位失败
                    Log.e("AmapError", "location Error, ErrCode:" + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
                }
            }
        }
    }

    /**
     * 签到
     *
     * @param trainingId
     * @param longitude
     * @param latitude
     */
    public void TrainIn(int trainingId, double longitude, double latitude) {
        Map<String, String> params = new HashMap<>();
        params.put("TrainingId", trainingId + "");
        params.put("SignType", "Other");
        params.put("Longitude", longitude + "");
        params.put("Latitude", latitude + "");

        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        HttpInfo info = HttpInfo.Builder().addHeads(heads).setUrl("https://training.example/api/mobile/TrainingSignIn?")
            .addParams(params).setRequestType(HttpInfo.POST).build();
        OkHttpUtil.getDefault(this).doAsync(info, new Callback() {


            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {

                HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                LogUtils.e("TrainIn", httpResult.getMessage());
                if (401 == httpResult.getType()) {
                    DialogShowUtils.showLoginOutDialog(context);
                } else {
                    if (httpResult.getType() == 1) {
                        // On type 1 the reply's Data.SignType chooses the toast: AMIn and PMIn
                        // show check-in success, AMOut and PMOut show check-out success, and any
                        // other value shows nothing. A missing Data or SignType throws
                        // JSONException out of onSuccess, which declares Exception.
                        JSONObject jsonObject = new JSONObject(info.getRetDetail());
                        JSONObject object = jsonObject.getJSONObject("Data");
                        String signType = object.getString("SignType");
                        if (signType.equals("AMIn")) {
                            ToastUtil.showToast("签到成功");
                        } else if (signType.equals("AMOut")) {
                            ToastUtil.showToast("签退成功");
                        } else if (signType.equals("PMIn")) {
                            ToastUtil.showToast("签到成功");
                        } else if (signType.equals("PMOut")) {
                            ToastUtil.showToast("签退成功");
                        }
                    } else {
                        ToastUtil.showToast(httpResult.getMessage());
                    }
                }

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                ToastUtil.showToast(info.getRetDetail());
                LogUtils.e("TrainIn", info.getRetDetail());
            }
        });
    }

    /**
     * 方向改变，控件大小改变
     */
    public void changeSizeByOrientation() {
        // Recomputes the orientation flag, the height and the width the same way createPopupWindow
        // does. The one difference is that portrait uses the screen width in pixels instead of
        // MATCH_PARENT. update() resizes the already showing window in place.
        Log.d("TAG", "changeSizeByOrientation: " + context.getResources().getConfiguration().orientation);
        if (popupWindow != null) {
            isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            int h = LinearLayout.LayoutParams.MATCH_PARENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                h = dm.heightPixels - NavigationBarUtil.getNavigationBarHeightIfRoom(context);
            }

            popupWindow.update(
                isLandscape ? (int) (ScreenUtil.getScreenWidth(context) * 0.55f) : ScreenUtil.getScreenWidth(context),
                h
            );
            // The back button is hidden in landscape, matching initView, because the window is
            // then a side panel.
            backRat.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        }
        // A visible study dialog is re-laid out for the new orientation. A hidden one is sized the
        // next time it opens.
        if (studyDialog.isShowing()) {//控制宽度
            toggleSpeedWindow(studyDialog, studyView);
        }
    }

    /**
     * Returns the class passed to show(), or the copy last loaded from the server. It is null
     * before the first show().
     */
    public PxbInfo getPxbInfo() {
        return pxbInfo;
    }

    //================================学习详情===============================================
    public void getStudyDetails(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("Id", id);
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        HttpInfo info = HttpInfo.Builder().addParams(params).addHeads(heads)
            .setUrl("https://training.example/api/mobile/ClassInformation?").setRequestType(HttpInfo.POST).build();
        OkHttpUtil.getDefault(this).doAsync(info, new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                String retDetail = info.getRetDetail();
                ToastUtil.showToast(retDetail);
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {

                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                String retDetail = info.getRetDetail();
                Log.e("getStudyDetails", retDetail);
                try {
                    JSONObject jsonObject = new JSONObject(retDetail);
                    JSONObject Data = jsonObject.getJSONObject("Data");
                    // The parsed progress is kept in the field before filling the dialog. A
                    // JSONException leaves the previous progress and the dialog text untouched.
                    pxbStudyDetails = JsonUitl.stringToObject(Data.toString(), PxbStudyDetails.class);
                    loadStudySetails(pxbStudyDetails);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills the dialog views even while the dialog is hidden, so opening it later shows the latest
     * data. getModel() must be present in the response.
     */
    private void loadStudySetails(PxbStudyDetails pxbStudyDetails) {
        if (pxbStudyDetails != null && studyDialog != null) {
            String remainingTime = pxbStudyDetails.getModel().getRemainingTime();
            if (null != remainingTime && !"".equals(remainingTime)) {
                dialogPxbTime.setText("班级还有【" + remainingTime + "】结束");
            } else {
                dialogPxbTime.setText("班级还有【0天】结束");
            }
            // isGraduate comes from the details response, which is requested at the same time. If
            // progress arrives first, the flag still holds whatever loadData last set, or false
            // before any details have loaded.
            if (isGraduate) {
                dialogPxbTime.setText("班级已结束");
            }
            dialogaccount.setText(User.getInstance().getUserAccount() + "");
            dialogname.setText(User.getInstance().getUserName() + "");
            // Each credit row reads finished | needed, for example "12 | 30" for 12 of 30 required
            // credits.
            dialogMustCourse.setText(
                pxbStudyDetails.getModel().getFinishRequiredCredit() + " | " + pxbStudyDetails.getModel().getNeedRequiredCredit());
            dialogSelectCourse.setText(
                pxbStudyDetails.getModel().getFinishElectiveCredit() + " | " + pxbStudyDetails.getModel().getNeedElectiveCredit());
            dialogTaolun.setText(
                pxbStudyDetails.getModel().getFinishCommentCredit() + " | " + pxbStudyDetails.getModel().getNeedCommentCredit());
            dialogStudyXinde.setText(
                pxbStudyDetails.getModel().getFinishPaperCredit() + " | " + pxbStudyDetails.getModel().getNeedPaperCredit());
            dialogExamStatue.setText(
                pxbStudyDetails.getModel().getFinishExamCredit() + " | " + pxbStudyDetails.getModel().getNeedExamCredit());
            dialogOralTest.setText(
                pxbStudyDetails.getModel().getFinishLanguageCredit() + " | " + pxbStudyDetails.getModel().getNeedLanguageCredit());
            dialogPxbStatue.setText(pxbStudyDetails.getPassStatus() + "");
            dialogSpecialCourse.setText(
                pxbStudyDetails.getModel().getFinishTrainingSumCredit() + " | " + pxbStudyDetails.getModel().getNeedTrainingSumCredit());
            //设置高亮
            String str = dialogPxbTime.getText().toString();
            // 文本过短（如"班级已结束"）时无可高亮区间
            if (str.length() - 2 > 4) {
                SpannableString spannableString = new SpannableString(str);
                ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.colorPrimaryDark));
                // The span runs from index 4 to length minus 2 and covers the bracketed remaining
                // time. For example, "班级还有【3天】结束" is 10 characters long, so indices 4 to 8 color
                // "【3天】".
                spannableString.setSpan(span, 4, str.length() - 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                dialogPxbTime.setText(spannableString);
            }
        }
    }

    /**
     * Latitude of the last successful location result, or 0 if none has arrived.
     */
    public double getLatitude() {
        return latitude;
    }

    /**
     * Longitude of the last successful location result, or 0 if none has arrived.
     */
    public double getLongitude() {
        return longitude;
    }

    /**
     * Reports whether the popup window is currently on screen. The study dialog is not considered.
     */
    public boolean isShow() {
        return popupWindow.isShowing();
    }

}
