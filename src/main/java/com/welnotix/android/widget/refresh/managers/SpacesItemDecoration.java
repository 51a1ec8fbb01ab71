/*
 * Adds gaps around items in two-column grids, giving the outer edges the full spacing and
 * splitting the centre gap in half on each side. getItemOffsets picks the side rule from the
 * item's layout params type and span index. It then sets the top gap, which only the first two
 * adapter positions get, and only when skipEdges is off.
 */
package com.welnotix.android.widget.refresh.managers;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private boolean skipEdges;

    public SpacesItemDecoration(int spacing) {
        this.spacing = spacing;
        this.skipEdges = true;
    }
    
    public SpacesItemDecoration(int spacing, boolean skipEdges) {
        this.spacing = spacing;
        this.skipEdges = skipEdges;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {


        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();

        // Full-span staggered items fall past both branches and get no side offsets. With spacing
        // 24, span 0 gets left 24 and right 12, and span 1 gets left 12 and right 24, so the
        // centre gap adds up to 24.
        if (params instanceof StaggeredGridLayoutManager.LayoutParams &&
                !((StaggeredGridLayoutManager.LayoutParams) params).isFullSpan()) {

            if (((StaggeredGridLayoutManager.LayoutParams) params).getSpanIndex() == 0) {
                outRect.left = spacing;
                outRect.right = spacing / 2;
                outRect.bottom = 0;

            } else if (((StaggeredGridLayoutManager.LayoutParams) params).getSpanIndex() == 1) {
                outRect.left = spacing / 2;
                outRect.right = spacing;
                outRect.bottom = 0;
            }

        } else if (params instanceof GridLayoutManager.LayoutParams) {
            // Returning here also skips the top rule below, so this item keeps whatever outRect
            // held.
            if (skipEdges && params.getViewAdapterPosition() == 0) {
                return;
            }

            if (((GridLayoutManager.LayoutParams) params).getSpanIndex() == 0) {
                outRect.left = spacing;
                outRect.right = spacing / 2;
                // Grid rows also get a bottom gap of spacing/3, e.g. 24 gives 8.
                outRect.bottom = spacing/3;
            } else if (((GridLayoutManager.LayoutParams) params).getSpanIndex() == 1) {
                outRect.left = spacing / 2;
                outRect.right = spacing;
                outRect.bottom = spacing/3;
            }
        }
        
        if(!skipEdges && (params.getViewAdapterPosition() == 0 || params.getViewAdapterPosition() == 1)) {
            outRect.top = spacing;
        } else {
            outRect.top = 0;    
        }
    }

}
