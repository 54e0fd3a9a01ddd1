package com.sytanix.hainan.bean;

/**
 * 附件
 * FileUrl is a server path starting with "/".
 */
public class Enclosure {

    private String FileUrl;

    public String getFileUrl() {
        return FileUrl;
    }
}
