/*
 * Keeps per-node video playback state in the SQLite table nodeSaveTable, one row per insert,
 * matched later by courseId and nodeId and filtered by an isOffline flag. Every method first
 * checks helper, which the constructor sets only when the current User has a username. Without it,
 * writes do nothing, findCourselist returns null, findPosition returns -1 and isExite returns
 * false. Each method opens the database, runs one statement and closes the database in finally.
 * Exceptions are printed and swallowed, so callers never see a failure. isExite reports whether a
 * row for a course and node pair exists, which a caller can use to choose between insert and
 * update.
 */
package com.sytanix.hainan.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 多视频节点同步
 */

public class NodeSaveDao {

    /**
     * Column layout that the queries below rely on; nodePosition is a varchar column, so the int
     * passed in is kept as text and read back through getInt.
     */
    String nodeSave = "create table nodeSaveTable(_id integer primary key autoincrement,userId varchar(50), courseId varchar(50), nodeId varchar(50), nodePosition varchar(200), Data varchar(200),nodeList varchar(50),isOffline varchar(50) )";
    /**
     * Stays null for the object's whole life if no username was set when it was built; it is never
     * assigned again later.
     */
    private BaseDBHelper helper = null;

    public NodeSaveDao() {
        if (User.getInstance().getUserName() != null) {
            helper = BaseDBHelper.getinstance();
        }
    }

    /**
     * 插入多视频当前位置信息
     *
     * @param nodePosition 播放进度
     * @param Data         进度百分比
     * @param isOffline    是否离线保存 1:离线保存 0：不是离线保存
     */
    public void insertVedioProgress(String userId, String courseId, String nodeId, int nodePosition, String Data, String isOffline) {
        if (helper == null) {
            return;
        }
        SQLiteDatabase database = helper.getWritableDatabase();
        // The single insert runs inside a transaction, so an exception thrown before
        // setTransactionSuccessful makes endTransaction roll the insert back.
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("userId", userId);
            values.put("courseId", courseId);
            values.put("nodeId", nodeId);
            values.put("nodePosition", nodePosition);
            values.put("Data", Data);
            values.put("isOffline", isOffline);
            // Nothing makes the courseId and nodeId pair unique, so inserting the same pair twice
            // leaves two rows; the nodeList column is not set and stays null.
            database.insert("nodeSaveTable", null, values);
            database.setTransactionSuccessful();
            LogUtils.e("insertVedioProgress", courseId + ":" + nodeId + ":" + Data + ":" + isOffline);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The transaction has to be ended before the connection is closed, which is why
            // endTransaction comes first here.
            database.endTransaction();
            database.close();
        }
        LogUtils.e("insertVedioProgress", Data);
    }


    /**
     * 更新任务的完成进度
     *
     * @param nodePosition 当前视频位置
     * @param Data         答题状态集合
     * @param isOffline    是否离线保存 1:离线保存 0：不是离线保存
     */
    public void updateVedioProgress(String courseId, String nodeId, int nodePosition, String Data, String isOffline) {
        if (helper == null) {
            return;
        }
        SQLiteDatabase database = helper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            // The stored userId is replaced with the current username instead of the one passed at
            // insert time.
            values.put("userId", User.getInstance().getUserName());
            values.put("nodePosition", nodePosition);
            values.put("Data", Data);
            values.put("isOffline", isOffline);
            // Matches on courseId and nodeId only, so every row with that pair is changed whatever
            // its userId; if no row matches, nothing is written and no row is added.
            database.update("nodeSaveTable", values, "courseId=? and nodeId =?", new String[]{courseId, nodeId});
            LogUtils.e("update离线保存", courseId + ":" + nodeId + ":" + isOffline + "==" + Data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }
    }

    /**
     * 删除保存的多视频节点信息，此方法用于同步完成后
     *
     * @param courseId 视频id
     */
    public void deleteofflineInfo(String courseId, String nodeId) {
        if (helper == null) {
            return;
        }
        SQLiteDatabase database = null;
        try {
            database = helper.getWritableDatabase();
            // Removes every row for the pair, including duplicates left by repeated inserts.
            database.delete("nodeSaveTable", "courseId=? and nodeId=?", new String[]{courseId, nodeId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
        LogUtils.e("多视频deleteofflineInfo", courseId + nodeId);
    }

    /**
     * 删除指定离线状态的全部节点信息
     *
     * @param isOffline 是否离线保存 1:离线保存 0：不是离线保存
     */
    public void deleteofflineInfo(String isOffline) {
        if (helper == null) {
            return;
        }
        SQLiteDatabase database = null;
        int delete = 0;
        try {
            database = helper.getWritableDatabase();
            // delete returns the number of removed rows, which is logged; it stays 0 if the call
            // throws.
            delete = database.delete("nodeSaveTable", "isOffline=?", new String[]{isOffline});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null) {
                database.close();
            }
        }
        LogUtils.e("多视频delete", delete + "");
    }


    /**
     * 查询数据库中所有的课程列表
     *
     * @return (courseId, nodeId, Data)
     */
    public ArrayList<List<String>> findCourselist(String isOffline) {
        ArrayList<List<String>> courseslist = new ArrayList<>();
        if (helper == null) {
            // Returns null when there is no helper, but an empty list (or the rows read so far)
            // when the query fails.
            return null;
        }
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor result = null;
        try {
            result = database.query("nodeSaveTable", new String[]{"courseId", "nodeId", "Data"}, "isOffline=?", new String[]{isOffline}, null, null, null);
            while (result.moveToNext()) {
                // Each inner list always has the fixed order courseId, nodeId, Data; for example,
                // the row ("c1", "n2", "50") becomes ["c1", "n2", "50"].
                List list = new ArrayList<String>();
                String courseId = result.getString(0);
                String nodeId = result.getString(1);
                String Data = result.getString(2);
                list.add(courseId);
                list.add(nodeId);
                list.add(Data);
                courseslist.add(list);
                Log.e("findCourselist", list.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
            if (result != null) {
                result.close();
            }
        }
        return courseslist;
    }

    /**
     * 查看播放进度
     *
     * @param courseId
     * @return nodepositon
     */
    public int findPosition(String courseId) {
        if (helper == null) {
            return -1;
        }
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = null;
        int position = -1;
        try {
            // Filters on courseId alone, so when a course has several nodes the first row the
            // cursor yields supplies the position; with no match, position stays -1.
            cursor = database.query("nodeSaveTable", new String[]{"nodePosition"}, "courseId=?", new String[]{courseId}, null, null, null);
            if (cursor.moveToNext()) {
                position = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtils.e("findPosition", courseId + ":" + position);
        return position;
    }

    /**
     * 查询课程id是否存在
     *
     * @param courseId
     */
    public boolean isExite(String courseId, String nodeId) {
        if (helper == null) {
            return false;
        }
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor result = null;
        boolean iSexited = false;
        try {
            result = database.query("nodeSaveTable", new String[]{"userId"}, "courseId=? and nodeId=?", new String[]{courseId, nodeId}, null, null, null);
            while (result.moveToNext()) {
                String id = result.getString(0);
                // A row counts only if its userId is non-null, so a pair whose only row was
                // inserted with a null userId gives false.
                if (id != null) {
                    iSexited = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
            if (result != null) {
                result.close();
            }
        }
        return iSexited;
    }
}
