/*
 * Lists downloaded courses in rows that can be swiped to reveal a delete action. Each row shows
 * the cover, teacher, study progress, credit hours, a type badge and how many of the course's
 * files are on disk. That count comes from scanning the course's folder under
 * AppConstants.downrootPath and comparing it with the expected number of files. A full count
 * records the course in DownFinishCourseDao, and a partial one shows a downloading or paused
 * overlay from getDownLoadStatus, which reads MyApplication.downMap and fills it from DownFileDao
 * on a miss. isShow decides whether a row tap opens DownNodeActivity or toggles the row's
 * checkbox.
 */
package com.sytanix.hainan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sytanix.hainan.AppConstants;
import com.sytanix.hainan.MyApplication;
import com.sytanix.hainan.R;
import com.sytanix.hainan.activity.DownNodeActivity;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.NodeBean;
import com.sytanix.hainan.db.DownFileDao;
import com.sytanix.hainan.db.DownFinishCourseDao;
import com.sytanix.hainan.downmanager.DownFileInfo;
import com.sytanix.hainan.downmanager.DownManager;
import com.sytanix.hainan.utils.Filehelper;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.widget.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

public class Down_SwipeAdapter extends RecyclerView.Adapter<Down_SwipeAdapter.DownLoadHolder> {
    private Context mContext;
    private List<CourseInfo> mDatas = new ArrayList<>();
    /**
     * Applied to each row's SwipeMenuLayout during binding. setSwipeEnable rebinds all rows so a
     * change also reaches rows already on screen.
     */
    private boolean SwipeEnable = true;
    private boolean isShow = false;
    private CheckInterface checkInterface;
    /**
     * Records courses whose every expected file is on disk. onBindViewHolder writes it the first
     * time a row shows a full count.
     */
    private DownFinishCourseDao downFinishCourseDao;
    private DownFileDao downFileDao;


    /**
     * Receives the row position when that row's delete button is tapped. Removing the item and
     * notifying the adapter is left to the listener.
     */
    private onSwipeListener mOnSwipeListener;

    public Down_SwipeAdapter(Context mContext, List<CourseInfo> courseInfoList) {
        this.mContext = mContext;
        this.mDatas = courseInfoList;
        downFinishCourseDao = new DownFinishCourseDao();
        downFileDao = new DownFileDao();
    }

    @Override
    public DownLoadHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_download, parent, false);
        return new DownLoadHolder(view);
    }

    /**
     * The inflated item's root must be a SwipeMenuLayout, since each bind casts itemView to it.
     * The cast sets the non-iOS mode and the current swipe flag before any content is bound.
     */
    @Override
    public void onBindViewHolder(DownLoadHolder holder, final int position) {
        ((SwipeMenuLayout) holder.itemView).setIos(false).setSwipeEnable(SwipeEnable);
        final CourseInfo courseInfo = mDatas.get(position);
        holder.down_title.setText(courseInfo.getCourseName());
        holder.down_teacher.setText("讲师: " + courseInfo.getTeacherName());
        holder.down_progress.setText("学习进度:" + courseInfo.getBrowseScore());
        holder.down_credithour.setText(courseInfo.getCredit() + "学时");

        Glide.with(mContext).load(courseInfo.getCourseImg())
                .error(R.mipmap.video_no_img)
                .crossFade()
                .into(holder.down_image);


        //显示已下载几个 几个课件：已下载1/1，2/2
        int fileNum = 0;
        // The folder is the course name under downrootPath. When the course has an extension,
        // GetMp4Num counts files with that extension; otherwise GetNotTempNum is called with
        // "tmp".
        int nodeNum = 0;
        String downFilePath = AppConstants.downrootPath + "/" + courseInfo.getCourseName();
        String extensionName = courseInfo.getExtensionName();//课程的文件扩展名
        if (extensionName != null) {
            fileNum = Filehelper.getInstance().GetMp4Num(downFilePath, extensionName);
        } else {
            fileNum = Filehelper.getInstance().GetNotTempNum(downFilePath, "tmp");
        }

        // An Mp4 course expects one file and a JYAicc course one per node. Any other type keeps
        // nodeNum at 0, which hides the status overlay whatever fileNum is.
        if ("Mp4".equals(courseInfo.getCourseType())) {
            nodeNum = 1;
        } else if ("JYAicc".equals(courseInfo.getCourseType())) {
            nodeNum = courseInfo.getNodeList().size();
            Log.e("=============nodeNum", nodeNum + "  ");
        }


        // For example, 2 of 3 JYAicc nodes on disk gives "已下载: 2/3" and the overlay with a state
        // icon. 3 of 3 replaces the text with "下载完成" and hides the overlay.
        String fileNumDesc = fileNum + "/" + nodeNum;
        holder.down_fileNum.setText("已下载: " + fileNumDesc);

        // Runs on every bind before the branches, so downMap is filled from the DAO even for rows
        // that never show the result.
        int downloadStatus = getDownLoadStatus(courseInfo);
        if (fileNum == nodeNum && nodeNum != 0) {

            // The finished record is added only when none exists for this course id, so later
            // binds only read it.
            if (!downFinishCourseDao.findFinishCourse(courseInfo.getCourseId())) {

                downFinishCourseDao.addFinishCourse(courseInfo.getCourseId());


            }

            holder.down_fileNum.setText("下载完成");
            holder.down_state_bg.setVisibility(View.GONE);
            holder.down_state.setVisibility(View.GONE);
        } else if (fileNum != nodeNum && nodeNum != 0) {
            holder.down_state_bg.setVisibility(View.VISIBLE);
            holder.down_state.setVisibility(View.VISIBLE);
            LogUtils.e("下载状态" + downloadStatus);

            // Status 1 shows the downloading icon and 2 the paused icon; getDownLoadStatus returns
            // only those two values.
            if (downloadStatus == 1) {
                holder.down_state.setImageResource(R.mipmap.state_downing);
            } else if (downloadStatus == 2) {
                holder.down_state.setImageResource(R.mipmap.state_pause);
            }


        } else {
            holder.down_state_bg.setVisibility(View.GONE);
            holder.down_state.setVisibility(View.GONE);
        }


        // In this mode the checkbox mirrors CourseInfo.isChoosed. The click only reports the new
        // state through checkInterface, because this adapter never writes isChoosed itself.
        if (isShow) {
            holder.download_ck.setVisibility(View.VISIBLE);
            holder.download_ck.setChecked(courseInfo.isChoosed());
            holder.download_ck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkInterface != null) {
                        CheckBox checkBox = (CheckBox) v;
                        checkInterface.checkGroup(position, checkBox.isChecked());

                        LogUtils.e("check", position + "__" + checkBox.isChecked());
                    }
                }
            });
        } else {
            holder.download_ck.setVisibility(View.GONE);
        }

        // Hands the position captured at bind time to onDel. Nothing happens if no listener is
        // set.
        holder.download_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onDel(position);
                }
            }
        });

        // In normal mode a tap opens DownNodeActivity with the course under CourseListInfo. In
        // edit mode it flips the checkbox and reports the new value, but only when a
        // CheckInterface is set.
        holder.download_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isShow) {
                    Intent intent = new Intent(mContext, DownNodeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("CourseListInfo", courseInfo);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                } else {
                    if (checkInterface != null) {
                        boolean checked = !holder.download_ck.isChecked();

                        holder.download_ck.setChecked(checked);
                        checkInterface.checkGroup(position, checked);

                        LogUtils.e("download_content", position + "__" + checked);
                    }
                }
            }
        });


        // Mp4 gets an MP4 label on its own color, and JYAicc gets 精品 on the primary color. Other
        // types leave the badge unchanged.
        if ("Mp4".equals(courseInfo.getCourseType())) {
            holder.down_imagetype.setText("MP4");
            holder.down_imagetype.setBackgroundColor(mContext.getResources().getColor(R.color.course_typeMp4));
        } else if ("JYAicc".equals(courseInfo.getCourseType())) {
            holder.down_imagetype.setText("精品");
            holder.down_imagetype.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
        }
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public onSwipeListener getOnDelListener() {
        return mOnSwipeListener;
    }

    public void setOnDelListener(onSwipeListener mOnDelListener) {
        this.mOnSwipeListener = mOnDelListener;
    }

    /**
     * Stores the flag that each bind passes to the row's SwipeMenuLayout.
     */
    public void setSwipeEnable(boolean enable) {
        this.SwipeEnable = enable;

        notifyDataSetChanged();
    }

    /**
     * Switches edit mode, which controls checkbox visibility and what a row tap does, then rebinds
     * every row.
     */
    public void isShow(boolean b) {
        isShow = b;
        notifyDataSetChanged();
    }

    /**
     * 单选接口
     */
    public interface CheckInterface {
        /**
         * 组选框状态改变触发的事件
         *
         * @param isChecked 复选框是否选中
         */
        public void checkGroup(int position, boolean isChecked);
    }

    /**
     * Receives the position of the row whose delete button was tapped.
     */
    public interface onSwipeListener {
        void onDel(int pos);
    }

    public void setCheckInterface(CheckInterface checkInterface) {
        this.checkInterface = checkInterface;
    }

    /**
     * Looks up the row's views once for each inflated item. download_del receives the delete
     * click, and download_content receives the row tap.
     */
    class DownLoadHolder extends RecyclerView.ViewHolder {
        CheckBox download_ck;
        ImageView down_image;
        TextView down_title;
        TextView down_teacher;
        TextView down_progress;
        TextView down_credithour;
        TextView download_del;
        LinearLayout download_content;

        TextView down_fileNum;//已下载 ：1/2

        View down_state_bg;
        ImageView down_state;
        TextView down_imagetype;//mp4 或者 精品

        public DownLoadHolder(View itemView) {
            super(itemView);
            download_ck = itemView.findViewById(R.id.download_ck);
            down_image = itemView.findViewById(R.id.down_image);
            down_title = itemView.findViewById(R.id.down_title);
            down_teacher = itemView.findViewById(R.id.down_teacher);
            down_progress = itemView.findViewById(R.id.down_progress);
            down_credithour = itemView.findViewById(R.id.down_credithour);
            download_del = itemView.findViewById(R.id.download_del);
            download_content = itemView.findViewById(R.id.download_content);

            down_fileNum = itemView.findViewById(R.id.down_fileNum);//已下载 ：1/2
            down_state_bg = itemView.findViewById(R.id.down_state_bg);
            down_state = itemView.findViewById(R.id.down_state);
            down_imagetype = itemView.findViewById(R.id.download_imagetype);//mp4 或者 精品

        }
    }

    //1：下载中；2：暂停
    private int getDownLoadStatus(CourseInfo courseInfo) {
        // Waiting counts as downloading here. The method returns 2 for unknown course types and
        // for courses with no stored entry.
        if ("Mp4".equals(courseInfo.getCourseType())) {
            // An Mp4 course has a single file, keyed by the course name repeated twice. Its state
            // is mapped the same way as a JYAicc node's.
            DownFileInfo downFile = MyApplication.downMap.get(courseInfo.getCourseName() + courseInfo.getCourseName());
            if (downFile == null) {
                // On a miss, the DAO result is put into downMap under the same key, so later
                // lookups under this key can skip the DAO once an entry exists.
                downFile = downFileDao.findDownFileInfo(courseInfo.getCourseName() + courseInfo.getCourseName());
                MyApplication.downMap.put(courseInfo.getCourseName() + courseInfo.getCourseName(), downFile);
            }
            if (downFile == null) {
                return 2;
            }
            int mp4State = downFile.getState();
            return (mp4State == DownManager.STATE_DOWNLOADING || mp4State == DownManager.STATE_WAITING) ? 1 : 2;
        } else if ("JYAicc".equals(courseInfo.getCourseType())) {
            // A JYAicc course counts as downloading as soon as any node is downloading or waiting.
            // Each node is keyed by course name plus node id. The loop returns at the first active
            // node, so nodes after it are not loaded into downMap on that call.
            List<NodeBean> nodeBeanList = courseInfo.getNodeList();
            if (nodeBeanList != null) {
                for (int i = 0; i < nodeBeanList.size(); i++) {
                    NodeBean node = nodeBeanList.get(i);
                    DownFileInfo downFile = MyApplication.downMap.get(courseInfo.getCourseName() + node.getNodeId());
                    if (downFile == null) {
                        downFile = downFileDao.findDownFileInfo(courseInfo.getCourseName() + node.getNodeId());
                        MyApplication.downMap.put(courseInfo.getCourseName() + node.getNodeId(), downFile);
                    }
                    if (downFile != null) {
                        int state = downFile.getState();
                        if (state == DownManager.STATE_DOWNLOADING || state == DownManager.STATE_WAITING) {
                            return 1;
                        }
                    }
                }
            }

        }
        // Reached for types other than Mp4 and JYAicc, for a null node list, or when no node is
        // active.
        return 2;
    }

}
