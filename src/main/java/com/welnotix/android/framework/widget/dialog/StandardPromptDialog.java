/*
 * A prompt dialog with a message line and a sure button. Clicking the button dismisses the dialog
 * and then calls the listener given at construction. The setters ignore an empty button text or a
 * null prompt, so the existing text stays.
 */
package com.welnotix.android.framework.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnotix.android.framework.R;
import com.welnotix.android.sdk.lib.util.StringUtils;

public class StandardPromptDialog extends BaseDialog {
    private OnPositiveButtonClickListener positiveButtonListener;
    private boolean promptCleared = false;

    public StandardPromptDialog(Context context, OnPositiveButtonClickListener listener) {
        super(context, R.layout.layout_standard_prompt_dialog);
        positiveButtonListener = listener;
        findViewById(R.id.id_sure_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is already dismissed when the listener runs.
                dismiss();
                if (positiveButtonListener != null) {
                    positiveButtonListener.onPositiveButtonClick();
                }
            }
        });
    }


    public final void showSureButton() {
        findViewById(R.id.id_sure_btn).setVisibility(View.VISIBLE);
    }

    public final void setSureButtonText(String message) {
        // A null or empty message keeps the current label.
        if (!StringUtils.isEmpty(message)) {
            ((Button) findViewById(R.id.id_sure_btn)).setText(message);
        }
    }

    public final void setSureButtonText(int resId) {
        ((Button) findViewById(R.id.id_sure_btn)).setText(resId);
    }

    public final void setBuyingPrompt(CharSequence sequence) {
        // A null sequence is ignored; an empty one still clears the text.
        if (sequence != null) {
            ((TextView) findViewById(R.id.id_buying_prompt)).setText(sequence);
        }
    }

    public final void setBuyingPrompt(int resId) {
        ((TextView) findViewById(R.id.id_buying_prompt)).setText(resId);
    }

    public final void disablePrompt() {
        promptCleared = true;
    }

    public interface OnPositiveButtonClickListener {
        public void onPositiveButtonClick();
    }
}
