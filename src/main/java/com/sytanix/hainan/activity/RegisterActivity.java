/*
 * Collects a new account's details in a form and posts them to the portal's Register endpoint. On
 * creation it binds the views and starts two asynchronous lookups: one fills the level wheel with
 * grade names and the other collects group names. The department is picked in GroupActivity, whose
 * result sets departTv and getGroup, and the level comes from the bottom wheel, which sets
 * getlevel. The code button validates the phone and asks the server to send an SMS code, while the
 * register button runs local checks in a fixed order and stops at the first failure with a toast
 * before sending. Every request carries the current user sign in an ASPXAUTH header, and a
 * response type of 401 opens the logout dialog.
 */
package com.sytanix.hainan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.sytanix.hainan.MyApplication;
import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.GetDegreeBean;
import com.sytanix.hainan.bean.GroupInfo;
import com.sytanix.hainan.bean.HttpResult;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.CountDownTimerUtils;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.utils.Util;
import com.sytanix.hainan.utils.Validator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

    RelativeLayout backRat;
    Button verCodeBtn;
    EditText phoneEt;
    EditText verificationEt;
    EditText accountEt;
    EditText userPwEt;
    EditText confirmPwEt;
    EditText nameEt;
    TextView departTv;
    EditText idEt;
    RelativeLayout levelRat;
    TextView levelTv;
    Button regBtn;
    /**
     * Group id sent as GroupId. It stays -1 until GroupActivity returns RESULT_OK, then takes the
     * returned groupId, or 0 if that extra is missing.
     */
    int getGroup=-1;
    /**
     * Grade id sent as the level. It stays -1 until a wheel pick matches a grade, so a form sent
     * without a pick carries "-1".
     */
    int getlevel=-1;
    /**
     * Grade beans from GetGradeList. The whole list is replaced when the response arrives, and its
     * non-empty names feed GetGrade_list.
     */
    List<GetDegreeBean> DegreeBeenlist=new ArrayList<>();

    /**
     * Group beans from GetGroupList. They are parsed with the same bean class as the grades but
     * read through getUserGroupName.
     */
    List<GetDegreeBean> GetGroupList=new ArrayList<>();
    List<GroupInfo> groupInfoList;
    int levelCode = -1;
    /**
     * Names shown on the level wheel. Each grade response appends to this list and nothing clears
     * it.
     */
    private List<String> GetGrade_list = new ArrayList<>();
    /**
     * Non-empty group names collected from the group response.
     */
    private List<String> GetGroup_list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
        loadDatas();
    }

    public void initViews() {
        verCodeBtn = (Button) findViewById(R.id.reg_verCodeBtn);
        phoneEt = (EditText) findViewById(R.id.reg_phoneEt);
        levelTv = (TextView) findViewById(R.id.reg_levelTv);
        idEt = (EditText) findViewById(R.id.reg_idEt);
        departTv = (TextView) findViewById(R.id.reg_departTv);
        nameEt = (EditText) findViewById(R.id.reg_nameEt);
        confirmPwEt = (EditText) findViewById(R.id.reg_confirmPwEt);
        backRat = (RelativeLayout) findViewById(R.id.backRat);
        accountEt = (EditText) findViewById(R.id.reg_accountEt);
        userPwEt = (EditText) findViewById(R.id.reg_userPwEt);
        verificationEt = (EditText) findViewById(R.id.reg_verificationEt);
        regBtn = (Button) findViewById(R.id.reg_Btn);
        levelRat = (RelativeLayout) findViewById(R.id.levelRat);
        // Both the code field and the phone field get the phone keypad.
        verificationEt.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEt.setInputType(InputType.TYPE_CLASS_PHONE);

        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        regBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkRegister();
            }
        });
        verCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSmgCode();
            }
        });
    }

    /**
     * The phone must be non-empty and pass Validator.isMobile before a code is requested. Unlike
     * checkRegister, this check does not trim the text first.
     */
    public void checkSmgCode(){
        String mobile = phoneEt.getText().toString();
        if (TextUtils.isEmpty(mobile)){
            ToastUtil.showToast("请输入手机号");
            return;
        }
        if (!Validator.isMobile(mobile)) {
            Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        getMySendMsg(mobile);
    }

    private void hideSoftInput()
    {
        // The keyboard is hidden through the window token of the view that currently has focus, so
        // the wheel is not covered when it opens.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive())
        {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void loadDatas() {

        // Both lookups are started here and answer later. The wheel listener reads GetGrade_list
        // only when tapped, so it shows whatever the grade response has added by then.
        GetGradeList();
        levelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
                // The wheel shows GetGrade_list, and a picked position is matched to the grade in
                // DegreeBeenlist with the same position among the non-empty names, because empty
                // names are skipped when GetGrade_list is filled. The wheel is also
                // empty until GetGradeList has answered.
                Util.alertBottomWheelOption(RegisterActivity.this,(ArrayList) GetGrade_list, new  Util.OnWheelViewClick() {
                    @Override
                    public void onClick(View view, int postion) {
                    levelTv.setText(GetGrade_list.get(postion));
                    // Example: with names ["A", "", "B"], GetGrade_list is ["A", "B"]. Picking
                    // position 1 counts A as 0, skips the empty bean and counts B as 1, so
                    // getlevel takes B's id.
                    int seen = -1;
                    for (GetDegreeBean getDegreeBean : DegreeBeenlist) {
                        if (!TextUtils.isEmpty(getDegreeBean.getName()) && ++seen == postion) {
                            getlevel = getDegreeBean.getId();
                            break;
                        }
                    }
                    levelTv.setTextColor(Color.parseColor("#666666"));
                    }
                });

            }
        });

        GetGroupList();//获取用户部门

        departTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared selectGroupMap is cleared before GroupActivity is started with
                // request code 1. Its answer is handled in onActivityResult.
                MyApplication.getInstance().selectGroupMap.clear();
                Intent intent=new Intent(RegisterActivity.this, GroupActivity.class);
                startActivityForResult(intent,1);


            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, not requestCode, so any OK result sets the department text
        // and getGroup.
        if(resultCode == RESULT_OK) {
            String groupName = data.getStringExtra("groupName");
            int groupId = data.getIntExtra("groupId", 0);
            departTv.setText(groupName);
            getGroup=groupId;

        }
    }

    /**
     * Posts MobileNo to SendMsg with cache type 2. On type 1 it toasts and starts a
     * CountDownTimerUtils on verCodeBtn for 60000 ms in 1000 ms steps, which is 60 ticks. On any
     * other type it shows the server message when there is one. A failed request gives no
     * feedback.
     */
    public void getMySendMsg(String mobile) {
        Map<String, String> mHeads = new HashMap<>();
        mHeads.put("ASPXAUTH", User.getInstance().getSign()+ "");
        Map<String, String> params = new HashMap<>();
        params.put("MobileNo", mobile);
        OkHttpUtil.Builder().setCacheType(2).build(this).
                doPostAsync(HttpInfo.Builder()
                        .setUrl("https://www.portal.example/api/mobile/SendMsg?")
                        .addHeads(mHeads)
                        .addParams(params)
                        .build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        Log.e("xxxxxxxxxxxxxxxtttt",info.getRetDetail());
                        // The raw body is parsed into HttpResult, and its type picks the branch
                        // below.
                        HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);

                        if (401 == httpResult.getType()) {
                            DialogShowUtils.showLoginOutDialog(RegisterActivity.this);
                        }else if (httpResult.getType() == 1 ) {
                            showToast("短信已发送");
                            //设置倒计时
                            new CountDownTimerUtils(verCodeBtn,60000,1000).start();
                        } else {
                            if(null != httpResult.getMessage()){
                                String errorMsg = httpResult.getMessage();
                                Toast.makeText(RegisterActivity.this,errorMsg,Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                    }
                });

    }



    /**
     * Checks run in this order: account, password length, confirmation, name, department, then ID
     * card and mobile only when they are filled. The verification code is not checked and is sent
     * untrimmed.
     */
    public void checkRegister(){
        String account = accountEt.getText().toString().trim();
        String pw = userPwEt.getText().toString().trim();
        String confirmPw = confirmPwEt.getText().toString().trim();
        String name = nameEt.getText().toString().trim();
        String depart = departTv.getText().toString().trim();
        String idCard = idEt.getText().toString().trim();
        String mobile = phoneEt.getText().toString().trim();
        levelTv.getText().toString().trim();
        String vCode = verificationEt.getText().toString();
        if (TextUtils.isEmpty(account)){
            showToast("请输入用户名");
            return;
        }
        // Each character is uppercased so that one range test covers both cases: only '0'-'9' and
        // 'A'-'Z' pass. For example, "ab_1" becomes "AB_1", and '_' sits above 'Z', so it fails.
        for(int i=0;i<account.length();i++){
            char ch = account.toUpperCase().charAt(i);
            if  ((ch < '0') || (ch > '9' && ch < 'A') ||(ch > 'Z')){
                showToast("用户名只能是数字或者字母");
                return;
            }
        }


        if (TextUtils.isEmpty(pw)){
            showToast("请输入密码");
            return;
        }
        // The length is counted after the trim, so "  abc123  " counts as 6 characters and passes.
        if(pw.length() < 6 ||  pw.length() > 16){
            showToast("密码长度必须为 6~16个字符");
            return;
        }
        if (TextUtils.isEmpty(confirmPw)){
            showToast("请输入确认密码");
            return;
        }
        if (!confirmPw.equals(pw)){
            showToast("两次输入的密码不一致");
            return;
        }

        if (TextUtils.isEmpty(name)){
            showToast("请输入姓名");
            return;
        }

        // This tests the label text of departTv, not getGroup.
        if (TextUtils.isEmpty(depart)){
            showToast("请选择部门");
            return;
        }
        if (!TextUtils.isEmpty(idCard)&&!Validator.isIDCard(idCard)) {
            Toast.makeText(this, "身份证格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.isEmpty(mobile)&&!Validator.isMobile(mobile)) {
            Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }
        // The group and level ints are sent as strings, so a value that was never chosen goes out
        // as "-1".
        registerRequest(account,pw,name,getGroup+"",idCard,getlevel+"",mobile,vCode);

    }

    /**
     * The level parameter is sent as Grade. PortalId is always "1".
     */
    public void registerRequest(String account,String pw,String name,String groupId,String idCard,String level,String mobile,String vCode){
        Map<String, String> mHeads = new HashMap<>();
        mHeads.put("ASPXAUTH", User.getInstance().getSign()+ "");

        Map<String, String> params = new HashMap<>();
        params.put("Account",account);
        params.put("PassWord",pw);
        params.put("Name",name);
        params.put("GroupId",groupId);
        params.put("IdCard",idCard);
        params.put("Grade",level);
        params.put("Mobile",mobile);
        params.put("SmgCode",vCode);
        params.put("PortalId","1");
        LogUtils.e("oooo",account);
        LogUtils.e("ooo2",name);
        LogUtils.e("ooo3",groupId);
        LogUtils.e("ooo4",groupId);

        // Unlike the other requests, this one is built without setCacheType. On type 1 it toasts
        // and closes the activity. Otherwise it shows the server message, and a transport failure
        // shows a network error toast.
        OkHttpUtil.Builder().build(this).
                doPostAsync(HttpInfo.Builder()
                        .setUrl("https://www.portal.example/api/mobile/Register?")
                        .addHeads(mHeads)
                        .addParams(params)
                        .build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        LogUtils.e("dddddddddddd",info.getRetDetail());
                        HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);

                        if (401 == httpResult.getType()) {
                            DialogShowUtils.showLoginOutDialog(RegisterActivity.this);
                            return;
                        }
                        if (httpResult.getType() == 1 ) {
                            showToast("注册成功");
                            finish();
                        } else {
                            if(null != httpResult.getMessage()){
                                String errorMsg = httpResult.getMessage();
                                Toast.makeText(RegisterActivity.this,errorMsg,Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        showToast("网络异常，注册失败");
                    }
                });

    }

    //从网络获取级别列表
    public void GetGradeList() {
        // The body is parsed as a JSONObject, and its Type is compared as a string with "401".
        // Then Data.GroupInfoList is turned into grade beans. If Data or the array is missing,
        // getJSONObject or getJSONArray throws inside onSuccess, and a failed request is ignored.
        Map<String, String> mHeads = new HashMap<>();
        mHeads.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.Builder().setCacheType(2)
                .build(this).doPostAsync(HttpInfo.Builder()
                .setUrl("https://www.portal.example/api/mobile/GetGradeList?")
                .addHeads(mHeads)
                .build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                String retDetail = info.getRetDetail();
                LogUtils.e("getNodeVieo", retDetail);
                JSONObject jsonObject = new JSONObject(retDetail);
                String type2 = jsonObject.optString("Type");
                if ("401".equals(type2)) {
                    DialogShowUtils.showLoginOutDialog(RegisterActivity.this);

                    return;
                }

                JSONObject object = jsonObject.getJSONObject("Data");
                JSONArray array = object.getJSONArray("GroupInfoList");

                DegreeBeenlist = JsonUitl.
                        stringToList(array.toString(),
                                GetDegreeBean.class);

                // Only non-empty names are added, so a wheel position can differ from the matching
                // DegreeBeenlist index. The level listener makes up for this by counting only
                // non-empty names.
                for (int i = 0; i < DegreeBeenlist.size(); i++) {
                    String name = DegreeBeenlist.get(i).getName();

                    if (!TextUtils.isEmpty(name)) {
                        GetGrade_list.add(name);
                    }
                }

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });
    }

    //获取所有用户部门
    public void GetGroupList() {
        // The request has the same shape as GetGradeList, plus ParentId "1". It reads the same
        // Data.GroupInfoList key, but takes each bean's user group name instead of its name.
        Map<String, String> mHeads = new HashMap<>();
        mHeads.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> mParams = new HashMap<>();
        mParams.put("ParentId","1");
        OkHttpUtil.Builder().setCacheType(2)
                .build(this).doPostAsync(HttpInfo.Builder()
                .setUrl("https://www.portal.example/api/mobile/GetGroupList?")
                .addHeads(mHeads)
                .addParams(mParams)
                .build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                LogUtils.e("xxxxxxxxxxxxxxxxxxx", info.getRetDetail());
                String retDetail = info.getRetDetail();
                JSONObject jsonObject = new JSONObject(retDetail);
                String type2 = jsonObject.optString("Type");
                if ("401".equals(type2)) {
                    DialogShowUtils.showLoginOutDialog(RegisterActivity.this);
                    return;
                }

                JSONObject object = jsonObject.getJSONObject("Data");
                JSONArray array = object.getJSONArray("GroupInfoList");
                GetGroupList = JsonUitl.
                        stringToList(array.toString(),
                                GetDegreeBean.class);

                for (int i = 0; i < GetGroupList.size(); i++) {
                    String userGroupName = GetGroupList.get(i).getUserGroupName();
                    if (!TextUtils.isEmpty(userGroupName)) {
                        GetGroup_list.add(userGroupName);
                    }
                }

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });
    }

}
