/*
 * Wraps a single isGray value, kept as a String rather than a boolean.
 */
package com.sytanix.hainan.bean;

public class UpdateGrayBean {

    private String isGray;

    public String getIsGray() {
        return isGray;
    }

    public void setIsGray(String isGray) {
        this.isGray = isGray;
    }
}
