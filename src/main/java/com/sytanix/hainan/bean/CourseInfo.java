/*
 * Serializable holder for one course's values: identifiers, names, flags, URLs, dates and a nested
 * NodeBean list, each exposed through a plain getter and setter. Nearly every value, including
 * counts, scores and credits, is a String, so callers must parse them before comparing or
 * computing. Field declarations are interleaved with the accessors, which Java permits because
 * declaration order does not affect access within a class. toString is the only method with logic.
 */
package com.sytanix.hainan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure; adding, removing
 * or retyping a field changes it, and objects serialized before the change then fail to
 * deserialize.
 */
public class CourseInfo implements Serializable {

    /**
     * Fields with no access modifier, such as this one, are package-private: other classes in
     * com.sytanix.hainan.bean can set them directly and bypass the setters, while private ones
     * like CommentCount cannot be reached that way.
     */
    String Id;
    String Name;
    /**
     * CommentCount and ClickCount are left out of toString, so they never appear in its output.
     */
    private String CommentCount;
    private String ClickCount;
    String ActiveDate;
    private String Remainder;
    String AvgScore;
    /**
     * Unlike its neighbours this name is lowercase; it is a plain boolean that defaults to false
     * and is part of the serialized form because it is not transient.
     */
    private boolean choosed;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getCommentCount() {
        return CommentCount;
    }

    public void setCommentCount(String commentCount) {
        CommentCount = commentCount;
    }

    public String getClickCount() {
        return ClickCount;
    }

    public void setClickCount(String clickCount) {
        ClickCount = clickCount;
    }

    public String getActiveDate() {
        return ActiveDate;
    }

    public void setActiveDate(String activeDate) {
        ActiveDate = activeDate;
    }

    public String getRemainder() {
        return Remainder;
    }

    public void setRemainder(String remainder) {
        Remainder = remainder;
    }

    public String getAvgScore() {
        return AvgScore;
    }

    public void setAvgScore(String avgScore) {
        AvgScore = avgScore;
    }

    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }

    /**
     * Every field from here to CourseSize is a package-private String that stays null until a
     * setter or same-package code assigns it.
     */
    String Index;
    /**
     * CourseId and CourseName are separate from Id and Name; setting one pair leaves the other
     * untouched, and toString prints both.
     */
    String CourseId;
    String CourseName;
    String CourseType;
    String Credit;
    String CreateDate;
    String EndTime;
    String BrowseScore;
    String LastLocation;
    String LastNodeId;
    String TeacherName;
    String Description;
    String Duration;
    /**
     * DownloadUrl and DownloadUrlLow are independent strings; nothing in this class keeps them
     * consistent or checks their format.
     */
    String DownloadUrl;
    String DownloadUrlLow;
    String OnlineUrl;
    String ExamString;
    String ChannelId;
    String CourseImg;
    String RequiredFlag;
    String ExamId;
    String CommentCredit;
    String SelectFlag;
    String UserCount;
    String ChannelName;
    String CourseSize;

    public String getRequiredFlag() {
        return RequiredFlag;
    }

    public void setRequiredFlag(String requiredFlag) {
        RequiredFlag = requiredFlag;
    }

    public String getExamId() {
        return ExamId;
    }

    public void setExamId(String examId) {
        ExamId = examId;
    }

    public String getCommentCredit() {
        return CommentCredit;
    }

    public void setCommentCredit(String commentCredit) {
        CommentCredit = commentCredit;
    }

    public String getSelectFlag() {
        return SelectFlag;
    }

    public void setSelectFlag(String selectFlag) {
        SelectFlag = selectFlag;
    }

    public String getUserCount() {
        return UserCount;
    }

    public void setUserCount(String userCount) {
        UserCount = userCount;
    }

    public String getChannelName() {
        return ChannelName;
    }

    public void setChannelName(String channelName) {
        ChannelName = channelName;
    }

    public String getCourseSize() {
        return CourseSize;
    }

    public void setCourseSize(String courseSize) {
        CourseSize = courseSize;
    }

    public String getExtensionName() {
        return extensionName;
    }

    public void setExtensionName(String extensionName) {
        this.extensionName = extensionName;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through the returned reference
     * alter this object; setNodeList likewise keeps the caller's list rather than copying it.
     */
    public List<NodeBean> getNodeList() {
        return NodeList;
    }

    public void setNodeList(List<NodeBean> nodeList) {
        NodeList = nodeList;
    }

    /**
     * Declared after its accessors, which has no effect; this is the only lowercase String field
     * in the class, and it is private.
     */
    private String extensionName;
    /**
     * Serializing a CourseInfo also serializes this list and each NodeBean in it; if the list or
     * any element is not Serializable, writing the object throws NotSerializableException.
     */
    private List<NodeBean> NodeList;

    public String getIndex() {
        return Index;
    }

    public void setIndex(String index) {
        Index = index;
    }

    public String getCourseId() {
        return CourseId;
    }

    public void setCourseId(String courseId) {
        CourseId = courseId;
    }

    public String getCourseName() {
        return CourseName;
    }

    public void setCourseName(String courseName) {
        CourseName = courseName;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public String getCourseType() {
        return CourseType;
    }

    public void setCourseType(String courseType) {
        CourseType = courseType;
    }

    public String getCredit() {
        return Credit;
    }

    public void setCredit(String credit) {
        Credit = credit;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getBrowseScore() {
        return BrowseScore;
    }

    public void setBrowseScore(String browseScore) {
        BrowseScore = browseScore;
    }

    public String getLastLocation() {
        return LastLocation;
    }

    public void setLastLocation(String lastLocation) {
        LastLocation = lastLocation;
    }

    public String getLastNodeId() {
        return LastNodeId;
    }

    public void setLastNodeId(String lastNodeId) {
        LastNodeId = lastNodeId;
    }

    public String getTeacherName() {
        return TeacherName;
    }

    public void setTeacherName(String teacherName) {
        TeacherName = teacherName;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getDuration() {
        return Duration;
    }

    public void setDuration(String duration) {
        Duration = duration;
    }

    public String getDownloadUrl() {
        return DownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        DownloadUrl = downloadUrl;
    }

    public String getDownloadUrlLow() {
        return DownloadUrlLow;
    }

    public void setDownloadUrlLow(String downloadUrlLow) {
        DownloadUrlLow = downloadUrlLow;
    }

    public String getOnlineUrl() {
        return OnlineUrl;
    }

    public void setOnlineUrl(String onlineUrl) {
        OnlineUrl = onlineUrl;
    }

    public String getExamString() {
        return ExamString;
    }

    public void setExamString(String examString) {
        ExamString = examString;
    }

    public String getChannelId() {
        return ChannelId;
    }

    public void setChannelId(String channelId) {
        ChannelId = channelId;
    }

    public String getCourseImg() {
        return CourseImg;
    }

    public void setCourseImg(String courseImg) {
        CourseImg = courseImg;
    }

    /**
     * AlterFlag and HistoryFlag are package-private booleans that default to false, unlike the
     * String flags RequiredFlag and SelectFlag, which default to null.
     */
    boolean AlterFlag;

    public boolean isAlterFlag() {
        return AlterFlag;
    }

    public void setAlterFlag(boolean alterFlag) {
        AlterFlag = alterFlag;
    }

    String MessagesInfo;

    public String getMessagesInfo() {
        return MessagesInfo;
    }

    public void setMessagesInfo(String messagesInfo) {
        MessagesInfo = messagesInfo;
    }

    boolean HistoryFlag;

    public boolean isHistoryFlag() {
        return HistoryFlag;
    }

    public void setHistoryFlag(boolean historyFlag) {
        HistoryFlag = historyFlag;
    }

    @Override
    public String toString() {
        // Builds a one-line dump field by field. String values are wrapped in single quotes, and a
        // null one prints as the text null inside them, so a missing Index appears as
        // Index='null'. NodeList and the booleans print without quotes, with NodeList rendered by
        // its own toString or as null. For example, a fresh instance starts
        // CourseInfo{Index='null', CourseId='null' and ends HistoryFlag=false}.
        return "CourseInfo{" +
                "Index='" + Index + '\'' +
                ", CourseId='" + CourseId + '\'' +
                ", CourseName='" + CourseName + '\'' +
                ", Id='" + Id + '\'' +
                ", Name='" + Name + '\'' +
                ", CourseType='" + CourseType + '\'' +
                ", Credit='" + Credit + '\'' +
                ", CreateDate='" + CreateDate + '\'' +
                ", EndTime='" + EndTime + '\'' +
                ", BrowseScore='" + BrowseScore + '\'' +
                ", LastLocation='" + LastLocation + '\'' +
                ", LastNodeId='" + LastNodeId + '\'' +
                ", TeacherName='" + TeacherName + '\'' +
                ", Description='" + Description + '\'' +
                ", Duration='" + Duration + '\'' +
                ", DownloadUrl='" + DownloadUrl + '\'' +
                ", DownloadUrlLow='" + DownloadUrlLow + '\'' +
                ", OnlineUrl='" + OnlineUrl + '\'' +
                ", ExamString='" + ExamString + '\'' +
                ", ChannelId='" + ChannelId + '\'' +
                ", CourseImg='" + CourseImg + '\'' +
                ", RequiredFlag='" + RequiredFlag + '\'' +
                ", ExamId='" + ExamId + '\'' +
                ", CommentCredit='" + CommentCredit + '\'' +
                ", SelectFlag='" + SelectFlag + '\'' +
                ", UserCount='" + UserCount + '\'' +
                ", ChannelName='" + ChannelName + '\'' +
                ", CourseSize='" + CourseSize + '\'' +
                ", AvgScore='" + AvgScore + '\'' +
                ", ActiveDate='" + ActiveDate + '\'' +
                ", extensionName='" + extensionName + '\'' +
                ", Remainder='" + Remainder + '\'' +
                ", NodeList=" + NodeList +
                ", choosed=" + choosed +
                ", AlterFlag=" + AlterFlag +
                ", MessagesInfo='" + MessagesInfo + '\'' +
                ", HistoryFlag=" + HistoryFlag +
                '}';
    }
}
