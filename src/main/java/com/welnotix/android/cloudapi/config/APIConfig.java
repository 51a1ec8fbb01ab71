/*
 * Holds a process-wide environment selector and a custom host in static fields, and turns them
 * into base URLs for the backend services and web pages. Callers set the environment, and for
 * environment 2 the host, before reading any URL. Each getter reads the fields on every call, so a
 * later change applies to the next URL requested. Two timing helpers give a jittered delay from a
 * count and check whether enough seconds have passed since a timestamp.
 */
package com.welnotix.android.cloudapi.config;

import java.util.Random;

public class APIConfig {
    private static String apiHost = "";
    /**
     * The default of 1 means release URLs are returned until setEnvironment is called.
     */
    private static int environment = 1; // 1: RELEASE, 2: CUSTOM HOST, 3: GREY, 4: DEV, other: TEST

    /**
     * The API getters (getApiHost, getAuthCodeUrl, getUserApiUrl, getCryoliteApiUrl,
     * getPebbleApiUrl) read this, and only when environment is 2: every API request then goes to
     * this one host.
     */
    public static void setApiHost(String apiHost) {
        APIConfig.apiHost = apiHost;
    }

    /**
     * Any int is accepted; values outside 1 to 4 select the test URLs.
     */
    public static void setEnvironment(int environment) {
        APIConfig.environment = environment;
    }

    /**
     * The grey and dev URLs end with a slash and the release and test URLs do not, so a path
     * appended by callers gets a different separator in each case.
     */
    public static String getApiHost() {
        if (environment == 2) {
            return apiHost;
        } else if (environment == 3) {
            return "https://grey-api.streamhost.example/";
        } else if (environment == 4) {
            return "https://dev-api.streamhost.example/";
        } else if (environment == 1) {
            return "https://api.streamhost.example";
        } else {
            return "https://test-api.streamhost.example";
        }
    }

    /**
     * There is no branch for 4, so environment 4 gets the test pebble URL; grey uses plain http.
     */
    public static String getPebbleApiUrl() {
        if (environment == 2) {
            return apiHost + "/api/v1";
        }
        return environment == 3 ? "http://grey-pebble.streamhost.example/api/v1" : environment == 1 ? "https://pebble.streamhost.example/api/v1" : "https://test-pebble.streamhost.example/api/v1";
    }

    /**
     * Unlike the pebble and user getters, this one has a dev URL for environment 4; values other
     * than 1 to 4 get the test URL.
     */
    public static String getCryoliteApiUrl() {
        if (environment == 2) {
            return apiHost + "/api/v2";
        } else if (environment == 3) {
            return "https://grey-cryolite.streamhost.example/api/v2";
        } else if (environment == 4) {
            return "https://dev-cryolite.streamhost.example/api/v2";
        } else {
            return environment == 1 ? "https://cryolite.streamhost.example/api/v2" : "https://test-cryolite.streamhost.example/api/v2";
        }
    }

    public static String getUserApiUrl() {
        if (environment == 2) {
            return apiHost;
        }
        return environment == 3 ? "https://grey-user.streamhost.example" : environment == 1 ? "https://user.streamhost.example" : "https://test-user.streamhost.example";
    }

    /**
     * Grey and release share the same auth-code URL; the custom host gets the path appended.
     */
    public static String getAuthCodeUrl() {
        return environment == 2 ? apiHost + "/user/authcode/" : (environment == 3 ? "https://api.streamhost.example/user/authcode/" : (environment == 1 ? "https://api.streamhost.example/user/authcode/" : "https://test-api.streamhost.example/user/authcode/"));
    }

    /**
     * Environments 2 and 4 fall to the test site here because only 1 and 3 are checked.
     */
    public static String getWebsiteUrl() {
        return environment == 3 ? "http://www.livesite.example" : environment == 1 ? "http://www.livesite.example" : "http://test.livesite.example";
    }

    /**
     * Constant across all environments.
     */
    public static String getDataReportUrl() {
        return "http://datareportapi.datagrand.com";
    }

    public static String getMobileSiteUrl() {
        return environment == 3 ? "http://m.livesite.example" : environment == 1 ? "http://m.livesite.example" : "http://test.m.livesite.example";
    }

    /**
     * Scales count by a band multiplier and adds 0 to 99 of jitter: counts below 20 use 100,
     * counts from 20 to 49 use 80, and counts of 50 or more use 68. For example, count 30 gives
     * 2400 to 2499. Count 49 gives at least 3920 but count 50 gives at least 3400, so the result
     * drops at that boundary.
     */
    public static int getJitteredValue(int count) {
        // The remainder keeps the sign of nextInt, so it lies in -99 to 99 until the shift below.
        int random = new Random(System.currentTimeMillis()).nextInt() % 100;
        if (random < 0) {
            random += 100;
        }
        if (count >= 50) {
            return (count * 68) + random;
        } else {
            return count >= 20 ? (count * 80) + random : (count * 100) + random;
        }
    }

    /**
     * Elapsed whole seconds are compared with a count threshold. Counts below 50 are due after 8
     * seconds. Any count of 100 or more also passes the 50 test, so counts from 50 up are due
     * after 16 seconds. For example, count 120 with 20 seconds elapsed fails the 24-second test
     * and passes the 16-second one, so the method returns true.
     */
    public static boolean isRetryDue(int count, long timestamp) {
        // Integer division truncates, so 7999 ms counts as 7 seconds; a future timestamp gives a
        // negative value and no retry.
        long current = (System.currentTimeMillis() - timestamp) / 1000;
        if (count >= 100 && current >= 24) {
            return true;
        }
        if (count >= 50 && current >= 16) {
            return true;
        }
        return count < 50 ? current >= 8 : false;
    }

    /**
     * The URL follows the environment through getMobileSiteUrl; its four %s slots are filled by
     * String.format in the order version, channel, platform, token.
     */
    public static String getGameUrl() {
        return getMobileSiteUrl() + "/game/index.html?alpha=1&version=%s&channel=%s&platform=%s&token=%s";
    }

    /**
     * Fixed URL, the same in every environment.
     */
    public static String getWeekStarUrl() {
        return "http://m.livesite.example/activity/2017/weekstar.html";
    }

    public static String getNoticeUrl() {
        return "http://www.livesite.example/mobile/notice/225";
    }

    /**
     * Follows the environment through the mobile site base.
     */
    public static String getPenpenUrl() {
        return getMobileSiteUrl() + "/activity/2017/penpen.html";
    }
}
