/*
 * Builds a tablet screen that shows the user's skills on a radar chart above two horizontal course
 * lists, one of recommended courses and one of new courses. onCreate sets up the window, then
 * initView wires the views, adapters, listeners and chart style, and loadData starts three
 * independent async requests. The skill request fills userSkillList and then calls
 * initRadarChartData. That method draws the chart and rebuilds mActivities, which the axis labels
 * and the tap toast both read. Each course request replaces its adapter's items. Swipe-to-refresh
 * repeats all three requests from page 1, while tapping a list header fetches a random page from 1
 * to 5.
 */
package com.sytanix.hainan.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.PadIntellCourseAdapter;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.RadarPointBean;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.bean.UserSkill;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.DpPxUtil;
import com.sytanix.hainan.utils.RadarUtil;
import com.sytanix.hainan.utils.ToastUtils;
import com.sytanix.hainan.widget.ChartBase;
import com.sytanix.hainan.widget.SpacesItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pad端智能学习系统
 */
public class PadIntelligenceLearnActivity extends ChartBase {
    private RecyclerView padPushCourseRv, padNewCourseRv;
    private LinearLayout padIntell, newCourseLat, pushCourseLat;
    private RelativeLayout intellHeadRat, intelligenceBackRat;
    private TextView intelligenceAnalysisTv, introductionArrowTv;
    private ImageView newCourseIv, pushCourseIv;
    /**
     * Only loadData reads this, and nothing shown assigns it, so it stays 1; the header click
     * handlers declare their own local currentPage instead.
     */
    private int currentPage = 1;
    private PadIntellCourseAdapter padIntellCourseAdapter, padNewIntellCourseAdapter;
    /**
     * Filled only by the skill request. Index i here lines up with radar entry i and
     * mActivities[i], and the touch toast depends on that.
     */
    private List<UserSkill> userSkillList = new ArrayList<>();
    private SwipeRefreshLayout intelligenceSrlt;
    protected Typeface mTfLight;
    private RadarChart mChart;
    /**
     * Skill names in chart order, rebuilt on each skill load; the x-axis formatter and the tap
     * toast both read it.
     */
    private String []mActivities;
    /**
     * One animation instance is shared by both header refresh icons.
     */
    Animation rotateAnimation;
    private Random random = new Random();
    /**
     * Touch-down coordinates, kept until the matching ACTION_UP so the hit test uses where the
     * press started.
     */
    float x ,y;


    /**
     * Window features must be requested before setContentView adds content, so the two calls above
     * it must stay first. initView must also run before loadData, because the request callbacks
     * touch intelligenceSrlt and the adapters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeLayoutByConfiguration();
        //隐藏系统的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //状态栏透明
        fullScreen(this);
        setContentView(R.layout.activity_pad_intelligence);
        initView();
        loadData();
    }

    private void fullScreen(Activity activity) {
        // On API 21 and up, content is laid out under a transparent status bar. On API 19–20 a
        // translucent status flag is used instead, and below 19 nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                View decorView = window.getDecorView();
                //两个 flag 要结合使用，表示让应用主题内容占用系统状态栏的空间，
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                // setStatusBarColor only takes effect when the window draws the system bar
                // backgrounds, so this flag must be added first.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                Window window = activity.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
                window.setAttributes(attributes);
            }

        }

    }

    /**
     * 根据设备横竖屏切换布局
     */
    public void changeLayoutByConfiguration() {
        // Only portrait changes anything here, by dropping the title bar. The landscape branch
        // does nothing.
        int orien = getResources().getConfiguration().orientation;
        if (orien == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
        } else if(orien == Configuration.ORIENTATION_PORTRAIT){
            //竖屏
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    /**
     * 获取网络数据
     */
    public void loadData() {
        // The three requests run in parallel and may finish in any order. Each callback updates
        // its own part of the screen and stops the refresh spinner.
        getGetUserSkill();
        getCourseRequest(currentPage,10);
        getNewCourseRequest(currentPage,10);
    }

    /**
     * 获取用户能力值
     */
    public void getGetUserSkill() {
        Map<String, String> headMap = new HashMap<>();
        // The session sign goes in the ASPXAUTH header. Concatenating "" means a null sign is sent
        // as the text "null" instead of throwing.
        headMap.put("ASPXAUTH", User.getInstance().getSign() + "");
        OkHttpUtil.getDefault(PadIntelligenceLearnActivity.this).doAsync(HttpInfo.Builder()
                        .addHeads(headMap)
                        .setUrl("https://www.learning-center.example/api/mobile/GetUserSkill?")
                        //设置Get请求
                        .setRequestType(HttpInfo.POST).build()
                , new Callback() {
                    // Failure only stops the spinner, so the chart keeps whatever it showed
                    // before.
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        //请求失败
                        if (intelligenceSrlt.isRefreshing()) {
                            intelligenceSrlt.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException {
                        //请求成功,响应数据在info中
                        if (intelligenceSrlt.isRefreshing()) {
                            intelligenceSrlt.setRefreshing(false);
                        }
                        String retDetail = info.getRetDetail();
                        try {
                            JSONObject jsonObject = new JSONObject(retDetail);
                            String type = jsonObject.optString("Type");
                            // A Type of "401" is treated as an expired login: the logout dialog is
                            // shown and the body is not parsed.
                            if ("401".equals(type)) {
                                DialogShowUtils.showLoginOutDialog(PadIntelligenceLearnActivity.this);
                                return;
                            }
                            // getJSONArray throws when Data is missing or not an array. The catch
                            // below logs it, and the chart keeps its old data.
                            JSONArray dataArray = jsonObject.getJSONArray("Data");
                            List<UserSkill> userSkills = JsonUitl.stringToList(dataArray.toString(), UserSkill.class);
                            // A null parse result leaves the previous skills in place. A non-null
                            // list fully replaces them before the chart is rebuilt.
                            if(userSkills != null){
                                userSkillList.clear();
                                userSkillList.addAll(userSkills);
                                initRadarChartData();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public void initView() {
        newCourseIv = findViewById(R.id.newCourseIv);
        pushCourseIv = findViewById(R.id.pushCourseIv);
        newCourseLat = findViewById(R.id.newCourseLat);
        pushCourseLat = findViewById(R.id.pushCourseLat);
        intellHeadRat = findViewById(R.id.intellHeadRat);
        padIntell = findViewById(R.id.padIntell);
        intelligenceBackRat = findViewById(R.id.intelligenceBackRat);
        introductionArrowTv = findViewById(R.id.introductionArrowTv);
        intelligenceSrlt = findViewById(R.id.intelligenceSrlt);
        // Both lists use the same adapter settings but separate instances, so refreshing one never
        // changes the other.
        padIntellCourseAdapter = new PadIntellCourseAdapter(this, true);
        padNewIntellCourseAdapter = new PadIntellCourseAdapter(this, true);
        rotateAnimation = AnimationUtils.loadAnimation(this,R.anim.changerotate);
        padPushCourseRv = findViewById(R.id.padPushCourseRv);
        padNewCourseRv = findViewById(R.id.padNewCourseRv);
        // Each RecyclerView needs its own LayoutManager instance, which is why a second one is
        // built for the new-course list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        padPushCourseRv.setLayoutManager(layoutManager);
        padPushCourseRv.setAdapter(padIntellCourseAdapter);
        introductionArrowTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PadIntelligenceLearnActivity.this, InfoDetailActivity.class);
                intent.putExtra("URL", "https://www.learning-center.example/Content/Page/index.html");
                intent.putExtra("Title", "智能导学系统简介");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        newCourseLat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nextInt(5) returns 0–4, so the page is 1–5. For example, a draw of 3 requests
                // page 4 with 10 rows.
                int currentPage = random.nextInt(5) + 1;
                newCourseIv.startAnimation(rotateAnimation);
                getNewCourseRequest(currentPage,10);
            }
        });

        pushCourseLat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPage = random.nextInt(5) + 1;
                pushCourseIv.startAnimation(rotateAnimation);
                getCourseRequest(currentPage,10);
            }
        });

        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        layoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        padNewCourseRv.setLayoutManager(layoutManager2);
        padNewCourseRv.setAdapter(padNewIntellCourseAdapter);

        // A pull refresh always asks for page 1, unlike the header taps, which pick a random page.
        intelligenceSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getGetUserSkill();
                getCourseRequest(1, 10);
                getNewCourseRequest(1,10);
            }
        });

        mChart = findViewById(R.id.radarView);
        // A 10 dp gap, converted to pixels for this screen's density, is added between items in
        // both lists.
        padPushCourseRv.addItemDecoration(new SpacesItemDecoration(DpPxUtil.dip2px(this,10)));
        padNewCourseRv.addItemDecoration(new SpacesItemDecoration(DpPxUtil.dip2px(this,10)));
        // Must run after mChart is found above; it only styles the chart, and the data comes later
        // from the skill request.
        initRadarChart();

        intelligenceBackRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化蜘蛛图
     */
    public void initRadarChart() {
        // Tap highlighting is off because taps are handled by the touch listener set in
        // initRadarChartData.
        mChart.setHighlightPerTapEnabled(false);
        mChart.getDescription().setEnabled(false);
        mChart.setWebLineWidth(0.5f);
        mChart.setWebLineWidthInner(1f);
        mChart.setWebAlpha(100);
        mChart.setCameraDistance(2);
        //设置蜘蛛图是否可以旋转
        mChart.setRotationEnabled(false);
        // Both axes animate for 1400 ms with ease-in-out, so the web grows in when the chart first
        // shows.
        mChart.animateXY(1400, 1400, Easing.EasingOption.EaseInOutQuad, Easing.EasingOption.EaseInOutQuad);
        mTfLight = Typeface.createFromAsset(getAssets(), "OpenSans-Light.ttf");
        XAxis xAxis = mChart.getXAxis();
        xAxis.setTypeface(mTfLight);
        xAxis.setTextSize(12);
        xAxis.setTextColor(getResources().getColor(R.color.common_text_black));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        YAxis yAxis = mChart.getYAxis();
        // The value axis is fixed at 0–30 so that the user and comparison polygons share one
        // scale, divided into 5 rings with their labels hidden.
        yAxis.setAxisMaximum(30f);
        yAxis.setAxisMinimum(0f);
        yAxis.setLabelCount(5, false);
        yAxis.setTypeface(mTfLight);
        yAxis.setTextSize(12);
        yAxis.setTextColor(getResources().getColor(R.color.common_text_black));
        yAxis.setDrawLabels(false);
        Legend l = mChart.getLegend();
        l.setEnabled(false);
    }

    /**
     * 初始化蜘蛛图数据
     */
    public void initRadarChartData(){
        ArrayList<RadarEntry> entries1 = new ArrayList<>();
        ArrayList<RadarEntry> entries2 = new ArrayList<>();
        // The name array is reallocated to match the current skill count, so a server list with
        // more or fewer skills resizes the chart's spokes.
        mActivities = new String[userSkillList.size()];
        for (int i = 0; i < userSkillList.size(); i++) {
            mParties[i] = userSkillList.get(i).getSkillName();
            // The first series uses each skill's own value and the second uses its required value,
            // both cast from the bean's numeric type to float.
            entries1.add(new RadarEntry((float) userSkillList.get(i).getSkillValue()));
            entries2.add(new RadarEntry((float) userSkillList.get(i).getRequiredValue()));
            mActivities[i] = userSkillList.get(i).getSkillName();
        }
        XAxis xAxis = mChart.getXAxis();
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The chart passes the spoke index as a float. The modulo wraps it into the name
                // array; for example, with 5 skills a value of 6 maps to index 1.
                return mActivities[(int) value % mActivities.length];
            }
        });
        // The label strings only matter if the legend is shown, and the legend was disabled in
        // initRadarChart.
        RadarDataSet set1 = new RadarDataSet(entries1, "您的能力指数");
        //设置线颜色
        set1.setColor(getResources().getColor(R.color.hn_intelligence_chart_red));
        //设置填充颜色
        set1.setFillColor(getResources().getColor(R.color.hn_intelligence_chart_red));
        set1.setDrawFilled(true);
        set1.setLineWidth(1f);
        RadarDataSet set2 = new RadarDataSet(entries2, "学员平均指数");
        set2.setColor(getResources().getColor(R.color.hn_intelligence_chart_yellow));
        set2.setFillColor(getResources().getColor(R.color.hn_intelligence_chart_yellow));
        set2.setDrawFilled(true);
        set2.setLineWidth(1f);
        ArrayList<IRadarDataSet> sets = new ArrayList<>();
        sets.add(set1);
        sets.add(set2);
        RadarData data = new RadarData(sets);
        data.setValueTypeface(mTfLight);
        data.setValueTextSize(8f);
        //不显示数据点的值
        data.setDrawValues(false);
        data.setValueTextColor(Color.WHITE);
        // Clearing first drops the previous data sets, so a reload replaces both polygons instead
        // of adding to them.
        mChart.clear();
        mChart.setData(data);
        mChart.invalidate();
        // Each skill load installs a new listener, which replaces the one before it.
        mChart.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Spoke point positions are recomputed on every event from the chart's current
                // geometry, so they follow any resize or re-layout.
                List<RadarPointBean> list = RadarUtil.computePosition(mChart);
                switch (event.getAction()) {
                    // Down only records the press point and returns false, so the chart's own
                    // touch handling still gets the gesture.
                    case MotionEvent.ACTION_DOWN:
                        x = event.getX();
                        y = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // show tips
                        for (int i = 0; i < list.size(); i++) {
                            // The hit test uses the down coordinates, not the release point. The
                            // toast uses index i of the matched point to read the skill name and
                            // values, so the point list must be in the same order as
                            // userSkillList.
                            if (list.get(i).isIn(x, y)) {
                                ToastUtils.showIntelligenceToast(mActivities[i]+"\n"+"要求达标指数："+userSkillList.get(i).getRequiredValue()+"\n"+"学员平均指数："+userSkillList.get(i).getAvgValue()+"\n"+"您的能力指数："+userSkillList.get(i).getSkillValue());
                                // Returning true consumes the release once a point matched.
                                // Otherwise the event falls through with false.
                                return true;
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }

        });
    }

    /**
     * 获取最新课程
     */
    public void getNewCourseRequest(int page,int rows){
        // The same session header is used as in the skill request.
        Map<String, String> headMap = new HashMap<>();
        headMap.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> params = new HashMap<>();
        // Sorting by Id in descending order returns the newest courses first. page and Rows select
        // a slice of 10 by default.
        params.put("Sort", "Id");
        params.put("Order", "desc");
        params.put("page", "" + page);
        params.put("Rows", "" + rows);
        OkHttpUtil.Builder().build(PadIntelligenceLearnActivity.this)
                .doPostAsync(HttpInfo.Builder()
                        .addHeads(headMap)
                        .addParams(params)
                        .setUrl("https://www.learning-center.example/api/mobile/GetCourseInfoList?")
                        .build()
                , new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        //请求失败
                        if (intelligenceSrlt.isRefreshing()) {
                            intelligenceSrlt.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        // Unlike the skill callback, this stops the spinner without checking
                        // whether it is running.
                        intelligenceSrlt.setRefreshing(false);
                        String retDetail = info.getRetDetail();
                        // This callback throws on bad JSON instead of catching, so a malformed
                        // body leaves the new-course list unchanged and the error goes to the HTTP
                        // library's caller.
                        JSONObject jsonObject = new JSONObject(retDetail);
                        String type = jsonObject.optString("Type");
                        if ("401".equals(type)) {
                            DialogShowUtils.showLoginOutDialog(PadIntelligenceLearnActivity.this);
                            return;
                        }
                        // The list sits under Data.List, unlike the skill response, where Data is
                        // the array itself.
                        JSONObject dataObj = jsonObject.getJSONObject("Data");
                        JSONArray listArray = dataObj.getJSONArray("List");
                        List<CourseInfo> courseInfoList = JsonUitl.stringToList(listArray.toString(), CourseInfo.class);
                        // setDatas receives the whole page, which replaces the items the list
                        // showed before.
                        padNewIntellCourseAdapter.setDatas(courseInfoList);
                    }
                });
    }

    /**
     * 获取推荐课程
     */
    public void getCourseRequest(int page,int rows) {
        Map<String, String> headMap = new HashMap<>();
        headMap.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> params = new HashMap<>();
        // Only paging is sent here, with no Sort or Order, so the server decides the order of the
        // recommendations.
        params.put("page", "" + page);
        params.put("Rows", "" + rows);
        OkHttpUtil.Builder().build(PadIntelligenceLearnActivity.this)
                .doPostAsync(HttpInfo.Builder()
                        .addHeads(headMap)
                        .addParams(params)
                        .setUrl("https://www.learning-center.example/api/mobile/RecommendCourse?")
                        .build()
                , new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        //请求失败
                        if (intelligenceSrlt.isRefreshing()) {
                            intelligenceSrlt.setRefreshing(false);
                        }
                        intelligenceSrlt.setRefreshing(false);
                        // Unlike the other two requests, a failure here also shows the response
                        // detail to the user as a toast.
                        showToast(info.getRetDetail());
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        //请求成功,响应数据在info中
                        intelligenceSrlt.setRefreshing(false);
                        String retDetail = info.getRetDetail();
                        JSONObject jsonObject = new JSONObject(retDetail);
                        String type = jsonObject.optString("Type");
                        // The same 401 check as the other requests: it shows the logout dialog and
                        // leaves the recommended list untouched.
                        if ("401".equals(type)) {
                            DialogShowUtils.showLoginOutDialog(PadIntelligenceLearnActivity.this);
                            return;
                        }
                        JSONObject dataObj = jsonObject.getJSONObject("Data");
                        JSONArray listArray = dataObj.getJSONArray("List");
                        List<CourseInfo> courseInfoList = JsonUitl.stringToList(listArray.toString(), CourseInfo.class);
                        intelligenceSrlt.setRefreshing(false);
                        // A successful response replaces the recommended-course list with the
                        // returned page.
                        padIntellCourseAdapter.setDatas(courseInfoList);

                    }
                });
    }

}
