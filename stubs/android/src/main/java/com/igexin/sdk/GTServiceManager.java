/*
 * Stand-in for this project of the Getui push SDK's GTServiceManager: only the static context
 * field the app reads, not the SDK. No push service exists here, so it stays null unless the
 * app sets it.
 */
package com.igexin.sdk;

import android.content.Context;

public final class GTServiceManager {

    public static Context context;

    private GTServiceManager() {
    }
}
