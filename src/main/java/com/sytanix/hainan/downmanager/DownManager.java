/*
 * Runs file downloads through xUtils one at a time, keeping each DownFileInfo in step across three
 * places: the object itself, MyApplication.downMap and the database through DownFileDao. All three
 * are keyed by course name plus download name. download either marks an already present file as
 * finished or starts an HTTP request, whose callbacks update state, progress and sizes and refresh
 * any registered adapter. pause cancels the stored request handle, and the library reports this
 * through onCancelled, which sets the paused state. Adapters are registered through the setters
 * and may be null, in which case refreshes are skipped.
 */
package com.sytanix.hainan.downmanager;

import android.text.TextUtils;
import android.text.format.Formatter;

import com.sytanix.hainan.MyApplication;
import com.sytanix.hainan.adapter.DownNodeAdapter;
import com.sytanix.hainan.adapter.Down_SwipeAdapter;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.db.DownFileDao;
import com.sytanix.hainan.utils.Filehelper;
import com.sytanix.hainan.utils.LogUtils;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;
import org.xutils.x;

// 下载管理，串行下载

public class DownManager {
    // 状态
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_WAITING = 3;
    public static final int STATE_FINISH = 4;
    public static final int STATE_ERROR = 5;
    private DownNodeAdapter downNodeAdapter;
    private Down_SwipeAdapter downloadCourseAdapter;
    /**
     * A pool size of 1 queues requests so they run one at a time, and the second argument asks the
     * xUtils executor for first-in-first-out order.
     */
    private PriorityExecutor executor = new PriorityExecutor(1, true);
    private DownFileDao downFileDao;

    /**
     * Created eagerly when the class loads, so every caller of getInstance shares one DAO, one
     * executor and the same adapter references.
     */
    private static DownManager mInstance = new DownManager();

    public static DownManager getInstance() {
        return mInstance;
    }

    private DownManager() {
        downFileDao = new DownFileDao();
    }


    /**
     * Expects sdPath, downName, courseName and downloadUrl to be set, as the DownFileInfo
     * constructor does. For example, course "Math", downName "n7" and a URL whose extension
     * Filehelper reads as "mp4" give the file sdPath/n7.mp4 under the key "Mathn7".
     */
    public void download(final DownFileInfo downloadInfo) {
        // The state turns to downloading first so the list shows activity at once; it is
        // overwritten below if the file already exists.
        downloadInfo.setState(STATE_DOWNLOADING);
        if (getAdapter() != null) {
            downNodeAdapter.notifyDataSetChanged();
        }

        final String fileEx = Filehelper.getInstance().getExtensionName(downloadInfo.getDownloadUrl());
        String sdPath = downloadInfo.getSdPath() + "/" + downloadInfo.getDownName() + "." + fileEx;
        // A database row is added only when none exists for the key and a user name is set, so
        // repeated calls for the same key reuse the existing row.
        DownFileInfo info = downFileDao.findDownFileInfo(downloadInfo.getCourseName() + downloadInfo.getDownName());
        if (null == info) {
            //存储到数据库的逻辑
            if (!TextUtils.isEmpty(User.getInstance().getUserName())) {
                downFileDao.addDownFileInfo(User.getInstance().getUserName(), downloadInfo.getCourseName(), downloadInfo.getCourseName() + downloadInfo.getDownName(), downloadInfo);
            }
        }
        // An existing file at the target path skips the network: its size text becomes both the
        // current and the total length, and progress is set to 100.
        if (Filehelper.getInstance().fileIsExists(sdPath)) {
            // 文件已存在，直接标记为完成
            String size = Filehelper.getInstance().getFileOrFilesSize(sdPath);
            downloadInfo.setCurrentLength(size);
            downloadInfo.setSize(size);
            downloadInfo.setState(STATE_FINISH);
            downloadInfo.setProgress(100);
            downFileDao.updateDownFileInfo(downloadInfo.getCourseName() + downloadInfo.getDownName(), downloadInfo);
            MyApplication.downMap.put(downloadInfo.getCourseName() + downloadInfo.getDownName(), downloadInfo);
            if (getAdapter() != null) {
                downNodeAdapter.notifyDataSetChanged();
            }
        } else {
            // The entry goes into downMap before the request is queued, so the in-memory record
            // exists while it waits on the executor.
            MyApplication.downMap.put(downloadInfo.getCourseName() + downloadInfo.getDownName(), downloadInfo);
            RequestParams params = new RequestParams(downloadInfo.getDownloadUrl());


            params.setSaveFilePath(sdPath);
            params.setAutoRename(true);
            // Auto-resume lets a later download call continue a partly fetched file instead of
            // starting over, which is what makes a cancel followed by download act as resume.
            params.setAutoResume(true);
            params.setCancelFast(true);
            // Sets the xUtils progress update span to 600 ms, which limits how often onLoading and
            // its database write run.
            params.setLoadingUpdateMaxTimeSpan(600);
            // Routing every request through the shared one-thread executor is what makes the
            // downloads serial.
            params.setExecutor(executor);

            final Callback.Cancelable cancelable = x.http().get(params,
                    new Callback.ProgressCallback<File>() {

                        @Override
                        public void onSuccess(File result) {
                            downloadInfo.setState(STATE_FINISH);
                            // Copies the last total size text from onLoading into currentLength,
                            // because no new size is measured here.
                            downloadInfo.setCurrentLength(downloadInfo.getSize());
                            downloadInfo.setProgress(100);
                            MyApplication.downMap.put(downloadInfo.getCourseName() + downloadInfo.getDownName(), downloadInfo);
                            // The handle is dropped on finish, so a later pause finds nothing to
                            // cancel and a new download call can store a fresh handle.
                            MyApplication.downloadInfoMap.remove(downloadInfo.getCourseName() + downloadInfo.getDownName());
                            downFileDao.updateDownFileInfo(downloadInfo.getCourseName() + downloadInfo.getDownName(), downloadInfo);
                            if (getAdapter() != null) {
                                downNodeAdapter.notifyDataSetChanged();
                            }
                            // Only success refreshes the course list adapter; the other callbacks
                            // refresh just the node adapter.
                            if (downloadCourseAdapter != null) {

                                downloadCourseAdapter.notifyDataSetChanged();
                            }

                            LogUtils.e("onSuccess", downloadInfo.toString());

                            // 下载成功

                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            // 下载失败
                            downloadInfo.setState(STATE_ERROR);
                            // After an error the record is kept but the handle is removed, so a
                            // retry through download stores a new handle.
                            MyApplication.downMap.put(downloadInfo.getCourseName() + downloadInfo.getDownName(), downloadInfo);
                            MyApplication.downloadInfoMap.remove(downloadInfo.getCourseName() + downloadInfo.getDownName());
                            downFileDao.updateDownFileInfo(downloadInfo.getCourseName() + downloadInfo.getDownName(), downloadInfo);
                            if (getAdapter() != null) {
                                downNodeAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                            // 被手动中断下载
                            LogUtils.e("onCancelled", downloadInfo.toString());
                            // Cancellation is how a pause reaches this code, so the state becomes
                            // paused; pause itself removes the handle, not this callback.
                            downloadInfo.setState(STATE_PAUSE);
                            MyApplication.downMap.put(downloadInfo.getCourseName() + downloadInfo.getDownName(), downloadInfo);
                            downFileDao.updateDownFileInfo(downloadInfo.getCourseName() + downloadInfo.getDownName(), downloadInfo);
                            if (getAdapter() != null) {
                                downNodeAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isDownloading) {
                            // 暂停是通过手动取消下载实现的，这里只更新进度
                            downloadInfo.setState(STATE_DOWNLOADING);
                            // Percent from byte counts in float arithmetic: current 512 of total
                            // 2048 gives 25.0, truncated to 25.
                            downloadInfo.setProgress((int) (current * 100.0F / total));
                            // Sizes are stored as locale-formatted text for display, not as byte
                            // counts.
                            String currentText = Formatter.formatFileSize(MyApplication.getContext(), current);
                            String totalText = Formatter.formatFileSize(MyApplication.getContext(), total);
                            downloadInfo.setCurrentLength(currentText);
                            downloadInfo.setSize(totalText);

                            MyApplication.downMap.put(downloadInfo.getCourseName() + downloadInfo.getDownName(), downloadInfo);
                            // Every progress tick also writes the record to the database, so the
                            // stored row follows the latest tick.
                            downFileDao.updateDownFileInfo(downloadInfo.getCourseName() + downloadInfo.getDownName(), downloadInfo);
                            if (getAdapter() != null) {
                                downNodeAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onWaiting() {
                            // 等待中
                        }

                        @Override
                        public void onStarted() {
                            // 开始下载
                        }

                        @Override
                        public void onFinished() {
                            // 下载结束，不管是正常下载结束，还是下载出错，或者是暂停，都会走这个回调方法
                        }
                    });
            // Only the first handle per key is kept until that request fails, finishes or is
            // paused, so a second call before then leaves pause cancelling the older request.
            if (!MyApplication.downloadInfoMap.containsKey(downloadInfo.getCourseName() + downloadInfo.getDownName())) {
                MyApplication.downloadInfoMap.put(downloadInfo.getCourseName() + downloadInfo.getDownName(), cancelable);
                LogUtils.e("downloadInfoMap", "put==" + downloadInfo.getCourseName() + downloadInfo.getDownName());
            }
        }
    }


    // 暂停下载
    public void pause(DownFileInfo downloadInfo) {
        // Looks up the handle by the same course-plus-download-name key; when none is stored, as
        // after a finish, an error or a second pause, the call only logs.
        Callback.Cancelable cancelable = MyApplication.downloadInfoMap.get(downloadInfo.getCourseName() + downloadInfo.getDownName());
        LogUtils.e("pause", downloadInfo.getCourseName() + downloadInfo.getDownName());
        if (cancelable != null) {
            // Cancelling makes xUtils call onCancelled, which saves the paused state, and removing
            // the key lets the next download call store its new handle.
            cancelable.cancel();
            MyApplication.downloadInfoMap.remove(downloadInfo.getCourseName() + downloadInfo.getDownName());
        }
        LogUtils.e("downloadInfoMap", "remove==下载数" + MyApplication.downloadInfoMap.size());
    }

    /**
     * The singleton keeps this adapter until it is replaced; passing null stops node list
     * refreshes.
     */
    public void setAdapter(DownNodeAdapter downNodeAdapter) {
        this.downNodeAdapter = downNodeAdapter;
    }

    public DownNodeAdapter getAdapter() {
        return downNodeAdapter;
    }

    /**
     * Only onSuccess refreshes this adapter.
     */
    public void setDownCourseAdapter(Down_SwipeAdapter downloadCourseAdapter) {
        this.downloadCourseAdapter = downloadCourseAdapter;
    }

    public Down_SwipeAdapter getDownCourseAdapter() {
        return downloadCourseAdapter;
    }


}
