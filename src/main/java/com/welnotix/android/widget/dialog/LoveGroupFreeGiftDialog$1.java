package com.welnotix.android.widget.dialog;

import android.os.Handler;
import android.os.Message;

/**
 * Closes the dialog on message 2 and ignores all other messages.
 */
class LoveGroupFreeGiftDialog$1 extends Handler {
    LoveGroupFreeGiftDialog dialog;

    LoveGroupFreeGiftDialog$1(LoveGroupFreeGiftDialog dialog) {
        this.dialog = dialog;
    }

    public void handleMessage(Message msg) {
        switch (msg.what) {
            // 延迟关闭对话框
            case 2:
                dialog.dismiss();
                break;
            default:
                break;
        }
    }
}
