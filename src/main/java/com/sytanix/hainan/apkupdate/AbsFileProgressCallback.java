/*
 * Declares five abstract hooks: start, progress (current, total, done flag), success with a path,
 * failure text, cancel.
 */
package com.sytanix.hainan.apkupdate;

public abstract class AbsFileProgressCallback {

    public abstract void onProgress(long currentProgress, long totalProgress, boolean done);

    public abstract void onSuccess(String filePath);

    public abstract void onFailed(String error);

    public abstract void onStart();

    public abstract void onCancle();
}
