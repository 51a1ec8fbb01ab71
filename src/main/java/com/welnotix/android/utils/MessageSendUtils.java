/*
 * Validates and sends chat and barrage messages from the live room. canSend is the gate a caller
 * runs first: it checks content, target, mute state and the length and rate limits of the user's
 * level, and shows a toast or inline tip on rejection. sendMessage and sendBarrage then go through
 * doSend, which masks cached sensitive and keyword terms with asterisks, blocks low-level users'
 * digit-heavy or disallowed text, and either posts a barrage through GiftAPI or builds a SendModel
 * that dispatchSendModel serializes into a SEND_MESSAGE command. The static lastSendTime, written
 * only after a non-barrage message in doSend, links doSend to the interval check in canSend.
 * sendChat and sendWatchState push their payloads through the same command path.
 */
package com.welnotix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.GiftAPI;
import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.data.Fire;
import com.welnotix.android.cloudapi.data.From;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.LiveMessageParseUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.live.gift.FreeGiftDialog;
import com.welnotix.android.widget.popwindow.BarrageMenu;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSendUtils {

    /**
     * Millisecond time of the last message sent through doSend's non-barrage branch; it starts at
     * 0, so the first interval check passes. Barrages and sendChat do not update it.
     */
    private static long lastSendTime;

    /**
     * Returns true only if every check passes; the checks run in order, so the first failure
     * decides which prompt appears. The null-user-info and talk-permission rejections show no
     * prompt from this method.
     */
    public static boolean canSend(final Context context, String content) {
        boolean isPrivateChat = LiveCommonData.isPrivateChat();
        To to = LiveCommonData.getCurrentTo();
        Boolean isShutUp = LiveCommonData.isShutUp();

        // Rejects text that is empty after trimming, e.g. "   ", but the length check below counts
        // the untrimmed text, spaces included.
        if (StringUtils.isEmpty(content.trim())) {
            PromptUtils.showToast(R.string.message_cant_be_null);
            return false;
        }

        // A private chat needs a target; a public chat with a null target is allowed.
        if (to == null && isPrivateChat) {
            PromptUtils.showToast(context.getString(R.string
                    .all_cant_do_private_chat));
            return false;
        }

        if (isShutUp) {
            PromptUtils.showToast(context.getString(R.string
                    .in_shut_up_mode));
            return false;
        }

        // 公聊 发送消息限制字数，私聊 发送消息限制字数
        final UserInfoResult userInfoResult = UserUtils.getUserInfo();
        // Without cached user info the level cannot be derived, so the send is refused without a
        // prompt.
        if (null == userInfoResult) {
            return false;
        }
        long coinSpendTotal = userInfoResult.getData().getFinance().getCoinSpendTotal();


        // The level comes from lifetime coin spend plus VIP type, and both the word limit and the
        // send interval are read from it.
        LevelUtils.UserLevelInfo userLevelInfo = LevelUtils.userLevelOf(coinSpendTotal, userInfoResult.getData().getVipType());
        final int wordLimit = userLevelInfo.getSendLimit();

        // For example, with a limit of 10, an 11-character message is rejected and showWordTooLong
        // picks the prompt.
        if (content.length() > wordLimit) {
            showWordTooLong(context, wordLimit);
            return false;
        }

        // checkTalkPermission is called in both modes, but a false result blocks only a private
        // chat.
        if (!AudienceUtils.checkTalkPermission(isPrivateChat, context) && isPrivateChat) {
            return false;
        }

        // Example: with an interval of 2000, a last send at 10000 and now 11500, 1500 < 2000, so
        // the send is refused. Only intervals of 5000 (inline tip) and 2000 (toast) show a prompt;
        // any other interval refuses silently.
        if (System.currentTimeMillis() - lastSendTime < userLevelInfo.getSendInterval()) {

            // 判断输入频率
            switch (userLevelInfo.getSendInterval()) {
                case 5000:
                    showTargetTips(context, new StringBuilder(context.getString(R.string
                            .talk_too_fast_new_player)).toString());
                    break;
                case 2000:
                    PromptUtils.showToast(R.string.talk_too_fast_system);
                    break;
                default:
                    break;
            }
            return false;
        }

        return true;
    }

    /**
     * Maps only the limits 10, 50, 100 and 200 to prompts, with 10 using the inline tip and the
     * others toasts; any other limit shows nothing.
     */
    public static void showWordTooLong(Context context, int wordLimit) {
        if (wordLimit == 10) {
            showTargetTips(context, new StringBuilder(context.getString(R.string
                    .word_too_long_new_player)).toString());
        } else if (wordLimit == 50) {
            PromptUtils.showToast(R.string.word_too_long_common);
        } else if (wordLimit == 100) {
            PromptUtils.showToast(R.string.word_too_long_vip);
        } else if (wordLimit == 200) {
            PromptUtils.showToast(R.string.word_too_long);
        }
    }

    /**
     * The context must be a BaseActivity whose layout holds these views, or the cast or the view
     * calls fail. Tapping the revealed bar opens the level-limit page, logs an analytics event and
     * hides the soft keyboard.
     */
    private static void showTargetTips(final Context context, String tips) {
        TextView targetTipsInfo = (TextView) ((BaseActivity) context).findViewById(R.id
                .id_target_tips_info);
        targetTipsInfo.setText(tips);
        TextView targetTipsEnd = (TextView) ((BaseActivity) context).findViewById(R.id
                .id_target_tips_info_end);

        targetTipsEnd.setText(">>");
        RelativeLayout layout_target_and_tips = (RelativeLayout) ((BaseActivity) context).findViewById(R.id.layout_target_and_tips);
        layout_target_and_tips.setVisibility(View.VISIBLE);

        layout_target_and_tips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.showLevelLimitPage(context);
                MobclickAgent.onEvent(context, "传统直播间_等级限制");
                InputMethodUtils.hideSoftInput((Activity) context);
            }
        });

        View targetTipsDivider = ((BaseActivity) context).findViewById(R.id.id_tips_info_divider);
        targetTipsDivider.setVisibility(View.VISIBLE);
        // 定义摇摆动画
        TranslateAnimation shake = new TranslateAnimation(-4, 4, 0, 0);
        shake.setInterpolator(new CycleInterpolator(20));
        shake.setDuration(100);
        targetTipsInfo.startAnimation(shake);
        targetTipsEnd.startAnimation(shake);
    }

    /**
     * 发送普通聊天消息,发送过滤之后的信息
     *
     * @param content
     */
    public static void sendMessage(Context context, String content) {
        // Reads target, chat mode and room from LiveCommonData at call time and always uses the
        // MESSAGE type.
        doSend(context, content, LiveCommonData.getCurrentTo(), LiveCommonData.isPrivateChat(), LiveCommonData.getRoomId(), BarrageMenu.BarrageType.MESSAGE);
    }

    /**
     * 发送弹幕类型的信息
     *
     * @param content
     * @param type
     */
    public static void sendBarrage(Context context, String content, BarrageMenu.BarrageType type) {
        // Same path as sendMessage, but the caller's barrage type decides whether doSend posts a
        // barrage or a normal message.
        doSend(context, content, LiveCommonData.getCurrentTo(), LiveCommonData.isPrivateChat(), LiveCommonData.getRoomId(), type);
    }

    // 隐藏内容;
    private static String maskWithStars(int n) {
        // Returns n asterisks, e.g. 3 gives "***"; zero or a negative n gives an empty string.
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append("*");
        return s.toString();
    }

    private static void doSend(final Context context, String content, To to, boolean isPrivateChat, long roomId, BarrageMenu.BarrageType type) {

        // Emoticons are filtered by user level first, so masking works on the filtered text.
        StringBuilder msg = new StringBuilder(EmoticonUtils.filterByUserLevel(content));

        String[] sensitiveWords = Cache.getSensitiveWords();

        if (sensitiveWords != null) {
            for (String w : sensitiveWords) {
                // Each match is replaced by the same number of asterisks, so indices stay valid,
                // and the search resumes after the masked span; e.g. "ab" in "xabab" gives
                // "x****". The empty-word test stops the loop, since indexOf("") would match
                // forever.
                int index = msg.indexOf(w);
                while (index != -1 && !w.isEmpty()) {
                    msg = msg.replace(index, index + w.length(), maskWithStars(w.length()));
                    index = msg.indexOf(w, index + w.length());
                }
            }
        }

        // Keywords are masked after the sensitive words, so a keyword overlapping an already
        // masked term no longer matches.
        String[] keyWords = Cache.getKeyWords();
        if (keyWords != null) {
            for (String w : keyWords) {
                int index = msg.indexOf(w);
                while (index != -1 && !w.isEmpty()) {
                    msg = msg.replace(index, index + w.length(), maskWithStars(w.length()));
                    index = msg.indexOf(w, index + w.length());
                }
            }
        }

        // Users below level 3 are blocked when the original content, not the masked text, has too
        // many digits or characters outside the allowed set; the send stops before lastSendTime is
        // updated.
        if (LevelUtils.userLevelOf(UserUtils.getUserInfo().getData()).getLevel() < 3L &&
                (LoginUtils.hasTooManyDigits(content) || !LoginUtils.hasOnlyAllowedCharacters(content))) {
            PromptUtils.showToast(context.getString(R.string.talk_too_number_char));
            return;
        }


        // These two types go to the barrage API with target id 0 when there is no target; success
        // does nothing, a failure code goes to AppUtils, and lastSendTime is not updated.
        if (type.equals(BarrageMenu.BarrageType.COM_BARRAGE) || type.equals(BarrageMenu.BarrageType.LOVE_GROUP_BARRAGE)) {

            int barType = type.getValue();
            GiftAPI.sendLoveGroupBarrage(UserUtils.getAccessToken(), LiveCommonData.getRoomId(), to != null ? to.getId() : 0,
                    barType, msg.toString()).enqueue(new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(BaseResult baseResult) {

                }

                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    AppUtils.handleResultCode(baseResult.getCode());
                }
            });
        } else {

            // Every other type, MESSAGE included, goes out as a normal message; the barrage type
            // is not carried into the model.
            Message.SendModel sendModel = buildSendModel(to, msg.toString(), isPrivateChat);
            dispatchSendModel(sendModel, isPrivateChat, roomId);
            lastSendTime = System.currentTimeMillis();

            //发送公聊私聊通知
            if (isPrivateChat && to != null) {
                // The whisper notice carries the original content, not the masked text, and is
                // enqueued with a null callback.
                UserSystemAPI.sendWhisper(UserUtils.getAccessToken(), to.getId(), roomId, content).enqueue(null);
            }

            // Analytics "chat" event; ids are added only when positive, and any JSON or SDK
            // exception is printed without affecting the message already sent.
            try {
                JSONObject sensorjson = new JSONObject();
                if (UserUtils.getUserId() > 0) {
                    sensorjson.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                }
                if (LiveCommonData.getRoomId() > 0) {
                    sensorjson.put("roomId", String.valueOf(LiveCommonData.getRoomId()));
                }
                if (LiveCommonData.getStarId() > 0) {
                    sensorjson.put("starId", String.valueOf(LiveCommonData.getStarId()));
                }
                sensorjson.put("starName", LiveCommonData.getStarNickName());
                if (!TextUtils.isEmpty(SensorsConfig.videoChannel)) {
                    sensorjson.put("videoChannel", SensorsConfig.videoChannel);
                }
                if (!TextUtils.isEmpty(SensorsConfig.videoClassify)) {
                    sensorjson.put("videoClassify", SensorsConfig.videoClassify);
                }
                sensorjson.put("client_type", "Android");
                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("chat", sensorjson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * 发送新手指引聊天内容
     *
     * @param content
     */
    public static void sendChat(String content) {
        // This guide message bypasses canSend, masking and the level check, does not update
        // lastSendTime, and is always sent as public chat while still attaching the current
        // target.
        dispatchSendModel(buildSendModel(LiveCommonData.getCurrentTo(), content, false), false, LiveCommonData.getRoomId());
        try {
            JSONObject sensorjson = new JSONObject();
            if (UserUtils.getUserId() > 0) {
                sensorjson.put("user_memeid", String.valueOf(UserUtils.getUserId()));
            }
            String first_chat = SensorsConfig.QuickSpeechType.QUICK_SPEECH_SUCCESS.getLabel();
            sensorjson.put("client_type", "Android");
            sensorjson.put("first_chat", first_chat);
            sensorjson.put("first_chat_content", content);
            SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("chat", sensorjson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the wire model: content, a fire level from the user's gift count in the room, the
     * user level, an optional target and an optional chat frame.
     */
    private static Message.SendModel buildSendModel(To to, String content, boolean isPrivateChat) {

        Message.SendModel sendModel = new Message.SendModel();
        sendModel.setMsg(new Message.SendModel.Msg());
        sendModel.getMsg().setContent(content);
        int currGiftCount = LiveCommonData.getRoomGiftCount(LiveCommonData.getRoomId(), (int) UserUtils.getUserId());
        // The fire block is attached only when the room gift count is positive.
        if (currGiftCount > 0) {
            Fire fire = new Fire();
            fire.setLevel(currGiftCount);
            fire.setTerminal_type(3);
            sendModel.getMsg().setFire(fire);
        }

        // Unlike canSend, this level comes from coin spend alone, without the VIP type.
        final long level = LevelUtils.userLevelOf(UserUtils.getUserInfo().getData().getFinance().getCoinSpendTotal()).getLevel();

        sendModel.getMsg().setLevel(level);

        //私聊
        if (to != null && to.getId() > 0 && !StringUtils.isEmpty(to.getNickName())) {
            to.setPrivate(isPrivateChat);
            sendModel.getMsg().setTo(to);
            if (isPrivateChat) {
                // Only a private chat addresses the model to the target's user id.
                sendModel.setUserId(to.getId());
            }
        }
        sendModel.getMsg().setVoice(null);

        // A chat frame id of 0 or less means none is attached.
        int chatFrameId = UserUtils.getUserInfo().getData().getChatFrame();
        if (chatFrameId > 0) {
            sendModel.getMsg().setChatFrame(chatFrameId);
        }
        return sendModel;
    }


    /**
     * Serializes the model into a SEND_MESSAGE command; in private chat it also feeds a synthetic
     * received message, built from the sender's own profile, into the live message parser so the
     * sender sees the whisper. Any exception in this block is printed and skips the rest of it,
     * but the free-gift step below still runs.
     */
    private static void dispatchSendModel(Message.SendModel sendModel, boolean isPrivateChat, long roomId) {
        // 发送消息
        try {
            final To to = sendModel.getMsg().getTo();
            if (to != null) {
                // The guard flag is set from the cached guard list before serializing, so it
                // appears in the sent JSON.
                to.setIsGuard(AudienceUtils.isGuardUser(to.getId(), LiveCommonData.getGuardListResult()));
            }
            final String msg = JSONUtils.toJson(sendModel);
            //发送
            CommandCenter.getInstance().execute(new Command(CommandID.SEND_MESSAGE, msg));

            //刷新消息
            if (isPrivateChat) {
                final UserInfoResult userInfoResult = UserUtils.getUserInfo();
                Message.ReceiveModel receiveModel = new Message.ReceiveModel();
                From from = new From();
                from.setNickName(userInfoResult.getData().getNickName());
                from.setId(userInfoResult.getData().getId());
                from.setVipType(userInfoResult.getData().getVipType());
                from.setType(userInfoResult.getData().getPrivType().getValue());
                from.setCuteNum(userInfoResult.getData().getCuteNum());
                from.setIsGuard(AudienceUtils.isGuardUser(userInfoResult.getData().getId(), LiveCommonData.getGuardListResult()));
                receiveModel.setFrom(from);
                receiveModel.getFrom().setSpendCoin(userInfoResult.getData().getFinance().getCoinSpendTotal());
                receiveModel.setTo(to);
                receiveModel.setContent(sendModel.getMsg().getContent());
                receiveModel.setRoomId(roomId);
                receiveModel.setLevel(sendModel.getMsg().getLevel());
                // The model is turned into JSON text and parsed back because the parser takes a
                // JSONObject.
                LiveMessageParseUtils.dispatchLiveMessage(new JSONObject(JSONUtils.toJson(receiveModel)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //聊天送免费礼物
        if (!FreeGiftDialog.isSpeak) {
            //聊天记录 直播间+1
            final String accessToken = UserUtils.getAccessToken();
            if (!StringUtils.isEmpty(accessToken)) {
                LiveAPI.recordSpeakTimes(accessToken).enqueue(new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_LIVE_FREE_GIFT_INFO,
                                accessToken));
                    }

                    @Override
                    public void onRequestFailure(BaseResult result) {
                    }
                });
            }
        }
    }

    /**
     * Sends {"action":"watch.start"} or {"action":"watch.end"}; payload stays null only if put
     * throws, and then nothing is sent.
     */
    public static void sendWatchState(boolean start) {
        String payload = null;
        JSONObject jsonObject = new JSONObject();

        try {
            if (start) {
                jsonObject.put("action", "watch.start");
                payload = jsonObject.toString();

            } else {
                jsonObject.put("action", "watch.end");
                payload = jsonObject.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!StringUtils.isEmpty(payload)) {
            CommandCenter.getInstance().execute(new Command(CommandID.SEND_MESSAGE, payload));
        }
    }
}
