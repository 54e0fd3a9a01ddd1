/*
 * Stand-in for this project of the SegmentControlView library: a plain segmented control
 * written for this app, not the library. It is a horizontal LinearLayout (usable from XML) with
 * one equal-width TextView per text; tapping a segment other than the selected one selects it
 * (filled colour, white text; the others outlined) and calls
 * OnSegmentChangedListener.onSegmentChanged(index). setTexts does not call the listener.
 */
package cn.carbs.android.segmentcontrolview.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SegmentControlView extends LinearLayout {

    public interface OnSegmentChangedListener {
        void onSegmentChanged(int newSelectedIndex);
    }

    private static final int COLOR = Color.parseColor("#2D8CF0");

    private OnSegmentChangedListener listener;
    private int selectedIndex;

    public SegmentControlView(Context context) {
        this(context, null);
    }

    public SegmentControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnSegmentChangedListener(OnSegmentChangedListener listener) {
        this.listener = listener;
    }

    /** Replaces the segments, one per text (null shows as empty); keeps the selection if it still exists. */
    public void setTexts(String[] texts) {
        removeAllViews();
        int count = texts == null ? 0 : texts.length;
        if (selectedIndex >= count) {
            selectedIndex = 0;
        }
        int pad = dp(6);
        for (int i = 0; i < count; i++) {
            final int index = i;
            TextView segment = new TextView(getContext());
            segment.setText(texts[i] == null ? "" : texts[i]);
            segment.setGravity(Gravity.CENTER);
            segment.setSingleLine(true);
            segment.setPadding(pad, pad, pad, pad);
            segment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            segment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            addView(segment, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        applyStyles();
    }

    private void select(int index) {
        if (index == selectedIndex) {
            return;
        }
        selectedIndex = index;
        applyStyles();
        if (listener != null) {
            listener.onSegmentChanged(index);
        }
    }

    private void applyStyles() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView segment = (TextView) getChildAt(i);
            boolean selected = i == selectedIndex;
            GradientDrawable background = new GradientDrawable();
            background.setStroke(dp(1), COLOR);
            background.setColor(selected ? COLOR : Color.WHITE);
            ViewCompat.setBackground(segment, background);
            segment.setTextColor(selected ? Color.WHITE : COLOR);
            segment.setSelected(selected);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
