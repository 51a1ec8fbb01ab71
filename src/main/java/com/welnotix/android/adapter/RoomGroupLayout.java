/*
 * Wraps a two-column room row: it builds one RoomSubView for the left image area and one for the
 * right from the given root view. It also hides the top border of the row's first gap view during
 * construction.
 */
package com.welnotix.android.adapter;

import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.widget.common.ItemGapView;

public class RoomGroupLayout {
    private RoomSubView leftSubView;
    private RoomSubView rightSubView;
    private ItemGapView firstItemGap;

    public RoomGroupLayout(View root) {
        leftSubView = new RoomSubView(root.findViewById(R.id.id_image_left));
        rightSubView = new RoomSubView(root.findViewById(R.id.id_image_right));
        firstItemGap = (ItemGapView) root.findViewById(R.id.first_item_gap);
        firstItemGap.hideUpBorder();
    }

    public final RoomSubView getLeftSubView() {
        return leftSubView;
    }

    public final RoomSubView getRightSubView() {
        return rightSubView;
    }
}
