package com.sytanix.hainan.widget;

import android.content.Context;
import android.widget.Scroller;

/**
 * The scroller the exam and survey screens put into their ViewPager by reflection, so that a
 * smooth page change takes SCROLL_DURATION ms whatever distance ViewPager asks for.
 */
public class ViewPagerScroller extends Scroller {

    private static final int SCROLL_DURATION = 500;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
    }
}
