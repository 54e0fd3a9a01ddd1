package com.sytanix.hainan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovio.base.BaseActivity;
import com.sytanix.hainan.R;

/**
 * The detail page of an article or a notice, shown in a WebView.
 * <p>
 * Callers name the extras in two spellings: "URL"/"Title" (HomeFragment, PadNoticeFragment and
 * the article, notice and message adapters) and "url"/"title" (PadHomeFragment,
 * PxDetailActivity, PadPxDetailPopupWindow, RollPagerAdapter). Both are read. The article list
 * also sends "ClickCount" as text; it is shown in the title bar when given.
 */
public class InfoDetailActivity extends BaseActivity {
    WebView webView;
    RelativeLayout backRat;
    TextView webTitleTv;
    TextView clickCountTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_detail);
        webView = (WebView) findViewById(R.id.infoDetailWv);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        webTitleTv = (TextView) findViewById(R.id.webTitleTv);
        clickCountTv = (TextView) findViewById(R.id.infoDetailClickCountTv);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient());

        Intent intent = getIntent();
        String url = intent.getStringExtra("URL");
        if (url == null) {
            url = intent.getStringExtra("url");
        }
        String title = intent.getStringExtra("Title");
        if (title == null) {
            title = intent.getStringExtra("title");
        }
        webTitleTv.setText(title);
        String clickCount = intent.getStringExtra("ClickCount");
        if (!TextUtils.isEmpty(clickCount)) {
            clickCountTv.setText(getString(R.string.screen_click_count, clickCount));
            clickCountTv.setVisibility(View.VISIBLE);
        }
        if (url != null) {
            webView.loadUrl(url);
        }

        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** The back key goes back in the page history first, then leaves the screen. */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
