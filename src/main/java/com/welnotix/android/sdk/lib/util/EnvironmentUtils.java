package com.welnotix.android.sdk.lib.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.HashMap;

/**
 * What the app knows of itself and its device: package and version, the build settings given as
 * &lt;meta-data&gt; of the application in the manifest (CHANNEL, CHANNEL_ID, APP_ID, ENVIRONMENT,
 * API_HOST, TEST_MODE, SERVER_URL, WS_SUFFIX, APK_BASE_NAME, USER_AGENT_ARG, LOG_ENABLED,
 * DOWNLOAD_NOTIFY), the general parameters sent with requests, the network and the storage.
 * init(Context) must run first (BaseApplication.onCreate does it).
 */
public class EnvironmentUtils {

    private static Context context;
    private static String packageName = "";
    private static String versionName = "1.0";
    private static int versionCode = 1;
    private static String appName = "";
    private static Bundle metaData = new Bundle();
    private static boolean debuggable;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            if (info.versionName != null) {
                versionName = info.versionName;
            }
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                metaData = appInfo.metaData;
            }
            debuggable = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            CharSequence label = pm.getApplicationLabel(appInfo);
            appName = label != null ? label.toString() : "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        GeneralParameters.reset();
    }

    public static Context getContext() {
        return context;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static String getVersionName() {
        return versionName;
    }

    public static String getAppName() {
        return appName;
    }

    /**
     * Added to every User-Agent the app sends: " <package>/<version> (<channel>)".
     */
    public static String getUserAgentSuffix() {
        return " " + packageName + "/" + versionName + " (" + Config.getChannel() + ")";
    }

    public static String getUserAgentInfo() {
        return getUserAgentSuffix();
    }

    public static String getUserAgentExtra() {
        return getUserAgentSuffix();
    }

    /**
     * True on devices whose system status-bar dimension is half the bar really drawn (under 12dp
     * while the bar is at least 24dp).
     */
    public static boolean isStatusBarDoubled() {
        Resources system = Resources.getSystem();
        int id = system.getIdentifier("status_bar_height", "dimen", "android");
        if (id <= 0) {
            return false;
        }
        int height = system.getDimensionPixelSize(id);
        return height > 0 && height < 12 * system.getDisplayMetrics().density;
    }

    private static String metaString(String key, String def) {
        Object value = metaData.get(key);
        return value != null ? String.valueOf(value) : def;
    }

    private static int metaInt(String key, int def) {
        Object value = metaData.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                return Integer.parseInt(String.valueOf(value).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return def;
    }

    private static boolean metaBoolean(String key, boolean def) {
        Object value = metaData.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null ? Boolean.parseBoolean(String.valueOf(value)) : def;
    }

    /**
     * The build's settings, from the manifest meta-data.
     */
    public static class Config {

        public Config() {
        }

        /**
         * In test mode the app lets the user pick its server at start.
         */
        public boolean isTestMode() {
            return metaBoolean("TEST_MODE", false);
        }

        public static String getChannel() {
            return metaString("CHANNEL", "official");
        }

        public static String getChannelId() {
            return metaString("CHANNEL_ID", "0");
        }

        public static String getAppId() {
            return metaString("APP_ID", packageName);
        }

        public static String getVersionName() {
            return versionName;
        }

        public static String getAppVersion() {
            return versionName;
        }

        public static int getVersion() {
            return versionCode;
        }

        /**
         * The server environment the build was made for (1 formal).
         */
        public static int getEnvironment() {
            return metaInt("ENVIRONMENT", 1);
        }

        /**
         * The API host of a build made for a custom server (environment 2), e.g.
         * "http://127.0.0.1:8080"; "" when not given.
         */
        public static String getApiHost() {
            return metaString("API_HOST", "");
        }

        public static String getServerUrl() {
            return metaString("SERVER_URL", "");
        }

        public static String getWsSuffix() {
            return metaString("WS_SUFFIX", "");
        }

        public static String getApkBaseName() {
            return metaString("APK_BASE_NAME", packageName);
        }

        public static String getUserAgentArg() {
            return metaString("USER_AGENT_ARG", versionName);
        }

        /**
         * On by default in debuggable builds.
         */
        public static boolean isLogEnabled() {
            return metaBoolean("LOG_ENABLED", debuggable);
        }

        public static boolean isDownloadNotifyEnabled() {
            return metaBoolean("DOWNLOAD_NOTIFY", true);
        }

        /**
         * The Xiaomi sign-in shows only in the Xiaomi channel.
         */
        public static boolean isXiaomiLoginHidden() {
            return !"xiaomi".equalsIgnoreCase(getChannel());
        }
    }

    /**
     * Parameters sent with requests: f (channel, sent as "qd"), v (version name), os, dev (device
     * id).
     */
    public static class GeneralParameters {

        private static HashMap<String, String> params;

        static synchronized void reset() {
            params = null;
        }

        /**
         * The same map on every call; callers read from it.
         */
        public static synchronized HashMap<String, String> getParams() {
            if (params == null) {
                params = new HashMap<String, String>();
                params.put("f", Config.getChannel());
                params.put("v", versionName);
                params.put("os", "android");
                params.put("dev", getDeviceId());
            }
            return params;
        }

        public static HashMap<String, String> getParamMap() {
            return getParams();
        }

        public static HashMap<String, String> getParameters() {
            return getParams();
        }

        public static String getFrom() {
            return getParams().get("f");
        }

        public static String getDeviceId() {
            return Network.getDeviceId();
        }

        public static String getMac() {
            return Network.getMacAddress();
        }
    }

    /**
     * Network state. getNetworkType gives -1 with no network, 0 for 3G, 1 for 2G, 2 for Wi-Fi and
     * 3 for 4G.
     */
    public static class Network {

        public static final int TYPE_NONE = -1;
        public static final int TYPE_3G = 0;
        public static final int TYPE_2G = 1;
        public static final int TYPE_WIFI = 2;
        public static final int TYPE_4G = 3;

        private static NetworkInfo activeInfo() {
            if (context == null) {
                return null;
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm != null ? cm.getActiveNetworkInfo() : null;
        }

        public static boolean isAvailable() {
            NetworkInfo info = activeInfo();
            return info != null && info.isAvailable();
        }

        public static boolean isNetworkAvailable() {
            return isAvailable();
        }

        public static boolean isConnected() {
            NetworkInfo info = activeInfo();
            return info != null && info.isConnected();
        }

        @SuppressLint("MissingPermission")
        public static int getNetworkType() {
            NetworkInfo info = activeInfo();
            if (info == null || !info.isConnected()) {
                return TYPE_NONE;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return TYPE_WIFI;
            }
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return TYPE_2G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_NR:
                    return TYPE_4G;
                default:
                    return TYPE_3G;
            }
        }

        /**
         * The Android id of the device; "" before init.
         */
        public static String getDeviceId() {
            if (context == null) {
                return "";
            }
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id != null ? id : "";
        }

        /**
         * Apps can't read the IMEI any more; the device id stands in for it.
         */
        public static String getImei() {
            return getDeviceId();
        }

        @SuppressLint({"MissingPermission", "HardwareIds"})
        public static String getMacAddress() {
            try {
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
                String mac = info != null ? info.getMacAddress() : null;
                return mac != null ? mac : "";
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * MCC+MNC of the SIM, "" without one.
         */
        public static String getSimOperator() {
            TelephonyManager tm = context != null ? (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE) : null;
            String op = tm != null ? tm.getSimOperator() : null;
            return op != null ? op : "";
        }

        /**
         * The carrier's name from the SIM operator: 中国移动, 中国联通, 中国电信, else the
         * operator name the SIM gives.
         */
        public static String getProvidersName() {
            String op = getSimOperator();
            if (op.startsWith("46000") || op.startsWith("46002") || op.startsWith("46004") || op.startsWith("46007")) {
                return "中国移动";
            } else if (op.startsWith("46001") || op.startsWith("46006") || op.startsWith("46009")) {
                return "中国联通";
            } else if (op.startsWith("46003") || op.startsWith("46005") || op.startsWith("46011")) {
                return "中国电信";
            }
            TelephonyManager tm = context != null ? (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE) : null;
            String name = tm != null ? tm.getSimOperatorName() : null;
            return name != null ? name : "";
        }
    }

    public static class Storage {

        public static boolean isExternalAvailable() {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        }
    }
}
