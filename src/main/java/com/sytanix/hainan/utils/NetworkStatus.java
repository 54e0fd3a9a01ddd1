/*
 * Sorts the device's current connection into one of three codes: no connection, Wi-Fi, or anything
 * else.
 */
package com.sytanix.hainan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkStatus {

    private static final int NETWORK_NONE = -1;
    private static final int NETWORK_MOBILE = 1;
    private static final int NETWORK_WIFI = 2;

    /**
     * -1 无网络, 2 WiFi, 1 any other connection (mobile data).
     */
    public static int getNetWorkStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as no network.
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Only the Wi-Fi type is told apart; every other connected type maps to mobile.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        return NETWORK_MOBILE;
    }
}
