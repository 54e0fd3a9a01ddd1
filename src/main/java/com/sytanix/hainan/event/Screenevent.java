package com.sytanix.hainan.event;

/**
 * 筛选栏显示/隐藏的EventBus
 * type names the screen the event is for, e.g. "PxActivity".
 */
public class Screenevent {

    private String type;
    private boolean show;

    public Screenevent(String type, boolean show) {
        this.type = type;
        this.show = show;
    }

    public String getType() {
        return type;
    }

    public boolean isShow() {
        return show;
    }
}
