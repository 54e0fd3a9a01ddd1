/*
 * Shows a two-column grid of photos for the album passed in the "PHOTO" intent extra, fetched page
 * by page from a remote endpoint. onCreate builds the views, wires the pull-to-refresh, back and
 * scroll listeners, then requests page 1. The currentPage field is shared by three paths:
 * pull-to-refresh resets it to 1, reaching the last row increments it, and a failed later page
 * rolls it back. Each response either goes through AddHeaderItem (page 1) or is appended, and then
 * the screen shows either the grid or an empty-state image.
 */
package com.sytanix.hainan.activity;

import android.content.pm.ActivityInfo;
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
import com.sytanix.hainan.adapter.PreviewAdapter;
import com.sytanix.hainan.bean.PhotoBean;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PhotoPreviewActivity extends BaseActivity{

    TextView photoTitleTv;
    ImageView noDataIv;
    RelativeLayout backRat;
    SwipeRefreshLayout photoSrlt;
    RecyclerView photoInfoRv;
    LinearLayoutManager mLinearLayoutManager;
    /**
     * Page number of the latest request, starting at 1; each request sends it as "page" with 20
     * rows per page.
     */
    private int currentPage = 1;
    PreviewAdapter previewAdapter;
    /**
     * Album read from the intent; its PxId, Title and Id are sent again with every page request,
     * including those from the refresh and scroll listeners.
     */
    PhotoBean photoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait; devices that Utils.isPad reports as tablets keep free
        // rotation.
        if (!Utils.isPad(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_photo);
        initViews();
        initListener();
        loadDatas();
    }

    public void initViews() {
        photoTitleTv = (TextView) findViewById(R.id.photoTitleTv);
        noDataIv = (ImageView) findViewById(R.id.photoInfoDataIv);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        photoSrlt = (SwipeRefreshLayout) findViewById(R.id.photoInfoSrlt);
        photoSrlt.setColorSchemeColors(Color.RED);
        photoInfoRv = (RecyclerView) findViewById(R.id.photoInfoRv);
        // A two-column GridLayoutManager is held in a LinearLayoutManager field; the scroll
        // listener depends on this subtype when it casts and calls findLastVisibleItemPosition.
        mLinearLayoutManager = new GridLayoutManager(this,2);
        photoInfoRv.setItemAnimator(new DefaultItemAnimator());
        photoInfoRv.setLayoutManager(mLinearLayoutManager);
        previewAdapter = new PreviewAdapter(getApplicationContext());
        photoInfoRv.setAdapter(previewAdapter);
        previewAdapter.changeMoreStatus(PreviewAdapter.NO_LOAD_MORE);
        // The spinner is switched on through post, so it runs after onCreate returns and stays
        // visible while the first request from loadDatas is in flight; both response callbacks
        // switch it off.
        photoSrlt.post(new Runnable() {
            @Override
            public void run() {
                photoSrlt.setRefreshing(true);
            }
        });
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
        // Without the extra nothing is requested and the title stays unset.
        photoBean = (PhotoBean) getIntent().getSerializableExtra("PHOTO");
        if (photoBean != null) {
            getPhotoList(currentPage,photoBean.getPxId()+"",photoBean.getTitle(),photoBean.getId()+"");
            photoTitleTv.setText(photoBean.getName());
        }
    }

    /**
     * Posts one page request with the user's sign in the ASPXAUTH header; the callbacks run later
     * and compare against this currentPage parameter, which can differ from the field by the time
     * they run.
     */
    public void getPhotoList(int currentPage,String pxId,String title,String albumId) {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH",User.getInstance().getSign()+"");
        Map<String, String> params = new HashMap<>();
        params.put("trainingId",pxId);
        params.put("page",""+currentPage);
        params.put("titleNav",title);
        params.put("albumId",albumId);
        params.put("rows","20");
        params.put("Sort","Id");
        params.put("Order","desc");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://www.training-portal.example/api/mobile/PhotoPreview").addHeads(heads).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                if (photoSrlt.isRefreshing()) photoSrlt.setRefreshing(false);
                String datas=info.getRetDetail();
                JSONObject originObj = new JSONObject(datas);
                String type = originObj.optString("Type");
                // Type "401" opens the logout dialog and skips the data; any other Type is parsed
                // as a page of photos.
                if ("401".equals(type)) {
                    DialogShowUtils.showLoginOutDialog(PhotoPreviewActivity.this);
                } else {
                    JSONObject dataObj = originObj.getJSONObject("Data");
                    // Each photo's Img is joined to this base path with a slash, e.g. ImagePath
                    // "p" and Img "1.jpg" give "p/1.jpg".
                    String header=dataObj.getString("ImagePath");
                    JSONObject itemObj = dataObj.getJSONObject("TrainingDetailmodel");
                    List<PhotoBean> dataBeans = JsonUitl.stringToList(itemObj.getJSONArray("ClassPictureList").toString(),PhotoBean.class);
                    for(PhotoBean bean:dataBeans){
                        bean.setImg(header+"/"+bean.getImg());
                    }
                    // Page 1 (first load or pull-to-refresh) goes through AddHeaderItem; later
                    // pages are appended, and an empty later page shows a toast that all data has
                    // been loaded.
                    if (currentPage == 1) {
                        photoSrlt.setRefreshing(false);
                        previewAdapter.AddHeaderItem(dataBeans);
                    } else {
                        previewAdapter.AddFooterItem(dataBeans);
                        if (dataBeans.size() == 0) {
                            previewAdapter.changeMoreStatus(PreviewAdapter.NO_LOAD_MORE);
                            showToast("数据已加载完毕");
                        }
                    }
                    // After any successful page the adapter ends in NO_LOAD_MORE, whichever branch
                    // ran.
                    previewAdapter.changeMoreStatus(PreviewAdapter.NO_LOAD_MORE);
                    // One is subtracted from the adapter count before the empty check, so an
                    // adapter reporting exactly one item shows the empty image instead of the
                    // grid.
                    setEmptyNoData(photoInfoRv,noDataIv,previewAdapter.getItemCount()-1);
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (photoSrlt.isRefreshing()) photoSrlt.setRefreshing(false);
                // Only a later page whose number is still current is rolled back: if page 3 fails
                // while the field is 3, it becomes 2, so the next scroll to the end asks for page
                // 3 again; a refresh that already reset the field to 1 is left alone.
                if (currentPage > 1 && PhotoPreviewActivity.this.currentPage == currentPage) {
                    PhotoPreviewActivity.this.currentPage = currentPage - 1;
                }
                String datas=info.getRetDetail();//接口返回数据
                // The failure detail from the request is shown as-is in a toast.
                showToast(datas);
                setEmptyNoData(photoInfoRv,noDataIv,previewAdapter.getItemCount()-1);
            }
        });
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
    }
    public void initPullRefresh() {
        photoSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload starts 500 ms after the gesture; the spinner shown by the gesture
                // stays on until a response callback clears it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getPhotoList(currentPage,photoBean.getPxId()+"",photoBean.getTitle(),photoBean.getId()+"");
                    }
                }, 500);
            }
        });
    }

    private void initLoadMoreListener() {
        photoInfoRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The next page is loaded only when scrolling stops, the last adapter position is
                // visible and no refresh is running; e.g. with 21 items, a lastVisibleItem of 20
                // gives 20 + 1 == 21.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == previewAdapter.getItemCount() && !photoSrlt.isRefreshing()) {
                    previewAdapter.changeMoreStatus(PreviewAdapter.PULLUP_LOAD_MORE);
                    currentPage += 1;
                    getPhotoList(currentPage,photoBean.getPxId()+"",photoBean.getTitle(),photoBean.getId()+"");
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Updated on every scroll so the idle check above sees the latest position.
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
    }

    /**
     * RecyclerView 设计空样式
     */
    public void setEmptyNoData(RecyclerView rv, ImageView iv, int itemCount) {
        // A count of zero hides the list and shows the image; any other count does the reverse.
        if (itemCount == 0) {
            rv.setVisibility(View.GONE);
            iv.setVisibility(View.VISIBLE);
        } else {
            rv.setVisibility(View.VISIBLE);
            iv.setVisibility(View.GONE);
        }
    }
}
