/*
 * Shows the signed-in user's course watch history as a pull-to-refresh list split into two groups.
 * onCreate binds the views and adapter, starts a fetch, and then wires the back button and the
 * pull gesture. Both the first load and every pull go through getHistoryList. Its POST callback
 * parses the JSON reply and sorts each CourseInfo into a "今天" or "更早" bucket. It wraps the buckets
 * as HistotyCourseBean groups in the shared histotyCourseBeanList and hands that list to
 * HistoryEntityAdapter. Either callback also stops the refresh spinner and switches between the
 * list and the empty image.
 */
package com.sytanix.hainan.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.HistotyCourseBean;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.TimeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import zenlaRen.adapter.HistoryEntityAdapter;

/**
 * @description 播放历史记录
 */
public class PlayHistoryActivity extends BaseActivity {

    RelativeLayout backRat;

    RecyclerView historyRv;
    SwipeRefreshLayout historySrlt;
    HistoryEntityAdapter historyEntityAdapter;
    LinearLayoutManager mLinearLayoutManager;
    /**
     * Shown instead of historyRv when the reply has no courses or the request fails; the two views
     * are always given opposite visibilities.
     */
    ImageView noDataIv;
    //播放历史集合
    List<HistotyCourseBean> histotyCourseBeanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // initView must run before loadDatas, because the request callback touches historySrlt,
        // noDataIv, historyRv and the adapter, and all of them are assigned there.
        initView();
        loadDatas();
        initListener();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        noDataIv = findViewById(R.id.noDataIv);
        backRat = findViewById(R.id.backRat);
        historySrlt = findViewById(R.id.historySrlt);
        historyRv = findViewById(R.id.historyRv);
        historySrlt.setColorSchemeColors(Color.RED);
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        historyRv.setItemAnimator(new DefaultItemAnimator());
        historyRv.setLayoutManager(mLinearLayoutManager);
        historyEntityAdapter = new HistoryEntityAdapter(getApplicationContext());
        historyRv.setAdapter(historyEntityAdapter);
        // The spinner starts on so it covers the first load; only the getHistoryList callbacks
        // turn it off.
        historySrlt.setRefreshing(true);
    }

    public void initListener() {
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initPullRefresh();
    }

    public void loadDatas() {
        getHistoryList();
    }

    /**
     * @description 获取历史数据信息
     */
    public void getHistoryList() {
        HashMap<String, String> headParams = new HashMap<>();
        // Concatenating with an empty string makes the header value a String even when getSign
        // returns null; in that case the header carries the text "null".
        headParams.put("ASPXAUTH", User.getInstance().getSign() + "");

        HashMap<String, String> params = new HashMap<>();
        // Always asks for Type "All"; this screen has no other filter.
        params.put("Type", "All");
        OkHttpUtil.Builder().build(this)
                .doPostAsync(HttpInfo.Builder().setUrl("https://api.training.example/api/mobile/GetHistoryCourse?")
                                .addHeads(headParams)
                                .addParams(params)
                                .build(),
                        new com.minovio.callback.Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws IOException, Exception {
                                if (historySrlt.isRefreshing()) {
                                    historySrlt.setRefreshing(false);
                                }
                                LogUtils.e("getHistoryList", info.getRetDetail());
                                List<CourseInfo> todayCourses = new ArrayList<>();
                                List<CourseInfo> earlierCourses = new ArrayList<>();
                                // The shared list is emptied before parsing so a refresh replaces
                                // the groups rather than appending to them; on the 401 path below
                                // it stays empty and the adapter gets no new data.
                                histotyCourseBeanList.clear();
                                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                                if ("401".equals(jsonObject.optString("Type"))) {
                                    // A reply with Type "401" opens the login-out dialog and stops
                                    // here, so the list and the empty image keep their previous
                                    // visibility.
                                    DialogShowUtils.showLoginOutDialog(PlayHistoryActivity.this);
                                    return;
                                }
                                JSONObject jsonData = jsonObject.getJSONObject("Data");

                                List<CourseInfo> courseInfos = JsonUitl.stringToList(jsonData.getJSONArray("List").toString(),
                                        CourseInfo.class);

                                if (courseInfos != null && courseInfos.size() > 0) {
                                    noDataIv.setVisibility(View.GONE);
                                    historyRv.setVisibility(View.VISIBLE);
                                    // 按观看日期分为“今天”和“更早”两组
                                    for (CourseInfo course : courseInfos) {
                                        // A course goes to the first bucket when
                                        // TimeUtil.daysBetween reports less than one day between
                                        // its active date and the current time; a result of 3, for
                                        // example, puts it in the second bucket.
                                        if (TimeUtil.daysBetween(course.getActiveDate(), TimeUtil.getNowTime()) < 1) {
                                            todayCourses.add(course);
                                        } else {
                                            earlierCourses.add(course);
                                        }
                                    }
                                } else {
                                    noDataIv.setVisibility(View.VISIBLE);
                                    historyRv.setVisibility(View.GONE);
                                }

                                // Both groups are always added, even when empty, so the adapter
                                // always receives exactly two groups: today first, then earlier.
                                histotyCourseBeanList.add(new HistotyCourseBean("今天", todayCourses));
                                histotyCourseBeanList.add(new HistotyCourseBean("更早", earlierCourses));

                                historyEntityAdapter.setData(histotyCourseBeanList);
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                if (historySrlt.isRefreshing()) {
                                    historySrlt.setRefreshing(false);
                                }
                                noDataIv.setVisibility(View.VISIBLE);
                                historyRv.setVisibility(View.GONE);
                                LogUtils.e("getHistoryList", info.getRetDetail());
                            }
                        });
    }

    /**
     * 下拉刷新
     */
    public void initPullRefresh() {
        historySrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The fetch starts half a second after the pull gesture; the gesture already shows
                // the spinner, and the callback clears it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getHistoryList();
                    }
                }, 500);
            }
        });
    }

}
