/*
 * Keeps rows for downloaded courses in downCourseTable, storing each course's CourseInfo and its
 * list of DownFileInfo entries as JSON text. The JSON is written with JsonUitl and read back with
 * Gson. The helper is picked up once, in the constructor, and only if a user name is set; without
 * it, writes do nothing and finders return null. Each method opens a database from the shared
 * helper and closes it afterwards, which gives back the extra reference BaseDBHelper adds.
 */
package com.sytanix.hainan.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.minovio.util.JsonUitl;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.downmanager.DownFileInfo;
import com.sytanix.hainan.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DownCourseIndoDao {

    private BaseDBHelper helper;


    /**
     * A DAO built before a user name exists keeps a null helper for its whole life, even after
     * login, so it has to be created once the user is known.
     */
    public DownCourseIndoDao() {
        if (User.getInstance().getUserName() != null)
            helper = BaseDBHelper.getinstance();
    }

    //向表中增加一条数据
    public void insertDownCoureseInfo(String userName, String courseId, CourseInfo courseInfo, List<DownFileInfo> downFileInfos) {
        String courseListinfo = JsonUitl.objectToString(courseInfo);
        Log.e("insertDownCoureseInfo",courseListinfo);
        String infoList = JsonUitl.objectToString(downFileInfos);
        if (helper == null) return;
        SQLiteDatabase db = helper.getWritableDatabase();
        // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
        // back; the error is only printed.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("userId", userName);
            values.put("courseId", courseId);
            values.put("courseListInfo", courseListinfo);
            values.put("infoLists", infoList);
            // Nothing checks for an existing row, so inserting the same course twice leaves two
            // rows. findCourseInfo then returns the last one the cursor reaches, and
            // findCourseInfoList returns the first.
            db.insert(BaseDBHelper.DOWNCOURSE_TABLE, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    //更新某一条数据
    public void updateDownCoureseInfo(String courseId, CourseInfo courseInfo) {
        if (helper == null) return;
        String courseInfoList = JsonUitl.objectToString(courseInfo);
        // The row is matched on the current name from User, not on a parameter, and only
        // courseListInfo changes; infoLists stays as inserted. If no row matches, nothing is
        // written and no error is raised.
        String name = User.getInstance().getUserName();
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("courseListInfo", courseInfoList);
            db.update(BaseDBHelper.DOWNCOURSE_TABLE, values, "courseId=? and userId=?", new String[]{courseId, name});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        LogUtils.e("updateDownCoureseInfo", courseId +"=="+User.getInstance().getUserName()+"=="+ courseInfoList);
    }

    //删除某一条数据
    public void deleteDownInfoByName(String courseId) {
        if (helper == null) return;
        SQLiteDatabase db = helper.getWritableDatabase();
        // The match is on courseId alone, so every row for that course is removed whatever its
        // userId.
        db.delete(BaseDBHelper.DOWNCOURSE_TABLE, "courseId=?", new String[]{courseId});
        db.close();
    }

    //找到数据库为courseId=？的那一条数据
    public CourseInfo findCourseInfo(String courseId) {
        if (helper == null) return null;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        String courseJson = null;
        CourseInfo courseInfo = null;
        try {
            // The column is requested as courseListinfo; SQLite column names are case-insensitive,
            // so this resolves to courseListInfo.
            cursor = db.query(BaseDBHelper.DOWNCOURSE_TABLE, new String[]{"courseListinfo"}, "courseId=?", new String[]{courseId}, null, null, null);
            // Each pass overwrites courseJson, so with duplicate rows the last one wins. With no
            // rows it stays null and null is returned.
            while (cursor.moveToNext()) {
                courseJson = cursor.getString(0);
            }
            Gson gson = new Gson();
            if (courseJson != null) {
                courseInfo = gson.fromJson(courseJson, CourseInfo.class);
                LogUtils.e("findCourseInfo", courseId + "==" + courseInfo.toString());
            }
        } catch (Exception e) {
            // Any failure, including malformed JSON, is only printed, and the method returns
            // whatever courseInfo holds by then, usually null.
            e.printStackTrace();
        } finally {
            db.close();
            if (cursor != null) cursor.close();
        }
        return courseInfo;
    }

    //找到数据库为userId的所有数据
    public List<CourseInfo> findCourseList(String userId) {
        Gson gson = new Gson();
        if (helper == null) return null;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        String course = null;
        CourseInfo courseInfo;
        List<CourseInfo> courseInfos = null;
        try {
            // Unlike the other finders, this one filters on userId. With no matching rows the
            // result is an empty list, not null.
            cursor = db.query(BaseDBHelper.DOWNCOURSE_TABLE, new String[]{"courseListinfo"}, "userId=?", new String[]{userId}, null, null, null);
            if (cursor != null) {
                courseInfos = new ArrayList<>();
                while (cursor.moveToNext()) {
                    course = cursor.getString(0);
                    // A row whose courseListInfo is null adds a null entry, since Gson returns
                    // null for null input.
                    courseInfo = gson.fromJson(course, CourseInfo.class);
                    courseInfos.add(courseInfo);
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } finally {
            db.close();
            if (cursor != null) cursor.close();
        }

        return courseInfos;
    }

    //找到数据库为courseId=？的那一条数据的list
    public List<DownFileInfo> findCourseInfoList(String courseId) {
        if (helper == null) return null;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        String courseInfoslist = "";
        List<DownFileInfo> lists = new ArrayList<>();
        try {
            cursor = db.query(BaseDBHelper.DOWNCOURSE_TABLE, new String[]{"infoLists"}, "courseId=?", new String[]{courseId}, null, null, null);
            // if, not while: only the first matching row is read.
            if (cursor.moveToNext()) {
                courseInfoslist = cursor.getString(0);
            }
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds DownFileInfo
            // elements rather than generic maps.
            lists = gson.fromJson(courseInfoslist, new TypeToken<List<DownFileInfo>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } finally {
            db.close();
            if (cursor != null) cursor.close();
        }

        // Returns Gson's result in place of the list made at the start, so it can be null when the
        // stored column is null. The empty starting list comes back only when parsing throws
        // JsonSyntaxException.
        return lists;
    }
}
