/*
 * Adds a GridLayoutManager factory whose span lookup reads this adapter's view types, so the
 * status row after the items spans the whole grid while items take one cell each.
 */
package com.example.ucast.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * BaseListAdapter for grids: its layout manager gives the status row the whole width.
 */
public abstract class GridListAdapter<T> extends BaseListAdapter<T> {

    public GridListAdapter(boolean statusRow, boolean loadMore) {
        super(statusRow, loadMore);
    }

    public GridLayoutManager createLayoutManager(Context context, final int spanCount) {
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With spanCount 3 and 7 items plus a status row, positions 0 to 6 take one cell
                // each and position 7 takes all three.
                return getItemViewType(position) == TYPE_STATUS ? spanCount : 1;
            }
        });
        return layoutManager;
    }
}
