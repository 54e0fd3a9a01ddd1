/*
 * Shows the current user's downloaded courses with the free storage space, and deletes courses
 * either by swipe or by multi-select in edit mode. The list is rebuilt from the database in
 * onResume. checkedPositions, keyed by list position, records which rows are selected. The
 * adapter's check callback, select-all, edit cancel and swipe delete all write into it. Deletion
 * goes through dialog(): its confirm handler pauses each node of every checked course, drops those
 * nodes from MyApplication.downMap, removes the course's database rows and its folder under
 * AppConstants.downrootPath, then removes the rows from the list in descending position order.
 */
package com.sytanix.hainan.activity;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minovio.base.BaseActivity;
import com.sytanix.hainan.AppConstants;
import com.sytanix.hainan.MyApplication;
import com.sytanix.hainan.R;
import com.sytanix.hainan.adapter.Down_SwipeAdapter;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.db.DownCourseIndoDao;
import com.sytanix.hainan.db.DownFileDao;
import com.sytanix.hainan.db.DownFinishCourseDao;
import com.sytanix.hainan.downmanager.DownFileInfo;
import com.sytanix.hainan.downmanager.DownManager;
import com.sytanix.hainan.utils.Filehelper;
import com.sytanix.hainan.utils.LogUtils;
import com.sytanix.hainan.utils.Utils;
import com.sytanix.hainan.widget.DividerItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadActivity extends BaseActivity implements View.OnClickListener {
	private Down_SwipeAdapter downloadAdapter;
	private ImageView back;
	private TextView down_edit;
	private RecyclerView download_rlv;
	private LinearLayout download_delLayout;
	private List<CourseInfo> courseList = new ArrayList<CourseInfo>();
	private boolean isEditing = false;
	private TextView down_space;
	private TextView download_allselect,download_del;
	private DownCourseIndoDao downCourseIndoDao;
	private DownFinishCourseDao downFinishCourseDao;
	private DownFileDao downFileDao;
	private ImageView download_nodata;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		// Phones are locked to portrait, while tablets keep the system's rotation.
		if (!Utils.isPad(this)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// The daos are created here, before onResume runs initdata, which uses them.
		downCourseIndoDao = new DownCourseIndoDao();
		downFinishCourseDao = new DownFinishCourseDao();
		downFileDao = new DownFileDao();
		initview();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list reloads on every resume so that changes made on other screens show up. Leaving
		// edit mode here keeps isEditing in step with the freshly built adapter.
		initdata();
		isEditing = false;
	}

	private void initview() {
		back = (ImageView) findViewById(R.id.download_back);
		download_nodata = (ImageView)findViewById(R.id.download_nodata);

		back.setOnClickListener(this);
		down_edit = (TextView)findViewById(R.id.down_edit);

		download_rlv = (RecyclerView)findViewById(R.id.download_rlv);
		download_rlv.setLayoutManager(new LinearLayoutManager(this));
		download_rlv.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

		down_space = (TextView)findViewById(R.id.down_space);//手机可用空间
		download_allselect = (TextView) findViewById(R.id.download_allselect);//全选
		download_delLayout = (LinearLayout) findViewById(R.id.download_delLayout);//删除布局
		download_del = (TextView) findViewById(R.id.download_delete);//删除按钮

		down_edit.setOnClickListener(this);
		download_allselect.setOnClickListener(this);
		download_del.setOnClickListener(this);
	}
	private void  initdata(){
		// courseList is replaced on every call, so positions checked against the old list no
		// longer apply and are cleared next.
		courseList = downCourseIndoDao.findCourseList(User.getInstance().getUserName());
		checkedPositions.clear();

		// With no courses, no new adapter is created and the edit control is hidden. The edit
		// handler returns at once on an empty list.
		if(courseList.size() == 0){
			download_nodata.setVisibility(View.VISIBLE);
			down_edit.setVisibility(View.GONE);
		}else{
			Log.e("courseList",""+courseList.size());
			download_nodata.setVisibility(View.GONE);
			down_edit.setVisibility(View.VISIBLE);
			downloadAdapter = new Down_SwipeAdapter(this,courseList);
			download_rlv.setAdapter(downloadAdapter);
			//设置
			downloadAdapter.setCheckInterface(new Down_SwipeAdapter.CheckInterface() {
				@Override
				public void checkGroup(int position, boolean isChecked) {
					// The adapter reports each row's position and new checked state, and the
					// delete button and dialog read them from here.
					checkedPositions.put(position,isChecked);
				}
			});
			downloadAdapter.setOnDelListener(new Down_SwipeAdapter.onSwipeListener() {
				@Override
				public void onDel(int pos) {
					// A swipe delete marks only its row, and the dialog then deletes every row
					// marked true.
					checkedPositions.clear();
					checkedPositions.put(pos,true);
					dialog();
				}
			});

		}
		// Free space is read again on every resume, so the figure is current after downloads or
		// deletions made elsewhere.
		long availableInternalMemorySize = Filehelper.getInstance().getAvailableInternalMemorySize(this);
		down_space.setText("手机可用空间 " + Formatter.formatFileSize(this, availableInternalMemorySize));
		LogUtils.e("data_spac2", Formatter.formatFileSize(this, availableInternalMemorySize));
		DownManager.getInstance().setDownCourseAdapter(downloadAdapter);
	}

	/**
	 * The dialog is shown first and then its window content is replaced with the delete layout.
	 * Both buttons are looked up inside that window.
	 */
	protected void dialog() {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_deletefile);
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		Button btn_confim = (Button) window.findViewById(R.id.btn_confim);
		btn_confim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				 List<Integer> positions = new ArrayList<>();//记录删除条目下标
				// checkedPositions keys are positions in courseList as it stood when they were set.
				// They must still match the list here, because courseList.get(key) reads them
				// directly.
				for (Map.Entry<Integer, Boolean> entry : checkedPositions.entrySet()) {
					int key = entry.getKey();
					Boolean value = entry.getValue();
					if (value) {
						// Each course is looked up by index before anything is removed from
						// courseList, so the indexes still match here.
						CourseInfo courseInfo = courseList.get(key);
						List<DownFileInfo> courseInfoList = downCourseIndoDao.findCourseInfoList(courseInfo.getCourseId());
						for (int i=0;i<courseInfoList.size();i++){
							// Each node is paused first and then dropped from the shared downMap,
							// under the same key of course name plus download name used on the
							// node screen.
							DownManager.getInstance().pause(courseInfoList.get(i));
							MyApplication.downMap.remove(courseInfoList.get(i).getCourseName() + courseInfoList.get(i).getDownName());
						}
						positions.add(key);//储存删除条目的下标
						// Node rows and finished records are removed by course id and file records
						// by course name, and then the course folder is deleted from disk.
						downCourseIndoDao.deleteDownInfoByName(courseInfo.getCourseId());
						downFileDao.deleteDownFileInfo(courseInfo.getCourseName());
						downFinishCourseDao.deleteFinishCourse(courseInfo.getCourseId());
						Filehelper.getInstance().deleteAllFiles(new File(AppConstants.downrootPath,courseInfo.getCourseName()));
					}
				}
				// The rows are sorted ascending and removed from the end, because removing a lower
				// index first shifts later rows down. For example, with positions 1 and 3 in five
				// rows, removing 3 and then 1 takes the right rows, but removing 1 first would
				// leave old row 3 at index 2. position is an int, so remove takes it as an index.
				Collections.sort(positions, new Comparator<Integer>() {//用一个Comparator比较器升序排列
					@Override
					public int compare(Integer o1, Integer o2) {
						return o1.compareTo(o2);
					}
				});
				for (int i = positions.size() - 1; i >= 0; i--) {
					int position = positions.get(i);
					courseList.remove(position);
				}
				// After a delete, the selection and edit mode are reset the same way Cancel resets
				// them, and swipe is enabled again.
				checkedPositions.clear();
				down_edit.setText("编辑");
				download_delLayout.setVisibility(View.GONE);
				downloadAdapter.setSwipeEnable(true);
				isEditing = false;
				downloadAdapter.isShow(false);
				downloadAdapter.notifyDataSetChanged();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
	/**
	 * Keys are positions in courseList and true means checked. Unchecking stores false rather than
	 * removing the key, so entries can be present but false.
	 */
	HashMap<Integer,Boolean> checkedPositions =new HashMap<>();
	/**
	 * Tracks the select-all toggle. It is reset to false each time edit mode is entered.
	 */
	private  boolean allSelect = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.download_back:
				finish();
				break;
			case R.id.down_edit:
				if(courseList.size() == 0){
					return;
				}
				// Leaving edit mode clears every check, both in the map and on each CourseInfo,
				// and enables swipe again. Swipe is off while editing.
				if(isEditing){
					download_delLayout.setVisibility(View.GONE);
					downloadAdapter.setSwipeEnable(true);
					down_edit.setText("编辑");
					download_allselect.setText("全选");
					isEditing = false;
					downloadAdapter.isShow(false);
					for (int i=0;i<courseList.size();i++){
						checkedPositions.put(i,false);
						courseList.get(i).setChoosed(false);
					}
					downloadAdapter.notifyDataSetChanged();
				}else {
					download_delLayout.setVisibility(View.VISIBLE);
					downloadAdapter.setSwipeEnable(false);
					down_edit.setText("取消");
					downloadAdapter.isShow(true);
					isEditing = true;
					allSelect = false;
					download_allselect.setText("全选");
				}
				break;

			case R.id.download_allselect:
				// Select-all writes both the map and each CourseInfo, so the row check boxes and
				// the delete logic stay in step.
				if(allSelect){
					for (int i=0;i<courseList.size();i++){
						checkedPositions.put(i,false);
						courseList.get(i).setChoosed(false);
					}
					allSelect = false;
					download_allselect.setText("全选");
				}else {
					for (int i=0;i<courseList.size();i++){
						checkedPositions.put(i,true);
						courseList.get(i).setChoosed(true);
					}
					allSelect = true;
					download_allselect.setText("取消全选");
				}
				downloadAdapter.notifyDataSetChanged();
				break;
			case R.id.download_delete:
				// The dialog opens only when at least one row is checked.
				boolean anyChecked = false;
				// Unchecked rows stay in the map as false, so the values must be scanned; an empty
				// check on the map would not be enough.
				for (boolean isChecked : checkedPositions.values()) {
					if (isChecked) {
						anyChecked = true;
						break;
					}
				}
				if (anyChecked)
					dialog();
				break;
		}
	}
}
