/*
 * Fetches a remote update descriptor and runs the app's update or maintenance flow. startCheck
 * reads the descriptor on a background thread, and down_file and sendMsg pass its text to the
 * handler. The handler parses it, then prompts for a newer version, starts CheckVersionMaintain,
 * or shows a maintenance notice, and in each case posts the gray flag on EventBus. One TipDialog
 * serves every prompt: its no button starts a download, in-app or through a browser, and its yes
 * button installs or exits. maintain, OnlineUpdate, downUrl and installAppPath carry state between
 * these steps, and the download callback drives the progress dialog built by showWaitDialog.
 */
package version;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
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
import com.sytanix.hainan.bean.UpdateGrayBean;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CheckVersion {
    private Context context;
    private TipDialog tipDialog;
    /**
     * Set by the handler from the descriptor's isOnlineUpdate value: only the exact string "false"
     * selects the browser download, and any other value selects the in-app download.
     */
    private boolean OnlineUpdate;
    /**
     * Target of both download paths; it is filled only when the server version is newer.
     */
    private String downUrl = "";
    /**
     * Decides what the shared yes button does: true exits the app, false installs the downloaded
     * package.
     */
    private boolean maintain = false;//是否维护
    /**
     * Written by onComplete; if it is still empty when yes is pressed, the app is closed instead
     * of installing.
     */
    private String installAppPath = "";//安装APK地址
    /**
     * Progress dialog, created anew by showWaitDialog at each download start.
     */
    AlertDialog upAlertDialog;
    /**
     * This view and the two below exist only after showWaitDialog has run, so the callbacks here
     * rely on onStart firing first.
     */
    private ProgressBar myProgress;
    private TextView upLoad_message;
    private Button upLoad_btn;

    /**
     * 下载apk文件回调
     */
    private InstallUtils.DownloadCallBack downloadCallBack = new InstallUtils.DownloadCallBack() {
        @Override
        public void onStart() {
            // showWaitDialog must run first, because it creates the dialog and assigns myProgress,
            // which the next line and the other callbacks use.
            showWaitDialog();
            myProgress.setProgress(0);
        }

        @Override
        public void onComplete(String path) {
            if (upAlertDialog != null) {
                upAlertDialog.dismiss();
            }
            // Remembers the file for yesClick, then reuses the shared tip dialog with only its yes
            // button, labelled install; maintain is false on this path, so yes installs.
            installAppPath = path;
            //提示安装app
            tipDialog.setStrTitle("温馨提示");
            tipDialog.setStrContent("下载完成，请安装");
            tipDialog.setNO_STR_VISIBLE(View.GONE);
            tipDialog.setYES_STR_VISIBLE(View.VISIBLE);
            tipDialog.setStrYes("安装");
            tipDialog.show();
        }

        @Override
        public void onLoading(long total, long current) {
            // Percent from bytes: 500,000 current of 2,000,000 total gives 500,000*100/2,000,000 =
            // 50, shown as "50%". The multiplication is done in long, so large sizes don't
            // overflow before the division.
            int progress = (int) (current * 100 / total);
            String present = progress + "%";
            // Hides the exit button while progress arrives; onFail and cancle show it again.
            upLoad_btn.setVisibility(View.GONE);
            myProgress.setProgress(progress);
            upLoad_message.setText("版本更新中,进度" + present);
        }

        @Override
        public void onFail(Exception e) {
            ToastUtils.showLongToast("下载失败");
            // Both failure callbacks leave the progress dialog open and reveal its button, whose
            // click closes the app.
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

    private View.OnClickListener noClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses first so the prompt is gone whichever path follows.
            tipDialog.dismiss();
            if (OnlineUpdate) {//在线升级
                //申请文件管理权限，下载全新安装包
                XXPermissions.with(context)
                        .permission("android.permission.READ_EXTERNAL_STORAGE")
                        .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                // The download starts only once both storage permissions are
                                // granted; downloadCallBack then reports progress and completion.
                                InstallUtils.with(context)
                                        .setApkUrl(downUrl)//下载地址
                                        .setApkPath(AppConstants.APK_SAVE_PATH)//保存路径
                                        .setCallBack(downloadCallBack)//下载监听
                                        .startDownload();//下载
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                // On denial nothing is downloaded and the prompt stays dismissed,
                                // so the update is skipped for this run.
                                ToastUtils.showLongToast("你已拒绝文件管理权限，无法使用更新功能，如需开启，请前往手机设置界面文件管理权限");
                            }
                        });
            } else {//浏览器下载
                // Passes downUrl to whichever app handles viewing the link; that app does the
                // download, so none of the download callbacks fire.
                Intent it = new Intent();
                it.setAction(Intent.ACTION_VIEW);
                it.setData(Uri.parse(downUrl));
                context.startActivity(it);
            }

        }
    };

    private View.OnClickListener yesClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (maintain) {//服务器维护中
                tipDialog.dismiss();
                ViewManager.getInstance().exitApp(context);
            } else {//安装
                // Reached after onComplete; an empty path means no file was recorded, so the app
                // closes instead of launching an install.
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
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs CheckVersion. Messages sent from the background thread in down_file are handled
     * there, where dialogs can be shown. It acts on what == 0 messages, which carry the descriptor
     * text under "ver".
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                Bundle b = msg.getData();
                String url = b.getString("ver");
                // Parses the descriptor JSON: alert "0" means normal operation, and any other
                // value means maintenance.
                UpdataBean updataBean = JsonUitl.stringToObject(url, UpdataBean.class);
                if (updataBean.getAlert().equals("0")) {
                    maintain = false;
                    if (updataBean.getResults().getIsOnlineUpdate().equals("false")) {
                        OnlineUpdate = false;
                    } else {
                        OnlineUpdate = true;
                    }
                    // Only a strictly newer server version shows the prompt; an equal or older one
                    // goes on to the maintenance check instead.
                    if (compareVersion(updataBean.getResults().getVersion(), systemVerName()) > 0) {//服务器版本更高
                        downUrl = updataBean.getResults().getDownUrl();
                        tipDialog.setStrTitle("有新版本啦");
                        tipDialog.setStrContent(updataBean.getResults().getReleaseNotes());//发布说明
                        tipDialog.setNO_STR_VISIBLE(View.VISIBLE);//显示“去更新”按钮
                        tipDialog.setYES_STR_VISIBLE(View.GONE);//不显示“安装”按钮
                        tipDialog.setStrNo("更新");
                        tipDialog.show();
                    } else {
                        new CheckVersionMaintain(context).startCheck();
                    }
                } else {//alert不为0，服务器维护中
                    maintain = true;
                    tipDialog.setStrTitle("温馨提示");
                    tipDialog.setStrContent(updataBean.getMsg());
                    tipDialog.setNO_STR_VISIBLE(View.GONE);//不显示“去更新”按钮
                    tipDialog.setYES_STR_VISIBLE(View.VISIBLE);//显示“确定并退出”按钮
                    tipDialog.setStrYes("确定并退出");
                    tipDialog.show();
                }
                // Runs after both branches, so the gray flag is posted whenever a descriptor is
                // parsed.
                UpdateGrayBean ugb = new UpdateGrayBean();
                ugb.setIsGray(updataBean.getIsGray());
                EventBus.getDefault().post(ugb);
            }
        }
    };

    public CheckVersion(Activity context) {
        this.context = context;
        // The dialog can't be cancelled by back or by an outside touch, so the user must press one
        // of its buttons.
        tipDialog = new TipDialog.Builder(context)
                .setNoClickListener(noClick)
                .setYesClickListener(yesClick)
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
    }

    /*=====升级操作开始=====*/
    public void startCheck() {
        // The network read stays off the main thread; failures here are only printed, so a failed
        // check shows nothing.
        new Thread() {
            public void run() {
                try {
                    down_file("https://update-server.example:8080/update/app/androidupdate_new.ini");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // 安装apk
    public void installApk(Context context, String filePath) {
        // 修改apk文件的读写权限
        MNUtils.changeApkFileMode(new File(filePath));

        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);
        Uri apkUri;
        // 适配android 7.0版本及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = MNUpdateApkFileProvider.getUriForFile(context, context.getPackageName() + ".updateFileProvider", file);
        }
        else {
            // Older versions accept a plain file URI.
            apkUri = Uri.fromFile(file);
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // NEW_TASK lets the install start from any Context, and the read grant lets the package
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public void down_file(String url) throws IOException {
        // Sent where the app's other requests go (OkHttpUtil.route).
        URL myURL = OkHttpUtil.route(url).url();
        // A connect failure throws out to startCheck; a failure getting the stream instead sends a
        // what = 1 message and returns.
        URLConnection conn = myURL.openConnection();
        conn.connect();
        InputStream is;
        try {
            is = conn.getInputStream();

        } catch (Exception e) {
            Log.e("zjn", "===");
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
            return;
        }
        // Reads the whole body into memory in 1 KB chunks, then decodes it as UTF-8 and trims
        // surrounding whitespace before passing it on.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] bs = new byte[1024];
        int len;
        try {
            while ((len = is.read(bs)) != -1) {
                os.write(bs, 0, len);
            }
            String str = new String(os.toByteArray(), "utf-8");
            str = str.trim();
            sendMsg(str);
        } finally {
            // Close errors are swallowed; a read error still reaches startCheck after the streams
            // are closed.
            try {
                is.close();
                os.close();

            } catch (Exception e) {
            }
        }

    }

    // 将读取到的更新信息发送给Handler
    private void sendMsg(String str) {
        String strVer = str.replaceAll("", "");
        // Empty text sends nothing, so no dialog appears and no gray flag is posted.
        if (strVer.equals("")) {
            return;
        }
        // The text travels in a Bundle under "ver", the key that handleMessage reads back.
        Message msg = new Message();
        msg.what = 0;
        Bundle b = new Bundle();
        b.putString("ver", strVer);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    // Compares dotted versions part by part as numbers, so "1.10.0" is newer than "1.9.0".
    private static int compareVersion(String a, String b) {
        // Strips non-digits from each part and counts missing parts as 0. So "1.2" vs "1.2.0"
        // gives 0, "2.0-beta" vs "2.0" gives 0, and "1.10" vs "1.9" gives 1. The "0" prefix turns
        // an empty part into 0, and a part too large for a long throws NumberFormatException.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long d = (i < x.length ? Long.parseLong("0" + x[i].replaceAll("\\D", "")) : 0)
                    - (i < y.length ? Long.parseLong("0" + y[i].replaceAll("\\D", "")) : 0);
            if (d != 0) {
                return d > 0 ? 1 : -1;
            }
        }
        return 0;
    }

    // 获取系统当前版本
    public String systemVerName() {
        // Returns the installed versionName, or "" if the package lookup fails; compareVersion
        // reads "" as 0.
        String version;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "";
        }
        return version;
    }

    /*=====升级操作结束=====*/


    /*显示下载进度对话框*/
    public void showWaitDialog() {
        // Used as the progress layer, the clip drawable shows the primary colour from the left in
        // proportion to the bar's level, so the bar fills as progress rises.
        ClipDrawable d = new ClipDrawable(new ColorDrawable(context.getResources().getColor(R.color.colorPrimary)), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        upAlertDialog = new AlertDialog.Builder(context).create();
        // Not cancellable, so the download can't be dismissed; only the failure button closes it,
        // and that button also exits the app.
        upAlertDialog.setCancelable(false);
        upAlertDialog.setCanceledOnTouchOutside(false);
        upAlertDialog.show();
        Window window = upAlertDialog.getWindow();
        // The custom layout is set on the window after show(), when the dialog has already built
        // its own content, so it isn't overwritten.
        window.setContentView(R.layout.dialog_wait_download);
        myProgress = window.findViewById(R.id.notify_download);
        upLoad_message = window.findViewById(R.id.upLoad_message);
        upLoad_message.setText("更新版本中");
        upLoad_btn = window.findViewById(R.id.upLoad_btn);
        upLoad_btn.setVisibility(View.GONE);
        myProgress.setProgressDrawable(d);
        upLoad_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upAlertDialog.dismiss();
                ViewManager.getInstance().exitApp(context);
            }
        });
    }
}
