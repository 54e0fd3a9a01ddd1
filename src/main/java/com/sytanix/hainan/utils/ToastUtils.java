package com.sytanix.hainan.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.sytanix.hainan.MyApplication;

/**
 * 提示, shown with the application context
 */
public class ToastUtils {

    public static void showShortToast(String msg) {
        Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String msg) {
        Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * The several-line tip of a radar chart vertex, shown long in the middle of the screen.
     */
    public static void showIntelligenceToast(String msg) {
        Toast toast = Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
