/*
 * Shows a score as a row of stars and, once a listener is set, turns touches into whole-star
 * ratings. setStar clamps the score into star and redraws. onDraw rebuilds one shared starPath for
 * each star with makeStar, paints it grey, then repaints it gold clipped to that star's filled
 * fraction. starSize serves both onDraw and onTouchEvent, so a touch is mapped onto the same cells
 * that were drawn. onMeasure asks for 20 dp stars with 4 dp gaps, but drawing and touch use
 * whatever size the view is given.
 */
package com.sytanix.hainan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of STAR_COUNT stars drawn in code. setStar shows a score, fractions as a part-filled
 * star (3.5 fills three and a half stars). The bar takes taps and drags only once an
 * OnRatingChangeListener is set: the star under the finger becomes the whole-star rating and is
 * reported. Bars that only show a score never set one.
 */
public class MyRatingBar extends View {

    private static final int STAR_COUNT = 5;
    private static final int STAR_SIZE_DP = 20;
    private static final int STAR_GAP_DP = 4;
    private static final int FILLED_COLOR = 0xFFFFB300;
    private static final int EMPTY_COLOR = 0xFFDDDDDD;

    /**
     * The shown score, kept within 0..STAR_COUNT by setStar; it may be fractional from setStar,
     * and is whole after a touch.
     */
    private float star;
    private OnRatingChangeListener onRatingChangeListener;
    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared by all stars: makeStar resets and rebuilds it, so each star must be drawn before the
     * next one is built.
     */
    private final Path starPath = new Path();
    private float starGap;

    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    public MyRatingBar(Context context) {
        this(context, null);
    }

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        filledPaint.setColor(FILLED_COLOR);
        emptyPaint.setColor(EMPTY_COLOR);
        starGap = dp(STAR_GAP_DP);
    }

    public void setStar(float star) {
        // Out-of-range scores are clamped, so -1 shows no stars and 7 shows five.
        this.star = Math.max(0f, Math.min(star, STAR_COUNT));
        invalidate();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float size = dp(STAR_SIZE_DP);
        // At density 2 with no padding: 40 px stars and 8 px gaps give 5*40 + 4*8 = 232 px by 40
        // px; resolveSize keeps this unless the parent's spec caps or fixes it.
        int width = (int) (size * STAR_COUNT + starGap * (STAR_COUNT - 1)) + getPaddingLeft() + getPaddingRight();
        int height = (int) size + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Stars are as tall as the content height allows and as wide as their share of the width.
     */
    private float starSize() {
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: content 232 by 40 with an 8 px gap gives (232 - 32) / 5 = 40. A wider view
        // keeps stars at the content height, a narrower one shrinks them, and negative space gives
        // 0.
        float byWidth = (contentWidth - starGap * (STAR_COUNT - 1)) / STAR_COUNT;
        return Math.max(0f, Math.min(byWidth, contentHeight));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = starSize();
        // Centres the star row vertically within the content height.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (size + starGap);
            makeStar(left, top, size);
            canvas.drawPath(starPath, emptyPaint);
            // With star 3.5: i = 2 gives 1 (full), i = 3 gives 0.5, and i = 4 gives -0.5, which is
            // clamped to 0 and skipped.
            float fill = Math.max(0f, Math.min(star - i, 1f));
            if (fill > 0f) {
                // The clip is undone by restoreToCount before the next star, whose grey outline
                // must not be clipped.
                int save = canvas.save();
                canvas.clipRect(left, top, left + size * fill, top + size);
                canvas.drawPath(starPath, filledPaint);
                canvas.restoreToCount(save);
            }
        }
    }

    /**
     * A five-pointed star in the square (left, top, size), point up.
     */
    private void makeStar(float left, float top, float size) {
        float cx = left + size / 2f;
        float cy = top + size / 2f;
        float outer = size / 2f;
        // The inner radius sets how deep the notches between the points are.
        float inner = outer * 0.4f;
        starPath.reset();
        for (int i = 0; i < 10; i++) {
            // Ten vertices 36 degrees apart, starting at -90 degrees, which is straight up because
            // screen y grows downward; even i lies on the outer circle and gives the five points.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = i % 2 == 0 ? outer : inner;
            float x = cx + (float) (Math.cos(angle) * r);
            float y = cy + (float) (Math.sin(angle) * r);
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener, or while disabled, the default View handling applies, so display-only
        // bars ignore taps and drags.
        if (onRatingChangeListener == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float cell = starSize() + starGap;
                // A cell is one star plus its trailing gap, so a touch in a gap counts for the
                // star to its left. Example: size 40, gap 8, no padding, x = 100 gives 100 / 48 =
                // 2, plus 1 = star 3. A zero cell means the view has no laid-out size.
                int touched = cell > 0 ? (int) ((event.getX() - getPaddingLeft()) / cell) + 1 : 1;
                touched = Math.max(1, Math.min(touched, STAR_COUNT));
                // This compares the whole star against the float score, so a shown 3.5 never
                // matches and the first touch always reports; further moves within the same star
                // are not reported again.
                if (touched != star) {
                    setStar(touched);
                    onRatingChangeListener.onRatingChange(touched);
                }
                // Consuming DOWN keeps the MOVE and UP events coming to this view.
                return true;
            default:
                return true;
        }
    }

    private float dp(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
