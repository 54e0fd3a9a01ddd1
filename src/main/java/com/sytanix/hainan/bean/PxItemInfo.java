/*
 * Holds one item of a theme: a title, a flag string and two booleans, TextFlag and isSelect, which
 * start false. PxThemeInfo keeps these items in its ItemInfo list.
 */
package com.sytanix.hainan.bean;

public class PxItemInfo {
    private boolean TextFlag;
    /**
     * Because the field is named isSelect, its accessors are isSelect and setSelect, and the
     * JavaBeans property is select.
     */
    private boolean isSelect;
    private String ThemeItemTitle;
    private String ThemeItemFlag;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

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

    public boolean isTextFlag() {
        return TextFlag;
    }

    public void setTextFlag(boolean textFlag) {
        TextFlag = textFlag;
    }


}
