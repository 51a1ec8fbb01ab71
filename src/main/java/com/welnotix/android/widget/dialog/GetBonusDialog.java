/*
 * Shows a one-off reward notice for a first-time action and lets the user claim it. The amount is
 * fixed at construction, while setBonusType picks the message and wires the claim button.
 * setBonusType must therefore be called before the claim button does anything.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.widget.dialog.BaseDialog;

public class GetBonusDialog extends BaseDialog {
	private TextView missionTypeView;

	private String bonusType;
	private long bonusAmount;

	public GetBonusDialog(Context context, long bonusAmount) {
		super(context, R.layout.get_bonus_dialog);
		this.bonusAmount = bonusAmount;
		missionTypeView = (TextView) findViewById(R.id.id_misson_type);
		ImageView close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GetBonusDialog.this.dismiss();
			}
		});
	}

	public final void setBonusType(String bonusType) {
		this.bonusType = bonusType;
		// Only the three known types change the text. Any other value leaves the layout's text as
		// it is, and a null type throws.
		if (bonusType.equals("money")) {
			missionTypeView.setText(String.format("首次完成充值， %s", getContext().getString(R.string.award_lots_of_coin2)));
		} else if (bonusType.equals("send_gift")) {
			missionTypeView.setText(String.format("首次赠送礼物， 奖励%d柠檬", this.bonusAmount));
		} else if (bonusType.equals("grab_sofa")) {
			missionTypeView.setText(String.format("首次抢座， 奖励%d柠檬", this.bonusAmount));
		}
		View bonusview = findViewById(R.id.id_get_bonus);
		bonusview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommandCenter.getInstance().execute(new Command(CommandID.GET_BONUS, GetBonusDialog.this.bonusType));
				// The Handler is created on the thread that handles the click, so the dismiss runs
				// back on that thread 2000 ms after the claim command is issued.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						GetBonusDialog.this.dismiss();
					}
				}, 2000);
			}
		});
	}
}
