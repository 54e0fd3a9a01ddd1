/*
 * Stand-in for this project of the ZzHorizontalProgressBar library: a plain horizontal
 * progress bar written for this app, not the library. A View (usable from XML) that draws a
 * rounded background track and, over it, the progress part (progress / 100 of the width) in
 * one colour or, when the gradient is on, in a left-to-right gradient between two colours.
 */
package me.zhouzhuo.zzhorizontalprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ZzHorizontalProgressBar extends View {

    private static final int MAX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;
    private boolean openGradient;
    private int backgroundColor = Color.parseColor("#E6E6E6");
    private int progressColor = Color.parseColor("#FF7A00");
    private int gradientFrom = progressColor;
    private int gradientTo = progressColor;

    public ZzHorizontalProgressBar(Context context) {
        this(context, null);
    }

    public ZzHorizontalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZzHorizontalProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOpenGradient(boolean openGradient) {
        this.openGradient = openGradient;
        invalidate();
    }

    public void setGradientFrom(int color) {
        this.gradientFrom = color;
        invalidate();
    }

    public void setGradientTo(int color) {
        this.gradientTo = color;
        invalidate();
    }

    /** Progress out of 100, clamped to 0..100. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) {
            return;
        }
        float radius = (bottom - top) / 2f;
        paint.setShader(null);
        paint.setColor(backgroundColor);
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (progress <= 0) {
            return;
        }
        float end = left + (right - left) * progress / MAX;
        rect.set(left, top, end, bottom);
        if (openGradient) {
            paint.setShader(new LinearGradient(left, 0, end, 0, gradientFrom, gradientTo, Shader.TileMode.CLAMP));
        } else {
            paint.setColor(progressColor);
        }
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setShader(null);
    }
}
