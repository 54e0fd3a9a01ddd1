/*
 * Lists the signed-in user's courses in three tabs (studying, selected, completed), with a count
 * for each tab. Courses are fetched 20 at a time from a POST endpoint into a RecyclerView. The
 * first load, a tab tap and pull-to-refresh each ask for page 1, while stopping the scroll on the
 * last row asks for the next page. The fields isFinish and currentPage are shared by all these
 * paths: they choose what each request asks for and let a late reply be recognised and dropped. On
 * resume, the row last clicked in the adapter is refreshed through PlayVideoPresenter, whose
 * callback redraws just that row.
 */
package com.sytanix.hainan.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.ChnnelCallBack;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.PadCourseItemAdapter;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.present.PlayVideoPresenter;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.ToastUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PadMyCourseActivity extends BaseActivity implements ChnnelCallBack.CourseDetailCallBack {
    /*正在学习的课程*/
    private TextView studyingCourseNum;
    /*已选课的程*/
    private TextView selectedCourseNum;
    /*已完成的课程*/
    private TextView completedCourseNum;
    /**
     * Tab labels, each paired with the count field for the same tab; setSelected always highlights
     * a label and its count together.
     */
    private TextView studyingCourse;
    private TextView selectedCourse;
    private TextView completedCourse;
    /*暂无数据*/
    ImageView noDataIv;
    /*搜索Layout*/
    RelativeLayout searchRat;
    /*返回Layout*/
    RelativeLayout backRat;
    /*刷新Layout*/
    SwipeRefreshLayout myCourseSrlt;
    RecyclerView courseRv;
    private PadCourseItemAdapter courseItemAdapter;
    /**
     * Last page asked for on the current tab. Load-more raises it, tab taps and pull-to-refresh
     * set it back to 1, and each reply's page is checked against it.
     */
    private int currentPage = 1;
    /**
     * Current tab, sent as the Finish parameter: 0 studying, 1 completed, 2 selected. Replies
     * whose Finish differs from it are ignored.
     */
    int isFinish = 0;
    private PlayVideoPresenter playVideoPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pad_mycourse);
        initView();
        initListener();
        // The presenter is created here because onResume, which runs right after onCreate, may
        // already call it.
        playVideoPresenter = new PlayVideoPresenter(this, this);
        currentPage = 1;
        loadDatas();

    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Swaps the layout manager so landscape shows two columns and portrait a single list. Both
        // choices are LinearLayoutManager subclasses, which the cast in the scroll listener
        // depends on.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            courseRv.setLayoutManager(new GridLayoutManager(PadMyCourseActivity.this, 2));
        } else {
            courseRv.setLayoutManager(new LinearLayoutManager(PadMyCourseActivity.this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("TAG", "onDestroy: ");
    }


    @Override
    public void onResume() {
        super.onResume();
        // Unless the adapter's clickId is the empty string, the clicked course's details are
        // fetched again. The answer arrives in onCourseDetail, which redraws only that row.
        if (!"".equals(courseItemAdapter.clickId)){
            playVideoPresenter.GetCourseDetail(courseItemAdapter.clickId);
        }
    }

    public void initView() {
        studyingCourseNum = (TextView) findViewById(R.id.studying_course_num);
        selectedCourseNum = (TextView) findViewById(R.id.selected_course_num);
        completedCourseNum = (TextView) findViewById(R.id.completed_course_num);
        studyingCourse = (TextView) findViewById(R.id.studying_course);
        selectedCourse = (TextView) findViewById(R.id.selected_course);
        completedCourse = (TextView) findViewById(R.id.completed_course);
        noDataIv = (ImageView) findViewById(R.id.noDataIv);
        searchRat = (RelativeLayout) findViewById(R.id.mycourse_searchRat);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        myCourseSrlt = (SwipeRefreshLayout) findViewById(R.id.myCourseSrlt);
        // The spinner is turned on through post, so the call runs from the message queue once the
        // view is attached rather than during setup.
        myCourseSrlt.post(new Runnable() {
            @Override
            public void run() {
                myCourseSrlt.setRefreshing(true);
            }
        });
        courseRv = (RecyclerView) findViewById(R.id.courseRv);
        //设置增加或删除条目的动画
        courseRv.setItemAnimator(new DefaultItemAnimator());
        //设置LayoutManager
        int orientation = getResources().getConfiguration().orientation;
        RecyclerView.LayoutManager layoutManager = null;
        // Portrait uses a one-column grid here, while onConfigurationChanged switches to a plain
        // LinearLayoutManager; both lay out one item per row.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(this, 2);
        } else {
            layoutManager = new GridLayoutManager(this, 1);
        }
        courseRv.setLayoutManager(layoutManager);
        courseItemAdapter = new PadCourseItemAdapter(this, false);
        courseRv.setAdapter(courseItemAdapter);
        // 2: loading finished
        courseItemAdapter.changeMoreStatus(PadCourseItemAdapter.NO_LOAD_MORE);
    }

    public void loadDatas() {
        // The first request runs 500 ms later on the main thread, while the tab highlight below is
        // applied straight away.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                myCourseSrlt.setRefreshing(true);
                getMyCourseRequest(isFinish, currentPage, 20);
            }
        }, 500);
        // Highlights the tab that matches isFinish, using the same value-to-tab mapping as the
        // click handlers.
        if (isFinish == 0)
            setSelected(studyingCourse, studyingCourseNum);
        else if (isFinish == 1)
            setSelected(completedCourse, completedCourseNum);
        else if (isFinish == 2)
            setSelected(selectedCourse, selectedCourseNum);
    }

    public void initListener() {
        initPullRefresh();
        initLoadMoreListener();
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PadMyCourseActivity.this, PadSearchActivity.class);
                intent.putExtra("SRARCH_TYPE", "myCourse");
                startActivity(intent);
            }
        });
        studyingCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab handler sets isFinish and resets currentPage before the request, so any
                // reply still in flight for the old tab fails the Finish check and is dropped.
                myCourseSrlt.setRefreshing(true);
                setSelected(studyingCourse, studyingCourseNum);
                isFinish = 0;
                currentPage = 1;
                getMyCourseRequest(isFinish, currentPage, 20);
            }
        });
        selectedCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myCourseSrlt.setRefreshing(true);
                setSelected(selectedCourse, selectedCourseNum);
                isFinish = 2;
                currentPage = 1;
                getMyCourseRequest(isFinish, currentPage, 20);
            }
        });
        completedCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myCourseSrlt.setRefreshing(true);
                setSelected(completedCourse, completedCourseNum);
                isFinish = 1;
                currentPage = 1;
                getMyCourseRequest(isFinish, currentPage, 20);
            }
        });
    }


    public void initPullRefresh() {
        myCourseSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1 of the current tab after 500 ms.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        currentPage = 1;
                        getMyCourseRequest(isFinish, currentPage, 20);
                    }
                }, 500);
            }
        });

    }

    private void initLoadMoreListener() {
        courseRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more fires only when scrolling stops on the final adapter position and no
                // refresh is running. For example, with 21 items, lastVisibleItem 20 gives 20 + 1
                // == 21, and page currentPage + 1 is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == courseItemAdapter.getItemCount()
                        && myCourseSrlt.isRefreshing() == false) {
                    // 0: loading more
                    courseItemAdapter.changeMoreStatus(PadCourseItemAdapter.PULLUP_LOAD_MORE);
                    // currentPage is raised before the request and is not lowered when a page
                    // comes back empty. A failed request lowers it again, so a later scroll
                    // retries the same page.
                    currentPage++;
                    getMyCourseRequest(isFinish, currentPage, 20);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast works for both layout managers used here, since GridLayoutManager
                // extends LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    public void getMyCourseRequest(int Finish, int page, int pageCount) {
        Map<String, String> heads = new HashMap<>();
        // The user's sign goes in the ASPXAUTH header, and the list is asked for newest first by
        // CreateDate.
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("Finish", "" + Finish);
        params.put("page", "" + page);
        params.put("pageCount", "" + pageCount);
        params.put("Sort", "CreateDate");
        params.put("Order", "desc");
        OkHttpUtil.Builder().build(PadMyCourseActivity.this).doPostAsync(
                HttpInfo.Builder().setUrl("https://www.training-portal.example/api/mobile/getusercourseinfolist?").addHeads(heads).addParams(params).build(),
                new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        // The spinner is stopped for every reply, including ones that are dropped
                        // further down.
                        if (myCourseSrlt.isRefreshing())
                            myCourseSrlt.setRefreshing(false);
                        String retDetail = info.getRetDetail();
                        Log.e("getMyCourseRequest", retDetail);
                        JSONObject json = new JSONObject(retDetail);
                        // A Type of 401 only opens the logout dialog; counts, list and empty view
                        // are left as they were.
                        if ("401".equals(json.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(PadMyCourseActivity.this);
                        } else {
                            JSONObject data = json.getJSONObject("Data");
                            // The three tab counts are set before the staleness check below, so
                            // even a dropped reply updates them.
                            int unfinishCount = data.getInt("UnfinishCount");
                            int finishCount = data.getInt("FinishCount");
                            int appointedCount = data.getInt("AppointedCount");
                            studyingCourseNum.setText(unfinishCount + "");
                            selectedCourseNum.setText(appointedCount + "");
                            completedCourseNum.setText(finishCount + "");
                            List<CourseInfo> dataList = JsonUitl.stringToList(data.getJSONArray("List").toString(), CourseInfo.class);
                            // A reply for another tab, or for a page beyond the current one after
                            // a reset, is dropped. Otherwise the page argument decides the mode.
                            if (Finish != isFinish || page > currentPage) {
                                return;
                            }
                            // Page 1 goes to AddHeaderItem and later pages go to AddFooterItem. A
                            // later page with no items sets NO_LOAD_MORE and shows a toast saying
                            // all data has been loaded.
                            if (page == 1) {
                                myCourseSrlt.setRefreshing(false);
                                courseItemAdapter.AddHeaderItem(dataList);
                            } else {
                                courseItemAdapter.AddFooterItem(dataList);
                                if (dataList.size() == 0) {
                                    courseItemAdapter.changeMoreStatus(PadCourseItemAdapter.NO_LOAD_MORE);
                                    showToast("数据已加载完毕");
                                }
                            }
                            // Tabs 0 and 2 mark the adapter's items as unfinished, and tab 1 marks
                            // them as finished.
                            if (Finish == 0 || Finish == 2) {
                                courseItemAdapter.setIsFinish(false);
                            } else {
                                courseItemAdapter.setIsFinish(true);
                            }
                            // Every accepted reply ends with NO_LOAD_MORE, so the load-more status
                            // leaves the loading state set by the scroll listener whether or not
                            // items came back.
                            courseItemAdapter.changeMoreStatus(PadCourseItemAdapter.NO_LOAD_MORE);
                            // getItemCount() minus one is passed, so an adapter reporting a single
                            // item counts as empty and the no-data image is shown.
                            setEmptyNoData(courseRv, noDataIv, courseItemAdapter.getItemCount() - 1);
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        if (myCourseSrlt.isRefreshing())
                            myCourseSrlt.setRefreshing(false);
                        myCourseSrlt.setRefreshing(false);
                        // The page is taken back only if this was a load-more request for the same
                        // tab that is still the latest one. For example, a failed page 3 with
                        // currentPage 3 returns it to 2. After a tab switch, currentPage already
                        // belongs to the new tab and stays as it is.
                        if (Finish == isFinish && page > 1 && page == currentPage) {
                            currentPage--;
                        }
                        courseItemAdapter.changeMoreStatus(PadCourseItemAdapter.NO_LOAD_MORE);
                        showToast(info.getRetDetail());
                        setEmptyNoData(courseRv, noDataIv, courseItemAdapter.getItemCount() - 1);
                    }
                });
    }

    //设置是否显示暂无数据
    public void setEmptyNoData(RecyclerView recyclerView, ImageView noDataIv, int count) {
        // A count of zero hides the list and shows the no-data image; any other count does the
        // opposite.
        if (count == 0) {
            recyclerView.setVisibility(View.GONE);
            noDataIv.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noDataIv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCurrentProgress(String courseID) {

    }

    @Override
    public void onCourseDetail(CourseInfo courseDetail) {
        if (courseDetail != null) {
            // The detail is passed as a payload, so the adapter can update the row at
            // clickposition without a full rebind.
            courseItemAdapter.notifyItemChanged(courseItemAdapter.clickposition, courseDetail);
        }
    }

    @Override
    public void onCourseDetailfail(String msg) {
        // A failed detail fetch only shows a toast, and the row keeps its old data.
        ToastUtils.showShortToast(msg);
    }

    //设置被选中状态
    private void setSelected(TextView textView, TextView textView1) {
        // All six views are cleared first, so exactly one label and count pair stays selected.
        clearSelected();
        textView.setSelected(true);
        textView1.setSelected(true);
    }

    private void clearSelected() {
        studyingCourse.setSelected(false);
        studyingCourseNum.setSelected(false);
        selectedCourse.setSelected(false);
        selectedCourseNum.setSelected(false);
        completedCourse.setSelected(false);
        completedCourseNum.setSelected(false);
    }
}
