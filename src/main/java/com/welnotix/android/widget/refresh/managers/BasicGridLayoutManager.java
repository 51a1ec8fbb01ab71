/*
 * Lays out a RecyclerView as a grid whose row widths depend on the adapter's view types. The span
 * size lookup asks the adapter for each position's type: types 1 and 2 get the full span count and
 * every other type gets one span. The constructor stores the adapter before installing the lookup,
 * since every lookup call reads it. Layout passes go through GridLayoutManager, but an
 * IndexOutOfBoundsException raised during one is logged and not rethrown.
 */
package com.welnotix.android.widget.refresh.managers;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.widget.refresh.UltimateRecyclerViewAdapter;

public class BasicGridLayoutManager extends GridLayoutManager {
    
    private final UltimateRecyclerViewAdapter adapter;

    protected int spanCount = 2;

    // View types 2 and 1 take the whole row, all others a single span
    protected SpanSizeLookup spanSizeLookup = new SpanSizeLookup() {
        public int getSpanSize(int position) {
            if (adapter.getItemViewType(position) == 2) {
                return getSpanCount();
            } else if (adapter.getItemViewType(position) == 1) {
                return getSpanCount();
            } else {
                return getDefaultSpanSize();
            }
        }
    };

    public BasicGridLayoutManager(Context context, int spanCount,
                                  UltimateRecyclerViewAdapter adapter) {
        super(context, spanCount);
        this.adapter = adapter;
        setSpanSizeLookup(spanSizeLookup);
    }

    protected static int getDefaultSpanSize() {
        return 1;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtils.error("Error", "IndexOutOfBoundsException in RecyclerView happens");
        }
    }
}
