/*
 * Clickable chat text drawn in a given color and serif face with a glowing shadow. On click it
 * opens the user popup, but only when user info is present and the menu is allowed. Subclasses in
 * this package replace onClick and keep this drawing.
 */
package com.welnotix.android.widget.live.chat.spannable_event;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.widget.live.ChatUserPopMenu;

/**
 * 聊天项可点击Span
 */
public class ClickSpan extends ClickableSpan {

    private int shadowColor;
    /**
     * Defaults to true, so only the three-argument constructor can suppress the popup.
     */
    private boolean showMenu = true;

    private ChatUserInfo userInfo;

    public ClickSpan(int color) {
        textColor = color;
    }

    /**
     *
     * @param color
     * @param shadowColor
     */
    public ClickSpan(int color, int shadowColor) {
        this.textColor = color;
        this.shadowColor = shadowColor;
    }

    /**
     * 头像/用户名点击
     *
     * @param color 显示颜色
     * @param info  用户信息
     */
    public ClickSpan(int color, ChatUserInfo info, boolean showMenu) {
        this(color);
        userInfo = info;
        this.showMenu = showMenu;
    }
    
    @Override
    public void onClick(View view) {
        if (userInfo != null && view.getContext() != null && showMenu) {
            new ChatUserPopMenu(view.getContext()).showUser(userInfo);
        }
    }

    private int textColor;

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(textColor);
        ds.setTypeface(Typeface.SERIF);
        // The shadow has radius 10 and is offset one pixel each way. A shadow color of 0, which
        // the one-argument constructor leaves in place, falls back to white.
        ds.setShadowLayer(10, 1, 1, shadowColor == 0 ? Color.WHITE : shadowColor);
    }
}
