/*
 * Lets a signed-in user change their password. Empty fields, a mismatched confirmation and an old
 * password that differs from the one held by the User singleton are all rejected locally.
 * Otherwise the old and new passwords are posted asynchronously, with the session sign sent as the
 * ASPXAUTH header. A response type of 1 clears the User singleton and sends the user back to
 * LoginActivity. A type of 401 shows the logout dialog, and any other type shows the server's
 * message.
 */
package com.sytanix.hainan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.HttpResult;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class ModifyPasswordactivity extends BaseActivity {
    private RelativeLayout backRat;
    private RelativeLayout icon_back;
    private EditText oldpassword;
    private EditText newpassword;
    private EditText againpassword;
    private Button submitBT;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modifypassword);

        backRat = (RelativeLayout) findViewById(R.id.backRat);

        // initview must run before initData, because initData attaches the submit listener to
        // submitBT, which stays null until initview looks it up.
        initview();
        initData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void initview() {
        TextView textView = (TextView) findViewById(R.id.titie);
        textView.setText("修改密码");
        icon_back = (RelativeLayout) findViewById(R.id.icon_back);
        // The shared title bar's back button is made visible on this screen and simply finishes
        // it, discarding whatever was typed.
        icon_back.setVisibility(View.VISIBLE);
        icon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        oldpassword = (EditText) findViewById(R.id.oldpassword);
        newpassword = (EditText) findViewById(R.id.newpassword);
        againpassword = (EditText) findViewById(R.id.againpassword);
        submitBT = (Button) findViewById(R.id.submitBT);

    }

    private void initData() {
        submitBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldpwd = oldpassword.getText().toString();
                String pass1 = newpassword.getText().toString();
                String pass2 = againpassword.getText().toString();
                // Checks run in order and stop at the first failure, so each tap shows at most one
                // toast. Because the old password is compared before the new fields are read, a
                // wrong old password is reported even when both new fields are empty.
                if (TextUtils.isEmpty(oldpwd)) {
                    ToastUtil.showToast("请输入原始密码");
                    return;
                }
                // The comparison is exact and case-sensitive against the password kept in the User
                // singleton, so no request is sent unless the typed old password matches it
                // character for character.
                if (!User.getInstance().getPassWord().equals(oldpwd)) {
                    ToastUtil.showToast("原始密码错误");
                    return;
                }
                if (TextUtils.isEmpty(pass1)) {
                    ToastUtil.showToast("请输入新密码");
                    return;
                }
                if (TextUtils.isEmpty(pass2)) {
                    ToastUtil.showToast("请再次输入新密码");
                    return;
                }

                // Exact match only: for example "abc1" and "ABC1" count as different and are
                // rejected.
                if (!pass1.equals(pass2)) {
                    ToastUtil.showToast("两次密码不一致");
                    return;
                }
                getSetUserPassword(oldpwd, pass1);
            }
        });
    }


    /*
     * 修改密码
     * */
    public void getSetUserPassword(String oldpwd, String pass1) {
        Map<String, String> headers = new HashMap<>();
        // Concatenating with "" turns the sign into a String header value, so a null sign is sent
        // as the text "null".
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("OldPassword", oldpwd);
        params.put("Password", pass1);
        OkHttpUtil.Builder().build(ModifyPasswordactivity.this)
                .doPostAsync(
                        HttpInfo.Builder().setUrl("https://www.training-center.example/api/mobile/SetUserPassword?").addHeads(headers).addParams(params).setRequestType(HttpInfo.POST)
                                .build(), new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws IOException, Exception {
                                Log.e("fffffdfdfd", info.getRetDetail());
                                // The body is parsed into HttpResult, and its type field, not the
                                // HTTP status, decides which branch runs.
                                HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                                // A type of 401 means the session is no longer accepted. The
                                // logout dialog takes over and nothing else in this callback runs.
                                if (401 == httpResult.getType()) {
                                    DialogShowUtils.showLoginOutDialog(ModifyPasswordactivity.this);
                                    return;
                                }
                                if (httpResult.getType() == 1) {
                                    showToast("修改成功");
                                    // The singleton is reset before LoginActivity opens, so the
                                    // old sign and password are not reused. This screen then
                                    // finishes, so Back does not return to it.
                                    User.getInstance().reset();
                                    Intent intent = new Intent(ModifyPasswordactivity.this, LoginActivity.class);
                                    intent.putExtra("NeedCallback", false);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    // For any type other than 1 or 401, the server's message is
                                    // toasted if present; when the message is null, nothing is
                                    // shown.
                                    if (httpResult != null) {
                                        if (httpResult.getMessage() != null) {
                                            String message = httpResult.getMessage();
                                            Toast.makeText(ModifyPasswordactivity.this, message, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                // Transport failures get only this generic toast; the response
                                // detail is not shown.
                                ToastUtil.showToast("修改失败");
                            }
                        });

    }

}
