package com.sytanix.hainan;

import com.sytanix.hainan.bean.CourseCommentBean;

import java.util.List;

/**
 * Results of loading and adding course comments.
 */
public interface CourseCommentCallBack {

    void getCourseCommentListSuccess(String userId, List<CourseCommentBean> body);

    void addCourseCommentSuccess(String msg);

    void addCourseCommentFail(String msg);
}
