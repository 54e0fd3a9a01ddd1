/*
 * Shows a paged list of exams for the category ID passed in the launching Intent, with
 * pull-to-refresh, scroll-to-end loading and a slide-down filter panel. onCreate wires the views
 * and listeners. Every onStart clears the app-wide filter selection and requests page 1.
 * Refresh, filter choice and scrolling all funnel into getExamList. Its callback
 * fills the ExamItemAdapter from the top on page 1 and appends on later pages, deciding by the
 * page it requested. show and hide toggle the panel through isShow, and hide reuses the
 * panel height that show measures after layout.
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

import org.json.JSONObject;

public class TrainingExperienceListActivity extends BaseActivity {
    private ImageView pullIv, noDataIv;
    LinearLayout screenLat, ll_content_list_view;
    ListView lv_screen;
    View view_mask_bg;
    RecyclerView myExamRv;
    SwipeRefreshLayout myExamSrLat;
    ExamItemAdapter examItemAdapter;
    /**
     * Page requested next. Refresh and filter choice reset it to 1, and scroll-to-end raises it by
     * one. The response callback reads it again to drop a later page that arrives after a reset.
     */
    int currentPage = 1;
    RelativeLayout backRat, searchRat;
    /**
     * True while the filter panel is open; show uses it to act as a toggle.
     */
    boolean isShow;
    String examFinishType;
    /**
     * Height of the filter panel, measured after it is laid out in show. It stays 0 until the
     * first show, and hide slides the panel by this amount.
     */
    private int panelHeight;
    ScreenAdapter screenAdapter;
    private LinearLayout rightMenu;
    private TextView examTitle;
    /**
     * Category id sent as the Id request parameter; never null after onCreate.
     */
    String TypeId;
    private boolean isGraduate=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myexam);
        TypeId = getIntent().getStringExtra("ID");
        isGraduate = getIntent().getBooleanExtra("isGraduate",false);
        // A missing or empty extra is replaced with an empty string, so the request map never
        // holds null for Id.
        if (TextUtils.isEmpty(TypeId)) {
            TypeId = "";
        }
        initViews();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void loadDatas() {
        getExamList(TypeId, currentPage);
    }

    /**
     * 事件监听
     */
    public void initListener() {
        initPullRefresh();
        initLoadMoreListener();
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrainingExperienceListActivity.this.finish();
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
            public void onClick(View view) {
                hide();
            }
        });
        searchRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TrainingExperienceListActivity.this, SearchActivity.class);
                intent.putExtra("SRARCH_TYPE", "exam");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing the stored filter means the panel opens with its first entry marked after the
        // screen returns. The load restarts the list from page 1.
        MyApplication.getInstance().setExamSelectFilterEntity(null);
        examFinishType = "";
        currentPage = 1;
        loadDatas();
    }

    /**
     * 控件初始化
     */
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
        myExamRv.setLayoutManager(new LinearLayoutManager(TrainingExperienceListActivity.this));
        examItemAdapter = new ExamItemAdapter(TrainingExperienceListActivity.this);
        examItemAdapter.setGraduate(isGraduate);
        myExamRv.setAdapter(examItemAdapter);
        examItemAdapter.changeMoreStatus(ExamItemAdapter.NO_LOAD_MORE);
        // Shows the spinner before the first response arrives; onSuccess and onFailure both turn
        // it off.
        myExamSrLat.setRefreshing(true);
        noDataIv = (ImageView) findViewById(R.id.myexam_noDataIv);
        examTitle.setText("考试");
        rightMenu.setVisibility(View.GONE);
    }

    /**
     * 下拉刷新
     */
    public void initPullRefresh() {
        myExamSrLat.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload waits 500 ms on a Handler created on the main thread, then restarts
                // the list from page 1.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getExamList(TypeId, currentPage);
                    }
                }, 500);
            }
        });
    }

    /**
     * 加载更多监听
     */
    private void initLoadMoreListener() {
        myExamRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll event, so the idle check in onScrollStateChanged sees the
            // latest position.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads more only when scrolling has stopped with the adapter's last position
                // visible and no refresh running. For example, with 11 adapter items and last
                // visible index 10, the check 10 + 1 == 11 passes and currentPage + 1 is
                // requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == examItemAdapter.getItemCount() && !myExamSrLat.isRefreshing()) {
                    examItemAdapter.changeMoreStatus(ExamItemAdapter.PULLUP_LOAD_MORE);
                    currentPage = currentPage + 1;
                    getExamList(TypeId, currentPage);

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast holds because initViews installs a LinearLayoutManager on this
                // RecyclerView.
                lastVisibleItem = ((LinearLayoutManager) (recyclerView.getLayoutManager())).findLastVisibleItemPosition();
            }
        });
    }
    //筛选隐藏

    public void hide() {
        isShow = false;
        view_mask_bg.setVisibility(View.GONE);
        rotateArrowDownAnimation(pullIv);
        examItemAdapter.setIsShowScreen(false);
        // Slides the panel from its rest position up by panelHeight over 200 ms. The panel stays
        // VISIBLE, only offset out of view.
        ObjectAnimator
                .ofFloat(ll_content_list_view, "translationY", 0, -panelHeight)
                .setDuration(200)
                .start();
    }

    /**
     * 设置筛选adapter
     */
    public void setScreenAdapter() {
        // Each entry carries an icon, a label and a value. The value of the clicked entry is
        // stored in examFinishType.
        List<FilterEntity> screenList = new ArrayList<>();
        screenList.add(new FilterEntity(R.mipmap.normal, "默认", ""));
        screenList.add(new FilterEntity(R.mipmap.green_face, "已过", "Finish"));
        screenList.add(new FilterEntity(R.mipmap.red_face, "未过", "UnFinish"));
        screenList.add(new FilterEntity(R.mipmap.gray_face, "未考", "UnJoin"));
        screenAdapter = new ScreenAdapter(TrainingExperienceListActivity.this, screenList);
        // This adapter is rebuilt every time the panel opens, so the choice kept in MyApplication
        // restores the marked entry. Without a stored choice, the first entry is marked.
        if (MyApplication.getInstance().getExamSelectFilterEntity() != null) {
            screenAdapter.setSelectedEntity(MyApplication.getInstance().getExamSelectFilterEntity());
        } else {
            screenAdapter.setSelectedEntity(screenAdapter.getItem(0));
        }
        lv_screen.setAdapter(screenAdapter);
        lv_screen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Stores the choice app-wide so the next setScreenAdapter marks it. The panel then
                // closes and page 1 reloads after 500 ms with the spinner shown.
                MyApplication.getInstance().setExamSelectFilterEntity(screenAdapter.getItem(position));
                screenAdapter.setSelectedEntity(screenAdapter.getItem(position));
                examFinishType = screenAdapter.getItem(position).getValue();
                hide();
                myExamSrLat.setRefreshing(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getExamList(TypeId, currentPage);
                    }
                }, 500);
            }
        });
    }

    /**
     * 旋转态
     *
     * @param arrow
     */
    public static void rotateArrowUpAnimation(ImageView arrow) {
        if (arrow == null) {
            return;
        }
        // Pivots of 0.5 relative to the view rotate the arrow about its centre. setFillAfter keeps
        // it at 180 degrees after the 200 ms run.
        float pivotX = (float) 0.5;
        float pivotY = (float) 0.5;
        RotateAnimation arrowAnimator = new RotateAnimation(0.0f, 180.0f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        arrowAnimator.setDuration(200);
        arrowAnimator.setFillAfter(true);
        arrow.startAnimation(arrowAnimator);
    }

    public static void rotateArrowDownAnimation(ImageView arrow) {
        if (arrow == null) {
            return;
        }
        float pivotX = (float) 0.5;
        float pivotY = (float) 0.5;
        // Mirror of rotateArrowUpAnimation, turning the arrow from 180 back to 0 degrees with the
        // same centre pivot.
        RotateAnimation arrowAnimator = new RotateAnimation(180.0f, 0.0f, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        arrowAnimator.setDuration(200);
        arrowAnimator.setFillAfter(true);
        arrow.startAnimation(arrowAnimator);
    }

    //显示筛选
    public void show() {
        // A second tap while the panel is open closes it instead.
        if (isShow) {
            hide();
            return;
        }
        ll_content_list_view.setVisibility(View.VISIBLE);
        view_mask_bg.setVisibility(View.VISIBLE);
        ViewTreeObserver vto = ll_content_list_view.getViewTreeObserver();
        // The panel's height is known only after layout. The measurement and the slide-in from
        // -panelHeight to 0 therefore wait for the next global layout pass.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so it runs once per show; left attached, it would
                // measure and slide again on every later layout.
                ll_content_list_view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                panelHeight = ll_content_list_view.getHeight();
                ObjectAnimator
                        .ofFloat(ll_content_list_view, "translationY", -panelHeight, 0)
                        .setDuration(200)
                        .start();

            }
        });
        rotateArrowUpAnimation(pullIv);
        setScreenAdapter();
        isShow = true;
        examItemAdapter.setIsShowScreen(true);
    }

    /**
     * 获取考试列表
     *
     * @param Id    分类id
     * @param page  页码
     */
    public void getExamList(String Id, int page) {
        Map<String, String> heads = new HashMap<>();
        // The user's sign goes in the ASPXAUTH header. Concatenating with an empty string turns a
        // null sign into the text null rather than failing.
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");

        Map<String, String> params = new HashMap<>();
        params.put("Id", Id);
        params.put("page", page + "");
        final int requestedPage = page;
        // Ten rows per page, ordered by Id with the newest first.
        params.put("rows", "10");
        params.put("sort", "Id");
        params.put("order", "desc");
        params.put("ExamType", examFinishType);

        OkHttpUtil.Builder().build(TrainingExperienceListActivity.this).doPostAsync(HttpInfo.Builder().setUrl("https://www.training-center.example/api/mobile/GetClassExamList?").addHeads(heads).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                if (requestedPage > currentPage) {
                    return;
                }
                if (myExamSrLat.isRefreshing()) {
                    myExamSrLat.setRefreshing(false);
                }
                String result = info.getRetDetail();
                LogUtils.e("--------------------", result);
                JSONObject jb = new JSONObject(result);
                // A Type of 401 opens the login-out dialog and returns before the list is touched.
                if ("401".equals(jb.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(TrainingExperienceListActivity.this);
                    return;
                }
                // getJSONObject and getJSONArray throw when Data or List is absent, which skips
                // the rest of this method and leaves the list as it was.
                JSONObject jsonObject = jb.getJSONObject("Data");
                List datalist = JsonUitl.stringToList(jsonObject.getJSONArray("List").toString(), ExamListInfo.class);
                // Branches on the page this request asked for. Page 1 goes
                // through AddHeaderItem and later pages through AddFooterItem.
                if (requestedPage == 1) {
                    myExamSrLat.setRefreshing(false);
                    examItemAdapter.AddHeaderItem(datalist);
                } else {
                    examItemAdapter.AddFooterItem(datalist);
                    // An empty later page tells the user that everything is loaded.
                    if (datalist.size() == 0) {
                        examItemAdapter.changeMoreStatus(ExamItemAdapter.NO_LOAD_MORE);
                        showToast("数据已加载完毕");
                    }
                }
                examItemAdapter.changeMoreStatus(ExamItemAdapter.NO_LOAD_MORE);
                // The adapter count minus one is passed as the data count, so an adapter reporting
                // one item shows the no-data image.
                setEmptyNoData(myExamRv, noDataIv, examItemAdapter.getItemCount() - 1);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (myExamSrLat.isRefreshing()) {
                    myExamSrLat.setRefreshing(false);
                }
                if (requestedPage > 1 && requestedPage == currentPage) {
                    currentPage = requestedPage - 1;
                    examItemAdapter.changeMoreStatus(ExamItemAdapter.NO_LOAD_MORE);
                }
                showToast(info.getRetDetail());
                // Failures also update the empty state, so a failed first load shows the no-data
                // image.
                setEmptyNoData(myExamRv, noDataIv, examItemAdapter.getItemCount() - 1);
            }
        });
    }

    /**
     * Switches between the list and the placeholder image. Exactly zero hides recyclerView and
     * shows imageView; any other value does the reverse.
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView imageView, int itemCount) {
        if (itemCount == 0) {
            recyclerView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
    }
}
