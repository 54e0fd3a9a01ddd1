/*
 * Talks to the training portal's mobile API over asynchronous POSTs through OkHttpUtil, sending
 * the user's sign as the ASPXAUTH header. Loading posts the exam id, checks the response's Type,
 * and converts ThemeInfoList into ThemeInfo and ItemInfo objects, then into AnSwerInfo and
 * AnswerItem lists for the view. Submitting serializes the saved answers into a JSON body and
 * reads only Type and Message from the reply. Type 1 means success, any other Type goes to the
 * failure callback with Message, and a transport failure goes to the error callback with the
 * request's detail text.
 */
package com.sytanix.hainan.question;

import android.text.TextUtils;
import android.util.Log;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.callback.Callback;
import com.sytanix.hainan.bean.SaveQuestionInfo;
import com.sytanix.hainan.bean.User;

import exam.bean.AnSwerInfo;
import exam.bean.ItemInfo;
import exam.bean.ThemeInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainAssessDetailDataSource implements TrainAssessDataSource {

    @Override
    public void requestExam(String examId, final ExamCallback callback) {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");
        final Map<String, String> params = new HashMap<>();
        params.put("Id", examId);
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://www.training-portal.example/api/mobile/GetQuestionNaireQuestions?")
                        .addHeads(heads)
                        .addParams(params)
                        .build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        Log.e("requestExam", info.getRetDetail());
                        JSONObject jsonObject = new JSONObject(info.getRetDetail());
                        // Type and Message are read with get, so a reply missing either throws a
                        // JSONException out of onSuccess instead of reaching a callback.
                        int type = jsonObject.getInt("Type");
                        String msg = jsonObject.getString("Message");

                        // Any Type other than 1, e.g. 401, is passed on unchanged as the failure
                        // code, and the activity treats 401 as a lost login.
                        if (type != 1) {
                            callback.onGetExamFailure(type, msg);
                        } else {
                            JSONObject object = jsonObject.getJSONObject("Data");
                            JSONArray array = object.getJSONArray("ThemeInfoList");
                            List<ThemeInfo> themeInfos = new ArrayList<>();
                            List<AnSwerInfo> anSwerInfoList = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject itemObject = array.getJSONObject(i);
                                // ThemeId, ThemeTitle, ThemeType and TextFlag are required and
                                // throw when absent, while optDouble yields NaN for a missing
                                // ThemeScore.
                                ThemeInfo themeInfo = new ThemeInfo(
                                        itemObject.getInt("ThemeId"),
                                        itemObject.getString("ThemeTitle"),
                                        itemObject.getString("ThemeType"),
                                        itemObject.optDouble("ThemeScore"),
                                        itemObject.getBoolean("TextFlag"));
                                // Every theme must carry an ItemInfo array, possibly empty, of
                                // option flag and title pairs.
                                JSONArray itemArray = itemObject.getJSONArray("ItemInfo");
                                List<ItemInfo> itemInfoList = new ArrayList<>();
                                for (int j = 0; j < itemArray.length(); j++) {
                                    JSONObject obj = itemArray.getJSONObject(j);
                                    ItemInfo item = new ItemInfo(obj.getString("ThemeItemFlag"),
                                            obj.getString("ThemeItemTitle"));
                                    itemInfoList.add(item);
                                }
                                themeInfo.setItemInfoList(itemInfoList);
                                themeInfos.add(themeInfo);
                            }
                            // An empty ThemeInfoList skips this loop and still reports success
                            // with an empty list.
                            if (themeInfos != null && themeInfos.size() > 0) {
                                for (ThemeInfo theme : themeInfos) {
                                    AnSwerInfo anSwerInfo = new AnSwerInfo();
                                    // The int ThemeId becomes the string question id, e.g. 12
                                    // becomes the text 12, which the activity copies into each
                                    // SaveQuestionInfo.
                                    anSwerInfo.setQuestionId(String.valueOf(theme.getThemeId()));
                                    anSwerInfo.setQuestionName(theme.getThemeTitle());
                                    anSwerInfo.setQuestionType(theme.getThemeType());
                                    anSwerInfo.setTextFlag(theme.isTextFlag());
                                    // Options keep the order in which the server listed them.
                                    List<AnswerItem> itemList = new ArrayList<>();
                                    for (ItemInfo item : theme.getItemInfoList()) {
                                        AnswerItem answerItem = new AnswerItem();
                                        answerItem.setThemeItemFlag(item.getThemeItemFlag());
                                        answerItem.setThemeItemTitle(item.getThemeItemTitle());
                                        itemList.add(answerItem);
                                    }
                                    anSwerInfo.setAnswerItemList(itemList);
                                    anSwerInfoList.add(anSwerInfo);
                                }
                            }
                            // Questions keep the server's ThemeInfoList order, which sets the page
                            // order in the activity.
                            callback.onGetExamSuccess(anSwerInfoList);
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // A transport failure delivers the library's detail text, not a server
                        // Message.
                        callback.onGetExamError(info.getRetDetail());
                    }
                }
        );

    }

    @Override
    public void submitExam(List<SaveQuestionInfo> questionInfos, String examId, final SubmitExamCallback callback) throws JSONException {
        Map<String, String> heads = new HashMap<>();
        heads.put("ASPXAUTH", User.getInstance().getSign() + "");

        // Body shape: ExamId plus a Data array holding one object per saved answer, each with
        // QuestionId, an optional Content and Answer.
        JSONObject obj = new JSONObject();
        obj.put("ExamId", examId);
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < questionInfos.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            SaveQuestionInfo answerInfo = questionInfos.get(i);
            jsonObject.put("QuestionId", answerInfo.getQuestionId());
            if (!TextUtils.isEmpty(answerInfo.getQuestionContent())) { //判断如果主观题不为空则添加主观题的值
                jsonObject.put("Content", answerInfo.getQuestionContent());
            }
            // The selected option flags are sorted character by character, e.g. CA becomes AC, so
            // the same set of choices always yields the same string.
            char[] chars = answerInfo.getQuestionSelect().toCharArray();
            Arrays.sort(chars);
            jsonObject.put("Answer", new String(chars));
            // Writing at index i is the same as appending here, because i counts up from 0.
            jsonArray.put(i, jsonObject);
        }
        obj.put("Data", jsonArray);
        Log.e("jsonObject", obj.toString());

        // Unlike loading, the parameters go as a raw JSON body through addParamJson.
        OkHttpUtil.Builder().build(this).doPostAsync(
                HttpInfo.Builder().setUrl("https://www.training-portal.example/api/mobile/InsertQuestionNaireResults?")
                        .addHeads(heads)
                        .addParamJson(obj.toString())
                        .build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        Log.e("info", info.getRetDetail());
                        JSONObject jsonObject = new JSONObject(info.getRetDetail());
                        int type = jsonObject.getInt("Type");
                        String msg = jsonObject.getString("Message");

                        // Only Type and Message are read; any other content of the reply is
                        // ignored.
                        if (type != 1) {
                            callback.onSubmitFailure(type, msg);
                        } else {
                            callback.onSubmitExamSuccess();
                        }

                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        callback.onSubmitError(info.getRetDetail());
                    }
                }
        );
    }
}
