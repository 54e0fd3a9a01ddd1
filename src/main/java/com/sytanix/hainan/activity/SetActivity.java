/*
 * Drives the settings screen: rows in the inflated layout open other screens or dialogs, and
 * logout runs as a chain. The chain goes from a confirm dialog, to cancelling the downloads held
 * in MyApplication.downloadInfoMap, to an async POST to the LoginOut endpoint, to clearing the
 * User singleton. On success it also saves the user and starts the main screen, either the pad or
 * the phone one. The logout dialog is kept in a field and reused across calls, while the contact
 * and cache dialogs are built new each time. Every dialog shows before its window content is set.
 */
package com.sytanix.hainan.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.MainActivity;
import com.sytanix.hainan.MyApplication;
import com.sytanix.hainan.PadMainActivity;
import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.HttpResult;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.MacUtil;
import com.sytanix.hainan.utils.Utils;

import org.xutils.common.Callback.Cancelable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is itself the shared click listener for the rows handled in the onClick switch;
 * back and logout get their own anonymous listeners instead.
 */
public class SetActivity extends BaseActivity implements OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        // Must come after setContentView, since every findViewById here searches the layout that
        // call inflated.
        initViews();
    }

    RelativeLayout backRat;
    TextView Callme;
    RelativeLayout setLoginOut;
    RelativeLayout setClearCacheRat;
    RelativeLayout icon_back;
    RelativeLayout setyinsi;
    RelativeLayout changeUserInfoRat;
    RelativeLayout modifyphone;
    RelativeLayout modifypassword;
    private TextView dialogclear;

    public void initViews() {
        setLoginOut = (RelativeLayout) findViewById(R.id.setLoginOut);
        setClearCacheRat = (RelativeLayout) findViewById(R.id.setClearCacheRat);
        setyinsi = (RelativeLayout) findViewById(R.id.setyinsi);
        Callme = (TextView) findViewById(R.id.Callme);
        // These three lines skip the cast and rely on the generic findViewById inferring
        // RelativeLayout from the field type.
        changeUserInfoRat = findViewById(R.id.changeUserInfoRat);
        modifyphone = findViewById(R.id.modifyphone);
        modifypassword = findViewById(R.id.modifypassword);


        // Passing this sends these clicks to onClick, which tells them apart by view id.
        changeUserInfoRat.setOnClickListener(this);
        modifyphone.setOnClickListener(this);
        modifypassword.setOnClickListener(this);
        Callme.setOnClickListener(this);
        setClearCacheRat.setOnClickListener(this);
        setyinsi.setOnClickListener(this);

        ((TextView) findViewById(R.id.titie)).setText("设置");
        icon_back = (RelativeLayout) findViewById(R.id.icon_back);
        icon_back.setVisibility(View.VISIBLE);
        icon_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setLoginOut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoginOutDialog("提醒", "确定要退出登录吗?");

            }
        });
    }

    //退出登录
    AlertDialog showDlg;

    /**
     * The dialog is built only on the first call and reused after that. Each call shows it again
     * and resets its content view, so the text and both button listeners are bound again every
     * time.
     */
    public void showLoginOutDialog(String title, String content) {
        if (showDlg == null)
            showDlg = new AlertDialog.Builder(this).create();
        // Not cancelable, so the back key cannot dismiss it and only the two buttons close it.
        showDlg.setCancelable(false);
        // show runs before getWindow and setContentView, the same order the other dialogs note as
        // required.
        showDlg.show();
        Window window = showDlg.getWindow();
        window.setContentView(R.layout.dialog_exitapp);
        TextView dlg_content = (TextView) window.findViewById(R.id.dlg_content);
        dlg_content.setText(content);

        Button cancle = (Button) window.findViewById(R.id.dlg_btn_cancel);
        Button confim = (Button) window.findViewById(R.id.dlg_btn_confim);
        //取消退出登录
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDlg.dismiss();
            }
        });
        confim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDlg.dismiss();
                //退出app前取消下载
                for (Cancelable cancelable : MyApplication.downloadInfoMap.values()) {
                    if (cancelable != null)
                        cancelable.cancel();
                }

                //退出登录

                LoginOut(MacUtil.getAdresseMAC(), User.getInstance().getSign());
                User.getInstance().reset();
            }
        });
    }

    //退出登录
    public void LoginOut(String Mac, String Sign) {
        // The MAC goes in the POST body as "Mac", while the session sign travels as the ASPXAUTH
        // header.
        Map<String, String> params = new HashMap<>();
        params.put("Mac", Mac);
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", Sign);
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder().addHeads(heads).addParams(params)
                .setUrl("https://api.example/api/mobile/LoginOut?").setRequestType(HttpInfo.POST).build(), new Callback() {

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // On failure the local user is cleared but no screen is started, so the app stays
                // on this settings screen.
                User.getInstance().reset();

            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {

                HttpResult ret = (HttpResult) JsonUitl
                        .stringToObject(info.getRetDetail(), HttpResult.class);
                // save is called after reset, so what it persists is the cleared user.
                User.getInstance().reset();
                User.getInstance().save();
                //退出登录后跳转到主界面并带上退出标记
                Intent intent;
                // Utils.isPad picks the target screen: PadMainActivity on a pad, MainActivity
                // otherwise.
                if (Utils.isPad(SetActivity.this))
                    intent = new Intent(SetActivity.this, PadMainActivity.class);
                else
                    intent = new Intent(SetActivity.this, MainActivity.class);
                // The extra lets the started main screen know it was reached through a successful
                // logout.
                intent.putExtra("LOGIN_OUT_TAG", "LOGIN_OUT_SUCCESS");
                startActivity(intent);
            }
        });

    }


    @Override
    public void onClick(View v) {
        // Ids not listed here, including views this class never registers, fall through to default
        // and do nothing.
        switch (v.getId()) {

            case R.id.Callme:
                ShowMsg();
                LogUtils.e("Callme", "...........");
                break;
            case R.id.setClearCacheRat:
                DialogClearCacheRat();
                break;
            case R.id.setyinsi:
                // WebActivity gets the page address as the "URL" extra and its heading as the
                // "Title" extra.
                startActivity(new Intent(this, WebActivity.class).putExtra("URL", "http://book.example:8080/update/monotouch/hainan/privacyPolicyApp.html").putExtra("Title", "隐私政策"));
                break;
            case R.id.changeUserInfoRat:
                startActivity(new Intent(SetActivity.this, ChangeUserInfoActivity.class));
                break;
            case R.id.modifyphone:
                startActivity(new Intent(SetActivity.this, ModifyPhoneActivity.class));
                break;
            case R.id.modifypassword:
                startActivity(new Intent(SetActivity.this, ModifyPasswordactivity.class));
                break;
            default:
                break;
        }

    }

    /**
     * 联系我们弹窗中的按钮
     */
    private TextView dialog_reminderBt;
    private TextView dialog_cencelBt;

    public void ShowMsg() {
        // A new dialog is built on every call; tapping outside it dismisses it.
        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        // 注意此处要放在show之后 否则会报异常
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_reminder);
        dialog_reminderBt = (TextView) window.findViewById(R.id.dialog_reminderBt);
        dialog_cencelBt = (TextView) window.findViewById(R.id.dialog_cencelBt);
        dialog_reminderBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This fixed number is handed to call, which only opens the dialer with it.
                String phoneNumber = "000-00000000";
                call(phoneNumber);
            }
        });
        dialog_cencelBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * 打开拨号界面
     *
     * @param phoneNumber 要拨打的号码
     */
    private void call(String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        startActivity(intent);
    }

    //activity 跳转方法
    public void goToActivity(String cls) {
        try {
            // cls must be a fully qualified class name; if it cannot be found, the stack trace is
            // printed and nothing is started.
            Class c = Class.forName(cls);
            startActivity(new Intent(SetActivity.this, c));

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void DialogClearCacheRat() {
        // Follows the same build, show, then set content order as ShowMsg, with outside taps
        // dismissing it.
        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        // 注意此处要放在show之后 否则会报异常
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_clearcache);
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        Button btn_confim = (Button) window.findViewById(R.id.btn_confim);
        // Confirm closes this dialog first and then starts the progress sequence in ClearCacheRat.
        btn_confim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                //清除缓存
                ClearCacheRat();

            }
        });
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 模拟缓存清除过程
     */
    public void ClearCacheRat() {
        // Shows a progress dialog for 1500 ms, then dismisses it and toasts; this method itself
        // touches no storage.
        final ProgressDialog dialog = new ProgressDialog(SetActivity.this);
        dialog.setMessage("正在清除缓存...");
        dialog.show();

        // The no-argument Handler binds to the calling thread's looper, so when this is called
        // from a click the runnable runs on the UI thread, where dismissing and toasting are
        // allowed.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                Toast.makeText(SetActivity.this, "缓存已清除", Toast.LENGTH_SHORT).show();
                return;
            }
        }, 1500);
    }

    /**
     * 弹出提示框 设置监听
     */
    public void showDialogClear() {
        try {
            // Uses a builder-made dialog with its own title and message. The positive button runs
            // ClearCacheRat; the negative one has an empty listener and relies on the dialog's
            // default dismissal. Any exception while building or showing is printed.
            new AlertDialog.Builder(SetActivity.this).setTitle("温馨提示")
                    .setMessage("是否清除缓存...").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ClearCacheRat();
                }
            })
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
