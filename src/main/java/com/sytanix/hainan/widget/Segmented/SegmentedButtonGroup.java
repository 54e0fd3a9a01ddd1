package com.sytanix.hainan.widget.Segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A horizontal row of segments of which one at a time is selected. Each child added becomes a
 * segment: a tap on it selects it (its whole subtree is marked selected, so a SegmentedButton
 * inside turns filled), clears the others and reports its index through onClickedButton. No
 * segment is selected until the first tap.
 */
public class SegmentedButtonGroup extends LinearLayout {

    private OnClickedButtonListener onClickedButtonListener;

    public interface OnClickedButtonListener {
        void onClickedButton(int position);
    }

    public SegmentedButtonGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClickedButtonListener(OnClickedButtonListener onClickedButtonListener) {
        this.onClickedButtonListener = onClickedButtonListener;
    }

    @Override
    public void addView(final View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setSelected(getChildAt(i) == child);
                }
                if (onClickedButtonListener != null) {
                    onClickedButtonListener.onClickedButton(indexOfChild(child));
                }
            }
        });
    }
}
