package com.sytanix.hainan.event;

/**
 * 登录成功后通知刷新的EventBus
 */
public class UserLoginEvent {

    /**
     * What happened, e.g. "LOGIN_SUCCESS".
     */
    private String message;

    public UserLoginEvent(String message) {
        this.message = message;
    }
}
