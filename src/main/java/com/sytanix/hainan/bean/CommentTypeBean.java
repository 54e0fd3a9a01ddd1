/*
 * Pairs a feedback type's ClassCode with its ClassName. Both are read through getters only, and
 * nothing in the class sets them.
 */
package com.sytanix.hainan.bean;

/**
 * 意见反馈类型
 */
public class CommentTypeBean {

    private String ClassCode;
    private String ClassName;

    public String getClassCode() {
        return ClassCode;
    }

    public String getClassName() {
        return ClassName;
    }
}
