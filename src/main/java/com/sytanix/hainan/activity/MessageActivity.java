/*
 * Shows the signed-in user's message center as a list in a RecyclerView, loaded 20 rows per page,
 * with pull-to-refresh and load-more on scroll. Every load goes through GetMessageCenter, which
 * posts Keyword, Page and Rows with the ASPXAUTH sign, then gives page 1 to AddHeaderItem and
 * later pages to AddFooterItem. currentPage is shared state: refresh resets it to 1, reaching the
 * last item raises it, and a failed later page lowers it again. A response Type of 401 shows a
 * logout dialog instead of updating the list.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.MessageAdapter;
import com.sytanix.hainan.bean.MessageContentBean;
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

public class MessageActivity extends BaseActivity {
    /**
     * Last page requested; starts at 1 and is changed by refresh, load-more and the failure
     * rollback.
     */
    private int currentPage = 1;
    private TextView title;
    RelativeLayout backRat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avtivity_message);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        noDataIv = (ImageView) findViewById(R.id.message_noDataIv);
        recyclerView = (RecyclerView) findViewById(R.id.message_RecyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.message_swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(Color.RED);
        // Starts in the refreshing state, so the spinner shows during the delayed first load and
        // the scroll listener does not ask for more until it ends.
        swipeRefreshLayout.setRefreshing(true);
        // The adapter gets the list field created at its declaration; field initializers run
        // before onCreate, so the list exists here.
        this.messageAdapter = new MessageAdapter(this, messageContentBean);
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setAdapter(messageAdapter);
        messageAdapter.changeMoreStatus(MessageAdapter.NO_LOAD_MORE);
        title = (TextView) findViewById(R.id.titie);
        title.setText("消息中心");
        backRat = (RelativeLayout) findViewById(R.id.icon_back);
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private MessageAdapter messageAdapter;

    /**
     * A pull waits 500 ms, then resets to page 1 and reloads with the same keyword and row count.
     */
    public void initPullRefresh() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        GetMessageCenter("", currentPage, "20");
                    }
                }, 500);
            }
        });
    }

    /**
     * Both listeners are attached before the first load is scheduled.
     */
    private void initData() {
        initPullRefresh();

        initLoadMoreListener();

        loadDatas();
    }

    /**
     * Requests the next page when scrolling stops with the last adapter position visible and no
     * refresh running. For example, with 21 items (positions 0-20) the last visible position must
     * be 20. lastVisibleItem is updated on every scroll event, so it holds the latest position
     * when the idle state arrives.
     */
    private void initLoadMoreListener() {
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == messageAdapter.getItemCount()
                        && !swipeRefreshLayout.isRefreshing()) {
                    messageAdapter.changeMoreStatus(MessageAdapter.PULLUP_LOAD_MORE);
                    currentPage++;
                    GetMessageCenter("", currentPage, "20");

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
    }

    RecyclerView recyclerView;
    /** 下拉刷新控件 */
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager mLinearLayoutManager;
    private ListView listView;
    private ImageView noDataIv;

    List<MessageContentBean> messageContentBean = new ArrayList<>();

    /**
     * The first load runs after 500 ms on a Handler bound to the calling thread's looper, using
     * currentPage, which is still 1 at this point.
     */
    public void loadDatas() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GetMessageCenter("", currentPage, "20");
            }
        }, 500);
    }

    /**
     * The page number goes out as text and keyword and rows as given; both callbacks clear the
     * refresh spinner before anything else, so a failed load never leaves it spinning.
     */
    private void GetMessageCenter(String keyword, int page, String rows) {
        Map<String, String> headMap = new HashMap<>();
        headMap.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> params = new HashMap<>();
        params.put("Keyword", keyword);
        params.put("Page", page + "");
        params.put("Rows", rows);
        OkHttpUtil okHttpUtil = OkHttpUtil.Builder().build(MessageActivity.this);
        okHttpUtil.doPostAsync(
                HttpInfo.Builder().setUrl("https://api.example/api/mobile/GetMessageCenter?").addHeads(headMap).addParams(params).build(),
                new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        String content = info.getRetDetail();
                        LogUtils.e("GetMessageCenter", content);
                        JSONObject jsonObject = new JSONObject(content);
                        String Type = jsonObject.optString("Type");
                        // optString returns the value as text, so both a numeric 401 and the
                        // string "401" match.
                        if ("401".equals(Type)) {
                            DialogShowUtils.showLoginOutDialog(MessageActivity.this);
                            return;
                        }
                        JSONObject dataJsonObject = jsonObject.getJSONObject("Data");
                        JSONArray jsonArray = dataJsonObject.getJSONArray("List");
                        List<MessageContentBean> messageList = JsonUitl.stringToList(jsonArray.toString(), MessageContentBean.class);
                        // An empty later page also shows a toast that everything has been loaded.
                        if (page == 1) {
                            swipeRefreshLayout.setRefreshing(false);
                            messageAdapter.AddHeaderItem(messageList);
                        } else {
                            messageAdapter.AddFooterItem(messageList);
                            if (messageList.size() == 0) {
                                messageAdapter.changeMoreStatus(MessageAdapter.NO_LOAD_MORE);
                                showToast("数据已加载完毕");
                            }
                        }
                        messageAdapter.changeMoreStatus(MessageAdapter.NO_LOAD_MORE);
                        // Passes the adapter count minus one, so a count of 1 shows the empty
                        // image and a count of 5 shows the list.
                        setEmptyNoData(recyclerView, noDataIv, messageAdapter.getItemCount() - 1);
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // Lowers the page only when a later page fails and is still the newest
                        // request. If page 3 fails while currentPage is 3, it drops to 2, so the
                        // next scroll asks for page 3 again; a failed page 1 leaves it at 1.
                        if (page > 1 && page == currentPage) {
                            currentPage--;
                        }
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        showToast(info.getRetDetail());
                        setEmptyNoData(recyclerView, noDataIv, messageAdapter.getItemCount() - 1);
                    }
                });
    }

    /**
     * 设置recycleview视图的显示和隐藏状态。
     *
     * @param listView
     * @param imageView
     * @param count
     */
    public void setEmptyNoData(RecyclerView listView, ImageView imageView, int count) {
        // Only a count of exactly zero hides the list; any other value, including a negative one,
        // shows it and hides the image.
        if (count == 0) {
            listView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

}
