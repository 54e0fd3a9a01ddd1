/*
 * Carries the chosen category id and sign-up status as one event. Both are fixed in the
 * constructor and only read afterwards.
 */
package com.sytanix.hainan.event;

/**
 * 培训班列表切换分类的EventBus
 */
public class Pxevent {

    private int typeId;
    /**
     * 报名状态
     */
    private String status;

    public Pxevent(int typeId, String status) {
        this.typeId = typeId;
        this.status = status;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getStatus() {
        return status;
    }
}
