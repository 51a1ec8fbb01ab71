/*
 * Live-show helpers: copying an avatar URL from the cached audience list onto a chat user, gating
 * the start of a mobile broadcast behind device, clock, login and server checks, picking a random
 * live room from the cached room list, and keeping sound-effect files on disk. The sound-effect
 * helpers share soundEffectFileNames, which fixes four effect ids and their file names, and the
 * lazily parsed soundEffectInfo. getSoundEffectPath only downloads a missing file once
 * soundEffectInfo is set, and only preloadSoundEffects triggers that parse. So preloadSoundEffects
 * must have run before missing files can be fetched.
 */
package com.welnotix.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.welnotix.android.R;
import com.welnotix.android.activity.EditLoveGroupActivity;
import com.welnotix.android.activity.mobile.show.ApplyStarActivity;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.cloudapi.LoveGroupApi;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.data.Audience;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.result.ApplyStatusResult;
import com.welnotix.android.cloudapi.result.AudienceListResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.StarLoveGroupResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.modules.rank.RoomListType;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DownloadManager;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.RoomResultUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.FileUtils;
import com.welnotix.android.sdk.lib.util.SDKVersionUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.dialog.StarOpenGroupTipDlg;
import com.welnotix.android.widget.live.BindEmailDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LiveUtils {
    /**
     * 使用观众列表里的头像数据设置用户头像
     */
    public static void applyAudiencePics(final ChatUserInfo userInfo) {
        // Does nothing when no audience list is cached or it has no users. The loop does not stop
        // at a match, so if an id appears twice the last entry's picture wins; a user not in the
        // list keeps their picture.
        final AudienceListResult audienceResult = LiveCommonData.getAudienceListResult();
        if (audienceResult != null) {
            List<Audience.User> audienceList = audienceResult.getData().getUsers();
            if (audienceList != null) {
                for (final Audience.User user : audienceList) {
                    if (user.getId() == userInfo.getId()) {
                        userInfo.setUserPic(user.getPicUrl());
                    }
                }
            }
        }
    }

    /**
     * 开始直播需要验证
     */
    public static void startLiveWithCheck(final Context context) {
        // The checks run in a fixed order, and the first that fails shows its prompt and ends the
        // call: OS version below JELLY_BEAN_MR2, then the clock past a fixed cutoff, then login,
        // and only then the apply-status request.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StandardPromptDialog prompt = new StandardPromptDialog(context, null);
            prompt.setBuyingPrompt(context.getString(R.string.mobile_show_os_unsupport));
            prompt.setSureButtonText(context.getString(R.string.just_know_about_text));
            prompt.show();
        } else if(System.currentTimeMillis() > 1524499200000l) {

            StandardPromptDialog prompt = new StandardPromptDialog(context, null);
            prompt.setBuyingPrompt("很抱歉，美颜功能已无法正常使用，请下载最新版本。");
            prompt.setSureButtonText(context.getString(R.string.just_know_about_text));
            prompt.show();
        } else if(!UserUtils.isLoggedIn()) {
            AppUtils.startLoginActivity(context);
        } else {
            PromptUtils.showLoading(context, R.string.requesting);
            // Runs asynchronously; both callbacks dismiss the loading prompt shown above before
            // anything else is shown.
            UserSystemAPI.getApplyStatus(UserUtils.getAccessToken()).enqueue(new RequestCallback() {
                @Override
                public void onRequestFailure(BaseResult result) {
                    PromptUtils.dismissLoading();
                    PromptUtils.showToast(R.string.internet_error);
                }

                @Override
                public void onRequestSuccess(BaseResult result) {
                    ApplyStatusResult applyStatusResult = (ApplyStatusResult) result;
                    PromptUtils.dismissLoading();
                    int status = applyStatusResult.getData().getStatus();
                    final String email = applyStatusResult.getData().getEmail();
                    // Status 2 leads toward the live screen but requires a bound email first,
                    // status 3 shows the mobile_show_appling prompt, and any other value offers
                    // the apply dialog.
                    if (status == 2) {
                        if (!StringUtils.isEmpty(email)) {
                            // The love-group info decides whether an explanatory dialog comes
                            // before the live screen; a failed request skips the dialog and opens
                            // the live screen directly.
                            LoveGroupApi.getLoveGroupInfo(new RequestCallback() {
                                @Override
                                public void onRequestFailure(BaseResult result) {
                                    // The same launch sequence appears in three places in this
                                    // method (here on failure, for an active group, and in the
                                    // dialog's enter button), so any change to how the live screen
                                    // starts must be made in all three. The cast to Activity
                                    // requires context to be an Activity, or a ClassCastException
                                    // is thrown.
                                    Intent intent = new Intent(context, MobileLiveActivity.class);
                                    intent.putExtra("INTENT_KEY_LIVE_SHOW_MODE", true);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("room_id", UserUtils.getUserId());
                                    context.startActivity(intent);
                                    ((Activity) context).overridePendingTransition(R.anim.v5_dialog_enter, 0);
                                    MobclickAgent.onEvent(context, "\u8fdb\u884c\u624b\u673a\u76f4\u64ad",
                                            "\u5f00\u59cb\u76f4\u64ad");
                                    if (!UserUtils.isStar()) {
                                        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
                                    }
                                }

                                @Override
                                public void onRequestSuccess(BaseResult result) {
                                    StarLoveGroupResult starLoveGroupResult = (StarLoveGroupResult) result;
                                    // State and name/description are saved only on a success code,
                                    // but isLoveGroupActive is checked either way, so a
                                    // non-success reply is judged by whatever that call reports at
                                    // that moment.
                                    if (starLoveGroupResult.getCode() == ResultCode.SUCCESS.getCode()) {
                                        LoveGroupApi.saveLoveGroupState(starLoveGroupResult.getStatus());
                                        LoveGroupApi.saveLoveGroupInfo(starLoveGroupResult.getGroupName(), starLoveGroupResult.getGroupDesc());
                                    }
                                    if (LoveGroupApi.isLoveGroupActive()) {
                                        Intent intent = new Intent(context, MobileLiveActivity.class);
                                        intent.putExtra("INTENT_KEY_LIVE_SHOW_MODE", true);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("room_id", UserUtils.getUserId());
                                        context.startActivity(intent);
                                        ((Activity) context).overridePendingTransition(R.anim.v5_dialog_enter, 0);
                                        MobclickAgent.onEvent(context, "\u8fdb\u884c\u624b\u673a\u76f4\u64ad",
                                                "\u5f00\u59cb\u76f4\u64ad");
                                        if (!UserUtils.isStar()) {
                                            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
                                        }
                                    } else {
                                        // With no active group, the user chooses between entering
                                        // the room anyway and opening EditLoveGroupActivity with
                                        // an empty LOVE_GROUP_NAME; touches outside the dialog do
                                        // not dismiss it.
                                        StarOpenGroupTipDlg starOpenGroupTipDlg = new StarOpenGroupTipDlg(context);
                                        starOpenGroupTipDlg.setEnterRoomListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(context, MobileLiveActivity.class);
                                                intent.putExtra("INTENT_KEY_LIVE_SHOW_MODE", true);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.putExtra("room_id", UserUtils.getUserId());
                                                context.startActivity(intent);
                                                ((Activity) context).overridePendingTransition(R.anim.v5_dialog_enter, 0);
                                                MobclickAgent.onEvent(context, "\u8fdb\u884c\u624b\u673a\u76f4\u64ad",
                                                        "\u5f00\u59cb\u76f4\u64ad");
                                                if (!UserUtils.isStar()) {
                                                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_USER_INFO));
                                                }
                                            }
                                        });
                                        starOpenGroupTipDlg.setApplyGroupListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(context, EditLoveGroupActivity.class);
                                                intent.putExtra("LOVE_GROUP_NAME", "");
                                                context.startActivity(intent);
                                            }
                                        });
                                        starOpenGroupTipDlg.setCanceledOnTouchOutside(false);
                                        starOpenGroupTipDlg.show();
                                    }
                                }
                            });
                        } else {
                            BindEmailDialog bindEmailDialog = new BindEmailDialog(context);
                            bindEmailDialog.show();
                        }
                    } else if (status == 3) {
                        StandardPromptDialog prompt = new StandardPromptDialog(context, null);
                        prompt.setBuyingPrompt(context.getString(R.string.mobile_show_appling));
                        prompt.setSureButtonText(context.getString(R.string.just_know_about_text));
                        prompt.show();
                    } else {
                        StandardDialog dialog = new StandardDialog(context);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setMainContentText(R.string.dialog_hint_title);
                        dialog.setViceContentText(R.string.mobile_show_apply_dialog_sub_title);
                        dialog.setConfirmText(R.string.certification);
                        dialog.setCancelText(R.string.not_now);
                        dialog.setConfirmClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The confirm button re-checks SDK support before opening
                                // ApplyStarActivity. It passes the email from the status reply,
                                // which this branch never checks and may be empty.
                                if (!SDKVersionUtils.isVersionSupported()) {
                                    PromptUtils.showToast(R.string.sys_version_invalid);
                                } else {
                                    Intent intent = new Intent(context, ApplyStarActivity.class);
                                    intent.putExtra("INTENT_KEY_EMAIL", email);
                                    context.startActivity(intent);
                                    MobclickAgent.onEvent(context, "\u7533\u8bf7\u624b\u673a\u5f00\u64ad", UmengConfig.AnchorModeType.APPLY_BEGIN.getLabel());
                                }
                            }
                        });
                        dialog.show();
                    }
                }
            });
        }
    }

    /**
     * count is the attempt number. Each call picks one room uniformly from the cached ALL list
     * and, if that room is null or not live, recurses while count < 3. Starting from 0, that is at
     * most four independent picks (0, 1, 2, 3), which may land on the same room again, before null
     * is returned. A missing or empty cached list returns null at once.
     */
    public static RoomListResult.Data pickRandomLiveRoom(int count) {
        RoomListResult roomListResult = RoomResultUtils.getCachedRoomList(RoomListType.ALL);
        if (roomListResult != null && roomListResult.getDataList().size() > 0) {
            // size holds the last index, so nextInt(size + 1) spans every index, and a one-room
            // list (size 0) is taken directly. For example, five rooms give size 4, and nextInt(5)
            // yields 0 to 4.
            int size = roomListResult.getDataList().size() - 1;
            RoomListResult.Data data;
            if (size == 0) {
                data = roomListResult.getDataList().get(0);
            } else {
                Random random = new Random();
                data = roomListResult.getDataList().get(random.nextInt(size + 1));
            }
            if (data != null && data.getIsLive()) {
                return data;
            } else {
                if (count < 3) return pickRandomLiveRoom(count + 1);
            }
        }
        return null;
    }

    /**
     * Parsed sound-effect config, set by getSoundEffectInfo and reused afterwards. It stays null
     * while the config is absent or unparsable, so the parse is retried on later calls.
     */
    private static SoundEffectInfo soundEffectInfo;

    /**
     * Maps effect id to file name. The same name is used for the local file under
     * ShowConfig.getSoundEffectDir() and appended to the download URL; for example,
     * sound_effect_02 gives <dir>/sound_effect_applause.wav and
     * <download_url>/sound_effect_applause.wav.
     */
    private static HashMap<String, String> soundEffectFileNames = new HashMap<>();

    static {
        soundEffectFileNames.put("sound_effect_01", "sound_effect_laugh.wav");
        soundEffectFileNames.put("sound_effect_02", "sound_effect_applause.wav");
        soundEffectFileNames.put("sound_effect_03", "sound_effect_kiss.wav");
        soundEffectFileNames.put("sound_effect_04", "sound_effect_bird.wav");
    }

    /**
     * Does nothing without a config. Otherwise, on a new thread, it compares the config version
     * with the one saved under sound_effect_version. A higher config version downloads every
     * mapped file again and saves the new version, while an equal or lower one only fetches files
     * missing locally. HashMap iteration means files are processed in no fixed order.
     */
    public static void preloadSoundEffects() {
        // Calling this before the thread starts also sets soundEffectInfo, which the
        // getSoundEffectPath calls inside the thread need in order to start a download.
        final SoundEffectInfo effectInfo = getSoundEffectInfo();
        if (effectInfo != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PreferenceUtils preferenceUtils = PreferenceUtils.getInstance();
                    long localVersion = preferenceUtils.getLong("sound_effect_version");
                    long newVersion = effectInfo.getVersion();
                    for (Map.Entry<String, String> entry : soundEffectFileNames.entrySet()) {
                        String key = entry.getKey();
                        String value = entry.getValue();
                        String url = effectInfo.getDownloadUrl() + "/" + value;
                        // For example, saved version 3 and config version 4 download all four
                        // files, while both at 4 take the else branch for each file.
                        if (newVersion > localVersion) {
                            String path = ShowConfig.getSoundEffectDir() + File.separator + value;
                            DownloadManager.getInstance().download(url, path, effectInfo);
                            preferenceUtils.putLong("sound_effect_version", newVersion);
                        } else {
                            //版本未变时确保本地文件存在，缺失则下载
                            getSoundEffectPath(key);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Returns "" for an id not in soundEffectFileNames. For a known id it returns the full path
     * whether or not the file exists yet; a missing file starts a download only if soundEffectInfo
     * has been parsed.
     */
    public static String getSoundEffectPath(String effectId) {
        String ret = "";
        String name = soundEffectFileNames.get(effectId);
        if (!TextUtils.isEmpty(name)) {
            ret = ShowConfig.getSoundEffectDir() + File.separator + name;
            if (!FileUtils.exists(ret) && soundEffectInfo != null) {
                String url = soundEffectInfo.getDownloadUrl() + "/" + name;
                DownloadManager.getInstance().download(url, ret, soundEffectInfo);
            }
        }

        return ret;
    }

    /**
     * Reads the JSON under effect_sound_config from Cache.getPropertiesList(), parses it with Gson
     * into SoundEffectInfo and caches the result in soundEffectInfo. A null property map or an
     * empty value returns null. A parse exception is printed and null is returned, leaving the
     * next call to try again.
     */
    private static SoundEffectInfo getSoundEffectInfo() {
        if (soundEffectInfo != null) return soundEffectInfo;
        Map<String, String> propertyMap = Cache.getPropertiesList();
        if (propertyMap == null) return null;
        String json = propertyMap.get("effect_sound_config");
        if (!StringUtils.isEmpty(json)) {
            try {
                Type type = new TypeToken<SoundEffectInfo>() {
                }.getType();
                soundEffectInfo = new GsonBuilder().create().fromJson(json, type);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        return soundEffectInfo;
    }

    /**
     * Gson target for the effect_sound_config JSON. It holds a version compared against the saved
     * one and the base URL that file names are appended to, and it is passed to
     * DownloadManager.download with each request.
     */
    public static class SoundEffectInfo implements Serializable {
        @SerializedName("version")
        private long version;

        @SerializedName("download_url")
        private String downloadUrl;

        public long getVersion() {
            return version;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

    }
}
