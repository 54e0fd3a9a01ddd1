/*
 * Shows a training discussion topic on a tablet. The topic's page loads in a WebView, beside a
 * paged comment list and an input for posting comments or replies. The Notice passed under "TOPIC"
 * supplies the id used for both the comment list and the count request, and its content is loaded
 * as the page URL. Comments go through TopicCommentPresenter: a submit calls addDynamicComment,
 * success resets to page 1 and reloads the list, and the list callback fills TopicCommentAdapter
 * and the count labels. Choosing a reply target in the adapter rewrites replyTypeId and mainId,
 * which the next submit uses. Orientation changes move layout weight between the side comment
 * panel and the bottom input widget.
 */
package com.sytanix.hainan.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.sytanix.hainan.CommentCallBack;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.TopicCommentAdapter;
import com.sytanix.hainan.bean.Notice;
import com.sytanix.hainan.bean.TopicCommentBean;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.present.TopicCommentPresenter;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.utils.ToastUtils;
import com.sytanix.hainan.widget.CommentTopicPopWindow;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 培训的话题讨论页面
 */
public class PadTrainingTopicActivity extends BaseActivity {
    WebView topicWebView;
    RelativeLayout backRat;

    RelativeLayout topiccommentWidgetLat;
    EditText topiccommentPadEt;

    /**
     * Topic read from the intent; it must be present, since onCreate reads its id and content
     * without a null check.
     */
    Notice data;
    private TextView topicCommentCountTv;
    private TopicCommentPresenter topicCommentPresenter;
    private RelativeLayout topicsubmitCommentRat;
    /**
     * Id the next comment is posted under: the topic id at first, then either the clicked
     * comment's id or its main comment's id once a reply target is chosen.
     */
    private String mainId;
    /**
     * Reply target sent to addDynamicComment after Integer.parseInt. "0" marks a top-level
     * comment, and only that case is held to the 200 length rule on submit.
     */
    private String replyTypeId = "0";
    /**
     * Topic id used for every comment list request; the reply listener changes mainId but never
     * this.
     */
    private String commentId;
    private LinearLayout topicCommentLat;
    private TopicCommentAdapter topicCommentAdapter;
    private RecyclerView topicpadCourseCommentRv;
    private TextView toipiccommentTotalCountPadLat;
    private ImageView topiccommectNoDataIv;
    /**
     * Page sent with list requests; the value 1 selects the AddHeaderItem path in the list
     * callback.
     */
    private int currentPage = 1;
    private CommentTopicPopWindow commentTopicPopWindow;
    private LinearLayout topicCommentPadLat;
    private SwipeRefreshLayout topicWebSrLat;
    /**
     * True while the landscape weights are applied and false after the portrait ones.
     */
    boolean isLandSpec;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_topic_pad);

        topicWebView = (WebView) findViewById(R.id.padtopicWebView);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        topiccommentPadEt = (EditText) findViewById(R.id.topiccommentPadEt);
        topicpadCourseCommentRv = (RecyclerView) findViewById(R.id.topicpadCourseCommentRv);
        topicCommentLat = (LinearLayout) findViewById(R.id.padtopicCommentLat);
        topicCommentCountTv = (TextView) findViewById(R.id.padtopicCommentCountTv);
        toipiccommentTotalCountPadLat = (TextView) findViewById(R.id.toipiccommentTotalCountPadLat);
        topiccommectNoDataIv = (ImageView) findViewById(R.id.topiccommectNoDataIv);
        topicsubmitCommentRat = (RelativeLayout) findViewById(R.id.topicsubmitCommentRat);

        // Precondition: the starting intent carries a Notice under "TOPIC", or the next use of
        // data throws.
        data = (Notice) getIntent().getSerializableExtra("TOPIC");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        topicpadCourseCommentRv.setLayoutManager(linearLayoutManager);

        topicCommentPadLat = (LinearLayout) findViewById(R.id.topicCommentPadLat);
        topicCommentAdapter = new TopicCommentAdapter(this);
        topicpadCourseCommentRv.setAdapter(topicCommentAdapter);
        topiccommentWidgetLat = (RelativeLayout) findViewById(R.id.topiccommentWidgetLat);

        // Both ids begin as the topic id, turned into text by string concatenation.
        commentId = "" + data.getId();
        mainId = commentId;

        topicWebSrLat = (SwipeRefreshLayout) findViewById(R.id.topicWebSrPadLat);
        // Pull-to-refresh is off; the layout only shows a spinner that onPageFinished clears.
        topicWebSrLat.setEnabled(false);

        topicsubmitCommentRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String content = topiccommentPadEt.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast("评论内容不能为空");
                    return;
                }

                // getLength counts a CJK ideograph as 1 and any other char as 0.5, rounded up. For
                // example, 300 ASCII letters give 150 and are refused, while 200 Chinese
                // characters pass.
                if (replyTypeId.equals("0") && getLength(content) < 200d) {
                    ToastUtil.showToast("评论不能少于200字");
                    return;
                }

                // topicCommentPresenter is assigned later in onCreate, which finishes before any
                // click can run.
                topicCommentPresenter.addDynamicComment(mainId, Integer.parseInt(replyTypeId), content);
            }
        });
        // Must run after topicCommentPadLat and topiccommentWidgetLat are looked up, because it
        // casts and edits their LinearLayout params.
        changeLayoutByConfiguration();

        topicCommentPresenter = new TopicCommentPresenter(new CommentCallBack() {
            @Override
            public void getTopicCommentListSuccess(String commentId, String totalCount,
                                                   List<TopicCommentBean> dates) {
                // Page 1 goes through AddHeaderItem with status 3. Later pages go through
                // AddFooterItem, with status 2 when the page came back empty and 3 otherwise.
                if (currentPage == 1) {

                    topicCommentAdapter.AddHeaderItem(dates);

                    topicCommentAdapter.changeMoreStatus(TopicCommentAdapter.HIDE_MORE);
                } else {

                    topicCommentAdapter.AddFooterItem(dates);

                    if (dates.size() == 0) {

                        topicCommentAdapter.changeMoreStatus(TopicCommentAdapter.NO_LOAD_MORE);
                    } else {

                        topicCommentAdapter.changeMoreStatus(TopicCommentAdapter.HIDE_MORE);
                    }
                }
                toipiccommentTotalCountPadLat.setText("全部" + totalCount + "条评论");
                topicCommentCountTv.setText(totalCount);
                // Passes one less than the adapter count, so the empty image shows when the
                // adapter reports exactly one item (1 - 1 = 0).
                setEmptyNoData(topicpadCourseCommentRv, topiccommectNoDataIv, topicCommentAdapter.getItemCount() - 1);
            }

            @Override
            public void addTopicCommentSuccess() {
                topiccommentPadEt.setText("");
                replyTypeId = "0";
                mainId = commentId;
                ToastUtils.showShortToast("评论成功!");
                // Back to page 1, so the reloaded list takes the header path and includes the new
                // comment.
                currentPage = 1;
                topicCommentPresenter.getCommentList(currentPage, commentId);
            }

            @Override
            public void addTopicCommentFailer(String info) {

            }

            @Override
            public void getTopicCommentListError() {

            }
        });

        topicCommentAdapter.setOnReplyClickListener(new TopicCommentAdapter.CommentReplyClickListener() {
            @Override
            public void clickReplyTo(TopicCommentBean topicCommentBean, boolean isSubJect) {

                // A reply to a sub-comment posts under the sub-comment's main id; a reply to a
                // main comment posts under that comment's own id.
                replyTypeId = "" + topicCommentBean.getId();//评论id
                if (isSubJect) {

                    mainId = "" + topicCommentBean.getMainId();
                } else {
                    mainId = replyTypeId;
                }
            }
        });

        // First page of comments, requested by topic id once the presenter exists.
        topicCommentPresenter.getCommentList(currentPage, commentId);
        WebSettings settings = topicWebView.getSettings();

        settings.setLoadWithOverviewMode(true);//表示加载网页的时候 自适应屏幕

        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        settings.setLoadsImagesAutomatically(true);//显示加载图片
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // The Notice content is passed to loadUrl, so it is expected to hold a page address.
        topicWebView.loadUrl(data.getContent());

        topicWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every navigation is loaded inside this WebView rather than handed to another
                // app.
                view.loadUrl(url);

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {


            }

            @Override
            public void onPageFinished(WebView view, String url) {
                topicWebSrLat.setRefreshing(false);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时取消加载
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

            }
        });

        topicCommentLat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                commentTopicPopWindow = new CommentTopicPopWindow(PadTrainingTopicActivity.this, getWindow(), "" + data.getId());
                commentTopicPopWindow.showAtLocation(topicCommentLat, Gravity.BOTTOM, 0, 0);
            }
        });
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Toggles the list and the empty-state image from the count given. Callers pass the adapter
     * count minus one.
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView noDataIv, int itemCount) {

        if (0 == itemCount) {
            recyclerView.setVisibility(View.GONE);//数据列表隐藏
            noDataIv.setVisibility(View.VISIBLE);//空数据页面显示
        } else {
            recyclerView.setVisibility(View.VISIBLE);//数据列表显示
            noDataIv.setVisibility(View.GONE);//空数据页面隐藏
        }
    }

    /**
     * Weighted length: each char matching the CJK range counts 1 and every other char counts 0.5.
     * Example: "ab中" gives 0.5 + 0.5 + 1 = 2, and "a中" gives 1.5, which rounds up to 2. An empty
     * string gives 0.
     */
    public static double getLength(String value) {
        double valueLength = 0;
        String chinese = "[\u4e00-\u9fa5]";

        for (int i = 0; i < value.length(); i++) {

            String temp = value.substring(i, i + 1);

            if (temp.matches(chinese)) {
                valueLength += 1;
            } else {
                valueLength += 0.5;
            }
        }
        // Math.ceil rounds half units up, so an odd number of non-CJK chars still adds a whole
        // unit.
        return Math.ceil(valueLength);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeLayoutByConfiguration();
    }

    /**
     * Landscape gives the comment panel weight 2 and the input widget weight 0. Portrait reverses
     * this with 0 and 1. The params are edited in place and set back so the layout is requested
     * again.
     */
    public void changeLayoutByConfiguration() {

        int orientation = getResources().getConfiguration().orientation;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topicCommentPadLat.getLayoutParams();
        LinearLayout.LayoutParams commentlayoutParams = (LinearLayout.LayoutParams) topiccommentWidgetLat.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.weight = 2;
            commentlayoutParams.weight = 0;
            topiccommentWidgetLat.setLayoutParams(commentlayoutParams);
            topicCommentPadLat.setLayoutParams(layoutParams);
            isLandSpec = true;
            // The comment popup is dismissed on the switch to landscape.
            if (commentTopicPopWindow != null && commentTopicPopWindow.isShowing()) {
                commentTopicPopWindow.dismiss();
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.weight = 0;
            topicCommentPadLat.setLayoutParams(layoutParams);
            commentlayoutParams.weight = 1;
            topiccommentWidgetLat.setLayoutParams(commentlayoutParams);
            isLandSpec = false;
        }
    }

    /**
     * Waits 10 ms on a Timer thread, then toggles the soft keyboard only when the input method is
     * not already active for v.
     */
    public void TimerShowKeyboard(final View v) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager m = (InputMethodManager) v.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (!m.isActive(v)) {
                    m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }, 10);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, so returning to the screen refreshes the comment total.
        getCommentList("" + data.getId()); //获取评论列表
    }

    /**
     * Fetches only the comment total for the topic id. It posts MainId with the newest-first sort
     * and 10 rows, and the login sign goes in the ASPXAUTH header.
     */
    public void getCommentList(String id) {
        //获得培训话题的评论总数
        Map<String, String> params = new HashMap<>();
        params.put("MainId", id);
        params.put("Sort", "CreateDate");
        params.put("Order", "desc");
        params.put("Rows", "10");

        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", "" + User.getInstance().getSign());

        OkHttpUtil okHttpUtil = OkHttpUtil.Builder().build(PadTrainingTopicActivity.this);
        HttpInfo build = HttpInfo.Builder()
                .setUrl("https://www.training-portal.example/api/mobile/TrainingTopicDiscussList?")
                .addHeads(heads)
                .addParams(params)
                .build();
        okHttpUtil.doPostAsync(build, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                String retDetail = info.getRetDetail();
                Log.e("getCommentList", retDetail);
                JSONObject jsonObject = new JSONObject(retDetail);
                // A response without a "Data" object makes getJSONObject throw, so the label keeps
                // its old text.
                JSONObject jsonObject1 = jsonObject.getJSONObject("Data");
                // optString leaves the label empty instead of failing when TotalCount is absent.
                String TotalCount = jsonObject1.optString("TotalCount", "");
                topicCommentCountTv.setText(TotalCount);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (commentTopicPopWindow != null) {
            // The popup is created on first tap only, so it may still be null here.
            commentTopicPopWindow.destroy();
        }
    }
}
