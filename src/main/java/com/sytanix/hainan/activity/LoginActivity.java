/*
 * Collects an account and password, checks them locally, and posts them with a client id and MAC
 * address to a login endpoint, then sends the user to the next screen. A login tap needs the
 * agreement checkbox first, then asks for phone-state permission and calls checkLogin whether it
 * is granted or denied. checkLogin validates the input and calls loginRequiest, whose success
 * handler fills and saves the shared User singleton, then either asks for a username change or
 * calls UserTagAllRequiest. The tag request sends the saved sign as its ASPXAUTH header, so it
 * must run after User has been filled. The remember-password flag is read from SaveDataUtil at
 * startup and toggled by the lock icon.
 */
package com.sytanix.hainan.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.AppConstants;
import com.sytanix.hainan.MainActivity;
import com.sytanix.hainan.MyApplication;
import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.HttpResult;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.bean.UserInfo;
import com.sytanix.hainan.bean.UserTag;
import com.sytanix.hainan.db.BaseDBHelper;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.MacUtil;
import com.sytanix.hainan.utils.ProgressDlgUtil;
import com.sytanix.hainan.utils.SaveDataUtil;
import com.sytanix.hainan.utils.ToastUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private CheckBox checkbox1;
    RelativeLayout icon_back;
    EditText accountEt;
    EditText passWordEt;
    /**
     * 立即注册
     */
    Button login_bt_regin;
    /**
     * 忘记密码
     */
    TextView Forgotpassword;
    ImageView pwIconTv;
    private ImageView eyes;

    /**
     * Mirrors the flag stored through SaveDataUtil; loadDatas reads it at startup and the pwIconTv
     * listener keeps the field and the stored value in step.
     */
    boolean isSavePw = false;
    Button loginButton;
    SaveDataUtil saveDataUtil;
    boolean needCallback;


    private boolean isNewMainActivity;//是否从新的maintActivity界面过来
    private boolean needBackMain;//是否返回主页
    /**
     * Whether the password field shows plain text; it starts hidden and the eye icon flips it.
     */
    private boolean isPwdVisible = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Views must be bound before listeners are attached and before loadDatas runs, since
        // loadDatas writes into accountEt, passWordEt and pwIconTv.
        initViews();
        initListener();
        loadDatas();
        initVariables();
    }

    /**
     * Reads launch extras; with no extras at all every flag keeps its default of false, so the
     * back icon only finishes this screen.
     */
    protected void initVariables() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
            return;
        needCallback = bundle.getBoolean("NeedCallback", false);
        isNewMainActivity = getIntent().getBooleanExtra("isNewMainActivity", false);
        needBackMain = getIntent().getBooleanExtra("needBackMain", false);

    }

    /**
     * Fills the account and password from the User singleton only when remembering is on; the lock
     * icon's selected state always shows the flag.
     */
    public void loadDatas() {
        saveDataUtil = new SaveDataUtil(this);
        isSavePw = saveDataUtil.getIsSavePw();
        if (isSavePw) {
            accountEt.setText(User.getInstance().getUserAccount());
            passWordEt.setText(User.getInstance().getPassWord());
            pwIconTv.setSelected(true);
        } else {
            pwIconTv.setSelected(false);
        }
    }

    private TextView btn_confim;

    public void initViews() {
        checkbox1 = (CheckBox) findViewById(R.id.checkbox1);
        login_bt_regin = (Button) findViewById(R.id.login_bt_regin);
        Forgotpassword = (TextView) findViewById(R.id.Forgotpassword);
        pwIconTv = (ImageView) findViewById(R.id.pw_icon);
        eyes = (ImageView) findViewById(R.id.eyes);
        accountEt = (EditText) findViewById(R.id.loginAccountEt);
        passWordEt = (EditText) findViewById(R.id.loginPwEt);
        loginButton = (Button) findViewById(R.id.loginBtn);
        icon_back = (RelativeLayout) findViewById(R.id.icon_back);
        tvUserPrivacyAgreement = (TextView) findViewById(R.id.user_privacy_agreement);
        String str = getResources().getString(R.string.user_privacy_agreement);
        // LinkMovementMethod is what lets the ClickableSpan built by richText react to taps;
        // without it the text would show but not open anything.
        tvUserPrivacyAgreement.setText(richText(str));
        tvUserPrivacyAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void initListener() {
        eyes.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                isPwdVisible = !isPwdVisible;
                if (isPwdVisible) {
                    //设置EditText文本为可见的
                    passWordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyes.setImageResource(R.mipmap.eyes_open);
                } else {
                    //设置EditText文本为隐藏的
                    passWordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eyes.setImageResource(R.mipmap.eyes_close);
                }

                // Changing the transformation method moves the cursor, so it is put back at the
                // end of the current text.
                passWordEt.setSelection(passWordEt.getText().toString().length());
            }
        });

        loginButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Nothing else runs until the agreement box is checked, not even the permission
                // request.
                if (!checkbox1.isChecked()) {
                    ToastUtils.showShortToast("请先同意用户隐私政策协议");
                    return;
                }
                //登录前申请读取电话状态的权限，拒绝后仍继续登录
                XXPermissions.with(LoginActivity.this)
                        .permission(Manifest.permission.READ_PHONE_STATE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                checkLogin();
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                ToastUtils.showLongToast("你已拒绝电话权限，可能会造成个人学分异常，如需开启，请前往手机设置界面打开电话权限");
                                checkLogin();
                            }
                        });
            }
        });

        login_bt_regin.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {

                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });
        // Flips the remember-password flag and writes it through SaveDataUtil at once, so the
        // choice holds even if no login follows.
        pwIconTv.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (isSavePw) {
                    isSavePw = false;
                    saveDataUtil.setIsSavePw(false);
                    pwIconTv.setSelected(false);
                } else {
                    saveDataUtil.setIsSavePw(true);
                    isSavePw = true;
                    pwIconTv.setSelected(true);
                }
            }
        });
        Forgotpassword.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                Intent it = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(it);

            }
        });
        icon_back.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // With needBackMain, MainActivity is brought to the front with CLEAR_TOP and
                // SINGLE_TOP and given the LOGIN_OUT_TAG extra; this screen finishes in both
                // cases.
                if (needBackMain) {
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    //清除MainActivity之上的activity
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("LOGIN_OUT_TAG", "LOGIN_OUT_SUCCESS");
                    startActivity(intent);
                }
                finish();
            }
        });
    }

    private TextView tvUserPrivacyAgreement;

    /**
     * Turns the text from index 7 to the end of s into a link that opens the privacy policy in
     * WebActivity, with no underline and a black ForegroundColorSpan over the same range; the
     * first seven characters stay plain. s must be at least seven characters long, or setSpan
     * throws. With INCLUSIVE_EXCLUSIVE, text inserted at index 7 would join the spans.
     */
    private SpannableString richText(String s) {
        SpannableString colorSpan = new SpannableString(s);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(LoginActivity.this, WebActivity.class)
                        .putExtra("URL", "http://policy.example:8080/update/monotouch/hainan/privacyPolicyApp.html")
                        .putExtra("Title", "隐私政策")
                );
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0);
                ds.setUnderlineText(false);
            }
        };
        colorSpan.setSpan(clickableSpan, 7, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#000000"));
        colorSpan.setSpan(foregroundColorSpan, 7, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return colorSpan;
    }


    /**
     * Trims both fields, then stops with a toast on an empty account, on any account character
     * outside 0-9 and A-Z after upper-casing, or on an empty password. For example "ab12" passes,
     * while "ab_12" stops at the underscore.
     */
    public void checkLogin() {
        String account = accountEt.getText().toString().trim();
        String password = passWordEt.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showToast("请输入用户名");
            return;
        } else {
            for (int i = 0; i < account.length(); i++) {
                // Upper-casing lets lowercase letters pass the A-Z test, so letter case never
                // causes a rejection.
                char c = account.toUpperCase().charAt(i);
                if (c >= '0' && c <= '9') {
                } else if (c >= 'A' && c <= 'Z') {
                } else {
                    showToast("用户名只能是数字或者字母");
                    return;
                }
            }
        }

        if (TextUtils.isEmpty(password)) {
            showToast("请输入密码");
            return;
        }
        String mac;

        mac = MacUtil.getAdresseMAC();

        this.loginRequiest(account, password, mac);
    }

    /**
     * Posts Account, Password, CId and Mac; the progress dialog stays up until one of the two
     * callbacks dismisses it. A response Type other than 1, 15 or 16 ends after its message toast.
     * Those three types reset User, refill it from the Data object, the Value field and the
     * ASPXAUTH response header, and save it.
     */
    public void loginRequiest(final String account, final String password, String mac) {

        final ProgressDialog progressDialog = ProgressDlgUtil.showPD(this, "   正在登录，请稍候......");

        OkHttpUtil okHttpUtil = OkHttpUtil.getDefault(LoginActivity.this);
        Map<String, String> params = new HashMap<>();
        params.put("Account", account);
        params.put("Password", password);
        params.put("CId", MyApplication.ClientId);
        params.put("Mac", mac);
        okHttpUtil.doAsync(
                HttpInfo.Builder().addParams(params).setUrl("https://api.example/api/mobile/ValidateUser?").setRequestType(HttpInfo.POST)
                        .build(),
                new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        progressDialog.dismiss();
                        showToast("网络连接失败..");
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException {
                        Log.e("loginRequiest", info.getRetDetail());
                        progressDialog.dismiss();
                        String detail = info.getRetDetail();
                        // HttpResult supplies Type and Message; the same detail string is parsed
                        // again below as raw JSON to reach Data and Value.
                        HttpResult httpResult = JsonUitl.stringToObject(detail, HttpResult.class);
                        showToast(httpResult.getMessage());
//                        type为1、15、16时保存登录信息，
//                        type为16就让用户先修改用户名
                        if (httpResult.getType() != 1 && httpResult.getType() != 15 && httpResult.getType() != 16)
                            return;
                        try {
                            BaseDBHelper.clearInstance();
                            JSONObject jsonObject = new JSONObject(detail);
                            JSONObject dataJson = jsonObject.getJSONObject("Data");
                            AppConstants.QUESTION_VALUE = jsonObject.getString("Value");
                            //解析用户对象
                            UserInfo userInfo = JsonUitl.stringToObject(dataJson.toString(), UserInfo.class);
                            User.getInstance().reset();
                            // The sign comes from the ASPXAUTH response header, not the body;
                            // UserTagAllRequiest sends it back under the same header name.
                            User.getInstance().setSign(info.getHeads().get("ASPXAUTH"));
                            User.getInstance().setAdminFlag(userInfo.isAdminFlag());
                            User.getInstance().setUserAccount(account);
                            User.getInstance().setRoles(userInfo.getRoles());
                            User.getInstance().setUserName(userInfo.getUsername());
                            // The stored password is the trimmed value checkLogin passed in, which
                            // is what loadDatas later shows when remembering is on.
                            User.getInstance().setPassWord(password);
                            User.getInstance().setTotalCredit(userInfo.getTotalCredit());
                            User.getInstance().setScoreRank(userInfo.getScoreRank());
                            User.getInstance().setLogin(true);
                            User.getInstance().setMainPortal(userInfo.getMainPortal());
                            User.getInstance().setIsRecommend(userInfo.getIsRecommend());
                            User.getInstance().save();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Type 16 shows a dialog asking for a new username and opens
                        // UpdateUserNameActivity when it is confirmed; this path skips the tag
                        // request.
                        if (httpResult.getType() == 16) {
                            DialogShowUtils.showMsgDialog(LoginActivity.this,
                                    "您好，为保护您的隐私，请修改用户名（要求：数字字母相结合且不少于6位不超过17位，且不要使用您的手机号或者身份证号作为账号！）",
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(LoginActivity.this, UpdateUserNameActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                        } else {
                            UserTagAllRequiest();
                        }
                    }
                });
    }

    /**
     * Asks the server about the user's tags. If Data.IsSelect is false, DataList is parsed into
     * UserTag objects and passed as the USER_TAG_LIST extra to SelectTagActivity; otherwise
     * MainActivity opens. A network failure still opens MainActivity after the toast.
     */
    public void UserTagAllRequiest() {
        OkHttpUtil okHttpUtil = OkHttpUtil.getDefault(LoginActivity.this);
        Map<String, String> heads = new HashMap<>();
        // Adding "" turns a null sign into the text "null" instead of a null header value.
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        okHttpUtil.doAsync(
                HttpInfo.Builder().setUrl("https://api.example/api/mobile/UserTagAll").addHeads(heads).setRequestType(HttpInfo.POST).build(),
                new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        Log.e("UserTagAllRequiest", info.getRetDetail());
                        showToast("网络连接失败..");
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException {
                        Log.e("UserTagAllRequiest", info.getRetDetail());
                        try {
                            JSONObject jsonObject = new JSONObject(info.getRetDetail());
                            JSONObject dataJsonObject = jsonObject.getJSONObject("Data");
                            boolean IsSelect = dataJsonObject.getBoolean("IsSelect");
                            if (!IsSelect) {
                                JSONArray DataList = dataJsonObject.getJSONArray("DataList");
                                List<UserTag> userTags = JsonUitl.stringToList(DataList.toString(), UserTag.class);
                                Intent intent = new Intent(LoginActivity.this,SelectTagActivity.class );
                                intent.putExtra("USER_TAG_LIST",(Serializable)userTags);
                                startActivity(intent);
                                return;
                            } else {
                                Intent intent = new Intent(LoginActivity.this,MainActivity.class );
                                startActivity(intent);
                                return;
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly and returns false without calling super; needBackMain
        // is not checked here, unlike with the back icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
