/*
 * Shows a verification image loaded from the auth-code URL joined with the access token, and asks
 * the user to type the code. The confirm button and the Enter key both reject empty input with a
 * toast. Otherwise they dismiss the dialog and send an AUTH_CODE_CONFIRM command carrying the text
 * to the GLOBAL module. Cancel and "later" just dismiss, and the change view reloads the image.
 * Touches outside the dialog do not close it.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.util.StringUtils;

public class AuthCodeInputDialog extends BaseDialog {

	/**
	 * One listener serves every button and dispatches on the view id.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.id_positive_button_cancel:
			// Both ids close the dialog without sending any command.
			case R.id.id_later_get:
				dismiss();
				break;
			case R.id.id_change_textview:
				// Reloads from the same URL as the constructor, here with a transparent
				// placeholder instead of 0.
				ImageUtils.preloadImage((ImageView) findViewById(R.id.id_auth_code_imageview), APIConfig.getAuthCodeUrl() + Cache.getAccessToken(), DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.color.transparent);
				break;
			case R.id.id_positive_button:
				String authCode = ((EditText) findViewById(R.id.id_auth_code_edittext)).getText().toString();
				if (StringUtils.isEmpty(authCode)) {
					PromptUtils.showToast(R.string.auth_code_empty_hint);
				} else {
					// The dialog is dismissed before the command is sent.
					dismiss();
					CommandCenter.getInstance().sendCommand(new Command(CommandID.AUTH_CODE_CONFIRM, authCode), ModuleID.GLOBAL);
				}
				break;
			default:
				break;
			}
		}
	};

	public AuthCodeInputDialog(Context context) {
		super(context, R.layout.layout_auth_code_input_dialog);
		// Outside touches are ignored, so the user must leave through one of the buttons.
		this.setCanceledOnTouchOutside(false);
		ImageUtils.preloadImage((ImageView) findViewById(R.id.id_auth_code_imageview), APIConfig.getAuthCodeUrl() + Cache.getAccessToken(), DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), 0);
		findViewById(R.id.id_positive_button).setOnClickListener(clickListener);
		findViewById(R.id.id_positive_button_cancel).setOnClickListener(clickListener);
		// Only the change and later views are null-checked; the confirm and cancel buttons are
		// used without a check.
		if(this.findViewById(R.id.id_change_textview) != null) {
			this.findViewById(R.id.id_change_textview).setOnClickListener(clickListener);
		}
		if(this.findViewById(R.id.id_later_get) != null) {
			this.findViewById(R.id.id_later_get).setOnClickListener(clickListener);
		}
		
		// Enter in the input field runs the same empty check and command as the confirm button.
		findViewById(R.id.id_auth_code_edittext).setOnKeyListener(new InputMethodUtils.OnEnterKeyDownListener() {
			@Override
			public final void onEnterPressed(final View v) {
				String authCode = ((EditText) findViewById(R.id.id_auth_code_edittext)).getText().toString();
				if (StringUtils.isEmpty(authCode)) {
					PromptUtils.showToast(R.string.auth_code_empty_hint);
				} else {
					dismiss();
					CommandCenter.getInstance().sendCommand(new Command(CommandID.AUTH_CODE_CONFIRM, authCode), ModuleID.GLOBAL);
				}

			}
		});
	}

	/**
	 * Only relabels the confirm button with the submit string, and returns this so calls can be
	 * chained.
	 */
	public final AuthCodeInputDialog useSubmitText() {
		TextView positiveTextView = (TextView) findViewById(R.id.id_positive_button);
		if (positiveTextView != null) {
			positiveTextView.setText(R.string.submit);
		}
		
		return this;
	}
}
