package com.sytanix.hainan.bean;

/**
 * 接口返回的外层结构
 * The envelope of most replies: Type is the result code (1 success, 401 logged out, others per
 * call) and Message is the text to show.
 */
public class HttpResult {

    private int Type;
    private String Message;

    public int getType() {
        return Type;
    }

    public String getMessage() {
        return Message;
    }
}
