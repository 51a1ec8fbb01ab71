/*
 * Registration link in chat with ClickSpan's drawing. A click opens RegisterActivity only for a
 * logged-out user, so the link does nothing once signed in.
 */
package com.welnotix.android.widget.live.chat.spannable_event;

import android.content.Intent;
import android.view.View;

import com.welnotix.android.activity.user.account.RegisterActivity;
import com.welnotix.android.framework.utils.UserUtils;

public class RegisterSpan extends ClickSpan {
    public RegisterSpan(int color) {
        super(color);
    }

    @Override
    public void onClick(View view) {
        if (!UserUtils.isLoggedIn() && view.getContext() != null) {
            Intent intent = new Intent(view.getContext(), RegisterActivity.class);
            view.getContext().startActivity(intent);
        }
    }
}
