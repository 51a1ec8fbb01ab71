package com.welnotix.android.widget.dialog;

import android.content.Context;

/**
 * Mount confirm dialog with a message line: the mount given to the constructor is passed back on
 * confirm.
 */
public class MountDialog extends MountPromptDialog {

    public MountDialog(Context context, Object data, DialogListener listener) {
        super(context, data, listener);
    }

    /**
     * The prompt shown above the buttons.
     */
    public final void setContent(CharSequence content) {
        setPayCoinText(content);
    }

    public interface DialogListener extends OnConfirmBuyMountListener {
    }
}
