package book.utils;

import android.widget.Toast;

/**
 * Toasts with the context kept by AppUtils.init.
 */
public class ToastUtils {

    public static void showToast(String msg) {
        Toast.makeText(AppUtils.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(String msg) {
        Toast.makeText(AppUtils.getAppContext(), msg, Toast.LENGTH_LONG).show();
    }
}
