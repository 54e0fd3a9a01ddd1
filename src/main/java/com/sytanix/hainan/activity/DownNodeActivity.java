/*
 * Lists the download nodes of one course, taken from the intent, and starts or pauses them through
 * the DownManager singleton. initdata loads the node records for the course id from the database.
 * It then works out an overall status by looking up each node's live DownFileInfo in
 * MyApplication.downMap, under the key course name plus download name, and sets the
 * start/pause-all label and its visibility from that status. The label text is itself the toggle
 * state: a tap on "全部开始" downloads every node and a tap on "全部暂停" pauses every node.
 * updateAllStart and hideAllStartLayout are public ways to refresh the label and its visibility.
 */
package com.sytanix.hainan.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.minovio.base.BaseActivity;
import com.sytanix.hainan.MyApplication;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.DownNodeAdapter;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.db.DownCourseIndoDao;
import com.sytanix.hainan.db.DownFileDao;
import com.sytanix.hainan.db.DownFinishCourseDao;
import com.sytanix.hainan.downmanager.DownFileInfo;
import com.sytanix.hainan.downmanager.DownManager;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载课程节点
 */
public class DownNodeActivity extends BaseActivity {
	private DownCourseIndoDao downCourseIndoDao;
	private DownFinishCourseDao downFinishCourseDao;
	private DownFileDao downFileDao;
	private DownNodeAdapter downnodeAdapter;
	private ImageView back;

	private TextView downnode_allstart;
	private List<DownFileInfo> downList = new ArrayList<>();
	private CourseInfo downCourseInfo;
	private RecyclerView downNoderecycleView;
	private boolean allDown = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_downnode);
		initView();
		initdata();
	}

	private void initView() {
		back = (ImageView)findViewById(R.id.downnoad_back);
		downNoderecycleView = (RecyclerView)findViewById(R.id.downNode_recycleview);
		downnode_allstart = (TextView)findViewById(R.id.downnode_all);

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		downnode_allstart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only these two exact label texts do anything, so any other text makes the tap a
				// no-op. For each node, the entry in downMap replaces the database record when one
				// exists. Without one, the database record is passed as it is.
				if("全部开始".equals(downnode_allstart.getText().toString())){
					downnode_allstart.setText("全部暂停");
					for (int i=0;i<downList.size();i++){
						DownFileInfo downFileInfo = downList.get(i);
						DownFileInfo mapInfo = MyApplication.downMap.get(downFileInfo.getCourseName() + downFileInfo.getDownName());
						if(mapInfo != null){
							downFileInfo = mapInfo;
						}
						DownManager.getInstance().download(downFileInfo);
					}
				}else if("全部暂停".equals(downnode_allstart.getText().toString())){
					downnode_allstart.setText("全部开始");
					for (int i=0;i<downList.size();i++){
						DownFileInfo downFileInfo = downList.get(i);
						DownFileInfo mapInfo = MyApplication.downMap.get(downFileInfo.getCourseName() + downFileInfo.getDownName());
						if(mapInfo != null){
							downFileInfo = mapInfo;
						}
						DownManager.getInstance().pause(downFileInfo);
					}
				}
			}
		});
	}

	private void initdata() {
		downCourseIndoDao = new DownCourseIndoDao();
		downFinishCourseDao = new DownFinishCourseDao();
		downFileDao = new DownFileDao();
		// This expects a CourseInfo extra under "CourseListInfo". Its course id, name and type are
		// read below and again later.
		downCourseInfo = (CourseInfo) getIntent().getSerializableExtra("CourseListInfo");
		// downList replaces the empty initial list. The same list is read by the click handler,
		// getDownLoadStatus and the adapter.
		downList = downCourseIndoDao.findCourseInfoList(downCourseInfo.getCourseId());
		int downLoadStatus = getDownLoadStatus(downCourseInfo);
		LogUtils.e("downnode", ""+downLoadStatus);
		// When every node is finished, the start/pause-all control is hidden.
		if(downLoadStatus == DownManager.STATE_FINISH){
			downnode_allstart.setVisibility(View.GONE);
		}else {
			downnode_allstart.setVisibility(View.VISIBLE);
		}
		// Only downloading counts. 0 and finished both show "全部开始".
		if(downLoadStatus == DownManager.STATE_DOWNLOADING){
			//下载中
			downnode_allstart.setText("全部暂停");
			allDown = true;
		}else {
			//下载状态
			downnode_allstart.setText("全部开始");
			allDown = false;
		}
		// The adapter receives this activity, the course, the node list and both daos. It is then
		// registered with the DownManager singleton below.
		downnodeAdapter = new DownNodeAdapter(this,downCourseInfo,downList,downFileDao,downCourseIndoDao);
		downNoderecycleView.setLayoutManager(new LinearLayoutManager(this));
		downNoderecycleView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
		downNoderecycleView.setAdapter(downnodeAdapter);
		DownManager.getInstance().setAdapter(downnodeAdapter);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only the exact text "全部暂停" is applied as given. Any other value is ignored, and the label is
	 * recomputed from the node states in downMap.
	 */
	public void updateAllStart(String s) {
		if("全部暂停".equals(s)){
			downnode_allstart.setText("全部暂停");
		}else {
			int downLoadStatus = getDownLoadStatus(downCourseInfo);
			LogUtils.e("updateAllStart", downLoadStatus+"");
			if(downLoadStatus == DownManager.STATE_DOWNLOADING){
				downnode_allstart.setText("全部暂停");
			}else {
				downnode_allstart.setText("全部开始");
			}

		}
	}
	/**
	 * The finished flag comes from DownFinishCourseDao and not from downMap, so it can differ from
	 * the visibility initdata set from getDownLoadStatus.
	 */
	public void hideAllStartLayout() {
		boolean finishCourse = downFinishCourseDao.findFinishCourse(downCourseInfo.getCourseId());
		if(finishCourse){
			downnode_allstart.setVisibility(View.GONE);
		}else {
			downnode_allstart.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Mp4 课程直接返回其下载状态；JYAicc 课程有节点在下载（1 或 3）时返回 1，
	 * 全部完成时返回 4，否则返回 0
	 * @param courseInfo
	 * @return
	 */
	private int getDownLoadStatus(CourseInfo courseInfo){
		// For Mp4 the lookup key is the course name written twice, and that entry's state is
		// returned unchanged.
		if ("Mp4".equals(courseInfo.getCourseType())) {
			DownFileInfo downFileInfo = MyApplication.downMap.get(courseInfo.getCourseName() + courseInfo.getCourseName());
			return downFileInfo.getState();
		}else if ("JYAicc".equals(courseInfo.getCourseType())){
			//计算该课程下每个网页的下载状态
			int finishNumber = 0;
			for (int i=0;i<downList.size();i++){
				DownFileInfo downFileInfo = downList.get(i);
				downFileInfo = MyApplication.downMap.get(downFileInfo.getCourseName() + downFileInfo.getDownName());
				if(downFileInfo != null){
					int state = downFileInfo.getState();
					// The first downloading or waiting node ends the scan. A node with no downMap
					// entry also ends it, with 0, even if earlier nodes were finished.
					if(state == DownManager.STATE_DOWNLOADING || state == DownManager.STATE_WAITING){
						return DownManager.STATE_DOWNLOADING;
					}else if(state == DownManager.STATE_FINISH){
						finishNumber +=4;
					}
				}else {
					return 0;
				}
			}
			if(finishNumber != 0 && finishNumber == 4*downList.size()){
				return DownManager.STATE_FINISH;
			}else {
				return 0;
			}
		}
		// Any other course type reports 0.
		return 0;
	}
}
