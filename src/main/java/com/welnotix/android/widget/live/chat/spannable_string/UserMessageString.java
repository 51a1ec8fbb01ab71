/*
 * Turns a received chat message into a ten-slot span array for the chat list. The first
 * constructor serves the live room. With a recipient, it lays out sender, separator, recipient and
 * said-separator in slots 2, 4, 6 and 8, calls buildFullChatLine for the sender and then for the
 * recipient, and colours the emoticon-loaded content. Without a recipient, it shows only sender
 * and content. Either way, optional extra text is appended and slot 9 gets a newline followed by
 * the content. The second constructor builds a mobile layout with content in slot 8 and no
 * buildFullChatLine call.
 */
package com.welnotix.android.widget.live.chat.spannable_string;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.EmoticonUtils;
import com.welnotix.android.widget.live.chat.MobileChatView;
import com.welnotix.android.widget.live.chat.spannable_event.ClickMobileSpan;
import com.welnotix.android.widget.live.chat.spannable_event.ClickSpan;
import com.welnotix.android.widget.live.chat.spannable_event.RechargeSpan;

/**
 * 用户消息拼接类
 */
public class UserMessageString extends ChatString {

    /**
     * receiveModel must be non-null, and getContentExta() must return non-null because equals is
     * called on it.
     */
    public UserMessageString(Message.ReceiveModel receiveModel, final View view, final boolean notLinkEnterLive) {
        super(notLinkEnterLive, view);
        builders = new SpannableStringBuilder[10];
        int color = 0;
        // realSpan starts empty, so with a null sender the extra text is skipped and slot 9 holds
        // only a newline.
        SpannableStringBuilder realSpan = new SpannableStringBuilder("");
        final From from = receiveModel.getFrom();
        if (from != null) {
            String userName = from.getNickName();
            long uid = from.getId();
            long cuteNum = from.getCuteNum();
            VipType vipType = from.getVipType();
            int type = from.getType();
            long level = receiveModel.getLevel();
            int pVip = from.getMVip();
            int vipBadgeId = from.getMvipIconId();
            int[] medals = from.getMedalList();
            // The sender's click info is built before any name swap, so it keeps the real nickname
            // even when the you string is displayed.
            final ChatUserInfo info = new ChatUserInfo(uid, cuteNum, userName, from.getPic(), vipType, pVip, type, level, false, from.getFamily());

            boolean guard = AudienceUtils.isGuardUser(from.getId(), LiveCommonData.getGuardListResult());
            // Room guards, looked up in the shared guard list, get the same name colour as super
            // VIPs.
            int nameColor = (from.getVipType() == VipType.SUPER_VIP || guard) ? superUserNameColor : nicknameLinkedColor;

            To toMember = receiveModel.getTo();
            if (toMember != null) { // 收到回复
                // The sender's name is replaced by the you string only in a reply; plain messages
                // keep the nickname.
                if (myUserId == uid) {
                    userName = you;
                }
                int toNameColor = toMember.getVipType() == VipType.SUPER_VIP ? superUserNameColor : nicknameLinkedColor;
                long toId = toMember.getId();
                String toUserName = receiveModel.getTo().getNickName();
                if (myUserId == toMember.getId()) {
                    toUserName = you;
                }
                VipType toVipType = toMember.getVipType();
                int toType = toMember.getType();
                long toLevel = toMember.getLevel();
                int toPVip = toMember.getMVip();
                toMember.getMvipIconId();
                toMember.getMedalList();
                final ChatUserInfo toInfo = new ChatUserInfo(toId, toMember.getCuteNum(), toMember.getNickName(), toMember.getPic(), toVipType, toPVip, toType, toLevel, false, toMember.getFamily());
                // The private separator needs both a private message and a private recipient; if
                // either is false, toSeparation is used. The chosen separator is then padded with
                // one space on each side.
                String separation = (receiveModel.isPrivateMessage() && receiveModel.getTo().getPrivate()) ? privateToSeparation : toSeparation;
                separation = new StringBuilder(" ").append(separation).append(" ").toString();

                realSpan = new SpannableStringBuilder("");
                builders[2] = new SpannableStringBuilder(userName);
                builders[4] = new SpannableStringBuilder(separation);
                builders[6] = new SpannableStringBuilder(toUserName);
                builders[8] = new SpannableStringBuilder(saidSeparation);
                // 第一个昵称设置
                builders[2].setSpan(new ClickSpan(nameColor, info, isLiveRoom), 0, builders[2].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builders[4].setSpan(new ForegroundColorSpan(enterRoomColor), 0, builders[4].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // 第二个昵称设置
                builders[6].setSpan(new ClickSpan(toNameColor, toInfo, isLiveRoom), 0, builders[6].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A private reply passes zeros and four false flags in place of the sender's cute
                // number, type and pVip. A public reply passes the real values and true flags.
                if (toMember.getPrivate()) {
                    buildFullChatLine(true, uid, userName, "", "", 0, 0, 0, 0, vipType, level, false, 0, null, false, false, false, false, builders);
                } else {
                    buildFullChatLine(true, uid, userName, "", "", 0, cuteNum, type, pVip, vipType, level, false, 0, null, true, true, true, true, builders);
                }

                // When the recipient is the logged-in user and the displayed name equals this
                // literal, level and VIP type come from the locally stored user info instead of
                // the message. This happens before the recipient's buildFullChatLine call.
                if (toId == UserUtils.getUserId() && "您".equals(toUserName)) {
                    UserInfoResult userInfoResult = UserUtils.getUserInfo();
                    userInfoResult.getData().getPrivType().getValue();
                    toLevel = LevelUtils.userLevelOf(userInfoResult.getData().getFinance()).getLevel();
                    userInfoResult.getData().isVipHiding();
                    toVipType = userInfoResult.getData().getVipType();
                }
                toMember.getPrivate();

                // The recipient call passes false as its first argument, where the sender call
                // passes true. It also passes zeroed counts and all-false flags.
                buildFullChatLine(false, toId, toUserName, "", "", 0, 0, 0, 0, toVipType, toLevel, false, 0, null, false, false, false, false, builders);

                // Content is filtered before emoticons are loaded into it.
                String receiveContent = StringUtils.filterContent(receiveModel.getContent());

                SpannableStringBuilder emotionContent = new SpannableStringBuilder(receiveContent);
                EmoticonUtils.loadEmoticon(context, view, emotionContent, emotionContent.length(), announcementColor);//加载表情

                // Same rule as nameColor but with announcementColor as the fallback, so a guard's
                // reply text takes superUserNameColor.
                color = from.getVipType() == VipType.SUPER_VIP || AudienceUtils.isGuardUser(from.getId(), LiveCommonData.getGuardListResult()) ? superUserNameColor : announcementColor;

                emotionContent.setSpan(new ForegroundColorSpan(color), 0, receiveContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Only the first occurrence of recharge gets a RechargeSpan. If it starts at index
                // 4 with length 2, [4,6) is marked in dark_red. The inclusive flags make text
                // inserted at either edge join the span.
                if (receiveContent.contains(recharge)) {
                    int startIndex = receiveContent.indexOf(recharge);
                    int endIndex = startIndex + recharge.length();
                    emotionContent.setSpan(
                            new RechargeSpan(
                                    context
                                            .getResources()
                                            .getColor(R.color.dark_red)),
                            startIndex,
                            endIndex,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }

                realSpan.append(emotionContent);
            } else {
                // In a plain message, content is filtered by the sender's VIP type, mVip, level
                // and whether the sender is the current room star.
                realSpan = new SpannableStringBuilder(EmoticonUtils.filterByVipLevel(receiveModel.getContent(), receiveModel.getFrom().getVipType(), receiveModel.getFrom().getMVip(), receiveModel.getLevel(), receiveModel.getFrom().isCurrRoomStar()));

                builders = new SpannableStringBuilder[10];
                builders[2] = new SpannableStringBuilder(userName);
                builders[4] = new SpannableStringBuilder(saidSeparation);

                // 第一个昵称设置
                builders[2].setSpan(new ClickSpan(nameColor, info, isLiveRoom), 0, builders[2].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Emoticons load with nameColor. The text colour is announcementColor for ordinary
                // senders and nameColor for super VIPs and guards.
                EmoticonUtils.loadEmoticon(context, view, realSpan, realSpan.length(), nameColor);//加载表情
                if (from.getVipType() != VipType.SUPER_VIP && !guard) {
                    realSpan.setSpan(new ForegroundColorSpan(announcementColor), 0, realSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    realSpan.setSpan(new ForegroundColorSpan(nameColor), 0, realSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                // Unlike a reply, a plain message passes the sender's picture, vipBadgeId and
                // medals, with all four flags true.
                buildFullChatLine(true, from.getId(), userName, from.getPic(), "", 0, from.getCuteNum(), from.getType(), pVip, from.getVipType(), receiveModel.getLevel(), false, vipBadgeId, medals, true, true, true, true, builders);
            }
        }
        // Extra text is appended only when there is content, prefixed with a space and coloured
        // enterRoomColor. For example, content "hi" with extra "x2" becomes "hi x2".
        if (realSpan.length() > 0 && !receiveModel.getContentExta().equals("")) {
            SpannableStringBuilder extraContent = new SpannableStringBuilder(" " + receiveModel.getContentExta());
            extraContent.setSpan(new ForegroundColorSpan(enterRoomColor), 0, extraContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            realSpan.insert(realSpan.length(), extraContent);
        }
        // Slot 9 always starts with a newline, so the content sits on its own line below the name
        // slots.
        builders[9] = new SpannableStringBuilder("\n");
        builders[9].append(realSpan);
    }

    /**
     * Mobile layout: the superclass gets false. A null model or a null sender leaves all ten slots
     * null.
     */
    public UserMessageString(Message.ReceiveModel receiveModel, final View view, final MobileChatView.ChatViewCallListener callListener) {
        super(false, view);

        if (receiveModel == null) {
            builders = new SpannableStringBuilder[10];
        } else {
            builders = new SpannableStringBuilder[10];
            if (receiveModel.getFrom() != null) {
                From from = receiveModel.getFrom();

                // The content is padded with one leading space and six trailing spaces, then
                // emoticons are loaded in whiteColor. The padding falls inside every slot-8 span,
                // because each span ends at realSpan.length().
                SpannableStringBuilder realSpan = new SpannableStringBuilder(" " + receiveModel.getContent() + "      ");
                EmoticonUtils.loadEmoticon(context, view, realSpan, realSpan.length(), whiteColor);


                builders = new SpannableStringBuilder[10];

                // The recipient segment is built only when the recipient has a non-empty nickname;
                // otherwise slots 4 and 6 stay null.
                if (receiveModel.getTo() != null && !TextUtils.isEmpty(receiveModel.getTo().getNickName())) {
                    String userName = "";
                    To to = receiveModel.getTo();

                    // The displayed name becomes a fixed literal when the recipient is the
                    // logged-in user, while toUserInfo keeps the real nickname.
                    if (to.getId() == UserUtils.getUserId()) {
                        userName = "您";
                    } else {
                        userName = to.getNickName();
                    }

                    final ChatUserInfo toUserInfo = new ChatUserInfo(to.getId(), to.getCuteNum(), to.getNickName(), to.getPic(), to.getVipType(), to.getType(), to.getLevel(), false, to.getFamily());
                    // The separator depends only on the recipient's private flag and is coloured
                    // chat_color_hint, like the recipient name.
                    String separation = (to.getPrivate()) ? " \u6084\u6084@" : " @";
                    builders[4] = new SpannableStringBuilder(separation);
                    builders[4].setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.chat_color_hint)), 0, builders[4].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    builders[6] = new SpannableStringBuilder(userName);
                    int color = context.getResources().getColor(R.color.chat_color_hint);
                    builders[6].setSpan(new ClickMobileSpan(color, toUserInfo), 0, builders[6].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                String userName = "";
                // The same rule applies to the sender: the logged-in user sees the fixed literal,
                // while fromInfo keeps the nickname.
                if (from.getId() == UserUtils.getUserId()) {
                    userName = "您";
                } else {
                    userName = from.getNickName();
                }
                int color = 0;
                builders[2] = new SpannableStringBuilder(userName);
                builders[8] = new SpannableStringBuilder();
                builders[8].append(realSpan);

                final ChatUserInfo fromInfo = new ChatUserInfo(from.getId(), from.getCuteNum(), from.getNickName(), from.getPic(), from.getVipType(), from.getType(), receiveModel.getLevel(), false, from.getFamily());
                boolean guard = AudienceUtils.isGuardUser(from.getId(), LiveCommonData.getGuardListResult());
                // Super VIPs and guards get superUserNameColor; other senders get mobileNameColor.
                color = (from.getVipType() == VipType.SUPER_VIP || guard) ? superUserNameColor : mobileNameColor;

                builders[2].setSpan(new ClickMobileSpan(color, fromInfo, (byte) 0), 0, builders[2].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Slot 8 is bold over the whole padded content.
                builders[8].setSpan(new StyleSpan(Typeface.BOLD), 0, realSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Without a redirect URL, the click span carries the content itself; with one, it
                // carries the URL. Both pass callListener.
                if (StringUtils.isEmpty(receiveModel.getRedirectUrl())) {
                    builders[8].setSpan(new ClickMobileSpan(whiteColor, realSpan, callListener), 0, realSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    builders[8].setSpan(new ClickMobileSpan(whiteColor, receiveModel.getRedirectUrl(), callListener), 0, realSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }
}
