package com.minovio.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.sytanix.hainan.Loading.LoadingDailog;

/**
 * Base of the app's screens: the context, a loading dialog and toasts.
 */
public class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    protected LoadingDailog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        dialog = new LoadingDailog.Builder(this).setCancelable(true).create();
        ViewManager.getInstance().add(this);
    }

    @Override
    protected void onDestroy() {
        ViewManager.getInstance().remove(this);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
