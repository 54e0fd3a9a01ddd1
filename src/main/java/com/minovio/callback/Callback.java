package com.minovio.callback;

import com.minovio.HttpInfo;

import java.io.IOException;

/**
 * Answer of an asynchronous request of OkHttpUtil, delivered on the main thread.
 */
public interface Callback {

    void onSuccess(HttpInfo info) throws Exception;

    void onFailure(HttpInfo info) throws IOException;
}
