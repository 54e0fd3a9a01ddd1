/*
 * Holds one day's sign-in state as plain data: a flag, a training id, a date string and four
 * SignInfo slots for morning and afternoon sign-in and sign-out, each read and written unchanged
 * through its accessor pair.
 */
package com.sytanix.hainan.bean;

/**
 * 签到
 */

public class SignData {
    /**
     * The primitive flag and id default to false and 0, while the date and the four SignInfo slots
     * stay null until set.
     */
    private boolean OpenFlag;
    private int TrainingId;
    private String SignInDate;
    private SignInfo PmSignOut;
    private SignInfo PmSignIn;
    private SignInfo AmSignOut;
    private SignInfo AmSignIn;

    public int getTrainingId() {
        return TrainingId;
    }

    public void setTrainingId(int trainingId) {
        TrainingId = trainingId;
    }

    public SignInfo getPmSignOut() {
        return PmSignOut;
    }

    public void setPmSignOut(SignInfo pmSignOut) {
        PmSignOut = pmSignOut;
    }

    public SignInfo getPmSignIn() {
        return PmSignIn;
    }

    public void setPmSignIn(SignInfo pmSignIn) {
        PmSignIn = pmSignIn;
    }

    public SignInfo getAmSignOut() {
        return AmSignOut;
    }

    public void setAmSignOut(SignInfo amSignOut) {
        AmSignOut = amSignOut;
    }

    public SignInfo getAmSignIn() {
        return AmSignIn;
    }

    public void setAmSignIn(SignInfo amSignIn) {
        AmSignIn = amSignIn;
    }

    public boolean isOpenFlag() {
        return OpenFlag;
    }

    public void setOpenFlag(boolean openFlag) {
        OpenFlag = openFlag;
    }

    public String getSignInDate() {
        return SignInDate;
    }

    public void setSignInDate(String signInDate) {
        SignInDate = signInDate;
    }
}
