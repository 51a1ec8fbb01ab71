/*
 * Reveals a free gift reward on tap and closes itself two seconds later. onClick swaps the cover
 * and open image for the reward layout and posts message 2 to DismissHandler.
 * PendingDismissRemover clears that message whenever the dialog is dismissed, so a manual close
 * does not leave a queued second dismiss.
 */
package com.welnotix.android.widget.dialog;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welnotix.android.R;
import com.welnotix.android.framework.widget.dialog.BaseDialog;

/**
 * 功能描述:领取免费礼物的Dialog
 */
public class LoveGroupFreeGiftDialog extends BaseDialog implements View.OnClickListener {
    private RelativeLayout coverLayout;
    private RelativeLayout rewardLayout;
    private ImageView openImage;
    /**
     * Holds the delayed-close message. It is shared with PendingDismissRemover, which removes what
     * this handler queued.
     */
    Handler dismissHandler;

    protected LoveGroupFreeGiftDialog() {
        super(null, 0);
        dismissHandler = new DismissHandler(this);
        // 关闭时移除待处理的延迟关闭消息
        setOnDismissListener(new PendingDismissRemover(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_love_group_free_gift_open) {
            rewardLayout.setVisibility(View.VISIBLE);
            coverLayout.setVisibility(View.GONE);
            openImage.setVisibility(View.GONE);
            dismissHandler.sendEmptyMessageDelayed(2, 2000);
        }
    }

    /**
     * A static class with an explicit dialog reference instead of an anonymous inner Handler.
     * Message 2 dismisses the dialog, and any other code is ignored.
     */
    static class DismissHandler extends Handler {
        LoveGroupFreeGiftDialog dialog;

        DismissHandler(LoveGroupFreeGiftDialog dialog) {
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

    static class PendingDismissRemover implements DialogInterface.OnDismissListener {
        LoveGroupFreeGiftDialog dialog;

        PendingDismissRemover(LoveGroupFreeGiftDialog dialog) {
            this.dialog = dialog;
        }

        public void onDismiss(DialogInterface dialogInterface) {
            dialog.dismissHandler.removeMessages(2);
        }
    }
}
