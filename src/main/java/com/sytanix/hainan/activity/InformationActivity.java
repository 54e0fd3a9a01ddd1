/*
 * Shows a paged list of articles for one channel, beside a slide-out left menu that holds a
 * channel tree up to three levels deep. onCreate reads the channel ID and title from the intent,
 * builds the views and the menu, and wires the listeners. It then asks the presenter for the
 * channel tree and, half a second later, requests page 1 of articles. The presenter answers
 * through responseInformationChannelList, which builds the tree; onChannelClick switches
 * mCurrentChannelID and reloads page 1. Pull to refresh resets currentPage to 1, and scrolling to
 * the end advances it; getArticleInfoList's callbacks fill the adapter and toggle the empty image.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.ChnnelCallBack;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.InfoItemAdapter;
import com.sytanix.hainan.bean.ArticleInfo;
import com.sytanix.hainan.bean.InformaticaChannelBean;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.present.InformationPresenter;
import com.sytanix.hainan.treeview.MyNodeViewFactory;
import com.sytanix.hainan.treeview.TreeNode;
import com.sytanix.hainan.treeview.TreeView;
import com.sytanix.hainan.treeview.TreeViewAdapter;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.DpPxUtil;
import com.sytanix.hainan.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公共信息
 */

public class InformationActivity extends BaseActivity implements ChnnelCallBack.InformationCallBack, ChnnelCallBack.TreeViewCallBack {
    private TextView infoTitle;
    RelativeLayout searchRat;
    private ImageButton info_mulu;
    RelativeLayout backRat;
    RecyclerView infoRv;
    SwipeRefreshLayout infoSrlt;
    ImageView noDataIv;
    /**
     * Page number of the latest article request, where 1 is the first page; refresh, scroll-to-end
     * and channel clicks all change it, and a failed later page rolls it back.
     */
    private int currentPage = 1;
    LinearLayoutManager mLinearLayoutManager;
    InfoItemAdapter infoItemAdapter;
    private TreeView treeView;
    private RecyclerView left_rlv;
    private TreeViewAdapter adapter;
    /**
     * Loop temporaries that parseData reuses for the node at each level; after a build they hold
     * the last nodes made.
     */
    private TreeNode treeNode, treeNode1, treeNode2;
    private InformationPresenter informationPresenter;
    SwipeRefreshLayout info_leftSrlt;
    private SlidingMenu mLeftMenu;
    /**
     * Sent as CategoryId on every article request and replaced by the tapped node's channel ID.
     */
    private String mCurrentChannelID = "";
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Both extras default to "" in the fields, but Bundle.getString returns null for a
            // missing key, so the channel ID may become null here; the title keeps "" because
            // initViews calls title.isEmpty().
            mCurrentChannelID = bundle.getString("mCurrentChannelID");
            title = bundle.getString("info_title", "");
        }
        // The title must be read before initViews, which shows it when it is not empty.
        initViews();
        informationPresenter = new InformationPresenter(this, this);
        // initSlidingmeau2 must run before initListener because it looks up info_mulu and
        // info_leftSrlt, whose listeners initListener sets; in the other order those fields would
        // still be null.
        initSlidingmeau2();
        initListener();
        loadDatas();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initSlidingmeau2() {
        mLeftMenu = (SlidingMenu) findViewById(R.id.info_slidingmenulayout);
        // 设置左右滑菜单
        mLeftMenu.setMode(SlidingMenu.LEFT);
        // 设置要使菜单滑动，触屏的范围
        mLeftMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        // 设置阴影的宽度
        mLeftMenu.setShadowWidthRes(R.dimen.shadow_width);
        //设置滑动的置顶范围
        mLeftMenu.setTopPadding(0);
        // 设置阴影图片
        mLeftMenu.setShadowDrawable(R.drawable.shadow);
        // 为侧滑菜单设置布局
        mLeftMenu.setMenu(R.layout.info_leftmenu);
        // 滑动菜单的宽度
        mLeftMenu.setBehindWidth(DpPxUtil.dip2px(InformationActivity.this, 170));
        // The menu's views exist only once setMenu has inflated info_leftmenu, so they are looked
        // up after it; the behind width of 170dp is first converted to pixels for this screen.
        left_rlv = (RecyclerView) findViewById(R.id.info_leftrcyView);
        info_mulu = (ImageButton) findViewById(R.id.info_mulu);
        info_leftSrlt = (SwipeRefreshLayout) findViewById(R.id.info_leftSrlt);
        info_leftSrlt.setColorSchemeColors(Color.RED);
    }

    private void initSlidingmeau() {
        SlidingMenu menu = new SlidingMenu(this);
        // 设置左右滑菜单
        menu.setMode(SlidingMenu.LEFT);
        // 设置要使菜单滑动，触屏的范围
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        menu.setShadowWidthRes(R.dimen.shadow_width);
        menu.setShadowDrawable(R.drawable.shadow);
        // 设置滑动菜单视图的宽度
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // 设置渐入渐出效果的值
        menu.setFadeDegree(0.35f);
        /**
         * SLIDING_WINDOW will include the Title/ActionBar in the content
         * section of the SlidingMenu, while SLIDING_CONTENT does not.
         */
        // 使SlidingMenu附加在Activity上
        menu.attachToActivity(InformationActivity.this, SlidingMenu.SLIDING_CONTENT);
        // 为侧滑菜单设置布局
        menu.setMenu(R.layout.info_leftmenu);
    }

    public void initViews() {
        //设置暂无数据
        noDataIv = (ImageView) findViewById(R.id.noDataIv);
        infoTitle=(TextView) findViewById(R.id.info_title);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        searchRat = (RelativeLayout) findViewById(R.id.searchRat);
        infoSrlt = (SwipeRefreshLayout) findViewById(R.id.infoSrlt);
        infoRv = (RecyclerView) findViewById(R.id.infoRv);
        infoSrlt.setColorSchemeColors(Color.RED);
        // The spinner starts on so it shows until the first article reply, whose callback turns it
        // off; the list starts in the NO_LOAD_MORE state.
        infoSrlt.setRefreshing(true);
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        infoRv.setItemAnimator(new DefaultItemAnimator());
        infoRv.setLayoutManager(mLinearLayoutManager);
        infoItemAdapter = new InfoItemAdapter(getApplicationContext());
        infoRv.setAdapter(infoItemAdapter);
        infoItemAdapter.changeMoreStatus(InfoItemAdapter.NO_LOAD_MORE);
        if (!title.isEmpty()) {
            infoTitle.setText(title);
        }
    }

    public void initListener() {
        initPullRefresh();
        initLoadMoreListener();
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InformationActivity.this.finish();
            }
        });
        searchRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InformationActivity.this, SearchActivity.class);
                intent.putExtra("SRARCH_TYPE", "information");
                startActivity(intent);
            }
        });
        info_mulu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the channel menu when it is closed and closes it when it is open.
                mLeftMenu.toggle();
            }
        });
    }

    public void initPullRefresh() {
        infoSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Waits 500 ms on the main thread, then restarts from page 1 of the current
                // channel; the reply's callback ends the spinner.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getArticleInfoList(currentPage, mCurrentChannelID);
                    }
                }, 500);
            }
        });
        info_leftSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling the menu list asks the presenter again; responseInformationChannelList
                // stops this spinner and rebuilds the tree.
                informationPresenter.getInformationChannelList();
            }
        });


    }

    private void initLoadMoreListener() {
        infoRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Position of the last visible row, updated by onScrolled and read when scrolling
            // stops.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when scrolling has stopped, the final adapter row is
                // visible and no refresh is running; for example, with 11 rows a last visible
                // position of 10 gives 10 + 1 == 11, which asks for page 2 if currentPage was 1.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == infoItemAdapter.getItemCount() && !infoSrlt.isRefreshing()) {
                    infoItemAdapter.changeMoreStatus(InfoItemAdapter.PULLUP_LOAD_MORE);
                    // currentPage is advanced before the request and is rolled back on failure,
                    // so a failed page is asked for again on the next scroll.
                    currentPage++;
                    getArticleInfoList(currentPage, mCurrentChannelID);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
    }

    public void loadDatas() {
        // The channel tree and the first article page are requested separately; the article
        // request waits 500 ms and uses currentPage, which is still 1 here.
        informationPresenter.getInformationChannelList();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getArticleInfoList(currentPage, mCurrentChannelID);
            }
        }, 500);
    }

    /**
     * Posts one page request of 10 rows for channelId, with the user's sign as the ASPXAUTH
     * header; the parameter currentPage shadows the field, so the callbacks see the page this call
     * asked for and not any later value.
     */
    public void getArticleInfoList(final int currentPage, final String channelId) {
        Map<String, String> headsmap = new HashMap<String, String>();
        headsmap.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> parmmap = new HashMap<String, String>();
        parmmap.put("CategoryId", channelId);
        parmmap.put("CategoryCode", "");
        parmmap.put("Keyword", "");
        parmmap.put("page", currentPage + "");
        parmmap.put("Rows", 10 + "");
        OkHttpUtil
                .Builder()
                .build(InformationActivity.this)
                .doPostAsync(
                        HttpInfo.Builder().setUrl("https://www.learning-portal.example/api/mobile/GetArticleInfoList?")
                                .addHeads(headsmap)
                                .addParams(parmmap)
                                .build(), new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws Exception {
                                // The spinner is stopped before parsing, so it ends even if the
                                // JSON below throws.
                                if (infoSrlt.isRefreshing()) {
                                    infoSrlt.setRefreshing(false);
                                }
                                String result = info.getRetDetail();
                                LogUtils.e("getArticleInfoList", result);
                                JSONObject jsonObject = new JSONObject(result);
                                String type = jsonObject.optString("Type");
                                // A Type of 401 shows the logged-out dialog and leaves the list
                                // unchanged.
                                if ("401".equals(type)) {
                                    DialogShowUtils.showLoginOutDialog(InformationActivity.this);
                                } else {
                                    JSONObject jsonObject1 = jsonObject.getJSONObject("Data");
                                    JSONArray dataList = jsonObject1.getJSONArray("List");
                                    String datalist = dataList.toString();
                                    List<ArticleInfo> informationList = JsonUitl.stringToList(datalist, ArticleInfo.class);
                                    // Page 1 goes to AddHeaderItem and later pages go to
                                    // AddFooterItem; an empty later page also shows a toast saying
                                    // all data is loaded.
                                    if (currentPage == 1) {
                                        infoSrlt.setRefreshing(false);
                                        infoItemAdapter.AddHeaderItem(informationList);
                                    } else {
                                        infoItemAdapter.AddFooterItem(informationList);
                                        if (informationList.size() == 0) {
                                            infoItemAdapter.changeMoreStatus(InfoItemAdapter.NO_LOAD_MORE);
                                            showToast("数据已加载完毕");
                                        }
                                    }

                                    // On either branch the load-more state ends as NO_LOAD_MORE,
                                    // which clears the PULLUP_LOAD_MORE set when scrolling started
                                    // the request.
                                    infoItemAdapter.changeMoreStatus(InfoItemAdapter.NO_LOAD_MORE);
                                    // The size passed is the item count less one, so an adapter
                                    // count of 1 gives 0 and shows the empty image, while a count
                                    // of 11 gives 10 and shows the list.
                                    setEmptyNoData(infoRv, noDataIv, infoItemAdapter.getItemCount() - 1);
                                }
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                if (infoSrlt.isRefreshing()) {
                                    infoSrlt.setRefreshing(false);
                                }
                                showToast(info.getRetDetail());
                                // Rolls back only when this was a later page and the field still
                                // holds it: a failed request for page 3 sets the field to 2, but
                                // nothing changes if a refresh or a channel click has set it to 1
                                // in the meantime.
                                if (currentPage > 1 && InformationActivity.this.currentPage == currentPage) {
                                    InformationActivity.this.currentPage = currentPage - 1;
                                }
                                // The empty-image test also runs on failure, so a failed load that
                                // leaves an adapter count of 1 shows the image.
                                setEmptyNoData(infoRv, noDataIv, infoItemAdapter.getItemCount() - 1);
                            }
                        }
                );
    }

    @Override
    public void responseInformationList(List<ArticleInfo> list) {
    }

    /**
     * @param recyclerView
     * @param noDataIv
     * @param size         设置数据为空时的界面显示
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView noDataIv, int size) {
        // Only a size of exactly 0 shows the image; any other value, negative included, shows the
        // list.
        if (size == 0) {
            recyclerView.setVisibility(View.GONE);
            noDataIv.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noDataIv.setVisibility(View.GONE);
        }
    }

    @Override
    public void responseInformationChannelList(List<InformaticaChannelBean> list) {
        // The spinner stops for every reply, but a null list keeps the tree that is already shown.
        if (info_leftSrlt.isRefreshing()) {
            info_leftSrlt.setRefreshing(false);
        }
        if (list != null) {
            parseData(list);
        }
    }

    @Override
    public void onChannelClick(TreeNode treeNode) {
        if (treeNode != null) {
            LogUtils.e("onChannelClick", treeNode.getValue() + "--" + treeNode.getChildren());
            // The channel ID is stored as text, and page 1 of that channel is requested at once
            // for parent and leaf nodes alike.
            mCurrentChannelID = treeNode.getChannelId() + "";
            currentPage = 1;
            getArticleInfoList(currentPage, mCurrentChannelID);
            infoTitle.setText(treeNode.getValue().toString());
            // Only a node without children closes the menu and shows the spinner; tapping a parent
            // leaves the menu open.
            if (!treeNode.hasChild()) {
                mLeftMenu.toggle();
                infoSrlt.setRefreshing(true);
            }
        }
    }

    /**
     * Rebuilds the whole tree on each call: top beans become level 0, their nodes level 1 and
     * those nodes' nodes level 2, and nothing below level 2 is read.
     */
    private void parseData(List<InformaticaChannelBean> list) {
        TreeNode root = TreeNode.root();
        for (int i = 0; i < list.size(); i++) {
            InformaticaChannelBean bean = list.get(i);
            treeNode = new TreeNode(new String(bean.getName()));
            treeNode.setChannelId(bean.getId());
            treeNode.setLevel(0);
            List<InformaticaChannelBean> nodes = bean.getNodes();
            if (nodes != null) {
                for (InformaticaChannelBean beann : nodes) {
                    treeNode1 = new TreeNode(new String(beann.getName()));
                    treeNode1.setChannelId(beann.getId());
                    treeNode1.setLevel(1);
                    List<InformaticaChannelBean> nodes2 = beann.getNodes();
                    if (nodes2 != null) {
                        for (InformaticaChannelBean channelBean : nodes2) {
                            treeNode2 = new TreeNode(new String(channelBean.getName()));
                            treeNode2.setLevel(2);
                            treeNode2.setChannelId(channelBean.getId());
                            treeNode1.addChild(treeNode2);
                        }
                    }
                    treeNode.addChild(treeNode1);
                }
            }
            root.addChild(treeNode);
        }
        MyNodeViewFactory treeNodeFactory = new MyNodeViewFactory();
        // A new TreeView and TreeViewAdapter replace any from an earlier build, and the adapter
        // gets this activity, which implements onChannelClick, as its callback.
        treeView = new TreeView(root, this, treeNodeFactory);
        // Motion event splitting is off, so touches are not split across two rows at once.
        left_rlv.setMotionEventSplittingEnabled(false);
        left_rlv.setLayoutManager(new LinearLayoutManager(InformationActivity.this));
        adapter = new TreeViewAdapter(InformationActivity.this, root, treeNodeFactory, InformationActivity.this);
        adapter.setTreeView(treeView);
        left_rlv.setAdapter(adapter);
    }
}
