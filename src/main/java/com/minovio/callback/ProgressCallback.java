package com.minovio.callback;

import com.minovio.HttpInfo;

/**
 * Progress and answer of an upload: onProgressMain runs on the main thread, onResponseSync on the
 * request's own thread.
 */
public class ProgressCallback {

    public void onProgressMain(int percent, long bytesWritten, long total, boolean done) {
    }

    public void onResponseSync(String msg, HttpInfo info) {
    }
}
