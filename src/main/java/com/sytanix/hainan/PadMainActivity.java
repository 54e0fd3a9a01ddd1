/*
 * Runs the tablet main screen: four tab buttons switch between four fragments that share one
 * container, and network calls handle login, tag choice, user info and a recommended-course
 * dialog. onCreate starts a version check, builds the views, sets the side Space weights for the
 * current orientation and prefetches two recommended courses; initViews checks the stored login
 * again if User is already marked as logged in. A successful login saves the session sign in User,
 * and later requests send it back in the ASPXAUTH header. index and currentTabIndex are shared by
 * onTabClicked, onNewIntent and changeFragment, which must run after index is set. onResume
 * uploads saved offline study progress on a background thread.
 */
package com.sytanix.hainan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.PadBaseActivity;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.activity.IntelligenceActivity;
import com.sytanix.hainan.activity.PlayH5Activity;
import com.sytanix.hainan.activity.PlayVideoActivity;
import com.sytanix.hainan.activity.PxDetailActivity;
import com.sytanix.hainan.activity.SelectTagActivity;
import com.sytanix.hainan.activity.UpdateUserNameActivity;
import com.sytanix.hainan.adapter.DialogCourseAdapter;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.ExamListInfo;
import com.sytanix.hainan.bean.HttpResult;
import com.sytanix.hainan.bean.PxbInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.bean.UserInfo;
import com.sytanix.hainan.bean.UserInfoBean;
import com.sytanix.hainan.bean.UserTag;
import com.sytanix.hainan.db.DownFileDao;
import com.sytanix.hainan.db.NodeSaveDao;
import com.sytanix.hainan.db.NstdcProgressDao;
import com.sytanix.hainan.event.SelectChannelInfo;
import com.sytanix.hainan.fragment.PadCourseFragment;
import com.sytanix.hainan.fragment.PadHomeFragment;
import com.sytanix.hainan.fragment.PadNoticeFragment;
import com.sytanix.hainan.fragment.PadPersonFragment;
import com.sytanix.hainan.present.PlayVideoPresenter;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.MacUtil;
import com.sytanix.hainan.utils.NetworkStatus;
import com.sytanix.hainan.widget.LoginDialog;

import exam.PadLearningSurveyDetailActivity;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import version.CheckVersion;

public class PadMainActivity extends PadBaseActivity {

    /**
     * Survey prompt, created on first use and reused by later calls; its content view and button
     * listeners are set again on every show.
     */
    AlertDialog showDlg;
    /**
     * Recommended-course dialog, built anew on every showcourseDlg call; the item click and
     * more-button handlers dismiss it.
     */
    AlertDialog alertDialog;
    /**
     * Training-class prompt, created once and reused the same way as showDlg.
     */
    AlertDialog showPxDlg;
    /**
     * Requested tab position from 0 to 3, the same slot in mTabs and fragments; currentTabIndex is
     * the tab on show. Both start at 0, which matches the home fragment added in initViews.
     */
    private int index;
    private int currentTabIndex;
    private Button[] mTabs;
    /**
     * Order is home, course, notice, person, so slot 2 holds the PadNoticeFragment that the
     * btn_exam_pad button opens.
     */
    private Fragment[] fragments;
    private PadHomeFragment padHomeFragment;
    private RelativeLayout fragment_container;
    private DownFileDao downFileDao;
    private NstdcProgressDao nstdcProgressDao;
    private NodeSaveDao nodeSaveDao;
    private PlayVideoPresenter playVideoPresenter;
    private LoginDialog loginDialog;
    private Space leftSpace;
    private Space rightSpace;
    /**
     * These three stay null until showcourseDlg runs, which is why the callbacks in
     * getCourseListByAuto check them before use.
     */
    private RecyclerView dialog_course_RecyclerView;
    private SwipeRefreshLayout dialog_course_swipeRefreshLayout;
    private DialogCourseAdapter mDialogCourseAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(null);
        setContentView(R.layout.activity_main_pad);
        CheckVersion checkVersion = new CheckVersion(this);
        checkVersion.startCheck();
        initViews();
        configurationChangedByOrientation(getResources().getConfiguration().orientation);  //非自动横屏的情况下手动调整Space的比例以适配左右布局
        getCourseListByAuto();
    }

    /**
     * Applies the Space weights again when the orientation changes while the activity stays alive.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        configurationChangedByOrientation(orientation);
    }

    /**
     * 根据横竖屏方向调整空白Space所占的百分比
     *
     * @param orientation
     */
    private void configurationChangedByOrientation(int orientation) {
        // The casts need both Spaces to sit in a LinearLayout; any other parent throws
        // ClassCastException here.
        LinearLayout.LayoutParams leftLayoutParams = (LinearLayout.LayoutParams) leftSpace.getLayoutParams();
        LinearLayout.LayoutParams rightLayoutParams = (LinearLayout.LayoutParams) rightSpace.getLayoutParams();
        // Portrait gives each side 0.5 and landscape gives 1, so the side margins take a smaller
        // share of the width in portrait.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) { //竖屏所占比例
            leftLayoutParams.weight = 0.5f;
            rightLayoutParams.weight = 0.5f;
        } else { //横屏所占比例
            leftLayoutParams.weight = 1f;
            rightLayoutParams.weight = 1f;
        }
        // Setting the params back makes the layout run again; changing the weight fields alone
        // does not redraw.
        leftSpace.setLayoutParams(leftLayoutParams);
        rightSpace.setLayoutParams(rightLayoutParams);
    }

    /**
     * 初始化
     */
    public void initViews() {

        // Only these four fragment objects are used for the activity's lifetime; changeFragment
        // hides and shows them and never replaces them.
        padHomeFragment = new PadHomeFragment();
        PadNoticeFragment exampaperFragment = new PadNoticeFragment();
        PadCourseFragment course_fragent = new PadCourseFragment();
        PadPersonFragment personCenterFragment = new PadPersonFragment();
        leftSpace = (Space) findViewById(R.id.leftSpace);
        rightSpace = (Space) findViewById(R.id.rightSpace);

        mTabs = new Button[4];
        mTabs[0] = (Button) findViewById(R.id.btn_home_pad);
        mTabs[1] = (Button) findViewById(R.id.btn_course_pad);
        mTabs[2] = (Button) findViewById(R.id.btn_exam_pad);
        mTabs[3] = (Button) findViewById(R.id.btn_me_pad);

        // Home starts selected so that the first changeFragment call can deselect it through
        // currentTabIndex 0.
        mTabs[0].setSelected(true);

        fragments = new Fragment[]{padHomeFragment, course_fragent, exampaperFragment, personCenterFragment};

        fragment_container = (RelativeLayout) findViewById(R.id.fragment_container_pad);
        // Only home is added now; the other fragments are added the first time changeFragment
        // shows them.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container_pad, padHomeFragment).commit();

        downFileDao = new DownFileDao();
        nstdcProgressDao = new NstdcProgressDao();
        nodeSaveDao = new NodeSaveDao();
        playVideoPresenter = new PlayVideoPresenter(this, nstdcProgressDao, nodeSaveDao);
        loginDialog = new LoginDialog(this);


        // A stored login is sent again on startup to get a fresh sign and credit data.
        if (User.getInstance().isLogin()) {
            loginRequiest();
        }
    }


    /**
     * 登录接口
     */
    public interface SuccessLogonListener {

        /**
         * Called from the login callback after the user data is saved, so listeners can read the
         * new User state.
         */
        public void loginSuccessCallBack();
    }


    /**
     * Holds one listener; setLoginSuccessListener replaces any earlier one.
     */
    public SuccessLogonListener successLogonListener;


    public void setLoginSuccessListener(SuccessLogonListener listener) {
        successLogonListener = listener;
    }

    /**
     * Sends the stored account, password, client id and device MAC to the validation endpoint and
     * updates the shared User on success.
     */
    public void loginRequiest() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Account", User.getInstance().getUserAccount());
        params.put("Password", User.getInstance().getPassWord());
        params.put("CId", MyApplication.ClientId);

        params.put("Mac", MacUtil.getAdresseMAC());

        HttpInfo info = HttpInfo.Builder().addParams(params).
                setUrl("https://www.training-portal.example/api/mobile/ValidateUser?").
                setRequestType(HttpInfo.POST).
                build();

        OkHttpUtil.getDefault(this).doAsync(info, new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // A failure is only logged; User keeps its previous state.
                LogUtils.e("loginRequiest", info.getRetDetail() + info.getRetCode());
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                String resultStr = info.getRetDetail();
                // The body is read twice: once into HttpResult for the Type code, then as raw JSON
                // for the Data object and Value field.
                HttpResult httpResult = JsonUitl.stringToObject(resultStr, HttpResult.class);
                // Only Type 1, 15 and 16 are handled; any other code leaves User unchanged with no
                // message.
                if (httpResult.getType() == 1 || httpResult.getType() == 15 || httpResult.getType() == 16) {

                    try {
                        // Data and Value are both read before any User setter, so if either is
                        // missing the JSONException leaves User untouched.
                        JSONObject jsonObject = new JSONObject(resultStr);
                        JSONObject userInfoJsonObject = jsonObject.getJSONObject("Data");
                        AppConstants.QUESTION_VALUE = jsonObject.getString("Value");
                        UserInfo userInfo = JsonUitl.stringToObject(userInfoJsonObject.toString(), UserInfo.class);
                        // The sign comes from the ASPXAUTH response header and is what every later
                        // request sends back.
                        User.getInstance().setSign(info.getHeads().get("ASPXAUTH"));
                        User.getInstance().setTotalCredit(userInfo.getTotalCredit());
                        User.getInstance().setScoreRank(userInfo.getScoreRank());
                        User.getInstance().setAdminFlag(userInfo.isAdminFlag());
                        User.getInstance().setLogin(true);
                        // Saved before the listener and the dialogs so that screens opened from
                        // them see the new login.
                        User.getInstance().save();

                        if (successLogonListener != null) {
                            successLogonListener.loginSuccessCallBack();
                        }
                        // Type 15 shows the training-class prompt in place of the tag check that
                        // Type 1 gets.
                        if (httpResult.getType() == 15) {
                            showPxDialog("您好，您已被要求参加学习贯彻党的十九届四中全会精神网络专题班点击进入");

                        } else if (httpResult.getType() == 16) {
                            DialogShowUtils.showMsgDialog(PadMainActivity.this, "您好，为保护您的隐私，请修改用户名（要求：数字字母相结合且不少于6位不超过17位，且不要使用您的手机号或者身份证号作为账号！）", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(PadMainActivity.this, UpdateUserNameActivity.class);
                                    startActivity(intent);
                                }
                            });
                        } else {
                            UserTagAllRequiest();
                        }
                        // A positive Value is a survey exam id, for example "12" shows the prompt
                        // and its confirm button opens exam 12; "0" or an empty value shows
                        // nothing.
                        if (!TextUtils.isEmpty(AppConstants.QUESTION_VALUE)) {

                            if (Integer.parseInt(AppConstants.QUESTION_VALUE) > 0) {
                                showQuestionDialog("是否进入调查问卷页面?");
                            }
                        }
                        // Static flag that the home fragment reads to know a login has finished.
                        PadHomeFragment.isLoginSuccess = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Maps the clicked button to index and then always calls changeFragment; the course and
     * personal tabs need a login.
     */
    public void onTabClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_home_pad:
                index = 0;
                break;
            case R.id.btn_course_pad:
                if (User.getInstance().isLogin()) {
                    // User info is fetched only when moving to the course tab from another tab, so
                    // tapping course again does not show the dialog again.
                    if (index != 1) {
                        GetUserInfo();
                    }
                    index = 1;
                } else {
                    // index stays as it was, so changeFragment only selects the current tab again
                    // while the login dialog is open.
                    loginDialog.show();
                }
                break;
            case R.id.btn_exam_pad:
                index = 2;
                break;
            case R.id.btn_me_pad:
                if (User.getInstance().isLogin()) {
                    index = 3;

                } else {

                    loginDialog.show();
                }
                break;
        }
        changeFragment();

    }


    /**
     * Asks for page 1 with 2 rows of hot courses, newest CreateDate first, to fill the
     * recommended-course dialog.
     */
    public void getCourseListByAuto() {
        Map<String, String> headers = new HashMap<>();
        // String concatenation keeps the header non-null: a null sign is sent as the text "null".
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("Type", "hot");
        params.put("order", "desc");
        params.put("sort", "CreateDate");
        params.put("Page", "1");
        params.put("Rows", "2");


        OkHttpUtil mOkHttpUtil = OkHttpUtil.Builder().build(this);
        HttpInfo info = HttpInfo.Builder().setUrl("https://www.training-portal.example/api/mobile/CourseListByAuto").addHeads(headers).addParams(params).build();
        mOkHttpUtil.doPostAsync(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, JSONException {
                String result = info.getRetDetail();
                // 课程对话框尚未打开时，控件为空
                if (dialog_course_swipeRefreshLayout != null && dialog_course_swipeRefreshLayout.isRefreshing()) {
                    // Stops the spinner that showcourseDlg starts.
                    dialog_course_swipeRefreshLayout.setRefreshing(false);
                }
                JSONObject jsonObject = new JSONObject(result);
                JSONObject data = jsonObject.getJSONObject("Data");
                JSONArray list = data.getJSONArray("List");
                List<CourseInfo> listdata = JsonUitl.stringToList(list.toString(), CourseInfo.class);
                // From onCreate the adapter is still null and the list is dropped; from
                // GetUserInfo the call is made just before showcourseDlg creates the adapter.
                if (mDialogCourseAdapter != null) {
                    mDialogCourseAdapter.AddHeaderItem(listdata);
                }


            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (dialog_course_swipeRefreshLayout != null && dialog_course_swipeRefreshLayout.isRefreshing()) {
                    dialog_course_swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

    }

    /**
     * Shows a yes/no prompt that the user cannot close with back or an outside touch.
     */
    public void showQuestionDialog(String msg) {
        if (showDlg == null) {
            showDlg = new AlertDialog.Builder(this).create();
        }
        showDlg.setCancelable(false);
        // show() comes before setContentView so the dialog window exists when its content is
        // swapped for the custom layout.
        showDlg.show();
        Window window = showDlg.getWindow();
        window.setContentView(R.layout.dialog_exitapp);
        TextView dlgContent = (TextView) window.findViewById(R.id.dlg_content);

        dlgContent.setText(msg);
        Button btnCancel = (Button) window.findViewById(R.id.dlg_btn_cancel);
        Button btnConfim = (Button) window.findViewById(R.id.dlg_btn_confim);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDlg.dismiss();

            }
        });
        btnConfim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDlg.dismiss();

                // The exam id is read from QUESTION_VALUE when the button is clicked, not when the
                // prompt was shown; the time limit is "0" and the index extra is 0.
                ExamListInfo info = new ExamListInfo();
                info.setExamId(Integer.parseInt(AppConstants.QUESTION_VALUE));
                info.setTimeLimit("0");
                info.setExamTitle("问卷调查");
                Intent intent = new Intent(mContext, PadLearningSurveyDetailActivity.class);
                intent.putExtra("EXAM_INFO", info);
                intent.putExtra("index", 0);
                mContext.startActivity(intent);
            }
        });

    }

    private SendOfflineThread sendOfflineThread;

    @Override
    protected void onResume() {
        super.onResume();
        // Offline progress is sent only when logged in and NetworkStatus reports a value above 0,
        // and not while the previous upload thread is still running.
        if (User.getInstance().isLogin() && NetworkStatus.getNetWorkStatus(this) > 0) {
            if (sendOfflineThread == null || !sendOfflineThread.isAlive()) {
                sendOfflineThread = new SendOfflineThread();
                sendOfflineThread.start();
            }
        }
    }

    /**
     * Sends study records saved while offline: first the per-course time nodes, then the saved
     * post rows, then deletes the offline rows.
     */
    class SendOfflineThread extends Thread {

        public SendOfflineThread() {
        }

        @Override
        public void run() {
            // Stops at once when no user name is stored.
            if (TextUtils.isEmpty(User.getInstance().getUserName())) {
                return;
            }
            if (User.getInstance().isLogin()) {
                // Each map entry passes its key and value straight to UploadOfflineTimeNode.
                HashMap<String, String> courseHashMap = nstdcProgressDao.findCourseNum("offline");
                if (courseHashMap != null && courseHashMap.size() > 0) {
                    for (Map.Entry<String, String> entry : courseHashMap.entrySet()) {
                        playVideoPresenter.UploadOfflineTimeNode(entry.getKey(), entry.getValue());
                    }
                }
                List<List<String>> offlineRows = nodeSaveDao.findCourselist("offline");
                if (offlineRows != null && offlineRows.size() > 0) {
                    for (int i = 0; i < offlineRows.size(); i++) {
                        // Each saved row is read as course id, node id and post data at positions 0,
                        // 1 and 2.
                        List<String> row = offlineRows.get(i);
                        String courseId = row.get(0);
                        String nodeId = row.get(1);
                        String postData = row.get(2);
                        LogUtils.e("News离线上传", courseId + ":" + nodeId + "Data" + postData);
                        playVideoPresenter.postOfflineUserStudyData(courseId, nodeId, postData, nodeSaveDao);
                    }
                }
                // Runs after the loop has passed every row to the presenter, and also runs when
                // the list was empty.
                nodeSaveDao.deleteofflineInfo("offline");
            }
        }
    }

    /**
     * Same layout and setup as showQuestionDialog; confirm closes the prompt and loads the
     * training detail.
     */
    public void showPxDialog(String msg) {
        if (showPxDlg == null) {
            showPxDlg = new AlertDialog.Builder(this).create();
        }
        showPxDlg.setCancelable(false);
        showPxDlg.show();
        Window window = showPxDlg.getWindow();
        window.setContentView(R.layout.dialog_exitapp);
        TextView dlgContent = (TextView) window.findViewById(R.id.dlg_content);

        dlgContent.setText(msg);
        Button btnCancel = (Button) window.findViewById(R.id.dlg_btn_cancel);
        Button btnConfim = (Button) window.findViewById(R.id.dlg_btn_confim);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPxDlg.dismiss();

            }
        });
        btnConfim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPxDlg.dismiss();
                getTrainDetail();
            }
        });
    }

    /**
     * Requests the training detail for the fixed Id parameter and opens PxDetailActivity with the
     * parsed PxbInfo.
     */
    public void getTrainDetail() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Id", "13");
        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("ASPXAUTH", "" + User.getInstance().getSign());

        HttpInfo info = HttpInfo.Builder().addParams(params).addHeads(headParams).
                setUrl("https://www.training-portal.example/api/mobile/GetTrainingDetail?").
                setRequestType(HttpInfo.POST).
                build();

        OkHttpUtil.getDefault(this).doAsync(info, new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // A failure is only logged and no screen opens.
                Log.e("getTrainDetail", info.getRetDetail());
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                String resultStr = info.getRetDetail();
                Log.e("getTrainDetail", resultStr);
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    JSONObject userInfoJsonObject = jsonObject.getJSONObject("Data");
                    PxbInfo pxbInfo = JsonUitl.stringToObject(userInfoJsonObject.toString(), PxbInfo.class);
                    Intent intent = new Intent(mContext, PxDetailActivity.class);
                    intent.putExtra("trainInfo", pxbInfo);
                    mContext.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Handles extras sent to the running activity: a logout result returns to home, and a channel
     * selection opens the course tab and forwards the channel.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String loginOutTag = intent.getStringExtra("LOGIN_OUT_TAG");
        if (!TextUtils.isEmpty(loginOutTag) && loginOutTag.equals("LOGIN_OUT_SUCCESS")) {

            index = 0;
            changeFragment();
        } else if (!TextUtils.isEmpty(loginOutTag) && loginOutTag.equals("SELECT_COURSE_CHANNEL")) {
            // This path switches to the course tab without the login check that onTabClicked does.
            index = 1;
            changeFragment();
            final SelectChannelInfo selectChannelInfo = intent.getParcelableExtra("SELECT_CHANNEL_INFO");
            // Posted 200 ms later so the transaction committed by changeFragment can add the
            // course fragment before the event arrives.
            fragment_container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(selectChannelInfo);
                }
            }, 200);

        }


        // While logged in, every new intent shows the survey prompt again if Value is still
        // positive.
        if (User.getInstance().isLogin()) {

            if (!TextUtils.isEmpty(AppConstants.QUESTION_VALUE)) {

                if (Integer.parseInt(AppConstants.QUESTION_VALUE) > 0) {
                    showQuestionDialog("是否进入调查问卷页面?");
                }
            }
        }

    }


    /**
     * Hides the current fragment and shows the one at index in one transaction. For example, going
     * from 0 to 2 hides home, adds the notice fragment on its first visit and shows it; a later
     * visit only shows it.
     */
    public void changeFragment() {
        // When index equals the current tab no transaction is made, but the button selection is
        // still set.
        if (currentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(fragments[currentTabIndex]);
            if (!fragments[index].isAdded()) {
                trx.add(R.id.fragment_container_pad, fragments[index]);
            }
            trx.show(fragments[index]).commit();
        }
        mTabs[currentTabIndex].setSelected(false);
        mTabs[index].setSelected(true);
        // Must be updated last so the next call hides the fragment that is now visible.
        currentTabIndex = index;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Cancels every download still listed in the application-wide map; null entries are
        // skipped.
        for (org.xutils.common.Callback.Cancelable cancelable : MyApplication.downloadInfoMap.values()) {
            if (cancelable != null) {
                cancelable.cancel();
            }
        }
    }

    /**
     * Builds the recommended-course dialog, sizes it to the screen, starts the loading spinner and
     * links item clicks to playback.
     */
    public void showcourseDlg() {
        alertDialog = new AlertDialog.Builder(this, R.style.custom_dialog).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        // Portrait uses 70% width and 60% height, landscape 40% width and 80% height; a 1200×1920
        // portrait screen gives an 840×1152 dialog.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { //竖屏所占比例
            lp.height = (int) (display.getHeight() * 0.6);
            lp.width = (int) (display.getWidth() * 0.7);
        } else { //横屏所占比例
            lp.height = (int) (display.getHeight() * 0.8);
            lp.width = (int) (display.getWidth() * 0.4);
        }
        // The size is applied after show() because the window attributes belong to a dialog that
        // is already showing.
        alertDialog.getWindow().setAttributes(lp);

        window.setContentView(R.layout.dialog_course);
        dialog_course_RecyclerView = (RecyclerView) alertDialog.findViewById(R.id.dialog_course_RecyclerView);

        CheckBox checkBox = (CheckBox) alertDialog.findViewById(R.id.checkbox);
        dialog_course_swipeRefreshLayout = (SwipeRefreshLayout) alertDialog.findViewById(R.id.dialog_course_swipeRefreshLayout);
        dialog_course_swipeRefreshLayout.setColorSchemeColors(Color.RED);
        // 设置item动画
        dialog_course_RecyclerView.setItemAnimator(new DefaultItemAnimator());
        // 设置布局管理器
        dialog_course_RecyclerView.setLayoutManager(new LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mDialogCourseAdapter = new DialogCourseAdapter(this);

        mDialogCourseAdapter.changeMoreStatus(DialogCourseAdapter.NO_LOAD_MORE);
        dialog_course_RecyclerView.setAdapter(mDialogCourseAdapter);
        mDialogCourseAdapter.setOnItemListener(new DialogCourseAdapter.OnItemListener() {
            @Override
            public void onItemClickListener(CourseInfo info) {
                alertDialog.dismiss();
                // When CourseId is empty, the numeric Id is copied in as text so toplayVideo
                // always has an id.
                if (TextUtils.isEmpty(info.getCourseId())) {
                    info.setCourseId("" + info.getId());
                }
                toplayVideo(info);
            }


        });

        // Any dismissal with the box checked, whether by an item click, the more button or an
        // outside touch, asks the server to stop recommending.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (checkBox.isChecked()) {
                    SetUserIsRecommend();
                }
            }
        });
        // Posted so the spinner starts after the view is attached; getCourseListByAuto turns it
        // off.
        dialog_course_swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                dialog_course_swipeRefreshLayout.setRefreshing(true);
            }
        });
        // Turns off the pull gesture; only code turns the spinner on or off.
        dialog_course_swipeRefreshLayout.setEnabled(false);

        Button course_more = (Button) window.findViewById(R.id.course_more);
        course_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                startActivity(new Intent(PadMainActivity.this, IntelligenceActivity.class));

            }
        });
    }

    /**
     * Asks whether the user has chosen interest tags; if not, opens SelectTagActivity with every
     * tag to choose from.
     */
    public void UserTagAllRequiest() {
        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        HttpInfo info = HttpInfo.Builder().addHeads(headers).setUrl("https://www.training-portal.example/api/mobile/UserTagAll").setRequestType(HttpInfo.POST).build();
        OkHttpUtil.getDefault(this).doAsync(info, new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                Log.e("UserTagAllRequiest", info.getRetDetail());
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                String resultStr = info.getRetDetail();
                Log.e("UserTagAllRequiest", resultStr);
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    JSONObject dataObj = jsonObject.getJSONObject("Data");
                    boolean IsSelect = dataObj.getBoolean("IsSelect");
                    if (!IsSelect) {
                        JSONArray dataList = dataObj.getJSONArray("DataList");
                        List<UserTag> data = JsonUitl.stringToList(dataList.toString(), UserTag.class);
                        Intent intent = new Intent(PadMainActivity.this, SelectTagActivity.class);
                        // The cast needs the list from JsonUitl to be Serializable, or putExtra
                        // throws.
                        intent.putExtra("USER_TAG_LIST", (Serializable) data);
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the user profile; if IsRecommend is "true" it loads two courses and opens the
     * recommendation dialog.
     */
    public void GetUserInfo() {
        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        final OkHttpUtil mOkHttpUtil = OkHttpUtil.Builder().build(this);
        HttpInfo info = HttpInfo.Builder().
                setUrl("https://www.training-portal.example/api/mobile/GetUserInfo?")
                .addHeads(headers).
                        build();
        mOkHttpUtil.doPostAsync(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                String resultStr = info.getRetDetail();
                LogUtils.e("GetUserInfo", resultStr);
                JSONObject jsonObject = new JSONObject(resultStr);
                // optString returns "401" whether the server sends Type as a number or a string,
                // so one compare covers both.
                if ("401".equals(jsonObject.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(PadMainActivity.this);
                    return;
                }
                JSONObject data = jsonObject.getJSONObject("Data");
                UserInfoBean userInfoBean = JsonUitl.stringToObject(data.toString(), UserInfoBean.class);
                if (userInfoBean != null) {
                    if (userInfoBean.getIsRecommend().equals("true")) {
                        getCourseListByAuto();
                        showcourseDlg();
                    }
                }


            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
            }
        });

    }

    /**
     * Tells the server not to recommend courses again; a 401 Type shows the logout dialog.
     */
    public void SetUserIsRecommend() {
        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());

        HttpInfo info = HttpInfo.Builder().addHeads(headers).setUrl("https://www.training-portal.example/api/mobile/SetUserIsRecommend").setRequestType(HttpInfo.POST).build();
        OkHttpUtil.getDefault(this).doAsync(info, new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                String resultStr = info.getRetDetail();
                Log.e("========不再提醒", resultStr);

                HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                if (401 == (httpResult.getType())) {
                    DialogShowUtils.showLoginOutDialog(PadMainActivity.this);
                    return;
                }
            }
        });
    }

    /**
     * Chooses the player by course type: Mp4, JYAicc and JYScorm go to the video player, h5 to the
     * web player, and any other type opens nothing.
     */
    private void toplayVideo(CourseInfo courseInfo) {
        String courseType = courseInfo.getCourseType();
        if ("Mp4".equals(courseType) || "JYAicc".equals(courseType) || "JYScorm".equals(courseType)) {
            Intent intent = new Intent(mContext, PlayVideoActivity.class);
            intent.putExtra("CourseId", courseInfo.getCourseId());
            mContext.startActivity(intent);
        }
        if ("h5".equals(courseType)) {

            Intent intent1 = new Intent(mContext, PlayH5Activity.class);
            // A URL containing "http" is used as it is; a relative path gets the site root in
            // front of it.
            if (courseInfo.getOnlineUrl().contains("http")) {
                intent1.putExtra("url", courseInfo.getOnlineUrl());
            } else {
                intent1.putExtra("url", "https://www.training-portal.example" + courseInfo.getOnlineUrl());
            }

            intent1.putExtra("CourseId", courseInfo.getCourseId());
            mContext.startActivity(intent1);
        }

    }
}
