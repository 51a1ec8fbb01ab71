/*
 * Single-button prompt dialog whose only button dismisses it.
 */
package com.welnotix.android.widget.dialog;

import android.content.Context;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.framework.widget.dialog.BaseDialog;

public class PromptDialog extends BaseDialog {

    public PromptDialog(Context context) {
        super(context, R.layout.layout_prompt_dialog_view);
        findViewById(R.id.id_prompt_btn).setOnClickListener(dismissListener);
    }
    
    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor attaches it to the button.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

}
