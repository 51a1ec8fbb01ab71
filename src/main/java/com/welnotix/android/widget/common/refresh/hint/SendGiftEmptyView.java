/*
 * Recharge empty panel reused for the gift log. It keeps the recharge button and tip behaviour but
 * shows different hint text.
 */
package com.welnotix.android.widget.common.refresh.hint;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welnotix.android.R;

public class SendGiftEmptyView extends GoRechargeEmptyView {

    public SendGiftEmptyView(Context context) {
        super(context);
    }

    public SendGiftEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void initView(Context context) {
        // super.initView must inflate the layout first, otherwise the text view below cannot be
        // found. Any tip click listener set by the parent stays on that view.
        super.initView(context);
        ((TextView) this.findViewById(R.id.txt_recharge_no_data_hint)).setText(R.string.send_gift_log_empty);
    }
}
