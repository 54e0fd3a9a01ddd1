/*
 * Requests a course's comment page and posts new comments over HTTP, reporting results to the
 * CourseCommentCallBack given at construction. Each request sends form parameters plus an ASPXAUTH
 * header taken from the User singleton's sign, then parses the JSON reply. A Type of 401 opens the
 * log-out dialog with the stored Context and stops; otherwise the Data or Type fields decide which
 * callback method runs.
 */
package com.sytanix.hainan.present;

import android.content.Context;
import android.util.Log;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.CourseCommentCallBack;
import com.sytanix.hainan.bean.CourseCommentBean;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程评论
 */

public class CourseCommentPresenter {
    /**
     * Used only to show the log-out dialog on a 401 reply.
     */
    private Context mContext;
    private CourseCommentCallBack courseCommentCallBack;

    public CourseCommentPresenter(Context context, CourseCommentCallBack courseCommentCallBack) {
        this.mContext = context;
        this.courseCommentCallBack = courseCommentCallBack;
    }

    /**
     * 获取课程评论
     *
     * @param courseId 课程id
     * @param keyword
     * @param page     页码
     * @param rows     条数
     */
    public void getCourseCommentList(String courseId, String keyword, int page, int rows) {
        // Page and Rows are sent as decimal text, e.g. page 2 with rows 10 becomes "2" and "10".
        Map<String, String> postParams = new HashMap<>();
        postParams.put("courseId", courseId);
        postParams.put("Keyword", keyword);
        postParams.put("Page", String.valueOf(page));
        postParams.put("Rows", String.valueOf(rows));
        Map<String, String> headParams = new HashMap<>();
        // String concatenation turns a null sign into the text "null", so the header is always
        // present.
        headParams.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.getDefault(this).doAsync(
                HttpInfo.Builder().setUrl("https://www.learning-center.example/api/mobile/getCourseCommentList?")
                        .addParams(postParams)
                        .addHeads(headParams).setRequestType(HttpInfo.POST)
                        .build(), new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        info.getRetDetail();
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, JSONException {
                        String data = info.getRetDetail();
                        Log.e("getCourseCommentList", data);
                        JSONObject object = new JSONObject(data);
                        String type = object.optString("Type");
                        if ("401".equals(type)) {
                            DialogShowUtils.showLoginOutDialog(mContext);
                            return;
                        } else {
                            // Data is required here, since getJSONObject throws JSONException if
                            // it is missing. TotalCount is passed on as text, empty if absent,
                            // together with the List entries mapped to CourseCommentBean.
                            JSONObject jsonObject = object.getJSONObject("Data");
                            String TotalCount = jsonObject.optString("TotalCount");
                            List<CourseCommentBean> courseCommentBeanList = JsonUitl.stringToList(
                                    jsonObject.optJSONArray("List").toString(),
                                    CourseCommentBean.class);
                            courseCommentCallBack.getCourseCommentListSuccess(TotalCount, courseCommentBeanList);
                        }
                    }
                });
    }

    /**
     * @param courseId 课程id
     * @param Content  内容
     */
    public void AddCourseComment(String courseId, final String Content) {
        // Score is always sent as "5"; only the course and comment text come from the caller.
        Map<String, String> postParams = new HashMap<>();
        postParams.put("CourseId", courseId);
        postParams.put("Content", Content);
        postParams.put("Score", "5");
        Map<String, String> headParams = new HashMap<>();
        headParams.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.getDefault(this).doAsync(
                HttpInfo.Builder().setUrl("https://www.learning-center.example/api/mobile/AddCourseComment?")
                        .addParams(postParams)
                        .addHeads(headParams).setRequestType(HttpInfo.POST)
                        .build(), new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // Network failures hand the raw reply detail to addCourseCommentFail as
                        // its message.
                        courseCommentCallBack.addCourseCommentFail(info.getRetDetail());
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, JSONException {
                        String data = info.getRetDetail();
                        Log.e("AddCourseComment", data);
                        JSONObject object = new JSONObject(data);
                        String type = object.optString("Type");
                        // Message is read before the 401 check, so a reply lacking it throws
                        // JSONException even when it is a 401.
                        String Message = object.getString("Message");
                        if ("401".equals(type)) {
                            DialogShowUtils.showLoginOutDialog(mContext);
                            return;
                        } else {
                            // Type "1" reports success with the Content the caller sent, not text
                            // from the server; "0" reports failure with the server Message; any
                            // other Type calls neither method.
                            String typenew = object.getString("Type");
                            if ("1".equals(typenew)) {
                                courseCommentCallBack.addCourseCommentSuccess(Content);
                            } else if ("0".equals(typenew)) {
                                courseCommentCallBack.addCourseCommentFail(Message);
                            }

                        }
                    }
                });
    }
}
