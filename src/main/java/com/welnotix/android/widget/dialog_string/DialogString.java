/*
 * Reads twenty dialog strings (button labels and prompts) from string resources into protected
 * static fields, so dialog code in this package or in subclasses can read them without a Context.
 * The fields stay null until loadStrings runs. Each later call overwrites all of them with the
 * strings of the Context it is given, so calling it again after a locale or configuration change
 * refreshes them.
 */
package com.welnotix.android.widget.dialog_string;

import android.content.Context;

import com.welnotix.android.R;

/**
 * 缓存从字符串资源中读取的弹框文案
 */
public class DialogString {

    /**
     * Set only by the constructor, all in one batch, and not synchronized. loadStrings should
     * therefore finish before any dialog reads these values.
     */
    protected static String refuseText;
    protected static String loginNowText;
    protected static String nextTimeText;
    protected static String notWantChatText;
    protected static String notWantSendText;
    protected static String focusPrompt;
    protected static String sharePrompt;
    protected static String sofaPrompt;
    protected static String clickOtherUserPrompt;
    protected static String sendGiftPrompt;
    protected static String chooseChatPersonPrompt;
    protected static String clickChatEdittextPrompt;
    protected static String sendFeatherPrompt;
    protected static String rechargePrompt;
    protected static String erniePrompt;
    protected static String fruitPrompt;
    protected static String broadcastPrompt;
    protected static String requestSongPrompt;
    protected static String chooseGrabRedPacketPrompt;
    protected static String pleaseLoginFirstPrompt;

    /**
     * Private, so instances come only from loadStrings. The instance holds nothing and exists only
     * to make these static assignments.
     */
    private DialogString(final Context context) {
        refuseText = context.getString(R.string.refuse);
        loginNowText = context.getString(R.string.login_now);
        nextTimeText = context.getString(R.string.next_time);
        notWantChatText = context.getString(R.string.not_want_chat);
        notWantSendText = context.getString(R.string.not_want_send);
        focusPrompt = context.getString(R.string.focus_prompt);
        sharePrompt = context.getString(R.string.share_prompt);
        sofaPrompt = context.getString(R.string.sofa_prompt);
        clickOtherUserPrompt = context.getString(R.string.click_other_user_prompt);
        sendGiftPrompt = context.getString(R.string.send_gift_prompt);
        chooseChatPersonPrompt = context.getString(R.string.choose_chat_person_prompt);
        clickChatEdittextPrompt = context.getString(R.string.click_chat_edittext_prompt);
        sendFeatherPrompt = context.getString(R.string.send_feather_prompt);
        rechargePrompt = context.getString(R.string.recharge_prompt);
        erniePrompt = context.getString(R.string.ernie_prompt);
        fruitPrompt = context.getString(R.string.fruit_prompt);
        broadcastPrompt = context.getString(R.string.broadcast_prompt);
        requestSongPrompt = context.getString(R.string.request_song_prompt);
        chooseGrabRedPacketPrompt = context.getString(R.string.choose_grab_red_packet_prompt);
        pleaseLoginFirstPrompt = context.getString(R.string.please_login_first);
    }

    /**
     * Builds and discards one instance only for the constructor's side effect of filling the
     * static fields.
     */
    public static void loadStrings(final Context context) {
        new DialogString(context);
    }
}
