/*
 * Sends two asynchronous POST requests to the mobile API, each carrying the current user's sign in
 * an ASPXAUTH header. getStudentToken is static. On a Type 1 reply it builds the live or playback
 * page address from the returned token and starts LiveWebActivity with it; otherwise it shows the
 * reply message as a toast. liveSign uses the callback given to the constructor and reports a Type
 * 1 reply as success and any other reply as failure.
 */
package com.sytanix.hainan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.activity.LiveWebActivity;
import com.sytanix.hainan.bean.LiveSignInList;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.ToastUtil;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveAndSignUtil {

    /**
     * Used only by liveSign, since the static getStudentToken cannot reach it.
     */
    private LiveAndSignCallBack liveAndSignCallBack;
    private Context mContext;

    public LiveAndSignUtil(Context context, LiveAndSignCallBack liveAndSignCallBack) {
        this.mContext = context;
        this.liveAndSignCallBack = liveAndSignCallBack;
    }

    /**
     * 获取教室token，跳转直播间（replay为0进直播，否则进回放）
     */
    public static void getStudentToken(String roomid, String liveId, Context context, String title, int replay) {
        Map<String, String> heads = new HashMap<>();
        // Concatenating with an empty string turns a null sign into the text null rather than
        // throwing.
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> params = new HashMap<>();
        params.put("roomId", roomid + "");
        params.put("LiveId", liveId + "");//直播的liveid
        OkHttpUtil.Builder().build("getStudentToken").doPostAsync(HttpInfo.Builder().setUrl("https://www.training.example/api/mobile/GetStudentToken").addHeads(heads).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                String str = info.getRetDetail();
                JSONObject jo = new JSONObject(str);
                int type = jo.getInt("Type");
                String message = jo.getString("Message");
                if (type == 1) {
                    JSONObject data = jo.getJSONObject("Data");
                    String token = data.getString("token");
                    // optJSONArray yields null when the key is missing or is not an array. The []
                    // fallback then gives an empty list instead of a parse error.
                    JSONArray jsonArray = data.optJSONArray("LiveSignInList");
                    List<LiveSignInList> list = JsonUitl.stringToList(jsonArray == null ? "[]" : jsonArray.toString(), LiveSignInList.class);
                    Intent intent = new Intent(context, LiveWebActivity.class);
                    if (replay == 0) {
                        // Uri.encode percent-escapes the token and user name, so characters such
                        // as & or # in them cannot break the query.
                        intent.putExtra("URL", "https://live.classroom.example/live/#/stu-h5liveclass?token=" + Uri.encode(token) + "&name=" + Uri.encode(User.getInstance().getUserName()));
                    } else {
                        intent.putExtra("URL", "https://live.classroom.example/live/#/playkbackclass?token=" + Uri.encode(token) + "&name=" + Uri.encode(User.getInstance().getUserName()));
                    }
                    intent.putExtra("Title", title);
                    intent.putExtra("replay", replay);
                    // The cast selects the Serializable overload of putExtra, and it throws
                    // ClassCastException if the list returned by JsonUitl is not Serializable.
                    intent.putExtra("LiveSignInList", (Serializable) list);
                    context.startActivity(intent);
                } else {
                    ToastUtil.showToast(message);
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {

            }
        });
    }

    /**
     * 直播签到
     */
    public void liveSign(int LiveId, String SignType) {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> params = new HashMap<>();
        // The int id is sent as text because the params map holds strings.
        params.put("LiveId", LiveId + "");
        params.put("SignType", SignType);
        OkHttpUtil.Builder().build("liveSign").doPostAsync(HttpInfo.Builder().setUrl("https://www.training.example/api/mobile/LiveSign").addHeads(heads).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                String str = info.getRetDetail();
                JSONObject jo = new JSONObject(str);
                String message = jo.getString("Message");
                int type = jo.getInt("Type");
                // Any Type other than 1, including unexpected values, is reported as a failure
                // along with the server's message.
                if (type == 1) {

                    liveAndSignCallBack.getSignSuccess(message);
                } else {
                    liveAndSignCallBack.getSignFail(message);
                }

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                // Transport failures are logged and reported through the fail callback.
                Log.e("liveSign", info.getRetDetail());
                liveAndSignCallBack.getSignFail(info.getRetDetail());
            }
        });
    }
}
