/*
 * Serializable holder for a channel entry that can nest more entries of the same type through its
 * nodes list, forming a tree. Its fields are package-private, so code in the same package can read
 * or write them without the accessors.
 */
package com.sytanix.hainan.bean;

import java.io.Serializable;
import java.util.List;

public class CourseChannelBean implements Serializable{
    int Id;
    String Name;
    int Sort;
    String Img;
    String Type;
    String TopicType;
    /**
     * Serializing an entry also serializes this list and every nested entry, so the list
     * implementation must itself be Serializable.
     */
    List<CourseChannelBean> nodes;

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getTopicType() {
        return TopicType;
    }

    public void setTopicType(String topicType) {
        TopicType = topicType;
    }

    public List<CourseChannelBean> getNodes() {
        return nodes;
    }

    public void setNodes(List<CourseChannelBean> nodes) {
        this.nodes = nodes;
    }

    /**
     * This is the only constructor; it sets five fields and leaves Type and nodes null until their
     * setters are called.
     */
    public CourseChannelBean(int id, String name, int sort, String img, String topicType) {
        Id = id;
        Name = name;
        Sort = sort;
        Img = img;
        TopicType = topicType;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getSort() {
        return Sort;
    }

    public void setSort(int sort) {
        Sort = sort;
    }

    public String getImg() {
        return Img;
    }

    public void setImg(String img) {
        Img = img;
    }
}
