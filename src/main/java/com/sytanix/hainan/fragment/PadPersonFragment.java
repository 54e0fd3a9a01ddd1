/*
 * Shows the tablet "me" page: the signed-in user's credits, rank, name and a pass or fail image,
 * plus rows that open other screens. Views are bound in onActivityCreated, and then a
 * UserInfoPresenter is asked for user info. It is handed this fragment, whose responseUserInfo
 * fills the header once the reply arrives. The layout's weights and padding are reset for the
 * current orientation on start and on each configuration change. Clicks route to activities, to a
 * storage-permission request before downloads, to a tag request that opens tag selection, or to a
 * logout dialog. On confirm, that dialog cancels downloads, calls the logout endpoint, clears the
 * User singleton and shows the login dialog.
 */
package com.sytanix.hainan.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import com.sytanix.hainan.activity.H5blendActivity;
import com.sytanix.hainan.activity.MyCreditsActivity;
import com.sytanix.hainan.activity.PadMyCourseActivity;
import com.sytanix.hainan.activity.SelectTagActivity;
import com.sytanix.hainan.activity.SetActivity;
import com.sytanix.hainan.bean.HttpResult;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.bean.UserInfoBean;
import com.sytanix.hainan.bean.UserTag;
import com.sytanix.hainan.present.UserInfoPresenter;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.DpPxUtil;
import com.sytanix.hainan.utils.MacUtil;
import com.sytanix.hainan.utils.ToastUtils;
import com.sytanix.hainan.widget.LoginDialog;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.Cancelable;

public class PadPersonFragment extends Fragment implements View.OnClickListener, ChnnelCallBack.UserInfoInterface {
    /**
     * Inflated once and kept, so later onCreateView calls return the same tree; every other view
     * field stays null until initViews runs.
     */
    private View view;
    //PAD版新ui
    private RelativeLayout fg_mycreditsPadRat, fg_mycoursePadRat, fg_mycourseDownRat, fg_mySetPadRat,fg_ganbuPadRat,fg_biaoqianPadRat;
    //成长墙PAD
    private ImageView testResultIv;//考核结果图片
    //顶部title---------------------------
    private LinearLayout meContentLat,emptyLat;
    private RelativeLayout meInfoRat;
    private ImageView headPadIv;//头像
    //PAD新
    private TextView userNamePadTv, requireCreditsPadTv, getCreditsPadTv, scoreRankPadTv, noticePadTv;
    //退出登录
    private Button loginOut;
    private UserInfoPresenter userInfoPresenter;//用户信息获取

    public PadPersonFragment() {
        super();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the first call inflates; after that the cached view is returned, so the view fields
        // found in it stay valid.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_me_pad, container, false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Order matters: initViews must run first, because loadDatas and
        // changeLayoutByConfiguration both dereference the fields it sets.
        super.onActivityCreated(savedInstanceState);
        //初始化控件
        initViews();
        loadDatas();
        //根据横竖屏调整布局
        changeLayoutByConfiguration();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads user info each time the fragment is shown again, so the credits and rank are
        // refreshed; hiding it does nothing.
        if (!hidden) {
            loadDatas();
        }
    }

    /**
     * Uses getView(), so it is only valid after onCreateView has returned. Every clickable row and
     * the logout button report to this fragment's onClick.
     */
    public void initViews() {
        testResultIv = (ImageView) getView().findViewById(R.id.testResultIv);//成长墙考核图片
        //pad版新ui All
        fg_mycreditsPadRat = (RelativeLayout) getView().findViewById(R.id.fg_mycreditsPadRat);
        fg_mycoursePadRat = (RelativeLayout) getView().findViewById(R.id.fg_mycoursePadRat);
        fg_mycourseDownRat = (RelativeLayout) getView().findViewById(R.id.fg_mycourseDownRat);
        fg_mySetPadRat = (RelativeLayout) getView().findViewById(R.id.fg_mySetPadRat);
        fg_ganbuPadRat= (RelativeLayout) getView().findViewById(R.id.fg_ganbuPadRat);
        fg_biaoqianPadRat= (RelativeLayout) getView().findViewById(R.id.fg_biaoqianPadRat);
        meContentLat = (LinearLayout) getView().findViewById(R.id.meContentLat);//内容部分
        meInfoRat = (RelativeLayout) getView().findViewById(R.id.meInfoRat);//头部

        emptyLat= (LinearLayout) getView().findViewById(R.id.emptyLat);
        headPadIv = (ImageView) getView().findViewById(R.id.headPadIv);//用户头像
        requireCreditsPadTv = (TextView) getView().findViewById(R.id.requireCreditsPadTv);//目标学分
        getCreditsPadTv = (TextView) getView().findViewById(R.id.getCreditsPadTv);//已获学分
        scoreRankPadTv = (TextView) getView().findViewById(R.id.scoreRankPadTv);//成绩排名
        userNamePadTv = (TextView) getView().findViewById(R.id.userNamePadTv);//用户名
        noticePadTv = (TextView) getView().findViewById(R.id.noticePadTv);//欢迎语
        loginOut = (Button) getView().findViewById(R.id.loginOut);//退出按钮


        fg_mycreditsPadRat.setOnClickListener(this);//my credits
        fg_mycoursePadRat.setOnClickListener(this);//my course
        fg_mycourseDownRat.setOnClickListener(this);
        fg_mySetPadRat.setOnClickListener(this);//my set

        loginOut.setOnClickListener(this);//退出登录

        fg_ganbuPadRat.setOnClickListener(this);
        fg_biaoqianPadRat.setOnClickListener(this);
    }

    //请求数据
    public void loadDatas() {
        //请求用户信息
        userInfoPresenter = new UserInfoPresenter(this, getActivity());
        // A new presenter replaces the previous one on every call; the result comes back
        // asynchronously through responseUserInfo.
        userInfoPresenter.GetUserInfo();
    }


    @Override
    public void onStart() {
        super.onStart();

    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs when the configuration changes while this fragment stays alive, so the weights
        // follow a rotation without recreating the view.
        changeLayoutByConfiguration();
    }
    /**
     * Splits the row by weight between content and an empty spacer. In landscape the content gets
     * 2.2 of 3.2 parts, about 69%; in portrait it gets 4 of 10, so 40%. Top padding is 140dp in
     * landscape and 160dp in portrait, with 25dp on each side; any other orientation value leaves
     * the layout untouched.
     */
    public void changeLayoutByConfiguration() {
        //判断横竖屏
       int orientation= getResources().getConfiguration().orientation;//当前布局模式 2：横屏 1：竖屏

        //1.修改meContentLat 和 emptyLat 的权重
        LinearLayout.LayoutParams meContentParam = (LinearLayout.LayoutParams) meContentLat.getLayoutParams();
        LinearLayout.LayoutParams emptyParam= (LinearLayout.LayoutParams) emptyLat.getLayoutParams();


        if(orientation==Configuration.ORIENTATION_LANDSCAPE){

            //设置content 内容宽度
            meContentParam.weight=2.2f;
            meContentLat.setLayoutParams(meContentParam);
            //设置inFoContent padding
            meInfoRat.setPadding(DpPxUtil.dip2px(getActivity(), 25), DpPxUtil.dip2px(getActivity(), 140), DpPxUtil.dip2px(getActivity(), 25), 0);
            //设置emptyLay占位宽度
            emptyParam.weight=1.0f;
            emptyLat.setLayoutParams(emptyParam);
        }else if(orientation==Configuration.ORIENTATION_PORTRAIT){

            //设置content 内容宽度
            meContentParam.weight=4.0f;
            meContentLat.setLayoutParams(meContentParam);
            //设置inFoContent padding
            meInfoRat.setPadding(DpPxUtil.dip2px(getActivity(),25), DpPxUtil.dip2px(getActivity(), 160), DpPxUtil.dip2px(getActivity(), 25), 0);

            //设置emptyLay占位宽度
            emptyParam.weight=6f;
            emptyLat.setLayoutParams(emptyParam);
        }



    }
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids with no case are ignored.
        switch (v.getId()) {
            //====================新=============================
            case R.id.fg_mycreditsPadRat:
                Intent intent = new Intent(getActivity(), MyCreditsActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.fg_mycoursePadRat://跳转到我的课程
                Intent intent5 = new Intent(getActivity(), PadMyCourseActivity.class);
                getActivity().startActivity(intent5);
                break;
            case R.id.fg_mycourseDownRat://跳转到我的下载界面,进行动态权限申请
                // Both storage permissions are requested together. The download screen opens only
                // when allGranted is true, so a partial grant returns silently, and a denial shows
                // a long toast instead.
                XXPermissions.with(getActivity())
                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean allGranted) {
                                if (!allGranted) {
                                    return;
                                }
                                Intent intent6 = new Intent(getActivity(), DownloadActivity.class);
                                getActivity().startActivity(intent6);
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean neverAskAgain) {
                                ToastUtils.showLongToast("你已拒绝文件管理权限，无法使用课程下载功能，如需开启，请前往手机设置界面打开文件管理权限");
                            }
                        });
                break;
            case R.id.fg_mySetPadRat://跳转到设置界面
                Intent intent3 = new Intent(getActivity(), SetActivity.class);
                getActivity().startActivity(intent3);
                break;
            //成长墙
            case R.id.fg_ganbuPadRat:
                Intent intnetGB = new Intent(getActivity(), H5blendActivity.class);
                // Opens the web page in H5blendActivity under the extra H5PageUrl, with the
                // current sign passed as the token query parameter and source set to android.
                intnetGB.putExtra("H5PageUrl", "https://www.cadre-learning.example/wechat/#/cadreGrowthIndex?token="+ User.getInstance().getSign()+"&source=android");
                startActivity(intnetGB);
                break;
            //使用标签
           case R.id.fg_biaoqianPadRat:
               //调用使用标签接口
               UserTagAllRequiest();
                break;
            case R.id.loginOut:
                //showDlg弹窗
                showLoginOutDialog("提醒", "确定要退出登录吗?");
                break;


        }

    }

    /**
     * POSTs with the sign as the ASPXAUTH header. Type 1 turns Data.DataList into UserTag objects
     * and opens SelectTagActivity with them. Type 401 shows the shared logout dialog, and any
     * other Type toasts Message. Transport failures do nothing.
     */
    public void UserTagAllRequiest() {
        //Header
        Map<String, String> map = new HashMap<>();
        // Concatenating with "" keeps the header value non-null; a null sign is sent as the text
        // "null".
        map.put("ASPXAUTH", "" + User.getInstance().getSign());

        HttpInfo info = HttpInfo.Builder().addHeads(map).setUrl("https://www.cadre-learning.example/api/mobile/UserTagAll")
                .setRequestType(HttpInfo.POST).build();
        OkHttpUtil.getDefault(PadPersonFragment.this).doAsync(info, new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                try {
                    // Data and IsSelect are read only for Type 1, with getters that throw, so such a
                    // reply without them ends in the JSONException catch. Type and Message use
                    // opt and fall back to defaults.
                    JSONObject jsonObject = new JSONObject(info.getRetDetail());
                    int dataCode = jsonObject.optInt("Type");
                    String message = jsonObject.optString("Message");

                    if (dataCode == 1) {
                        JSONObject object = jsonObject.getJSONObject("Data");
                        object.getBoolean("IsSelect");
                        JSONArray array = object.getJSONArray("DataList");
                        List<UserTag> list = JsonUitl.stringToList(array.toString(), UserTag.class);
                        //跳转
                        Intent intent = new Intent(getActivity(), SelectTagActivity.class);
                        // The cast succeeds only if the list object is Serializable at runtime;
                        // SOURCE "ME" tells the tag screen where it was opened from.
                        intent.putExtra("USER_TAG_LIST", (Serializable) list);
                        intent.putExtra("SOURCE", "ME");
                        startActivity(intent);

                    } else if(dataCode==401){
                        DialogShowUtils.showLoginOutDialog(getActivity());
                    }else {
                        ToastUtils.showShortToast(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });
    }


    /**
     * Created on the first request and reused; each call shows it again and rebuilds its content
     * and button listeners.
     */
    AlertDialog showDlg;

    //确定退出登录提醒弹窗
    public void showLoginOutDialog(String title, String content) {
        // show() runs before getWindow().setContentView, so the custom layout replaces the window
        // content of the dialog once it is showing. The buttons are then looked up in that layout.
        if (showDlg == null) {
            showDlg = new AlertDialog.Builder(getActivity()).create();
        }
        // Not cancelable, so back presses and outside touches don't close it; only the two buttons
        // do.
        showDlg.setCancelable(false);
        showDlg.show();
        Window win = showDlg.getWindow();
        win.setContentView(R.layout.dialog_exitapp);//设置弹出框加载的布局
        TextView tvContent = (TextView) win.findViewById(R.id.dlg_content);
        tvContent.setText(content);
        Button dlg_btn_cancel = (Button) win.findViewById(R.id.dlg_btn_cancel);
        Button dlg_btn_confim = (Button) win.findViewById(R.id.dlg_btn_confim);
        dlg_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDlg.dismiss();
            }
        });
        dlg_btn_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then cancels each non-null download task in
                // MyApplication.downloadInfoMap, and finally sends the logout request with the
                // device MAC and the current sign.
                showDlg.dismiss();
                //退出登录
                //1.如果有课程正在下载中，取消下载任务
                Collection<Cancelable> cancelables = MyApplication.downloadInfoMap.values();
                for (Cancelable callback : cancelables) {
                    if (callback != null) {
                        callback.cancel();
                    }
                }
                //2.APP退出登陆,发请求，清除SP,退出用户的信息。
                String macAdress = MacUtil.getAdresseMAC();
                LoginOut(macAdress, User.getInstance().getSign());
            }
        });
    }

    //退出登录
    public void LoginOut(String macAdress, String sign) {
        // POSTs the MAC as parameter Mac and the sign as header ASPXAUTH. Both callbacks clear
        // local login state and show LoginDialog, so the user is logged out locally even when the
        // request fails.
        Map<String, String> params = new HashMap<>();
        params.put("Mac", macAdress);
        Map<String, String> header = new HashMap<>();
        header.put("ASPXAUTH", sign);
        HttpInfo info = HttpInfo.Builder().addHeads(header).addParams(params).setUrl("https://www.cadre-learning.example/api/mobile/LoginOut?").setRequestType(HttpInfo.POST).build();
        OkHttpUtil.getDefault(this).doAsync(info, new Callback() {
            //退出登录成功
            @Override
            public void onSuccess(HttpInfo info) throws IOException {
                HttpResult result = JsonUitl.stringToObject(info.getRetDetail(), HttpResult.class);
                //退出登录，清空User登录信息
                User.getInstance().reset();
                User.getInstance().save();
                //跳转到登录界面
                new LoginDialog(getActivity()).show();
            }

            //退出登录失败
            @Override
            public void onFailure(HttpInfo info) throws IOException {
                //退出登录，清空User登录信息
                User.getInstance().reset();
                User.getInstance().save();
                //跳转到登录界面
                new LoginDialog(getActivity()).show();
            }
        });
    }

    @Override
    public void responseUserInfo(UserInfoBean Infobean) {
        //pad新ui
        requireCreditsPadTv.setText(Infobean.getNeedCredit());//目标学分
        getCreditsPadTv.setText(Infobean.getTotalCredit());//已获学分
        scoreRankPadTv.setText(Infobean.getScoreRank());//成绩排名
        userNamePadTv.setText(Infobean.getUsername());//当前用户名
        noticePadTv.setText("欢迎来到海南干部学习平台");//欢迎语
        headPadIv.setImageResource(R.mipmap.home_head);
        if (Infobean.isPassFlag()) {
            testResultIv.setImageResource(R.mipmap.kaohe_pass);
        } else {
            testResultIv.setImageResource(R.mipmap.kaohe_fail);
        }
    }
}
