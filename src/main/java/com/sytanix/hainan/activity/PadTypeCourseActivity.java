/*
 * Shows a paged course list on a tablet screen in one of two modes, chosen by whether the
 * launching intent carries a PxbInfo under "PX". With it, the channel column and search button are
 * hidden and the required or elective courses of that training class are fetched. Without it,
 * CoursePresenter is asked for the channel list, and courses are fetched for the selected channel
 * or child channel. Channel clicks, pull-to-refresh and scrolling to the last row all call
 * getCourseList or getPxCourseList, which share currentPage, finishPage, requestSeq and isLoading
 * to page results and drop stale replies. The grid switches between one and two columns with
 * orientation, and the child-channel column slides open or shut by animating its width.
 */
package com.sytanix.hainan.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.ChnnelCallBack;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.PadCourseChannelAdapter;
import com.sytanix.hainan.adapter.PadCourseFragmentAdapter;
import com.sytanix.hainan.adapter.PadCourseItemAdapter;
import com.sytanix.hainan.adapter.TreeAdapter;
import com.sytanix.hainan.bean.CourseChannelBean;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.PxbInfo;
import com.sytanix.hainan.bean.SpecialEntity;
import com.sytanix.hainan.bean.TreeBean;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.present.CoursePresenter;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.DpPxUtil;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.widget.RecycleGridDivider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * pad版 课程分类
 *
 */
public class PadTypeCourseActivity extends BaseActivity implements ChnnelCallBack.CourseCallBack {

    private RelativeLayout backRat;
    private TextView infoTitle;
    private RelativeLayout searchRat;
    private ImageView noDataIv;//无数据显示
    private LinearLayout infoChannelBg;
    private RecyclerView infoChannel;
    private RecyclerView infoChildChannel;
    private RecyclerView infoList;
    private SwipeRefreshLayout refreshLayout;

    /**
     * The one grid manager used by the course list in both modes; changeLayoutByOrientation sets
     * its span count and span lookup.
     */
    private GridLayoutManager gridLayoutManager;
    private LinearLayout contentLat;

    private String mCurrentChannelType;//频道种类
    private String mCurrentTopicType;//主题类型 
    /**
     * Together with the channel and topic types, the id of the channel whose courses are shown; it
     * is taken from the intent, then replaced on every channel or child-channel click, and read by
     * refresh, paging and search.
     */
    private String mCurrentChannelID;
    /**
     * Read from the intent only to request the channel list for the left column.
     */
    private String mCurrentParentId;
    private int currentPage = 1;//当前加载的第几页
    /**
     * Set to 0 after every successful first-page reply and to the current page when a later page
     * comes back empty; the scroll listener stops paging while currentPage equals it. Example:
     * pages 1 and 2 are loaded, scrolling to the end makes currentPage 3, an empty page 3 sets
     * finishPage to 3, and later scrolls send nothing.
     */
    private int finishPage;//全部加载完成是第几页
    /**
     * Incremented by each request; callbacks compare their captured number with it and return
     * early unless they belong to the newest request, so a slow reply for an earlier channel or
     * page cannot overwrite a newer one.
     */
    private int requestSeq;//最近一次请求的序号
    /**
     * Set true when a request starts and false only when the newest request answers; while true,
     * reaching the end of the list does not request another page.
     */
    private boolean isLoading;//是否有请求尚未返回

    private CoursePresenter coursePresenter;

    private PadCourseChannelAdapter channelAdapter;
    private TreeAdapter childChannelAdapter;
    /**
     * The same list instance is handed to TreeAdapter, so parseData refills it in place and then
     * notifies the adapter.
     */
    private List<TreeBean> childChannelList;

    private String title;
    private PadCourseFragmentAdapter padCourseFragmentAdapter;
    private PadCourseItemAdapter courseItemAdapter;
    /**
     * Non-null selects training-class mode for the activity's whole lifetime: it decides the
     * attached adapter, the span rule, the fetch method and which intent extras loadData reads.
     */
    private PxbInfo pxbInfo;

    /**
     * True only when the training class status is "Graduate"; it is passed to the course item
     * adapter before that adapter is attached.
     */
    private boolean isGraduate=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_typecourse_pad);
        // Must be read before initList, which picks the adapter and the graduate flag from it. The
        // calls below depend on their order: initView finds the views, initList creates the
        // gridLayoutManager that changeLayoutByOrientation configures, and loadData runs last
        // because it fills views and starts requests.
        pxbInfo = getIntent().getParcelableExtra("PX");
        if (pxbInfo!=null){
            if (pxbInfo.getTrainingStatus().equals("Graduate")){
                isGraduate=true;
            }else {
                isGraduate=false;
            }
        }
        initView();
        initList();
        changeLayoutByOrientation();
        initListener();
        loadData();
    }
    /**
     * Reapplies column count and weight when a rotation is handled in place instead of by
     * recreating the activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeLayoutByOrientation();
    }

    /**
     * Portrait gives one grid column and a content weight of 4, landscape gives two columns and a
     * weight of 7, and any other orientation keeps the previous values. The span lookup makes view
     * type 1 rows in training-class mode, and footer rows otherwise, fill a whole row. So in
     * landscape a footer takes both columns while each course takes one. It tests pxbInfo to pick
     * the same adapter that initList attached.
     */
    private void changeLayoutByOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLat.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridLayoutManager.setSpanCount(1);
            layoutParams.weight = 4;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridLayoutManager.setSpanCount(2);
            layoutParams.weight = 7;
        }
        infoList.setLayoutManager(gridLayoutManager);
        contentLat.setLayoutParams(layoutParams);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //view type 1 占满整行
                if (pxbInfo != null) {
                    return courseItemAdapter.getItemViewType(position) == 1 ? gridLayoutManager.getSpanCount() : 1;
                } else {
                    return padCourseFragmentAdapter.getItemViewType(position) == PadCourseFragmentAdapter.TYPE_FOOTER ? gridLayoutManager.getSpanCount() : 1;
                }

            }
        });
    }

    private void initView() {
        backRat = (RelativeLayout)findViewById(R.id.backRat);
        infoTitle = (TextView)findViewById(R.id.info_title);
        searchRat = (RelativeLayout)findViewById(R.id.searchRat);
        noDataIv = (ImageView)findViewById(R.id.noDataIv);

        infoChannelBg = (LinearLayout)findViewById(R.id.infoChannelBg);
        infoChannel = (RecyclerView)findViewById(R.id.infoChannel);
        infoChildChannel = (RecyclerView)findViewById(R.id.infoChildChannel);

        infoList = (RecyclerView)findViewById(R.id.infoList);
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(Color.RED);

        contentLat = (LinearLayout)findViewById(R.id.contentLat);
    }

    /**
     * Builds three lists: parent and child channels as vertical linear lists, and courses as a
     * grid with a 15 dp divider. Both course adapters are created, but only the one matching the
     * mode is attached.
     */
    private void initList() {
        //父Channel
        infoChannel.setLayoutManager(new LinearLayoutManager(this));
        channelAdapter = new PadCourseChannelAdapter(this);
        infoChannel.setAdapter(channelAdapter);
        //子Channel
        infoChildChannel.setLayoutManager(new LinearLayoutManager(this));
        childChannelList = new ArrayList<>();
        childChannelAdapter = new TreeAdapter(this, childChannelList);
        infoChildChannel.setAdapter(childChannelAdapter);
        //课程列表
        gridLayoutManager = new GridLayoutManager(this, 1);
        infoList.setItemAnimator(new DefaultItemAnimator());
        infoList.addItemDecoration(new RecycleGridDivider(DpPxUtil.dip2px(this, 15)));

        padCourseFragmentAdapter = new PadCourseFragmentAdapter(this);
        courseItemAdapter = new PadCourseItemAdapter(this, false);
        courseItemAdapter.setGraduate(isGraduate);
        infoList.setAdapter(pxbInfo != null ? courseItemAdapter : padCourseFragmentAdapter);

        //监听滑动到底部，加载下一页
        infoList.setOnScrollListener(new RecyclerView.OnScrollListener() {

            // Index of the last visible row, refreshed on every scroll; the cast holds because
            // GridLayoutManager extends LinearLayoutManager.
            int currentPosition;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int itemCount;
                if (pxbInfo != null) {
                    itemCount = courseItemAdapter.getItemCount();
                } else {
                    itemCount = padCourseFragmentAdapter.getItemCount();
                }
                // Loads the next page only when scrolling has stopped with the last row visible,
                // no refresh spinner or request is active, and the final page has not been
                // reached. Example: with 21 rows, a last visible index of 20 gives 20 + 1 == 21,
                // so currentPage goes from 1 to 2 and the footer switches to its loading state
                // before the request.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && (currentPosition + 1) == itemCount
                        && !refreshLayout.isRefreshing()
                        && !isLoading && currentPage != finishPage) {
                    //上拉加载
                    currentPage++;
                    if (pxbInfo != null) {
                        courseItemAdapter.changeMoreStatus(PadCourseItemAdapter.PULLUP_LOAD_MORE);
                        getPxCourseList(pxbInfo.getId() + "", currentPage, pxbInfo.getName(), title);
                    } else {
                        padCourseFragmentAdapter.changeMoreStatus(PadCourseFragmentAdapter.PULLUP_LOAD_MORE);
                        getCourseList(mCurrentChannelID, currentPage, mCurrentChannelType, mCurrentTopicType);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                currentPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
    }

    private void initListener() {
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens search limited to the current channel id; the extra keys are spelled
                // exactly as the search screen reads them.
                Intent intent = new Intent(PadTypeCourseActivity.this, PadSearchActivity.class);
                intent.putExtra("SRARCH_TYPE", "TypeCourse");
                intent.putExtra("TYPE_COURSE_FLAG", mCurrentChannelID);
                startActivity(intent);
            }
        });

        channelAdapter.setOnChannelClickListener(new PadCourseChannelAdapter.ChannelClickListener() {
            @Override
            public void onChannelClick(CourseChannelBean bean, int position) {
                // Selecting a parent channel restarts at page 1 and reloads. Only then is the
                // child column shown, refilled or closed from that channel's nodes.
                channelAdapter.changeSelectIndex(position);
                mCurrentChannelID = bean.getId() + "";
                currentPage = 1;
                mCurrentChannelType = bean.getType();
                mCurrentTopicType = bean.getTopicType();
                getCourseList(mCurrentChannelID, currentPage, mCurrentChannelType, mCurrentTopicType);
                toggleChildChannel(bean.getNodes());
            }
        });

        childChannelAdapter.setOnTreeBeanClickItemListener(new TreeAdapter.OnTreeBeanClickItemListener() {
            @Override
            public void treeBeanClick(TreeBean treeBean) {
                // A child channel replaces the selection the same way but leaves the child column
                // as it is.
                mCurrentChannelID = treeBean.getId() + "";
                currentPage = 1;
                mCurrentChannelType = treeBean.getChannelType();
                mCurrentTopicType = treeBean.getTopicType();

                getCourseList(mCurrentChannelID, currentPage, mCurrentChannelType, mCurrentTopicType);
            }

            // Expanding a tree node needs no request on this screen.
            @Override
            public void onExpand(TreeBean treeBean) {

            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1 in whichever mode is active; the page-1 reply resets
                // finishPage so paging can resume.
                currentPage = 1;
                if (pxbInfo != null) {
                    getPxCourseList(pxbInfo.getId() + "", currentPage, pxbInfo.getName(), title);
                } else {
                    getCourseList(mCurrentChannelID, currentPage, mCurrentChannelType, mCurrentTopicType);
                }
            }
        });
    }

    /**
     * The two modes read different extras. Training-class mode uses "TITLE", which also chooses
     * required or elective courses. Channel mode uses "Title" plus the channel id, type, topic
     * type and parent id. In channel mode no course request is made here; it waits for
     * responseCourseChannelList.
     */
    private void loadData() {
        Intent intent = getIntent();
        if (intent != null) {
            if (pxbInfo != null) {
                title = intent.getStringExtra("TITLE");
                infoTitle.setText(title);
                infoChannelBg.setVisibility(View.GONE);
                searchRat.setVisibility(View.GONE);
                getPxCourseList(pxbInfo.getId() + "", currentPage, pxbInfo.getName(), title);
            } else {
                mCurrentChannelType = intent.getStringExtra("ChannelType");
                mCurrentTopicType = intent.getStringExtra("TopicType");
                mCurrentChannelID = intent.getStringExtra("ChannelID");
                mCurrentParentId = intent.getStringExtra("ParentId");
                title = intent.getStringExtra("Title");
                infoTitle.setText(title);
                infoChannelBg.setVisibility(View.VISIBLE);
                searchRat.setVisibility(View.VISIBLE);

                //获取科目分类列表
                coursePresenter = new CoursePresenter(this, this);
                // The presenter gets this activity as its callback, so the result arrives in
                // responseCourseChannelList.
                coursePresenter.getCourseChannelList(mCurrentParentId);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取课程列表
     */
    public void getCourseList(String channelID, int page, String channelType, String topicType) {

        // The spinner shows only for the first page; later pages use the adapter footer instead.
        // The test uses the currentPage field, which every caller also passes as page.
        refreshLayout.setRefreshing(currentPage == 1);
        // Captures this request's number; only a callback whose seq still equals requestSeq
        // updates the screen.
        final int seq = ++requestSeq;
        isLoading = true;
        //头部参数
        Map<String, String> headers = new HashMap<>();
        // The user's sign goes in the ASPXAUTH header, turned into text by concatenating it with
        // an empty string.
        headers.put("ASPXAUTH", User.getInstance().getSign() + "");
        //请求参数
        Map<String, String> params = new HashMap<>();
        params.put("ChannelId", channelID);
        params.put("Page", page + "");
        params.put("ChannelType", channelType);
        params.put("TopicType", topicType);
        // Pages hold 20 courses, newest first by creation date.
        params.put("Rows", "20");
        params.put("Sort", "CreateDate");
        params.put("Order", "desc");
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().addHeads(headers).setUrl("https://www.training.example/api/mobile/GetCourseInfoList?")
                        .addParams(params).build(), new com.minovio.callback.Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {

                        // Stale replies return here without touching isLoading, which stays true
                        // until the newest request answers.
                        if (seq != requestSeq)
                            return;
                        isLoading = false;
                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
                        String json = info.getRetDetail();
                        LogUtils.e("===============getCourseList", json);
                        JSONObject object = new JSONObject(json);
                        // A Type of "401" in the body shows the logout dialog and leaves the list
                        // unchanged.
                        if ("401".equals(object.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(PadTypeCourseActivity.this);
                            return;
                        }
                        object = object.getJSONObject("Data");
                        // Expects Data.List to be an array of course objects; a missing key throws
                        // from getJSONObject or getJSONArray.
                        List<CourseInfo> courseList = JsonUitl.stringToList(object.getJSONArray("List").toString(), CourseInfo.class);
                        // Branches on currentPage at reply time. Page 1 goes through AddHeaderItem
                        // and re-enables paging by zeroing finishPage. Later pages go through
                        // AddFooterItem, and an empty later page records the last page and shows a
                        // done message.
                        if (currentPage == 1) {
                            finishPage = 0;
                            refreshLayout.setRefreshing(false);
                            padCourseFragmentAdapter.AddHeaderItem(courseList);
                        } else {
                            padCourseFragmentAdapter.AddFooterItem(courseList);
                            if (courseList.size() == 0) {
                                //没有加载到数据，记录最后一页
                                finishPage = currentPage;
                                padCourseFragmentAdapter.changeMoreStatus(PadCourseFragmentAdapter.NO_LOAD_MORE);
                                Toast.makeText(PadTypeCourseActivity.this, "数据已加载完毕", Toast.LENGTH_SHORT).show();
                            }
                        }
                        padCourseFragmentAdapter.changeMoreStatus(PadCourseFragmentAdapter.NO_LOAD_MORE);

                        // Passes the adapter count minus one, so the no-data image appears when
                        // the adapter reports exactly one row.
                        setEmptyNoData(infoList, noDataIv, padCourseFragmentAdapter.getItemCount() - 1);
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // On failure the reply's detail text is shown as a toast, and the empty
                        // state is judged again from what the adapter already holds.
                        if (seq != requestSeq)
                            return;
                        isLoading = false;
                        LogUtils.e("===============getCourseList", info.getRetDetail());
                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(PadTypeCourseActivity.this, info.getRetDetail(), Toast.LENGTH_SHORT).show();
                        setEmptyNoData(infoList, noDataIv, padCourseFragmentAdapter.getItemCount() - 1);
                    }
                });
    }

    /**
     * Training-class counterpart of getCourseList, with the same sequence, spinner and paging
     * rules. The title picks both the endpoint and the JSON branch: the required-course title
     * reads AppClassRequiredCourseList and the elective one reads AppClassElectiveCourseList, both
     * under Data.TrainingDetailmodel. The title parameter hides the field of the same name, and
     * the callers pass that field.
     */
    public void getPxCourseList(String trainClassId, int page, String titleNav, String title) {
        refreshLayout.setRefreshing(currentPage == 1);
        final int seq = ++requestSeq;
        isLoading = true;
        String url = null;
        if (title.equals("必修课程")) {
            url = "https://www.training.example/api/mobile/" + "TrainingRequiredCourseList";
        } else if (title.equals("选修课程")) {
            url = "https://www.training.example/api/mobile/" + "TrainingElectiveCourseList";
        }
        //头部参数
        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", User.getInstance().getSign() + "");
        //请求参数
        Map<String, String> params = new HashMap<>();
        // Parameter names here are lowercase id, page and rows, unlike the channel request.
        params.put("id", trainClassId);
        params.put("page", page + "");
        params.put("titleNav", titleNav);
        params.put("rows", "20");
        params.put("Sort", "CreateDate");
        params.put("Order", "desc");
        OkHttpUtil.Builder().build(PadTypeCourseActivity.this).doPostAsync(
                HttpInfo.Builder().addHeads(headers).setUrl(url)
                        .addParams(params).build(), new com.minovio.callback.Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {

                        // Same stale-reply check as in getCourseList.
                        if (seq != requestSeq)
                            return;
                        isLoading = false;
                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
                        String json = info.getRetDetail();
                        LogUtils.e("getCourseList", json);
                        JSONObject object = new JSONObject(json);
                        if ("401".equals(object.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(PadTypeCourseActivity.this);
                            return;
                        }
                        // Unwraps Data, then TrainingDetailmodel, then the course block chosen by
                        // title, whose List holds the courses.
                        object = object.getJSONObject("Data");
                        object = object.getJSONObject("TrainingDetailmodel");
                        JSONObject courseObject = null;
                        if (title.equals("必修课程")) {
                            courseObject = object.getJSONObject("AppClassRequiredCourseList");
                        } else if (title.equals("选修课程")) {
                            courseObject = object.getJSONObject("AppClassElectiveCourseList");
                        }

                        List<CourseInfo> courseList = JsonUitl.stringToList(courseObject.getJSONArray("List").toString(), CourseInfo.class);
                        // Same page-1 versus later-page handling as in getCourseList, applied to
                        // the course item adapter.
                        if (currentPage == 1) {
                            finishPage = 0;
                            refreshLayout.setRefreshing(false);
                            courseItemAdapter.AddHeaderItem(courseList);
                        } else {
                            courseItemAdapter.AddFooterItem(courseList);
                            if (courseList.size() == 0) {
                                //没有加载到数据，提示已加载完毕
                                finishPage = currentPage;
                                courseItemAdapter.changeMoreStatus(PadCourseItemAdapter.NO_LOAD_MORE);
                                Toast.makeText(PadTypeCourseActivity.this, "数据已加载完毕", Toast.LENGTH_SHORT).show();
                            }
                        }
                        courseItemAdapter.changeMoreStatus(PadCourseItemAdapter.NO_LOAD_MORE);
                        setEmptyNoData(infoList, noDataIv, courseItemAdapter.getItemCount() - 1);
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {

                        // Failures from stale requests are dropped the same way.
                        if (seq != requestSeq)
                            return;
                        isLoading = false;
                        LogUtils.e("getCourseList", info.getRetDetail());
                        if (refreshLayout.isRefreshing())
                            refreshLayout.setRefreshing(false);
                        refreshLayout.setRefreshing(false);
                        Toast.makeText(PadTypeCourseActivity.this, info.getRetDetail(), Toast.LENGTH_SHORT).show();
                        setEmptyNoData(infoList, noDataIv, courseItemAdapter.getItemCount() - 1);
                    }
                });

    }

    /**
     * 设置显示无数据
     *
     * @param recyclerView
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView noDataIv, int size) {
        // Size zero hides the list and shows the no-data image; any other value, including a
        // negative one, shows the list.
        if (size == 0) {
            recyclerView.setVisibility(View.GONE);
            noDataIv.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noDataIv.setVisibility(View.GONE);
        }
    }

    /**
     * 切换子频道
     *
     * @param list
     */
    private void toggleChildChannel(final List<CourseChannelBean> list) {
        // Four cases: an open column with nodes is refilled, an open column without nodes is
        // closed, a closed column with nodes is opened and filled at animation start, and a closed
        // column without nodes is left alone.
        if (infoChildChannel.getVisibility() == View.VISIBLE) {
            if (list != null && list.size() > 0) {
                //解析数据
                parseData(list);
            } else {
                //关闭动画
                closeChannelAnimation();
            }
        } else {
            if (list != null && list.size() > 0)
                openChannelAnimation(list);
        }

    }

    /**
     * 打开频道列表
     */
    private void openChannelAnimation(final List<CourseChannelBean> infos) {

        // The width in pixels grows from 0 to 200 over 800 ms.
        final int agrsMin = 0;
        final int agrsMax = 200;

        ValueAnimator animator = ValueAnimator.ofInt(agrsMin, agrsMax);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int width = (int) animation.getAnimatedValue();
                // Made visible on every frame, so the first frame reveals the column and
                // toggleChildChannel later sees it as open.
                infoChildChannel.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) infoChildChannel.getLayoutParams();
                layoutParams.width = width;
                infoChildChannel.setLayoutParams(layoutParams);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Fills the rows when the animation starts, so they are present while the column
                // widens.
                parseData(infos);
            }
        });
        animator.setDuration(800);
        animator.start();
    }

    /**
     * 关闭频道列表
     */
    private void closeChannelAnimation() {

        // Shrinks the width from 200 to 0 over 800 ms.
        final int agrsMin = 200;
        final int agrsMax = 0;

        ValueAnimator animator = ValueAnimator.ofInt(agrsMin, agrsMax);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int width = (int) animation.getAnimatedValue();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) infoChildChannel.getLayoutParams();
                layoutParams.width = width;
                infoChildChannel.setLayoutParams(layoutParams);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Hidden only at the end so the shrink can be seen; until then toggleChildChannel
                // still treats the column as open.
                infoChildChannel.setVisibility(View.GONE);
            }
        });
        animator.setDuration(800);
        animator.start();
    }


    /**
     * 解析数据
     */
    private void parseData(List<CourseChannelBean> list) {

        // Clears the list shared with TreeAdapter before rebuilding it.
        childChannelList.clear();

        // Flattens two levels. Each channel becomes a TreeBean with its name, id, topic type and
        // type, and its direct nodes become child TreeBeans; nodes deeper than that are not
        // copied. Example: a channel with three nodes gives one entry holding a three-item
        // sub-list.
        for (CourseChannelBean bean : list) {
            TreeBean treeBean = new TreeBean();
            treeBean.setTrunk1(bean.getName());
            treeBean.setId(bean.getId());
            treeBean.setTopicType(bean.getTopicType());
            treeBean.setChannelType(bean.getType());

            if (bean.getNodes() != null && bean.getNodes().size() > 0) {

                List<TreeBean> itemList = new ArrayList<>();
                for (int i = 0; i < bean.getNodes().size(); i++) {
                    CourseChannelBean bean2 = bean.getNodes().get(i);
                    TreeBean tree = new TreeBean();
                    tree.setId(bean2.getId());
                    tree.setTrunk1(bean2.getName());
                    tree.setChannelType(bean2.getType());
                    tree.setTopicType(bean2.getTopicType());

                    itemList.add(tree);
                }
                treeBean.setTreeBeanList(itemList);
            }
            childChannelList.add(treeBean);
        }

        // Hands the refilled list to the adapter so the child column redraws.
        childChannelAdapter.notifyDataSetChanged(childChannelList);
    }

    /**
     * The course detail and course list callbacks have no effect on this screen.
     */
    @Override
    public void onCourseDetail(CourseInfo info) {

    }

    @Override
    public void onCourseDetailfail(String errInfo) {

    }

    @Override
    public void responseCourseInfoList(List<CourseInfo> infoList) {

    }

    /**
     * Fills the parent column, then makes the first course request with the channel values taken
     * from the intent, using currentPage, which starts at 1.
     */
    @Override
    public void responseCourseChannelList(List<CourseChannelBean> channelList) {
        //父Channel
        channelAdapter.changeDatas(channelList);
        //获取课程列表
        getCourseList(mCurrentChannelID, currentPage, mCurrentChannelType, mCurrentTopicType);
    }

    /**
     * Special channel lists are not used here.
     */
    @Override
    public void responseSpecialChnnelList(List<SpecialEntity> infoList) {

    }
}
