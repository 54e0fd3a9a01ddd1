/*
 * Common RecyclerView view holder base, extended by the leaf and trunk holders.
 */
package com.sytanix.hainan.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseTelecomHolder extends RecyclerView.ViewHolder {
    public BaseTelecomHolder(View itemView) {
        super(itemView);
    }
}
