/*
 * Serializable holder for one result: int counts, a double score, a time string and a pass flag,
 * with plain accessors and no logic.
 */
package com.sytanix.hainan.bean;

import java.io.Serializable;

public class ExamResultInfo implements Serializable{

    private int DetailId;
    private int RightCount;
    private int TotalCount;
    /**
     * Score is stored on its own; nothing here derives it from RightCount and TotalCount, so the
     * three can disagree if they are set inconsistently.
     */
    private double Score;
    /**
     * This is the only lowercase field; its accessors are getUserTime and setUserTime.
     */
    private String userTime;
    private boolean PassFlag;

    public int getDetailId() {
        return DetailId;
    }

    public void setDetailId(int detailId) {
        DetailId = detailId;
    }

    public int getRightCount() {
        return RightCount;
    }

    public void setRightCount(int rightCount) {
        RightCount = rightCount;
    }

    public int getTotalCount() {
        return TotalCount;
    }

    public void setTotalCount(int totalCount) {
        TotalCount = totalCount;
    }

    public double getScore() {
        return Score;
    }

    public void setScore(double score) {
        Score = score;
    }

    public String getUserTime() {
        return userTime;
    }

    public void setUserTime(String userTime) {
        this.userTime = userTime;
    }

    public boolean isPassFlag() {
        return PassFlag;
    }

    public void setPassFlag(boolean passFlag) {
        PassFlag = passFlag;
    }
}
