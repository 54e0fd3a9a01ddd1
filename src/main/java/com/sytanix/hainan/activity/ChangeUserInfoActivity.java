/*
 * Lets the signed-in user view and edit their own profile. On creation it binds the form views and
 * then starts three separate asynchronous POSTs: one loads the current profile into the form, and
 * two fill the option lists behind the grade and degree wheels. Each request sends the User
 * singleton's sign as an ASPXAUTH header, and a response Type of 401 opens the logged-out dialog
 * instead of touching the form. Wheel picks store numeric ids in GradeCode and degreeCode. On
 * submit the form is validated and posted with those ids, and the screen closes once the server
 * answers with Type 1.
 */
package com.sytanix.hainan.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.R;
import com.sytanix.hainan.bean.GetDegreeBean;
import com.sytanix.hainan.bean.HttpResult;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.bean.UserInfoBean;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.utils.Util;
import com.sytanix.hainan.utils.Validator;
import com.lvfq.pickerview.TimePickerView;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人信息修改的界面
 */
public class ChangeUserInfoActivity extends BaseActivity implements View.OnClickListener {

    private EditText Business_userinfo;
    private EditText IdCard_userinfo;
    private EditText Email_userinfo;
    private TextView sex_userinfo;
    private TextView sex_userinfom;
    /**
     * Sex is read only from these two radio buttons, and UserInfo refuses to submit while neither
     * of them is checked.
     */
    private RadioButton boy;
    private RadioButton girl;
    private TextView Grade_userinfo;
    private EditText Nation_userinfo;
    private EditText Party_userinfo;
    private TextView Degree_userinfo;
    private TextView Birthday_userinfo;
    private EditText Tel_userinfo;
    private EditText Phone_userinfo;
    private EditText GroupId_userinfo;
    private EditText account_userinfo;
    private EditText name_userinfo;
    private RelativeLayout backRat;
    private LinearLayout userinfo_Gradelayout;
    private LinearLayout userinfo_birthlayout;
    private LinearLayout userinfo_degreelayout;
    /**
     * Display names for the degree wheel, kept index-aligned with DegreeBeenlist so that a wheel
     * position maps straight to the bean whose id becomes degreeCode; names are only ever
     * appended.
     */
    private List<String> Degree_list = new ArrayList<>();
    /**
     * Grade names at the same indices as the beans in GradeBeenlist, paired the same way as
     * Degree_list and DegreeBeenlist.
     */
    private List<String> GetGrade_list = new ArrayList<>();
    private Button submitBT;
    RelativeLayout groupname_Rlayout;
    /**
     * format and type configure the birthday picker; initview sets them to a year-month-day picker
     * with the pattern "yyyy-MM-dd".
     */
    String format = "";
    TimePickerView.Type type = null;
    List<GetDegreeBean> DegreeBeenlist = new ArrayList<>();
    List<GetDegreeBean> GradeBeenlist = new ArrayList<>();
    /**
     * Both codes stay at -1 until the loaded profile or a wheel pick sets them; UserInfo sends
     * them as text, so an untouched code goes out as "-1".
     */
    int degreeCode = -1;
    int GradeCode = -1;
    /**
     * Serves only as the loading spinner for the profile request; it is switched on in initview
     * and off after GetUserInfo succeeds.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    RelativeLayout icon_back;

    /**
     * initview must run before initData, because the network callbacks write into the views that
     * initview looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        initview();
        initData();
    }

    /**
     * Re-enables the layout each time the screen comes to the foreground.
     */
    @Override
    protected void onStart() {
        super.onStart();
        swipeRefreshLayout.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up every form view, starts the spinner, fixes the birthday picker settings and routes
     * the three picker rows to this activity's onClick; the back icon simply finishes the screen.
     */
    private void initview() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.message_swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(Color.RED);
        swipeRefreshLayout.setRefreshing(true);

        type = TimePickerView.Type.YEAR_MONTH_DAY;
        format = "yyyy-MM-dd";


        boy = (RadioButton) findViewById(R.id.boy_userinfo);
        girl = (RadioButton) findViewById(R.id.girl_userinfo);


        backRat = (RelativeLayout) findViewById(R.id.backRat);
        account_userinfo = (EditText) findViewById(R.id.account_userinfo);
        name_userinfo = (EditText) findViewById(R.id.name_userinfo);

        //部门
        GroupId_userinfo = (EditText) findViewById(R.id.GroupId_userinfo);
        groupname_Rlayout=(RelativeLayout)findViewById(R.id.groupname_Rlayout);

        IdCard_userinfo = (EditText) findViewById(R.id.IdCard_userinfo);
        Email_userinfo = (EditText) findViewById(R.id.Email_userinfo);
        Grade_userinfo = (TextView) findViewById(R.id.Grade_userinfo);
        Business_userinfo = (EditText) findViewById(R.id.Business_userinfo);

        //性别
        sex_userinfo = (TextView) findViewById(R.id.sex_userinfo);

        Nation_userinfo = (EditText) findViewById(R.id.Nation_userinfo);
        Degree_userinfo = (TextView) findViewById(R.id.Degree_userinfo);
        Party_userinfo = (EditText) findViewById(R.id.Party_userinfo);
        Birthday_userinfo = (TextView) findViewById(R.id.Birthday_userinfo);
        Tel_userinfo = (EditText) findViewById(R.id.Tel_userinfo);
        Phone_userinfo = (EditText) findViewById(R.id.Phone_userinfo);
        // Both number fields get the phone keypad; the fields still accept whatever text is typed.
        Phone_userinfo.setInputType(InputType.TYPE_CLASS_PHONE);
        Tel_userinfo.setInputType(InputType.TYPE_CLASS_PHONE);

        submitBT = (Button) findViewById(R.id.submitBT);


        userinfo_birthlayout = (LinearLayout) findViewById(R.id.userinfo_birthlayout);
        userinfo_degreelayout = (LinearLayout) findViewById(R.id.userinfo_degreelayout);
        userinfo_Gradelayout = (LinearLayout) findViewById(R.id.userinfo_Gradelayout);


        userinfo_birthlayout.setOnClickListener(this);
        userinfo_degreelayout.setOnClickListener(this);
        userinfo_Gradelayout.setOnClickListener(this);
        ((TextView) findViewById(R.id.titie)).setText("个人信息修改");

        // The account is filled from the User singleton here, and GetUserInfo never overwrites it.
        account_userinfo.setText(User.getInstance().getUserAccount());
        icon_back = (RelativeLayout) findViewById(R.id.icon_back);
        icon_back.setVisibility(View.VISIBLE);
        icon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }


    /**
     * The three requests start in this order but may finish in any order. A wheel opened before
     * its list has arrived shows an empty list, and its pick callback then returns early.
     */
    private void initData() {

        GetUserInfo();
        GetGradeList();
        GetDegreeList();

        // Submitting runs UserInfo, which validates the form before any request is sent.
        submitBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserInfo();
            }
        });
    }

    /**
     * Reads every field, checks the ID card and email only when they are filled in, requires a
     * sex, then passes the values to getUpdateUserInfo. For grade and degree, the stored ids are
     * passed rather than the labels shown on screen.
     */
    private void UserInfo() {
        String account = account_userinfo.getText().toString();
        String name = name_userinfo.getText().toString();
        String GroupId = GroupId_userinfo.getText().toString();
        String IdCard = IdCard_userinfo.getText().toString();//身份证
        String Email = Email_userinfo.getText().toString();
        String Grade = Grade_userinfo.getText().toString();
        String Business = Business_userinfo.getText().toString();
        String Nation = Nation_userinfo.getText().toString();
        String Degree = Degree_userinfo.getText().toString();
        String Party = Party_userinfo.getText().toString();
        String Birthday = Birthday_userinfo.getText().toString();
        String Tel = Tel_userinfo.getText().toString();
        String Phone = Phone_userinfo.getText().toString();

        // An empty ID card passes. A non-empty one must satisfy Validator.isIDCard, or a toast
        // appears and nothing is sent; the email below follows the same rule.
        if (!TextUtils.isEmpty(IdCard) && !Validator.isIDCard(IdCard)) {
            Toast.makeText(this, "身份证格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!TextUtils.isEmpty(Email) && !Validator.isEmail(Email)) {
            Toast.makeText(this, "电子邮箱格式不正确", Toast.LENGTH_SHORT).show();
            return;
        }

        // The value sent is the Chinese word for male or female, matching the button checked. The
        // same words are compared in GetUserInfo, so both places must stay in step.
        String Sex = "";
        if (boy.isChecked()) {
            Sex = "男";
        } else if (girl.isChecked()) {
            Sex = "女";
        } else {
            ToastUtil.showToast("请选择性别");
            return;
        }

        // For example, if the profile loaded Grade "3" and the user made no wheel pick, GradeCode
        // is 3 and "3" is sent as Grade.
        getUpdateUserInfo(name, GroupId, IdCard, Email, "" + GradeCode, Business, Sex, Nation, "" + degreeCode, Party, Birthday, Tel, Phone);

    }


    /**
     * Builds the auth header and the form fields and posts them asynchronously. Account always
     * comes from the User singleton, not from the edit text. The reply is parsed into an
     * HttpResult whose Type selects the outcome.
     */
    public void getUpdateUserInfo(String Name, String GroupId, String IdCard, String Email, String Grade,
                                  String Business, String Sex, String Nation, String Degree, String Party,
                                  String Birthday, String Tel, String Mobile) {
        Map<String, String> requestHeadParams = new HashMap<>();
        requestHeadParams.put("ASPXAUTH", "" + User.getInstance().getSign());

        Map<String, String> params = new HashMap<>();
        params.put("Account", User.getInstance().getUserAccount());
        params.put("Name", Name);
        params.put("GroupId", GroupId);
        params.put("IdCard", IdCard);
        params.put("Email", Email);
        params.put("Grade", Grade);
        params.put("Business", Business);
        params.put("Sex", Sex);
        params.put("Nation", Nation);
        params.put("Degree", Degree);
        params.put("Party", Party);
        params.put("Birthday", Birthday);
        params.put("Tel", Tel);
        params.put("Mobile", Mobile);

        OkHttpUtil.Builder().build(ChangeUserInfoActivity.this).doPostAsync(
                HttpInfo.Builder().setUrl("https://www.training-center.example/api/mobile/UpdateUserInfo?").addHeads(requestHeadParams).addParams(params)
                        .build(),
                new com.minovio.callback.Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        LogUtils.e("getUpdateUserInfo", info.getRetDetail());
                        HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);

                        // 401 is checked first, so an expired session leads to the logged-out
                        // dialog rather than the server's generic message.
                        if (401 == httpResult.getType()) {
                            DialogShowUtils.showLoginOutDialog(ChangeUserInfoActivity.this);
                            return;
                        }
                        // Type 1 means the update was accepted: a toast is shown and finish closes
                        // the screen. Any other type shows the server message when there is one
                        // and keeps the form open for correction.
                        if (httpResult.getType() == 1) {

                            showToast("修改成功");
                            finish();
                        } else {
                            if (httpResult.getMessage() != null) {
                                Toast.makeText(ChangeUserInfoActivity.this, httpResult.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }

                    // A transport failure is only logged; the user sees no message and the form
                    // stays as it was.
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        LogUtils.e("getUpdateUserInfo", info.getRetDetail());
                    }
                }
        );

    }

    /**
     * Parses a full "yyyy-MM-dd HH:mm:ss" timestamp. "1990-05-01 00:00:00" parses, while a bare
     * "1990-05-01" throws ParseException because the time part is missing.
     */
    Date getDateWithDateString(String datestring) throws java.text.ParseException {
        DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return df2.parse(datestring);
    }


    /**
     * Fetches the signed-in user's profile and copies it into the form. On transport failure the
     * screen closes, because there would be nothing to edit.
     */
    public void GetUserInfo() {
        Map<String, String> requestHeadParams = new HashMap<>();
        requestHeadParams.put("ASPXAUTH", "" + User.getInstance().getSign());

        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://www.training-center.example/api/mobile/GetUserInfo?").addHeads(requestHeadParams)
                        .build(),
                new com.minovio.callback.Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {


                        // Refreshing is stopped after a 500 ms delay, and pull-to-refresh is then
                        // disabled. This is the only place refreshing is turned off; a failed
                        // request closes the screen instead. onStart enables the layout again
                        // each time the screen returns to the foreground.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                                swipeRefreshLayout.setEnabled(false);
                            }
                        }, 500);

                        String msginfo = info.getRetDetail();
                        LogUtils.e("GetUserInfo", msginfo);

                        JSONObject msgobj = new JSONObject(msginfo);
                        // optString turns a numeric 401 into the text "401", so the check matches
                        // whether the server sends Type as a number or as a string.
                        if ("401".equals(msgobj.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(ChangeUserInfoActivity.this);
                            return;
                        }

                        // getJSONObject throws JSONException when Data is absent, and that
                        // exception leaves onSuccess before any field is filled.
                        JSONObject dataobj = msgobj.getJSONObject("Data");
                        UserInfoBean bean = JsonUitl.stringToObject(dataobj.toString(), UserInfoBean.class);
                        if (bean != null) {
                            name_userinfo.setText(bean.getUsername());

                            // The group row is shown only when a group name exists. INVISIBLE
                            // hides it but keeps its space in the layout.
                            if(!TextUtils.isEmpty(bean.getGroupName())){
                                GroupId_userinfo.setText(""+bean.getGroupName());
                                groupname_Rlayout.setVisibility(View.VISIBLE);
                            }else {
                                groupname_Rlayout.setVisibility(View.INVISIBLE);
                            }

                            IdCard_userinfo.setText(bean.getIdCard());
                            // Each setSelection puts the cursor at the end of the text just
                            // loaded, so typing continues after the existing value.
                            IdCard_userinfo.setSelection(bean.getIdCard().length());

                            Email_userinfo.setText(bean.getEmail());
                            Email_userinfo.setSelection(bean.getEmail().length());

                            Business_userinfo.setText(bean.getUserZW());
                            Business_userinfo.setSelection(bean.getUserZW().length());

                            Nation_userinfo.setText(bean.getNation());
                            Nation_userinfo.setSelection(bean.getNation().length());

                            Phone_userinfo.setText(bean.getMobile());
                            Phone_userinfo.setSelection(bean.getMobile().length());

                            // The grade id must be a decimal integer string, or parseInt throws
                            // NumberFormatException. The label falls back to the "选择" placeholder
                            // when no grade name is given.
                            GradeCode = Integer.parseInt(bean.getGrade());
                            if (TextUtils.isEmpty(bean.getGradeName())) {
                                Grade_userinfo.setText("选择");
                            } else {
                                Grade_userinfo.setText(bean.getGradeName());
                            }

                            // Same handling as the grade: the numeric id is kept for submit and
                            // the name is only for display.
                            degreeCode = Integer.parseInt(bean.getDegree());
                            //学历
                            if (TextUtils.isEmpty(bean.getDegreeName())) {
                                Degree_userinfo.setText("选择");
                            } else {
                                Degree_userinfo.setText(bean.getDegreeName());
                            }

                            Party_userinfo.setText(bean.getParty());
                            Party_userinfo.setSelection(bean.getParty().length());

                            // The birthday is first shown raw, or as the placeholder, and is then
                            // reformatted just below when it parses.
                            if (TextUtils.isEmpty(bean.getBirthday())) {
                                Birthday_userinfo.setText("选择");
                            } else {
                                Birthday_userinfo.setText(bean.getBirthday());
                            }

                            // For example, "1990-05-01 00:00:00" is shown as "1990-05-01". If
                            // parsing fails, the stack trace is printed and the text set above
                            // stays.
                            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
                            Date s = null;
                            try {
                                s = getDateWithDateString(bean.getBirthday());
                                Birthday_userinfo.setText(sdf2.format(s));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            Tel_userinfo.setText(bean.getTel());
                            Tel_userinfo.setSelection(bean.getTel().length());

                            // If the stored sex matches neither word, no button is checked, and
                            // UserInfo blocks submit until the user picks one.
                            if ("男".equals(bean.getSex())) {
                                boy.setChecked(true);
                            }
                            if ("女".equals(bean.getSex())) {
                                girl.setChecked(true);
                            }


                        }

                    }

                    // Shows a toast and closes the screen, which also ends the spinner that only a
                    // successful load would stop.
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        LogUtils.e("GetUserInfo", info.getRetDetail());
                        ToastUtil.showToast("获取个人信息失败");
                        finish();
                    }
                }
        );

    }

    /**
     * Handles the three picker rows; each one hides the keyboard first so the picker is not
     * covered.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.userinfo_Gradelayout:
                hideSoftInput();
                // The cast holds because the field is created as an ArrayList and only appended
                // to. The chosen position indexes both GetGrade_list and GradeBeenlist.
                Util.alertBottomWheelOption(this, (ArrayList<String>) GetGrade_list,
                        new Util.OnWheelViewClick() {
                            @Override
                            public void onClick(View view, int postion) {
                                // This guards against an empty list, as happens before
                                // GetGradeList has returned. Otherwise the position is valid for
                                // both lists, because they are filled in the same loop.
                                if (GetGrade_list.size() == 0) {
                                    return;
                                }
                                Grade_userinfo.setText(GetGrade_list.get(postion));
                                GetDegreeBean bean = GradeBeenlist.get(postion);
                                GradeCode = bean.getId();
                                // A picked value is drawn in gray #666666 to set it apart from the
                                // placeholder text.
                                Grade_userinfo.setTextColor(Color.parseColor("#666666"));
                            }
                        });
                break;

            case R.id.userinfo_birthlayout:
                hideSoftInput();

                // The current birthday label, which may be the "选择" placeholder, is passed as the
                // picker's starting value. The chosen date replaces the label directly in the
                // "yyyy-MM-dd" format.
                Util.alertTimerPicker(ChangeUserInfoActivity.this, type, format, Birthday_userinfo.getText().toString(), new Util.TimerPickerCallBack() {
                    @Override
                    public void onTimeSelect(String time) {
                        Birthday_userinfo.setText(time);

                    }
                });
                break;

            case R.id.userinfo_degreelayout:
                hideSoftInput();
                Util.alertBottomWheelOption(this, (ArrayList<String>) Degree_list,
                        new Util.OnWheelViewClick() {
                            @Override
                            public void onClick(View view, int postion) {
                                // The same empty-list guard as for grades; the position indexes
                                // Degree_list and DegreeBeenlist together.
                                if (Degree_list.size() == 0) {
                                    return;
                                }

                                Degree_userinfo.setText(Degree_list.get(postion));
                                GetDegreeBean bean = DegreeBeenlist.get(postion);
                                degreeCode = bean.getId();
                                Degree_userinfo.setTextColor(Color.parseColor("#666666"));
                            }
                        });
                break;

        }
    }

    /**
     * Hides the keyboard only when the input method is active, using the window token of the view
     * that currently has focus.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Loads the degree options into Degree_list and DegreeBeenlist for the degree wheel. It sends
     * only the auth header, with no body parameters.
     */
    public void GetDegreeList() {
        Map<String, String> requestHeadParams = new HashMap<>();
        requestHeadParams.put("ASPXAUTH", "" + User.getInstance().getSign());

        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://www.training-center.example/api/mobile/GetDegreeList?").addHeads(requestHeadParams)
                        .build(),
                new com.minovio.callback.Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        String msginfo = info.getRetDetail();
                        Log.e("GetDegreeList", msginfo);

                        JSONObject msgobj = new JSONObject(msginfo);

                        if ("401".equals(msgobj.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(ChangeUserInfoActivity.this);
                            return;
                        }


                        JSONObject dataobj = msgobj.getJSONObject("Data");

                        // Degree options are read from Data.GroupInfoList, the same key that the
                        // grade list uses. Entries with an empty name are left out of Degree_list
                        // and from DegreeBeenlist alike.
                        JSONArray ArrayinfList = dataobj.getJSONArray("GroupInfoList");
                        List<GetDegreeBean> degreeAll = JsonUitl.stringToList(ArrayinfList.toString(), GetDegreeBean.class);
                        // DegreeBeenlist is replaced while Degree_list is appended to. They stay
                        // aligned on the single call made from initData, since both start empty.
                        DegreeBeenlist = new ArrayList<>();
                        for (int i = 0; i < degreeAll.size(); i++) {
                            GetDegreeBean bean = degreeAll.get(i);
                            String Name = bean.getName();
                            if (!TextUtils.isEmpty(Name)) {
                                Degree_list.add(Name);
                                DegreeBeenlist.add(bean);
                            }
                        }
                    }

                    // A failure is ignored, so the degree wheel stays empty and picks from it do
                    // nothing.
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                    }
                }
        );

    }


    /**
     * Loads the grade options into GetGrade_list and GradeBeenlist, using the same request shape
     * and filtering as GetDegreeList.
     */
    public void GetGradeList() {
        Map<String, String> requestHeadParams = new HashMap<>();
        requestHeadParams.put("ASPXAUTH", "" + User.getInstance().getSign());


        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://www.training-center.example/api/mobile/GetGradeList?").addHeads(requestHeadParams)
                        .build(),
                new com.minovio.callback.Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        String msginfo = info.getRetDetail();
                        LogUtils.e("getNodeVieo", msginfo);
                        JSONObject msgobj = new JSONObject(msginfo);

                        if ("401".equals(msgobj.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(ChangeUserInfoActivity.this);
                            return;
                        }


                        JSONObject dataobj = msgobj.getJSONObject("Data");


                        // Grade options come from Data.GroupInfoList. Entries with an empty name
                        // are dropped from both lists alike, which keeps their indices paired.
                        JSONArray ArrayinfList = dataobj.getJSONArray("GroupInfoList");
                        List<GetDegreeBean> gradeAll = JsonUitl.stringToList(ArrayinfList.toString(), GetDegreeBean.class);
                        // As with degrees, the bean list is replaced while the name list is
                        // appended to, and they line up because both start empty on this single
                        // call.
                        GradeBeenlist = new ArrayList<>();

                        for (int i = 0; i < gradeAll.size(); i++) {
                            GetDegreeBean bean = gradeAll.get(i);
                            String Name = bean.getName();
                            if (!TextUtils.isEmpty(Name)) {
                                GetGrade_list.add(Name);
                                GradeBeenlist.add(bean);
                            }
                        }

                    }

                    // A failure is ignored, so the grade wheel stays empty and GradeCode keeps its
                    // loaded or initial value.
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                    }
                }
        );

    }


}
