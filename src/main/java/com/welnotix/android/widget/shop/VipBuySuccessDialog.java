/*
 * Fixed dialog shown after a VIP purchase. The constructor inflates the layout, sets up and starts
 * the shimmer on vip_bg_view_star, and lets the close view or a touch outside dismiss it. It has
 * no method that fills in data, so all content comes from the layout.
 */
package com.welnotix.android.widget.shop;

import android.content.Context;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.widget.live.gift.ShimmerBorderView;

public class VipBuySuccessDialog extends BaseDialog {

    public VipBuySuccessDialog(Context context) {
        super(context, R.layout.vip_buy_success_dialog_view);
        this.setCanceledOnTouchOutside(true);
        ShimmerBorderView mShimmerViewContainer = (ShimmerBorderView) this.findViewById(R.id.vip_bg_view_star);
        mShimmerViewContainer.setupShimmer();
        mShimmerViewContainer.startShimmer();
        this.findViewById(R.id.close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
