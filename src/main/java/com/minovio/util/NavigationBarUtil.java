package com.minovio.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.ViewConfiguration;

/**
 * Height of the system navigation bar.
 */
public class NavigationBarUtil {

    public static int getNavigationBarHeight(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** The height, or 0 when the device has hardware keys and so no bar. */
    public static int getNavigationBarHeightIfRoom(Context context) {
        if (ViewConfiguration.get(context).hasPermanentMenuKey()) {
            return 0;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
