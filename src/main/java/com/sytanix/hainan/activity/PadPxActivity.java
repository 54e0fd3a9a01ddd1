/*
 * Shows a paged list of training classes from the server, filtered by a channel chosen in the
 * segment control and by a join status chosen from four tabs. Every filter tap, pull-to-refresh or
 * scroll to the end stores the new state in currentPage, TypeId and joinStatus, then calls
 * getPxList, which posts those values with the auth header and fills PadPxItemAdapter.
 * listRequestId lets a newer first-page request make older responses be ignored. Tapping a class
 * opens an online or offline detail popup, and the QR scans started from those popups return
 * through onActivityResult to check the user in.
 */
package com.sytanix.hainan.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.carbs.android.segmentcontrolview.library.SegmentControlView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.MyApplication;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.PadPxItemAdapter;
import com.sytanix.hainan.bean.PxbInfo;
import com.sytanix.hainan.bean.TrainClass;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.Utils;
import com.sytanix.hainan.widget.PadPxDetailNoOnLinePopupWindow;
import com.sytanix.hainan.widget.PadPxDetailPopupWindow;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives item taps from the adapter through OnPadPxItemListener, which initListener registers.
 */
public class PadPxActivity extends BaseActivity implements PadPxItemAdapter.OnPadPxItemListener {
    private RelativeLayout backRat; // 返回按钮
    private LinearLayout screenLst; // 筛选列表布局
    private LinearLayout tabOptions; // 赛选布局
    private SegmentControlView padSegmentControlView; //二级频道
    private RecyclerView pxRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    private PadPxItemAdapter pxItemAdapter;
    private TextView tvAll, tvSigned, tvAuditing, tvUnsign; // 全部 , 已报名 , 待审核 , 未报名
    private TextView selected; // 二级筛选
    private ImageView noDataIv;
    private PadPxDetailPopupWindow popupWindow;
    private PadPxDetailNoOnLinePopupWindow noOnLinePopupWindow;
    /**
     * The last tapped class, kept so onResume can show the offline popup again with the same item.
     */
    private PxbInfo pxbInfo;

    private int currentPage = 1; // 当前是第几页
    /**
     * Incremented only by first-page requests; later pages reuse the current value, so a refresh
     * or filter change also makes any in-flight load-more response stale.
     */
    private int listRequestId; // 最新的列表请求
    /**
     * Written in onPause and read in onResume; it records only the offline popup's state.
     */
    private boolean noOnLinePopupShowing;
    private String joinStatus = ""; // 二级筛选
    /**
     * Sent as the TypeId parameter, and stays at this default until a segment change replaces it
     * with a channel's type id.
     */
    private String TypeId = "2"; // 二级频道

    /**
     * Filled by getTrainClassList in the same order as the segment texts, so a segment position
     * indexes straight into this list.
     */
    List<TrainClass> trainClasslist;

    /**
     * Flipped on every tap of the filter button; loadData reads it only to collapse the options at
     * start.
     */
    private boolean isShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pad_px);

        // Views must exist before initListener attaches handlers and before loadData touches the
        // refresh layout and tabs.
        initViews();
        initListener();
        loadData();
        Log.d("TAG", "onCreate: ");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Chosen the same way as initRecyclerView: two grid columns in landscape, one list column
        // otherwise. This runs only when the system delivers configuration changes to the activity
        // instead of recreating it.
        if (newConfig.orientation == newConfig.ORIENTATION_LANDSCAPE) {//横屏监听

            pxRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        } else {//竖屏监听
            pxRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
        // Open popups are resized so they fit the new orientation; closed or never-created popups
        // are skipped.
        if (popupWindow != null && popupWindow.isShow()) {
            popupWindow.changeSizeByOrientation();
        }
        if (noOnLinePopupWindow != null && noOnLinePopupWindow.isShow()) {
            noOnLinePopupWindow.changeSizeByOrientation();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the shared filter entity held by the application object whenever this screen
        // stops.
        MyApplication.getInstance().setPxSelectFilterEntity(null);
    }

    /**
     * 布局控件初始化
     */
    public void initViews() {
        tvAll = findViewById(R.id.tv_all);
        tvSigned = findViewById(R.id.tv_signed);
        tvAuditing = findViewById(R.id.tv_auditing);
        tvUnsign = findViewById(R.id.tv_unsign);
        padSegmentControlView = findViewById(R.id.padSegmentControlView);
        refreshLayout = findViewById(R.id.pxSrLat);
        refreshLayout.setColorSchemeColors(Color.RED);
        // Starts the spinner so the first load, started from loadData, shows progress until
        // getPxList stops it.
        refreshLayout.setRefreshing(true);
        screenLst = findViewById(R.id.screenLst);
        backRat = findViewById(R.id.backRat);
        noDataIv = findViewById(R.id.px_noDataIv);
        pxRecyclerView = findViewById(R.id.pxRecyclerView);
        tabOptions = findViewById(R.id.tab_options);

        padSegmentControlView.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int NewSegmentPos) {
                // A channel change always restarts from page 1 and keeps the current join status.
                currentPage = 1;
                // Before the channel list arrives there is nothing to map a position to, so the
                // change is ignored and TypeId keeps its value.
                if (trainClasslist != null && trainClasslist.size() > 0) {
                    TypeId = trainClasslist.get(NewSegmentPos).getTypeId() + "";
                    getPxList(currentPage, TypeId, joinStatus, refreshLayout);
                }
            }
        });

        initRecyclerView();
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        pxRecyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.LayoutManager layoutManager = null;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = new GridLayoutManager(this, 2);
        } else {
            layoutManager = new LinearLayoutManager(this);
        }
        pxRecyclerView.setLayoutManager(layoutManager);

        pxItemAdapter = new PadPxItemAdapter(this);

        pxRecyclerView.setAdapter(pxItemAdapter);
        // The adapter starts in its no-load-more state; only the scroll listener switches it to
        // PULLUP_LOAD_MORE.
        pxItemAdapter.changeMoreStatus(PadPxItemAdapter.NO_LOAD_MORE);
        // 初始化加载更多数据的Listener
        initLoadMoreListener();
    }

    /**
     * 点击监听
     */
    public void initListener() {
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        screenLst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleTabOptions(true);
                isShow = !isShow;
            }
        });

        // 全部
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each status tab sets its filter value, resets to page 1, moves the highlight and
                // shows the spinner before reloading. The empty string means no status filter.
                joinStatus = "";
                currentPage = 1;
                changeSelected(tvAll);
                refreshLayout.setRefreshing(true);
                getPxList(currentPage, TypeId, joinStatus, refreshLayout);
            }
        });

        // 已报名
        tvSigned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                joinStatus = "Join";
                currentPage = 1;
                changeSelected(tvSigned);
                refreshLayout.setRefreshing(true);
                getPxList(currentPage, TypeId, joinStatus, refreshLayout);
            }
        });

        // 待审核
        tvAuditing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                joinStatus = "UnAudit";
                currentPage = 1;
                changeSelected(tvAuditing);
                refreshLayout.setRefreshing(true);
                getPxList(currentPage, TypeId, joinStatus, refreshLayout);
            }
        });

        // 未报名
        tvUnsign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                joinStatus = "UnJoin";
                currentPage = 1;
                changeSelected(tvUnsign);
                refreshLayout.setRefreshing(true);
                getPxList(currentPage, TypeId, joinStatus, refreshLayout);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1 with the current channel and status; the layout
                // shows its own spinner.
                currentPage = 1;
                getPxList(currentPage, TypeId, joinStatus, refreshLayout);
            }
        });
        pxItemAdapter.setOnPadPxItemListener(this);
    }

    /**
     * 获取二级频道
     */
    public void getTrainClassList() {
        Map<String, String> heads = new HashMap<>();
        // The user's sign is sent as the ASPXAUTH header, and string concatenation turns a null
        // sign into "null".
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");

        HttpInfo info = HttpInfo.Builder().addHeads(heads).setUrl("https://training.example/api/mobile/GetTrainingTypeList?").build();
        OkHttpUtil.Builder().build(this).doPostAsync(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 500);
                refreshLayout.setRefreshing(false);
                String result = info.getRetDetail();
                LogUtils.e("getTrainClassList", result);
                JSONObject object = new JSONObject(result);
                // A Type of "401" in the body opens the logged-out dialog and stops before Data is
                // parsed.
                if ("401".equals(object.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(PadPxActivity.this);
                    return;
                }
                JSONObject data = object.getJSONObject("Data");
                JSONArray TrainClassList = data.getJSONArray("TrainClassList");
                trainClasslist = JsonUitl.stringToList(TrainClassList.toString(), TrainClass.class);
                if (trainClasslist != null) {
                    // The segment shows type names in list order, which keeps segment positions
                    // aligned with trainClasslist.
                    String[] names = new String[trainClasslist.size()];
                    for (int i = 0; i < trainClasslist.size(); i++) {
                        names[i] = trainClasslist.get(i).getTypeName();
                    }
                    padSegmentControlView.setTexts(names);
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                }, 500);
                // A failure to load channels shows the no-data image only when the list has no
                // rows.
                if (pxItemAdapter.getItemCount() - 1 == 0) {
                    noDataIv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void loadData() {
        // The list and the channel list are requested in parallel, and the first list call uses
        // the default TypeId and an empty status.
        getPxList(currentPage, TypeId, joinStatus, refreshLayout);
        getTrainClassList();
        // With joinStatus still empty, this highlights the All tab.
        changeSelected(stringToView(joinStatus));
        if (!isShow) {
            // The options row starts collapsed without animation, because isShow is false when the
            // activity is created.
            toggleTabOptions(false);
        }
    }

    /**
     * Maps a status string to its tab: "Join", "UnAudit" and "UnJoin" give their own tabs, and the
     * empty string or any other value falls back to tvAll.
     */
    private TextView stringToView(String joinStatus) {
        int code;
        switch (joinStatus) {
            case "Join":
                code = 0;
                break;
            case "UnAudit":
                code = 1;
                break;
            case "UnJoin":
                code = 2;
                break;
            default:
                code = -1;
                break;
        }
        switch (code) {
            case 0:
                return tvSigned;
            case 1:
                return tvAuditing;
            case 2:
                return tvUnsign;
            default:
                return tvAll;
        }
    }

    private void changeSelected(TextView currentSelected) {
        // The previous tab loses its selected state and icon, so only one tab is marked at a time.
        if (selected != null) {
            selected.setSelected(false);
            selected.setCompoundDrawables(null, null, null, null);
        }
        currentSelected.setSelected(true);
        Drawable rightDrawable = getResources().getDrawable(R.mipmap.ico_px_state_selector);
        // Bounds are needed because setCompoundDrawables draws nothing for a drawable without
        // bounds. The icon is placed in the first (left) slot.
        rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
        currentSelected.setCompoundDrawables(rightDrawable, null, null, null);
        selected = currentSelected;
    }

    /**
     * 当前处于第几页,默认为1,
     * RecyclerView的OnScrollListener.
     */
    private void initLoadMoreListener() {
        pxRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            // Updated on every scroll so that onScrollStateChanged can judge where the last
            // movement ended and which way it went.
            int lastVisibleItem, lastDy;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when scrolling has stopped, the last adapter position
                // is visible and the last move was more than 5 px downward. For example, with 11
                // items the last visible position must be 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == pxItemAdapter.getItemCount() && (lastDy > 5)) {
                    pxItemAdapter.changeMoreStatus(PadPxItemAdapter.PULLUP_LOAD_MORE);
                    currentPage += 1;
                    // Passes no refresh layout, so a load-more request never touches the
                    // pull-to-refresh spinner.
                    getPxList(currentPage, TypeId, joinStatus, null);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastDy = dy;
                // This cast also works in landscape, because GridLayoutManager extends
                // LinearLayoutManager.
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
    }

    /**
     * 获取培训班列表
     *
     * @param page
     */
    public void getPxList(final int page, String TypeId, String joinStatus, final SwipeRefreshLayout swipeRefreshLayout) {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");

        Map<String, String> params = new HashMap<>();
        params.put("JoinStatus", joinStatus);
        params.put("Page", page + "");
        params.put("TypeId", TypeId + "");
        // Pages are a fixed 10 rows each, and Page counts from 1.
        params.put("Rows", "10");

        // Example: the first load takes id 1; tapping a status tab takes id 2, so a late reply to
        // id 1 is dropped. A page-2 request made after that shares id 2 and is dropped if a
        // refresh takes id 3 first.
        final int requestId = page == 1 ? ++listRequestId : listRequestId;
        HttpInfo info = HttpInfo.Builder().setUrl("https://training.example/api/mobile/GetTrainingClass?").addHeads(heads).addParams(params).build();
        OkHttpUtil.Builder().build(this).doPostAsync(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                // Stale replies return before touching the spinner or adapter, so an old page
                // cannot overwrite the results of a newer filter.
                if (requestId != listRequestId) {
                    return;
                }
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                String result = info.getRetDetail();
                JSONObject object = new JSONObject(result);
                LogUtils.e("getPxList", result);
                if ("401".equals(object.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(PadPxActivity.this);
                    return;
                }
                JSONObject data = object.getJSONObject("Data");
                JSONArray jsonArray = data.getJSONArray("List");
                List<PxbInfo> pxbInfos = JsonUitl.stringToList(jsonArray.toString(), PxbInfo.class);
                // Page 1 goes through AddHeaderItem and later pages through AddFooterItem. An
                // empty later page ends paging with a toast.
                if (page == 1) {
                    pxItemAdapter.AddHeaderItem(pxbInfos);
                } else {
                    pxItemAdapter.AddFooterItem(pxbInfos);
                    if (pxbInfos.size() == 0) {
                        pxItemAdapter.changeMoreStatus(PadPxItemAdapter.NO_LOAD_MORE);
                        Toast.makeText(PadPxActivity.this, "数据已加载完毕", Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs after both branches, so the load-more indicator is reset after every
                // accepted reply, full or empty.
                pxItemAdapter.changeMoreStatus(PadPxItemAdapter.NO_LOAD_MORE);
                //判断是否显示无数据时图片
                setEmptyNoData(pxRecyclerView, noDataIv, pxItemAdapter.getItemCount() - 1);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // The failure is logged before the stale check, so dropped replies still appear in
                // the log.
                Log.e("getPxList", info.getRetDetail());
                if (requestId != listRequestId) {
                    return;
                }
                // A failed later page moves currentPage back. For example, if page 3 fails,
                // currentPage returns to 2, and the next scroll to the end requests page 3 again.
                if (page > 1) {
                    currentPage = page - 1;
                    pxItemAdapter.changeMoreStatus(PadPxItemAdapter.NO_LOAD_MORE);
                }
                //判断是否显示无数据时图片
                setEmptyNoData(pxRecyclerView, noDataIv, pxItemAdapter.getItemCount() - 1);
            }
        });
    }

    /**
     * 判断是否显示无数据时图片
     */
    public void setEmptyNoData(RecyclerView pxRecyclerView, ImageView noDataIv, int count) {
        // A zero count hides the list and shows the no-data image; any other count does the
        // reverse.
        if (count == 0) {
            pxRecyclerView.setVisibility(View.GONE);
            noDataIv.setVisibility(View.VISIBLE);
        } else {
            pxRecyclerView.setVisibility(View.VISIBLE);
            noDataIv.setVisibility(View.GONE);
        }
    }

    private void toggleTabOptions(boolean isAnim) {
        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabOptions.getLayoutParams();
        // Single-element arrays keep these values in final locals that the animator listener can
        // capture.
        final int[] start = {lp.topMargin};
        // A negative top margin means the row is hidden, so it animates to 0. Otherwise it slides
        // up by its own height, for example from 0 to -120 for a 120 px row.
        final int[] end = {lp.topMargin < 0 ? 0 : -tabOptions.getHeight()};
        // A positive margin is treated as starting from 0, so the hide animation always begins
        // fully shown.
        start[0] = lp.topMargin < 0 ? start[0] : 0;
        if (isAnim) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(start[0], end[0]);
            valueAnimator.setDuration(500L);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = (int) animation.getAnimatedValue();
                    // Each animation frame writes the new margin and reapplies the layout params
                    // so the row moves.
                    lp.topMargin = height;
                    tabOptions.setLayoutParams(lp);
                }
            });
            valueAnimator.start();
        } else {
            // Before the first layout pass the row has no measured height, so it is measured
            // unconstrained; otherwise the hiding margin would be 0 and the row would stay
            // visible.
            if (tabOptions.getMeasuredHeight() == 0) {
                tabOptions.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            }
            // This path is the reverse of the animated one: margin 0 or more hides the row by its
            // measured height, and a negative margin shows it.
            lp.topMargin = lp.topMargin >= 0 ? -tabOptions.getMeasuredHeight() : 0;
            tabOptions.setLayoutParams(lp);
        }
    }

    @Override
    public void onItemClickListener(PxbInfo item) {
        pxbInfo = item;
        // The flag is compared as the string "true"; any other value opens the offline popup. Each
        // tap creates a new popup instance that replaces the field.
        if (item.getIsOnlineTrain().equals("true")) {
            popupWindow = new PadPxDetailPopupWindow(this);
            popupWindow.show(findViewById(android.R.id.content), item);
        } else {
            noOnLinePopupWindow = new PadPxDetailNoOnLinePopupWindow(this);
            noOnLinePopupWindow.show(findViewById(android.R.id.content), item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the offline popup is recorded here; the online popup is never reopened by onResume.
        noOnLinePopupShowing = noOnLinePopupWindow != null && noOnLinePopupWindow.isShow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("sx", "onResume");
        // If the offline popup was open when the activity paused, it is shown again with the last
        // tapped class when the activity resumes, for example after returning from the scanner.
        if (noOnLinePopupWindow != null && noOnLinePopupShowing) {
            noOnLinePopupWindow.show(findViewById(android.R.id.content), pxbInfo);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled scans are ignored.
        if (resultCode == RESULT_OK) {
            // A check-in scan for an online class. The decoded payload is
            // comma-separated, and its first field must equal the open class id.
            if (requestCode == PadPxDetailPopupWindow.SCANNIN_GREQUEST_CODE) {
                // The scanner returns its text under the "result" extra.
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("result");
                Log.e("qrCode", Utils.getFromBase64(scanResult));
                // The Base64-decoded text is split on commas. A payload whose first field is 57
                // matches only a class whose id is 57; then TrainIn receives that id and the
                // popup's coordinates.
                String[] fields = Utils.getFromBase64(scanResult).split(",");
                // With no online popup created, the scan result is dropped without a message.
                if (popupWindow != null) {
                    if (fields[0].equals(popupWindow.getPxbInfo().getId() + "")) {
                        popupWindow.TrainIn(popupWindow.getPxbInfo().getId(), popupWindow.getLongitude(), popupWindow.getLatitude());
                    } else {
                        showToast("请选择对应培训班的二维码");
                    }
                }
            } else if (requestCode == PadPxDetailNoOnLinePopupWindow.SCANNIN_GREQUEST_CODE) {
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("result");
                try {
                    // For offline classes the decoded payload is JSON. A missing TrainingId or
                    // TrainingOfflineCourseID key throws JSONException, which is only printed, so
                    // no check-in is sent.
                    JSONObject jsonObject = new JSONObject(Utils.getFromBase64(scanResult));
                    String id = jsonObject.getString("TrainingId");
                    String OfflineCourseId = jsonObject.getString("TrainingOfflineCourseID");
                    if (noOnLinePopupWindow != null) {
                        noOnLinePopupWindow.TrainIn(id, OfflineCourseId, noOnLinePopupWindow.getLongitude(), noOnLinePopupWindow.getLatitude());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
