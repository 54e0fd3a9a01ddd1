/*
 * Lists the photos of one training class in a grid, with pull-to-refresh and paging when the list
 * is scrolled to the bottom. The PxbInfo passed under "PX" gives the id and name sent with every
 * request; without it nothing loads. Each response becomes PhotoBean items whose image paths are
 * joined to the returned ImagePath prefix. These go to PhotoItemAdapter, page 1 through
 * AddHeaderItem and later pages through AddFooterItem. currentPage is shared by the refresh
 * listener, which resets it to 1, and the scroll listener, which advances it before each fetch.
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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.PhotoItemAdapter;
import com.sytanix.hainan.bean.PhotoBean;
import com.sytanix.hainan.bean.PxbInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 培训照片列表
 */
public class PhotoListActivity extends BaseActivity {

    /**
     * Page last requested; the refresh listener and the scroll listener both change it, and page 1
     * selects the header path.
     */
    private int currentPage = 1;
    private boolean loadingMore;
    private boolean allLoaded;
    GridLayoutManager mGridLayoutManager;
    PhotoItemAdapter photoItemAdapter;
    RecyclerView photoInfoRv;
    SwipeRefreshLayout photoSrlt;
    ImageView noDataIv;
    RelativeLayout backRat;
    PxbInfo pxbInfo;
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are held in portrait; pads follow the device orientation.
        if (!Utils.isPad(PhotoListActivity.this)) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_photo);
        initViews();
        initListener();
        loadDatas();
    }


    public void initViews() {
        noDataIv=(ImageView)this.findViewById(R.id.photoInfoDataIv);
        backRat=(RelativeLayout)this.findViewById(R.id.backRat);
        photoSrlt=(SwipeRefreshLayout)this.findViewById(R.id.photoInfoSrlt);
        photoSrlt.setColorSchemeColors(Color.RED);
        photoInfoRv=(RecyclerView)this.findViewById(R.id.photoInfoRv);
        int orientation = getResources().getConfiguration().orientation;
        // Column count matches the current orientation: 3 in landscape, 2 otherwise.
        int size = orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2;

        mGridLayoutManager = new GridLayoutManager(this, size);

        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {

                // Called only during layout, after photoItemAdapter has been assigned below.
                int viewType = photoItemAdapter.getItemViewType(position);

                // 类型1的条目占满整行
                return viewType == PhotoItemAdapter.TYPE_FOOTER ? mGridLayoutManager.getSpanCount() : 1;
            }
        });

        photoInfoRv.setItemAnimator(new DefaultItemAnimator());

        photoInfoRv.setLayoutManager(mGridLayoutManager);

        photoItemAdapter = new PhotoItemAdapter(getApplicationContext());
        photoInfoRv.setAdapter(photoItemAdapter);
        // Starts with status 2; the scroll listener switches it to 0 only while a further page is
        // loading.
        photoItemAdapter.changeMoreStatus(PhotoItemAdapter.NO_LOAD_MORE);
        // Posted so the spinner is switched on after the layout has been attached, rather than
        // during initViews.
        photoSrlt.post(new Runnable() {
            @Override
            public void run() {
                photoSrlt.setRefreshing(true);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configurationChangedByOrientation(newConfig.orientation);
    }

    /**
     * Sets the grid to 3 columns in landscape and 2 otherwise.
     */
    private void configurationChangedByOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            mGridLayoutManager.setSpanCount(3);
        } else {

            mGridLayoutManager.setSpanCount(2);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void loadDatas() {
        // Without a "PX" extra no request is made, and pull and scroll paging read pxbInfo
        // directly.
        pxbInfo = getIntent().getParcelableExtra("PX");
        if(pxbInfo!=null){
            title = getIntent().getStringExtra("TITLE");
            getPhotoList(currentPage, "" + pxbInfo.getId(), pxbInfo.getName());
        }
    }

    /**
     * Posts the class id, page, title and 20 rows, newest id first, with the login sign in the
     * ASPXAUTH header.
     */
    public void getPhotoList(final int page, String id, String title) {

        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());

        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("page", "" + page);
        params.put("titleNav", title);
        params.put("rows", "20");
        params.put("Sort", "Id");
        params.put("Order", "desc");

        OkHttpUtil okHttpUtil = OkHttpUtil.Builder().build(this);
        HttpInfo build = HttpInfo.Builder()
                .setUrl("https://www.training-portal.example/api/mobile/TrainingPhotoList?")
                .addHeads(heads)
                .addParams(params)
                .build();
        okHttpUtil.doPostAsync(build, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                if (page != 1) loadingMore = false;
                // The spinner is stopped before parsing, so a malformed response still clears it.
                if(photoSrlt.isRefreshing()){
                    photoSrlt.setRefreshing(false);
                }
                String retDetail = info.getRetDetail();
                Log.e("getPhotoList", retDetail);
                JSONObject jsonObject = new JSONObject(retDetail);
                String type = jsonObject.optString("Type");
                // Type "401" shows the logout dialog and stops without touching the list.
                if ("401".equals(type)) {
                    DialogShowUtils.showLoginOutDialog(PhotoListActivity.this);
                    return;
                }
                // Photos are read from Data.TrainingDetailmodel.ClassPhotoList; a missing key
                // makes the getter throw.
                JSONObject data = jsonObject.getJSONObject("Data");
                String urlPre = data.getString("ImagePath");
                JSONObject jsonObject2 = data.getJSONObject("TrainingDetailmodel");
                JSONArray list1 = jsonObject2.getJSONArray("ClassPhotoList");
                List<PhotoBean> list = JsonUitl.stringToList(list1.toString(),PhotoBean.class);
               for(PhotoBean photoBean:list){
                    photoBean.setPxId(pxbInfo.getId()+"");
                    photoBean.setTitle(pxbInfo.getName());
                    // Image names are joined to the prefix with a slash. For example, ImagePath
                    // "/upload" and img "a.jpg" give "/upload/a.jpg".
                    photoBean.setImg(urlPre+"/"+photoBean.getImg());
                }

                // Page 1 goes to AddHeaderItem. A later page goes to AddFooterItem, and an empty
                // later page also shows a toast that everything is loaded.
                if (page == 1) {
                    allLoaded = false;
                    photoSrlt.setRefreshing(false);
                    photoItemAdapter.AddHeaderItem(list);
                } else {
                    photoItemAdapter.AddFooterItem(list);
                    if (list.size() == 0) {
                        photoItemAdapter.changeMoreStatus(PhotoItemAdapter.NO_LOAD_MORE);
                        allLoaded = true;
                        showToast("数据已加载完毕") ;
                    }
                }
                // Always returns to status 2 after any page, which ends the loading state set by
                // the scroll listener.
                photoItemAdapter.changeMoreStatus(PhotoItemAdapter.NO_LOAD_MORE);//默认不显示正在加载
                // One less than the adapter count is passed, so the empty image shows when the
                // adapter reports a single item.
                setEmptyNoData(photoInfoRv, noDataIv, photoItemAdapter.getItemCount() - 1);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // On failure the text from getRetDetail is shown as a toast, and the empty state
                // is rechecked against the current items.
                if(photoSrlt.isRefreshing()){
                    photoSrlt.setRefreshing(false);
                }
                showToast(info.getRetDetail());
                if (page != 1) {
                    loadingMore = false;
                    if (page == currentPage) currentPage--;
                }
                setEmptyNoData(photoInfoRv, noDataIv, photoItemAdapter.getItemCount() - 1);
            }
        });
    }

    public void initListener() {

        initPullRefresh();
        initLoadMoreListener();// 检测加载更多
        backRat.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化下拉刷新
     */
    public void initPullRefresh() {

        photoSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Waits 500 ms, then reloads from page 1 with the same class id and name.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                       currentPage = 1;
                       getPhotoList(currentPage, "" + pxbInfo.getId(), pxbInfo.getName());
                    }
                }, 500);
            }
        });
    }

    /**
     * 监听加载更多事件
     */
    private void initLoadMoreListener() {

        photoInfoRv.setOnScrollListener(new RecyclerView.OnScrollListener() {

            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Loads more only when scrolling stops with the last adapter position in view and
                // no refresh running. For example, with 21 items, lastVisibleItem 20 gives 20 + 1
                // == 21.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == photoItemAdapter.getItemCount() && !photoSrlt.isRefreshing() && !loadingMore && !allLoaded) {

                    loadingMore = true;
                    photoItemAdapter.changeMoreStatus(PhotoItemAdapter.PULLUP_LOAD_MORE);

                   // The page advances before the request is sent.
                   currentPage++;

                    getPhotoList(currentPage, "" + pxbInfo.getId(), pxbInfo.getName());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The cast holds because GridLayoutManager extends LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }
    /**
     * 是否显示空数据页面
     *
     * @param recyclerView       数据列表
     * @param emptyIv  空数据页面
     * @param itemCount          条目数量
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView emptyIv, int itemCount) {

        if (0 == itemCount) {
            recyclerView.setVisibility(View.GONE);//数据列表隐藏
            emptyIv.setVisibility(View.VISIBLE);//空数据页面显示
        } else {
            recyclerView.setVisibility(View.VISIBLE);//数据列表显示
            emptyIv.setVisibility(View.GONE);//空数据页面隐藏
        }
    }
}
