package com.sytanix.hainan.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题评论
 * A comment and its replies in List. A reply carries ReplyUserName, the user it answers.
 */
public class TopicCommentBean {

    private int Id;
    private int MainId;
    private String UserName;
    private String ReplyUserName;
    private String Content;
    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    private String CreateDate;
    private List<TopicCommentBean> List;

    public int getId() {
        return Id;
    }

    public int getMainId() {
        return MainId;
    }

    public String getUserName() {
        return UserName;
    }

    public String getReplyUserName() {
        return ReplyUserName;
    }

    public String getContent() {
        return Content;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    /**
     * Never null: a comment sent without replies gives an empty list.
     */
    public List<TopicCommentBean> getList() {
        if (List == null) {
            List = new ArrayList<>();
        }
        return List;
    }
}
