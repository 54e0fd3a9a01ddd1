/*
 * Stand-in for this project of the MPAndroidChart library (3.0 API shape): a small radar-chart
 * kit written for this app, not the library. A plain x/y point, as returned by
 * RadarChart.getCenterOffsets().
 */
package com.github.mikephil.charting.utils;

public class MPPointF {

    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
