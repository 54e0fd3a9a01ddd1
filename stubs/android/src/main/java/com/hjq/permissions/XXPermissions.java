/*
 * Stand-in for this project of the XXPermissions library: a small runtime-permission helper
 * written for this app, not the library. with(context).permission(...).request(callback)
 * answers at once through onGranted when Android already grants every permission; otherwise,
 * when the context leads to an Activity, it asks Android (requestPermissions from a headless
 * fragment added to that Activity, which receives the result) and reports onGranted with the granted
 * ones and onDenied with the denied ones. Without an Activity nothing can be asked, so the
 * missing permissions are reported as denied.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class XXPermissions {

    private static final int REQUEST_CODE = 0x5A1;

    /** Recorded only: the app targets API 28, so storage permissions are asked as usual. */
    private static boolean scopedStorage;

    private final Context context;
    private final Set<String> permissions = new LinkedHashSet<String>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static void setScopedStorage(boolean scoped) {
        scopedStorage = scoped;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... names) {
        if (names != null) {
            for (String name : names) {
                if (name != null) {
                    permissions.add(name);
                }
            }
        }
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (String name : permissions) {
            if (ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED) {
                granted.add(name);
            } else {
                denied.add(name);
            }
        }
        if (denied.isEmpty()) {
            callback.onGranted(granted, true);
            return;
        }
        Activity activity = findActivity(context);
        if (activity == null || activity.isFinishing() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            deliver(callback, granted, denied, false);
            return;
        }
        ResultFragment fragment = new ResultFragment();
        fragment.names = permissions.toArray(new String[0]);
        fragment.callback = callback;
        FragmentManager manager = activity.getFragmentManager();
        manager.beginTransaction().add(fragment, ResultFragment.class.getName()).commitAllowingStateLoss();
    }

    private static void deliver(OnPermissionCallback callback, List<String> granted, List<String> denied,
                                boolean never) {
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.onDenied(denied, never);
        }
    }

    private static Activity findActivity(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** Headless fragment that asks Android once and hands the answer to the callback. */
    public static final class ResultFragment extends Fragment {

        String[] names;
        OnPermissionCallback callback;
        private boolean asked;

        @Override
        public void onResume() {
            super.onResume();
            if (names == null || callback == null) {
                // Re-created by the system without a request: nothing to do.
                remove();
                return;
            }
            if (!asked) {
                asked = true;
                // Asked through the fragment so that the answer comes back to it.
                requestPermissions(names, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] results) {
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            List<String> granted = new ArrayList<String>();
            List<String> denied = new ArrayList<String>();
            boolean never = false;
            for (int i = 0; i < perms.length; i++) {
                if (i < results.length && results[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(perms[i]);
                } else {
                    denied.add(perms[i]);
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), perms[i])) {
                        never = true;
                    }
                }
            }
            OnPermissionCallback target = callback;
            callback = null;
            remove();
            deliver(target, granted, denied, never);
        }

        private void remove() {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
