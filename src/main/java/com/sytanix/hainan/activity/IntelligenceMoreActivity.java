/*
 * Shows a paged list of courses in one of two modes, recommended or newest, chosen with a segment
 * control, with pull-to-refresh and loading more at the bottom of the list. Opening the screen,
 * switching tabs, refreshing and scrolling to the end all set the shared currentPage and isType
 * fields and then call getCourseRequest or getNewCourseRequest. Those methods post the user's sign
 * header and the page and Rows parameters, then feed the parsed CourseInfo list into the adapter:
 * page 1 through AddHeaderItem and later pages through AddFooterItem. Replies check currentPage to
 * drop stale pages, and failures move it back so the same page is asked for again.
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

import cn.carbs.android.segmentcontrolview.library.SegmentControlView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.ChnnelCallBack;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.CourseFragmentAdapter;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.present.PlayVideoPresenter;
import com.sytanix.hainan.utils.DialogShowUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:课程更多列表页.
 */
public class IntelligenceMoreActivity extends BaseActivity implements ChnnelCallBack.CourseDetailCallBack {

    SwipeRefreshLayout courseSrlt;
    private LinearLayoutManager mLinearLayoutManager;
    CourseFragmentAdapter mCourseFragmentAdapter;
    /**
     * Page counter shared by every loading path: onStart, a tab switch and a refresh reset it to
     * 1, load-more increments it, and a failed later page moves it back by one; replies compare
     * their own page against it.
     */
    private int currentPage = 1;
    ImageView noDataIv;
    RecyclerView courseRv;
    SegmentControlView segmentControlView;
    RelativeLayout backRat;
    /**
     * 0表示推荐课程，1表示最新课程
     */
    int isType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intelligencemore);
        initViews();
        initListener();
        // Built last, after the views and listeners exist; the activity passes itself for both
        // constructor arguments.
        playVideoPresenter = new PlayVideoPresenter(this, this);
    }

    public void initViews() {
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        noDataIv = (ImageView) findViewById(R.id.noDataIv);
        segmentControlView = (SegmentControlView) findViewById(R.id.segmentControlView);
        courseSrlt = (SwipeRefreshLayout) findViewById(R.id.courseSrlt);
        courseSrlt.setColorSchemeColors(Color.RED);
        courseRv = (RecyclerView) findViewById(R.id.courseRv);
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        courseRv.setItemAnimator(new DefaultItemAnimator());
        courseRv.setLayoutManager(mLinearLayoutManager);
        mCourseFragmentAdapter = new CourseFragmentAdapter(this);
        courseRv.setAdapter(mCourseFragmentAdapter);
        // 2: 加载完成
        mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.NO_LOAD_MORE);
    }

    public void initListener() {
        backRat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        segmentControlView.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int newSelectedIndex) {
                // Switching tabs always restarts at page 1, so a user on page 3 of recommended who
                // taps the newest tab gets page 1 of newest.
                currentPage = 1;
                if (newSelectedIndex == 0) {
                    isType = 0;
                    getCourseRequest(currentPage, 10);
                } else {
                    isType = 1;
                    getNewCourseRequest(currentPage, 10);
                }
            }
        });
        initPullRefresh();
        initLoadMoreListener();
    }

    public void initPullRefresh() {
        courseSrlt.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The reload runs 500 ms after the pull gesture, on a Handler for the
                        // calling thread; the spinner keeps turning until a reply or failure calls
                        // setRefreshing(false).
                        Handler handler = new android.os.Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                currentPage = 1;
                                if (isType == 0) {
                                    getCourseRequest(currentPage, 10);
                                } else {
                                    getNewCourseRequest(currentPage, 10);
                                }

                            }
                        }, 500);

                    }
                });
    }

    //上拉加载监听
    private void initLoadMoreListener() {
        courseRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated in onScrolled on every scroll and read once scrolling stops, so it holds the
            // last adapter position that was on screen.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling has stopped on the last row and no refresh is
                // running. With 11 items, a last visible position of 10 gives 10 + 1 == 11, which
                // triggers a load.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == mCourseFragmentAdapter.getItemCount() && !courseSrlt.isRefreshing()) {
                    // 0: 正在加载更多
                    mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.PULLUP_LOAD_MORE);
                    // The counter moves forward before the request is sent; onFailure moves it
                    // back if this page fails.
                    currentPage++;
                    if (isType == 0) {
                        getCourseRequest(currentPage, 10);
                    } else {
                        getNewCourseRequest(currentPage, 10);
                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = ((LinearLayoutManager) recyclerView
                        .getLayoutManager())
                        .findLastVisibleItemPosition();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every time the activity becomes visible, it reloads page 1 of the list isType selects.
        currentPage = 1;
        loadDatas();
    }

    public void loadDatas() {
        // isType and currentPage are read when the runnable runs, 500 ms later, not when loadDatas
        // is called.
        Handler handler = new android.os.Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isType == 0) {
                    getCourseRequest(currentPage, 10);
                } else {
                    getNewCourseRequest(currentPage, 10);
                }
            }
        }, 500);

    }

    @Override
    public void onCurrentProgress(String json) {
    }

    /**
     * Requests one page of the newest courses, sorted by Id in descending order. The currentPage
     * parameter shadows the field, so the callbacks read the field through
     * IntelligenceMoreActivity.this.
     */
    public void getNewCourseRequest(final int currentPage, int pageSize) {
        Map<String, String> heads = new HashMap<>();
        // String concatenation turns a null sign into the text "null" instead of throwing.
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("Sort", "Id");
        params.put("Order", "desc");
        params.put("page", "" + currentPage);
        params.put("Rows", "" + pageSize);
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://www.course-portal.example/api/mobile/GetCourseInfoList?")
                .addHeads(heads)
                .addParams(params)
                .build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                // A later page that arrives after a refresh or a tab switch went back to page 1
                // is dropped.
                if (currentPage > IntelligenceMoreActivity.this.currentPage) {
                    return;
                }
                // The spinner stops as soon as any other reply arrives, including a 401 reply.
                courseSrlt.setRefreshing(false);
                String json = info.getRetDetail();
                //判断用户是否在别处登录，登录过期情况
                JSONObject jsonObject = new JSONObject(json);
                // optString gives an empty string when Type is absent, so such replies go on to
                // read Data.
                if ("401".equals(jsonObject.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(IntelligenceMoreActivity.this);
                    return;
                }
                //获取列表并转为javabean,添加数据
                JSONObject dataJson = jsonObject.getJSONObject("Data");
                JSONArray jsonArray = dataJson.getJSONArray("List");
                List<CourseInfo> courseInfos = JsonUitl.stringToList(jsonArray.toString(), CourseInfo.class);
                // Page 1, the page this request asked for, goes through AddHeaderItem; every later
                // page goes through AddFooterItem.
                if (currentPage == 1) {
                    courseSrlt.setRefreshing(false);
                    mCourseFragmentAdapter.AddHeaderItem(courseInfos);
                } else {
                    mCourseFragmentAdapter.AddFooterItem(courseInfos);
                    // An empty later page means the server has no more rows, so the user gets a
                    // toast saying everything is loaded.
                    if (courseInfos.size() == 0) {
                        mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.NO_LOAD_MORE);
                        showToast("数据已加载完毕");
                    }
                }
                mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.NO_LOAD_MORE);
                // The count passed is one less than the adapter's item count, so an adapter that
                // reports 1 item shows the no-data image.
                setEmptyNoData(courseRv, noDataIv, mCourseFragmentAdapter.getItemCount() - 1);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (courseSrlt.isRefreshing()) {
                    courseSrlt.setRefreshing(false);
                }

                courseSrlt.setRefreshing(false);
                showToast(info.getRetDetail());
                // Rolls back only when no reset or later load has moved the field since the
                // request was sent. Example: the field is 3 and page 3 fails, so the field becomes
                // 2 and the next load-more asks for 3 again; if a refresh has already set it to 1,
                // it stays 1.
                if (currentPage > 1 && IntelligenceMoreActivity.this.currentPage == currentPage) {
                    IntelligenceMoreActivity.this.currentPage = currentPage - 1;
                }
                setEmptyNoData(courseRv, noDataIv, mCourseFragmentAdapter.getItemCount() - 1);
            }
        });

    }

    private PlayVideoPresenter playVideoPresenter;

    /**
     * Requests one page of recommended courses. The reply is handled the same way as in
     * getNewCourseRequest; only the URL differs, and no Sort or Order is sent.
     */
    public void getCourseRequest(final int currentPage, int pageSize) {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + currentPage);
        params.put("Rows", "" + pageSize);
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://www.course-portal.example/api/mobile/RecommendCourse?")
                .addHeads(heads)
                .addParams(params)
                .build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                // As for newest courses, a later page that arrives after a reset is dropped.
                if (currentPage > IntelligenceMoreActivity.this.currentPage) {
                    return;
                }
                courseSrlt.setRefreshing(false);
                String json = info.getRetDetail();
                //判断用户是否在别处登录，登录过期情况
                JSONObject jsonObject = new JSONObject(json);
                if ("401".equals(jsonObject.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(IntelligenceMoreActivity.this);
                    return;
                }
                //获取列表并转为javabean,添加数据
                JSONObject dataJson = jsonObject.getJSONObject("Data");
                JSONArray jsonArray = dataJson.getJSONArray("List");
                List<CourseInfo> courseInfos = JsonUitl.stringToList(jsonArray.toString(), CourseInfo.class);
                // Page 1 uses AddHeaderItem and later pages use AddFooterItem.
                if (currentPage == 1) {
                    courseSrlt.setRefreshing(false);
                    mCourseFragmentAdapter.AddHeaderItem(courseInfos);
                } else {
                    mCourseFragmentAdapter.AddFooterItem(courseInfos);
                    if (courseInfos.size() == 0) {
                        mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.NO_LOAD_MORE);
                        showToast("数据已加载完毕");
                    }
                }
                mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.NO_LOAD_MORE);
                setEmptyNoData(courseRv, noDataIv, mCourseFragmentAdapter.getItemCount() - 1);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (courseSrlt.isRefreshing()) {
                    courseSrlt.setRefreshing(false);
                }

                courseSrlt.setRefreshing(false);
                showToast(info.getRetDetail());
                // The same rollback rule as for newest courses: page 1 never rolls back, and a
                // field already changed by another load is left alone.
                if (currentPage > 1 && IntelligenceMoreActivity.this.currentPage == currentPage) {
                    IntelligenceMoreActivity.this.currentPage = currentPage - 1;
                }
                setEmptyNoData(courseRv, noDataIv, mCourseFragmentAdapter.getItemCount() - 1);
            }
        });

    }

    /**
     * Shows the list and hides the image when count is nonzero, and does the reverse when it is 0;
     * a negative count counts as nonzero.
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView noDataImg, int count) {
        if (count == 0) {
            recyclerView.setVisibility(View.GONE);
            noDataImg.setVisibility(View.VISIBLE);

        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noDataImg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCourseDetail(CourseInfo courseInfo) {

    }

    @Override
    public void onCourseDetailfail(String detail) {

    }
}
