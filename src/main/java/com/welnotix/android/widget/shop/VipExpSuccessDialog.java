/*
 * Fixed dialog built from vip_exp_success_dialog_view with no shimmer and no data. The constructor
 * makes the close view, the confirm view and a touch outside all dismiss it.
 */
package com.welnotix.android.widget.shop;

import android.content.Context;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.framework.widget.dialog.BaseDialog;

public class VipExpSuccessDialog extends BaseDialog {

    public VipExpSuccessDialog(Context context) {
        super(context, R.layout.vip_exp_success_dialog_view);
        this.setCanceledOnTouchOutside(true);
        this.findViewById(R.id.close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The confirm view does nothing beyond dismissing, the same as the close view.
        this.findViewById(R.id.id_vip_exp_confirm_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
