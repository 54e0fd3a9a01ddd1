package com.sytanix.hainan.bean;

/**
 * 专题频道
 * Type is "Required" for a required special, anything else for an elective one.
 */
public class SpecialEntity {

    private int Id;
    private String Name;
    private String Img;
    private String Type;
    private String CourseCount;

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getImg() {
        return Img;
    }

    public String getType() {
        return Type;
    }

    public String getCourseCount() {
        return CourseCount;
    }
}
