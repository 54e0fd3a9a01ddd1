/*
 * Receives the result of loading a topic's comment list and of adding a comment, with a success
 * and a failure path for each.
 */
package com.sytanix.hainan;

import com.sytanix.hainan.bean.TopicCommentBean;

import java.util.List;

public interface CommentCallBack {
    void getTopicCommentListSuccess(String commentId, String totalCount, List<TopicCommentBean> mList);
    void getTopicCommentListError();
    void addTopicCommentSuccess();
    void addTopicCommentFailer(String msg);
}
