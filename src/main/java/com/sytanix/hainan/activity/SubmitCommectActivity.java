/*
 * Lets the user type a comment and posts it to the AddDiscuss endpoint. Once the server answers
 * with Type 1, the screen closes and returns the comment text as its result. The submit button's
 * listener rejects empty input and passes the text to submitComment, whose callback chooses
 * between a logout dialog, success and an error toast. initViews must run before initListener,
 * because the listeners are attached to the views it looks up.
 */
package com.sytanix.hainan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.HttpResult;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 *   评论 发表
 */
public class SubmitCommectActivity extends BaseActivity {

    EditText commectEt;
    Button submitBtn;
    RelativeLayout backRat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_commect);

        initViews();
        initListener();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    public void initViews() {
        commectEt = (EditText) findViewById(R.id.commectEt);
        submitBtn = (Button) findViewById(R.id.submitBtn);
        backRat=(RelativeLayout)findViewById(R.id.backRat);
    }

    public void initListener() {
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String commect = commectEt.getText().toString();
                // TextUtils.isEmpty rejects only null or zero-length text, so input made of spaces
                // alone is still sent.
                if (TextUtils.isEmpty(commect)) {
                    showToast("请输入内容");
                } else {
                    submitComment(commect);
                }
            }
        });
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * 发表评论
     * <p/>
     * {"Content":"测试","ParentId":"0","mainId":"0"}
     *
     * @param inputString 评论内容
     */
    public void submitComment(String inputString) {
        // ParentId and mainId are fixed at "0", so every call sends the same ids and only Content
        // varies.
        Map<String, String> params = new HashMap<>();
        params.put("Content", inputString);
        params.put("ParentId", "0");
        params.put("mainId", "0");
        Map<String, String> head = new HashMap<>();
        // The user's sign is sent as the ASPXAUTH header, the same way SpecialActivity
        // authenticates its requests.
        head.put("ASPXAUTH", "" + User.getInstance().getSign());
        // setRequestType(HttpInfo.POST) picks the request method here, where SpecialActivity calls doPostAsync
        // directly.
        OkHttpUtil.getDefault(this).doAsync
                (HttpInfo.Builder()
                        .addParams(params)
                        .addHeads(head)
                        .setUrl("https://www.training-center.example/api/mobile/AddDiscuss?")
                        .setRequestType(HttpInfo.POST)
                        .build(), new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // A failure only shows the error detail; the screen stays open and keeps
                        // the typed text.
                        String msg= info.getRetDetail();
                        showToast(msg);
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException {
                        String infoMsg = info.getRetDetail();
                        // The reply body is mapped to HttpResult, whose numeric Type decides the
                        // branch below; SpecialActivity reads the same field as a string.
                        HttpResult httpResult = JsonUitl.stringToObject(infoMsg, HttpResult.class);

                        LogUtils.e("submitComment", infoMsg);

                        // Type 401 opens the logout dialog and leaves the screen open.
                        if (401 == httpResult.getType()) {
                            DialogShowUtils.showLoginOutDialog(SubmitCommectActivity.this);
                            return;
                        }
                        // Only Type 1 counts as success: the keyboard is hidden before finish()
                        // while focus still exists, then the screen closes with the text as its
                        // result. Any other type keeps the screen open so the text can be edited
                        // and sent again.
                        if (httpResult.getType() == 1) {
                            hideKeyboard(SubmitCommectActivity.this);
                            showToast(httpResult.getMessage());
                            // Result code 20 with the extra CONTENT carries the sent text back to
                            // the activity that started this one.
                            setResult(20, new Intent().putExtra("CONTENT", inputString));
                            finish();
                        } else {
                            ToastUtil.showToast(httpResult.getMessage());
                        }
                    }
                });
    }
    /**
     * Hides the soft keyboard for the focused view of the given activity. Each lookup is checked,
     * so the method does nothing when the input method is inactive, no view has focus or the view
     * has no window token.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        //隐藏软键盘
        if (imm.isActive()) {
            if(null!=activity.getCurrentFocus()){
               if(null!=activity.getCurrentFocus().getWindowToken()){
                   imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                           InputMethodManager.HIDE_NOT_ALWAYS);
               }
            }
        }
    }
}
