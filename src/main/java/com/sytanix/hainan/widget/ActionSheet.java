/*
 * The Builder gathers the titles, cancel label, touch-outside flag and listener, and its show()
 * passes them to the private constructor, which builds the views in code and shows the sheet. The
 * item rows and the dismiss listener share the isCancel field: item taps set it, and the dismiss
 * listener reads it. Every way of closing the sheet passes through that single dismiss listener.
 */
package com.sytanix.hainan.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A sheet of choices that rises from the bottom of the screen, made in code: one row per item
 * title and a cancel row under them. A tap on an item reports its index (0 for the first title)
 * through onActionButtonClick and closes the sheet with onDismiss(false). The cancel row, the
 * back key and, when allowed, a tap outside close it with onDismiss(true).
 */
public class ActionSheet extends Dialog {

    /**
     * Sizes are in dp and are turned into pixels by dp() for the current screen density; the text
     * color is an opaque ARGB value.
     */
    private static final int ROW_HEIGHT_DP = 50;
    private static final int MARGIN_DP = 8;
    private static final int ITEM_TEXT_COLOR = 0xFF007AFF;

    private ActionSheetListener mListener;
    /**
     * Starts true so that any close other than an item tap is reported as a cancel; only the item
     * click handler sets it to false.
     */
    private boolean isCancel = true;

    public interface ActionSheetListener {
        void onActionButtonClick(ActionSheet actionSheet, int index);

        void onDismiss(boolean isCancel);
    }

    public static Builder createBuilder(Context context) {
        return new Builder(context);
    }

    private ActionSheet(Context context, String[] titles, String cancelTitle,
                        boolean cancelableOnTouchOutside, ActionSheetListener listener) {
        super(context);
        this.mListener = listener;
        // The title feature has to be dropped before setContentView below, because window features
        // can only be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(cancelableOnTouchOutside);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        int margin = dp(MARGIN_DP);
        panel.setPadding(margin, margin, margin, margin);

        LinearLayout items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        items.setBackground(roundBackground());
        // With an empty titles array, which is the Builder's default, the items block gets no rows
        // and only the cancel row shows text.
        for (int i = 0; i < titles.length; i++) {
            // A 1-pixel line goes before every row but the first, so n titles get n-1 separators.
            if (i > 0) {
                View line = new View(context);
                line.setBackgroundColor(0xFFDDDDDD);
                items.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            TextView item = makeRow(context, titles[i]);
            // A per-row copy of the loop index, because the anonymous listener can only capture a
            // final local.
            final int index = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before dismiss(), because dismissing fires the OnDismissListener, which
                    // reports this flag.
                    isCancel = false;
                    if (mListener != null) {
                        mListener.onActionButtonClick(ActionSheet.this, index);
                    }
                    dismiss();
                }
            });
            items.addView(item);
        }
        panel.addView(items);

        TextView cancel = makeRow(context, cancelTitle);
        cancel.setBackground(roundBackground());
        cancel.getPaint().setFakeBoldText(true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel() leaves isCancel true and dismisses the dialog, so the listener receives
                // onDismiss(true).
                cancel();
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelParams.topMargin = margin;
        panel.addView(cancel, cancelParams);

        setContentView(panel);

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (mListener != null) {
                    mListener.onDismiss(isCancel);
                }
            }
        });

        // A transparent window background lets only the rounded panels show; bottom gravity and
        // full width make the sheet span the screen's lower edge.
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private TextView makeRow(Context context, String text) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextColor(ITEM_TEXT_COLOR);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(ROW_HEIGHT_DP)));
        return row;
    }

    private GradientDrawable roundBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(MARGIN_DP));
        return background;
    }

    /**
     * Converts dp to pixels with the display density; for example, 8 dp at density 2.0 gives 16
     * px, and the cast drops any fraction.
     */
    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics());
    }

    public static class Builder {
        private Context mContext;
        /**
         * Defaults of no item titles and an empty cancel label let show() build a sheet even when
         * no setter was called.
         */
        private String[] mTitles = new String[0];
        private String mCancelTitle = "";
        private boolean mCancelableOnTouchOutside;
        private ActionSheetListener mListener;

        private Builder(Context context) {
            this.mContext = context;
        }

        public Builder setActionItemTitles(String... titles) {
            this.mTitles = titles;
            return this;
        }

        public Builder setCancelButtonTitle(String title) {
            this.mCancelTitle = title;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            this.mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.mListener = listener;
            return this;
        }

        /**
         * Each call builds and shows a new sheet from the settings as they are at that moment.
         */
        public ActionSheet show() {
            ActionSheet actionSheet = new ActionSheet(mContext, mTitles, mCancelTitle,
                    mCancelableOnTouchOutside, mListener);
            actionSheet.show();
            return actionSheet;
        }
    }
}
