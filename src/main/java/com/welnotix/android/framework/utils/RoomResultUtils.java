/*
 * Caches room-list results by list type, reads them back, and lazily parses a tag-configuration
 * map from the cached properties. cacheRoomList picks how to store by type: ALL with a plain put,
 * a fixed group of ranking and recommendation types with a one-day expiry, and any other type not
 * at all. getCachedRoomList and getRoomListCacheTime look entries up under the same type
 * identifier. The parsed tag map is kept in a static field once parsing succeeds.
 */
package com.welnotix.android.framework.utils;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.welnotix.android.cloudapi.data.TagConfig;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.modules.rank.RoomListType;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class RoomResultUtils
{
    public static void cacheRoomList(RoomListType roomListType, RoomListResult roomListResult)
    {
        // A null type has no identifier to use as a key, so nothing is stored.
        if(roomListType == null)
        {
            return;
        }

        switch(roomListType)
        {
            case ALL:
            {
                Cache.put(roomListType.getIdentifier(), roomListResult);
            }
            break;
            // these lists are cached for one day
            case RECOMMEND:
            case NEW:
            case LATEST:
            case ALL_RANK_STAR:
            case SUPER_STAR:
            case GIANT_STAR:
            case BRIGHT_STAR:
            case RED_STAR:
            case MOBILE_STAR:
            case FAST_FAV_STAR_SORT:
            case MIX:
            {
                // 86400000 ms is 24 × 60 × 60 × 1000.
                Cache.putWithExpiry(roomListType.getIdentifier(), roomListResult, 86400000L);
            }
            break;
            default:
                break;
        }
    }

    public static RoomListResult getCachedRoomList(RoomListType roomListType)
    {
        Object obj = Cache.get(roomListType.getIdentifier());
        // A missing entry and one of another class both read as null.
        if(obj != null && obj instanceof RoomListResult)
        {
            return (RoomListResult)obj;
        }

        return null;
    }

    public static long getRoomListCacheTime(RoomListType roomListType)
    {
        return Cache.getExpiry(roomListType.getIdentifier());
    }

    private static HashMap<String, TagConfig> tagConfigs;

    /**
     * Synchronized so that concurrent first calls parse only once; if the properties are missing,
     * the value is empty, or the JSON fails to parse, the field stays null and the next call tries
     * again.
     */
    public synchronized static HashMap<String, TagConfig> getTagConfigs()
    {
        if(tagConfigs == null)
        {
            Map configMap = Cache.getPropertiesList();
            if(configMap != null)
            {
                String tagConfigsStr = (String)configMap.get("tag_config");
                if(!StringUtils.isNullOrEmpty(tagConfigsStr))
                {
                    try
                    {
                        Type type = new TypeToken<HashMap<String, TagConfig>>()
                        {
                        }.getType();
                        tagConfigs = new GsonBuilder().create().fromJson(tagConfigsStr, type);
                    }
                    catch(Exception ex)
                    {
                    }
                }
            }
        }
        return tagConfigs;
    }
}
