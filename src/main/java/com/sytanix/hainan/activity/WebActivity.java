package com.sytanix.hainan.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovio.base.BaseActivity;
import com.sytanix.hainan.R;

/**
 * A web page in the app: the extra "Title" goes in the title bar and the extra "URL" is loaded in
 * the WebView, with JavaScript on. Links open in the same WebView.
 */
public class WebActivity extends BaseActivity {
    WebView webView;
    RelativeLayout backRat;
    TextView webTitleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        webView = (WebView) findViewById(R.id.webPageWv);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        webTitleTv = (TextView) findViewById(R.id.webTitleTv);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.setWebViewClient(new WebViewClient());

        webTitleTv.setText(extra("Title"));
        String url = extra("URL");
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

    protected String extra(String name) {
        return getIntent().getStringExtra(name);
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
