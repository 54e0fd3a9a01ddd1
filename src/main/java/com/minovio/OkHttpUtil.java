package com.minovio;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.minovio.callback.Callback;
import com.minovio.callback.ProgressCallback;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Runs the requests of HttpInfo over OkHttp and answers their callbacks on the main thread.
 * <p>
 * The server is the one the request's URL names, unless the system property {@code hainan.server}
 * (for example {@code http://127.0.0.1:8360}) names another: then every request goes there, with
 * its own path and query.
 */
public class OkHttpUtil {
    private static final String TAG = "OkHttpUtil";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Object tag;

    private OkHttpUtil(Object tag) {
        this.tag = tag;
    }

    public static Builder Builder() {
        return new Builder();
    }

    public static OkHttpUtil getDefault(Object tag) {
        return new OkHttpUtil(tag);
    }

    /** The request's URL, moved to the server named by hainan.server when it is set. */
    public static HttpUrl route(String url) {
        HttpUrl target = HttpUrl.get(url);
        String server = System.getProperty("hainan.server");
        if (server == null || server.isEmpty()) {
            return target;
        }
        HttpUrl base = HttpUrl.get(server);
        return target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    public void doPostAsync(HttpInfo info, Callback callback) {
        enqueue(info, post(info), callback);
    }

    /** POST when the request type is HttpInfo.POST, else GET. */
    public void doAsync(HttpInfo info, Callback callback) {
        enqueue(info, info.requestType == HttpInfo.POST ? post(info) : get(info), callback);
    }

    public void doGetAsync(HttpInfo info, Callback callback) {
        enqueue(info, get(info), callback);
    }

    /** A multipart POST of the params and the file of addUploadFile, answered to its callback. */
    public void doUploadFileAsync(final HttpInfo info) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : info.params.entrySet()) {
            body.addFormDataPart(e.getKey(), e.getValue());
        }
        final File file = new File(info.uploadFilePath);
        body.addFormDataPart(info.uploadParamName, file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        final ProgressCallback progress = info.progressCallback;
        CLIENT.newCall(request(info, route(info.url)).post(body.build()).build())
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        info.setResult(0, failureText(e), null);
                        progress.onResponseSync(info.getRetDetail(), info);
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, Response response) throws IOException {
                        try {
                            read(info, response);
                        } catch (IOException e) {
                            onFailure(call, e);
                            return;
                        }
                        final long length = file.length();
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                progress.onProgressMain(100, length, length, true);
                            }
                        });
                        progress.onResponseSync(info.getRetDetail(), info);
                    }
                });
    }

    private Request.Builder post(HttpInfo info) {
        RequestBody body;
        if (info.paramJson != null) {
            body = RequestBody.create(JSON, info.paramJson);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : info.params.entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            body = form.build();
        }
        return request(info, route(info.url)).post(body);
    }

    private Request.Builder get(HttpInfo info) {
        HttpUrl.Builder url = route(info.url).newBuilder();
        for (Map.Entry<String, String> e : info.params.entrySet()) {
            url.addQueryParameter(e.getKey(), e.getValue());
        }
        return request(info, url.build()).get();
    }

    private Request.Builder request(HttpInfo info, HttpUrl url) {
        Request.Builder request = new Request.Builder().url(url).tag(tag);
        for (Map.Entry<String, String> e : info.requestHeads.entrySet()) {
            request.header(e.getKey(), e.getValue());
        }
        return request;
    }

    private static String failureText(IOException e) {
        return "网络请求失败：" + e.getMessage();
    }

    private static boolean read(HttpInfo info, Response response) throws IOException {
        Map<String, String> heads = new HashMap<>();
        for (String name : response.headers().names()) {
            heads.put(name, response.header(name));
        }
        String body = response.body() == null ? "" : response.body().string();
        response.close();
        info.setResult(response.code(), response.isSuccessful() ? body
                : "请求失败（" + response.code() + "）" + body, heads);
        return response.isSuccessful();
    }

    private void enqueue(final HttpInfo info, Request.Builder request, final Callback callback) {
        CLIENT.newCall(request.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                info.setResult(0, failureText(e), null);
                answer(info, callback, false);
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                boolean success;
                try {
                    success = read(info, response);
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                answer(info, callback, success);
            }
        });
    }

    private static void answer(final HttpInfo info, final Callback callback, final boolean success) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (success) {
                        callback.onSuccess(info);
                    } else {
                        callback.onFailure(info);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "callback of " + info.getUrl() + " failed", e);
                }
            }
        });
    }

    public static class Builder {

        /** Accepted for the callers; every request still goes to the network. */
        public Builder setCacheType(int cacheType) {
            return this;
        }

        /** Accepted for the callers; nothing is cached. */
        public Builder setCacheSurvivalTime(int seconds) {
            return this;
        }

        public OkHttpUtil build(Object tag) {
            return new OkHttpUtil(tag);
        }
    }
}
