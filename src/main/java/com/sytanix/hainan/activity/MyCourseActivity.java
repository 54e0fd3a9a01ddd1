/*
 * Shows the signed-in user's courses in three tabs, twenty per page, with pull-to-refresh and
 * loading of further pages when the list is scrolled to the bottom. The field isFinish holds the
 * chosen tab and currentPage the page last requested. onCreate, the tab clicks, the refresh
 * listener and the scroll listener all set these fields and call getMyCourseRequest, whose
 * callback ignores replies that no longer match them. Page 1 replaces the adapter's list, later
 * pages are appended, and every reply updates the three tab counts. onResume fetches the detail
 * for the adapter's clickId through PlayVideoPresenter, and onCourseDetail redraws that one row.
 */
package com.sytanix.hainan.activity;

import android.content.Intent;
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
import android.widget.TextView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.ChnnelCallBack;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.CourseItemAdapter;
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

/**
 * Implements CourseDetailCallBack so that PlayVideoPresenter, which is given this activity as its
 * callback, can send course detail results back here.
 */
public class MyCourseActivity extends BaseActivity implements ChnnelCallBack.CourseDetailCallBack {
    /**
     * Page of the most recent request. Load-more raises it, tab clicks and refreshes reset it to
     * 1, and both response handlers compare it with the page they asked for.
     */
    private int currentPage = 1;
    // 0: 学习中, 1: 已完成, 2: 已选
    int isFinish =0;
    ImageView noDataIv;
    private TextView studyingCourseNum;


    private TextView selectedCourseNum;

    private TextView completedCourseNum;
    private TextView studyingCourse;
    private TextView selectedCourse;
    private TextView completedCourse;

    RelativeLayout searchRat;
    RelativeLayout backRat;
    SwipeRefreshLayout myCourseSrlt;
    RecyclerView courseRv;
    private CourseItemAdapter courseItemAdapter;
    private PlayVideoPresenter playVideoPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycourse);
        initView();
        initListener();
        // Must exist before onResume, which runs right after onCreate and may call the presenter
        // straight away.
        playVideoPresenter = new PlayVideoPresenter(this, this);
        currentPage=1;
        loadDatas();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("TAG", "onDestroy: ");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The detail is fetched only when the adapter's clickId is non-empty. The result comes
        // back through onCourseDetail, which redraws the row at clickposition without reloading
        // the page.
        if (!"".equals(courseItemAdapter.clickId)) {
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

        noDataIv=(ImageView) findViewById(R.id.noDataIv);
        searchRat = (RelativeLayout) findViewById(R.id.mycourse_searchRat);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        myCourseSrlt = (SwipeRefreshLayout) findViewById(R.id.myCourseSrlt);
        // Posting delays the spinner until the view has been laid out, so it shows while the first
        // page loads.
        myCourseSrlt.post(new Runnable() {
            @Override
            public void run() {
                myCourseSrlt.setRefreshing(true);
            }
        });
        courseRv = (RecyclerView) findViewById(R.id.courseRv);
        courseRv.setItemAnimator(new DefaultItemAnimator());
        courseRv.setLayoutManager(new LinearLayoutManager(this));

        courseItemAdapter = new CourseItemAdapter(this, false);
        courseRv.setAdapter(courseItemAdapter);

        courseItemAdapter.changeMoreStatus(CourseItemAdapter.NO_LOAD_MORE);
    }

    public void loadDatas(){
        // The request waits 500 ms, while the tab highlight below is applied at once. For example,
        // with isFinish 0 the studying tab is marked immediately and page 1 of 20 courses is
        // requested half a second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                myCourseSrlt.setRefreshing(true);
                getMyCourseRequest(isFinish,currentPage, 20);
            }
        },500);

        if(isFinish==0){
            setSelected(studyingCourse,studyingCourseNum);
        }else if(isFinish==1){
            setSelected(completedCourse,completedCourseNum);
        }else if(isFinish==2){
            setSelected(selectedCourse,selectedCourseNum);
        }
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
                Intent intent = new Intent(MyCourseActivity.this, SearchActivity.class);
                intent.putExtra("SRARCH_TYPE", "myCourse");
                startActivity(intent);
            }
        });
        // Each tab click resets to page 1 and sets isFinish before requesting, so the check in
        // onSuccess ignores a page still in flight for the previous tab. Studying is 0, completed
        // is 1 and selected is 2.
        studyingCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myCourseSrlt.setRefreshing(true);
                setSelected(studyingCourse,studyingCourseNum);
                isFinish=0;
                currentPage=1;
                getMyCourseRequest(isFinish,currentPage,20);
            }
        });
        selectedCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myCourseSrlt.setRefreshing(true);
                setSelected(selectedCourse,selectedCourseNum);
                isFinish=2;
                currentPage=1;
                getMyCourseRequest(isFinish,currentPage,20);
            }
        });
        completedCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myCourseSrlt.setRefreshing(true);
                setSelected(completedCourse,completedCourseNum);
                isFinish=1;
                currentPage=1;
                getMyCourseRequest(isFinish,currentPage,20);
            }
        });
    }

    public void initPullRefresh() {
        myCourseSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always restarts at page 1 of the current tab, after the same 500
                // ms delay as the first load.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getMyCourseRequest(isFinish,currentPage, 20);
                    }
                }, 500);
            }
        });
    }

    // 滑动到列表底部时加载下一页
    private void initLoadMoreListener() {
        courseRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll event so that onScrollStateChanged can compare it with the
            // adapter size when scrolling stops.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling has stopped, the last adapter position is visible
                // (position 19 with 20 items) and no refresh is running. This keeps a load-more
                // from being sent while a refresh is in progress.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == courseItemAdapter.getItemCount() && !myCourseSrlt.isRefreshing()) {
                    courseItemAdapter.changeMoreStatus(CourseItemAdapter.PULLUP_LOAD_MORE);
                    // currentPage is advanced before the response arrives, and a failed request
                    // rolls it back, so the next scroll asks for the failed page again.
                    currentPage++;
                    getMyCourseRequest(isFinish,currentPage, 20);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * Posts one page request for the given tab. The parameters isFinish and page are captured by
     * the callback and shadow the fields of the same name, which hold the activity's current
     * choice.
     */
    public void getMyCourseRequest(int isFinish,int page, int pageCount) {
        Map<String, String> headsMap = new HashMap<>();
        headsMap.put("ASPXAUTH", "" + User.getInstance().getSign());

        Map<String, String> params = new HashMap<>();
        params.put("Finish", "" + isFinish);
        params.put("page", "" + page);
        params.put("pageCount", "" + pageCount);
        params.put("Sort", "CreateDate");
        params.put("Order", "desc");
        HttpInfo info = HttpInfo.Builder().setUrl("https://www.training-portal.example/api/mobile/getusercourseinfolist?").addHeads(headsMap).addParams(params).build();
        OkHttpUtil.Builder().build(this).doPostAsync(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                // Ignores a reply whose page or tab no longer matches the fields. For example, a
                // page-2 reply that arrives after a switch to another tab cannot overwrite the new
                // list.
                if (page != currentPage || isFinish != MyCourseActivity.this.isFinish) {
                    return;
                }
                if (myCourseSrlt.isRefreshing()) {
                    myCourseSrlt.setRefreshing(false);
                }
                String userCourse = info.getRetDetail();
                Log.e("getMyCourseRequest", userCourse);
                JSONObject allJsonMessage = new JSONObject(userCourse);
                String jsonType = allJsonMessage.optString("Type");
                // A Type of 401 shows the logged-out dialog and leaves the list and counts
                // unchanged.
                if ("401".equals(jsonType)) {
                    DialogShowUtils.showLoginOutDialog(MyCourseActivity.this);
                    return;
                }
                // getJSONObject and getInt throw when Data or a count is missing, which ends
                // onSuccess before the list is touched.
                JSONObject dataObject = allJsonMessage.getJSONObject("Data");

                int unfinishCount = dataObject.getInt("UnfinishCount");
                int finishCount = dataObject.getInt("FinishCount");
                int appointedCount = dataObject.getInt("AppointedCount");
                // The counts for all three tabs are refreshed by every reply, whichever tab was
                // requested.
                studyingCourseNum.setText(""+unfinishCount);
                selectedCourseNum.setText(""+appointedCount);
                completedCourseNum.setText(""+finishCount);

                String list = dataObject.getJSONArray("List").toString();
                List<CourseInfo> myCourseList = JsonUitl.stringToList(list, CourseInfo.class);

                // 第一页替换列表，之后的页追加到末尾
                if (currentPage == 1) {
                    myCourseSrlt.setRefreshing(false);
                    courseItemAdapter.AddHeaderItem(myCourseList);


                } else {
                    courseItemAdapter.AddFooterItem(myCourseList);
                    // An empty later page marks the end: load-more is switched off and a message
                    // is shown.
                    if (myCourseList.size() == 0) {
                        courseItemAdapter.changeMoreStatus(CourseItemAdapter.NO_LOAD_MORE);
                        showToast("\u6570\u636e\u5df2\u52a0\u8f7d\u5b8c\u6bd5");
                    }
                }
                // Tab 1 is the only tab the adapter is told is finished; tabs 0 and 2 both pass
                // false.
                if (isFinish==0||isFinish ==2){
                    courseItemAdapter.setIsFinish(false);
                }else{
                    courseItemAdapter.setIsFinish(true);
                }
                // This sets NO_LOAD_MORE after every response, including after a load-more set
                // PULLUP_LOAD_MORE.
                courseItemAdapter.changeMoreStatus(CourseItemAdapter.NO_LOAD_MORE);
                // The adapter count is reduced by one before the empty check, so a count of 1
                // hides the list and shows noDataIv.
                setEmptyNoData(courseRv, noDataIv, courseItemAdapter.getItemCount() - 1);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // Rolls back only a load-more page that is still current. Page 1 is never
                // decremented, so a failed first load leaves currentPage at 1.
                if (page > 1 && page == currentPage && isFinish == MyCourseActivity.this.isFinish) {
                    currentPage--;
                }
                if (myCourseSrlt.isRefreshing()) {
                    myCourseSrlt.setRefreshing(false);
                }
                myCourseSrlt.setRefreshing(false);
                showToast(info.getRetDetail());
                // After a failure the list stays as it was, and the empty image follows the same
                // count rule as after a success.
                setEmptyNoData(courseRv, noDataIv, courseItemAdapter.getItemCount() - 1);
            }
        });
        
    }

    // 没有数据时隐藏列表并显示空数据图片
    public void setEmptyNoData(RecyclerView rv, ImageView iv, int itemCount) {
        if (itemCount == 0) {
            rv.setVisibility(View.GONE);
            iv.setVisibility(View.VISIBLE);
        } else {
            rv.setVisibility(View.VISIBLE);
            iv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCourseDetail(CourseInfo course) {
        if (course != null) {
            // Passes the course as a payload for the row at clickposition, so only that row is
            // rebound.
            courseItemAdapter.notifyItemChanged(courseItemAdapter.clickposition, course);
        }
    }

    @Override
    public void onCourseDetailfail(String msg) {
        // A failed detail load only shows its message; the row keeps what it showed.
        ToastUtils.showShortToast(msg);
    }

    @Override
    public void onCurrentProgress(String all) {
    }

    /**
     * Keeps exactly one tab label and its count highlighted by clearing all six views first.
     */
    private void setSelected(TextView tv,TextView num) {
        clearSelected();
        tv.setSelected(true);
        num.setSelected(true);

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
