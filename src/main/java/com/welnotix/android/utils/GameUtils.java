package com.welnotix.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.welnotix.android.adapter.GameGridListAdapter;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.DownloadManager;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.util.UrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game center, configured by the server's properties: "game_switch" turns it off with "0"
 * or "false", "game_list" is the JSON array of games and "game_config" a JSON object with the
 * game behind the live room's quick entry. Games the user has not seen in the game center yet
 * count as new.
 */
public class GameUtils {

    public static final String PROPERTY_GAME_SWITCH = "game_switch";
    public static final String PROPERTY_GAME_LIST = "game_list";
    public static final String PROPERTY_GAME_CONFIG = "game_config";

    /**
     * One game of the game center.
     */
    public static class GameItemInfo {

        @SerializedName("id")
        private long id;

        @SerializedName("game_id")
        private int gameId;

        @SerializedName("name")
        private String name;

        @SerializedName("pic_url")
        private String picUrl;

        @SerializedName("small_pic_url")
        private String smallPicUrl;

        @SerializedName("apk_url")
        private String apkUrl;

        /** "1" when the game opens full screen (in BannerActivity). */
        @SerializedName("full_screen")
        private String fullScreen;

        @SerializedName("real_name_auth")
        private boolean realNameAuth;

        private transient String tag;

        private transient int playerCount;

        private transient GameGridListAdapter.ViewHolder viewHolder;

        public GameItemInfo() {
        }

        /**
         * A game opened from a link rather than from the game list (GameGridListActivity).
         */
        public GameItemInfo(int gameId, String name, String picUrl, String apkUrl, String fullScreen) {
            this.gameId = gameId;
            this.name = name;
            this.picUrl = picUrl;
            this.apkUrl = apkUrl;
            this.fullScreen = fullScreen;
        }

        public long getId() {
            return id;
        }

        public int getGameId() {
            return gameId;
        }

        public String getName() {
            return name;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public String getSmallPicUrl() {
            return smallPicUrl;
        }

        public String getApkUrl() {
            return apkUrl;
        }

        public void setApkUrl(String apkUrl) {
            this.apkUrl = apkUrl;
        }

        public String getFullScreen() {
            return fullScreen;
        }

        /**
         * The game needs the user's real-name authentication.
         */
        public boolean isRealNameAuth() {
            return realNameAuth;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public int getPlayerCount() {
            return playerCount;
        }

        public void setPlayerCount(int playerCount) {
            this.playerCount = playerCount;
        }

        public GameGridListAdapter.ViewHolder getViewHolder() {
            return viewHolder;
        }

        public void setViewHolder(GameGridListAdapter.ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }
    }

    /**
     * Game settings of the live room.
     */
    public static class GameConfigModel {

        /** The game of the quick entry in the live room; 0 for none. */
        @SerializedName("faster_game_id")
        private int fasterGameId;

        public int getFasterGameId() {
            return fasterGameId;
        }
    }

    private static Map<String, String> properties() {
        return Cache.getPropertiesList();
    }

    public static boolean isGameEnabled() {
        Map<String, String> map = properties();
        String value = map != null ? map.get(PROPERTY_GAME_SWITCH) : null;
        return !"0".equals(value) && !"false".equalsIgnoreCase(value);
    }

    /**
     * The games of the game center, in the server's order; empty when none are configured.
     */
    public static List<GameItemInfo> getGameItemInfoList(Context context) {
        Map<String, String> map = properties();
        String json = map != null ? map.get(PROPERTY_GAME_LIST) : null;
        List<GameItemInfo> games = null;
        if (!StringUtils.isEmpty(json)) {
            try {
                games = JSONUtils.getGson().fromJson(json, new TypeToken<List<GameItemInfo>>() {
                }.getType());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return games != null ? games : new ArrayList<GameItemInfo>();
    }

    public static GameItemInfo getGameById(Context context, int gameId) {
        for (GameItemInfo game : getGameItemInfoList(context)) {
            if (game.getGameId() == gameId) {
                return game;
            }
        }
        return null;
    }

    public static GameConfigModel getGameConfig() {
        Map<String, String> map = properties();
        String json = map != null ? map.get(PROPERTY_GAME_CONFIG) : null;
        return StringUtils.isEmpty(json) ? null : JSONUtils.fromJson(json, GameConfigModel.class);
    }

    /**
     * Marks the games now configured as seen.
     */
    public static void init() {
        List<String> names = new ArrayList<String>();
        for (GameItemInfo game : getGameItemInfoList(null)) {
            names.add(game.getName());
        }
        Cache.setGameNameList(names);
    }

    /**
     * Some configured game has not been seen in the game center yet.
     */
    public static boolean hasNewGames() {
        List<String> seen = Cache.getGameNameList();
        for (GameItemInfo game : getGameItemInfoList(null)) {
            if (seen == null || !seen.contains(game.getName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Starts downloading the game's apk into the app's "apk" folder. The answer maps both the
     * download's address and its temporary file to the game, as the download notifications
     * (DOWNLOAD_PROGRESS, DOWNLOAD_COMPLETED) name them.
     */
    public static Map<String, GameItemInfo> downloadGame(GameItemInfo game) {
        Map<String, GameItemInfo> savePaths = new HashMap<String, GameItemInfo>();
        String url = game.getApkUrl();
        if (StringUtils.isEmpty(url)) {
            return savePaths;
        }
        File dir = new File(ShowConfig.getStorageDir(), "apk");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String savePath = new File(dir, UrlUtils.getFileName(url)).getAbsolutePath();
        savePaths.put(url, game);
        savePaths.put(savePath + ".tmp", game);
        DownloadManager.getInstance().download(url, savePath, "apk");
        return savePaths;
    }
}
