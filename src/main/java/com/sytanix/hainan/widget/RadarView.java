/*
 * Draws a six-axis radar chart with five alternating grey and white hexagon rings. Two score
 * outlines sit on top: one for the average and one for the user, each given as values scaled so
 * that 100 reaches the outer ring. The layout depends only on the screen width: radius is a third
 * of it and the square view is twice the radius. onDraw paints the rings outermost first, then the
 * average outline, then the user outline, reusing shared point lists and a shared text paint that
 * drawMy mutates.
 */
package com.sytanix.hainan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

public class RadarView extends View {
    /**
     * Sixty degrees; the vertex formulas combine half, one and one-and-a-half of it to place the
     * six hexagon corners.
     */
    private double angle = Math.PI / 3;
    private Paint mainPaint;
    private Paint scale;
    /**
     * Both the hexagon's outer corner distance and the center coordinate on each axis; for a
     * 1080-pixel-wide screen it becomes 360.
     */
    private float radius = 300;
    /**
     * Number of ring steps: rings are drawn at node, node-1, down to 0 multiples of radius/node.
     */
    private int node = 5;

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.radius = getScreenWidth() / 3;
        init();
    }

    private void init() {
        //绘制主体外围辅状体的画笔
        mainPaint = new Paint();
        mainPaint.setColor(Color.WHITE);
        //绘制提示文字的画笔
        scale = new Paint();
        scale.setAntiAlias(true);
        scale.setColor(Color.parseColor("#60000000"));
        // Text size scales with the screen: 1080 pixels wide gives 27.
        scale.setTextSize(getScreenWidth() / 40);
    }

    /**
     * Stores the arrays by reference and invalidates, so onDraw reads them directly; later edits
     * to the caller's arrays show up on the next redraw.
     */
    public void setData(float[] avgR, float[] myR) {
        this.myR = myR;
        this.avgR = avgR;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs and always takes a square of screen width minus a
        // third, i.e. 2 * radius, such as 720x720 for 1080.
        setMeasuredDimension((int) getScreenWidth() - (int) getScreenWidth() / 3, (int) getScreenWidth() - (int) getScreenWidth() / 3);
    }

    /**
     * Scratch list of the current ring's six corners, cleared and refilled by each getPointXY
     * call.
     */
    ArrayList<MyPoint> list = new ArrayList<>();

    @Override
    protected void onDraw(Canvas canvas) {
        mainPaint.setColor(Color.WHITE);
        // With radius 360 the step is 72, so rings have corner distances 360, 288, 216, 144, 72
        // and 0.
        int padding = (int) radius / node;
        // Outer rings are painted first so each smaller filled hexagon covers the middle of the
        // one before it, leaving bands.
        for (int i = node; i >= 0; i--) {
            int currentPadding = padding * i;
            getPointXY(canvas, currentPadding);
        }
        //平均值与我的数据
        drawMy(canvas, avgList, "#FBC02D", avgR);
        drawMy(canvas, myList, "#FF5252", myR);
    }

    public void getPointXY(Canvas canvas, double at) {
        list.clear();
        // myrx works out to at and myry to about 0.866 * at, so the first two corners sit at (r -
        // 0.866at, r ± at/2).
        double myrx = Math.sin(angle / 2) * 2 * at;
        double myry = Math.cos(angle / 2) * at;
        //左下角
        list.add(new MyPoint(radius - myry, radius + myrx / 2));
        //左上角
        list.add(new MyPoint(radius - myry, radius - myrx / 2));
        // cos of 90 degrees is about 0, so this corner is straight above the center, at (r, r -
        // at).
        list.add(new MyPoint(radius - Math.cos(angle + angle / 2) * at, radius - Math.sin(angle + angle / 2) * at));
        //右上角
        list.add(new MyPoint(radius + Math.sin(angle) * at, radius - Math.cos(angle) * at));
        Log.e(radius + Math.sin(angle) * at + "", radius - Math.cos(angle) * at + "");
        //右下角
        list.add(new MyPoint(radius + Math.sin(angle) * at, radius - Math.cos(angle) * at + at * Math.cos(angle) * 2));
        // Starting from the top corner's y and adding 2 * at puts this corner straight below the
        // center at (r, r + at), closing the hexagon's order: left-bottom, left-top, top,
        // right-top, right-bottom, bottom.
        list.add(new MyPoint(radius - Math.cos(angle + angle / 2) * at, radius - Math.sin(angle + angle / 2) * at + at * 2));
        //连线
        Path path = new Path();
        for (int i = 0; i < list.size(); i++) {
            if (i == 0) {
                path.moveTo(list.get(i).getX(), list.get(i).getY());
            } else {
                path.lineTo(list.get(i).getX(), list.get(i).getY());
            }
        }
        path.close();
        // The fill color toggles after each ring, and onDraw resets it to white first, so the
        // outermost ring is always white.
        canvas.drawPath(path, mainPaint);
        //相邻层交替使用白色和灰色填充
        if (mainPaint.getColor() == Color.WHITE) {
            mainPaint.setColor(Color.parseColor("#E0E0E0"));
        } else {
            mainPaint.setColor(Color.WHITE);
        }
        Paint paint = new Paint();
        // Each corner gets an outline edge to the next corner (the last one wraps to the first)
        // plus a spoke from the center.
        for (int i = 0; i < list.size(); i++) {
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#60000000"));
            if (i == list.size() - 1) {
                canvas.drawLine(list.get(i).getX(), list.get(i).getY(), list.get(0).getX(), list.get(0).getY(), paint);
            } else {
                canvas.drawLine(list.get(i).getX(), list.get(i).getY(), list.get(i + 1).getX(), list.get(i + 1).getY(), paint);
            }
            //中心点画到六个角的线
            canvas.drawLine(radius, radius, list.get(i).getX(), list.get(i).getY(), paint);
        }

    }

    /**
     * Places text at a point rotated 60 degrees clockwise from the positive x axis in screen
     * coordinates, at distance at from the center.
     */
    public void drawScale(Canvas canvas, double at, String i) {
        canvas.drawText(i, (float) (radius + Math.cos(angle) * at), (float) (radius + Math.sin(angle) * at), scale);
    }

    /**
     * Returns the default display's width in pixels; every size in this view is derived from it.
     */
    public float getScreenWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    ArrayList<MyPoint> myList = new ArrayList<>();
    ArrayList<MyPoint> avgList = new ArrayList<>();
    /**
     * Both arrays default to six zeros, so before setData both outlines collapse onto the center
     * point.
     */
    float[] myR = new float[]{
            0, 0, 0, 0, 0, 0
    };
    float[] avgR = new float[]{
            0, 0, 0, 0, 0, 0
    };

    /**
     * Reuses the same corner order as the rings, with each corner's distance taken from one data
     * value. Only indices 0 to 5 produce a point, so extra values are ignored and fewer values
     * give a shorter outline.
     */
    public void drawMy(Canvas canvas, ArrayList<MyPoint> list, String color, float[] my) {
        list.clear();
        for (int i = 0; i < my.length; i++) {
            // A value of 100 lands on the outer ring; for example 50 with radius 360 gives 180
            // pixels from the center.
            double myR = my[i] * radius / 100;
            if (i == 0) {
                //左下角
                list.add(new MyPoint(radius - Math.cos(angle / 2) * myR, radius + Math.sin(angle / 2) * 2 * myR / 2));
            } else if (i == 1) {
                //左上角
                list.add(new MyPoint(radius - Math.cos(angle / 2) * myR, radius - Math.sin(angle / 2) * 2 * myR / 2));
            } else if (i == 2) {
                list.add(new MyPoint(radius - Math.cos(angle + angle / 2) * myR, radius - Math.sin(angle + angle / 2) * myR));
            } else if (i == 3) {
                //右上角
                list.add(new MyPoint(radius + Math.sin(angle) * myR, radius - Math.cos(angle) * myR));
            } else if (i == 4) {
                //右下角
                list.add(new MyPoint(radius + Math.sin(angle) * myR, radius + Math.cos(angle) * myR));
            } else if (i == 5) {
                // Same bottom axis as the ring's last corner: about (r, r + myR).
                list.add(new MyPoint(radius - Math.cos(angle + angle / 2) * myR, radius + Math.sin(angle + angle / 2) * myR));
            }

        }
        // The shared text paint is recolored and its width reset to 4 before each edge. After each
        // edge it is switched to a 1-pixel stroke for the 5-pixel corner circle, so it leaves
        // drawMy in stroke style.
        for (int i = 0; i < list.size(); i++) {
            scale.setAntiAlias(true);
            scale.setColor(Color.parseColor(color));
            scale.setStrokeWidth(4);
            if (i == list.size() - 1) {
                canvas.drawLine(list.get(i).getX(), list.get(i).getY(), list.get(0).getX(), list.get(0).getY(), scale);
                scale.setStyle(Paint.Style.STROKE);
                scale.setStrokeWidth(1);
                canvas.drawCircle(list.get(i).getX(), list.get(i).getY(), 5, scale);
            } else {
                canvas.drawLine(list.get(i).getX(), list.get(i).getY(), list.get(i + 1).getX(), list.get(i + 1).getY(), scale);
                scale.setStyle(Paint.Style.STROKE);
                scale.setStrokeWidth(1);
                canvas.drawCircle(list.get(i).getX(), list.get(i).getY(), 5, scale);
            }
        }

    }
}
