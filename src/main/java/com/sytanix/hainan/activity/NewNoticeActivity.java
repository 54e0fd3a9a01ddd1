/*
 * Shows notices as pages of ten fetched by POST, with pull-to-refresh and load-more when the list
 * is scrolled to its end. onCreate builds the views, wires both listeners and loads the first page
 * once. The field currentPage is shared: refresh resets it to 1 and load-more increments it. Every
 * fetch goes through getNoticeList, whose callback fills NoticeItemAdapter and then uses
 * setEmptyNoData to pick between the list and a no-data image.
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

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.NoticeItemAdapter;
import com.sytanix.hainan.bean.Notice;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description：通知公告 <br>
 */
public class NewNoticeActivity extends BaseActivity {

    RecyclerView noticeRv;
    SwipeRefreshLayout noticeSrlt;
    RelativeLayout backRat;
    ImageView noDataIv;
    private View view;
    NoticeItemAdapter noticeItemAdapter;
    LinearLayoutManager mLinearLayoutManager;

    /**
     * One-based page number; reset to 1 on refresh, incremented on load-more.
     */
    private int currentPage = 1;

    private boolean isLoadingMore = false;

    private boolean noMoreData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_notice);
        initViews();
        initListener();
        // Loading only here fetches the list once per creation, not each time the screen is shown
        // again.
        loadDatas();
    }




    public void initViews() {
        noDataIv = (ImageView) findViewById(R.id.notice_noDataIv);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        noticeSrlt = (SwipeRefreshLayout) findViewById(R.id.notice_infoSrlt);
        noticeSrlt.setColorSchemeColors(Color.RED);
        noticeRv = (RecyclerView)findViewById(R.id.notice_infoRv);
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        noticeRv.setItemAnimator(new DefaultItemAnimator());
        noticeRv.setLayoutManager(mLinearLayoutManager);
        noticeItemAdapter = new NoticeItemAdapter(this);
        noticeRv.setAdapter(noticeItemAdapter);
        //刚进入先加载数据
        noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.NO_LOAD_MORE);
        // Posting defers the spinner until the view is attached; it stays on until the first
        // response arrives.
        noticeSrlt.post(new Runnable() {
            @Override
            public void run() {
                noticeSrlt.setRefreshing(true);
            }
        });
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Must run after initViews, which looks up the views both listeners attach to.
     */
    public void initListener() {
        //下拉刷新
        initPullRefresh();
        //上拉加载更多
        initLoadMoreListener();
    }



    /**
     * 下拉刷新
     */
    public void initPullRefresh() {
        noticeSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After 500 ms, reloads from page 1 so the response takes the first-page path.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        noMoreData = false;
                        getNoticeList(currentPage);
                    }
                }, 500);
            }
        });
    }

    /**
     * 上拉加载
     */
    private void initLoadMoreListener() {
        noticeRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Next page only when scrolling stops on the last row, no refresh or load-more is
                // running and more data remains; with 21 rows, lastVisibleItem 20 gives 20 + 1 == 21.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == noticeItemAdapter.getItemCount() && !noticeSrlt.isRefreshing() && !isLoadingMore && !noMoreData) {
                    //设置正在加载更多
                    noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.PULLUP_LOAD_MORE);
                    isLoadingMore = true;
                    currentPage++;
                    getNoticeList(currentPage);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Updated on every scroll so the idle check can compare it with the item count.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
            //最后一个可见项的位置
            int lastVisibleItem;
        });
    }

    public void loadDatas() {
        getNoticeList(currentPage);
    }

    /**
     * 获取公告列表
     *
     * @param mpage
     */
    public void getNoticeList(final int mpage) {
        Map<String, String> heads = new HashMap<>();
        // The empty-string prefix sends a null sign as the text null.
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("page", mpage + "");
        // Rows sets the page size to ten.
        params.put("Rows", "10");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://www.service.example/api/mobile/GetNoticeInfoList?").addHeads(heads).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                if (mpage != 1)
                    isLoadingMore = false;
                if (noticeSrlt.isRefreshing())
                    noticeSrlt.setRefreshing(false);
                String s = info.getRetDetail();
                final JSONObject jsonObject = new JSONObject(s);
                String type = jsonObject.optString("Type");
                // Type 401 shows the login-out dialog and leaves the list unchanged.
                if ("401".equals(type)) {
                    DialogShowUtils.showLoginOutDialog(NewNoticeActivity.this);
                    return;
                }
                // Throws if Data or List is missing, so the list and empty view are not updated.
                JSONObject data = jsonObject.getJSONObject("Data");
                JSONArray jsonArray = data.getJSONArray("List");
                List<Notice> list = JsonUitl.stringToList(jsonArray.toString(), Notice.class);
                // Branches on the mpage argument: page 1 through AddHeaderItem, later pages
                // through AddFooterItem.
                if (mpage == 1) {
                    noticeSrlt.setRefreshing(false);
                    noticeItemAdapter.AddHeaderItem(list);
                } else {
                    noticeItemAdapter.AddFooterItem(list);
                    // An empty later page ends load-more with a toast.
                    if (list.size() == 0) {
                        //没有加载更多了
                        noMoreData = true;
                        noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.NO_LOAD_MORE);
                        ToastUtil.showToast("数据已加载完毕");
                    }
                }
                noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.NO_LOAD_MORE);
                // The count minus one is passed, so an adapter count of 1 shows the no-data image.
                setEmptyNoData(noticeRv, noDataIv, noticeItemAdapter.getItemCount() - 1);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (noticeSrlt.isRefreshing()) {
                    noticeSrlt.setRefreshing(false);
                }
                if (mpage != 1) {
                    isLoadingMore = false;
                    if (mpage == currentPage) {
                        currentPage--;
                    }
                    noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.NO_LOAD_MORE);
                }
                // Shows the failure detail and still updates the empty view from the rows already
                // held.
                ToastUtil.showToast(info.getRetDetail());
                setEmptyNoData(noticeRv, noDataIv, noticeItemAdapter.getItemCount() - 1);
            }
        });
    }


    public void setEmptyNoData(RecyclerView mRecyclerView, ImageView imageView, int
            DataCount) {
        // Only a count of exactly 0 hides the list; negative counts show it.
        if (DataCount == 0) {
            mRecyclerView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
    }


}
