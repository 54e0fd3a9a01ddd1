/*
 * Shows the signed-in user's exams as pages of ten fetched by POST, with pull-to-refresh,
 * load-more at the end of the list, a search button and a slide-down filter panel by pass state.
 * Every fetch goes through getExamList, which reads the shared fields TypeId, currentPage and
 * examFinishType. Refreshing or choosing a filter resets currentPage to 1, and scrolling to the
 * end increments it. show and hide animate the panel, the arrow icon and a mask, while
 * setScreenAdapter rebuilds the filter rows and stores the chosen one in MyApplication. Each
 * response feeds ExamItemAdapter, then setEmptyNoData picks between the list and a no-data image.
 */
package com.sytanix.hainan.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.MyApplication;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.ExamItemAdapter;
import com.sytanix.hainan.adapter.ScreenAdapter;
import com.sytanix.hainan.bean.ExamListInfo;
import com.sytanix.hainan.bean.FilterEntity;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description：我的考试<br>
 */
public class MyExamActivity extends BaseActivity {
    RelativeLayout backRat;
    ImageView pullIv;
    LinearLayout screenLat;
    RelativeLayout searchRat;
    SwipeRefreshLayout myExamSrLat;
    RecyclerView myExamRv;
    View view_mask_bg;
    LinearLayout ll_content_list_view;
    ListView lv_screen;

    private ImageView noDataIv;


    /**
     * Sent as the TypeId request parameter on every fetch.
     */
    String TypeId;
    /**
     * One-based page number shared by every fetch; reset to 1 by pull-to-refresh and by picking a
     * filter, incremented by load-more.
     */
    int currentPage = 1;
    /**
     * Value of the chosen filter, sent as ExamType: empty for 默认, otherwise Finish, UnFinish or
     * UnJoin; cleared in onStart.
     */
    String examFinishType;
    ExamItemAdapter examItemAdapter;
    ScreenAdapter screenAdapter;
    /**
     * True while the filter panel is open; show reads it to act as a toggle.
     */
    boolean isShow;
    /**
     * True from a load-more request until its response or failure arrives.
     */
    boolean isLoadingMore;
    /**
     * Panel height measured by show after layout; hide slides the panel up by this distance.
     */
    private int panelHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myexam);
        initViews();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fetches with the current type, page and filter as they stand, without resetting the page.
     */
    public void loadDatas() {
        getExamList(TypeId, currentPage, examFinishType);
    }


    /**
     * Must run after initViews, since every listener here is set on a view that initViews looks
     * up.
     */
    public void initListener() {
        initPullRefresh();
        initLoadMoreListener();
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyExamActivity.this.finish();
            }
        });
        screenLat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });
        view_mask_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        searchRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search screen with the extra key SRARCH_TYPE, spelled as here, set to
                // exam.
                Intent intent = new Intent(MyExamActivity.this, SearchActivity.class).putExtra("SRARCH_TYPE", "exam");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears the stored filter and ExamType each time the screen becomes visible, so coming
        // back from another screen refetches page 1 with the default filter.
        MyApplication.getInstance().setExamSelectFilterEntity(null);
        examFinishType = "";
        currentPage = 1;
        loadDatas();
    }

    /**
     * The filter panel and its mask start hidden, and the refresh spinner is switched on before
     * the first fetch, which onStart triggers after onCreate.
     */
    public void initViews() {
        view_mask_bg = findViewById(R.id.view_mask_bg);
        ll_content_list_view = (LinearLayout) findViewById(R.id.ll_content_list_view);
        lv_screen = (ListView) findViewById(R.id.lv_screen);
        view_mask_bg.setVisibility(View.GONE);
        ll_content_list_view.setVisibility(View.GONE);
        screenLat = (LinearLayout) findViewById(R.id.screenLst);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        pullIv = (ImageView) findViewById(R.id.pullIv);
        searchRat = (RelativeLayout) findViewById(R.id.searchRat);
        myExamSrLat = (SwipeRefreshLayout) findViewById(R.id.myExamSrLat);
        myExamRv = (RecyclerView) findViewById(R.id.myExamRv);
        myExamSrLat.setColorSchemeColors(Color.RED);
        myExamRv.setItemAnimator(new DefaultItemAnimator());
        myExamRv.setLayoutManager(new LinearLayoutManager(this));
        examItemAdapter = new ExamItemAdapter(this);
        myExamRv.setAdapter(examItemAdapter);
        // Starts the adapter in status 2, the status also set after every finished load; status 0
        // marks a load-more in progress.
        examItemAdapter.changeMoreStatus(ExamItemAdapter.NO_LOAD_MORE);
        myExamSrLat.setRefreshing(true);
        noDataIv = (ImageView) findViewById(R.id.myexam_noDataIv);
    }

    /**
     * 下拉刷新
     */
    public void initPullRefresh() {
        myExamSrLat.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After 500 ms the reload runs on the main thread, with the page set back to 1 so
                // the response takes the first-page path.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getExamList(TypeId, currentPage, examFinishType);
                    }
                }, 500);
            }
        });
    }


    /**
     * 上拉加载
     */
    private void initLoadMoreListener() {
        myExamRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when scrolling stops with the last row visible and no
                // refresh running; with 11 rows and lastVisibleItem 10, 10 + 1 == 11 triggers page
                // currentPage + 1.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == examItemAdapter.getItemCount() && !myExamSrLat.isRefreshing() && !isLoadingMore) {
                    //设置正在加载更多
                    isLoadingMore = true;
                    examItemAdapter.changeMoreStatus(ExamItemAdapter.PULLUP_LOAD_MORE);
                    currentPage++;
                    getExamList(TypeId, currentPage, examFinishType);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Updated on every scroll so onScrollStateChanged can compare it with the item
                // count once scrolling stops.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }

            //最后一个可见项的位置
            int lastVisibleItem;
        });
    }

    /**
     * Hides the mask, turns the arrow back down, tells the adapter the panel is closed and slides
     * the panel up by panelHeight over 200 ms; the panel itself stays VISIBLE and is only moved.
     */
    public void hide() {
        isShow = false;
        view_mask_bg.setVisibility(View.GONE);
        rotateArrowDownAnimation(pullIv);
        examItemAdapter.setIsShowScreen(false);
        ObjectAnimator animator = ObjectAnimator.ofFloat(ll_content_list_view, "translationY", 0, -panelHeight)
                .setDuration(200);
        animator.start();
    }


    /**
     * Rebuilds the four filter rows on each open; the selection comes from the entity stored in
     * MyApplication, or the first row (empty value) when none is stored, as right after onStart.
     */
    public void setScreenAdapter() {
        List<FilterEntity> list = new ArrayList<>();
        list.add(new FilterEntity(R.mipmap.normal, "默认", ""));
        list.add(new FilterEntity(R.mipmap.green_face, "已过", "Finish"));
        list.add(new FilterEntity(R.mipmap.red_face, "未过", "UnFinish"));
        list.add(new FilterEntity(R.mipmap.gray_face, "未考", "UnJoin"));
        screenAdapter = new ScreenAdapter(this, list);
        if (MyApplication.getInstance().getExamSelectFilterEntity() != null) {
            screenAdapter.setSelectedEntity(MyApplication.getInstance().getExamSelectFilterEntity());
        } else {
            screenAdapter.setSelectedEntity(screenAdapter.getItem(0));
        }
        lv_screen.setAdapter(screenAdapter);
        lv_screen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Stores the choice so a reopened panel shows it, uses its value as ExamType,
                // closes the panel and after 500 ms refetches page 1 with the spinner showing.
                MyApplication.getInstance().setExamSelectFilterEntity(screenAdapter.getItem(position));
                screenAdapter.setSelectedEntity(screenAdapter.getItem(position));
                examFinishType = screenAdapter.getItem(position).getValue();
                hide();
                myExamSrLat.setRefreshing(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getExamList(TypeId, currentPage, examFinishType);
                    }
                }, 500);
            }
        });
    }


    public static void rotateArrowUpAnimation(ImageView view) {
        if (view == null) {
            return;
        }
        // Turns the view from 0 to 180 degrees about its centre in 200 ms; fillAfter keeps it
        // turned when the animation ends. A null view is ignored.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true);
        view.startAnimation(rotateAnimation);
    }

    public static void rotateArrowDownAnimation(ImageView view) {
        if (view == null) {
            return;
        }
        // Turns the arrow back from 180 to 0 degrees, undoing rotateArrowUpAnimation.
        RotateAnimation rotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(200);
        rotateAnimation.setFillAfter(true);
        view.startAnimation(rotateAnimation);
    }

    public void show() {
        // A call while the panel is open closes it instead.
        if (isShow) {
            hide();
            return;
        }
        ll_content_list_view.setVisibility(View.VISIBLE);
        view_mask_bg.setVisibility(View.VISIBLE);
        // The height is only known after layout, so a one-shot global layout listener reads it and
        // slides the panel down from -panelHeight to 0; removing itself keeps later layouts from
        // restarting the slide.
        ll_content_list_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                ll_content_list_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                panelHeight = ll_content_list_view.getHeight();//获取当前下拉内容的高度
                ObjectAnimator animator = ObjectAnimator
                        .ofFloat(ll_content_list_view, "translationY", -panelHeight, 0)
                        .setDuration(200);
                animator.start();
            }
        });

        rotateArrowUpAnimation(pullIv);
        // Rebuilt on every open so the stored selection is shown.
        setScreenAdapter();
        isShow = true;
        examItemAdapter.setIsShowScreen(true);
    }

    /**
     * 获取考试列表
     *
     * @param typeId
     * @param page
     * @param examType
     */
    public void getExamList(String typeId, final int page, String examType) {
        Map<String, String> heads = new HashMap<>();
        // The empty-string prefix turns the sign into text, so a null sign is sent as the text
        // null.
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("TypeId", typeId);
        params.put("page", page + "");
        // Ten items per page.
        params.put("pageCount", "10");
        params.put("ExamType", examType);
        LogUtils.e("------KKK-", typeId + "");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://www.service.example/api/mobile/GetExamList?").addHeads(heads).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                if (page > 1) {
                    isLoadingMore = false;
                }
                // A response for a page other than currentPage was overtaken by a refresh or a
                // filter choice and is dropped.
                if (page != currentPage) {
                    return;
                }
                // Any other successful response ends the refresh spinner.
                if(myExamSrLat.isRefreshing())
                myExamSrLat.setRefreshing(false);
                String s = info.getRetDetail();
                LogUtils.e("--------------------", s);
                final JSONObject jsonObject = new JSONObject(s);
                String type = jsonObject.optString("Type");
                // Type 401 shows the login-out dialog and leaves the list unchanged.
                if ("401".equals(type)) {
                    DialogShowUtils.showLoginOutDialog(MyExamActivity.this);
                    return;
                }
                // getJSONObject and getJSONArray throw if Data or List is missing, ending the
                // method before the list or empty view changes.
                JSONObject data = jsonObject.getJSONObject("Data");
                JSONArray jsonArray = data.getJSONArray("List");
                List<ExamListInfo> list = JsonUitl.stringToList(jsonArray.toString(), ExamListInfo.class);
                // Branches on the field currentPage rather than the page argument; page 1 goes
                // through AddHeaderItem, later pages through AddFooterItem.
                if (currentPage == 1) {
                    myExamSrLat.setRefreshing(false);
                    examItemAdapter.AddHeaderItem(list);
                } else {
                    examItemAdapter.AddFooterItem(list);
                    // An empty later page means the end of the list, reported by a toast.
                    if (list.size() == 0) {
                        //没有加载更多了
                        examItemAdapter.changeMoreStatus(ExamItemAdapter.NO_LOAD_MORE);
                        showToast("数据已加载完毕");
                    }
                }
                // Set after every successful load, ending any load-more state.
                examItemAdapter.changeMoreStatus(ExamItemAdapter.NO_LOAD_MORE);
                // One is taken off the adapter count, so a count of 1 counts as no data.
                setEmptyNoData(myExamRv, noDataIv, examItemAdapter.getItemCount()-1);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (page > 1) {
                    isLoadingMore = false;
                    if (page == currentPage) {
                        currentPage--;
                        examItemAdapter.changeMoreStatus(ExamItemAdapter.NO_LOAD_MORE);
                    }
                }
                if(myExamSrLat.isRefreshing()) {
                    myExamSrLat.setRefreshing(false);
                }
                // Shows the failure detail and still updates the empty view from the rows already
                // held.
                showToast(info.getRetDetail());
                setEmptyNoData(myExamRv, noDataIv, examItemAdapter.getItemCount()-1);
            }
        });
    }

    /**
     * A count of 0 shows the no-data image in place of the list; any other value, negative
     * included, shows the list. An adapter count of 1 gives 0 and the image; a count of 0 gives -1
     * and the list.
     */
    public void setEmptyNoData(RecyclerView mRecyclerView, ImageView imageView, int
            DataCount) {
        if (DataCount == 0) {
            mRecyclerView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
    }


}
