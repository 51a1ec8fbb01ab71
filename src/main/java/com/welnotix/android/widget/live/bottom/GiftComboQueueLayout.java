/*
 * Vertical container that forwards parsed gift messages to a GiftComboQueueManager built around
 * itself. It listens for gift notifications only while attached to a window, and passes a value on
 * only when it is a SendGiftModel and SDKVersionUtils.isVersionSupported() returns true.
 */
package com.welnotix.android.widget.live.bottom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.sdk.lib.util.SDKVersionUtils;

public class GiftComboQueueLayout extends LinearLayout implements OnDataChangeObserver {

    private Context context;

    private GiftComboQueueManager comboQueueManager;

    public GiftComboQueueLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_GIFT_NOTIFY, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The manager is created only here, so the layout must be inflated from XML; built in
        // code, comboQueueManager stays null and the next gift notification would fail.
        comboQueueManager = new GiftComboQueueManager(context, this);
    }

    @Override
    public void onDataChanged(IssueKey key, final Object value) {
        if (key.equals(IssueKey.MESSAGE_PARSE_GIFT_NOTIFY)) {
            if (SDKVersionUtils.isVersionSupported() && value instanceof Message.SendGiftModel)  {
                comboQueueManager.addGift((Message.SendGiftModel) value);
            }
        }
    }

}
