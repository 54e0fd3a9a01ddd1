/*
 * Pairs a total count with a list of channel entries.
 */
package com.sytanix.hainan.bean;

import java.util.List;

public class CourseChannelList {

    private int TotalCount;
    /**
     * A field named List can coexist with the List type because Java resolves the two separately.
     */
    private List<CourseChannelBean> List;

    public int getTotalCount() {
        return TotalCount;
    }

    public void setTotalCount(int totalCount) {
        TotalCount = totalCount;
    }

    public List<CourseChannelBean> getList() {
        return List;
    }

    public void setList(List<CourseChannelBean> list) {
        List = list;
    }


}
