/*
 * Binds one course's download entries to rows that show a title, the current and total size, a
 * percent label, a progress bar and a start/pause button. Each bind layers three sources in order.
 * The list item's own fields come first, then the live entry in MyApplication.downMap keyed by
 * course name plus download name, then the file on disk. If the file exists, it overrides both
 * with 100% and its real size. The button moves an entry between downloading and paused through
 * DownManager and writes the new state back to downMap. A row tap plays the file only once it
 * exists.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytanix.hainan.MyApplication;
import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.DownNodeActivity;
import com.sytanix.hainan.activity.PadVideoDetailActivity;
import com.sytanix.hainan.activity.PlayVideoActivity;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.db.DownCourseIndoDao;
import com.sytanix.hainan.db.DownFileDao;
import com.sytanix.hainan.downmanager.DownFileInfo;
import com.sytanix.hainan.downmanager.DownManager;
import com.sytanix.hainan.utils.Filehelper;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DownNodeAdapter extends RecyclerView.Adapter<DownNodeAdapter.DownNoadHolder> {
    private Context mContext;
    /**
     * Replaced by the list passed to the constructor, which is held by reference, so changes made
     * to that list reach the rows after a notify call.
     */
    private List<DownFileInfo> mDatas = new ArrayList<>();
    private DownCourseIndoDao downCourseIndoDao;
    private DownFileDao downFileDao;
    /**
     * Only its course id is read, to reload the stored CourseInfo from downCourseIndoDao when a
     * row is tapped.
     */
    private CourseInfo courseInfo;

    public DownNodeAdapter(Context mContext, CourseInfo courseInfo, List<DownFileInfo> datas, DownFileDao downFileDao, DownCourseIndoDao downCourseIndoDao) {
        this.mContext = mContext;
        this.mDatas = datas;
        this.courseInfo = courseInfo;
        this.downFileDao = downFileDao;
        this.downCourseIndoDao = downCourseIndoDao;
    }

    @Override
    public DownNoadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_downnoad_adapter, parent, false);
        return new DownNoadHolder(view);
    }

    /**
     * The order of the steps decides what shows. For example, an entry at 40% in downMap whose
     * file already exists still ends up at 100% with a disabled finish button, because the disk
     * check runs last and overwrites the live values.
     */
    @Override
    public void onBindViewHolder(DownNoadHolder holder, final int position) {
        final DownFileInfo downInfo = mDatas.get(position);

        holder.downnode_title.setText(downInfo.getNodeName());
        holder.downnode_currentsize.setText(downInfo.getCurrentLength());
        holder.downnode_totalsize.setText(downInfo.getSize());
        holder.downnode_progress.setText("" + downInfo.getProgress());

        // The key is the course name joined to the download name with no separator. The button
        // handler uses the same key when it stores a changed state.
        DownFileInfo downFileInfo = MyApplication.downMap.get(downInfo.getCourseName() + downInfo.getDownName());
        if (downFileInfo != null) {
            final int state = downFileInfo.getState();
            int progress = downFileInfo.getProgress();
            holder.downnode_progressbar.setProgress(progress);
            holder.downnode_progress.setText(progress + "%");
            holder.downnode_currentsize.setText(downFileInfo.getCurrentLength());
            holder.downnode_totalsize.setText(downFileInfo.getSize());

            // The three checks are separate ifs on one state value, so at most one matches. Any
            // other state leaves the button image and enabled flag as the recycled holder last had
            // them, unless the disk check below sets them.
            if (state == DownManager.STATE_DOWNLOADING) {
                holder.downnode_bt.setImageResource(R.mipmap.download_pause);
                holder.downnode_bt.setEnabled(true);
            }
            //暂停或等待
            if (state == DownManager.STATE_PAUSE || state == DownManager.STATE_WAITING) {
                holder.downnode_bt.setImageResource(R.mipmap.download_start);
                holder.downnode_bt.setEnabled(true);
            }

            if (state == DownManager.STATE_FINISH) {
                holder.downnode_bt.setImageResource(R.mipmap.downlaod_finish);
                holder.downnode_bt.setEnabled(false);
                // A finished entry makes the activity hide its all-start controls. The cast throws
                // ClassCastException unless the adapter was built with a DownNodeActivity as its
                // context.
                DownNodeActivity downNodeActivity = (DownNodeActivity) mContext;
                downNodeActivity.hideAllStartLayout();
            }
        } else {
            // With no live entry, the row shows as idle at zero with a start button that can be
            // pressed.
            holder.downnode_progressbar.setProgress(0);
            holder.downnode_progress.setText("0%");
            holder.downnode_currentsize.setText("0M");
            holder.downnode_totalsize.setText("0M");
            holder.downnode_bt.setImageResource(R.mipmap.download_start);
            holder.downnode_bt.setEnabled(true);
        }

        // The path is built as the downloader and the item click below build it: the download
        // name and the URL's extension.
        String extensionName = Filehelper.getInstance().getExtensionName(downInfo.getDownloadUrl());
        String filePath = downInfo.getSdPath() + "/" + downInfo.getDownName() + "." + extensionName;
        LogUtils.e("filePath", filePath);
        // The existence check and the size lookup both run on every bind of the row.
        boolean fileIsExists = Filehelper.getInstance().fileIsExists(filePath);
        String fileSize = Filehelper.getInstance().getFileOrFilesSize(filePath);
        if (fileIsExists) {
            holder.downnode_progress.setText("100%");
            holder.downnode_progressbar.setProgress(100);
            holder.downnode_currentsize.setText(fileSize);
            holder.downnode_totalsize.setText(fileSize);
            holder.downnode_bt.setImageResource(R.mipmap.downlaod_finish);
            holder.downnode_bt.setEnabled(false);
        }

        // The handler reads the item again at click time using the bound position. It prefers the
        // downMap entry, so the toggle acts on the live state rather than on the list's copy.
        holder.downnode_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownFileInfo downInfo = mDatas.get(position);
                DownFileInfo downFile = MyApplication.downMap.get(downInfo.getCourseName() + downInfo.getDownName());
                if (downFile != null) {
                    downInfo = downFile;
                }
                //点击暂停
                if (downInfo.getState() == DownManager.STATE_DOWNLOADING || downInfo.getState() == DownManager.STATE_WAITING) {
                    LogUtils.e("下载", "pause");
                    downInfo.setState(DownManager.STATE_PAUSE);
                    MyApplication.downMap.put(downInfo.getCourseName() + downInfo.getDownName(), downInfo);
                    DownManager.getInstance().pause(downInfo);
                    ((DownNodeActivity) mContext).updateAllStart("");
                }
                //点击下载
                else if (downInfo.getState() == DownManager.STATE_PAUSE) {
                    LogUtils.e("下载", "start");
                    downInfo.setState(DownManager.STATE_DOWNLOADING);
                    MyApplication.downMap.put(downInfo.getCourseName() + downInfo.getDownName(), downInfo);
                    DownManager.getInstance().download(downInfo);
                    ((DownNodeActivity) mContext).updateAllStart("全部暂停");
                }
            }
        });

        // Playback starts only if the file is already on disk; otherwise the tap is ignored. The
        // CourseInfo passed on is reloaded from the DAO by course id, not the one given to the
        // constructor.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DownFileInfo downFileInfo = mDatas.get(position);

                LogUtils.e("播放", position + "downInfo" + downInfo.getDownName() + "DownFile1" + downFileInfo.getDownName());
                String extensionName = Filehelper.getInstance().getExtensionName(downFileInfo.getDownloadUrl());
                String filePath = downFileInfo.getSdPath() + "/" + downFileInfo.getDownName() + "." + extensionName;
                CourseInfo courseInfo = downCourseIndoDao.findCourseInfo(DownNodeAdapter.this.courseInfo.getCourseId());
                if (Filehelper.getInstance().fileIsExists(filePath)) {
                    Intent intent;
                    // Tablets open PadVideoDetailActivity and other devices open
                    // PlayVideoActivity. Both get the course under "info", the row position under
                    // NODEPOSITION, and IS_DOWN set to true.
                    if (Utils.isPad(mContext)) {
                        intent = new Intent(MyApplication.getContext(), PadVideoDetailActivity.class);
                    } else {
                        intent = new Intent(MyApplication.getContext(), PlayVideoActivity.class);
                    }

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", courseInfo);
                    intent.putExtra("NODEPOSITION", position);
                    intent.putExtra("IS_DOWN", true);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Looks up the row's views once for each inflated item, so binding does not search the layout
     * again.
     */
    class DownNoadHolder extends RecyclerView.ViewHolder {
        TextView downnode_title;
        TextView downnode_currentsize;
        TextView downnode_totalsize;
        TextView downnode_progress;
        ImageView downnode_bt;
        ProgressBar downnode_progressbar;

        public DownNoadHolder(View itemView) {
            super(itemView);
            downnode_bt = itemView.findViewById(R.id.downnode_bt);
            downnode_title = itemView.findViewById(R.id.downnode_title);
            downnode_currentsize = itemView.findViewById(R.id.downnode_currentsize);
            downnode_totalsize = itemView.findViewById(R.id.downnode_totalsize);
            downnode_progress = itemView.findViewById(R.id.downnode_progress);
            downnode_progressbar = itemView.findViewById(R.id.downnode_progressbar);
        }
    }
}
