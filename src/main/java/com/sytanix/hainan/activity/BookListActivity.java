/*
 * Shows books in a three-column grid that fills page by page from a POST request. The list
 * refreshes when pulled down and loads the next page when scrolled to its end. The shared field
 * currentPage is raised by the scroll listener and reset by the refresh. Each reply callback
 * compares it with the page it asked for, so it can drop stale pages or step the page back. After
 * every reply an image replaces the grid when the list is empty.
 */
package com.sytanix.hainan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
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
import com.sytanix.hainan.adapter.BookItemAdapter;
import com.sytanix.hainan.bean.BookInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书册列表（无数据时显示无数据的图片）
 */
public class BookListActivity extends BaseActivity {
    private ImageView noDataIv;//无数据显示图

    RecyclerView bookRv;
    RelativeLayout searchBookRat;
    RelativeLayout backRat;
    SwipeRefreshLayout bookSrlt;
    BookItemAdapter bookItemAdapter;
    /**
     * Shared by the refresh task, the scroll listener and both callbacks; it starts at 1 and is
     * never below 1 after a reply is handled.
     */
    int currentPage = 1;//当前页
    /**
     * Runs the delayed refresh task on the main thread; onDestroy clears it.
     */
    private final Handler refreshHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        // Views must be found before initListener attaches listeners to them, and the adapter must
        // exist before loadDatas fills it.
        initViews();
        initListener();
        loadDatas();
    }


    @Override
    protected void onDestroy() {
        // Drops a refresh still waiting out its 500 ms delay, so it cannot fetch after the screen
        // has closed.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void initViews() {
        noDataIv = (ImageView) findViewById(R.id.booklist_nodataiv);
        bookRv = (RecyclerView) findViewById(R.id.bookRv);
        searchBookRat = (RelativeLayout) findViewById(R.id.searchBookRat);
        backRat = (RelativeLayout) findViewById(R.id.bookBackRat);
        bookSrlt = (SwipeRefreshLayout) findViewById(R.id.bookSrlt);
        bookSrlt.setColorSchemeColors(Color.RED);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        bookRv.setLayoutManager(layoutManager);
        bookItemAdapter = new BookItemAdapter(this);
        bookRv.setAdapter(bookItemAdapter);
        // The spinner shows during the first load; whichever callback answers turns it off.
        bookSrlt.setRefreshing(true);
    }

    public void loadDatas() {
        getBookList();
    }

    /**
     * 获取书册列表
     */
    public void getBookList() {
        Map<String, String> heads = new HashMap<>();
        //用户的token
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> params = new HashMap<>();
        params.put("Keyword", "");
        params.put("bookTypeId", "1");
        params.put("pageCount", "10");
        // Pages hold 10 items; currentPage is 1 on open and refresh, and grows by load-more.
        final int page = currentPage;
        params.put("page", "" + page);
        OkHttpUtil okHttpUtil = OkHttpUtil.Builder().build(this);
        HttpInfo info = HttpInfo.Builder()
                .setUrl("https://api.training.example/api/mobile/GetBookInfoList?")
                .addHeads(heads)
                .addParams(params)
                .build();
        okHttpUtil.doPostAsync(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                // A later page that arrives after a refresh went back to page 1 is dropped.
                if (page > currentPage) {
                    return;
                }
                // For example, pages up to 3 are loaded and then a refresh sets currentPage to 1;
                // a late page 3 reply stops above, so only pages no higher than currentPage get
                // here.
                if (bookSrlt.isRefreshing()) {
                    bookSrlt.setRefreshing(false);
                }
                String detail = info.getRetDetail();
                LogUtils.e("getBookList", detail);

                // A body that is not JSON throws here and leaves onSuccess without updating the
                // list.
                JSONObject object = new JSONObject(detail);
                // optString gives "" when Type is absent, so such replies go on to the list
                // parsing.
                String type = object.optString("Type");

                if ("401".equals(type)) {
                    DialogShowUtils.showLoginOutDialog(BookListActivity.this);
                    return;
                }

                // Throws if Data or List is missing, skipping the adapter update and empty check
                // below.
                JSONArray jsonArray = object.getJSONObject("Data").getJSONArray("List");
                List<BookInfo> dataList = JsonUitl.stringToList(jsonArray.toString(), BookInfo.class);
                // Page 1 (the first load and pull-to-refresh) replaces the list; a later page is
                // appended.
                if (page == 1) {
                    bookSrlt.setRefreshing(false);//刷新
                    bookItemAdapter.AddHeaderItem(dataList);
                } else {
                    bookItemAdapter.AddFooterItem(dataList);//加载更多
                    if (dataList.size() == 0) {
                        // Steps back, so the next load-more asks for this page again.
                        currentPage--;
                        // Undoes the increment from the scroll listener; for example, an empty
                        // page 4 sets currentPage back to 3.
                        bookItemAdapter.changeMoreStatus(BookItemAdapter.NO_LOAD_MORE);//数据已加载完毕
                        showToast("数据已加载完毕");
                    }
                }
                // Runs after every parsed reply, so the footer leaves the loading state set by the
                // scroll listener on both paths.
                bookItemAdapter.changeMoreStatus(BookItemAdapter.NO_LOAD_MORE);
                // The adapter count minus one is taken as the book count, so a count of 1 shows
                // the no-data image.
                setEmptyNoData(bookRv, noDataIv, bookItemAdapter.getItemCount() - 1);//无数据监测

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (bookSrlt.isRefreshing()) {
                    bookSrlt.setRefreshing(false);
                }
                LogUtils.e("getBookList", info.getRetDetail());
                showToast(info.getRetDetail());
                // A failed later page is asked for again on the next load-more.
                if (page > 1 && page == currentPage) {
                    currentPage--;
                    bookItemAdapter.changeMoreStatus(BookItemAdapter.NO_LOAD_MORE);
                }
                setEmptyNoData(bookRv, noDataIv, bookItemAdapter.getItemCount() - 1);
            }
        });
    }

    public void initListener() {
        initPullRefresh();//初始化下拉刷新
        initLoadMoreListener();//上拉加载

        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        searchBookRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookListActivity.this, SearchActivity.class);
                intent.putExtra("SRARCH_TYPE", "bookList");
                // The search screen is told it was opened from the book list through this extra.
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化下拉刷新
     */
    public void initPullRefresh() {
        bookSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The page reset and fetch wait 500 ms while the spinner keeps showing.
                refreshHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getBookList();
                    }
                }, 500);
            }
        });
    }

    /**
     * 上拉加载：the next page is asked for when scrolling stops on the footer and no refresh runs.
     */
    private void initLoadMoreListener() {
        bookRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Set on every scroll by onScrolled and read once scrolling stops.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // With 11 adapter items, positions run 0 to 10, so a last visible position of 10
                // passes (10 + 1 == 11); a running refresh blocks this so page 1 and a later page
                // are not fetched together.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == bookItemAdapter.getItemCount() && !bookSrlt.isRefreshing()) {
                    bookItemAdapter.changeMoreStatus(BookItemAdapter.PULLUP_LOAD_MORE);
                    // Raised before the request so the callback captures the new page number.
                    currentPage++;
                    getBookList();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast relies on the GridLayoutManager installed in initViews.
                lastVisibleItem = ((GridLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
    }

    /**
     * 当列表为空的时候显示无数据
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView noDataIv, int listSize) {
        // Only a size of exactly zero hides the grid; any other value shows it again.
        if (listSize == 0) {
            recyclerView.setVisibility(View.GONE);
            noDataIv.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noDataIv.setVisibility(View.GONE);
        }
    }
}
