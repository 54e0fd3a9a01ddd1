/*
 * Serializable holder for one exam listing entry, with a private field and a plain accessor pair
 * per value and no logic. ExamId and UserCount are ints that default to 0, the four flags are
 * booleans that default to false, and everything else, including scores, limits and counts, is a
 * String that defaults to null. No serialVersionUID is declared, so Java derives one from the
 * class shape, and changing the fields stops previously serialized instances from being read back.
 */
package com.sytanix.hainan.bean;

import java.io.Serializable;

public class ExamListInfo implements Serializable{

    private int ExamId;
    private String ExamTitle;
    /**
     * StartTime and EndTime are unparsed strings; this class does not check that the start comes
     * before the end.
     */
    private String StartTime;
    private String EndTime;
    private String ExamCredit;
    private String ExamObject;
    /**
     * PassingScore, TriesLimit, TimeLimit and HighScore are strings, so comparing a score to the
     * pass mark needs parsing first; compared as strings, "9" sorts after "80".
     */
    private String PassingScore;
    private String TriesLimit;
    /**
     * Boolean accessors use the is prefix and keep this field's spelling, which gives
     * isSeeAnwserFlag.
     */
    private boolean SeeAnwserFlag;
    private boolean SeeResultFlag;
    private String ThemeCount;
    /**
     * UserCount is an int here while CourseInfo keeps its UserCount as a String, so copying the
     * value between the two needs a conversion.
     */
    private int UserCount;
    private String HighScore;
    private String LattemptNumber;
    private String UserCredit;
    private String StudyAttachment;
    private String TimeLimit;
    /**
     * Status is an arbitrary string; this class enforces no set of allowed values.
     */
    private String Status;
    private boolean JoinFlag;
    private boolean ShowFlag;

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public int getExamId() {
        return ExamId;
    }

    public void setExamId(int examId) {
        ExamId = examId;
    }

    public String getHighScore() {
        return HighScore;
    }

    public void setHighScore(String highScore) {
        HighScore = highScore;
    }

    public String getLattemptNumber() {
        return LattemptNumber;
    }

    public void setLattemptNumber(String lattemptNumber) {
        LattemptNumber = lattemptNumber;
    }

    public String getExamCredit() {
        return ExamCredit;
    }

    public void setExamCredit(String examCredit) {
        ExamCredit = examCredit;
    }

    public String getTimeLimit() {
        return TimeLimit;
    }

    public void setTimeLimit(String timeLimit) {
        TimeLimit = timeLimit;
    }

    public String getTriesLimit() {
        return TriesLimit;
    }

    public void setTriesLimit(String triesLimit) {
        TriesLimit = triesLimit;
    }

    public String getExamTitle() {
        return ExamTitle;
    }

    public void setExamTitle(String examTitle) {
        ExamTitle = examTitle;
    }

    public String getThemeCount() {
        return ThemeCount;
    }

    public void setThemeCount(String themeCount) {
        ThemeCount = themeCount;
    }

    public String getStartTime() {
        return StartTime;
    }

    public void setStartTime(String startTime) {
        StartTime = startTime;
    }

    public String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }

    public String getExamObject() {
        return ExamObject;
    }

    public void setExamObject(String examObject) {
        ExamObject = examObject;
    }

    public String getPassingScore() {
        return PassingScore;
    }

    public void setPassingScore(String passingScore) {
        PassingScore = passingScore;
    }

    public boolean isSeeAnwserFlag() {
        return SeeAnwserFlag;
    }

    public void setSeeAnwserFlag(boolean seeAnwserFlag) {
        SeeAnwserFlag = seeAnwserFlag;
    }

    public boolean isSeeResultFlag() {
        return SeeResultFlag;
    }

    public void setSeeResultFlag(boolean seeResultFlag) {
        SeeResultFlag = seeResultFlag;
    }

    public int getUserCount() {
        return UserCount;
    }

    public void setUserCount(int userCount) {
        UserCount = userCount;
    }

    public boolean isJoinFlag() {
        return JoinFlag;
    }

    public void setJoinFlag(boolean joinFlag) {
        JoinFlag = joinFlag;
    }

    public String getStudyAttachment() {
        return StudyAttachment;
    }

    public void setStudyAttachment(String studyAttachment) {
        StudyAttachment = studyAttachment;
    }

    public String getUserCredit() {return UserCredit; }

    public void setUserCredit(String userCredit) {UserCredit = userCredit;}

    public boolean isShowFlag() { return ShowFlag; }

    public void setShowFlag(boolean showFlag) { ShowFlag = showFlag; }

}
