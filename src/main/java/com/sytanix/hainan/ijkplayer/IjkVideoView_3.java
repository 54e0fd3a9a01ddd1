package com.sytanix.hainan.ijkplayer;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.util.HashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * STAND-IN for the video player view. The real player decodes and draws video in native code,
 * which this project does not have; this plain View runs the same calls and callbacks without
 * decoding or drawing any picture (it shows a black box).
 * <ul>
 * <li>setVideoURI keeps the URI and prepares it on a later turn of the main thread: the duration
 * is read with MediaMetadataRetriever, 0 when the source has none. A source the retriever cannot
 * open is reported through onError (MediaPlayer.MEDIA_ERROR_UNKNOWN, 0); when no error listener
 * takes it (none set, or it returns false), onCompletion follows, as with Android's VideoView.
 * The reading happens on the main thread, so a network source holds it until its header has
 * been read.</li>
 * <li>After preparing it calls onPrepared with an IMediaPlayer whose start() is this view's
 * start(), and starts playing if start() was called before.</li>
 * <li>While playing, the position advances with real time (SystemClock.uptimeMillis) from where
 * it was started or sought. When the duration is known, reaching it stops playing and calls
 * onCompletion; with an unknown duration (0) there is no end.</li>
 * <li>seekTo moves the position, before or after preparing; pause keeps the position; start on
 * a finished video plays it from 0 again; stopPlayback drops the URI and resets everything.</li>
 * <li>It never buffers, so the info listener is kept but never called.</li>
 * </ul>
 */
public class IjkVideoView_3 extends View {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private Uri uri;
    private boolean prepared;
    private boolean playing;
    private boolean targetPlaying;
    private int duration;
    /**
     * The position in ms when playing last started, or the position itself while not playing.
     */
    private int basePosition;
    private long startedAt;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;

    /**
     * The player as the listeners see it.
     */
    private final IMediaPlayer mediaPlayer = new IMediaPlayer() {
        @Override
        public void start() {
            IjkVideoView_3.this.start();
        }
    };

    private final Runnable prepareTask = new Runnable() {
        @Override
        public void run() {
            prepare();
        }
    };

    private final Runnable completionTask = new Runnable() {
        @Override
        public void run() {
            basePosition = duration;
            playing = false;
            targetPlaying = false;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mediaPlayer);
            }
        }
    };

    public IjkVideoView_3(Context context) {
        this(context, null);
    }

    public IjkVideoView_3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView_3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
    }

    public void setVideoURI(Uri uri) {
        reset();
        this.uri = uri;
        handler.post(prepareTask);
        requestLayout();
        invalidate();
    }

    private void prepare() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String scheme = uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                retriever.setDataSource(uri.toString(), new HashMap<String, String>());
            } else {
                retriever.setDataSource(getContext(), uri);
            }
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = value == null ? 0 : Integer.parseInt(value);
        } catch (RuntimeException e) {
            release(retriever);
            notifyError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        release(retriever);

        prepared = true;
        if (duration > 0 && basePosition > duration) {
            basePosition = duration;
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(mediaPlayer);
        }
        if (targetPlaying) {
            start();
        }
    }

    private void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            // Nothing is left to free once reading has ended.
        }
    }

    private void notifyError(int what, int extra) {
        playing = false;
        targetPlaying = false;
        boolean handled = onErrorListener != null && onErrorListener.onError(mediaPlayer, what, extra);
        if (!handled && onCompletionListener != null) {
            onCompletionListener.onCompletion(mediaPlayer);
        }
    }

    public void start() {
        targetPlaying = true;
        if (prepared && !playing) {
            if (duration > 0 && basePosition >= duration) {
                basePosition = 0;
            }
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    public void pause() {
        targetPlaying = false;
        if (playing) {
            basePosition = getCurrentPosition();
            playing = false;
            handler.removeCallbacks(completionTask);
        }
    }

    public void seekTo(int msec) {
        int position = Math.max(0, msec);
        if (prepared && duration > 0 && position > duration) {
            position = duration;
        }
        basePosition = position;
        if (playing) {
            startedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
    }

    public void stopPlayback() {
        reset();
        uri = null;
    }

    private void reset() {
        handler.removeCallbacks(prepareTask);
        handler.removeCallbacks(completionTask);
        prepared = false;
        playing = false;
        targetPlaying = false;
        duration = 0;
        basePosition = 0;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completionTask);
        if (duration > 0) {
            handler.postDelayed(completionTask, duration - basePosition);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * The duration in ms, 0 before preparing or when the source gives none.
     */
    public int getDuration() {
        return duration;
    }

    public int getCurrentPosition() {
        if (!playing) {
            return basePosition;
        }
        long position = basePosition + (SystemClock.uptimeMillis() - startedAt);
        if (duration > 0 && position > duration) {
            position = duration;
        }
        return (int) position;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener onInfoListener) {
        this.onInfoListener = onInfoListener;
    }
}
