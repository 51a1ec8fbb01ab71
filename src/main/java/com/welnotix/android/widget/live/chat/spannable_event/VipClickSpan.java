/*
 * Chat link whose click opens the member center screen.
 */
package com.welnotix.android.widget.live.chat.spannable_event;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.welnotix.android.activity.shop.MemberCenterActivity;

public class VipClickSpan extends ClickableSpan {
    public VipClickSpan(){
    }

    @Override
    public void onClick(View widget) {
        // Opens the screen for any user, with no login check.
        Intent intent = new Intent(widget.getContext(), MemberCenterActivity.class);
        widget.getContext().startActivity(intent);
    }
}
