/*
 * Shows one offline training class, lets the user enroll in it, rate it and its courses, and check
 * in to a course. The class arrives in the "trainInfo" extra, and its id drives every request. On
 * each resume and each pull-to-refresh, the screen fetches the class detail and its course list.
 * The detail callback fills pxDetail, status and isGraduate, which the click handlers then read.
 * Check-in runs as location permission, one location fix, camera permission, QR scan,
 * onActivityResult, TrainIn, and then a reload; the stored latitude and longitude carry the fix
 * from the listener to the scan result.
 */
package com.sytanix.hainan.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.hjq.permissions.XXPermissions;
import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.MyApplication;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.PxOffLineItemAdapter;
import com.sytanix.hainan.bean.HttpResult;
import com.sytanix.hainan.bean.PxCourseInfo;
import com.sytanix.hainan.bean.PxDetail;
import com.sytanix.hainan.bean.PxbInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.StatusBarUtil;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflinePxActivity extends BaseActivity {
    SwipeRefreshLayout refreshLayout;

    TextView px_online_signedTv;
    TextView px_online_nameTv;
    TextView online_px_timeTv;
    TextView online_px_jiezhiTv;
    TextView online_px_addressTv;
    TextView online_px_objectTv;
    TextView online_px_danweiTv;
    TextView pxDetailSignuPTv;
    TextView pxDetailClassTv;
    RecyclerView online_px_courseRv;
    RelativeLayout backRat;
    ImageView tab_top;
    /**
     * Null until the first getPxDetail response arrives; the class-rating click and the per-course
     * assessment listener both read it.
     */
    PxDetail pxDetail;
    private PxOffLineItemAdapter pxOffLineItemAdapter;
    PxbInfo PxbInfo;
    /**
     * Enrollment state taken from pxDetail's status text: 0 is UnJoin, 1 is Join and 2 is UnAudit.
     * It is 0 before the first load, and a status matching none of the three keeps the previous
     * value.
     */
    private int status;
    private RelativeLayout progress;
    LinearLayout off_sign_inLat;
    /**
     * Set from TrainingStatus equal to "Graduate" on each detail load; while true it blocks
     * check-in for every role.
     */
    boolean isGraduate;
    /**
     * Cleared before each check-in attempt and set by the location listener around its call to
     * goToScanner.
     */
    private boolean finishLocation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_px_online);
        // The same PxbInfo object is handed to the adapter and reused for every reload, so its id
        // is the key for all requests from this screen.
        PxbInfo = getIntent().getParcelableExtra("trainInfo");

        // On Lollipop and later the content is laid out under a transparent status bar, so the
        // navigation bar gets a top margin equal to the status bar height to stay below it. Older
        // devices only get the translucent-status flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.navigation_bar).getLayoutParams();
            layoutParams.topMargin = StatusBarUtil.getStatusBarHeight(this);
            findViewById(R.id.navigation_bar).setLayoutParams(layoutParams);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        tab_top = (ImageView) findViewById(R.id.tab_top);
        pxDetailSignuPTv = (TextView) findViewById(R.id.pxDetailSignuPTv);
        pxDetailClassTv = (TextView) findViewById(R.id.pxDetailClassTv);
        pxDetailClassTv.setText("班级评价");
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        px_online_signedTv = (TextView) findViewById(R.id.px_online_signedTv);
        px_online_nameTv = (TextView) findViewById(R.id.px_online_nameTv);


        online_px_timeTv = (TextView) findViewById(R.id.online_px_timeTv);
        online_px_jiezhiTv = (TextView) findViewById(R.id.online_px_jiezhiTv);
        online_px_addressTv = (TextView) findViewById(R.id.online_px_addressTv);

        online_px_objectTv = (TextView) findViewById(R.id.online_px_objectTv);
        online_px_danweiTv = (TextView) findViewById(R.id.online_px_danweiTv);
        online_px_courseRv = (RecyclerView) findViewById(R.id.online_px_courseRv);
        off_sign_inLat = (LinearLayout) findViewById(R.id.off_sign_inLat);
        progress = (RelativeLayout) this.findViewById(R.id.progress);

        // The adapter gets the class info at construction, and the course list is supplied later
        // by getOffLineCourse.
        pxOffLineItemAdapter = new PxOffLineItemAdapter(this, PxbInfo);
        online_px_courseRv.setAdapter(pxOffLineItemAdapter);
        online_px_courseRv.setItemAnimator(new DefaultItemAnimator());
        online_px_courseRv.setLayoutManager(new LinearLayoutManager(this));
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pxDetailClassTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * UnJoin未报名
                 * UnAudit审核中
                 * Join已报名
                 */
                if (pxDetail == null) {
                    return;
                }
                if ("Join".equalsIgnoreCase(pxDetail.getStatus())) {
                    if (pxDetail.getTrainAppraise().equals("true")) {
                        ToastUtil.showToast("已评价");
                    } else {
                        Intent intent = new Intent(OfflinePxActivity.this, AssessmentActivity.class);
                        intent.putExtra("ExamInfo", pxDetail);
                        intent.putExtra("CourseId", "0");
                        startActivity(intent);
                    }
                } else if ("UnJoin".equalsIgnoreCase(pxDetail.getStatus())) {
                    ToastUtil.showToast("请报名");
                } else if ("UnAudit".equalsIgnoreCase(pxDetail.getStatus())) {
                    ToastUtil.showToast("审核中");
                }
            }
        });
        /**
         * 签到
         */
        off_sign_inLat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("sx", "线下培训班==");
                // A graduated class refuses check-in before any role or enrollment check.
                if (isGraduate) {
                    Log.e("sx", "线下培训班111");
                    ToastUtils.showShortToast("培训班已结业，不能进行该操作");
                } else {
                    Log.e("sx", "线下培训班222");
                    // The admin and classadmin roles skip the enrollment checks. Everyone else
                    // passes when status is neither 0 nor 2, which means after a Join.
                    if (User.getInstance().getRoles().equals("admin") || User.getInstance().getRoles().equals("classadmin")) {
                        finishLocation=false;
                        checkLoationPer();
                    } else {
                        if (status == 2) {
                            ToastUtil.showToast("当前培训班报名审核中，暂不能签到或签退");
                        } else if (status == 0) {
                            ToastUtil.showToast("请先报名");
                        } else { finishLocation=false;
                            checkLoationPer();
                        }
                    }

                }

            }
        });
        // A pull reloads both requests, and each callback turns the spinner off, so whichever
        // response comes first ends the refresh animation.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(PxbInfo);
            }
        });

        // The course name is written into the shared pxDetail before it is sent, so pxDetail
        // carries the course name until the next getPxDetail. That call runs from onResume when
        // this screen returns.
        pxOffLineItemAdapter.setGoToAssmentListener(new PxOffLineItemAdapter.GoToAssessmentListener() {
            @Override
            public void goToAssment(PxCourseInfo ei) {
                Intent intent = new Intent(OfflinePxActivity.this, AssessmentActivity.class);
                pxDetail.setName(ei.getCourseName());
                intent.putExtra("ExamInfo", pxDetail);
                intent.putExtra("CourseId", ei.getCourseId());
                intent.putExtra("Title",ei.getCourseName());
                startActivity(intent);
            }
        });

        // The enroll button acts only when status is 0; in the joined or under-review states a tap
        // does nothing.
        pxDetailSignuPTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The class id goes to sign as a string and is parsed back to an int there to
                // refresh the detail.
                if (status == 0) {
                    sign(PxbInfo.getId() + "");
                }
            }
        });
    }

    /**
     * 声明AMapLocationClient类对象
     */
    public AMapLocationClient mLocationClient = null;
    /**
     * 声明定位回调监听器
     */
    private MyAMapLocationListener mAMapLocationListener;
    /**
     * 声明AMapLocationClientOption对象
     */
    public AMapLocationClientOption mLocationOption = null;

    /**
     * Location.
     */
    private void initLocation() {
        // The progress overlay stays up until the listener receives a non-null location, and it is
        // hidden on both success and error.
        Log.e("sx", "线下培训班444");
        progress.setVisibility(View.VISIBLE);

        //初始化client
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = new AMapLocationClient(MyApplication.getContext());
        // 设置定位回调监听
        mAMapLocationListener = new MyAMapLocationListener();
        //设置定位回调监听
        mLocationClient.setLocationListener(mAMapLocationListener);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //获取一次定位结果
        mLocationOption.setOnceLocation(true);

        //获取最近精度最高的一次定位结果
        mLocationOption.setOnceLocationLatest(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * Receives the one fix requested by initLocation and, only on success, moves the flow on to
     * the camera permission and scanner.
     */
    class MyAMapLocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (null != aMapLocation) {
                progress.setVisibility(View.GONE);
                //解析定位结果，
                if (aMapLocation.getErrorCode() == 0) {
                    latitude = aMapLocation.getLatitude();
                    longitude = aMapLocation.getLongitude();
                    // The fix timestamp, in epoch milliseconds, is formatted as yyyy-MM-dd
                    // HH:mm:ss into the time field.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
                    Date date = new Date(aMapLocation.getTime());
                    time = df.format(date);
                    LogUtils.e("高德经纬度信息：", aMapLocation.getLatitude() + "-->" + aMapLocation.getLongitude());
                    finishLocation = true;
                    if (finishLocation) {
                        goToScanner();
                        finishLocation = false;
                    }
                } else {
                    //定位失败:
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }
    }

    /**
     * Until a fix succeeds these stay 0.0, and TrainIn sends whatever values they hold when the
     * scan result arrives.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private String time = "";

    /**
     * Both coarse and fine location are requested in one call. initLocation runs whenever
     * onGranted fires, without checking the all flag; a denial only shows a toast explaining how
     * to enable location in settings.
     */
    private void checkLoationPer() {
         XXPermissions.with(this)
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
     * The scan result is matched against this request code in onActivityResult.
     */
    public static final int SCANNIN_GREQUEST_CODE = 1;

    /**
     * Opens the QR scanner for a result only after camera permission is granted; a denial ends the
     * check-in with a toast.
     */
    private void goToScanner() {
         XXPermissions.with(this)
               .permission(Manifest.permission.CAMERA)
               .request(new OnPermissionCallback() {
                   @Override
                   public void onGranted(List<String> permissions, boolean all) {
                       Intent intent = new Intent();
                       intent.setClass(OfflinePxActivity.this, ScsnnerQrActivity.class);
                       intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                       ActivityCompat.startActivityForResult(OfflinePxActivity.this, intent, SCANNIN_GREQUEST_CODE, null);
                   }

                   @Override
                   public void onDenied(List<String> permissions, boolean never) {
                       ToastUtils.showLongToast("你已拒绝相机权限，无法使用签到功能，如需开启，请前往手机设置界面打开相机权限");
                   }
               });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled scan sends nothing. The scanner's
        // "result" string is Base64 text decoded to JSON. For example, decoded text
        // {"TrainingId":"12","TrainingOfflineCourseID":"34"} leads to TrainIn("12", "34",
        // longitude, latitude). A JSON error shows a message, and no request goes out.
        if (resultCode == RESULT_OK) {
            // 处理扫描结果
            switch (requestCode) {
                case SCANNIN_GREQUEST_CODE:
                    Bundle bundle = data.getExtras();
                    String Qr = bundle.getString("result");
                    try {
                        JSONObject jsonObjectQR = new JSONObject(Utils.getFromBase64(Qr));
                        // Longitude is passed before latitude, matching TrainIn's parameter order.
                        TrainIn(jsonObjectQR.getString("TrainingId"), jsonObjectQR.getString("TrainingOfflineCourseID"), longitude, latitude);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("二维码无效，请扫描正确的签到二维码");
                    }
                    break;
            }
        }
    }

    /**
     * Posts a course check-in. The coordinates are turned into text by string concatenation, so
     * 110.35 is sent as "110.35", and 0.0 is sent when no fix was stored. The auth header comes
     * from the current User's sign value.
     */
    public void TrainIn(String id, String classId, double longitude, double latitude) {
        Map<String, String> params = new HashMap<>();
        params.put("TrainingId", id);
        params.put("TrainingOfflineCourseID", classId);
        params.put("SignType", "0");
        params.put("Position", "0");
        params.put("Longitude", longitude + "");
        params.put("Latitude", latitude + "");
        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());

        OkHttpUtil.getDefault(OfflinePxActivity.this).doAsync(HttpInfo.Builder().addHeads(headers).setUrl("https://www.training.example/api/mobile/TrainingCourseSignIn?").addParams(params).setRequestType(HttpInfo.POST).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                HttpResult result = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                // The server's Type field decides the branch: 401 shows the login-expired dialog
                // and stops, 1 is success, and any other value shows the server message.
                if (401 == result.getType()) {
                    DialogShowUtils.showLoginOutDialog(OfflinePxActivity.this);
                    return;
                }
                if (result.getType() == 1) {
                    // The raw body is parsed again to read Data.SignType. getString throws if Data
                    // or SignType is absent, and then the toast and the reload after it are
                    // skipped.
                    JSONObject jsonObject = new JSONObject(info.getRetDetail());
                    JSONObject data = jsonObject.getJSONObject("Data");
                    data.getString("SignType");
                    ToastUtil.showToast(result.getMessage());
                    // The reload refreshes the detail and course list so the check-in shows at
                    // once.
                    loadData(PxbInfo);
                } else {
                    ToastUtil.showToast(result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                ToastUtil.showToast(info.getRetDetail());
            }
        });
    }

    /**
     * Enrolls the user in the class whose id is postId, using the same Type handling as TrainIn.
     * On success the detail is fetched again so status moves away from 0 and the button text
     * changes. A transport failure is only logged, and the user sees nothing.
     */
    public void sign(String postId) {
        Map<String, String> params = new HashMap<>();
        params.put("Id", postId);
        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());

        OkHttpUtil.getDefault(OfflinePxActivity.this).doAsync(HttpInfo.Builder().addHeads(headers).setUrl("https://www.training.example/api/mobile/UpdateTrainingStudentup?").addParams(params).setRequestType(HttpInfo.POST).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                Log.e("========报名", info.getRetDetail());
                HttpResult result = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                if (401 == result.getType()) {
                    DialogShowUtils.showLoginOutDialog(OfflinePxActivity.this);
                    return;
                }
                if (result.getType() == 1) {
                    ToastUtil.showToast(result.getMessage());
                    getPxDetail(Integer.parseInt(postId));
                } else {
                    ToastUtil.showToast(result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Log.e("========报名", info.getRetDetail());

            }
        });


    }

    /**
     * Sends the two requests at the same time. They are independent and may complete in either
     * order, and each one updates its own part of the screen.
     */
    private void loadData(PxbInfo PxbInfo) {
        getPxDetail(PxbInfo.getId());
        getOffLineCourse(PxbInfo.getId());

    }


    /**
     * Runs after onCreate and again on every return, for example from the assessment or scanner
     * screens, so the data shown always comes from a fresh fetch.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadData(PxbInfo);
    }

    @Override
    protected void onDestroy() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        super.onDestroy();
    }

    /**
     * A count of zero shows the empty view in place of the list; any other count, negative
     * included, shows the list.
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView emptyView, int logCount) {
        if (logCount == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps only the date part of a "yyyy-MM-dd HH:mm:ss" string. Text that cannot be parsed
     * prints the exception and returns an empty string, so the label shows nothing in that
     * position.
     */
    private String getStringFromDate(String date) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            return format.format(simpleDateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Fetches the class detail, which drives the whole header and the shared pxDetail, status and
     * isGraduate fields. The spinner is stopped first, so the refresh ends even if parsing fails
     * later.
     */
    public void getPxDetail(int id) {
        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("Id", id + "");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().addHeads(headers).setUrl("https://www.training.example/api/mobile/GetTrainingDetail?").addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                String retDetail = info.getRetDetail();
                Log.e("getPxDetail", retDetail);
                JSONObject jsonObject = new JSONObject(retDetail);
                // optString reads Type whether the server sends it as a number or as a string; a
                // missing Type gives an empty string and processing goes on.
                if ("401".equals(jsonObject.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(OfflinePxActivity.this);
                    return;
                }
                // Only the Data object is mapped onto PxDetail; the rest of the response is used
                // only for the 401 check.
                JSONObject data = jsonObject.getJSONObject("Data");
                pxDetail = JsonUitl.stringToObject(data.toString(), PxDetail.class);
                if (pxDetail.getTrainingStatus().equals("Graduate")) {
                    isGraduate = true;
                } else {

                    isGraduate = false;
                }
                if (pxDetail != null) {
                    px_online_nameTv.setText(pxDetail.getName());
                    Glide.with(OfflinePxActivity.this).load(pxDetail.getImg()).error(R.mipmap.pxbg).placeholder(R.mipmap.pxbg).into(tab_top);
                    // Each status sets the numeric status, the enroll button text and the badge
                    // text and background together, keeping the three in step.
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

                    // The start and end dates go through getStringFromDate, so the range shows
                    // dates without times.
                    online_px_timeTv.setText("培训时间: " + getStringFromDate(pxDetail.getStartDate()) + " ~ " + getStringFromDate(pxDetail.getEndDate()));
                    online_px_jiezhiTv.setText("报名截止于" + getStringFromDate(pxDetail.getSignEndDate()));
                    online_px_addressTv.setText("培训地点: " + pxDetail.getAddress());
                    online_px_objectTv.setText("培训对象: " + pxDetail.getTrainingObject());
                    online_px_danweiTv.setText("承办单位: " + pxDetail.getOrganizers());
                    // Only the exact text "false" highlights the rating button in pink with red
                    // text as not yet rated; any other value uses the plain black style.
                    if (pxDetail.getTrainAppraise().equals("false")) {
                        pxDetailClassTv.setBackgroundResource(R.drawable.px_right_pink_shape);
                        pxDetailClassTv.setTextColor(Color.parseColor("#ec4747"));
                    } else {
                        pxDetailClassTv.setBackgroundResource(R.drawable.px_right_shape);

                        pxDetailClassTv.setTextColor(Color.parseColor("#000000"));
                    }
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Requests the class's offline courses as a single page 1 of up to 999 rows, sorted by Id in
     * descending order, so the whole list comes back in one call.
     */
    public void getOffLineCourse(int id) {
        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("TrainingId", id + "");
        params.put("Page", "1");
        params.put("Rows", "999");
        params.put("Order", "desc");
        params.put("Sort", "Id");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().addHeads(headers).setUrl("https://www.training.example/api/mobile/GetClassOfflineCourseInfoList").addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                String retDetail = info.getRetDetail();
                Log.e("getOffLineCourse", retDetail);
                JSONObject jsonObject = new JSONObject(retDetail);
                // A login-expired response returns before the list is read, so the adapter keeps
                // its current items.
                if ("401".equals(jsonObject.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(OfflinePxActivity.this);
                    return;
                }
                JSONObject data = jsonObject.getJSONObject("Data");
                JSONArray jsonArray = data.getJSONArray("List");
                // The Data.List array is converted back to text and mapped to PxCourseInfo objects
                // before it is handed to the adapter.
                List<PxCourseInfo> list = JsonUitl.stringToList(jsonArray.toString(), PxCourseInfo.class);
                pxOffLineItemAdapter.AddHeaderItem(list);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // On a failure the spinner is stopped and the body is logged; the current list
                // stays on screen.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                Log.e("getOffLineCourse", info.getRetDetail());
            }
        });
    }
}
