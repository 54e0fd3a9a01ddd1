package com.sytanix.hainan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that is as tall as all its rows, for lists inside a scrolling page or inside
 * another list's row. It never scrolls itself; the page around it does.
 */
public class NoScrollLiistView extends ListView {

    public NoScrollLiistView(Context context) {
        super(context);
    }

    public NoScrollLiistView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollLiistView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest height a measure spec can carry, so the list measures every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
