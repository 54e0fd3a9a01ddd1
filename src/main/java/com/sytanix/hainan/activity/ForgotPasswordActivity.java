/*
 * Drives password recovery in two server steps that share the account, mobile and msg fields. The
 * code button reads the account and mobile, starts a one-minute countdown on itself and asks the
 * server to send an SMS code. The submit button reads all three fields and asks the server to
 * validate the code. A validated code shows the server's message in a tip dialog that cannot be
 * cancelled; its yes button, routed to this activity's onClick, closes the dialog and the screen,
 * and any other reply only toasts the message.
 */
package com.sytanix.hainan.activity;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.sytanix.hainan.Loading.PadTipDialog;
import com.sytanix.hainan.Loading.TipDialog;
import com.sytanix.hainan.R;
import com.sytanix.hainan.utils.CountDownTimerUtils;
import com.sytanix.hainan.utils.ToastUtils;
import com.sytanix.hainan.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout icon_back;
    private TextView titie;
    private EditText accountEt, mobileEt, msgEt;
    private TextView msgTv, submitTv;
    CountDownTimerUtils countDownTimerUtils;
    private Dialog tipDialog;
    private TextView tipContent;
    private String account, mobile, msg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpassword);
        // Tablets get the PadTipDialog variant in any orientation, and other devices get TipDialog
        // and are locked to portrait. Both builders take this activity as click listener, pass
        // View.GONE to setNO_STR_VISIBLE, and keep the dialog open on back presses and outside
        // taps.
        if (Utils.isPad(this)) {
            PadTipDialog.Builder builder = new PadTipDialog.Builder(this).setCancelable(false).setCancelOutside(false)
                    .setClickListener(this).setNO_STR_VISIBLE(View.GONE);
            tipDialog = builder.create();
            tipContent = builder.getTv_content();
        } else {
            TipDialog.Builder builder = new TipDialog.Builder(this).setCancelable(false).setCancelOutside(false)
                    .setClickListener(this).setNO_STR_VISIBLE(View.GONE);
            tipDialog = builder.create();
            tipContent = builder.getTv_content();
            //强制竖屏显示
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Lets the server's message wrap over several lines in the dialog.
        tipContent.setSingleLine(false);


        initViews();
    }

    private void initViews() {
        msgTv = (TextView) findViewById(R.id.msgTv);
        icon_back = (RelativeLayout) findViewById(R.id.icon_back);
        titie = (TextView) findViewById(R.id.titie);
        accountEt = (EditText) findViewById(R.id.accountEt);
        mobileEt = (EditText) findViewById(R.id.mobileEt);
        msgEt = (EditText) findViewById(R.id.msgEt);
        submitTv = (TextView) findViewById(R.id.submitTv);
        titie.setText("找回密码");
        icon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        msgTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                account = accountEt.getText().toString().trim();
                mobile = mobileEt.getText().toString().trim();
                // Input is trimmed first, so fields that hold only spaces count as empty.
                if (account.equals("")) {
                    ToastUtils.showShortToast("账号不能为空");
                    return;
                }
                if (mobile.equals("")) {
                    ToastUtils.showShortToast("手机号不能为空");
                    return;
                }
                // The timer starts before the request; a network failure stops it again. 60000 ms
                // at a 1000 ms interval gives 60 one-second ticks on msgTv, and a new timer is
                // created on every accepted tap.
                countDownTimerUtils = new CountDownTimerUtils(msgTv, 60000, 1000, R.drawable.time_no_click_bg, R.drawable.btn_login);
                countDownTimerUtils.start();

                getMsg();
            }
        });
        submitTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                account = accountEt.getText().toString().trim();
                mobile = mobileEt.getText().toString().trim();
                msg = msgEt.getText().toString().trim();
                if (account.equals("")) {
                    ToastUtils.showShortToast("账号不能为空");
                    return;
                }
                if (mobile.equals("")) {
                    ToastUtils.showShortToast("手机号不能为空");
                    return;
                }
                // Checks stop at the first empty value, in the order account, mobile, code.
                if (msg.equals("")) {
                    ToastUtils.showShortToast("验证码不能为空");
                    return;
                }
                validation_smgcode();
            }
        });
    }

    /**
     * 发送验证码
     */
    private void getMsg() {
        // Uses the mobile and account stored by the click handler, so it must run after they are
        // assigned.
        Map<String, String> params = new HashMap<>();
        params.put("MobileNo", mobile);
        params.put("Account", account);
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://www.portal.example/api/mobile/SendMsg?")
                        .addParams(params)
                        .build(), new com.minovio.callback.Callback() {

                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        String detail = info.getRetDetail();
                        JSONObject jo = new JSONObject(detail);
                        // The Message is toasted whatever the reply's Type is.
                        String message = jo.optString("Message");
                        ToastUtils.showShortToast(message);
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        ToastUtils.showShortToast("验证码发送失败，请检查网络后重试");
                        countDownTimerUtils.cancel();
                        countDownTimerUtils.onFinish();
                    }
                });
    }

    /**
     * 验证码校验
     */
    private void validation_smgcode() {
        // The parameter names differ from getMsg: Mobile and SmgCode here, against MobileNo there.
        Map<String, String> params = new HashMap<>();
        params.put("Mobile", mobile);
        params.put("SmgCode", msg);
        params.put("Account", account);
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://www.portal.example/api/mobile/ValidationSmgCode?")
                        .addParams(params)
                        .build(), new com.minovio.callback.Callback() {

                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        String detail = info.getRetDetail();
                        JSONObject jo = new JSONObject(detail);
                        int type = jo.optInt("Type");
                        String message = jo.optString("Message");

                        // Only a Type of exactly 1 counts as validated. A missing Type reads as 0
                        // through optInt and falls through to the toast.
                        if (type == 1) {
                            tipContent.setText(message);
                            tipDialog.show();
                        } else {
                            ToastUtils.showShortToast(message);
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        ToastUtils.showShortToast("验证码校验失败，请检查网络后重试");
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (countDownTimerUtils != null) {
            countDownTimerUtils.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the dialog's yes button is handled here; it closes the non-cancellable dialog and
        // also ends the screen.
        if (v.getId() == R.id.tv_yes) {
            tipDialog.dismiss();
            finish();
        }
    }
}
