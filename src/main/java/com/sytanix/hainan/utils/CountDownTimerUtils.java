package com.sytanix.hainan.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码倒计时: the view is disabled and counts down the seconds, then shows "重新获取" and can
 * be tapped again.
 */
public class CountDownTimerUtils extends CountDownTimer {

    private TextView mTextView;
    private int disabledBg;
    private int enabledBg;

    /**
     * @param millisInFuture    总时长
     * @param countDownInterval 间隔
     */
    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        this(textView, millisInFuture, countDownInterval, 0, 0);
    }

    /**
     * @param disabledBg 倒计时中的背景
     * @param enabledBg  倒计时结束后的背景
     */
    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval, int disabledBg, int enabledBg) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
        this.disabledBg = disabledBg;
        this.enabledBg = enabledBg;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setClickable(false);
        mTextView.setEnabled(false);
        mTextView.setText(millisUntilFinished / 1000 + "秒后重新获取");
        if (disabledBg != 0) {
            mTextView.setBackgroundResource(disabledBg);
        }
    }

    @Override
    public void onFinish() {
        mTextView.setText("重新获取");
        mTextView.setClickable(true);
        mTextView.setEnabled(true);
        if (enabledBg != 0) {
            mTextView.setBackgroundResource(enabledBg);
        }
    }
}
