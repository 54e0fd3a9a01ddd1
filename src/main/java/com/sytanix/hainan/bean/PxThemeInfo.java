/*
 * Groups a theme's id, title, int type and double score with its list of PxItemInfo items; the
 * list is kept by reference and is null until setItemInfo is called.
 */
package com.sytanix.hainan.bean;

import java.util.List;

public class PxThemeInfo {
    private String ThemeId;
    private String ThemeTitle;
    private int ThemeType;
    /**
     * ThemeScore is held apart from the items; nothing here adds it up or checks it against the
     * entries in ItemInfo.
     */
    private double ThemeScore;
    private List<PxItemInfo> ItemInfo;

    public String getThemeId() {
        return ThemeId;
    }

    public void setThemeId(String themeId) {
        ThemeId = themeId;
    }

    public String getThemeTitle() {
        return ThemeTitle;
    }

    public void setThemeTitle(String themeTitle) {
        ThemeTitle = themeTitle;
    }

    public int getThemeType() {
        return ThemeType;
    }

    public void setThemeType(int themeType) {
        ThemeType = themeType;
    }

    public double getThemeScore() {
        return ThemeScore;
    }

    public void setThemeScore(double themeScore) {
        ThemeScore = themeScore;
    }

    public List<PxItemInfo> getItemInfo() {
        return ItemInfo;
    }

    public void setItemInfo(List<PxItemInfo> itemInfo) {
        ItemInfo = itemInfo;
    }
}
