/*
 * Login link in chat that keeps ClickSpan's drawing and replaces its user popup. A click opens the
 * login screen only while the user is logged out.
 */
package com.welnotix.android.widget.live.chat.spannable_event;

import android.view.View;

import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.UserUtils;

public class LoginSpan extends ClickSpan {
    public LoginSpan(int color) {
        super(color);
    }

    public LoginSpan(int color, int shadowColor) {
        super(color, shadowColor);
    }

    @Override
    public void onClick(View view) {
        if (!UserUtils.isLoggedIn() && view.getContext() != null) {
            AppUtils.startLoginActivity(view.getContext());
        }
    }

}
