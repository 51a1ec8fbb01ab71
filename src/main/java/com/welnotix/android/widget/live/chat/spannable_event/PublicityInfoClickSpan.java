/*
 * Clickable promotional text that opens BannerActivity for the URL it was built with.
 */
package com.welnotix.android.widget.live.chat.spannable_event;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.welnotix.android.activity.BannerActivity;

public class PublicityInfoClickSpan extends ClickableSpan {

    private String clickUrl;

    public PublicityInfoClickSpan(String url) {
        clickUrl = url;
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        if (context != null) {
            Intent intent = new Intent(context, BannerActivity.class);
            // The URL goes under "click_url" and the title is always the fixed string below,
            // whatever the URL. Nothing happens when the view has no context.
            intent.putExtra("click_url", clickUrl);
            intent.putExtra("title", "乐乐活动");
            context.startActivity(intent);
        }
    }
}
