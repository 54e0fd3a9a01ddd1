/*
 * Shows a web page in a WebView, with the URL taken from the H5PageUrl intent extra, and lets the
 * page close the screen through a JavaScript bridge. initViews finds the views and applies the
 * WebView settings and clients before initData loads the URL, so the first load already uses them.
 * The progress bar follows load progress. Links with schemes other than http and https go to other
 * apps, and the back key steps back through page history before finishing the activity. onDestroy
 * clears the WebView cache and destroys it.
 */
package com.sytanix.hainan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.minovio.base.BaseActivity;
import com.sytanix.hainan.R;

public class H5blendActivity extends BaseActivity {
    private ProgressBar webAppPb ;
    private WebView webAppWebView;
    /**
     * When true, the next history update clears the WebView's back history once and resets the
     * flag to false.
     */
    private boolean IS_NEED_CLEAR = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5blend);
        initViews();
        initData();
    }
    private void initData() {
        String url = getIntent().getStringExtra("H5PageUrl");
        Log.e("zjn","url = "+url);
        webAppWebView.loadUrl(url);
    }
    @SuppressLint("WrongViewCast")
    public void initViews(){
        webAppWebView = (WebView)findViewById(R.id.blendWebView);
        webAppPb = (ProgressBar)findViewById(R.id.blendAppPb);
        initWebSettings();
    }




    @SuppressLint("JavascriptInterface")
    public void initWebSettings(){
        WebSettings webSettings = webAppWebView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8"); //设置编码格式
        // LOAD_NO_CACHE sends page loads to the network rather than the HTTP cache, while DOM
        // storage and the app cache in the app's cache directory stay enabled.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024); // 缓存最多可以有8M
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true); // 可以读取文件缓存(manifest生效)
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
        webSettings.setJavaScriptEnabled(true);	// 支持js


        webAppWebView.requestFocusFromTouch();

        // The activity itself is the object named hngb in page JavaScript; on API 17 and above
        // only methods marked @JavascriptInterface, here closePage, can be called from the page.
        webAppWebView.addJavascriptInterface(this, "hngb");

        //通过复写这个方法进行跳转页面
        webAppWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // On Android 8.0 and above, http and https links return false so the WebView loads
                // them itself; on older versions they fall through to view.loadUrl below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && (url.startsWith("http://") || url.startsWith("https://"))) {
                    return false;
                }
                try {
                    // Any other scheme, for example tel: or mailto:, is sent out as an ACTION_VIEW
                    // intent; if no app can take it, startActivity throws and the link is
                    // swallowed by returning true.
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        Intent intent = new Intent("android.intent.action.VIEW",
                                Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }
                view.loadUrl(url);
                return true;
            }

            //开始加载网页时要做的工作
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown when a load starts and hidden in onPageFinished; onProgressChanged fills
                // it in between.
                webAppPb.setVisibility(View.VISIBLE);
            }

            //加载完成时要做的工作
            @Override
            public void onPageFinished(WebView view, String url) {
                webAppPb.setVisibility(View.GONE);
                view.getTitle();
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                //需要时清除历史记录
                if (IS_NEED_CLEAR) {
                    IS_NEED_CLEAR = false;
                    view.clearHistory();
                }
            }
        });

        //通过复写这个方法进度条显示
        webAppWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress is a percentage from 0 to 100.
                webAppPb.setProgress(newProgress);
            }
        });

        webAppWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_DOWN of the back key is handled and consumed; its ACTION_UP and
                // all other keys return false and go on to normal handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    //点击返回按钮的时候判断有没有上一页
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // With no earlier page to go back to, back finishes the activity.
                        if (webAppWebView.canGoBack())
                            webAppWebView.goBack();
                        else
                            H5blendActivity.this.finish();
                        return true;
                    }
                }
                return false;
            }
        });
    }


    /**
     * Called by page JavaScript as hngb.closePage(); the bridge runs it on a WebView background
     * thread, and finish is called from there.
     */
    @JavascriptInterface
    public void closePage(){
        Log.e("closePage", "closePage");
        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Covers back presses that the WebView's key listener does not see, such as when the
        // WebView lacks focus: it goes back in history if it can, and otherwise default handling
        // closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webAppWebView.canGoBack()) {
            webAppWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clearCache(true) also deletes the disk cache files; destroy comes last because the
        // WebView must not be used after it.
        if(webAppWebView != null){
            webAppWebView.clearCache(true);
            webAppWebView.destroy();
        }
    }
}
