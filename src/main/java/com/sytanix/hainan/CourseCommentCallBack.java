/*
 * Receives a course's comment list with its total count, and the outcome of adding a comment.
 */
package com.sytanix.hainan;

import com.sytanix.hainan.bean.CourseCommentBean;

import java.util.List;

public interface CourseCommentCallBack {

    void getCourseCommentListSuccess(String totalCount, List<CourseCommentBean> body);

    void addCourseCommentSuccess(String content);

    void addCourseCommentFail(String msg);
}
