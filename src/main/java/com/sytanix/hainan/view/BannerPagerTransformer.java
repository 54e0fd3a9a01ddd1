package com.sytanix.hainan.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page animation of the tablet home banner: the page in the middle is full size and the pages
 * beside it shrink and fade as they move away, down to MIN_SCALE and MIN_ALPHA one page off.
 * With one image or none there is nothing to move between, and the page is left as it is.
 */
public class BannerPagerTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.6f;

    private int count;

    /**
     * @param count the number of banner images
     */
    public BannerPagerTransformer(int count) {
        this.count = count;
    }

    @Override
    public void transformPage(View page, float position) {
        if (count <= 1) {
            page.setScaleX(1f);
            page.setScaleY(1f);
            page.setAlpha(1f);
            return;
        }
        // position is 0 for the page in the middle, -1 and 1 for the pages one width away.
        float distance = Math.min(Math.abs(position), 1f);
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - MIN_ALPHA) * distance);
    }
}
