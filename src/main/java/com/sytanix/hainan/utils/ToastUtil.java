package com.sytanix.hainan.utils;

import android.widget.Toast;

import com.sytanix.hainan.MyApplication;

/**
 * 短提示, shown with the application context so it outlives the screen that asked for it
 */
public class ToastUtil {

    public static void showToast(String msg) {
        Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
