/*
 * Holds one course comment: who posted it, when, its text and its score.
 */
package com.sytanix.hainan.bean;

/**
 * 课程评论
 * Score is the star rating given with the comment.
 */
public class CourseCommentBean {

    private String UserName;
    private String PostDate;
    private String Content;
    /**
     * A float, so ratings such as 4.5 fit; it is 0 when never set.
     */
    private float Score;

    public CourseCommentBean() {
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    /**
     * PostDate is kept as text and has no setter.
     */
    public String getPostDate() {
        return PostDate;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public float getScore() {
        return Score;
    }
}
