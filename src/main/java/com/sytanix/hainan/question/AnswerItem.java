/*
 * Serializable holder for one answer option of a survey question, a flag and a title, filled from
 * each ItemInfo when the questions are loaded.
 */
package com.sytanix.hainan.question;

import java.io.Serializable;

public class AnswerItem implements Serializable {

    String ThemeItemFlag;
    String ThemeItemTitle;
    public String getThemeItemFlag() {
        return ThemeItemFlag;
    }

    public void setThemeItemFlag(String themeItemFlag) {
        ThemeItemFlag = themeItemFlag;
    }

    public String getThemeItemTitle() {
        return ThemeItemTitle;
    }

    public void setThemeItemTitle(String themeItemTitle) {
        ThemeItemTitle = themeItemTitle;
    }
}
