/*
 * Opens MPrivilegeActivity on tap, using the context of the grid view given at construction. That
 * grid must therefore live in a context that can start activities, such as an Activity.
 */
package com.welnotix.android.widget.expression;

import android.content.Intent;
import android.view.View;

import com.welnotix.android.activity.user.my.MPrivilegeActivity;

/**
 * 特权点击
 */
class PrivilegeClickListener implements View.OnClickListener {

    ExpressionGridView gridView;

    PrivilegeClickListener(ExpressionGridView gridView) {
        this.gridView = gridView;
    }

    @Override
    public void onClick(View view) {
        gridView.getContext().startActivity(
                new Intent(gridView.getContext(), MPrivilegeActivity.class));
    }
}
