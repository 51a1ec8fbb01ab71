/*
 * Builds the chat line for a FortuneModel. Slot 2 holds the sender's clickable nickname, and slot
 * 8 holds a body made of padded forText, allUsers and a resource string formatted with the count.
 * The body is built in the fortuneSpannableStringBuilder field and then appended into slot 8.
 * buildChatLine takes its level and VIP-hiding values from the sender's ChatUserInfo once the
 * slots are filled.
 */
package com.welnotix.android.widget.live.chat.spannable_string;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.widget.live.chat.spannable_event.ClickSpan;

public class SendFortuneString extends ChatString {
    private SpannableStringBuilder fortuneSpannableStringBuilder;

    public SendFortuneString(Message.FortuneModel model, final View parentView, boolean isLiveRoom) {
        super(isLiveRoom, parentView);
        From from = model.getData().getFrom();
        long fromId = from.getId();
        long fromCuteNum = from.getCuteNum();
        String fromNickname = from.getNickName();
        VipType fromVipType = from.getVipType();
        int fromType = from.getType();
        // The level comes from the sender's finance data through LevelUtils, not from a level
        // field on From.
        ChatUserInfo fromUserInfo = new ChatUserInfo(fromId, fromCuteNum, fromNickname, fromVipType, fromType, LevelUtils.userLevelOf(from.getFinance()).getLevel(), false);
        String sendTo = " " + forText + " ";
        String mid = allUsers;
        String wishWords = context.getString(R.string.invite_god_of_wealth, model.getData().getCount());
        String wishWord = sendTo + mid + wishWords;
        fortuneSpannableStringBuilder = new SpannableStringBuilder(wishWord);
        int start = 0;
        int end = sendTo.length();
        fortuneSpannableStringBuilder.setSpan(new ForegroundColorSpan(enterRoomColor),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Skips mid plus three more characters. With forText of length 2 (sendTo of length 4) and
        // allUsers of length 4, end is 11, so characters 4 to 11 get no color here and
        // giftMessageColor starts at 11. wishWords must be at least three characters long, or the
        // span start runs past the text.
        end = end + mid.length() + 3;
        fortuneSpannableStringBuilder.setSpan(new ForegroundColorSpan(giftMessageColor),
                end, fortuneSpannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builders = new SpannableStringBuilder[10];
        builders[2] = new SpannableStringBuilder(fromNickname);
        // The nickname always uses nicknameLinkedColor here, whatever the VIP type.
        builders[2].setSpan(new ClickSpan(nicknameLinkedColor, fromUserInfo, this.isLiveRoom), 0, builders[2].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builders[8] = new SpannableStringBuilder();
        builders[8].append(fortuneSpannableStringBuilder);
        fromUserInfo.isGuard();
        // Called after slots 2 and 8 are set, so it receives both.
        buildChatLine(fromId, fromNickname, "", fromCuteNum, fromType, fromVipType,
                fromUserInfo.getLevel(), fromUserInfo.isVipHiding(), builders);
        builders = builders;
    }

}
