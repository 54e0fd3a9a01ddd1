/*
 * Displays one training topic by loading the Notice's content field as a URL into a WebView, and
 * shows how many discussion comments the topic has. onCreate reads the Notice from the TOPIC
 * extra, configures the WebView and wires the comment and back buttons. onStart then calls
 * getCommentList each time the screen becomes visible, so the count refreshes after returning from
 * elsewhere. The Notice id, turned into a string, ties the page to both the comment popup and the
 * count request.
 */
package com.sytanix.hainan.activity;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.Notice;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.widget.CommentTopicPopWindow;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 专题讨论
 */
public class TrainingTopicActivity extends BaseActivity {
    RelativeLayout backRat;
    WebView topicWebView;
    Notice data;
    private LinearLayout topicCommentLat;
    private TextView topicCommentCountTv;
    private CommentTopicPopWindow commentTopicPopWindow;
    private SwipeRefreshLayout topicWebSrLat;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);
        topicWebView = (WebView) findViewById(R.id.topicWebView);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        topicCommentLat = (LinearLayout) findViewById(R.id.topicCommentLat);
        topicCommentCountTv = (TextView) findViewById(R.id.topicCommentCountTv);
        data = (Notice) getIntent().getSerializableExtra("TOPIC");
        topicWebSrLat = (SwipeRefreshLayout) findViewById(R.id.topicWebSrLat);
        // The swipe gesture is turned off; onPageFinished still clears the layout's refreshing
        // state.
        topicWebSrLat.setEnabled(false);
        WebSettings webSettings = topicWebView.getSettings();
        // Overview mode fits wide pages to the screen width. Pinch zoom stays available while the
        // on-screen zoom buttons are hidden.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // getContent is passed to loadUrl, so it must hold an address rather than HTML markup.
        topicWebView.loadUrl(this.data.getContent());
        topicWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this same WebView instead of being handed to another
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
                // 证书无效时拒绝加载
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
        topicCommentLat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is built on every tap, bound to this topic's id and the activity
                // window.
                commentTopicPopWindow = new CommentTopicPopWindow(TrainingTopicActivity.this, TrainingTopicActivity.this.getWindow(), data.getId() + "");
                commentTopicPopWindow.showAtLocation(topicCommentLat, Gravity.BOTTOM, 0, 0);
            }
        });
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrainingTopicActivity.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refetched on each start, so the count shown includes comments posted while the screen
        // was away.
        getCommentList(data.getId() + "");
    }

    /**
     * 获取评论列表
     *
     * @param id
     */
    public void getCommentList(String id) {
        // Asks for the topic's discussion, newest first and 10 rows; only the total count from the
        // reply is used.
        Map<String, String> params = new HashMap<>();
        params.put("MainId", id);
        params.put("Sort", "CreateDate");
        params.put("Order", "desc");
        params.put("Rows", "10");
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        OkHttpUtil.Builder().build(this).doPostAsync(HttpInfo.Builder().setUrl("https://www.training-center.example/api/mobile/TrainingTopicDiscussList?").addHeads(heads).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                String result = info.getRetDetail();
                Log.e("getCommentList", result);
                JSONObject jb = new JSONObject(result);
                JSONObject jsonObject = jb.getJSONObject("Data");
                // A missing TotalCount yields an empty label rather than an exception.
                String totalCount = jsonObject.optString("TotalCount", "");
                topicCommentCountTv.setText(totalCount);
            }

            // Failures are ignored, leaving the previous count text in place.
            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });
    }
}
