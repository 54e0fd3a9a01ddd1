package com.sytanix.hainan.bean;

import java.io.Serializable;

/**
 * 通知公告 / 专题 / 心得
 * One item of the notice, topic or paper lists. Notice items fill the Notice* fields, topic and
 * paper items fill Id, Name, Author, Content and CreatedDate. Serializable, as it is passed whole
 * as the extra TOPIC.
 */
public class Notice implements Serializable {

    private int Id;
    private String Name;
    private String Author;
    /**
     * Content and NoticeContent hold the URL of the page to show.
     */
    private String Content;
    private String CreatedDate;

    private int NoticeId;
    private String NoticeTitle;
    private String NoticeContent;
    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    private String NoticeCreatedate;
    private String NoticeAuthor;

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getAuthor() {
        return Author;
    }

    public String getContent() {
        return Content;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public void setNoticeId(int noticeId) {
        NoticeId = noticeId;
    }

    public String getNoticeTitle() {
        return NoticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        NoticeTitle = noticeTitle;
    }

    public String getNoticeContent() {
        return NoticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        NoticeContent = noticeContent;
    }

    public String getNoticeCreatedate() {
        return NoticeCreatedate;
    }

    public void setNoticeCreatedate(String noticeCreatedate) {
        NoticeCreatedate = noticeCreatedate;
    }

    public void setNoticeAuthor(String noticeAuthor) {
        NoticeAuthor = noticeAuthor;
    }
}
