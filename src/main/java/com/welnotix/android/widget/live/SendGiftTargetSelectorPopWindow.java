package com.welnotix.android.widget.live;

import android.content.Context;

import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.To;

/**
 * The target picker of the gift panel: the audience popup of TargetSelectorPopWindow, reporting
 * the chosen receiver of a gift.
 */
public class SendGiftTargetSelectorPopWindow extends TargetSelectorPopWindow {

    public SendGiftTargetSelectorPopWindow(Context context, RoomType roomType, final OnSendGiftTargetSelectListener listener) {
        super(context, new OnTargetSelectListener() {
            @Override
            public void onTargetSelected(To target) {
                listener.onSendGiftTargetSelected(target);
            }
        }, new OnWindowDismissListener() {
            @Override
            public void onDismissed() {
                listener.onSendGiftTargetDismiss();
            }
        }, roomType);
    }

    public interface OnSendGiftTargetSelectListener {
        void onSendGiftTargetSelected(To to);

        void onSendGiftTargetDismiss();
    }
}
