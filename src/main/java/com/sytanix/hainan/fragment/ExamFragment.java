/*
 * Shows a paged exam list fetched from GetExamList, a sliding left menu holding a category tree
 * built from GetExamType, and a drop-down panel that filters exams by result. The fields typeId,
 * examFinishType and currentPage feed every getExamList call. A tree click, a filter pick,
 * pull-to-refresh and onResume each reset currentPage to 1 before reloading, and scrolling to the
 * end raises it by one. Replies for page 1 go to AddHeaderItem and later pages go to
 * AddFooterItem. An ExamResult posted on EventBus updates one row's status, high score and attempt
 * number in place. onCreateView must run before onActivityCreated, because the listeners there use
 * the views it finds.
 */
package com.sytanix.hainan.fragment;

import android.animation.ObjectAnimator;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.ChnnelCallBack;
import com.sytanix.hainan.MainActivity;
import com.sytanix.hainan.MyApplication;
import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.SearchActivity;
import com.sytanix.hainan.adapter.ExamItemAdapter;
import com.sytanix.hainan.adapter.ScreenAdapter;
import com.sytanix.hainan.bean.ExamChannel;
import com.sytanix.hainan.bean.ExamListInfo;
import com.sytanix.hainan.bean.FilterEntity;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.event.ExamResult;
import com.sytanix.hainan.treeview.MyNodeViewFactory;
import com.sytanix.hainan.treeview.TreeNode;
import com.sytanix.hainan.treeview.TreeView;
import com.sytanix.hainan.treeview.TreeViewAdapter;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamFragment extends Fragment implements ChnnelCallBack.TreeViewCallBack {
    /**
     * Inflated root, kept across view recreation so later onCreateView calls hand back the same
     * widgets that the fields already point at.
     */
    private View view;
    private RelativeLayout exam_mulu;

    private RelativeLayout exam_search;
    private LinearLayout exam_filter;

    private TextView exam_title;
    private ImageView exam_arrow;

    private LinearLayout ll_content_list_view;



    /**
     * One-based number of the page last asked for. It is reset to 1 by every full reload, raised
     * by load-more and lowered again when that request fails.
     */
    int currentPage = 1;
    SwipeRefreshLayout examSrlt;
    RecyclerView examRv;
    ExamItemAdapter examItemAdapter;
    ImageView noDataIv;

    // 过滤相关

    private SlidingMenu mExamLeftMenu;
    /**
     * Scratch references used only while parseData builds the tree; each holds the last node built
     * at its level.
     */
    private TreeNode treeNode;
    private TreeNode treeNode1;
    private TreeNode treeNode2;
    RecyclerView menu_examRev;
    TreeView treeView;

    SwipeRefreshLayout exam_leftSrlt;

    private ListView lv_screen;

    private ScreenAdapter screenAdapter;
    private View view_mask_bg;

    MainActivity mainActivity;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call; later calls reuse the cached root so the found views
        // stay valid.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_exam, container, false);
        }
        // Registration here is paired with the unregister in onDestroyView, giving one
        // registration per view cycle.
        EventBus.getDefault().register(this); // 注册
        initViews();
        initSlidingmeau();
        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners are attached here, after onCreateView has run initViews and initSlidingmeau,
        // because initPullRefresh and the click handlers use the views those two methods set.
        initListener();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void initViews() {
        noDataIv = (ImageView) view.findViewById(R.id.noDataIv);
        exam_title = (TextView) view.findViewById(R.id.exam_title);
        exam_arrow = (ImageView) view.findViewById(R.id.exam_arrow);

        exam_mulu = (RelativeLayout) view.findViewById(R.id.exam_mulu);
        exam_search = (RelativeLayout) view.findViewById(R.id.exam_search);
        exam_filter = (LinearLayout) view.findViewById(R.id.exam_filter);

        // 筛选
        ll_content_list_view = (LinearLayout) view.findViewById(R.id.ll_content_list_view);
        ll_content_list_view.setVisibility(View.GONE);
        lv_screen = (ListView) view.findViewById(R.id.lv_screen);
        view_mask_bg = view.findViewById(R.id.view_mask_bg);
        view_mask_bg.setVisibility(View.GONE);


        mainActivity = (MainActivity) getActivity();




        examSrlt = (SwipeRefreshLayout) view.findViewById(R.id.examSrlt);
        examRv = (RecyclerView) view.findViewById(R.id.examRv);

        examSrlt.setColorSchemeColors(Color.RED);
        examRv.setItemAnimator(new DefaultItemAnimator());
        examRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        examItemAdapter = new ExamItemAdapter(getActivity());
        examRv.setAdapter(examItemAdapter);
        // 初始化加载更多数据状态
        examItemAdapter.changeMoreStatus(ExamItemAdapter.NO_LOAD_MORE);
        // The spinner stays up until the first getExamList reply (started from onResume) turns it
        // off.
        examSrlt.setRefreshing(true);
    }

    private void initSlidingmeau() {
        mExamLeftMenu = (SlidingMenu) view.findViewById(R.id.exam_slidingmenulayout);
        //左从左侧滑出
        mExamLeftMenu.setMode(SlidingMenu.LEFT);
        // 设置阴影效果
        mExamLeftMenu.setShadowWidthRes(R.dimen.shadow_width);
        mExamLeftMenu.setShadowDrawable(R.drawable.shadow);
        // The menu layout must be set before course_leftrcyView and course_leftSrlt are looked up,
        // because those views come from that layout.
        mExamLeftMenu.setMenu(R.layout.coursefragment_leftmenu);
        menu_examRev = (RecyclerView) view.findViewById(R.id.course_leftrcyView);
        exam_leftSrlt = (SwipeRefreshLayout) view.findViewById(R.id.course_leftSrlt);
        exam_leftSrlt.setColorSchemeColors(Color.RED);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment closes an open menu. Showing it again reruns onResume, which reloads
        // page 1.
        if (hidden) {
            if (mExamLeftMenu.isMenuShowing()){
                mExamLeftMenu.toggle();
            }

        } else {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume reloads from page 1 with the current category and filter. Before the user
        // picks either one, typeId and examFinishType are still null.
        currentPage = 1;
        getExamList(typeId, currentPage, examFinishType);
    }

    public void initListener() {
        initPullRefresh();
        initLoadMoreListener();

        exam_mulu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExamLeftMenu.toggle();


            }
        });

        exam_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search and filter taps are ignored while the category menu is open.
                if(!mExamLeftMenu.isMenuShowing()) {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    intent.putExtra("SRARCH_TYPE", "exam");
                    startActivity(intent);
                }
            }
        });

        exam_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mExamLeftMenu.isMenuShowing()) {
                    show();
                }
            }
        });

        // Tapping the dimmed mask closes the filter panel, as does choosing a filter.
        view_mask_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    /**
     * Height of the filter panel, measured in show() after layout. hide() slides the panel up by
     * this amount, and it stays 0 until show() has measured it.
     */
    private int  panelHeight;

    /**
     * Reloads the current list page and the category tree together.
     */
    public void loadDatas() {
        getExamList(typeId, currentPage, examFinishType);
        getExamChannelList();
    }

    public void getExamChannelList() {
        Map<String, String> params = new HashMap<>();
        // The request sends ParentId 0, but parseData still looks up the children of each node
        // within whatever list comes back.
        params.put("ParentId", "0");

        OkHttpUtil
                .Builder().build(this)
                .doPostAsync(
                        HttpInfo.Builder()
                                .setUrl("https://www.training-portal.example/api/mobile/GetExamType?")
                                .addParams(params)
                                .build(),
                        new Callback() {
                            @Override
                            public void onFailure(HttpInfo info)
                                    throws IOException {
                                // On failure only the menu spinner stops; the tree already shown
                                // stays as it was.
                                if (exam_leftSrlt.isRefreshing()) {
                               exam_leftSrlt   .setRefreshing(false);
                                }


                            }

                            @Override
                            public void onSuccess(HttpInfo info)
                                    throws IOException, JSONException {
                                String ret = info.getRetDetail();
                                JSONObject jsonObject = new JSONObject(ret);
                                LogUtils.e("getExamChannelList", ""+ ret);
                                // A body Type of "401" shows the logged-out dialog and skips
                                // parsing.
                                if ("401".equals(jsonObject.optString("Type"))) {
                                    DialogShowUtils.showLoginOutDialog(getActivity());
                                } else {

                                    // The reply must hold a Data object with a List array; if
                                    // either is missing, a JSONException leaves onSuccess.
                                    JSONObject data = jsonObject.getJSONObject("Data");
                                    String dataStr = data.getJSONArray("List").toString();
                                    List<ExamChannel> examChannels = JsonUitl.stringToList(dataStr, ExamChannel.class);
                                    LogUtils.e("getExamChannelList", ""+ examChannels.size());
                                    if (examChannels != null) {
                                        parseData(examChannels);
                                    }
                                    if (exam_leftSrlt.isRefreshing()) {
                                        exam_leftSrlt.setRefreshing(false);
                                    }

                                }
                            }
                        });

    }


    /**
     * Builds at most three levels. Roots have parentId 0, children have a parentId equal to a
     * root's TypeId, and grandchildren likewise. Each level scans the whole list. Example: A(id 1,
     * parent 0), B(2, parent 1), C(3, parent 2), D(4, parent 3) gives A > B > C, and D is left
     * out. Channels whose parent is not in the list never appear.
     */
    private void parseData(List<ExamChannel> channels) {
        TreeNode rootNode = TreeNode.root();
        for(int i=0;i<channels.size();i++){
            ExamChannel channel = channels.get(i);
            if(channel.getParentId()==0){
                treeNode = new TreeNode(new String(channel.getTypeName()));
                treeNode.setChannelId(channel.getTypeId());
                treeNode.setLevel(0);
                for(int j=0;j<channels.size();j++){
                    int id = channel.getTypeId();
                    ExamChannel channel1 = channels.get(j);
                    if(channel1.getParentId()==id){
                        treeNode1 = new TreeNode(new String(channel1.getTypeName()));
                        treeNode1.setChannelId(channel1.getTypeId());
                        treeNode1.setLevel(1);
                        for(int k=0;k<channels.size();k++){
                            int id2 = channel1.getTypeId();
                            ExamChannel channel2 = channels.get(k);
                            if(channel2.getParentId()==id2){
                                treeNode2 = new TreeNode(new String(channel2.getTypeName()));
                                treeNode2.setLevel(2);
                                treeNode2.setChannelId(channel2.getTypeId());
                                treeNode1.addChild(treeNode2);
                            }
                        }
                        treeNode.addChild(treeNode1);
                    }
                }
                rootNode.addChild(treeNode);
            }
        }


        MyNodeViewFactory myNodeViewFactory = new MyNodeViewFactory();
        // A new TreeView and adapter are built on every load, replacing the old ones. Passing this
        // as the callback routes node clicks to onChannelClick.
        treeView = new TreeView(rootNode, getActivity(), myNodeViewFactory);
        // Turning off motion event splitting lets only one child of the menu list take a touch at
        // a time.
        menu_examRev.setMotionEventSplittingEnabled(false);
        menu_examRev.setLayoutManager(new LinearLayoutManager(getActivity()));
        TreeViewAdapter treeViewAdapter = new TreeViewAdapter(getActivity(),
                rootNode,
                myNodeViewFactory,
                this);
        treeViewAdapter.setTreeView(treeView);
        menu_examRev.setAdapter(treeViewAdapter);
    }


    public void initPullRefresh() {
        examSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 500 ms, then reloads page 1 on the main thread, since the Handler is
                // created on the thread that runs onRefresh.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getExamList(typeId, currentPage, examFinishType);
                    }
                }, 500);
            }
        });


            // Pulling the menu list fetches and rebuilds the whole category tree.
            exam_leftSrlt.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                            getExamChannelList();
                    }
                }
        );
    }

    private void initLoadMoreListener() {
        // 上拉不刷新而加载更多数据
       examRv.setOnScrollListener(new RecyclerView.OnScrollListener() {

            // Updated on every scroll event and read once scrolling stops.
            private int lastVisibleItem;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires when the list comes to rest with its last adapter position visible. The
                // item count includes the footer row, so with 10 exams plus the footer the count
                // is 11, and a last visible position of 10 gives 10+1 == 11.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == examItemAdapter.getItemCount()) {
                    // 是否正在刷新
                    if (!examSrlt.isRefreshing()) {
                        // 改变状态为加载状态
                        examItemAdapter.changeMoreStatus(ExamItemAdapter.PULLUP_LOAD_MORE);
                        // currentPage is raised before the request and lowered again if the
                        // request fails, so a failed page is asked for again on the next scroll.
                        currentPage++;
                        getExamList(typeId, currentPage, examFinishType);
                    }
                }
            }
        });
    }

    /**
     * typeId stays null until a category is clicked, and examFinishType stays null until a filter
     * is picked; both are sent as they are.
     */
    String typeId;
    String examFinishType;
    // 点击切换考试分类
    @Override
    public void onChannelClick(TreeNode nodevalue) {
        if (nodevalue != null) {
            // The node's numeric channel id is turned into the string form the request parameter
            // takes.
            typeId = nodevalue.getChannelId()+"";
            currentPage = 1;
            getExamList(typeId, currentPage, examFinishType);

            exam_title.setText(nodevalue.getValue().toString());
            // A leaf closes the menu and shows the spinner. A node with children keeps the menu
            // open for a deeper pick, but the list has already been reloaded for that node.
            if (!nodevalue.hasChild()) { // 没有子节点可以不用再选择
                mExamLeftMenu.toggle();
                examSrlt.setRefreshing(true);
            }
        }
    }

    /**
     * True while the filter panel is open; show() uses it to toggle between opening and closing.
     */
    boolean isShow;

    public void getExamList(String TypeId, int page, String ExamType) {
        // Captured so the callbacks compare against the page this request asked for, whatever
        // currentPage becomes while the request is out.
        final int requestPage = page;


        Map<String, String> heads = new HashMap<>();
        // The stored sign goes out as the ASPXAUTH header; string concatenation turns a null sign
        // into the text "null".
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");

        Map<String, String> params = new HashMap<>();
        params.put("TypeId", TypeId);
        params.put("page", page + "");
        params.put("ExamType",  ExamType);
        // Each page asks for a fixed 10 rows.
        params.put("pageCount", "10");


        OkHttpUtil
                .Builder().setCacheType(2).build(this)
                .doPostAsync(
                        HttpInfo.Builder()
                                .setUrl("https://www.training-portal.example/api/mobile/GetExamList?")
                                .addHeads(heads)
                                .addParams(params)
                                .build(),
                        new Callback() {
                            @Override
                            public void onFailure(HttpInfo info)
                                    throws IOException {
                                if (examSrlt.isRefreshing()) {
                                    examSrlt.setRefreshing(false);
                                }

                                Toast.makeText(getActivity(), info.getRetDetail(), Toast.LENGTH_SHORT).show();
                                // For a later page, currentPage is lowered only if nothing has
                                // moved it since. Example: page 3 fails while currentPage is still
                                // 3, so it drops to 2 and the next scroll asks for 3 again. If a
                                // refresh has meanwhile set it to 1, it is left alone.
                                if (requestPage > 1) {
                                    if (currentPage == requestPage) {
                                        currentPage--;
                                    }
                                    examItemAdapter.changeMoreStatus(ExamItemAdapter.NO_LOAD_MORE);
                                }
                                // getItemCount() - 1 is the number of exam rows without the
                                // footer; 0 swaps the list for the no-data image.
                                setEmptyNoData(examRv, noDataIv, examItemAdapter.getItemCount() - 1);
                            }

                            @Override
                            public void onSuccess(HttpInfo info)
                                    throws Exception {
                                if (examSrlt.isRefreshing()) {
                                    examSrlt.setRefreshing(false);
                                }

                                 String ret = info.getRetDetail();
                                 JSONObject jsonObject = new JSONObject(ret);
                                // A 401 reply shows the logged-out dialog and leaves the list
                                // unchanged.
                                if ("401".equals(jsonObject.optString("Type"))) {
                                    DialogShowUtils.showLoginOutDialog(getActivity());
                                } else {
                                    String dataStr = jsonObject.getJSONObject("Data").getJSONArray("List").toString();
                                    List<ExamListInfo> examInfos = JsonUitl.stringToList(dataStr, ExamListInfo.class);

                                    // This checks the page the request was sent for, so a scroll
                                    // that changes currentPage while the request is out does not
                                    // turn a page-1 reply into a footer.
                                    if (requestPage == 1) {
                                        examSrlt.setRefreshing(false);
                                        examItemAdapter.AddHeaderItem(examInfos);
                                    } else {
                                        examItemAdapter.AddFooterItem(examInfos);
                                        // An empty later page means the end was reached, so the
                                        // user is told no more data remains.
                                        if (examInfos.size() == 0) {
                                            examItemAdapter.changeMoreStatus(ExamItemAdapter.NO_LOAD_MORE);
                                            Toast.makeText(getActivity(), "数据已加载完毕", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    // The footer goes back to idle after every successful reply,
                                    // whatever page it was for.
                                    examItemAdapter.changeMoreStatus(ExamItemAdapter.NO_LOAD_MORE);
                                    setEmptyNoData(examRv, noDataIv, examItemAdapter.getItemCount() - 1);
                                }
                            }
                        });
    }

    /**
     * num is the count of data rows. Exactly 0 hides the list and shows the placeholder; any other
     * value, a negative one included, shows the list.
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView noDataIv, int num) {
        if (num == 0) {
            recyclerView.setVisibility(View.GONE);
            noDataIv.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noDataIv.setVisibility(View.GONE);
        }
    }

    // 筛选点击事件
    public void show() {
        if (isShow) {
            hide();
        } else {
            // While the panel is open, the sliding menu cannot be dragged out from the content;
            // hide() restores full-screen dragging.
            mExamLeftMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
            ll_content_list_view.setVisibility(View.VISIBLE);
            view_mask_bg.setVisibility(View.VISIBLE);
            // The panel's height is not known until layout, so the work waits for the next global
            // layout. The listener then removes itself so the slide runs once per opening.
            ll_content_list_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ll_content_list_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    panelHeight = ll_content_list_view.getHeight();

                    // Slides the panel from one full height above its place (-panelHeight) down to
                    // 0 over 200 ms.
                    ObjectAnimator.ofFloat(ll_content_list_view, "translationY", -panelHeight,
                            0).setDuration(200).start(); // 平移动画
                }
            });

            rotateArrowUpAnimation(exam_arrow);
            // The filter adapter is rebuilt on each opening so it reflects the selection stored in
            // MyApplication.
            setScreenAdapter();
            isShow = true;
        }
    }

    // 向上箭头 旋转动画
    public static void rotateArrowUpAnimation(ImageView img) {
        if (img == null) {
            return;
        }
        // Turns the arrow from 0 to 180 degrees about its centre. setFillAfter keeps the final
        // angle, so the arrow stays flipped until rotateArrowDownAnimation turns it back.
        RotateAnimation animation = new RotateAnimation(0f, 180f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        img.startAnimation(animation);
    }

    // 向下箭头 旋转动画
    public static void rotateArrowDownAnimation(ImageView img) {
        if (img == null) {
            return;
        }
        // The reverse turn, from 180 back to 0 degrees, which assumes the arrow was left flipped
        // by rotateArrowUpAnimation.
        RotateAnimation animation = new RotateAnimation(180f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        img.startAnimation(animation);
    }

    // 筛选隐藏
    public void hide() {
        // The panel stays VISIBLE but is moved up by panelHeight, out of sight; only the mask is
        // set to GONE.
        mExamLeftMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        isShow = false;
        view_mask_bg.setVisibility(View.GONE);
        rotateArrowDownAnimation(exam_arrow);
        ObjectAnimator.ofFloat(ll_content_list_view, "translationY", 0,
                -panelHeight).setDuration(200).start(); // 平移动画
    }

    // 筛选
    public void setScreenAdapter() {
        List<FilterEntity> filterItems = new ArrayList<>();
        // The third argument is the value later sent as ExamType: All, Finish, UnFinish or UnJoin.
        filterItems.add(new FilterEntity(R.mipmap.normal, "默认", "All"));
        filterItems.add(new FilterEntity(R.mipmap.green_face, "已过", "Finish"));
        filterItems.add(new FilterEntity(R.mipmap.red_face, "未过", "UnFinish"));
        filterItems.add(new FilterEntity(R.mipmap.gray_face, "未考", "UnJoin"));
        screenAdapter = new ScreenAdapter(getActivity(), filterItems);

        // The chosen filter lives in the application singleton, so each rebuilt adapter shows it;
        // with nothing stored, the first entry, All, is marked.
        if(MyApplication.getInstance().getExamSelectFilterEntity()!=null) {
            screenAdapter.setSelectedEntity(MyApplication.getInstance().getExamSelectFilterEntity());
        } else {
            screenAdapter.setSelectedEntity(screenAdapter.getItem(0));
        }

        lv_screen.setAdapter(screenAdapter);

        lv_screen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A tap stores the choice, closes the panel and reloads page 1 with the chosen
                // value as examFinishType.
                screenAdapter.setSelectedEntity(screenAdapter.getItem(position));
                MyApplication.getInstance().setExamSelectFilterEntity(screenAdapter.getItem(position));
                hide();

                examSrlt.setRefreshing(true);
                currentPage = 1;
                examFinishType = screenAdapter.getItem(position).getValue();
                getExamList(typeId, currentPage, examFinishType);
            }
        });
    }

    // 定义方法接收事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ExamResult examResult) {
        // getIndex() addresses a row of the adapter; its current status decides how the result is
        // merged.
        String status = examItemAdapter.getItem(examResult.getIndex()).getStatus();
        if(status.equals("Finish")) {
            // For a Finish row, the high score is replaced only when the new score is greater,
            // formatted to one decimal. Example: "72.0" against 85.25 becomes "85.3".
            if (Double.parseDouble(examItemAdapter.getItem(examResult.getIndex()).getHighScore())
                    < examResult.getScore()) {
                String score = String.format("%.1f", examResult.getScore());
                examItemAdapter.getItem(examResult.getIndex()).setHighScore(score);
            }
        } else if(status.equals("UnFinish")) {
            // For an UnFinish row, only a pass changes anything: the row becomes Finish and keeps
            // the higher score. A fail leaves the status and score as they are.
            if(examResult.getStatus()) {
                examItemAdapter.getItem(examResult.getIndex()).setStatus("Finish");
                if(Double.parseDouble(examItemAdapter.getItem(examResult.getIndex()).getHighScore())
                        < examResult.getScore()) {
                    String score = String.format("%.1f", examResult.getScore());
                    examItemAdapter.getItem(examResult.getIndex()).setHighScore(score);
                }
            }
        } else {
            // Any other status, such as UnJoin, takes the score with no comparison and without
            // "%.1f" formatting, and a pass marks it Finish. A fail marks it
            // UnFinish.
            if(examResult.getStatus()) {
                examItemAdapter.getItem(examResult.getIndex()).setStatus("Finish");
                examItemAdapter.getItem(examResult.getIndex()).setHighScore(examResult.getScore() + "");
            } else {
                examItemAdapter.getItem(examResult.getIndex()).setStatus("UnFinish");
            }

        }
        // The attempt number is copied in every branch; notifyDataSetChanged then redraws all
        // rows, not just the changed one.
        examItemAdapter.getItem(examResult.getIndex()).setLattemptNumber(examResult.getLattemptNumber());
        LogUtils.e("zzzzzzzzzzzzzzzzzzzz", examItemAdapter.getItem(examResult.getIndex()).getLattemptNumber()+"");
        examItemAdapter.notifyDataSetChanged();
    }
}
