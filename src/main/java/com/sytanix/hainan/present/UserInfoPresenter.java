/*
 * Fetches the signed-in user's profile and passes it to a UserInfoInterface callback.
 */
package com.sytanix.hainan.present;

import android.content.Context;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.ChnnelCallBack;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.bean.UserInfoBean;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInfoPresenter {

    private ChnnelCallBack.UserInfoInterface callBack;

    private Context context;

    public UserInfoPresenter(ChnnelCallBack.UserInfoInterface callBack, Context context) {
        this.callBack = callBack;
        this.context = context;

    }

    /**
     * Sends only the ASPXAUTH header, with no body parameters. Any Type other than "401",
     * including a missing Type, is treated as success, so Data must then be present.
     */
    public void GetUserInfo() {
        Map<String, String> head = new HashMap<>();
        head.put("ASPXAUTH", User.getInstance().getSign() + "");
        OkHttpUtil.Builder()
                .build(this)
                .doPostAsync(
                        HttpInfo
                                .Builder()
                                .setUrl("https://www.study-center.example/api/mobile/GetUserInfo?")
                                .addHeads(head)
                                .build(), new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws IOException, Exception {
                                String retDetail = info.getRetDetail();
                                LogUtils.e("GetUserInfo", retDetail);
                                JSONObject jsonObject = new JSONObject(retDetail);
                                String type = jsonObject.optString("Type");
                                if ("401".equals(type)) {
                                    // A "401" reply opens the logout dialog and never reaches the
                                    // callback.
                                    DialogShowUtils.showLoginOutDialog(context);
                                } else {
                                    JSONObject data = jsonObject.getJSONObject("Data");
                                    UserInfoBean userInfoBean = JsonUitl.stringToObject(data.toString(), UserInfoBean.class);
                                    callBack.responseUserInfo(userInfoBean);
                                }
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                ToastUtil.showToast(info.getRetDetail());
                                // A transport failure still calls responseUserInfo, with null, so
                                // the callback must handle a missing profile. The toast shows the
                                // raw failure detail.
                                callBack.responseUserInfo(null);
                                LogUtils.e("GetUserInfo", info.toString());
                            }
                        });
    }
}
