/*
 * Shows a dialog, built on the shared standard_dialog layout, that asks whether to send an error
 * report. Confirm reports the subject and text to Umeng analytics, closes the dialog and the host
 * activity, and shows a success toast. Cancel closes both without reporting.
 */
package com.welnotix.android.framework.modules.exception;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.framework.R;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.umeng.analytics.MobclickAgent;

public class ExceptionSendDialog extends BaseDialog {
	private View.OnClickListener cancelListener;
	private View.OnClickListener confirmListener;
	private TextView cancelButton;
	private TextView confirmButton;
	private TextView contentText;
	/**
	 * Must be an Activity, because both button handlers cast it in order to finish it.
	 */
	private Context hostActivity;

	public ExceptionSendDialog(Context context, final String subject, final String text) {
		super(context, R.layout.standard_dialog, android.R.style.Animation_Dialog);
		this.hostActivity = context;
		this.confirmButton = (TextView) this.findViewById(R.id.btn_standard_dialog_confirm);
		this.cancelButton = (TextView) this.findViewById(R.id.btn_standard_dialog_cancel);
		this.contentText = (TextView) this.findViewById(R.id.txt_dialog_main_content_text);
		this.contentText.setText(hostActivity.getString(R.string.exception_dialog_message));
		this.contentText.setVisibility(View.VISIBLE);
		
		// Cancel finishes the host before it dismisses, and nothing is reported on this path.
		this.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity)hostActivity).finish();
				if (cancelListener != null) {
					cancelListener.onClick(v);
				}
				dismiss();
			}
		});

		this.confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (confirmListener != null) {
					confirmListener.onClick(v);
				}
				// Reports one Throwable whose message is the subject, a newline, then the text.
				// For example, "Crash" and "trace" become "Crash\ntrace".
				MobclickAgent.reportError(getContext(), new Throwable(new StringBuilder(subject).append("\n").append(text).toString()));
				dismiss();
				((Activity)hostActivity).finish();
				PromptUtils.showToast(R.string.exception_send_success);
			}
		});
	}
}
