/*
 * Lays out a vertical staggered grid whose vertical scrolling can be turned off. setScrollEnabled
 * stores a flag that canScrollVertically returns, and the flag starts true, so scrolling works
 * until a caller disables it.
 */
package com.welnotix.android.widget.refresh.managers;

import android.support.v7.widget.StaggeredGridLayoutManager;

public class NoScrollStaggeredGridLayoutManager extends StaggeredGridLayoutManager{
 
    private boolean scrollEnabled = true;
 
    public NoScrollStaggeredGridLayoutManager(int spanCount) {
        super(spanCount, StaggeredGridLayoutManager.VERTICAL);
    }
 
    public final void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }
 
    @Override
    public boolean canScrollVertically() {
        return this.scrollEnabled;
    }
 
}
