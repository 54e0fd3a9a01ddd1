/*
 * Shows a given content view as a full-width popup at the bottom of the parent's window, using the
 * given animation style; each call to changePopupWindowState switches it between shown and hidden.
 */
package com.sytanix.hainan.view;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

/**
 * 通用底部弹出对话框
 */
public class BottomDialog {
    PopupWindow pop;
    // 弹出时依附的View
    private View parent;
    private View view;

    /**
     * @param animationStyle 动画
     * @param view           对话框内容
     */
    public BottomDialog(int animationStyle, View view,View parent) {
        this.parent=parent;
        this.view=view;
        pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        pop.setAnimationStyle(animationStyle);
        // An empty BitmapDrawable gives the focusable popup a background without drawing anything.
        pop.setBackgroundDrawable(new BitmapDrawable());
    }

    public void changePopupWindowState() {
        if (pop.isShowing()) {
            pop.dismiss();
        } else {
            pop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }
    }
}
