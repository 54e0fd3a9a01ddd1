/*
 * Shows a paged list of courses for a channel chosen from a sliding left-hand tree menu, and
 * refreshes single rows when a course detail comes back. Setup in onCreateView asks the presenter
 * for the channel tree, and the list fetches its first page. Presenter replies arrive through the
 * CourseCallBack methods, and tree taps arrive through onChannelClick. The fields
 * mCurrentChannelID, mCurrentChannelType, mCurrentTopicType and currentPage hold the current
 * query. Every channel change, pull-to-refresh or scroll to the end sets them before calling
 * getCourseList, whose callbacks compare against them to drop replies for older queries. A course
 * selection can also arrive as an EventBus event while the fragment is registered between onStart
 * and onDestroy.
 */
package com.sytanix.hainan.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.ChnnelCallBack;
import com.sytanix.hainan.MainActivity;
import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.SearchActivity;
import com.sytanix.hainan.adapter.CourseFragmentAdapter;
import com.sytanix.hainan.adapter.DialogCourseAdapter;
import com.sytanix.hainan.bean.CourseChannelBean;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.SpecialEntity;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.event.SelectChannelInfo;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class CourseFragment extends Fragment implements ChnnelCallBack.CourseCallBack, ChnnelCallBack.TreeViewCallBack {

    private TextView coursefragment_title;
    ImageView courseFragment_mulu, courseFragment_search;
    private SwipeRefreshLayout swipeRefreshlayout;
    private RecyclerView dialog_course_RecyclerView;
    private SwipeRefreshLayout dialog_course_swipeRefreshLayout;
    private CourseFragmentAdapter mCourseFragmentAdapter;
    private DialogCourseAdapter mDialogCourseAdapter;
    private List<CourseChannelBean> mCourseChannelList;
    private SwipeRefreshLayout course_leftSrlt;
    private RecyclerView course_recycleview;
    private View view;
    ImageView noDataIv;
    private CoursePresenter mCoursepresent;

    MainActivity mainActivity;

    private SlidingMenu mCourseLeftMenu;
    RecyclerView menu_rcyView;
    private TreeNode treeNode;
    private TreeNode treeNode1;
    private TreeNode treeNode2;
    private TreeView treeView;
    private TreeViewAdapter adapter;
    /**
     * Page number of the last list page requested. It is reset to 1 on every new query or refresh,
     * raised by the scroll listener, and lowered again when that page fails to load.
     */
    private int currentPage = 1;
    /**
     * These three values form the current query. getCourseList sends them as ChannelId,
     * ChannelType and TopicType, and isCurrentQuery compares a reply's values against them. An
     * empty topic type leaves TopicType out of the request.
     */
    private String mCurrentChannelID=" ";
    private String mCurrentChannelType="";
    private String mCurrentTopicType="";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in the field and reused on later calls, but the presenter,
        // view lookups, listeners and data load below run again on every call.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_course, null);
        }

        // The presenter gets this fragment as its callback, so channel and detail results come
        // back through the response and onCourseDetail methods below.
        mCoursepresent = new CoursePresenter(this, getActivity());

        initView();
        initSlidingmeau();
        initListener();
        // initData must come after initView and initSlidingmeau, because it uses the adapter built
        // there, and the channel reply it triggers uses the menu views looked up there.
        initData();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard keeps a second onStart without an unregister in between from registering the
        // same subscriber again, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it writes the title view and starts a list load. The event's
     * second id becomes the channel, the type is fixed to "Topics" with topic type "Required", and
     * paging restarts at page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectCourse(SelectChannelInfo info) {
        mCurrentChannelID = info.getSecondId()+"";
        currentPage=1;
        mCurrentChannelType = "Topics";
        mCurrentTopicType="Required";
        if (coursefragment_title != null) {
            coursefragment_title.setText(info.getFirstChannelName());
        }

        getCourseList(mCurrentChannelID,currentPage,mCurrentChannelType,mCurrentTopicType);
    }

    private void initView() {
        noDataIv = (ImageView) view.findViewById(R.id.noDataIv);
        coursefragment_title = (TextView) view.findViewById(R.id.coursefragment_title);
        courseFragment_mulu = (ImageView) view.findViewById(R.id.courseFragment_mulu);
        courseFragment_search = (ImageView) view.findViewById(R.id.courseFragment_search);
        course_recycleview = (RecyclerView) view.findViewById(R.id.courseFragment_rcyView);
        swipeRefreshlayout = (SwipeRefreshLayout) view.findViewById(R.id.courseFragment_fresh);
        swipeRefreshlayout.setColorSchemeColors(Color.RED);
        course_recycleview.setItemAnimator(new DefaultItemAnimator());
        course_recycleview.setLayoutManager(new LinearLayoutManager(getActivity()));
        mCourseFragmentAdapter = new CourseFragmentAdapter(getActivity());
        // The footer starts in the no-more state; the scroll listener switches it to loading only
        // when the last row is reached.
        mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.NO_LOAD_MORE);
        course_recycleview.setAdapter(mCourseFragmentAdapter);

        mainActivity = (MainActivity) getActivity();

        // Posted rather than called directly, so the spinner is started from the view's message
        // queue once the current setup has finished. The list replies turn it off again.
        swipeRefreshlayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshlayout.setRefreshing(true);
            }
        });

    }

    /**
     * Builds the left sliding menu that holds the channel tree. Its width is 170 dp converted to
     * pixels for the current screen. Its spinner is started the same posted way as the list's and
     * runs until responseCourseChannelList stops it.
     */
    private void initSlidingmeau() {
        mCourseLeftMenu = (SlidingMenu) view.findViewById(R.id.course_slidingmenulayout);
        mCourseLeftMenu.setMode(SlidingMenu.LEFT);
        mCourseLeftMenu.setShadowWidthRes(R.dimen.shadow_width);
        mCourseLeftMenu.setTopPadding(0);
        mCourseLeftMenu.setShadowDrawable(R.drawable.shadow);
        mCourseLeftMenu.setMenu(R.layout.coursefragment_leftmenu);
        mCourseLeftMenu.setBehindWidth(DpPxUtil.dip2px(getActivity(),170));
        menu_rcyView = (RecyclerView) view.findViewById(R.id.course_leftrcyView);
        course_leftSrlt = (SwipeRefreshLayout) view.findViewById(R.id.course_leftSrlt);
        course_leftSrlt.setColorSchemeColors(Color.RED);
        course_leftSrlt.post(new Runnable() {
            @Override
            public void run() {
                course_leftSrlt.setRefreshing(true);
            }
        });
    }

    public void initPullRefresh() {
        swipeRefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload waits 500 ms, then restarts at page 1 with the current query;
                // onSuccess or onFailure stops the spinner.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage=1;
                        getCourseList(mCurrentChannelID,currentPage,mCurrentChannelType,mCurrentTopicType);
                    }
                }, 500);
            }
        });

        course_leftSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling the menu reloads the whole channel tree with the same "0" argument used
                // at startup, and parseData rebuilds the tree from the reply.
                mCoursepresent.getCourseChannelList("0");
            }
        });
    }

    private void initLoadMoreListener() {

        course_recycleview.setOnScrollListener(new RecyclerView.OnScrollListener() {

            // Updated on every scroll, so the last visible position is known when scrolling stops.
            int lastVisibleItem;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when scrolling has stopped with the final row in view.
                // For example, with 21 rows a last visible position of 20 gives 20 + 1 == 21. A
                // running pull-to-refresh blocks it, so a refresh and a next-page load do not
                // overlap.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem + 1 == mCourseFragmentAdapter.getItemCount()) {
                    if (!swipeRefreshlayout.isRefreshing()) {
                        mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.PULLUP_LOAD_MORE);
                        // currentPage is raised before the request, so the reply's page equals it
                        // and passes the stale check in onSuccess.
                        currentPage++;
                        getCourseList(mCurrentChannelID,currentPage,mCurrentChannelType,mCurrentTopicType);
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

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment closes an open menu. Showing it again calls onResume directly, since
        // a hide and show does not resume the fragment, so a pending detail refresh still runs.
        if (hidden) {
            if (mCourseLeftMenu.isMenuShowing()) {
                mCourseLeftMenu.toggle();
            }
        } else {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-empty clickId on the adapter asks the presenter once for that course's detail, and
        // the reply lands in onCourseDetail. Clearing clickId afterwards stops later resumes from
        // requesting it again.
        if(!"".equals(mCourseFragmentAdapter.clickId)) {
            mCoursepresent.GetCourseDetail(mCourseFragmentAdapter.clickId);
            mCourseFragmentAdapter.clickId = "";
        }
    }

    private void initListener() {
        initLoadMoreListener();
        initPullRefresh();

        courseFragment_mulu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCourseLeftMenu.toggle();
            }
        });

        courseFragment_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("SRARCH_TYPE","CourseFragment");
                startActivity(intent);
            }
        });
    }

    private void initData() {
        mCourseFragmentAdapter.setCoursePresenter(mCoursepresent);
        mCourseChannelList = new ArrayList<>();
        // The channel tree and the first list page are requested together, before any channel is
        // chosen, so the first page uses the initial query field values.
        mCoursepresent.getCourseChannelList("0");
        currentPage = 1;

        getCourseList(mCurrentChannelID, currentPage, mCurrentChannelType, mCurrentTopicType);
    }

    @Override
    public void responseSpecialChnnelList(List<SpecialEntity> specialChnnel) {

    }

    @Override
    public void responseCourseChannelList(List<CourseChannelBean> mCourseChannels) {
        // Stops the menu spinner whether or not data came back; a null list leaves any existing
        // tree in place.
        if(course_leftSrlt.isRefreshing()){
            course_leftSrlt.setRefreshing(false);
        }
        if( mCourseChannels != null){
            parseData(mCourseChannels);
        }

    }

    @Override
    public void responseCourseInfoList(List<CourseInfo> mCourseInfoList) {
        // Course lists from the presenter are only logged; the list on screen is filled by
        // getCourseList.
        if( mCourseInfoList != null){
            LogUtils.e("responseCourseInfoList",""+mCourseInfoList.size());
        }
    }

    @Override
    public void onCourseDetail(CourseInfo model) {
        if (model != null) {
            // The detail is passed as a payload to the row at the adapter's clickposition, so only
            // that row is rebound. A null model leaves the row unchanged.
            mCourseFragmentAdapter.notifyItemChanged(mCourseFragmentAdapter.clickposition,model);
            LogUtils.e("courseFragment","notifyItemChanged"+mCourseFragmentAdapter.clickposition);
        }
    }

    @Override
    public void onCourseDetailfail(String msg) {
        // A detail failure only shows its message; the row keeps what it showed.
        ToastUtils.showShortToast(msg);
    }

    @Override
    public void onChannelClick(TreeNode courseNode) {
        // The query switches and the list reloads for any node, parent or leaf, and the title
        // takes the node's value. Only a leaf closes the menu and shows the list spinner, so
        // tapping a parent keeps the menu open.
        if(courseNode != null) {
            mCurrentChannelID = courseNode.getChannelId()+"";
            currentPage=1;
            mCurrentChannelType = courseNode.getType();
            mCurrentTopicType = courseNode.getTopicType();
            getCourseList(mCurrentChannelID,currentPage,mCurrentChannelType,mCurrentTopicType);
            coursefragment_title.setText(courseNode.getValue().toString());

            if (!courseNode.hasChild()) {
                mCourseLeftMenu.toggle();
                swipeRefreshlayout.setRefreshing(true);
            }
        }
    }

    /**
     * Rebuilds the menu from scratch on each call: a new root, TreeView and TreeViewAdapter
     * replace the previous ones. Beans become nodes at levels 0, 1 and 2; children below the third
     * level are ignored, and a null child list just ends a branch. The treeNode fields end up
     * holding the last node built at each level.
     */
    private void parseData(List<CourseChannelBean> mCourseChannels) {
        TreeNode rootNode = TreeNode.root();
        for (int i = 0; i < mCourseChannels.size(); i++) {
            CourseChannelBean courseChannelBean1 = mCourseChannels.get(i);
            treeNode = new TreeNode(new String(courseChannelBean1.getName()));
            treeNode.setChannelId(courseChannelBean1.getId());
            treeNode.setType(courseChannelBean1.getType());
            treeNode.setTopicType(courseChannelBean1.getTopicType());
            treeNode.setLevel(0);

            List<CourseChannelBean> nodes = courseChannelBean1.getNodes();
            if (nodes != null) {
                for (CourseChannelBean courseChannelBean2 : nodes) {
                    treeNode1 = new TreeNode(new String(courseChannelBean2.getName()));
                    treeNode1.setChannelId(courseChannelBean2.getId());
                    treeNode1.setType(courseChannelBean2.getType());
                    // Second- and third-level nodes take the topic type of their top-level bean
                    // rather than their own, so a whole branch queries with one topic type.
                    treeNode1.setTopicType(courseChannelBean1.getTopicType());
                    treeNode1.setLevel(1);
                    List<CourseChannelBean> nodes1 = courseChannelBean2.getNodes();
                    if (nodes1 != null) {
                        for (CourseChannelBean courseChannelBean3 : nodes1) {
                            treeNode2 = new TreeNode(new String(courseChannelBean3.getName()));
                            treeNode2.setLevel(2);
                            treeNode2.setChannelId(courseChannelBean3.getId());
                            treeNode2.setType(courseChannelBean3.getType());
                            treeNode2.setTopicType(courseChannelBean1.getTopicType());
                            treeNode1.addChild(treeNode2);
                        }
                    }
                    treeNode.addChild(treeNode1);
                }
            }
            rootNode.addChild(treeNode);
        }
        MyNodeViewFactory nodeViewFactory = new MyNodeViewFactory();
        treeView = new TreeView(rootNode, getActivity(), nodeViewFactory);
        // With motion splitting off, a multi-finger touch goes to a single tree row instead of
        // being split across rows.
        menu_rcyView.setMotionEventSplittingEnabled(false);
        menu_rcyView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Passing this as the callback routes taps on tree rows to onChannelClick.
        adapter = new TreeViewAdapter(getActivity(), rootNode, nodeViewFactory,this);
        adapter.setTreeView(treeView);
        menu_rcyView.setAdapter(adapter);
    }


    /**
     * TextUtils.equals treats two nulls as equal, so a query with null fields still matches
     * itself.
     */
    private boolean isCurrentQuery(String channelId, String channelType, String topicType) {
        return TextUtils.equals(channelId, mCurrentChannelID)
                && TextUtils.equals(channelType, mCurrentChannelType) && TextUtils.equals(topicType, mCurrentTopicType);
    }

    /**
     * Posts one request for a page of 20 rows, sorted by CreateDate descending, with the user's
     * sign in the ASPXAUTH header; a null sign is sent as the text "null". Replies arrive
     * asynchronously, so both callbacks first compare the page and query with the current fields.
     */
    public void getCourseList(final String ChannelId, final int page, final String channelType, final String TopicType){
        Map<String, String> headsMap = new HashMap<>();
        headsMap.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> paramesmap = new HashMap<>();
        paramesmap.put("ChannelId", ChannelId);
        paramesmap.put("Page", page + "");
        paramesmap.put("Rows", "20");
        paramesmap.put("ChannelType", channelType);
        if(!TextUtils.isEmpty(TopicType))
            paramesmap.put("TopicType", TopicType);
        paramesmap.put("Order", "desc");
        paramesmap.put("Sort", "CreateDate");

        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().addHeads(headsMap).
                setUrl("https://www.course-portal.example/api/mobile/GetCourseInfoList?").addParams(paramesmap).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                // A reply is dropped if its query is no longer current or its page is ahead of
                // currentPage. For example, if page 3 is in flight and a refresh resets
                // currentPage to 1, then 3 > 1 and those rows are not appended. A dropped reply
                // also leaves the spinner as it is.
                if (page > currentPage || !isCurrentQuery(ChannelId, channelType, TopicType)) {
                    return;
                }
                if(swipeRefreshlayout.isRefreshing()){
                    swipeRefreshlayout.setRefreshing(false);
                }
                String data = info.getRetDetail();
                LogUtils.e("getCourseList", data);
                JSONObject json = new JSONObject(data);

                // A Type of 401 in the body shows the logout dialog and leaves the list untouched.
                if ("401".equals(json.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(getActivity());
                    return;
                }

                // A missing Data object or List array throws JSONException out of this method
                // before the list changes.
                String List = json.getJSONObject("Data").getJSONArray("List").toString();
                List<CourseInfo> courseInfos = JsonUitl.stringToList(List, CourseInfo.class);
                // Page 1 replaces the content through AddHeaderItem, and later pages append
                // through AddFooterItem. An empty later page shows a toast.
                if(page==1){
                    swipeRefreshlayout.setRefreshing(false);
                    mCourseFragmentAdapter.AddHeaderItem(courseInfos);
                }else{
                    mCourseFragmentAdapter.AddFooterItem(courseInfos);
                    if(courseInfos.size() == 0){
                        mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.NO_LOAD_MORE);
                        Toast.makeText(getActivity(), "数据已加载完毕", Toast.LENGTH_SHORT).show();
                    }
                }
                // Whatever the page, the footer goes back to the no-more state after a reply.
                mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.NO_LOAD_MORE);
                // One is taken off the adapter count before the empty check, so an adapter count
                // of 1 already shows the no-data image.
                setEmptyNoData(course_recycleview,noDataIv,mCourseFragmentAdapter.getItemCount() - 1);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if(swipeRefreshlayout.isRefreshing()){
                    swipeRefreshlayout.setRefreshing(false);
                }
                swipeRefreshlayout.setRefreshing(false);
                Toast.makeText(getActivity(), info.getRetDetail(),Toast.LENGTH_SHORT).show();
                // A failure rolls back only a later page that is still the newest request of the
                // current query. For example, if page 3 fails, currentPage drops to 2, and the
                // next scroll to the end asks for page 3 again. A failed first page keeps
                // currentPage at 1.
                if (page > 1 && page == currentPage && isCurrentQuery(ChannelId, channelType, TopicType)) {
                    currentPage--;
                    mCourseFragmentAdapter.changeMoreStatus(CourseFragmentAdapter.NO_LOAD_MORE);
                }
                setEmptyNoData(course_recycleview,noDataIv,mCourseFragmentAdapter.getItemCount() - 1);
            }
        });
    }

    /**
     * A count of exactly 0 hides the list and shows the image; any nonzero count shows the list
     * and hides the image.
     */
    public void setEmptyNoData(RecyclerView view, ImageView iv, int count) {
        if (count == 0) {
            view.setVisibility(View.GONE);
            iv.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
            iv.setVisibility(View.GONE);
        }
    }

}
