/*
 * Shows a paged list of courses in one of three modes chosen from the launching Intent: an
 * "IS_INTELL" mode that queries by a type string, a training mode driven by a PxbInfo passed as
 * "PX", and a channel mode with a sliding left menu holding a channel tree. Each mode has its own
 * fetch method that posts asynchronously with an ASPXAUTH header taken from the user's sign, and
 * its callback puts page 1 in through AddHeaderItem and later pages through AddFooterItem.
 * Pull-to-refresh, scroll-to-end loading, tree clicks and the callbacks all share currentPage; a
 * callback ignores its response when the page it asked for is greater than currentPage. The
 * channel tree arrives from CoursePresenter through responseCourseChannelList, parseData turns it
 * into TreeNodes, and taps on those nodes come back through onChannelClick.
 */
package com.sytanix.hainan.activity;

import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.ChnnelCallBack;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.CourseFragmentAdapter;
import com.sytanix.hainan.adapter.CoursePxAdapter;
import com.sytanix.hainan.bean.CourseChannelBean;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.PxbInfo;
import com.sytanix.hainan.bean.SpecialEntity;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.present.CoursePresenter;
import com.sytanix.hainan.treeview.MyNodeViewFactory;
import com.sytanix.hainan.treeview.TreeNode;
import com.sytanix.hainan.treeview.TreeView;
import com.sytanix.hainan.treeview.TreeViewAdapter;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.DpPxUtil;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.ToastUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TypeCourseActivity extends BaseActivity implements ChnnelCallBack.CourseCallBack, ChnnelCallBack.TreeViewCallBack {
    SwipeRefreshLayout course_leftSrlt;
    RecyclerView menu_rcyView;
    private CoursePresenter mCoursepresent;
    /**
     * Set by loadData from the "IS_INTELL" extra. When true it takes precedence over the training
     * mode, even if a "PX" extra is also present.
     */
    boolean isIntell;
    /**
     * The channel-mode query values that getCourseList sends. loadData first fills them from the
     * Intent, and onChannelClick replaces them when a tree node is tapped.
     */
    String mCurrentChannelType;
    String mCurrentTopicType;
    String mCurrentChannelID;
    /**
     * Parent id passed to getCourseChannelList, both on the first load and on each pull of the
     * left menu.
     */
    String mCurrentParentId;
    String intellType;
    String title;
    private SwipeRefreshLayout swipeRefreshlayout;
    private CourseFragmentAdapter mCourseFragmentAdapter;
    private CoursePxAdapter coursePxAdapter;
    private RecyclerView course_recycleview;
    /**
     * Page number, starting at 1. Load-more increments it, refresh and channel clicks reset it to
     * 1, and a failed later page decrements it again. Callbacks compare their own page against it
     * to tell whether a response is stale.
     */
    private int currentPage = 1;
    /**
     * Derived in loadData from the training status and handed to coursePxAdapter.
     */
    private boolean isGraduate=false;
    private SlidingMenu mCourseLeftMenu;
    private TreeViewAdapter adapter;
    /**
     * Scratch references that parseData reuses for each level of the tree. After a build they
     * point at the last nodes created.
     */
    private TreeNode treeNode, treeNode1, treeNode2;
    private TreeView treeView;
    RelativeLayout categoryRat;
    RelativeLayout backRat;
    ImageView noDataIv;
    /**
     * Null except in training mode. Several branches test pxbInfo != null to choose the adapter
     * and fetch method.
     */
    PxbInfo pxbInfo;
    private RelativeLayout category_search;
    private TextView titleTv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The call order matters. initListener uses course_leftSrlt, which only exists after
        // initSlidingmeau, and loadData needs the presenter created just before it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_typecourse);
        initViews();
        initSlidingmeau();
        initListener();
        mCoursepresent=new CoursePresenter(this,this);
        loadData();
    }

    public void initViews() {
        category_search = (RelativeLayout) findViewById(R.id.category_search);
        categoryRat = (RelativeLayout) findViewById(R.id.categoryRat);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        swipeRefreshlayout = (SwipeRefreshLayout) findViewById(R.id.courseTypeSrlt);
        course_recycleview = (RecyclerView) findViewById(R.id.courseTypeRv);
        noDataIv = (ImageView) findViewById(R.id.noDataIv);
        titleTv = (TextView) findViewById(R.id.titleTv);
        // Both adapters are built here with load-more switched off, but loadData attaches only one
        // of them to course_recycleview.
        swipeRefreshlayout.setColorSchemeColors(Color.RED);
        course_recycleview.setItemAnimator(new DefaultItemAnimator());
        course_recycleview.setLayoutManager(new LinearLayoutManager(this));
        mCourseFragmentAdapter = new CourseFragmentAdapter(this);
        mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.NO_LOAD_MORE);
        coursePxAdapter=new CoursePxAdapter(this);
        coursePxAdapter.changeMoreStatus(CoursePxAdapter.NO_LOAD_MORE);
        // The refreshing flag is posted so the spinner shows once the layout has run. Whichever
        // first fetch loadData starts clears it again in its callback.
        swipeRefreshlayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshlayout.setRefreshing(true);
            }
        });
    }
    public void initListener() {
        initLoadMoreListener();
        initPullRefresh();
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        categoryRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCourseLeftMenu.toggle();
            }
        });
        // A pull on the left menu asks again for the channel list under the same parent.
        // responseCourseChannelList stops this spinner when the reply arrives.
        course_leftSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mCoursepresent.getCourseChannelList(mCurrentParentId);
            }
        });
        category_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TypeCourseActivity.this, SearchActivity.class);
                // The extra key is spelled "SRARCH_TYPE" and is passed unchanged to
                // SearchActivity.
                intent.putExtra("SRARCH_TYPE", "TypeCourse");
                startActivity(intent);
            }
        });
    }

    private void initSlidingmeau() {
        mCourseLeftMenu = (SlidingMenu) findViewById(R.id.type_slidingmenulayout);
        mCourseLeftMenu.setMode(SlidingMenu.LEFT);
        // Swipe gestures are disabled, so the menu opens and closes only through toggle(): from
        // categoryRat or from a leaf click in onChannelClick.
        mCourseLeftMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        // The menu width is 170dp converted to pixels for this display.
        mCourseLeftMenu.setBehindWidth(DpPxUtil.dip2px(this,170));
        mCourseLeftMenu.setShadowWidthRes(R.dimen.shadow_width);
        mCourseLeftMenu.setTopPadding(0);
        mCourseLeftMenu.setShadowDrawable(R.drawable.shadow);
        mCourseLeftMenu.setMenu(R.layout.coursefragment_leftmenu);
        // These views belong to the menu layout, so they are looked up only after setMenu has
        // attached it.
        menu_rcyView = (RecyclerView) findViewById(R.id.course_leftrcyView);
        course_leftSrlt = (SwipeRefreshLayout) findViewById(R.id.course_leftSrlt);
        course_leftSrlt.setColorSchemeColors(Color.RED);
        // The left spinner starts out on because loadData requests the channel list in channel
        // mode. In the other two modes no channel request is made, so nothing here turns it off.
        course_leftSrlt.post(new Runnable() {
            @Override
            public void run() {
                course_leftSrlt.setRefreshing(true);
            }
        });
    }
    /**
     * Picks the mode from the Intent: "IS_INTELL" is tested first, then a non-null "PX" parcel,
     * and otherwise channel mode. Each branch sets the title, hides or shows the search and
     * category buttons, attaches the matching adapter and starts the page-1 fetch.
     */
    public void loadData() {
        Intent intent = getIntent();
        pxbInfo = intent.getParcelableExtra("PX");
        isIntell = intent.getBooleanExtra("IS_INTELL", false);
        if (isIntell) {
            intellType = intent.getStringExtra("Type");
            getIntellCourseList(currentPage, intellType);
            category_search.setVisibility(View.GONE);
            categoryRat.setVisibility(View.GONE);
            title=intent.getStringExtra("Title");
            titleTv.setText(title);
            course_recycleview.setAdapter(mCourseFragmentAdapter);
        } else if(pxbInfo!=null){
                // Only the exact status "Graduate" marks the item as graduated. Any other value
                // clears the flag.
                if(pxbInfo.getTrainingStatus().equals("Graduate")){
                    isGraduate=true;
                }else {
                    isGraduate=false;
                }
               coursePxAdapter.setGraduate(isGraduate);
               category_search.setVisibility(View.GONE);
             categoryRat.setVisibility(View.GONE);
                // Training mode reads the title from "TITLE", while the other modes read "Title".
                // This title also picks the endpoint and the JSON key inside getPxCourseList.
                title = intent.getStringExtra("TITLE");
                titleTv.setText(title);
               course_recycleview.setAdapter(coursePxAdapter);
             getPxCourseList(pxbInfo.getId()+"",currentPage,pxbInfo.getName(),title);
        }else {
            course_recycleview.setAdapter(mCourseFragmentAdapter);
            mCurrentChannelType = intent.getStringExtra("ChannelType");
            mCurrentTopicType = intent.getStringExtra("TopicType");
            mCurrentChannelID = intent.getStringExtra("ChannelID");
            mCurrentParentId = intent.getStringExtra("ParentId");
            // The category button, which opens the channel menu, shows only when the caller asks
            // for it. The tree is requested either way.
            if (intent.getBooleanExtra("IS_SHOW_MENU", false)) {
                categoryRat.setVisibility(View.VISIBLE);
            } else {
                categoryRat.setVisibility(View.GONE);
            }
            String tittle = intent.getStringExtra("Title");
            titleTv.setText(tittle);
            // The search entry shows only when the title contains this fixed phrase.
            if(tittle.contains("精品微课")){
                category_search.setVisibility(View.VISIBLE);
            }else {
                category_search.setVisibility(View.GONE);
            }
            mCoursepresent.getCourseChannelList(mCurrentParentId);
            // The adapter gets the presenter, and onCourseDetail and onCourseDetailfail below are
            // its callbacks.
            mCourseFragmentAdapter.setCoursePresenter(mCoursepresent);
           getCourseList(mCurrentChannelID, currentPage, mCurrentChannelType, mCurrentTopicType);
        }
    }

    @Override
    public void responseCourseChannelList(List<CourseChannelBean> courseChannelList) {
        // Stops the left-menu spinner whether the reply carries data or not. A null list leaves
        // the current tree as it is.
        if (course_leftSrlt.isRefreshing()) {
            course_leftSrlt.setRefreshing(false);
        }
        if (courseChannelList != null) {
            parseData(courseChannelList);
        }
    }

    @Override
    public void responseCourseInfoList(List<CourseInfo> mCourseList) {

    }

    @Override
    public void onCourseDetail(CourseInfo info) {
        if (info != null) {
            // Redraws only the row at the adapter's recorded clickposition, passing info as the
            // change payload.
            mCourseFragmentAdapter.notifyItemChanged((mCourseFragmentAdapter.clickposition), info);
        }
    }

    @Override
    public void responseSpecialChnnelList(List<SpecialEntity> specialEntities) {

    }

    @Override
    public void onCourseDetailfail(String msg) {
        // A failed course detail shows the message and then closes this whole screen.
        ToastUtils.showShortToast(msg);
        finish();
    }

    public void initPullRefresh() {
        swipeRefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts after a 500 ms delay. currentPage goes back to 1 first, so the
                // callback treats the response as a first page and puts it in through
                // AddHeaderItem.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        // The mode dispatch here mirrors loadData, so a refresh hits the same
                        // endpoint as the first load.
                        if (isIntell) {
                            getIntellCourseList(currentPage, intellType);
                        } else {
                            if (pxbInfo != null) {
                                getPxCourseList(pxbInfo.getId()+"",currentPage,pxbInfo.getName(),title);
                            }else{
                                getCourseList(mCurrentChannelID, currentPage, mCurrentChannelType, mCurrentTopicType);
                            }
                        }
                    }
                }, 500);
            }
        });
    }

    private void initLoadMoreListener() {
        course_recycleview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll event, so it holds the last visible position at the moment
            // scrolling stops.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int totalItemCount;
                // Counts items in the adapter that training mode attaches, and otherwise in the
                // course adapter.
                if(pxbInfo!=null){
                    totalItemCount=coursePxAdapter.getItemCount();
                }else{
                    totalItemCount=mCourseFragmentAdapter.getItemCount();
                }
                // Loads more only when scrolling has stopped and the last item is visible. For
                // example, with getItemCount() at 21, stopping at lastVisibleItem 20 gives 20 + 1
                // == 21, and currentPage goes from 1 to 2.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == totalItemCount) {
                    // While a pull refresh runs, the page counter is left alone, so a page-1
                    // reload and a next-page load cannot both be in flight from here.
                    if (swipeRefreshlayout.isRefreshing()) {
                        return;
                    } else {
                        currentPage++;
                        if (isIntell) {
                            getIntellCourseList(currentPage, intellType);
                        } else {
                            if(pxbInfo!=null){
                                // The footer shows its loading state before the request. The
                                // callback sets it back to NO_LOAD_MORE in every outcome.
                                coursePxAdapter.changeMoreStatus(CoursePxAdapter.PULLUP_LOAD_MORE);
                                getPxCourseList(pxbInfo.getId()+"",currentPage,pxbInfo.getName(),title);
                            }else {
                                mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.PULLUP_LOAD_MORE);
                                getCourseList(mCurrentChannelID, currentPage, mCurrentChannelType, mCurrentTopicType);
                            }

                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
    }
    /**
     * Fetches one page of 20 courses for a training item, newest first. The title decides both the
     * endpoint and which list key is read from the reply, so the two pairs of comparisons have to
     * stay matched.
     */
    public void getPxCourseList(String id, final int page,String titleNav,final String title) {
        String url=null;
        if(title.equals("必修课程")){
            url= "https://www.training-center.example/api/mobile/TrainingRequiredCourseList";
        }else if(title.equals("选修课程")){
            url= "https://www.training-center.example/api/mobile/TrainingElectiveCourseList";
        }
        Map<String, String> mapHead = new HashMap<String, String>();
        // The user's sign goes in the ASPXAUTH header, and concatenating with "" turns it into a
        // string.
        mapHead.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("page", page + "");
        params.put("titleNav", titleNav);
        params.put("rows", "20");
        params.put("Sort", "CreateDate");
        params.put("Order", "desc");
        final Callback callback = new Callback() {
            private JSONObject courseListJson;
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                // This drops a stale reply. If page 3 was requested and a refresh then reset
                // currentPage to 1, the late page-3 response (3 > 1) is ignored and is not
                // appended to the fresh list.
                if (page > currentPage) {
                    return;
                }
              if(swipeRefreshlayout.isRefreshing()){
                  swipeRefreshlayout.setRefreshing(false);
              }
                String content = info.getRetDetail();
                LogUtils.e("getCourseList", content);
                JSONObject object= new JSONObject(content);
                String type = object.optString("Type");
                // A "401" Type in the reply opens the login-out dialog, and the list is left
                // unchanged.
                if("401".equals(type)){
                    DialogShowUtils.showLoginOutDialog(TypeCourseActivity.this);
                    return;
                }
                JSONObject Data = object.getJSONObject("Data");
                // The list sits under Data, then TrainingDetailmodel, then the key chosen by the
                // title, and finally in that object's "List" array.
                JSONObject trainingDetailmodel = Data.getJSONObject("TrainingDetailmodel");
                if(title.equals("必修课程")){
                    courseListJson = trainingDetailmodel.getJSONObject("AppClassRequiredCourseList");
                }else if(title.equals("选修课程")){
                   courseListJson = trainingDetailmodel.getJSONObject("AppClassElectiveCourseList");
                }
                JSONArray list = courseListJson.getJSONArray("List");
                List<CourseInfo> courseList = JsonUitl.stringToList(list.toString(), CourseInfo.class);
                // The branch tests the shared currentPage rather than page. Because of the stale
                // check above, a reply that gets this far has page no greater than currentPage.
                if (currentPage == 1) {
                    swipeRefreshlayout.setRefreshing(false);
                    coursePxAdapter.AddHeaderItem(courseList);
                } else {
                    coursePxAdapter.AddFooterItem(courseList);
                    // An empty later page means the end has been reached, so the user sees a
                    // notice that everything has loaded.
                    if (courseList.size() == 0) {
                        coursePxAdapter.changeMoreStatus(CoursePxAdapter.NO_LOAD_MORE);
                        Toast.makeText(TypeCourseActivity.this, "数据已加载完毕", Toast.LENGTH_SHORT).show();
                    }
                }
                // This runs after every successful response, so the load-more footer state is
                // always cleared, not only at the end of the data.
                coursePxAdapter.changeMoreStatus(CoursePxAdapter.NO_LOAD_MORE);
                // The count passed is one less than the adapter's item count. When that comes to
                // 0, the list is hidden and noDataIv is shown.
                setEmptyNoData(course_recycleview, noDataIv,coursePxAdapter.getItemCount()-1);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                LogUtils.e("getCourseList", info.getRetDetail());
                if (swipeRefreshlayout.isRefreshing()) {
                    swipeRefreshlayout.setRefreshing(false);
                }
                swipeRefreshlayout.setRefreshing(false);
                Toast.makeText(TypeCourseActivity.this, info.getRetDetail(), Toast.LENGTH_SHORT).show();
                // A failed page is rolled back only if it is still the current page and above 1.
                // If page 2 fails, currentPage goes from 2 to 1, and the next scroll asks for page
                // 2 again. A failed page 1 never drops the counter to 0.
                if (page == currentPage && page > 1) {
                    currentPage--;
                }
                coursePxAdapter.changeMoreStatus(CoursePxAdapter.NO_LOAD_MORE);
                setEmptyNoData(course_recycleview, noDataIv, coursePxAdapter.getItemCount()-1);
            }
        };
        HttpInfo httpInfo = HttpInfo.Builder().addHeads(mapHead).setUrl(url).addParams(params).build();
        OkHttpUtil.Builder().build(this).doPostAsync(httpInfo, callback);
    }

    /**
     * Fetches one page of 20 courses for the given type, newest first, with capitalized Page and
     * Rows keys. Replies fill mCourseFragmentAdapter and follow the same stale, 401, header and
     * footer rules as the training fetch.
     */
    public void getIntellCourseList(final int page, String type) {
        Map<String, String> mapHead = new HashMap<String, String>();
        mapHead.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> params = new HashMap<String, String>();
        params.put("Type", type);
        params.put("Page", page + "");
        params.put("Rows", "20");
        params.put("Sort", "CreateDate");
        params.put("Order", "desc");
        final Callback callback = new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                // A reply for a page above currentPage comes from before a refresh, so it is
                // discarded.
                if (page > currentPage) {
                    return;
                }
                if(swipeRefreshlayout.isRefreshing()){
                    swipeRefreshlayout.setRefreshing(false);
                }
                String content = info.getRetDetail();
                LogUtils.e("getIntellCourseList", content);
                JSONObject object= new JSONObject(content);
                String type = object.optString("Type");
                if("401".equals(type)){
                    DialogShowUtils.showLoginOutDialog(TypeCourseActivity.this);
                    return;
                }
                JSONObject Data = object.getJSONObject("Data");
                // This endpoint returns the course array directly at Data.List.
                JSONArray jsonArray=Data.getJSONArray("List");
                List<CourseInfo> courseList = JsonUitl.stringToList(jsonArray.toString(), CourseInfo.class);
                if (currentPage == 1) {
                    swipeRefreshlayout.setRefreshing(false);
                    mCourseFragmentAdapter.AddHeaderItem(courseList);
                } else {
                    mCourseFragmentAdapter.AddFooterItem(courseList);
                    if (courseList.size() == 0) {
                        mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.NO_LOAD_MORE);
                        Toast.makeText(TypeCourseActivity.this, "数据已加载完毕", Toast.LENGTH_SHORT).show();
                    }
                }
                mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.NO_LOAD_MORE);
                setEmptyNoData(course_recycleview, noDataIv, mCourseFragmentAdapter.getItemCount()-1);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                LogUtils.e("getIntellCourseList", info.getRetDetail());
                // Only the page that is still current, and only beyond page 1, is rolled back, so
                // the next scroll retries it.
                if (page == currentPage && page > 1) {
                    currentPage--;
                }
                mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.NO_LOAD_MORE);
                if (swipeRefreshlayout.isRefreshing()) {
                    swipeRefreshlayout.setRefreshing(false);
                }
                Toast.makeText(TypeCourseActivity.this, info.getRetDetail(), Toast.LENGTH_SHORT).show();
                setEmptyNoData(course_recycleview, noDataIv, mCourseFragmentAdapter.getItemCount()-1);
            }
        };
        HttpInfo httpInfo = HttpInfo.Builder().addHeads(mapHead).setUrl("https://www.training-center.example/api/mobile/CourseListByAuto").addParams(params).build();
        OkHttpUtil.Builder().build(this).doPostAsync(httpInfo, callback);
    }

    /**
     * Fetches one page of 20 courses for a channel, filtered by channel and topic type and sorted
     * newest first. Replies go to mCourseFragmentAdapter under the same paging rules as the other
     * fetches.
     */
    public void getCourseList(String channelId, final int page, String channelType, String topicType)  {
        Map<String, String> mapHead = new HashMap<String, String>();
        mapHead.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> params = new HashMap<String, String>();
        params.put("ChannelId", channelId);
        params.put("Page", page + "");
        params.put("ChannelType", channelType);
        params.put("TopicType", topicType);
        params.put("Rows", "20");
        params.put("Sort", "CreateDate");
        params.put("Order", "desc");
        final Callback callback = new Callback() {

            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                // onChannelClick resets currentPage to 1 as well, so a later page still in flight
                // from the previous channel is discarded here.
                if (page > currentPage) {
                    return;
                }
              if(swipeRefreshlayout.isRefreshing()){
                  swipeRefreshlayout.setRefreshing(false);
              }
                String content = info.getRetDetail();
                LogUtils.e("getCourseList", content);
                JSONObject object= new JSONObject(content);
                String type = object.optString("Type");
                  if("401".equals(type)){
                      DialogShowUtils.showLoginOutDialog(TypeCourseActivity.this);
                      return;
                  }
                JSONObject Data = object.getJSONObject("Data");
                JSONArray jsonArray=Data.getJSONArray("List");
                List<CourseInfo> courseList = JsonUitl.stringToList(jsonArray.toString(), CourseInfo.class);
                // Page 1, whether it comes from a refresh, the first load or a channel change,
                // goes in through AddHeaderItem. Later pages go in through AddFooterItem.
                if (currentPage == 1) {
                    swipeRefreshlayout.setRefreshing(false);
                    mCourseFragmentAdapter.AddHeaderItem(courseList);
                } else {
                    mCourseFragmentAdapter.AddFooterItem(courseList);
                    if (courseList.size() == 0) {
                        mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.NO_LOAD_MORE);
                        Toast.makeText(TypeCourseActivity.this, "数据已加载完毕", Toast.LENGTH_SHORT).show();
                    }
                }
                mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.NO_LOAD_MORE);
                setEmptyNoData(course_recycleview, noDataIv, mCourseFragmentAdapter.getItemCount()-1);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // Undoes the increment from load-more so the same page is requested again. Page 1
                // stays as it is.
                if (page == currentPage && page > 1) {
                    currentPage--;
                }
                mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.NO_LOAD_MORE);
                if (swipeRefreshlayout.isRefreshing()) {
                    swipeRefreshlayout.setRefreshing(false);
                }
                swipeRefreshlayout.setRefreshing(false);
                Toast.makeText(TypeCourseActivity.this, info.getRetDetail(), Toast.LENGTH_SHORT).show();
                setEmptyNoData(course_recycleview, noDataIv, mCourseFragmentAdapter.getItemCount()-1);
            }
        };
        HttpInfo httpInfo = HttpInfo.Builder().addHeads(mapHead).setUrl("https://www.training-center.example/api/mobile/GetCourseInfoList?").addParams(params).build();
        OkHttpUtil.Builder().build(this).doPostAsync(httpInfo, callback);
    }
    /**
     * A count of exactly 0 swaps the list out for the empty-state image. Any other value,
     * including a negative one, shows the list.
     */
    public void setEmptyNoData(RecyclerView id02, ImageView noDateLayout,int count) {
        if (count==0) {
            id02.setVisibility(View.GONE);
            noDateLayout.setVisibility(View.VISIBLE);
        } else {
            id02.setVisibility(View.VISIBLE);
            noDateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onChannelClick(TreeNode treeNode) {
        if (treeNode != null) {
            mCurrentChannelID = treeNode.getChannelId() + "";
            currentPage = 1;
            mCurrentChannelType = treeNode.getType();
            mCurrentTopicType = treeNode.getTopicType();
            getCourseList(mCurrentChannelID, currentPage, mCurrentChannelType, mCurrentTopicType);
            titleTv.setText(treeNode.getValue().toString());
            // Only a node without children closes the menu and turns on the main spinner. Tapping
            // a parent node leaves the menu open.
            if (!treeNode.hasChild()) {
                mCourseLeftMenu.toggle();
                swipeRefreshlayout.setRefreshing(true);
            }
        }
    }

    /**
     * Builds a three-level TreeNode hierarchy from the channel beans and installs a new TreeView
     * and adapter in the menu list. Each reply rebuilds the whole tree from scratch.
     */
    private void parseData(List<CourseChannelBean> courseChannelList) {
        TreeNode root = TreeNode.root();
        for (int i = 0; i < courseChannelList.size(); i++) {
            CourseChannelBean channelBean = courseChannelList.get(i);
            treeNode = new TreeNode(new String(channelBean.getName()));
            treeNode.setChannelId(channelBean.getId());
            treeNode.setType(channelBean.getType());
            treeNode.setTopicType(channelBean.getTopicType());
            // Each node carries the channel id, type and topic type that onChannelClick later
            // turns into getCourseList arguments.
            treeNode.setLevel(0);
            List<CourseChannelBean> treeNodes = channelBean.getNodes();
            if (treeNodes != null) {
                for (CourseChannelBean tree1 : treeNodes) {
                    treeNode1 = new TreeNode(new String(tree1.getName()));
                    treeNode1.setChannelId(tree1.getId());
                    treeNode1.setType(tree1.getType());
                    // Nodes at levels 1 and 2 take their topic type from the top-level channel,
                    // not from their own bean.
                    treeNode1.setTopicType(channelBean.getTopicType());
                    treeNode1.setLevel(1);
                    List<CourseChannelBean> trees1 = tree1.getNodes();
                    if (trees1 != null) {
                        // Children below level 2 are not read, so the menu never goes deeper than
                        // three levels.
                        for (CourseChannelBean tree2 : trees1) {
                            treeNode2 = new TreeNode(new String(tree2.getName()));
                            treeNode2.setLevel(2);
                            treeNode2.setChannelId(tree2.getId());
                            treeNode2.setType(tree2.getType());
                            treeNode2.setTopicType(channelBean.getTopicType());
                            treeNode1.addChild(treeNode2);
                        }
                    }
                    treeNode.addChild(treeNode1);
                }
            }
            root.addChild(treeNode);
        }
        MyNodeViewFactory factory = new MyNodeViewFactory();
        treeView = new TreeView(root, this, factory);
        // Turning off motion event splitting stops a multi-touch gesture from reaching two tree
        // rows at once.
        menu_rcyView.setMotionEventSplittingEnabled(false);
        menu_rcyView.setLayoutManager(new LinearLayoutManager(this));
        // This activity is passed as the tree callback, so node taps arrive in onChannelClick.
        adapter = new TreeViewAdapter(this, root, factory, this);
        adapter.setTreeView(treeView);
        menu_rcyView.setAdapter(adapter);
    }


}
