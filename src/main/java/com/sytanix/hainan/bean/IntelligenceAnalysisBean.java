/*
 * Groups a list of IntellCourseListBean entries under a Title and a Type string; the list is null
 * until setList is called, and getList returns the same list reference it holds.
 */
package com.sytanix.hainan.bean;

import java.util.List;

public class IntelligenceAnalysisBean {
    List<IntellCourseListBean> List;
    String Title;
    String Type;

    public java.util.List<IntellCourseListBean> getList() {
        return List;
    }

    public void setList(java.util.List<IntellCourseListBean> list) {
        List = list;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }
}
