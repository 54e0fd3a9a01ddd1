/*
 * Builds a tip dialog with a title, optional content, a "no" and a "yes" button, and two divider
 * views. Builder gathers the texts, listeners, button visibilities and cancel flags. Its create()
 * inflates dialog_tip, fills each view, wires the click handling and sizes the dialog from the
 * screen orientation. The returned dialog keeps the Builder, and its setters forward to the
 * Builder's private methods ending in 1, which update both the stored option and the inflated
 * views. Those methods need create() to have run first, and the dialog's getters hand out those
 * same views.
 */
package com.sytanix.hainan.Loading;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sytanix.hainan.R;
import com.sytanix.hainan.utils.ScreenUtil;

/**
 * Dialog returned by Builder.create(). Every change to its views after creation goes through the
 * Builder that built it.
 */
public class PadTipDialog extends Dialog {

    /**
     * Aliases of the View visibility constants.
     */
    public static final int VISIBLE = View.VISIBLE;
    public static final int INVISIBLE = View.INVISIBLE;
    public static final int GONE = View.GONE;

    private Context mContext;
    private View.OnClickListener clickListener;
    private String strTitle;
    private String strContent = "";
    private String strNo;
    private String strYes;
    private boolean isShowContent = true;
    private boolean isCancelable = true;
    private boolean isCancelOutside = true;
    /**
     * Expected to hold one of the visibility constants above, the same as YES_STR_VISIBLE.
     */
    private int NO_STR_VISIBLE;
    private int YES_STR_VISIBLE;
    private Builder builder;

    public PadTipDialog(Context context, int theme, Builder builder) {
        super(context, theme);
        this.mContext = context;
        this.builder = builder;
    }

    private Builder getBuilder() {
        return builder;
    }

    public void setBuilder(Builder builder) {
        this.builder = builder;
    }

    /**
     * Sets one listener on both buttons, replacing the handlers create() attached, including the
     * default dismiss handlers. The new listener must dismiss the dialog itself if that is wanted.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        builder.setClickListener1(clickListener);
    }

    /**
     * Replaces only the "no" button's handler on the shown dialog. The "yes" button keeps its
     * current handler.
     */
    public void setNoClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        builder.setNoClickListener1(clickListener);
    }

    public void setYesClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        builder.setYesClickListener1(clickListener);
    }

    public void setStrTitle(String strTitle) {
        this.strTitle = strTitle;
        builder.setStrTitle1(strTitle);
    }

    public void setStrContent(String strContent) {
        this.strContent = strContent;
        builder.setStrContent1(strContent);
    }

    public void setStrNo(String strNo) {
        this.strNo = strNo;
        builder.setStrNo1(strNo);
    }

    public void setStrYes(String strYes) {
        this.strYes = strYes;
        builder.setStrYes1(strYes);
    }

    public void setShowContent(boolean isShowContent) {
        this.isShowContent = isShowContent;
        builder.setShowContent1(isShowContent);
    }

    public void cancelable(boolean isCancelable) {
        this.isCancelable = isCancelable;
        setCancelable(isCancelable);
    }

    /**
     * Changes the "no" button's visibility on the shown dialog and recomputes both dividers from
     * the new value.
     */
    public void setNO_STR_VISIBLE(int NO_STR_VISIBLE) {
        this.NO_STR_VISIBLE = NO_STR_VISIBLE;
        builder.setNO_STR_VISIBLE1(NO_STR_VISIBLE);
    }

    public void setYES_STR_VISIBLE(int YES_STR_VISIBLE) {
        this.YES_STR_VISIBLE = YES_STR_VISIBLE;
        builder.setYES_STR_VISIBLE1(YES_STR_VISIBLE);
    }

    public void setCancelOutside(boolean isCancelOutside) {
        this.isCancelOutside = isCancelOutside;
        setCanceledOnTouchOutside(isCancelOutside);
    }

    /**
     * These return views found during create(), so they are null for a Builder whose create() has
     * not run.
     */
    public TextView getTv_title() {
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


    public static class Builder {
        private Context context;
        private TextView tv_title;
        private TextView tv_content;
        private TextView tv_no;
        private TextView tv_yes;
        private View view_h;
        private View view_v;
        private View.OnClickListener clickListener;
        private View.OnClickListener noClickListener;
        private View.OnClickListener yesClickListener;
        private String strTitle;
        private String strContent = "";
        /**
         * An empty or null value here makes create() fall back to the built-in default button
         * label.
         */
        private String strNo = "";
        private String strYes = "";
        private boolean isShowContent = true;
        private boolean isCancelable = true;
        private boolean isCancelOutside = true;
        private int NO_STR_VISIBLE;
        private int YES_STR_VISIBLE;
        /**
         * Visibility applied to view_v, the divider between the two buttons. Both
         * button-visibility setters write it.
         */
        private int LINE_VIEW_VISIBLE;

        /**
         * All three visibilities start VISIBLE, so without any setter call both buttons and both
         * dividers are shown.
         */
        public Builder(Context context) {
            this.context = context;
            NO_STR_VISIBLE = VISIBLE;
            LINE_VIEW_VISIBLE = VISIBLE;
            YES_STR_VISIBLE = VISIBLE;
        }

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

        public Builder setShowContent(boolean isShowContent) {
            this.isShowContent = isShowContent;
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

        /**
         * INVISIBLE or GONE hides view_v, and any other value shows it. LINE_VIEW_VISIBLE is
         * shared with setYES_STR_VISIBLE, so the later of the two calls decides view_v. For
         * example, setNO_STR_VISIBLE(GONE) followed by setYES_STR_VISIBLE(VISIBLE) leaves view_v
         * VISIBLE.
         */
        public Builder setNO_STR_VISIBLE(int NO_STR_VISIBLE) {
            if (NO_STR_VISIBLE == VISIBLE)
                NO_STR_VISIBLE = VISIBLE;
            if (NO_STR_VISIBLE == INVISIBLE || NO_STR_VISIBLE == GONE)
                LINE_VIEW_VISIBLE = GONE;
            else
                LINE_VIEW_VISIBLE = VISIBLE;
            this.NO_STR_VISIBLE = NO_STR_VISIBLE;
            return this;
        }

        public Builder setYES_STR_VISIBLE(int YES_STR_VISIBLE) {
            if (YES_STR_VISIBLE == VISIBLE)
                YES_STR_VISIBLE = VISIBLE;
            if (YES_STR_VISIBLE == INVISIBLE || YES_STR_VISIBLE == GONE)
                LINE_VIEW_VISIBLE = GONE;
            else
                LINE_VIEW_VISIBLE = VISIBLE;
            this.YES_STR_VISIBLE = YES_STR_VISIBLE;
            return this;
        }

        /**
         * The stored visibility ints are passed straight to setVisibility, which is why the lint
         * check is suppressed.
         */
        @SuppressLint("WrongConstant")
        public PadTipDialog create() {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View layout = layoutInflater.inflate(R.layout.dialog_tip, null);

            // The dialog is created before the views are wired so that the default click handlers
            // below can capture it and dismiss it.
            final PadTipDialog padTipDialog = new PadTipDialog(context, R.style.MyTipDialogStyle, this);
            tv_title = layout.findViewById(R.id.tv_title);
            tv_title.setText(strTitle);
            tv_content = layout.findViewById(R.id.tv_content);
            view_h = layout.findViewById(R.id.view_h);
            tv_no = layout.findViewById(R.id.tv_no);
            view_v = layout.findViewById(R.id.view_v);
            tv_yes = layout.findViewById(R.id.tv_yes);

            // A null or empty strNo falls back to the default "no" label, and strYes below does
            // the same.
            if (TextUtils.isEmpty(strNo))
                tv_no.setText("取消");
            else
                tv_no.setText(strNo);

            if (TextUtils.isEmpty(strYes))
                tv_yes.setText("确定");
            else
                tv_yes.setText(strYes);

            tv_no.setVisibility(NO_STR_VISIBLE);
            view_v.setVisibility(LINE_VIEW_VISIBLE);
            tv_yes.setVisibility(YES_STR_VISIBLE);

            // view_h is hidden only when neither button is visible. NO=GONE with YES=INVISIBLE
            // hides it, while NO=GONE with YES=VISIBLE keeps it.
            if ((NO_STR_VISIBLE == GONE || NO_STR_VISIBLE == INVISIBLE) && (YES_STR_VISIBLE == GONE || YES_STR_VISIBLE == INVISIBLE))
                view_h.setVisibility(View.GONE);
            else
                view_h.setVisibility(View.VISIBLE);

            // A shared clickListener takes priority over the per-button ones. When it is set,
            // noClickListener and yesClickListener are ignored and neither button dismisses the
            // dialog by itself.
            if (clickListener != null) {
                tv_no.setOnClickListener(clickListener);
                tv_yes.setOnClickListener(clickListener);
            } else {
                // When a button has no specific listener, it only dismisses the dialog.
                if (noClickListener != null)
                    tv_no.setOnClickListener(noClickListener);
                else
                    tv_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            padTipDialog.dismiss();
                        }
                    });

                if (yesClickListener != null)
                    tv_yes.setOnClickListener(yesClickListener);
                else
                    tv_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            padTipDialog.dismiss();
                        }
                    });
            }

            // The content text is applied only when the content is shown. Hidden content uses
            // GONE, so it takes no space.
            if (isShowContent) {
                tv_content.setText(strContent);
                tv_content.setVisibility(VISIBLE);
            } else
                tv_content.setVisibility(GONE);

            // Width is half of ScreenUtil's screen height in landscape and half of its screen
            // width in portrait, and the height wraps the content. For example, a reported height
            // of 1200 in landscape gives a width of 600.
            LinearLayout.LayoutParams params = null;
            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                params = new LinearLayout.LayoutParams((int) (ScreenUtil.getScreenHeight(context) * 0.5), LinearLayout.LayoutParams.WRAP_CONTENT);
            else if (orientation == Configuration.ORIENTATION_PORTRAIT)
                params = new LinearLayout.LayoutParams((int) (ScreenUtil.getScreenWidth(context) * 0.5), LinearLayout.LayoutParams.WRAP_CONTENT);
            // The cancel flags come from the Builder and are applied once the content view is set.
            padTipDialog.setContentView(layout, params);
            padTipDialog.setCancelable(isCancelable);
            padTipDialog.setCanceledOnTouchOutside(isCancelOutside);

            return padTipDialog;
        }

        /**
         * The private methods ending in 1 are reached only through PadTipDialog's setters. They
         * write to the views found in create() and need that call to have happened.
         */
        private void setStrTitle1(String strTitle) {
            this.strTitle = strTitle;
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

        /**
         * Unlike create(), this does not reapply strContent, so the view shows whatever text it
         * last held.
         */
        private void setShowContent1(boolean isShowContent) {
            this.isShowContent = isShowContent;
            if (this.isShowContent)
                tv_content.setVisibility(VISIBLE);
            else
                tv_content.setVisibility(GONE);
        }

        /**
         * Puts the listener on both buttons, replacing any per-button or default dismiss handler.
         * The stored noClickListener and yesClickListener fields are left as they were.
         */
        private void setClickListener1(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            tv_no.setOnClickListener(this.clickListener);
            tv_yes.setOnClickListener(this.clickListener);
        }

        private void setNoClickListener1(View.OnClickListener noClickListener) {
            this.noClickListener = noClickListener;
            tv_no.setOnClickListener(this.noClickListener);
        }

        private void setYesClickListener1(View.OnClickListener yesClickListener) {
            this.yesClickListener = yesClickListener;
            tv_yes.setOnClickListener(this.yesClickListener);
        }

        /**
         * Uses the same divider rule as setNO_STR_VISIBLE, but applies it to the live views.
         * view_h is recomputed from the new "no" value and the current "yes" value.
         */
        @SuppressLint("WrongConstant")
        public void setNO_STR_VISIBLE1(int NO_STR_VISIBLE) {
            if (NO_STR_VISIBLE == VISIBLE)
                NO_STR_VISIBLE = VISIBLE;
            if (NO_STR_VISIBLE == INVISIBLE || NO_STR_VISIBLE == GONE)
                LINE_VIEW_VISIBLE = GONE;
            else
                LINE_VIEW_VISIBLE = VISIBLE;
            this.NO_STR_VISIBLE = NO_STR_VISIBLE;
            tv_no.setVisibility(NO_STR_VISIBLE);
            view_v.setVisibility(LINE_VIEW_VISIBLE);
            if ((NO_STR_VISIBLE == GONE || NO_STR_VISIBLE == INVISIBLE) && (YES_STR_VISIBLE == GONE || YES_STR_VISIBLE == INVISIBLE))
                view_h.setVisibility(View.GONE);
            else
                view_h.setVisibility(View.VISIBLE);
        }

        /**
         * Mirror of setNO_STR_VISIBLE1 for the "yes" button. It also rewrites the shared
         * LINE_VIEW_VISIBLE, so view_v follows this call.
         */
        @SuppressLint("WrongConstant")
        public void setYES_STR_VISIBLE1(int YES_STR_VISIBLE) {
            if (YES_STR_VISIBLE == VISIBLE)
                YES_STR_VISIBLE = VISIBLE;
            if (YES_STR_VISIBLE == INVISIBLE || YES_STR_VISIBLE == GONE)
                LINE_VIEW_VISIBLE = GONE;
            else
                LINE_VIEW_VISIBLE = VISIBLE;
            this.YES_STR_VISIBLE = YES_STR_VISIBLE;
            view_v.setVisibility(LINE_VIEW_VISIBLE);
            tv_yes.setVisibility(YES_STR_VISIBLE);
            if ((NO_STR_VISIBLE == GONE || NO_STR_VISIBLE == INVISIBLE) && (YES_STR_VISIBLE == GONE || YES_STR_VISIBLE == INVISIBLE))
                view_h.setVisibility(View.GONE);
            else
                view_h.setVisibility(View.VISIBLE);
        }

        /**
         * Returns the view found in create(), or null if create() has not run.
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
}
