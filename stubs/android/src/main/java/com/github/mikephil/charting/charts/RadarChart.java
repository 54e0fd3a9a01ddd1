/*
 * Stand-in for this project of the MPAndroidChart library (3.0 API shape): a plain radar
 * ("spider") chart written for this app, not the library. A View usable from XML; onDraw draws
 * the web (one spoke per category, as many rings as Y-axis labels, evenly spaced), the category labels around it
 * (through the X axis formatter), the Y labels on the first spoke when enabled, and for each data
 * set its polygon (outlined, and filled when asked), optionally with the values. The scale runs
 * from the Y axis minimum to its maximum (from the data when not set). animateXY grows the
 * polygons from the centre. Highlight and rotation settings are recorded only: taps and drags
 * do nothing of their own.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.github.mikephil.charting.utils.MPPointF;

public class RadarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis yAxis = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint webPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float density;

    private RadarData data;
    private float webLineWidth = 2.5f;
    private float webLineWidthInner = 1.5f;
    private int webColor = Color.rgb(122, 122, 122);
    private int webAlpha = 150;
    private float rotationAngle = 270f;
    private boolean highlightPerTap = true;
    private boolean rotationEnabled = true;
    private float phaseX = 1f;
    private float phaseY = 1f;

    public RadarChart(Context context) {
        this(context, null);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(RadarData data) {
        this.data = data;
        invalidate();
    }

    public RadarData getData() {
        return data;
    }

    /** Drops the data; the chart then draws nothing. */
    public void clear() {
        data = null;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getYAxis() {
        return yAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    /** Width of the spokes, in dp. */
    public void setWebLineWidth(float width) {
        this.webLineWidth = width;
        invalidate();
    }

    /** Width of the rings, in dp. */
    public void setWebLineWidthInner(float width) {
        this.webLineWidthInner = width;
        invalidate();
    }

    /** Opacity of the web, 0..255. */
    public void setWebAlpha(int alpha) {
        this.webAlpha = alpha;
        invalidate();
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTap = enabled;
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    /** Grows the polygons from the centre: around (X) and outwards (Y), each with its easing. */
    public void animateXY(int durationX, int durationY, Easing.EasingOption easingX, Easing.EasingOption easingY) {
        phaseX = 0f;
        phaseY = 0f;
        ValueAnimator x = ValueAnimator.ofFloat(0f, 1f);
        x.setDuration(durationX);
        x.setInterpolator(easingX);
        x.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        ValueAnimator y = ValueAnimator.ofFloat(0f, 1f);
        y.setDuration(durationY);
        y.setInterpolator(easingY);
        y.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        x.start();
        y.start();
    }

    // ---- geometry (also usable to find where a vertex is drawn) ----

    /** Centre of the web, in view pixels. */
    public MPPointF getCenterOffsets() {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        return new MPPointF(getPaddingLeft() + w / 2f, getPaddingTop() + h / 2f);
    }

    /** Radius of the outer ring, in pixels (room is kept for the category labels). */
    public float getRadius() {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float margin = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() ? xAxis.getTextSize() * density * 2.5f : 0f;
        return Math.max(0f, Math.min(w, h) / 2f - margin);
    }

    /** Angle between two spokes, in degrees. */
    public float getSliceAngle() {
        int count = getEntryCount();
        return count == 0 ? 0f : 360f / count;
    }

    /** Angle of the first spoke, in degrees (270 = straight up). */
    public float getRotationAngle() {
        return rotationAngle;
    }

    public float getYChartMin() {
        return yAxis.isAxisMinCustom() ? yAxis.getAxisMinimum() : Math.min(0f, data == null ? 0f : data.getYMin());
    }

    public float getYChartMax() {
        return yAxis.isAxisMaxCustom() ? yAxis.getAxisMaximum() : (data == null ? 0f : data.getYMax());
    }

    /** Pixels per value unit from the centre. */
    public float getFactor() {
        float range = getYChartMax() - getYChartMin();
        return range <= 0f ? 0f : getRadius() / range;
    }

    private int getEntryCount() {
        if (data == null) {
            return 0;
        }
        IRadarDataSet max = data.getMaxEntryCountSet();
        return max == null ? 0 : max.getEntryCount();
    }

    private float pointX(float cx, float r, float angleDeg) {
        return cx + r * (float) Math.cos(Math.toRadians(angleDeg));
    }

    private float pointY(float cy, float r, float angleDeg) {
        return cy + r * (float) Math.sin(Math.toRadians(angleDeg));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getEntryCount();
        if (count == 0) {
            return;
        }
        MPPointF c = getCenterOffsets();
        float radius = getRadius();
        float slice = getSliceAngle();
        float yMin = getYChartMin();
        float factor = getFactor();

        // Web: spokes, then one ring per label step.
        webPaint.setStyle(Paint.Style.STROKE);
        webPaint.setColor(webColor);
        webPaint.setAlpha(webAlpha);
        webPaint.setStrokeWidth(webLineWidth * density);
        for (int i = 0; i < count; i++) {
            float a = rotationAngle + slice * i;
            canvas.drawLine(c.x, c.y, pointX(c.x, radius, a), pointY(c.y, radius, a), webPaint);
        }
        webPaint.setStrokeWidth(webLineWidthInner * density);
        int rings = yAxis.getLabelCount();
        for (int ring = 1; ring <= rings; ring++) {
            float r = radius * ring / rings;
            path.reset();
            for (int i = 0; i < count; i++) {
                float a = rotationAngle + slice * i;
                if (i == 0) {
                    path.moveTo(pointX(c.x, r, a), pointY(c.y, r, a));
                } else {
                    path.lineTo(pointX(c.x, r, a), pointY(c.y, r, a));
                }
            }
            path.close();
            canvas.drawPath(path, webPaint);
        }

        // Data sets.
        for (IRadarDataSet set : data.getDataSets()) {
            int n = set.getEntryCount();
            if (n == 0) {
                continue;
            }
            path.reset();
            for (int i = 0; i < n; i++) {
                float r = (set.getEntryForIndex(i).getValue() - yMin) * factor * phaseY;
                float a = rotationAngle + slice * i * phaseX;
                if (i == 0) {
                    path.moveTo(pointX(c.x, r, a), pointY(c.y, r, a));
                } else {
                    path.lineTo(pointX(c.x, r, a), pointY(c.y, r, a));
                }
            }
            path.close();
            if (set.isDrawFilledEnabled()) {
                dataPaint.setStyle(Paint.Style.FILL);
                dataPaint.setColor(set.getFillColor());
                dataPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(path, dataPaint);
            }
            if (set.getLineWidth() > 0f) {
                dataPaint.setStyle(Paint.Style.STROKE);
                dataPaint.setColor(set.getColor());
                dataPaint.setStrokeWidth(set.getLineWidth() * density);
                canvas.drawPath(path, dataPaint);
            }
            if (data.isDrawValuesEnabled()) {
                textPaint.setTypeface(data.getValueTypeface());
                textPaint.setTextSize(data.getValueTextSize() * density);
                textPaint.setColor(data.getValueTextColor());
                for (int i = 0; i < n; i++) {
                    float v = set.getEntryForIndex(i).getValue();
                    float r = (v - yMin) * factor * phaseY;
                    float a = rotationAngle + slice * i * phaseX;
                    canvas.drawText(formatNumber(v), pointX(c.x, r, a), pointY(c.y, r, a) - 4 * density, textPaint);
                }
            }
        }

        // Category labels around the web.
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            applyText(xAxis.getTypeface(), xAxis.getTextSize(), xAxis.getTextColor());
            IAxisValueFormatter formatter = xAxis.getValueFormatter();
            float labelRadius = radius + xAxis.getTextSize() * density;
            for (int i = 0; i < count; i++) {
                String label = formatter != null ? formatter.getFormattedValue(i, xAxis) : String.valueOf(i);
                float a = rotationAngle + slice * i;
                float y = pointY(c.y, labelRadius, a) - (textPaint.ascent() + textPaint.descent()) / 2f;
                canvas.drawText(label == null ? "" : label, pointX(c.x, labelRadius, a), y, textPaint);
            }
        }

        // Ring values along the first spoke.
        if (yAxis.isEnabled() && yAxis.isDrawLabelsEnabled() && rings > 0) {
            applyText(yAxis.getTypeface(), yAxis.getTextSize(), yAxis.getTextColor());
            float range = getYChartMax() - yMin;
            for (int ring = 0; ring <= rings; ring++) {
                float r = radius * ring / rings;
                String label = formatNumber(yMin + range * ring / rings);
                canvas.drawText(label, pointX(c.x, r, rotationAngle) + 4 * density, pointY(c.y, r, rotationAngle), textPaint);
            }
        }
    }

    private void applyText(android.graphics.Typeface typeface, float sizeDp, int color) {
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(sizeDp * density);
        textPaint.setColor(color);
    }

    private static String formatNumber(float v) {
        return v == (long) v ? String.valueOf((long) v) : String.format(java.util.Locale.US, "%.1f", v);
    }
}
