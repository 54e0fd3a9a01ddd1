/*
 * Receives a sign-in result, and both outcomes pass a message string.
 */
package com.sytanix.hainan;

public interface LiveAndSignCallBack {
    /**
     * 签到成功回调
     */
    void getSignSuccess(String msg);

    /**
     * 签到失败回调
     */
    void getSignFail(String msg);


}
