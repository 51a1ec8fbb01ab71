/*
 * Confirmation dialog that holds an opaque data object and hands it back to an
 * OnConfirmBuyMountListener when the user confirms. Both buttons dismiss the dialog first, and
 * only the sure button then calls the listener, if one was given.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.framework.widget.dialog.BaseDialog;

public class MountPromptDialog extends BaseDialog {

	private OnConfirmBuyMountListener listener;

	public MountPromptDialog(Context context, final Object data,
			OnConfirmBuyMountListener listener) {
		super(context, R.layout.layout_upgrade_vip_dialog);
		this.listener = listener;
		// Tapping outside dismisses the dialog without calling the listener.
		setCanceledOnTouchOutside(true);

		findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MountPromptDialog.this.dismiss();
			}
		});
		findViewById(R.id.id_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MountPromptDialog.this.dismiss();
				if (MountPromptDialog.this.listener != null) {
					MountPromptDialog.this.listener.onConfirm(data);
				}
			}
		});
	}

	/**
	 * 设置支付价格
	 */
	public final void setPayCoinText(CharSequence text) {
		// A null text leaves the price view showing whatever it already has.
		if (text == null) {
			return;
		}
		((TextView) findViewById(R.id.id_pay_coin)).setText(text);
	}

	/**
	 * Receives the same object that was passed to the constructor.
	 */
	public interface OnConfirmBuyMountListener {
		void onConfirm(Object data);
	}
}
