/*
 * Records one exam question while it is answered and after scoring: its id, type and title, the
 * picked options or typed text, its number in the paper, the score earned and whether it is right.
 * The constructors fill the identity and answer fields. titleNumber, userScore and right stay at 0
 * and false until their setters run.
 */
package com.sytanix.hainan.bean;

/**
 * 保存的答题信息
 * One answered question. questionSelect holds the picked option flags (e.g. "AC"),
 * questionContent the typed text; both start as "" so an untouched question reads as unanswered.
 */
public class SaveQuestionInfo {

    private String questionId;
    private String questionType;
    private String questionTitle;
    private String questionSelect = "";
    private String questionContent = "";
    private int titleNumber;
    /**
     * A double, so fractional scores such as 2.5 fit.
     */
    private double userScore;
    private boolean right;

    public SaveQuestionInfo() {
    }

    /**
     * Leaves questionContent at "". A null questionSelect passed here replaces the "" default with
     * null, so the question no longer reads as an empty answer.
     */
    public SaveQuestionInfo(String questionId, String questionType, String questionTitle, String questionSelect) {
        this.questionId = questionId;
        this.questionType = questionType;
        this.questionTitle = questionTitle;
        this.questionSelect = questionSelect;
    }

    /**
     * Sets both answer fields. A null argument overrides that field's "" default.
     */
    public SaveQuestionInfo(String questionId, String questionType, String questionTitle, String questionSelect, String questionContent) {
        this.questionId = questionId;
        this.questionType = questionType;
        this.questionTitle = questionTitle;
        this.questionSelect = questionSelect;
        this.questionContent = questionContent;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    /**
     * questionTitle has no setter, so only the argument constructors set it; after the no-arg
     * constructor it stays null.
     */
    public String getQuestionTitle() {
        return questionTitle;
    }

    public String getQuestionSelect() {
        return questionSelect;
    }

    public void setQuestionSelect(String questionSelect) {
        this.questionSelect = questionSelect;
    }

    public String getQuestionContent() {
        return questionContent;
    }

    public void setQuestionContent(String questionContent) {
        this.questionContent = questionContent;
    }

    public int getTitleNumber() {
        return titleNumber;
    }

    public void setTitleNumber(int titleNumber) {
        this.titleNumber = titleNumber;
    }

    public double getUserScore() {
        return userScore;
    }

    public void setUserScore(double userScore) {
        this.userScore = userScore;
    }

    public boolean isRight() {
        return right;
    }

    public void setRight(boolean right) {
        this.right = right;
    }
}
