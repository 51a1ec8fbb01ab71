package com.welnotix.android.widget.dialog;

import android.content.DialogInterface;

// 关闭时移除待处理的延迟关闭消息
class LoveGroupFreeGiftDialog$2 implements DialogInterface.OnDismissListener {
    LoveGroupFreeGiftDialog dialog;

    LoveGroupFreeGiftDialog$2(LoveGroupFreeGiftDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Without this, closing within the 2-second window would leave message 2 queued to call
     * dismiss again.
     */
    public void onDismiss(DialogInterface dialogInterface) {
        dialog.dismissHandler.removeMessages(2);
    }
}
