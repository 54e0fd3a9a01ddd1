/*
 * Builds the personal page. After the activity is created, it binds the menu rows and asks
 * UserInfoPresenter for user info, which comes back through responseUserInfo to fill credits,
 * rank, name and a pass or fail badge. The load repeats each time the fragment is shown again. Row
 * clicks open course, credit, settings, feedback and web pages, ask for storage permission before
 * the download page, run a version check, or fetch all user tags before opening tag selection.
 * Logging out goes through a confirm dialog, cancels the download entries, posts a logout request
 * and opens the login screen.
 */
package com.sytanix.hainan.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.ChnnelCallBack;
import com.sytanix.hainan.MyApplication;
import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.DownloadActivity;
import com.sytanix.hainan.activity.FeedbackActivity;
import com.sytanix.hainan.activity.H5blendActivity;
import com.sytanix.hainan.activity.LoginActivity;
import com.sytanix.hainan.activity.MyCourseActivity;
import com.sytanix.hainan.activity.MyCreditsActivity;
import com.sytanix.hainan.activity.SelectTagActivity;
import com.sytanix.hainan.activity.SetActivity;
import com.sytanix.hainan.bean.HttpResult;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.bean.UserInfoBean;
import com.sytanix.hainan.bean.UserTag;
import com.sytanix.hainan.present.UserInfoPresenter;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.MacUtil;
import com.sytanix.hainan.utils.ToastUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.Cancelable;

import version.CheckVersion;

/**
 * Implements UserInfoInterface so that the presenter created in loadDatas can hand results back
 * through responseUserInfo.
 */
public class MeFragment extends Fragment implements View.OnClickListener, ChnnelCallBack.UserInfoInterface {

    private ImageView headPadIv;
    private TextView requireCreditsPadTv;
    private TextView getCreditsPadTv;
    private TextView scoreRankPadTv;
    private TextView userNamePadTv;
    private TextView noticePadTv;

    private Button loginOut;
    private RelativeLayout fg_mycreditsPadRat;
    private RelativeLayout fg_mycoursePadRat, fg_mycourseDownRat;
    private RelativeLayout fg_feelBack;
    private RelativeLayout fg_appUpdate;
    private RelativeLayout fg_mySetPadRat;
    private RelativeLayout meInfoRat;
    private RelativeLayout fg_biaoqianPadRat;
    private RelativeLayout fg_ganbuPadRat;
    private ImageView testResultIv;

    private TextView appUpdateTip;


    private View view;
    private LinearLayout meContentLat, emptyLat;
    private UserInfoPresenter userInfoPresenter;
    /**
     * Static, so one value is shared by every instance; loadDatas compares it with a fixed string,
     * and a null value simply compares unequal.
     */
    public static String version;


    public MeFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so showing the fragment again reuses the same layout and
        // the views bound to it.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_me, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because getView() returns the layout only after
        // onCreateView has returned.
        initViews();
        loadDatas();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads user info each time the fragment goes from hidden to shown, so changes made on
        // other screens appear on return.
        if (!hidden) {
            loadDatas();
        }
    }

    public void initViews() {
        testResultIv = (ImageView) getView().findViewById(R.id.testResultIv);
        fg_mycreditsPadRat = (RelativeLayout) getView().findViewById(R.id.fg_mycreditsPadRat);
        fg_mycoursePadRat = (RelativeLayout) getView().findViewById(R.id.fg_mycoursePadRat);
        fg_mycourseDownRat = (RelativeLayout) getView().findViewById(R.id.fg_mycourseDownRat);
        fg_feelBack = (RelativeLayout) getView().findViewById(R.id.fg_feelBack);
        fg_appUpdate = (RelativeLayout) getView().findViewById(R.id.fg_appUpdate);
        fg_mySetPadRat = (RelativeLayout) getView().findViewById(R.id.fg_mySetPadRat);
        fg_ganbuPadRat = (RelativeLayout) getView().findViewById(R.id.fg_ganbuPadRat);
        fg_biaoqianPadRat = (RelativeLayout) getView().findViewById(R.id.fg_biaoqianPadRat);
        meContentLat = (LinearLayout) getView().findViewById(R.id.meContentLat);
        meInfoRat = (RelativeLayout) getView().findViewById(R.id.meInfoRat);
        emptyLat = (LinearLayout) getView().findViewById(R.id.emptyLat);
        headPadIv = (ImageView) getView().findViewById(R.id.headPadIv);
        requireCreditsPadTv = (TextView) getView().findViewById(R.id.requireCreditsPadTv);
        getCreditsPadTv = (TextView) getView().findViewById(R.id.getCreditsPadTv);
        scoreRankPadTv = (TextView) getView().findViewById(R.id.scoreRankPadTv);
        userNamePadTv = (TextView) getView().findViewById(R.id.userNamePadTv);
        noticePadTv = (TextView) getView().findViewById(R.id.noticePadTv);
        appUpdateTip = (TextView) getView().findViewById(R.id.appUpdateTip);
        loginOut = (Button) getView().findViewById(R.id.loginOut);

        fg_mycreditsPadRat.setOnClickListener(this);
        fg_mycoursePadRat.setOnClickListener(this);
        fg_mycourseDownRat.setOnClickListener(this);
        fg_mySetPadRat.setOnClickListener(this);
        fg_feelBack.setOnClickListener(this);
        fg_appUpdate.setOnClickListener(this);
        loginOut.setOnClickListener(this);
        fg_ganbuPadRat.setOnClickListener(this);
        fg_biaoqianPadRat.setOnClickListener(this);
    }

    public void loadDatas() {
        // A new presenter is built on each load; its reply arrives through responseUserInfo, which
        // writes to the views bound in initViews.
        userInfoPresenter = new UserInfoPresenter(this, getActivity());
        userInfoPresenter.GetUserInfo();


        // Calling equals on the literal stays valid when version is null; in that case, or on any
        // mismatch, the tip shows the fixed version text instead of the up-to-date message.
        appUpdateTip.setText("1.8.9".equals(version) ? "已更新到最新版本" : "1.8.9");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fg_mycoursePadRat://我的课程
                Intent intent = new Intent(getActivity(), MyCourseActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.fg_mycreditsPadRat:
                Intent mycreditsintent = new Intent(getActivity(), MyCreditsActivity.class);
                getActivity().startActivity(mycreditsintent);
                break;
            case R.id.fg_mySetPadRat:
                Intent setIntent = new Intent(getActivity(), SetActivity.class);
                getActivity().startActivity(setIntent);
                break;
            case R.id.fg_mycourseDownRat:
                // The download page needs both read and write storage permission, and it opens
                // only from onGranted.
                XXPermissions.with(getActivity())
                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                // onGranted also fires when only some permissions were granted; in
                                // that case it returns without opening the page or showing the
                                // denial toast.
                                if (!allGranted) {
                                    return;
                                }
                                Intent downloadIntent = new Intent(getActivity(), DownloadActivity.class);
                                getActivity().startActivity(downloadIntent);
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                ToastUtils.showLongToast("你已拒绝文件管理权限，无法使用课程下载功能，如需开启，请前往手机设置界面打开文件管理权限");
                            }
                        });
                break;
            case R.id.fg_feelBack:
                Intent feedbackintent = new Intent(getActivity(), FeedbackActivity.class);
                getActivity().startActivity(feedbackintent);
                break;
            case R.id.fg_appUpdate:
                new CheckVersion(getActivity()).startCheck();
                break;
            case R.id.loginOut:
                showLoginOutDialog("提醒", "确定要退出登录吗?");
                break;
            case R.id.fg_ganbuPadRat:
                Intent intent1 = new Intent(getActivity(), H5blendActivity.class);
                // The user's sign is passed to the web page as the token query value, with source
                // set to android.
                intent1.putExtra("H5PageUrl", "https://www.learning-portal.example/wechat/#/cadreGrowthIndex?" + "token=" + User.getInstance().getSign() + "&source=android");
                startActivity(intent1);
                break;
            case R.id.fg_biaoqianPadRat:
                // The tag page is opened only from the reply of this request, not directly from
                // the click.
                UserTagAllRequiest();
                break;
        }
    }

    public void UserTagAllRequiest() {
        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder()
                        .addHeads(headers)
                        .setUrl("https://www.learning-portal.example/api/mobile/UserTagAll")
                        .setRequestType(HttpInfo.POST)
                        .build(),
                new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException {
                        Log.e("UserTagAllRequiest", info.getRetDetail());
                        try {
                            JSONObject jsonObject = new JSONObject(info.getRetDetail());
                            // optInt gives 0 when Type is missing, and optString gives an empty
                            // string when Message is missing, so such a reply ends in the toast
                            // branch.
                            int retCode = jsonObject.optInt("Type");
                            String retMsg = jsonObject.optString("Message");
                            // Data and IsSelect are read only on success, so 401 and error replies
                            // without Data still reach their branches below.
                            if (retCode == 1) {
                                JSONObject dataObject = jsonObject.getJSONObject("Data");
                                // The value is not kept, but getBoolean still throws JSONException
                                // when IsSelect is missing or not a boolean; the catch below then
                                // swallows it, and the tag page is not opened.
                                dataObject.getBoolean("IsSelect");
                                JSONArray dataListObje = dataObject.getJSONArray("DataList");
                                List<UserTag> userTagList = JsonUitl.stringToList(dataListObje.toString(), UserTag.class);
                                Intent intent = new Intent(getActivity(), SelectTagActivity.class);
                                // The tag list travels as a Serializable extra under
                                // USER_TAG_LIST, and SOURCE set to ME marks where
                                // SelectTagActivity was opened from.
                                intent.putExtra("USER_TAG_LIST", (Serializable) userTagList);
                                intent.putExtra("SOURCE","ME");
                                startActivity(intent);
                            } else if (retCode == 401) {
                                DialogShowUtils.showLoginOutDialog(getActivity());
                            } else {
                                ToastUtils.showShortToast(retMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A transport failure is ignored here: no toast and no dialog is shown.
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {

                    }
                });
    }

    /**
     * Created once and reused, so repeated logout clicks show the same dialog instead of stacking
     * new ones.
     */
    AlertDialog showDlg;

    public void showLoginOutDialog(String title, String message) {

        if (showDlg == null) {
            showDlg = new AlertDialog.Builder(getActivity()).create();
        }

        // The dialog can be closed only through its two buttons, not by the back key or an outside
        // tap.
        showDlg.setCancelable(false);
        showDlg.show();
        Window window = showDlg.getWindow();
        // The custom layout is set on the window after show(), and the button listeners are
        // attached again on every call.
        window.setContentView(R.layout.dialog_exitapp);

        ((TextView) window.findViewById(R.id.dlg_content)).setText(message);
        Button btn_cancel = (Button) window.findViewById(R.id.dlg_btn_cancel);
        Button btn_confim = (Button) window.findViewById(R.id.dlg_btn_confim);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDlg.dismiss();
            }
        });

        btn_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: downloads are cancelled first, and the sign is read for the
                // logout request before reset() clears the user.
                showDlg.dismiss();
                //取消所有下载
                for (Cancelable cancelable : MyApplication.downloadInfoMap.values()) {
                    if (cancelable != null) {
                        cancelable.cancel();
                    }
                }
                LoginOut(MacUtil.getAdresseMAC(), User.getInstance().getSign());
                // The user is reset as soon as the request is queued, so the sign is cleared even
                // before any reply; both callbacks reset again and then save.
                User.getInstance().reset();
            }
        });
    }

    /**
     * Sends the device MAC as the Mac parameter and the given sign as the ASPXAUTH header, then
     * goes to the login screen whatever the outcome.
     */
    public void LoginOut(String devicenum, String ascxAuth) {
        Map<String, String> params = new HashMap<>();
        params.put("Mac", devicenum);

        Map<String, String> headers = new HashMap<>();
        headers.put("ASPXAUTH", ascxAuth);
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder()
                        .addHeads(headers)
                        .addParams(params)
                        .setUrl("https://www.learning-portal.example/api/mobile/LoginOut?")
                        .setRequestType(HttpInfo.POST)
                        .build(),
                new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        User.getInstance().reset();//即便出错也清除用户信息
                        // Saving after reset persists the cleared user, so a restart does not
                        // bring back the old session.
                        User.getInstance().save();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        // needBackMain is read by LoginActivity to decide where to go after a new
                        // login.
                        intent.putExtra("needBackMain", true);
                        startActivity(intent);
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException {
                        HttpResult httpResult = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                        // On success the steps match the failure path: clear and save the user,
                        // then open login with needBackMain set.
                        User.getInstance().reset();
                        User.getInstance().save();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("needBackMain", true);
                        startActivity(intent);
                    }
                });
    }

    @Override
    public void responseUserInfo(UserInfoBean userInfoBean) {
        requireCreditsPadTv.setText(userInfoBean.getNeedCredit());
        getCreditsPadTv.setText(userInfoBean.getTotalCredit());
        scoreRankPadTv.setText(userInfoBean.getScoreRank());
        userNamePadTv.setText(userInfoBean.getUsername());
        noticePadTv.setText("欢迎来到海南干部学习平台");
        headPadIv.setImageResource(R.mipmap.home_head);
        // The badge reflects only the pass flag: true shows the pass image, and false shows the
        // fail image.
        if (userInfoBean.isPassFlag()) {
            testResultIv.setImageResource(R.mipmap.kaohe_pass);
        } else {
            testResultIv.setImageResource(R.mipmap.kaohe_fail);
        }
    }
}
