/*
 * Fetches data shared by several app sections from the cloud APIs and stores it in Cache and
 * Preferences; it also runs location lookup and image prefetching. loadCommandMap binds each
 * CommandID to one of the public methods by name, so the command system invokes them through
 * reflection rather than direct calls. Every request method starts an asynchronous call and does
 * its work in the success callback; each failure callback is empty, so a failed request leaves
 * earlier cached values in place. requestProperties hands the socket address to
 * ResolveSocketDNSTask for background DNS resolution. location reports its outcome by sending
 * LOCATION_SUCCESS or LOCATION_FAIL commands back to the GLOBAL module.
 */
package com.welnotix.android.framework.modules.global;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.Gson;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.BannerType;
import com.welnotix.android.cloudapi.data.Banner;
import com.welnotix.android.cloudapi.result.AppInfoResult;
import com.welnotix.android.cloudapi.result.BadgeResult;
import com.welnotix.android.cloudapi.result.BannerResult;
import com.welnotix.android.cloudapi.result.ChestGiftResult;
import com.welnotix.android.cloudapi.result.KeyWordResult;
import com.welnotix.android.cloudapi.result.MissionNumResult;
import com.welnotix.android.cloudapi.result.PlazaResult;
import com.welnotix.android.cloudapi.result.PropertiesListResult;
import com.welnotix.android.cloudapi.result.PublicInformResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.SensitiveWordResult;
import com.welnotix.android.cloudapi.result.UserBadgeResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.base.BaseModule;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.ModuleID;
import com.welnotix.android.framework.modules.rank.RoomListType;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.lbs.Address;
import com.welnotix.android.framework.support.lbs.BDLBSManager;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.framework.utils.RoomResultUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.core.cache.ImageCache;
import com.welnotix.android.sdk.core.exception.ExceptionReporter;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * <p>Title: GlobalModule<／p>
 * <p>Description: 来自多个不同版块的共用的一些数据<／p>
 */

public final class GlobalModule extends BaseModule {

    @Override
    protected final void loadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        // Each string must equal the name of a method in this class; renaming a method without
        // changing its string here breaks the lookup, which is why this method declares
        // NoSuchMethodException.
        CommandMapBuilder.of(this, map).register(CommandID.REQUEST_SENSITIVE_WORD, "requestSensitiveWord").register(CommandID.REQUEST_KEY_WORD, "requestKeyWord").register(CommandID.REQUEST_PUBLIC_INFO, "requestPublicInform").register(CommandID.REQUEST_PROPERTIES, "requestProperties").register(CommandID.REQUEST_ALL_MISSION_COUNT, "requestAllMissionCount").register(CommandID.LOCATION, "location").register(CommandID.CACHE_BANNER_PICS, "cacheBannerPics").register(CommandID.INIT_PLAZA_DATA, "initPlazaData").register(CommandID.REQUEST_MEDALS_LIST, "requestMedalsList").register(CommandID.REPORT_APP_LIST, "reportAppList");
    }

    /**
     * Downloads the sensitive-word list, orders it longest first and stores it with
     * Cache.setSensitiveWords. Example: ["ab", "abcd", "a"] is cached as ["abcd", "ab", "a"], so
     * anything scanning the list in order meets a longer word before a shorter word it contains.
     */
    public final void requestSensitiveWord() {
        PublicAPI.getSensitiveWords().execute(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                SensitiveWordResult sensitiveWord = ((SensitiveWordResult) result);
                // A response without data returns early, so the previously cached words stay in
                // use.
                if (sensitiveWord.getData() == null) return;
                // Arrays.asList gives a fixed-size list that writes through to the result's own
                // array; sorting it reorders that array, and setData below stores a copy of the
                // sorted order.
                List<String> wordList = Arrays.asList(sensitiveWord.getData());
                // longest words first
                Collections.sort(wordList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        // Returns -1 when o1 is longer, so longer strings sort first; equal
                        // lengths give 0, and because Collections.sort is stable, words of the
                        // same length keep the server's order.
                        return ((String) o1).length() == ((String) o2).length() ? 0 : ((String) o1).length() > ((String) o2).length() ? -1 : 1;
                    }
                });
                sensitiveWord.setData(wordList.toArray(new String[wordList.size()]));
                Cache.setSensitiveWords(sensitiveWord.getData());
            }

            @Override
            public void onRequestFailure(BaseResult result) {

            }
        });
    }

    /**
     * Uploads the cached device and installed-app information together with the app version and
     * app id; with nothing cached the call does nothing.
     */
    public final void reportAppList() {
        AppInfoResult appInfoResult = Cache.getAppListInfo();
        if (appInfoResult == null) return;
        List<AppInfoResult.AppInfo> list = appInfoResult.getAppInfoList();
        String packageInfo = new Gson().toJson(list);
        // Logged-out users are sent with user id 0.
        PublicAPI.uploadTerminalLog(EnvironmentUtils.getVersionName(), EnvironmentUtils.Config.getAppId(), appInfoResult.getmSystem(), appInfoResult.getmSystemVersion(), appInfoResult.getmNetworkType(), appInfoResult.getmManufacturer(), appInfoResult.getmDeviceID(), appInfoResult.getmProvidersName(), appInfoResult.getmChannel(), packageInfo, UserUtils.isLoggedIn() ? UserUtils.getUserId() : 0).execute(new RequestCallback<BaseResult>() {

            @Override
            public void onRequestSuccess(BaseResult result) {
                // The success time is stored under "report_app_info_time"; a failed upload leaves
                // the previous timestamp unchanged.
                Preferences.edit().putLong("report_app_info_time", System.currentTimeMillis()).apply();
            }

            @Override
            public void onRequestFailure(BaseResult baseResult) {

            }
        });
    }

    /**
     * Replaces the cached keyword data only when the response carries some.
     */
    public final void requestKeyWord() {
        PublicAPI.getKeyWords().execute(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                KeyWordResult existingKeyWord = ((KeyWordResult) result);
                if (existingKeyWord.getData() == null) return;
                Cache.setKeyWords(existingKeyWord.getData());
            }

            @Override
            public void onRequestFailure(BaseResult baseResult) {
            }
        });
    }

    public final void requestPublicInform() {
        PublicAPI.getPublicInforms().execute(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                // The whole result is cached as it arrives, with no check on its contents.
                Cache.setRechargeAward(((PublicInformResult) result));
            }

            @Override
            public void onRequestFailure(BaseResult baseResult) {
            }
        });
    }

    /**
     * Turns the server's property list into an id-to-content map, parses the sign-in chest gift
     * config out of it, starts socket host resolution and publishes the map to the cache and to
     * listeners.
     */
    public final void requestProperties() {
        PublicAPI.getPropertiesList().execute(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {

                PropertiesListResult properties = (PropertiesListResult) result;
                Map<String, String> map = new HashMap<>();
                // If two entries share an id, the later one overwrites the earlier in the map.
                for(PropertiesListResult.Data data : properties.getDataList()) {
                    map.put(data.getId(), data.getContent());
                }
                if(!map.isEmpty()) {
                    // The "sign_chest" value is a JSON document parsed into ChestGiftResult; when
                    // it is missing or empty the cached chest gifts stay untouched.
                    String chestGiftInfo = map.get("sign_chest");
                    if ((!StringUtils.isEmpty(chestGiftInfo))) {
                        ChestGiftResult chestGiftResult = new Gson().fromJson(chestGiftInfo, ChestGiftResult.class);
                        Cache.setChestGiftList(chestGiftResult);
                    }
                }
                if(properties.getDataList().size() > 0) {
                    String socketUrl = map.get("socket_ip_v2");
                    if (!StringUtils.isEmpty(socketUrl)) {
                        // DNS lookup and the socket probe are blocking network work, which Android
                        // forbids on the main thread, so they run in an AsyncTask; each successful
                        // response starts a new task.
                        new ResolveSocketDNSTask().execute(socketUrl);
                    }

                    // The map is cached before the notification is sent, so listeners reacting to
                    // REQUEST_PROPERTY_LIST_SUCCESS read the new values.
                    Cache.setPropertiesList(map);
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.REQUEST_PROPERTY_LIST_SUCCESS);
                }
            }

            @Override
            public void onRequestFailure(BaseResult result) {
            }
        });
    }

    /**
     * Resolves the socket server host, stores the resolved address and reports
     * resolution or connection failures.
     */
    private class ResolveSocketDNSTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // Null, missing or empty input skips all work, including the error reports.
            if (params != null && params.length > 0 && !StringUtils.isEmpty(params[0])) {
                String socketAddr = params[0];
                // Stays null whenever parsing or resolution fails; the check after the try block
                // uses that to report a resolution error.
                String urlIp = null;
                try {
                    URL url = new URL(socketAddr);
                    InetAddress address = InetAddress.getByName(url.getHost());
                    String ip = null;
                    if (address.getHostAddress() != null) {
                        urlIp = address.getHostAddress();
                        int port = url.getPort();
                        ip = new StringBuilder(url.getProtocol()).append("://").append(address.getHostAddress()).append(":").append(port).toString();
                        if (!StringUtils.isEmpty(urlIp) && !StringUtils.isEmpty(ip)) {
                            // The address is only filled when empty, so the first successful
                            // resolution wins and later property refreshes do not replace it.
                            if (ShowConfig.socketServerUrl.isEmpty()) {
                                ShowConfig.setSocketServerUrl(ip);
                            }
                            boolean isConnected = false;

                            Socket socket = new Socket();
                            try {
                                InetSocketAddress socketAddress = new InetSocketAddress(urlIp, port);
                                // The connection attempt waits at most 5000 ms; the socket is used
                                // only as a probe and the finally block closes it whether or not
                                // it connected.
                                socket.connect(socketAddress, 5000);
                                isConnected = socket.isConnected();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                try {
                                    socket.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // A failed probe is reported to Umeng as an error carrying the
                            // resolved IP and the ExceptionReporter text; the stored socket
                            // address is kept anyway.
                            if (!isConnected) {
                                StringBuilder msg = new StringBuilder("无法连接" + urlIp + ":");
                                msg.append("\n" + ExceptionReporter.getInstance().toString());
                                MobclickAgent.reportError(BaseApplication.getInstance(), new Throwable(msg.toString()));
                            }
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                // Reached after both success and failure; only a parse or lookup failure leaves
                // urlIp empty, so a reachable-but-refused host gets the connection report above
                // rather than this one.
                if (StringUtils.isEmpty(urlIp)) {
                    StringBuilder msg = new StringBuilder("解析" + socketAddr + "异常:");
                    msg.append("\n" + ExceptionReporter.getInstance().toString());
                    MobclickAgent.reportError(BaseApplication.getInstance(), new Throwable(msg.toString()));
                }
            }
            return null;
        }
    }

    /**
     * Stores the mission count result as received.
     */
    public final void requestAllMissionCount() {
        UserSystemAPI.getMissionNum().execute(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                MissionNumResult jsonResult = (MissionNumResult) result;
                Cache.setMissionCount(jsonResult);
            }

            @Override
            public void onRequestFailure(BaseResult baseResult) {
            }
        });
    }

    /**
     * Starts location tracking with a new BDLBSManager on every call. The first valid fix stops
     * tracking, sends LOCATION_SUCCESS with the location and saves the province, city and
     * district.
     */
    public final void location() {
        final BDLBSManager locationManager = new BDLBSManager(BaseApplication.getInstance());
        locationManager.setLocating(true);
        locationManager.startLocating(new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation location) {
                if (BDLBSManager.isValidLocation(location)) {
                    // An invalid fix takes the else branch, which sends LOCATION_FAIL without
                    // stopping tracking, so later fixes can still arrive and one valid fix can
                    // still follow earlier failures.
                    locationManager.stopLocating();
                    locationManager.setLocating(false);
                    CommandCenter.getInstance().sendCommand(new Command(CommandID.LOCATION_SUCCESS, location), ModuleID.GLOBAL);
                    // The province is mapped to its short name; a province missing from that map
                    // yields null, and then nothing is saved to Preferences.
                    String city = Address.getShortProvinceNames().get(location.getProvince());
                    String subCity = location.getCity();
                    String subArea = location.getDistrict();
                    if (!StringUtils.isEmpty(city)) {
                        Preferences.edit().putString("last_province", city).apply();
                        Preferences.edit().putString("last_city", subCity).apply();
                        Preferences.edit().putString("last_district", subArea).apply();
                        List<String> recentList = Cache.getRecentlyCitys();
                        // The located city seeds the recent-cities list only when that list is
                        // null or empty, so cities chosen earlier are not pushed aside by the
                        // current location.
                        if (recentList == null || recentList.size() == 0) {
                            Cache.addRecentCity(city);
                        }
                    }
                } else {
                    CommandCenter.getInstance().sendCommand(new Command(CommandID.LOCATION_FAIL), ModuleID.GLOBAL);
                }
            }
        });
    }

    /**
     * Fetches the main banners, caches the result, and makes sure each banner picture is available
     * at screen width by 120 dp: first the memory lookup, then the cached-bitmap load, and only if
     * both return null an asynchronous download.
     */
    public final void cacheBannerPics() {
        PublicAPI.getBanners(BannerType.MAIN).execute(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                BannerResult bannerResult = ((BannerResult) result);
                if (bannerResult != null) {
                    Cache.setBanner(bannerResult);
                    for (Banner banner : bannerResult.getDataList()) {
                        if (!StringUtils.isEmpty(banner.getPicUrl())) {
                            Bitmap bitmap = ImageCacheUtils.getCache().getBitmap(banner.getPicUrl(), banner.getPicUrl(), DisplayUtils.getScreenWidth(), DisplayUtils.dpToPx(120));
                            if (bitmap == null) {
                                bitmap = ImageCacheUtils.getCache().loadCachedBitmap(banner.getPicUrl(), banner.getPicUrl(), DisplayUtils.getScreenWidth(), DisplayUtils.dpToPx(120));
                            }

                            if (bitmap == null) {
                                // The callback does nothing, so the download only matters through
                                // what ImageCache keeps for later lookups of the same URL.
                                ImageCacheUtils.getCache().loadAsync(banner.getPicUrl(), DisplayUtils.getScreenWidth(), DisplayUtils.dpToPx(120), new ImageCache.Callback() {
                                    @Override
                                    public void onBitmapLoaded(String url, Bitmap bitmap) {

                                    }
                                });
                            }
                        }
                    }
                }
            }

            @Override
            public void onRequestFailure(BaseResult baseResult) {

            }
        });
    }

    public final void initPlazaData() {
        // Runs the plaza request when plaza data is already in the cache, or when its expiry is
        // more than 5 * 60 * 1000 = 300 000 ms in the past.
        if (Cache.contains(ObjectCacheID.PLAZA_DATA) || Cache.getExpiry(ObjectCacheID.PLAZA_DATA) + 5 * 60 * 1000 < System.currentTimeMillis()) {

            long first_no_user_cid = Preferences.getLongPref("first_user_no_login_cid", 0L);
            long cid;
            if(UserUtils.isLoggedIn()) {
                // The returned user id is discarded; cid below does not depend on login state.
                UserUtils.getUserId();
            }
            // Example: at time 1 000 000 ms with a random value of 1234, cid is 1 001 234; the
            // random part is in the range 0 to 9999.
            cid = System.currentTimeMillis() + new Random().nextInt(10000);

            // The id is written only when no positive value was saved earlier, so the first
            // generated one persists across later calls.
            if(first_no_user_cid <= 0) {
                Preferences.edit().putLong("first_user_no_login_cid", cid).apply();
            }

            // Caches the plaza result, then, when there are at least two recommended rooms, sends
            // a "datagrandShow" analytics event whose type label depends on the second room's
            // source.
            PublicAPI.getPlazaHomes().execute(new com.welnotix.android.sdk.lib.request.RequestCallback() {
                @Override
                public void onRequestSuccess(BaseResult result) {
                    PlazaResult plazaResult = (PlazaResult) result;
                    Cache.setPlazaData(plazaResult);

                    if (plazaResult.getRecommandRoomList().size() >= 2) {
                        // Index 1 is the second recommended room; the size check above keeps this
                        // access in range.
                        RoomListResult.Data secondRoom = (RoomListResult.Data) plazaResult.getRecommandRoomList().get(1);
                        if (secondRoom != null) {
                            // Source 2 selects the DATA_GRAND_SHOW label and any other source
                            // selects DATA_MEME_SHOW; both branches send the same event name with
                            // the same user and client fields.
                            if (secondRoom.getSource() == 2) {
                                try {
                                    JSONObject properties = new JSONObject();
                                    // A user id of 0 or less is sent as the string "0".
                                    if (UserUtils.getUserId() > 0) {
                                        properties.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                                    } else {
                                        properties.put("user_memeid", "0");
                                    }
                                    properties.put("client_type", "Android");
                                    properties.put("type", SensorsConfig.RecommStarShowType.DATA_GRAND_SHOW.getLabel());
                                    SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("datagrandShow", properties);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    JSONObject properties = new JSONObject();
                                    if (UserUtils.getUserId() > 0) {
                                        properties.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                                    } else {
                                        properties.put("user_memeid", "0");
                                    }
                                    properties.put("client_type", "Android");
                                    properties.put("type", SensorsConfig.RecommStarShowType.DATA_MEME_SHOW.getLabel());
                                    SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("datagrandShow", properties);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                }

                @Override
                public void onRequestFailure(BaseResult baseResult) {

                }
            });
        }

        // The first page of all live rooms is refetched when none is cached or the cached copy is
        // more than five minutes old.
        if(RoomResultUtils.getCachedRoomList(RoomListType.ALL) == null
                || RoomResultUtils.getRoomListCacheTime(RoomListType.ALL) + 5 * 60 * 1000 < System.currentTimeMillis()) {

            PublicAPI.getLiveRoomList(1, 30).execute(new com.welnotix.android.sdk.lib.request.RequestCallback() {
                @Override
                public void onRequestSuccess(BaseResult result) {

                    RoomListResult roomsResult = (RoomListResult) result;
                    // The request's page 1 and size 30 are stamped onto the result before caching,
                    // so readers of the cached list know which slice it holds.
                    roomsResult.setPage(1);
                    roomsResult.setSize(30);

                    RoomResultUtils.cacheRoomList(RoomListType.ALL, roomsResult);
                }

                @Override
                public void onRequestFailure(BaseResult baseResult) {

                }
            });
        }
    }

    @Override
    public final long timeOutInMills() {
        // 15 * 1000 = 15 000 milliseconds.
        return 15 * 1000L;
    }

    /**
     * Fetches the badge list, keeps only badges whose medal type is "4", starts a download for
     * each kept badge picture not yet found in the image cache, and caches the filtered list.
     */
    public final void requestMedalsList() {
        UserSystemAPI.getBadgeList().execute(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                BadgeResult result = (BadgeResult) baseResult;
                if (result != null) {
                    List<UserBadgeResult.Data> badges = result.getMedalsList();
                    // A null or empty response leaves the cached list as it was, while a non-empty
                    // response with no type "4" badges stores an empty list.
                    if (badges != null && badges.size() > 0) {
                        List<UserBadgeResult.Data> starBatgeList = new ArrayList<>();
                        for (UserBadgeResult.Data temp : badges) {
                            if (StringUtils.equals(temp.getmMedalType(), "4")) {
                                starBatgeList.add(temp);

                                String url = temp.getmPicUrl();
                                // Integer.MAX_VALUE is passed for both width and height in the
                                // lookup and in the download.
                                if (!StringUtils.isEmpty(url) && ImageCacheUtils.getCache().getBitmap(url, null, Integer.MAX_VALUE, Integer.MAX_VALUE) == null) {
                                    ImageCacheUtils.getCache().loadAsync(url, Integer.MAX_VALUE, Integer.MAX_VALUE, new ImageCache.Callback() {
                                        @Override
                                        public void onBitmapLoaded(String url, Bitmap bitmap) {

                                        }
                                    });
                                }

                            }
                        }
                        // Only the filtered type "4" badges are cached; the other badges in the
                        // response are dropped.
                        Cache.setBadgeList(starBatgeList);
                    }
                }
            }

            @Override
            public void onRequestFailure(BaseResult baseResult) {

            }
        });
    }
}
