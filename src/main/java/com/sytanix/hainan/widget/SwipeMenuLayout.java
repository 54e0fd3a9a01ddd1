package com.sytanix.hainan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The row of the download list: a SwipeItemLayout (content first, then the menu buttons) that
 * can be switched off and can run in iOS mode. With swiping off an open row closes and stays
 * closed. In iOS mode only one row is open at a time: opening a row closes the one open before,
 * and while a row is open a touch on any other row only closes it.
 */
public class SwipeMenuLayout extends SwipeItemLayout {

    /**
     * The open row in iOS mode. It is cleared when that row closes or leaves the window.
     */
    private static SwipeMenuLayout sOpenMenu;

    private boolean ios;
    private boolean swallowing;

    public SwipeMenuLayout(Context context) {
        super(context);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuLayout setIos(boolean ios) {
        this.ios = ios;
        return this;
    }

    public SwipeMenuLayout setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        if (!swipeEnable) {
            quickClose();
        }
        return this;
    }

    @Override
    void smoothOpen() {
        if (ios) {
            if (sOpenMenu != null && sOpenMenu != this) {
                sOpenMenu.smoothClose();
            }
            sOpenMenu = this;
        }
        super.smoothOpen();
    }

    @Override
    void smoothClose() {
        if (sOpenMenu == this) {
            sOpenMenu = null;
        }
        super.smoothClose();
    }

    @Override
    void quickClose() {
        if (sOpenMenu == this) {
            sOpenMenu = null;
        }
        super.quickClose();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            swallowing = ios && sOpenMenu != null && sOpenMenu != this;
            if (swallowing) {
                sOpenMenu.smoothClose();
            }
        }
        if (swallowing) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                swallowing = false;
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
