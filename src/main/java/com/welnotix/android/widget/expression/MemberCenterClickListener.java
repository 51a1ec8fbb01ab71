/*
 * Opens MemberCenterActivity on tap, using the context of the grid view given at construction.
 * That grid must therefore live in a context that can start activities, such as an Activity.
 */
package com.welnotix.android.widget.expression;

import android.content.Intent;
import android.view.View;

import com.welnotix.android.activity.shop.MemberCenterActivity;

/**
 * 会员中心点击
 */
class MemberCenterClickListener implements View.OnClickListener {

    ExpressionGridView gridView;

    MemberCenterClickListener(ExpressionGridView gridView) {
        this.gridView = gridView;
    }

    @Override
    public void onClick(View view) {
        gridView.getContext().startActivity(
                new Intent(gridView.getContext(), MemberCenterActivity.class));
    }
}
