/*
 * Pairs a login origin string with a flag that says whether the home fragment should show. Both
 * are set in the constructor and can be changed later through the setters.
 */
package com.sytanix.hainan.event;

/**
 * 用来通知首页，从哪里登录。
 */
public class FromLoginEvent {

    /**
     * 类型
     */
    private String type;

    /**
     * 是否显示首页
     */
    private boolean showHomeFragment;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isShowHomeFragment() {
        return showHomeFragment;
    }

    public void setShowHomeFragment(boolean showHomeFragment) {
        this.showHomeFragment = showHomeFragment;
    }

    public FromLoginEvent(String type, boolean showHomeFragment) {

        this.type = type;
        this.showHomeFragment = showHomeFragment;
    }


}
