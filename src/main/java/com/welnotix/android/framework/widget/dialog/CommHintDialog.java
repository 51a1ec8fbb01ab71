/*
 * A hint dialog with one or two lines of text and a positive button. Unlike the base dialog,
 * touching outside does not close it, though back still cancels it.
 */
package com.welnotix.android.framework.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.framework.R;

public class CommHintDialog extends BaseDialog {

    public CommHintDialog(Context context, String title1, String title2) {
        this(context);
        ((TextView) findViewById(R.id.id_title1)).setText(title1);
        ((TextView) findViewById(R.id.id_title2)).setText("您的么么ID：" + title2);
    }

    public CommHintDialog(Context context, String title) {
        this(context);
        ((TextView) findViewById(R.id.id_title1)).setText(title);
        // The one-line form uses GONE, so the hidden second line takes no space.
        findViewById(R.id.id_title2).setVisibility(View.GONE);
    }

    private CommHintDialog(Context context) {
        super(context, R.layout.layout_comm_hint);
        // Overrides the base class's true, set earlier in the super constructor.
        setCanceledOnTouchOutside(false);
    }

    public final void setPositiveButtonListener(View.OnClickListener listener) {
        // This passed listener is the only click handling set on the button here, so it must
        // dismiss the dialog itself if that is wanted.
        findViewById(R.id.id_positive_button).setOnClickListener(listener);
    }

    public final void setPositiveButtonText(String text) {
        ((TextView) findViewById(R.id.id_positive_button)).setText(text);
    }
}
