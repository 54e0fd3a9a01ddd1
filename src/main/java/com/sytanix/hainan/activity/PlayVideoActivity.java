/*
 * Plays one course's video inside a screen that shows the course details, a node list and the
 * comment and download controls. The course arrives either complete in the intent (offline,
 * "IS_DOWN") or through PlayVideoPresenter.GetCourseDetail, which calls back onCourseDetail.
 * Either way, playVideo then picks the layout by course type. Mp4 and JYScorm courses play a
 * single file and get a five-minute pause reminder. JYAicc courses play node by node, driven by
 * the ListView item-click handler. Playback positions are kept in milliseconds in the local
 * progress DAOs and are also reported through the presenter, mainly from onPause and when the user
 * switches nodes.
 */
package com.sytanix.hainan.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.sytanix.hainan.AppConstants;
import com.sytanix.hainan.ChnnelCallBack;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.PadNodeItemAdapter;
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
import com.sytanix.hainan.event.UserLoginEvent;
import com.sytanix.hainan.present.PlayVideoPresenter;
import com.sytanix.hainan.utils.Filehelper;
import com.sytanix.hainan.utils.NetworkStatus;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.utils.ToastUtils;
import com.sytanix.hainan.widget.CommentCoursePopWindow;
import com.sytanix.hainan.widget.VideoControlView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the presenter's CourseDetailCallBack, so onCourseDetail, onCourseDetailfail and
 * onCurrentProgress are called by PlayVideoPresenter rather than by the activity itself.
 */
public class PlayVideoActivity extends Activity implements View.OnClickListener, ChnnelCallBack.CourseDetailCallBack {

    private ImageView downCourseIv;
    private TextView courseCommentCountTv;
    private LinearLayout catalogLat;
    private LinearLayout commentLat;
    private VideoControlView videoControlView;
    private ListView nodeLv;
    private TextView courseProgressTv;
    private TextView coursejindu;
    private TextView courseLearnCountTv;
    private TextView courseDetailChannelTv;
    private TextView courseDetailNameTv;
    private TextView courseDetailTeacherTv;
    private TextView courseDetailScoreTv;
    private TextView courseDetailDescTv;
    private TextView tvCourseNode;

    private String uriHead = "https://www.course-host.example";
    private CommentCoursePopWindow commentCoursePopWindow;
    /**
     * Stays null until loadDatas reads the intent; almost every later method dereferences it, so
     * loadDatas must run before any playback or lifecycle work that uses it.
     */
    private CourseInfo info=null;
    /**
     * Starts as an empty bean with no node id; the list click handler ignores clicks until
     * playVideo has assigned a real node.
     */
    private NodeBean node=new NodeBean();
    /**
     * Set to true just before playVideo fires a programmatic item click, so the click handler does
     * not reject the first node as "already playing".
     */
    private boolean auto=false;
    /**
     * Portrait height of the video view, captured on the first switch to landscape and reused to
     * restore the normal layout.
     */
    private int hight=0;
    /**
     * Index of the node now playing in padNodeItemAdapter, or -1 while none is chosen.
     */
    private int nodePosition=-1;
    /**
     * Node index passed in the intent as "NODEPOSITION", or -1 when the caller gave none.
     */
    private int intentPosition=-1;
    private List<NodeBean> nodeList=new ArrayList<>();
    private NstdcProgressDao nstdcProgressDao;
    private NodeProgressDao nodeProgressDao;
    private PlayVideoPresenter playVideoPresenter;
    private NodeSaveDao nodeSaveDao;
    private boolean isDown;
    private DownFileDao downFileDao;
    private DownCourseIndoDao downCourseIndoDao;
    private PadNodeItemAdapter padNodeItemAdapter;
    private boolean finishCourse;
    private String intentCourseId;
    private DownFinishCourseDao downFinishCourseDao;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initViews must run before loadDatas, because loadDatas hands nodeLv and
        // courseCommentCountTv to the adapter and the comment window.
        super.onCreate(savedInstanceState);
        // The screen stays on while the player is open, as in PlayVideoActivity_old.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_play_video);
        // Registered for UserLoginEvent; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        initViews();
        changeLayoutByConfiguration();
        loadDatas();
    }


    /**
     * Builds the DAOs, the presenter and the node list handling, then starts playback either from
     * the intent's CourseInfo or by asking the presenter for course details.
     */
    public void loadDatas() {
        downCourseIndoDao = new DownCourseIndoDao();
        nstdcProgressDao = new NstdcProgressDao();
        nodeProgressDao = new NodeProgressDao();
        nodeSaveDao = new NodeSaveDao();
        downFileDao = new DownFileDao();
        downFinishCourseDao = new DownFinishCourseDao();
        info = (CourseInfo) getIntent().getSerializableExtra("info");
        intentPosition = getIntent().getIntExtra("NODEPOSITION", -1);
        intentCourseId = getIntent().getStringExtra("CourseId");
        // A non-empty "CourseId" extra wins over the id inside the "info" extra, and an empty
        // CourseInfo is created to carry it when no "info" was passed.
        if (!TextUtils.isEmpty(intentCourseId)) {
            if (info == null) {
                info = new CourseInfo();
            }
            info.setCourseId(intentCourseId);
        }
        commentCoursePopWindow = new CommentCoursePopWindow(this, getWindow(), info.getCourseId(), courseCommentCountTv);
        playVideoPresenter = new PlayVideoPresenter(this, this, nstdcProgressDao, nodeSaveDao);
        padNodeItemAdapter = new PadNodeItemAdapter(this);
        nodeLv.setAdapter(padNodeItemAdapter);
        // Every node switch passes through this handler, whether the user taps a row or playVideo
        // and the next-node dialog call performItemClick.
        nodeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Ignores clicks until a node with an id has been chosen, which only happens
                // inside playVideo.
                if(TextUtils.isEmpty(node.getNodeId())){
                    return;
                }
                //判断同一节点，不进行操作
                if (node.getNodeId().equals(padNodeItemAdapter.getItem(position).getNodeId()) && auto == false) {
                    // Reached only for a user tap on the current node; a programmatic click with
                    // auto set to true goes past this check.
                    ToastUtil.showToast("该课程已经在播放了！");
                    return;
                }
                // Cleared right away, so only the one programmatic click that playVideo fires gets
                // past the same-node check.
                auto = false;
                videoControlView.progressBar.setVisibility(View.VISIBLE);
                //换课程要保存现在播放的课程进度
                if (!node.getNodeId().equals(padNodeItemAdapter.getItem(position).getNodeId())) {
                    // The outgoing node's position is read now, before playNextNode replaces the
                    // video source, and is saved on a background thread to keep database and
                    // upload work off the main thread.
                    int currentPosition = videoControlView.videoView.getCurrentPosition();
                    new NodeSave_UploadThread(info.getCourseId(), node, currentPosition).start();
                }

                // The position, selection highlight and current node are all updated before
                // playback starts, so later saves in onPause use the new node.
                nodePosition = position;
                padNodeItemAdapter.selected(position);
                node = padNodeItemAdapter.getItem(position);
                playNextNode(info.getCourseName(), node);
                videoControlView.setUpdateSigleTime(info, playVideoPresenter, info.getCourseType(), node.getNodeName(), node.getNodeId(), node);
            }
        });
        // Installs the completion listener before any playback starts.
        init_node_video();

        // In offline mode the intent's CourseInfo is used as is and no detail request is made.
        isDown = getIntent().getBooleanExtra("IS_DOWN", false);
        if (isDown) {
            playVideo(info);
        } else {
            playVideoPresenter.GetCourseDetail(intentCourseId);
        }
    }
    /**
     * Reloads the course details after a login event, but only when NetworkStatus reports a
     * positive value.
     */
    @Subscribe
    public void onEvent(final UserLoginEvent loginEvent){
        if(NetworkStatus.getNetWorkStatus(this)>0){
            playVideoPresenter.GetCourseDetail(intentCourseId);
        }
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores the position saved under "CURRENT_POSITION" by onSaveInstanceState, in
        // milliseconds.
        if (savedInstanceState != null) {
            int CURRENT_POSITION = savedInstanceState.getInt("CURRENT_POSITION");
            videoControlView.seekTo(CURRENT_POSITION);

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the current playback position in milliseconds so onRestoreInstanceState can seek
        // back after the activity is recreated.
        outState.putInt("CURRENT_POSITION", videoControlView.videoView.getCurrentPosition());
    }

    /**
     * 空视图处理
     *
     * @param recyclerView
     * @param image
     * @param size
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView image, int size) {


        // A size of zero hides the list and shows the placeholder image; any other size does the
        // opposite.
        if (size == 0) {
            //显示
            recyclerView.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);

        } else {
            recyclerView.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
        }
    }

    /**
     * Landscape draws the status bar over the content, with fitsSystemWindows set to false;
     * portrait keeps the content below a translucent black status bar.
     */
    public void changeLayoutByConfiguration() {
        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏状态
            ImmersionBar.with(this).fitsSystemWindows(false).init();

        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏状态
            ImmersionBar.with(this)
                    .statusBarDarkFont(true)
                    .fitsSystemWindows(true)
                    .statusBarColor(R.color.black)
                    .statusBarAlpha(0.3f).init();
        }
    }

    /**
     * Starts one JYAicc node, preferring a downloaded file over the network stream, and then seeks
     * to where this node should resume.
     */
    private void playNextNode(String courseName, NodeBean bean) {
        String extensionName = Filehelper.getInstance().getExtensionName(bean.getMp4());
        //判断视频文件是否存在
        String filepath = AppConstants.downrootPath + courseName + "/" + bean.getNodeId() + "." + extensionName;
        if (Filehelper.getInstance().fileIsExists(filepath)) {
            videoControlView.start(filepath);
        } else {
            // A node URL that contains "http" is played as is; any other URL is treated as a path
            // on the course host and prefixed with uriHead.
            if (bean.getMp4().contains("http")) {
                videoControlView.start(bean.getMp4());
            } else {
                videoControlView.start(uriHead + bean.getMp4());
            }

        }
        //判断状态是否为已完成，已完成的课程从0开始播放并可以快进，未完成的课程从记录的进度继续播放。
        if (bean.getStatus().equals("C")) {
            // A node with status "C" always restarts at zero with seeking enabled.
            //已完成则seekTo 0,允许快进
            videoControlView.seekTo(0);
            videoControlView.videoSeekBar.setEnabled(true);
        } else {
            //禁用快进
            videoControlView.videoSeekBar.setEnabled(false);
            // For an unfinished node, the resume point is the larger of the server time and the
            // locally stored progress. For example, time "90" becomes 90000 ms, and with 60000
            // stored the video seeks to 90000.
            int nodeTime = 0;
            // An empty or null time leaves nodeTime at 0; any other value must be whole seconds,
            // or Integer.parseInt throws.
            if (bean.getTime() != null && !bean.getTime().equals("")) {
                nodeTime = Integer.parseInt(bean.getTime()) * 1000;
            }
            int nodeProgress = nodeProgressDao.findNodeProgress(info.getCourseId(), bean.getNodeId());
            // When the DAO has no record it is compared as -1 (the same value onPause tests for),
            // so nodeTime, which is at least 0, is chosen.
            if (nodeTime > nodeProgress) {
                nodeProgress = nodeTime;
            }
            videoControlView.seekTo(nodeProgress);
        }
    }

    /**
     * Fills the detail panel, then branches on course type: Mp4 and JYScorm stream one file,
     * JYAicc selects a node and replays it through the list click handler, and any other type only
     * shows a toast.
     */
    public void playVideo(CourseInfo mCourseInfo) {
        //设置上方课程信息
        courseLearnCountTv.setText("点击量: " + mCourseInfo.getClickCount());
        courseDetailChannelTv.setText("所属分类: " + mCourseInfo.getChannelName());
        courseDetailDescTv.setText("  " + mCourseInfo.getDescription());
        courseDetailNameTv.setText(mCourseInfo.getCourseName());
        courseDetailTeacherTv.setText("讲师: " + mCourseInfo.getTeacherName());
        coursejindu.setText("学习进度: ");
        // A credit value that contains a dot is labelled in study hours; otherwise ".0分" is
        // appended, so "2" is shown as "2.0分".
        if (mCourseInfo.getCredit().contains(".")) {
            courseDetailScoreTv.setText("学时: " + mCourseInfo.getCredit() + "学时");
        } else {
            courseDetailScoreTv.setText(mCourseInfo.getCredit() + ".0分");
        }
        if ("Mp4".equals(mCourseInfo.getCourseType()) || "JYScorm".equals(mCourseInfo.getCourseType())) {
            tvCourseNode.setText("课程节点：" + mCourseInfo.getRemainder() + "分钟");
            tvCourseNode.setVisibility(View.VISIBLE);
        } else {
            tvCourseNode.setVisibility(View.GONE);
        }
        // A missing browse score counts as zero; otherwise it must be numeric once "%" is removed,
        // or Double.parseDouble throws before the video starts.
        String browScore = mCourseInfo.getBrowseScore();
        double score = browScore == null ? 0 : Double.parseDouble(browScore.replace("%", ""));

        //学习进度
        courseProgressTv.setText(mCourseInfo.getBrowseScore());
        //更新上方课程标题
        videoControlView.videoControl_title.setText(mCourseInfo.getCourseName());
        // Only the single-file course types start the pause reminder.
        if ("Mp4".equals(mCourseInfo.getCourseType()) || "JYScorm".equals(mCourseInfo.getCourseType())) {
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            mP4TimerTask=new MP4TimerTask();
            // The first reminder comes after 300000 ms, five minutes, and then every five minutes;
            // the task posts to videoHandler, which pauses playback and asks the user to continue.
            timer.schedule(mP4TimerTask, 5*60 * 1000, 5*60*1000);
            catalogLat.setVisibility(View.GONE);
            String extensionName = Filehelper.getInstance().getExtensionName(mCourseInfo.getOnlineUrl());
            // A downloaded single-file course uses the course name for both the folder and the
            // file name, for example downrootPath + "A/A.mp4".
            String filepath = AppConstants.downrootPath + mCourseInfo.getCourseName() + "/" + mCourseInfo.getCourseName() + "." + extensionName;
            if (Filehelper.getInstance().fileIsExists(filepath)) {
                videoControlView.start(filepath);
            } else {
                if (mCourseInfo.getOnlineUrl().startsWith("http")) {
                    videoControlView.start(mCourseInfo.getOnlineUrl());
                } else {
                    videoControlView.start(uriHead + mCourseInfo.getOnlineUrl());
                }
            }
            // The resume point is the larger of the server's last location and the local progress.
            // For example, a last location of "12.5" seconds becomes 12500 ms, and a stored
            // progress of 20000 wins over it.
            int progress = nstdcProgressDao.findProgress(mCourseInfo.getCourseId());
            int mp4Location = 0;
            if (!TextUtils.isEmpty(mCourseInfo.getLastLocation()) && (!"".equals(mCourseInfo.getLastLocation()))) {
                mp4Location = (int) (Double.parseDouble(mCourseInfo.getLastLocation()) * 1000);

            }
            if (mp4Location <= progress) {
                mp4Location=progress;
            }
            Log.e("单视频续播","progress"+progress+"--mp4Location"+mp4Location);
            videoControlView.videoView.seekTo(mp4Location);
            //判断时间进度为100还是0
            if (mCourseInfo.getBrowseScore() != null && mCourseInfo.getBrowseScore().contains("100")) {
                // Seeking is allowed only when the browse score text contains "100"; any other
                // score locks the seek bar.
                videoControlView.videoSeekBar.setEnabled(true);
            } else {
                videoControlView.videoSeekBar.setEnabled(false);
            }

            // Hands the course to the control view for its periodic time updates through the
            // presenter; a single-file course has no node, so null is passed and the course name
            // stands in for the node name.
            videoControlView.setUpdateSigleTime(mCourseInfo, playVideoPresenter, mCourseInfo.getCourseType(), mCourseInfo.getCourseName(), mCourseInfo.getCourseId()+"", null);



        } else if ("JYAicc".equals(mCourseInfo.getCourseType())) {
            // JYAicc courses show the node catalog and pick a starting node before anything plays.
            catalogLat.setVisibility(View.VISIBLE);

            // Offline, the node list comes from the stored CourseInfo; the start is the intent
            // position, else the position saved in NodeSaveDao, else no node is chosen.
            if (isDown) {
                nodeList = mCourseInfo.getNodeList();
                padNodeItemAdapter.setData(nodeList);
                if (intentPosition != -1) {
                    node = nodeList.get(intentPosition);
                    nodePosition = intentPosition;
                } else {
                    int position = nodeSaveDao.findPosition(mCourseInfo.getCourseId());
                    if (position != -1) {
                        node = nodeList.get(position);
                        nodePosition = position;
                    }
                }
            } else {

                // Online, nodeList was already set by onCourseDetail. With no intent position, the
                // node matching lastNodeId is chosen, or the first node when lastNodeId is null;
                // if no id matches, node and nodePosition keep their current values, or take the
                // first node when none was chosen yet.
                if (intentPosition == -1) {
                    for (int i = 0; i < nodeList.size(); i++) {
                        if (mCourseInfo.getLastNodeId() == null) {
                            node = nodeList.get(0);
                            nodePosition = 0;
                            break;
                        } else {
                            if (mCourseInfo.getLastNodeId().equals(nodeList.get(i).getNodeId())) {
                                node = nodeList.get(i);
                                nodePosition = i;
                                break;
                            }
                        }
                    }
                    if (nodePosition == -1 && nodeList.size() > 0) {
                        node = nodeList.get(0);
                        nodePosition = 0;
                    }

                } else {
                    node = nodeList.get(intentPosition);
                    nodePosition = intentPosition;

                }

            }
            // Lets the programmatic click below pass the same-node check, so the chosen node
            // actually starts even though node already holds it.
            auto = true;

            // Playback goes through the item click handler, which calls playNextNode and
            // setUpdateSigleTime for the selected node.
            nodeLv.performItemClick(nodeLv.getChildAt(nodePosition), nodePosition, nodeLv.getItemIdAtPosition(nodePosition));
        } else {
            ToastUtil.showToast("视频类型不正确");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Nothing is saved when no course was loaded.
        if (info == null) {
            return;
        }
        videoControlView.videoView.pause();
        // Progress is only recorded for a logged-in user, identified by a non-empty user name.
        if (TextUtils.isEmpty(User.getInstance().getUserName())) {
            return;
        }
        int currentPosition = videoControlView.videoView.getCurrentPosition();
        // Node progress is saved only when the adapter holds nodes, that is for JYAicc courses.
        // The local record is updated or inserted, with -1 meaning no record exists, and the
        // position is also posted through the presenter.
        if (padNodeItemAdapter.getNodeList() != null && padNodeItemAdapter.getNodeList().size() > 0) {
            //记录当前节点进度
            if (nodeProgressDao.findNodeProgress(info.getCourseId(), node.getNodeId()) != -1) {
                nodeProgressDao.updateNodeProgress(info.getCourseId(), node.getNodeId(), currentPosition);
            } else {
                nodeProgressDao.addNodeProgress(User.getInstance().getUserName(), info.getCourseId(), node.getNodeId(), currentPosition);
            }

            //保存节点
            playVideoPresenter.postUserStudyData(info.getCourseId(), node, currentPosition, nodePosition);
        }
        // Formats the position as HHmmss. SimpleDateFormat uses the default time zone, so
        // subtracting the raw offset makes it format elapsed time; for example, 3725000 ms becomes
        // "01:02:05" and then "010205".
        if ("Mp4".equals(info.getCourseType())) {
            int rawOffset = TimeZone.getDefault().getRawOffset();
            int currentPosition2 = currentPosition - rawOffset;
            String timeFormat = new SimpleDateFormat("HH:mm:ss").format(currentPosition2);
            timeFormat = timeFormat.replace(":", "");
            timeFormat = timeFormat.replace(" ", "");
            playVideoPresenter.uploadTimeNode(timeFormat, info.getCourseId(), currentPosition);
        }
        // When the course was opened at a given node, the node list with its updated statuses is
        // written back into the stored download record.
        if (intentPosition != -1 && "JYAicc".equals(info.getCourseType())) {
            info.setNodeList(padNodeItemAdapter.getNodeList());
            downCourseIndoDao.updateDownCoureseInfo(info.getCourseId(), info);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, so a download that finished while the activity was in the
        // background blocks another download request.
        finishCourse = downFinishCourseDao.findFinishCourse(info.getCourseId());
        // Skipped while the next-node dialog is open, so playback does not restart behind it.
        if (!nextDialogShow) {
            if ("Mp4".equals(info.getCourseType())) {
                int nstdcProgress = nstdcProgressDao.findProgress(info.getCourseId());
                // A value of -1 means nothing is stored, so the position already set is kept.
                if (nstdcProgress != -1) {
                    videoControlView.seekTo(nstdcProgress);
                }
            } else if ("JYAicc".equals(info.getCourseType())) {
                if (node != null && node.getNodeId() != null) {
                    int nodeProgress = nodeProgressDao.findNodeProgress(info.getCourseId(), node.getNodeId());
                    if (nodeProgress == -1) {
                        nodeProgress = 0;
                    }
                    videoControlView.seekTo(nodeProgress);
                }
            }
            // Restarts playback after a pause, using the position just chosen.
            videoControlView.videoView.start();
            videoControlView.startNextVideo();
        }
    }

    /**
     * Starts, resumes or pauses downloads for the current course after storage permission has been
     * granted.
     */
    private void courseDown() {
        // Checks the online URL for every course type, including JYAicc, even though JYAicc
        // downloads use the node URLs.
        if (info == null || info.getOnlineUrl() == null || info.getOnlineUrl().equals("")) {
            ToastUtil.showToast("下载链接异常");
            return;
        }
        // The network check applies only when the activity was opened without a node position.
        if (intentPosition == -1) {
            if (NetworkStatus.getNetWorkStatus(this) < 0) {
                ToastUtil.showToast("网络连接失败.");
                return;
            }
        }
        if (finishCourse) {
            ToastUtil.showToast("已经下载完成!");
            return;
        }
        if ("Mp4".equals(info.getCourseType())) {
            String extensionName = Filehelper.getInstance().getExtensionName(info.getOnlineUrl());
            String onlineUrl;
            if (info.getOnlineUrl().startsWith("http")) {
                onlineUrl = info.getOnlineUrl();
            } else {
                onlineUrl = "https://www.course-host.example" + info.getOnlineUrl();
            }
            // The first request for a single-file course queues one download with no node, in
            // state 2, and saves the course with that file list.
            if (downCourseIndoDao.findCourseInfo(info.getCourseId()) == null) {
                ArrayList<DownFileInfo> downloadList = new ArrayList<>();
                DownFileInfo downInfo = new DownFileInfo(info.getCourseName(), null, onlineUrl);
                downInfo.setState(2);
                DownManager.getInstance().download(downInfo);
                info.setExtensionName(extensionName);
                downloadList.add(downInfo);
                ToastUtil.showToast("正在下载.....");
                downCourseIndoDao.insertDownCoureseInfo(User.getInstance().getUserName(), info.getCourseId(), info, downloadList);
            } else {
                ToastUtil.showToast("继续下载");
                // Later requests look up the file under the course name repeated twice and toggle
                // it: a file in state 1 is paused, and a file in any other state is (re)started.
                DownFileInfo downFileInfo = downFileDao.findDownFileInfo(info.getCourseName() + info.getCourseName());
                if (downFileInfo == null) {
                    DownFileInfo downInfo = new DownFileInfo(info.getCourseName(), null, onlineUrl);
                    downInfo.setState(2);
                    DownManager.getInstance().download(downInfo);
                } else {
                    if (downFileInfo.getState() != 1) {
                        DownManager.getInstance().download(downFileInfo);
                    } else {
                        DownManager.getInstance().pause(downFileInfo);
                    }

                }
            }

        } else if ("JYAicc".equals(info.getCourseType())) {
            // JYAicc queues one download per node, each in state 2, and stores the course record
            // only if none exists. The extension of the first node's URL is stored for the whole
            // course.
            info.setNodeList(nodeList);
            if (nodeList.size() <= 0) {
                return;
            }
            // Returns before this line for an empty node list, so index 0 is always present here.
            String extensionName = Filehelper.getInstance().getExtensionName(nodeList.get(0).getMp4());
            info.setExtensionName(extensionName);
            ToastUtil.showToast("继续下载.....");
            ArrayList<DownFileInfo> downloadList = new ArrayList<>();
            for (int i = 0; i < nodeList.size(); i++) {
                NodeBean nodeBean = nodeList.get(i);
                String onlineUrl;
                if (nodeBean.getMp4().startsWith("http")) {
                    onlineUrl = nodeBean.getMp4();
                } else {
                    onlineUrl = "https://www.course-host.example" + nodeBean.getMp4();
                }
                DownFileInfo downInfo = new DownFileInfo(info.getCourseName(), nodeBean, onlineUrl);
                downInfo.setState(2);
                downloadList.add(downInfo);
                DownManager.getInstance().download(downInfo);
            }
            if (downCourseIndoDao.findCourseInfo(info.getCourseId()) == null) {
                downCourseIndoDao.insertDownCoureseInfo(User.getInstance().getUserName(), info.getCourseId(), info, downloadList);
            }
        } else {
            ToastUtil.showToast("视频类型不正确");
        }

    }


    /**
     * Registers what happens when the current video ends. JYAicc marks the node complete and
     * offers the next node; Mp4 shows 100% and unlocks seeking.
     */
    public void init_node_video() {
        videoControlView.setVideoCompelteListener(new ChnnelCallBack.VideoCompelteInterface() {
            @Override
            public void VideoCompelteListener() {
                Log.e("getCourseType,", info.getCourseType());
                if ("JYAicc".equals(info.getCourseType())) {
                    //修改进度为百分百
                    if (node != null) {
                        // Marks the node complete in memory so the list redraws it; onPause later
                        // persists the list for downloaded courses.
                        node.setStatus("C");
                        padNodeItemAdapter.notifyDataSetChanged();
                    }
                    // Set while the dialog is open so onResume will not restart the finished
                    // video.
                    nextDialogShow = true;
                    // Any pending five-minute reminder is cancelled so it cannot pause the next
                    // node.
                    if (mP4TimerTask != null) {
                        mP4TimerTask.cancel();
                        mP4TimerTask = null;
                    }
                    final AlertDialog alertDialog = new AlertDialog.Builder(PlayVideoActivity.this).create();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            nextDialogShow = false;
                        }
                    });
                    alertDialog.show();
                    Window window = alertDialog.getWindow();
                    window.setContentView(R.layout.dialog_playnextnode);

                    Button btn_confim = (Button) window.findViewById(R.id.btn_confim);


                    btn_confim.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Clears the flag before the next node starts so later resumes behave
                            // normally.
                            alertDialog.dismiss();
                            nextDialogShow = false;

                            //播放下一节
                            if (nodePosition != -1 && nodePosition + 1 < padNodeItemAdapter.getCount()) {


                                // The next index differs from the current node, so the click
                                // handler's same-node check passes even though auto is false.
                                nodePosition += 1;
                                videoControlView.progressBar.setVisibility(View.VISIBLE);
                                Toast.makeText(PlayVideoActivity.this, "正在准备下一个章节", Toast.LENGTH_SHORT).show();
                                nodeLv.performItemClick(nodeLv.getChildAt(nodePosition), nodePosition, nodeLv.getItemIdAtPosition(nodePosition));
                                videoControlView.startNextVideo();
                            }
                        }
                    });

                }
                // JYScorm courses reach neither branch on completion.
                if ("Mp4".equals(info.getCourseType())) {
                    courseProgressTv.setText("100%");
                    videoControlView.videoSeekBar.setEnabled(true);
                }

            }
        });


    }

    @Override
    public void onCourseDetail(CourseInfo courseInfo) {
        // Runs on the presenter's success path; JYAicc needs nodeList filled here because
        // playVideo's online branch reads it.
        if (courseInfo != null) {
            info = courseInfo;
            if ("JYAicc".equals(courseInfo.getCourseType())) {
                nodeList = courseInfo.getNodeList();
                padNodeItemAdapter.setData(nodeList);
            }
            // A positive network status other than 2 shows the mobile-data warning, and playback
            // then waits for the user's choice; any other status plays at once.
            if (NetworkStatus.getNetWorkStatus(this) > 0 && NetworkStatus.getNetWorkStatus(this) != 2) {
                NoWifiAlert(this);
            } else {
                info = courseInfo;
                playVideo(courseInfo);
            }
        } else {
            ToastUtil.showToast("获取课程信息失败");
        }
    }

    /**
     * Any failure to load details shows the message and closes the screen.
     */
    @Override
    public void onCourseDetailfail(String message) {
        ToastUtil.showToast(message);
        finish();
    }

    /**
     * Shows the course's message before playing it; the cancel button, which closes the screen, is
     * added only when the course has historyFlag set.
     */
    private void tipsAlert(Context context, final CourseInfo courseInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage(courseInfo.getMessagesInfo());
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Applies the same network rule as onCourseDetail before playing.
                if (NetworkStatus.getNetWorkStatus(PlayVideoActivity.this) > 0 && NetworkStatus.getNetWorkStatus(PlayVideoActivity.this) != 2) {
                    NoWifiAlert(PlayVideoActivity.this);
                } else {
                    playVideo(courseInfo);
                }
            }
        });
        if (courseInfo.isHistoryFlag()) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
        }
        builder.create().show();

    }

    /**
     * Asks before streaming over mobile data; only "继续播放" starts playVideo with the current info,
     * and declining leaves the video unstarted.
     */
    private void NoWifiAlert(Context context) {
        new AlertDialog.Builder(context).setTitle("警告").setIcon(android.R.drawable.ic_dialog_alert).setMessage("目前网络状态为:数据流量，是否继续播放视频?")
                .setCancelable(false).setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playVideo(info);
                dialog.dismiss();
            }
        }).setNegativeButton("暂不播放", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Binds views and wires the comment and download buttons; loadDatas must run later because
     * these listeners use commentCoursePopWindow and info.
     */
    public void initViews() {
        downCourseIv = (ImageView) findViewById(R.id.downCourseIv);
        courseCommentCountTv = (TextView) findViewById(R.id.courseCommentCountTv);
        catalogLat = (LinearLayout) findViewById(R.id.catalogLat);
        commentLat = (LinearLayout) findViewById(R.id.commentLat);
        videoControlView = (VideoControlView) findViewById(R.id.videoControlView);
        videoControlView.getVideo_titlelayout().setVisibility(View.GONE);
        nodeLv = (ListView) findViewById(R.id.nodeLv);
        courseProgressTv = (TextView) findViewById(R.id.courseProgressTv);
        coursejindu = (TextView) findViewById(R.id.coursejindu);
        courseLearnCountTv = (TextView) findViewById(R.id.courseLearnCountTv);
        courseDetailChannelTv = (TextView) findViewById(R.id.courseDetailChannelTv);
        courseDetailNameTv = (TextView) findViewById(R.id.courseDetailNameTv);
        courseDetailTeacherTv = (TextView) findViewById(R.id.courseTeacherTv);
        courseDetailScoreTv = (TextView) findViewById(R.id.courseScoreTv);
        courseDetailDescTv = (TextView) findViewById(R.id.courseDetailDescTv);
        tvCourseNode = (TextView)findViewById(R.id.tv_course_node);
        commentLat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commentCoursePopWindow is created in loadDatas, so this tap only works after
                // loadDatas has run.
                commentCoursePopWindow.showAtLocation(commentLat, Gravity.BOTTOM, 0, 0);
            }
        });
        downCourseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Downloads start only after read and write storage permissions are granted; a
                // denial shows a toast and nothing else happens.
                XXPermissions.with(PlayVideoActivity.this)
                        .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                //视频下载
                                courseDown();

                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                ToastUtils.showLongToast("你已拒绝文件管理权限，无法使用课程下载功能，如需开启，请前往手机设置界面打开文件管理权限");
                            }
                        });

            }
        });
    }

    /**
     * Handles rotation by hand. The portrait height is recorded once, before the first switch to
     * landscape, and restored on return.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeLayoutByConfiguration();
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Captured only while hight is 0, so the value is the measured height before any
            // fullscreen layout.
            if (hight == 0) {
                hight = videoControlView.getMeasuredHeight();
            }
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//全屏
            videoControlView.setFullScreen();
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            videoControlView.setNormalScreen(hight);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate.
        EventBus.getDefault().unregister(this);
        commentCoursePopWindow.destroy();
        videoControlView.videoView.stopPlayback();
        // Both the timer and its task are cancelled, so no reminder is posted to videoHandler
        // after the activity is gone.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (mP4TimerTask != null) {
            mP4TimerTask.cancel();
            mP4TimerTask = null;
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Back closes the player in portrait; in landscape (fullscreen) it only returns to portrait, as
     * in PlayVideoActivity_old.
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


    private Timer timer;
    private MP4TimerTask mP4TimerTask;
    /**
     * Message code that MP4TimerTask sends to videoHandler for the five-minute reminder.
     */
    private final int MP4_VIDEO_REMINDE=2000;
    AlertDialog alertDialog1;
    /**
     * True while the next-node dialog is showing; onResume checks it before restarting playback.
     */
    boolean nextDialogShow=false;

    /**
     * Runs on the Timer's own thread, so it only posts a message and leaves all view work to
     * videoHandler.
     */
    class MP4TimerTask extends TimerTask {
        @Override
        public void run() {
            videoHandler.sendEmptyMessage(MP4_VIDEO_REMINDE);
        }
    }

    /**
     * Handles the reminder on the thread that created it, which is the main thread because the
     * field is set when the activity is constructed.
     */
    private Handler videoHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A reminder that arrives while the video is paused is ignored, and the task keeps
            // firing every five minutes.
            if(msg.what==MP4_VIDEO_REMINDE){
                //每5分钟暂停播放并提示继续
                if(videoControlView.videoView.isPlaying()==true){
                    // Pauses through the control's own button so its UI state matches, then
                    // cancels the repeating task until the user confirms.
                    videoControlView.videoPauseBtn.performClick();
                    if (mP4TimerTask != null) {
                        mP4TimerTask.cancel();
                        mP4TimerTask = null;
                    }
                    alertDialog1 = new AlertDialog.Builder(PlayVideoActivity.this).create();
                    alertDialog1.setCanceledOnTouchOutside(false);
                    alertDialog1.show();
                    Window window = alertDialog1.getWindow();
                    window.setContentView(R.layout.dialog_playnextnode);

                    Button btn_confim = (Button) window.findViewById(R.id.btn_confim);
                    TextView dialog_content = (TextView)window.findViewById(R.id.dialog_content);
                    dialog_content.setText("继续播放");


                    btn_confim.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog1.dismiss();
                            videoControlView.videoPlayImg.performClick();
                            // A cancelled TimerTask cannot be scheduled again, so a fresh task is
                            // put on the same timer for the next five-minute cycle.
                            mP4TimerTask = new MP4TimerTask();
                            timer.schedule(mP4TimerTask, 5 * 60 * 1000, 5*60*1000);
                        }
                    });
                }

            }
        }
    };

    /**
     * Presenter callback for the course progress. Adds a "%" when the value lacks one, so both
     * "40" and "40%" are shown as "40%".
     */
    @Override
    public void onCurrentProgress(String progress) {
        if (progress.contains("%")) {
            courseProgressTv.setText(progress);
        } else {
            courseProgressTv.setText(progress + "%");
        }
    }

    /**
     * Saves the outgoing node's progress off the main thread during a node switch; the node and
     * position are taken when the thread is created, so later changes to the fields do not affect
     * them.
     */
    private class NodeSave_UploadThread extends Thread {
        String CourseId;
        NodeBean node;
        int currentPosition;
        int savedNodePosition = nodePosition;

        public NodeSave_UploadThread(String CourseId, NodeBean node, int currentPosition) {
            this.CourseId = CourseId;
            this.node = node;
            this.currentPosition = currentPosition;
        }

        @Override
        public void run() {
            // The stored value never goes down. An existing record keeps the larger of its value
            // and the current position, and a missing record (-1) gets a new row.
            int nodeProgress = nodeProgressDao.findNodeProgress(info.getCourseId(), node.getNodeId());
            //记录当前进度
            if (nodeProgress != -1) {
                if (nodeProgress <= currentPosition) {
                    nodeProgress = currentPosition;
                }
                nodeProgressDao.updateNodeProgress(info.getCourseId(), node.getNodeId(), nodeProgress);
            } else {
                nodeProgressDao.addNodeProgress(User.getInstance().getUserName(), info.getCourseId(), node.getNodeId(), currentPosition);
            }
            // Uses the nodePosition value taken when the thread was created, before the click
            // handler set it to the new node.
            playVideoPresenter.postUserStudyData(CourseId, node, currentPosition, savedNodePosition);
        }
    }

}
