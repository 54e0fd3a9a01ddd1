/*
 * Plays one course's video on a tablet while showing its details, learning progress, a node
 * catalog and a paged comment list, and lets the user download the course. onCreate binds the
 * views, then loadDatas reads the intent. It either plays a downloaded course at once or asks
 * PlayVideoPresenter for details, which return through onCourseDetail and optional alerts into
 * playVideo. Mp4 and JYScorm courses play one file, with a five-minute pause reminder driven by a
 * Timer and videoHandler. JYAicc courses play the node chosen in the catalog, and every node
 * switch runs through the list's item-click listener. The fields info, node, nodePosition, auto
 * and nextDialogShow are shared by the lifecycle methods, the dialogs and the listeners. Playback
 * positions are kept in local DAOs and posted through the presenter on pause and on node changes.
 */
package com.sytanix.hainan.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import book.utils.ToastUtils;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.minovio.base.BaseActivity;
import com.sytanix.hainan.AppConstants;
import com.sytanix.hainan.ChnnelCallBack;
import com.sytanix.hainan.CourseCommentCallBack;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.PadCommentAdapter;
import com.sytanix.hainan.adapter.PadNodeItemAdapter;
import com.sytanix.hainan.bean.CourseCommentBean;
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
import com.sytanix.hainan.present.CourseCommentPresenter;
import com.sytanix.hainan.present.PlayVideoPresenter;
import com.sytanix.hainan.utils.Filehelper;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.NetworkStatus;
import com.sytanix.hainan.utils.ToastUtil;
import com.sytanix.hainan.widget.CommentCoursePopWindow;
import com.sytanix.hainan.widget.VideoControlView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import me.zhouzhuo.zzhorizontalprogressbar.ZzHorizontalProgressBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves both as the receiver of course-detail callbacks from PlayVideoPresenter and of comment
 * callbacks from CourseCommentPresenter, so both presenters are built with this instance as their
 * callback.
 */
public class PadVideoDetailActivity extends BaseActivity implements ChnnelCallBack.CourseDetailCallBack, CourseCommentCallBack {

    private DownCourseIndoDao downCourseIndoDao;
    private DownFileDao downFileDao;
    private DownFinishCourseDao downFinishCourseDao;
    /**
     * Prefix added to media paths that do not already carry a scheme, both for streaming and for
     * downloads.
     */
    private String uriHead = "https://www.training.example";
    private TextView video_title;
    private LinearLayout catalogLat;
    private RelativeLayout padVideoHeadRat;
    private RelativeLayout padVideoBackRat;
    private RecyclerView padCourseCommentRv;
    private LinearLayout courseCommentPadLat;
    private LinearLayout commentLat;
    private CommentCoursePopWindow commentCoursePopWindow;
    private NodeProgressDao nodeProgressDao;
    private NstdcProgressDao nstdcProgressDao;
    private VideoControlView videoControlView;
    /**
     * Holds the five-minute "continue playing" dialog so its confirm button, created inside the
     * handler, can dismiss it.
     */
    AlertDialog alertDialog1;
    private NodeSaveDao nodeSaveDao;
    private LinearLayout commentWidgetLat;
    private CourseInfo info = null;
    /**
     * Starts as an empty bean with no node id, so catalog clicks are ignored until playVideo has
     * picked a real node.
     */
    private NodeBean node = new NodeBean();
    /**
     * Set to true just before a node click the code performs itself, so a click on the node
     * already in `node` still replays it instead of showing the "already playing" toast.
     */
    private boolean auto = false;

    private int hight = 0;
    private ListView nodePadLv;
    int displayWidth;
    int displayHeight;
    int lastWidth;
    int lastHeight;
    /**
     * Index of the node now playing in the catalog adapter; -1 means no node has been chosen yet.
     */
    private int nodePosition = -1;
    private TextView tvCourseNode;
    /**
     * Node index passed in the intent under "NODEPOSITION"; -1 when none was given. Only that
     * default lets courseDown check the network, and only a value other than -1 makes onPause
     * write the node list back to the downloaded course record.
     */
    private int intentPosition = -1;
    private String intentCourseId;
    /**
     * Holds the last playback position in milliseconds.
     */
    private int lastLocation = 0;
    private ZzHorizontalProgressBar courseProgressBar;
    private TextView courseProgressTv;
    private TextView tv_grade;
    private RatingBar ratingBar;
    private TextView courseLearnCountTv;
    private TextView courseDetailChannelPadTv;
    private TextView courseDetailNamePadTv;
    private TextView courseDetailTeacherPadTv;
    private TextView courseDetailScorePadTv;
    private TextView courseDetailDescPadTv;
    private PadNodeItemAdapter padNodeItemAdapter;
    private List<NodeBean> nodeList = new ArrayList<>();
    private LinearLayout padCoursePadLat;
    private TextView commentTotalCountPadLat;
    private TextView courseCommentCountTv;
    private TextView scoreCountTv;
    private CourseCommentPresenter courseCommentPresenter;
    private EditText commentPadEt;
    private RelativeLayout submitCommentRat;
    private ImageView commectNoDataIv;
    private List<CourseCommentBean> commentBeanList = new ArrayList<>();
    PadCommentAdapter commentAdapter;
    /**
     * Comment page requested next; page 1 replaces the list and later pages append to it.
     */
    private int currentPage = 1;
    private PlayVideoPresenter playVideoPresenter;
    /**
     * Tracks whether changeLayoutByConfiguration last saw landscape; the fullscreen listener uses
     * it to choose between toggling fullscreen and first forcing landscape.
     */
    private boolean isLandSpec = false;
    private boolean isDown;
    private Timer timer;
    private MP4TimerTask mP4TimerTask;
    private boolean isFull = false;
    /**
     * Message code that videoHandler reacts to; MP4TimerTask sends it from the timer thread.
     */
    private final int MP4_VIDEO_REMINDE = 2000;
    /**
     * Whether the course is recorded as fully downloaded; refreshed in every onResume and read by
     * courseDown.
     */
    private boolean finishCourse;
    /**
     * True while the "play next node" dialog is open, so onResume does not seek and restart
     * playback behind it.
     */
    boolean nextDialogShow = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views must exist before loadDatas, because that method attaches an adapter and a
        // listener to the node list and may start playback at once.
        setContentView(R.layout.activity_play_video_pad);
        // Registration is undone in onDestroy; it lets the login event below trigger a fresh
        // detail request.
        EventBus.getDefault().register(this);
        initViews();
        loadDatas();
        // Applied once at start so the panel weights match the orientation the activity opens in,
        // and again on every configuration change.
        changeLayoutByConfiguration();
    }
    /**
     * Builds the DAOs and presenters, reads the course from the intent and starts loading. It
     * needs initViews to have run first. A non-empty "CourseId" extra overrides any id in the
     * serialized "info", creating an empty CourseInfo when none was passed; info must be non-null
     * after this block or the popup constructor fails.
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
        if (!TextUtils.isEmpty(intentCourseId)) {
            if (info == null) {
                info = new CourseInfo();
            }
            info.setCourseId(intentCourseId);
        }
        commentCoursePopWindow = new CommentCoursePopWindow(this, getWindow(), info.getCourseId(),
                commentTotalCountPadLat);

        playVideoPresenter = new PlayVideoPresenter(this, this, nstdcProgressDao, nodeSaveDao);
        padNodeItemAdapter = new PadNodeItemAdapter(this);
        nodePadLv.setAdapter(padNodeItemAdapter);

        // Every node switch goes through this listener, both user taps and the performItemClick
        // calls made from playVideo and from the next-node dialog.
        nodePadLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Ignores taps until playVideo has set a real node.
                if (TextUtils.isEmpty(node.getNodeId())) {
                    return;
                }
                // A second tap on the playing node only warns; programmatic clicks set auto to
                // true so they pass and play the chosen node.
                if (node.getNodeId().equals(padNodeItemAdapter.getItem(position).getNodeId()) && auto == false) {
                    ToastUtil.showToast("该课程已经在播放了！");
                    return;
                }
                auto = false;
                videoControlView.progressBar.setVisibility(View.VISIBLE);
                // The old node's position is saved and posted on a background thread before `node`
                // is reassigned below. The thread keeps its own reference to the old node, so the
                // reassignment does not change what it saves.
                if (!node.getNodeId().equals(padNodeItemAdapter.getItem(position).getNodeId())) {
                    int currentPosition = videoControlView.videoView.getCurrentPosition();
                    new NodeSave_UploadThread(info.getCourseId(), node, currentPosition).start();
                }
                nodePosition = position;
                padNodeItemAdapter.selected(position);
                node = padNodeItemAdapter.getItem(position);
                // Starts the new node first, then tells the control view which node its periodic
                // time updates belong to.
                playNextNode(info.getCourseName(), node);
                videoControlView.setUpdateSigleTime(info, playVideoPresenter, info.getCourseType(), node.getNodeName(), node.getNodeId(), node);
            }
        });
        init_node_video();
        // A downloaded course already has its full CourseInfo in the intent, so it plays without a
        // network request; otherwise details are fetched and playback starts from onCourseDetail.
        isDown = this.getIntent().getBooleanExtra("IS_DOWN", false);
        if (isDown) {
            playVideo(info);
        } else {
            playVideoPresenter.GetCourseDetail(intentCourseId);
        }
    }
    /**
     * 登录事件后重新获取课程详情
     */
    @Subscribe
    public void onEvent(UserLoginEvent userLoginEvent) {
        // Refetches only when NetworkStatus reports a positive status, so a login made while
        // offline does not start a request.
        if (NetworkStatus.getNetWorkStatus(PadVideoDetailActivity.this) > 0) {
            playVideoPresenter.GetCourseDetail(intentCourseId);
        }
    }

    /**
     * Shares the available height between the course-detail panel and the comment widget by layout
     * weights: landscape gives the detail panel weight 2 and hides the comment widget with weight
     * 0, portrait does the reverse with 0 and 1. Landscape also limits the title to one ellipsized
     * line and closes the comment popup if it is open.
     */
    public void changeLayoutByConfiguration() {
        //获取当前屏幕方向(横向)=2
        int orientation = getResources().getConfiguration().orientation;
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) courseCommentPadLat.getLayoutParams();
        LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) commentWidgetLat.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            param.weight = 2;
            param1.weight = 0;
            commentWidgetLat.setLayoutParams(param1);
            courseCommentPadLat.setLayoutParams(param);
            isLandSpec = true;
            //展示横屏下视频title
            video_title.setEllipsize(TextUtils.TruncateAt.END);
            video_title.setSingleLine(true);
            video_title.setMaxEms(20);
            if (commentCoursePopWindow != null && commentCoursePopWindow.isShowing()) {
                commentCoursePopWindow.dismiss();
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            param.weight = 0;
            courseCommentPadLat.setLayoutParams(param);
            param1.weight = 1;
            commentWidgetLat.setLayoutParams(param1);
            isLandSpec = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeLayoutByConfiguration();
    }


    /**
     * Page 1 replaces the adapter's items and later pages append. An empty later page sets
     * more-status 2 and any other result sets 3, which the adapter uses for its load-more state.
     */
    @Override
    public void getCourseCommentListSuccess(String totalCount, List<CourseCommentBean> courseCommentBeans) {
        if (currentPage == 1) {
            commentAdapter.AddHeaderItem(courseCommentBeans);
            commentAdapter.changeMoreStatus(PadCommentAdapter.HIDE_MORE);
        } else {
            commentAdapter.AddFooterItem(courseCommentBeans);
            if (courseCommentBeans.size() == 0) {
                commentAdapter.changeMoreStatus(PadCommentAdapter.NO_LOAD_MORE);
            } else {
                commentAdapter.changeMoreStatus(PadCommentAdapter.HIDE_MORE);
            }
        }
        commentTotalCountPadLat.setText("全部" + totalCount + "条评论");
        courseCommentCountTv.setText(totalCount);
        // Passes one less than the adapter's item count, so an adapter that reports a single item
        // is treated as empty and shows the no-data image.
        setEmptyNoData(padCourseCommentRv, commectNoDataIv, commentAdapter.getItemCount() - 1);

    }

    @Override
    public void addCourseCommentSuccess(String content) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        try {
            simpleDateFormat.parse(simpleDateFormat.format(new Date()));
            ToastUtils.showToast("评论成功,等待审核!");
            commentPadEt.setText("");
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            int position = savedInstanceState.getInt("CURRENT_POSITION");
            videoControlView.seekTo(position);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("CURRENT_POSITION", videoControlView.videoView.getCurrentPosition());
    }

    /**
     * Returns the current local time as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getStringDate() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(currentTime);
    }


    @Override
    public void addCourseCommentFail(String message) {
        ToastUtil.showToast(message);
    }

    /**
     * Toggles between the list and the empty image; only a count of exactly 0 shows the image.
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView imageView, int Count) {
        if (Count == 0) {
            recyclerView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Plays one node, preferring a downloaded file at downrootPath/courseName/nodeId.ext and
     * otherwise streaming the node's mp4 path, with uriHead added when the path does not contain
     * "http". A node with status "C" starts from 0 and allows seeking. Any other node disables the
     * seek bar and resumes from the larger of the server time and the local record.
     */
    private void playNextNode(String courseName, NodeBean nodeBean) {
        String type = Filehelper.getInstance().getExtensionName(nodeBean.getMp4());
        String path = AppConstants.downrootPath + courseName + "/" + nodeBean.getNodeId() + "." + type;
        if (Filehelper.getInstance().fileIsExists(path)) {
            videoControlView.start(path);
        } else {
            if (nodeBean.getMp4().contains("http")) {
                videoControlView.start(nodeBean.getMp4());
            } else {
                videoControlView.start(uriHead + nodeBean.getMp4());
            }
        }
        if (nodeBean.getStatus().equals("C")) {
            videoControlView.seekTo(0);
            videoControlView.videoSeekBar.setEnabled(true);
        } else {
            videoControlView.videoSeekBar.setEnabled(false);
            int progress = 0;
            if (nodeBean.getTime() != null && !nodeBean.getTime().equals("")) {
                // The server time is in seconds and the player works in milliseconds; for example
                // "90" becomes 90000.
                progress = Integer.parseInt(nodeBean.getTime()) * 1000;
            }
            //判断下本地是否已经存在记录
            int trueProgress = nodeProgressDao.findNodeProgress(info.getCourseId(), nodeBean.getNodeId());
            // Takes the larger value. With server 90000 and local 120000 it seeks to 120000; when
            // there is no local record its -1 loses to any server value.
            if (progress > trueProgress) {
                trueProgress = progress;
            }
            videoControlView.seekTo(trueProgress);
        }
    }

    /**
     * Fills the detail panel from info, requests the first comment page, then starts playback by
     * course type. Mp4 and JYScorm play one file and arm the pause reminder. JYAicc shows the
     * catalog and plays a node through a programmatic item click. Any other type only shows a
     * toast. The parsing calls here expect AvgScore, Credit and BrowseScore to be numeric strings.
     */
    public void playVideo(CourseInfo info) {
        float avgScore = Float.parseFloat(info.getAvgScore());
        tv_grade.setText(info.getAvgScore());
        ratingBar.setRating(avgScore);
        courseLearnCountTv.setText("学习人数: " + info.getUserCount() + "人学过");
        courseDetailChannelPadTv.setText("所属分类: " + info.getChannelName());
        courseDetailDescPadTv.setText("  " + info.getDescription());
        courseDetailNamePadTv.setText(info.getCourseName());
        scoreCountTv.setText(info.getCommentCount() + "人评分");
        courseDetailTeacherPadTv.setText("讲师: " + info.getTeacherName());
        // A credit with a decimal point is shown as study hours; any other value gets ".0"
        // appended, so "2" is shown as "2.0分".
        if (info.getCredit().contains(".")) {
            courseDetailScorePadTv.setText("学时: " + info.getCredit() + "学时");
        } else {
            courseDetailScorePadTv.setText(info.getCredit() + ".0分");
        }
        if ("Mp4".equals(info.getCourseType()) || "JYScorm".equals(info.getCourseType())) {
            tvCourseNode.setText("课程节点：" + info.getRemainder() + "分钟");
            tvCourseNode.setVisibility(View.VISIBLE);
        } else {
            tvCourseNode.setVisibility(View.GONE);
        }
        courseProgressBar.setOpenGradient(true);
        courseProgressBar.setGradientFrom(Color.parseColor("#EC4747"));
        courseProgressBar.setGradientTo(Color.parseColor("#FE7902"));
        Log.e("pregress", "" + info.getBrowseScore());
        // BrowseScore is a percentage string; with "45.5%" the bar gets 45 after the '%' is
        // stripped and the value is cast to int. A missing score counts as zero.
        double process = info.getBrowseScore() == null ? 0 : Double.parseDouble(info.getBrowseScore().replace("%", ""));

        courseProgressBar.setProgress((int) process);
        courseProgressTv.setText(info.getBrowseScore());

        videoControlView.videoControl_title.setText(info.getCourseName());
        courseCommentPresenter.getCourseCommentList(info.getCourseId(), "", currentPage, 10);
        if ("Mp4".equals(info.getCourseType()) || "JYScorm".equals(info.getCourseType())) {
            //定时器
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            mP4TimerTask = new MP4TimerTask();
            // Fires MP4TimerTask first after 300000 ms and then every 300000 ms, which is five
            // minutes each time.
            timer.schedule(mP4TimerTask, 300000L, 300000L);
            catalogLat.setVisibility(View.GONE);
            String type = Filehelper.getInstance().getExtensionName(info.getOnlineUrl());
            // A downloaded single-file course is stored as downrootPath/courseName/courseName.ext
            // and plays in place of the online URL when that file exists.
            String path = AppConstants.downrootPath + info.getCourseName() + "/" + info.getCourseName() + "." + type;
            if (Filehelper.getInstance().fileIsExists(path)) {
                videoControlView.start(path);
            } else {
                if (info.getOnlineUrl().startsWith("http")) {
                    videoControlView.start(info.getOnlineUrl());
                } else {
                    videoControlView.start(uriHead + info.getOnlineUrl());
                }
            }
            int progress = nstdcProgressDao.findProgress(info.getCourseId());
            int mp4Location = 0;
            // LastLocation is in seconds and is converted to milliseconds; "12.5" becomes 12500.
            // The larger of this and the local progress wins, so playback never restarts behind
            // either record.
            if (!TextUtils.isEmpty(info.getLastLocation()) && !"".equals(info.getLastLocation()))
                mp4Location = (int) (Double.parseDouble(info.getLastLocation()) * 1000);
            if (mp4Location <= progress) {
                mp4Location = progress;
            }
            Log.e("单视频续播", "progress" + progress + "--mp4Location" + mp4Location);
            videoControlView.videoView.seekTo(mp4Location);
            // Seeking is allowed only when the browse score contains "100", meaning the course has
            // been watched through.
            if (info.getBrowseScore() != null && info.getBrowseScore().contains("100")) {
                videoControlView.videoSeekBar.setEnabled(true);
            } else {
                videoControlView.videoSeekBar.setEnabled(false);
            }
            videoControlView.setUpdateSigleTime(info, playVideoPresenter, info.getCourseType(), info.getCourseName(), info.getCourseId() + "", null);
        } else if ("JYAicc".equals(info.getCourseType())) {
            catalogLat.setVisibility(View.VISIBLE);
            // For a downloaded course the node list comes from the stored CourseInfo. The start
            // node is the intent's position if given, else the position NodeSaveDao saved; when
            // both are -1, node and nodePosition keep their defaults.
            if (isDown) {
                nodeList = info.getNodeList();
                padNodeItemAdapter.setData(nodeList);
                if (intentPosition != -1) {
                    node = nodeList.get(intentPosition);
                    nodePosition = intentPosition;
                } else {
                    int position = nodeSaveDao.findPosition(info.getCourseId());
                    if (position != -1) {
                        node = nodeList.get(position);
                        nodePosition = position;
                    }
                }
            } else {
                // For an online course without an intent position, the node matching LastNodeId is
                // chosen. A null LastNodeId picks the first node, and a list with no match leaves
                // node and nodePosition unchanged, or picks the first node when none was chosen yet.
                if (intentPosition == -1) {
                    for (int i = 0; i < nodeList.size(); i++) {
                        if (info.getLastNodeId() == null) {
                            node = nodeList.get(0);
                            nodePosition = 0;
                            break;
                        }
                        if (info.getLastNodeId().equals(nodeList.get(i).getNodeId())) {
                            node = nodeList.get(i);
                            nodePosition = i;
                            break;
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
            // Marks the next click as programmatic so the listener plays the node even though
            // `node` already equals the clicked item.
            auto = true;
            nodePadLv.performItemClick(nodePadLv.getChildAt(nodePosition), nodePosition, nodePadLv.getItemIdAtPosition(nodePosition));
        } else {
            ToastUtil.showToast("视频类型不正确");
        }
    }

    /**
     * Runs on the Timer's background thread and only posts a message, so the pause and dialog
     * happen on the main thread in videoHandler.
     */
    class MP4TimerTask extends TimerTask {
        @Override
        public void run() {
            videoHandler.sendEmptyMessage(MP4_VIDEO_REMINDE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (info == null) {
            return;
        }
        videoControlView.videoView.pause();
        if (TextUtils.isEmpty(User.getInstance().getUserName())) {
            return;
        }


        int currentPosition = videoControlView.videoView.getCurrentPosition();
        // Updates the node's existing record, or adds one when findNodeProgress returns -1.
        if (padNodeItemAdapter.getNodeList() != null && padNodeItemAdapter.getNodeList().size() > 0) {
            int progress = nodeProgressDao.findNodeProgress(info.getCourseId(), node.getNodeId());
            if (progress != -1) {
                nodeProgressDao.updateNodeProgress(info.getCourseId(), node.getNodeId(), currentPosition);
            } else {
                nodeProgressDao.addNodeProgress(User.getInstance().getUserName(), info.getCourseId(), node.getNodeId(), currentPosition);
            }
            playVideoPresenter.postUserStudyData(info.getCourseId(), node, currentPosition, nodePosition);
        }

        if ("Mp4".equals(info.getCourseType())) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            // Formats the millisecond position as a duration. Subtracting the default zone's raw
            // offset cancels the zone shift that SimpleDateFormat applies to an epoch value, and
            // the colons are then removed. For example, 3723000 ms gives "01:02:03" and then
            // "010203". Positions of 24 hours or more wrap around.
            String time = sdf.format(currentPosition - TimeZone.getDefault().getRawOffset()).replace(":", "").replace(" ", "");
            playVideoPresenter.uploadTimeNode(time, info.getCourseId(), currentPosition);
        }
        // A downloaded JYAicc course opened at a given node writes its node list, with updated
        // statuses, back to the stored course record so the next offline launch sees them.
        if (intentPosition != -1 && "JYAicc".equals(info.getCourseType())) {
            info.setNodeList(padNodeItemAdapter.getNodeList());
            downCourseIndoDao.updateDownCoureseInfo(info.getCourseId(), info);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        finishCourse = downFinishCourseDao.findFinishCourse(info.getCourseId());
        if(!nextDialogShow){
            if ("Mp4".equals(info.getCourseType())) {
                int position = nstdcProgressDao.findProgress(info.getCourseId());
                // -1 means nothing is stored, so the position already set is kept.
                if (position != -1) {
                    videoControlView.seekTo(position);
                }
            } else if ("JYAicc".equals(info.getCourseType()) && node != null && node.getNodeId() != null) {
                int position = nodeProgressDao.findNodeProgress(info.getCourseId(), node.getNodeId());
                position = position == -1 ? 0 : position;
                videoControlView.seekTo(position);
            }
            videoControlView.videoView.start();
            videoControlView.startNextVideo();
        }



    }

    /**
     * Starts or resumes downloading the course after storage permission is granted. The network is
     * checked only when no node position came in the intent, and a course already marked finished
     * is refused. Mp4 downloads one file; JYAicc downloads one file per node. Each new
     * DownFileInfo starts with state 2.
     */
    private void courseDown() {
        if (this.info != null && this.info.getOnlineUrl() != null &&
                !this.info.getOnlineUrl().equals("")) {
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
            if ("Mp4".equals(this.info.getCourseType())) {
                String extensionName = Filehelper.getInstance().getExtensionName(this.info.getOnlineUrl());
                String url = "";
                if (this.info.getOnlineUrl().startsWith("http")) {
                    url = this.info.getOnlineUrl();
                } else {
                    url = "https://www.training.example" + this.info.getOnlineUrl();
                }
                // With no stored record, the download starts and the course is inserted with its
                // one file; otherwise the stored file info is looked up by the course name
                // repeated twice. A state of 1 pauses it, any other state resumes it, and a
                // missing entry starts a fresh download.
                if (downCourseIndoDao.findCourseInfo(this.info.getCourseId()) == null) {
                    //这时去下载
                    ArrayList<DownFileInfo> list = new ArrayList<>();
                    // The download is queued before the course record is inserted, and the record
                    // stores the same DownFileInfo instance.
                    DownFileInfo fileInfo = new DownFileInfo(this.info.getCourseName(), null, url);
                    fileInfo.setState(2);
                    DownManager.getInstance().download(fileInfo);
                    this.info.setExtensionName(extensionName);
                    list.add(fileInfo);
                    ToastUtil.showToast("正在下载.....");
                    downCourseIndoDao.insertDownCoureseInfo(User.getInstance().getUserName(), this.info.getCourseId(), this.info, list);
                } else {
                    ToastUtil.showToast("继续下载");
                    DownFileInfo downFileInfo = downFileDao.findDownFileInfo(this.info.getCourseName() + this.info.getCourseName());
                    if (downFileInfo != null) {
                        if (downFileInfo.getState() != 1) {
                            DownManager.getInstance().download(downFileInfo);
                        } else {
                            DownManager.getInstance().pause(downFileInfo);
                        }
                    } else {
                        DownFileInfo fileInfo = new DownFileInfo(this.info.getCourseName(), null, url);
                        fileInfo.setState(2);
                        DownManager.getInstance().download(fileInfo);
                    }
                }
            } else if ("JYAicc".equals(this.info.getCourseType())) {
                // The node list is copied into info before the empty check, and every node's
                // download starts before the course record is inserted. An existing record is left
                // unchanged.
                this.info.setNodeList(nodeList);
                if (nodeList.size() <= 0) {
                    return;
                }
                // The extension stored for the whole course is taken from the first node's path.
                String extensionName = Filehelper.getInstance().getExtensionName(nodeList.get(0).getMp4());
                this.info.setExtensionName(extensionName);
                ToastUtil.showToast("继续下载.....");
                ArrayList<DownFileInfo> downFileInfoList = new ArrayList<>();
                for (int i = 0; i < nodeList.size(); i++) {
                    NodeBean nodeBean = nodeList.get(i);
                    String url = "";
                    if (nodeBean.getMp4().startsWith("http")) {
                        url = nodeBean.getMp4();
                    } else {
                        url = "https://www.training.example" + nodeBean.getMp4();
                    }
                    DownFileInfo fileInfo = new DownFileInfo(this.info.getCourseName(), nodeBean, url);
                    fileInfo.setState(2);
                    downFileInfoList.add(fileInfo);
                    DownManager.getInstance().download(fileInfo);
                }
                if (downCourseIndoDao.findCourseInfo(info.getCourseId()) == null) {
                    downCourseIndoDao.insertDownCoureseInfo(User.getInstance().getUserName(), this.info.getCourseId(), this.info, downFileInfoList);
                }
            } else {
                ToastUtil.showToast("视频类型不正确");
            }
        } else {
            ToastUtil.showToast("下载链接异常");
        }
    }
    /**
     * Installs the completion handler. For JYAicc it marks the node finished ("C") and offers the
     * next node in a dialog. For Mp4 it shows 100% and unlocks seeking. The Mp4 reminder task is
     * cancelled here on every JYAicc completion.
     */
    public void init_node_video() {

        videoControlView.setVideoCompelteListener(new ChnnelCallBack.VideoCompelteInterface() {
            @Override
            public void VideoCompelteListener() {

                if ("JYAicc".equals(info.getCourseType())) {
                    if(node != null){
                        node.setStatus("C");
                        padNodeItemAdapter.notifyDataSetChanged();
                    }
                    //弹窗显示期间 onResume 不恢复播放
                    nextDialogShow = true;
                    // Cancelling the task only stops that task's future runs; the shared timer
                    // stays alive so the reminder dialog can schedule a new task on it.
                    if (mP4TimerTask != null){
                        mP4TimerTask.cancel();
                        mP4TimerTask = null;
                    }
                    final AlertDialog alertDialog = new AlertDialog.Builder(PadVideoDetailActivity.this).create();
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
                            // Confirming clears the dialog flag before moving on. Advancing only
                            // happens while a node is selected and a next one exists, so on the
                            // last node the dialog just closes.
                            alertDialog.dismiss();
                            nextDialogShow = false;
                            //播放下一个节点
                            if (nodePosition != -1 && nodePosition +1 < padNodeItemAdapter.getCount()) {
                                // The position is advanced before the click, and the click reads
                                // it. Because the next node differs from `node`, the listener
                                // saves the finished node's progress before switching.
                                nodePosition++;

                                                            videoControlView.progressBar.setVisibility(View.VISIBLE);
                                            Toast.makeText(PadVideoDetailActivity.this, "正在准备下一个章节", Toast.LENGTH_SHORT).show();
                                                            nodePadLv.performItemClick(nodePadLv.getChildAt(nodePosition), nodePosition, nodePadLv.getItemIdAtPosition(nodePosition));
                                                            videoControlView.startNextVideo();
                                                        }
                        }
                    });
                }
                if ("Mp4".equals(info.getCourseType())) {
                    courseProgressTv.setText("100%");
                    videoControlView.videoSeekBar.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onCourseDetail(CourseInfo courseInfo) {
        if (courseInfo != null) {
            this.info = courseInfo;
            video_title.setText(courseInfo.getCourseName());
            if ("JYAicc".equals(courseInfo.getCourseType())) {
                nodeList = courseInfo.getNodeList();
                padNodeItemAdapter.setData(nodeList);
            }
            if (courseInfo.isAlterFlag()) {
                tipsAlert(this, courseInfo);
            } else {
                if (NetworkStatus.getNetWorkStatus(this) > 0 && NetworkStatus.getNetWorkStatus(this) != 2) {
                    NoWifiAlert(this);
                } else {
                    this.playVideo(courseInfo);
                }
            }
        } else {
            ToastUtil.showToast("获取课程信息失败");
        }
    }


    @Override
    public void onCourseDetailfail(String message) {
        ToastUtil.showToast(message);
        finish();
    }

    @Override
    public void onCurrentProgress(String currentProgress) {
        if (currentProgress.contains("%")) {
            courseProgressTv.setText(currentProgress);
        } else {
            courseProgressTv.setText(currentProgress + "%");
        }

    }

    /**
     * Shows the course's message in a dialog that cannot be dismissed by back or outside taps.
     * Confirm applies the same network check as onCourseDetail before playing. A cancel button
     * that closes the activity is added only when HistoryFlag is set.
     */
    private void tipsAlert(Context context, final CourseInfo courseInfo) {
        AlertDialog.Builder tipsAlert = new AlertDialog.Builder(context);
        tipsAlert.setTitle("提示");
        tipsAlert.setMessage(courseInfo.getMessagesInfo());
        tipsAlert.setCancelable(false);
        tipsAlert.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (NetworkStatus.getNetWorkStatus(PadVideoDetailActivity.this) > 0 && NetworkStatus.getNetWorkStatus(PadVideoDetailActivity.this) != 2) {
                    NoWifiAlert(PadVideoDetailActivity.this);
                } else {
                    playVideo(courseInfo);
                }
            }
        });
        if (courseInfo.isHistoryFlag())
            tipsAlert.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            });
        tipsAlert.create().show();
    }


    /**
     * Warns before playing; continue plays the course stored in the info field, which
     * onCourseDetail has already replaced with the fetched course. Declining only closes the
     * dialog and leaves the video unstarted.
     */
    private void NoWifiAlert(Context context) {
        AlertDialog.Builder ibuilder = new AlertDialog.Builder(context)
                .setTitle("警告").setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage("目前网络状态为:数据流量，是否继续播放视频?").setCancelable(false);
        ibuilder.setPositiveButton("继续播放", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                playVideo(info);
                dialog.dismiss();
            }
        });
        ibuilder.setNegativeButton("暂不播放", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ibuilder.create().show();
    }

    //  定时暂停播放并弹窗确认是否继续
    private Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Acts only while the video is playing. It pauses through the control view's own pause
            // button so the controls stay in sync, drops the periodic task, and asks before
            // resuming. If the video is already paused, nothing happens and the task keeps firing
            // every five minutes.
            if (msg.what == MP4_VIDEO_REMINDE) {
                //弹窗是否继续学习
                if (videoControlView.videoView.isPlaying()){
                    videoControlView.videoPauseBtn.performClick();
                    if (mP4TimerTask != null) {
                        mP4TimerTask.cancel();
                        mP4TimerTask = null;
                        LogUtils.e("handleMessage", "mP4TimerTask清空" + mP4TimerTask);
                    }
                    alertDialog1 = new AlertDialog.Builder(PadVideoDetailActivity.this).create();
                    alertDialog1.setCanceledOnTouchOutside(false);
                    alertDialog1.show();
                    Window window = alertDialog1.getWindow();
                    window.setContentView(R.layout.dialog_playnextnode);
                    Button btn_confim = (Button) window.findViewById(R.id.btn_confim);
                    TextView tv_message = (TextView) window.findViewById(R.id.dialog_content);
                    tv_message.setText("继续播放");
                    btn_confim.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog1.dismiss();
                            // A cancelled TimerTask cannot be scheduled again, so a new one is
                            // created and put on the same timer with the same five-minute period
                            // after playback resumes.
                            videoControlView.videoPlayImg.performClick();
                            mP4TimerTask = new MP4TimerTask();
                            timer.schedule(mP4TimerTask, 300000L, 300000L);
                        }
                    });
                }
            }
        }
    };

    /**
     * Saves and posts a node's position off the main thread when the user leaves that node. The
     * stored local value never decreases, because the larger of the old record and the new
     * position is kept.
     */
    private class NodeSave_UploadThread extends Thread {
        String CourseId;
        NodeBean node;
        int currentPosition;
        int nodeIndex = nodePosition;

        public NodeSave_UploadThread(String courseId, NodeBean node, int currentPosition) {
            CourseId = courseId;
            this.node = node;
            this.currentPosition = currentPosition;
        }

        @Override
        public void run() {
            int progress = nodeProgressDao.findNodeProgress(info.getCourseId(), node.getNodeId());
            if (progress != -1) {
                progress = progress > currentPosition ? progress : currentPosition;
                nodeProgressDao.updateNodeProgress(info.getCourseId(), node.getNodeId(), progress);
            } else {
                nodeProgressDao.addNodeProgress(User.getInstance().getUserName(), info.getCourseId(), node.getNodeId(), currentPosition);
            }
            // The posted position is the one captured at the switch, even when a larger local
            // value was kept. The node index is the one captured when the thread was created.
            playVideoPresenter.postUserStudyData(CourseId, node, currentPosition, nodeIndex);
        }
    }

    /**
     * Binds every view and installs the click listeners and the comment adapter. It must run
     * before loadDatas, which uses nodePadLv, videoControlView and commentTotalCountPadLat. The
     * screen size read here is reused as the fullscreen size of the player.
     */
    public void initViews() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        displayWidth = wm.getDefaultDisplay().getWidth();
        displayHeight = wm.getDefaultDisplay().getHeight();
        padVideoHeadRat = (RelativeLayout) findViewById(R.id.padVideoHeadRat);
        courseCommentCountTv = (TextView) findViewById(R.id.courseCommentCountTv);
        scoreCountTv = (TextView) findViewById(R.id.scoreCountTv);
        video_title = (TextView) findViewById(R.id.video_title);
        catalogLat = (LinearLayout) findViewById(R.id.catalogLat);
        padVideoBackRat = (RelativeLayout) findViewById(R.id.padVideoBackRat);
        commentLat = (LinearLayout) findViewById(R.id.commentLat);
        commentWidgetLat = (LinearLayout) findViewById(R.id.commentWidgetLat);
        padCourseCommentRv = (RecyclerView) findViewById(R.id.padCourseCommentRv);
        courseCommentPadLat = (LinearLayout) findViewById(R.id.courseCommentPadLat);
        videoControlView = (VideoControlView) findViewById(R.id.videoControlViewPad);
        commectNoDataIv = (ImageView) findViewById(R.id.commectNoDataIv);
        videoControlView.getVideo_titlelayout().setVisibility(View.GONE);
        nodePadLv = (ListView) findViewById(R.id.nodePadLv);
        courseProgressBar = (ZzHorizontalProgressBar) findViewById(R.id.courseProgressBar);
        courseProgressTv = (TextView) findViewById(R.id.courseProgressTv);
        tv_grade = (TextView) findViewById(R.id.tv_grade);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        courseLearnCountTv = (TextView) findViewById(R.id.courseLearnCountTv);
        courseDetailChannelPadTv = (TextView) findViewById(R.id.courseDetailChannelPadTv);
        courseDetailNamePadTv = (TextView) findViewById(R.id.courseDetailNamePadTv);
        courseDetailTeacherPadTv = (TextView) findViewById(R.id.courseDetailTeacherPadTv);
        courseDetailScorePadTv = (TextView) findViewById(R.id.courseDetailScorePadTv);
        courseDetailDescPadTv = (TextView) findViewById(R.id.courseDetailDescPadTv);
        padCoursePadLat = (LinearLayout) findViewById(R.id.padCoursePadLat);
        commentTotalCountPadLat = (TextView) findViewById(R.id.commentTotalCountPadLat);
        submitCommentRat = (RelativeLayout) findViewById(R.id.submitCommentRat);
        commentPadEt = (EditText) findViewById(R.id.commentPadEt);
        tvCourseNode = (TextView) this.findViewById(R.id.tv_course_node);
        commentLat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built in loadDatas, so this tap depends on loadDatas having
                // completed.
                commentCoursePopWindow.showAtLocation(commentLat, Gravity.BOTTOM, 0, 0);
            }
        });
        padCoursePadLat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Storage read and write permissions are requested on every tap; the download
                // starts only from the granted callback.
                XXPermissions.with(PadVideoDetailActivity.this)
                        .permission(Permission.READ_EXTERNAL_STORAGE)
                        .permission(Permission.WRITE_EXTERNAL_STORAGE)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                PadVideoDetailActivity.this.courseDown();
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                ToastUtils.showLongToast("你已拒绝文件管理权限，无法使用课程下载功能，如需开启，请前往手机设置界面打开文件管理权限");
                            }
                        });


            }
        });
        padVideoBackRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitCommentRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = commentPadEt.getText().toString();
                // Blocks empty comments before calling the presenter; the box is cleared only when
                // the server reports success.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast("评论内容不能为空");
                    return;
                }
                courseCommentPresenter.AddCourseComment(info.getCourseId(), content);
            }
        });

        commentAdapter = new PadCommentAdapter(this, commentBeanList);
        LinearLayoutManager linearLayoutManagerFirst = new LinearLayoutManager(this);
        padCourseCommentRv.setLayoutManager(linearLayoutManagerFirst);
        padCourseCommentRv.setAdapter(commentAdapter);

        courseCommentPresenter = new CourseCommentPresenter(this, this);

        // In landscape the fullscreen button toggles. In portrait it first forces landscape, then
        // applies the landscape panel weights directly and enters fullscreen, because the
        // configuration callback has not yet run.
        videoControlView.setFullScreenListener(new VideoControlView.FullscreenListener() {
            @Override
            public void setOnFullScreen() {
                if (isLandSpec) {
                    if (isFull) {
                        narrowScreen();
                    } else {
                        fullScreen();
                    }
                } else {
                    //横向
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) courseCommentPadLat.getLayoutParams();
                    LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams) commentWidgetLat.getLayoutParams();
                    param.weight = 2;
                    param1.weight = 0;
                    commentWidgetLat.setLayoutParams(param1);
                    courseCommentPadLat.setLayoutParams(param);
                    fullScreen();
                }

            }
        });

    }

    /**
     * Undoes fullScreen: shows the hidden panels, restores the player size saved there, clears the
     * window fullscreen flag and returns orientation control to the sensor. Calling it before any
     * fullScreen call would apply a width and height of 0.
     */
    public void narrowScreen() {
        isFull = false;
        courseCommentPadLat.setVisibility(View.VISIBLE);
        padVideoHeadRat.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = videoControlView.getLayoutParams();
        params.width = lastWidth;
        params.height = lastHeight;
        videoControlView.setLayoutParams(params);
        videoControlView.screen_status_img.setImageResource(R.mipmap.video_full_screen);
        //取消全屏设置
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Hides the detail panel and header, then stretches the player to the screen size read in
     * initViews, taken in landscape form because fullscreen always runs in landscape. The player's
     * previous layout size is saved first, because narrowScreen restores
     * exactly those values.
     */
    public void fullScreen() {
        isFull = true;
        courseCommentPadLat.setVisibility(View.GONE);
        padVideoHeadRat.setVisibility(View.GONE);
        ViewGroup.LayoutParams params = videoControlView.getLayoutParams();
        lastWidth = params.width;
        lastHeight = params.height;
        params.width = Math.max(displayWidth, displayHeight);
        params.height = Math.min(displayWidth, displayHeight);
        videoControlView.setLayoutParams(params);
        videoControlView.screen_status_img.setImageResource(R.mipmap.video_full_screen_exit);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (isFull) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }


    @Override
    protected void onDestroy() {
        // Balances the EventBus registration and stops playback. The timer is cancelled and purged
        // so no reminder message is posted after the activity is gone.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        commentCoursePopWindow.destroy();
        videoControlView.videoView.stopPlayback();
        if (timer != null){
            timer.cancel();
            timer.purge();
            timer = null;
        }
        if (mP4TimerTask != null){
            mP4TimerTask.cancel();
            mP4TimerTask = null;
        }
    }

}
