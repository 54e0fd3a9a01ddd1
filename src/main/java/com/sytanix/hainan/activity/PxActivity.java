/*
 * Lists training classes page by page, filtered by a training category chosen in a segment control
 * and by a join-status tab. Tapping a class opens an online or offline detail screen. onCreate
 * binds the views and installs listeners, then loadData fires getPxList for page 1 and
 * getTrainClassList for the category names in parallel. The fields currentPage, TypeId and
 * joinStatus hold the current query: every tab, segment or pull resets currentPage to 1 and
 * refetches, while the scroll listener increments it for the next page. The status tabs sit in
 * tabOptions, which slides in and out by animating its negative top margin.
 */
package com.sytanix.hainan.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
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
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.MyApplication;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.PxItemAdapter;
import com.sytanix.hainan.bean.PxbInfo;
import com.sytanix.hainan.bean.TrainClass;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 培训页面
 */
public class PxActivity extends BaseActivity implements PxItemAdapter.OnPxItemListener {

    private RelativeLayout backRat;
    private LinearLayout screenLst;
    private RecyclerView pxRecyclerView;
    private SwipeRefreshLayout refreshLayout;
    private ImageView noDataIv;
    private SegmentControlView segmentControlView;
    private PxItemAdapter pxItemAdapter;
    /**
     * Filled by getTrainClassList and null until that request succeeds. Its order matches the
     * segment texts, so a segment index is also an index into this list.
     */
    List<TrainClass> trainClasslist;

    /**
     * Page number of the next request: 1 means a fresh list, and values above 1 come only from the
     * load-more scroll listener.
     */
    private int currentPage = 1;
    /**
     * An empty string means no join-status filter; the other values used are "Join", "UnAudit" and
     * "UnJoin", each set by one tab.
     */
    private String joinStatus = "";
    /**
     * selected holds the tab currently marked by changeSelected and is null until the first call.
     */
    private TextView tvAll, tvSigned, tvAuditing, tvUnsign, selected;
    /**
     * Flipped on each screenLst click; loadData reads it once to hide the tabs at start.
     */
    private boolean isShow = false;
    private LinearLayout tabOptions;
    /**
     * Category sent with every list request until a segment is picked.
     */
    private String TypeId = "2";//培训分类id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_px);
        initViews();
        initListener();
        loadData();
        Log.d("TAG", "onCreate: ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the application-wide filter entity each time this screen stops, including when a
        // detail screen opens over it.
        MyApplication.getInstance().setPxSelectFilterEntity(null);
    }

    public void initViews() {
        tvAll = findViewById(R.id.tv_all);
        tvSigned = findViewById(R.id.tv_signed);
        tvAuditing = findViewById(R.id.tv_auditing);
        tvUnsign = findViewById(R.id.tv_unsign);
        segmentControlView = findViewById(R.id.segmentControlView);
        refreshLayout = findViewById(R.id.pxSrLat);
        refreshLayout.setColorSchemeColors(Color.RED);
        // The spinner shows during the first load; the callbacks of getPxList and
        // getTrainClassList clear it.
        refreshLayout.setRefreshing(true);
        screenLst = (LinearLayout) findViewById(R.id.screenLst);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        noDataIv = findViewById(R.id.px_noDataIv);
        pxRecyclerView = findViewById(R.id.pxRecyclerView);
        tabOptions = findViewById(R.id.tab_options);
        initRecyclerView();
        segmentControlView.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {
            @Override
            public void onSegmentChanged(int index) {
                currentPage = 1;
                // Segment changes before the category list arrives are ignored, since there is no
                // TypeId to read yet. The spinner is not turned on here, but passing refreshLayout
                // lets the callback turn it off.
                if (trainClasslist != null && trainClasslist.size() > 0) {
                    TypeId = trainClasslist.get(index).getTypeId() + "";
                    getPxList(currentPage, TypeId, joinStatus, refreshLayout);
                }
            }
        });
    }

    private void initRecyclerView() {
        pxRecyclerView.setItemAnimator(new DefaultItemAnimator());
        pxRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        pxItemAdapter = new PxItemAdapter(this);
        pxRecyclerView.setAdapter(pxItemAdapter);
        // The adapter's more-status is set to 2 before any data arrives; a load-more sets 0, and
        // each successful load sets 2 again.
        pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
        initLoadMoreListener();
    }

    public void initListener() {
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        screenLst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true always animates. toggleTabOptions picks the direction from the
                // current top margin, so repeated clicks alternate between showing and hiding.
                toggleTabOptions(true);
                isShow = !isShow;
            }
        });
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab follows the same steps: set the status filter, restart from page 1,
                // move the selection mark, show the spinner and refetch with the current TypeId.
                joinStatus = "";
                currentPage = 1;
                changeSelected(tvAll);
                refreshLayout.setRefreshing(true);
                getPxList(currentPage, TypeId, joinStatus, refreshLayout);
            }
        });
        tvSigned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinStatus = "Join";
                currentPage = 1;
                changeSelected(tvSigned);
                refreshLayout.setRefreshing(true);
                getPxList(currentPage, TypeId, joinStatus, refreshLayout);
            }
        });
        tvAuditing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinStatus = "UnAudit";
                currentPage = 1;
                changeSelected(tvAuditing);
                refreshLayout.setRefreshing(true);
                getPxList(currentPage, TypeId, joinStatus, refreshLayout);
            }
        });
        tvUnsign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // A pull only restarts the current filters from page 1; it does not reload the
                // category list.
                currentPage = 1;
                getPxList(currentPage, TypeId, joinStatus, refreshLayout);
            }
        });
        pxItemAdapter.setOnPxItemListener(this);
    }

    private void loadData() {
        // The two requests run concurrently, and whichever callback arrives first may clear the
        // spinner.
        getPxList(currentPage, TypeId, joinStatus, refreshLayout);
        getTrainClassList();
        // joinStatus is still empty here, so this marks tvAll. isShow is false at startup, so the
        // tab strip is hidden without animation.
        changeSelected(stringToView(joinStatus));
        if (!isShow) {
            toggleTabOptions(isShow);
        }
    }

    /**
     * @description 获取培训分类list
     */
    public void getTrainClassList() {
        HashMap<String, String> headParams = new HashMap<>();
        headParams.put("ASPXAUTH", User.getInstance().getSign() + "");

        OkHttpUtil.Builder().build(this)
                .doPostAsync(HttpInfo.Builder().addHeads(headParams)
                                .setUrl("https://api.training.example/api/mobile/GetTrainingTypeList?")
                                .build(),
                        new com.minovio.callback.Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws Exception {
                                // The spinner is cleared at once and again half a second later.
                                // Because this runs alongside getPxList, it can hide the spinner
                                // before the training-class page has arrived.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshLayout.setRefreshing(false);
                                    }
                                }, 500);
                                refreshLayout.setRefreshing(false);
                                String retDetail = info.getRetDetail();
                                LogUtils.e("getTrainClassList", retDetail);
                                JSONObject jsonObject = new JSONObject(retDetail);
                                if ("401".equals(jsonObject.optString("Type"))) {
                                    DialogShowUtils.showLoginOutDialog(PxActivity.this);
                                    return;
                                }
                                JSONObject jsonData = jsonObject.getJSONObject("Data");
                                JSONArray jsonArray = jsonData.getJSONArray("TrainClassList");
                                // Names are copied in list order into the segment texts, so index
                                // i of the control points at trainClasslist.get(i).
                                trainClasslist = JsonUitl.stringToList(jsonArray.toString(), TrainClass.class);
                                if (trainClasslist != null) {
                                    String[] trainNameList = new String[trainClasslist.size()];
                                    for (int i = 0; i < trainClasslist.size(); i++) {
                                        trainNameList[i] = trainClasslist.get(i).getTypeName();
                                    }
                                    segmentControlView.setTexts(trainNameList);
                                }

                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                // A failed category request only clears the spinner after half a
                                // second; the segment texts and the list stay as they were.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshLayout.setRefreshing(false);
                                    }
                                }, 500);
                            }
                        });
    }

    private TextView stringToView(String joinStatus) {
        // Maps a join-status code back to its tab; an empty or unrecognised code falls to tvAll.
        switch (joinStatus) {
            case "Join":
                return tvSigned;
            case "UnAudit":
                return tvAuditing;
            case "UnJoin":
                return tvUnsign;
            default:
                return tvAll;
        }
    }

    private void changeSelected(TextView newSelected) {
        if (selected != null) {
            selected.setSelected(false);
            // The previous tab loses both its selected state and its left-hand icon, so at most
            // one tab shows the mark.
            selected.setCompoundDrawables(null, null, null, null);
        }
        newSelected.setSelected(true);
        Drawable drawable = getResources().getDrawable(R.mipmap.ico_px_state_selector);
        // setCompoundDrawables draws with the bounds already on the drawable, so they are first
        // set to its minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        newSelected.setCompoundDrawables(drawable, null, null, null);
        selected = newSelected;
    }

    private void initLoadMoreListener() {
        pxRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;
            int lastDy;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 滑到底部且向上滑动时加载下一页
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem + 1 == pxItemAdapter.getItemCount() && lastDy > 5) {
                    // Reached when scrolling has stopped, the last visible row is the final
                    // adapter item and the last scroll step moved more than 5 pixels toward the
                    // end. For example, with 11 items, lastVisibleItem 10 gives 10 + 1 == 11 and
                    // triggers the load.
                    pxItemAdapter.changeMoreStatus(PxItemAdapter.PULLUP_LOAD_MORE);
                    // currentPage is raised before the request, so it is sent as page 2, 3 and so
                    // on. Null is passed as the refresh layout, which leaves the pull spinner
                    // alone.
                    currentPage++;
                    getPxList(currentPage, TypeId, joinStatus, null);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only the last dy before the scroll settles is kept, so a slow final drag can
                // fall under the threshold of 5.
                lastDy = dy;
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    /**
     * The refreshLayout and currentPage parameters shadow the fields. The callback reads these
     * parameters, so a page-1 reply is always routed to AddHeaderItem even if the field has moved
     * on.
     */
    public void getPxList(int currentPage, String typeId, String joinStatus, SwipeRefreshLayout refreshLayout) {
        HashMap<String, String> headParams = new HashMap<>();
        headParams.put("ASPXAUTH", User.getInstance().getSign() + "");

        HashMap<String, String> params = new HashMap<>();
        params.put("JoinStatus", joinStatus);//Join:已报名	UnJoin:未报名	UnAudit:已报名但未审核
        params.put("Page", currentPage + "");//	当前页
        params.put("TypeId", typeId + "");//培训类别id
        // Ten rows per page; the end of the data is recognised only when a later page comes back
        // empty.
        params.put("Rows", "10");//	每页条数

        OkHttpUtil.Builder().build(this)
                .doPostAsync(HttpInfo.Builder().setUrl("https://api.training.example/api/mobile/GetTrainingClass?")
                                .addHeads(headParams)
                                .addParams(params)
                                .build(),
                        new com.minovio.callback.Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws Exception {
                                // The layout is null for load-more requests, so only tab, segment,
                                // pull and initial loads stop the spinner here.
                                if (refreshLayout != null)
                                    refreshLayout.setRefreshing(false);
                                String retDetail = info.getRetDetail();
                                JSONObject jsonObject = new JSONObject(retDetail);
                                LogUtils.e("getPxList", retDetail);
                                // Type "401" opens the login-out dialog and skips both the list
                                // update and the empty-state handling.
                                if ("401".equals(jsonObject.optString("Type"))) {
                                    DialogShowUtils.showLoginOutDialog(PxActivity.this);
                                    return;
                                }
                                JSONObject jsonData = jsonObject.getJSONObject("Data");
                                JSONArray jsonArray = jsonData.getJSONArray("List");
                                List<PxbInfo> items = JsonUitl.stringToList(jsonArray.toString(), PxbInfo.class);
                                if (currentPage == 1) {
                                    //设置头条的数据
                                    pxItemAdapter.AddHeaderItem(items);
                                } else {
                                    if (PxActivity.this.currentPage != currentPage || !typeId.equals(TypeId)
                                            || !joinStatus.equals(PxActivity.this.joinStatus)) {
                                        return;
                                    }
                                    Log.e("getPxList", items.size() + " ");
                                    pxItemAdapter.AddFooterItem(items);
                                    // An empty page after the first shows a toast saying
                                    // everything has been loaded.
                                    if (items.size() == 0) {
                                        pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
                                        Toast.makeText(PxActivity.this, "数据已加载完毕", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
                                // The adapter count minus one is passed, so a count of 1 gives
                                // count 0 and shows the empty image, while a count of 4 gives 3 and
                                // shows the list.
                                setEmptyNoData(pxRecyclerView, noDataIv, pxItemAdapter.getItemCount() - 1);
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                if (refreshLayout != null)
                                    refreshLayout.setRefreshing(false);
                                if (currentPage > 1 && PxActivity.this.currentPage == currentPage) {
                                    PxActivity.this.currentPage--;
                                    pxItemAdapter.changeMoreStatus(PxItemAdapter.NO_LOAD_MORE);
                                }
                                //判断服务器有没有数据返回  有  就什么都不用怎么做   没有就显示无数据的图标
                                setEmptyNoData(pxRecyclerView, noDataIv, pxItemAdapter.getItemCount() - 1);
                            }
                        });
    }


    public void setEmptyNoData(RecyclerView listView, ImageView noDataIv, int count) {
        // Only a count of exactly 0 counts as empty; any other value, negative included, shows the
        // list.
        if (count == 0) {
            listView.setVisibility(View.GONE);
            noDataIv.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            noDataIv.setVisibility(View.GONE);
        }
    }

    private void toggleTabOptions(boolean isAnim) {
        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabOptions.getLayoutParams();
        // A negative top margin means the strip is hidden above its slot: start is that margin and
        // end is 0, so it slides into view. Otherwise it slides from 0 to minus its height; a
        // 120-pixel strip, for example, goes from 0 to -120 over 500 ms.
        int start = lp.topMargin < 0 ? lp.topMargin : 0;
        int end = lp.topMargin < 0 ? 0 : -tabOptions.getHeight();
        if (isAnim) {
            ValueAnimator mValueAnimator = ValueAnimator.ofInt(start, end);
            mValueAnimator.setDuration(500);
            mValueAnimator.setInterpolator(new LinearInterpolator());
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame writes the animated value into the same LayoutParams and
                    // reapplies it, so the layout moves with the animation.
                    lp.topMargin = (Integer) animation.getAnimatedValue();
                    tabOptions.setLayoutParams(lp);
                }
            });
            mValueAnimator.start();
            return;
        }
        // Before the first layout pass the measured height is 0, so the strip is measured to get a
        // height for the hidden margin.
        if (tabOptions.getMeasuredHeight() == 0) {
            tabOptions.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
        // Without animation the state flips directly: a hidden strip is shown at margin 0, and a
        // visible one is moved up by its measured height.
        lp.topMargin = start < 0 ? 0 : -tabOptions.getMeasuredHeight();
        tabOptions.setLayoutParams(lp);
    }

    @Override
    public void onItemClickListener(PxbInfo trainInfo) {
        // Only the exact string "true" opens the online detail screen; any other value goes to the
        // offline screen. Both screens receive the clicked PxbInfo under the extra key
        // "trainInfo".
        if (trainInfo.getIsOnlineTrain().equals("true")) {
            Intent intent = new Intent(PxActivity.this, PxDetailActivity.class);
            intent.putExtra("trainInfo", trainInfo);
            startActivity(intent);
        } else {
            //离线培训
            Intent intent = new Intent(PxActivity.this, OfflinePxActivity.class);
            intent.putExtra("trainInfo", trainInfo);
            startActivity(intent);
        }
    }
}
