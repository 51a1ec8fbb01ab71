/*
 * Makes chat text clickable, with the behaviour fixed by the constructor used: a link URL, an
 * enlargeable message body, a user's info (optionally for private chat), or a user id. onClick
 * tests these fields in that order and acts on the first one present. updateDrawState paints every
 * mode the same way. Click state lives in each span instance, so double-tap counting is separate
 * for each message.
 */
package com.welnotix.android.widget.live.chat.spannable_event;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.Audience;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.live.MobileChatUserPopMenu;
import com.welnotix.android.widget.live.chat.MobileChatView;

/**
 * 聊天项可点击Span
 */
public class ClickMobileSpan extends ClickableSpan {

    private int textColor;
    /**
     * Counts taps toward a double tap in enlarge mode and goes back to 0 after every second tap.
     */
    private int clickCount;
    private long lastClickTime;
    private SpannableStringBuilder largeChatText;
    private MobileChatView.ChatViewCallListener chatViewListener;

    private ChatUserInfo userInfo;
    private long userId;
    private String linkUrl;

    private boolean privateChat;

    /**
     * Shared base constructor: each public constructor sets the color here and then fills only the
     * fields of its own mode.
     */
    private ClickMobileSpan  (int color) {
        textColor = color;
    }

    /**
     * 头像/用户名点击
     * 
     * @param color
     *            显示颜色
     * @param info
     *            用户信息
     */
    public ClickMobileSpan  (int color, ChatUserInfo info) {
        this(color);
        userInfo = info;

    }

    /**
     * 悄悄话
     * 
     * @param color
     * @param info
     */
    public ClickMobileSpan  (int color, ChatUserInfo info, byte secret) {
        // The byte argument only selects this overload and its value is never read; this
        // constructor is the one that turns on privateChat.
        this(color);
        userInfo = info;
        privateChat = true;
    }

    /**
     * 大字体设置
     * 
     * @param color
     * @param largeChatText
     * @param list
     */
    public ClickMobileSpan  (int color,
                                  SpannableStringBuilder largeChatText,
                                  MobileChatView.ChatViewCallListener list) {
        this(color);
        this.largeChatText = largeChatText;
        chatViewListener = list;
    }

    /**
     * 链接点击
     * 
     * @param color
     * @param linkUrl
     * @param list
     */
    public ClickMobileSpan  (int color, String linkUrl,
                                  MobileChatView.ChatViewCallListener list) {
        this(color);
        this.linkUrl = linkUrl;
        chatViewListener = list;
    }

    @Override
    public void onClick(View view) {
        // The link check runs first, so a span with a URL never counts taps or opens a user panel.
        if (!StringUtils.isEmpty(linkUrl)) {
            if (chatViewListener != null) {
                chatViewListener.clickLink(linkUrl);
            }
        } else if (largeChatText != null) {
            // Taps at 1000 ms and 1300 ms differ by 300, which is under 500, so the body goes to
            // setLargeChatView; taps at 1000 and 1800 do nothing. The pair resets either way, so a
            // slow second tap does not start a new pair.
            clickCount++;

            if (clickCount == 1) {
                lastClickTime = System.currentTimeMillis();
            } else if (clickCount == 2) {
                long currentTime = System.currentTimeMillis();

                if (currentTime - lastClickTime < 500) {
                    if (chatViewListener != null)
                        chatViewListener.setLargeChatView(largeChatText);
                }

                clickCount = 0;
                lastClickTime = 0;
            }

        } else if (userInfo != null && view.getContext() != null) {
            // In private mode a logged-out user, or a click on one's own info, only gets a toast.
            // Otherwise the user info is broadcast under PRIVATE_MESSAGE.
            if (privateChat) {
                if (!UserUtils.isLoggedIn()) {
                    PromptUtils.showToast(R.string.please_login);
                } else if (userInfo.getId() == UserUtils.getUserId()) {
                    PromptUtils.showToast(R.string.cant_chat_with_self);
                } else {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.PRIVATE_MESSAGE,userInfo);
                }
            } else {
                new MobileChatUserPopMenu(view.getContext()).showOperatePanel(userInfo);
            }

        } else if (userInfo == null && view.getContext() != null && userId != 0) {
            // 由userId获取详细的信息

            Audience.User u = AudienceUtils.findAudienceUser(userId,
                    LiveCommonData.getAudienceListResult());

            // The user is looked up in the room's cached audience list, and nothing happens if it
            // is absent. The level comes from the user's total coin spend, and the built info is
            // kept in userInfo, so later clicks take the user-info branch above.
            if (u != null) {
                long level = LevelUtils.userLevelOf(u
                        .getFinance().getCoinSpendTotal()).getLevel();
                
                userInfo = new ChatUserInfo(u.getId(), u.getCuteNum(),
                        u.getNickName(), u.getPicUrl(), u.getVipType(),
                        u.getType(), level, false, u.getFamily());
                
                new MobileChatUserPopMenu(view.getContext()).showOperatePanel(userInfo);
            }
       
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The superclass version is not called, so no link color or underline is applied; the text
        // is drawn in its own color, serif and fake bold.
        ds.setColor(textColor);
        ds.setTypeface(Typeface.SERIF);
        ds.setFakeBoldText(true);
    }}
