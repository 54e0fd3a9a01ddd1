/*
 * Runs the app's main screen, which holds three tab fragments (home, course, me) in one container
 * and switches between them by hiding and showing. The index field names the requested tab;
 * changeFragment, toExamFragment, onResume and handleGray all read it. When a login is saved,
 * onCreate checks it again with the server. A successful check can open follow-up screens or
 * prompts, depending on the result type and the survey value. The course tab can open a
 * recommended-course dialog, and a request fills its list when the response comes back. Each
 * resume also starts a background thread that uploads study progress recorded offline.
 */
package com.sytanix.hainan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.base.BaseActivity;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.activity.IntelligenceActivity;
import com.sytanix.hainan.activity.LoginActivity;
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
import com.sytanix.hainan.bean.UpdateGrayBean;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.bean.UserInfo;
import com.sytanix.hainan.bean.UserInfoBean;
import com.sytanix.hainan.bean.UserTag;
import com.sytanix.hainan.db.DownFileDao;
import com.sytanix.hainan.db.NodeSaveDao;
import com.sytanix.hainan.db.NstdcProgressDao;
import com.sytanix.hainan.event.SelectChannelInfo;
import com.sytanix.hainan.fragment.CourseFragment;
import com.sytanix.hainan.fragment.HomeFragment;
import com.sytanix.hainan.fragment.MeFragment;
import com.sytanix.hainan.fragment.NoticeFragment;
import com.sytanix.hainan.present.PlayVideoPresenter;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.DpPxUtil;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.MacUtil;
import com.sytanix.hainan.utils.NetworkStatus;

import exam.PhoneLearningSurveyDetailActivity;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import version.CheckVersion;

public class MainActivity extends BaseActivity {
    /**
     * Request code for the login screen when a logged-out user taps the course or me tab.
     * onActivityResult returns early unless the result is RESULT_OK.
     */
    private static final int LOGIN_REDIRECT_INSIDE = 3000;

    protected static final String TAG = "MainActivity";
    boolean IsRecommend;
    private Fragment[] fragments;
    private Button[] mTabs;
    HomeFragment homeFragment;
    private View statusBarView;
    private View view;
    /**
     * "0" paints the home image behind the status bar, and any other value paints the plain
     * drawable. handleGray sets it, and initStatusBarOnlyWriteColor reads it again whenever the
     * home tab shows.
     */
    private String isGray = "0";//灰色状态
    private PlayVideoPresenter playVideoPresenter;
    private DownFileDao downFileDao;
    private NstdcProgressDao nstdcProgressDao;
    private NodeSaveDao nodeSaveDao;

    private DialogCourseAdapter mDialogCourseAdapter;


    /**
     * Builds the tabs and fragments, adds the home fragment, and creates the DAOs before the
     * presenter that uses them. It then starts a login check, a version check and a
     * recommended-course request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved state means the support fragment manager restores no
        // earlier fragments. The home fragment added below is then the only one after the activity
        // is recreated.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        initView();
        // The platform's status-bar background view may not exist yet while onCreate runs. The 100
        // ms delay gives it time to appear, and the repaint runs on the UI thread because it
        // touches views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //给定时间，让页面显示出来再做
                    //的一些事情放在这个地方
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initStatusBarOnlyWriteColor();
                    }
                });
            }
        }).start();

        homeFragment = new HomeFragment();
        CourseFragment courseFragment = new CourseFragment();
        MeFragment meFragment = new MeFragment();
        NoticeFragment noticeFragment = new NoticeFragment();
        // Only these three fragments can be switched to, so every tab index used with this array
        // must be 0, 1 or 2.
        fragments = new Fragment[]{homeFragment, courseFragment, meFragment};
        fragment_container = findViewById(R.id.fragment_container);
        // Only the home fragment is added here. The others are added the first time changeFragment
        // or toExamFragment shows them.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, homeFragment).commit();
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        height = wm.getDefaultDisplay().getHeight();
        width = wm.getDefaultDisplay().getWidth();

        downFileDao = new DownFileDao();
        nstdcProgressDao = new NstdcProgressDao();
        nodeSaveDao = new NodeSaveDao();
        // The presenter gets the same DAO instances that SendOfflineThread reads, so both work on
        // the same offline records.
        playVideoPresenter = new PlayVideoPresenter(MainActivity.this, nstdcProgressDao, nodeSaveDao);
        if (User.getInstance().isLogin())
            loginRequiest();
        new CheckVersion(this).startCheck();

        // Posting to the container runs after the first layout pass, so getHeight returns a
        // measured value rather than 0.
        fragment_container.post(new Runnable() {
            @Override
            public void run() {
                int height = fragment_container.getHeight();
                Log.e("fragment_container", DpPxUtil.px2dip(MainActivity.this, height) + "   ");
            }
        });

        // This request runs again from onStart, and each response is shown only if the course
        // dialog's adapter exists by then.
        getCourseListByAuto();

    }

    /**
     * onStart can run many times in a lifecycle, so registering is guarded to avoid a second
     * registration. The matching unregister is in onDestroy.
     */
    @Override
    protected void onStart() {
        super.onStart();

        getCourseListByAuto();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * currentTabIndex is the tab on screen, and index is the one asked for. changeFragment makes
     * them equal again.
     */
    private int currentTabIndex;
    private int index;

    /**
     * Hides the visible fragment, adds the target on first use, and shows it. The tab highlights
     * are updated even when the index has not changed. For example, with currentTabIndex 0 and
     * index 2, the home fragment is hidden, the me fragment is added and shown, tab 0 is
     * deselected and tab 2 is selected, and currentTabIndex becomes 2.
     */
    public void changeFragment() {
        if (currentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(fragments[currentTabIndex]);
            if (!fragments[index].isAdded()) {
                trx.add(R.id.fragment_container, fragments[index]);
            }
            trx.show(fragments[index]).commit();
        }
        mTabs[currentTabIndex].setSelected(false);
        // 把当前tab设为选中状态
        mTabs[index].setSelected(true);
        currentTabIndex = index;
    }

    /**
     * Works like changeFragment but takes the target as a parameter. The parameter shadows the
     * index field, so the field is set explicitly so that onResume and handleGray act on the
     * newly selected tab.
     */
    public void toExamFragment(int index) {
        if (currentTabIndex != index) {
            FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
            trx.hide(fragments[currentTabIndex]);
            if (!fragments[index].isAdded()) {
                trx.add(R.id.fragment_container, fragments[index]);
            }
            trx.show(fragments[index]).commit();
        }
        mTabs[currentTabIndex].setSelected(false);
        // 把当前tab设为选中状态
        mTabs[index].setSelected(true);
        currentTabIndex = index;
        this.index = index;
    }

    private SendOfflineThread sendOfflineThread;

    /**
     * Repaints the status bar only on the home tab. The course and me tabs keep the colour set
     * when they were chosen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (index == 0)
            initStatusBarOnlyWriteColor();
        // Offline progress is uploaded only when logged in and the network status is above 0; a
        // new thread starts on resume unless the previous one is still running.
        if (User.getInstance().isLogin() && NetworkStatus.getNetWorkStatus(this) > 0) {
            if (sendOfflineThread == null || !sendOfflineThread.isAlive()) {
                sendOfflineThread = new SendOfflineThread();
                sendOfflineThread.start();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared payloadData buffer in MyApplication, so its contents do not carry
        // over to the next main screen.
        MyApplication.payloadData.delete(0, MyApplication.payloadData.length());
        // Only the course dialog is held in this field. The exit dialog built in dialog() is kept
        // in a local variable and is not dismissed here.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
    }


    /**
     * Asks for the two newest "hot" courses, page 1 sorted by CreateDate descending, and sends the
     * session sign as the ASPXAUTH header. Because of the string concatenation, a null sign is
     * sent as the text "null".
     */
    public void getCourseListByAuto() {

        Map<String, String> map = new HashMap<>();
        map.put("ASPXAUTH", "" + User.getInstance().getSign());


        Map<String, String> values = new HashMap<>();
        values.put("Type", "hot");
        values.put("order", "desc");
        values.put("sort", "CreateDate");
        values.put("Page", "1");
        values.put("Rows", "2");

        final HttpInfo info = HttpInfo.Builder()
                .setUrl("https://www.learning-portal.example/api/mobile/CourseListByAuto")
                .addHeads(map)
                .addParams(values)
                .build();

        OkHttpUtil.Builder().build(MainActivity.this).doPostAsync(info, new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {

                // 课程弹窗可能尚未创建
                if (dialog_course_swipeRefreshLayout != null && dialog_course_swipeRefreshLayout.isRefreshing())
                    dialog_course_swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException, JSONException {
                String json = info.getRetDetail();

                // Stops the dialog's spinner before parsing, so the indicator stops even if the
                // body fails to parse. The swipe gesture is disabled, so only these callbacks end
                // the refresh.
                if (dialog_course_swipeRefreshLayout != null && dialog_course_swipeRefreshLayout.isRefreshing())
                    dialog_course_swipeRefreshLayout.setRefreshing(false);

                JSONObject jsonObject = new JSONObject(json);
                JSONObject dataObj = jsonObject.getJSONObject("Data");
                // The response is expected to have the form Data.List. If either key is missing,
                // getJSONObject or getJSONArray throws JSONException before the adapter is
                // touched.
                final JSONArray array = dataObj.getJSONArray("List");

                List<CourseInfo> datas = JsonUitl.stringToList(array.toString(), CourseInfo.class);

                // Before showcourseDlg has run, the adapter is null, so the parsed list is thrown
                // away.
                if (mDialogCourseAdapter != null)
                    mDialogCourseAdapter.AddHeaderItem(datas);
            }
        });

    }


    /**
     * 状态栏颜色
     */
    private void initStatusBarOnlyWriteColor() {
        // The platform view is looked up by its resource name once and cached. While the lookup
        // finds nothing, the field stays null, so the next call tries again and nothing is
        // painted.
        if (statusBarView == null) {
            int systemUiResId = getResources().getIdentifier("statusBarBackground", "id", "android");
            //此处表示状态栏
            statusBarView = getWindow().findViewById(systemUiResId);
        }
        if (statusBarView != null) {
            if (!"0".equals(isGray)) {
                statusBarView.setBackgroundResource(R.drawable.statubar_color_write);
            } else {
                statusBarView.setBackgroundResource(R.mipmap.home_zhuantai);
                Log.e("sx", "222");
            }

        }
    }

    /**
     * Used for the course and me tabs. It always paints the same drawable and does not read
     * isGray.
     */
    private void initStatusBarOnlyColor() {
        if (statusBarView == null) {
            int systemUiResId = getResources().getIdentifier("statusBarBackground", "id", "android");
            statusBarView = getWindow().findViewById(systemUiResId);//此处表示状态栏，
        }
        if (statusBarView != null) {
            statusBarView.setBackgroundResource(R.drawable.statubar_color);
        }
    }

    /**
     * Runs on the main thread. It stores the new value even when another tab is showing. It paints
     * only on the home tab, and choosing home later repaints with the stored value through
     * initStatusBarOnlyWriteColor.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGray(UpdateGrayBean updateGrayBean) {
        isGray = updateGrayBean.getIsGray();
        if (statusBarView == null) {
            int systemUiResId = getResources().getIdentifier("statusBarBackground", "id", "android");
            statusBarView = getWindow().findViewById(systemUiResId);//此处表示状态栏，
        }
        if (statusBarView != null) {
            if (index != 0) {//不在首页
                return;
            }
            Log.e("sx", "颜色main==" + isGray);
            if (!"0".equals(isGray)) {
                statusBarView.setBackgroundResource(R.drawable.statubar_color_write);
            } else {
                statusBarView.setBackgroundResource(R.mipmap.home_zhuantai);
                Log.e("sx", "333" + isGray);
            }

        }
    }

    int height;
    int width;
    int fragmentHeight;
    int main_bottomHeight;
    int main_bottomTop;

    /**
     * Window focus arrives after layout, so these reads give measured positions. They are read
     * again on every focus change, including when focus is lost.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        main_bottomTop = main_bottom.getTop();//距离父布局顶部高度。
        main_bottomHeight = main_bottom.getHeight();
        fragmentHeight = fragment_container.getHeight();

    }

    LinearLayout main_bottom;
    RelativeLayout fragment_container;

    /**
     * The array has four slots, but only slots 0 to 2 are filled, matching the fragments array.
     * The home tab is selected to match the initial currentTabIndex of 0.
     */
    private void initView() {
        // Tab
        mTabs = new Button[4];
        mTabs[0] = findViewById(R.id.btn_home);
        mTabs[1] = findViewById(R.id.btn_course);
        mTabs[2] = findViewById(R.id.btn_me);
        mTabs[0].setSelected(true);

        main_bottom = findViewById(R.id.main_bottom);

    }

    /**
     * The course and me tabs need a login. When the user is logged out, the login screen opens and
     * index stays unchanged, so changeFragment just selects the current tab again.
     */
    public void onTabClicked(View view) {
        switch (view.getId()) {

            case R.id.btn_home:
                index = 0;
                initStatusBarOnlyWriteColor();

                break;

            case R.id.btn_course:
                if (User.getInstance().isLogin()) {
                    // User info is fetched only when arriving from another tab, so tapping the
                    // course tab again does not reopen the recommendation dialog.
                    if (index != 1) {
                        GetUserInfo();
                    }
                    index = 1;
                    initStatusBarOnlyColor();
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("NeedCallback", true);
                    startActivityForResult(intent, LOGIN_REDIRECT_INSIDE);
                }
                break;

            case R.id.btn_me:
                if (User.getInstance().isLogin()) {
                    index = 2;
                    initStatusBarOnlyColor();
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("NeedCallback", true);
                    startActivityForResult(intent, LOGIN_REDIRECT_INSIDE);
                }
                break;
        }
        changeFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }
    }

    /**
     * Back opens the exit confirmation and skips the super call, so the default back handling does
     * not close the activity. The menu key is consumed and does nothing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            dialog("确定退出应用吗?");
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    AlertDialog alertDialog;

    /**
     * The local alertDialog hides the field of the same name, so the listeners dismiss this dialog
     * and not the course dialog.
     */
    protected void dialog(String content) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCanceledOnTouchOutside(true);

        // The layout is set after show(), because the dialog builds its own content when first
        // shown and would replace a view set earlier.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_exitapp);
        TextView dlg_content = window.findViewById(R.id.dlg_content);
        dlg_content.setText(content);

        Button btn_cancel = window.findViewById(R.id.dlg_btn_cancel);
        Button btn_confirm = window.findViewById(R.id.dlg_btn_confim);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Before finishing, each active download in MyApplication.downloadInfoMap is
                // cancelled, skipping null entries.
                for (org.xutils.common.Callback.Cancelable cancelable : MyApplication.downloadInfoMap.values()) {
                    if (cancelable != null) {
                        cancelable.cancel();
                    }
                }
                finish();
            }
        });

    }

    AlertDialog showDlg;

    /**
     * One dialog instance is reused across calls. It cannot be cancelled, so only its two buttons
     * close it.
     */
    public void showQuestionDialog(String content) {
        if (showDlg == null)
            showDlg = new AlertDialog.Builder(this).create();
        showDlg.setCancelable(false);

        showDlg.show();
        Window window = showDlg.getWindow();
        window.setContentView(R.layout.dialog_exitapp);
        TextView dlg_content = window.findViewById(R.id.dlg_content);
        dlg_content.setText(content);

        Button btn_cancel = window.findViewById(R.id.dlg_btn_cancel);
        Button btn_confirm = window.findViewById(R.id.dlg_btn_confim);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDlg.dismiss();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDlg.dismiss();

                ExamListInfo examInfo = new ExamListInfo();
                // QUESTION_VALUE must be numeric here, or parseInt throws. Both callers show this
                // dialog only after checking that the value parses to more than 0.
                examInfo.setExamId(Integer.parseInt(AppConstants.QUESTION_VALUE));
                examInfo.setTimeLimit("0");
                examInfo.setExamTitle("问卷调查");
                Intent intent = new Intent(mContext, PhoneLearningSurveyDetailActivity.class);
                intent.putExtra("EXAM_INFO", examInfo);
                intent.putExtra("index", 0);
                mContext.startActivity(intent);

            }
        });

    }

    private RecyclerView dialog_course_RecyclerView;
    private SwipeRefreshLayout dialog_course_swipeRefreshLayout;

    /**
     * Builds a new course dialog each time and stores its adapter and refresh layout in fields, so
     * the getCourseListByAuto callback can fill the list and stop the spinner.
     */
    public void showcourseDlg() {
        alertDialog = new AlertDialog.Builder(this, R.style.custom_dialog).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.setCancelable(true);

        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_course);

        dialog_course_RecyclerView = alertDialog.findViewById(R.id.dialog_course_RecyclerView);
        final CheckBox checkbox = alertDialog.findViewById(R.id.checkbox);
        dialog_course_swipeRefreshLayout = alertDialog.findViewById(R.id.dialog_course_swipeRefreshLayout);

        //设置刷新时动画的颜色，可以设置4个
        dialog_course_swipeRefreshLayout.setColorSchemeColors(Color.RED);

        dialog_course_RecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The dialog shows a short list and its height is set by the layout, so vertical scrolling
        // is turned off.
        dialog_course_RecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;//禁止滑动
            }
        });

        //首次进入页面的时候显示加载进度条
        mDialogCourseAdapter = new DialogCourseAdapter(this);
        mDialogCourseAdapter.changeMoreStatus(DialogCourseAdapter.NO_LOAD_MORE);
        dialog_course_RecyclerView.setAdapter(mDialogCourseAdapter);


        mDialogCourseAdapter.setOnItemListener(new DialogCourseAdapter.OnItemListener() {
            @Override
            public void onItemClickListener(CourseInfo mCourseDetailInfo) {
                alertDialog.dismiss();

                // Some course entries come with only an Id. The Id is copied into CourseId so that
                // toplayVideo always has a course id to send on.
                if (TextUtils.isEmpty(mCourseDetailInfo.getCourseId())) {
                    mCourseDetailInfo.setCourseId(mCourseDetailInfo.getId() + "");
                }

                toplayVideo(mCourseDetailInfo);
            }
        });

        // The checkbox is read on every kind of dismissal, including item click, the "more" button
        // and touching outside. If it is checked, the server is told once per dismissal.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (checkbox.isChecked()) {
                    SetUserIsRecommend(); //关闭的时候判断 如果已经勾选了。
                }
            }
        });

        //进入页面第一次自动刷新
        dialog_course_swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                dialog_course_swipeRefreshLayout.setRefreshing(true);
            }

        });

        dialog_course_swipeRefreshLayout.setEnabled(false);


        Button course_more = (Button) window.findViewById(R.id.course_more);
        course_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                startActivity(new Intent(MainActivity.this, IntelligenceActivity.class));
            }
        });
    }


    AlertDialog showPxDlg;

    /**
     * Same reused, non-cancelable pattern as showQuestionDialog. Confirming loads the training
     * detail instead of opening the survey.
     */
    public void showPxDialog(String content) {
        if (showPxDlg == null)
            showPxDlg = new AlertDialog.Builder(this).create();
        showPxDlg.setCancelable(false);

        showPxDlg.show();
        Window window = showPxDlg.getWindow();
        window.setContentView(R.layout.dialog_exitapp);
        TextView dlg_content = window.findViewById(R.id.dlg_content);
        dlg_content.setText(content);

        Button btn_cancel = window.findViewById(R.id.dlg_btn_cancel);
        Button btn_confirm = window.findViewById(R.id.dlg_btn_confim);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPxDlg.dismiss();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPxDlg.dismiss();

                getTrainDetail();

            }
        });

    }

    /**
     * Always asks for the training with Id 13. On success it parses Data into PxbInfo and opens
     * its detail screen. A parse error is only printed.
     */
    public void getTrainDetail() {

        Map<String, String> Params = new HashMap<>();
        Params.put("Id", "13");

        Map<String, String> Heads = new HashMap<>();
        Heads.put("ASPXAUTH", "" + User.getInstance().getSign());

        HttpInfo Info = HttpInfo.Builder().addParams(Params).addHeads(Heads).setUrl("https://www.learning-portal.example/api/mobile/GetTrainingDetail?").setRequestType(HttpInfo.POST).build();

        OkHttpUtil.getDefault(this).doAsync(Info, new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                String error = info.getRetDetail();
                Log.e("getTrainDetail", error);

            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                String json = info.getRetDetail();
                Log.e("getTrainDetail", json);

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject dataObj = jsonObject.getJSONObject("Data");
                    PxbInfo pxbInfo = JsonUitl.stringToObject(dataObj.toString(), PxbInfo.class);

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
     * Sends the saved account, password, client id and device MAC to validate the stored login
     * again. No session header is sent, because the reply provides a new one.
     */
    public void loginRequiest() {

        Map<String, String> Params = new HashMap<>();
        Params.put("Account", User.getInstance().getUserAccount());
        Params.put("Password", User.getInstance().getPassWord());
        Params.put("CId", MyApplication.ClientId);
        Params.put("Mac", MacUtil.getAdresseMAC());

        HttpInfo Info = HttpInfo.Builder().addParams(Params).setUrl("https://www.learning-portal.example/api/mobile/ValidateUser?").setRequestType(HttpInfo.POST).build();

        OkHttpUtil.getDefault(this).doAsync(Info, new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                String error = info.getRetDetail();
                LogUtils.e("loginRequiest", error + info.getRetCode());

            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                String json = info.getRetDetail();

                HttpResult result = JsonUitl.stringToObject(json, HttpResult.class);

                // Only types 1, 15 and 16 count as success. Any other type returns without
                // changing the saved user or showing anything.
                if (result.getType() != 1 && result.getType() != 15 && result.getType() != 16)
                    return;

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject dataobject = jsonObject.getJSONObject("Data");
                    // Value is read before any user field is updated. If it is missing, getString
                    // throws, and the catch leaves the saved user unchanged.
                    AppConstants.QUESTION_VALUE = jsonObject.getString("Value");
                    String user = dataobject.toString();
                    UserInfo mUserInfo = JsonUitl.stringToObject(user, UserInfo.class);
                    // The new session sign comes from the ASPXAUTH response header, not the body.
                    // Later requests send it back as the ASPXAUTH header.
                    User.getInstance().setSign(info.getHeads().get("ASPXAUTH"));
                    User.getInstance().setTotalCredit(mUserInfo.getTotalCredit());
                    User.getInstance().setAdminFlag(mUserInfo.isAdminFlag());
                    User.getInstance().setScoreRank(mUserInfo.getScoreRank());
                    User.getInstance().setLogin(true);
                    User.getInstance().save();

                    // The listener is notified after the user has been saved, so it sees the
                    // updated login state.
                    if (successLogonListener != null)
                        successLogonListener.loginSuccessCallBack();


                    // Type 15 offers the training course, type 16 asks the user to change their
                    // user name, and type 1 checks whether tags have been chosen. For example,
                    // type 15 with Value "7" shows the training dialog and then the survey dialog
                    // as well.
                    if (result.getType() == 15) {
                        showPxDialog("您好，您已被要求参加学习贯彻党的十九届四中全会精神网络专题班点击进入");
                    } else if (result.getType() == 16) {
                        DialogShowUtils.showMsgDialog(MainActivity.this, "您好，为保护您的隐私，请修改用户名（要求：数字字母相结合且不少于6位不超过17位，且不要使用您的手机号或者身份证号作为账号！）", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(MainActivity.this, UpdateUserNameActivity.class);
                                startActivity(intent);
                            }
                        });
                    } else {
                        //判断用户是否有标签
                        UserTagAllRequiest();
                    }

                    //判断问卷问题
                    if (!TextUtils.isEmpty(AppConstants.QUESTION_VALUE) && Integer.parseInt(AppConstants.QUESTION_VALUE) > 0) {
                        showQuestionDialog("是否进入调查问卷页面?");
                    }
                    HomeFragment.isLoginSuccess = true;

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Holds a single listener slot, so each call to setLoginSuccessListener replaces the one
     * before.
     */
    public SuccessLogonListener successLogonListener;

    public interface SuccessLogonListener {
        void loginSuccessCallBack();
    }

    public void setLoginSuccessListener(SuccessLogonListener successLogonListener) {
        this.successLogonListener = successLogonListener;
    }

    /**
     * Handles the activity being brought back with a tag. A logout returns to home. A channel
     * choice switches to the course tab and posts the chosen channel after 200 ms, so the fragment
     * transaction committed by changeFragment has time to run before the event arrives.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String loginTag = intent.getStringExtra("LOGIN_OUT_TAG");
        if (!TextUtils.isEmpty(loginTag) && loginTag.equals("LOGIN_OUT_SUCCESS")) {
            index = 0;
            changeFragment();
        } else if (!TextUtils.isEmpty(loginTag) && loginTag.equals("SELECT_COURSE_CHANNEL")) {
            index = 1;
            // 视频课程tab
            //设置状态栏颜色
            initStatusBarOnlyColor();
            changeFragment();
            //获取选择的课程类型
            final SelectChannelInfo channelInfo = intent.getParcelableExtra("SELECT_CHANNEL_INFO");
            fragment_container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(channelInfo);
                }
            }, 200);
        }

        //判断问卷问题
        if (User.getInstance().isLogin() && !TextUtils.isEmpty(AppConstants.QUESTION_VALUE) && Integer.parseInt(AppConstants.QUESTION_VALUE) > 0) {
            showQuestionDialog("是否进入调查问卷页面?");
        }

    }

    /**
     * Asks whether the user has chosen tags. When IsSelect is false, it opens the tag selection
     * screen with the offered tags taken from DataList.
     */
    public void UserTagAllRequiest() {

        Map<String, String> Heads = new HashMap<>();
        Heads.put("ASPXAUTH", "" + User.getInstance().getSign());

        HttpInfo Info = HttpInfo.Builder().addHeads(Heads).setUrl("https://www.learning-portal.example/api/mobile/UserTagAll").setRequestType(HttpInfo.POST).build();

        OkHttpUtil.getDefault(this).doAsync(Info, new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                String error = info.getRetDetail();

                Log.e("UserTagAllRequiest", error);


            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                String json = info.getRetDetail();
                Log.e("UserTagAllRequiest", json);

                try {
                    JSONObject jsonObject = new JSONObject(json);
                    JSONObject dataobject = jsonObject.getJSONObject("Data");
                    boolean isSelect = dataobject.getBoolean("IsSelect");

                    if (!isSelect) {

                        JSONArray array = dataobject.getJSONArray("DataList");

                        List<UserTag> datas = JsonUitl.stringToList(array.toString(), UserTag.class);

                        Intent intent = new Intent(MainActivity.this, SelectTagActivity.class);
                        intent.putExtra("USER_TAG_LIST", (Serializable) datas);
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Tells the server not to recommend courses again, sending only the session sign. A failure is
     * ignored. A reply of type 401 means the session ended, and the logout dialog is shown.
     */
    public void SetUserIsRecommend() {


        Map<String, String> Heads = new HashMap<>();
        Heads.put("ASPXAUTH", "" + User.getInstance().getSign());


        HttpInfo Info = HttpInfo.Builder().addHeads(Heads).setUrl("https://www.learning-portal.example/api/mobile/SetUserIsRecommend").setRequestType(HttpInfo.POST).build();

        OkHttpUtil.getDefault(this).doAsync(Info, new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                String json = info.getRetDetail();
                Log.e("========不再提醒", json);

                HttpResult result = JsonUitl.stringToObject(json, HttpResult.class);

                if (401 == result.getType()) {

                    DialogShowUtils.showLoginOutDialog(MainActivity.this);

                    return;
                }

            }
        });
    }


    /**
     * Fetches the user's profile. Type is read as a string, so a missing Type gives "" and
     * processing goes on to Data.
     */
    public void GetUserInfo() {

        Map<String, String> map = new HashMap<>();
        map.put("ASPXAUTH", "" + User.getInstance().getSign());

        final HttpInfo info = HttpInfo.Builder().setUrl("https://www.learning-portal.example/api/mobile/GetUserInfo?").addHeads(map).build();

        OkHttpUtil.Builder().build(this).doPostAsync(info, new Callback() {
            @Override
            public void onFailure(HttpInfo info) throws IOException {


            }

            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {

                String json = info.getRetDetail();
                LogUtils.e("GetUserInfo", json);


                JSONObject jsonObject = new JSONObject(json);

                String Type = jsonObject.optString("Type");

                if ("401".equals(Type)) {
                    DialogShowUtils.showLoginOutDialog(MainActivity.this);

                    return;
                }

                JSONObject dataobject = jsonObject.getJSONObject("Data");


                UserInfoBean userInfoBean = JsonUitl.stringToObject(dataobject.toString(), UserInfoBean.class);
                if (userInfoBean != null) {
                    // When IsRecommend is "true", the course request is sent first and the dialog
                    // is built right after it. The list fills only if the response arrives after
                    // showcourseDlg has assigned the adapter.
                    if (userInfoBean.getIsRecommend().equals("true")) {

                        getCourseListByAuto();

                        showcourseDlg();

                    }
                }


            }
        });

    }

    /**
     * Runs off the main thread and uses the DAOs and presenter created in onCreate, which runs
     * before any onResume starts this thread.
     */
    class SendOfflineThread extends Thread {

        public SendOfflineThread() {
        }

        @Override
        public void run() {

            // Needs both a non-empty user name and a login flag. Without them the thread ends and
            // nothing is uploaded or deleted.
            boolean login = !TextUtils.isEmpty(User.getInstance().getUserName()) && User.getInstance().isLogin();

            if (login) {
                //上传视频时长
                HashMap<String, String> map = nstdcProgressDao.findCourseNum("offline");
                if (map != null && map.size() > 0) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        playVideoPresenter.UploadOfflineTimeNode(entry.getKey(), entry.getValue());
                    }
                }

                //查询课程的课程Id和章节Id关联表
                ArrayList<List<String>> listcourse = nodeSaveDao.findCourselist("offline");
                if (listcourse != null && listcourse.size() > 0) {
                    for (int i = 0; i < listcourse.size(); i++) {
                        List<String> ids = listcourse.get(i);
                        // Each row must have at least three items, in the order course id,
                        // resource id, then study data. A shorter row makes get throw and ends the
                        // thread.
                        String cId = ids.get(0);
                        String resId = ids.get(1);
                        String data = ids.get(2);
                        LogUtils.e("News离线上传", cId + ":" + resId + "Data" + data);
                        playVideoPresenter.postOfflineUserStudyData(cId, resId, data, nodeSaveDao);
                    }
                }
                // The offline node rows are removed once the loop has issued every upload. Nothing
                // here waits on or checks the upload results.
                nodeSaveDao.deleteofflineInfo("offline");
            }
        }
    }


    /**
     * Chooses the player from the course type. Mp4, JYAicc and JYScorm open the video player. h5
     * opens the web player with a full URL: an OnlineUrl that contains "http" is used as it is,
     * and a relative path gets the site prefix. Any other type opens nothing.
     */
    private void toplayVideo(CourseInfo courseInfo) {
        String courseType = courseInfo.getCourseType();

        if ("Mp4".equals(courseType) || "JYAicc".equals(courseType) || "JYScorm".equals(courseType)) {
            Intent intent = new Intent(mContext, PlayVideoActivity.class);
            intent.putExtra("CourseId", courseInfo.getCourseId());
            mContext.startActivity(intent);

        }

        if ("h5".equals(courseType)) {
            Intent intent = new Intent(mContext, PlayH5Activity.class);
            if (courseInfo.getOnlineUrl().contains("http")) {
                intent.putExtra("url", courseInfo.getOnlineUrl());
            } else {
                intent.putExtra("url", "https://www.learning-portal.example" + courseInfo.getOnlineUrl());
            }
            intent.putExtra("CourseId", courseInfo.getCourseId());
            mContext.startActivity(intent);

        }


    }

}
