package com.sytanix.hainan.utils;

import android.widget.TextView;

/**
 * 修改手机号页面的验证码倒计时; it counts down like CountDownTimerUtils, with no background change.
 */
public class CountDownTimerUtilsphone extends CountDownTimerUtils {

    public CountDownTimerUtilsphone(TextView textView, long millisInFuture, long countDownInterval) {
        super(textView, millisInFuture, countDownInterval);
    }
}
