/*
 * Keeps single-video progress in the SQLite table nstdcProgressTable, with progress, uptime and an
 * isOffline flag in rows matched by courseId. As in the node DAO, helper is set only when the
 * current User has a username at construction. Without it, writes are skipped, findCourseNum
 * returns null and findProgress returns -1. Each method opens the database, runs one statement,
 * closes the database in finally and swallows exceptions after printing them. Rows are added by
 * addNstdcProgress, changed through the two updateProgress overloads and removed either per course
 * with a flag or for every row carrying a flag.
 */
package com.sytanix.hainan.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sytanix.hainan.bean.User;

import java.util.HashMap;

/**
 * 单视频信息数据库表操作类
 */

public class NstdcProgressDao {

	String nstdcProgress = "create table nstdcProgressTable(_id integer primary key autoincrement,userId varchar(50), Course_Number varchar(50)，progress varchar(50)，uptime varchar(50)，isOffline varchar(50))";
	private BaseDBHelper helper=null;

	public NstdcProgressDao(){
		if (User.getInstance().getUserName()!=null) {
			helper=BaseDBHelper.getinstance();
		}}

	/**
	 * 添加单视频信息
	 * 
	 * @param userId
	 * @param ID
	 * @param progress
	 * @param uptime
	 * @param isOffline
	 */
	public void addNstdcProgress(String userId ,String ID, int progress, String uptime, String isOffline) {
		if (helper==null) {
			return;
		}
		SQLiteDatabase database = helper.getWritableDatabase();
		database.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("userId", userId);
			values.put("courseId", ID);
			values.put("progress", progress);
			values.put("uptime", uptime);
			values.put("isOffline", isOffline);
			// Rows are not unique per courseId, so repeated calls for one course add more rows.
			database.insert("nstdcProgressTable", null, values);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			database.close();
		}
		Log.e("添加单视频进度",ID+":"+progress+":"+uptime+":"+isOffline);
	}

	/**
	 * 删除课程并停止当前课进度
	 * 
	 * @param courseId
	 *            视频id
	 * @param isCompleted
	 *            是否完成下载 , 1：完成
	 */
	public void deleteProgressfoByName(String courseId, String isCompleted) {
		if (helper==null) {
			return;
		}
		SQLiteDatabase database = helper.getWritableDatabase();
		try {
			// isCompleted is compared against the isOffline column; for example, ("c1", "1")
			// removes c1's rows flagged "1" and leaves any c1 row flagged "0".
			database.delete("nstdcProgressTable", "courseId=? and isOffline=? ", new String[] { courseId, isCompleted });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
	}

	/**
	 * 查询所有的课程视频编号及更新时间
	 * 
	 * @return
	 */
	public HashMap<String, String> findCourseNum(String isOffline) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		if (helper==null) {
			return null;
		}
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor result = null;
		try {
			result = database.query("nstdcProgressTable", new String[] { "courseId", "uptime" }, "isOffline=?", new String[] { isOffline }, null, null, null);
			while (result.moveToNext()) {
				String courseId = result.getString(0);
				String uptime = result.getString(1);
				// Duplicate courseIds collapse into one map entry, and the uptime of the row read
				// last wins.
				hashMap.put(courseId, uptime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
			if (result != null) {
				result.close();
			}
		}
		return hashMap;
	}

	/**
	 * 查询已观看的进度
	 * 
	 * @param courseId
	 *            视频id
	 * @return int 进度值
	 */
	public int findProgress(String courseId) {
		if (helper==null) {
			return -1;
		}
		SQLiteDatabase database = helper.getReadableDatabase();
		Cursor cursor = null;
		int progress = -1;
		try {
			cursor = database.query("nstdcProgressTable", new String[] { "progress" }, "courseId=?", new String[] { courseId }, null, null, null);
			// The loop overwrites progress for each match, so the last matching row's value is
			// returned, or -1 when none match.
			while (cursor.moveToNext()) {
				progress = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
			if (cursor != null) {
				cursor.close();
			}
		}
		Log.e("查询单视频进度",courseId+":"+progress);
		return progress;
	}

	/**
	 * 更新课程下载进度
	 * 
	 * @param id
	 *            对应安检设备的视频id或者是节点id
	 * @param progress
	 *            对应播放进度
	 * @param uptime
	 *            对应video的更新时间
	 * @param isOffline 
	 */
	public void updateProgress(String id, int progress, String uptime, String isOffline) {
		if (helper==null) {
			return;
		}
		SQLiteDatabase database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
			try {
				values.put("userId", User.getInstance().getUserName());
				values.put("progress", progress);
				values.put("uptime", uptime);
				values.put("isOffline", isOffline);
				// Updates every row with this courseId, whatever its isOffline flag, and
				// overwrites userId with the current username.
				database.update("nstdcProgressTable", values, "courseId=?", new String[] { id });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				database.close();
			}
		Log.e("更新单视频进度",id+":"+progress+":"+uptime+":"+isOffline);
	}

	/**
	 * Changes only the flag and userId; progress and uptime keep their stored values.
	 */
	public void updateProgress(String id, String isOffline) {
		if (helper==null) {
			return;
		}
		SQLiteDatabase database = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		try {
			values.put("userId", User.getInstance().getUserName());
			values.put("isOffline", isOffline);
			database.update("nstdcProgressTable", values, "courseId=?", new String[] { id });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
		Log.e("离线单进度成功保存",id+"::"+isOffline);
	}
	/**
	 * 删除保存的离线数据
	 */
	public void deleteofflineInfo(String isOffline){
		if (helper==null) {
			return;
		}
		SQLiteDatabase database = helper.getWritableDatabase();
		try {
			// Removes every row that carries the given flag, across all courses.
			database.delete("nstdcProgressTable", "isOffline=?", new String[]{isOffline});
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			database.close();
		}
		Log.e("单视频deleteofflineInfo", "");
	}

}
