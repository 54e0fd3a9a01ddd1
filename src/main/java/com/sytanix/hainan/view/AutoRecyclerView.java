package com.sytanix.hainan.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that lays itself out as a horizontal row when the layout gives it no layout
 * manager, as the home screen's boutique and elective rows do (the screen only sets the adapter
 * and the item gaps). It leaves vertical scrolling to the page it sits in.
 */
public class AutoRecyclerView extends RecyclerView {

    public AutoRecyclerView(Context context) {
        this(context, null);
    }

    public AutoRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A layoutManager attribute in the layout has already been applied by the super
        // constructor and is kept.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        }
        setNestedScrollingEnabled(false);
    }
}
