/*
 * Carries the data of one live session as plain fields with matching accessors and no logic:
 * timing strings, capacity counts, room and user ids, teacher details and several status values.
 * Nothing is parsed or checked here, so date and time fields stay whatever text was set, and int
 * fields read 0 until set. It implements Serializable, so standard Java serialization can write an
 * instance out and restore the same field values.
 */
package com.sytanix.hainan.bean;

import java.io.Serializable;

/**
 * 直播实体
 */

public class LiveBean implements Serializable {

    /**
     * No serialVersionUID is declared, so Java derives one from the class's shape; adding,
     * removing or retyping a field changes it, and bytes written with the earlier shape then fail
     * to read back.
     */
    private int Id;
    private String SignEnd;
    /**
     * Field names mix lower-case and capitalised forms (title, introduce, roomId, headImg beside
     * StartDate, CoverImage); the getters and setters use the usual JavaBeans names either way,
     * such as getIsSign for IsSign.
     */
    private String title;
    private String introduce;
    private String StartDate;
    private String SignStartTime;
    private String ShowLiveTime;
    private String EndDate;
    /**
     * scale, maxnum and initnum are plain ints with no relation enforced between them; each setter
     * stores any value, negatives included.
     */
    private int scale;
    private int maxnum;
    private int initnum;
    private String roomId;
    private String UserId;
    /**
     * status, IsSign and replay are int codes, while SignStatus, IsAllowIn and ButtonShow are
     * Strings; every accessor returns its field unchanged, so a caller must know which type a
     * given flag uses.
     */
    private int status;
    private String CoverImage;
    private int LiveTeacherId;
    private String LiveTeacherName;
    private String headImg;
    private int IsSign;
    private int replay;
    private String SignStatus;
    private String LiveOfflineSeat;
    private String IsAllowIn;
    private String LiveTeacherIntroduce;
    private String ButtonShow;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getSignEnd() {
        return SignEnd;
    }

    public void setSignEnd(String signEnd) {
        SignEnd = signEnd;
    }

    public String getSignStartTime() {
        return SignStartTime;
    }

    public void setSignStartTime(String signStartTime) {
        SignStartTime = signStartTime;
    }


    public String getButtonShow() {
        return ButtonShow;
    }

    public void setButtonShow(String buttonShow) {
        ButtonShow = buttonShow;
    }

    public String getIsAllowIn() {
        return IsAllowIn;
    }


    public void setIsAllowIn(String isAllowIn) {
        IsAllowIn = isAllowIn;
    }

    public String getLiveTeacherIntroduce() {
        return LiveTeacherIntroduce;
    }

    public void setLiveTeacherIntroduce(String liveTeacherIntroduce) {
        LiveTeacherIntroduce = liveTeacherIntroduce;
    }

    public String getShowLiveTime() {
        return ShowLiveTime;
    }

    public void setShowLiveTime(String showLiveTime) {
        ShowLiveTime = showLiveTime;
    }

    public String getSignStatus() {
        return SignStatus;
    }

    public void setSignStatus(String signStatus) {
        SignStatus = signStatus;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getMaxnum() {
        return maxnum;
    }

    public void setMaxnum(int maxnum) {
        this.maxnum = maxnum;
    }

    public int getInitnum() {
        return initnum;
    }

    public void setInitnum(int initnum) {
        this.initnum = initnum;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCoverImage() {
        return CoverImage;
    }

    public void setCoverImage(String coverImage) {
        CoverImage = coverImage;
    }

    public int getLiveTeacherId() {
        return LiveTeacherId;
    }

    public void setLiveTeacherId(int liveTeacherId) {
        LiveTeacherId = liveTeacherId;
    }

    public String getLiveTeacherName() {
        return LiveTeacherName;
    }

    public void setLiveTeacherName(String liveTeacherName) {
        LiveTeacherName = liveTeacherName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public int getIsSign() {
        return IsSign;
    }

    public void setIsSign(int isSign) {
        IsSign = isSign;
    }

    public int getReplay() {
        return replay;
    }

    public void setReplay(int replay) {
        this.replay = replay;
    }

    public String getLiveOfflineSeat() {
        return LiveOfflineSeat;
    }

    public void setLiveOfflineSeat(String liveOfflineSeat) {
        LiveOfflineSeat = liveOfflineSeat;
    }
}
