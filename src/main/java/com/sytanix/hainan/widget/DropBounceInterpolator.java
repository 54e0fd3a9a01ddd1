/*
 * Gives an animation a two-bounce curve. The value rises to 0.6 and falls back to 0 over the first
 * quarter, stays 0 until halfway, then rises to 0.3 and falls back to 0 before three quarters, and
 * stays 0 after that.
 */
package com.sytanix.hainan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

/**
 * Description:控件下落动画
 */

public class DropBounceInterpolator implements Interpolator {

    public DropBounceInterpolator() {
    }

    public DropBounceInterpolator(Context context, AttributeSet attrs) {
    }

    /**
     * Both parabolas start and end at 0. At i = 0, -38.4 * 0.015625 + 0.6 = 0, and at i = 0.5,
     * -19.2 * 0.015625 + 0.3 = 0.
     */
    @Override
    public float getInterpolation(float i) {
        if (i < 0.25f) {

            return -38.4f * (float) Math.pow(i - 0.125, 2.0) + 0.6f;
        } else if (i >= 0.5f && i < 0.75f) {

            return -19.2f * (float) Math.pow(i - 0.625, 2.0) + 0.3f;
        } else {

            return 0;
        }
    }
}
