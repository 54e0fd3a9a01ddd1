package com.sytanix.hainan.bean;

/**
 * 雷达图顶点的点击区域
 * A vertex of the radar chart on screen (x, y) and the radius around it that counts as a tap on
 * that vertex.
 */
public class RadarPointBean {

    private float x;
    private float y;
    private float radius;

    public RadarPointBean(float x, float y, float radius) {
        this.x = x;
        this.y = y;
        this.radius = radius;
    }

    /**
     * True when (x, y) lies within radius of the vertex.
     */
    public boolean isIn(float x, float y) {
        float dx = x - this.x;
        float dy = y - this.y;
        return dx * dx + dy * dy <= radius * radius;
    }
}
