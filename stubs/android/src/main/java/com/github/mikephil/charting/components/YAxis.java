/*
 * Stand-in for this project of the MPAndroidChart library (3.0 API shape): a small radar-chart
 * kit written for this app, not the library. The value axis (a radar chart's rings).
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
