/*
 * Shows a paged grid of study topics fetched from a remote endpoint. Pull-to-refresh reloads page
 * 1, and scrolling to the bottom appends the next page. The fields currentPage and loadingMore are
 * shared by the refresh runnable, the scroll listener and the network callbacks, and a response is
 * applied only if its page still equals currentPage. A first-page response goes to the adapter
 * through AddHeaderItem and later pages through AddFooterItem; then either the grid or an
 * empty-state image is shown. initView must run before the fetch and the listeners are set up,
 * since they use the views it looks up.
 */
package com.sytanix.hainan.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.SpecialItemAdapter;
import com.sytanix.hainan.bean.SpecialEntity;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专题 也就是学习专题
 */
public class SpecialActivity extends BaseActivity {


    RecyclerView recyclerView;
    SpecialItemAdapter specialItemAdapter;
    RelativeLayout backRat;
    /**
     * Image shown in place of the grid when setEmptyNoData receives a size of zero.
     */
    private ImageView noDataIv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);
        // Phones are locked to portrait; where Utils.isPad returns true the orientation stays
        // free, so the switch between 2 and 3 columns only matters there.
        if (!Utils.isPad(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        initView();
        // Requests page 1 right away; the spinner queued in initView stays on until this response
        // or a failure turns it off.
        getGetChannelInfoList(currentPage);
        initPullRefresh();
        initLoadMoreListener();
    }


    public void initPullRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload runs 500 ms after the gesture. Resetting currentPage to 1 also means
                // that any load-more response still in flight for a higher page is dropped in
                // onSuccess, because its start no longer matches.
                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        loadingMore = false;
                           getGetChannelInfoList(currentPage);
                    }
                };
                handler.postDelayed(runnable, 500);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = getResources().getConfiguration().orientation;
        // Rebuilds the layout manager for the new orientation, with 2 columns in portrait and 3
        // otherwise, the same rule initView uses.
        recyclerView.setLayoutManager(new GridLayoutManager(this, orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 3));
    }
    private SwipeRefreshLayout swipeRefreshLayout;
    private void initView() {
        noDataIv = (ImageView) findViewById(R.id.special_noDataIv);
        recyclerView = (RecyclerView) findViewById(R.id.special_RecyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.special_swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(Color.RED);

        specialItemAdapter = new SpecialItemAdapter(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        int orientation = getResources().getConfiguration().orientation;//获取屏幕方向
        recyclerView.setLayoutManager(new GridLayoutManager(this,orientation == Configuration.ORIENTATION_PORTRAIT ? 2:3));
        recyclerView.setAdapter(specialItemAdapter);
        // The load-more status starts as NO_LOAD_MORE; it becomes PULLUP_LOAD_MORE only while a
        // load-more request is pending.
        specialItemAdapter.changeMoreStatus(SpecialItemAdapter.NO_LOAD_MORE);


        title = (TextView) findViewById(R.id.titie);
        title.setText("学习专题");
        backRat = (RelativeLayout) findViewById(R.id.icon_back);
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Queued with post so the spinner is switched on after the view is attached rather than
        // during onCreate.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

    }
    /**
     * Page most recently requested, counting from 1; load more increments it before sending, and a
     * failed load-more rolls it back.
     */
    int currentPage=1;
    /**
     * True from the moment a load-more request is sent until its response or failure arrives, so
     * further scrolling cannot start a second request.
     */
    boolean loadingMore = false;
    List<SpecialEntity> specialEntityArrayList=new ArrayList<>();
    private TextView title;

    /**
     * Posts one page request (ChannelType Topics, the given page, Rows 20) with the user's sign as
     * the ASPXAUTH header, and the result arrives asynchronously in the callback. start is
     * captured so the callback can tell whether its page is still the current one.
     */
    public void getGetChannelInfoList(final int start) {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("ChannelType","Topics");
        params.put("page", "" + start);
        params.put("Rows", "20");
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().addHeads(headers)
                        .addParams(params)
                        .setUrl("https://www.training-center.example/api/mobile/StudySpecial?")
                        .build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        // Stale responses are ignored. For example, load more requests page 3 and
                        // a refresh then sets currentPage to 1, so the page-3 reply returns here
                        // and the list is not changed.
                        if (start != currentPage) {
                            return;
                        }
                        loadingMore = false;
                        String infoMsg = info.getRetDetail();
                        LogUtils.e("GetMessageCenter", infoMsg);
                        JSONObject jb = new JSONObject(infoMsg);
                        String Type = jb.optString("Type");
                        // A Type of "401" opens the logout dialog and leaves the list untouched.
                        if ("401".equals(Type)) {
                            DialogShowUtils.showLoginOutDialog(SpecialActivity.this);
                            return;
                        }

                        JSONObject data = jb.getJSONObject("Data");
                        JSONArray jsonArray = data.getJSONArray("Topics");
                        List<SpecialEntity> specialEntitylist = JsonUitl.stringToList(jsonArray.toString(), SpecialEntity.class);
                        // The branch uses the field currentPage, which equals the start argument
                        // because responses for any other page are dropped above.
                        if (currentPage == 1) {//第一次加载
                            swipeRefreshLayout.setRefreshing(false);
                            specialItemAdapter.AddHeaderItem(specialEntitylist);
                        } else {
                            specialItemAdapter.AddFooterItem(specialEntitylist);
                            // An empty later page is reported to the user as the end of the data.
                            if (specialEntitylist.size() == 0) {
                                specialItemAdapter.changeMoreStatus(SpecialItemAdapter.NO_LOAD_MORE);
                                showToast("数据已加载完毕");
                            }
                        }
                        // Resets the load-more status after every applied response, whichever
                        // branch ran.
                        specialItemAdapter.changeMoreStatus(SpecialItemAdapter.NO_LOAD_MORE);
                        // The adapter count minus one is treated as the number of topics, so an
                        // adapter count of 1 shows the empty-state image instead of the grid.
                        setEmptyNoData(recyclerView, noDataIv, specialItemAdapter.getItemCount() - 1);
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // The spinner is stopped on any failure, even one for a page that is no
                        // longer current.
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        if (start == currentPage) {
                            loadingMore = false;
                            // A failed load-more undoes its increment, so the next bottom scroll
                            // asks for the same page again; for example, a failure for page 3 sets
                            // currentPage back to 2. Page 1 is never decremented.
                            if (start > 1) {
                                currentPage--;
                                specialItemAdapter.changeMoreStatus(SpecialItemAdapter.NO_LOAD_MORE);
                            }
                        }
                        LogUtils.e("GetMessageCenter", info.getRetDetail());
                        showToast(info.getRetDetail());
                    }
                });
    }
    /**
     * A size of zero hides the list and shows the image; any other value, negative included, shows
     * the list and hides the image.
     */
    public void setEmptyNoData(RecyclerView mRecyclerView, ImageView noDataIv, int size) {
        if (size == 0) {
            mRecyclerView.setVisibility(View.GONE);
            noDataIv.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            noDataIv.setVisibility(View.GONE);
        }
    }
    private void initLoadMoreListener() {
        //添加滑动监听
        //进行滑动监听，在onScrollStateChanged回调中拿到RecyclerView的状态
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when scrolling stops with the last adapter position visible; for
                // example, with 21 items lastVisibleItem must be 20.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == specialItemAdapter.getItemCount()) {
                    //只有滑动到底部才会触发回调中的代码
                    if (!swipeRefreshLayout.isRefreshing() && !loadingMore) {
                        // The guards keep a load-more from overlapping a refresh or another
                        // load-more. loadingMore is set before the request and cleared by
                        // whichever callback handles it.
                        loadingMore = true;
                        specialItemAdapter.changeMoreStatus(SpecialItemAdapter.PULLUP_LOAD_MORE);
                        currentPage++;
                        getGetChannelInfoList(currentPage);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast holds because GridLayoutManager, installed in initView and
                // onConfigurationChanged, extends LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }


}
