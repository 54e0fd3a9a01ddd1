/*
 * Holds a book's BookName, BookNameId, AutoName and BookImg as text. Only getters are offered, so
 * BookName, being public, is the one field that code outside the class can write.
 */
package com.sytanix.hainan.bean;

/**
 * 书籍
 * BookName is public: callers read it directly.
 */
public class BookInfo {

    public String BookName;
    private String BookNameId;
    private String AutoName;
    private String BookImg;

    public BookInfo() {
    }

    public String getBookName() {
        return BookName;
    }

    public String getBookNameId() {
        return BookNameId;
    }

    public String getAutoName() {
        return AutoName;
    }

    public String getBookImg() {
        return BookImg;
    }
}
