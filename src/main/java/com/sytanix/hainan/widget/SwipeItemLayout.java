/*
 * Hides menu buttons behind a list row and uncovers them by scrolling this view horizontally. A
 * scrollX of 0 is closed and getMenuWidth is fully open; isOpen, settle and the smooth moves all
 * read that one offset. onMeasure and onLayout place the content and then the menus side by side,
 * so the menus sit past the right edge until scrolled in. onInterceptTouchEvent claims a gesture
 * on a sideways drag or a tap on open content. onTouchEvent then follows the finger and on release
 * animates open or closed through the Scroller and computeScroll. The nested
 * OnSwipeItemTouchListener closes rows from the RecyclerView's side.
 */
package com.sytanix.hainan.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A list row that hides menu buttons behind its right edge. The first child is the row's content
 * and fills the row; every further child is a menu button laid out after it, as tall as the row.
 * Dragging the content to the left uncovers the buttons. On release the row settles open when it
 * is more than half uncovered or flung left, and closed otherwise. A tap on the content of an
 * open row only closes it. A row that leaves the window is closed at once, so a recycled row
 * comes back closed.
 */
public class SwipeItemLayout extends ViewGroup {

    /**
     * The duration in milliseconds of each smoothOpen or smoothClose, however far is left to go.
     */
    private static final int SETTLE_DURATION = 250;

    /**
     * Drives the settle animations; computeScroll copies its position into scrollX on each frame.
     */
    private Scroller scroller;
    private int touchSlop;
    private int minFlingVelocity;
    /**
     * Collects the moves onTouchEvent receives during one gesture; endTouch recycles it.
     */
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    /**
     * The x of the previous handled move; each drag step scrolls by the difference from it.
     */
    private float lastX;
    private boolean dragging;
    /**
     * Set when a touch starts on the content of an open row, so that the release closes the row
     * instead of reaching the content.
     */
    private boolean closingTap;
    /**
     * When false, startsDrag never starts a drag, so the row cannot be swiped open.
     */
    boolean swipeEnable = true;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no children, only the padding is requested.
        if (getChildCount() == 0) {
            setMeasuredDimension(resolveSize(getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                    resolveSize(getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
            return;
        }
        View content = getChildAt(0);
        // Only the content decides this view's size; the menu buttons add nothing to it.
        measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
        MarginLayoutParams contentLp = (MarginLayoutParams) content.getLayoutParams();
        int width = resolveSize(content.getMeasuredWidth() + contentLp.leftMargin + contentLp.rightMargin
                + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(content.getMeasuredHeight() + contentLp.topMargin + contentLp.bottomMargin
                + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);

        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) menu.getLayoutParams();
            // An UNSPECIFIED width lets each button take its own width, while the EXACTLY height
            // is the row's inner height minus margins, so every button is as tall as the row.
            int childWidthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    lp.leftMargin + lp.rightMargin, lp.width);
            int childHeightSpec = MeasureSpec.makeMeasureSpec(
                    Math.max(0, innerHeight - lp.topMargin - lp.bottomMargin), MeasureSpec.EXACTLY);
            menu.measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed left to right from the padding, each after the previous one's right
        // margin. When the content is as wide as the row, the menus start past the right edge.
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children are skipped here, in onMeasure and in getMenuWidth alike, so the width
            // that can be opened matches the menus that are laid out.
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int left = x + lp.leftMargin;
            int top = getPaddingTop() + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x = left + child.getMeasuredWidth() + lp.rightMargin;
        }
    }

    /**
     * The total width of the menu buttons, which is how far the row opens.
     */
    private int getMenuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            if (menu.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) menu.getLayoutParams();
            // This uses measured widths, so it is only meaningful after a measure pass. Example:
            // two 80 px buttons with no margins give 160, so fully open is scrollX 160.
            width += menu.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
        }
        return width;
    }

    boolean isOpen() {
        // Any offset counts, including a row that is part-way through closing.
        return getScrollX() > 0;
    }

    void smoothOpen() {
        // The animation runs from the current offset over the remaining distance; invalidate
        // schedules the draw that calls computeScroll.
        scroller.startScroll(getScrollX(), 0, getMenuWidth() - getScrollX(), 0, SETTLE_DURATION);
        invalidate();
    }

    void smoothClose() {
        scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, SETTLE_DURATION);
        invalidate();
    }

    void quickClose() {
        scroller.abortAnimation();
        // This jumps straight to closed with no animation; onDetachedFromWindow uses it so that a
        // row is attached again closed.
        scrollTo(0, 0);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Moves to the scroller's position and posts another frame until computeScrollOffset
            // reports that it is finished.
            scrollTo(scroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        quickClose();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastX = downX;
                dragging = false;
                closingTap = false;
                // A new touch stops a running settle where it is, so the finger picks the row up
                // at its current offset.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                // On an open row the content is the part left of the uncovered buttons.
                if (isOpen() && ev.getX() < getWidth() - getScrollX()) {
                    // MotionEvent x does not include the scroll. Example: width 400 opened by 160
                    // means x < 240 is visible content and is claimed here, so the content's
                    // children get nothing; x >= 240 reaches the buttons.
                    closingTap = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Takes the gesture away from the children once the finger has moved far enough
                // sideways.
                if (startsDrag(ev)) {
                    return true;
                }
                break;
        }
        return false;
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // The drag must pass the touch slop and move more across than down; a mostly vertical move
        // is left for the list to scroll.
        if (swipeEnable && dx > touchSlop && dx > dy) {
            dragging = true;
            scroller.abortAnimation();
            // Restarting from the current x stops the first drag step from jumping by the slop
            // distance.
            lastX = ev.getX();
            // Keeps the RecyclerView from taking the gesture as a scroll while the row is being
            // dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastX = downX;
                // Returning true here keeps this view getting the rest of the gesture when no
                // child took the DOWN.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    // Needed for gestures that arrive here without passing through the intercept's
                    // drag check, such as when no child consumed DOWN.
                    startsDrag(ev);
                }
                if (dragging) {
                    // A finger moving left makes lastX - x positive and opens further. Example:
                    // scrollX 40, lastX 300, x 280 gives 60; the clamp keeps the result within
                    // 0..menuWidth.
                    int target = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(target, getMenuWidth())), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // In pixels per second; a negative x velocity is a leftward fling, which opens
                    // the row.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocityX = velocityTracker.getXVelocity();
                    if (velocityX < -minFlingVelocity) {
                        smoothOpen();
                    } else if (velocityX > minFlingVelocity) {
                        smoothClose();
                    } else {
                        settle();
                    }
                } else if (closingTap) {
                    // A tap on open content that never became a drag only closes the row.
                    smoothClose();
                }
                endTouch();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // A cancelled drag still settles, so the row is not left half open.
                    settle();
                }
                endTouch();
                return true;
        }
        return true;
    }

    private void settle() {
        // Example: with a menu width of 160, scrollX 81 opens and 80 or less closes.
        if (getScrollX() > getMenuWidth() / 2) {
            smoothOpen();
        } else {
            smoothClose();
        }
    }

    /**
     * Resets the per-gesture state; both UP and CANCEL call it.
     */
    private void endTouch() {
        dragging = false;
        closingTap = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Every child needs MarginLayoutParams, because onMeasure, onLayout and getMenuWidth cast
        // each child's params to that type.
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new MarginLayoutParams((MarginLayoutParams) p);
        }
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Any other params are rejected here, so the framework converts them through
        // generateLayoutParams before they reach a child.
        return p instanceof MarginLayoutParams;
    }

    /**
     * Added to a RecyclerView whose rows are SwipeItemLayouts: a touch that lands outside an
     * open row closes that row and does nothing else, and a vertical drag of the list closes
     * every open row.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {

        private int touchSlop;
        private float downX;
        private float downY;

        public OnSwipeItemTouchListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = e.getX();
                    downY = e.getY();
                    boolean closedOnDown = false;
                    // The touched row is left out, so its own touch handling decides what happens
                    // to it.
                    View touched = rv.findChildViewUnder(e.getX(), e.getY());
                    for (int i = 0; i < rv.getChildCount(); i++) {
                        View child = rv.getChildAt(i);
                        if (child != touched && child instanceof SwipeItemLayout
                                && ((SwipeItemLayout) child).isOpen()) {
                            ((SwipeItemLayout) child).smoothClose();
                            closedOnDown = true;
                        }
                    }
                    // The rest of this touch goes to onTouchEvent below and is dropped.
                    return closedOnDown;
                case MotionEvent.ACTION_MOVE:
                    float dy = Math.abs(e.getY() - downY);
                    // Only a mostly vertical move past the slop closes rows; sideways drags are
                    // left to the rows themselves.
                    if (dy > touchSlop && dy > Math.abs(e.getX() - downX)) {
                        closeAll(rv);
                    }
                    break;
            }
            // MOVE never intercepts, so the list still scrolls while the open rows close.
            return false;
        }

        private void closeAll(RecyclerView rv) {
            for (int i = 0; i < rv.getChildCount(); i++) {
                View child = rv.getChildAt(i);
                if (child instanceof SwipeItemLayout && ((SwipeItemLayout) child).isOpen()) {
                    ((SwipeItemLayout) child).smoothClose();
                }
            }
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
