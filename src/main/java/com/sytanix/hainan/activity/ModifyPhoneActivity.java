/*
 * Lets a signed-in user replace their mobile number after verifying it with an SMS code. On start
 * a refresh spinner shows while UserInfoPresenter fetches the profile. The result comes back
 * through responseUserInfo, which either fills in the old number or hides that row and sets
 * noOldmobile. That flag turns off old-number validation in both the send-code handler and the
 * submit handler. Sending a code posts the new number to SendMsg and, on success, starts a
 * countdown on the code button. Submitting posts the old number, new number and code to
 * UpdateMobile. Both requests carry the session sign as the ASPXAUTH header, and a response type
 * of 401 opens the logout dialog.
 */
package com.sytanix.hainan.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.ChnnelCallBack;
import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.HttpResult;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.bean.UserInfoBean;
import com.sytanix.hainan.present.UserInfoPresenter;
import com.sytanix.hainan.utils.CountDownTimerUtilsphone;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.utils.Validator;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ModifyPhoneActivity extends BaseActivity implements ChnnelCallBack.UserInfoInterface {


    private RelativeLayout backRat;
    private RelativeLayout icon_back;
    private TextView Codebt;
    private EditText oldphone;
    private EditText newphone;
    private Button modify_bt;
    private EditText VerificationCode;
    private RelativeLayout oldmobile_layout;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * This stays false until responseUserInfo finds no stored mobile. While it is false, both
     * click handlers require a non-empty, valid old number.
     */
    private boolean noOldmobile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifyphone);

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.message_swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(Color.RED);
        // The spinner starts here and is stopped only in responseUserInfo, so it keeps showing
        // until the presenter answers.
        swipeRefreshLayout.setRefreshing(true);
        Codebt = (TextView) findViewById(R.id.Codebt);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        oldphone = (EditText) findViewById(R.id.oldphone);
        newphone = (EditText) findViewById(R.id.newphone);
        // This brings up the phone keypad for the new number; the old-number field keeps whatever
        // input type the layout gives it.
        newphone.setInputType(InputType.TYPE_CLASS_PHONE);
        modify_bt = (Button) findViewById(R.id.modify_bt);
        VerificationCode = (EditText) findViewById(R.id.VerificationCode);
        oldmobile_layout = (RelativeLayout) findViewById(R.id.oldmobile_layout);

        TextView textView = (TextView) findViewById(R.id.titie);
        textView.setText("修改手机号");
        icon_back = (RelativeLayout) findViewById(R.id.icon_back);
        icon_back.setVisibility(View.VISIBLE);
        icon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {

        // The activity is passed both as the context and as the UserInfoInterface receiver, so the
        // profile arrives through responseUserInfo.
        new UserInfoPresenter(ModifyPhoneActivity.this, ModifyPhoneActivity.this).GetUserInfo();
        Codebt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldMobile = oldphone.getText().toString();
                String newMobile = newphone.getText().toString();
                // The old-number checks are skipped once responseUserInfo has found that the
                // account has no mobile on record.
                if (!noOldmobile){
                    if (TextUtils.isEmpty(oldMobile)) {
                        ToastUtil.showToast("请输入原始手机号");
                        return;
                    }
                    if (!Validator.isMobile(oldMobile)) {
                        Toast.makeText(ModifyPhoneActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                if (TextUtils.isEmpty(newMobile)) {
                    ToastUtil.showToast("请输入手机号");
                    return;
                }
                if (!Validator.isMobile(newMobile)) {
                    Toast.makeText(ModifyPhoneActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only the new number is sent, so the code goes to the number being switched to;
                // the old number is checked but not sent here.
                getMySendMsg(newMobile);
            }
        });
        modify_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifybt();
            }
        });

    }

    /**
     * This repeats the send-code checks and also requires a non-empty verification code. The
     * code's format is not checked on the device.
     */
    private void modifybt() {
        String oldMobile = oldphone.getText().toString();
        String newMobile = newphone.getText().toString();
        String vcode = VerificationCode.getText().toString();
        if (!noOldmobile){
            if (TextUtils.isEmpty(oldMobile)) {
                ToastUtil.showToast("请输入原始手机号");
                return;
            }
            if (!Validator.isMobile(oldMobile)) {
                Toast.makeText(ModifyPhoneActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (TextUtils.isEmpty(newMobile)) {
            ToastUtil.showToast("请输入手机号");
            return;
        }
        if (!Validator.isMobile(newMobile)) {
            Toast.makeText(ModifyPhoneActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(vcode)) {
            ToastUtil.showToast("请输入验证码");
            return;
        }
        // When noOldmobile is true, the old-number field was never filled and its row is hidden,
        // so whatever text it holds is sent unchecked.
        getMyUpdateMobile(oldMobile,newMobile, vcode);

    }


    /*
     *更改手机号
     * */
    public void getMyUpdateMobile(String oldphone ,String newphone, String smgcode) {
        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("OldMobile", oldphone);
        params.put("NewMobile", newphone);
        params.put("SmgCode", smgcode);
        OkHttpUtil.Builder().build(ModifyPhoneActivity.this)
                .doPostAsync(
                        HttpInfo.Builder().setUrl("https://www.training-center.example/api/mobile/UpdateMobile?").addHeads(headers).addParams(params)
                                .build(), new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws IOException, Exception {
                                // The type field of the parsed body selects the branch: 401 ends
                                // the session, 1 means the update was accepted, and anything else
                                // shows the server message.
                                HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                                if (401 == httpResult.getType()) {
                                    DialogShowUtils.showLoginOutDialog(ModifyPhoneActivity.this);
                                    return;
                                }
                                if (httpResult.getType() == 1) {
                                    showToast("修改成功");
                                    // On success the screen just closes; the User singleton is not
                                    // changed here.
                                    finish();
                                } else {
                                    if (httpResult.getMessage() != null) {
                                        String message = httpResult.getMessage();
                                        Toast.makeText(ModifyPhoneActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                // The failure detail goes only to the log, and the user sees a
                                // fixed hint to check the network.
                                LogUtils.e("getMyUpdateMobile", info.getRetDetail());
                                ToastUtil.showToast("修改失败，请检查网络后重试");
                            }
                        });

    }


    /*
     *发送验证码
     * */
    public void getMySendMsg(String mobile) {
        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("MobileNo", mobile);
        OkHttpUtil.Builder().build(ModifyPhoneActivity.this)
                .doPostAsync(
                        HttpInfo.Builder().setUrl("https://www.training-center.example/api/mobile/SendMsg?").addHeads(headers).addParams(params)
                                .build(), new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws IOException, Exception {
                                LogUtils.e("getMySendMsg", info.getRetDetail());
                                HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                                if (401 == httpResult.getType()) {
                                    DialogShowUtils.showLoginOutDialog(ModifyPhoneActivity.this);
                                    return;
                                }
                                if (httpResult.getType() == 1) {
                                    showToast("短信已发送");
                                    // A new timer is created for each successful send: 60000 ms
                                    // total with a 1000 ms tick gives 60 ticks on Codebt.
                                    CountDownTimerUtilsphone mCountDownTimerUtils = new CountDownTimerUtilsphone(Codebt, 60000, 1000);
                                    mCountDownTimerUtils.start();
                                }
                                // The server message is toasted whenever present, including after
                                // a type-1 success, so the user can see both "短信已发送" and the
                                // server's own text.
                                if (httpResult != null) {
                                    if (httpResult.getMessage() != null) {
                                        String message = httpResult.getMessage();
                                        ToastUtil.showToast(message);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                // Transport failures for sending a code are only logged, with no
                                // toast, so the button simply does nothing visible.
                                LogUtils.e("getMySendMsg", info.getRetDetail());
                            }
                        });

    }

    @Override
    public void responseUserInfo(UserInfoBean bean) {
        // The spinner stops before the null check, so it also stops when no profile came back.
        swipeRefreshLayout.setRefreshing(false);
        // With a null bean the old-number row stays visible and noOldmobile stays false, so the
        // user must type the old number by hand.
        if (bean != null) {
            String mobile = bean.getMobile();
            // A mobile that is null, empty or a single space counts as missing. For example, " "
            // hides the old-number row and sets noOldmobile to true.
            if (!TextUtils.isEmpty(mobile) && !"".equals(mobile) && !" ".equals(mobile)) {
                oldphone.setText(bean.getMobile());
            } else {
                oldmobile_layout.setVisibility(View.GONE);
                noOldmobile = true;
            }
        }
    }
}
