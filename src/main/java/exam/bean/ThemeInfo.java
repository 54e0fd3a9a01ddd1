/*
 * Holds one exam question together with the data needed to review an answer to it. The question
 * fields (id, title, type, score and option list) come from a constructor or the setters. The
 * answer fields stay null or 0.0 until their setters are called. The option list holds ItemInfo
 * entries. It is both a public field and an accessor pair, and both read and write the same
 * reference.
 */
package exam.bean;

import java.util.List;

public class ThemeInfo {
    private int ThemeId;
    private String ThemeTitle;
    private String ThemeType;
    private double ThemeScore;
    /**
     * Public and left unset by every constructor, so it stays null until setItemInfoList or a
     * direct assignment supplies a list.
     */
    public List<ItemInfo> itemInfoList;

    private boolean TextFlag;//是否有填空题（主观题）
    private String UserAnswer;//用户回答答案
    private String RightAnswer;//正确答案
    private double UserScore;//得分
    private String AnswerParsing;//解析

    public ThemeInfo(int themeId, String themeTitle, String themeType, double themeScore, boolean textFlag) {
        ThemeId = themeId;
        ThemeTitle = themeTitle;
        ThemeType = themeType;
        ThemeScore = themeScore;
        TextFlag = textFlag;
    }

    /**
     * Leaves TextFlag at its default of false; use the five-argument constructor when the question
     * has a text answer.
     */
    public ThemeInfo(int themeId, String themeTitle, String themeType, double themeScore) {
        ThemeId = themeId;
        ThemeTitle = themeTitle;
        ThemeType = themeType;
        ThemeScore = themeScore;
    }

    /**
     * Leaves every field at its Java default, so the setters must fill in the question afterwards.
     */
    public ThemeInfo() {
    }

    public List<ItemInfo> getItemInfoList() {
        return itemInfoList;
    }

    public void setItemInfoList(List<ItemInfo> itemInfoList) {
        this.itemInfoList = itemInfoList;
    }

    public double getThemeScore() {
        return ThemeScore;
    }

    public void setThemeScore(double themeScore) {
        ThemeScore = themeScore;
    }

    public String getThemeType() {
        return ThemeType;
    }

    public void setThemeType(String themeType) {
        ThemeType = themeType;
    }

    public String getThemeTitle() {
        return ThemeTitle;
    }

    public void setThemeTitle(String themeTitle) {
        ThemeTitle = themeTitle;
    }

    public int getThemeId() {
        return ThemeId;
    }

    public void setThemeId(int themeId) {
        ThemeId = themeId;
    }

    public boolean isTextFlag() {
        return TextFlag;
    }

    public void setTextFlag(boolean textFlag) {
        TextFlag = textFlag;
    }

    public String getUserAnswer() {
        return UserAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        UserAnswer = userAnswer;
    }

    public String getRightAnswer() {
        return RightAnswer;
    }

    public void setRightAnswer(String rightAnswer) {
        RightAnswer = rightAnswer;
    }

    public double getUserScore() {
        return UserScore;
    }

    public void setUserScore(double userScore) {
        UserScore = userScore;
    }

    public String getAnswerParsing() {
        return AnswerParsing;
    }

    public void setAnswerParsing(String answerParsing) {
        AnswerParsing = answerParsing;
    }
}
