/*
 * Stand-in for this project of the XXPermissions library's callback: the app's own plain
 * interface, not the library. It receives the outcome of one XXPermissions request.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** Called with the permissions that are granted; all is true when none was denied. */
    void onGranted(List<String> permissions, boolean all);

    /** Called with the permissions that were denied; never is true when Android will not ask again. */
    void onDenied(List<String> permissions, boolean never);
}
