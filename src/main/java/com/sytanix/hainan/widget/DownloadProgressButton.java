/*
 * The setters store the text, border flag, state and progress and ask for a redraw. onMeasure
 * sizes the button from the text plus room scaled from the corner radius. onDraw paints the fill,
 * the optional border and the centred text from those fields. A state value outside 0 to 3 draws
 * like state 0, and the border appears only when showBorder is set.
 */
package com.sytanix.hainan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * The course download button: a rounded button drawn in code with a text, filled as far as the
 * download has come. States: 0 not downloaded (outline only), 1 downloading and 2 paused (filled
 * to the progress, in percent), 3 finished (filled whole).
 */
public class DownloadProgressButton extends View {

    private static final int STATE_NORMAL = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_PAUSE = 2;
    private static final int STATE_FINISH = 3;

    private static final int MAIN_COLOR = 0xFF3385FF;
    private static final int PROGRESS_COLOR = 0x553385FF;
    private static final int TEXT_SIZE_SP = 14;
    private static final int CORNER_DP = 4;

    private String currentText = "";
    private boolean showBorder;
    private int state = STATE_NORMAL;
    private int progress;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float corner;

    public DownloadProgressButton(Context context) {
        this(context, null);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // dp sizes follow the density: at density 3 the corner radius is 12 px and the border is 3
        // px wide.
        corner = CORNER_DP * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(MAIN_COLOR);
        fillPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
    }

    public void setCurrentText(String currentText) {
        this.currentText = currentText;
        // The width is measured from the text, so a new text is laid out again.
        requestLayout();
        invalidate();
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        invalidate();
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    /**
     * @param progress 0 to 100
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, 100));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The text width plus six corner radii of room; for example, text 56 px wide with an 8 px
        // corner gives 104 px before padding.
        int width = (int) (textPaint.measureText(currentText) + corner * 6) + getPaddingLeft() + getPaddingRight();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // The text height from ascent to descent (ascent is negative) plus four corner radii.
        int height = (int) (fm.descent - fm.ascent + corner * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rect is inset by half the stroke, so a border drawn centred on its edge is not cut
        // off at the view's bounds.
        float half = borderPaint.getStrokeWidth() / 2f;
        rect.set(half, half, getWidth() - half, getHeight() - half);

        int textColor = MAIN_COLOR;
        if (state == STATE_FINISH) {
            fillPaint.setColor(MAIN_COLOR);
            canvas.drawRoundRect(rect, corner, corner, fillPaint);
            // The finished state uses white text on the full fill; every other state keeps the
            // main color.
            textColor = 0xFFFFFFFF;
        } else if (state == STATE_DOWNLOADING || state == STATE_PAUSE) {
            fillPaint.setColor(PROGRESS_COLOR);
            int save = canvas.save();
            // Clipping to the first progress percent of the width keeps the whole button's rounded
            // shape while showing only part of it; at 40 on a 200 px wide button the fill stops at
            // x = 80.
            canvas.clipRect(0, 0, getWidth() * progress / 100f, getHeight());
            canvas.drawRoundRect(rect, corner, corner, fillPaint);
            canvas.restoreToCount(save);
        }
        // The border is drawn after the fill so that it stays visible on top.
        if (showBorder) {
            canvas.drawRoundRect(rect, corner, corner, borderPaint);
        }

        textPaint.setColor(textColor);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Moving the baseline by the midpoint of ascent and descent centres the glyphs vertically
        // in the view.
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(currentText, getWidth() / 2f, baseline, textPaint);
    }
}
