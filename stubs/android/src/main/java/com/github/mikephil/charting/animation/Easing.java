/*
 * Stand-in for this project of the MPAndroidChart library (3.0 API shape): a small radar-chart
 * kit written for this app, not the library. Easing curves for RadarChart.animateXY; each option is
 * an interpolator from animation time (0..1) to drawing phase (0..1).
 */
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public final class Easing {

    public enum EasingOption implements TimeInterpolator {
        /** Quadratic ease-in for the first half, quadratic ease-out for the second. */
        EaseInOutQuad {
            @Override
            public float getInterpolation(float t) {
                if (t < 0.5f) {
                    return 2f * t * t;
                }
                float u = 1f - t;
                return 1f - 2f * u * u;
            }
        }
    }

    private Easing() {
    }
}
