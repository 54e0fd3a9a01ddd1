/*
 * Stand-in for this project of the MPAndroidChart library (3.0 API shape): a small radar-chart
 * kit written for this app, not the library. Legend settings (this plain chart draws no legend).
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
