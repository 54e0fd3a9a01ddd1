/*
 * Builds a modal loading dialog whose layout holds a single optional text label, and lets its text
 * and visibility change while the dialog is alive. Builder collects the message, visibility and
 * cancel options, then create() inflates dialog_loading, applies those options to the label and
 * returns a LoadingDailog that keeps a reference to that Builder. Later message setters on the
 * dialog forward to the Builder, which writes to the TextView it found during create(). For that
 * reason create() must have run before setMessage or setShowMessage is called on the dialog.
 */
package com.sytanix.hainan.Loading;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sytanix.hainan.R;

public class LoadingDailog extends Dialog {

    private Context context;
    private Builder builder;
    private String message;
    private boolean isShowMessage = false;
    private boolean isCancelable = false;
    private boolean isCancelOutside = false;

    public LoadingDailog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Constructor used by create(). It keeps the Builder so that later message changes reach the
     * TextView that create() found.
     */
    public LoadingDailog(Context context, int theme, Builder builder) {
        super(context, theme);
        this.context = context;
        this.builder = builder;
    }

    /**
     * Changes the label text right away through the Builder. The text is set even while the label
     * is hidden, and it only appears once the label is shown.
     */
    public void setMessage(String message) {
        this.message = message;
        builder.setMessageUpdata(message);
    }

    public void setShowMessage(boolean isShowMessage) {
        this.isShowMessage = isShowMessage;
        builder.showMessage(isShowMessage);
    }

    /**
     * Records the flag and applies it directly to the Dialog. The Builder's copy of the flag is
     * left unchanged.
     */
    public void setCance(boolean isCancelable) {
        this.isCancelable = isCancelable;
        setCancelable(isCancelable);
    }

    public void setCancelOut(boolean isCancelOutside) {
        this.isCancelOutside = isCancelOutside;
        setCanceledOnTouchOutside(isCancelOutside);
    }

    public static class Builder {
        private Context context;  //定义建立Loading对话框的上下文对象
        private String message = "";  //定义Loading对话框的显示文字
        private boolean isShowMessage = false;  //是否显示Loading框的文字
        private boolean isCancelable = false;  //是否设置Loading是否可以取消
        private boolean isCancelOutside = false;  //是否设置Loading点击外面可以取消
        /**
         * Assigned only inside create() and null before that, so setMessageUpdata and showMessage
         * both need create() to have run first.
         */
        private TextView msgText;  //定义提示文字的TextView对象

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置Loading框的显示文字
         *
         * @param message 显示的文字字符串
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setShowMessage(boolean isShowMessage) {
            this.isShowMessage = isShowMessage;
            return this;
        }

        public Builder setCancelable(boolean isCancelable) {
            this.isCancelable = isCancelable;
            return this;
        }

        public Builder setCancelOutside(boolean isCancelOutside) {
            this.isCancelOutside = isCancelOutside;
            return this;
        }

        public void setMessageUpdata(String message) {
            this.message = message;
            msgText.setText(message);
        }

        /**
         * Showing also rewrites the text from the stored message, so a message set while the label
         * was hidden appears as soon as it is shown. Hiding uses GONE, so the empty label takes no
         * space in the layout.
         */
        public void showMessage(boolean isShowMessage) {
            this.isShowMessage = isShowMessage;
            if (this.isShowMessage) {
                msgText.setVisibility(View.VISIBLE);
                msgText.setText(message);
            } else
                msgText.setVisibility(View.GONE);
        }

        /**
         * 根据构造函数以及设置的样式值来构造具体的Loading对话框
         */
        public LoadingDailog create() {
            //拿到布局填充器
            LayoutInflater layoutInflater = LayoutInflater.from(context);

            //填充出整个Loading窗口的布局View
            View layout = layoutInflater.inflate(R.layout.dialog_loading, null);

            //拿到显示Loading文字的TextView控件对象
            msgText = (TextView) layout.findViewById(R.id.tipTextView);

            // The label's initial state follows the same rule as showMessage: VISIBLE with the
            // message, otherwise GONE.
            if (isShowMessage) {
                msgText.setVisibility(View.VISIBLE);
                msgText.setText(message);
            } else
                msgText.setVisibility(View.GONE);

            //定义出来一个自定义Dialog的Loading框并设置好样式
            LoadingDailog loadingDailog = new LoadingDailog(context, R.style.MyDialogStyle, this);

            //设置Loading窗口指定的View布局控件
            loadingDailog.setContentView(layout);

            //设置Loading框是否可以取消
            loadingDailog.setCancelable(isCancelable);

            //设置Loading框点击外面是否可以取消
            loadingDailog.setCanceledOnTouchOutside(isCancelOutside);

            return loadingDailog;
        }
    }

    /**
     * Returns the Builder passed at construction. A dialog made with the one-argument constructor
     * gets a new Builder here instead, and that Builder's TextView stays null until its own
     * create() runs.
     */
    public Builder getBuilder() {
        if (builder == null)
            builder = new Builder(context);
        return builder;
    }

    public void setBuilder(Builder builder) {
        this.builder = builder;
    }
}
