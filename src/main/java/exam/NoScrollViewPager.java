/*
 * A ViewPager whose swipe handling can be switched off and whose page-change animation can be
 * toggled. With paging disabled both touch methods return false without passing events to the
 * pager, so pages change only through setCurrentItem.
 */
package exam;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {

    private boolean isPagingEnabled = true;

    private boolean isScrollEnabled = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return this.isPagingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.isPagingEnabled && super.onInterceptTouchEvent(ev);
    }

    public void setPagerEnabled(boolean enabled) {
        this.isPagingEnabled = enabled;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.isScrollEnabled = scrollEnabled;
    }

    @Override
    public void setCurrentItem(int item) {
        // Routes the one-argument form through the smooth-scroll overload, so after
        // setScrollEnabled(false) page changes jump without animation.
        super.setCurrentItem(item, isScrollEnabled);
    }


}
