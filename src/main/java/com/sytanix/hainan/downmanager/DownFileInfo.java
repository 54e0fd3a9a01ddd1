/*
 * Holds everything about one file download: its source URL, its target folder, its node, its
 * progress and its size text. The constructor fills every field for a new download in the waiting
 * state. DownManager then reads the folder, name and URL to build the target file, and writes
 * state, progress and sizes back as library callbacks arrive. Instances are Serializable, so they
 * can be written out whole with Java serialization.
 */
package com.sytanix.hainan.downmanager;

import com.sytanix.hainan.AppConstants;
import com.sytanix.hainan.bean.NodeBean;

import java.io.Serializable;

// 下载信息
public class DownFileInfo implements Serializable {
    public DownFileInfo() {
    }

    /**
     * When node is null, courseName is used for both downName and NodeName, so the key courseName
     * + downName is the course name twice. sdPath is a per-course folder under
     * AppConstants.downrootPath, and DownManager appends downName and the URL extension to it to
     * name the file.
     */
    public DownFileInfo(String courseName, NodeBean node, String url) {
        if (node == null) {
            this.downName = courseName;
            this.NodeName = courseName;
        } else {
            this.downName = node.getNodeId();
            this.NodeName = node.getNodeName();
        }

        this.sdPath = AppConstants.downrootPath + "/" + courseName;
        this.downloadUrl = url;
        this.node = node;
        this.currentLength = "0M";
        this.size = "0M";
        this.state = DownManager.STATE_WAITING;
        this.Progress = 0;
        this.CourseName = courseName;
    }

    /**
     * Kept fixed at 1L so that serialized instances still load after compatible field changes.
     */
    private static final long serialVersionUID = 1L;


    public String getNodeName() {
        return NodeName;
    }

    public void setNodeName(String nodeName) {
        this.NodeName = nodeName;
    }

    private String NodeName;

    public String getDownName() {
        return downName;
    }

    public void setDownName(String downName) {
        this.downName = downName;
    }

    private String downName;

    public String getCourseName() {
        return CourseName;
    }

    public void setCourseName(String courseName) {
        CourseName = courseName;
    }

    private String CourseName;

    public int getProgress() {
        return Progress;
    }

    public void setProgress(int progress) {
        Progress = progress;
    }

    /**
     * Percent complete; DownManager computes it from byte counts while loading and sets 100 when
     * finished.
     */
    private int Progress = 0;

    public NodeBean getNode() {
        return node;
    }

    public void setNode(NodeBean node) {
        this.node = node;
    }

    private NodeBean node;

    // 下载文件的大小
    private String size;

    // 当前文件的长度
    private String currentLength;

    // 下载的状态:下载中，暂停，等待，完成，下载出错
    private int state;

    // 保存的路径
    private String sdPath;

    //下载地址
    private String downloadUrl;

    /**
     * Size strings are display text: "0M" until the first progress update replaces them with
     * formatted sizes.
     */
    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getCurrentLength() {
        return currentLength;
    }

    public void setCurrentLength(String currentLength) {
        this.currentLength = currentLength;
    }

    public int getState() {
        return state;
    }

    /**
     * Holds one of the DownManager STATE_ constants, starting at STATE_WAITING.
     */
    public void setState(int state) {
        this.state = state;
    }

    public String getSdPath() {
        return sdPath;
    }

    public void setSdPath(String sdPath) {
        this.sdPath = sdPath;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @Override
    public String toString() {
        return "DownFileInfo{" +
                "sdPath='" + sdPath + '\'' +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", downName='" + downName + '\'' +
                ", currentLength='" + currentLength + '\'' +
                ", size='" + size + '\'' +
                ", node=" + node +
                ", Progress=" + Progress +
                ", state=" + state +
                ", CourseName='" + CourseName + '\'' +
                ", NodeName='" + NodeName + '\'' +
                '}';
    }
}
