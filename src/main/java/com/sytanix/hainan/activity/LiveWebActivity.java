/*
 * Shows a live broadcast page in a WebView and, for live sessions that are not replays, prompts
 * the user to sign in during the time windows passed in the intent. onCreate reads the URL, title,
 * replay flag and window list from the intent, sets up and loads the WebView, and starts a
 * one-second Timer. The timer's task decides when to post show or dismiss messages to handleTime
 * on the UI thread. Pressing the dialog's button sends a POST through OkHttpUtil, and a failed
 * request unmarks the entry so the prompt can come back. Fullscreen page video goes through
 * showCustomView and hideCustomView, which share mCustomView, mFullScreenContainer and
 * mCustomViewCallback, and the back key also closes that view.
 */
package com.sytanix.hainan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.Loading.TipDialog;
import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.HttpResult;
import com.sytanix.hainan.bean.LiveSignInList;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.TimeUtil;
import com.sytanix.hainan.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/** 直播详情 */
public class LiveWebActivity extends BaseActivity{
	WebView webView;

	/**
	 * Fills the parent in both directions; it is reused for the video loading view, the fullscreen
	 * holder and the video view inside that holder.
	 */
	protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	/* 播放网络视频 */
	private WebChromeClient.CustomViewCallback mCustomViewCallback;
	private FrameLayout mFullScreenContainer;
	/**
	 * Non-null exactly while a page video is shown fullscreen; showCustomView and hideCustomView
	 * check it to ignore repeated calls, and onKeyDown checks it to close the video before
	 * finishing.
	 */
	private View mCustomView;
	/**
	 * Time of the last back press in ms; it starts at 0, so the first press never counts as a
	 * double press.
	 */
	private long mOldTime;
	RelativeLayout backRat;
	TextView title;
	String url;
	Button infodetail_ClickCount;
	TipDialog tipDialog;
    /**
     * Read from the intent with default 0; only 0 starts the sign-in timer, so any other value
     * shows the page with no prompts.
     */
    int replay;
    /**
     * Replaced in onCreate by the intent's serialized list, which is null if the extra is absent;
     * the timer task and the failure callback change its entries' sign flags in place.
     */
    List<LiveSignInList> liveSignInList=new ArrayList<>();
    Timer timer;
    /**
     * Position of the entry that last raised the prompt; the task uses it to decide on a dismiss,
     * and onFailure uses it to unmark that entry.
     */
    int index=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		webView = (WebView) findViewById(R.id.webViewCommon);
		backRat = (RelativeLayout) findViewById(R.id.backRat);
		title = (TextView) findViewById(R.id.webTitleTv);


		WebSettings webSettings = webView.getSettings();
		webSettings.setLoadWithOverviewMode(true);//设置webView缩小了显示，点击浏览时最好让它占满整个屏幕。 
		webSettings.setBuiltInZoomControls(true);//设置支持缩放
		webSettings.setDisplayZoomControls(false);//不显示webview缩放按钮
		webSettings.setLoadsImagesAutomatically(true);//最好用自动加载，不然进去会是空白的
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
		webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
		webSettings.setAllowFileAccess(true);
		webSettings.setAppCacheEnabled(true);

		// The dialog can't be closed by touching outside it or by pressing back, and it shows no
		// second button, so the sign-in button is the only way to close it.
		tipDialog=new TipDialog.Builder(this).setYesClickListener(yesClickListener).
				setCancelOutside(false).setCancelable(false).setStrContent("该签到啦!")
				.setStrTitle("温馨提示").setStrYes("签到").setNO_STR_VISIBLE(View.GONE).create();

		webSettings.setJavaScriptEnabled(true);

		infodetail_ClickCount=(Button)findViewById(R.id.infodetail_ClickCount);
		Intent intent=getIntent();
		if(intent!=null){
			url = intent.getStringExtra("URL");
			String titl = intent.getStringExtra("Title");
			replay=intent.getIntExtra("replay",0);
			 // The extra must hold a serialized List of LiveSignInList for this cast to succeed at
			 // use.
			 liveSignInList= (List<com.sytanix.hainan.bean.LiveSignInList>) intent.getSerializableExtra("LiveSignInList");
			title.setText(titl);
		}

		webView.loadUrl(url);

		Log.e("sx","url==="+url);

		// Set after loadUrl has already been called; because shouldOverrideUrlLoading returns true
		// after loading the link itself, every link the page opens stays in this same WebView.
		webView.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 如果在当前WebView内打开网页，则重写shouldOverrideUrlLoading()方法
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
			};

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
			};

			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);

			}
			public void onReceivedSslError(final WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}

		});

		/**
		 * 开启轮询计时器
		 *
		 */
		if (replay==0) {
			timer = new Timer();
			// The first run comes after one second, then one runs every second until onDestroy
			// cancels the timer.
			timer.schedule(task, 1000, 1000);
		}

		backRat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			@Nullable
			public View getVideoLoadingProgressView() {// 获取加载视频时ProgressView
				// An empty full-screen layout stands in as the placeholder while a video loads.
				FrameLayout frameLayout = new FrameLayout(LiveWebActivity.this);
				frameLayout.setLayoutParams(COVER_SCREEN_PARAMS);
				return frameLayout;
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				showCustomView(view, callback);
			}

			@Override
			public void onHideCustomView() {
				hideCustomView();
			}
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		// ignore the request if a custom view is already shown
		if (mCustomView != null) {
			return;
		}

		// The holder is added over the whole decor view so it covers the title bar and the
		// WebView. The callback is kept so hideCustomView can tell the WebView that the view has
		// closed.
		FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
		mFullScreenContainer = new FullscreenHolder(LiveWebActivity.this);
		mFullScreenContainer.addView(view, COVER_SCREEN_PARAMS);
		decorView.addView(mFullScreenContainer, COVER_SCREEN_PARAMS);
		mCustomView = view;
		mCustomViewCallback = callback;

		// 横屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Landscape is requested first and then the status bar is hidden; hideCustomView reverses
		// both steps.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	private void hideCustomView() {
		if (mCustomView == null) {
			return;
		}
		FrameLayout decorView = (FrameLayout) getWindow().getDecorView();
		decorView.removeView(mFullScreenContainer);
		mFullScreenContainer = null;
		// The container is removed before the WebView is told the custom view is hidden.
		// mCustomView is cleared after that, so a second call returns early.
		mCustomViewCallback.onCustomViewHidden();
		webView.setVisibility(View.VISIBLE);
		mCustomView = null;
		// 竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clearing the bit in the window attributes and setting them back brings the status bar
		// back; FLAG_LAYOUT_NO_LIMITS is cleared as well.
		attrs.flags &=~ WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	/**
	 * Black backdrop for a fullscreen video; because it claims every touch, taps the video view
	 * does not take never reach the page beneath.
	 */
	static class FullscreenHolder extends FrameLayout {
		public FullscreenHolder(Context ctx) {
			super(ctx);
			setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
		}

		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			return true;
		}
	}
	/**
	 * Created as a field while the activity is constructed on the main thread, so its messages run
	 * there. Message 0 shows the prompt if hidden, message 1 hides it if shown, and either is
	 * ignored when the dialog is already in that state.
	 */
	private Handler handleTime=new Handler (){
		@Override
		public void handleMessage (Message msg){

			switch (msg.what) {
				case 0:
					if (tipDialog!=null){
						if (!tipDialog.isShowing()){
							tipDialog.show();
						}
					}
					break;
				case 1:
					if (tipDialog!=null){
						if (tipDialog.isShowing()){
							tipDialog.dismiss();
						}
					}
					break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Cancelling stops any later runs of the task, so no new message is posted to handleTime
		// once the activity is gone; a run already in progress can still finish.
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}

	}
	/**
	 * Runs once a second on the Timer thread, never on the UI thread, so the dialog is only
	 * touched through handleTime. It walks the entries in order and stops at the first unsigned
	 * entry whose compareExamTime result is 1; that entry is marked signed before the prompt is
	 * posted, so each entry prompts once unless its sign-in request fails. A null list from the
	 * intent makes size() throw here.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			// Example: entry 0 is signed, its result is not 1 and index is 0, while entry 1 is
			// unsigned with result 1. Step 0 posts a dismiss; step 1 marks entry 1 signed, posts a
			// show, sets index to 1 and stops the loop.
			for (int i = 0; i <liveSignInList.size() ; i++) {
				String begin=liveSignInList.get(i).getBegin();
				String end=liveSignInList.get(i).getEnd();

				int type= TimeUtil.compareExamTime(begin,end,"yyyy-MM-dd HH:mm:ss");

				Log.e("sx","liveSignInList.size()=="+liveSignInList.size());
				Log.e("sx","签到时间=="+begin+"  结束时间=="+end+"  时间=="+type);

				if (liveSignInList.get(i).isSign()){
					if (type!=1){
						if (index==i){
							handleTime.sendEmptyMessage(1);
						}
					}
				}else {
					if (type==1){
						if (!liveSignInList.get(i).isSign()){
							liveSignInList.get(i).setSign(true);
							handleTime.sendEmptyMessage(0);
							index=i;
						}
						break;
					}
				}

			}

		}};
	/**
	 * Closes the prompt and sends a sign-in with the live id of list entry 0.
	 */
	View.OnClickListener yesClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			tipDialog.dismiss();
			Log.e("sx","签到id=="+liveSignInList.get(0).getLiveId());
			LiveSignIn(liveSignInList.get(0).getLiveId()+"");

		}
	};

	/**
	 * Posts the live id with IsOnlineLive set to true and sends the user's stored sign value as
	 * the ASPXAUTH header. The outcome arrives through the Callback, not as a return value.
	 */
	public void LiveSignIn(String LiveId) {
		Map<String, String> params = new HashMap<>();
		params.put("LiveId", LiveId);
		params.put("IsOnlineLive", "true");
		Map<String, String> heads = new HashMap<>();
		heads.put("ASPXAUTH", User.getInstance().getSign()+"");
		OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder().addHeads(heads).setUrl("https://www.training-portal.example/api/mobile/LiveSignIn?").addParams(params).setRequestType(HttpInfo.POST).build(), new Callback() {
			@Override
			public void onFailure(HttpInfo info) throws IOException {
				ToastUtil.showToast(info.getRetDetail());
				// The sign-in did not reach the server: the entry that prompted is unsigned
				// again, so the prompt comes back while its window is open.
				liveSignInList.get(index).setSign(false);
			}

			@Override
			public void onSuccess(HttpInfo info) throws IOException, Exception {
				// The response body is parsed as an HttpResult. Type 401 opens the logged-out
				// dialog, and every other type shows the server's message as a toast.
				HttpResult res = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
				if (401 == res.getType()) {
					DialogShowUtils.showLoginOutDialog(LiveWebActivity.this);
				} else if (res.getType() == 1) {
					ToastUtil.showToast(res.getMessage());
				} else {
					ToastUtil.showToast(res.getMessage());
				}
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 1500 ms clear history and reload the start URL;
		// otherwise the page goes back, then a fullscreen video is closed, and only then the
		// activity finishes. mOldTime is updated on every press, so the third quick press reloads
		// again.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long newTime = System.currentTimeMillis();
			// Example: presses at 10000 and 11200 ms are 1200 apart, which is under 1500, so the
			// second press reloads the start URL.
			if (newTime - mOldTime < 1500) {
				webView.clearHistory();
				webView.loadUrl(url);
			} else if(webView.canGoBack()){
				webView.goBack();
			} else {
				if (mCustomView != null){
					hideCustomView();
				} else {
					finish();
				}
			}
			mOldTime = newTime;
			return true;
		}
		// Keys other than back keep their default handling.
		return super.onKeyDown(keyCode, event);
	}


}
