/*
 * Plays one course, either a single video (type "Mp4") or a chapter course (type "JYAicc") whose
 * chapters sit in a ListView, and shows tabs for details, chapters and comments plus a download
 * button. onCreate reads the CourseInfo from the intent and builds the views. initdata then asks
 * PlayVideoPresenter for the course details when a network is reported, and onCourseDetail fills
 * the detail panel, sets the download button and calls playVideo, first asking the user when the
 * network status is above 0 but not 2. For chapter courses, playVideo picks a chapter and fires a
 * simulated list click, so the list listener and playNextNode do the actual switch and the resume
 * seek. Positions are saved through the progress DAOs and posted through the presenter on pause
 * and on each chapter change, and a background thread polls the login status while
 * Activity_Survive is true. Download state is read from MyApplication.downMap and
 * DownCourseIndoDao, and download actions go through DownManager.
 */
package com.sytanix.hainan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.GTServiceManager;
import com.sytanix.hainan.AppConstants;
import com.sytanix.hainan.ChnnelCallBack;
import com.sytanix.hainan.MyApplication;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.NodeItemAdapter;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.NodeBean;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.db.DownCourseIndoDao;
import com.sytanix.hainan.db.DownFileDao;
import com.sytanix.hainan.db.DownFinishCourseDao;
import com.sytanix.hainan.db.NodeProgressDao;
import com.sytanix.hainan.db.NodeSaveDao;
import com.sytanix.hainan.db.NstdcProgressDao;
import com.sytanix.hainan.downmanager.DownFileInfo;
import com.sytanix.hainan.downmanager.DownManager;
import com.sytanix.hainan.present.PlayVideoCommentController;
import com.sytanix.hainan.present.PlayVideoPresenter;
import com.sytanix.hainan.utils.Filehelper;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.NetworkStatus;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.widget.DownloadProgressButton;
import com.sytanix.hainan.widget.MyRatingBar;
import com.sytanix.hainan.widget.VideoControlView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.xutils.common.Callback;

public class PlayVideoActivity_old extends Activity implements View.OnClickListener, ChnnelCallBack.CourseDetailCallBack {
    private VideoControlView videoControlView;
    /**
     * Prefix added to any online URL or chapter mp4 path that is not already absolute; used by
     * playVideo, playNextNode and courseDown.
     */
    private String uriHead = "http://www.training-center.example/";
    private CourseInfo info = null;
    private LinearLayout nodeview_column;
    private LinearLayout detail_column;
    private LinearLayout comment_column;
    private TextView nodeview_column_tx;
    private TextView comment_column_tx;
    private TextView detail_column_tx;
    private ImageView cursor1;
    private ImageView cursor2;
    private ImageView cursor3;
    private ScrollView layout_detail;
    private LinearLayout layout_nodelv;
    private LinearLayout layout_evaluate;
    private TextView courseName;//资源名称
    private MyRatingBar course_ratingBar;//课程评分展示
    private TextView course_score;//课程分数
    private TextView teacher;//老师
    private TextView course_count;//评论条数
    private TextView course_classify;//所属频道
    private TextView course_credit;//学分
    private TextView course_duration;//资源时长
    private TextView course_progress;//观看进度
    private TextView course_description;//课程描述
    private DownloadProgressButton down;
    private DownFileDao downFileDao;
    private DownFinishCourseDao downFinishDao;
    private NstdcProgressDao nstdcProgressDao;//保存进度
    private NodeProgressDao nodeProgressDao;//保存aiccNode进度
    private NodeSaveDao nodeSaveDao;//保存NodePosition
    private ListView node_listview;
    private LinearLayout menu;
    private PlayVideoPresenter playVideoPresenter;
    private NodeItemAdapter nodeItemAdapter;
    /**
     * Chapter currently playing. It starts as an empty NodeBean, so its id stays empty until
     * playVideo assigns a real chapter, and the list listener ignores clicks until then.
     */
    private NodeBean node = new NodeBean();
    /**
     * Set to true by playVideo just before its simulated click, so the listener accepts a click on
     * the chapter that is already current. The listener sets it back to false.
     */
    private boolean auto = false;
    /**
     * Height of the video view in portrait, captured on the first switch to landscape and used to
     * restore the view's size when the screen returns to portrait.
     */
    private int hight = 0;
    /**
     * Index of the current chapter in nodeList, or -1 while none has been chosen. The completion
     * dialog advances it by one.
     */
    private int nodePosition = -1;
    /**
     * Chapter index passed in as the NODEPOSITION extra, or -1 when absent. When set, it overrides
     * the server's last chapter, and it allows playback without a network.
     */
    private int intentPostion = -1;
    private int lastLocation = 0;
    /**
     * Chapter list. onCourseDetail replaces it with the server's list, and playVideo does so when
     * there is no network.
     */
    private List<NodeBean> nodeList = new ArrayList<NodeBean>();
    private String intentCourseId;
    /**
     * True while the comments tab is showing, so the download button stays hidden when the screen
     * returns to portrait.
     */
    private boolean showComment = false;
    private DownCourseIndoDao downCourseIndoDao;
    /**
     * True while the "play next chapter" dialog waits for an answer. onResume then skips its seek
     * and restart, so the finished chapter is not resumed behind the dialog.
     */
    boolean nextDialogShow = false;
    private AlertDialog dialog = null;
    /**
     * Cleared in onPause and onDestroy. CheckLoginThread loops only while it is true, and its
     * posted runnable shows the login dialog only if it is still true.
     */
    private boolean Activity_Survive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake for as long as this window is shown, so the display does not
        // sleep during playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_play_video);
        // The "info" extra is required: the next line calls toString on it, so a missing extra
        // throws before any view is built.
        info = (CourseInfo) getIntent().getSerializableExtra("info");

        LogUtils.e("playvideo", info.toString());

        intentPostion = getIntent().getIntExtra("NODEPOSITION", -1);
        intentCourseId = getIntent().getStringExtra("CourseId");
        // When the intent carries no CourseId, the id inside the passed CourseInfo is used for the
        // details request.
        if (TextUtils.isEmpty(intentCourseId)) {
            intentCourseId = info.getCourseId();
        }

        // initview must run first, because initdata attaches the adapter to node_listview and
        // registers the completion listener on videoControlView.
        initview();
        initdata();

    }

    private void initview() {
        videoControlView = (VideoControlView) findViewById(R.id.common_videoView);
        detail_column = (LinearLayout) findViewById(R.id.detail_column);//课程详情
        nodeview_column = (LinearLayout) findViewById(R.id.nodeview_column);//章节目录
        comment_column = (LinearLayout) findViewById(R.id.comment_column);//课程评论
        comment_column_tx = (TextView) findViewById(R.id.comment_column_tx);
        nodeview_column_tx = (TextView) findViewById(R.id.nodeview_column_tx);
        detail_column_tx = (TextView) findViewById(R.id.detail_column_tx);

        cursor1 = (ImageView) findViewById(R.id.cursor1);//课程详情指针
        cursor2 = (ImageView) findViewById(R.id.cursor2);//课程目录指针
        cursor3 = (ImageView) findViewById(R.id.cursor3);//课程评论指针

        layout_detail = (ScrollView) findViewById(R.id.layout_detail);
        layout_nodelv = (LinearLayout) findViewById(R.id.layout_nodelv);
        layout_evaluate = (LinearLayout) findViewById(R.id.layout_evaluate);

        courseName = (TextView) findViewById(R.id.courseName);
        course_ratingBar = (MyRatingBar) findViewById(R.id.course_RatingBar);
        course_score = (TextView) findViewById(R.id.course_score);
        course_count = (TextView) findViewById(R.id.course_count);
        teacher = (TextView) findViewById(R.id.teacher);
        course_classify = (TextView) findViewById(R.id.Course_classify);
        course_credit = (TextView) findViewById(R.id.course_credit);
        course_duration = (TextView) findViewById(R.id.Course_Duration);
        course_progress = (TextView) findViewById(R.id.course_progress);
        course_description = (TextView) findViewById(R.id.course_description);
        down = (DownloadProgressButton) findViewById(R.id.course_down);
        // Default button state until onCourseDetail reads the stored download record.
        down.setCurrentText("点击下载");
        down.setShowBorder(true);

        node_listview = (ListView) findViewById(R.id.node_list);

        // Wires the comments panel inside layout_evaluate to the intent's course id. The
        // controller instance is not stored in a field.
        new PlayVideoCommentController(this, findViewById(R.id.layout_evaluate), info.getCourseId());

        detail_column.setOnClickListener(this);
        nodeview_column.setOnClickListener(this);
        comment_column.setOnClickListener(this);
        down.setOnClickListener(this);
    }

    private void initdata() {

        downCourseIndoDao = new DownCourseIndoDao();
        downFinishDao = new DownFinishCourseDao();
        nstdcProgressDao = new NstdcProgressDao();
        nodeProgressDao = new NodeProgressDao();
        nodeSaveDao = new NodeSaveDao();
        downFileDao = new DownFileDao();

        // This activity is passed as both context and callback. onCourseDetail is the
        // CourseDetailCallBack method that receives the result of GetCourseDetail.
        playVideoPresenter = new PlayVideoPresenter(this, this, nstdcProgressDao, nodeSaveDao);

        nodeItemAdapter = new NodeItemAdapter(this);
        node_listview.setAdapter(nodeItemAdapter);
        node_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Playback position, in ms, of the chapter being left; it is handed to
            // NodeSave_UploadThread.
            int currentPosition;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                videoControlView.progressBar.setVisibility(View.VISIBLE);
                // Clicks are dropped until playVideo has set node, so a user tap before the
                // details arrive does nothing beyond showing the spinner.
                if (TextUtils.isEmpty(node.getNodeId())) {
                    return;
                }
                // A real tap on the chapter already playing only shows a toast. The simulated
                // click from playVideo targets that same chapter, but it passes here because auto
                // is true.
                if (node.getNodeId().equals(nodeItemAdapter.getItem(position).getNodeId()) && !auto) {
                    ToastUtil.showToast("该课程已经在播放了！");
                    return;
                }

                auto = false;
                // The outgoing chapter is saved only when the target is a different chapter. For
                // example, leaving chapter A at 95000 ms for chapter B saves A at the larger of
                // its stored value and 95000. playVideo's own click targets the current node, so
                // it saves nothing.
                if (!node.getNodeId().equals(nodeItemAdapter.getItem(position).getNodeId())) {
                    LogUtils.e("nodeid", "" + node.getNodeId() + "--get" + nodeItemAdapter.getItem(position).getNodeId());
                    currentPosition = videoControlView.videoView.getCurrentPosition();
                    // Runs on a worker thread because it reads and writes the local progress
                    // database and posts to the server.
                    NodeSave_UploadThread thread = new NodeSave_UploadThread(info.getCourseId(), node, currentPosition);
                    thread.start();
                }
                // The thread above was constructed before this assignment, so it captured the
                // index of the outgoing chapter. node is replaced here, before playNextNode and
                // setUpdateSigleTime read it.
                nodePosition = position;
                nodeItemAdapter.selected(position);
                node = nodeItemAdapter.getItem(position);

                playNextNode(info.getCourseName(), node);

                videoControlView.setUpdateSigleTime(info, playVideoPresenter, info.getCourseType(), node.getNodeName(), node.getNodeId(), node);
            }
        });

        // The completion listener is registered before any playback can start, so even the first
        // video's end is handled.
        init_node_video();
        // Login polling starts only when a network is reported and a user name is set.
        if (NetworkStatus.getNetWorkStatus(PlayVideoActivity_old.this) > 0 && User.getInstance().getUserName() != null) {
            CheckLoginThread thread = new CheckLoginThread(PlayVideoActivity_old.this);
            thread.start();
        }

        // When online, playback starts only once the details arrive in onCourseDetail. When
        // offline, the intent's CourseInfo is played only if a chapter index came with it;
        // otherwise only a toast appears.
        if (NetworkStatus.getNetWorkStatus(PlayVideoActivity_old.this) > 0) {
            playVideoPresenter.GetCourseDetail(intentCourseId);//获取视频详情,初始化播放信息
        } else {
            if (intentPostion != -1) {
                playVideo(info);
            } else {
                ToastUtil.showToast("网络连接失败.");
            }
        }
    }

    /**
     * Handles the three tab headers and the download button. Each tab branch colours its own
     * label, shows its own panel and cursor, and hides the other two. The download button is
     * hidden only on the comments tab.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_column:
                showComment = false;
                detail_column_tx.setTextColor(getResources().getColor(R.color.colorPrimary));
                comment_column_tx.setTextColor(getResources().getColor(R.color.black));
                nodeview_column_tx.setTextColor(getResources().getColor(R.color.black));
                layout_detail.setVisibility(View.VISIBLE);
                layout_nodelv.setVisibility(View.GONE);
                layout_evaluate.setVisibility(View.GONE);
                cursor1.setVisibility(View.VISIBLE);
                cursor2.setVisibility(View.GONE);
                cursor3.setVisibility(View.GONE);
                down.setVisibility(View.VISIBLE);
                break;
            case R.id.nodeview_column:
                showComment = false;
                nodeview_column_tx.setTextColor(getResources().getColor(R.color.colorPrimary));
                comment_column_tx.setTextColor(getResources().getColor(R.color.black));
                detail_column_tx.setTextColor(getResources().getColor(R.color.black));
                layout_nodelv.setVisibility(View.VISIBLE);
                layout_detail.setVisibility(View.GONE);
                layout_evaluate.setVisibility(View.GONE);
                cursor1.setVisibility(View.GONE);
                cursor3.setVisibility(View.GONE);
                cursor2.setVisibility(View.VISIBLE);
                down.setVisibility(View.VISIBLE);
                break;
            case R.id.comment_column:
                showComment = true;
                comment_column_tx.setTextColor(getResources().getColor(R.color.colorPrimary));
                nodeview_column_tx.setTextColor(getResources().getColor(R.color.black));
                detail_column_tx.setTextColor(getResources().getColor(R.color.black));
                layout_evaluate.setVisibility(View.VISIBLE);
                layout_detail.setVisibility(View.GONE);
                layout_nodelv.setVisibility(View.GONE);
                cursor1.setVisibility(View.GONE);
                cursor3.setVisibility(View.VISIBLE);
                cursor2.setVisibility(View.GONE);
                down.setVisibility(View.GONE);
                break;
            case R.id.course_down:
                courseDown();
                break;
        }
    }


    /**
     * Starts playback of the course in one of two ways. An Mp4 course plays a downloaded file if
     * one exists, else its online URL, and seeks to the larger of the server and local positions.
     * A chapter course chooses a chapter and fires a simulated list click, which plays it through
     * playNextNode.
     */
    public void playVideo(CourseInfo info) {
        if ("Mp4".equals(info.getCourseType())) {
            String extensionName = Filehelper.getInstance().getExtensionName(info.getOnlineUrl());
            // Local file path, e.g. course "Intro" with a URL ending in mp4 gives downrootPath +
            // "Intro/Intro.mp4". That file wins over streaming.
            String videoPath = AppConstants.downrootPath + info.getCourseName() + "/" + info.getCourseName() + "." + extensionName;
            if (Filehelper.getInstance().fileIsExists(videoPath)) {
                videoControlView.start(videoPath);
            } else {
                // Absolute URLs are used as given. Any other URL is treated as a path on the
                // uriHead host.
                if (info.getOnlineUrl().startsWith("http")) {
                    videoControlView.start(info.getOnlineUrl());
                } else {
                    videoControlView.start(uriHead + info.getOnlineUrl());
                }
            }
            // Local position is in ms and the server's lastLocation is in seconds, hence the
            // ×1000. For example, lastLocation "120" with a local 90000 seeks to 120000, while a
            // local 150000 wins. With no local record (-1) and an empty lastLocation, the seek
            // stays at 0.
            int progress = nstdcProgressDao.findProgress(info.getCourseId());
            int mp4Location;
            if (TextUtils.isEmpty(info.getLastLocation()) || "".equals(info.getLastLocation())) {
                mp4Location = 0;
            } else {
                mp4Location = Integer.parseInt(info.getLastLocation()) * 1000;
            }
            if (mp4Location <= progress) { //取较大的进度
                mp4Location = progress;
            }
            Log.e("单视频续播", "progress" + progress + "--mp4Location" + mp4Location);
            videoControlView.videoView.seekTo(mp4Location);
            // Dragging the seek bar is allowed only when the browse score text contains "100",
            // i.e. the course has been fully watched; otherwise the user cannot skip ahead.
            if (info.getBrowseScore() != null&&info.getBrowseScore().contains("100")) {
                videoControlView.videoSeekBar.setEnabled(true);
            } else {
                videoControlView.videoSeekBar.setEnabled(false);
            }
            videoControlView.setUpdateSigleTime(info, playVideoPresenter, info.getCourseType(), info.getCourseName(), info.getCourseId() + "", null);
        } else if ("JYAicc".equals(info.getCourseType())) {
            // With no network, the chapter list comes from the passed CourseInfo. The chapter
            // comes from the intent index, else from the position saved in NodeSaveDao; if neither
            // exists, node and nodePosition are left unchanged.
            if (NetworkStatus.getNetWorkStatus(PlayVideoActivity_old.this) < 0) {//本地,无网络
                nodeList = info.getNodeList();
                nodeItemAdapter.setData(nodeList);
                if (intentPostion != -1) {
                    node = nodeList.get(intentPostion);
                    nodePosition = intentPostion;
                } else {
                    int nodeposition = nodeSaveDao.findPosition(info.getCourseId());
                    if (nodeposition != -1) {
                        node = nodeList.get(nodeposition);
                        nodePosition = nodeposition;
                    }
                }
            } else {
                if (intentPostion == -1) {
                    // Online: picks the node matching the server's last node id. If that id is
                    // null, the first node is used. If no id matches and no node was chosen yet,
                    // the first node is used as well.
                    for (int i = 0; i < nodeList.size(); i++) {
                        if (info.getLastNodeId() != null) {
                            if (info.getLastNodeId().equals(nodeList.get(i).getNodeId())) {
                                node = nodeList.get(i);
                                nodePosition = i;
                                break;
                            }
                        } else {
                            node = nodeList.get(0);
                            nodePosition = 0;
                            break;
                        }
                    }
                    if (nodePosition == -1 && nodeList.size() > 0) {
                        node = nodeList.get(0);
                        nodePosition = 0;
                    }
                } else {
                    // The intent index is used directly, so it must be a valid index into the
                    // server's chapter list.
                    node = nodeList.get(intentPostion);
                    nodePosition = intentPostion;
                }
                LogUtils.e("onCourseDetail", node.toString() + "nodePosition" + nodePosition);
            }
            // auto must be set before the click so the listener's same-chapter guard lets it
            // through. The listener does not read the view argument, so getChildAt returning null
            // for an off-screen row is harmless.
            auto = true;
            node_listview.performItemClick(node_listview.getChildAt(nodePosition), nodePosition, node_listview.getItemIdAtPosition(nodePosition));
        } else {
            // Any course type other than Mp4 or JYAicc only produces a toast.
            ToastUtil.showToast("视频类型不正确");
        }
    }

    /**
     * Receives the course details from the presenter. It fills the detail panel, sets the download
     * button from the stored record and the live download state, and loads the chapter list into
     * the adapter. It then plays at once, or after the user confirms in NoWifiAlert when the
     * network status is above 0 but not 2. A null result only shows a toast.
     */
    @Override
    public void onCourseDetail(CourseInfo info) {
        if (info != null) {
            this.info = info;

            // The average score must be numeric text; any other text makes parseFloat throw
            // NumberFormatException.
            float score = Float.parseFloat(info.getAvgScore());
            course_score.setText("" + info.getAvgScore());
            course_ratingBar.setStar(score); //评分显示
            course_classify.setText(info.getChannelName());

            course_description.setText(info.getDescription());
            courseName.setText(info.getCourseName());

            teacher.setText("讲师: " + info.getTeacherName());
            // Credits are always shown with a decimal part, e.g. "2" becomes "2.0分" and "2.5"
            // stays "2.5分".
            if (this.info.getCredit().contains(".")) {
                course_credit.setText(info.getCredit() + "分");
            } else {
                course_credit.setText(info.getCredit() + ".0分");
            }

            course_duration.setText(info.getDuration() + "分钟");
            course_progress.setText(info.getBrowseScore());

            videoControlView.videoControl_title.setText(info.getCourseName());
            //进行下载按钮控制
            if (info == null || TextUtils.isEmpty(info.getCourseId()) || TextUtils.isEmpty(info.getCourseName())) {
                down.setState(0);
                down.setCurrentText("点击下载");
            } else {
                // No stored download record means the download has never been started, so the
                // plain download button is shown.
                if (downCourseIndoDao.findCourseInfo(info.getCourseId()) == null) {
                    down.setState(0);
                    down.setCurrentText("点击下载");
                } else {
                    // Status 0 shows the download button, 2 shows the saved progress with "继续",
                    // and 4 maps to button state 3 (done). Status 1 (downloading) leaves the
                    // button as it is.
                    int downloadStatus = getDownLoadStatus();
                    int downProgress = getDownlaodProgress();
                    LogUtils.e("downlaodProgress", downProgress + "downLoadStatus" + downloadStatus);
                    if (downloadStatus == 0) {//未下载
                        down.setState(0);
                        down.setCurrentText("点击下载");
                    }
                    if (downloadStatus == 2) {//暂停状态
                        down.setState(2);
                        down.setProgress(downProgress);
                        down.setCurrentText("继续");
                    }
                    if (downloadStatus == 4) {//完成
                        down.setState(3);//完成状态
                        down.setCurrentText("下载完成");
                    }
                }
            }
        } else {
            ToastUtil.showToast("获取课程信息失败");
        }

        // Single videos have no chapters, so their tab is hidden. Chapter courses refresh nodeList
        // and the adapter here, before playVideo, so the simulated click finds the items.
        if (info != null && "Mp4".equals(info.getCourseType())) {
            nodeview_column.setVisibility(View.GONE);
        } else if (info != null && "JYAicc".equals(info.getCourseType())) {
            nodeList = info.getNodeList();
            nodeItemAdapter.setData(nodeList);
        }
        // On any status above 0 other than 2, the user must confirm before anything plays.
        // Otherwise, when details are present, playback starts at once.
        if (NetworkStatus.getNetWorkStatus(PlayVideoActivity_old.this) > 0 && NetworkStatus.getNetWorkStatus(PlayVideoActivity_old.this) != 2) {
            NoWifiAlert(this);
        } else if (info != null) {
            playVideo(info);
        }
    }

    /**
     * Registers what happens when a video ends. A finished chapter is marked "C", which
     * playNextNode treats as fully watched, and a non-cancelable dialog offers the next chapter. A
     * finished Mp4 course shows 100% and unlocks seeking.
     */
    public void init_node_video() {
        videoControlView.setVideoCompelteListener(new ChnnelCallBack.VideoCompelteInterface() {
            @Override
            public void VideoCompelteListener() {
                if ("JYAicc".equals(info.getCourseType())) {
                    if (node != null) {
                        node.setStatus("C");
                        nodeItemAdapter.notifyDataSetChanged();
                    }
                    // Raised before the dialog appears so onResume will not restart the finished
                    // chapter while the question is open.
                    nextDialogShow = true;
                    final AlertDialog.Builder builder = new AlertDialog.Builder(PlayVideoActivity_old.this).setTitle("温馨提示").
                            setMessage("播放下一章节").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            nextDialogShow = false;
                            // On the last chapter, confirming only closes the dialog. For example,
                            // with 5 chapters at index 4, 5 < 5 is false.
                            if (nodePosition != -1 && (nodePosition + 1) < nodeItemAdapter.getCount()) {
                                nodePosition += 1;
                                videoControlView.progressBar.setVisibility(View.VISIBLE);
                                Toast.makeText(PlayVideoActivity_old.this, "正在准备下一个章节", Toast.LENGTH_SHORT).show();
                                // auto is false here, but the next chapter's id differs from node,
                                // so the listener passes its guard and also saves the finished
                                // chapter's position.
                                node_listview.performItemClick(node_listview.getChildAt(nodePosition), nodePosition, node_listview.getItemIdAtPosition(nodePosition));
                                videoControlView.startNextVideo();
                            }
                        }
                    });
                    builder.show();
                }
                // Checked separately from the chapter branch; a course matches at most one of the
                // two types.
                if ("Mp4".equals(info.getCourseType())) {
                    course_progress.setText("100%");
                    videoControlView.videoSeekBar.setEnabled(true);
                }
            }
        });
    }


    /**
     * On landscape the window goes full screen and the download button is hidden. On portrait the
     * view gets its recorded height back, and the button returns unless the comments tab is open.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // Measured only once, on the first landscape switch, while the view still has its
            // portrait size.
            if (hight == 0) {
                hight = videoControlView.getMeasuredHeight();
            }
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            videoControlView.setFullScreen();

            down.setVisibility(View.GONE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            videoControlView.setNormalScreen(hight);

            if (showComment) {
                down.setVisibility(View.GONE);
            } else {
                down.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Unless the next-chapter dialog is open, resumes from the locally saved position and restarts
     * playback. Mp4 courses read NstdcProgressDao and chapter courses read NodeProgressDao for the
     * current chapter.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!nextDialogShow) {
            if ("Mp4".equals(info.getCourseType())) {
                int progress = nstdcProgressDao.findProgress(info.getCourseId());
                // -1 means no saved record, which maps to the start of the video.
                progress = progress == -1 ? 0 : progress;
                videoControlView.seekTo(progress);
            } else if ("JYAicc".equals(info.getCourseType())) {
                if (node != null && node.getNodeId() != null) {
                    int nodeProgress = nodeProgressDao.findNodeProgress(info.getCourseId(), node.getNodeId());
                    nodeProgress = nodeProgress == -1 ? 0 : nodeProgress;
                    videoControlView.seekTo(nodeProgress);
                }
            }
            videoControlView.videoView.start();
            videoControlView.startNextVideo();
        }
    }

    /**
     * Pauses the video and, for a logged-in user, saves the position. Chapter courses write the
     * current chapter's local record, overwriting it even if the stored value is larger, and post
     * it with nodePosition. Mp4 courses upload the position as an HHmmss string. Activity_Survive
     * is cleared first, which also stops the login poll.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Activity_Survive = false;
        if (info == null) return;
        videoControlView.videoView.pause();

        if (TextUtils.isEmpty(User.getInstance().getUserName())) {
            return;
        }
        int currentPosition = videoControlView.videoView.getCurrentPosition();
        // The adapter holds chapters only for JYAicc courses, so this block covers chapter courses
        // only.
        if (nodeItemAdapter.getNodeList() != null && nodeItemAdapter.getNodeList().size() > 0) {
            //保存本地的
            if (nodeProgressDao.findNodeProgress(info.getCourseId(), node.getNodeId()) != -1) {
                nodeProgressDao.updateNodeProgress(info.getCourseId(), node.getNodeId(), currentPosition);
            } else {
                nodeProgressDao.addNodeProgress(User.getInstance().getUserName(), info.getCourseId(), node.getNodeId(), currentPosition);
            }
            //保存到服务器
            playVideoPresenter.postUserStudyData(info.getCourseId(), node, currentPosition, nodePosition);
        }

        if ("Mp4".equals(info.getCourseType())) {
            // Turns ms into a clock string. Subtracting the default zone's raw offset cancels the
            // zone shift the formatter applies, e.g. 3723000 ms gives "01:02:03". HH wraps, so
            // positions of 24 hours or more come out modulo one day.
            String hms = new SimpleDateFormat("HH:mm:ss").format(currentPosition - TimeZone.getDefault().getRawOffset());

            // Removes the separators, e.g. "01:02:03" becomes "010203".
            String uptime = hms.replace(":", "").replace(" ", "");

            LogUtils.e("uptime", "ms==" + currentPosition + " hms==" + hms + "uptime==" + uptime);

            playVideoPresenter.uploadTimeNode(uptime, info.getCourseId(), currentPosition);

        }
    }

    /**
     * Clearing the flag ends CheckLoginThread's loop at its next check, and stopPlayback releases
     * the player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Activity_Survive = false;
        videoControlView.videoView.stopPlayback();
    }

    /**
     * Starts, pauses or resumes the course download depending on its type and current status. A
     * missing online URL, or an intent-launched chapter with no network, only shows a toast.
     */
    private void courseDown() {
        if (this.info == null || this.info.getOnlineUrl() == null || this.info.getOnlineUrl().equals("")) {
            ToastUtil.showToast("下载链接异常");
            return;
        } else if (intentPostion != -1 && NetworkStatus.getNetWorkStatus(PlayVideoActivity_old.this) < 0) {
            ToastUtil.showToast("网络连接失败.");
            return;
        }
        // Status 4 means every file is complete, so the click only shows a toast.
        int downloadStatus = getDownLoadStatus();
        if (downloadStatus == 4) {//完成
            ToastUtil.showToast("已经下载完成!");
            return;
        }
        if ("Mp4".equals(info.getCourseType())) {
            String extensionName = Filehelper.getInstance().getExtensionName(this.info.getOnlineUrl());
            String url;
            if (info.getOnlineUrl().startsWith("http")) {
                url = info.getOnlineUrl();
            } else {
                url = uriHead + info.getOnlineUrl();
            }
            //单视频判断
            if (downCourseIndoDao.findCourseInfo(this.info.getCourseId()) == null) {
                ArrayList<DownFileInfo> dblist = new ArrayList<>();
                DownFileInfo downFileInfo = new DownFileInfo(this.info.getCourseName(), null, url);
                downFileInfo.setState(2);
                DownManager.getInstance().download(downFileInfo);
                this.info.setExtensionName(extensionName);
                dblist.add(downFileInfo);
                ToastUtil.showToast("正在下载.....");
                downCourseIndoDao.insertDownCoureseInfo(User.getInstance().getUserName(), this.info.getCourseId(), this.info, dblist);
            } else { //跟内存中的下载对象进行对比
                // Same key that getDownLoadStatus and getDownlaodProgress use for single videos.
                // State 1 (downloading) pauses; any other state resumes.
                DownFileInfo downFileInfo = MyApplication.downMap.get(info.getCourseName() + info.getCourseName());
                if (downFileInfo != null) {
                    if (downFileInfo.getState() != 1) {
                        DownManager.getInstance().download(downFileInfo);
                        ToastUtil.showToast("继续下载");
                    } else {
                        DownManager.getInstance().pause(downFileInfo);
                        down.setCurrentText("继续");
                        ToastUtil.showToast("暂停下载");
                    }
                } else {
                    // When a record exists but nothing is in memory, the download is requeued
                    // without adding a second record.
                    DownFileInfo downFileInfo1 = new DownFileInfo(this.info.getCourseName(), null, url);
                    downFileInfo1.setState(2);
                    DownManager.getInstance().download(downFileInfo1);

                }
            }
        } else if ("JYAicc".equals(info.getCourseType())) {
            // The chapter list is stored on info so the download record carries it. An empty list
            // stops here, and the extension is taken from the first chapter's mp4.
            this.info.setNodeList(nodeList);
            if (nodeList.size() <= 0) return;
            String extensionName = Filehelper.getInstance().getExtensionName(nodeList.get(0).getMp4());
            this.info.setExtensionName(extensionName);
            String url;
            //多视频判断
            if (downloadStatus == 1) {//下载状态
                //暂停就OK了
                ToastUtil.showToast("暂停");
                List<DownFileInfo> dblist = downCourseIndoDao.findCourseInfoList(this.info.getCourseId());
                if (dblist != null) {
                    for (int i = 0; i < dblist.size(); i++) {
                        DownFileInfo downFileInfo = dblist.get(i);
                        DownManager.getInstance().pause(downFileInfo);
                    }
                    down.setCurrentText("继续");
                    down.postInvalidate();
                }
            } else {
                ToastUtil.showToast("正在下载.....");

                // One DownFileInfo per chapter, in list order, each queued with state 2.
                ArrayList<DownFileInfo> downFileInfos = new ArrayList<>();
                for (int i = 0; i < nodeList.size(); i++) {
                    NodeBean nodeBean = nodeList.get(i);
                    if (nodeBean.getMp4().startsWith("http")) {
                        url = nodeBean.getMp4();
                    } else {
                        url = uriHead + nodeBean.getMp4();
                    }

                    DownFileInfo downFileInfo = new DownFileInfo(this.info.getCourseName(), nodeBean, url);
                    downFileInfo.setState(2);
                    downFileInfos.add(downFileInfo);

                    DownManager.getInstance().download(downFileInfo);
                }

                // The record is inserted only once, so resuming an existing download does not
                // duplicate it.
                if (downCourseIndoDao.findCourseInfo(this.info.getCourseId()) == null) {
                    downCourseIndoDao.insertDownCoureseInfo(User.getInstance().getUserName(), this.info.getCourseId(), this.info, downFileInfos);
                }
            }
        } else {
            ToastUtil.showToast("视频类型不正确");
        }
    }

    /**
     * Stops playback and shows the dialog_401 layout on GTServiceManager.context. Its only button
     * cancels every pending download, resets the user, opens LoginActivity with NeedCallback set
     * and finishes this activity. CheckLoginThread calls this after the server reports "offline".
     */
    public void showDialog() {
        videoControlView.videoView.stopPlayback();
        final AlertDialog alertDialog = new AlertDialog.Builder(GTServiceManager.context).create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_401);
        Button confim = (Button) window.findViewById(R.id.btn_confim);
        confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();

                // Null entries in the map are skipped.
                for (Callback.Cancelable cancelable : MyApplication.downloadInfoMap.values()) {
                    if (cancelable != null) {
                        cancelable.cancel();
                    }
                }
                Intent intent = new Intent(GTServiceManager.context, com.sytanix.hainan.activity.LoginActivity.class);
                User.getInstance().reset();
                intent.putExtra("NeedCallback", true);
                GTServiceManager.context.startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Non-cancelable prompt. Continuing plays whatever course info is in the field at that moment;
     * declining just closes it and leaves nothing playing.
     */
    public void NoWifiAlert(Context context) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setTitle("警告")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage("目前网络状态为:" + "数据流量" + "，是否继续播放视频?")
                .setCancelable(false)
                .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        playVideo(info);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("暂不播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }

    /**
     * Back in portrait closes the activity. In landscape it only forces portrait, so the first
     * press leaves full screen instead of leaving the screen. Both cases return false; other keys
     * get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                finish();
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            return false;

        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * 播放的是下一条Node的Video
     *
     * @param courseName
     * @param node
     */
    private void playNextNode(String courseName, NodeBean node) {
        // Local chapter file path, e.g. course "Intro", chapter id "n3" and extension mp4 give
        // downrootPath + "Intro/n3.mp4". The remote test here uses contains("http"), where other
        // methods test startsWith.
        String extensionName = Filehelper.getInstance().getExtensionName(node.getMp4());
        String videoPath = AppConstants.downrootPath + courseName + "/" + node.getNodeId() + "." + extensionName;
        if (Filehelper.getInstance().fileIsExists(videoPath)) {
            videoControlView.start(videoPath);
        } else {
            if (node.getMp4().contains("http")) {
                videoControlView.start(node.getMp4());
            } else {
                videoControlView.start(uriHead + node.getMp4());
            }
        }
        int progress;//是否已观看
        // Status "C" (set when a chapter ends) restarts the chapter from 0 with seeking allowed.
        // Any other status locks seeking and resumes from the saved point.
        boolean playAll = node.getStatus().equals("C");
        if (playAll) {
            progress = 0;
            videoControlView.seekTo(progress);
            videoControlView.videoSeekBar.setEnabled(true);
        } else {
            videoControlView.videoSeekBar.setEnabled(false);
            // Server time is in seconds and the local record in ms. For example, time "30" with a
            // local 45000 resumes at 45000. With an empty time and no local record (-1), it
            // resumes at 0.
            int mp4LastLocation = node.getTime() == null || node.getTime().equals("") ? 0 : Integer.parseInt(node.getTime()) * 1000;
            int newLastlocation = nodeProgressDao.findNodeProgress(info.getCourseId(), node.getNodeId());
            if (mp4LastLocation <= newLastlocation) { //取较大的进度
                mp4LastLocation = newLastlocation;
            }
            progress = mp4LastLocation;
            videoControlView.seekTo(progress);
            Log.e("node进度", "nodeProgress ? seekTime" + newLastlocation + "=" + mp4LastLocation + "progress" + progress);
        }
    }

    /**
     * Polls CheckLoginStatus about every 30 s on this worker thread while Activity_Survive is
     * true. It stops on an "offline" result, or at the next check after the flag is cleared, which
     * can be up to 30 s late because the flag is read only between sleeps.
     */
    class CheckLoginThread extends Thread {
        private Context context;
        private Handler handler;

        public CheckLoginThread(Context context) {
            this.context = context;
            // The handler is bound to the thread that builds this object, which is the UI thread
            // in initdata, so the runnable posted after the loop runs on the UI thread.
            handler = new Handler();
        }

        @Override
        public void run() {
            // An interruption only prints the stack trace and the loop carries on, so only the
            // flag or an "offline" result ends the polling.
            while (Activity_Survive) {
                try {
                    String result = playVideoPresenter.CheckLoginStatus();
                    if (result != null && "offline".equals(result)) {
                        break;
                    } else {
                        Thread.sleep(30000);//每30秒检查一次
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // If the activity is still alive, progress is saved through onPause before the
            // re-login dialog; otherwise the exit is only logged.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (Activity_Survive) {
                        onPause();
                        showDialog();
                    } else {
                        Log.i("PlayVideoActivity", "one Thread is stoped");
                    }
                }
            });
        }
    }

    /**
     * Saves the progress of the chapter being left, both locally and on the server, without
     * blocking the UI thread.
     */
    private class NodeSave_UploadThread extends Thread {
        NodeBean node;
        int currentPosition;
        String CourseId;
        /**
         * This initializer reads the outer field when the thread is built, which the list listener
         * does before it updates nodePosition, so the thread keeps the outgoing chapter's index.
         */
        int nodePosition = PlayVideoActivity_old.this.nodePosition;

        public NodeSave_UploadThread(String CourseId, NodeBean node, int currentPosition) {
            this.CourseId = CourseId;
            this.node = node;
            this.currentPosition = currentPosition;
        }

        @Override
        public void run() {
            //查看本地的
            int nodeLastLocation = nodeProgressDao.findNodeProgress(info.getCourseId(), node.getNodeId());
            if (nodeLastLocation != -1) {
                nodeLastLocation = nodeLastLocation > currentPosition ? nodeLastLocation : currentPosition;
                nodeProgressDao.updateNodeProgress(info.getCourseId(), node.getNodeId(), nodeLastLocation);
            } else {
                nodeProgressDao.addNodeProgress(User.getInstance().getUserName(), info.getCourseId(), node.getNodeId(), currentPosition);
            }
            //保存到服务器
            playVideoPresenter.postUserStudyData(CourseId, node, currentPosition, nodePosition);
        }
    }

    /**
     * 获取当前课程的进度
     * 单课程: 实际大小
     * 多课程:不是100%
     *
     * @return
     */
    private int getDownlaodProgress() {
        // For single videos this is the in-memory download's progress. For chapter courses it is
        // the average over the stored files, with files missing from memory counting as 0. For
        // example, values 100 and 50 over 4 stored files give 37.5, cut to 37.
        double totalPross = 0;
        if ("Mp4".equals(info.getCourseType())) {
            DownFileInfo downFileInfo = MyApplication.downMap.get(info.getCourseName() + info.getCourseName());
            if (downFileInfo != null) {
                totalPross = downFileInfo.getProgress();
            }
        } else if ("JYAicc".equals(info.getCourseType())) {
            // Each file adds its share of the average, so the sum never needs a final division.
            float proogress = 0;
            List<DownFileInfo> downFileInfos = downCourseIndoDao.findCourseInfoList(info.getCourseId());
            for (int i = 0; i < downFileInfos.size(); i++) {
                DownFileInfo downFileInfo = downFileInfos.get(i);
                DownFileInfo downFileInfoMem = MyApplication.downMap.get(downFileInfo.getCourseName() + downFileInfo.getDownName());
                if (downFileInfoMem != null) {
                    proogress += ((downFileInfoMem.getProgress() * 1.0f) / downFileInfos.size());
                }
            }
            totalPross = proogress;
            LogUtils.e("多视频进度", totalPross + "");
        }
        return (int) totalPross;
    }

    /**
     * 获取是否下载完成
     * 内存
     * 数据库
     * 文件管理
     *
     * @return
     */
    private int getDownLoadStatus() { //  完成 下载中 未下载
        // Mp4 returns the in-memory state, or 0 when nothing is in memory. For chapter courses
        // with a stored list, a file missing from memory gives 0, the first file in state 1 gives
        // 1, all files in state 4 give 4, and anything else gives 2. Other course types also fall
        // through to 2.
        int downloadStatus = 0; //未下载
        if ("Mp4".equals(info.getCourseType())) {
            DownFileInfo downFileInfo = MyApplication.downMap.get(info.getCourseName() + info.getCourseName());
            if (downFileInfo != null) {
                downloadStatus = downFileInfo.getState();
            }
            return downloadStatus;
        } else if ("JYAicc".equals(info.getCourseType())) {
            int ii = 0;
            List<DownFileInfo> downFileInfos = downCourseIndoDao.findCourseInfoList(info.getCourseId());
            if (downFileInfos != null) {
                for (int i = 0; i < downFileInfos.size(); i++) {
                    DownFileInfo downFileInfo = downFileInfos.get(i);
                    DownFileInfo downFileInfo1 = MyApplication.downMap.get(downFileInfo.getCourseName() + downFileInfo.getDownName());
                    if (downFileInfo1 != null) {
                        if (downFileInfo1.getState() == 1) {
                            return 1;
                        }
                        if (downFileInfo1.getState() == 4) {
                            ii = ii + 4;
                        }
                    } else {
                        return 0;
                    }
                }
                // Each finished file adds 4, so the sum equals size × 4 only when every file is in
                // state 4. For example, states 4, 4, 2 give 8, not 12, so the result is 2. An
                // empty list gives 0 and also returns 2.
                if (ii != 0 && ii == downFileInfos.size() * 4) {
                    return 4;
                }
            } else {
                // With no stored record, files on disk are counted instead: 0 chapters returns 0,
                // and a file count equal to the chapter count returns 4.
                if (nodeList.size() == 0) return 0;
                String path = AppConstants.downrootPath + "/" + info.getCourseName();
                String entensionName = Filehelper.getInstance().getExtensionName(info.getOnlineUrl());
                int fileNum = Filehelper.getInstance().GetMp4Num(path, entensionName);
                if (fileNum == nodeList.size()) {
                    return 4;
                }
            }
        }
        return 2;
    }
}
