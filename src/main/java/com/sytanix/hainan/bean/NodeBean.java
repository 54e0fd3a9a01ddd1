package com.sytanix.hainan.bean;

import java.io.Serializable;

/**
 * 课程章节
 * Serializable because it travels inside CourseInfo.NodeList. Status "C" marks a finished node;
 * Time is the node length in seconds, kept as text.
 */
public class NodeBean implements Serializable {

    private String NodeId;
    private String NodeName;
    /**
     * URL or path of the video.
     */
    private String Mp4;
    private String Status;
    private String Time;

    public NodeBean() {
    }

    public String getNodeId() {
        return NodeId;
    }

    public String getNodeName() {
        return NodeName;
    }

    public String getMp4() {
        return Mp4;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getTime() {
        return Time;
    }

    @Override
    public String toString() {
        return "NodeBean{" +
                "NodeId='" + NodeId + '\'' +
                ", NodeName='" + NodeName + '\'' +
                ", Mp4='" + Mp4 + '\'' +
                ", Status='" + Status + '\'' +
                ", Time='" + Time + '\'' +
                '}';
    }
}
