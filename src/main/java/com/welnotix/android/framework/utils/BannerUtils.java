/*
 * Requests banner ad data from the API host's "iflytek/ad" endpoint and hands the parsed
 * BannerResult to a caller's listener. loadBanner first settles the geo string, taking the
 * logged-in user's stored coordinate or else starting a location fix. It then calls requestBanner,
 * which fills the query with OS, device identifiers, operator, network, screen sizes, locale and
 * geo before enqueuing a GET. Failures reach an empty callback, so the listener hears only about
 * successes. reportClicks is separate: it fills click coordinates into tracking links and fires
 * one GET per link without reading the responses.
 */
package com.welnotix.android.framework.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.data.Coordinate;
import com.welnotix.android.cloudapi.result.BannerResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.support.lbs.BDLBSManager;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.util.List;
import java.util.Locale;

public class BannerUtils {
    public interface OnBannerLoadedListener {
        void onBannerLoaded(final BannerResult result);
    }

    public interface OnIFlyAdDisplayReportListener {

    }

    /**
     * No method here assigns this private flag after its initializer, so isEnabled always returns
     * true.
     */
    private static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Geo is sent as "longitude,latitude". A logged-in user with no stored coordinate gets an
     * empty geo rather than a location lookup. The context is passed on to requestBanner, which
     * reads the ANDROID_ID and locale from it.
     */
    public static void loadBanner(final Context context, final OnBannerLoadedListener listener) {
        if (UserUtils.isLoggedIn()) {
            Coordinate coordinate = UserUtils.getUserInfo().getData().getCoordinate();
            String geo = coordinate != null ? coordinate.getLongitude() + "," + coordinate.getLatitude() : "";
            requestBanner(context, geo, listener);
        } else {
            // 定位获取geo
            final BDLBSManager locationManager = new BDLBSManager(BaseApplication.getInstance());
            // The flag is raised before locating starts so that a valid fix can pass the
            // isLocating check in the listener.
            locationManager.setLocating(true);
            locationManager.startLocating(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    // Only a valid fix that arrives while the flag is still set is used: it
                    // triggers one request with its coordinates, then stops locating and clears
                    // the flag. Any other callback requests the banner with an empty geo instead.
                    if (locationManager.isLocating() && BDLBSManager.isValidLocation(bdLocation)) {
                        String geo = bdLocation.getLongitude() + "," + bdLocation.getLatitude();
                        requestBanner(context, geo, listener);
                        locationManager.stopLocating();
                        locationManager.setLocating(false);
                    } else {
                        requestBanner(context, "", listener);
                    }
                }
            });
        }
    }

    /**
     * Every value is read fresh on each call. DisplayUtils.init must have run first, since density
     * and the screen sizes come from its static fields.
     */
    private static void requestBanner(final Context context, String geo, final OnBannerLoadedListener listener) {
        Request request = new GetMethodRequest<>(BannerResult.class, APIConfig.getApiHost(), "iflytek/ad");

        request.addQueryParam("os", "Android");

        request.addQueryParam("osv", Build.VERSION.RELEASE);

        // The ANDROID_ID is sent under the "adid" key.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        request.addQueryParam("adid", androidId);

        request.addQueryParam("imei", EnvironmentUtils.Network.getImei());

        request.addQueryParam("mac", EnvironmentUtils.Network.getMacAddress());

        float density = DisplayUtils.getDensity();
        request.addQueryParam("density", String.valueOf(density));

        String simOperator = EnvironmentUtils.Network.getSimOperator();
        String operator;
        // The operator is the first five characters of the SIM operator code, so "4600712" becomes
        // "46007". A null code, or one of four characters or fewer, falls back to "46000", and
        // "46002" is also sent as "46000".
        if (simOperator == null || simOperator.length() <= 4) {
            operator = "46000";
        } else {
            operator = simOperator.substring(0, 5);
            if ("46002".equals(operator)) {
                operator = "46000";
            }
        }
        request.addQueryParam("operator", operator);

        int networkType = EnvironmentUtils.Network.getNetworkType();
        int net;
        // Network types from EnvironmentUtils are remapped to the endpoint's codes: 2 stays 2, 0
        // becomes 4, 3 becomes 5, 1 becomes 3, and any other value becomes 0.
        if (networkType == 2) {
            net = 2;
        } else if (networkType == 0) {
            net = 4;
        } else if (networkType == 3) {
            net = 5;
        } else if (networkType == 1) {
            net = 3;
        } else {
            net = 0;
        }
        request.addQueryParam("net", net);

        int adw = DisplayUtils.getScreenWidth();
        request.addQueryParam("adw", adw);

        // height必须是宽度的三分之一
        int adh = (int) (DisplayUtils.getScreenWidth() * 250 * 1.0F / 750.0F);
        // A 1080 px wide screen gives 1080 * 250 / 750 = 360. The cast truncates, so a 1000 px
        // width gives 333.
        request.addQueryParam("adh", adh);

        // Device size uses the portrait-ordered values from DisplayUtils, so dvw is never greater
        // than dvh.
        request.addQueryParam("dvw", DisplayUtils.getScreenWidth());

        request.addQueryParam("dvh", DisplayUtils.getScreenHeight());

        request.addQueryParam("orientation", "0");

        request.addQueryParam("vendor", Build.MANUFACTURER);

        request.addQueryParam("model", Build.MODEL);

        Locale locale = context.getResources().getConfiguration().locale;
        // The locale is sent as language-country, such as "zh-CN". A locale without a country
        // yields a trailing dash, as in "en-".
        request.addQueryParam("lan", locale.getLanguage() + "-" + locale.getCountry());

        request.addQueryParam("geo", geo);

        request.addQueryParam("isboot", "1");

        // Only success reaches the listener, after a cast to BannerResult; a failed request leaves
        // the listener uncalled.
        request.enqueue(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                BannerResult result = (BannerResult) baseResult;
                listener.onBannerLoaded(result);
            }

            @Override
            public void onRequestFailure(BaseResult baseResult) {
            }
        });
    }

    /**
     * clickCoordinates must hold at least four values, in the order down x, down y, up x, up y,
     * and links must not be null. Each non-empty link has its tokens replaced and is sent as its
     * own GET with a null callback; empty links are skipped.
     */
    public static void reportClicks(List<String> links, int[] clickCoordinates) {
        if (links.size() > 0) {
            for (String link : links) {
                if (!StringUtils.isEmpty(link)) {
                    // IT_CLK_PNT_DOWN_X,IT_CLK_PNT_DOWN_Y：按下的X,Y坐标
                    // IT_CLK_PNT_UP_X, IT_CLK_PNT_UP_Y：抬起点的X,Y坐标
                    link = link.replace("IT_CLK_PNT_DOWN_X", "" + clickCoordinates[0])
                               .replace("IT_CLK_PNT_DOWN_Y", "" + clickCoordinates[1])
                               .replace("IT_CLK_PNT_UP_X", "" + clickCoordinates[2])
                               .replace("IT_CLK_PNT_UP_Y", "" + clickCoordinates[3]);
                    new GetMethodRequest<>(BaseResult.class, link).enqueue((RequestCallback) null);
                }
            }
        }
    }
}
