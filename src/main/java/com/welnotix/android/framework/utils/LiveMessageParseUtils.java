/*
 * Turns each JSON message from the live-room socket into a typed model. It publishes the model
 * through DataChangeNotification under an IssueKey chosen by the message's action field. Some
 * actions also change shared state in LiveCommonData, prefetch animation files through
 * DownloadManager, run Commands through CommandCenter, or send analytics events. A message with no
 * action is treated as chat: handleReceivePrivateMessage keeps only the current room and splits
 * public from private delivery under the user's shielding preference. Gift actions go through
 * dispatchGiftAnimation and gift marquees through notifyGiftMarquee, and both look gifts up in
 * Cache.
 */
package com.welnotix.android.framework.utils;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.welnotix.android.cloudapi.config.ShieldPrivateChatType;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.data.Fire;
import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.GameMarqueeData;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.MessageTemplate;
import com.welnotix.android.cloudapi.data.MountInfo;
import com.welnotix.android.cloudapi.data.SwfInfo;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.cloudapi.result.CardWinResult;
import com.welnotix.android.cloudapi.result.FreeGiftConfig;
import com.welnotix.android.cloudapi.result.FreeGiftResult;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.cloudapi.result.ShootGameWinResult;
import com.welnotix.android.cloudapi.result.SlotWinResult;
import com.welnotix.android.cloudapi.result.SofaListResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.R;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.modules.socket.SocketModule;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.sdk.lib.util.FileUtils;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.util.UrlUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds only static helpers and no fields. Every method reads shared state from LiveCommonData,
 * Cache, UserUtils and Preferences at call time, so the outcome depends on which room and user are
 * current when a message arrives.
 */
public class LiveMessageParseUtils {

    /**
     * 解析消息
     */
    public static void dispatchLiveMessage(JSONObject messageJson) {
        // Every branch runs inside this try. Any exception while parsing or notifying ends
        // handling of that one message and prints the stack trace; notifications already sent
        // earlier in the same branch are not undone.
        try {
            // Serialized once and reused by every branch that maps the whole message; other
            // branches map only the data_d object.
            String jsonString = messageJson.toString();
            // optString yields an empty string when the key is absent, so a message without action
            // takes the else path at the bottom and is handled as a chat message.
            String action = messageJson.optString("action");
            if (!StringUtils.isEmpty(action)) {
                if (action.equals("treasure.room")) {
                    Message.TreasureRoomModel model = JSONUtils.fromJson(jsonString, Message.TreasureRoomModel.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_TREASURE_ROOM, model);
                } else if (action.equals("treasure.notify")) {
                    Message.TreasureNotifyModel model = JSONUtils.fromJson(jsonString, Message.TreasureNotifyModel.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE, model);
                } else if (action.equals("fortune.notify")) {
                    Message.FortuneModel model = JSONUtils.fromJson(jsonString, Message.FortuneModel.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE, model);

                    // After the chat notification, the cached gift list is scanned for the gift
                    // whose name equals the fixed literal, and its animation file is prefetched
                    // into the swf cache. Nothing happens here when no gift list has been cached
                    // yet.
                    GiftListResult giftListResult = Cache.getGiftList();
                    if (giftListResult != null) {
                        for (GiftListResult.Gift gift : giftListResult.getData().getGiftList()) {
                            if ("财神".equals(gift.getName())) {
                                String flashPath = gift.getSwfUrl();
                                if (!StringUtils.isEmpty(flashPath)) {
                                    String fileName = UrlUtils.getFileName(flashPath);
                                    if (!StringUtils.isEmpty(fileName)) {
                                        // The cache file is named after the last URL segment, e.g.
                                        // a URL ending in /x.swf is stored as x.swf under the swf
                                        // cache directory; an empty file name skips the download.
                                        String cachePath = ShowConfig.getSwfCachePath() + File.separator
                                                + fileName;
                                        DownloadManager.getInstance().download(flashPath,
                                                cachePath,
                                                new SwfInfo(flashPath, cachePath,
                                                        SwfInfo.TAG_GIFT));
                                    }
                                }
                                // The loop stops at the first name match even when that gift has
                                // no animation URL, so later gifts with the same name are never
                                // tried.
                                break;
                            }
                        }
                    }
                } else if (action.equals("gift.notify")) {
                    Message.SendGiftModel model = JSONUtils.fromJson(jsonString, Message.SendGiftModel.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_GIFT_NOTIFY, model);
                    // Besides the notification, the gift may start an animation download, a shape
                    // animation and a user refresh; see dispatchGiftAnimation.
                    dispatchGiftAnimation(model);
                } else if (action.equals("guard.buy")) {
                    Message.GuardBuyModel model = JSONUtils.fromJson(jsonString, Message.GuardBuyModel.class);
                    // The chat line appears only for a guard purchase in the room being watched,
                    // while the marquee and guard-buy notifications below are sent for a purchase
                    // in any room.
                    if (model.getData().getRoomId() == LiveCommonData.getRoomId()) {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE, model);
                    }
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_MARQUEE_NOTIFY, model);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_GUARD_BUY, model);
                } else if (action.equals("room_recommend.notify")) {
                    // Recommendation messages reuse the gift model; the notify action goes to the
                    // chat window and the marquee action below goes to the marquee.
                    Message.SendGiftModel model = JSONUtils.fromJson(jsonString, Message.SendGiftModel.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE, model);
                } else if (action.equals("room_recommend.marquee")) {
                    Message.SendGiftModel model = JSONUtils.fromJson(jsonString, Message.SendGiftModel.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_MARQUEE_NOTIFY, model);
                } else if (action.equals("week_star.marquee")) {
                    Message.WeekStarMarquee model = JSONUtils.fromJson(jsonString, Message.WeekStarMarquee.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_BROADCAST_NOTIFY, model);
                } else if (action.equals("weekstar.live")) {
                    // Both week-star actions share one model and one broadcast key, so receivers
                    // cannot tell them apart by key.
                    Message.WeekStarMarquee model = JSONUtils.fromJson(jsonString, Message.WeekStarMarquee.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_BROADCAST_NOTIFY, model);
                } else if (action.equals("gift.feather")) {
                    Message.SendFeatherModel model = JSONUtils.fromJson(jsonString, Message.SendFeatherModel.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_FEATHER_NOTIFY, model);
                } else if (action.equals("room.live")) {
                    // A missing or false live flag counts as closed, so only an explicit true
                    // sends the open notification.
                    boolean isOpenLive = messageJson.optJSONObject("data_d").optBoolean("live");
                    if (isOpenLive) {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_OPEN_ROOM_LIVE);
                    } else {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_CLOSE_ROOM_LIVE);
                    }
                } else if (action.equals("gift.marquee")) {
                    // Gift marquees are checked against the local gift cache before being shown;
                    // bell marquees further down take the same path.
                    notifyGiftMarquee(jsonString);
                } else if (action.equals("game.marquee")) {
                    // Like the sofa and game-result branches below, this maps only the data_d
                    // object, so the model class describes the inner payload rather than the
                    // envelope carrying action.
                    String data_d = messageJson.optJSONObject("data_d").toString();
                    GameMarqueeData model = JSONUtils.fromJson(data_d, GameMarqueeData.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_MARQUEE_NOTIFY, model);
                } else if (action.equals("message.broadcast")) {
                    Message.BroadCastModel model = JSONUtils.fromJson(jsonString, Message.BroadCastModel.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_BROADCAST_NOTIFY, model);
                } else if (action.equals("sofa.list")) {
                    String data_d = messageJson.optJSONObject("data_d").toString();
                    SofaListResult.Data model = JSONUtils.fromJson(data_d, SofaListResult.Data.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_LIVE_SOFA_NOTIFY, model);
                } else if (action.equals("manage.recover")) {
                    // Clears the local mute flag. The shutup_ttl action below only shows a toast
                    // and leaves the flag unchanged.
                    LiveCommonData.setShutUp(false);
                } else if (action.equals("manage.shutup_ttl")) {
                    PromptUtils.showToast(R.string.in_shut_up_mode);
                } else if (action.equals("fortunegod.room")) {
                    // The raw message text is passed on unparsed, so receivers do their own
                    // mapping.
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_GOD_OF_WEALTH_MESSAGE, jsonString);
                } else if (action.equals("egg.room")) {
                    String data_d = messageJson.optJSONObject("data_d").toString();
                    // Room-scope results for the slot, shoot and card games each go to their own
                    // key and are reported to analytics with the model's cost. The all-scope
                    // variants only feed the marquee and are not tracked.
                    SlotWinResult.Data model = JSONUtils.fromJson(data_d, SlotWinResult.Data.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SLOT_WIN_ROOM, model);
                    trackGameEvent(SensorsConfig.GameType.SLOT.getLabel(), model.getCost());
                } else if (action.equals("egg.all")) {
                    String data_d = messageJson.optJSONObject("data_d").toString();
                    SlotWinResult.Data model = JSONUtils.fromJson(data_d, SlotWinResult.Data.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_MARQUEE_NOTIFY, model);
                } else if (action.equals("shoot.room")) {
                    String data_d = messageJson.optJSONObject("data_d").toString();
                    ShootGameWinResult.Data model = JSONUtils.fromJson(data_d, ShootGameWinResult.Data.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SHOOT_WIN_ROOM, model);
                    trackGameEvent(SensorsConfig.GameType.FOOTBALL.getLabel(), model.getCost());
                } else if (action.equals("shoot.all")) {
                    String data_d = messageJson.optJSONObject("data_d").toString();
                    ShootGameWinResult.Data model = JSONUtils.fromJson(data_d, ShootGameWinResult.Data.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_MARQUEE_NOTIFY, model);
                } else if (action.equals("card.all")) {
                    String data_d = messageJson.optJSONObject("data_d").toString();
                    CardWinResult.Data model = JSONUtils.fromJson(data_d, CardWinResult.Data.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_MARQUEE_NOTIFY, model);
                } else if (action.equals("card.room")) {
                    String data_d = messageJson.optJSONObject("data_d").toString();
                    CardWinResult.Data model = JSONUtils.fromJson(data_d, CardWinResult.Data.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE, model);
                    trackGameEvent(SensorsConfig.GameType.FLOP.getLabel(), model.getCost());
                } else if (action.equals("treasure.notice")) {
                    Message.TreasureNoticeModel model = JSONUtils.fromJson(jsonString, Message.TreasureNoticeModel.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_MARQUEE_NOTIFY, model);
                } else if (action.equals("treasure.award")) {
                    Message.TreasureAwardModel model = JSONUtils.fromJson(jsonString, Message.TreasureAwardModel.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_MARQUEE_NOTIFY, model);
                } else if (action.equals("treasure.marquee")) {
                    Message.TreasureMarqueeModel model = JSONUtils.fromJson(jsonString, Message.TreasureMarqueeModel.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_MARQUEE_NOTIFY, model);
                } else if (action.equals("room.change")) {
                    // Entry announcements are processed only while this preference is on, and it
                    // defaults to true when never set. With it off, neither the mount animation
                    // nor the chat line is produced.
                    if (Preferences.getBooleanPref("show_enter_message", true)) {
                        Message.EnterRoomModel model = JSONUtils.fromJson(jsonString, Message.EnterRoomModel.class);
                        // An entry whose data has no nickname is dropped before any download or
                        // notification.
                        if (model != null && model.getData().getNickName() == null) {
                            return;
                        }

                        // When the flag equals 1 the entry animation is skipped, but the chat
                        // notification at the end of this branch still fires.
                        boolean isLog = model.getData().getVipHidingFlag() == 1;

                        if (!isLog) {
                            // 开通坐骑座驾或者守护
                            long mountCarId = model.getData().isGuard() && model.getData().getGuardCardId() > 0 ? model.getData().getGuardCardId() : model.getData().getMountId();
                            MountInfo mountInfo = MountInfo.getMountInfoFromMountId(mountCarId);
                            if (mountInfo != null) {
                                if (!StringUtils.isEmpty(mountInfo.getSwfUrl())) {
                                    String flashPath = mountInfo.getSwfUrl();
                                    String fileName = UrlUtils.getFileName(flashPath);
                                    String nickName = model.getData().getNickName();
                                    // A car name in the message replaces the mount's name before
                                    // it goes into the SwfInfo, so the animation shows the name
                                    // the message carried.
                                    if (!StringUtils.isEmpty(model.getData().getCarName())) {
                                        mountInfo.setMountName(model.getData().getCarName());
                                    }
                                    // The download needs both a file name and a nickname, because
                                    // the SwfInfo carries the nickname and entry text for display.
                                    if (!StringUtils.isEmpty(fileName) && !StringUtils.isEmpty(nickName)) {
                                        String cachePath = ShowConfig.getSwfCachePath() + File.separator
                                                + fileName;
                                        DownloadManager.getInstance().download(flashPath,
                                                cachePath,
                                                new SwfInfo(flashPath, cachePath,
                                                        nickName, mountInfo.getEnterInfo(), mountInfo.getMountName(), SwfInfo.TAG_ENTER_ROOM));
                                    }
                                }
                            }
                        }
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE, model);
                    }
                } else if (action.equals("manage.shutup")) {
                    Message.ShutUpModel model = JSONUtils.fromJson(jsonString, Message.ShutUpModel.class);

                    // Only the muted user reacts here. When logged in and the target id matches,
                    // the local mute flag is set and a shut-up command for the current room is
                    // executed; every client still gets the chat line below.
                    if (UserUtils.isLoggedIn() && model.getData().getToId() == UserUtils.getUserId()) {
                        LiveCommonData.setShutUp(true);
                        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_SHUT_UP, LiveCommonData.getRoomId(), true));
                    }

                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE, model);
                } else if (action.equals("manage.kick")) {
                    Message.KickModel model = JSONUtils.fromJson(jsonString, Message.KickModel.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE, model);
                } else if (action.equals("manage.kick_by")) {
                    Message.KickByModel model = JSONUtils.fromJson(jsonString, Message.KickByModel.class);
                    // The kick toast and room-exit notification fire only for a logged-in user
                    // whose current room matches the room in the kick message.
                    if (UserUtils.isLoggedIn() && model.getData().getRoomId() == LiveCommonData.getRoomId()) {
                        PromptUtils.showToast(R.string.in_kick_up_mode);
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.NOTIFY_KICK_ME_OUT_OF_ROOM, model);
                    }
                } else if (action.equals("box.admin_list")) {
                    // 不处理
                } else if (action.equals("manage.del_admin")) {
                    Message.ManagerDelModel model = JSONUtils.fromJson(jsonString, Message.ManagerDelModel.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_DEL_ADMIN, model);
                } else if (action.equals("manage.add_admin")) {
                    Message.ManagerAddModel model = JSONUtils.fromJson(jsonString, Message.ManagerAddModel.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_ADD_ADMIN, model);
                } else if (action.equals("song.agree_notify")) {
                    Message.SongAgreeModel model = JSONUtils.fromJson(jsonString, Message.SongAgreeModel.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE, model);
                } else if (action.equals("song.refuse_notify")) {
                    Message.SongRefuseModel model = JSONUtils.fromJson(jsonString, Message.SongRefuseModel.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE, model);
                    // After the chat notification, user info is requested again through the
                    // command center.
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
                } else if (action.equals("sys.notice")) {
                    Message.SystemNoticeModel model = JSONUtils.fromJson(jsonString, Message.SystemNoticeModel.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE, model);
                } else if (action.equals("room.freeze")) {
                    Message.ForceCloseModel model = JSONUtils.fromJson(jsonString, Message.ForceCloseModel.class);
                    // Freeze and close share one model and one key, so receivers cannot
                    // distinguish them by key.
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ROOM_ILLEGAL_FORCE_CLOSE, model);
                } else if (action.equals("room.close")) {
                    Message.ForceCloseModel model = JSONUtils.fromJson(jsonString, Message.ForceCloseModel.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ROOM_ILLEGAL_FORCE_CLOSE, model);
                } else if (action.equals("red_packet.notify")) {
                    Message.RedPacketGiftInfo model = JSONUtils.fromJson(jsonString, Message.RedPacketGiftInfo.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_RED_PACKET_ROOM_NOTIFY, model);
                } else if (action.equals("red_packet.marquee")) {
                    // The red packet marquee is assembled by hand from data_d. Sender fields come
                    // from data_d.from and room totals from data_d.rooms, while the recipient is a
                    // fixed display literal with id 0.
                    JSONObject data_d = messageJson.optJSONObject("data_d");
                    Message.SendGiftModel model = new Message.SendGiftModel();
                    model.setData(new Message.SendGiftModel.Data());
                    From from = new From();

                    // The sender nickname is passed through StringUtils.decode; the other string
                    // values are used as read.
                    from.setNickName(StringUtils.decode(data_d.optJSONObject("from").optString("nick_name")));
                    from.setId(data_d.optJSONObject("from").optLong("_id"));
                    from.setFinance(new Finance());
                    long coinSpendTotal = data_d.optJSONObject("from").optJSONObject("finance").optLong("coin_spend_total");
                    from.getFinance().setCoinSpendTotal(coinSpendTotal);

                    // The sender's bean_count_total fills the bean total, next to the coin spend
                    // total read above.
                    long coinCounTotal = data_d.optJSONObject("from").optJSONObject("finance").optLong("bean_count_total");
                    from.getFinance().setBeanCountTotal(coinCounTotal);
                    model.getData().setFrom(from);

                    To to = new To();
                    String starNickName = data_d.optJSONObject("rooms").optString("nick_name");
                    to.setNickName("大家");
                    to.setId(0);
                    to.setFinance(new Finance());
                    long coinSpendTotalRoom = data_d.optJSONObject("rooms").optJSONObject("finance").optLong("coin_spend_total");
                    to.getFinance().setCoinSpendTotal(coinSpendTotalRoom);

                    long coinCountTotalRoom = data_d.optJSONObject("rooms").optJSONObject("finance").optLong("bean_count_total");
                    to.getFinance().setBeanCountTotal(coinCountTotalRoom);
                    model.getData().setTo(to);

                    // The gift carries the payload's gift id and count with a fixed literal name
                    // and gift type 1, and the message time is set to 0.
                    Message.Gift gift = new Message.Gift();
                    gift.setId(data_d.optLong("gift_id"));
                    gift.setName("红包");
                    gift.setCount(data_d.optLong("count"));
                    gift.setGiftType(1);
                    model.getData().setGift(gift);
                    model.getData().setRoomId(data_d.optJSONObject("rooms").optLong("_id"));
                    model.getData().setTime(0);

                    // As in notifyGiftMarquee, the marquee is shown only when the gift id exists
                    // in the local gift cache.
                    if (Cache.findGift(model.getData().getGift().getId()) != null) {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_MARQUEE_NOTIFY, model);
                    }
                } else if (action.equals("red_packet.drawPrize")) {
                    Message.DrawRedPacketGiftInfo model = JSONUtils.fromJson(jsonString, Message.DrawRedPacketGiftInfo.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_DRAW_RED_PACKET_NOFITY, model);
                } else if (action.equals("pk.begin")) {
                    // PK start and timeout are signalled without any model; the pk.game and
                    // pk.winner actions are accepted and ignored.
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_STAR_PK_GAME_START_NOTIFY);
                } else if (action.equals("pk.game")) {
                    // 不处理
                } else if (action.equals("pk.process")) {
                    Message.PkProgressNotifyMessage model = JSONUtils.fromJson(jsonString, Message.PkProgressNotifyMessage.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_STAR_PK_PROGRESS_NOTIFY, model);
                } else if (action.equals("pk.winner")) {
                    // 不处理
                } else if (action.equals("pk.timeout")) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_STAR_PK_TIMEOUT_NOTIFY);
                } else if (action.equals("bell.marquee")) {
                    notifyGiftMarquee(jsonString);
                } else if (action.equals("bell.notify")) {
                    Message.SendGiftModel model = JSONUtils.fromJson(jsonString, Message.SendGiftModel.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_GIFT_NOTIFY, model);
                    dispatchGiftAnimation(model); //增加礼物动画播放
                } else if (action.equals("mic.apply")) {
                    // Every mic action maps to the same common model and differs only in the
                    // IssueKey it is published under.
                    Message.VideoPhoneMessageCommon videoPhoneMessage = JSONUtils.fromJson(jsonString, Message.VideoPhoneMessageCommon.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_VIDEO_PHONE_USER_APPLY, videoPhoneMessage);
                } else if (action.equals("mic.apply_change")) {
                    Message.VideoPhoneMessageCommon videoPhoneMessage = JSONUtils.fromJson(jsonString, Message.VideoPhoneMessageCommon.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_VIDEO_PHONE_PEOPLE_CHANGE, videoPhoneMessage);
                } else if (action.equals("mic.apply_refuse")) {
                    Message.VideoPhoneMessageCommon videoPhoneMessage = JSONUtils.fromJson(jsonString, Message.VideoPhoneMessageCommon.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_VIDEO_PHONE_REFUSE_USER_APPLY, videoPhoneMessage);
                } else if (action.equals("mic.connect")) {
                    Message.VideoPhoneMessageCommon videoPhoneMessage = JSONUtils.fromJson(jsonString, Message.VideoPhoneMessageCommon.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_VIDEO_PHONE_STAR_REQUEST_APPLY, videoPhoneMessage);
                } else if (action.equals("mic.connect_cancel")) {
                    Message.VideoPhoneMessageCommon videoPhoneMessage = JSONUtils.fromJson(jsonString, Message.VideoPhoneMessageCommon.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_VIDEO_PHONE_STAR_CANCEL_APPLY, videoPhoneMessage);
                } else if (action.equals("mic.user_cancel")) {
                    Message.VideoPhoneMessageCommon videoPhoneMessage = JSONUtils.fromJson(jsonString, Message.VideoPhoneMessageCommon.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_VIDEO_PHONE_USER_REFUSE, videoPhoneMessage);
                } else if (action.equals("mic.ok")) {
                    Message.VideoPhoneMessageCommon videoPhoneMessage = JSONUtils.fromJson(jsonString, Message.VideoPhoneMessageCommon.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_VIDEO_PHONE_USER_ACCEPT, videoPhoneMessage);
                } else if (action.equals("mic.user_off")) {
                    Message.VideoPhoneMessageCommon videoPhoneMessage = JSONUtils.fromJson(jsonString, Message.VideoPhoneMessageCommon.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_VIDEO_PHONE_USER_CLOSE, videoPhoneMessage);
                } else if (action.equals("mic.off")) {
                    Message.VideoPhoneMessageCommon videoPhoneMessage = JSONUtils.fromJson(jsonString, Message.VideoPhoneMessageCommon.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_VIDEO_PHONE_STAR_CLOSE, videoPhoneMessage);
                } else if (action.equals("fund.award")) {
                    Message.FundAwardModel model = JSONUtils.fromJson(jsonString, Message.FundAwardModel.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_MARQUEE_NOTIFY, model);
                } else if (action.equals("room.favour")) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_LIVE_PRAISE_EFFECT);
                } else if (action.equals("luck_gift.room")) {
                    FreeGiftResult model = JSONUtils.fromJson(jsonString, FreeGiftResult.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_LIVE_FREE_GIFT, model);
                } else if (action.equals("room.love")) {
                    Message.SystemMessageModel model = JSONUtils.fromJson(jsonString, Message.SystemMessageModel.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE, model);
                } else if (action.equals("love.group.task.room")) {
                    Message.LoveGroupTaskMessage message = JSONUtils.fromJson(jsonString, Message.LoveGroupTaskMessage.class);
                    // Only levels above 1 are posted to the chat window, but the level is stored
                    // for the user in the current room every time.
                    if (message.getData().getLevel() > 1) {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE, message);
                    }
                    LiveCommonData.setRoomFansCount(LiveCommonData.getRoomId(), message.getData().getUserId(), message.getData().getLevel());
                } else if (action.equals("meme.notify")) {
                    Message.SendGiftModel model = JSONUtils.fromJson(jsonString, Message.SendGiftModel.class);
                    // The payload's gift is overwritten with id -2, a fixed literal name and count
                    // 1, so receivers see the same gift for every such message whatever the
                    // payload carried.
                    model.getData().getGift().setId(-2);
                    model.getData().getGift().setName("么么哒");
                    model.getData().getGift().setCount(1);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_MEMEDA_INFO, model);
                } else if (action.equals("user.live_check")) {
                    Message.MobileAuth model = JSONUtils.fromJson(jsonString, Message.MobileAuth.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_MOBILE_AUTH, model);
                } else if (action.equals("follow.notify")) {
                    Message.FollowMessageModel model = JSONUtils.fromJson(jsonString, Message.FollowMessageModel.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE, model);
                } else if (action.equals("share.notify")) {
                    Message.ShareAwards model = JSONUtils.fromJson(jsonString, Message.ShareAwards.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.IM_SHARE_AWARDS_MSG, model);
                } else if (action.equals("room_shutup.notify")) {
                    Message.ShutupRoom msg = JSONUtils.fromJson(jsonString, Message.ShutupRoom.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SHUTUP_ROOM_MESSAGE, msg);
                } else if (action.equals("yuren_20170330.dice.count")) {

                    Message.LiveFestivalInfoUpdate msg = JSONUtils.fromJson(jsonString, Message.LiveFestivalInfoUpdate.class);
                    // 只处理当前用户的信息更新
                    if (msg.getData().getUserId() == UserUtils.getUserId()) {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_FESTIVAL_USER_INFO, msg);
                    }
                } else if (action.equals("laodongjie_20170428.checkin_gift") || action.equals("laodongjie_20170428.watch_gift")) {
                    Message.LiveFestivalMarquee msg = JSONUtils.fromJson(jsonString, Message.LiveFestivalMarquee.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_MARQUEE_NOTIFY, msg);
                } else if (action.equals("valentine2017.successful")) {
                    Message.QiXiValentine2017Succ qiXiMsg = JSONUtils.fromJson(jsonString, Message.QiXiValentine2017Succ.class);
                    // The stage number picks a FlashUrls entry, so 1 maps to index 0 and 3 to
                    // index 2. Any value below 1 or above 3 leaves the path null, and the download
                    // below is skipped.
                    long tollGate = qiXiMsg.getmData().getmTollGate();
                    String flashPath = null;
                    if (tollGate < 1 || tollGate > 3) {

                    } else {
                        flashPath = Message.QiXiValentine2017Succ.FlashUrls[(int) (tollGate - 1)];
                    }

                    if (!StringUtils.isEmpty(flashPath)) {
                        String fileName = UrlUtils.getFileName(flashPath);
                        if (!StringUtils.isEmpty(fileName)) {
                            String cachePath = ShowConfig.getSwfCachePath() + File.separator
                                    + fileName;
                            // Unlike the other gift downloads, this SwfInfo is built with an
                            // explicit priority, the value 1L and a null last argument.
                            DownloadManager.getInstance().download(flashPath,
                                    cachePath,
                                    new SwfInfo(flashPath, cachePath,
                                            SwfInfo.TAG_GIFT, SwfInfo.PRIORITY_ONE, 1L, null));
                        }
                    }

                } else if (action.equals("valentine2017.rocket")) {
                    Message.QiXiValentine2017Rocket model = JSONUtils.fromJson(jsonString, Message.QiXiValentine2017Rocket.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_MARQUEE_NOTIFY, model);
                } else if (action.equals("hongbao_award.marquee")) {
                    Message.LuckyRedpacketsModel model = JSONUtils.fromJson(jsonString, Message.LuckyRedpacketsModel.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_MARQUEE_NOTIFY, model);
                } else if (action.equals("netsec.reject")) {
                    // A rejection triggers a fresh star-info request for the current star id.
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId()));
                } else if (action.equals("star.alerting")) {
                    Message.RestrictStarMessageModel model = JSONUtils.fromJson(jsonString, Message.RestrictStarMessageModel.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_RESTRICT_STAR_LIVE_NOTIFY, model);
                } else if (action.equals("cszs.spoof")) {
                    Message.Spoof model = JSONUtils.fromJson(jsonString, Message.Spoof.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_SPOOF_VIEW, model);
                } else if (action.equals("freegift.room")) {
                    Message.SendGiftModel model = JSONUtils.fromJson(jsonString, Message.SendGiftModel.class);
                    // The gift in the payload is replaced with one built from the free_gift
                    // property, using the message's free-gift count as its count.
                    long count = model.getData().getFreeGiftCont();
                    Message.Gift gift = buildFreeGift(count);
                    model.getData().setGift(gift);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_GIFT_NOTIFY, model);
                } else if (action.equals("template.message")) {
                    MessageTemplate messageTemplate = JSONUtils.fromJson(jsonString, MessageTemplate.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_TEMPLATE, messageTemplate);
                } else if (action.equals("qmeng.penpen.room")) {
                    Message.QingMengPenPenStatus msg = JSONUtils.fromJson(jsonString, Message.QingMengPenPenStatus.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.QING_MENG_DEVICE_STATUS_NOTIFY, msg);
                } else if (action.equals("send_barrage.notify")) {
                    Message.BarrageMessage model = JSONUtils.fromJson(jsonString, Message.BarrageMessage.class);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_BARRAGE_NOTIFY, model);
                    // The barrage's data_d is then handled as a chat message with isBarrage true,
                    // so the sender level is computed from the finance object rather than from
                    // spent coins.
                    JSONObject json = new JSONObject(jsonString);
                    String str = json.optString("data_d");
                    if (str != null) {
                        handleReceivePrivateMessage(str, true);
                    }
                } else if (action.equals("delay.check")) {
                    long timestamp = messageJson.optLong("timestamp");
                    // Delay is local time minus the message timestamp in milliseconds; e.g. a
                    // stamp of 1000 received at 1250 reports 250. An absent timestamp reads as 0.
                    long delayed = System.currentTimeMillis() - timestamp;
                    SensorsUtils.getInstance().trackSocketDelay(0, SocketModule.getSocketUrl(), delayed);
                } else if (action.equals("user.spark_up")) {
                    Message.SparkMessage model = JSONUtils.fromJson(jsonString, Message.SparkMessage.class);
                    // The spark message goes to the chat window, and its rank is stored against
                    // the user id under the current room id.
                    if (model != null) {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE, model);
                        LiveCommonData.setRoomGiftCount(LiveCommonData.getRoomId(), model.getData().getId(), model.getData().getNowRank());
                    }
                }
            } else {
                // Any message without an action is treated as chat with isBarrage false.
                handleReceivePrivateMessage(jsonString, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles a chat payload for the current room in this order: fire bookkeeping, sender level,
     * self notification, recipient cleanup, public delivery, then private delivery with shielding.
     * A message can go to both the public and the private key when its recipient is set but not
     * marked private.
     */
    private static void handleReceivePrivateMessage(String jsonString, boolean isBarrage) {
        Message.ReceiveModel model = JSONUtils.fromJson(jsonString, Message.ReceiveModel.class);
        // Messages for any other room are ignored entirely.
        if (model.getRoomId() == LiveCommonData.getRoomId()) {

            From from = model.getFrom();
            // Without a sender nothing is delivered, not even the public message.
            if (from == null) {
                return;
            }

            Fire fire = model.getFire();
            if (fire != null) {
                // The sender id is narrowed to int for the room gift-count store, and a fire level
                // is stored only when the payload includes a fire object.
                LiveCommonData.setRoomGiftCount(LiveCommonData.getRoomId(), (int) from.getId(), fire.getLevel());
            }

            // The level stored on the model comes from the sender's finance for barrages and from
            // the sender's spent coins otherwise; the shielding rules below reuse it.
            if (isBarrage) {
                model.setLevel(LevelUtils.userLevelOf(from.getFinance()).getLevel());
            } else {
                model.setLevel(LevelUtils.userLevelOf(from.getSpendCoin()).getLevel());
            }

            // When the sender is the current user, the model is also sent on the spark-update key.
            if (from.getId() == UserUtils.getUserId()) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_UPDATE_SPARK_TO_SERVER, model);
            }

            To to = model.getTo();

            // 判断用户信息是否存在
            if (to != null && (to.getId() <= 0 || TextUtils.isEmpty(to.getNickName()))) {
                model.setTo(null);
                to = null;
            }

            // Public delivery happens when there is no recipient or the recipient is not private,
            // so private messages never reach the public key.
            if (to == null || !to.getPrivate()) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_RECEIVE_PUBLIC_MESSAGE, model);
            }
            boolean hasNickName = false;
            boolean hasFromMe = false;
            boolean hasToMe = false;
            UserInfoResult userInfoResult = UserUtils.getUserInfo();
            // hasNickName needs the star as sender, the current user id as recipient and a
            // recipient nickname equal to the fixed literal.
            if (from.getId() == LiveCommonData.getStarId() && to != null && to.getId() == UserUtils.getUserId() && to.getNickName().equals("您")) {
                hasNickName = true;
            }
            // hasFromMe and hasToMe compare against the cached user info and both need a
            // recipient, so a message without one never reaches private delivery.
            if (to != null && userInfoResult != null && from.getId() == userInfoResult.getData().getId()) {
                hasFromMe = true;
            }
            if (to != null && userInfoResult != null && to.getId() == userInfoResult.getData().getId()) {
                hasToMe = true;
            }

            if (hasNickName || hasFromMe || hasToMe) {
                if (hasToMe) {
                    // The shield setting is read on every message, and its default of 0 means no
                    // shielding. It applies only to messages addressed to the current user, so
                    // messages the user sent to others are always delivered.
                    int state = Preferences.getIntPref("shield_private_chat_type", 0);
                    // The level used here is the one set on the model above from the sender's
                    // data, not the current user's level.
                    int myLevel = (int) model.getLevel();
                    // SHIELD_ALL drops everything, and SHIELD_WITHOUT_STAR keeps only messages
                    // that match hasNickName or come from a type 2 sender. The three level options
                    // drop senders at or below 5, 11 and 15; e.g. under the first, a level 5
                    // sender is dropped and a level 6 sender kept. A positive value matching no
                    // option is delivered.
                    if (state > 0) {

                        if (state == ShieldPrivateChatType.SHIELD_ALL.getValue()) {
                            return;
                        } else if (state == ShieldPrivateChatType.SHIELD_WITHOUT_STAR.getValue()) {
                            if (!hasNickName && from.getType() != 2) { //type = 2是主播身份
                                return;
                            }
                        } else if (state == ShieldPrivateChatType.SHIELD_BELOW_FIVE_RICH.getValue()) {
                            if (myLevel <= 5) {
                                return;
                            }
                        } else if (state == ShieldPrivateChatType.SHIELD_BELOW_PROVINCIAL_GRADUATE.getValue()) {
                            if (myLevel <= 11) {
                                return;
                            }
                        } else if (state == ShieldPrivateChatType.SHIELD_BELOW_GRAND_COORDINATORS.getValue()) {
                            if (myLevel <= 15) {
                                return;
                            }
                        }

                    }

                }
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_RECEIVE_NEW_PRIVATE_MESSAGE, model);

            }
        }

    }


    /**
     * The animation part needs the effect switch on and the gift id found in Cache. The
     * count-based shape animation, the cached-config animation and the user refresh run even when
     * the gift is unknown.
     */
    private static void dispatchGiftAnimation(Message.SendGiftModel model) {
        GiftListResult.Gift gift = Cache.findGift(model.getData().getGift().getId());
        long count = model.getData().getGift().getCount();
        if (LiveCommonData.isGiftEffectOn() && gift != null) {
            // A gift with an animation URL is fetched into the swf cache; otherwise a picture
            // animation is considered, but only for larger totals.
            if (!StringUtils.isEmpty(gift.getSwfUrl())) {
                String flashPath = gift.getSwfUrl();
                String fileName = UrlUtils.getFileName(flashPath);
                if (!StringUtils.isEmpty(fileName)) {
                    String cachePath = ShowConfig.getSwfCachePath() + File.separator
                            + fileName;
                    DownloadManager.getInstance().download(flashPath,
                            cachePath,
                            new SwfInfo(flashPath, cachePath,
                                    SwfInfo.TAG_GIFT));
                }
            } else {
                long coin = gift.getCoinPrice();
                // The total is unit coin price times count; e.g. 20 coins times 10 gives 200 and
                // qualifies, while 20 times 9 gives 180 and shows nothing.
                if (coin * count >= 200) {
                    String path = ShowConfig.getGiftImageCachePath() + File.separator
                            + gift.getPicPreUrl().replaceAll("([{/\\\\:*?\"<>|}]+)", "_");
                    // A picture already on disk is announced at once by its path; otherwise it is
                    // downloaded, with the gift model passed to the download call.
                    if (FileUtils.exists(path)) {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_GIFT_ANIMATION_NOTIFY, path);
                    } else {
                        DownloadManager.getInstance().download(gift.getPicPreUrl(), path, model);
                    }
                }
            }
        }

        // This check uses only the count and ignores both the effect switch and the cache lookup
        // above.
        if (count == 50 || count == 100 || count == 300 || count == 520 || count == 1314 || count == 3344 || count == 9999 || count == 10) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.GIFT_SHAPE_ANIMATION_NOTIFY, model);
        }

        // 需要显示礼物动画的，直接一起显示
        if (AppUtils.getCachedJsonObject("mobile_gift_animation") != null) {
            // Sent for every gift whenever a cached mobile_gift_animation config exists.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MOBILE_GIFT_SHAPE_ANIMATION_NOTIFY, model);
        }

        // 自己送出的礼物中奖后刷新用户信息和任务
        int[] winCoins = model.getData().getWinCoin();
        // Requires a non-empty win list, a logged-in user and a sender id equal to the cached user
        // id; both refresh commands are then issued back to back.
        if ((winCoins != null) && (winCoins.length > 0) &&
                UserUtils.isLoggedIn() &&
                model.getData().getFrom().getId() == UserUtils.getUserInfo().getData().getId()) {
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MISSION));
        }
    }

    private static void notifyGiftMarquee(String jsonString) {
        // 过滤没有的礼物
        Message.SendGiftModel model = JSONUtils.fromJson(jsonString, Message.SendGiftModel.class);
        // Gifts whose id is not in the local gift cache produce no marquee at all.
        if (Cache.findGift(model.getData().getGift().getId()) != null) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_MARQUEE_NOTIFY, model);
        }
    }

    /**
     * Reports a game result to Sensors analytics under the event name game. It is called from the
     * room-scope slot, shoot and card branches with the game label and the model's cost.
     */
    private static void trackGameEvent(String gameType, int chargeLemon) {
        try {
            JSONObject properties = new JSONObject();
            // The user id is added as a string only when it is positive, so events without one
            // carry no user property.
            if (UserUtils.getUserId() > 0) {
                properties.put("user_memeid", String.valueOf(UserUtils.getUserId()));
            }
            properties.put("game_type", gameType);
            properties.put("charge_lemon", chargeLemon);

            SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("game", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the gift for a free-gift message from the JSON stored under free_gift in the cached
     * properties map, parsing it anew on each call.
     */
    private static Message.Gift buildFreeGift(long count) {
        Map<String, String> properties = Cache.getPropertiesList();
        String value;
        Message.Gift gift = new Message.Gift();
        // With no properties map, an empty value or a parse failure, the returned gift keeps its
        // default fields. The count is not set either in those cases, because it is assigned
        // inside the same try.
        if (properties != null) {
            value = properties.get("free_gift");
            if (!StringUtils.isEmpty(value)) {
                try {
                    FreeGiftConfig freeGiftConfig = new GsonBuilder().create().fromJson(value, FreeGiftConfig.class);
                    gift.setId(freeGiftConfig.getGiftId());
                    gift.setName(freeGiftConfig.getGiftName());
                    gift.setCount(count);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return gift;
    }
}
