/*
 * Builds the chat line for a gift event in one of two forms, chosen by the message action. For the
 * room recommend notice it shows the sender, through buildFullChatLine or as a plain colored name
 * when hidden, and puts a hint-colored welcome text in slot 8. For an ordinary gift it fills slots
 * 2 and 6 with clickable sender and receiver names, slot 4 with the verb and slot 8 with count,
 * unit and gift name. It then has buildFullChatLine decorate both names and appends a cached gift
 * icon and a prize or award tail.
 */
package com.welnotix.android.widget.live.chat.spannable_string;

import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan;
import com.welnotix.android.widget.live.chat.spannable_event.ClickSpan;

/**
 * <p/>
 * 送礼物
 */
public class SendGiftString extends ChatString {
    public SendGiftString(final Message.SendGiftModel sendGift, View view, boolean isLiveRoom) {
        // The recommend notice always passes false to the parent, so this.isLiveRoom is false on
        // that path whatever the caller gave.
        super(sendGift.getAction().equals("room_recommend.notify") ? false : isLiveRoom, view);
        if (sendGift.getAction().equals("room_recommend.notify")) {
            long roomId = 0;
            long starId = 0;
            String fromNickName = "";
            int userType = 0;
            VipType vipType = null;
            long level = 0;
            int ttl = 0;
            String welcomeMsg = "";
            boolean isHidden = false;
            int myVip = 0;
            if (null != sendGift) {
                isHidden = sendGift.getData().isHidden();
                roomId = sendGift.getData().getRoomId();
                myVip = sendGift.getData().getFrom().getMVip();
                userType = sendGift.getData().getFrom().getType();
                vipType = sendGift.getData().getFrom().getVipType();
                // A hidden sender is shown under the mysterious-person string instead of the real
                // nickname, and the same flag later decides whether the full decorated line is
                // built.
                if (isHidden) {
                    fromNickName = context.getString(R.string.mysterious_person);
                } else {
                    fromNickName = sendGift.getData().getFrom().getNickName();
                }
                // The level is derived from the sender's total coin spend through LevelUtils.
                level = LevelUtils.userLevelOf(sendGift.getData().getFrom().getFinance().getCoinSpendTotal()).getLevel();
                starId = sendGift.getData().getFrom().getCuteNum();
                welcomeMsg = String.format(context.getString(R.string.welcome_notice_recommend_msg));

                AudienceUtils.isGuardUser(sendGift.getData().getFrom().getId(), LiveCommonData.getGuardListResult());

            }
            //chatinfo
            builders = new SpannableStringBuilder[10];
            ChatUserInfo chatuserInfo = new ChatUserInfo(roomId, starId, fromNickName, "",
                    vipType, userType, level, false, null);
            // The user type given to the constructor is replaced by the audience relation computed
            // from the room id, the current star id and the cached audience list.
            chatuserInfo.setUserType(AudienceUtils.getAudienceRelation(roomId, LiveCommonData.getStarId(), LiveCommonData.getAudienceListResult()));
            //消息
            SpannableStringBuilder message = new SpannableStringBuilder("  " + welcomeMsg);
            //文字偏移需要依次累加
            int offset = 0;
            // The span covers the two leading spaces plus the welcome text, so the whole message
            // takes the hint color.
            int endIndex = offset + ("  " + welcomeMsg).length();
            message.setSpan(
                    new ForegroundColorSpan(BaseApplication.getInstance().getResources().getColor(R.color.chat_color_hint)),
                    offset, endIndex, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            //发言人
            if (isHidden == false) {
                // Only a visible sender gets the full decorated line, and the array is created
                // first because it is handed to buildFullChatLine.
                buildFullChatLine(true, sendGift.getData().getFrom().getId(),
                        fromNickName, "", "", ttl, starId, userType, myVip,
                        vipType, level, chatuserInfo.isVipHiding(),
                        0, null, true,
                        true, true, true, builders);
            } else {
                // A hidden sender gets only slot 6, which holds the placeholder name in
                // superUserNameColor with no click span.
                builders[6] = new SpannableStringBuilder();
                builders[6].append(fromNickName);
                builders[6].setSpan(
                        new ForegroundColorSpan(superUserNameColor),
                        0,
                        fromNickName.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Slot 8 is assigned after the name is built, so on this path it ends up holding the
            // welcome message.
            builders[8] = new SpannableStringBuilder();
            builders[8].append(message);

        } else {
            From from = sendGift.getData().getFrom();
            To to = sendGift.getData().getTo();

            long fromId = from.getId();
            String fromNickName = from.getNickName();

            long toId = to.getId();
            String toNickName = to.getNickName();

            long giftId = sendGift.getData().getGift().getId();
            String giftName = sendGift.getData().getGift().getName();

            String giftCount = Long.toString(sendGift.getData().getGift().getCount());
            // A positive MType adds a bracketed tag naming that type, so MType 2 gives a tag
            // containing M2. Zero or less adds nothing.
            String mysterySuffix = sendGift.getData().getGift().getMType() > 0 ? "[M" + sendGift.getData().getGift().getMType() + "专属礼物]" : "";
            //chatinfo
            ChatUserInfo fromUserInfo = new ChatUserInfo(fromId, from.getCuteNum(),
                    fromNickName, from.getPic(), from.getVipType(), from.getMVip(), from.getType(),
                    LevelUtils.userLevelOf(from.getFinance()).getLevel(), false, from.getFamily(), from.isGuard());

            // Unlike the sender's info, the receiver's is built without the guard flag.
            ChatUserInfo toUserInfo = new ChatUserInfo(toId, to.getCuteNum(),
                    toNickName, to.getPic(), to.getVipType(), to.getMVip(), to.getType(),
                    LevelUtils.userLevelOf(to.getFinance()).getLevel(), false, to.getFamily());

            builders = new SpannableStringBuilder[10];
            //fromNickName
            builders[2] = new SpannableStringBuilder(fromNickName);
            //toNickName
            builders[6] = new SpannableStringBuilder(toNickName);
            //用户昵称
            builders[2].setSpan(
                    new ClickSpan(nicknameLinkedColor, fromUserInfo, this.isLiveRoom),
                    0,
                    builders[2].length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Each name gets a ClickSpan that carries its own user's ChatUserInfo together with
            // this.isLiveRoom.
            builders[6].setSpan(
                    new ClickSpan(nicknameLinkedColor, toUserInfo, this.isLiveRoom),
                    0,
                    builders[6].length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            //消息
            builders[4] = new SpannableStringBuilder(" " + present + " ");
            builders[4].setSpan(
                    new ForegroundColorSpan(enterRoomColor),
                    0,
                    builders[4].length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // For a count of 3 and a gift named Rose with no tag, the text is a space, 3, the unit
            // separator and Rose, all in giftMessageColor.
            builders[8] = new SpannableStringBuilder(" " + mysterySuffix + giftCount + unitSeparator + giftName);
            //设置颜色
            builders[8].setSpan(
                    new ForegroundColorSpan(giftMessageColor),
                    0,
                    builders[8].length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //fromNickName
            buildFullChatLine(true, fromId, fromNickName, fromUserInfo.getUserPic(),
                    "", 0, fromUserInfo.getCuteNum(), fromUserInfo.getType(),
                    fromUserInfo.getMVip(), fromUserInfo.getVipType(), fromUserInfo.getLevel(),
                    fromUserInfo.isVipHiding(), from.getMvipIconId(), from.getMedalList(),
                    true, true,
                    true, true, builders);
            //toNickName
            buildFullChatLine(false, toId, toNickName, "",
                    "", 0, 0, 0,
                    0, toUserInfo.getVipType(), 0, false,
                    0, null, false,
                    false, false, false, builders);
            // An icon is added only for a positive id whose gift is in Cache and has a picture
            // URL. The image cache is then asked for a 16 dp square bitmap.
            if (giftId > 0) {
                // This first space stays as a gap before the icon, and it is appended even when no
                // bitmap is found.
                SpannableStringBuilder messagegift = new SpannableStringBuilder(" ");
                final GiftListResult.Gift gift = Cache.findGift(giftId);
                if (null != gift && gift.getPicUrl() != null) {
                    Bitmap bitmap = ImageCacheUtils.getCache().getBitmap(gift.getPicUrl(), null, DisplayUtils.dpToPx(16), DisplayUtils.dpToPx(16));
                    if (null != bitmap) {
                        // A second space is appended as the character the image span replaces, so
                        // the span runs from index 1 to 2.
                        messagegift.append(" ");
                        messagegift.setSpan(
                                new CenterVerticalImageSpan(context, bitmap),
                                1,
                                messagegift.length(),
                                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                builders[8].append(messagegift);
            }
            //通杀公屏
            if (sendGift.getData().getWinCoin() != null && sendGift.getData().getWinCoin().length > 0) {
                // Only the first element of the win-coin array is read, and it is formatted into
                // xTime as the multiplier.
                int length = sendGift.getData().getWinCoin()[0];
                String showLength = String.format(xTime, length);
                // The tail is the win separator, a space, the formatted multiplier and grandPrice.
                // The separator takes enterRoomColor and everything after it takes
                // giftMessageColor.
                SpannableStringBuilder msg = new SpannableStringBuilder(winSeparation + " " + showLength + grandPrice);
                int index = 0;
                int endIndex;

                endIndex = index + winSeparation.length();
                msg.setSpan(
                        new ForegroundColorSpan(enterRoomColor),
                        0,
                        endIndex,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The second span starts exactly where the separator ends, so the two colors meet
                // without overlap or gap.
                index = endIndex;
                msg.setSpan(
                        new ForegroundColorSpan(giftMessageColor),
                        index,
                        msg.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                builders[8].append(msg);
            }
            //非通杀公屏
            else if (sendGift.getData().getAwardGift() != null && sendGift.getData().getAwardGift().size() > 0) {
                // An award list is shown only when no win-coin value was present.
                // GiftUtils.buildAwardMessage turns the list into the spanned text appended to
                // slot 8.
                SpannableStringBuilder msg = GiftUtils.buildAwardMessage(com.welnotix.android.framework.base.BaseApplication.getInstance(), sendGift.getData().getAwardGift());
                builders[8].append(msg);
            }
        }
    }

}
