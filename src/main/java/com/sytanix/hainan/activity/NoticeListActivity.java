/*
 * Lists items for one training class: plain notices, or one of two topic lists when the "TITLE"
 * extra equals either topic title. The items are fetched with asynchronous POST requests and
 * handed to NoticeItemAdapter. loadDatas reads the intent extras and sends the first request.
 * onStart, pull-to-refresh and reaching the bottom of the list each send another, choosing
 * getTopicList or getNoticeList by comparing title. All of them share currentPage: callers set it
 * to 1 or advance it, and the callbacks roll it back when a later page fails or comes back empty,
 * then stop the spinner, fill the adapter and show either the list or the empty image.
 */
package com.sytanix.hainan.activity;

import android.content.Intent;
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
import android.widget.TextView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.NoticeItemAdapter;
import com.sytanix.hainan.bean.Notice;
import com.sytanix.hainan.bean.PxbInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeListActivity extends BaseActivity
{
    RecyclerView noticeRv;
    SwipeRefreshLayout noticeSrlt;
    LinearLayoutManager mLinearLayoutManager;
    NoticeItemAdapter noticeItemAdapter;
    /**
     * Last page requested. It starts at 1 and is reset to 1 by onStart and pull-to-refresh. Each
     * load-more scroll raises it by one, and a callback lowers it again when that page fails or is
     * empty.
     */
    private int currentPage = 1;

    TextView noticeTv;
    TextView addTv;
    RelativeLayout backRat;

    /**
     * Both are set only in loadDatas from the "PX" and "TITLE" extras. onStart, the refresh
     * listener and the scroll listener all read them, and onCreate calls loadDatas before any of
     * those can run.
     */
    PxbInfo pxbInfo;
    String title;

    /**
     * True only when the class's training status is "Graduate"; it is passed to the adapter with
     * setGraduate.
     */
    private boolean isGraduate=false;

    ImageView noDataIv;//无数据
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notice);

        // Order matters: initListener attaches listeners to views found by initViews, and
        // loadDatas writes to noticeTv and the adapter before sending the first request.
        initViews();

        initListener();

        loadDatas();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every start reloads from the first page, so returning from the add-experience screen
        // refreshes the list; since onCreate also calls loadDatas, the first launch sends the
        // request twice.
        currentPage = 1;
        if(title.equals("专题讨论") || title.equals("学习心得")) {
            // Only the two topic titles use the topic request; loadDatas has already read title
            // from the intent, and any other title requests the notice list.
            getTopicList(currentPage,"" + pxbInfo.getId(),pxbInfo.getName(),title);
        }else{
            getNoticeList(currentPage);
        }
    }

    public void initViews() {
        noticeTv = (TextView) findViewById(R.id.noticeTv);
        addTv=(TextView)findViewById(R.id.addTv);
        noDataIv = (ImageView)findViewById(R.id.notice_noDataIv);
        backRat = (RelativeLayout) findViewById(R.id.backRat);

        noticeSrlt = (SwipeRefreshLayout) findViewById(R.id.notice_infoSrlt);
        noticeSrlt.setColorSchemeColors(Color.RED);
        noticeRv = (RecyclerView) findViewById(R.id.notice_infoRv);
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        noticeRv.setItemAnimator(new DefaultItemAnimator());
        noticeRv.setLayoutManager(mLinearLayoutManager);

        noticeItemAdapter = new NoticeItemAdapter(getApplicationContext());
        noticeRv.setAdapter(noticeItemAdapter);
        // The footer starts in NO_LOAD_MORE. Only the scroll listener switches it to
        // PULLUP_LOAD_MORE, and both callbacks of each request switch it back.
        noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.NO_LOAD_MORE);

        // Posting setRefreshing(true) runs it after the current message, once the layout is
        // attached, so the spinner shows during the first request; one of the request callbacks
        // turns it off.
        noticeSrlt.post(new Runnable() {
            @Override
            public void run() {
                noticeSrlt.setRefreshing(true);
            }
        });
    }

    public void initListener() {
        initPullRefresh();
        initLoadMoreListener();

        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back area only closes the activity; no state is saved.
                finish();
            }
        });
    }

    public void initPullRefresh() {
        noticeSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh() {
                // The request is sent 500 ms after the pull rather than at once. The Handler is
                // created on the main thread inside the listener, so the runnable and the requests
                // it starts run there too.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run() {
                        currentPage = 1;
                        if(title.equals("专题讨论") || title.equals("学习心得")) {
                            getTopicList(currentPage,"" + pxbInfo.getId(),pxbInfo.getName(),title);
                        }else{
                            getNoticeList(currentPage);
                        }
                    }
                }, 500);
            }
        });
    }

    private void initLoadMoreListener() {
        noticeRv.setOnScrollListener(new RecyclerView.OnScrollListener()
        {
            // Updated by onScrolled on every scroll, so when scrolling stops it holds the adapter
            // position of the last row that is at least partly on screen.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads the next page only when scrolling has come to rest, the last adapter row
                // is visible and no pull-refresh is running. For example, with 21 rows in the
                // adapter the last visible position must be 20.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == noticeItemAdapter.getItemCount() && noticeSrlt.isRefreshing() == false)
                {
                    noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.PULLUP_LOAD_MORE);
                    // The page counter advances before the request and is rolled back when the
                    // request fails or returns nothing.
                    currentPage++;

                    if(title.equals("专题讨论") || title.equals("学习心得")) {
                        getTopicList(currentPage,"" + pxbInfo.getId(),pxbInfo.getName(),title);
                    }else{
                        getNoticeList(currentPage);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    public void loadDatas() {

        // The Parcelable under "PX" and the string under "TITLE" are used without null checks, so
        // both must be present. The class id, name and training status come from the first, and
        // every request branch compares the second.
        pxbInfo = getIntent().getParcelableExtra("PX");
        title = getIntent().getStringExtra("TITLE");
        noticeTv.setText(title);
        if(pxbInfo.getTrainingStatus().equals("Graduate")){//结业状态
            isGraduate = true;
        }else{
            isGraduate = false;
        }

        noticeItemAdapter.setGraduate(isGraduate);

        // Only the experience-list title shows the add button.
        if(title.equals("学习心得")){
            addTv.setVisibility(View.VISIBLE);
        }else{
            addTv.setVisibility(View.GONE);
        }

        // Same title choice as onStart, the refresh listener and the scroll listener; currentPage
        // is still 1 here.
        if(title.equals("专题讨论") || title.equals("学习心得")) {
            getTopicList(currentPage,"" + pxbInfo.getId(),pxbInfo.getName(),title);
        }else{
            getNoticeList(currentPage);
        }

        addTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳去添加学习心得的页面
                Intent intent = new Intent(NoticeListActivity.this, PxAddExperienceActivity.class);
                intent.putExtra("TITLE","学习心得");
                intent.putExtra("PX",pxbInfo);
                startActivity(intent);
            }
        });
    }

    //获取专题讨论或学习心得的列表
    public void getTopicList(int currentPage,String id,String titleNav,String title) {

        // The currentPage and title parameters shadow the fields of the same name. The callbacks
        // below capture these values, so they compare against the page this request asked for even
        // if the field has moved on. The address is chosen from the title, and every caller passes
        // one of the two topic titles.
        String mUrl = null;

        if(title.equals("专题讨论")){
            mUrl = "https://www.training-portal.example/api/mobile/TrainingTopicList?";
        }else if(title.equals("学习心得")){
            mUrl = "https://www.training-portal.example/api/mobile/TrainingPaperList?";
        }

        Map<String, String> heads = new HashMap<>();
        // The user's sign is read fresh on each request and sent as the ASPXAUTH header.
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());

        Map<String, String> params = new HashMap<String, String>();
        // Asks for 20 rows of the given page for this class id and name, sorted by Id in
        // descending order.
        params.put("id",id);
        params.put("page", "" + currentPage);
        params.put("titleNav",titleNav);
        params.put("rows", "20");
        params.put("Sort", "Id");
        params.put("Order", "desc");

        OkHttpUtil
                .Builder()
                .build(NoticeListActivity.this)
                .doPostAsync(HttpInfo
                                .Builder()
                                .setUrl(mUrl)
                                .addHeads(heads)
                                .addParams(params)
                                .build(),
                        new Callback()
                        {
                            @Override
                            public void onSuccess(HttpInfo info) throws Exception {
                                // The spinner is stopped before parsing, so it also stops when the
                                // body reports 401 or parsing throws.
                                if (noticeSrlt.isRefreshing()) {
                                    noticeSrlt.setRefreshing(false);
                                }
                                String response = info.getRetDetail();

                                JSONObject jsObj  = new JSONObject(response);

                                String type = jsObj.optString("Type");
                                // A "Type" of "401" in the body opens the logout dialog and
                                // returns. The list, the page counter and the empty view are left
                                // as they were.
                                if ("401".equals(type)) {
                                    DialogShowUtils.showLoginOutDialog(NoticeListActivity.this);
                                    return;
                                }

                                // Topic items sit two levels down, under Data and then
                                // TrainingDetailmodel, in an array whose name depends on the
                                // title.
                                JSONObject dataJsonObject = jsObj.getJSONObject("Data").getJSONObject("TrainingDetailmodel");

                                JSONArray array = null;

                                if(title.equals("专题讨论")){
                                     array = dataJsonObject.getJSONArray("ClassTopicList");
                                }else if(title.equals("学习心得")){
                                     array = dataJsonObject.getJSONArray("ClassPaperList");
                                }

                                List<Notice> noticeList = JsonUitl.stringToList(array.toString(), Notice.class);

                                // Copies each item's author, id, content, name and created date
                                // into the notice-prefixed fields, with the name used as the
                                // notice title.
                                for(Notice notice : noticeList){
                                    notice.setNoticeAuthor(notice.getAuthor());
                                    notice.setNoticeId(notice.getId());
                                    notice.setNoticeContent(notice.getContent());
                                    notice.setNoticeTitle(notice.getName());
                                    notice.setNoticeCreatedate(notice.getCreatedDate());
                                }

                                // Page 1 goes to AddHeaderItem and later pages go to
                                // AddFooterItem. An empty later page ends loading. For example,
                                // the scroll raised currentPage to 3 and page 3 returns no rows,
                                // so the field drops back to 2 and the next bottom scroll asks for
                                // 3 again. The rollback is skipped when the field no longer equals
                                // 3, such as after a refresh has reset it to 1.
                                if (currentPage == 1) {
                                    noticeSrlt.setRefreshing(false);
                                    noticeItemAdapter.AddHeaderItem(noticeList);
                                } else {
                                    noticeItemAdapter.AddFooterItem(noticeList);
                                    if (noticeList.size() == 0) {
                                        noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.NO_LOAD_MORE);
                                        showToast("数据已加载完毕");
                                        if (NoticeListActivity.this.currentPage == currentPage) {
                                            NoticeListActivity.this.currentPage = currentPage - 1;
                                        }
                                    }
                                }

                                // Only the discussion title marks the adapter as topics; the
                                // experience list sets it to false.
                                if(title.equals("专题讨论")){
                                    noticeItemAdapter.setIsTopic(true);
                                }else{
                                    noticeItemAdapter.setIsTopic(false);
                                }
                                // This runs for every page, so the footer leaves the pull-up state
                                // whether or not more rows came back.
                                noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.NO_LOAD_MORE);
                                //是否有数据
                                setEmptyNoData(noticeRv, noDataIv, noticeItemAdapter.getItemCount() - 1);
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                if (noticeSrlt.isRefreshing()) {
                                    noticeSrlt.setRefreshing(false);
                                }

                                // The failure's detail text is shown as the toast.
                                showToast(info.getRetDetail());
                                noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.NO_LOAD_MORE);
                                // Page 1 is never rolled back. A failed page 4 sets the field back
                                // to 3, but only if it still equals 4.
                                if (currentPage > 1 && NoticeListActivity.this.currentPage == currentPage) {
                                    NoticeListActivity.this.currentPage = currentPage - 1;
                                }

                                setEmptyNoData(noticeRv, noDataIv, noticeItemAdapter.getItemCount() - 1);
                            }
                        });
    }

    /**
     * Same flow as getTopicList, but with a fixed address, 10 rows per page sent as "Rows" and no
     * class id or name. Items come straight from Data.List, with no field copying and no
     * setIsTopic call.
     */
    public void getNoticeList(int currentPage) {

        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());

        Map<String, String> params = new HashMap<String, String>();
        params.put("page", "" + currentPage);
        params.put("Rows", "10");

        OkHttpUtil
                .Builder()
                .build(NoticeListActivity.this)
                .doPostAsync(HttpInfo
                                .Builder()
                                .setUrl("https://www.training-portal.example/api/mobile/GetNoticeInfoList?")
                                .addHeads(heads)
                                .addParams(params)
                                .build(),
                        new Callback()
                        {
                            @Override
                            public void onSuccess(HttpInfo info) throws Exception {
                                if (noticeSrlt.isRefreshing()) {
                                    noticeSrlt.setRefreshing(false);
                                }
                                String response = info.getRetDetail();

                                JSONObject jsObj  = new JSONObject(response);

                                String type = jsObj.optString("Type");
                                if ("401".equals(type)) {
                                    DialogShowUtils.showLoginOutDialog(NoticeListActivity.this);
                                    return;
                                }

                                JSONObject dataJsonObject = jsObj.getJSONObject("Data");
                                JSONArray array = dataJsonObject.getJSONArray("List");

                                List<Notice> noticeList = JsonUitl.stringToList(array.toString(), Notice.class);

                                // For a later page, an empty result rolls currentPage back by one
                                // under the same match check as the topic list.
                                if (currentPage == 1) {
                                    noticeSrlt.setRefreshing(false);
                                    noticeItemAdapter.AddHeaderItem(noticeList);
                                } else {
                                    noticeItemAdapter.AddFooterItem(noticeList);
                                    if (noticeList.size() == 0) {
                                        noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.NO_LOAD_MORE);
                                        showToast("数据已加载完毕");
                                        if (NoticeListActivity.this.currentPage == currentPage) {
                                            NoticeListActivity.this.currentPage = currentPage - 1;
                                        }
                                    }
                                }

                                // As in getTopicList, the footer is reset for every page, empty or
                                // not.
                                noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.NO_LOAD_MORE);

                                setEmptyNoData(noticeRv, noDataIv, noticeItemAdapter.getItemCount() - 1);
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                if (noticeSrlt.isRefreshing()) {
                                    noticeSrlt.setRefreshing(false);
                                }

                                showToast(info.getRetDetail());
                                noticeItemAdapter.changeMoreStatus(NoticeItemAdapter.NO_LOAD_MORE);
                                if (currentPage > 1 && NoticeListActivity.this.currentPage == currentPage) {
                                    NoticeListActivity.this.currentPage = currentPage - 1;
                                }

                                setEmptyNoData(noticeRv, noDataIv, noticeItemAdapter.getItemCount() - 1);
                            }
                        });
    }

    /**
     * Hides the list and shows the image only when the given size is exactly zero; any other value
     * shows the list and hides the image.
     */
    public void setEmptyNoData(RecyclerView mRecyvlerView, ImageView mNoDataView, int mListSize) {
        if (0 == mListSize) {
            mRecyvlerView.setVisibility(View.GONE);
            mNoDataView.setVisibility(View.VISIBLE);
        } else {
            mRecyvlerView.setVisibility(View.VISIBLE);
            mNoDataView.setVisibility(View.GONE);
        }
    }
}
