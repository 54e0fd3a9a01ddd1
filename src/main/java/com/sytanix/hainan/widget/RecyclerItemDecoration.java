package com.sytanix.hainan.widget;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps between the items of a linear list: a gap of space pixels after every item but the last,
 * to the right in a horizontal list (orientation LinearLayoutManager.HORIZONTAL, 0) and below in
 * a vertical one.
 */
public class RecyclerItemDecoration extends RecyclerView.ItemDecoration {

    private int orientation;
    private int space;

    /**
     * @param orientation LinearLayoutManager.HORIZONTAL or VERTICAL
     * @param space       the gap in pixels
     * @param count       the number of rows the list asks the server for; the gaps do not
     *                    depend on it, since more items than that may be shown
     */
    public RecyclerItemDecoration(int orientation, int space, int count) {
        this.orientation = orientation;
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1) {
            return;
        }
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.right = space;
        } else {
            outRect.bottom = space;
        }
    }
}
