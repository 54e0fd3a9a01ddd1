/*
 * Wraps an IjkVideoView_3 player in a control overlay with play and pause buttons, a seek bar,
 * elapsed and total time labels, a buffering spinner, a back button and a screen-mode button. The
 * layout is built in onFinishInflate, and the view then listens to the player, seek bar, clicks
 * and the controller's slide animation. A host supplies the course, presenter and video type
 * through setUpdateSigleTime, then calls start with a URL. onPrepared sizes the seek bar in
 * milliseconds and starts a one-second Timer whose ticks reach the UI through videoHandler.
 * Progress changes update the elapsed label and, for some video types, upload the position at
 * whole minutes.
 */
package com.sytanix.hainan.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sytanix.hainan.ChnnelCallBack;
import com.sytanix.hainan.MyApplication;
import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.PlayVideoActivity;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.NodeBean;
import com.sytanix.hainan.ijkplayer.IjkVideoView_3;
import com.sytanix.hainan.present.PlayVideoPresenter;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoControlView extends FrameLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, Animator.AnimatorListener, IMediaPlayer.OnInfoListener {

    /**
     * Consulted only on tablets when the screen-mode button is tapped; phones rotate the activity
     * instead, and a null listener makes the tap do nothing.
     */
    public FullscreenListener fullscreenListener;
    private LinearLayout video_titlelayout;

    public IjkVideoView_3 videoView;
    public LinearLayout videoPauseBtn;
    public ImageView videoPlayImg;
    public ProgressBar progressBar;
    private TextView videoCurTimeText, videoTotalTimeText;
    public SeekBar videoSeekBar;
    private ImageView videoPauseImg;
    private FrameLayout viewBox;
    private Context context;
    private LinearLayout videoControllerLayout;
    private LinearLayout screenSwitchBtn;
    public ImageView screen_status_img;
    private LinearLayout videoControl_back;
    public TextView videoControl_title;
    /**
     * Message code for the periodic seek-bar refresh; must differ from MP4_VIDEO_REMINDER because
     * both share videoHandler.
     */
    private final int UPDATE_VIDEO_SEEKBAR = 1000;
    private final int MP4_VIDEO_REMINDER = 2000;
    private PlayVideoPresenter presenter = null;
    private String videoType = "";
    private String videoName,videoID;
    /**
     * Total length in milliseconds from the last prepare. It stays 0 until the first onPrepared,
     * and onAttachedToWindow relies on that to decide whether to restart the timer.
     */
    private int duration;
    private Timer timer = null;
    /**
     * True while the controller bar is on screen. It flips only in onAnimationEnd, so it reflects
     * the finished slide, not one in progress.
     */
    private boolean videoControllerShow = true;
    /**
     * Set while a show or hide slide is running, so extra taps on viewBox are ignored until
     * onAnimationEnd clears it.
     */
    private boolean animation = false;
    private NodeBean node;
    private ChnnelCallBack.VideoCompelteInterface videoCompelteInterface;
    public void setVideoCompelteListener(ChnnelCallBack.VideoCompelteInterface videoCompelteInterface) {
        this.videoCompelteInterface = videoCompelteInterface;
    }

    public VideoControlView(Context context) {
        this(context, null);
    }

    public VideoControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * The pause button is disabled until onPrepared re-enables it, so it cannot toggle a player
     * that has no media loaded yet.
     */
    public void start(final String url) {
        Log.e("VideoControlView", url);
        videoPauseBtn.setEnabled(false);
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();

    }



    public void setFullScreen() {
        screen_status_img.setImageResource(R.mipmap.video_full_screen_exit);
        // The new params are RelativeLayout.LayoutParams, so this view is expected to sit inside a
        // RelativeLayout.
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        videoView.requestLayout();
    }

    /**
     * height is in pixels and becomes the fixed layout height; the width always matches the
     * parent.
     */
    public void setNormalScreen(int height) {
        screen_status_img.setImageResource(R.mipmap.video_full_screen);
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
        videoView.requestLayout();
    }

    public LinearLayout getVideo_titlelayout() {
        return video_titlelayout;
    }

    public void setVideo_titlelayout(LinearLayout video_titlelayout) {
        this.video_titlelayout = video_titlelayout;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    /**
     * Read in onProgressChanged for the course id when uploading a time node; it must be set
     * before Mp4 or JYScorm progress arrives.
     */
    CourseInfo info;

    /**
     * Stores what onProgressChanged needs: presenter and info are dereferenced only when videoType
     * is Mp4 or JYScorm. Until this is called, videoType is empty, so no upload happens.
     */
    public void setUpdateSigleTime(CourseInfo info, PlayVideoPresenter presenter, String videoType, String videoName,String videoID,NodeBean node) {
        this.presenter = presenter;
        this.info = info;
        this.videoType = videoType;
        this.videoName = videoName;
        this.videoID = videoID;
        this.node = node;

    }

    /**
     * Inflates with a null root and adds the result as the only child, so every widget field is
     * set only after XML inflation. A view built purely in code never has these fields set.
     */
    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_video_control_, null);
        viewBox = (FrameLayout) view.findViewById(R.id.viewBox);
        videoView = (IjkVideoView_3) view.findViewById(R.id.videoView);
        videoPauseBtn = (LinearLayout) view.findViewById(R.id.videoPauseBtn);
        screenSwitchBtn = (LinearLayout) view.findViewById(R.id.screen_status_btn);
        screen_status_img = (ImageView) view.findViewById(R.id.screen_status_img);
        videoControllerLayout = (LinearLayout) view.findViewById(R.id.videoControllerLayout);
        videoCurTimeText = (TextView) view.findViewById(R.id.videoCurTime);
        videoTotalTimeText = (TextView) view.findViewById(R.id.videoTotalTime);
        videoSeekBar = (SeekBar) view.findViewById(R.id.videoSeekBar);
        videoPlayImg = (ImageView) view.findViewById(R.id.videoPlayImg);
        videoPlayImg.setVisibility(GONE);
        videoPauseImg = (ImageView) view.findViewById(R.id.videoPauseImg);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        videoControl_back = (LinearLayout) view.findViewById(R.id.videoControl_back);
        videoControl_title = (TextView) view.findViewById(R.id.videoControl_title);
        video_titlelayout = (LinearLayout) view.findViewById(R.id.video_titlelayout);
        videoControl_back.setOnClickListener(this);
        videoPauseBtn.setOnClickListener(this);
        videoSeekBar.setOnSeekBarChangeListener(this);
        videoPauseBtn.setOnClickListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        screenSwitchBtn.setOnClickListener(this);
        videoPlayImg.setOnClickListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnInfoListener(this);
        viewBox.setOnClickListener(this);
        addView(view);

    }

    //装载完成后
    @Override
    public void onPrepared(IMediaPlayer player) {
        // getDuration is in milliseconds and becomes the seek-bar maximum, so seek-bar progress,
        // the time labels and seekTo all share that unit.
        duration = videoView.getDuration();
        int[] minuteAndSecond = getMinuteAndSecond(duration);
        videoTotalTimeText.setText(String.format("%02d:%02d", minuteAndSecond[0], minuteAndSecond[1]));
        videoSeekBar.setMax(duration);
        progressBar.setVisibility(GONE);
        player.start();
        videoPauseBtn.setEnabled(true);
        videoPauseImg.setImageResource(R.mipmap.video_pause);
        // The timer ticks every second while the view is attached. Later prepares reuse the
        // running timer.
        startProgressTimer();
    }

    /**
     * The null check makes repeated calls harmless. A new Timer and TimerTask are needed after
     * each cancel, because a cancelled Timer cannot take new tasks and a TimerTask cannot be
     * scheduled twice.
     */
    private void startProgressTimer() {
        if (timer == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, so it only posts a message; the widgets are
                    // touched later in handleMessage on the handler's thread.
                    videoHandler.sendEmptyMessage(UPDATE_VIDEO_SEEKBAR);
                }
            };
            timer.schedule(timerTask, 0, 1000);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // duration is positive only after a prepare, so reattaching a view that has already played
        // resumes the ticks, while a fresh view waits for onPrepared.
        if (duration > 0) {
            startProgressTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Drops ticks already queued before the cancel, so no seek-bar update runs after
        // detachment.
        videoHandler.removeMessages(UPDATE_VIDEO_SEEKBAR);
        super.onDetachedFromWindow();
    }

    public void seekTo(int msec) {
        videoView.seekTo(msec);
    }

    //播放完成回调
    @Override
    public void onCompletion(IMediaPlayer player) {
        videoPauseImg.setImageResource(R.mipmap.video_play);
        videoPlayImg.setVisibility(VISIBLE);
        // Fires the host callback after showing the play overlay.
        videoCompelteInterface.VideoCompelteListener();
    }

    private TimerTask mP4timerTask = new TimerTask() {
        @Override
        public void run() {
            videoHandler.sendEmptyMessage(MP4_VIDEO_REMINDER);
        }
    };

    /**
     * The seek-bar task, made anew by startProgressTimer each time the timer starts.
     */
    private TimerTask timerTask;

    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread that creates
     * this view. Both timer tasks post here to move their work onto that thread.
     */
    private Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_VIDEO_SEEKBAR:
                    if (videoView.isPlaying()) {
                        // Updating only while playing keeps the bar still during pauses, including
                        // while the user drags it, since onStartTrackingTouch pauses playback.
                        videoSeekBar.setProgress(videoView.getCurrentPosition());
                    }
                    break;
                case MP4_VIDEO_REMINDER:
                    if (videoView.isPlaying()) {
                        LogUtils.e("MP4_提示");
                        // Clicking the pause button while playing takes its pause branch, so the
                        // video stops before the dialog appears.
                        videoPauseBtn.performClick();
                        final AlertDialog dialog = new AlertDialog.Builder(MyApplication.getContext()).create();
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                        Window window = dialog.getWindow();
                        window.setContentView(R.layout.dialog_playnextnode);
                        final Button btn_confim = (Button) window.findViewById(R.id.btn_confim);
                        final TextView dialog_content = (TextView) window.findViewById(R.id.dialog_content);
                        dialog_content.setText("继续播放");
                        btn_confim.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // Clicking the play overlay resumes playback and restores the
                                // icons through the videoPlayImg branch of onClick.
                                videoPlayImg.performClick();
                            }
                        });
                    }
            }
        }
    };

    /**
     * Splits milliseconds into hour, minute and second. Example: 3725000 ms gives 3725 s, then 62
     * minutes and 5 seconds, then 1 hour and 2 minutes, so the result is [1, 2, 5]. Input under
     * 1000 gives [0, 0, 0].
     */
    private int[] getMinuteAndSecondAndHour(int duration) {
        int hour = 0;
        int minute = 0;
        int second = ((int) Math.floor(duration / 1000));//秒数
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }

        int[] hourMinuteSecond = new int[3];
        hourMinuteSecond[0] = hour;
        hourMinuteSecond[1] = minute;
        hourMinuteSecond[2] = second;
        return hourMinuteSecond;
    }

    /**
     * Minutes are not wrapped into hours, so the labels can exceed 59. Example: 3725000 ms gives
     * 3725 s and [62, 5], shown as 62:05.
     */
    private int[] getMinuteAndSecond(int duration) {
        duration = duration / 1000;
        int[] minuteAndSecond = new int[2];
        minuteAndSecond[0] = duration / 60;
        minuteAndSecond[1] = duration % 60;
        return minuteAndSecond;
    }

    public void startNextVideo() {
        // Reuses the play overlay's click path so the icons are updated the same way as a manual
        // resume.
        videoPlayImg.performClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // In portrait the context is cast to PlayVideoActivity and finished. In landscape the
            // tap only rotates back to portrait, so the first back from full screen does not leave
            // the screen.
            case R.id.videoControl_back:
                //返回
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    ((PlayVideoActivity) context).finish();


                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    //如果是横屏，设置竖屏
                    Activity activity = (Activity) context;
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case R.id.videoPauseBtn:
                //暂停
                if (videoView.isPlaying()) {
                    videoView.pause();
                    videoPauseImg.setImageResource(R.mipmap.video_play);
                    videoPlayImg.setVisibility(VISIBLE);


                } else {
                    videoView.start();
                    videoPauseImg.setImageResource(R.mipmap.video_pause);
                    videoPlayImg.setVisibility(INVISIBLE);
                }
                break;
            case R.id.videoPlayImg:
                //恢复播放
                videoView.start();
                videoPlayImg.setVisibility(INVISIBLE);
                videoPauseImg.setImageResource(R.mipmap.video_pause);

                break;
            case R.id.screen_status_btn:
                //全屏，手机直接横向，平板上为全屏
                orientation = getResources().getConfiguration().orientation;
                // Tablets delegate to fullscreenListener and do not rotate. Phones toggle the
                // requested orientation, and any other orientation value does nothing.
                if (Utils.isPad(context)) {
                    if (fullscreenListener != null) {
                        fullscreenListener.setOnFullScreen();
                    }
                } else {
                    //手机上直接全屏
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        //如果是竖屏，设置横屏
                        Activity activity = (Activity) context;
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        //如果是横屏，设置竖屏
                        Activity activity = (Activity) context;
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
                break;
            case R.id.viewBox:
                // The controller slides by its own height: down to hide it, up to show it.
                // Starting from the current y means a second slide returns it to where it began.
                float y = videoControllerLayout.getY();
                // The inner check at the show branch repeats this guard, so a slide never starts
                // while another is running.
                if (!animation) {
                    if (videoControllerShow) {
                        animation = true;
                        ObjectAnimator animator = ObjectAnimator.ofFloat(videoControllerLayout, "y", y, y + videoControllerLayout.getHeight());
                        animator.setDuration(200);
                        animator.start();
                        animator.addListener(this);
                    } else {
                        if (!animation) {
                            animation = true;
                            ObjectAnimator animator = ObjectAnimator.ofFloat(videoControllerLayout, "y", y, y - videoControllerLayout.getHeight());
                            animator.setDuration(200);
                            animator.start();
                            animator.addListener(this);
                        }
                    }
                }
                break;
        }
    }

    public void setFullScreenListener(FullscreenListener fullscreenListener) {
        this.fullscreenListener = fullscreenListener;
    }

    public interface FullscreenListener {
        void setOnFullScreen();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Called both for the timer's setProgress and for user drags, so the elapsed label follows
        // the thumb while dragging.
        int[] minuteAndSecond = getMinuteAndSecond(progress);
        videoCurTimeText.setText(String.format("%02d:%02d", minuteAndSecond[0], minuteAndSecond[1]));

        int[] time = getMinuteAndSecondAndHour(progress);

        if (videoType == null) {
            return;
        } else {
            if (videoType.equals("Mp4") || videoType.equals("JYScorm")) {
                // Uploads only when the seconds part is zero, which happens near each whole
                // minute. Example: progress 3720400 ms gives [1, 2, 0] and the node "010200",
                // while 3725000 ms gives a seconds part of 5 and is skipped. With one-second
                // ticks, a minute mark may be hit once, more than once, or not at all.
                if (time[2] == 0) {
                    // 上传视频的节点时间
                    String newformat = String.format("%02d%02d%02d", time[0], time[1], time[2]);
                    presenter.uploadTimeNode(newformat, info.getCourseId(), videoView.getCurrentPosition());

                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        videoView.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is in milliseconds because the max was set from getDuration, so it can be
        // passed straight to seekTo. Playback always resumes after a drag, even if the video was
        // paused before.
        videoView.seekTo(videoSeekBar.getProgress());
        videoView.start();
        videoPlayImg.setVisibility(INVISIBLE);
        videoPauseImg.setImageResource(R.mipmap.video_pause);

    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    //动画播放完成
    @Override
    public void onAnimationEnd(Animator animator) {
        // Clears the guard and records the new controller state. The title bar then shows only
        // when the controller is visible on a phone; on tablets it is always hidden.
        animation = false;
        videoControllerShow = !videoControllerShow;
        if (videoControllerShow && !Utils.isPad(context)) {
            video_titlelayout.setVisibility(VISIBLE);
        } else {
            video_titlelayout.setVisibility(GONE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // Buffering start and end toggle the spinner. Every case returns false, including the ones
        // that do nothing.
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                LogUtils.e("onInfo", "BUFFERING_START");
                progressBar.setVisibility(VISIBLE);
                return false;

            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                LogUtils.e("onInfo", "BUFFERING_end");
                progressBar.setVisibility(GONE);
                return false;
            case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:

                return false;
            case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:

                return false;
            case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                return false;

            default:
                return false;
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Shows a short toast and returns true to report the error as handled to the player.
        Toast.makeText(context, "播放出错", Toast.LENGTH_SHORT).show();
        return true;
    }
}
