/*
 * Shows a paged list of class exams, fetched by POST with the intent's ID, a page number and an
 * optional pass/fail filter. onStart clears the stored filter and reloads page 1. Pull-to-refresh
 * and a filter pick also reload page 1 after a 500 ms delay, while scrolling to the last row asks
 * for the next page. A drop-down filter panel slides in over a mask and keeps its choice in the
 * application-wide filter entity. currentPage is shared by all these paths and decides whether a
 * response replaces or extends the list and whether a late response is dropped.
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
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class TrainingExamActivity extends BaseActivity {

    RecyclerView myExamRv;
    SwipeRefreshLayout myExamSrLat;
    RelativeLayout backRat;
    ImageView pullIv;
    LinearLayout screenLat;
    LinearLayout ll_content_list_view;
    View view_mask_bg;
    ListView lv_screen;
    RelativeLayout searchRat;
    ScreenAdapter screenAdapter;
    /**
     * Tracks whether the filter panel is open: show sets it, hide clears it, and show uses it to
     * act as a toggle.
     */
    boolean isShow;

    private LinearLayout rightMenu;
    private TextView examTitle;
    /**
     * One-based page index sent as "page". onStart, refresh and a filter pick reset it to 1, and
     * scrolling to the end raises it.
     */
    int currentPage = 1;
    private ImageView noDataIv;

    /**
     * Measured in show's layout callback. hide slides the panel up by this distance, so it is 0
     * until the panel has been laid out once.
     */
    private int panelHeight;
    /**
     * Sent as "Id". After onCreate it is never null, since a missing or empty extra becomes "".
     */
    String TypeId;
    private boolean isGraduate = false;

    ExamItemAdapter examItemAdapter;
    /**
     * "" means no filter (the "默认" entry); otherwise it holds Finish, UnFinish or UnJoin from
     * setScreenAdapter.
     */
    String examFinishType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myexam);
        TypeId = getIntent().getStringExtra("ID");
        isGraduate = getIntent().getBooleanExtra("isGraduate", false);
        // Normalising null to "" keeps a null value out of the request's parameter map.
        if (TextUtils.isEmpty(TypeId)) {
            TypeId = "";
        }
        // initViews must run first, because initListener attaches listeners to the views it finds.
        initViews();
        initListener();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fetches whatever page currentPage holds at the time of the call.
     */
    public void loadDatas() {
        getExamList(TypeId, currentPage);
    }

    public void initListener() {
        initPullRefresh();
        initLoadMoreListener();
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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
                Intent intent = new Intent(TrainingExamActivity.this, SearchActivity.class);
                intent.putExtra("SRARCH_TYPE", "exam");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        //清空缓存的考试筛选
        MyApplication.getInstance().setExamSelectFilterEntity(null);
        // Because filter and page are reset here, returning from another screen such as search
        // always reloads the first page unfiltered.
        examFinishType = "";
        currentPage = 1;
        loadDatas();
    }

    public void initViews() {
        view_mask_bg = findViewById(R.id.view_mask_bg);
        examTitle = (TextView) findViewById(R.id.examTitle);
        rightMenu = (LinearLayout) findViewById(R.id.rightMenu);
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
        examItemAdapter.setGraduate(isGraduate);
        myExamRv.setAdapter(examItemAdapter);
        // 2: no more to load
        examItemAdapter.changeMoreStatus(ExamItemAdapter.NO_LOAD_MORE);
        // The spinner shows until the first response arrives; onSuccess and onFailure both turn it
        // off.
        myExamSrLat.setRefreshing(true);
        noDataIv = (ImageView) findViewById(R.id.myexam_noDataIv);
        examTitle.setText("考试");
        rightMenu.setVisibility(View.GONE);
    }

    public void initPullRefresh() {
        myExamSrLat.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The page reset happens inside the delayed runnable, so currentPage still holds
                // its old value for 500 ms after the swipe.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        currentPage = 1;
                        getExamList(TypeId, currentPage);
                    }
                }, 500);
            }
        });
    }

    private void initLoadMoreListener() {
        myExamRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // onScrolled updates this, and onScrollStateChanged reads it once scrolling settles.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when scrolling stops with the last adapter position visible, for
                // example lastVisibleItem 10 in an 11-item adapter. The isRefreshing check keeps a
                // load-more from overlapping a refresh or a filter reload.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == examItemAdapter.getItemCount()) {
                    if (!myExamSrLat.isRefreshing()) {
                        // 0: loading more
                        examItemAdapter.changeMoreStatus(ExamItemAdapter.PULLUP_LOAD_MORE);
                        // The page number is advanced before the request and is rolled back if
                        // it fails.
                        currentPage++;
                        getExamList(TypeId, currentPage);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast relies on the LinearLayoutManager set in initViews.
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
    }

    /**
     * Reverses show: it hides the mask, turns the arrow back down and tells the adapter, then
     * slides the panel from 0 to -panelHeight over 200 ms. The panel stays VISIBLE and is only
     * moved off view.
     */
    public void hide() {
        isShow = false;
        view_mask_bg.setVisibility(View.GONE);
        rotateArrowDownAnimation(pullIv);
        examItemAdapter.setIsShowScreen(false);
        ObjectAnimator.ofFloat(ll_content_list_view, "translationY", new float[]{0, -panelHeight})
                .setDuration(200).start();
    }

    /**
     * Builds the four filter entries anew each time the panel opens. The entry stored in
     * MyApplication is marked as selected; if there is none, the first entry, "默认" with value "",
     * is marked.
     */
    public void setScreenAdapter() {
        List<FilterEntity> list = new ArrayList<>();
        list.add(new FilterEntity(R.mipmap.normal,"默认", ""));
        list.add(new FilterEntity(R.mipmap.green_face, "已过", "Finish"));
        list.add(new FilterEntity(R.mipmap.red_face, "未过", "UnFinish"));
        list.add(new FilterEntity(R.mipmap.gray_face, "未考", "UnJoin"));
        screenAdapter = new ScreenAdapter(TrainingExamActivity.this, list);
        if (null != MyApplication.getInstance().getExamSelectFilterEntity()) {
            screenAdapter.setSelectedEntity(MyApplication.getInstance().getExamSelectFilterEntity());
        } else {
            screenAdapter.setSelectedEntity(screenAdapter.getItem(0));
        }
        lv_screen.setAdapter(screenAdapter);
        lv_screen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice is stored app-wide so that reopening the panel highlights it; onStart
                // clears it again.
                MyApplication.getInstance().setExamSelectFilterEntity(screenAdapter.getItem(position));
                screenAdapter.setSelectedEntity(screenAdapter.getItem(position));
                // The chosen filter value is kept in examFinishType and sent as ExamType.
                examFinishType = screenAdapter.getItem(position).getValue();
                hide();
                // The spinner is set before the delayed request, so the scroll listener's
                // isRefreshing check blocks load-more during that gap.
                myExamSrLat.setRefreshing(true);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        currentPage = 1;
                        getExamList(TypeId, currentPage);
                    }
                }, 500);
            }
        });
    }

    /**
     * Turns the view 0 to 180 degrees about its centre over 200 ms. fillAfter keeps the final
     * angle once the animation ends.
     */
    public static void rotateArrowUpAnimation(ImageView arrow) {
        if (arrow == null) {
            return;
        }
        final RotateAnimation animation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        arrow.startAnimation(animation);
    }

    /**
     * Mirror of the up rotation, going 180 back to 0 so the arrow returns to its resting angle.
     */
    public static void rotateArrowDownAnimation(ImageView arrow) {
        if (arrow == null) {
            return;
        }
        RotateAnimation animation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setFillAfter(true);
        arrow.startAnimation(animation);
    }

    /**
     * Opening makes the panel and mask visible first, because the panel's height can only be
     * measured once it takes part in layout.
     */
    public void show() {
        if (isShow) {
            hide();
        } else {
            ll_content_list_view.setVisibility(View.VISIBLE);
            view_mask_bg.setVisibility(View.VISIBLE);
            // The slide-in waits for the next global layout pass, when the height is known. The
            // listener removes itself so that it runs once per opening.
            ll_content_list_view.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            ll_content_list_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            panelHeight = ll_content_list_view.getHeight();
                            // Starts fully above its place (-panelHeight) and slides down to 0.
                            ObjectAnimator.ofFloat(ll_content_list_view, "translationY", new float[]{-panelHeight, 0})
                                    .setDuration(200).start();
                        }
                    });
            rotateArrowUpAnimation(pullIv);
            setScreenAdapter();
            isShow = true;
            examItemAdapter.setIsShowScreen(true);
        }
    }

    /**
     * Requests 10 rows per page, sorted by Id in descending order. pageNo is captured so the
     * callbacks can compare it with currentPage when the response arrives.
     */
    public void getExamList(final String TypeId, final int pageNo) {
        final Map<String, String> head = new HashMap<>();
        // Concatenating with "" turns the sign into a String for the header map.
        head.put("ASPXAUTH", "" + User.getInstance().getSign());

        final Map<String, String> params = new HashMap<>();
        params.put("Id", TypeId);
        params.put("page", pageNo + "");
        params.put("rows", 10 + "");
        params.put("sort", "Id");
        params.put("order", "desc");
        params.put("ExamType", examFinishType);
        OkHttpUtil.Builder().build(this).doPostAsync
                (
                        HttpInfo.Builder()
                                .setUrl("https://www.training.example/api/mobile/GetClassExamList?")
                                .addHeads(head)
                                .addParams(params)
                                .build(), new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws Exception {
                                // A later page that arrives after currentPage was reset is stale
                                // and is dropped.
                                if (pageNo > currentPage) {
                                    return;
                                }
                                // The spinner is stopped before parsing, so a 401 reply or a parse
                                // exception still leaves it off.
                                if (myExamSrLat.isRefreshing()) {
                                    myExamSrLat.setRefreshing(false);
                                }
                                String retDetail = info.getRetDetail();
                                LogUtils.e("--------------------", retDetail);
                                JSONObject object = new JSONObject(retDetail);
                                String type = object.optString("Type");
                                // A Type of "401" shows the logout dialog and leaves the list as
                                // it is.
                                if ("401".equals(type)) {
                                    DialogShowUtils.showLoginOutDialog(TrainingExamActivity.this);
                                } else {
                                    // Expects the shape Data.List. getJSONObject and getJSONArray
                                    // throw JSONException when either key is missing, and
                                    // onSuccess passes that on through its throws clause.
                                    JSONArray array = object.getJSONObject("Data").getJSONArray("List");
                                    List<ExamListInfo> examListInfos = JsonUitl.stringToList(array.toString(), ExamListInfo.class);

                                    // currentPage picks replace versus append.
                                    if (currentPage == 1) {
                                        myExamSrLat.setRefreshing(false);
                                        examItemAdapter.AddHeaderItem(examListInfos);
                                    } else {
                                        examItemAdapter.AddFooterItem(examListInfos);
                                        // An empty later page marks the end of the data, and the
                                        // user gets a toast.
                                        if (examListInfos.size() == 0) {
                                            examItemAdapter.changeMoreStatus(ExamItemAdapter.NO_LOAD_MORE);
                                            showToast("数据已加载完毕");
                                        }
                                    }
                                    examItemAdapter.changeMoreStatus(ExamItemAdapter.NO_LOAD_MORE);
                                    // One row is subtracted before the check, so an adapter
                                    // reporting 1 item counts as empty and shows noDataIv.
                                    setEmptyNoData(myExamRv, noDataIv, examItemAdapter.getItemCount() - 1);
                                }
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                if (myExamSrLat.isRefreshing()) {
                                    myExamSrLat.setRefreshing(false);
                                }
                                showToast(info.getRetDetail());
                                // Rolls back only when the failed request is still the latest
                                // page. For example, if page 3 fails while currentPage is 3, it
                                // becomes 2. If a refresh has already reset it to 1, it stays as
                                // it is, and page 1 is never decremented.
                                if (pageNo > 1 && pageNo == currentPage) {
                                    currentPage--;
                                }
                                setEmptyNoData(myExamRv, noDataIv, examItemAdapter.getItemCount() - 1);
                            }
                        });
    }

    /**
     * A count of zero swaps the list for the no-data image; any other count, including a negative
     * one, shows the list.
     */
    public void setEmptyNoData(RecyclerView myExamRv, ImageView myexamNoDataIv, int count) {
        if (count == 0) {
            myExamRv.setVisibility(View.GONE);
            myexamNoDataIv.setVisibility(View.VISIBLE);
        } else {
            myExamRv.setVisibility(View.VISIBLE);
            myexamNoDataIv.setVisibility(View.GONE);
        }
    }
}
