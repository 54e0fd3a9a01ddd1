/*
 * Holds one course entry as plain data: thirteen fields, each with a getter and setter and no
 * other logic, so every value comes back exactly as it was last set. Id and Index are ints and
 * read 0 until set. The rest are Strings and start at null, including Credit and the flag fields.
 * Callers therefore do any numeric or yes/no reading themselves. IntelligenceAnalysisBean groups
 * these entries in its list.
 */
package com.sytanix.hainan.bean;

public class IntellCourseListBean {
    /**
     * The fields carry no access modifier, so other classes in this package can read and write
     * them directly without going through the accessors.
     */
    int Id;
    int Index;
    String SelectFlag;
    String Name;
    String CourseId;
    String CourseName;
    String RequiredFlag;
    String Credit;
    String OnlineUrl;
    String TeacherName;
    String CourseImg;
    String ExamId;
    String CourseType;//课程类型

    public String getSelectFlag() {
        return SelectFlag;
    }

    public void setSelectFlag(String selectFlag) {
        SelectFlag = selectFlag;
    }

    public String getCredit() {
        return Credit;
    }

    public void setCredit(String credit) {
        Credit = credit;
    }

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

    public String getOnlineUrl() {
        return OnlineUrl;
    }

    public void setOnlineUrl(String onlineUrl) {
        OnlineUrl = onlineUrl;
    }

    public String getTeacherName() {
        return TeacherName;
    }

    public void setTeacherName(String teacherName) {
        TeacherName = teacherName;
    }

    public String getCourseImg() {
        return CourseImg;
    }

    public void setCourseImg(String courseImg) {
        CourseImg = courseImg;
    }

    public String getExamId() {
        return ExamId;
    }

    public void setExamId(String examId) {
        ExamId = examId;
    }

    public String getCourseType() {
        return CourseType;
    }

    public void setCourseType(String courseType) {
        CourseType = courseType;
    }
}
