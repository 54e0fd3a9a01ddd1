package com.sytanix.hainan.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.sytanix.hainan.activity.LoginActivity;
import com.sytanix.hainan.bean.User;
import com.sytanix.hainan.widget.LoginDialog;

/**
 * 公共弹窗
 * The context must be an Activity that is still showing, because the dialogs are shown at once.
 */
public class DialogShowUtils {

    /**
     * 登录过期提示 (Type 401). The button ends the local session as a logout does (the saved User is
     * reset and written) and opens the login: LoginActivity on a phone, which goes back to the main
     * screen after the new login, or the LoginDialog on a tablet.
     */
    public static void showLoginOutDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("登录已过期，请重新登录")
                .setCancelable(false)
                .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        User.getInstance().reset();
                        User.getInstance().save();
                        if (Utils.isPad(context)) {
                            new LoginDialog(context).show();
                        } else {
                            context.startActivity(new Intent(context, LoginActivity.class).putExtra("needBackMain", true));
                        }
                    }
                })
                .show();
    }

    /**
     * A message with one confirm button. The dialog closes first, then onConfirm gets the button.
     */
    public static void showMsgDialog(Context context, CharSequence msg, final View.OnClickListener onConfirm) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("确定", null)
                .show();
        // The button gets its own listener so that onConfirm receives a View.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onConfirm.onClick(v);
            }
        });
    }
}
