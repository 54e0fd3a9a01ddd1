/*
 * Records which courses have finished downloading in downFinishTable, one row per userId and
 * courseId, through the shared database helper obtained only when the current User has a user
 * name. Each method opens the database for a single insert, delete or query and closes it in
 * finally; errors are printed and swallowed.
 */
package com.sytanix.hainan.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.sytanix.hainan.bean.User;

public class DownFinishCourseDao {
    private BaseDBHelper helper;

    public DownFinishCourseDao() {
        if (User.getInstance().getUserName()!=null) {
            helper = BaseDBHelper.getinstance();
        }
    }
  public  void addFinishCourse(String courseId) {
       if (helper == null) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();

        ContentValues values = new ContentValues();
        try {


            // The user comes from the current User rather than a parameter, while the delete and
            // the lookup match on courseId alone.
            values.put("userId", User.getInstance().getUserName());
            values.put("courseId", courseId);
            db.insert("downFinishTable", null, values);

            // Without this call, endTransaction in finally rolls the insert back.
            db.setTransactionSuccessful();


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }

       Log.e("addFinishCourse",User.getInstance().getUserName()+":"+courseId);
    }

    public void deleteFinishCourse(String courseId) {
        if (helper == null) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.delete("downFinishTable", "courseId=?", new String[]{courseId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
        Log.e("deleteFinishCourse",courseId);
    }


    /**
     * 查询完成的课程中是否含有此课程
     * @param courseId
     * @return
     */
    public boolean findFinishCourse(String courseId) {
        if (helper == null) {
            return false;
        }
        boolean haveThisCourse=false;
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // The result becomes true if any row has this courseId, for any user; it stays false
            // if no row matches, the helper is missing or the query throws.
            cursor = db.query("downFinishTable", new String[]{"userId"}, "courseId=?", new String[]{courseId}, null, null, null);
            while (cursor.moveToNext()) {

                haveThisCourse=true;

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.e("findFinishCourse",""+haveThisCourse);
        return haveThisCourse;
    }

}
