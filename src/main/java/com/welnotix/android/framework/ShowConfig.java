package com.welnotix.android.framework;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;

import java.io.File;

/**
 * The app's run-time settings: which server it talks to (server type 0 test, 1 formal, 2 custom
 * host, 3 grey, 4 develop, the same numbers as APIConfig's environment), the clock offset to the
 * server, the socket addresses, the directories it keeps files in, the image sizes it asks for and
 * the user's settings kept in Preferences. init(Context) runs at start (Application) and restores
 * the last server choice.
 */
public final class ShowConfig {

    /** Preference keys written by LauncherController when the server is chosen. */
    private static final String KEY_SERVER_TYPE = "last_connect_server_type_key";
    private static final String KEY_SERVER_API_HOST = "last_connect_server_api_host";

    private static Context context;

    private static int serverType = 1;

    private static String serverApiHost = "";

    private static String serverImHost = "";

    private static long serverTimeOffset = 0;

    private static boolean largeScreen = false;

    /**
     * The live-room socket server, found from the server's properties; "" until then.
     */
    public static String socketServerUrl = "";

    /**
     * Gift effects draw into a TextureView.
     */
    public static boolean useTextureView = true;

    private ShowConfig() {
    }

    /**
     * Keeps the context and restores the last chosen server (the build's environment and API host
     * when none was chosen) into APIConfig.
     */
    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        serverApiHost = Preferences.getStringPref(KEY_SERVER_API_HOST, EnvironmentUtils.Config.getApiHost());
        APIConfig.setApiHost(serverApiHost);
        setServerType(Preferences.getIntPref(KEY_SERVER_TYPE, EnvironmentUtils.Config.getEnvironment()));
    }

    /**
     * Forgets the run-time state kept for this process (socket address, clock offset).
     */
    public static void release() {
        socketServerUrl = "";
        serverTimeOffset = 0;
    }

    // ------------------------------------------------------------------ server

    public static void setServerType(int type) {
        serverType = type;
        APIConfig.setEnvironment(type);
    }

    public static int getServerType() {
        return serverType;
    }

    /**
     * 1 when running against the formal server.
     */
    public static int getServerMode() {
        return serverType;
    }

    /**
     * The host used with server type 2 (custom), e.g. "http://127.0.0.1:8080".
     */
    public static void setServerApiHost(String host) {
        serverApiHost = host;
        APIConfig.setApiHost(host);
    }

    public static String getServerApiHost() {
        return serverApiHost;
    }

    /**
     * The IM socket server used with server type 2 where it listens apart from the API host, e.g.
     * "http://127.0.0.1:8081"; empty, the API host.
     */
    public static void setServerImHost(String host) {
        serverImHost = host;
    }

    public static void setSocketServerUrl(String url) {
        socketServerUrl = url;
    }

    /**
     * The IM socket.io server of the current server type; with a custom host, the custom IM host
     * or else that host.
     */
    public static String getImSocketUrl() {
        switch (serverType) {
            case 2:
                return TextUtils.isEmpty(serverImHost) ? serverApiHost : serverImHost;
            case 1:
                return "https://im.streamhost.example";
            case 3:
                return "https://grey-im.streamhost.example";
            case 4:
                return "https://dev-im.streamhost.example";
            default:
                return "https://test-im.streamhost.example";
        }
    }

    public static String getImServerAddress() {
        return getImSocketUrl();
    }

    /**
     * The emotion package, served beside the API.
     */
    public static String getEmotionUrl() {
        return APIConfig.getApiHost() + "/resource/emotion.zip";
    }

    /**
     * Local time minus server time, in milliseconds.
     */
    public static void setServerTimeOffset(long offset) {
        serverTimeOffset = offset;
    }

    public static long getServerTimeOffset() {
        return serverTimeOffset;
    }

    /**
     * The server's clock now, in milliseconds.
     */
    public static long getServerTime() {
        return System.currentTimeMillis() - serverTimeOffset;
    }

    // ------------------------------------------------------------------ directories

    private static File dir(File parent, String name) {
        File dir = new File(parent, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static File filesRoot() {
        File root = null;
        if (EnvironmentUtils.Storage.isExternalAvailable()) {
            root = context.getExternalFilesDir(null);
        }
        return root != null ? root : context.getFilesDir();
    }

    private static File cacheRoot() {
        return context.getCacheDir();
    }

    /**
     * Where caches were kept on the SD card by earlier versions.
     */
    public static String getSdcardCacheDirPath() {
        return new File(Environment.getExternalStorageDirectory(), EnvironmentUtils.getPackageName() + File.separator + "cache").getAbsolutePath();
    }

    public static String getStorageDir() {
        return filesRoot().getAbsolutePath();
    }

    public static String getDataDirPath() {
        return dir(context.getFilesDir(), "data").getAbsolutePath();
    }

    public static String getTempDir() {
        return dir(cacheRoot(), "temp").getAbsolutePath();
    }

    public static String getImageCacheDir() {
        return dir(cacheRoot(), "images").getAbsolutePath();
    }

    public static String getImageDir() {
        return dir(filesRoot(), "images").getAbsolutePath();
    }

    public static String getGifCacheDir() {
        return dir(cacheRoot(), "gif").getAbsolutePath();
    }

    public static String getGiftImageCachePath() {
        return dir(cacheRoot(), "gift").getAbsolutePath();
    }

    public static String getSwfCacheDir() {
        return dir(filesRoot(), "swf").getAbsolutePath();
    }

    public static String getSwfCachePath() {
        return getSwfCacheDir();
    }

    public static String getSwfDirectory() {
        return getSwfCacheDir();
    }

    public static String getEmotionDir() {
        return dir(filesRoot(), "emotion").getAbsolutePath();
    }

    public static String getSoundEffectDir() {
        return dir(filesRoot(), "sound").getAbsolutePath();
    }

    public static String getAudioCacheDir() {
        return dir(cacheRoot(), "audio").getAbsolutePath();
    }

    public static String getAudioCachePath() {
        return getAudioCacheDir();
    }

    public static String getRingDownloadPath() {
        return dir(filesRoot(), "ring").getAbsolutePath();
    }

    /**
     * The frames of the QMeng device animation.
     */
    public static String getQMengFrameDir() {
        return dir(filesRoot(), "qmeng").getAbsolutePath();
    }

    /**
     * The public pictures folder, where saved pictures go.
     */
    public static String getPictureDir() {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return dir(pictures, EnvironmentUtils.getPackageName()).getAbsolutePath();
    }

    /**
     * getPictureDir() with a trailing separator, for appending a file name.
     */
    public static String getSavePath() {
        return getPictureDir() + File.separator;
    }

    // ------------------------------------------------------------------ sizes

    public static void setLargeScreen(boolean large) {
        largeScreen = large;
    }

    public static boolean isLargeScreen() {
        return largeScreen;
    }

    public static int getScreenWidth() {
        return DisplayUtils.getScreenWidth();
    }

    public static int getScreenHeight() {
        return DisplayUtils.getScreenHeight();
    }

    /**
     * List images fill half the screen's width (a third on large screens), square.
     */
    public static int getImageWidth() {
        return getScreenWidth() / (largeScreen ? 3 : 2);
    }

    public static int getImageHeight() {
        return getImageWidth();
    }

    public static int getImageMaxWidth() {
        return getScreenWidth();
    }

    public static int getImageMaxHeight() {
        return getScreenHeight();
    }

    public static int getImageCacheWidth() {
        return getImageWidth();
    }

    public static int getImageCacheHeight() {
        return getImageHeight();
    }

    public static int getAvatarWidth() {
        return DisplayUtils.dpToPx(80);
    }

    public static int getAvatarHeight() {
        return getAvatarWidth();
    }

    public static int getCoverImageWidth() {
        return getImageWidth();
    }

    public static int getCoverImageHeight() {
        return getImageHeight();
    }

    public static int getCoverImageSize() {
        return getCoverImageWidth();
    }

    /**
     * A room cover spans the screen's width at 4:3.
     */
    public static int getRoomCoverWidth() {
        return getScreenWidth();
    }

    public static int getRoomCoverHeight() {
        return getRoomCoverWidth() * 3 / 4;
    }

    // ------------------------------------------------------------------ user settings

    public static boolean isTagViewVisible() {
        return Preferences.getBooleanPref("tag_view_visibility_state", true);
    }

    public static boolean isTagEntryEnabled() {
        return isTagViewVisible();
    }

    public static boolean isRecommHiding() {
        return Preferences.getBooleanPref("recomm_star_visibility_state", false);
    }

    public static boolean isRecommendCheckBoxChecked() {
        return isRecommHiding();
    }

    public static boolean isNobodyAddFriend() {
        return Preferences.getBooleanPref("set_nobody_add_friend", false);
    }

    public static boolean getFriendApplyNotify() {
        return Preferences.getBooleanPref("friend_apply_notify", true);
    }

    public static boolean isFriendApplyNotifyEnabled() {
        return getFriendApplyNotify();
    }

    public static boolean getFriendMessageNotify() {
        return Preferences.getBooleanPref("friend_message_notify", true);
    }

    /**
     * Friend messages add to the unread count while their notification is on.
     */
    public static boolean shouldCountUnread() {
        return getFriendMessageNotify();
    }

    public static boolean getNewMessageVibrate() {
        return Preferences.getBooleanPref("new_message_vibrate", true);
    }

    public static boolean isVibrateEnabled() {
        return getNewMessageVibrate();
    }

    public static boolean getNewMessageNoticeVoice() {
        return Preferences.getBooleanPref("new_message_notice_voice", true);
    }

    public static boolean isSoundEnabled() {
        return getNewMessageNoticeVoice();
    }

    public static boolean getNewMessageSystemNotify() {
        return Preferences.getBooleanPref("new_message_system_notify", true);
    }

    public static boolean isNotifyEnabled() {
        return getNewMessageSystemNotify();
    }

    /**
     * Gifts are sent without the room marquee when the user unticked "send_gift_marquee".
     */
    public static boolean isGiftSilentMode() {
        return !Preferences.getBooleanPref("send_gift_marquee", true);
    }
}
