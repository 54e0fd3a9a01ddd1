/*
 * Shows one fixed notice page in a WebView. onCreate binds the views, configures the WebView, sets
 * a fixed header title and then calls getNoticeInfo. getNoticeInfo fetches the notice
 * asynchronously through OkHttpUtil. On success the callback decodes the HTML entities in the
 * reply, puts non-breaking spaces before a set of known headings and opening phrases as
 * indentation, and loads the result into the WebView as UTF-8 HTML.
 */
package com.sytanix.hainan.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.sytanix.hainan.R;

import java.io.IOException;

public class ContentActivity extends BaseActivity {
	WebView webView;
	TextView title;
	SwipeRefreshLayout webSrLat;
	TextView webTitleTv;
	RelativeLayout backRat;
	Button infodetail_ClickCount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_infodetail);
		webView = (WebView)findViewById(R.id.webView);
		backRat = (RelativeLayout)findViewById(R.id.backRat);
		webSrLat = (SwipeRefreshLayout)findViewById(R.id.webSrLat);
		webTitleTv = (TextView)findViewById(R.id.webTitleTv);
		title = (TextView)findViewById(R.id.webTitleTv);
		// With refresh disabled the user cannot pull down to reload the notice, so the one request
		// made in onCreate is the only load.
		webSrLat.setEnabled(false);//不可下拉刷新
		webSrLat.setColorSchemeColors(Color.RED);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        //是否使用特殊标签
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
		
		webView.getSettings().setTextSize( WebSettings.TextSize.LARGEST);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		infodetail_ClickCount =(Button)findViewById(R.id.infodetail_ClickCount);	
		// This screen shows no click count, so the button is removed from layout.
		infodetail_ClickCount.setVisibility(View.GONE);
		webTitleTv.setText("智能导学系统简介");
		getNoticeInfo();

		backRat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * The URL names one fixed notice id, so every visit shows the same document, and the WebView
	 * is filled only from the success callback.
	 */
	public void getNoticeInfo(){
		String url = "https://www.portal.example/ipad/default.aspx?method=getNoticeInfoContent&Noticeid=44";
		OkHttpUtil httpUtil = OkHttpUtil.Builder().build(this);
		HttpInfo httpInfo = HttpInfo.Builder().setUrl(url).build();
		httpUtil.doGetAsync(httpInfo, new Callback() {
			@Override
			public void onSuccess(HttpInfo info) throws Exception {
				String retDetail = info.getRetDetail();
				// Turn the entity-escaped HTML in the reply back into markup. "&amp;" is decoded
				// after "&lt;" and "&gt;", so "&amp;lt;" becomes the text "&lt;" and not "<". A
				// quote becomes a bare quote.
				String content = retDetail.replace("&lt;","<")
									.replace("&quot;","\"")
									.replace("&gt;",">")
									.replace("&amp;","&")
									.replace("&nbsp;"," ");
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDefaultTextEncodingName("utf-8");
				// This check only writes a log line. The replacements below run whether or not the
				// marker is present.
				if(content.contains("《")){
					Log.i("IntelligenceActivity","have 《");
				}
				// 给各段标题及首句加缩进
				content  = content.replace("《","&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;《");
				content  = content.replace("一、组织推送","&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;一、组织推送");
				content  = content.replace("根据组织需求向学员定向推送特定课程","&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;根据组织需求向学员定向推送特定课程");
				content  = content.replace("二、岗位推送","&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;二、岗位推送");
				content  = content.replace("根据学员岗位特点","&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;根据学员岗位特点");
				content  = content.replace("三、意向推送","&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;三、意向推送");
				content  = content.replace("根据学员问卷调查的","&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;根据学员问卷调查的");
				content  = content.replace("四、行为推送","&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;四、行为推送");
				content  = content.replace("根据学员学习记录","&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;根据学员学习记录");
				// The base URL is null, so relative links in the notice have nothing to resolve
				// against. The content is passed as text/html in utf-8.
				webView.loadDataWithBaseURL(null, content,"text/html","utf-8",null);
			}

			@Override
			public void onFailure(HttpInfo info) throws IOException {
			}
		});
	}
}
