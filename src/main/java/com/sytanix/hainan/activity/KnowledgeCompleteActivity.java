/*
 * Shows the signed-in user's knowledge exams in two tabs, not yet taken ("UnJoin") and finished
 * ("Finish"), fetched ten rows per page from a POST endpoint. The current tab and page live in the
 * examType and page fields and are shared by the tab clicks, pull-to-refresh and a
 * bottom-of-scroll gesture. Every path sets those fields and then calls getKnowledgeExamList,
 * which hands the parsed rows to the adapter and toggles the empty-state image. onCreate must
 * build the views before configuring the layout, because configViewByOrientation uses the list,
 * the header image and the adapter.
 */
package com.sytanix.hainan.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.KnowledgeCompleteListAdapter;
import com.sytanix.hainan.bean.ExamListInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.StatusBarUtil;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//知识考试列表，分未完成和已完成
public class KnowledgeCompleteActivity extends BaseActivity {
    private SwipeRefreshLayout swipeRefresh;
    private TextView tvUncomplete;
    private TextView tvComplete;
    private RecyclerView competitionList;
    private ImageView noData;
    private NestedScrollView scrollView;
    private ImageView ivTopBg;
    private ImageButton ivBack;
    private KnowledgeCompleteListAdapter mAdapter;

    /**
     * Set during a finger drag when the scroll view reaches its bottom, and consumed on finger-up
     * to request the next page.
     */
    private boolean isload = false;
    /**
     * Raw screen Y of the previous touch event, used to tell whether the finger is moving up.
     */
    private int lastY;
    /**
     * Next page to request; reset to 1 by refresh and tab switches, raised by one for each
     * load-more.
     */
    private int page = 1;
    /**
     * Tab filter sent as ExamType; only "UnJoin" and "Finish" are ever assigned.
     */
    private String examType = "UnJoin";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_complete);
        hideStatusBar();
        initView();
        configViewByOrientation();
        initListener();
        loadData();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only when the activity handles the configuration change itself instead of being
        // recreated, so the column count and header image follow a rotation without reloading
        // data.
        configViewByOrientation();
    }

    private void configViewByOrientation() {
        // Tablet portrait uses a single-column grid, tablet landscape two columns, and phones a
        // plain vertical list.
        if (Utils.isPad(KnowledgeCompleteActivity.this)) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                ivTopBg.setImageResource(R.mipmap.ico_knowledge_complete_top_bg_port);
                competitionList.setLayoutManager(new GridLayoutManager(KnowledgeCompleteActivity.this, 1));
            } else {
                ivTopBg.setImageResource(R.mipmap.ico_knowledge_complete_top_bg_land);
                final GridLayoutManager layoutManager = new GridLayoutManager(KnowledgeCompleteActivity.this, 2);
                competitionList.setLayoutManager(layoutManager);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int viewType = mAdapter.getItemViewType(position);
                        // the footer spans the whole row
                        return viewType == KnowledgeCompleteListAdapter.TYPE_FOOTER ? layoutManager.getSpanCount() : 1;
                    }
                });
            }
        } else {
            ivTopBg.setImageResource(R.mipmap.ico_knowledge_complete_top_bg);
            competitionList.setLayoutManager(new LinearLayoutManager(KnowledgeCompleteActivity.this));
        }
    }

    private void initView() {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        tvUncomplete = (TextView) findViewById(R.id.tv_uncomplete);
        tvComplete = (TextView) findViewById(R.id.tv_complete);
        competitionList = (RecyclerView) findViewById(R.id.competition_list);
        noData = (ImageView) findViewById(R.id.noDataIv);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        ivTopBg = (ImageView) findViewById(R.id.iv_top_bg);
        ivBack = (ImageButton) findViewById(R.id.iv_back);
        // The status bar is made transparent and drawn over (see hideStatusBar), so the back
        // button is pushed down by the status bar height to stay tappable.
        ivBack.setPadding(0, StatusBarUtil.getStatusBarHeight(KnowledgeCompleteActivity.this), 0, 0);
        mAdapter = new KnowledgeCompleteListAdapter(KnowledgeCompleteActivity.this);
        // The outer NestedScrollView does all the scrolling, which is why load-more is detected
        // from its touch events rather than from RecyclerView scrolling.
        competitionList.setNestedScrollingEnabled(false);
        competitionList.setAdapter(mAdapter);
        competitionList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isload = false;
                        lastY = (int) event.getRawY();
                        Log.d("TAG", "ACTION_DOWN: " + lastY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int y = (int) event.getRawY();
                        int dy = y - lastY;
                        Log.d("TAG", "ACTION_MOVE: " + y);
                        // A negative dy means the finger moved up, which pulls the content toward
                        // its end.
                        if (dy < 0) {
                            // The bottom is reached when the content height fits within scrollY
                            // plus the visible height; for example 2000 <= 1200 + 800 holds, while
                            // scrollY 1100 does not. A running refresh blocks load-more so two
                            // requests for page 1 and the next page do not overlap.
                            if (scrollView.getChildAt(0).getMeasuredHeight() <= scrollView
                                    .getScrollY() + scrollView.getHeight()
                                    && !swipeRefresh.isRefreshing()) {
                                isload = true;
                                // 0: loading more
                                mAdapter.changeMoreStatus(KnowledgeCompleteListAdapter.PULLUP_LOAD_MORE);
                            }
                        }
                        lastY = y;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isload) {
                            page = page + 1;
                            // Load-more passes isRefresh false, so no refresh spinner is shown;
                            // the footer status set during the drag is the only feedback.
                            getKnowledgeExamList(page, examType, false);
                            isload = false;
                        }
                        lastY = 0;
                        break;
                }
                // Returning false leaves the event to NestedScrollView, so normal scrolling still
                // works.
                return false;
            }
        });
    }

    private void initListener() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                // isRefresh is false here because the swipe gesture already shows its own spinner.
                getKnowledgeExamList(page, examType, false);
            }
        });

        tvUncomplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing, which avoids a duplicate
                // reload.
                if (!v.isSelected()) {
                    v.setSelected(true);
                    tvComplete.setSelected(false);
                    examType = "UnJoin";
                    page = 1;
                    // Switching tabs restarts at page 1 and forces the spinner on while the other
                    // list loads.
                    getKnowledgeExamList(page, examType, true);
                }
            }
        });

        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    v.setSelected(true);
                    tvUncomplete.setSelected(false);
                    examType = "Finish";
                    page = 1;
                    getKnowledgeExamList(page, examType, true);
                }
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    private void loadData() {
        // Marks the first tab selected so that its click handler ignores a tap until the user
        // switches away.
        tvUncomplete.setSelected(true);
        page = 1;
        examType = "UnJoin";
        getKnowledgeExamList(page, examType, true);
    }

    /**
     * 隐藏statusBar
     */
    private void hideStatusBar() {
        // The flags let the layout extend under the status bar; on versions below Lollipop the
        // status bar is left as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * The page and examType parameters shadow the fields and are final, so the callback sees the
     * values of this request even if the user switches tab or page meanwhile.
     */
    private void getKnowledgeExamList(final int page, final String examType, boolean isRefresh) {
        // Turns the spinner on only if it is not already showing; both callbacks turn it off
        // again.
        if (isRefresh && !swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(true);
        }
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());

        Map<String, String> params = new HashMap<>();
        params.put("TypeId", "3");
        params.put("ExamType", examType);
        params.put("Keyword", "");
        params.put("Page", ""+page);
        // Fixed page size of 10 rows per request.
        params.put("Rows", "10");

        HttpInfo info = HttpInfo.Builder()
                .setUrl("https://www.training-portal.example/api/mobile/GetKnowledgeExamList?")
                .addHeads(heads)
                .addParams(params)
                .build();

        OkHttpUtil.getDefault(this).doPostAsync(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                JSONObject obj = new JSONObject(info.getRetDetail());
                int type = obj.optInt("Type");
                // Type 1 means success, 401 triggers the logged-out dialog, and any other value
                // shows the server's Message text.
                if (type == 1) {
                    JSONObject dataJson = obj.optJSONObject("Data");
                    JSONArray jsonArray = dataJson.optJSONArray("List");
                    List<ExamListInfo> changeLists = JsonUitl.stringToList(jsonArray.toString(), ExamListInfo.class);
                    // The flag is true only for a page 1 response (initial load, refresh or tab
                    // switch) and false for later pages, and the request's exam type goes along
                    // with it.
                    mAdapter.addAll(changeLists, page == 1, examType);
                    // 2: no more to load
                    mAdapter.changeMoreStatus(KnowledgeCompleteListAdapter.NO_LOAD_MORE);
                    // One adapter item is taken to be the footer, so the count subtracts it; when
                    // no exam rows are left, the list is hidden and the no-data image is shown.
                    setEmptyNoData(competitionList, noData, mAdapter.getItemCount() - 1);
                } else if (type == 401) {
                    restorePage(page);
                    DialogShowUtils.showLoginOutDialog(KnowledgeCompleteActivity.this);
                } else {
                    restorePage(page);
                    String message = obj.optString("Message");
                    ToastUtil.showToast(message);
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
                restorePage(page);
                ToastUtil.showToast(info.getRetDetail());
                // A failed request still updates the empty state from whatever rows the adapter
                // already holds.
                setEmptyNoData(competitionList, noData, mAdapter.getItemCount() - 1);
            }
        });
    }

    /**
     * Steps the page counter back when a load-more request for that page did not succeed, so
     * the same page is requested again next time.
     */
    private void restorePage(int failedPage) {
        if (failedPage > 1 && page == failedPage) {
            page = failedPage - 1;
        }
    }

    /**
     * A count of zero shows the empty image in place of the list; any other value shows the list
     * and hides the image.
     */
    public void setEmptyNoData(RecyclerView contentView, ImageView emptyView, int count) {
        if (count == 0) {
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }
}
