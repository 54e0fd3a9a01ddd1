/*
 * Models a message that can hold replies. Besides its own id, parent and main ids, author, date,
 * title, content and TopNum count, it keeps a list of further MessageInfo objects, so instances
 * form a tree of any depth. The class only stores what it is given and does not check that a
 * child's ParentId or MainId matches the enclosing message.
 */
package com.sytanix.hainan.bean;

import java.util.List;

public class MessageInfo {

    private String Title;
    private String ClassCode;
    private int Id;
    private int MainId;
    private int ParentId;
    private String UserName;
    private int TopNum;
    private String CreateDate;
    private String Content;
    /**
     * The field itself is named getChildMsgList, which is why its accessors are getGetChildMsgList
     * and setGetChildMsgList; it starts null, so a walk over the tree meets null at any node whose
     * list was never set.
     */
    private List<MessageInfo> getChildMsgList;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getClassCode() {
        return ClassCode;
    }

    public void setClassCode(String classCode) {
        ClassCode = classCode;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getMainId() {
        return MainId;
    }

    public void setMainId(int mainId) {
        MainId = mainId;
    }

    public int getParentId() {
        return ParentId;
    }

    public void setParentId(int parentId) {
        ParentId = parentId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public int getTopNum() {
        return TopNum;
    }

    public void setTopNum(int topNum) {
        TopNum = topNum;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public List<MessageInfo> getGetChildMsgList() {
        return getChildMsgList;
    }

    public void setGetChildMsgList(List<MessageInfo> getChildMsgList) {
        this.getChildMsgList = getChildMsgList;
    }
}
