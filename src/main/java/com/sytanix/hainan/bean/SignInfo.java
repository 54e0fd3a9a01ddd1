/*
 * Describes one sign-in slot with four strings (begin and end time, a flag and a type), each
 * stored and returned unchanged; SignData holds four of these.
 */
package com.sytanix.hainan.bean;

/**
 * 签到详细信息
 */

public class SignInfo {
    private String BeginTime;
    /**
     * SignFlag is text, not a boolean.
     */
    private String SignFlag;
    private String EndTime;
    private String SignTyp;

    public String getBeginTime() {
        return BeginTime;
    }

    public void setBeginTime(String beginTime) {
        BeginTime = beginTime;
    }

    public String getSignFlag() {
        return SignFlag;
    }

    public void setSignFlag(String signFlag) {
        SignFlag = signFlag;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getSignTyp() {
        return SignTyp;
    }

    public void setSignTyp(String signTyp) {
        SignTyp = signTyp;
    }
}
