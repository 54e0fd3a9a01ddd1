/*
 * Holds one message: its id, title, content, type, creation date and a read flag, each with a
 * getter and setter, plus a toString that prints all six fields.
 */
package com.sytanix.hainan.bean;

public class MessageContentBean {
    private String Content;

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public boolean isReadFlag() {
        return ReadFlag;
    }

    public void setReadFlag(boolean readFlag) {
        ReadFlag = readFlag;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    /**
     * These fields are declared after the accessors that use them; Java resolves fields regardless
     * of declaration order, so the position has no effect.
     */
    private boolean ReadFlag;
    private String Type;
    private int Id;
    private String Title;
    private String Createdate;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getCreatedate() {
        return Createdate;
    }

    public void setCreatedate(String createdate) {
        Createdate = createdate;
    }

    @Override
    public String toString() {
        // Each value is concatenated as it is, so a null Title prints as Title='null', the same
        // text a Title holding the word null would produce.
        return "MessageContentBean{" +
                "ReadFlag=" + ReadFlag +
                ", Type='" + Type + '\'' +
                ", Id=" + Id +
                ", Title='" + Title + '\'' +
                ", Content='" + Content + '\'' +
                ", Createdate='" + Createdate + '\'' +
                '}';
    }
}
