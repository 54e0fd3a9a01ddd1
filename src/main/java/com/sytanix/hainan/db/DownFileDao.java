/*
 * Stores offline download records in downFileTable, one row per downId and userId, with the
 * DownFileInfo object kept as JSON text. The helper is obtained only when the current User has a
 * user name. Without a user name, every method returns early, and the two finders return null.
 * Each method opens the database for one insert, delete, update or query and closes it in finally,
 * so nothing stays open between calls. Errors are printed and swallowed, so callers get defaults
 * rather than exceptions.
 */
package com.sytanix.hainan.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.downmanager.DownFileInfo;
import com.sytanix.hainan.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description: 离线缓存相关操作
 */


public class DownFileDao {
    /**
     * SQL text declaring downFileTable with an autoincrement _id and userId, courseId, downId and
     * DownFileInfo text columns.
     */
    String downfilesave = "create table downFileTable(_id integer primary key autoincrement,userId varchar(50), courseId varchar(50),downId varchar(50),DownFileInfo varchar(200))";
    /**
     * Null when no user name was set at construction; every method checks it first.
     */
    private BaseDBHelper helper;

    public DownFileDao() {
        if (User.getInstance().getUserName()!=null) {
            helper = BaseDBHelper.getinstance();
        }
    }
    public void addDownFileInfo(String userId,String courseName,String downId, DownFileInfo downFileInfo) {
        if (helper == null) {
            LogUtils.e("DownFileDao","helper==null");
            return;
        }

        // The record is serialised to JSON so it fits in one text column; the finders parse it
        // back with JsonUitl.stringToObject.
        Gson gson=new Gson();
        String fileInfoString=gson.toJson(downFileInfo);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        try {

            values.put("userId", userId);
            values.put("courseName", courseName);
            values.put("downId", downId);
            values.put("DownFileInfo", fileInfoString);

            db.insert("downFileTable", null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached, so a failed
            // insert is rolled back before the database is closed.
            db.endTransaction();
            db.close();
        }
        LogUtils.e("addDownFileInfo",userId+":"+courseName+"downId"+downId+"DownFileInfo"+fileInfoString);
    }


    public void deleteDownFileInfo(String courseName) {
        if (helper == null) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Removes every row whose courseName matches, across all users, since no userId
            // condition is applied.
            db.delete("downFileTable", "courseName=?", new String[]{courseName});

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        LogUtils.e("deleteDownFileInfo",courseName);
    }

    public void updateDownFileInfo(String downId, DownFileInfo downFileInfo) {
        if (helper == null) {
            return;
        }

        String fileInfoString= JsonUitl.objectToString(downFileInfo);
        String userId=User.getInstance().getUserName();
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {

            values.put("DownFileInfo",fileInfoString);

            // Only the DownFileInfo column changes, on rows matching downId and the current user's
            // name; if none match, no rows change and nothing is inserted, so the record must
            // first exist via addDownFileInfo.
            db.update("downFileTable", values, "downId=? and userId=?", new String[]{downId,userId});

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            db.close();
        }
        LogUtils.e("updateDownFileInfo",":"+downId+":"+ fileInfoString);
    }

    public DownFileInfo findDownFileInfo(String downId) {
        if (helper == null) {
            return null;
        }

        DownFileInfo downFileInfo=null;

        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // Matches on downId alone; if several rows share it, the loop keeps the last one
            // parsed, and with no match the method returns null.
            cursor = db.query("downFileTable", new String[]{"DownFileInfo"}, "downId=?", new String[]{downId}, null, null, null);
            while (cursor.moveToNext()) {
                downFileInfo=JsonUitl.stringToObject(cursor.getString(0),DownFileInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
            if (cursor != null) {
                cursor.close();
            }
        }

        return downFileInfo;
    }


    /**
     * 得到该用户的所有下载任务,以downId为键
     * @param userId
     * @return
     */
    public HashMap<String,DownFileInfo>findDownFileInfoList(String userId){
        if (helper == null) {
            return null;
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        new ArrayList<>();
        DownFileInfo downFileInfo=null;
        HashMap<String,DownFileInfo> map=new HashMap<>();
        try {
            // Each JSON value is parsed and stored under its downId, so rows with downIds a, b, a
            // give a map of two entries where the later a wins.
            cursor = db.query("downFileTable", new String[]{"downId","DownFileInfo"},"userId=?", new String[]{userId}, null, null, null);

            while (cursor.moveToNext()) {
                    downFileInfo=JsonUitl.stringToObject(cursor.getString(1),DownFileInfo.class);
                    map.put(cursor.getString(0),downFileInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtils.e("findDownFileInfoList",map.toString());

        return map;
    }





}
