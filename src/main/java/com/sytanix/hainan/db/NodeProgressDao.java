/*
 * Keeps per-video playback progress in nodeProgressTable, one row per user, courseId and videoID,
 * through the shared database helper obtained only when the current User has a user name. Callers
 * insert a row with addNodeProgress, read it with findNodeProgress and change it with
 * updateNodeProgress. The update never inserts, so a row must be added first. Each method opens
 * the database and closes it in finally, and errors are printed and swallowed.
 */
package com.sytanix.hainan.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sytanix.hainan.bean.User;

/**
 * 节点视频进度dao
 */

public class NodeProgressDao {
    /**
     * SQL text declaring nodeProgressTable with an autoincrement _id and userId, videoName,
     * videoID and progress text columns.
     */
    String nodeProgress = "create table nodeProgressTable(_id integer primary key autoincrement," +
            "userId varchar(50)," +
            "videoName varchar(50)," +
            "videoID varchar(50)," +
            "progress varchar(50))";
    private BaseDBHelper helper;

    public NodeProgressDao() {
        if (User.getInstance().getUserName() != null) {
            helper = BaseDBHelper.getinstance();
        }
    }

    public void addNodeProgress(String userId, String
            courseId, String videoId, int progress) {
        if (helper == null) {
            return;
        }

        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        try {

            values.put("userId", userId);
            values.put
                    ("courseId", courseId);
            values.put("videoID", videoId);
            // The progress is passed as an int; findNodeProgress reads the column back with
            // getInt.
            values.put("progress", progress);
            db.insert("nodeProgressTable", null, values);

            db.setTransactionSuccessful();

            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        Log.e("添加node视频进度", videoId + ":" + progress);
    }

    public int findNodeProgress(String courseId, String videoId) {
        if (helper == null) {
            return -1;
        }
        // A result of -1 means the helper is missing, no row matches or the query threw, so
        // callers can tell absence from a stored 0.
        int progress = -1;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // The query is filtered by the current user; with several rows, the last one wins.
            cursor = db.query("nodeProgressTable", new String[]{"progress"}, "videoID= ? and courseId=? and userId=?", new String[]{videoId, courseId, User.getInstance().getUserName()}, null, null, null);
            while (cursor.moveToNext()) {
                progress = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.e("查询node视频进度", videoId + ":" + progress);
        return progress;
    }

    public void updateNodeProgress(String courseId, String videoId, int progress) {
        if (helper == null) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();

            // Only the current user's rows are updated, as findNodeProgress reads only those.
            values.put("userId", User.getInstance().getUserName());

            values.put("progress", progress);

            // If no row matches all three conditions, zero rows change and the new progress is not
            // saved.
            db.update("nodeProgressTable", values, "videoID=? and courseId=? and userId=?", new String[]{videoId, courseId, User.getInstance().getUserName()});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        Log.e("更新node视频进度", videoId + ":" + progress);
    }
}
