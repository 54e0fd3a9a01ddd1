package com.sytanix.hainan.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The reply box for comments: an input line with a send button, made in code and shown at the
 * bottom of the anchor's window with the keyboard. Send closes it and hands the typed text to
 * the caller, with right = true when something was typed. The last text sent is kept in result.
 */
public class ComtPopWindow {

    /**
     * The text of the last send, or null before any.
     */
    public static String result;

    public interface LiveCommentResult {
        void onResult(boolean right, String idea);
    }

    public static void liveCommentEdit(Activity activity, View anchor, final LiveCommentResult liveCommentResult) {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                activity.getResources().getDisplayMetrics());

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.setPadding(padding, padding, padding, padding);

        final EditText input = new EditText(activity);
        input.setHint("请输入回复内容");
        content.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        TextView send = new TextView(activity);
        send.setText("发送");
        send.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        send.setPadding(padding * 2, padding, padding, padding);
        content.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        final PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String idea = input.getText().toString();
                result = idea;
                popupWindow.dismiss();
                liveCommentResult.onResult(!TextUtils.isEmpty(idea), idea);
            }
        });

        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        input.requestFocus();
    }
}
