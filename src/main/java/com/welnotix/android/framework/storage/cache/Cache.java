/*
 * Keeps the app's cached server results and the signed-in user's session data behind one static
 * API that uses two kinds of storage. Most entries live in an ObjectCache opened on the app cache
 * directory and are keyed by ObjectCacheID names. While that cache is not open, their setters do
 * nothing and their getters return the default, so init must run first and release makes them
 * inert again. The login list, access token and user info are instead serialized one object per
 * file under ShowConfig.getDataDirPath(), and the token and user info are also kept in static
 * fields. init migrates old external-storage files, opens the cache, then moves those three
 * entries out of it into their files; remove(String) learns which keys are file-backed only from
 * that last step.
 */
package com.welnotix.android.framework.storage.cache;

import android.content.Context;

import com.welnotix.android.cloudapi.config.CardType;
import com.welnotix.android.cloudapi.config.PayType;
import com.welnotix.android.cloudapi.data.FamilyCostInfo;
import com.welnotix.android.cloudapi.data.FamilyRoom;
import com.welnotix.android.cloudapi.data.FavFamilyRoom;
import com.welnotix.android.cloudapi.data.FavStar;
import com.welnotix.android.cloudapi.data.PlazaData;
import com.welnotix.android.cloudapi.result.AccountInfoResult;
import com.welnotix.android.cloudapi.result.AccountStatusResult;
import com.welnotix.android.cloudapi.result.AppInfoResult;
import com.welnotix.android.cloudapi.result.BagGiftResult;
import com.welnotix.android.cloudapi.result.BannerResult;
import com.welnotix.android.cloudapi.result.BellGiftListResult;
import com.welnotix.android.cloudapi.result.BlackListResult;
import com.welnotix.android.cloudapi.result.ChestGiftResult;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.cloudapi.result.FamilyRankListResult;
import com.welnotix.android.cloudapi.result.FavStarListResult;
import com.welnotix.android.cloudapi.result.FriendListResult;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.cloudapi.result.HistoryWonderGiftResult;
import com.welnotix.android.cloudapi.result.LoginInfo;
import com.welnotix.android.cloudapi.result.ManageStarResult;
import com.welnotix.android.cloudapi.result.MissionListResult;
import com.welnotix.android.cloudapi.result.MissionNumResult;
import com.welnotix.android.cloudapi.result.MobileGiftListResult;
import com.welnotix.android.cloudapi.result.MountListResult;
import com.welnotix.android.cloudapi.result.MyGuardStarListResult;
import com.welnotix.android.cloudapi.result.MyMountResult;
import com.welnotix.android.cloudapi.result.NoticeListResult;
import com.welnotix.android.cloudapi.result.PublicInformResult;
import com.welnotix.android.cloudapi.result.ReceiveSendGiftRecordResult;
import com.welnotix.android.cloudapi.result.RecentlyViewStarListResult;
import com.welnotix.android.cloudapi.result.RedPacketListResult;
import com.welnotix.android.cloudapi.result.RemindListResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.SearchHistoryRecordResult;
import com.welnotix.android.cloudapi.result.SignRecordResult;
import com.welnotix.android.cloudapi.result.SofaListResult;
import com.welnotix.android.cloudapi.result.UserBadgeResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.core.cache.ObjectCache;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.FileUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 缓存数据接口
 */
public final class Cache {

    private static final Object lock = new Object();

    /**
     * Null until init and again after release. Every ObjectCache-backed getter, setter and finder
     * tests it, so calls made while it is null are silently dropped or read as defaults.
     */
    private static volatile ObjectCache objectCache;

    /**
     * In-memory copies of the file-stored user info and access token. Null means not yet loaded or
     * removed, so the next getter reads the file again. remove(String) resets them so that a later
     * get cannot return a value whose file was deleted.
     */
    private static volatile UserInfoResult userInfo;
    private static volatile String accessToken;

    /**
     * Keys whose data persistCoreEntries placed in separate files. remove(String) deletes a file
     * only for keys found here. The map is filled only when init opened the cache, so before that
     * remove leaves the files in place.
     */
    private static HashMap<String, String> savedKeys;

    static {
        savedKeys = new HashMap<String, String>();
    }

    public static void init(Context aContext) {
        // The target directory for both the migration below and ObjectCache.open, so migrated
        // files land where the cache will look.
        String appCacheDirPath = aContext.getCacheDir().getAbsolutePath();
        // 将外部存储中的旧缓存文件迁移到应用缓存目录
        if (EnvironmentUtils.Storage.isExternalAvailable()) {
            String appCacheDirPathInSdcard = ShowConfig.getSdcardCacheDirPath();
            // Skips migration when the external path lies under the app cache directory, because
            // deleting the source directory afterwards could then also remove the files meant to
            // be kept.
            if (!appCacheDirPathInSdcard.startsWith(appCacheDirPath)) {
                File appSrcCacheDir = FileUtils.getDirectory(appCacheDirPathInSdcard);

                if (appSrcCacheDir != null) {

                    final File[] files = appSrcCacheDir.listFiles();

                    // listFiles returns null for a directory it cannot read. The null test in the
                    // loop condition turns that case into a no-op, and the directory is still
                    // deleted below.
                    for (int i = 0; files != null && i < files.length; i++) {
                        String fileName = files[i].getName();
                        // Only entries directly inside the source directory are listed, and each
                        // keeps its own name under the app cache directory.
                        FileUtils.copyFile(appCacheDirPath + File.separator + fileName, files[i].getAbsolutePath());
                    }
                    // Runs after the loop whether or not each copy succeeded, since the result of
                    // copyFile is not checked.
                    FileUtils.deleteDirectory(appSrcCacheDir);
                }
            }
        }
        // Opened after the migration loop, so files copied into appCacheDirPath are already in
        // place when the cache opens that directory.
        objectCache = ObjectCache.open(appCacheDirPath);
        // Must follow open: persistCoreEntries reads the three login entries through objectCache
        // and does nothing while it is null.
        persistCoreEntries();
    }

    /**
     * 将core/cache中的登录相关数据转存到独立文件中
     */
    private static void persistCoreEntries() {

        // Any failure is swallowed, so init completes even if moving the core entries fails part
        // way. Keys handled before the failure stay recorded in savedKeys.
        try {
            if (objectCache != null) {
                String[] keys = {ObjectCacheID.LOGIN_INFOS.name(),
                                 ObjectCacheID.ACCESS_TOKEN.name(),
                                 ObjectCacheID.USER_INFO.name()};

                for (String key : keys) {
                    // Reads the copy held in ObjectCache. Null means nothing usable was cached
                    // under this key.
                    Object cacheObject = readMemoryOrDefault(key, null);

                    if (cacheObject != null) {
                        // An existing readable file wins: the cached copy is written out only when
                        // readFromFile returns null, so a value already in the file is not
                        // overwritten by the cache copy.
                        if(readFromFile(key) == null) {
                            writeToFile(key, cacheObject);
                        }
                        // Removed from ObjectCache in both cases. After init these keys are served
                        // only from files, and contains() reports false for them.
                        objectCache.remove(key);
                    }
                    // Recorded even when no cached copy existed, so remove(String) can still
                    // delete this key's file later.
                    savedKeys.put(key, "");
                }
            }
        } catch (Exception e) {

        }

    }


    /**
     * Writes data with Java serialization to a file named after the key, replacing earlier
     * content. data and everything it references must be Serializable. Otherwise the exception is
     * printed and swallowed, and the caller gets no error. Because FileOutputStream truncates the
     * file on open, a failed write can leave it empty or partial.
     */
    private static void writeToFile(String key, Object data) {
        File file = null;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // The path is the data directory plus the ObjectCacheID name. readFromFile and
            // remove(String) build the same path, so all three must change together.
            file = new File(ShowConfig.getDataDirPath() + File.separator + key);
            fos = new FileOutputStream(file);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (oos != null) {
                    oos.close();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the file is missing or cannot be deserialized, printing a stack trace in
     * each case. The cast to T is unchecked, so a type mismatch shows up only where the caller
     * uses the result; getUserInfo guards against this with instanceof.
     */
    private static <T> T readFromFile(String key) {
        File file = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Object ret = null;
        try {
            file = new File(ShowConfig.getDataDirPath() + File.separator + key);
            // A missing file throws FileNotFoundException here. It is caught, so a key that was
            // never written simply yields null.
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);
            ret = ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (ois != null) {
                    ois.close();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return (ret == null) ? null : (T) ret;
    }

    /**
     * Empties only the ObjectCache. The login files and the in-memory token and user info survive
     * clear().
     */
    public static void clear() {
        if (objectCache != null) {
            objectCache.clear();
        }
    }

    /**
     * Nulls the field, so every ObjectCache-backed call becomes a no-op or returns its default
     * until init runs again. The file-backed login entries keep working because they never touch
     * objectCache.
     */
    public static void release() {
        if (objectCache != null) {
            objectCache.release();
            objectCache = null;
        }
    }

    /**
     * 从core/cache中删除一个对象
     */
    public static void remove(ObjectCacheID aObjectCacheId) {
        remove(aObjectCacheId.name());
    }

    /**
     * 从core/cache中删除一个对象
     */
    public static void remove(String cacheKey) {
        // Empty keys skip the cache call. A null key also fails savedKeys.containsKey below,
        // because the map holds only the three enum names, so remove(null) does nothing.
        if (objectCache != null && !StringUtils.isEmpty(cacheKey)) {
            objectCache.remove(cacheKey);
        }
        // Only LOGIN_INFOS, ACCESS_TOKEN and USER_INFO can pass this test, and only after init.
        // LOGIN_INFOS has no in-memory copy to reset, because getLoginInfos rereads its file on
        // every call.
        if (savedKeys.containsKey(cacheKey)) {
            // 删除文件
            try {
                FileUtils.deleteFile(ShowConfig.getDataDirPath() + File.separator + cacheKey);

                if (ObjectCacheID.ACCESS_TOKEN.name().equals(cacheKey)) {
                    accessToken = null;
                } else if (ObjectCacheID.USER_INFO.name().equals(cacheKey)) {
                    userInfo = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public static void clearMemory() {
        if (objectCache != null) {
            objectCache.clearMemory();
        }
    }

    /**
     * Untyped public read through readMemoryOrDefault with a null default. It consults only
     * ObjectCache, never the login files.
     */
    public static Object get(String key) {
        return readMemory(key);
    }

    private static <T> T readMemory(String cacheKey) {
        return readMemoryOrDefault(cacheKey, null);
    }

    public static void put(String aStringKey, Object dto) {
        // Passes the same explicit expiry as setLatestUsedGiftList. Most typed setters instead
        // call the two-argument ObjectCache.put.
        putWithExpiry(aStringKey, dto, 315360000000L);
    }

    /**
     * expiry is handed to ObjectCache unchanged; its unit and meaning are defined there.
     */
    public static void putWithExpiry(String aStringKey, Object dto, long expiry) {
        if (objectCache != null) {
            objectCache.put(aStringKey, dto, expiry);
        }
    }

    /**
     * 检查某个对象是否缓存
     */
    public static boolean contains(ObjectCacheID id) {
        // Rejects a null id up front instead of letting id.name() fail.
        if (id == null) {
            throw new IllegalArgumentException("method contain : objectCacheID: " + id + " cannot be null!");
        }
        String aKey = id.name();
        // Looks only in ObjectCache. So after init it is false for LOGIN_INFOS, ACCESS_TOKEN and
        // USER_INFO even when their files exist, and false for every key while the cache is
        // closed.
        return (objectCache != null ? objectCache.contains(aKey) : false);
    }

    /**
     * 获取某个对象的有效期
     */
    public static long getExpiry(ObjectCacheID id) {
        return getExpiry(id.name());
    }

    /**
     * 获取某个对象的有效期
     */
    public static long getExpiry(String key) {
        // Returns 0 while the cache is not open.
        return objectCache != null ? objectCache.getExpiry(key) : 0;
    }

    // ////////////////////////////// 以下是从中间层读取的数据(公共接口数据等) /////////////////////////////
    @SuppressWarnings("unchecked")
    private static <T> T readMemoryOrDefault(String objectCacheName, T defaultValue) {
        // Shared read path for every ObjectCache getter. The (T) cast is erased at run time, so
        // the catch covers only failures inside objectCache.get. A stored value of the wrong type
        // instead throws ClassCastException at the caller's assignment, which is why
        // getRechargeAward reads into Object and tests instanceof. defaultValue is passed to get
        // and is also returned when the cache is closed or get throws.
        try {
            if (objectCache != null) {
                return (T) objectCache.get(objectCacheName, defaultValue);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static RoomListResult getNewRoomList() {
        return readMemoryOrDefault(ObjectCacheID.NEW_ROOM_LIST.name(), null);
    }

    public static void setNewRoomList(RoomListResult roomList) {
        if (objectCache != null) {
            // Uses the two-argument put, so the expiry is whatever ObjectCache applies by default.
            // The same holds for every setter here that passes no expiry.
            objectCache.put(ObjectCacheID.NEW_ROOM_LIST.name(), roomList);
        }
    }

    public static PlazaData getPlazaData() {
        return readMemoryOrDefault(ObjectCacheID.PLAZA_DATA.name(), null);
    }

    public static void setPlazaData(PlazaData plazaData) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.PLAZA_DATA.name(), plazaData);
        }
    }

    public static HistoryWonderGiftResult getWonderGiftRank() {
        return readMemoryOrDefault(ObjectCacheID.RANK_WONDER_GIFT.name(), null);
    }

    /**
     * 根据Id从礼物列表中查找Gift对象
     */
    public static GiftListResult.Gift findGift(long id) {
        // Scans the cached gift list linearly and returns the first gift whose id matches. Returns
        // null when no list is cached, its gift list is null, or nothing matches.
        GiftListResult giftListResult = getGiftList();
        if (giftListResult != null) {
            final List<GiftListResult.Gift> giftList = giftListResult.getData().getGiftList();
            if (giftList != null) {
                for (GiftListResult.Gift g : giftList) {
                    if (g.getId() == id) {
                        return g;
                    }
                }
            }
        }
        return null;
    }

    public static GiftListResult getGiftList() {
        return readMemoryOrDefault(ObjectCacheID.GIFT_LIST.name(), null);

    }

    public static void setGiftList(GiftListResult giftList) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.GIFT_LIST.name(), giftList);
        }
    }

    public static MobileGiftListResult getMobileGiftList() {
        return readMemoryOrDefault(ObjectCacheID.MOBILE_GIFT_LIST.name(), null);
    }

    public static void setMobileGiftList(MobileGiftListResult giftList) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.MOBILE_GIFT_LIST.name(), giftList);
        }
    }

    public static RedPacketListResult getRedPacketList() {
        return readMemoryOrDefault(ObjectCacheID.RED_PACKET_LIST.name(), null);
    }

    public static void setRedPacketList(RedPacketListResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.RED_PACKET_LIST.name(), result);
        }
    }

    /**
     * 徽章列表
     */
    public static void setBadgeList(List<UserBadgeResult.Data> badgeList) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.BADGE_LIST.name(), badgeList);
        }
    }

    public static UserBadgeResult.Data findBadge(int id) {
        List<UserBadgeResult.Data> badgeList = readMemoryOrDefault(ObjectCacheID.BADGE_LIST.name(), null);
        // Non-positive ids and an empty list return null without scanning. For example,
        // findBadge(0) is null even if a badge with id 0 is cached.
        if (badgeList != null && id > 0 && badgeList.size() > 0) {
            for (UserBadgeResult.Data b : badgeList) {
                if (b.getmId() == id) {
                    return b;
                }
            }
        }
        return null;
    }

    public static BagGiftResult getBagGiftList() {
        return readMemoryOrDefault(ObjectCacheID.BAG_GIFT_LIST.name(), null);
    }

    public static BellGiftListResult getBellGiftList() {
        return readMemoryOrDefault(ObjectCacheID.BELL_GIFT_LIST.name(), null);
    }

    public static void setBellGiftList(BellGiftListResult giftList) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.BELL_GIFT_LIST.name(), giftList);
        }
    }

    public static void setBagGiftList(BagGiftResult giftList) {
        if (objectCache != null) {
            // Unlike most setters, passes an explicit expiry of 3600000. That is smaller than the
            // value put() uses and larger than the one setTemporaryGift uses.
            objectCache.put(ObjectCacheID.BAG_GIFT_LIST.name(), giftList, 3600000L);
        }
    }

    public static ArrayList<GiftListResult.Gift> getLatestUsedGiftList() {
        return readMemoryOrDefault(ObjectCacheID.LATEST_USED_GIFT_LIST.name(), null);
    }

    /**
     * The raw ArrayList parameter means element types are not checked on store.
     * getLatestUsedGiftList declares Gift elements, so a list of any other type fails only when a
     * caller reads an element.
     */
    public static void setLatestUsedGiftList(ArrayList giftList) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.LATEST_USED_GIFT_LIST.name(), giftList,
                          315360000000L);
        }
    }

    public static GiftListResult.Gift getTemporaryGift() {
        return readMemoryOrDefault(ObjectCacheID.TEMPORARY_GIFT.name(), null);
    }

    public static void setTemporaryGift(GiftListResult.Gift gift) {
        if (objectCache != null) {
            // 60000 is the smallest explicit expiry passed anywhere in this class.
            objectCache.put(ObjectCacheID.TEMPORARY_GIFT.name(), gift,
                          60000L);
        }
    }

    public static FavStarListResult getFavStarList() {
        return readMemoryOrDefault(ObjectCacheID.FAV_STAR_LIST.name(), null);
    }

    public static void setFavStarList(FavStarListResult favStarList) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.FAV_STAR_LIST.name(), favStarList);
        }
    }

    /**
     * 根据主播Id从关注列表中查找StarInfo对象
     */
    public static FavStar.StarInfo findFavStar(long id) {
        FavStarListResult starListResult = getFavStarList();
        // Matches on the star id of each entry's room, not on a field of StarInfo itself. Ids at
        // or below zero and an empty list return null without scanning.
        if (starListResult != null && id > 0 && starListResult.getData().getStarInfoList().size() > 0) {
            for (FavStar.StarInfo s : starListResult.getData().getStarInfoList()) {
                if (s.getRoom().getStarId() == id) {
                    return s;
                }
            }
        }
        return null;
    }

    public static RecentlyViewStarListResult getRecentlyViewStarList() {
        return readMemoryOrDefault(ObjectCacheID.RECENTLY_VIEW_STAR_LIST.name(), null);
    }

    public static void setRecentlyViewStarList(RecentlyViewStarListResult starList) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.RECENTLY_VIEW_STAR_LIST.name(), starList);
        }
    }

    public static void clearRecentlyViewStarList() {
        if (objectCache != null) {
            // Same effect as remove(ObjectCacheID.RECENTLY_VIEW_STAR_LIST), since that key is
            // never in savedKeys and so has no file.
            objectCache.remove(ObjectCacheID.RECENTLY_VIEW_STAR_LIST.name());
        }
    }

    public static MissionListResult getMissionList() {
        return readMemoryOrDefault(ObjectCacheID.MISSION_LIST.name(), null);
    }

    public static void setMissionList(MissionListResult missionList) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.MISSION_LIST.name(), missionList);
        }
    }

    public static List<String> getFavTagList() {
        return readMemoryOrDefault(ObjectCacheID.FAV_TAG_LIST.name(), null);
    }

    public static void setFavTagList(List<String> tagList) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.FAV_TAG_LIST.name(), tagList);
        }
    }

    public static UserInfoResult getUserInfo() {
        // Loads lazily from the file on first use. If the file is missing or holds another type,
        // the instanceof test leaves userInfo null, and the file is read again on the next call.
        if (userInfo == null) {
            Object storedObject = readFromFile(ObjectCacheID.USER_INFO.name());
            if(storedObject instanceof UserInfoResult){
                userInfo = (UserInfoResult)storedObject;
            }
        }
        return userInfo;
    }

    public static void setUserInfo(UserInfoResult userInfoResult) {
        // The in-memory copy is set before the file write, so it changes even if writing fails.
        // Passing null writes a serialized null, which reads back as null.
        userInfo = userInfoResult;
        writeToFile(ObjectCacheID.USER_INFO.name(), userInfoResult);
    }

    public static void refreshUserInfo() {
        // Persists in-place changes to the object returned by getUserInfo, since such changes
        // touch only the in-memory instance. If that copy is empty, getUserInfo loads it from the
        // file first, so the file is rewritten with its own content.
        writeToFile(ObjectCacheID.USER_INFO.name(), getUserInfo());
    }

    @SuppressWarnings("unchecked")
    public static List<String> getRecentlyCitys() {
        return readMemoryOrDefault(ObjectCacheID.RECENTLY_CITYS.name(), null);
    }

    /**
     * Keeps a list of at most four distinct cities, newest first. A city already present moves to
     * the front: adding B to [A, B, C] finds it at p = 1, removes it and gives [B, A, C]. A new
     * city drops the last entry when four are held: adding E to [A, B, C, D] gives [E, A, B, C].
     */
    public static void addRecentCity(String city) {
        if (objectCache != null) {
            List<String> cities = getRecentlyCitys();
            if (cities != null) {
                boolean containFlag = false;
                int p = 0;
                for (String s : cities) {
                    if (s.equals(city)) {
                        containFlag = true;
                        break;
                    }
                    p++;
                }
                if (!containFlag) {
                    if (cities.size() >= 4) {
                        cities.remove(cities.size() - 1);
                    }
                    cities.add(0, city);
                } else {
                    cities.remove(p);
                    cities.add(0, city);
                }
            } else {
                // First city: a new list of one entry, with capacity set to the four-entry limit.
                cities = new ArrayList<String>(4);
                cities.add(city);
            }
            // Stored again after editing, including when the cached list was changed in place, so
            // ObjectCache holds the updated list.
            objectCache.put(ObjectCacheID.RECENTLY_CITYS.name(), cities);
        }
    }

    @SuppressWarnings("unchecked")
    public static List<LoginInfo> getLoginInfos() {
        // Has no in-memory copy. Each call deserializes the file into fresh objects, so changes to
        // the returned list are lost unless written back with setLoginInfos.
        return (List<LoginInfo>)readFromFile(ObjectCacheID.LOGIN_INFOS.name());
    }

    public static void setLoginInfos(List<LoginInfo> infos) {
        writeToFile(ObjectCacheID.LOGIN_INFOS.name(), infos);
    }

    public static void updateNickName(String nickname){
        List<LoginInfo> infos = getLoginInfos();
        if(infos != null){
            for(LoginInfo info : infos){
                // Picks the first entry whose user id is non-zero and equals
                // UserUtils.getUserId(). The non-zero test stops an unset id of 0 from matching a
                // current id of 0.
                if(info.getUserInfoResult().getData().getId() != 0 && info.getUserInfoResult().getData().getId() == UserUtils.getUserId()){
                    info.getUserInfoResult().getData().setNickName(nickname);
                    break;
                }
            }
            // Written back whether or not a match was found. Only this write makes the nickname
            // change last, because the list is a fresh deserialized copy.
            setLoginInfos(infos);
        }
    }

    public static String getAccessToken() {
        if (accessToken == null) {
            // Stays null while the file is missing, so each call retries the file read until a
            // token is stored.
            accessToken = (String)readFromFile(ObjectCacheID.ACCESS_TOKEN.name());
        }
        return accessToken;
    }

    public static void setAccessToken(String token) {
        // Sets the in-memory copy first, then the file, as in setUserInfo. A null token clears the
        // copy and writes a serialized null.
        accessToken = token;
        writeToFile(ObjectCacheID.ACCESS_TOKEN.name(), token);
    }

    public static MountListResult getMountMall() {
        return readMemoryOrDefault(ObjectCacheID.MOUNT_MALL.name(), null);
    }

    public static void setMountMall(MountListResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.MOUNT_MALL.name(), result);
        }
    }

    public static void setFriendList(FriendListResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.FRIEND_LIST.name(), result);
        }
    }

    public static FriendListResult getFriendList() {
        return readMemoryOrDefault(ObjectCacheID.FRIEND_LIST.name(), null);
    }

    public static FriendListResult.User findFriend(long userId) {
        FriendListResult friendListResult = getFriendList();
        // Ids at or below zero and an empty user list return null without scanning. Otherwise the
        // first user with an equal id is returned.
        if (friendListResult != null && userId > 0 && friendListResult.getData().getUsersList().size() > 0) {
            for (FriendListResult.User user : friendListResult.getData().getUsersList()) {
                if (user.getId() == userId) {
                    return user;
                }
            }
        }
        return null;
    }

    public static Map<String, HashSet<Long>> getPraisedPhotoState() {
        return readMemoryOrDefault(ObjectCacheID.PRAISED_PHOTO_STATE.name(), null);
    }

    public static void setPraisedPhotoState(Map<String, HashSet<Long>> state) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.PRAISED_PHOTO_STATE.name(), state);
        }
    }

    public static Map<Long, SofaListResult.Data> getSofaMap() {
        return readMemoryOrDefault(ObjectCacheID.SOFA_MAP.name(), null);
    }

    public static void setSofaMap(Map<Long, SofaListResult.Data> state) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.SOFA_MAP.name(), state);
        }
    }

    public static void setMissionCount(MissionNumResult result){
        if(objectCache !=null){
            objectCache.put(ObjectCacheID.MISSION_COUNT.name(),result);
        }
    }

    public static FamilyInfoResult getMyFamily(){
        return  readMemoryOrDefault(ObjectCacheID.MY_FAMILY.name(),null);
    }

    public static void setMyFamily(FamilyInfoResult result){
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.MY_FAMILY.name(), result);
        }
    }

    /**
     * Whether the user's family pushes its live notices (the server's family_push_status).
     */
    public static void setMyFamilyPushStatus(int status){
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.MY_FAMILY_PUSH_STATUS.name(), status);
        }
    }

    public static ManageStarResult getMyManageStarList() {
        return readMemoryOrDefault(ObjectCacheID.MY_MANAGE_STAR_LIST.name(), null);
    }

    public static void setMyManageStarList(ManageStarResult list) {
        if(objectCache != null){
            objectCache.put(ObjectCacheID.MY_MANAGE_STAR_LIST.name(),list);
        }
    }

    public static FamilyRankListResult getFamilyRankList() {
        return readMemoryOrDefault(ObjectCacheID.FAMILY_RANK_LIST.name(), null);
    }

    public static void setFamilyRankList(FamilyRankListResult list) {
        if(objectCache != null){
            objectCache.put(ObjectCacheID.FAMILY_RANK_LIST.name(),list);
        }
    }

    public static Set<Long> getFavStarIdList(){
        return  readMemoryOrDefault(ObjectCacheID.FAV_STAR_ID_LIST.name(),null);
    }

    public static void setFavStarIdList(Set<Long> set){
        if(objectCache != null){
            objectCache.put(ObjectCacheID.FAV_STAR_ID_LIST.name(),set);
        }
    }

    public static ReceiveSendGiftRecordResult getCostLog(){
        return readMemoryOrDefault(ObjectCacheID.COST_LOG.name(), null);
    }

    public static void setCostLog(ReceiveSendGiftRecordResult list){
        if(objectCache != null){
            objectCache.put(ObjectCacheID.COST_LOG.name(),list);
        }
    }

    public static ReceiveSendGiftRecordResult getReceiveGiftLog(){
        return readMemoryOrDefault(ObjectCacheID.RECEIVE_GIFT_LOG.name(), null);
    }

    public static void setReceiveGiftLog(ReceiveSendGiftRecordResult list){
        if(objectCache != null){
            objectCache.put(ObjectCacheID.RECEIVE_GIFT_LOG.name(),list);
        }
    }

    public static String[] getSensitiveWords(){
        return readMemoryOrDefault(ObjectCacheID.SENSITIVE_WORD.name(), null);
    }

    public static void setSensitiveWords(String[] words){
        if(objectCache != null){
            objectCache.put(ObjectCacheID.SENSITIVE_WORD.name(),words);
        }
    }

    public static String[] getKeyWords(){
        return readMemoryOrDefault(ObjectCacheID.KEY_WORD.name(), null);
    }

    public static void setKeyWords(String[] words){
        if(objectCache != null){
            objectCache.put(ObjectCacheID.KEY_WORD.name(),words);
        }
    }

    public static RemindListResult getRemindList(){
        return readMemoryOrDefault(ObjectCacheID.REMIND_LIST.name(), null);
    }

    public static void setRemindList(RemindListResult list){
        if(objectCache != null){
            objectCache.put(ObjectCacheID.REMIND_LIST.name(),list);
        }
    }

    public static NoticeListResult getNoticeList(){
        return readMemoryOrDefault(ObjectCacheID.NOTICE_LIST.name(), null);
    }

    public static void setNoticeList(NoticeListResult list){
        if(objectCache != null){
            objectCache.put(ObjectCacheID.NOTICE_LIST.name(),list);
        }
    }

    public static PublicInformResult getRechargeAward() {
        Object object = readMemoryOrDefault(ObjectCacheID.RECHARGE_AWARD.name(), null);
        // Reads into Object and checks the type. A value of another class under this key therefore
        // yields null instead of a ClassCastException at the caller.
        return (object instanceof PublicInformResult) ? (PublicInformResult)object : null;
    }

    public static void setRechargeAward(PublicInformResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.RECHARGE_AWARD.name(), result);
        }
    }

    public static HashMap<String,String> getPropertiesList(){
        // The default is a new empty HashMap, so callers get a non-null map while the cache is
        // closed. Changes to that map are not stored unless it is passed to setPropertiesList.
        return readMemoryOrDefault(ObjectCacheID.PROPERTIES_LIST.name(),new HashMap<String,String>());
    }

    public static void setPropertiesList(Map<String,String> properties){
        if(objectCache != null){
            objectCache.put(ObjectCacheID.PROPERTIES_LIST.name(),properties);
        }
    }

    public static AccountInfoResult getAccountInfo() {
        return readMemoryOrDefault(ObjectCacheID.ACCOUNT_INFO.name(), null);
    }

    public static void setAccountInfo(AccountInfoResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.ACCOUNT_INFO.name(), result);
        }
    }

    public static AccountStatusResult getAccountStatus() {
        return readMemoryOrDefault(ObjectCacheID.ACCOUNT_STATUS.name(), null);
    }

    public static void setAccountStatus(AccountStatusResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.ACCOUNT_STATUS.name(), result);
        }
    }

    public static Map<Long,Long> getDayLogin(){
        return readMemoryOrDefault(ObjectCacheID.DAY_LOGIN.name(), null);
    }

    public static void setDayLogin(Map<Long,Long> dayLogin){
        if(objectCache != null){
            objectCache.put(ObjectCacheID.DAY_LOGIN.name(),dayLogin);
        }
    }

    public static void setGameNameList(List<String> nameList) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.GAME_NAME_LIST.name(), nameList);
        }
    }

    public static List<String> getGameNameList()
    {
        return readMemoryOrDefault(ObjectCacheID.GAME_NAME_LIST.name(), null);
    }

    public static MyMountResult getMyMount() {
        return readMemoryOrDefault(ObjectCacheID.MY_MOUNT.name(), null);
    }

    public static void setMyMount(MyMountResult result) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.MY_MOUNT.name(), result);
        }
    }

    public static void setFamilyCostInfo(FamilyCostInfo info){
        if ( objectCache != null ) {
            objectCache.put(ObjectCacheID.FAMILY_COST_INFO.name(), info);
        }
    }

    public static FamilyCostInfo getFamilyCostInfo(){
        return readMemoryOrDefault(ObjectCacheID.FAMILY_COST_INFO.name(), null);
    }

    public static BannerResult getBanner(){
        return readMemoryOrDefault(ObjectCacheID.BANNER.name(), null);
    }

    public static void setBanner(BannerResult bannerResult){
        if ( objectCache != null ) {
            objectCache.put(ObjectCacheID.BANNER.name(), bannerResult);
        }
    }

    public static MyGuardStarListResult getMyGuardStars(){
        return readMemoryOrDefault(ObjectCacheID.MY_GUARD_STARS.name(), null);
    }

    public static void setMyGuardStars(MyGuardStarListResult result){
        if ( objectCache != null ) {
            objectCache.put(ObjectCacheID.MY_GUARD_STARS.name(), result);
        }
    }

    public static Set<Long> getNewFriendApplyIds() {
        // A missing set becomes a new empty HashSet that is not stored. Additions to it last only
        // if the set is passed to setNewFriendApplyIds.
        Set<Long> newIdSet = readMemoryOrDefault(ObjectCacheID.NEW_FRIEND_APPLY_IDS.name(), null);
        if (newIdSet == null) {
            newIdSet = new HashSet<Long>();
        }
        return newIdSet;
    }

    public static void setNewFriendApplyIds(Set<Long> newFriendApplyIds) {
        if ( objectCache != null ) {
            objectCache.put(ObjectCacheID.NEW_FRIEND_APPLY_IDS.name(), newFriendApplyIds);
        }
    }

    public static BlackListResult getBlacklist(){
        return readMemoryOrDefault(ObjectCacheID.BLACKLIST.name(), null);
    }

    public static void setBlacklist(BlackListResult result){
        if ( objectCache != null ) {
            objectCache.put(ObjectCacheID.BLACKLIST.name(), result);
        }
    }

    public static void setNewRemindMsgCount(Integer count){
        // Negative counts are ignored and leave the previous value in place. The feedback and
        // system notice counters below follow the same rule.
        if ( objectCache != null && count >= 0) {
            objectCache.put(ObjectCacheID.NEW_REMIND_MSG_COUNT.name(), count);
        }
    }

    public static Integer getNewRemindMsgCount(){
        Integer count = readMemoryOrDefault(ObjectCacheID.NEW_REMIND_MSG_COUNT.name(), null);
        // A missing entry reads as 0, so callers never receive null. The other two counters read
        // the same way.
        return (count == null) ? 0 : count;
    }

    public static void  setNewFeedbackMsgCount(Integer count){
        if ( objectCache != null && count >= 0) {
            objectCache.put(ObjectCacheID.NEW_FEEDBACK_MSG_COUNT.name(), count);
        }
    }

    public static Integer getNewFeedbackMsgCount(){
        Integer count = readMemoryOrDefault(ObjectCacheID.NEW_FEEDBACK_MSG_COUNT.name(), null);
        return (count == null) ? 0 : count;
    }

    public static void  setNewSysNoticeCount(Integer count){
        if ( objectCache != null && count >= 0) {
            objectCache.put(ObjectCacheID.NEW_SYS_NOTICE_COUNT.name(), count);
        }
    }

    public static Integer getNewSysNoticeCount(){
        Integer count = readMemoryOrDefault(ObjectCacheID.NEW_SYS_NOTICE_COUNT.name(), null);
        return (count == null) ? 0 : count;
    }

    public static SignRecordResult getSignRecord(){
        return readMemoryOrDefault(ObjectCacheID.SIGN_RECORD.name(), null);
    }

    public static void setSignRecord(SignRecordResult result){
        if ( objectCache != null ) {
            objectCache.put(ObjectCacheID.SIGN_RECORD.name(), result);
        }
    }

    public static ChestGiftResult getChestGiftList() {
        return readMemoryOrDefault(ObjectCacheID.CHEST_GIFT_LIST.name(), null);
    }
    public static void setChestGiftList(ChestGiftResult result){
        if ( objectCache != null ) {
            objectCache.put(ObjectCacheID.CHEST_GIFT_LIST.name(), result);
        }
    }

    public static List<FavFamilyRoom> getFavFamilyList() {
        return readMemoryOrDefault(ObjectCacheID.FAV_FAMILY_LIST.name(), null);
    }

    public static void setFavFamilyList(List<FavFamilyRoom> favFamilyList) {
        if ( objectCache != null ) {
            objectCache.put(ObjectCacheID.FAV_FAMILY_LIST.name(), favFamilyList);
        }
    }

    public static void setFamilyRoomList(List<FamilyRoom> familyRoomList) {
        if ( objectCache != null ) {
            objectCache.put(ObjectCacheID.FAMILY_ROOM_LIST.name(), familyRoomList);
        }
    }

    public static List<FamilyRoom> getFamilyRoomList() {
        return readMemoryOrDefault(ObjectCacheID.FAMILY_ROOM_LIST.name(), null);
    }


    public static void setLastPayBank(PayType payType) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.LAST_PAY_BANK.name(), payType);
        }
    }

    public static PayType getLastPayBank() {
        return readMemoryOrDefault(ObjectCacheID.LAST_PAY_BANK.name(), null);
    }

    public static void setLastPayCard(CardType cardType) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.LAST_PAY_CARD.name(), cardType);
        }
    }

    public static CardType getLastPayCard() {
        return readMemoryOrDefault(ObjectCacheID.LAST_PAY_CARD.name(), null);
    }

    public static boolean getCanBindMobile() {
        // A missing flag, a closed cache or a failed read all give false.
        return readMemoryOrDefault(ObjectCacheID.CAN_BIND_MOBILE.name(), false);
    }

    public static void setCanBindMobile(final boolean canBindMobile) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.CAN_BIND_MOBILE.name(), canBindMobile);
        }
    }

    public static void setRtmpBackupIp(final String rtmpBackUpIp) {
        if (objectCache != null) {
            objectCache.put(ObjectCacheID.RTMP_BACKUP_IP.name(), rtmpBackUpIp);
        }
    }

    public static void setSearchHistoryWord(SearchHistoryRecordResult result){
        if ( objectCache != null ) {
            objectCache.put(ObjectCacheID.SEARCH_HISTORY_WORD.name(), result);
        }
    }

    public static SearchHistoryRecordResult getSearchHistoryWord() {
        return readMemoryOrDefault(ObjectCacheID.SEARCH_HISTORY_WORD.name(), null);
    }

    public static void setAppListInfo(AppInfoResult appInfo){
        if ( objectCache != null ) {
            objectCache.put(ObjectCacheID.APP_LIST_INFO.name(), appInfo);
        }
    }

    public static AppInfoResult getAppListInfo(){
        return readMemoryOrDefault(ObjectCacheID.APP_LIST_INFO.name(), null);
    }
}
