/*
 * Stand-in for this project of the SlidingMenu library: a plain side menu written for this app,
 * not the library. It is a FrameLayout (usable from XML or from code) whose XML children are the
 * content; setMenu inflates the menu layout into it as a last child, hidden at first, placed on
 * the left (or right) edge with the width set by setBehindWidth (or the full width less the
 * behind offset). toggle() shows or hides the menu over the content, with the shadow drawable
 * beside it; while it shows, a touch outside the menu closes it. It does not slide or follow
 * swipes: the touch mode and fade settings are only recorded.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    private View menu;
    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindWidth = -1;
    private int behindOffset = -1;
    private int topPadding;
    private int shadowWidth;
    private Drawable shadow;
    private float fadeDegree;
    private boolean closing;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    /** Inflates the menu layout into this view, on top of the content and hidden. */
    public void setMenu(int layoutRes) {
        if (menu != null) {
            removeView(menu);
        }
        menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        menu.setVisibility(GONE);
        menu.setClickable(true);
        // Kept above content views that have an elevation of their own.
        ViewCompat.setElevation(menu, 16 * getResources().getDisplayMetrics().density);
        addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyMenuLayout();
    }

    public void setMode(int mode) {
        this.mode = mode;
        applyMenuLayout();
    }

    /** Recorded only: the menu opens and closes through toggle(), not by swiping. */
    public void setTouchModeAbove(int touchMode) {
        this.touchModeAbove = touchMode;
    }

    public void setShadowWidthRes(int resId) {
        setShadowWidth(getResources().getDimensionPixelSize(resId));
    }

    public void setShadowWidth(int pixels) {
        this.shadowWidth = pixels;
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        this.shadow = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    public void setBehindWidth(int width) {
        this.behindWidth = width;
        applyMenuLayout();
    }

    /** The menu then takes the full width less this offset (unless a behind width is set). */
    public void setBehindOffsetRes(int resId) {
        this.behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** Recorded only: nothing is faded in this plain version. */
    public void setFadeDegree(float degree) {
        this.fadeDegree = degree;
    }

    /** Space left above the menu, in pixels. */
    public void setTopPadding(int pixels) {
        this.topPadding = pixels;
        applyMenuLayout();
    }

    /**
     * Moves the activity's content (SLIDING_CONTENT) or the whole window's view
     * (SLIDING_WINDOW) into this view and puts this view in its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (getParent() != null) {
            return;
        }
        ViewGroup host = slideStyle == SLIDING_WINDOW
                ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        while (host.getChildCount() > 0) {
            View child = host.getChildAt(0);
            host.removeViewAt(0);
            addView(child, indexOfChild(menu) < 0 ? getChildCount() : indexOfChild(menu));
        }
        host.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    public boolean isMenuShowing() {
        return menu != null && menu.getVisibility() == VISIBLE;
    }

    private void showMenu() {
        if (menu != null) {
            menu.setVisibility(VISIBLE);
            menu.bringToFront();
            invalidate();
        }
    }

    private void showContent() {
        if (menu != null) {
            menu.setVisibility(GONE);
            invalidate();
        }
    }

    private void applyMenuLayout() {
        if (menu == null) {
            return;
        }
        LayoutParams lp = (LayoutParams) menu.getLayoutParams();
        lp.gravity = (mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;
        lp.topMargin = topPadding;
        if (behindWidth >= 0) {
            lp.width = behindWidth;
        }
        menu.setLayoutParams(lp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (menu != null && behindWidth < 0 && behindOffset >= 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            menu.getLayoutParams().width = Math.max(0, width - behindOffset);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isMenuShowing() && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float x = ev.getX();
            float y = ev.getY();
            if (x < menu.getLeft() || x > menu.getRight() || y < menu.getTop() || y > menu.getBottom()) {
                showContent();
                closing = true;
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (closing) {
            // The rest of the touch that closed the menu is consumed, so it does not reach the content.
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                closing = false;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isMenuShowing() && shadow != null && shadowWidth > 0) {
            if (mode == RIGHT) {
                shadow.setBounds(menu.getLeft() - shadowWidth, menu.getTop(), menu.getLeft(), menu.getBottom());
            } else {
                shadow.setBounds(menu.getRight(), menu.getTop(), menu.getRight() + shadowWidth, menu.getBottom());
            }
            shadow.draw(canvas);
        }
    }
}
