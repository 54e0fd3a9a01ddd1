/*
 * Shows one training class's details, lets the user join or leave it, opens its course,
 * discussion, photo, exam and experience screens, and runs a sign-in that needs a location fix
 * plus a QR scan. onCreate reads the PxbInfo passed as "trainInfo", wires the views and starts two
 * async requests. The training-detail reply goes through loadData, which fills the header and sets
 * the shared status and isGraduate fields. The class study summary fills a prebuilt dialog. Every
 * click gate reads status, isGraduate and the pxbInfo field, so each tap reflects the last
 * successful detail load. Sign-in runs in this order: location permission, one-shot fix, camera
 * permission, QR scan, then onActivityResult posts the sign-in with the stored coordinates.
 */
package com.sytanix.hainan.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.MyApplication;
import com.sytanix.hainan.R;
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
import com.sytanix.hainan.utils.Utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PxDetailActivity extends BaseActivity {
    /**
     * Request code used by goToScanner to launch the scanner and matched by onActivityResult to
     * pick up the scan result.
     */
    public static final int SCANNIN_GREQUEST_CODE = 1;
    private RelativeLayout backRat;
    private TextView pxName;
    private TextView pxSignedState;
    private TextView pxTarget;
    private TextView pxDate;
    private TextView pxEndTime;
    private TextView pxAddress;
    private TextView pxPlan;
    private TextView pxRequireSubject;
    private TextView pxSelectiveCourse;
    private TextView pxStudyDetails;
    private TextView pxExam;
    private TextView pxExperience;
    private TextView pxClassTopic;
    private TextView pxClassPhoto;
    private TextView submit;
    private TextView pxSignedNum;
    private PxbInfo pxbInfo;
    private PxbStudyDetails pxbStudyDetails;
    /**
     * 0 means not joined and is also the value before the first load, 1 means joined, 2 means
     * waiting for review. Only loadData sets it, from the Status text "UnJoin", "Join" or
     * "UnAudit".
     */
    private int status;//报名状态
    private View studyView;
    /**
     * Created once in findViews and reused on every open. toggleSpeedWindow gives it studyView as
     * content each time it is shown.
     */
    private AlertDialog studyDialog;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout progress;
    private TextView dialogSpecialCourse;
    private TextView dialogPxbTime;
    private TextView dialogaccount;
    private TextView dialogname;
    private TextView dialogOralTest;
    private TextView dialogMustCourse;
    private TextView dialogSelectCourse;
    private TextView dialogTaolun;
    private TextView dialogStudyXinde;
    private TextView dialogExamStatue;
    private TextView dialogPxbStatue;
    private TextView dialogDisses;
    private LinearLayout signIn;///签到
    private ImageView tabTop;//头图
    /**
     * Set by loadData when TrainingStatus is "Graduate". It blocks sign-in, is passed on to the
     * exam screen and changes the time line in the study dialog.
     */
    private boolean isGraduate = false;//是否结业
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    private MyAMapLocationListener mAMapLocationListener;
    /**
     * Overwritten by every successful fix. The scan that leads to TrainIn is only launched right
     * after such a fix, so the values sent come from a real fix.
     */
    private double latitude = 0;//纬度值
    private double longitude = 0;//经度值
    /**
     * Fix time formatted as yyyy-MM-dd HH:mm:ss. Written by the location listener.
     */
    private String time = "";//时间
    /**
     * Reset to false before each location request. The listener sets it to true and back to false
     * around the scanner launch.
     */
    private boolean finishLocation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pxdetail);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //21表示5.0
            //设置透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            Log.e("sx", "点击0");
        } else {
            Log.e("sx", "点击1");
            //设置透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // This is dereferenced at once below, so the launching screen must put a PxbInfo under
        // "trainInfo" or onCreate throws. loadData later replaces it with the server copy.
        pxbInfo = getIntent().getParcelableExtra("trainInfo");
        initView();
        initListener();
        // The spinner is started by hand because the first load is not a pull gesture. Whichever
        // of the two requests answers first turns it off.
        refreshLayout.setRefreshing(true);
        // Both requests run in parallel with no ordering between their callbacks.
        getTrainDetail(pxbInfo.getId() + "");
        getStudyDetails(pxbInfo.getId() + "");
    }

    private void initView() {
        findViews();
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
    }

    private void findViews() {
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        signIn = (LinearLayout) findViewById(R.id.sign_in);
        tabTop = (ImageView) findViewById(R.id.tab_top);
        pxName = (TextView) findViewById(R.id.px_name);
        pxSignedState = (TextView) findViewById(R.id.px_signed_state);
        pxTarget = (TextView) findViewById(R.id.px_target);
        pxDate = (TextView) findViewById(R.id.px_date);
        pxEndTime = (TextView) findViewById(R.id.px_end_time);
        pxAddress = (TextView) findViewById(R.id.px_address);
        pxPlan = (TextView) findViewById(R.id.px_plan);
        pxRequireSubject = (TextView) findViewById(R.id.px_require_subject);
        pxSelectiveCourse = (TextView) findViewById(R.id.px_selective_course);
        pxStudyDetails = (TextView) findViewById(R.id.px_study_details);
        pxExam = (TextView) findViewById(R.id.px_exam);
        pxExperience = (TextView) findViewById(R.id.px_experience);
        pxClassTopic = (TextView) findViewById(R.id.px_class_topic);
        pxClassPhoto = (TextView) findViewById(R.id.px_class_photo);
        pxSignedNum = (TextView) findViewById(R.id.px_signed_num);
        submit = (TextView) findViewById(R.id.submit);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        progress = (RelativeLayout) findViewById(R.id.progress);
        // Built with no content. Setting studyView here would not stick, so toggleSpeedWindow
        // installs it after show().
        studyDialog = new AlertDialog.Builder(this).create();
        // Inflated with a null parent, so the dialog layout's root layout_ attributes are not
        // applied. The dialog window's size is set by hand in toggleSpeedWindow instead.
        studyView = LayoutInflater.from(PxDetailActivity.this).inflate(
                R.layout.dialog_pxb_study, null);
        dialogSpecialCourse = (TextView) studyView.findViewById(R.id.dialog_special_course);//专业课程
        dialogPxbTime = (TextView) studyView.findViewById(R.id.dialog_pxb_time);//班级时间
        dialogaccount = (TextView) studyView.findViewById(R.id.dialog_account);//用户账号
        dialogname = (TextView) studyView.findViewById(R.id.dialog_name);//用户名字
        dialogOralTest = (TextView) studyView.findViewById(R.id.dialog_oral_test);//口语测试
        dialogMustCourse = (TextView) studyView.findViewById(R.id.dialog_must_course);//学习学时必修课程
        dialogSelectCourse = (TextView) studyView.findViewById(R.id.dialog_select_course);//选修课程
        dialogTaolun = (TextView) studyView.findViewById(R.id.dialog_taolun);//研讨发言
        dialogStudyXinde = (TextView) studyView.findViewById(R.id.dialog_study_xinde);//成果提交
        dialogExamStatue = (TextView) studyView.findViewById(R.id.dialog_exam_statue);//测试成绩
        dialogPxbStatue = (TextView) studyView.findViewById(R.id.dialog_pxb_statue);//班级状态
        dialogDisses = (TextView) studyView.findViewById(R.id.dialog_disses);//关闭弹视图
    }

    private void initListener() {
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Checks run in order. A graduated class blocks everyone. The admin and classadmin roles
        // then go straight to location without any join check. Everyone else must have status 1,
        // because 2 and 0 each get their own message.
        signIn.setOnClickListener(new View.OnClickListener() {//签到
            @Override
            public void onClick(View view) {
                if (isGraduate) {
                    ToastUtils.showShortToast("培训班已结业，不能进行该操作");
                    return;
                } else if (User.getInstance().getRoles().equals("admin") || User.getInstance().getRoles().equals("classadmin")) {
                    // Cleared before each attempt so the listener starts from a known state.
                    finishLocation = false;
                    checkLoationPer();
                    return;
                } else if (status == 2) {
                    ToastUtil.showToast("当前培训班报名审核中，暂不能签到或签退");
                    return;
                } else if (status == 0) {
                    ToastUtil.showToast("请先报名");
                    return;
                } else {
                    finishLocation = false;
                    checkLoationPer();
                }

            }
        });
        pxPlan.setOnClickListener(new View.OnClickListener() {//培训计划
            @Override
            public void onClick(View view) {
                // Only plan text containing "http" is treated as a page to open in
                // InfoDetailActivity. Any other text makes the tap do nothing.
                if (pxbInfo.getTeachingPlan().contains("http")) {
                    Intent intent = new Intent(PxDetailActivity.this, InfoDetailActivity.class);
                    intent.putExtra("title", "培训计划");
                    intent.putExtra("url", pxbInfo.getTeachingPlan());
                    startActivity(intent);
                }
            }
        });
        pxRequireSubject.setOnClickListener(new View.OnClickListener() {//必修课程
            @Override
            public void onClick(View view) {
                // Unlike sign-in, this gate checks status first for every role, admins included.
                if (status == 2) {
                    ToastUtil.showToast("培训班报名正在审核中");
                    return;
                } else if (status == 0) {
                    ToastUtil.showToast("当前未报名该培训班");
                    return;
                } else if (!User.getInstance().isAdminFlag() && TimeUtil.compareNowTime(getnewStringFromDate(pxbInfo.getStartDate()))) {
                    ToastUtil.showToast("培训未开始");
                    return;
                } else if (!TimeUtil.compareNowTime(getnewStringFromDate(pxbInfo.getEndDate()))) {
                    ToastUtil.showToast("培训已结束");
                } else {
                    Intent intent = new Intent(PxDetailActivity.this, TypeCourseActivity.class);
                    intent.putExtra("TITLE", "必修课程");
                    intent.putExtra("PX", pxbInfo);
                    startActivity(intent);
                }
            }
        });
        pxSelectiveCourse.setOnClickListener(new View.OnClickListener() {//选修课程
            @Override
            public void onClick(View view) {
                // Same gate order as required courses. Only the title passed to TypeCourseActivity
                // differs.
                if (status == 2) {
                    ToastUtil.showToast("培训班报名正在审核中");
                    return;
                } else if (status == 0) {
                    ToastUtil.showToast("当前未报名该培训班");
                    return;
                } else if (!User.getInstance().isAdminFlag() && TimeUtil.compareNowTime(getnewStringFromDate(pxbInfo.getStartDate()))) {
                    ToastUtil.showToast("培训未开始");
                    return;
                } else if (!TimeUtil.compareNowTime(getnewStringFromDate(pxbInfo.getEndDate()))) {
                    ToastUtil.showToast("培训已结束");
                } else {
                    Intent intent = new Intent(PxDetailActivity.this, TypeCourseActivity.class);
                    intent.putExtra("TITLE", "选修课程");
                    intent.putExtra("PX", pxbInfo);
                    startActivity(intent);
                }
            }
        });
        // The first two branches have no return, but the else-if chain still ends the handler
        // after any single toast.
        pxClassTopic.setOnClickListener(new View.OnClickListener() {//专题讨论
            @Override
            public void onClick(View view) {
                if (status == 2) {
                    ToastUtil.showToast("培训班报名正在审核中");
                } else if (status == 0) {
                    ToastUtil.showToast("当前未报名该培训班");
                } else if (!User.getInstance().isAdminFlag() && TimeUtil.compareNowTime(getnewStringFromDate(pxbInfo.getStartDate()))) {
                    ToastUtil.showToast("培训未开始");
                    return;
                } else if (!TimeUtil.compareNowTime(getnewStringFromDate(pxbInfo.getEndDate()))) {
                    ToastUtil.showToast("培训已结束");
                } else {
                    Intent intent = new Intent(PxDetailActivity.this, NoticeListActivity.class);
                    intent.putExtra("TITLE", "专题讨论");
                    intent.putExtra("PX", pxbInfo);
                    startActivity(intent);
                }

            }
        });
        pxClassPhoto.setOnClickListener(new View.OnClickListener() {//班级相册
            @Override
            public void onClick(View view) {
                if (status == 2) {
                    ToastUtil.showToast("培训班报名正在审核中");
                    return;
                } else if (status == 0) {
                    ToastUtil.showToast("当前未报名该培训班");
                    return;
                } else if (!User.getInstance().isAdminFlag() && TimeUtil.compareNowTime(getnewStringFromDate(pxbInfo.getStartDate()))) {
                    ToastUtil.showToast("培训未开始");
                    return;
                } else if (!TimeUtil.compareNowTime(getnewStringFromDate(pxbInfo.getEndDate()))) {
                    ToastUtil.showToast("培训已结束");
                } else {
                    Intent intent = new Intent(PxDetailActivity.this, PhotoListActivity.class);
                    intent.putExtra("TITLE", "班级相册");
                    intent.putExtra("PX", pxbInfo);
                    startActivity(intent);
                }
            }
        });
        // Same gates, but the exam screen receives the id as a string and the isGraduate flag
        // instead of the whole PxbInfo.
        pxExam.setOnClickListener(new View.OnClickListener() {//测试
            @Override
            public void onClick(View view) {
                if (status == 2) {
                    ToastUtil.showToast("培训班报名正在审核中");
                    return;
                } else if (status == 0) {
                    ToastUtil.showToast("当前未报名该培训班");
                    return;
                } else if (!User.getInstance().isAdminFlag() && TimeUtil.compareNowTime(getnewStringFromDate(pxbInfo.getStartDate()))) {
                    ToastUtil.showToast("培训未开始");
                    return;
                } else if (!TimeUtil.compareNowTime(getnewStringFromDate(pxbInfo.getEndDate()))) {
                    ToastUtil.showToast("培训已结束");
                } else {
                    Intent intent = new Intent(PxDetailActivity.this, TrainingExamActivity.class);
                    intent.putExtra("ID", pxbInfo.getId() + "");
                    intent.putExtra("isGraduate", isGraduate);
                    startActivity(intent);
                }

            }
        });
        // Same gates. Opens ExperienceListActivity with the PxbInfo as "PX".
        pxExperience.setOnClickListener(new View.OnClickListener() {//学习心得
            @Override
            public void onClick(View view) {
                if (status == 2) {
                    ToastUtil.showToast("培训班报名正在审核中");
                    return;
                } else if (status == 0) {
                    ToastUtil.showToast("当前未报名该培训班");
                    return;
                } else if (!User.getInstance().isAdminFlag() && TimeUtil.compareNowTime(getnewStringFromDate(pxbInfo.getStartDate()))) {
                    ToastUtil.showToast("培训未开始");
                    return;
                } else if (!TimeUtil.compareNowTime(getnewStringFromDate(pxbInfo.getEndDate()))) {
                    ToastUtil.showToast("培训已结束");
                } else {
                    Intent intent = new Intent(PxDetailActivity.this, ExperienceListActivity.class);
                    intent.putExtra("TITLE", "学习心得");
                    intent.putExtra("PX", pxbInfo);
                    startActivity(intent);
                }

            }
        });
        // Only status 0 joins. Both 1 and 2 send the leave request, so a pending application can
        // be withdrawn as well.
        submit.setOnClickListener(new View.OnClickListener() {//立即报名取消报名
            @Override
            public void onClick(View view) {
                if (status == 0) {
                    sign(pxbInfo.getId() + "");
                } else if (status == 1) {
                    cancelSign(pxbInfo.getId() + "");
                } else {
                    cancelSign(pxbInfo.getId() + "");
                }
            }
        });
        // A pull reloads only the training detail. The study dialog keeps the data fetched in
        // onCreate.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTrainDetail(pxbInfo.getId() + "");
            }
        });
        // This gate has no end-date check, so the study summary can still be opened after the
        // training ends.
        pxStudyDetails.setOnClickListener(new View.OnClickListener() {//学习详情
            @Override
            public void onClick(View view) {
                if (status == 2) {
                    ToastUtil.showToast("培训班报名正在审核中");
                    return;
                } else if (status == 0) {
                    ToastUtil.showToast("当前未报名该培训班");
                    return;
                } else if (!User.getInstance().isAdminFlag() && TimeUtil.compareNowTime(getnewStringFromDate(pxbInfo.getStartDate()))) {
                    ToastUtil.showToast("培训未开始");
                    return;
                } else {
                    toggleSpeedWindow(studyDialog, studyView);
                }
            }
        });
        // The close control lives inside studyView, which is why it is found through that view.
        dialogDisses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                studyDialog.dismiss();
            }
        });


    }

    /**
     * Asks for coarse and fine location together. onGranted starts location without looking at the
     * all flag. A denial only shows a toast, so the user has to tap sign-in again after changing
     * settings.
     */
    private void checkLoationPer() {
        XXPermissions.with(this)
                .permission(Permission.ACCESS_COARSE_LOCATION)
                .permission(Permission.ACCESS_FINE_LOCATION)
                .request(new OnPermissionCallback() {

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

    /**
     * show() must come before setContentView, because AlertDialog builds its own content when
     * first shown and would overwrite a view set earlier. Window attributes are then applied to
     * the live window. For example, a 1080-pixel-wide screen gives (int)(1080 * 0.75) = 810 pixels
     * width.
     */
    private void toggleSpeedWindow(AlertDialog alertDialog, View layout) {
        if (alertDialog == null) {
            return;
        }
        alertDialog.show();
        alertDialog.setContentView(layout);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        // The attributes object is read from the window, changed, then written back with
        // setAttributes. Changing it alone does not resize the dialog.
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        int screenWidth = ScreenUtil.getScreenWidth(this);
        int tempWidth = (int) (screenWidth * 0.75);
        lp.gravity = Gravity.CENTER;
        //设置dialog宽度为屏幕的3/4
        lp.width = tempWidth;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        //调节灰色背景透明度[0-1]
        lp.dimAmount = 0f;
        alertDialog.getWindow().setAttributes(lp);
        alertDialog.getWindow().setBackgroundDrawableResource(R.color.white);
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

    }

    /**
     * Sends the class id as "Id" with the session sign as the ASPXAUTH header. The reply's Data
     * object becomes the new pxbInfo. Both outcomes stop the refresh spinner so a pull never stays
     * stuck.
     */
    public void getTrainDetail(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("Id", id);
        Map<String, String> heads = new HashMap<>();
        // String concatenation turns a null sign into the text "null" rather than failing.
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder()
                        .addParams(params)
                        .addHeads(heads)
                        .setUrl("https://www.training-portal.example/api/mobile/GetTrainingDetail?").setRequestType(HttpInfo.POST).build(),
                new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // The null check guards callbacks that may arrive while the view is being
                        // torn down. isRefreshing avoids a redundant reset.
                        if (refreshLayout != null) {
                            if (refreshLayout.isRefreshing())
                                refreshLayout.setRefreshing(false);
                        }
                        String error = info.getRetDetail();
                        Log.e("getTrainDetail", error);
                        // The raw reply detail is shown to the user as the error text.
                        ToastUtil.showToast(error);
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException {
                        if (refreshLayout != null) {
                            if (refreshLayout.isRefreshing())
                                refreshLayout.setRefreshing(false);
                        }
                        String json = info.getRetDetail();
                        Log.e("getTrainDetail", json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // A reply without a Data object throws JSONException, which is only
                            // printed, leaving the screen as it was. The local variable shadows
                            // the field until loadData copies it over.
                            PxbInfo pxbInfo = JsonUitl.stringToObject(jsonObject.getJSONObject("Data").toString(), PxbInfo.class);
                            loadData(pxbInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * A null result is ignored, so the previous pxbInfo, status and texts stay in place.
     */
    private void loadData(PxbInfo pxbInfo) {
        if (pxbInfo != null) {
            // Replaces the intent copy so later taps use the server's dates, status and plan.
            this.pxbInfo = pxbInfo;
            Glide.with(this)
                    .load(pxbInfo.getImg())
                    .error(R.mipmap.pxbg)
                    .placeholder(R.mipmap.pxbg)
                    .into(tabTop);
            // isGraduate follows this exact text on every load, so a class can also return to not
            // graduated.
            if (pxbInfo.getTrainingStatus().equals("Graduate")) {
                isGraduate = true;
            } else {
                isGraduate = false;
            }
            pxName.setText(pxbInfo.getName());
            pxTarget.setText(pxbInfo.getTrainingObject());
            // If either date fails to parse it shows as an empty string, for example giving just "
            // ~ ".
            pxDate.setText(getStringFromDate(pxbInfo.getStartDate())
                    + " ~ " + getStringFromDate(pxbInfo.getEndDate()));
            pxEndTime.setText("截止于" + getStringFromDate(pxbInfo.getSignEndDate()));
            pxAddress.setText(pxbInfo.getAddress());
            pxSignedNum.setText("目前已有" + pxbInfo.getUserCount() + "人报名");
            // The literal is the receiver, so a null Status matches no branch. A value outside the
            // three branches likewise leaves status, badge and button text unchanged.
            if ("Join".equalsIgnoreCase(pxbInfo.getStatus())) {
                status = 1;
                pxSignedState.setText("已报名");
                pxSignedState.setBackgroundResource(R.drawable.bg_pad_item_px_signed);
                submit.setText("取消报名");
            } else if ("UnJoin".equalsIgnoreCase(pxbInfo.getStatus())) {
                status = 0;
                pxSignedState.setText("未报名");
                pxSignedState.setBackgroundResource(R.drawable.bg_pad_item_px_unsign);
                submit.setText("立即报名");
            } else if ("UnAudit".equalsIgnoreCase(pxbInfo.getStatus())) {
                status = 2;
                pxSignedState.setText("审核中");
                pxSignedState.setBackgroundResource(R.drawable.bg_pad_item_px_auditing);
                submit.setText("取消报名");
            }
        }

    }

    /**
     * Parses and re-formats with the same pattern so the comparison gets a normalised string. The
     * default lenient parser rolls out-of-range fields forward, for example hour 25 becomes hour
     * 01 of the next day. Any ParseException yields an empty string.
     */
    private String getnewStringFromDate(String startDate) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = simpleDateFormat.parse(startDate);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Keeps only the yyyy-MM-dd part of a full timestamp for display. Returns an empty string when
     * parsing fails.
     */
    private String getStringFromDate(String startDate) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = simpleDateFormat.parse(startDate);
            return new SimpleDateFormat("yyyy-MM-dd").format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Join request for class id. On success the detail is reloaded, so status, badge and button
     * text come from the server rather than being flipped locally.
     */
    public void sign(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("Id", id);
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder()
                        .addHeads(heads)
                        .setUrl("https://www.training-portal.example/api/mobile/UpdateTrainingStudentup?").addParams(params).setRequestType(HttpInfo.POST)
                        .build(),
                new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {

                        // Type 401 opens the logged-out dialog and stops. Type 1 counts as
                        // success. Any other type just shows the server message.
                        HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                        if (401 == httpResult.getType()) {
                            DialogShowUtils.showLoginOutDialog(PxDetailActivity.this);
                            return;
                        }
                        if (httpResult.getType() == 1) {
                            ToastUtil.showToast(httpResult.getMessage());
                            // Uses the field's id, which equals the id argument because submit
                            // passes that same field.
                            getTrainDetail(pxbInfo.getId() + "");
                        } else {
                            ToastUtil.showToast(httpResult.getMessage());
                        }
                    }

                    // A transport failure shows nothing and the spinner is not involved.
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                    }
                });
    }

    /**
     * Leave request. It mirrors sign, with a different endpoint and the same reply handling and
     * detail reload.
     */
    public void cancelSign(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("Id", id);
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder()
                        .addHeads(heads)
                        .setUrl("https://www.training-portal.example/api/mobile/UpdateTrainingStudentdown?").addParams(params).setRequestType(HttpInfo.POST)
                        .build(),
                new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                        if (401 == httpResult.getType()) {
                            DialogShowUtils.showLoginOutDialog(PxDetailActivity.this);
                            return;
                        }
                        if (httpResult.getType() == 1) {
                            ToastUtil.showToast(httpResult.getMessage());
                            getTrainDetail(pxbInfo.getId() + "");
                        } else {
                            ToastUtil.showToast(httpResult.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                    }
                });

    }


    /**
     * Shows the progress overlay, then asks for one low-power fix. The overlay stays up until the
     * listener receives a result. A new client is built on every tap, using the application
     * context so the client does not hold this activity.
     */
    private void initLocation() {
        progress.setVisibility(View.VISIBLE);
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
        }
        //初始化定位
        mLocationClient = new AMapLocationClient(MyApplication.getContext());
        //设置定位回调监听
        mAMapLocationListener = new MyAMapLocationListener();
        // The listener is attached before startLocation so the single result is not missed.
        mLocationClient.setLocationListener(mAMapLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //单次定位
        mLocationOption.setOnceLocation(true);
        //单次定位情况下，返回最近获取到的定位结果
        mLocationOption.setOnceLocationLatest(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * Inner class so it can write the coordinate fields and hide the overlay of this activity.
     */
    class MyAMapLocationListener implements AMapLocationListener {

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // Hidden for both success and error. An error code other than 0 is only logged, so
                // the user sees the overlay vanish with no message.
                progress.setVisibility(View.GONE);
                if (amapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息
                    latitude = amapLocation.getLatitude();//获取纬度
                    longitude = amapLocation.getLongitude();//获取经度
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//定位时间
                    // getTime is in milliseconds since the epoch, which is what Date expects.
                    Date date = new Date(amapLocation.getTime());
                    time = df.format(date);
                    LogUtils.e("高德经纬度信息：", amapLocation.getLatitude() + "-->" + amapLocation.getLongitude());
                    // The flag is set and tested on the spot, so a successful fix always opens the
                    // scanner once. It is then cleared.
                    finishLocation = true;
                    if (finishLocation) {
                        goToScanner();
                        finishLocation = false;
                    }
                } else {
                    //定位失败
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());

                }
            }
        }
    }

    /**
     * Needs camera permission before the scanner. The scan result comes back through
     * onActivityResult with SCANNIN_GREQUEST_CODE.
     */
    private void goToScanner() {
        XXPermissions.with(PxDetailActivity.this)
                .permission(Permission.CAMERA)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        Intent intent = new Intent();
                        intent.setClass(PxDetailActivity.this, ScsnnerQrActivity.class);
                        // CLEAR_TOP makes an existing scanner instance in the task be brought
                        // forward instead of stacking another one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ActivityCompat.startActivityForResult(PxDetailActivity.this, intent, SCANNIN_GREQUEST_CODE, null);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastUtils.showLongToast("你已拒绝相机权限，无法使用签到功能，如需开启，请前往手机设置界面打开相机权限");
                    }
                });
    }


    /**
     * Sends the sign-in with SignType "Other" and the coordinates as decimal text. The parameter
     * order is longitude then latitude, matching the call in onActivityResult.
     */
    public void TrainIn(int trainingId, double Lon, double Lat) {
        Map<String, String> params = new HashMap<>();
        params.put("TrainingId", trainingId + "");
        params.put("SignType", "Other");
        params.put("Longitude", Lon + "");
        params.put("Latitude", Lat + "");
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder()
                        .addHeads(heads)
                        .setUrl("https://www.training-portal.example/api/mobile/TrainingSignIn?").addParams(params).setRequestType(HttpInfo.POST)
                        .build(),
                new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        // The message is logged before the 401 check, so it is recorded even for
                        // an expired session.
                        HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                        LogUtils.e("TrainIn", httpResult.getMessage());
                        if (401 == httpResult.getType()) {
                            DialogShowUtils.showLoginOutDialog(PxDetailActivity.this);
                            return;
                        }
                        if (httpResult.getType() == 1) {
                            // The reply is parsed a second time as raw JSON to reach
                            // Data.SignType. If either key is missing, getString throws
                            // JSONException, which leaves onSuccess before the success toast.
                            JSONObject jsonObject = new JSONObject(info.getRetDetail());
                            jsonObject.getJSONObject("Data").getString("SignType");
                            ToastUtil.showToast(httpResult.getMessage());
                        } else {
                            ToastUtil.showToast(httpResult.getMessage());
                        }

                    }

                    // Unlike sign and cancelSign, a transport failure here shows the reply detail
                    // to the user.
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        ToastUtil.showToast(info.getRetDetail());
                        LogUtils.e("TrainIn", info.getRetDetail());
                    }
                });

    }


    /*培训详情界面板块信息*/
    public void getStudyDetails(String id) {
        // Same request shape as getTrainDetail, for the class study summary. The result is kept in
        // pxbStudyDetails and drawn into the dialog views whether or not the dialog is showing.
        Map<String, String> params = new HashMap<>();
        params.put("Id", id);
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder()
                        .addParams(params)
                        .addHeads(heads)
                        .setUrl("https://www.training-portal.example/api/mobile/ClassInformation?").setRequestType(HttpInfo.POST).build(),
                new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        if (refreshLayout != null) {
                            if (refreshLayout.isRefreshing())
                                refreshLayout.setRefreshing(false);
                        }
                        String error = info.getRetDetail();
                        ToastUtil.showToast(error);
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException {
                        if (refreshLayout != null) {
                            if (refreshLayout.isRefreshing())
                                refreshLayout.setRefreshing(false);
                        }
                        String json = info.getRetDetail();
                        Log.e("getStudyDetails", json);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            jsonObject = jsonObject.getJSONObject("Data");
                            // A reply without Data throws JSONException before this line, so the
                            // field keeps its previous value.
                            pxbStudyDetails = JsonUitl.stringToObject(jsonObject.toString(), PxbStudyDetails.class);
                            loadStudySetails(pxbStudyDetails);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /*加载培训板块数据*/
    private void loadStudySetails(PxbStudyDetails pxbStudyDetails) {
        // Fills every dialog field. Each pair is written as finished value, " | ", needed value.
        if (pxbStudyDetails != null) {
            if (studyDialog != null) {
                /*正在学习*/
                String remainingTime = pxbStudyDetails.getModel().getRemainingTime();
                // A missing or empty remaining time is shown as 0 days, not left blank.
                if (remainingTime == null || "".equals(remainingTime)) {
                    dialogPxbTime.setText("班级还有【0天】结束");
                } else {
                    dialogPxbTime.setText("班级还有【" + remainingTime + "】结束");
                }
                // isGraduate is only set by loadData. If this summary arrives before the training
                // detail, the remaining-time text is kept instead of "班级已结束".
                if (isGraduate) {
                    dialogPxbTime.setText("班级已结束");
                }
                // Concatenating with "" shows a null account or name as "null".
                dialogaccount.setText(User.getInstance().getUserAccount() + "");//用户账号
                dialogname.setText(User.getInstance().getUserName() + "");//用户名字
                dialogMustCourse.setText(pxbStudyDetails.getModel().getFinishRequiredCredit() + " | " + pxbStudyDetails.getModel().getNeedRequiredCredit());//学习学时必修课程
                dialogSelectCourse.setText(pxbStudyDetails.getModel().getFinishElectiveCredit() + " | " + pxbStudyDetails.getModel().getNeedElectiveCredit());//选修课程
                dialogTaolun.setText(pxbStudyDetails.getModel().getFinishCommentCredit() + " | " + pxbStudyDetails.getModel().getNeedCommentCredit());//研讨发言
                dialogStudyXinde.setText(pxbStudyDetails.getModel().getFinishPaperCredit() + " | " + pxbStudyDetails.getModel().getNeedPaperCredit());//成果提交
                dialogExamStatue.setText(pxbStudyDetails.getModel().getFinishExamCredit() + " | " + pxbStudyDetails.getModel().getNeedExamCredit());//测试成绩
                dialogOralTest.setText(pxbStudyDetails.getModel().getFinishLanguageCredit() + " | " + pxbStudyDetails.getModel().getNeedLanguageCredit());//口语测试
                dialogPxbStatue.setText(pxbStudyDetails.getPassStatus() + "");//班级状态
                dialogSpecialCourse.setText(pxbStudyDetails.getModel().getFinishTrainingSumCredit() + " | " + pxbStudyDetails.getModel().getNeedTrainingSumCredit());//专业课程
                String strTime = dialogPxbTime.getText().toString();
                // 高亮【】内的剩余时间；“班级已结束”没有可高亮的部分
                if (strTime.length() - 2 > 4) {
                    SpannableString spannableString = new SpannableString(strTime);
                    // The end index is exclusive, so the trailing two characters "结束" stay
                    // uncoloured.
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimaryDark)), 4, strTime.length() - 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    dialogPxbTime.setText(spannableString);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the scan request is handled. Any other request code is ignored here.
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                // A cancelled scan returns a result code other than RESULT_OK, so nothing happens.
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    //显示扫描到的内容
                    String qrCode = bundle.getString("result");
                    Log.e("qrCode", Utils.getFromBase64(qrCode));
                    // The scanned text is passed through Utils.getFromBase64, split on commas, and
                    // its first field must equal the class id. For example, "12,xyz" matches class
                    // 12, and "13,xyz" shows the wrong-code toast.
                    if (Utils.getFromBase64(qrCode).split(",")[0].equals(pxbInfo.getId() + "")) {
                        // Uses the coordinates stored by the listener just before the scanner
                        // opened.
                        TrainIn(pxbInfo.getId(), longitude, latitude);
                    } else {
                        showToast("请选择对应培训班的二维码");
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client held in mLocationClient when the screen closes, so a
        // pending fix no longer reaches this activity.
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
        }
    }
}
