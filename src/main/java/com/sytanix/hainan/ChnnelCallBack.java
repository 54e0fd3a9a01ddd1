/*
 * Groups listener interfaces that receive loaded user info, channel and item lists, tree-node
 * clicks, video completion and course detail results. Each is a nested interface, so a class
 * implements only the ones it needs.
 */
package com.sytanix.hainan;

import com.sytanix.hainan.bean.ArticleInfo;
import com.sytanix.hainan.bean.CourseChannelBean;
import com.sytanix.hainan.bean.CourseInfo;
import com.sytanix.hainan.bean.InformaticaChannelBean;
import com.sytanix.hainan.bean.SpecialEntity;
import com.sytanix.hainan.bean.UserInfoBean;
import com.sytanix.hainan.treeview.TreeNode;

import java.util.List;

public interface ChnnelCallBack {

    interface UserInfoInterface {
        void responseUserInfo(UserInfoBean bean);
    }

    interface InformationCallBack {
        void responseInformationChannelList(List<InformaticaChannelBean> data);

        void responseInformationList(List<ArticleInfo> data);
    }
    interface TreeViewCallBack {
        void onChannelClick(TreeNode channel);

    }

    /**
     * Shares the onCourseDetail and onCourseDetailfail signatures with CourseDetailCallBack, so
     * one class can implement both interfaces with one pair of methods.
     */
    interface CourseCallBack {
        void responseCourseChannelList(List<CourseChannelBean> data);

        void responseCourseInfoList(List<CourseInfo> data);

        void responseSpecialChnnelList(List<SpecialEntity> data);

        void onCourseDetail(CourseInfo info);

        void onCourseDetailfail(String errorMessage);
    }

    interface VideoCompelteInterface {

        void VideoCompelteListener();
    }

    interface CourseDetailCallBack {
        void onCurrentProgress(String progress);

        void onCourseDetail(CourseInfo info);

        void onCourseDetailfail(String errorMessage);
    }
}
