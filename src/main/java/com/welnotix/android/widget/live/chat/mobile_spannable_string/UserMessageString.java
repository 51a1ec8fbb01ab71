/*
 * Builds the chat-line segments for one received user message: a sender part, an optional "@"
 * target part and the message body. Each part is stored in a fixed slot of the builders array. The
 * sender part is handed to buildMessage through a ProcessUserInfo whose segments field points at
 * that same array, while the target and body parts are written directly into slots 4, 5, 6 and 8.
 * All of this needs model.getFrom() to be non-null; with a null model or a null sender, the ten
 * slots stay null.
 */
package com.welnotix.android.widget.live.chat.mobile_spannable_string;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.BitmapUtils;
import com.welnotix.android.utils.EmoticonUtils;
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan;
import com.welnotix.android.widget.live.chat.MobileChatView;
import com.welnotix.android.widget.live.chat.spannable_event.ClickMobileSpan;

/**
 * 移动版本聊天区域用户发言消息
 */
public class UserMessageString extends MobileChatString {

    /**
     * 聊天消息段落
     */
    public UserMessageString(Message.ReceiveModel model, View view,
            MobileChatView.ChatViewCallListener listener) {
       
        super(view);
        // A null model still gets a ten-slot array, so builders is non-null after construction in
        // every case and only its slots can be null.
        if (model == null) {
            builders = new SpannableStringBuilder[10];
        } else {
            builders = new SpannableStringBuilder[10];
            if (model.getFrom() != null) {
                From from = model.getFrom();
                // 用户信息.注意发言等级
                if (model.getLevel() >= 0) {
                    ProcessUserInfo info = new ProcessUserInfo();
                    if (from != null) {
                        info.leftSide = true;
                        info.userId = from.getId();
                        info.picUrl = from.getPic();
                        info.vipType = from.getVipType();
                        info.mipLevel = from.getMVip();
                        info.userRole = from.getType();
                        // Either source is enough for the guard flag: the sender's own flag or an
                        // entry in the room's cached guard list.
                        info.guard = from.isGuard()
                                || AudienceUtils.isGuardUser(from.getId(),
                                        LiveCommonData.getGuardListResult());
                        info.nickName = info.hidden ? context
                                .getString(R.string.mysterious_person) : from
                                .getNickName();
                        info.userLevel = model.getLevel();
                        // The room-specific fans value is looked up by the current room id and the
                        // sender id narrowed to int.
                        info.groupLevel = LiveCommonData.getRoomFansCount(
                                LiveCommonData.getRoomId(),
                                (int) from.getId());
                        // When the sender is the room's star, the room's stored star level is
                        // passed as levelValue and useSelfLevel is set.
                        if (info.userId == LiveCommonData.getStarId()) {
                            info.levelValue = LiveCommonData.getStarLevel();
                            info.useSelfLevel = true;
                        }
                        info.cuteNum = from.getCuteNum();
                        info.giftId=from.getMvipIconId();
                        info.badgeIds=from.getMedalList();
                    }
                    // buildMessage receives the same array, so whatever it writes into segments
                    // lands in builders.
                    info.segments = builders;

                    buildMessage(info);
                }
             // 'To'用户昵称.根据情况添加'@'等符号
             if (model.getTo() != null
                     && !TextUtils.isEmpty(model.getTo().getNickName())) {
                      To to = model.getTo();

                      // The shown text becomes "我" when the target is the current user, while
                      // toUserInfo below keeps the real nickname for the click handler.
                      String nickName = to.getId() == UserUtils.getUserId() ? "我"
                              : to.getNickName();
                      ChatUserInfo toUserInfo = new ChatUserInfo(to.getId(),
                              to.getCuteNum(), to.getNickName(), to.getPic(),
                              to.getVipType(),to.getType(), to.getLevel(),false, to.getFamily());

                      String atName = context.getString(R.string.at);
                      String content;
                      int textColor;

                      // A private message adds the whisper word before the at sign, and both
                      // branches use the system color. The spaces on each side separate the sender
                      // from the target.
                      if (to.getPrivate()) {
                          textColor = mobileSystemColor;
                          content = " 悄悄" + atName + " ";
                      } else {
                          textColor = mobileSystemColor;
                          content = " " + atName + " ";
                      }

                      builders[4] = new SpannableStringBuilder(content);
                      builders[4].setSpan(new ForegroundColorSpan(textColor),
                              0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                      long sId = LiveCommonData.getStarId();
                      // Slot 5 gets a star icon only when the target is a star-role user other
                      // than the viewer; otherwise it stays null. The room's own star gets
                      // icon_mobile_star and any other star gets icon_mobile_star_other.
                      if (to.getId() != UserUtils.getUserId()
                                && to.getType() == UserRole.STAR.getValue()) {
                          int starIconSize = DisplayUtils
                                  .getDimensionPixelSize(R.dimen.mobile_user_level_height);
                          int starIconId = (to.getId() == sId ? R.drawable.icon_mobile_star
                                  : R.drawable.icon_mobile_star_other);

                            Bitmap starIconBitmap = BitmapUtils
                                    .decodeResourceScaled(
                                            context.getResources(),
                                            starIconId, 0, starIconSize);
                            // The placeholder text only reserves characters for the image span,
                            // which is set over its whole length.
                            final String starIcon = "starIcon";

                            builders[5] = new SpannableStringBuilder(starIcon);
                            builders[5].setSpan(new CenterVerticalImageSpan (
                                            context, starIconBitmap), 0,
                                    starIcon.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        }
                        // Slot 6 is the target nickname with a user-info click span, so tapping it
                        // opens the operation panel for toUserInfo.
                        builders[6] = new SpannableStringBuilder(nickName);
                        int userNameColor = context.getResources().getColor(
                                (R.color.chat_color_hint));
                        builders[6].setSpan(new ClickMobileSpan (userNameColor,
                                toUserInfo), 0, nickName.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // 消息体
                    int color = whiteColor;

                    // The body gets the inherited spacing prefix and one trailing space, is passed
                    // to EmoticonUtils.loadEmoticon over its full length, and is then copied into
                    // slot 8.
                    String content = spacing + model.getContent() + " ";

                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder(
                            content);

                    EmoticonUtils.loadEmoticon(context,  view, stringBuilder,
                            stringBuilder.length(), color);
                    builders[8] = new SpannableStringBuilder();
                    builders[8].append(stringBuilder);

                    // With no redirect URL the span runs in enlarge mode, where a double tap hands
                    // stringBuilder to the listener. With a URL it runs in link mode, and a tap
                    // reports the URL instead.
                    if (StringUtils.isEmpty(model.getRedirectUrl())) {
                        builders[8].setSpan(new ClickMobileSpan  (color,
                                stringBuilder, listener), 0,
                                stringBuilder.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        /*点击聊天内容，变大效果*/
                    } else {
                        builders[8].setSpan(new ClickMobileSpan  (color,
                                model.getRedirectUrl(), listener), 0,
                                stringBuilder.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Bold covers the whole body, on top of the fake-bold paint the click span
                    // already sets.
                    builders[8].setSpan(new StyleSpan(Typeface.BOLD), 0,
                            stringBuilder.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        }

    }
}
