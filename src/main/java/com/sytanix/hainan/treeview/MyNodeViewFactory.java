package com.sytanix.hainan.treeview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sytanix.hainan.R;

/**
 * Makes and fills the rows of the channel tree. A row is a plain TextView made in code: it is
 * indented by the node's level, a node with children shows "▸" when closed and "▾" when open,
 * and the selected node is drawn in the primary colour.
 */
public class MyNodeViewFactory {

    private static final int LEVEL_INDENT_DP = 16;
    private static final int ROW_PADDING_DP = 12;

    public MyNodeViewFactory() {
    }

    public TextView createNodeView(Context context) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        return textView;
    }

    public void bindNodeView(TextView textView, TreeNode node, boolean selected) {
        Context context = textView.getContext();
        int padding = dp(context, ROW_PADDING_DP);
        int indent = dp(context, LEVEL_INDENT_DP) * (Math.max(node.getLevel(), 0) + 1);
        textView.setPadding(indent, padding, padding, padding);

        String mark;
        if (node.hasChild()) {
            mark = node.isExpanded() ? "▾ " : "▸ ";
        } else {
            mark = "";
        }
        textView.setText(mark + node.getValue());

        if (selected) {
            textView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.black));
        }
    }

    private int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
