/*
 * Talks to the study-center mobile API for a course player. It fetches course details, reports
 * playback positions and per-node study records, resends records that were saved locally, and
 * checks login status. Each request sends the user's sign in an ASPXAUTH header and runs
 * asynchronously. The JSON Type field in each reply chooses the branch, and wherever "401" is
 * checked it opens the logout dialog. With no network, or after some upload failures, positions
 * are written to NstdcProgressDao keyed by course, and study records to NodeSaveDao keyed by
 * course and node, both flagged offline.
 */
package com.sytanix.hainan.present;

import android.content.Context;

import com.minovio.HttpInfo;
import com.minovio.OkHttpUtil;
import com.minovio.callback.Callback;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.ChnnelCallBack;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.NodeBean;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.db.NodeSaveDao;
import com.sytanix.hainan.db.NstdcProgressDao;
import com.sytanix.hainan.utils.DialogShowUtils;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.MacUtil;
import com.sytanix.hainan.utils.NetworkStatus;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.widget.ComtPopWindow;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayVideoPresenter {

  /**
   * Receives course-detail results and current-progress updates. It is null under the second
   * constructor. uploadTimeNode checks for that, but GetCourseDetail calls it unchecked, so that
   * call needs a constructor that sets it.
   */
  private ChnnelCallBack.CourseDetailCallBack callBack;
  private Context mContext;
  /**
   * Per-course playback positions with an online/offline flag. saveMp4Progress uses it without a
   * null check, so uploadTimeNode needs a constructor that supplies it.
   */
  private NstdcProgressDao nstdcProgressDao;
  /**
   * Per-node study records. saveJYAiccProgress uses it without a null check, so postUserStudyData
   * needs a constructor that supplies it.
   */
  private NodeSaveDao nodeSaveDao;

  /**
   * Holds the last study-data JSON array built by postUserStudyData. Async failure callbacks save
   * a local copy taken when their request was made, so a later call cannot change what they save.
   */
  String studyData = "";

  public PlayVideoPresenter(Context context, ChnnelCallBack.CourseDetailCallBack callBack,
      NstdcProgressDao nstdcProgressDao, NodeSaveDao nodeSaveDao) {
    this.callBack = callBack;
    this.mContext = context;
    this.nstdcProgressDao = nstdcProgressDao;
    this.nodeSaveDao = nodeSaveDao;
  }

  public PlayVideoPresenter(Context context, NstdcProgressDao nstdcProgressDao,
      NodeSaveDao nodeSaveDao) {
    this.mContext = context;
    this.nstdcProgressDao = nstdcProgressDao;
    this.nodeSaveDao = nodeSaveDao;
  }

  /**
   * Leaves both DAOs null. That fits GetCourseDetail, CheckLoginStatus, LoginOut and
   * UploadOfflineTimeNode, which null-checks its DAO before use.
   */
  public PlayVideoPresenter(Context context, ChnnelCallBack.CourseDetailCallBack callBack) {
    this.mContext = context;
    this.callBack = callBack;
  }

  /**
   * Posts the course Id and passes the parsed Data object to callBack.onCourseDetail, or the
   * server Message to onCourseDetailfail.
   */
  public void GetCourseDetail(String courseId) {
    Map<String, String> map = new HashMap<>();
    map.put("Id", courseId);

    Map<String, String> head = new HashMap<>();
    // Concatenating with an empty string turns a null sign into the text "null" instead of
    // throwing. Every request in these presenters builds the header this way.
    head.put("ASPXAUTH", User.getInstance().getSign() + "");

    OkHttpUtil
        .Builder()
        .setCacheSurvivalTime(10)
        .build(this)
        .doAsync(
            HttpInfo
                .Builder()
                .setUrl("https://www.study-center.example/api/mobile/GetCourseDetail?")
                .addParams(map)
                .addHeads(head)
                .setRequestType(HttpInfo.POST)
                .build(), new Callback() {
              @Override
              public void onFailure(HttpInfo info) throws IOException {
                info.getRetDetail();
                ToastUtil.showToast("获取课程信息失败");
              }

              @Override
              public void onSuccess(HttpInfo info) throws IOException, JSONException {
                String retDetail = info.getRetDetail();
                LogUtils.e("GetCourseDetail", retDetail);
                JSONObject jsonObject = new JSONObject(retDetail);
                String type = jsonObject.optString("Type");
                // getString needs a Message key in every reply, including successful ones. A
                // missing key throws here, before Type is checked.
                String Message = jsonObject.getString("Message");
                if ("401".equals(type)) {
                  DialogShowUtils.showLoginOutDialog(mContext);
                } else if ("0".equals(type)) {
                  callBack.onCourseDetailfail(Message);
                } else {
                  CourseInfo courseInfo = JsonUitl.stringToObject(
                      jsonObject.getJSONObject("Data").toString(),
                      CourseInfo.class);
                  callBack.onCourseDetail(courseInfo);
                }
              }
            });
  }

  /**
   * 上传播放时间
   *
   * @param TimeNode
   * @param id
   */
  public void uploadTimeNode(final String TimeNode, final String id, final int ms) {
    // A time node of "000000" is dropped entirely: nothing is sent and nothing is stored.
    if (TimeNode.equals("000000")) {
      return;
    }
    // A status above 0 counts as online. Otherwise no request is made, and only the final local
    // save runs, flagged "offline".
    int netWorkStatus = NetworkStatus.getNetWorkStatus(mContext);
    String status = "offline";
    if (netWorkStatus > 0) {
      LogUtils.e("uploadTimeNode", TimeNode + "id==" + id + "ms==" + ms);
      status = "online";
      Map<String, String> map = new HashMap<>();
      map.put("TimeNode", TimeNode);
      map.put("CourseId", id);
      Map<String, String> head = new HashMap<>();
      head.put("ASPXAUTH", User.getInstance().getSign() + "");
      OkHttpUtil
          .getDefault(this)
          .doAsync(
              HttpInfo
                  .Builder()
                  .setUrl("https://www.study-center.example/api/mobile/UploadTimeNode?")
                  .addParams(map)
                  .addHeads(head)
                  .setRequestType(HttpInfo.POST)
                  .build(), new Callback() {
                @Override
                public void onFailure(HttpInfo info) throws IOException {
                  String retDetail = info.getRetDetail();
                  // A transport failure rewrites the same local row as offline, replacing the
                  // "online" flag written just after the request was queued.
                  saveMp4Progress(TimeNode, id, ms, "offline");
                  ToastUtil.showToast("进度提交失败,保存本地");
                  LogUtils.e("uploadTimeNode", retDetail);
                }

                @Override
                public void onSuccess(HttpInfo info) throws IOException, JSONException {
                  String retDetail = info.getRetDetail();
                  JSONObject jsonObject = new JSONObject(retDetail);
                  String type = jsonObject.optString("Type");
                  // Only Type "1" carries Data.CurrentProgress, which is forwarded when a callback
                  // is present.
                  if ("1".equals(type)) {
                    JSONObject data = jsonObject.getJSONObject("Data");
                    String currentProgress = data.getString("CurrentProgress");
                    if (callBack != null) {
                      callBack.onCurrentProgress(currentProgress);
                    }
                  } else {
                    if ("401".equals(type)) {
                      DialogShowUtils.showLoginOutDialog(mContext);
                    }
                    // Any other Type, including "401", also marks the row offline.
                    saveMp4Progress(TimeNode, id, ms, "offline");
                    ToastUtil.showToast("进度提交失败");
                  }
                  LogUtils.e("uploadTimeNode——onSuccess", retDetail);
                }
              });
    }
    // Runs on every call that passes the "000000" check, right after the request is queued, so the
    // row holds the newest position before the server replies. For example, sending "001530" while
    // online saves it as online at once; a later Type "0" reply then saves it again as offline.
    saveMp4Progress(TimeNode, id, ms, status);
  }

  /**
   * Upsert keyed by course id: findProgress returning -1 means no row exists yet, so a new row is
   * added under the current user name; otherwise position, milliseconds and flag are overwritten.
   */
  private void saveMp4Progress(String timeNode, String courseId, int ms, String onlineFlag) {
    if (nstdcProgressDao.findProgress(courseId) != -1) {//查询是否存在
      nstdcProgressDao.updateProgress(courseId, ms, timeNode, onlineFlag);
    } else {
      nstdcProgressDao.addNstdcProgress(User.getInstance().getUserName(),
          courseId, ms, timeNode, onlineFlag);
    }
  }

  //上传离线进度
  public void UploadOfflineTimeNode(final String CourseId, String TimeNode) {
    // Resends one saved position. Unlike uploadTimeNode, it checks no network status and stores
    // nothing on failure; it only logs.
    Map<String, String> map = new HashMap<>();
    map.put("CourseId", CourseId);
    map.put("TimeNode", TimeNode);
    Map<String, String> head = new HashMap<>();
    head.put("ASPXAUTH", User.getInstance().getSign() + "");
    OkHttpUtil
        .getDefault(this)
        .doAsync(
            HttpInfo
                .Builder()
                .setUrl("https://www.study-center.example/api/mobile/UploadTimeNode?")
                .addParams(map)
                .addHeads(head)
                .setRequestType(HttpInfo.POST)
                .build(), new Callback() {
              @Override
              public void onFailure(HttpInfo info) throws IOException {
                String retDetail = info.getRetDetail();
                LogUtils.e("UploadOfflineTimeNode", retDetail);
              }

              @Override
              public void onSuccess(HttpInfo info) throws IOException, JSONException {
                String retDetail = info.getRetDetail();
                LogUtils.e("UploadOfflineTimeNode", retDetail + "     " + CourseId);
                JSONObject jsonObject = new JSONObject(retDetail);
                String type = jsonObject.optString("Type");
                if ("401".equals(type)) {
                  DialogShowUtils.showLoginOutDialog(mContext);
                } else if ("1".equals(type)) {
                  // The row is updated only on Type "1". The DAO is null under the third
                  // constructor, hence the check. Other replies leave the row as it was.
                  if (nstdcProgressDao != null) {
                    // The flag written here is "online", the same string used in uploadTimeNode.
                    nstdcProgressDao.updateProgress(CourseId, "online");
                  }
                } else {
                  ToastUtil.showToast("离线进度提交失败");
                }
              }
            });
  }

  //同步播放进度
  public void postUserStudyData(final String courseId, final NodeBean node, int time,
      final int nodePosition) {
    // Builds the body {"courseId": id, "Data": [{"NodeId", "Time", "Status"}]}. Data is an array
    // holding just this node.
    JSONObject ReceiptData = new JSONObject();
    try {
      JSONObject data = new JSONObject();
      data.put("NodeId", node.getNodeId());
      // Converts milliseconds to whole seconds, truncating: 65432 becomes 65.
      data.put("Time", time / 1000);
      // Keeps the node's own status only when it is "C" in any case, such as "c"; every other
      // status, including null, is sent as "S".
      if (("C").equalsIgnoreCase(node.getStatus())) {
        data.put("Status", node.getStatus());
      } else {
        data.put("Status", "S");
      }

      JSONArray Data = new JSONArray();
      Data.put(0, data);
      ReceiptData.put("courseId", courseId);
      ReceiptData.put("Data", Data);

      LogUtils.e("date", Data.toString());
      // Only the Data array is kept, without courseId. postOfflineUserStudyData later wraps it
      // again with the course id.
      studyData = Data.toString();

    } catch (JSONException e) {
      e.printStackTrace();
    }

    final String sentStudyData = studyData;
    int netWorkStatus = NetworkStatus.getNetWorkStatus(mContext);
    // When online, nothing is stored unless the request fails. When offline, the record is saved
    // at once and no request is made.
    if (netWorkStatus > 0) {
      LogUtils.e("postUserStudyData",
          studyData + "id==" + courseId + "nodePosition==" + nodePosition);
      Map<String, String> head = new HashMap<>();
      head.put("ASPXAUTH", User.getInstance().getSign() + "");
      OkHttpUtil
          .getDefault(this)
          .doAsync(
              HttpInfo
                  .Builder()
                  .setUrl("https://www.study-center.example/api/mobile/SyncUserStudyData?")
                  .addParamJson(ReceiptData.toString())
                  .addHeads(head)
                  .setRequestType(HttpInfo.POST)
                  .build(), new Callback() {
                @Override
                public void onFailure(HttpInfo info) throws IOException {
                  // A transport failure stores the array built for this call under this node's
                  // row.
                  saveJYAiccProgress(courseId, node, nodePosition, sentStudyData);
                  LogUtils.e("postUserStudyData", ComtPopWindow.result);

                }

                @Override
                public void onSuccess(HttpInfo info) throws IOException, JSONException {
                  String retDetail = info.getRetDetail();
                  JSONObject jsonObject = new JSONObject(retDetail);
                  if ("401".equals(jsonObject.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(mContext);
                  } else {
                    // A non-"1" reply only shows a toast; unlike onFailure, nothing is saved
                    // locally.
                    if (!"1".equals(jsonObject.optString("Type"))) {
                      ToastUtil.showToast("进度提交失败");
                    }
                    LogUtils.e("postUserStudyData", retDetail);
                  }
                }
              });
    } else {
      LogUtils.e("postUserStudyData", "离线保存");
      saveJYAiccProgress(courseId, node, nodePosition, studyData);
    }
  }

  /**
   * 保存Aicc视频播放进度
   */
  private void saveJYAiccProgress(String courseId, NodeBean nodeBean, int nodePosition,
      String studyData) {
    // Upsert keyed by course and node id. The position and JSON array are stored, and the flag is
    // always "offline".
    if (nodeSaveDao.isExite(courseId, nodeBean.getNodeId())) {
      nodeSaveDao.updateVedioProgress(courseId, nodeBean.getNodeId(), nodePosition, studyData,
          "offline");
    } else {
      nodeSaveDao.insertVedioProgress(User.getInstance().getUserName(),
          courseId, nodeBean.getNodeId(), nodePosition, studyData, "offline");
    }
  }

  //同步离线播放进度
  public void postOfflineUserStudyData(final String courseId, final String nodeId, String data,
      final NodeSaveDao nodeSaveDao) {
    // data is expected to be a JSON array string in the form postUserStudyData stores. It is
    // wrapped with courseId into the same body shape.
    JSONObject ReceiptData = new JSONObject();
    try {
      JSONArray array = new JSONArray(data);
      ReceiptData.put("courseId", courseId);
      ReceiptData.put("Data", array);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    Map<String, String> head = new HashMap<>();
    head.put("ASPXAUTH", User.getInstance().getSign() + "");
    // No connectivity check is made. A transport failure is only logged, so the stored row stays
    // for a later retry.
    OkHttpUtil
        .getDefault(this)
        .doAsync(
            HttpInfo
                .Builder()
                .setUrl("https://www.study-center.example/api/mobile/SyncUserStudyData?")
                .addParamJson(ReceiptData.toString())
                .addHeads(head)
                .setRequestType(HttpInfo.POST)
                .build(), new Callback() {
              @Override
              public void onFailure(HttpInfo info) throws IOException {
                LogUtils.e("postOfflineUserStudyData", info.getRetDetail());
              }

              @Override
              public void onSuccess(HttpInfo info) throws IOException, JSONException {
                String retDetail = info.getRetDetail();
                JSONObject jsonObject = new JSONObject(retDetail);
                LogUtils.e("postOfflineUserStudyData", retDetail);
                String type = jsonObject.optString("Type");
                if ("401".equals(type)) {
                  DialogShowUtils.showLoginOutDialog(mContext);
                } else if ("1".equals(type)) {
                  // Uses the nodeSaveDao parameter, not the field, and deletes the row only when
                  // the server accepts it with Type "1".
                  nodeSaveDao.deleteofflineInfo(courseId, nodeId);
                } else {
                  ToastUtil.showToast("进度提交失败");
                }
              }
            });
  }

  /**
   * Posts the device MAC. The reply is only logged, or opens the logout dialog on "401". A missing
   * Data.OnlineFlag reads as false and is logged as offline.
   */
  public String CheckLoginStatus() {
    Map<String, String> map = new HashMap<>();
    map.put("Mac", MacUtil.getAdresseMAC());
    Map<String, String> head = new HashMap<>();
    head.put("ASPXAUTH", User.getInstance().getSign() + "");
    OkHttpUtil
        .getDefault(this)
        .doAsync(
            HttpInfo
                .Builder()
                .setUrl("https://www.study-center.example/api/mobile/CheckLoginStatus?")
                .addParams(map)
                .addHeads(head)
                .setRequestType(HttpInfo.POST)
                .build(), new Callback() {
              @Override
              public void onFailure(HttpInfo info) throws IOException {
                String retDetail = info.getRetDetail();
                LogUtils.e("CheckLoginStatus", retDetail);
              }

              @Override
              public void onSuccess(HttpInfo info) throws IOException, JSONException {
                String retDetail = info.getRetDetail();
                JSONObject jsonObject = new JSONObject(retDetail);
                String type = jsonObject.optString("Type");
                if ("401".equals(type)) {
                  DialogShowUtils.showLoginOutDialog(mContext);
                } else {
                  JSONObject data = jsonObject.getJSONObject("Data");
                  boolean onlineFlag = data.optBoolean("OnlineFlag");
                  LogUtils.e("CheckLoginStatus", onlineFlag ? "online" : "offline");
                }
              }
            });
    return null;
  }

  /**
   * Posts the device MAC to the login-status endpoint with the ASPXAUTH header, and logs the reply
   * whether the request succeeds or fails.
   */
  public void LoginOut() {
    Map<String, String> map = new HashMap<>();
    map.put("Mac", MacUtil.getAdresseMAC());
    Map<String, String> head = new HashMap<>();
    head.put("ASPXAUTH", User.getInstance().getSign() + "");
    OkHttpUtil
        .getDefault(this)
        .doAsync(
            HttpInfo
                .Builder()
                .setUrl("https://www.study-center.example/api/mobile/CheckLoginStatus?")
                .addParams(map)
                .addHeads(head)
                .setRequestType(HttpInfo.POST)
                .build(), new Callback() {
              @Override
              public void onFailure(HttpInfo info) throws IOException {
                String retDetail = info.getRetDetail();
                LogUtils.e("LoginOut", retDetail);
              }

              @Override
              public void onSuccess(HttpInfo info) throws IOException, JSONException {
                String retDetail = info.getRetDetail();
                LogUtils.e("LoginOut", retDetail);
              }
            });
  }
}
