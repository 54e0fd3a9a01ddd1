/*
 * Fetches course data for one ChnnelCallBack.CourseCallBack: topic channels, the course channel
 * tree, paged course lists and single course details, and also sends a join or leave request for a
 * course. Every method builds form parameters and an ASPXAUTH header from the User singleton's
 * sign, posts them asynchronously and parses the JSON reply in the callback. Three of the five
 * request methods open the log-out dialog through the stored Context on Type 401 and stop;
 * otherwise the Data object is mapped to beans and handed to the matching callback method. The
 * channel tree is rebuilt three levels deep by getAnalysis before it is passed on.
 */
package com.sytanix.hainan.present;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.ChnnelCallBack;
import com.sytanix.hainan.bean.CourseChannelBean;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.SpecialEntity;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoursePresenter {

    /**
     * Only used to show the log-out dialog.
     */
    private Context context;
    private ChnnelCallBack.CourseCallBack callBack;
    private String userid;
    private String password;

    public CoursePresenter(ChnnelCallBack.CourseCallBack callBack, Context context) {
        this.callBack = callBack;
        this.context = context;
    }

    /**
     * 自定义课程频道列表
     */

    public void getSpecialChannelInfoList() {
        // A null sign is sent as the text "null" because of string concatenation.
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("ASPXAUTH", "" + User.getInstance().getSign());

        Map<String, String> postParams = new HashMap<>();
        // Asks for the Topics channel type; the reply's Data.Topics array is read below.
        postParams.put("ChannelType", "Topics");
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().addHeads(headerParams).addParams(postParams).setUrl("https://www.learning-center.example/api/mobile/StudySpecial?").build(),
                new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        LogUtils.e("GetMessageCenter", info.getRetDetail());
                        // On a failed request the callback still receives an empty list, so the
                        // caller gets an answer for a network failure too.
                        callBack.responseSpecialChnnelList(new ArrayList<SpecialEntity>());
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        String msg = info.getRetDetail();
                        LogUtils.e("GetMessageCenter", msg);
                        JSONObject object = new JSONObject(msg);
                        String type = object.optString("Type");
                        // A 401 reply ends here without the log-out dialog and without calling
                        // responseSpecialChnnelList.
                        if ("401".equals(type)) {
                            return;
                        }
                        // Data and its Topics array are both required; a missing one throws
                        // JSONException from getJSONObject or getJSONArray.
                        JSONObject jsonObject = object.getJSONObject("Data");
                        JSONArray jsonArray = jsonObject.getJSONArray("Topics");
                        String s = jsonArray.toString();
                        List<SpecialEntity> specialEntityList = JsonUitl.stringToList(s, SpecialEntity.class);
                        callBack.responseSpecialChnnelList(specialEntityList);
                    }
                });
    }

    /**
     * 请求频道列表
     */

    public void getCourseChannelList(String ParentId) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("ParentId", ParentId);
        // ParentCode is sent empty; Sort and Order are comma-joined lists sent as given.
        postParams.put("ParentCode", "");
        postParams.put("Sort", "Sort,Id");
        postParams.put("Order", "asc,asc");

        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().addHeads(headerParams).setUrl("https://www.learning-center.example/api/mobile/GetChannelInfoList?")
                        .addParams(postParams).build(),
                new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // A failed request is only logged; responseCourseChannelList is not
                        // called.
                        LogUtils.e("kkkk", info.getRetDetail());
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, JSONException {
                        String msg = info.getRetDetail();
                        Log.e("CurrentParentId", msg);
                        JSONObject object = new JSONObject(msg);
                        String type = object.optString("Type");
                        // Type 401 opens the log-out dialog and stops; any other Type goes on to
                        // read Data.
                        if ("401".equals(type)) {
                            DialogShowUtils.showLoginOutDialog(context);
                            return;
                        } else {
                            JSONObject jsonObject = object.getJSONObject("Data");
                            JSONArray jsonArray = jsonObject.getJSONArray("CourseCategoryResult");
                            // A JSONException from getAnalysis on a malformed tree passes out of
                            // onSuccess before the callback is reached.
                            callBack.responseCourseChannelList(getAnalysis(jsonArray));

                        }
                    }
                });
    }

    /**
     * Rebuilds a three-level channel tree from the CourseCategoryResult array: each top element
     * becomes a bean, each of its Nodes a child bean, and each child's Nodes grandchild beans.
     * setNodes replaces whatever node lists the JSON mapper produced at the top two levels, so
     * those lists hold exactly the beans built here. For example a top item with Nodes [A with
     * Nodes null, B with Nodes [x, y]] yields top.nodes = [A, B], A.nodes = [] and B.nodes = [x,
     * y].
     */
    public List<CourseChannelBean> getAnalysis(JSONArray array) throws JSONException {
        List<CourseChannelBean> courseChannelBeanList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.getJSONObject(i);// 以唯一的ID作为组，查找出来子类集合
            List<CourseChannelBean> childList = new ArrayList<>();
            CourseChannelBean modelBean = JsonUitl.stringToObject(jsonObject.toString(), CourseChannelBean.class);
            // Top-level items must carry a Nodes array; null or absent Nodes throws JSONException
            // since only the child level is patched below.
            JSONArray nodesArray = jsonObject.getJSONArray("Nodes");
            for (int j = 0; j < nodesArray.length(); j++) {
                List<CourseChannelBean> grandchildList = new ArrayList<>();
                JSONObject childJSONObject = nodesArray.getJSONObject(j);
                // Each child is added to childList before its grandchildren are read, so the list
                // order follows the Nodes array.
                CourseChannelBean childBean = JsonUitl.stringToObject(childJSONObject.toString(), CourseChannelBean.class);
                childList.add(childBean);

                String childJson = childJSONObject.toString();
                // org.json writes a null member as "Nodes":null with no spaces, so swapping it for
                // an empty array lets getJSONArray succeed on a child without grandchildren
                // instead of throwing; a child with no Nodes key at all still throws.
                String fixedChildJson = childJson.replace("\"Nodes\":null", "\"Nodes\":[]");
                JSONObject thirdJSONObject = new JSONObject(fixedChildJson);
                JSONArray thirdJSONArray = thirdJSONObject.getJSONArray("Nodes");
                for (int k = 0; k < thirdJSONArray.length(); k++) {

                    JSONObject thirdJsonObject = thirdJSONArray.getJSONObject(k);
                    CourseChannelBean thirdJsonCourseChannelBean = JsonUitl.stringToObject(thirdJsonObject.toString(), CourseChannelBean.class);
                    grandchildList.add(thirdJsonCourseChannelBean);
                }
                childBean.setNodes(grandchildList);
            }
            modelBean.setNodes(childList);
            courseChannelBeanList.add(modelBean);
        }
        LogUtils.e("courseChannelBeanList", courseChannelBeanList.size() + "");

        return courseChannelBeanList;
    }


    /**
     * 通过频道id获取课程
     */
    public void getCourseInfoList(String teacherName, String channelId, String ChannelCode, String Keyword, String Sort, String Order, int Page, int Rows) {
        // All eight values are sent as form fields; Page and Rows become decimal text, e.g. page 1
        // with rows 20 gives "1" and "20".
        Map<String, String> postParams = new HashMap<>();
        postParams.put("TeacherName", teacherName);
        postParams.put("ChannelId", channelId);
        postParams.put("ChannelCode", ChannelCode);
        postParams.put("Keyword", Keyword);
        postParams.put("Sort", Sort);
        postParams.put("Order", Order);
        postParams.put("Page", String.valueOf(Page));
        postParams.put("Rows", String.valueOf(Rows));

        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("ASPXAUTH", "" + User.getInstance().getSign());

        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().addHeads(headerParams)
                        .setUrl("https://www.learning-center.example/api/mobile/GetCourseInfoList?")
                        .addParams(postParams).build(),
                new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        LogUtils.e("-----------------------", info.getRetDetail());

                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, JSONException {
                        String msg = info.getRetDetail();
                        JSONObject object = new JSONObject(msg);
                        String type = object.optString("Type");
                        if ("401".equals(type)) {
                            DialogShowUtils.showLoginOutDialog(context);
                            return;
                        } else {
                            JSONObject jsonObject = object.getJSONObject("Data");
                            // This optional lookup only feeds the log line below; the list itself
                            // is read again with get.
                            JSONArray jsonArray = jsonObject.optJSONArray("List");
                            LogUtils.e("jsonArray", jsonArray.toString());
                            Gson gson = new Gson();
                            // List<CourseInfo> 的泛型类型
                            Type listType = new TypeToken<List<CourseInfo>>() {
                            }.getType();
                            // get throws JSONException if Data has no List key.
                            List<CourseInfo> courseInfoList = gson.fromJson(jsonObject.get("List").toString(), listType);
                            callBack.responseCourseInfoList(courseInfoList);
                            LogUtils.e("-----------------------", msg);
                        }
                    }
                });
    }

    /**
     * 课程详情-加入-退出我的课程
     */
    public void UpdateUserCourse(String CourseId, String addAndDel) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("CourseId", CourseId);
        // addAndDel is sent unchanged; the reply is only logged, so neither outcome reaches
        // callBack and Type 401 is not checked.
        postParams.put("addAndDel", addAndDel);


        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("ASPXAUTH", "" + User.getInstance().getSign());

        OkHttpUtil.getDefault(this).doAsync(
                HttpInfo.Builder().setUrl("https://www.learning-center.example/api/mobile/UpdateUserCourse?")
                        .addHeads(headerParams)
                        .addParams(postParams).setRequestType(HttpInfo.POST)
                        .build(), new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        LogUtils.e("UpdateUserCourse", info.getRetDetail());
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, JSONException {
                        LogUtils.e("UpdateUserCourse", info.getRetDetail());
                    }
                });
    }

    /**
     * 课程数据接口
     *
     * @param id 课程id
     */
    public void GetCourseDetail(String id) {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("Id", id);

        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("ASPXAUTH", "" + User.getInstance().getSign());

        OkHttpUtil.Builder().build(this).doAsync(
                HttpInfo.Builder().setUrl("https://www.learning-center.example/api/mobile/GetCourseDetail?")
                        .addParams(postParams)
                        .addHeads(headerParams).setRequestType(HttpInfo.POST)
                        .build(), new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        LogUtils.e("GetCourseDetail", info.getRetDetail());
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, JSONException {
                        String msg = info.getRetDetail();
                        JSONObject object = new JSONObject(msg);
                        String type = object.optString("Type");
                        // Message is required: getString throws JSONException if the reply lacks
                        // it, before Type is checked.
                        String Message = object.getString("Message");
                        if ("401".equals(type)) {
                            DialogShowUtils.showLoginOutDialog(context);
                            return;
                        } else {
                            // The whole Data object maps to one CourseInfo handed to
                            // onCourseDetail; failed requests are only logged.
                            JSONObject jsonObject = object.getJSONObject("Data");
                            CourseInfo courseInfo = JsonUitl.stringToObject(jsonObject.toString(), CourseInfo.class);
                            callBack.onCourseDetail(courseInfo);
                            LogUtils.e("GetCourseDetail", msg);

                        }
                    }
                });
    }

}
