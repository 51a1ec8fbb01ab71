/*
 * Asks the user to confirm buying a VIP level. Cancel and a tap outside only close the dialog.
 * Confirm closes it and then passes the level given at construction to the listener, if one was
 * supplied.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.framework.widget.dialog.BaseDialog;

public class VipPromptDialog extends BaseDialog {
    private OnConfirmBuyVipListener confirmListener;
    private int vipLevel;

    public interface OnConfirmBuyVipListener {
        void onConfirmBuyVip(int vipLevel);
    }

    public VipPromptDialog(Context context, OnConfirmBuyVipListener confirmListener, int vipLevel) {
        super(context, R.layout.layout_upgrade_vip_dialog);
        this.confirmListener = confirmListener;
        this.vipLevel = vipLevel;
        this.setCanceledOnTouchOutside(true);

        findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.id_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so anything the listener opens
                // appears after this dialog has closed.
                dismiss();
                if (VipPromptDialog.this.confirmListener != null) {
                    VipPromptDialog.this.confirmListener.onConfirmBuyVip(VipPromptDialog.this.vipLevel);
                }
            }
        });
    }
}
