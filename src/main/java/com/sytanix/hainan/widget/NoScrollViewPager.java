package com.sytanix.hainan.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The exam screens' pager. It is the exam package's NoScrollViewPager under this package's name:
 * the same layout (activity_exam_content) is read as either class, so this one must be both.
 */
public class NoScrollViewPager extends exam.NoScrollViewPager {

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
