package book.utils;

import android.content.Context;

/**
 * Keeps the application context for the reader utilities. init runs in Application.onCreate.
 */
public class AppUtils {

    private static Context mContext;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return mContext;
    }
}
