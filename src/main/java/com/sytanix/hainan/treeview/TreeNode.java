package com.sytanix.hainan.treeview;

import java.util.ArrayList;
import java.util.List;

/**
 * One channel in the left-menu tree. The value is the text shown on the row; the channel id,
 * type and topic type are what a tap hands back to the screen. The root made by root() holds the
 * top-level channels and is never shown itself.
 */
public class TreeNode {
    private Object value;
    private TreeNode parent;
    private List<TreeNode> children = new ArrayList<>();
    private int level;
    private int channelId;
    private String type;
    private String topicType;
    private boolean expanded;

    public TreeNode(Object value) {
        this.value = value;
    }

    /**
     * The invisible top of a tree, one level above the level-0 channels.
     */
    public static TreeNode root() {
        TreeNode root = new TreeNode(null);
        root.setLevel(-1);
        return root;
    }

    public void addChild(TreeNode child) {
        child.parent = this;
        children.add(child);
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public boolean hasChild() {
        return !children.isEmpty();
    }

    public TreeNode getParent() {
        return parent;
    }

    public Object getValue() {
        return value;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTopicType() {
        return topicType;
    }

    public void setTopicType(String topicType) {
        this.topicType = topicType;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
