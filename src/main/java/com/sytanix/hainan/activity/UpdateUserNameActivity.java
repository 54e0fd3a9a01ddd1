/*
 * Lets a signed-in user change their login account name. The screen reads an old and a new name,
 * posts both with the stored sign, and on a reply whose Type is 1 saves the new account into the
 * User singleton. It then shows a confirmation dialog that leads back to the main screen. initView
 * must run before initListener and setContentWidth, because both use the views it binds.
 * setContentWidth runs again on every configuration change to toggle the side spacers on tablets.
 */
package com.sytanix.hainan.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.sytanix.hainan.MainActivity;
import com.sytanix.hainan.PadMainActivity;
import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateUserNameActivity extends BaseActivity{

    private EditText etOldName;
    private EditText etNewName;
    private Button btnConfirm;
    private Space leftSpace, rightSpace;
    private TextView title;
    private RelativeLayout header, iconBack;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait, while tablets may rotate; that is why
        // onConfigurationChanged and setContentWidth re-check the orientation.
        if(!Utils.isPad(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_update_username);
        initView();
        initListener();
    }

    private void initView(){
        header = (RelativeLayout) findViewById(R.id.login_head);
        title = (TextView) header.findViewById(R.id.titie);
        iconBack = (RelativeLayout) header.findViewById(R.id.icon_back);
        // The header's back icon is hidden, so the header gives no way back from this screen.
        iconBack.setVisibility(View.GONE);
        title.setText("修改账号");
        etOldName = (EditText) findViewById(R.id.et_old_name);
        etNewName = (EditText) findViewById(R.id.et_new_name);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        leftSpace = (Space) findViewById(R.id.leftSpace);
        rightSpace = (Space) findViewById(R.id.rightSpace);

        setContentWidth();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentWidth();
    }

    /**
     * Shows the two Space views only on a tablet in landscape, which narrows the form between
     * them. In tablet portrait and on every phone both spacers are GONE, so the form takes the
     * full width. It reads the current configuration instead of taking a parameter, so the same
     * call works from initView and after a rotation.
     */
    private void setContentWidth(){
        if(Utils.isPad(this)){
            if (this.getResources().getConfiguration().orientation ==Configuration.ORIENTATION_PORTRAIT) {
                leftSpace.setVisibility(View.GONE);
                rightSpace.setVisibility(View.GONE);
            } else{
                leftSpace.setVisibility(View.VISIBLE);
                rightSpace.setVisibility(View.VISIBLE);
            }
        }else{
            leftSpace.setVisibility(View.GONE);
            rightSpace.setVisibility(View.GONE);
        }
    }

    private void initListener(){
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String oldUserName = etOldName.getText().toString();
                String newUserName = etNewName.getText().toString();
                // Only an empty field is rejected, so whitespace-only input still reaches the
                // request. The old name is checked first, so when both fields are empty only the
                // old-name toast appears.
                if (oldUserName.isEmpty()){
                    ToastUtil.showToast("请输入旧帐号");
                    return;
                }else if (newUserName.isEmpty()){
                    ToastUtil.showToast("请输入新帐号");
                    return;
                }
                setUserAccount(oldUserName,newUserName);
            }
        });
    }

    /**
     * 修改用户帐号
     * @param oldUserName
     * @param newUserName
     */
    private void setUserAccount(String oldUserName,String newUserName){
        // The user's sign travels in the ASPXAUTH header, and the two names travel as the
        // OldAccount and NewAccount post parameters.
        Map<String,String> heads = new HashMap<>();
        heads.put("ASPXAUTH",""+User.getInstance().getSign());
        Map<String,String> params = new HashMap<>();
        params.put("OldAccount",oldUserName);
        params.put("NewAccount",newUserName);

        HttpInfo info = HttpInfo.Builder().setUrl("https://www.training-portal.example/api/mobile/SetUserAccount?")
                .addHeads(heads).addParams(params).build();
        // The post runs asynchronously, and its result is handled in the callback below, which
        // acts on this activity.
        OkHttpUtil.getDefault(this).doPostAsync(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                JSONObject object = new JSONObject(info.getRetDetail());
                // optInt yields 0 when Type is missing or not a number, so such a reply takes the
                // else branch and shows whatever Message holds.
                int type = object.optInt("Type");
                if (type == 1){
                    // The local User record is updated and persisted only after the server reports
                    // success.
                    User.getInstance().setUserAccount(newUserName);
                    User.getInstance().save();
                    DialogShowUtils.showMsgDialog(UpdateUserNameActivity.this, formatContext(newUserName), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Dismissing the dialog opens the main screen (PadMainActivity on a
                            // tablet) and finishes this screen, so it does not stay on the back stack.
                            Intent intent = new Intent(UpdateUserNameActivity.this, Utils.isPad(UpdateUserNameActivity.this) ? PadMainActivity.class : MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                }else{
                    ToastUtil.showToast(object.optString("Message"));
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // On failure the raw return detail is shown as a toast.
                ToastUtil.showToast(info.getRetDetail());
            }
        });
    }

    /**
     * Colours the new name blue and bold inside the confirmation text. The fixed start of 13 is
     * the length of the prefix before the name: eleven characters, the full-width colon and the
     * newline. For userName "abc" both spans cover indices 13 to 16, and the exclusive end stops
     * before the following newline.
     */
    private SpannableString formatContext(String userName){
        String context = "您的登录用户名已修改为：\n"+userName+"\n请牢记！";
        SpannableString spannableContext = new SpannableString(context);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLUE);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        spannableContext.setSpan(colorSpan,
                13, 13+userName.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableContext.setSpan(styleSpan,
                13, 13+userName.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableContext;
    }

    /**
     * Does not call the base implementation. It reports the key as handled only for
     * KEYCODE_UNKNOWN and returns false for every other key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_UNKNOWN;
    }
}
