package com.sytanix.hainan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sytanix.hainan.utils.Utils;

/**
 * The launcher: opens the tablet shell on a tablet and the phone shell otherwise.
 */
public class LaunchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, Utils.isPad(this) ? PadMainActivity.class : MainActivity.class));
        finish();
    }
}
