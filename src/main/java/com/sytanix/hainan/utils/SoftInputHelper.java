/*
 * Shows an input popup docked above the soft keyboard while the keyboard is open in portrait. The
 * constructor registers this object as a global layout listener on the activity's decor view. On
 * each layout pass, onGlobalLayout compares the visible window height with a stored baseline to
 * tell whether the keyboard opened or closed, and shows or dismisses the popup. onDismiss resets
 * that baseline, and removeListener undoes the registration made in the constructor.
 */
package com.sytanix.hainan.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.minovio.util.NavigationBarUtil;
import com.sytanix.hainan.R;

import java.lang.ref.WeakReference;

public class SoftInputHelper implements ViewTreeObserver.OnGlobalLayoutListener
        , PopupWindow.OnDismissListener {
    private PopupWindow popupWindow; // 输入框

    private WeakReference<Activity> mActivity;

    private View contentView; // 相当于解析分析Activity(DecorView),activity的根View
    private TextView content;

    private boolean isOpen; // 键盘是否打开

    private int oldHeight; // 应用的高度变化
    private int newHeight; // contentView第一次高度，其他时候高度

    /**
     * The first visible height seen, taken as the height with the keyboard closed; onDismiss
     * restores oldHeight to it.
     */
    private int height;
    private int navigationBarHeight;

    public SoftInputHelper(Activity activity, View inputView) {

        mActivity = new WeakReference<>(activity);
        // 1.获取contentView监听器，接着获取activity的根布局
        // DecorView:根布局 id 是content,系统的ContentView,非常有用
        contentView = mActivity.get().getWindow().getDecorView();
        // 2.监听（监听contentView（activity根布局）绘制过程，UI什么时候画完、发生变化一系列监听）
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // 3.活动结束，内存泄漏问题。(弱引用)如果发生内存泄漏，可以不持有activity对象

        // 4.申明popupWindow
        // 第一个参数：热点布局样式（软键盘布局）
        // 第二个参数：软键盘宽
        // 第三个参数：软键盘高
        popupWindow = new PopupWindow(inputView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 5.填充白色背景，如果没有背景，无法弹出来（必须要有背景）
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // 6.设置监听
        popupWindow.setOnDismissListener(this);
        // inputView must contain a TextView with id comment_input, which setContent and
        // getHintContent use.
        content = (TextView) inputView.findViewById(R.id.comment_input);
        navigationBarHeight = NavigationBarUtil.getNavigationBarHeight(mActivity.get());
    }

    /**
     * 设置提示内容
     */
    public void setContent(String info) {
        content.setHint(info);
    }

    /**
     * 获取提示内容
     */
    public String getHintContent() {
        return content.getHint().toString();
    }

    /**
     * 切换键盘显示状态
     */
    public void toggleSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity.get()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // toggleSoftInput flips the current keyboard state, so it closes the keyboard only if
            // the keyboard is open.
            imm.toggleSoftInput(0, 0);
        }
    }


    /**
     * 判断设备是否有虚拟导航栏
     */
    public boolean isNavigationBarShow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Display display = mActivity.get().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            // On API 17 and later, a real display taller than the app's usable size means a system
            // bar takes up the difference.
            return realSize.y != size.y;
        } else {
            boolean menu = ViewConfiguration.get(mActivity.get()).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            // Before API 17, a device with a hardware menu or back key is treated as having no
            // on-screen navigation bar.
            if (menu || back) {
                return false;
            } else {
                return true;
            }
        }
    }

    // 监听获取高度的办法
    @Override
    public void onGlobalLayout() {
        Log.e("onGlobalLayout", "onGlobalLayout");

        // 获取屏幕的方向
        int orientation = mActivity.get().getResources().getConfiguration().orientation;

        //键盘弹出与收起都是多次回调次函数，加入点击相同高度不操作
        // 7.应用窗口的布局 会从windowManager里设置fullScreen这个属性值，
        // 你的Activity是否是全面屏。应用窗口占据屏幕的大小
        Rect rect = new Rect();
        // 我们要得到屏幕高度，必须排除掉系统占用高度
        mActivity.get().getWindow().getDecorView()
                .getWindowVisibleDisplayFrame(rect);

        // 当前应用窗口的高度，动态改变
        newHeight = rect.height();
        // This is positive when the visible frame shrank: oldHeight 1800 and newHeight 1000 give
        // 800, roughly the keyboard height.
        int showHeight = oldHeight - newHeight;
        Log.e("=============showHeight", showHeight + "");
        if (height == 0) { // 布局没有解析完毕，高度为0，获取就不准确，必须排除
            height = newHeight;
        }
        // 第一次oldHeight=0,我需要进行赋值，不然后面比较不了
        if (oldHeight == 0) {
            // The first callback only records a baseline; the keyboard sends several callbacks per
            // open or close, and passes with no height change return below.
            oldHeight = newHeight;
            return; // 跳出方法
        }
        // 后面每次还要赋值一次，后面我没输入内容，没有隐藏我键盘，执行onGlobalLayout
        // 进行赋值，也就是让之前高度赋值给现在，没改变只需更新就行了
        if (oldHeight == newHeight) {
            return;
        }
        // 抉择 展示键盘
        if (oldHeight - newHeight > 200 && !isOpen && orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            // 展示键盘
            if (!popupWindow.isShowing()) {
                isOpen = true;
                // A shrink of more than 200 px in portrait counts as the keyboard opening; with
                // showHeight 800 the popup sits 840 px above the bottom, just over the keyboard.
                popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0,
                        showHeight + 40);
                // oldHeight moves only when the popup state changes, so in-between heights are
                // compared with the last baseline.
                oldHeight = newHeight;
            }
        } else if (newHeight - oldHeight > 200 && isOpen || orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (popupWindow.isShowing()) {
                // 隐藏键盘
                isOpen = false;
                popupWindow.dismiss();
                oldHeight = newHeight;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN) // 只有API16才有此方法
    public void removeListener() {
        // 移除监听 view, listener
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // Before API 16 only the older method name exists; both remove the listener added in
            // the constructor.
            contentView.getViewTreeObserver()
                    .removeGlobalOnLayoutListener(this);
        } else {
            contentView.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onDismiss() {
        if (isOpen) {
            // Dismissing an open popup, for example with the back key, also closes the keyboard,
            // and the closed-keyboard height becomes the new baseline.
            toggleSoftKeyboard();
            // 让软键盘回收高度,让键盘与布局一样高
            oldHeight = height;
            isOpen = false;
        }
    }
}
