/*
 * Plays a course page in a WebView and reports watch progress for the CourseId extra while it is
 * open. One Timer reports a minute mark every 60 seconds through uploadTimeNode using the shared
 * minute counter. A second Timer fires every five minutes and posts a message to the main-thread
 * handler, which stops the upload timer and shows a "continue" dialog until it is dismissed. A
 * loaded URL containing "back", a call to back() from page script, or a Type "0" answer from
 * GetCourseDetail closes the activity, and onDestroy cancels both timers.
 */
package com.sytanix.hainan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.utils.ToastUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayH5Activity extends BaseActivity {
    private WebView mWebView = null;
    /**
     * Minutes reported so far, minus one; starting at -1 makes the first tick yield 0, whose node
     * "000000" is not uploaded. It is written from Timer threads.
     */
    private int minute = -1;
    private Timer timer, reminderTimer;
    private String courseId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_h5);
        timer = new Timer();
        reminderTimer = new Timer();
        // Delay 0 and period 60000 ms: the first tick runs at once, then once a minute.
        timer.schedule(new RequestTimerTask(), 0, 60000);
        // First reminder after 300000 ms (five minutes), then every five minutes.
        reminderTimer.schedule(h5task, 300000, 300000);// 多久执行
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        courseId = intent.getStringExtra("CourseId");
        GetCourseDetail(courseId);
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.requestFocus();
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Pages that declare no charset are decoded as GBK.
        settings.setDefaultTextEncodingName("gbk");
        // A fixed desktop Safari user agent replaces the WebView default for every request.
        mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10_6_4; zh-tw) AppleWebKit/533.16 (KHTML, like Gecko) Version/5.0 Safari/533.16");
        mWebView.setWebChromeClient(new WebChromeClient());
        // Exposes this activity's @JavascriptInterface methods, here only back(), to page script
        // under the name "montauk".
        mWebView.addJavascriptInterface(this, "montauk");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.e("----------------------", url);
                // Any URL containing "back" anywhere ends the activity; every other URL is loaded
                // in this same WebView, and returning true stops the WebView's own handling
                // because the load is done here.
                if (!url.contains("back")) {
                    view.loadUrl(url);
                } else {
                    finish();
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A finished page whose URL contains "back" also closes the activity, covering
                // loads not routed through shouldOverrideUrlLoading.
                if (url.contains("back")) finish();
            }
        });
        // The starting URL follows the same "back" rule before anything is loaded.
        if (!url.contains("back")) {
            mWebView.loadUrl(url);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Both timers are cancelled so no upload or reminder runs after the activity is gone; a
        // cancelled Timer cannot be scheduled again, so the fields are cleared.
        super.onDestroy();
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (h5task != null) {
            h5task.cancel();
            h5task = null;
        }
        if (reminderTimer != null) {
            reminderTimer.cancel();
            reminderTimer.purge();
            reminderTimer = null;
        }
    }

    /**
     * Message code that h5task sends and videoHandler matches.
     */
    private final int MP4_VIDEO_REMINDER = 2000;
    /**
     * Same steps as RequestTimerTask; onDestroy cancels it along with the timers.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            minute = minute + 1;
            String nodetime = String.format("%02d%02d00", minute / 60, minute % 60);
            LogUtils.e("task_ipload");
            uploadTimeNode(nodetime, courseId);
        }
    };
    /**
     * Runs on the reminder Timer's background thread, so it only posts a message and leaves the
     * dialog to the handler.
     */
    TimerTask h5task = new TimerTask() {
        @Override
        public void run() {
            videoHandler.sendEmptyMessage(MP4_VIDEO_REMINDER);
        }
    };
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can show dialogs.
     */
    private Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MP4_VIDEO_REMINDER) {
                // Uploads pause while the dialog is up; the minute counter does not advance during
                // the pause.
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
                AlertDialog dialog = new AlertDialog.Builder(PlayH5Activity.this).create();// 创建对象
                // 点击空白处，弹窗消失
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                Window window = dialog.getWindow();
                window.setContentView(R.layout.dialog_playnextnode);// 填充dialog弹出框展示的内容布局
                Button btn_confim = (Button) window.findViewById(R.id.btn_confim);
                TextView dialog_content = (TextView) window.findViewById(R.id.dialog_content);//textView提示文字布局
                dialog_content.setText("继续播放");
                btn_confim.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Any dismissal, by the button or a touch outside, starts a fresh Timer, since a
                // cancelled one cannot be reused; its first tick runs at once and continues from
                // the current minute.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = new Timer();
                        timer.schedule(new RequestTimerTask(), 0, 60000);
                    }
                });
            }
        }
    };

    /**
     *TimerTask 类的使用方法是构造一个子类继承自 TimerTask
     */
    class RequestTimerTask extends TimerTask{
        @Override
        public void run() {
            // Each tick advances the shared counter by one minute before reporting it.
            minute = minute + 1;
            // Builds an hours-minutes-seconds node with seconds fixed at 00, e.g. minute 75 gives
            // 75 / 60 = 1 and 75 % 60 = 15, so "011500".
            String nodetime = String.format("%02d%02d00", minute / 60, minute % 60);
            LogUtils.e("task_ipload");
            uploadTimeNode(nodetime, courseId);
        }
    };

    /**
     * The dialog cannot be closed by the back key or an outside touch; only its OK button closes
     * it.
     */
    private void reminderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("友情提示:")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage("本课程须观看满7分钟!").
                setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Called from page script as montauk.back(); it closes the activity.
     */
    @JavascriptInterface
    public void back() {
        LogUtils.e("dddddddddd", "我点我点");
        finish();
    }


    public void uploadTimeNode(String timenode, String courseId) {
        LogUtils.e("uploadTimeNode", timenode);
        // Minute zero is never sent, so the first upload is "000100".
        if(timenode.equals("000000")) return;
        Map<String, String> params = new HashMap<String, String>();
        params.put("TimeNode", timenode);
        params.put("CourseId", courseId);
        Map<String, String> heads = new HashMap<String, String>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        // Sent as POST with TimeNode and CourseId as parameters and the user's sign in ASPXAUTH.
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder().setUrl("https://www.training-portal.example/api/mobile/UploadTimeNode?").addParams(params).addHeads(heads).setRequestType(HttpInfo.POST).build(), new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                String content = info.getRetDetail();
                // A failure only shows a toast and logs; the minute counter is not rolled back, so
                // that node is not sent again.
                ToastUtil.showToast("进度提交失败");
                LogUtils.e("uploadTimeNode", content);
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException, JSONException {
                String content = info.getRetDetail();
                JSONObject obj = new JSONObject(content);
                String type = obj.optString("Type");
                // Type "1" counts as success; of the other values only "401" opens the logout
                // dialog, and the rest are only logged.
                if (!"1".equals(type)) {
                    if ("401".equals(type)) {
                        DialogShowUtils.showLoginOutDialog(PlayH5Activity.this);
                    }
                }
                LogUtils.e("uploadTimeNode", content);
            }
        });
    }

    /**
     * 根据Id请求课程详情
     */
    public void GetCourseDetail(String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Id", id);
        Map<String, String> heads = new HashMap<String, String>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        OkHttpUtil.Builder().build(this).doAsync(HttpInfo.Builder().setUrl("https://www.training-portal.example/api/mobile/GetCourseDetail?").addParams(params).addHeads(heads).setRequestType(HttpInfo.POST).build(), new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                String content = info.getRetDetail();
                LogUtils.e("GetCourseDetail", content);
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException, JSONException {
                String content = info.getRetDetail();
                JSONObject obj = new JSONObject(content);
                String type = obj.optString("Type");
                // Message is read with getString, so a response without it throws JSONException
                // before Type is checked.
                String message=obj.getString("Message");
                if ("401".equals(type)) {
                    DialogShowUtils.showLoginOutDialog(PlayH5Activity.this);
                } else {
                    // Type "0" shows the server's message and closes the player; other types
                    // besides 401 leave it open.
                    if("0".equals(type)){
                        ToastUtils.showShortToast(message);
                        finish();
                    }
                }
                LogUtils.e("GetCourseDetail", content);
            }
        });
    }

    /**
     * Same non-cancellable, OK-only dialog as reminderDialog, with a message that the video has
     * been watched for seven minutes.
     */
    private void showFinishDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("友情提示:")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage("该视频已观看满7分钟.").
                setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
