/*
 * Recharge link in chat that keeps ClickSpan's drawing.
 */
package com.welnotix.android.widget.live.chat.spannable_event;

import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;

public class RechargeSpan extends ClickSpan {
    public RechargeSpan(int color) {
        super(color);
    }

    @Override
    public void onClick(View view) {
        // A logged-out user gets a please-login toast and is sent to login instead of recharge; a
        // logged-in user goes straight to the recharge screen.
        if (view.getContext() != null) {
            if (!UserUtils.isLoggedIn()) {
                PromptUtils.showToast(R.string.please_login);
                AppUtils.startLoginActivity(view.getContext());
            } else {
                AppUtils.startRechargeActivity(view.getContext());
            }
        }
    }
}
