package com.minovio;

import com.minovio.callback.ProgressCallback;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * One request of OkHttpUtil and, once it has run, its answer: the body (or an error text), the
 * status code and the response headers.
 */
public class HttpInfo {
    public static final int POST = 1;

    String url;
    int requestType;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, String> requestHeads = new LinkedHashMap<>();
    String paramJson;
    String uploadParamName;
    String uploadFilePath;
    ProgressCallback progressCallback;

    private int retCode;
    private String retDetail;
    // Header names are case-insensitive.
    private final Map<String, String> heads = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public static Builder Builder() {
        return new Builder();
    }

    public String getUrl() {
        return url;
    }

    public String getRetDetail() {
        return retDetail;
    }

    public int getRetCode() {
        return retCode;
    }

    /** The response headers, once the request has run. */
    public Map<String, String> getHeads() {
        return heads;
    }

    void setResult(int code, String detail, Map<String, String> responseHeads) {
        retCode = code;
        retDetail = detail;
        heads.clear();
        if (responseHeads != null) {
            heads.putAll(responseHeads);
        }
    }

    @Override
    public String toString() {
        return "HttpInfo{url=" + url + ", params=" + params + ", retCode=" + retCode
                + ", retDetail=" + retDetail + "}";
    }

    public static class Builder {
        private final HttpInfo info = new HttpInfo();

        public Builder setUrl(String url) {
            info.url = url;
            return this;
        }

        public Builder setRequestType(int requestType) {
            info.requestType = requestType;
            return this;
        }

        public Builder addHeads(Map<String, String> heads) {
            if (heads != null) {
                for (Map.Entry<String, String> e : heads.entrySet()) {
                    addHead(e.getKey(), e.getValue());
                }
            }
            return this;
        }

        /** A null value is not sent. */
        public Builder addHead(String name, String value) {
            if (value != null) {
                info.requestHeads.put(name, value);
            }
            return this;
        }

        /** A null value is sent as "". */
        public Builder addParams(Map<String, String> params) {
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    info.params.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
            return this;
        }

        public Builder addParamJson(String json) {
            info.paramJson = json;
            return this;
        }

        public Builder addUploadFile(String paramName, String filePath, ProgressCallback callback) {
            info.uploadParamName = paramName;
            info.uploadFilePath = filePath;
            info.progressCallback = callback;
            return this;
        }

        public HttpInfo build() {
            return info;
        }
    }
}
