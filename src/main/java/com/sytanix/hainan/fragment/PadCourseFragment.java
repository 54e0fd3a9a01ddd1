/*
 * Shows a tablet course catalogue with three parts: a channel list, a side tree of sub-channels
 * that slides open or shut, and a paged grid of courses with pull-to-refresh and load-more on
 * scroll. When the activity is created it binds the views, sets the grid to the screen
 * orientation, attaches the listeners and asks CoursePresenter for the channel list. The
 * presenter's answer fills the channel list, builds the tree from the first channel's children and
 * requests that channel's first page. Channel clicks, tree clicks, refresh and scrolling all write
 * the shared current channel id, types and page, then call getCourseList, which posts to the
 * course API and fills the grid. A SelectChannelInfo event picks a channel and a sub-channel in
 * code; when the data is not ready, the event is kept and replayed after each successful course
 * load.
 */
package com.sytanix.hainan.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.ChnnelCallBack;
import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.PadSearchActivity;
import com.sytanix.hainan.adapter.PadCourseChannelAdapter;
import com.sytanix.hainan.adapter.PadCourseFragmentAdapter;
import com.sytanix.hainan.adapter.TreeAdapter;
import com.sytanix.hainan.bean.CourseChannelBean;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.SpecialEntity;
import com.sytanix.hainan.bean.TreeBean;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.event.SelectChannelInfo;
import com.sytanix.hainan.present.CoursePresenter;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.DpPxUtil;
import com.sytanix.hainan.widget.RecycleGridDivider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PadCourseFragment extends Fragment implements ChnnelCallBack.CourseCallBack,
        PadCourseChannelAdapter.ChannelClickListener, TreeAdapter.OnTreeBeanClickItemListener {
    private SwipeRefreshLayout padCourseSrlt;
    private CoursePresenter mCoursepresent;
    private RecyclerView courseFragmentRcyViewPad;
    private PadCourseChannelAdapter padCourseChannelAdapter;
    private RecyclerView courseChannelRv;
    /**
     * Page number sent with each course request, counted from 1. Load-more raises it, refresh and
     * every channel change reset it to 1, and a failed later page lowers it again.
     */
    private int currentPage = 1;
    TreeAdapter treeAdapter;
    List<TreeBean> treeBeanList;
    private RecyclerView treeRecycleView;
    /**
     * Empty until the first channel response or a click sets it. responseCourseChannelList fills
     * in the first channel only while this is still empty.
     */
    private String mCurrentChannelID = "";
    private String mCurrentChannelType = "";
    private String mCurrentTopicType = "";
    private GridLayoutManager gridLayoutManager;
    private PadCourseFragmentAdapter padCourseFragmentAdapter;
    private ImageView noDataIv;
    private LinearLayout contentLat;
    private RelativeLayout searchCourseRat;
    /**
     * Set when a SelectChannelInfo event could not be fully applied. Each successful course load
     * then calls selectCourse again with selectChannelInfo.
     */
    private boolean needSelect = false;
    /**
     * False when the last click chose the channel already current, which stops parseData from
     * requesting the same list again.
     */
    private boolean needRequest = true;
    private SelectChannelInfo selectChannelInfo;
    /**
     * Set by changeLayoutByConfiguration and used to choose the side tree width.
     */
    private boolean isLandScape;
    private View view;

    @Override
    public void onStart() {
        super.onStart();
        // Guarded because onStart runs again each time the fragment restarts, while unregistering
        // happens only in onDestroy; EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and kept, so later calls return the same view tree with its
        // RecyclerViews.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_course_pad, container, false);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectCourse(SelectChannelInfo info) {
        // Cleared first, then set again on each path that cannot finish the selection, so a
        // completed selection stops further retries.
        needSelect = false;
        // Channels are not loaded yet, so the event is kept and replayed after a course load
        // succeeds.
        if (courseChannelBeanList.isEmpty()) {
            needSelect = true;
            selectChannelInfo = info;
            return;
        }
        int position = -1;
        for (int i = 0; i < courseChannelBeanList.size(); i++) {
            // Matches the first-level channel by name. onChannelClick switches to it, which may
            // open the side tree with an 800 ms animation before the tree is rebuilt.
            if (courseChannelBeanList.get(i).getName().equals(info.getFirstChannelName())) {
                position = i;
                onChannelClick(courseChannelBeanList.get(i), i);
                break;
            }
        }
        // The tree searched here may still hold the previous channel's children while the open
        // animation runs; a missed match leaves the selection pending for the next retry.
        if (position != -1 && (treeBeanList != null && !treeBeanList.isEmpty())) {
            // A one-element array, so the anonymous Runnable can read the node found in the loop.
            final TreeBean[] tb = new TreeBean[1];
            // Expands only the node whose id equals the event's second id and collapses the rest.
            for (TreeBean bean : treeBeanList) {

                if (bean.getId() == info.getSecondId()) {
                    tb[0] = bean;
                    bean.setExpand(true);
                } else {
                    bean.setExpand(false);
                }
            }
            treeAdapter.notifyDataSetChanged(treeBeanList);
            if (tb[0] != null) {
                // Waits 500 ms, then treats the node as clicked, which reloads courses for that
                // sub-channel.
                courseFragmentRcyViewPad.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        treeBeanClick(tb[0]);
                    }
                }, 500);
            } else {
                needSelect = true;
                selectChannelInfo = info;
            }
        } else {
            needSelect = true;
            selectChannelInfo = info;
        }
    }


    /**
     * 页面函数初始化
     */
    public void initViews() {
        // Starts with one column; changeLayoutByConfiguration sets the real span count later, so
        // it must run after this method.
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        contentLat = (LinearLayout) getView().findViewById(R.id.contentLat);
        noDataIv = (ImageView) getView().findViewById(R.id.noDataIv);
        padCourseSrlt = (SwipeRefreshLayout) getView().findViewById(R.id.padCourseSrlt);
        // Keeps the list from any earlier call. onCreateView reuses the same view, so a second
        // call finds the same RecyclerView, and the divider is then not added a second time.
        RecyclerView previousCourseList = courseFragmentRcyViewPad;
        courseFragmentRcyViewPad = (RecyclerView) getView().findViewById(R.id.courseFragmentRcyViewPad);
        courseChannelRv = (RecyclerView) getView().findViewById(R.id.courseChannelRv);
        treeRecycleView = (RecyclerView) getView().findViewById(R.id.course_leftrcyView_pad);
        if (previousCourseList != courseFragmentRcyViewPad) {
            courseFragmentRcyViewPad.addItemDecoration(new RecycleGridDivider(DpPxUtil.dip2px(getActivity(), 15)));
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        courseChannelRv.setLayoutManager(linearLayoutManager);
        padCourseChannelAdapter = new PadCourseChannelAdapter(getActivity());
        courseChannelRv.setAdapter(padCourseChannelAdapter);
        padCourseChannelAdapter.setOnChannelClickListener(this);

        treeRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A fresh list shared with treeAdapter; parseData refills it in place.
        treeBeanList = new ArrayList<>();
        treeAdapter = new TreeAdapter(getActivity(), treeBeanList);
        treeRecycleView.setAdapter(treeAdapter);
        padCourseFragmentAdapter = new PadCourseFragmentAdapter(getActivity());
        courseFragmentRcyViewPad.setAdapter(padCourseFragmentAdapter);
        // The footer starts with no load-more indicator until a scroll triggers one.
        padCourseFragmentAdapter.changeMoreStatus(PadCourseFragmentAdapter.NO_LOAD_MORE);
        treeAdapter.setOnTreeBeanClickItemListener(this);
        searchCourseRat = (RelativeLayout) getView().findViewById(R.id.searchCourseRat);
        searchCourseRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PadSearchActivity.class);
                // Tells the search screen which page opened it.
                intent.putExtra("SRARCH_TYPE", "CourseFragment");
                startActivity(intent);
            }
        });
    }

    /**
     * 打开左侧频道
     */
    public void openChannelLat(final int targetWidtn, final List<CourseChannelBean> channelBeanList) {
        // Grows the tree from 0 to targetWidtn pixels over 800 ms. It then rebuilds the tree from
        // channelBeanList, which also requests courses when needRequest is set. For example, in
        // landscape the width rises to 300 px.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, targetWidtn);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentWidth = (int) animation.getAnimatedValue();
                // Made visible on each frame, so the tree shows as soon as it starts to grow.
                treeRecycleView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = treeRecycleView.getLayoutParams();
                layoutParams.width = currentWidth;
                treeRecycleView.setLayoutParams(layoutParams);

            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                parseData(channelBeanList);
            }
        });
        valueAnimator.setDuration(800);
        valueAnimator.start();

    }

    /**
     * 关闭左侧频道
     */
    public void closeChannelLat(final int targetWidth) {
        // Clears the tree at once, so its rows do not show while it shrinks.
        treeAdapter.clearDatas();
        final ViewGroup.LayoutParams layoutParams = treeRecycleView.getLayoutParams();
        final int totalWidth = layoutParams.width;
        // Animates an offset from 0 to -targetWidth and adds it to the starting width. For
        // example, from 300 px with a target of 300, the width falls to 0.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, -targetWidth);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int currentWidth = (int) animation.getAnimatedValue();
                layoutParams.width = totalWidth + currentWidth;
                treeRecycleView.setLayoutParams(layoutParams);
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                treeRecycleView.setVisibility(View.GONE);
                // Requests courses for the leaf channel once the tree is hidden, whatever
                // needRequest holds.
                getCourseList(mCurrentChannelID, currentPage, mCurrentChannelType, mCurrentTopicType);
            }
        });
        valueAnimator.setDuration(800);
        valueAnimator.start();
    }

    /**
     * 加载数据
     */
    public void loadDatas() {
        // The presenter reports back through this fragment's CourseCallBack methods; the channel
        // list arrives in responseCourseChannelList.
        mCoursepresent = new CoursePresenter(this, getActivity());
        mCoursepresent.getCourseChannelList("0");
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters here. The views must be bound before the layout step reads
        // gridLayoutManager and contentLat, and before the listeners and the loading touch them.
        initViews();
        changeLayoutByConfiguration();
        initListener();
        loadDatas();
    }


    /**
     * Left empty; the course grid is filled by getCourseList's own request.
     */
    @Override
    public void responseCourseInfoList(List<CourseInfo> list) {

    }

    @Override
    public void responseCourseChannelList(List<CourseChannelBean> list) {
        // Replaced, so a second response leaves no duplicates in the list searched by selectCourse.
        courseChannelBeanList.clear();
        courseChannelBeanList.addAll(list);
        padCourseChannelAdapter.changeDatas(list);
        // The list must hold at least one channel, since the first one is read. Its children fill
        // the side tree.
        List<CourseChannelBean> CourseTreeAdapterList = list.get(0).getNodes();
        // Only a response that arrives with no channel chosen picks the first channel; later
        // responses keep the current one.
        if (mCurrentChannelID.isEmpty()) {
            mCurrentChannelID = list.get(0).getId() + "";
            currentPage = 1;
            mCurrentChannelType = list.get(0).getType();
            mCurrentTopicType = list.get(0).getTopicType();
        }
        parseData(CourseTreeAdapterList);
    }

    List<CourseChannelBean> courseChannelBeanList = new ArrayList<>();

    /**
     * Builds a two-level tree. Each channel becomes a node and its direct children become leaves;
     * deeper levels are not copied.
     */
    private void parseData(List<CourseChannelBean> infoList) {
        // Refilled in place because treeAdapter was given this same list.
        treeBeanList.clear();
        for (CourseChannelBean bean : infoList) {
            TreeBean treeBean = new TreeBean();
            treeBean.setTrunk1(bean.getName());
            treeBean.setId(bean.getId());
            treeBean.setChannelType(bean.getType());
            treeBean.setTopicType(bean.getTopicType());
            if (bean.getNodes() != null && bean.getNodes().size() > 0) {
                List<TreeBean> childList = new ArrayList<>();
                for (int i = 0; i < bean.getNodes().size(); i++) {
                    CourseChannelBean child = bean.getNodes().get(i);
                    TreeBean childtree = new TreeBean();
                    childtree.setId(child.getId());
                    childtree.setTrunk1(child.getName());
                    childtree.setChannelType(child.getType());
                    childtree.setTopicType(child.getTopicType());
                    childList.add(childtree);
                }
                treeBean.setTreeBeanList(childList);

            }
            treeBeanList.add(treeBean);
        }
        treeAdapter.notifyDataSetChanged(treeBeanList);
        // Skipped after a click on the channel already shown, so the same page is not fetched
        // again.
        if (needRequest) {
            getCourseList(mCurrentChannelID, currentPage, mCurrentChannelType, mCurrentTopicType);
        }
    }


    @Override
    public void responseSpecialChnnelList(List<SpecialEntity> list) {

    }

    @Override
    public void onCourseDetail(CourseInfo courseInfo) {

    }

    @Override
    public void onCourseDetailfail(String msg) {

    }


    private void initLoadMoreListener() {
        // Pages forward when scrolling stops with the adapter's last item in view.
        courseFragmentRcyViewPad.setOnScrollListener(new RecyclerView.OnScrollListener() {
            private int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // For example, with 21 items the request fires when the last visible position is
                // 20.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == padCourseFragmentAdapter
                        .getItemCount()) {
                    // Skipped during a refresh, so a page-1 reload and a next-page load do not run
                    // together.
                    if (!padCourseSrlt.isRefreshing()) {
                        padCourseFragmentAdapter.changeMoreStatus(PadCourseFragmentAdapter.PULLUP_LOAD_MORE);

                        currentPage++;
                        Log.e("currentPage", currentPage + " ");
                        getCourseList(mCurrentChannelID, currentPage, mCurrentChannelType, mCurrentTopicType);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast holds because GridLayoutManager extends LinearLayoutManager.
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
    }


    /**
     * 下拉刷新
     */
    public void initPullRefresh() {
        padCourseSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts from page 1, so the response goes through AddHeaderItem instead of
                // being appended.
                currentPage = 1;
                getCourseList(mCurrentChannelID, currentPage, mCurrentChannelType, mCurrentTopicType);
            }
        });
    }

    /**
     * 初始化监听
     */
    public void initListener() {
        initPullRefresh();
        initLoadMoreListener();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeLayoutByConfiguration();
    }

    /**
     * 根据屏幕方向改变布局
     */
    public void changeLayoutByConfiguration() {
        // Landscape shows two course columns and gives the content area a weight of 7. Portrait
        // shows one column with a weight of 4.
        int currentOrientation = getResources().getConfiguration().orientation;
        isLandScape = currentOrientation == Configuration.ORIENTATION_LANDSCAPE;
        LinearLayout.LayoutParams layoutParams = null;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {

            gridLayoutManager.setSpanCount(2);
            courseFragmentRcyViewPad.setLayoutManager(gridLayoutManager);
            layoutParams = (LinearLayout.LayoutParams) contentLat.getLayoutParams();
            layoutParams.weight = 7f;

        } else if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            gridLayoutManager.setSpanCount(1);
            courseFragmentRcyViewPad.setLayoutManager(gridLayoutManager);
            layoutParams = (LinearLayout.LayoutParams) contentLat.getLayoutParams();
            layoutParams.weight = 4f;
        }
        contentLat.setLayoutParams(layoutParams);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The footer spans the whole row. All other items take one cell, so in landscape
                // two courses share a row.
                return padCourseFragmentAdapter.getItemViewType(position) == PadCourseFragmentAdapter.TYPE_FOOTER ? gridLayoutManager.getSpanCount() : 1;
            }
        });
    }


    public void getCourseList(String channId, int currentPage, String channelType, String topicType) {
        // Checks the field, not the parameter, so the spinner follows this.currentPage; every
        // caller passes that same field.
        if (this.currentPage == 1) {
            padCourseSrlt.setRefreshing(true);
        }
        Map<String, String> heads = new HashMap<>();
        // Sends the current user's sign as the ASPXAUTH header.
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("ChannelId", channId);
        paramMap.put("Page", currentPage + "");
        // Twenty courses per page, newest first by CreateDate.
        paramMap.put("Rows", 20 + "");
        paramMap.put("ChannelType", channelType);
        // TopicType is sent only when it has text.
        if (!TextUtils.isEmpty(topicType)) {
            paramMap.put("TopicType", topicType);
        }
        paramMap.put("Order", "desc");
        paramMap.put("Sort", "CreateDate");
        OkHttpUtil.Builder().build(PadCourseFragment.this).doPostAsync(HttpInfo.Builder().addHeads(heads).setUrl("https://www.training-portal.example/api/mobile/GetCourseInfoList?").addParams(paramMap).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                if (padCourseSrlt.isRefreshing()) {
                    padCourseSrlt.setRefreshing(false);
                }
                String retDetail = info.getRetDetail();
                JSONObject jsonObject = new JSONObject(retDetail);
                // A Type of 401 in the body shows the logged-out dialog and leaves the list
                // unchanged.
                if ("401".equals(jsonObject.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(getActivity());
                    return;
                }
                List<CourseInfo> infoList = null;
                // getJSONObject and getJSONArray throw when Data or List is absent, so such a body
                // ends onSuccess here.
                String data = jsonObject.getJSONObject("Data").getJSONArray("List").toString();
                infoList = JsonUitl.stringToList(data, CourseInfo.class);
                Log.e("getCourseList", PadCourseFragment.this.currentPage + "   " + infoList.size());
                // Page 1 goes to AddHeaderItem. A later page that comes back empty marks the end
                // with NO_LOAD_MORE, and a non-empty one is appended with the indicator hidden.
                if (PadCourseFragment.this.currentPage == 1) {
                    padCourseFragmentAdapter.AddHeaderItem(infoList);
                } else if (infoList.size() == 0) {
                    padCourseFragmentAdapter.changeMoreStatus(PadCourseFragmentAdapter.NO_LOAD_MORE);
                } else {
                    padCourseFragmentAdapter.AddFooterItem(infoList);
                    padCourseFragmentAdapter.changeMoreStatus(PadCourseFragmentAdapter.HIDE_MORE);
                }
                // Passes the count minus one, so an adapter that reports a single item counts as
                // empty and shows noDataIv.
                setEmptyNoData(courseFragmentRcyViewPad, noDataIv, padCourseFragmentAdapter.getItemCount() - 1);
                // Replays a pending SelectChannelInfo now that data has arrived.
                if (needSelect) {
                    selectCourse(selectChannelInfo);
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (padCourseSrlt.isRefreshing()) {
                    padCourseSrlt.setRefreshing(false);
                }
                Toast.makeText(getActivity(), info.getRetDetail(), Toast.LENGTH_SHORT).show();
                // Rolls back the page that failed, so the next scroll asks for it again; page 1 is
                // left as it is.
                if (PadCourseFragment.this.currentPage > 1) {
                    PadCourseFragment.this.currentPage--;
                    padCourseFragmentAdapter.changeMoreStatus(PadCourseFragmentAdapter.HIDE_MORE);
                }
                setEmptyNoData(courseFragmentRcyViewPad, noDataIv, padCourseFragmentAdapter.getItemCount() - 1);
            }
        });
    }


    /**
     * 展示没有数据的
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView noData, int size) {
        // A size of 0 hides the list and shows the empty image; any other value, negative
        // included, shows the list.
        if (size == 0) {
            recyclerView.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onChannelClick(CourseChannelBean channelBean, int position) {
        padCourseChannelAdapter.changeSelectIndex(position);
        // Compared before the id is overwritten, so it is true only when a different channel was
        // chosen.
        needRequest = !mCurrentChannelID.equals(channelBean.getId() + "");
        mCurrentChannelID = channelBean.getId() + "";
        currentPage = 1;
        mCurrentChannelType = channelBean.getType();
        mCurrentTopicType = channelBean.getTopicType();
        List<CourseChannelBean> chidrenList = channelBean.getNodes();
        // Channels with children open or refresh the side tree, and the course request follows
        // through parseData. Leaf channels close an open tree, and closeChannelLat requests their
        // courses; with the tree already hidden they are requested at once.
        if (chidrenList != null && chidrenList.size() > 0) {
            if (treeRecycleView.getVisibility() == View.GONE) {
                int target;
                // Tree width in pixels: 300 in landscape, 200 in portrait.
                if (isLandScape) {
                    target = 300;
                } else {
                    target = 200;
                }
                openChannelLat(target, chidrenList);
            } else {
                parseData(chidrenList);
            }
        } else {
            if (treeRecycleView.getVisibility() == View.VISIBLE) {
                int target;
                if (isLandScape) {
                    target = 300;
                } else {
                    target = 200;
                }
                closeChannelLat(target);
            } else {
                getCourseList(mCurrentChannelID, currentPage, mCurrentChannelType, mCurrentTopicType);
            }
        }
    }

    @Override
    public void onExpand(TreeBean trunk) {

    }


    @Override
    public void treeBeanClick(TreeBean trunk) {
        // needRequest is set here as in onChannelClick, but the course list is requested every
        // time.
        needRequest = !mCurrentChannelID.equals(trunk.getId() + "");
        mCurrentChannelID = trunk.getId() + "";
        currentPage = 1;
        mCurrentChannelType = trunk.getChannelType();
        mCurrentTopicType = trunk.getTopicType();
        getCourseList(mCurrentChannelID, currentPage, mCurrentChannelType, mCurrentTopicType);
    }


}
