/*
 * Shows a sign-in dialog whose window is sized from the screen orientation, and pre-fills the
 * account and password from the user singleton when the saved-password flag is on. A login tap
 * runs in this order: it requires the privacy checkbox, asks for the phone-state permission,
 * checks the inputs in checkLogin, and then posts the credentials in loginRequiest. On an accepted
 * response, the returned profile and auth header are stored in the user singleton. That stored
 * header is then sent by UserTagAllRequiest, which opens tag selection when the server says no
 * preference has been chosen yet.
 */
package com.sytanix.hainan.widget;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.AppConstants;
import com.sytanix.hainan.MyApplication;
import com.sytanix.hainan.PadMainActivity;
import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.ForgotPasswordActivity;
import com.sytanix.hainan.activity.SelectTagActivity;
import com.sytanix.hainan.activity.UpdateUserNameActivity;
import com.sytanix.hainan.activity.WebActivity;
import com.sytanix.hainan.bean.HttpResult;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.bean.UserInfo;
import com.sytanix.hainan.bean.UserTag;
import com.sytanix.hainan.db.BaseDBHelper;
import com.sytanix.hainan.event.UserLoginEvent;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.MacUtil;
import com.sytanix.hainan.utils.ProgressDlgUtil;
import com.sytanix.hainan.utils.SaveDataUtil;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.utils.ToastUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends Dialog {
    private Button padLoginBtn;
    private EditText padUserNameEt;
    private EditText padPasswordEt;
    private TextView padForgotpassTv;
    private ImageView pwIconTv;
    SaveDataUtil saveDataUtil;
    /**
     * Mirrors the persisted saved-password flag; init loads it and the icon listener keeps both
     * copies in step.
     */
    boolean isSavePw = false;
    private TextView serviceAgreeement;
    private Context context;
    private RelativeLayout cancelLoginDlgRat;
    private Checkable checkbox1;

    public LoginDialog(@NonNull Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Called from onCreate, so every view lookup and listener below exists only after the dialog
     * is first shown.
     */
    public void init() {
        View view = LayoutInflater.from(context).inflate(R.layout.login_dialog_layout, null);
        setContentView(view);
        // Keeps the soft keyboard closed when the dialog opens, even though the account field may
        // be focusable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        cancelLoginDlgRat = view.findViewById(R.id.cancelLoginDlgRat);
        padLoginBtn = (Button) view.findViewById(R.id.padLoginBtn);
        checkbox1 = (Checkable) view.findViewById(R.id.checkbox1);
        padUserNameEt = (EditText) view.findViewById(R.id.padUserNameEt);
        padPasswordEt = (EditText) view.findViewById(R.id.padPasswordEt);
        pwIconTv = (ImageView) view.findViewById(R.id.padPwIcon);
        padForgotpassTv = (TextView) view.findViewById(R.id.padForgotpassTv);
        serviceAgreeement = (TextView) view.findViewById(R.id.service_agreeement);

        //获取对话框所在的窗体
        Window dialogWindow = getWindow();
        //调整dialog背景大小
        WindowManager.LayoutParams params =
                dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        int orient = context.getResources().getConfiguration().orientation;
        Log.e("orientation", orient + "");
        //按屏幕方向设置窗口宽高
        if (orient == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape takes 40% width and 60% height, for example 1920x1080 gives 768x648;
            // portrait swaps the factors. Any other orientation value leaves the window attributes
            // unchanged.
            params.width = (int) (d.widthPixels * 0.4);
            params.height = (int) (d.heightPixels * 0.6);
        } else if (orient == Configuration.ORIENTATION_PORTRAIT) {
            params.width = (int) (d.widthPixels * 0.6);
            params.height = (int) (d.heightPixels * 0.4);
        }
        dialogWindow.setAttributes(params);
        saveDataUtil = new SaveDataUtil(context);
        isSavePw = saveDataUtil.getIsSavePw();
        // The fields are pre-filled from the user singleton's last saved account and password, so
        // they are only as current as the last successful login's save.
        if (isSavePw) {
            //保存密码
            padUserNameEt.setText(User.getInstance().getUserAccount());
            padPasswordEt.setText(User.getInstance().getPassWord());
            pwIconTv.setImageResource(R.mipmap.getpw);
        } else {
            //不保存密码
            pwIconTv.setImageResource(R.mipmap.forgetpw);
        }
        //取消登入框
        cancelLoginDlgRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling sends the user back to the main activity with a logged-out marker
                // extra. The two flags are distinct bits, so adding them gives the same value as
                // OR-ing them.
                LoginDialog.this.dismiss();
                Intent intent = new Intent(context, PadMainActivity.class);
                intent.putExtra("LOGIN_OUT_TAG", "LOGIN_OUT_SUCCESS");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            }
        });
        // Flips the saved-password choice and persists it at once, whether or not a login follows.
        pwIconTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //不保存密码
                if (isSavePw) {
                    isSavePw = false;
                    saveDataUtil.setIsSavePw(isSavePw);
                    pwIconTv.setImageResource(R.mipmap.forgetpw);
                } else {
                    //保存密码
                    saveDataUtil.setIsSavePw(true);
                    isSavePw = true;
                    pwIconTv.setImageResource(R.mipmap.getpw);
                }
            }
        });
        padLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy checkbox gates everything else; while it is unchecked, no permission
                // prompt and no request happen.
                if (!checkbox1.isChecked()) {
                    ToastUtils.showShortToast("请先同意用户隐私政策协议");
                    return;
                } else {
                    // Login proceeds whether the phone-state permission is granted or denied; a
                    // denial only adds a long warning toast before checkLogin.
                    XXPermissions.with(context)
                            // 申请电话权限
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
            }
        });
        padForgotpassTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ForgotPasswordActivity.class);
                context.startActivity(intent);
            }
        });
        // The span range 7..13 covers exactly the seven characters 《隐私政策》, from index 7 up to the
        // string length 13.
        SpannableString spannableString = new SpannableString("我已阅读并同意《隐私政策》");
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                context.startActivity(new Intent(context, WebActivity.class)
                        .putExtra("URL", "http://privacy.example:8080/update/monotouch/hainan/privacyPolicyApp.html")
                        .putExtra("Title", "隐私政策"));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                //去掉下划线和文字颜色
                ds.setColor(Color.TRANSPARENT);
                ds.setUnderlineText(false);
            }
        }, 7, 13, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Without a link movement method the ClickableSpan never receives taps, so the privacy
        // page would not open.
        serviceAgreeement.setMovementMethod(LinkMovementMethod.getInstance());
        //将《隐私政策》文字颜色设为黑色
        spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 7, 13, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The text is assigned after both spans are attached to the same 7..13 range, so the view
        // gets the fully styled string.
        serviceAgreeement.setText(spannableString);
    }

    /**
     * Both fields are trimmed first, so input made only of spaces counts as empty and stops with a
     * toast before any network call.
     */
    public void checkLogin() {
        String userAccount = padUserNameEt.getText().toString().trim();
        String passWord = padPasswordEt.getText().toString().trim();

        if (TextUtils.isEmpty(userAccount)) {
            ToastUtil.showToast("请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(passWord)) {
            ToastUtil.showToast("请输入密码");
            return;
        }
        // The device MAC address is read at tap time and sent along with the credentials.
        loginRequiest(userAccount, passWord, MacUtil.getAdresseMAC());
    }


    /**
     * Shows a blocking progress dialog, posts the four form params asynchronously, and dismisses
     * the progress dialog in both callbacks before anything else.
     */
    public void loginRequiest(String account, String password, String mac) {
        final ProgressDialog progressDialog = ProgressDlgUtil.showPD(context, "   正在登录，请稍候......");
        Map<String, String> params = new HashMap<>();
        params.put("Account", account);
        params.put("Password", password);
        // Sends the application-wide client id, which is read at call time from a static field.
        params.put("CId", MyApplication.ClientId);
        params.put("Mac", mac);
        HttpInfo info = HttpInfo.Builder().addParams(params).setUrl("https://www.learning-portal.example/api/mobile/ValidateUser?")
                .setRequestType(HttpInfo.POST).build();
        OkHttpUtil.getDefault(this).doAsync(info, new com.minovio.callback.Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                progressDialog.dismiss();
                ToastUtil.showToast("网络连接失败..");
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                progressDialog.dismiss();
                String detail = info.getRetDetail();
                // The server message is toasted for every parsed response, so failed logins show
                // only that toast and nothing else changes.
                HttpResult result = JsonUitl.stringToObject(detail, HttpResult.class);
                ToastUtil.showToast(result.getMessage());
                // Types 1, 15 and 16 all count as a successful login; only 16 later takes the
                // rename path.
                if (result.getType() == 1 || result.getType() == 15 || result.getType() == 16) {
                    //登录成功
                    try {
                        // Clears the database helper's instance before the new user's data is
                        // stored.
                        BaseDBHelper.clearInstance();
                        JSONObject jsonObject = new JSONObject(detail);
                        JSONObject data = jsonObject.getJSONObject("Data");
                        // The top-level "Value" field is copied into a global constant before the
                        // user object is rebuilt.
                        AppConstants.QUESTION_VALUE = jsonObject.getString("Value");
                        UserInfo userInfo = JsonUitl.stringToObject(data.toString(), UserInfo.class);
                        User user = User.getInstance();
                        // The singleton is reset first so no field from a previous account
                        // survives. Every field is then set from the response or the typed input,
                        // and saved together.
                        user.reset();
                        // The auth token comes from the response header, not the body;
                        // UserTagAllRequiest later sends it back under the same header name.
                        user.setSign(info.getHeads().get("ASPXAUTH"));
                        user.setAdminFlag(userInfo.isAdminFlag());
                        user.setUserAccount(account);
                        user.setRoles(userInfo.getRoles());
                        user.setUserName(userInfo.getUsername());
                        user.setPassWord(password);
                        user.setTotalCredit(userInfo.getTotalCredit());
                        user.setScoreRank(userInfo.getScoreRank());
                        user.setLogin(true);
                        user.setMainPortal(userInfo.getMainPortal());
                        user.setIsRecommend(userInfo.getIsRecommend());
                        user.save();
                        // The dialog is dismissed only after a clean parse and save. If a
                        // JSONException is thrown, the dialog stays open, but the type check below
                        // still runs.
                        LoginDialog.this.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Type 16 asks the user to change their account name. This branch skips the
                    // tag request and the login event.
                    if (result.getType() == 16) {
                        DialogShowUtils.showMsgDialog(context, "您好，为保护您的隐私，请修改用户名（要求：数字字母相结合且不少于6位不超过17位，且不要使用您的手机号或者身份证号作为账号！）", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //修改用户名
                                Intent intent = new Intent(context, UpdateUserNameActivity.class);
                                context.startActivity(intent);
                            }
                        });
                    } else {
                        //获取后台新增的选择偏好的数据
                        //是否选择初始偏好
                        UserTagAllRequiest();
                        // The login event is posted right after the tag request starts, without
                        // waiting for its reply.
                        EventBus.getDefault().post(new UserLoginEvent("LOGIN_SUCCESS"));
                    }
                    // Returning here ends the success path; any other type falls through with only
                    // the earlier toast.
                    return;
                }
                //登录失败
            }
        });

    }


    /**
     * Relies on loginRequiest having already stored the sign in the user singleton, because the
     * request authenticates only through that header.
     */
    public void UserTagAllRequiest() {
        //是否选择初始偏好
        Map<String, String> heads = new HashMap<>();
        // String concatenation turns a null sign into the text "null" rather than throwing.
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        HttpInfo info = HttpInfo.Builder().addHeads(heads).setUrl("https://www.learning-portal.example/api/mobile/UserTagAll").setRequestType(HttpInfo.POST).build();

        OkHttpUtil.getDefault(this).doAsync(info, new com.minovio.callback.Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Log.e("UserTagAllRequiest", info.getRetDetail());
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                Log.e("UserTagAllRequiest", info.getRetDetail());
                try {
                    JSONObject json = new JSONObject(info.getRetDetail());
                    JSONObject data = json.getJSONObject("Data");
                    // A true IsSelect means preferences already exist, so nothing happens. False
                    // opens tag selection, filled from DataList.
                    boolean isSelct = data.getBoolean("IsSelect");
                    if (isSelct) {
                        //不需要选择
                    } else {
                        //跳转到选择界面
                        JSONArray dataList = data.getJSONArray("DataList");
                        List<UserTag> userTags = JsonUitl.stringToList(dataList.toString(), UserTag.class);
                        Intent intent = new Intent(context, SelectTagActivity.class);
                        // The parsed list is passed as a serializable extra, so the list object
                        // returned by the JSON helper must be serializable.
                        intent.putExtra("USER_TAG_LIST", (Serializable) userTags);
                        context.startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
