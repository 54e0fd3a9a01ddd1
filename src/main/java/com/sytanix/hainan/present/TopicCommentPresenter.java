/*
 * Loads and posts discussion replies under a training topic and reports each outcome to a
 * CommentCallBack. getCommentList fetches one page of ten replies, newest first, and
 * addDynamicComment posts a new reply. Both send the user's sign in an ASPXAUTH header through
 * asynchronous POST requests.
 */
package com.sytanix.hainan.present;

import android.util.Log;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.CommentCallBack;
import com.sytanix.hainan.bean.TopicCommentBean;
import com.sytanix.hainan.bean.User;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicCommentPresenter {

  private CommentCallBack commentCallBack;

  public TopicCommentPresenter(CommentCallBack commentCallBack){
    this.commentCallBack = commentCallBack;
  }

  /**
   * Requests page number page with ten rows, sorted by CreateDate descending. commentId is passed
   * back with the results so the callback can tell which topic's list arrived.
   */
  public void getCommentList(int page, final String commentId){
    Map<String, String> params = new HashMap<>();
    params.put("MainId", commentId);
    params.put("Sort", "CreateDate");
    params.put("Order", "desc");
    params.put("Page", page+"");
    params.put("Rows", "10");

    Map<String,String> map = new HashMap<>();
    map.put("ASPXAUTH", User.getInstance().getSign() + "");

    OkHttpUtil.Builder()
        .build(this)
        .doPostAsync(
            HttpInfo
                .Builder()
                .setUrl("https://www.study-center.example/api/mobile/TrainingTopicDiscussList?")
                .addHeads(map)
                .addParams(params)
                .build(), new Callback() {
              @Override
              public void onSuccess(HttpInfo info) throws IOException, Exception {
                // Type is not checked here. Data and its List array must be present or parsing
                // throws, while a missing TotalCount becomes "".
                String retDetail = info.getRetDetail();
                Log.e("getCommentList",retDetail);
                JSONObject jsonObject = new JSONObject(retDetail);
                JSONObject data = jsonObject.getJSONObject("Data");
                String total = data.optString("TotalCount", "");
                JSONArray array = data.getJSONArray("List");
                List<TopicCommentBean> commentBeans = JsonUitl
                    .stringToList(array.toString(), TopicCommentBean.class);
                // total is passed on as the raw string from the reply and is not parsed into a
                // number.
                commentCallBack.getTopicCommentListSuccess(commentId,total,commentBeans);
              }

              @Override
              public void onFailure(HttpInfo info) throws IOException {
                commentCallBack.getTopicCommentListError();
              }
            });
  }

  //评论
  public void addDynamicComment(final String mainId, int parentId, String content) {
    Map<String, String> params = new HashMap<>();
    params.put("MainId", mainId);
    params.put("Content", content);
    // parentId is sent as decimal text, so 0 becomes "0".
    params.put("ParentId", parentId + "");
    Map<String,String> map = new HashMap<>();
    map.put("ASPXAUTH", User.getInstance().getSign() + "");

    OkHttpUtil.Builder()
        .build(this)
        .doPostAsync(
            HttpInfo
                .Builder()
                .setUrl("https://www.study-center.example/api/mobile/AddTrainingTopicDiscuss?")
                .addHeads(map)
                .addParams(params)
                .build(), new Callback() {
              @Override
              public void onSuccess(HttpInfo info) throws IOException, Exception {
                String retDetail = info.getRetDetail();
                Log.e("addDynamicComment",retDetail);
                JSONObject jsonObject = new JSONObject(retDetail);
                // getInt also accepts a numeric string such as "1". Only the value 1 counts as
                // success, and Message must be present even then.
                int type = jsonObject.getInt("Type");
                String Message = jsonObject.getString("Message");
                if(type==1){
                  commentCallBack.addTopicCommentSuccess();
                }else {
                  commentCallBack.addTopicCommentFailer(Message);
                }
              }

              @Override
              public void onFailure(HttpInfo info) throws IOException {
                // A network failure is logged and reported to commentCallBack.
                Log.e("addDynamicComment",info.getRetDetail());
                // The raw failure detail is passed as the message, so the callback handles server
                // and transport errors the same way.
                commentCallBack.addTopicCommentFailer(info.getRetDetail());
              }
            });
  }
}
