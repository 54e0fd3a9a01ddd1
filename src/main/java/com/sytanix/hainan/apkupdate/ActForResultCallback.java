/*
 * Single-method callback that receives an integer request code and an Intent.
 */
package com.sytanix.hainan.apkupdate;

import android.content.Intent;

public interface ActForResultCallback {
    void onActivityResult(int requestCode, Intent data);
}
