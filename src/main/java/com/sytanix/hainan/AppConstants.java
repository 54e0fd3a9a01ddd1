/*
 * Holds app-wide constants: storage paths, channel and course type names, and string keys. It also
 * holds a few mutable static values that any code in the process can read or reassign.
 */
package com.sytanix.hainan;

import android.os.Environment;

public class AppConstants {
    //app更新sd卡下载文件保存路径,和安装文件名
    public static final String APK_SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hainan/update.apk";
    //WebView离线缓存文件地址
    public static final String CACHEDIR = "/data/data/com.sytanix.hainan/cache/";
    public static final String PXB_INFO = "pxb_info";
    //频道类型
    public static final String Link_Article = "Article";
    /**
     * Each single-item type here is paired with a List form. Common has no list pair.
     */
    public static final String Link_ArticleList = "ArticleList";
    public static final String Link_Book = "Book";
    public static final String Link_BookList = "BookList";
    public static final String Link_Course = "Course";
    public static final String Link_CourseList = "CourseList";
    public static final String Link_Exam = "Exam";
    public static final String Link_ExamList = "ExamList";
    public static final String Link_Topic = "Topic";
    public static final String Link_TopicList = "TopicList";
    public static final String Link_Common = "Common";

    //类型跳转
    public static final String SkipLinks = "SkipLinks";
    //需要回调的Intent
    public static final String NeedCallback = "NeedCallback";
    /**
     * Like the update file path above, this path is fixed from the external storage root when the
     * class first loads. It ends with a slash so that file names can be appended directly.
     */
    public static final String downrootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hainan_video/";
    /**
     * These are mutable statics shared process-wide, and both start at -1 until some code assigns
     * them.
     */
    public static int sWidth = -1;
    public static int sHeight = -1;
    /**
     * Also mutable and process-wide, starting as an empty string.
     */
    public static String QUESTION_VALUE = "";
    //课程类型
    public static final String COURSETYPE_H5 = "h5";//网页
    public static final String COURSETYPE_MP4 = "Mp4";//视频
    public static final String COURSETYPE_JYSCORM = "JYScorm";//网页和视频
    public static final String COURSETYPE_JYAICC = "JYAicc";//课件+视频 和 互动xml
    public static final String CONFIG = "config";
    public static final String BOOK_NAME = "bookname";
    public static final String BOOK_PATH = "bookpath";
    public static final String BEGIN = "begin";
    public static final String COUNT = "count";
    public static final String MODE = "mode";
    public static final String NIGHT = "night";
    public static final String SIZE = "size";
    public static final String LIGHT = "light";
    //考试
    public static final String EXAM_INDEX = "index";
    public static final String EXAM_INFO = "EXAM_INFO";
    public static final String COURSE_ADD = "add";
    public static final String COURSE_DEL = "del";
}
