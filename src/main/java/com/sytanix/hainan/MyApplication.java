/*
 * Application subclass that, at process start, sets up permissions, crash reporting, xUtils, the
 * preference store, night mode and a push handler. Its static fields hold process-wide state:
 * download maps, the main activity, the push client id and collected push payloads. PushHandler
 * fills ClientId and payloadData from messages posted through sendMessage, so sendMessage works
 * only after onCreate has created the handler.
 */
package com.sytanix.hainan;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;

import book.utils.AppUtils;
import book.utils.SharedPreferencesUtil;

import com.hjq.permissions.XXPermissions;
import com.minovio.base.BaseApplication;
import com.sytanix.hainan.bean.FilterEntity;
import com.sytanix.hainan.downmanager.DownFileInfo;
import com.sytanix.hainan.utils.LogUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

import org.xutils.x;

public class MyApplication extends BaseApplication {
    private static MyApplication myApplication;
    private static Context context;
    public static HashMap<String, DownFileInfo> downMap = new HashMap<String, DownFileInfo>();
    // url-downloader
    public static HashMap<String, org.xutils.common.Callback.Cancelable> downloadInfoMap = new HashMap<String, org.xutils.common.Callback.Cancelable>();
    public static MainActivity mainActivity;
    public static String ClientId;
    private static PushHandler handler;

    // 用于存储个推返回的透传命令消息
    public static StringBuilder payloadData = new StringBuilder();

    private FilterEntity examSelectFilterEntity;//考试筛选的数据
    private FilterEntity pxSelectFilterEntity;//培训班筛选的数据

    public FilterEntity getExamSelectFilterEntity() {
        return examSelectFilterEntity;
    }

    public void setExamSelectFilterEntity(FilterEntity examSelectFilterEntity) {
        this.examSelectFilterEntity = examSelectFilterEntity;
    }

    public FilterEntity getPxSelectFilterEntity() {
        return pxSelectFilterEntity;
    }

    public void setPxSelectFilterEntity(FilterEntity pxSelectFilterEntity) {
        this.pxSelectFilterEntity = pxSelectFilterEntity;
    }

    public Map<Integer, String> selectGroupMap = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        XXPermissions.setScopedStorage(true);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        x.Ext.init(this);
        context = getApplicationContext();
        // initPrefs runs before initNightMode because the latter reads the isNight flag from the
        // store that initPrefs sets up.
        initPrefs();
        initNightMode();
        AppUtils.init(this);
        if (handler == null) {
            handler = new PushHandler();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here, before onCreate, makes classes in secondary dex files loadable
        // by the time onCreate runs.
        MultiDex.install(base);
    }

    public static Context getContext() {
        return context;
    }

    protected void initPrefs() {
        String name = getPackageName();
        // The preference file is named after the package plus _preference, so package a.b gives
        // a.b_preference.
        SharedPreferencesUtil.init(getApplicationContext(), name + "_preference",
                Context.MODE_MULTI_PROCESS);
    }

    public static void sendMessage(Message obtain) {
        handler.sendMessage(obtain);
    }

    protected void initNightMode() {

        // An absent key defaults to false, so a fresh install starts in day mode.
        boolean isNight = SharedPreferencesUtil.getInstance().getBoolean("isNight", false);
        if (isNight) {
            AppCompatDelegate
                    .setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate
                    .setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    /**
     * Creates the instance with new on the first call and returns that same object afterwards. The
     * method is synchronized so that two simultaneous first calls cannot create two instances.
     */
    public static synchronized MyApplication getInstance() {
        if (myApplication == null) {
            myApplication = new MyApplication();
        }
        return myApplication;
    }

    /**
     * Uses the no-argument Handler constructor, so its messages run on the looper of the creating
     * thread, which is the main thread where onCreate runs.
     */
    public static class PushHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Payloads are dropped while mainActivity is null. Otherwise each one is
                    // appended with a trailing newline, so payloadData keeps the payloads
                    // separated by newlines.
                    if (MyApplication.mainActivity != null) {
                        MyApplication.payloadData.append((String) msg.obj);
                        MyApplication.payloadData.append("\n");
                    }
                    break;
                case 1:
                    MyApplication.ClientId = (String) msg.obj;
                    LogUtils.e("ClientId", MyApplication.ClientId);
                    break;
                default:
                    break;
            }
        }
    }
}
