package com.sytanix.hainan.widget;

/**
 * A point of the radar drawing. It is made from the double results of the trigonometry and read
 * back as the floats that Canvas and Path take.
 */
public class MyPoint {
    private float x;
    private float y;

    public MyPoint(double x, double y) {
        this.x = (float) x;
        this.y = (float) y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
