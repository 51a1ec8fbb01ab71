package com.welnotix.android.framework.widget.dialog;

/**
 * The standard dialog asking for one line of text; its callers only take the confirmed text
 * through OnInputConfirmListener.
 */
public class StandardInputDialog {

    /**
     * Gets the text the user confirmed ("" when left empty).
     */
    public interface OnInputConfirmListener {
        void onInputConfirm(String input);
    }
}
