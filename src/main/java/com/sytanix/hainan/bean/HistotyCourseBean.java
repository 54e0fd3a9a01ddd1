package com.sytanix.hainan.bean;

import java.util.List;

/**
 * 观看历史的一组课程
 * tag is the group title ("今天", "更早"), courseInfoList the courses in it.
 */
public class HistotyCourseBean {

    private String tag;
    private List<CourseInfo> courseInfoList;

    public HistotyCourseBean(String tag, List<CourseInfo> courseInfoList) {
        this.tag = tag;
        this.courseInfoList = courseInfoList;
    }

    public String getTag() {
        return tag;
    }

    public List<CourseInfo> getCourseInfoList() {
        return courseInfoList;
    }
}
