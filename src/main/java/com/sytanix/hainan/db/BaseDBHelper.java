/*
 * Opens one SQLite file per logged-in user through a single shared helper, and creates six
 * download and progress tables in it. The file name is fixed from the user name when the helper is
 * built, so getinstance keeps serving that user's file until clearInstance closes the helper and
 * drops it. The next getinstance then opens the file for whoever is logged in at that point. Each
 * caller gets its own counted reference from the two overridden getters and closes it when done.
 */
package com.sytanix.hainan.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sytanix.hainan.MyApplication;
import com.sytanix.hainan.bean.User;

public class BaseDBHelper extends SQLiteOpenHelper {

    /**
     * volatile makes a helper fully built by one thread visible to threads that read the field
     * outside the lock.
     */
    private static volatile BaseDBHelper mInstance;
    public static final String DB_NAME = "_jyzx.db";//名字

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing file is
     * opened.
     */
    public static final int DB_VERSION = 1; //版本号
    public static final String DOWNCOURSE_TABLE = "downCourseTable";//下载课程info表
    public static final String DOWNFINISH_TABLE = "downFinishTable";//下载完成的课程表
    public static final String NODEPROGRESS_TABLE = "nodeProgressTable";//节点的进度表
    public static final String NSTDCPROGRESS_TABLE = "nstdcProgressTable";//课程的进度表
    /**
     * PROGRESS_TABLE names nodeSaveTable, while NODEPROGRESS_TABLE names nodeProgressTable; check
     * the table string, not the constant name, when choosing one.
     */
    public static final String PROGRESS_TABLE = "nodeSaveTable";//同步的节点进度表
    public static final String DOWNFILE_TABLE = "downFileTable";//下载课程文件表

    //下载课程info表
    String sqlDownInfo = "create table downCourseTable" +
            "(_id integer primary key autoincrement," +
            "userId varchar(50), " +
            "courseId varchar(50), " +
            "courseListInfo varchar(200)," +
            "infoLists varchar(200))";

    //下载完成的课程表
    String downFinishCourse = "create table downFinishTable(_id integer primary key autoincrement," +
            "userId varchar(50), " +
            "courseId varchar(50))";

    //课程进度
    String nstdcProgress = "create table nstdcProgressTable(" +
            "_id integer primary key autoincrement," +
            "userId varchar(50)," +
            "courseId varchar(50)," +
            "progress varchar(50)," +
            "uptime varchar(50)," +
            "isOffline varchar(50))";

    //节点进度保存
    String nodeSave = "create table nodeSaveTable(" +
            "_id integer primary key autoincrement," +
            "userId varchar(50), " +
            "courseId varchar(50), " +
            "nodeId varchar(50), " +
            "nodePosition varchar(200), " +
            "Data varchar(200)," +
            "isOffline varchar(50) )";

    //节点进度
    String nodeProgress = "create table nodeProgressTable(" +
            "_id integer primary key autoincrement," +
            "userId varchar(50), " +
            "courseId varchar(50)," +
            "videoID varchar(50)," +
            "progress varchar(50))";


    //下载文件信息表
    String downfilesave = "create table downFileTable(_id integer primary key autoincrement," +
            "userId varchar(50), " +
            "courseName varchar(50)," +
            "downId varchar(50)," +
            "DownFileInfo varchar(200))";


    public BaseDBHelper(Context context) {
        // A user name of u1 gives the file u1_jyzx.db. A null user name is concatenated as the
        // text null, giving null_jyzx.db.
        super(context, User.getInstance().getUserName() + DB_NAME, null, DB_VERSION);
    }

    public static BaseDBHelper getinstance() {
        if (mInstance == null) {
            // The null check is repeated inside the lock, so only one thread builds a helper.
            synchronized (BaseDBHelper.class) {
                if (mInstance == null) {
                    mInstance = new BaseDBHelper(MyApplication.getContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * Closing releases the helper's own hold on its database. Clearing the field inside the same
     * lock makes the next getinstance build a new helper, which takes the current user's file
     * name.
     */
    public static void clearInstance() {
        synchronized (BaseDBHelper.class) {
            if (mInstance != null) {
                mInstance.close();
            }
            mInstance = null;
        }
    }

    /**
     * Every DAO call closes the database it got, while the players save node progress on a thread
     * of their own. Each caller gets its own reference, so one caller's close does not close the
     * database under another.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        // acquireReference adds one to the database's reference count and the caller's close()
        // takes one away. The connection therefore stays open while the helper still holds its
        // original reference.
        db.acquireReference();
        return db;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = super.getReadableDatabase();
        db.acquireReference();
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // SQLiteOpenHelper runs onCreate only for a new file, inside a transaction, so if any
        // statement throws, none of the six tables is kept.
        db.execSQL(sqlDownInfo);

        db.execSQL(nodeSave);

        db.execSQL(downFinishCourse);

        db.execSQL(nstdcProgress);

        db.execSQL(nodeProgress);

        db.execSQL(downfilesave);


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The same six create statements run again here whenever the stored version differs from
        // DB_VERSION.
        if (newVersion != oldVersion) {
            db.execSQL(sqlDownInfo);

            db.execSQL(nodeSave);

            db.execSQL(downFinishCourse);

            db.execSQL(nstdcProgress);

            db.execSQL(nodeProgress);

            db.execSQL(downfilesave);
        }
    }

}
