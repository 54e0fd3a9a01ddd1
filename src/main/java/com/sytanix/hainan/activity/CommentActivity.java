/*
 * Shows a paged list of comments, each with its nested replies, fetched from the DiscussList
 * endpoint with the user's sign in an ASPXAUTH header. Page 1 is requested on create, on every
 * resume and on pull-to-refresh. Scrolling to the last row at rest requests the next page.
 * currentPage is the counter those paths share: it is stepped forward, and stepped back on a
 * failure or an empty page. Responses for a page that is no longer current are dropped. New
 * top-level comments arrive from the submit screen through onActivityResult, and replies typed in
 * the popup go to AddDiscuss and update the tapped row in place.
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

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.CommentItemAdapter;
import com.sytanix.hainan.bean.HttpResult;
import com.sytanix.hainan.bean.MessageInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.widget.ComtPopWindow;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity {

    RelativeLayout backRat;
    RecyclerView commentRv;
    SwipeRefreshLayout commentSrlt;

    CommentItemAdapter commentItemAdapter;
    LinearLayoutManager mLinearLayoutManager;
    RelativeLayout commentRat;
    /**
     * Page number of the latest list request; 1 means the list is replaced, higher values append.
     * Each request captures it, and each response compares against it to spot stale pages.
     */
    int currentPage = 1;
    private ImageView noDataIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        initViews();
        initListener();
        // onResume runs right after onCreate and also requests page 1, so a fresh start sends two
        // page-1 requests; both pass the stale-page check because currentPage stays 1.
        loadDatas();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting to page 1 on each resume reloads the whole list, which also replaces any row
        // that onActivityResult added locally just before resume.
        currentPage = 1;
        getCommentList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    public void initPullRefresh() {
        commentSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The fetch starts 500 ms after the gesture, on a Handler created on the main
                // thread; the spinner shown by the gesture stays on until a response handler
                // clears it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getCommentList();
                    }
                }, 500);
            }
        });
    }

    private void initLoadMoreListener() {
        commentRv.setOnScrollListener(new RecyclerView.OnScrollListener() {

            // Position of the last visible row, updated on every scroll event and read once
            // scrolling stops.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when scrolling settles with the last adapter row visible: with 11
                // rows the last position is 10, and 10 + 1 == 11 requests the next page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == commentItemAdapter.getItemCount()) {
                    // No next page is requested while a pull refresh is running, so a page-1
                    // reload and a next-page request are not started together from here.
                    if (!commentSrlt.isRefreshing()) {
                        commentItemAdapter.changeMoreStatus(CommentItemAdapter.PULLUP_LOAD_MORE);
                        currentPage++;
                        getCommentList();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result code 20 carries the new comment text in the CONTENT extra; the row is built
        // locally with the current time as yyyy-MM-dd HH:mm:ss, the signed-in user's name and no
        // replies.
        if (20 == resultCode) {
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String s = sdf.format(date);
            Bundle bundle = data.getExtras();
            String content = bundle.getString("CONTENT");
            MessageInfo messageInfo = new MessageInfo();
            messageInfo.setGetChildMsgList(null);
            messageInfo.setContent(content);
            messageInfo.setCreateDate(s);

            messageInfo.setUserName(User.getInstance().getUserName());
            commentItemAdapter.addItem(messageInfo);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void initListener() {
        initPullRefresh();
        initLoadMoreListener();
        commentRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CommentActivity.this, SubmitCommectActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping reply on a row opens the comment popup; the text it returns is posted as a reply
        // to that row's id, and the row index is kept so the success handler can update that row.
        commentItemAdapter.setClickCommect(new CommentItemAdapter.CommectBtnListener() {
            @Override
            public void clickCommect(final int position, final MessageInfo messageInfo) {
                ComtPopWindow.liveCommentEdit(CommentActivity.this, commentRv, new ComtPopWindow.LiveCommentResult() {
                    @Override
                    public void onResult(boolean right, String idea) {
                        addDiscuss(messageInfo.getId(), idea, position);


                    }
                });

            }
        });
    }

    /**
     * Posts a reply using the same id as both mainId and ParentId. A parsed Type of 401 shows the
     * login-expired dialog, 1 writes the reply text into the row at position, and any other Type
     * shows the server message; a transport failure shows the raw response detail.
     */
    public void addDiscuss(int id, final String content, final int position) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("mainId", id + "");
        dataMap.put("ParentId", id + "");
        dataMap.put("Content", content);
        Map<String, String> headMap = new HashMap<>();
        // The sign is sent as text through string concatenation; getCommentList sends the same
        // header.
        headMap.put("ASPXAUTH", User.getInstance().getSign() + "");
        HttpInfo info = HttpInfo.Builder().addParams(dataMap).addHeads(headMap).setUrl("https://www.training-portal.example/api/mobile/AddDiscuss?").setRequestType(HttpInfo.POST).build();
        OkHttpUtil.getDefault(this).doAsync(info, new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                String json = info.getRetDetail();
                showToast(json);
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                String json = info.getRetDetail();
                HttpResult httpResult = JsonUitl.stringToObject(json, HttpResult.class);
                if (401 == httpResult.getType()){//用户过期, 重新登录
                    DialogShowUtils.showLoginOutDialog(CommentActivity.this);
                } else {
                    if (httpResult.getType() == 1) {
                        CommentActivity.this.commentItemAdapter.setItemCommect(position, content);
                    } else {
                        ToastUtil.showToast(httpResult.getMessage());
                    }

                }
            }
        });

    }

    public void initViews() {
        noDataIv = (ImageView) findViewById(R.id.comment_noDataIv);
        commentRv = (RecyclerView) findViewById(R.id.commentRv);
        commentSrlt = (SwipeRefreshLayout) findViewById(R.id.commentSrlt);
        commentRat = (RelativeLayout) findViewById(R.id.commentRat);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        /*设置下拉进度的主题颜色*/
        commentSrlt.setColorSchemeColors(Color.RED);
        mLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        commentRv.setItemAnimator(new DefaultItemAnimator());
        commentRv.setLayoutManager(mLinearLayoutManager);
        commentItemAdapter = new CommentItemAdapter(getApplicationContext());
        commentRv.setAdapter(commentItemAdapter);
        // The adapter starts in NO_LOAD_MORE and the spinner starts on, so the first list request
        // looks like a refresh; the success and failure handlers turn the spinner off.
        commentItemAdapter.changeMoreStatus(CommentItemAdapter.NO_LOAD_MORE);
        commentSrlt.setRefreshing(true);
    }

    public void loadDatas() {
        getCommentList();


    }


    /**
     * Requests page currentPage with 10 rows in descending order. The page number is copied into
     * page before the async call, so the callback can tell whether a newer request has moved
     * currentPage since.
     */
    public void getCommentList() {
        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> params = new HashMap<>();
        final int page = currentPage;
        params.put("Page", currentPage + "");
        params.put("Rows", "10");
        params.put("Order", "desc");
        HttpInfo info = HttpInfo.Builder().setUrl("https://www.training-portal.example/api/mobile/DiscussList?").addHeads(headers).addParams(params).build();
        OkHttpUtil.Builder().build(CommentActivity.this).doPostAsync(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                // Drops a stale response: if page 2 is still in flight when a scroll moves
                // currentPage to 3, only the page-3 response is applied.
                if (page != currentPage) {
                    return;
                }
                if (commentSrlt.isRefreshing()) {
                    commentSrlt.setRefreshing(false);
                }
                String json = info.getRetDetail();
                JSONObject jsonObject = new JSONObject(json);
                LogUtils.e("getCommentList", json);
                // optString returns the Type field as text, so both a string and a numeric 401
                // match here.
                if ("401".equals(jsonObject.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(CommentActivity.this);
                    return;
                }
                // The top-level list is read twice: once as text for JsonUitl to map into
                // MessageInfo objects, and once as a JSONArray to reach each entry's own List of
                // replies.
                String data = jsonObject.getJSONObject("Data").getJSONArray("List").toString();
                JSONArray array = jsonObject.getJSONObject("Data").getJSONArray("List");

                // 一级评论
                List<MessageInfo> messageInfoList = JsonUitl.stringToList(data, MessageInfo.class);

                // Index i in the JSONArray matches index i in messageInfoList because both come
                // from the same List array, so each reply list is attached to its own parent.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    // 二级评论
                    List<MessageInfo> messageInfoList2 = JsonUitl.stringToList(object.getJSONArray("List").toString(), MessageInfo.class);
                    messageInfoList.get(i).setGetChildMsgList(messageInfoList2);
                }

                // Page 1 replaces the list through AddHeaderItem. Later pages append through
                // AddFooterItem. An empty later page shows the "all loaded" toast, and currentPage
                // is stepped back.
                if (page == 1) {
                    CommentActivity.this.commentSrlt.setRefreshing(false);
                    CommentActivity.this.commentItemAdapter.AddHeaderItem(messageInfoList);
                } else {
                    CommentActivity.this.commentItemAdapter.AddFooterItem(messageInfoList);
                    if (messageInfoList.size() == 0) {
                        currentPage--;
                        commentItemAdapter.changeMoreStatus(CommentItemAdapter.NO_LOAD_MORE);
                        showToast("数据已加载完毕");
                    }
                }
                // After either branch the adapter ends in NO_LOAD_MORE, clearing the
                // PULLUP_LOAD_MORE state set when the scroll listener asked for this page.
                commentItemAdapter.changeMoreStatus(CommentItemAdapter.NO_LOAD_MORE);
                // The adapter count is passed minus one, so an adapter reporting a single row
                // counts as empty and shows the no-data image instead of the list.
                setEmptyNoData(commentRv, noDataIv, commentItemAdapter.getItemCount() - 1);

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (commentSrlt.isRefreshing()) {
                    commentSrlt.setRefreshing(false);
                }
                // Only the newest request steps the page back, and page 1 is never stepped back: a
                // failed page 3 returns currentPage to 2, so the next scroll asks for page 3
                // again.
                if (page == currentPage && page > 1) {
                    currentPage--;
                }
                commentSrlt.setRefreshing(false);
                showToast(info.getRetDetail());
                setEmptyNoData(commentRv, noDataIv, commentItemAdapter.getItemCount() - 1);
            }
        });

    }

    /**
     * Shows exactly one of the list and the no-data view: itemCount 0 hides the list, and any
     * other value, including a negative one, shows it.
     */
    public void setEmptyNoData(RecyclerView go_recyclerView, ImageView go_noDataLayout, int itemCount) {
        if (itemCount == 0) {
            go_recyclerView.setVisibility(View.GONE);
            go_noDataLayout.setVisibility(View.VISIBLE);
        } else {
            go_recyclerView.setVisibility(View.VISIBLE);
            go_noDataLayout.setVisibility(View.GONE);

        }
    }


}
