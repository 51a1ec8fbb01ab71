/*
 * Turns one SendGiftModel into a chat line using the slots from MobileChatString. A
 * "room_recommend.notify" action gives the sender's icons and name through buildMessage, followed
 * by a white notice in slot 8. Other actions either write a win-coin congratulation only into slot
 * 8, or, when award gifts are present, build the sender on the left. That second case adds a white
 * connector word in slot 4, the clickable recipient in slot 6 and the gift count, name, icon and
 * awards in slot 8. A gift with neither win coins nor award gifts leaves every slot null.
 */
package com.welnotix.android.widget.live.chat.mobile_spannable_string;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.widget.live.chat.spannable_event.ClickMobileSpan;

public class SendGiftString extends MobileChatString {
    public SendGiftString(Message.SendGiftModel sendGiftModel) {
        // getAction() must be non-null, since equals is called on it.
        if (sendGiftModel.getAction().equals("room_recommend.notify")) {
            // Ten slots (0x0a): buildMessage uses up to index 7, and this class adds index 8.
            builders = new SpannableStringBuilder[0x0a];
            String text = "";
            ProcessUserInfo userInfo = new ProcessUserInfo();
            if (sendGiftModel != null) {
                userInfo.userId = sendGiftModel.getData().getFrom().getId();
                userInfo.mipLevel = sendGiftModel.getData().getFrom().getMVip();
                userInfo.userRole = sendGiftModel.getData().getFrom().getType();
                userInfo.vipType = sendGiftModel.getData().getFrom().getVipType();
                // The sender is hidden if either the sender or the message data says so. The name
                // then becomes the "mysterious person" string, and buildMessage takes its hidden
                // branch.
                userInfo.hidden = sendGiftModel.getData().getFrom().isHidden() || sendGiftModel.getData().isHidden();
                userInfo.nickName = userInfo.hidden ? context.getString(R.string.mysterious_person) :
                        sendGiftModel.getData().getFrom().getNickName();
                // Level is derived from the sender's total coin spend.
                userInfo.userLevel = LevelUtils.userLevelOf(sendGiftModel.getData().getFrom().getFinance().getCoinSpendTotal()).getLevel();
                userInfo.cuteNum = sendGiftModel.getData().getFrom().getCuteNum();
                // Guard status is true from either the sender's own flag or the room guard list.
                userInfo.guard = sendGiftModel.getData().getFrom().isGuard() ||
                        AudienceUtils.isGuardUser(sendGiftModel.getData().getFrom().getId(), LiveCommonData.getGuardListResult());
                userInfo.family = sendGiftModel.getData().getFrom().getFamily();
                text = String.format(context.getString(R.string.welcome_notice_recommend_msg));
            }
            userInfo.segments = builders;
            buildMessage(userInfo);
            // Written after buildMessage, which never touches slot 8; the notice text is prefixed
            // with spacing and coloured white.
            builders[8] = new SpannableStringBuilder(spacing + text);
            builders[8].setSpan(new ForegroundColorSpan(whiteColor), 0, builders[8]
                    .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            builders = new SpannableStringBuilder[0x0a];
            // 获取from
            From mFrom = sendGiftModel.getData().getFrom();
            // 获取礼物名称
            String giftName = sendGiftModel.getData().getGift().getName();
            // A non-empty win-coin array switches to the congratulation line, which uses only its
            // first element.
            boolean isPrivsOff = sendGiftModel.getData().getWinCoin() != null && sendGiftModel.getData().getWinCoin().length > 0;
            if (isPrivsOff) {
                String mGiftPrice = String.format(xTime, sendGiftModel.getData().getWinCoin()[0]);
                // Slot 8 alone carries the whole line, in the system colour; no sender icons are
                // built in this case.
                String text = "恭喜" + spacing + mFrom.getNickName() + spacing + "赠送" + giftName + "获得" + mGiftPrice + grandPrice;
                builders[8] = new SpannableStringBuilder(text);
                builders[8].setSpan(new ForegroundColorSpan(mobileSystemColor), 0,
                        text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Without award gifts, nothing is built in this branch.
                if(sendGiftModel.getData().getAwardGift() != null && sendGiftModel.getData().getAwardGift().size() > 0){
                    To memberInfo = sendGiftModel.getData().getTo();
                    long id = memberInfo.getId();
                    String nickName = memberInfo.getNickName();

                    // 左侧送礼者信息
                    ProcessUserInfo fromInfo = new ProcessUserInfo();
                    fromInfo.userId = mFrom.getId();
                    fromInfo.cuteNum = mFrom.getCuteNum();
                    fromInfo.nickName = mFrom.getNickName();
                    fromInfo.picUrl = mFrom.getPic();
                    fromInfo.vipType = mFrom.getVipType();
                    fromInfo.mipLevel = mFrom.getMVip();
                    fromInfo.userRole = mFrom.getType();
                    fromInfo.userLevel = LevelUtils.userLevelOf(mFrom.getFinance()).getLevel();
                    fromInfo.guard = mFrom.isGuard();
                    fromInfo.family = mFrom.getFamily();
                    fromInfo.badgeIds = mFrom.getMedalList();
                    fromInfo.segments = builders;
                    buildMessage(fromInfo);

                    ChatUserInfo clickInfo = new ChatUserInfo(id, memberInfo.getCuteNum(),
                            nickName, memberInfo.getPic(), memberInfo.getVipType(),
                            memberInfo.getMVip(), memberInfo.getType(), LevelUtils.userLevelOf(memberInfo.getFinance()).getLevel(), false, memberInfo.getFamily());
                    // Slot 4 holds the connector word between sender and recipient, padded with
                    // spacing on both sides.
                    builders[4] = new SpannableStringBuilder(spacing + present + spacing);
                    builders[4].setSpan(new ForegroundColorSpan(whiteColor), 0, builders[4].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 主播昵称
                    builders[6] = new SpannableStringBuilder(nickName);
                    // Recipient name gets its white colour through the ClickMobileSpan rather than
                    // a separate colour span.
                    builders[6].setSpan(new ClickMobileSpan(whiteColor,clickInfo), 0, builders[6].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 获取礼物数量
                    String giftNum = Long.toString(sendGiftModel.getData().getGift().getCount());
                    // For example, a count of 5 gives spacing, then "5", then unitSeparator, then
                    // the gift name.
                    builders[8] = new SpannableStringBuilder(spacing + giftNum + unitSeparator + giftName);
                    builders[8].setSpan(new ForegroundColorSpan(whiteColor), 0, builders[8].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    long giftId = sendGiftModel.getData().getGift().getId();
                    // The gift icon is appended only for a positive gift id, and the award text
                    // follows it.
                    if (giftId > 0) {
                        SpannableStringBuilder presentBuilder = GiftUtils.buildGiftIcon(context, giftId);
                        builders[8].append(presentBuilder);
                    }

                    SpannableStringBuilder awardBuilder = GiftUtils.buildAwardMessage(BaseApplication.getInstance(),
                            sendGiftModel.getData().getAwardGift());
                    builders[8].append(awardBuilder);
                }
            }

        }
    }
}
