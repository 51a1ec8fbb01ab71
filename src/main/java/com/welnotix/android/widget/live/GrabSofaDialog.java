/*
 * Shows a confirmation dialog for bidding coins to grab a seat in a live room. The constructor
 * shows the starting bid and wires all three buttons to one shared click listener. Each tap on the
 * add button raises the bid by 100 and redraws the amount. Confirm hands the room id and current
 * bid to the caller's listener, records the pay-channel page name, then closes the dialog.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.widget.dialog.BaseDialog;

/**
 * 直播间抢座提示框
 */
public class GrabSofaDialog extends BaseDialog {

    private OnGrabSofaRequestListener requestListener;

    private int roomId;

    /**
     * Current bid. It starts at the constructor's value and only grows, in steps of 100.
     */
    private long coinAmount = 0;

    public interface OnGrabSofaRequestListener {
        void requestGrab(int roomId, long coinAmount);
    }

    public GrabSofaDialog(Context context, int roomId, long coinAmount, OnGrabSofaRequestListener requestListener) {
        super(context, R.layout.layout_grab_sofa_dialog);

        // Checked up front because the confirm branch calls the listener with no null check.
        if (requestListener == null) {
            throw new IllegalArgumentException("OnGrabSofaRequestListener must not be null!");
        }

        this.coinAmount = coinAmount;
        this.roomId = roomId;
        this.requestListener = requestListener;

        TextView coinCountTextview = (TextView) findViewById(R.id.id_grab_sofa_coin_count);
        coinCountTextview.setText(context.getString(R.string.sofa_base_price, coinAmount));
        findViewById(R.id.id_grab_sofa_add_btn).setOnClickListener(clickListener);
        findViewById(R.id.id_grab_confirm_btn).setOnClickListener(clickListener);
        findViewById(R.id.id_grab_cancel_btn).setOnClickListener(clickListener);
        setCanceledOnTouchOutside(true);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.id_grab_sofa_add_btn:
                    // Example: a starting bid of 500 becomes 700 after two taps, and confirm would
                    // pass 700 on.
                    coinAmount += 100L;
                    TextView textView = (TextView) findViewById(R.id.id_grab_sofa_coin_count);
                    textView.setText(getContext().getString(R.string.sofa_base_price, coinAmount));
                    break;
                case R.id.id_grab_confirm_btn:
                    requestListener.requestGrab(roomId, coinAmount);
                    // There is no break here: confirm falls through into the cancel case, so the
                    // dialog is dismissed after the request is sent and the page name is set.
                    SensorsConfig.pageName = SensorsConfig.PayChannelType.LIVE_SOFA.getLabel();
                case R.id.id_grab_cancel_btn:
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

}
