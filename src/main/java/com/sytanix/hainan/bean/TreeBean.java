/*
 * Models one row of a two-level channel tree shown as a flat list. Each row carries an id, its
 * trunk1 or leaf1 text, channelType and topicType. The isExpand and isSelect flags track the row's
 * state in the list, and a trunk row's children hang off treeBeanList.
 */
package com.sytanix.hainan.bean;

import java.util.List;

/**
 * 频道树的一行
 * type 0 is a trunk (first-level channel), 1 a leaf (sub-channel). A trunk keeps its leaves in
 * treeBeanList while they are shown.
 */
public class TreeBean {

    private int id;
    private String trunk1;
    /**
     * leaf1 has a setter but no getter, so the class never hands this text back.
     */
    private String leaf1;
    private String channelType;
    private String topicType;
    /**
     * Because an int starts at 0, a new TreeBean counts as a trunk until setType(1) is called.
     */
    private int type;
    private List<TreeBean> treeBeanList;
    /**
     * Both flags start false, so a new row is collapsed and unselected.
     */
    private boolean isExpand;
    private boolean isSelect;

    public TreeBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTrunk1() {
        return trunk1;
    }

    public void setTrunk1(String trunk1) {
        this.trunk1 = trunk1;
    }

    public void setLeaf1(String leaf1) {
        this.leaf1 = leaf1;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getTopicType() {
        return topicType;
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<TreeBean> getTreeBeanList() {
        return treeBeanList;
    }

    public void setTreeBeanList(List<TreeBean> treeBeanList) {
        // Keeps the given list itself rather than a copy, so later changes to that list show up in
        // this row.
        this.treeBeanList = treeBeanList;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
