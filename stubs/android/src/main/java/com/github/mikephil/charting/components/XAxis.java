/*
 * Stand-in for this project of the MPAndroidChart library (3.0 API shape): a small radar-chart
 * kit written for this app, not the library. The axis of the categories (a radar chart's spokes,
 * labelled around the web).
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM_INSIDE
    }

    private XAxisPosition position = XAxisPosition.TOP;

    /** Recorded only: a radar chart puts its labels around the web. */
    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
