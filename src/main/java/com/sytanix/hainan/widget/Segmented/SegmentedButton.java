package com.sytanix.hainan.widget.Segmented;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.sytanix.hainan.R;

/**
 * One segment of a SegmentedButtonGroup: a text in a rounded outline that turns into a filled
 * primary-colour pill with white text while it is the selected segment. The look is set up by
 * init, which the constructors call and which may be called again after the text is set.
 */
public class SegmentedButton extends TextView {

    private static final int CORNER_DP = 14;
    private static final int PADDING_DP = 12;
    private static final int TEXT_COLOR = 0xFF333333;

    public SegmentedButton(Context context) {
        super(context);
        init(context, null);
    }

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SegmentedButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Applies the segment look. The attribute set is the one the view was inflated with, or
     * null; the look does not depend on it.
     */
    public void init(Context context, AttributeSet attrs) {
        float density = context.getResources().getDisplayMetrics().density;
        int primary = context.getResources().getColor(R.color.colorPrimary);

        GradientDrawable normal = new GradientDrawable();
        normal.setCornerRadius(CORNER_DP * density);
        normal.setStroke(Math.max(1, (int) density), primary);
        GradientDrawable selected = new GradientDrawable();
        selected.setCornerRadius(CORNER_DP * density);
        selected.setColor(primary);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, selected);
        background.addState(new int[]{}, normal);
        setBackground(background);

        setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{0xFFFFFFFF, TEXT_COLOR}));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setGravity(Gravity.CENTER);
        int padding = (int) (PADDING_DP * density);
        setPadding(padding, 0, padding, 0);
        setSingleLine(true);
    }
}
