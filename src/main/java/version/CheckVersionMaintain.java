/*
 * Checks a remote notice file on a background thread and, on the UI thread, shows a blocking
 * dialog that either exits the app or leads to an update. startCheck runs down_file, which reads
 * the whole response and passes the trimmed text to sendMsg. sendMsg posts that text to handler,
 * which parses it as UpdataBean and may show tipDialog. The dialog's buttons share state through
 * maintain, downUrl, OnlineUpdate and installAppPath. The no button either starts a download or
 * opens a browser. The download callback drives a progress dialog and stores the finished path,
 * and the yes button installs that file or exits.
 */
package version;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.minovio.OkHttpUtil;
import com.minovio.base.ViewManager;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.AppConstants;
import com.sytanix.hainan.Loading.TipDialog;
import com.sytanix.hainan.R;
import com.sytanix.hainan.apkupdate.InstallUtils;
import com.sytanix.hainan.apkupdate.MNUpdateApkFileProvider;
import com.sytanix.hainan.apkupdate.MNUtils;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class CheckVersionMaintain {
    private Context context;
    private String downUrl = "";
    private TipDialog tipDialog;
    /**
     * When true, the yes button only exits the app; handler sets it once the notice asks for it.
     */
    private boolean maintain = false;
    /**
     * Filled by downloadCallBack.onComplete; yesClick closes the app while it is still empty.
     */
    private String installAppPath = "";
    private Button upLoad_btn;
    private TextView upLoad_message;
    private ProgressBar myProgress;
    /**
     * Built fresh by each showWaitDialog call; onComplete checks it for null before dismissing it.
     */
    AlertDialog upAlertDialog;
    private boolean OnlineUpdate;//为true时应用内下载安装包，否则用浏览器打开下载地址

    public CheckVersionMaintain(Context context) {
        this.context = context;
        // One shared dialog is reconfigured by handler and onComplete; turning off cancel and
        // outside taps leaves its buttons as the only way to close it.
        tipDialog = new TipDialog.Builder(context)
                .setNoClickListener(noClick)
                .setYesClickListener(yesClick)
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
    }


    public void startCheck() {

        // Network access must stay off the UI thread, so the read runs on a plain thread and
        // reports back only through handler.
        new Thread() {
            public void run() {
                try {

                    down_file("https://update.example:8080/Update/monotouch/hainan/androidAlert.ini");
                } catch (Exception e) {
                    // Exceptions that reach here are only printed, so no dialog appears for them.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private View.OnClickListener noClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tipDialog.dismiss();

            // True downloads inside the app once storage permissions are granted; false hands
            // downUrl to whatever app handles ACTION_VIEW for it, usually a browser.
            if (OnlineUpdate) {
                XXPermissions.with(context)
                        .permission("android.permission.READ_EXTERNAL_STORAGE")
                        .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                        .request(new OnPermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {

                                // Progress, completion and failure arrive in downloadCallBack,
                                // which drives the wait dialog and then the install prompt.
                                InstallUtils.with(context)
                                        .setApkUrl(downUrl)
                                        .setApkPath(AppConstants.APK_SAVE_PATH)
                                        .setCallBack(downloadCallBack).startDownload();

                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                ToastUtils.showLongToast("你已拒绝文件管理权限，无法使用更新功能，如需开启，请前往手机设置界面文件管理权限");
                            }

                        });

            } else {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);

                Uri content_url = Uri.parse(downUrl);

                intent.setData(content_url);

                context.startActivity(intent);

            }
        }
    };

    private View.OnClickListener yesClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (maintain) {//如果是点击确定并退出，那么也是退出
                tipDialog.dismiss();
                ViewManager.getInstance().exitApp(context);
            } else {//如果点击的是安装
                // An empty path means onComplete never stored a file, so there is nothing to
                // install and the app is closed instead.
                if (TextUtils.isEmpty(installAppPath)) {
                    ToastUtil.showToast("安装地址为空，app即将关闭");
                    tipDialog.dismiss();
                    ViewManager.getInstance().exitApp(context);
                } else {

                    installApk(context, installAppPath);
                }

            }

        }
    };
    /**
     * Created with the no-argument constructor, it posts to the Looper of the thread that builds
     * this object, so construct it on the UI thread for handleMessage to touch dialogs.
     */
    private Handler handler = new Handler() {
        public void handleMessage(final Message msg) {

            switch (msg.what) {
                case 0:
                    // The text that sendMsg stored under the key ver is parsed here as JSON.
                    String updata = msg.getData().getString("ver");
                    UpdataBean bean = JsonUitl.stringToObject(updata, UpdataBean.class);
                    // Any Alert other than "0" shows a one-button notice whose yes button exits,
                    // because maintain is set first; "0" shows nothing.
                    if (!bean.getAlert().equals("0")) {
                        maintain = true;
                        tipDialog.setStrTitle("温馨提示");
                        tipDialog.setStrContent(bean.getMsg());
                        tipDialog.setNO_STR_VISIBLE(View.GONE);
                        tipDialog.setYES_STR_VISIBLE(View.VISIBLE);
                        tipDialog.setStrYes("确定并退出");
                        tipDialog.show();
                    }
                    break;
            }
        }
    };

    @SuppressWarnings("resource")
    public void down_file(String url) throws IOException {
        // 下载函数，发往应用其他请求所去的服务器（OkHttpUtil.route）

        URL myURL = OkHttpUtil.route(url).url();
        // connect() sits outside the try below, so its failures propagate to the catch in
        // startCheck; only a failure opening the body becomes a message with what 1.
        URLConnection conn = myURL.openConnection();
        conn.connect();
        InputStream is = null;
        try {
            is = conn.getInputStream();
        } catch (Exception e) {
            Log.e("zjn", "===");
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
            return;
        }


        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // Reads in 1024-byte chunks until read returns -1; for example, a 2500-byte body takes
            // writes of 1024, 1024 and 452 bytes.
            byte[] buf = new byte[1024];
            int ch;
            while ((ch = is.read(buf)) != -1) {
                baos.write(buf, 0, ch);
            }
            // Decoded as UTF-8 and trimmed, so surrounding whitespace or newlines neither reach
            // the JSON parser nor defeat the empty check in sendMsg.
            String Json = new String(baos.toByteArray(), "utf-8").trim();
            sendMsg(Json);
        } finally {
            // Close errors are swallowed so they cannot undo the result already posted.
            try {
                is.close();
                baos.close();
            } catch (Exception e) {
            }
        }

    }

    private void sendMsg(String Json) {
        String requst = Json.replaceAll("", "");
        // An empty body posts nothing, so no dialog appears.
        if (requst.equals("")) {
            return;
        }
        // what 0 and the key ver are exactly what case 0 in handler reads.
        Message message = new Message();
        message.what = 0;
        Bundle data = new Bundle();
        data.putString("ver", requst);
        message.setData(data);
        handler.sendMessage(message);
    }

    //安装apk
    public void installApk(Context activity, String apkPathName) {
        //给apk文件设置权限
        MNUtils.changeApkFileMode(new File(apkPathName));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(apkPathName);


        // From Android N on, exposing a file URI to another app throws, so a content URI from the
        // provider registered under the package name plus .updateFileProvider is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uriForFile = MNUpdateApkFileProvider.getUriForFile(activity, activity.getPackageName() + ".updateFileProvider", file);
            intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }


        // The new-task flag is needed when the context is not an Activity, and the read grant lets
        // the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }


    /**
     * Shows a dialog that cannot be cancelled, with the download layout, and keeps its progress
     * bar, message and button in fields for downloadCallBack to update.
     */
    public void showWaitDialog() {
        Drawable drawable = new ColorDrawable(context.getResources().getColor(R.color.colorPrimary));
        // Clipping horizontally from the left makes the bar fill left to right as its level rises.
        ClipDrawable clipDrawable = new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        upAlertDialog = new AlertDialog.Builder(context)
                .create();
        upAlertDialog.setCancelable(false);
        upAlertDialog.setCanceledOnTouchOutside(false);
        upAlertDialog.show();

        Window window = upAlertDialog.getWindow();
        // The content view is swapped after show(), once the dialog window exists; the
        // findViewById calls below depend on this layout.
        window.setContentView(R.layout.dialog_wait_download);
        myProgress = window.findViewById(R.id.notify_download);
        upLoad_message = window.findViewById(R.id.upLoad_message);
        upLoad_message.setText("更新版本中");
        upLoad_btn = window.findViewById(R.id.upLoad_btn);
        // The button stays hidden until onFail or cancle reveals it as the way to close the app.
        upLoad_btn.setVisibility(View.GONE);
        myProgress.setProgressDrawable(clipDrawable);

        upLoad_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                upAlertDialog.dismiss();

                ViewManager.getInstance().exitApp(context);

            }
        });
    }

    /**
     * onStart must run before onLoading, onFail or cancle, since those use the views that
     * showWaitDialog assigns.
     */
    private InstallUtils.DownloadCallBack downloadCallBack = new InstallUtils.DownloadCallBack() {
        @Override
        public void onStart() {

            showWaitDialog();
            myProgress.setProgress(0);

        }

        @Override
        public void onComplete(String path) {

            if (upAlertDialog != null)
                upAlertDialog.dismiss();

            // Kept for yesClick, which installs from this path when maintain is false.
            installAppPath = path;

            tipDialog.setStrTitle("温馨提示");
            tipDialog.setStrContent("下载完成，请安装");
            tipDialog.setNO_STR_VISIBLE(View.GONE);
            tipDialog.setYES_STR_VISIBLE(View.VISIBLE);
            tipDialog.setStrYes("安装");
            tipDialog.show();
        }

        @Override
        public void onLoading(long total, long current) {

            // Multiplying in long before dividing keeps the fraction: current 512 of total 2048
            // gives 51200 / 2048 = 25, shown as 25%.
            int progress = (int) (current * 100L / total);
            String process = new StringBuffer().append(progress).append("%").toString();
            upLoad_btn.setVisibility(View.GONE);

            myProgress.setProgress(progress);
            upLoad_message.setText("版本更新中,进度" + process);

        }

        @Override
        public void onFail(Exception e) {

            ToastUtils.showLongToast("下载失败");
            // Leaves the dialog open with only the exit button, so the user must restart the app
            // to try again.
            upLoad_message.setText("下载失败,点击确定关闭应用重新更新");
            upLoad_btn.setVisibility(View.VISIBLE);

        }


        @Override
        public void cancle() {

            ToastUtils.showLongToast("下载失败");
            upLoad_message.setText("下载失败,点击确定关闭应用重新更新");
            upLoad_btn.setVisibility(View.VISIBLE);

        }
    };
}
