/*
 * A pad-sized popup for one offline training class: it fills a header from a detail request, lists
 * the class's offline courses, and lets the user enroll, rate the class or a course, and start a
 * check-in. The constructor inflates the layout and sizes the window, then finds views and wires
 * listeners. show() anchors the window and, 500 ms later, fires the detail and course requests for
 * the given PxbInfo. The detail response sets the shared pxDetail, status and isGraduate fields
 * that the click handlers read. Check-in chains a location permission request, a single location
 * fix and a camera permission request before the QR scanner opens.
 */
package com.sytanix.hainan.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.hjq.permissions.XXPermissions;
import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.minovio.util.NavigationBarUtil;
import com.sytanix.hainan.MyApplication;
import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.AssessmentActivity;
import com.sytanix.hainan.activity.ScsnnerQrActivity;
import com.sytanix.hainan.adapter.PxOffLineItemAdapter;
import com.sytanix.hainan.bean.HttpResult;
import com.sytanix.hainan.bean.PxCourseInfo;
import com.sytanix.hainan.bean.PxDetail;
import com.sytanix.hainan.bean.PxbInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.ScreenUtil;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.utils.ToastUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * desc ${PADD端线下培训}
 */

public class PadPxDetailNoOnLinePopupWindow {


    /**
     * Must be an Activity: it is cast to Activity to read display metrics and to start the scanner
     * for a result.
     */
    private Context context;
    private PopupWindow popupWindow;
    private View mView;


    RelativeLayout navigationBar;
    TextView pxDetailSignuPTv;
    TextView pxDetailClassTv;
    RelativeLayout backRat;
    SwipeRefreshLayout refreshLayout;
    ImageView tab_top;
    TextView px_online_signedTv;
    TextView px_online_nameTv;
    TextView online_px_timeTv;
    TextView online_px_jiezhiTv;
    TextView online_px_addressTv;
    TextView online_px_objectTv;
    TextView online_px_danweiTv;
    RecyclerView online_px_courseRv;
    LinearLayout off_sign_inLat;
    RelativeLayout progress;

    /**
     * Set from each detail response. It is true only when TrainingStatus is "Graduate", and then
     * it blocks check-in.
     */
    boolean isGraduate;


    /**
     * Built on the first show() and reused afterwards, so it keeps the PxbInfo that was passed on
     * that first call.
     */
    private PxOffLineItemAdapter pxOffLineItemAdapter;


    /**
     * Set by show(). Refresh, enrollment and every reload read its id, so none of them may run
     * before show().
     */
    public PxbInfo pxbInfo;
    /**
     * Read at construction and again in changeSizeByOrientation. It drives the window width and
     * whether the back button is shown.
     */
    private boolean isLandscape;


    /**
     * The order matters: createPopupWindow inflates mView, initView finds the views inside it, and
     * initListener attaches to those views.
     */
    public PadPxDetailNoOnLinePopupWindow(Context context) {
        this.context = context;
        isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        createPopupWindow();
        initView();
        initListener();
    }

    /**
     * The window is focusable and dismisses on an outside touch. With clipping turned off, its
     * position is not forced to stay inside the screen bounds.
     */
    private void createPopupWindow() {
        popupWindow = new PopupWindow(context);
        mView = LayoutInflater.from(context).inflate(R.layout.activity_pad_px_online, null);
        popupWindow.setContentView(mView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // In landscape the window takes 55% of the screen width; for example, 1920 px gives (int)
        // 1056.0 = 1056 px. In portrait it matches the parent width.
        int width = isLandscape ? (int) (ScreenUtil.getScreenWidth(context) * 0.55f) : ViewGroup.LayoutParams.MATCH_PARENT;
        popupWindow.setWidth(width);
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics includes the system bars, so the navigation bar height is subtracted. For
        // example, 1200 real pixels with a 48 px bar gives a 1152 px window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
            int screenHeight = dm.heightPixels ;//要出去底部如果有底部导航栏的导航栏高度
            int h = screenHeight - NavigationBarUtil.getNavigationBarHeightIfRoom(context);
            popupWindow.setHeight(h);
        } else {
            // Below API 17 real metrics are not read, and the window simply matches the parent
            // height.
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }

        popupWindow.setAnimationStyle(R.style.PadPxDetailAnimation);
        popupWindow.setClippingEnabled(false);
    }

    /**
     * The header bar gets a top margin equal to the status bar height, which keeps it below the
     * status bar. The back button is hidden in landscape.
     */
    private void initView() {
        findViews();
        RelativeLayout.LayoutParams statusLp = (RelativeLayout.LayoutParams) navigationBar.getLayoutParams();
        statusLp.topMargin = ScreenUtil.getStatusHeight(context);
        navigationBar.setLayoutParams(statusLp);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        backRat.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        pxDetailClassTv.setText("班级评价");
    }

    /**
     * Every view comes from the activity_pad_px_online layout inflated in createPopupWindow. This
     * must run before any code uses these fields.
     */
    private void findViews() {
        navigationBar = mView.findViewById(R.id.navigation_bar);
        pxDetailSignuPTv = mView.findViewById(R.id.pxDetailSignuPTv);
        pxDetailClassTv = mView.findViewById(R.id.pxDetailClassTv);
        backRat = mView.findViewById(R.id.backRat);
        refreshLayout = mView.findViewById(R.id.refreshLayout);
        tab_top = mView.findViewById(R.id.tab_top);
        px_online_signedTv = mView.findViewById(R.id.px_online_signedTv);
        px_online_nameTv = mView.findViewById(R.id.px_online_nameTv);
        online_px_timeTv = mView.findViewById(R.id.online_px_timeTv);
        online_px_jiezhiTv = mView.findViewById(R.id.online_px_jiezhiTv);
        online_px_addressTv = mView.findViewById(R.id.online_px_addressTv);
        online_px_objectTv = mView.findViewById(R.id.online_px_objectTv);
        online_px_danweiTv = mView.findViewById(R.id.online_px_danweiTv);
        online_px_courseRv = mView.findViewById(R.id.online_px_courseRv);
        off_sign_inLat = mView.findViewById(R.id.off_sign_inLat);
        progress = mView.findViewById(R.id.progress);
    }

    /**
     * The handlers below read status, isGraduate, pxDetail and pxbInfo. The first three come from
     * the latest detail response, and pxbInfo is set by show().
     */
    private void initListener() {
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        // Check-in gating: a graduated class always refuses. The roles admin and classadmin skip
        // the enrollment checks. Everyone else must have status 1 (or any value other than 0 and
        // 2).
        off_sign_inLat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGraduate) {
                    ToastUtils.showShortToast("培训班已结业，不能进行该操作");
                } else {
                    if (User.getInstance().getRoles().equals("admin") || User.getInstance().getRoles().equals("classadmin")) {
                        // finishLocation is reset before each new location request. The listener
                        // sets it again only for the fix that opens the scanner.
                        finishLocation = false;
                        //初始化定位
                        checkLoationPer();
                    } else {
                        // status is 0 before any detail response arrives, so a tap that early
                        // reports that the user has not enrolled.
                        if (status == 2) {
                            ToastUtil.showToast("当前培训班报名审核中，暂不能签到或签退");
                        } else if (status == 0) {
                            ToastUtil.showToast("请先报名");
                        } else {
                            finishLocation = false;
                            //初始化定位
                            checkLoationPer();
                        }
                    }
                }
            }
        });
        // Pull-to-refresh reloads the header and the course list. Each callback clears the
        // spinner, so the first one to finish stops it.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                getTrainDetail(pxbInfo.getId() + "");
                getOffLineCourse(pxbInfo.getId());

            }
        });

        // Enrollment is sent only while status is 0 (UnJoin). Taps in the enrolled or under-review
        // states do nothing.
        pxDetailSignuPTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status == 0) {
                    sign(pxbInfo.getId() + "");
                }
            }
        });

        pxDetailClassTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // pxDetail is only set once getTrainDetail succeeds. A tap before that, or after a
                // response whose Data parsed to null, is ignored.
                if (pxDetail == null) {
                    return;
                }
                // Only enrolled users can rate the class. An already-rated class just shows a
                // toast. Otherwise AssessmentActivity opens with CourseId "0", while the
                // per-course path passes the real course id.
                if ("Join".equalsIgnoreCase(pxDetail.getStatus())) {

                    if (pxDetail.getTrainAppraise().equals("true")) {
                        ToastUtil.showToast("已评价");
                    } else {
                        Intent intent = new Intent(context, AssessmentActivity.class);
                        intent.putExtra("ExamInfo", pxDetail);
                        intent.putExtra("CourseId","0");
                        context.startActivity(intent);
                    }
                } else if ("UnJoin".equalsIgnoreCase(pxDetail.getStatus())) {
                    ToastUtil.showToast("请报名");
                } else if ("UnAudit".equalsIgnoreCase(pxDetail.getStatus())) {
                    ToastUtil.showToast("审核中");
                }
            }
        });

    }


    //检查定位权限
    private void checkLoationPer() {
        // The flow goes on to initLocation only from onGranted. A denial ends it with a long toast
        // explaining how to enable location.
        XXPermissions.with(context)
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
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
     * The progress overlay stays up until the listener receives a non-null location. Any earlier
     * client is destroyed first, so repeated taps do not leave two clients running.
     */
    private void initLocation() {
        progress.setVisibility(View.VISIBLE);
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        // The client is built on the application context rather than the popup's Activity.
        mLocationClient = new AMapLocationClient(MyApplication.getContext());
        mAMapLocationListener = new MyAMapLocationListener();
        mLocationClient.setLocationListener(mAMapLocationListener);
        mLocationOption = new AMapLocationClientOption();
        // This asks for a single battery-saving fix, taking the latest one, so the listener fires
        // once per startLocation call.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    //检查扫码权限
    private void goToScanner() {
        // Asked only after a successful location fix. Once the camera is granted, the scanner
        // starts for a result.
        XXPermissions.with(context)
                .permission(Manifest.permission.CAMERA)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        Intent intent = new Intent();
                        intent.setClass(context, ScsnnerQrActivity.class);
                        // CLEAR_TOP means that if ScsnnerQrActivity is already in the task, the
                        // activities above it are cleared instead of stacking a new copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The result is delivered to the host Activity's onActivityResult under
                        // SCANNIN_GREQUEST_CODE, not to this class.
                        ActivityCompat.startActivityForResult((Activity) context,intent, SCANNIN_GREQUEST_CODE,null);
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastUtils.showLongToast("你已拒绝相机权限，无法使用签到功能，如需开启，请前往手机设置界面打开相机权限");
                    }
                });

    }

    /**
     * Uses the Handler of the calling thread's looper, so it must be called on the main thread.
     * The window is anchored at the top-right corner with no offset.
     */
    public void show(View v, PxbInfo pxbInfo) {
        popupWindow.showAtLocation(v, Gravity.TOP | Gravity.RIGHT, 0, 0);
        this.pxbInfo = pxbInfo;

        // The runnable reads the pxbInfo field through the outer instance rather than the
        // parameter. If show() is called twice within 500 ms, both loads use the newest PxbInfo.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);

                getTrainDetail(PadPxDetailNoOnLinePopupWindow.this.pxbInfo.getId() + "");

                getOffLineCourse(PadPxDetailNoOnLinePopupWindow.this.pxbInfo.getId());
            }
        }, 500);

        // The adapter is created synchronously here, before the delayed runnable runs, so
        // getOffLineCourse always has an adapter to fill.
        if (pxOffLineItemAdapter == null) {
            pxOffLineItemAdapter = new PxOffLineItemAdapter(context,pxbInfo);
            //线性布局
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            //设置RecyclerView的布局管理器（RecyclerView的内容如何摆放）
            online_px_courseRv.setLayoutManager(linearLayoutManager);
            online_px_courseRv.setAdapter(pxOffLineItemAdapter);
            online_px_courseRv.setItemAnimator(new DefaultItemAnimator());

            // Each course row can open its own evaluation. The listener reads pxDetail, which is
            // filled in by getTrainDetail.
            pxOffLineItemAdapter.setGoToAssmentListener(new PxOffLineItemAdapter.GoToAssessmentListener() {
                @Override
                public void goToAssment(PxCourseInfo pxCourseInfo) {
                    Intent in = new Intent(context, AssessmentActivity.class);
                    // This mutates the shared pxDetail so the evaluation screen shows the course
                    // name. The class name is put back once the intent has been sent.
                    String className = pxDetail.getName();
                    pxDetail.setName(pxCourseInfo.getCourseName());
                    in.putExtra("ExamInfo", pxDetail);
                    // CourseId and Title carry the selected course, while ExamInfo carries the
                    // class detail under the course name.
                    in.putExtra("CourseId", pxCourseInfo.getCourseId());
                    in.putExtra("Title",pxCourseInfo.getCourseName());
                    context.startActivity(in);
                    pxDetail.setName(className);
                }
            });
        }
    }


    /**
     * Raised only on a successful fix, just before goToScanner, and lowered straight afterwards.
     * Each check-in tap clears it.
     */
    private boolean finishLocation;
    /**
     * These hold the last successful fix and stay 0 until one arrives. A failed fix leaves the
     * previous values in place.
     */
    private double latitude = 0;
    private double longitude = 0;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    //定位回调函数
    private MyAMapLocationListener mAMapLocationListener;
    //声明AMapLocationClient对象
    public AMapLocationClient mLocationClient = null;
    //声明mLocationOption对象
    public AMapLocationClientOption mLocationOption = null;
    /**
     * The timestamp of the last successful fix, formatted as yyyy-MM-dd HH:mm:ss in the device
     * time zone.
     */
    private String time = "";

    /**
     * Receives the single fix requested by initLocation. A null location leaves the progress
     * overlay visible.
     */
    class MyAMapLocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (null != aMapLocation) {
                progress.setVisibility(View.GONE);
                // Error code 0 means success: the coordinates and time are stored and the camera
                // permission step begins.
                if (aMapLocation.getErrorCode() == 0) {
                    latitude = aMapLocation.getLatitude();
                    longitude = aMapLocation.getLongitude();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
                    Date date = new Date(aMapLocation.getTime());
                    time = df.format(date);

                    finishLocation = true;
                    if (finishLocation) {
                        goToScanner();
                        finishLocation = false;
                    }

                } else {
                    // A failed fix is only logged. No toast is shown and the scanner is not
                    // opened, so the user must tap again.
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }
    }

    /**
     * 培训班主信息
     */
    PxDetail pxDetail;

    /**
     * Posts the class Id with the ASPXAUTH header taken from the current user's sign. A successful
     * response replaces pxDetail, status, isGraduate and the header views.
     */
    public void getTrainDetail(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("Id", id);
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());

        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder().addParams(params).addHeads(heads)
                        .setUrl("https://www.training-portal.example/api/mobile/GetTrainingDetail?").setRequestType(HttpInfo.POST).build(),
                new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // On failure only the spinner stops. The header and pxDetail keep whatever
                        // the last success set.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        String data = info.getRetDetail();
                        Log.e("getPxDetail", data);
                        JSONObject js = new JSONObject(data);
                        // optString returns "" when Type is absent, so only an explicit "401"
                        // shows the logout dialog, and then nothing else is updated.
                        if (("401").equals(js.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(context);
                            return;
                        }
                        // getJSONObject throws when Data is missing or not an object, so the
                        // callback stops before pxDetail is replaced.
                        JSONObject dataObject = js.getJSONObject("Data");
                        // This can produce null. The header then keeps its old text, while
                        // isGraduate still becomes false.
                        pxDetail = JsonUitl.stringToObject(dataObject.toString(), PxDetail.class);

                        if (pxDetail != null && "Graduate".equals(pxDetail.getTrainingStatus())) {
                            isGraduate = true;
                        } else {
                            isGraduate = false;
                        }

                        if (pxDetail != null) {
                            px_online_nameTv.setText(pxDetail.getName());
                            Glide.with(context).load(pxDetail.getImg()).error(R.mipmap.pxbg).placeholder(R.mipmap.pxbg).into(tab_top);
                            // The status strings map to 1, 0 and 2. Any other value leaves status
                            // and both labels as set by the previous response.
                            if ("Join".equalsIgnoreCase(pxDetail.getStatus())) {
                                status = 1;
                                pxDetailSignuPTv.setText("报名成功");
                                px_online_signedTv.setText("已报名");
                                px_online_signedTv.setBackgroundResource(R.drawable.bg_pad_item_px_signed);

                            } else if ("UnJoin".equalsIgnoreCase(pxDetail.getStatus())) {
                                status = 0;
                                pxDetailSignuPTv.setText("立即报名");
                                px_online_signedTv.setText("未报名");
                                px_online_signedTv.setBackgroundResource(R.drawable.bg_pad_item_px_unsign);
                            } else if ("UnAudit".equalsIgnoreCase(pxDetail.getStatus())) {
                                status = 2;
                                pxDetailSignuPTv.setText("审核中");
                                px_online_signedTv.setText("审核中");
                                px_online_signedTv.setBackgroundResource(R.drawable.bg_pad_item_px_auditing);
                            }

                            // The start, end and sign-up deadline values are trimmed to their date
                            // part by getStringFromDate.
                            online_px_timeTv.setText("培训时间: " + getStringFromDate(pxDetail.getStartDate()) + " ~ " + getStringFromDate(pxDetail.getEndDate()));
                            online_px_jiezhiTv.setText("报名截止于" + getStringFromDate(pxDetail.getSignEndDate()));
                            online_px_addressTv.setText("培训地点: " + pxDetail.getAddress());
                            online_px_objectTv.setText("培训对象: " + pxDetail.getTrainingObject());
                            online_px_danweiTv.setText("承办单位: " + pxDetail.getOrganizers());

                            // An unrated class ("false") draws the rating button in pink with red
                            // text as a prompt. Any other value draws it in the plain style with
                            // black text.
                            if (pxDetail.getTrainAppraise().equals("false")) {
                                pxDetailClassTv.setBackgroundResource(R.drawable.px_right_pink_shape);
                                pxDetailClassTv.setTextColor(Color.parseColor("#ec4747"));
                            } else {
                                pxDetailClassTv.setBackgroundResource(R.drawable.px_right_shape);
                                pxDetailClassTv.setTextColor(Color.parseColor("#000000"));
                            }

                        }


                    }
                });
    }

    /**
     * Reads a value in the yyyy-MM-dd HH:mm:ss pattern and returns only its yyyy-MM-dd part. A
     * value that cannot be parsed gives "" after the stack trace is printed.
     */
    private String getStringFromDate(String ss) {
        try {
            SimpleDateFormat sf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sf1.parse(ss);
            SimpleDateFormat sf2 = new SimpleDateFormat("yyyy-MM-dd");
            return sf2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Enrollment state taken from pxDetail.getStatus(): 0 is UnJoin, 1 is Join and 2 is UnAudit.
     * The check-in and enroll handlers read it.
     */
    private int status;

    /**
     * 线下课程列表
     */
    public void getOffLineCourse(int id) {

        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());

        Map<String, String> reqParams = new HashMap<>();
        reqParams.put("TrainingId", id + "");
        reqParams.put("Page", "1");
        reqParams.put("Rows", "999");
        reqParams.put("Order", "desc");
        reqParams.put("Sort", "Id");

        // This goes through doPostAsync on a freshly built client, whereas the other requests use
        // getDefault(this).doAsync with an explicit POST type.
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().addHeads(heads).setUrl("https://www.training-portal.example/api/mobile/GetClassOfflineCourseInfoList").addParams(reqParams).build()
                , new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {

                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        String data = info.getRetDetail();
                        Log.e("getOffLineCourse", data);
                        JSONObject js = new JSONObject(data);
                        if (("401").equals(js.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(context);
                            return;
                        }
                        // The course list sits at Data.List. A missing key throws and leaves the
                        // adapter unchanged.
                        JSONObject dataObject = js.getJSONObject("Data");
                        JSONArray jsonArray = dataObject.getJSONArray("List");
                        List<PxCourseInfo> pxCourseInfos = JsonUitl.stringToList(jsonArray.toString(), PxCourseInfo.class);
                        // The whole parsed list is handed to the adapter on every load and
                        // refresh.
                        pxOffLineItemAdapter.AddHeaderItem(pxCourseInfos);
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // On failure the spinner stops and the raw detail is logged, while the
                        // list keeps its earlier rows.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        Log.e("getOffLineCourse", info.getRetDetail());
                    }
                });

    }


    /**
     * 自由报名
     */
    public void sign(String Id) {
        // Enrolls the user in the class by Id. Type 1 means success: its message is shown and both
        // the header and the course list reload, so status and the labels follow the new state.
        Map<String, String> params = new HashMap<>();
        params.put("Id", Id);
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());

        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder().addHeads(heads).setUrl("https://www.training-portal.example/api/mobile/UpdateTrainingStudentup?").addParams(params)
                        .setRequestType(HttpInfo.POST).build(),
                new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                        // A 401 Type shows the logout dialog and skips the message toast.
                        if (401 == (httpResult.getType())) {
                            DialogShowUtils.showLoginOutDialog(context);
                            return;
                        }
                        if (httpResult.getType() == 1) {
                            ToastUtil.showToast(httpResult.getMessage());
                            getTrainDetail(pxbInfo.getId() + "");
                            getOffLineCourse(pxbInfo.getId());

                        } else {
                            // For any Type other than 1 or 401, the server message is shown and
                            // nothing reloads.
                            ToastUtil.showToast(httpResult.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {

                    }
                });
    }


    /**
     * 线下签到签退
     */

    public void TrainIn(String TrainingId, String TrainingOfflineCourseID, double Longitude, double Latitude) {

        // Coordinates are sent as Java's decimal string of the double, so 20.03 becomes "20.03".
        // SignType and Position are fixed at "0".
        Map<String, String> mParmas = new HashMap<>();
        mParmas.put("TrainingId", TrainingId);
        mParmas.put("TrainingOfflineCourseID", TrainingOfflineCourseID);
        mParmas.put("SignType", "0");
        mParmas.put("Position", "0");
        mParmas.put("Longitude", Longitude + "");
        mParmas.put("Latitude", Latitude + "");
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());


        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder().addHeads(heads).setUrl("https://www.training-portal.example/api/mobile/TrainingCourseSignIn?").addParams(mParmas)
                        .setRequestType(HttpInfo.POST).build(),
                new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                        if (401 == (httpResult.getType())) {
                            DialogShowUtils.showLoginOutDialog(context);
                            return;
                        }
                        // On Type 1 the response must contain Data.SignType, or getString throws
                        // before the toast and the course reload happen.
                        if (httpResult.getType() == 1) {
                            JSONObject object = new JSONObject(info.getRetDetail());
                            JSONObject jsonObject = object.getJSONObject("Data");
                            String signType = jsonObject.getString("SignType");
                            ToastUtil.showToast(httpResult.getMessage());
                            // Only the course list reloads, because check-in changes per-course
                            // state and not the class header.
                            getOffLineCourse(pxbInfo.getId());

                        } else {
                            ToastUtil.showToast(httpResult.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // On a transport failure the raw detail text is shown to the user as a
                        // toast.
                        ToastUtil.showToast(info.getRetDetail());

                    }
                });
    }

    public PxbInfo getPxbInfo() {
        return pxbInfo;
    }

    /**
     * Reports whether the popup window is currently on screen.
     */
    public boolean isShow() {
        return popupWindow.isShowing();
    }


    /**
     * The request code for the QR scanner activity. The host Activity's onActivityResult receives
     * the scan under this value.
     */
    public static final int SCANNIN_GREQUEST_CODE = 2;

    /**
     * Recomputes the size from the current configuration without re-showing the window. The
     * portrait width is given in real pixels, because update takes pixel sizes.
     */
    public void changeSizeByOrientation() {

        if (popupWindow != null) {
            isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            // In landscape the width is 55% of the screen; for example, 2048 px gives (int) 1126.4
            // = 1126 px.
            int w = isLandscape ? (int) (ScreenUtil.getScreenWidth(context) * 0.55f) :
                    ScreenUtil.getScreenWidth(context);
            // update treats -1 as "leave unchanged", so below API 17 this keeps the current
            // height.
            int h = ViewGroup.LayoutParams.MATCH_PARENT;
            DisplayMetrics dm = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(dm);
                h = dm.heightPixels  ;//要去除底部如果有底部导航栏的导航栏高度
                h = h - NavigationBarUtil.getNavigationBarHeightIfRoom(context);
            }
            popupWindow.update(w, h);
            // The back button visibility follows the new orientation, just as in initView.
            backRat.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
        }

    }
}
