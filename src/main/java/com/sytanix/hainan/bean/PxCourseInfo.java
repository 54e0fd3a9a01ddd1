/*
 * Describes one course record as plain data: identifiers, names and dates, sign-in, leave and
 * sign-out state, a score and an evaluation status, each with an unguarded getter and setter. Id
 * and Index start at 0, Score at 0.0 and IsSign at false until set; every String field starts at
 * null.
 */
package com.sytanix.hainan.bean;

public class PxCourseInfo  {
    /**
     * Fields have no access modifier, so code in the same package can bypass the accessors and
     * change them directly.
     */
    int Id;//id
    String Name;
    int Index;//序号
    String CourseId;
    String CourseName;
    String RequiredFlag; //必须选择
    String Credit; //学分
    String CreateDate; //创建日期
    String StartDate; //开始日期
    /**
     * IsSign is the only boolean, and its accessors isSign and setSign give it the JavaBeans
     * property name sign. The other yes/no states (RequiredFlag, AlterFlag, IsLeave, IsSignOut)
     * are Strings read through getters named after the fields.
     */
    boolean IsSign; //是否签到
    String AlterFlag; //是否补考
    /**
     * Score is a double, so a value such as 85.5 is stored exactly, while a sum of several scores
     * can show binary rounding, for example 0.1 + 0.2 giving 0.30000000000000004.
     */
    double Score; //分数
    String IsLeave; //是否请假
    String IsSignOut; //是否签退
    String Appraise; //评价状态
    String TeacherName; //教师姓名
    String OnlineUrl;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getIndex() {
        return Index;
    }

    public void setIndex(int index) {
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

    public String getRequiredFlag() {
        return RequiredFlag;
    }

    public void setRequiredFlag(String requiredFlag) {
        RequiredFlag = requiredFlag;
    }

    public String getCredit() {
        return Credit;
    }

    public void setCredit(String credit) {
        Credit = credit;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public String getStartDate() {
        return StartDate;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public String getAppraise() {
        return Appraise;
    }

    public void setAppraise(String appraise) {
        Appraise = appraise;
    }

    public String getTeacherName() {
        return TeacherName;
    }

    public void setTeacherName(String teacherName) {
        TeacherName = teacherName;
    }

    public String getOnlineUrl() {
        return OnlineUrl;
    }

    public void setOnlineUrl(String onlineUrl) {
        OnlineUrl = onlineUrl;
    }

    public String getAlterFlag() {
        return AlterFlag;
    }

    public void setAlterFlag(String alterFlag) {
        AlterFlag = alterFlag;
    }

    public double getScore() {
        return Score;
    }

    public void setScore(double score) {
        Score = score;
    }

    public String getIsLeave() {
        return IsLeave;
    }

    public void setIsLeave(String isLeave) {
        IsLeave = isLeave;
    }

    public String getIsSignOut() {
        return IsSignOut;
    }

    public void setIsSignOut(String isSignOut) {
        IsSignOut = isSignOut;
    }

    public boolean isSign() {
        return IsSign;
    }

    public void setSign(boolean sign) {
        IsSign = sign;
    }
}
