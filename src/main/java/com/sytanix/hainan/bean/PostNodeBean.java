/*
 * Holds a node id, a status string and an int Time, with plain accessors and a toString.
 */
package com.sytanix.hainan.bean;

/**
 * 云播提交实体
 */

public class PostNodeBean {

    private String NodeId;
    private String Status;
    private int Time;

    public String getNodeId() {
        return NodeId;
    }

    public void setNodeId(String nodeId) {
        NodeId = nodeId;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public int getTime() {
        return Time;
    }

    public void setTime(int time) {
        Time = time;
    }


    @Override
    public String toString() {
        // Fields print in the order NodeId, Time, Status, and Time is quoted although it is an
        // int: NodeId "7", Time 30, Status "1" gives PostNodeBean{NodeId='7', Time='30',
        // Status='1'}.
        return "PostNodeBean{" +
                "NodeId='" + NodeId + '\'' +
                ", Time='" + Time + '\'' +
                ", Status='" + Status + '\'' +
                '}';
    }
}
