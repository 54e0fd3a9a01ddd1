/*
 * Holds a user's study state for one course as text (course id, start time, progress, last
 * location and last node), plus a list of node entries, with plain accessors and a toString for
 * logging.
 */
package com.sytanix.hainan.bean;

import java.util.List;

public class UserStudyData {

    /**
     * CourseId : C201708111217453140000002
     * StartTime : 2018-01-29 09:45:21
     * CurrentProgress : 0
     * LastLoation : undefined
     * LastNodeID : N201803260925549310000003
     * NodeList : []
     */

    private String CourseId;
    private String StartTime;
    private String CurrentProgress;
    private String LastLoation;
    private String LastNodeId;
    private List<NodeBean> NodeList;

    /**
     * The accessor pair is named for courseNumber but reads and writes CourseId. A property-based
     * view therefore calls it courseNumber, while a field-based view calls it CourseId.
     */
    public String getCourseNumber() {
        return CourseId;
    }

    public void setCourseNumber(String courseNumber) {
        this.CourseId = courseNumber;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        this.StartTime = startTime;
    }

    public String getCurrentProgress() {
        return CurrentProgress;
    }

    public void setCurrentProgress(String currentProgress) {
        this.CurrentProgress = currentProgress;
    }

    public String getLastLoation() {
        return LastLoation;
    }

    public void setLastLoation(String lastLoation) {
        this.LastLoation = lastLoation;
    }

    public String getLastNodeID() {
        return LastNodeId;
    }

    public void setLastNodeID(String lastNodeID) {
        this.LastNodeId = lastNodeID;
    }

    public List<NodeBean> getNodeList() {
        return NodeList;
    }

    /**
     * The given list reference is stored without copying, so later changes the caller makes to
     * that list show up here.
     */
    public void setNodeList(List<NodeBean> nodeList) {
        this.NodeList = nodeList;
    }

    @Override
    public String toString() {
        return "UserStudyData{" +
                "CourseId='" + CourseId + '\'' +
                ", StartTime='" + StartTime + '\'' +
                ", CurrentProgress='" + CurrentProgress + '\'' +
                ", LastLoation='" + LastLoation + '\'' +
                ", LastNodeID='" + LastNodeId + '\'' +
                ", NodeList=" + NodeList +
                '}';
    }
}
