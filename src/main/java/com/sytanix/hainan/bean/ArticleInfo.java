/*
 * Plain mutable holder for one article's values, with a getter and setter per field and no other
 * logic. Setters assign their argument as given, with no validation or copying, so null and empty
 * strings pass straight through. Each setter parameter differs from its field only in the case of
 * its first letter, which is why assignments like ArticleId = articleId need no this qualifier.
 */
package com.sytanix.hainan.bean;

public class ArticleInfo {

    /**
     * The two int fields start at 0 and every String field starts at null until a setter runs, so
     * a zero id can mean the value was never set.
     */
    private int ArticleChannel;
    private String ArticleAuthor;
    /**
     * ClickCount and Rcount are Strings, so any numeric use needs the caller to parse them first.
     */
    private String ClickCount;
    private String Rcount;
    private String ArticleImg;
    private int ArticleId;
    private String ArticleTitle;
    private String ArticleCreateDate;
    private String Description;
    private String Tag;
    private String ArticleContent;

    public int getArticleId() {
        return ArticleId;
    }

    public void setArticleId(int articleId) {
        ArticleId = articleId;
    }

    public String getClickCount() {
        return ClickCount;
    }

    public void setClickCount(String clickCount) {
        ClickCount = clickCount;
    }

    public String getRcount() {
        return Rcount;
    }

    public void setRcount(String rcount) {
        Rcount = rcount;
    }

    public String getTag() {
        return Tag;
    }

    public void setTag(String tag) {
        Tag = tag;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getArticleAuthor() {
        return ArticleAuthor;
    }

    public void setArticleAuthor(String articleAuthor) {
        ArticleAuthor = articleAuthor;
    }

    public String getArticleImg() {
        return ArticleImg;
    }

    public void setArticleImg(String articleImg) {
        ArticleImg = articleImg;
    }

    public String getArticleCreateDate() {
        return ArticleCreateDate;
    }

    public void setArticleCreateDate(String articleCreateDate) {
        ArticleCreateDate = articleCreateDate;
    }


    public String getArticleContent() {
        return ArticleContent;
    }

    public void setArticleContent(String articleContent) {
        ArticleContent = articleContent;
    }

    public int getArticleChannel() {
        return ArticleChannel;
    }

    public void setArticleChannel(int articleChannel) {
        ArticleChannel = articleChannel;
    }

    public String getArticleTitle() {
        return ArticleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        ArticleTitle = articleTitle;
    }
}
