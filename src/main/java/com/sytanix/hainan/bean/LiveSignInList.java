/*
 * Stores one sign-in record for a live session: ids, sign-in type and code, times, a count, a
 * duration and one extra boolean, and every accessor just reads or writes its field. It is
 * Serializable, so all fields, isSign included, pass through standard Java serialization.
 */
package com.sytanix.hainan.bean;

import java.io.Serializable;

/**
 * 添加签到实体
 */

public class LiveSignInList implements Serializable {

    private int Id;
    private int LiveId;
    private String SignType;
    private String SignInCode;
    private String CreateTime;
    /**
     * SignNum is a String while Duration is an int, so the count arrives as text and callers parse
     * it themselves.
     */
    private String SignNum;
    private String Begin;
    private String End;
    private int Duration;

    /**
     * This is the only field with an initializer, and false is also Java's default. isSign and
     * setSign follow the boolean JavaBeans form, which names the property sign rather than isSign.
     */
    private boolean isSign = false;

    public boolean isSign() {
        return isSign;
    }

    public void setSign(boolean sign) {
        isSign = sign;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getLiveId() {
        return LiveId;
    }

    public void setLiveId(int liveId) {
        LiveId = liveId;
    }

    public String getSignType() {
        return SignType;
    }

    public void setSignType(String signType) {
        SignType = signType;
    }

    public String getSignInCode() {
        return SignInCode;
    }

    public void setSignInCode(String signInCode) {
        SignInCode = signInCode;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getSignNum() {
        return SignNum;
    }

    public void setSignNum(String signNum) {
        SignNum = signNum;
    }

    public String getBegin() {
        return Begin;
    }

    public void setBegin(String begin) {
        Begin = begin;
    }

    public String getEnd() {
        return End;
    }

    public void setEnd(String end) {
        End = end;
    }

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int duration) {
        Duration = duration;
    }
}
