package com.sytanix.hainan.event;

/**
 * 考试交卷结果的EventBus
 * index is the exam's position in the list that opened it, so that row can be updated.
 */
public class ExamResult {

    private int index;
    private int examId;
    /**
     * 是否通过
     */
    private boolean status;
    private double score;
    private String lattemptNumber;

    public ExamResult(int index, int examId, boolean passFlag, double score, String lattemptNumber) {
        this.index = index;
        this.examId = examId;
        this.status = passFlag;
        this.score = score;
        this.lattemptNumber = lattemptNumber;
    }

    public int getIndex() {
        return index;
    }

    public boolean getStatus() {
        return status;
    }

    public double getScore() {
        return score;
    }

    public String getLattemptNumber() {
        return lattemptNumber;
    }
}
