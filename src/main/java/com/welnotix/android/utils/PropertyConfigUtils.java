/*
 * Reads feature switches from the cached server properties map. The rich list entry is parsed on
 * demand, and its URL and title are kept in static fields that the getters reload while they are
 * empty.
 */
package com.welnotix.android.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welnotix.android.R;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public final class PropertyConfigUtils {

    /**
     * Empty until loadRichListConfig parses the config; richListUrl becomes null if the JSON has
     * no url key.
     */
    private static String richListUrl = "";
    private static String richListTitle = "";

    /**
     * True only when "game_center_real-name_auth" is exactly "true" and the item reports real-name
     * auth; a missing map, item or property gives false.
     */
    public static boolean isRealNameAuthPassed(GameUtils.GameItemInfo info) {
        Map<String, String> mPropertyConfgListMap = Cache.getPropertiesList();
        if (mPropertyConfgListMap != null) {
            if (info != null) {
                String realnameAuthFlag = mPropertyConfgListMap.get("game_center_real-name_auth");
                if (realnameAuthFlag != null) {
                    if ("true".equals(realnameAuthFlag) && info.isRealNameAuth()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * @return 是否展示富豪排行榜入口
     */
    public static boolean loadRichListConfig(Context context) {
        // "rich_list" holds a JSON object; {"switch":"1","title":""} stores a null url, takes the
        // title from my_rich_list and returns true. Another switch value, a missing property or a
        // parse failure returns false.
        Map<String, String> mPropertyConfgListMap = Cache.getPropertiesList();
        if (mPropertyConfgListMap != null) {
            String value = mPropertyConfgListMap.get("rich_list");
            if (!StringUtils.isEmpty(value)) {
                try {
                    Type type = new TypeToken<HashMap<String, String>>() {
                    }.getType();
                    Gson gson = new GsonBuilder().create();
                    HashMap<String, String> map = gson.fromJson(value, type);
                    String switchRichList = map.get("switch");
                    richListUrl = map.get("url");
                    richListTitle = map.get("title");
                    if (StringUtils.isEmpty(richListTitle)) {
                        richListTitle = context.getResources().getString(R.string.my_rich_list);
                    }
                    return !StringUtils.isEmpty(switchRichList) && StringUtils.equals(switchRichList, "1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return false;
    }

    public static String getRichListUrl(Context context) {

        // If the config has no url, every call parses the property again.
        if (StringUtils.isEmpty(richListUrl))
            loadRichListConfig(context);
        return richListUrl;
    }

    public static String getRichListTitle(Context context) {
        // The title stays empty only until a load reaches the title step, after which the string
        // resource fills any blank title.
        if (richListTitle.equals("")) {
            loadRichListConfig(context);
        }
        return richListTitle;
    }

}
