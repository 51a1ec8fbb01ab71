/*
 * Asks for a keyword in a centred, full-width dialog that taps outside it do not close. The left
 * button hands the typed text to the optional listener and closes the dialog. The right button
 * just closes it.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;

import com.welnotix.android.R;
import com.welnotix.android.framework.widget.dialog.BaseDialog;

public class InputKeywordDialog extends BaseDialog {
	public InputKeywordDialog(Context context, final OnConfirmListener listener) {
		super(context, R.layout.layout_input_keyword_dialog, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER);

		setCanceledOnTouchOutside(false);

		final EditText inputText = (EditText) findViewById(R.id.id_input_text);

		findViewById(R.id.id_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener may be null, in which case confirming only closes the dialog. The
				// text is passed as it stands, so it may be empty.
				if (listener != null) {
					listener.onConfirm(inputText.getText().toString());
				}
				InputKeywordDialog.this.dismiss();
			}
		});

		findViewById(R.id.id_right_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputKeywordDialog.this.dismiss();
			}
		});
	}

	public interface OnConfirmListener {
		void onConfirm(String text);
	}

	public interface OnCancelListener {

	}
}
