/*
 * Shows a training class's daily sign-in records in a paged, pull-to-refresh list and lets the
 * user sign in or out by scanning a QR code. onCreate reads the class and any coordinates from the
 * Intent and builds the views and listeners. It starts a one-shot location fix when both
 * coordinates are 0.0, then requests page 1. getPxSignList parses each response into SignData rows
 * and hands them to the adapter, while the scroll listener and pull-to-refresh move currentPage. A
 * scan whose first comma field matches the class id triggers TrainIn, which posts the stored
 * coordinates and marks the returned slot on the first row as signed.
 */
package com.sytanix.hainan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.SignDetailItemAdapter;
import com.sytanix.hainan.bean.HttpResult;
import com.sytanix.hainan.bean.PxbInfo;
import com.sytanix.hainan.bean.SignData;
import com.sytanix.hainan.bean.SignInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.utils.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignDetatlActivity extends BaseActivity {
    /**
     * 扫描跳转Activity RequestCode
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    /**
     * Class taken from the Intent extra "PxbInfo"; its id drives every list request and the QR
     * check, and its status decides whether ordinary users may scan.
     */
    PxbInfo pxbInfo;
    RelativeLayout backRat;
    RelativeLayout scannerRat;
    SwipeRefreshLayout signSrlt;
    RecyclerView signRv;

    /**
     * 1-based page index sent as Page; pull-to-refresh resets it to 1, the scroll listener
     * increments it before each load-more request, and onSuccess reads it to choose header or
     * footer insertion.
     */
    private int currentPage = 1;
    LinearLayoutManager mLinearLayoutManager;
    SignDetailItemAdapter signDetailItemAdapter;
    /**
     * Holds only the rows parsed from the most recent successful page-1 response, since each
     * such onSuccess replaces it; TrainIn updates its element 0 after a successful sign.
     */
    List<SignData> signDataList;
    private ImageView sign_nodata;
    public AMapLocationClient mLocationClient = null;//定位发起端
    private MyAMapLocationListener mAMapLocationListener; //定位监听器
    public AMapLocationClientOption mLocationOption = null; //定位参数
    /**
     * Coordinates sent with each sign request; they stay 0.0 until the Intent supplies them or a
     * location fix arrives.
     */
    private double latitude=0.0;///维度
    private double longitude=0.0;//经度
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signdetail);
        Intent intent=getIntent();
         pxbInfo =intent.getParcelableExtra("PxbInfo");
         longitude=intent.getDoubleExtra("longitude",0.0);//经度
         latitude=intent.getDoubleExtra("latitude",0.0);///维度
        this.initViews();
        this.initListener();
        LogUtils.e("SignDetatlActivity",longitude+"-latitude-"+latitude);
        // Both values at 0.0 is treated as no coordinates passed in, so the device is located once
        // instead.
        if(longitude==0.0&&latitude==0.0){
            initLocation();//获取本地定位经纬度
        }
        // The direct page-1 request is skipped when the extra is missing; initViews separately
        // posts its own delayed page-1 request.
        if(pxbInfo!=null){
            currentPage=1;
            getPxSignList(pxbInfo.getId(), currentPage);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (mLocationClient!=null&&longitude==0.0&&latitude==0.0){
            mLocationClient.startLocation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The client exists only when initLocation ran, so both lifecycle hooks check for null
        // first.
        if (mLocationClient!=null){
            mLocationClient.stopLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocationClient!=null){
            // Releases the client created in initLocation; onPause only halts location updates.
            mLocationClient.onDestroy();
        }
    }

    //查询培训班签到信息
    public void getPxSignList(int trainingId, int index) {
        // The session token from User goes in the ASPXAUTH header; the string concatenation turns
        // a null token into the text "null" rather than throwing.
        Map<String, String> head = new HashMap<>();
        head.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> map = new HashMap<>();
        map.put("TrainingId", trainingId + "");
        map.put("Page", index + "");
        map.put("Order", "desc");
        // Requests 20 rows per page in descending order, so an empty later page signals the end of
        // the list.
        map.put("Rows", "20");
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder()
                        .setUrl("https://www.training-center.example/api/mobile/GetClassUserSignList?")
                        .addHeads(head)
                        .addParams(map)
                        .build(), new com.minovio.callback.Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                // A later page that arrives after a refresh went back to page 1 is dropped.
                if (index > currentPage) {
                    return;
                }
                // Every other response, success or failure, ends the spinner and sets the adapter's
                // load status back to 2, the value the scroll listener replaces with 0 while a page
                // is loading.
                if (signSrlt.isRefreshing()) {
                    signSrlt.setRefreshing(false);
                }
                signDetailItemAdapter.changeMoreStatus(SignDetailItemAdapter.NO_LOAD_MORE);//加载完成
                LogUtils.e("getPxSignList", info.getRetDetail());
                // A fresh list each time, so signDataList never accumulates rows across pages.
                final List<SignData> signDataList = new ArrayList<>();
                JSONObject obj = new JSONObject(info.getRetDetail());
                // A Type of "401" opens the login-out dialog and returns before any row is parsed
                // or added to the adapter.
                if("401".equals(obj.optString("Type"))){
                    DialogShowUtils.showLoginOutDialog(SignDetatlActivity.this);
                    return;
                }
                // getJSONArray, getInt, getBoolean and getString throw on a missing or mistyped
                // key, so one malformed row stops parsing of the whole page at that point.
                JSONArray arry = obj.getJSONArray("Data");
                for (int i = 0; i < arry.length(); i++) {
                    JSONObject object = arry.getJSONObject(i);
                    SignData signData = new SignData();
                    signData.setTrainingId(object.getInt("TrainingId"));
                    //当前时间是否处于签到签退允许时间段之间
                    signData.setOpenFlag(object.getBoolean("OpenFlag"));
                    signData.setSignInDate(object.getString("SignInDate"));
                    //上午签到信息
                    JSONObject amSignIn = object.getJSONObject("AmSignIn");
                    SignInfo amsignIn=new SignInfo();
                    amsignIn.setBeginTime(amSignIn.getString("BeginTime"));
                    amsignIn.setEndTime(amSignIn.getString("EndTime"));
                    amsignIn.setSignFlag(amSignIn.getString("SignFlag"));//'签到状态,线下签到签退统一用true，线上签到签退传人脸上次打返回照片
                    amsignIn.setSignTyp(amSignIn.getString("SignType"));//签到类型  SignType  签到类型:AMIn (上午签到)/AMOut(上午签退)/PMIn(下午签到)/PMOut(下午签退)
                    signData.setAmSignIn(amsignIn);
                    //上午签退
                    JSONObject amSignOut = object.getJSONObject("AmSignOut");
                    SignInfo amsignOut = new SignInfo();
                    amsignOut.setBeginTime(amSignOut.getString("BeginTime"));
                    amsignOut.setEndTime(amSignOut.getString("EndTime"));
                    amsignOut.setSignFlag(amSignOut.getString("SignFlag"));//'签到状态,线下签到签退统一用true，线上签到签退传人脸上次打返回照片
                    amsignOut.setSignTyp(amSignOut.getString("SignType"));//签到类型  SignType  签到类型:AMIn (上午签到)/AMOut(上午签退)/PMIn(下午签到)/PMOut(下午签退)
                    signData.setAmSignOut(amsignOut);
                    //下午的签到
                    JSONObject pmSignIn = object.getJSONObject("PmSignIn");
                    SignInfo pmSign = new SignInfo();
                    pmSign.setBeginTime(pmSignIn.getString("BeginTime"));
                    pmSign.setEndTime(pmSignIn.getString("EndTime"));
                    pmSign.setSignFlag(pmSignIn.getString("SignFlag"));//'签到状态,线下签到签退统一用true，线上签到签退传人脸上次打返回照片
                    pmSign.setSignTyp(pmSignIn.getString("SignType"));//签到类型  SignType  签到类型:AMIn (上午签到)/AMOut(上午签退)/PMIn(下午签到)/PMOut(下午签退)
                    signData.setPmSignIn(pmSign);
                    //下午的签退
                    JSONObject pmSignOut = object.getJSONObject("PmSignOut");
                    SignInfo pmsignOut = new SignInfo();
                    pmsignOut.setBeginTime(pmSignOut.getString("BeginTime"));
                    pmsignOut.setEndTime(pmSignOut.getString("EndTime"));
                    pmsignOut.setSignFlag(pmSignOut.getString("SignFlag"));//'签到状态,线下签到签退统一用true，线上签到签退传人脸上次打返回照片
                    pmsignOut.setSignTyp(pmSignOut.getString("SignType"));//签到类型  SignType  签到类型:AMIn (上午签到)/AMOut(上午签退)/PMIn(下午签到)/PMOut(下午签退)
                    signData.setPmSignOut(pmsignOut);
                    signDataList.add(signData);
                }
                // Page 1, the page this request asked for, goes through AddHeaderItem and later
                // pages through AddFooterItem; an empty later page also shows the all-loaded
                // toast, while currentPage keeps its incremented value.
                if (index == 1) {
                    signDetailItemAdapter.AddHeaderItem(signDataList);
                    SignDetatlActivity.this.signDataList = signDataList;
                } else {
                    signDetailItemAdapter.AddFooterItem(signDataList);
                    if (arry.length() == 0) {
                        Log.e("上拉加载3", "3333");
                        signDetailItemAdapter.changeMoreStatus(SignDetailItemAdapter.NO_LOAD_MORE);//加载完成
                        ToastUtil.showToast("数据已加载完毕");
                    }
                }
                // One is subtracted from the adapter's item count before the check, so an adapter
                // reporting exactly 1 item makes setEmptyNoData show the no-data image.
                setEmptyNoData(signRv, sign_nodata, signDetailItemAdapter.getItemCount() - 1);//设置无数据显示

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (signSrlt.isRefreshing()) {
                    signSrlt.setRefreshing(false);
                }
                signDetailItemAdapter.changeMoreStatus(SignDetailItemAdapter.NO_LOAD_MORE);//加载完成
                LogUtils.e("getPxSignList", info.getRetDetail());
                if (currentPage > 1) {
                    currentPage--;
                }
                // On failure the list is left as it was, but the empty check is redone so an empty
                // adapter still shows the no-data image.
                setEmptyNoData(signRv, sign_nodata, signDetailItemAdapter.getItemCount() - 1);//设置无数据显示
            }
        });
    }

    //设置数据状态显示哪个View
    public void setEmptyNoData(RecyclerView RvView, ImageView NoDataView, int dataCount) {
        // Only an exact zero hides the list; any other value, including a negative one, shows the
        // list and hides the image.
        if (dataCount == 0) {
            RvView.setVisibility(View.GONE);
            NoDataView.setVisibility(View.VISIBLE);
        } else {
            RvView.setVisibility(View.VISIBLE);
            NoDataView.setVisibility(View.GONE);
        }
    }

    //初始化布局
    public void initViews() {
        scannerRat=findViewById(R.id.scannerRat);
        sign_nodata=findViewById(R.id.sign_nodata);
        signSrlt=findViewById(R.id.signSrlt);
        signSrlt.setColorSchemeColors(Color.RED);
        signRv=findViewById(R.id.signRv);
        mLinearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        signRv.setItemAnimator(new DefaultItemAnimator());
        signRv.setLayoutManager(mLinearLayoutManager);
        signDetailItemAdapter = new SignDetailItemAdapter(getApplicationContext());
        signRv.setAdapter(signDetailItemAdapter);
        signDetailItemAdapter.changeMoreStatus(SignDetailItemAdapter.NO_LOAD_MORE);//加载完成
        // The spinner is shown up front, which also makes the scroll listener ignore load-more
        // until the first response turns it off.
        signSrlt.setRefreshing(true);
        backRat=findViewById(R.id.backRat);

        final Handler handler = new Handler();
        // Posts a page-1 fetch to the current thread's looper after 500 ms; it runs in addition to
        // the direct call in onCreate and reads pxbInfo when it fires.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getPxSignList( pxbInfo.getId(), currentPage);
            }
        }, 500);
    }
    public void initListener() {
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        scannerRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Users whose role is admin or classadmin can always scan; everyone else needs
                // class status Join, and UnJoin or any other status shows a toast instead.
                // getRoles() and getStatus() must be non-null here because equals is called on
                // them.
                if(User.getInstance().getRoles().equals("admin") || User.getInstance().getRoles().equals("classadmin")){
                    Intent intent = new Intent();//启动扫描
                    intent.setClass(SignDetatlActivity.this, ScsnnerQrActivity.class);
                    // Reuses an existing scanner instance and clears activities above it instead
                    // of stacking another copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The scan result is read in onActivityResult, which checks only resultCode.
                    startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                }else{
                    if(pxbInfo.getStatus().equals("Join")){
                        Intent intent = new Intent();//启动扫描
                        intent.setClass(SignDetatlActivity.this, ScsnnerQrActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                    }else if(pxbInfo.getStatus().equals("UnJoin")){
                        showToast("请先报名");
                    }else{
                        showToast("当前培训班报名审核中，暂不能签到或签退");
                    }
                }
            }
        });
        //下拉刷新、上拉加载初始化
        initPullRefresh();
        initLoadMoreListener();
    }
    //下拉刷新
    public void initPullRefresh() {
        signSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The fetch runs 500 ms after the gesture; resetting currentPage to 1 inside the
                // runnable makes the response take the AddHeaderItem branch.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getPxSignList( pxbInfo.getId(), currentPage);
                    }
                }, 500);
            }
        });

    }
    //上拉加载更多监听
    private void initLoadMoreListener() {
        // 为RecyclerView添加滑动监听
        signRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Refreshed on every scroll event so the idle check compares the newest last-visible
            // position.
            int lastVisibleItem;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 下拉到最底部最后一项时，执行刷新
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem + 1 == signDetailItemAdapter.getItemCount()) {
                    // Load-more fires when scrolling stops with the last adapter position visible:
                    // with 21 items, position 20 visible gives 20 + 1 == 21. It is skipped while
                    // the refresh spinner is on, and currentPage is advanced first so the response
                    // takes the footer branch.
                    if (!signSrlt.isRefreshing()) {
                        signDetailItemAdapter.changeMoreStatus(SignDetailItemAdapter.PULLUP_LOAD_MORE);//加载中
                        currentPage++;
                        getPxSignList( pxbInfo.getId(), currentPage);
                    }
                }  //SCROLL_STATE_IDLE=0; //不滚动 SCROLL_STATE_DRAGGING=1; //拖动 SCROLL_STATE_SETTLING=2; //惯性滚动
            }

            //获取最后一个可见view的位置
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast holds because initViews installs a LinearLayoutManager on this
                // RecyclerView.
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }

        });
    }
    //返回扫描结果先是base64解密，获取培训班ID，是否跟页面显示的班级ID一致，签到或签退
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);// 处理扫描结果
        // A cancelled scan returns a code other than RESULT_OK and is ignored; on OK the extras
        // are expected to carry a "result" string.
        if (resultCode == Activity.RESULT_OK ) {    // 处理扫描结果（在界面上显示）
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            Log.e("qrCode",Utils.getFromBase64(scanResult));
            // The text returned by Utils.getFromBase64 is split on commas and its first field
            // compared with the class id as a decimal string, so a first field "12" matches id 12.
            if(Utils.getFromBase64(scanResult).split(",")[0].equals(pxbInfo.getId()+"")){
                // A matching code sends a sign request only when the latest page 1 produced at
                // least one row; otherwise it does nothing.
                if (signDataList != null && signDataList.size() > 0) {
                    TrainIn(pxbInfo.getId());
                }
            }else{
                showToast("请选择对应培训班的二维码");
            }
        }
    }

    /**
     *  签到/签退
     * @param trainingId  班级Id
     */
    public void TrainIn(int trainingId) {
        Map<String, String> param = new HashMap<>();
        param.put("TrainingId", trainingId+"");
        // SignType is always sent as "Other"; the slot actually signed comes back in the
        // response's Data.SignType.
        param.put("SignType", "Other");
        // Sends whatever the fields hold at this moment: the Intent values, the fix from
        // MyAMapLocationListener, or 0.0 if neither has arrived.
        param.put("Longitude",longitude+"");
        param.put("Latitude",latitude+"");
        Map<String, String> head = new HashMap<>();
        head.put("ASPXAUTH", User.getInstance().getSign()+"");
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder()
                .addHeads(head)
                .setUrl("https://www.training-center.example/api/mobile/TrainingSignIn?").addParams(param).setRequestType(HttpInfo.POST).build(), new com.minovio.callback.Callback() {

            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                // The body is parsed twice, into HttpResult for Type and Message and then as a
                // JSONObject for Data. Type 401 opens the login-out dialog, 1 is success, and any
                // other value shows Message.
                HttpResult result = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                LogUtils.e("TrainIn", info.getRetDetail());
                if (401 == result.getType()) {
                    DialogShowUtils.showLoginOutDialog(SignDetatlActivity.this);
                } else if (result.getType() == 1) {
                    JSONObject object = new JSONObject(info.getRetDetail());
                    JSONObject data = object.getJSONObject("Data");
                    String signType = data.getString("SignType");
                    // Each returned slot name sets the matching SignInfo on element 0 of
                    // signDataList to "true" and refreshes the adapter; an unrecognised name
                    // changes nothing.
                    if (signType.equals("AMIn")) {
                        showToast("签到成功");
                        signDataList.get(0).getAmSignIn().setSignFlag("true");
                        signDetailItemAdapter.notifyDataSetChanged();
                    } else if (signType.equals("AMOut")) {
                        showToast("签退成功");
                        signDataList.get(0).getAmSignOut().setSignFlag("true");
                        signDetailItemAdapter.notifyDataSetChanged();
                    } else if (signType.equals("PMIn")) {
                        showToast("签到成功");
                        signDataList.get(0).getPmSignIn().setSignFlag("true");
                        signDetailItemAdapter.notifyDataSetChanged();
                    }else if (signType.equals("PMOut")) {
                        showToast("签退成功");
                        signDataList.get(0).getPmSignOut().setSignFlag("true");
                        signDetailItemAdapter.notifyDataSetChanged();
                    }
                } else {
                    showToast(result.getMessage());
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // Failures show the raw response detail to the user as a toast.
                showToast(info.getRetDetail());
                LogUtils.e("TrainIn", info.getRetDetail());
            }
        });
    }

    /**
     * 初始化定位
     */
    private void initLocation(){
        //初始化client
        mLocationClient = new AMapLocationClient(getApplicationContext());
        // 设置定位监听
        mAMapLocationListener=new MyAMapLocationListener();
        // The listener is attached before startLocation so the single result reaches
        // MyAMapLocationListener.
        mLocationClient.setLocationListener(mAMapLocationListener);
        // 初始化定位参数
        mLocationOption=new AMapLocationClientOption();
        // 设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置定位参数
        mLocationOption.setOnceLocation(true);//获取一次定位结果
        // Once-location mode asks for a single result; onPause and onDestroy still stop and
        // release the client.
        mLocationOption.setOnceLocationLatest(true);//单次精确定位
        mLocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mLocationClient.startLocation();
    }

    /**
     * Receives the location callback; only an error code of 0 updates latitude and longitude,
     * which TrainIn reads later, and any other code is only logged.
     */
    class MyAMapLocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A null callback value is ignored, leaving the previous coordinates in place.
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    aMapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                    latitude=aMapLocation.getLatitude();//获取纬度
                    longitude=aMapLocation.getLongitude();//获取经度
                    aMapLocation.getAccuracy();//获取精度信息
                    aMapLocation.getAddress();//地址，如果option中设置isNeedAddress为false，则没有此结果
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//定位时间
                    LogUtils.e("高德经纬度信息：",aMapLocation.getLatitude()+"-->"+aMapLocation.getLongitude());
                } else {
                    //定位失败:错误反馈
                    //errCode 错误码, errInfo 错误信息, 详见错误码表。
                    Log.e("AmapError","location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }

    }
}
