/*
 * Shows a paged list of study-experience articles for one training class passed in through the
 * intent, and lets the user add an entry, open one for editing or delete one. loadDatas reads the
 * class info and title from the intent, and every later reload depends on them. getTopicList posts
 * a page request and hands the parsed items to the adapter: page 1 goes through AddHeaderItem and
 * later pages through AddFooterItem. Pull-to-refresh, scroll-to-end paging, a successful delete
 * and each onStart all lead back to getTopicList, sharing the currentPage field and the refresh
 * spinner state. Editing and details fetch the full article first, then open the add/edit screen
 * with it.
 */
package com.sytanix.hainan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.ExperienceItemAdapter;
import com.sytanix.hainan.bean.GetUpdateClassArticleBean;
import com.sytanix.hainan.bean.Notice;
import com.sytanix.hainan.bean.PxbInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.widget.SwipeItemLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ExperienceListActivity extends BaseActivity {
    private ArrayList<Notice> mData;
    SwipeRefreshLayout noticeSrlt;
    RecyclerView noticeRv;
    ImageView noDataIv;
    ExperienceItemAdapter noticeItemAdapter;
    /**
     * Page number of the last requested page, starting at 1. Every full reload resets it to 1, and
     * each scroll-to-end load advances it by one.
     */
    private int currentPage = 1;
    LinearLayoutManager mLinearLayoutManager;
    RelativeLayout backRat;
    /**
     * Training class read from the PX extra in loadDatas. Every list, add and edit request reads
     * its id or passes it on, so it must be set before onStart runs.
     */
    PxbInfo pxbInfo;
    private String Id;
    /**
     * Set from the class's training status in loadDatas and passed to the adapter.
     */
    private boolean isGraduate = false;
    TextView noticeTv;
    TextView addTv;
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience);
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
        // onStart runs after onCreate, so on first launch this request follows the one made in
        // loadDatas. It runs again each time the activity becomes visible, such as on return from
        // the add/edit screen, and always reloads from page 1.
        currentPage = 1;
        getTopicList(currentPage, pxbInfo.getId() + "", pxbInfo.getName(), title);
    }

    /**
     * 初始化控件数据
     **/
    public void initViews() {
        mData = new ArrayList<Notice>();
        noticeTv = (TextView) findViewById(R.id.noticeTv);
        addTv = (TextView) findViewById(R.id.addTv);
        noDataIv = (ImageView) findViewById(R.id.notice_noDataIv);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        noticeSrlt = (SwipeRefreshLayout) findViewById(R.id.notice_infoSrlt);
        noticeSrlt.setColorSchemeColors(Color.RED);

        noticeRv = (RecyclerView) findViewById(R.id.notice_infoRv);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        noticeRv.setLayoutManager(mLinearLayoutManager);
        // Lets list rows be swiped to reveal their per-item actions.
        noticeRv.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));

        noticeItemAdapter = new ExperienceItemAdapter(getApplicationContext());
        noticeRv.setAdapter(noticeItemAdapter);
        // The footer starts in the no-load-more state; the scroll listener switches it to loading
        // when the end is reached.
        noticeItemAdapter.changeMoreStatus(ExperienceItemAdapter.NO_LOAD_MORE);
        // The spinner is switched on through post so it is set after the layout is attached, not
        // during onCreate. The first getTopicList response switches it off again.
        noticeSrlt.post(new Runnable() {
            @Override
            public void run() {
                noticeSrlt.setRefreshing(true);
            }
        });
        // Both edit and details fetch the full article by id before opening the edit screen.
        // Delete sends the removal request right away.
        noticeItemAdapter.setListener(new ExperienceItemAdapter.ItemListener() {
            @Override
            public void editData(int position, Notice notice) {
                GetUpdateClassArticle(notice.getId() + "");
            }

            @Override
            public void del(int position, String id) {
                Id = id;
                getDelClassArticle(id);
            }

            @Override
            public void details(int position, String id, Notice notice) {
                Id = id;
                GetUpdateClassArticle(notice.getId() + "");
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

    /**
     * 初始化下拉刷新数据
     */
    public void initPullRefresh() {
        noticeSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The page-1 reload is delayed by 500 ms after the pull gesture, and the spinner
                // keeps showing until the response clears it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("sx", "刷新");
                        currentPage = 1;
                        getTopicList(currentPage, pxbInfo.getId() + "", pxbInfo.getName(), title);
                    }
                }, 500);
            }
        });
    }

    /*
     * 初始化上拉加载更多
     */
    private void initLoadMoreListener() {
        noticeRv.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging starts only when scrolling has stopped with the last adapter position
                // visible. For example, with 21 items and last visible position 20, 20 + 1 == 21
                // triggers the next page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == noticeItemAdapter.getItemCount()) {
                    // No page is requested while a pull refresh is still showing its spinner, so a
                    // page-1 reload and a next-page load do not overlap.
                    if (noticeSrlt.isRefreshing()) return;
                    // 加载更多
                    noticeItemAdapter.changeMoreStatus(ExperienceItemAdapter.PULLUP_LOAD_MORE);
                    Log.e("sx", "刷新++");
                    // The page is advanced before the request, and a failed request rolls it
                    // back.
                    currentPage++;
                    getTopicList(currentPage, pxbInfo.getId() + "", pxbInfo.getName(), title);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The last visible position is recorded on every scroll, so onScrollStateChanged
                // compares against the position at the moment scrolling stops.
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
    }






    public void loadDatas() {
        // pxbInfo and title must be read here, before onStart first runs, because every reload
        // passes pxbInfo's id and name.
        pxbInfo = getIntent().getParcelableExtra("PX");
        title = getIntent().getStringExtra("TITLE");
        // Only the exact status "Graduate" sets the flag; any other status clears it.
        if (pxbInfo.getTrainingStatus().equals("Graduate")) {
            isGraduate = true;
        } else {
            isGraduate = false;
        }

        noticeItemAdapter.setGraduate(isGraduate);
        getTopicList(currentPage, pxbInfo.getId() + "", pxbInfo.getName(), title);
        addTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add screen with type 新增, as opposed to 修改 sent for editing, and passes
                // the class along.
                Intent intent = new Intent(ExperienceListActivity.this, PxAddExperienceActivity.class);
                intent.putExtra("TITLE", "学习心得");
                intent.putExtra("type", "新增");
                intent.putExtra("PX", pxbInfo);
                startActivity(intent);
            }
        });
    }

    //获取心得
    public void getTopicList(int currentPage, String id, String titleNav, String title) {
        Map<String, String> heads = new HashMap<>();
        // The session sign goes in the ASPXAUTH header of each request in this class.
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> parames = new HashMap<>();
        parames.put("id", id);
        parames.put("page", currentPage + "");
        parames.put("titleNav", titleNav);
        // Pages hold 20 rows, newest first by Id. A page that comes back empty marks the end of
        // the list.
        parames.put("rows", 20 + "");
        parames.put("Sort", "Id");
        parames.put("Order", "desc");
        OkHttpUtil okHttpUtil = OkHttpUtil.Builder().build(this);
        final HttpInfo info = HttpInfo.Builder().setUrl("https://www.training.example/api/mobile/TrainingPaperList?").addHeads(heads).addParams(parames).build();
        okHttpUtil.doPostAsync(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                // The spinner is cleared first, so a 401 or a parse error below still leaves it
                // stopped.
                if (noticeSrlt.isRefreshing()) {
                    noticeSrlt.setRefreshing(false);
                }
                String response = info.getRetDetail();
                JSONObject jsonObject = new JSONObject(response);
                String typeCode = jsonObject.optString("Type");
                // A 401 type opens the sign-out dialog and leaves the list untouched.
                if ("401".equals(typeCode)) {
                    DialogShowUtils.showLoginOutDialog(ExperienceListActivity.this);
                    return;
                }
                // Items are read from Data.TrainingDetailmodel.ClassPaperList. If any of these
                // levels is missing, getJSONObject or getJSONArray throws, and the adapter is not
                // updated.
                JSONObject object = jsonObject.getJSONObject("Data");
                JSONObject object1 = object.getJSONObject("TrainingDetailmodel");
                String array = object1.getJSONArray("ClassPaperList").toString();
                List<Notice> list = JsonUitl.stringToList(array, Notice.class);
                // Each item's author, id, content, name and creation date are copied into the
                // notice-prefixed fields as well, with name going into the title field.
                for (Notice notice : list) {
                    notice.setNoticeAuthor(notice.getAuthor());
                    notice.setNoticeId(notice.getId());
                    notice.setNoticeContent(notice.getContent());
                    notice.setNoticeTitle(notice.getName());
                    notice.setNoticeCreatedate(notice.getCreatedDate());
                }
                // This is the page parameter captured at request time, not the field, so a later
                // scroll cannot change which branch a response takes.
                if (currentPage == 1) {
                    noticeSrlt.setRefreshing(false);
                    noticeItemAdapter.AddHeaderItem(list);
                } else {
                    // Later pages go through AddFooterItem. An empty page switches the footer to
                    // no-load-more and shows a toast.
                    noticeItemAdapter.AddFooterItem(list);
                    if (list.size() == 0) {
                        noticeItemAdapter.changeMoreStatus(ExperienceItemAdapter.NO_LOAD_MORE);
                        showToast("数据已加载完毕");
                    }
                }
                noticeItemAdapter.setIsTopic(false);
                // The footer ends in the no-load-more state after every response, whatever the
                // page size.
                noticeItemAdapter.changeMoreStatus(ExperienceItemAdapter.NO_LOAD_MORE);
                // One less than the adapter count is passed, so an adapter count of 1 counts as
                // empty. For example, a count of 1 passes 0, which hides the list and shows the
                // no-data image.
                setEmptyNoData(noticeRv, noDataIv, noticeItemAdapter.getItemCount() - 1);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // Here currentPage is the request's parameter, which shadows the field, so a
                // failed page 3 sets the field back to 2. A failed page 1 leaves the field as it
                // was.
                if (currentPage > 1) {
                    ExperienceListActivity.this.currentPage = currentPage - 1;
                }
                if (noticeSrlt.isRefreshing()) {
                    noticeSrlt.setRefreshing(false);
                }
                showToast(info.getRetDetail());
                setEmptyNoData(noticeRv, noDataIv, noticeItemAdapter.getItemCount() - 1);
            }
        });

    }

    //通知列表
    public void getNoticeList(int currentPage) {
        // Requests a page of 10 notices and reads them from Data.List, without copying them into
        // the notice-prefixed fields. On failure the page number is not rolled back.
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> parames = new HashMap<>();
        parames.put("page", currentPage + "");
        parames.put("Rows", 10 + "");
        OkHttpUtil okHttpUtil = OkHttpUtil.Builder().build(this);
        final HttpInfo info = HttpInfo.Builder().setUrl("https://www.training.example/api/mobile/GetNoticeInfoList?").addHeads(heads).addParams(parames).build();
        okHttpUtil.doPostAsync(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                if (noticeSrlt.isRefreshing()) {
                    noticeSrlt.setRefreshing(false);
                }
                String response = info.getRetDetail();
                JSONObject jsonObject = new JSONObject(response);
                String typeCode = jsonObject.optString("Type");
                if ("401".equals(typeCode)) {
                    DialogShowUtils.showLoginOutDialog(ExperienceListActivity.this);
                    return;
                }
                JSONObject object = jsonObject.getJSONObject("Data");
                String array = object.getJSONArray("List").toString();
                List<Notice> list = JsonUitl.stringToList(array, Notice.class);
                if (currentPage == 1) {
                    noticeSrlt.setRefreshing(false);
                    noticeItemAdapter.AddHeaderItem(list);
                } else {
                    noticeItemAdapter.AddFooterItem(list);
                    // An empty later page switches the footer to no-load-more and shows the
                    // end-of-data toast.
                    if (list.size() == 0) {
                        noticeItemAdapter.changeMoreStatus(ExperienceItemAdapter.NO_LOAD_MORE);
                        showToast("数据已加载完毕");
                    }
                }

                noticeItemAdapter.changeMoreStatus(ExperienceItemAdapter.NO_LOAD_MORE);
                // The same minus-one rule as in getTopicList decides whether the no-data image
                // shows.
                setEmptyNoData(noticeRv, noDataIv, noticeItemAdapter.getItemCount() - 1);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (noticeSrlt.isRefreshing()) {
                    noticeSrlt.setRefreshing(false);
                }
                showToast(info.getRetDetail());
                setEmptyNoData(noticeRv, noDataIv, noticeItemAdapter.getItemCount() - 1);
            }
        });

    }

    /**
     * 获取心得详情(修改)
     */
    public void GetUpdateClassArticle(String id) {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> parames = new HashMap<>();
        parames.put("Id", id + "");
        OkHttpUtil okHttpUtil = OkHttpUtil.Builder().build(this);
        final HttpInfo info = HttpInfo.Builder().setUrl("https://www.training.example/api/mobile/GetUpdateClassArticle?").addHeads(heads).addParams(parames).build();
        okHttpUtil.doPostAsync(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                // After the delay, the refresh spinner is stopped and pull-to-refresh stays
                // enabled.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        noticeSrlt.setRefreshing(false);
                        noticeSrlt.setEnabled(true);
                    }
                }, 500);
                String response = info.getRetDetail();
                // The raw response is logged before parsing.
                LogUtils.e("GetUserInfo", response);
                JSONObject jsonObject = new JSONObject(response);
                String typeCode = jsonObject.optString("Type");
                // The spinner is still cleared by the delayed runnable above even when this 401
                // branch returns early.
                if ("401".equals(typeCode)) {
                    DialogShowUtils.showLoginOutDialog(ExperienceListActivity.this);
                    return;
                }
                JSONObject objectData = jsonObject.getJSONObject("Data");
                // Data is parsed before the type check, so a response without Data throws even
                // when its type is not "1".
                GetUpdateClassArticleBean bean = JsonUitl.stringToObject(objectData.toString(), GetUpdateClassArticleBean.class);
                if ("1".equals(typeCode)) {
                    Intent intent = new Intent(ExperienceListActivity.this, PxAddExperienceActivity.class);
                    intent.putExtra("type", "修改");
                    intent.putExtra("TITLE", "学习心得");
                    intent.putExtra("DATA", bean);
                    intent.putExtra("PX", pxbInfo);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                showToast(info.getRetDetail());
            }
        });
    }

    //删除心得
    public void getDelClassArticle(String id) {
        // Sends the delete for one article id. The list changes only through the page-1 reload
        // that follows a success.
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> parames = new HashMap<>();
        parames.put("Id", id + "");
        OkHttpUtil okHttpUtil = OkHttpUtil.Builder().build(this);
        final HttpInfo info = HttpInfo.Builder().setUrl("https://www.training.example/api/mobile/DelClassArticle?").addHeads(heads).addParams(parames).build();
        okHttpUtil.doPostAsync(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                if (noticeSrlt.isRefreshing()) {
                    noticeSrlt.setRefreshing(false);
                }
                String response = info.getRetDetail();
                JSONObject jsonObject = new JSONObject(response);
                String typeCode = jsonObject.optString("Type");
                // The server's Message is shown as a toast for both success and failure types.
                String message = jsonObject.optString("Message");
                if ("401".equals(typeCode)) {
                    DialogShowUtils.showLoginOutDialog(ExperienceListActivity.this);
                    return;
                }
                if ("1".equals(typeCode)) {
                    Toast.makeText(ExperienceListActivity.this, message, Toast.LENGTH_SHORT).show();
                    // After a delete the list is reloaded from page 1, so the removed item
                    // disappears and paging starts over.
                    currentPage = 1;
                    getTopicList(currentPage, pxbInfo.getId() + "", pxbInfo.getName(), title);
                } else {
                    Toast.makeText(ExperienceListActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            // A network failure stops the spinner and shows the error. The list is left
            // as is.
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (noticeSrlt.isRefreshing()) {
                    noticeSrlt.setRefreshing(false);
                }
                showToast(info.getRetDetail());
            }
        });
    }


    /**
     * Shows either the list or the no-data image, never both, based on the count the caller
     * passes.
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView iv, int itemCount) {
        if (itemCount == 0) {
            recyclerView.setVisibility(View.GONE);
            iv.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            iv.setVisibility(View.GONE);
        }
    }
}
