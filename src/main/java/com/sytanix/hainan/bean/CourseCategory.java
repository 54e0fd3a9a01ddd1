/*
 * Holds one course category: its numeric Id and ParentId, Name, Code, MobileImg and CourseCount.
 * Every field except CourseCount has a setter.
 */
package com.sytanix.hainan.bean;

/**
 * 课程分类（选修频道）
 */
public class CourseCategory {

    private int Id;
    private String Name;
    private String Code;
    private String MobileImg;
    /**
     * An int field, so a category whose parent was never set reads as 0.
     */
    private int ParentId;
    /**
     * Kept as text; it is shown as it is.
     */
    private String CourseCount;

    public CourseCategory() {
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

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getMobileImg() {
        return MobileImg;
    }

    public void setMobileImg(String mobileImg) {
        MobileImg = mobileImg;
    }

    public int getParentId() {
        return ParentId;
    }

    public void setParentId(int parentId) {
        ParentId = parentId;
    }

    /**
     * CourseCount has no setter, so it stays null unless it is filled some other way than through
     * this class's methods.
     */
    public String getCourseCount() {
        return CourseCount;
    }
}
