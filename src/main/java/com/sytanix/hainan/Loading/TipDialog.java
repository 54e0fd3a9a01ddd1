/*
 * A tip dialog with an optional title, content text and two buttons ("取消" and "确定"), configured
 * through the nested Builder and then adjusted live through the dialog's own setters.
 * Builder.create() inflates the layout, binds the widgets into the Builder's own fields, applies
 * the stored texts, visibilities, listeners and cancel flags, and passes itself into the new
 * dialog. After that, every dialog setter forwards to a private Builder "…1" method that writes
 * straight to those bound widgets. So create() must have run on the same Builder before any dialog
 * setter or view getter is called.
 */
package com.sytanix.hainan.Loading;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sytanix.hainan.R;

/**
 * desc: 提示对话框
 */
public class TipDialog extends Dialog {
    /**
     * Holds whichever listener was passed last to any of the three listener setters; it does not
     * remember which button it was meant for.
     */
    private Context mContext;
    /**
     * The builder that created this dialog and owns its bound widgets; every setter and view
     * getter below goes through it.
     */
    private Builder builder;
    private View.OnClickListener clickListener;

    public TipDialog(Context context, int themeResId, Builder builder) {
        super(context, themeResId);
        mContext = context;
        this.builder = builder;
    }

    private Builder getBuilder() {
        return builder;
    }

    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    /**
     * 两个点击事件的监听
     *
     * @param clickListener
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        // Replaces the listeners on both buttons, including the default ones that dismiss the
        // dialog, so the listener given here must dismiss the dialog itself if that is wanted.
        builder.setClickListener1(this.clickListener);
    }

    /**
     * 取消的 点击事件监听
     *
     * @param noClickListener
     */
    public void setNoClickListener(View.OnClickListener noClickListener) {
        this.clickListener = noClickListener;
        // Only the "取消" button's listener changes; the "确定" button keeps whatever listener it
        // already had.
        builder.setNoClickListener1(this.clickListener);
    }

    /**
     * 确定的 点击事件监听
     *
     * @param yesClickListener
     */
    public void setYesClickListener(View.OnClickListener yesClickListener) {
        this.clickListener = yesClickListener;
        // Only the "确定" button's listener changes; the "取消" button keeps its current listener.
        builder.setYesClickListener1(this.clickListener);
    }

    /*******************************去除创建builder，通过get/set方法拿设置******************************/
    /**
     * 对话框主要内容
     */
    private String strTitle;
    /**
     * These dialog-side copies are only written, never read here; the Builder's fields and widgets
     * are what take effect.
     */
    private String strContent = "";
    private String strNo;
    private String strYes;
    /**
     * 是否展示提示内容
     */
    private boolean isShowContent = true;
    //为true，返回键可以取消对话框，反之不行
    private boolean isCancelable = true;
    private boolean isCancelOutside = true;

    public void setStrTitle(String strTitle) {
        this.strTitle = strTitle;
        // Writes the text straight into the title view, over the one Builder.create() applied.
        builder.setStrTitle1(strTitle);
    }

    public void setStrContent(String strContent) {
        this.strContent = strContent;
        builder.setStrContent1(strContent);
    }

    public void setStrNo(String strNo) {
        this.strNo = strNo;
        // Unlike create(), this puts the text on the button as given, so an empty string leaves
        // the button blank instead of falling back to "取消".
        builder.setStrNo1(strNo);
    }

    public void setStrYes(String strYes) {
        this.strYes = strYes;
        builder.setStrYes1(strYes);
    }

    public void setShowContent(boolean showContent) {
        isShowContent = showContent;
        // Shows or hides the content view at once, without touching its current text.
        builder.setShowContent1(isShowContent);
    }

    public void cancelable(boolean cancelable) {
        isCancelable = cancelable;
        // Calls Dialog.setCancelable directly, overriding the flag that create() applied from the
        // Builder.
        setCancelable(isCancelable);
    }


    /**
     * 两个按钮的显示隐藏状态
     */
    public static final int INVISIBLE = View.INVISIBLE;
    public static final int GONE = View.GONE;
    public static final int VISIBLE = View.VISIBLE;

    private int NO_STR_VISIBLE;
    private int YES_STR_VISIBLE;

    public void setNO_STR_VISIBLE(int NO_STR_VISIBLE) {
        this.NO_STR_VISIBLE = NO_STR_VISIBLE;
        // Apart from setting the button's visibility, this also recomputes both dividers; see
        // Builder.setNO_STR_VISIBLE1.
        builder.setNO_STR_VISIBLE1(this.NO_STR_VISIBLE);
    }

    public void setYES_STR_VISIBLE(int YES_STR_VISIBLE) {
        this.YES_STR_VISIBLE = YES_STR_VISIBLE;
        builder.setYES_STR_VISIBLE1(this.YES_STR_VISIBLE);
    }

    public void setCancelOutside(boolean cancelOutside) {
        isCancelOutside = cancelOutside;
        // Calls Dialog.setCanceledOnTouchOutside directly, overriding the Builder's value applied
        // in create().
        setCanceledOnTouchOutside(isCancelOutside);
    }

    /******************************************Builder构造*******************************************/
    public static class Builder {
        /**
         * Widget fields are filled only by create(); before that they are null, and each further
         * create() call rebinds them to the newest dialog's views, so one Builder should serve one
         * dialog.
         */
        private Context context;

        private TextView tv_title;
        private TextView tv_content;
        private TextView tv_no;
        private TextView tv_yes;
        private View view_h;
        private View view_v;
        /**
         * 对话框主要内容
         */
        private String strTitle;
        /**
         * An empty strNo or strYes makes create() fall back to the default labels "取消" and "确定".
         */
        private String strContent = "";
        private String strNo = "";
        private String strYes = "";
        /**
         * 是否展示提示内容
         */
        private boolean isShowContent = true;
        private boolean isCancelable = true;
        private boolean isCancelOutside = true;

        /**
         * 左右按钮的点击事件
         */
        private View.OnClickListener clickListener;
        private View.OnClickListener noClickListener;
        private View.OnClickListener yesClickListener;

        /**
         * 两个按钮的显示隐藏状态
         */
        private int NO_STR_VISIBLE;
        /**
         * Visibility of the vertical divider between the two buttons. Both visibility setters
         * recompute it from both buttons, so the divider is visible only while both buttons are
         * visible.
         */
        private int LINE_VIEW_VISIBLE;
        private int YES_STR_VISIBLE;

        public Builder(Context context) {
            this.context = context;

            // Both buttons and the divider start out visible.
            NO_STR_VISIBLE = VISIBLE;
            LINE_VIEW_VISIBLE = VISIBLE;
            YES_STR_VISIBLE = VISIBLE;
        }

        @SuppressLint("WrongConstant")
        public TipDialog create() {
            // 实例化自定义的布局
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_tip, null);
            // Passing this Builder into the dialog is what lets the dialog's setters later reach
            // the widgets bound just below.
            final TipDialog tipDialog = new TipDialog(context, R.style.MyTipDialogStyle, this);// 创建自定义样式的对话框
            // 初始化其控件
            tv_title = layout.findViewById(R.id.tv_title);
            tv_content = layout.findViewById(R.id.tv_content);
            tv_title.setText(strTitle);
            view_h = layout.findViewById(R.id.view_h);
            tv_no = layout.findViewById(R.id.tv_no);
            view_v = layout.findViewById(R.id.view_v);
            tv_yes = layout.findViewById(R.id.tv_yes);
            // 设置其的相应操作
            if (TextUtils.isEmpty(strNo)) {
                tv_no.setText("取消");
            } else {
                tv_no.setText(strNo);
            }
            if (TextUtils.isEmpty(strYes)) {
                tv_yes.setText("确定");
            } else {
                tv_yes.setText(strYes);
            }
            // The @SuppressLint on create() is there because these setVisibility calls take plain
            // int fields rather than the View constants.
            tv_no.setVisibility(NO_STR_VISIBLE);
            view_v.setVisibility(LINE_VIEW_VISIBLE);
            tv_yes.setVisibility(YES_STR_VISIBLE);

            // The horizontal divider above the buttons is hidden only when neither button is
            // VISIBLE. For example, NO = GONE and YES = INVISIBLE hides it, while NO = GONE and
            // YES = VISIBLE keeps it.
            if ((NO_STR_VISIBLE == GONE || NO_STR_VISIBLE == INVISIBLE) && (YES_STR_VISIBLE == GONE || YES_STR_VISIBLE == INVISIBLE)) {
                view_h.setVisibility(View.GONE);
            } else {
                view_h.setVisibility(View.VISIBLE);
            }

            // A shared clickListener takes precedence over the per-button listeners and is set on
            // both buttons; the callback can tell them apart by the View it receives.
            if (clickListener != null) {
                tv_no.setOnClickListener(clickListener);
                tv_yes.setOnClickListener(clickListener);
            } else {
                if (noClickListener != null) {
                    tv_no.setOnClickListener(noClickListener);
                } else {
                    // With no listener supplied, a button just dismisses the dialog that create()
                    // is building.
                    tv_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tipDialog.dismiss();
                        }
                    });
                }
                if (yesClickListener != null) {
                    tv_yes.setOnClickListener(yesClickListener);
                } else {
                    tv_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tipDialog.dismiss();
                        }
                    });
                }
            }
            // Content text is applied only when shown; a hidden content view keeps its inflated
            // text.
            if (isShowContent) {
                tv_content.setText(strContent);
                tv_content.setVisibility(View.VISIBLE);
            } else {
                tv_content.setVisibility(View.GONE);
            }

            tipDialog.setContentView(layout);
            // Cancel flags are applied last, from the Builder's values, so dialog-side
            // cancelable() and setCancelOutside() called later will replace them.
            tipDialog.setCancelable(isCancelable);
            tipDialog.setCanceledOnTouchOutside(isCancelOutside);

            return tipDialog;
        }

        /*******************对话框*****************/
        public Builder setStrTitle(String strTitle) {
            this.strTitle = strTitle;
            return this;
        }

        public Builder setStrContent(String strContent) {
            this.strContent = strContent;
            return this;
        }

        public Builder setStrNo(String strNo) {
            this.strNo = strNo;
            return this;
        }

        public Builder setStrYes(String strYes) {
            this.strYes = strYes;
            return this;
        }

        public Builder setShowContent(boolean showContent) {
            isShowContent = showContent;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            isCancelable = cancelable;
            return this;
        }

        public Builder setCancelOutside(boolean cancelOutside) {
            isCancelOutside = cancelOutside;
            return this;
        }

        /*******************按钮*****************/
        public Builder setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public Builder setNoClickListener(View.OnClickListener noClickListener) {
            this.noClickListener = noClickListener;
            return this;
        }

        public Builder setYesClickListener(View.OnClickListener yesClickListener) {
            this.yesClickListener = yesClickListener;
            return this;
        }

        public Builder setNO_STR_VISIBLE(int NO_STR_VISIBLE) {
            // Since VISIBLE is 0, this check leaves the value unchanged; any value other than
            // INVISIBLE or GONE is treated as visible for the divider.
            if (NO_STR_VISIBLE == VISIBLE) {
                NO_STR_VISIBLE = VISIBLE;
            }
            // Hiding "取消" also hides the vertical divider, because there is nothing left to
            // separate.
            if (NO_STR_VISIBLE == INVISIBLE || NO_STR_VISIBLE == GONE || this.YES_STR_VISIBLE == INVISIBLE || this.YES_STR_VISIBLE == GONE) {
                this.LINE_VIEW_VISIBLE = GONE;
            } else {
                this.LINE_VIEW_VISIBLE = VISIBLE;
            }
            this.NO_STR_VISIBLE = NO_STR_VISIBLE;
            return this;
        }

        public Builder setYES_STR_VISIBLE(int YES_STR_VISIBLE) {
            // Mirrors setNO_STR_VISIBLE, but for "确定"; it writes the same shared divider field.
            if (YES_STR_VISIBLE == VISIBLE) {
                YES_STR_VISIBLE = VISIBLE;
            }
            if (YES_STR_VISIBLE == INVISIBLE || YES_STR_VISIBLE == GONE || this.NO_STR_VISIBLE == INVISIBLE || this.NO_STR_VISIBLE == GONE) {
                this.LINE_VIEW_VISIBLE = GONE;
            } else {
                this.LINE_VIEW_VISIBLE = VISIBLE;
            }
            this.YES_STR_VISIBLE = YES_STR_VISIBLE;
            return this;
        }

        /**
         * 直接改变对话框主体内容
         *
         * @param strTitle
         */
        private void setStrTitle1(String strTitle) {
            this.strTitle = strTitle;
            // Requires create() to have bound tv_title; otherwise this dereferences null.
            tv_title.setText(strTitle);
        }

        private void setStrContent1(String strContent) {
            this.strContent = strContent;
            tv_content.setText(strContent);
        }

        private void setStrNo1(String strNo) {
            this.strNo = strNo;
            tv_no.setText(strNo);
        }

        private void setStrYes1(String strYes) {
            this.strYes = strYes;
            tv_yes.setText(strYes);
        }

        private void setShowContent1(boolean showContent) {
            // Updates the stored flag so that a later create() on this Builder keeps the same
            // choice.
            isShowContent = showContent;
            if (isShowContent) {
                tv_content.setVisibility(View.VISIBLE);
            } else {
                tv_content.setVisibility(View.GONE);
            }
        }

        /**
         * 改变两个点击事件
         *
         * @param clickListener
         */
        private void setClickListener1(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            // The same listener is set on both buttons, replacing any per-button or default
            // dismissing listener.
            tv_no.setOnClickListener(this.clickListener);
            tv_yes.setOnClickListener(this.clickListener);
        }

        /**
         * 改变取消的点击事件
         *
         * @param noClickListener
         */
        private void setNoClickListener1(View.OnClickListener noClickListener) {
            this.noClickListener = noClickListener;
            tv_no.setOnClickListener(this.noClickListener);
        }

        /**
         * 改变确定的点击事件监听
         *
         * @param yesClickListener
         */
        private void setYesClickListener1(View.OnClickListener yesClickListener) {
            this.yesClickListener = yesClickListener;
            tv_yes.setOnClickListener(this.yesClickListener);
        }

        /**
         * 改变取消的可见状态
         *
         * @param no
         */
        @SuppressLint("WrongConstant")
        public void setNO_STR_VISIBLE1(int no) {
            // Applies the same rules as setNO_STR_VISIBLE, then pushes them to the live views: the
            // button, the vertical divider, and the horizontal divider, which is hidden only if
            // "确定" is also hidden.
            if (no == VISIBLE) {
                no = VISIBLE;
            }
            if (no == INVISIBLE || no == GONE || YES_STR_VISIBLE == INVISIBLE || YES_STR_VISIBLE == GONE) {
                LINE_VIEW_VISIBLE = GONE;
            } else {
                LINE_VIEW_VISIBLE = VISIBLE;
            }
            NO_STR_VISIBLE = no;
            tv_no.setVisibility(NO_STR_VISIBLE);
            view_v.setVisibility(LINE_VIEW_VISIBLE);

            if ((no == GONE || no == INVISIBLE) && (YES_STR_VISIBLE == GONE || YES_STR_VISIBLE == INVISIBLE)) {
                view_h.setVisibility(View.GONE);
            } else {
                view_h.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 改变确定的可见状态
         *
         * @param yes
         */
        @SuppressLint("WrongConstant")
        public void setYES_STR_VISIBLE1(int yes) {
            // Counterpart of setNO_STR_VISIBLE1 for "确定". The horizontal divider check reads the
            // stored NO_STR_VISIBLE, so the last values set for both buttons decide it.
            if (yes == VISIBLE) {
                yes = VISIBLE;
            }
            if (yes == INVISIBLE || yes == GONE || NO_STR_VISIBLE == INVISIBLE || NO_STR_VISIBLE == GONE) {
                LINE_VIEW_VISIBLE = GONE;
            } else {
                LINE_VIEW_VISIBLE = VISIBLE;
            }
            YES_STR_VISIBLE = yes;
            view_v.setVisibility(LINE_VIEW_VISIBLE);
            tv_yes.setVisibility(YES_STR_VISIBLE);

            if ((NO_STR_VISIBLE == GONE || NO_STR_VISIBLE == INVISIBLE) && (yes == GONE || yes == INVISIBLE)) {
                view_h.setVisibility(View.GONE);
            } else {
                view_h.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Each view getter returns null until create() has run on this Builder.
         */
        public TextView getTv_title() {
            return tv_title;
        }

        public TextView getTv_content() {
            return tv_content;
        }

        public TextView getTv_no() {
            return tv_no;
        }

        public TextView getTv_yes() {
            return tv_yes;
        }
    }

    public TextView getTv_title() {
        // These getters hand out the live widgets, so callers can style them beyond what the
        // setters cover.
        return builder.getTv_title();
    }

    public TextView getTv_content() {
        return builder.getTv_content();
    }

    public TextView getTv_no() {
        return builder.getTv_no();
    }

    public TextView getTv_yes() {
        return builder.getTv_yes();
    }
}
