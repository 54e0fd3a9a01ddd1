/*
 * Builds a spinner progress dialog with the given message and shows it at once; the caller keeps
 * the returned dialog so it can dismiss it later.
 */
package com.sytanix.hainan.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载等待框
 */
public class ProgressDlgUtil {

    /**
     * @param mContext
     * @param msg      提示内容
     */
    public static ProgressDialog showPD(Context mContext, String msg) {
        ProgressDialog mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The back key cancels it, but a touch outside does not.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
        return mProgressDialog;
    }
}
