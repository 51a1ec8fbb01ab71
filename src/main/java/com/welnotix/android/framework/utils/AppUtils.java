package com.welnotix.android.framework.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.data.FavStar;
import com.welnotix.android.cloudapi.result.AppInfoResult;
import com.welnotix.android.cloudapi.result.FavStarListResult;
import com.welnotix.android.framework.R;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.thread.TaskScheduler;
import com.welnotix.android.sdk.lib.util.DateUtils;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.util.TimeUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class AppUtils {

    /**
     * Looks only at the front task and reports true when its top activity's class name contains
     * the given text as a substring.
     */
    public static boolean isHuntingAppOnTop(Context context) {
        boolean isOnTop = false;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            if (topActivity != null && topActivity.getClassName().contains("air.com.h2339.hunting")) {
                isOnTop = true;
            }
        }
        return isOnTop;
    }

    /**
     * Only the process named exactly as the package counts, so processes with a suffixed name are
     * ignored. The result is true only at IMPORTANCE_FOREGROUND.
     */
    public static boolean isAppInForeground() {
        ActivityManager am = (ActivityManager) BaseApplication.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String pkName = BaseApplication.getInstance().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
        if (appProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo appInfo : appProcesses) {
                if (StringUtils.equals(appInfo.processName, pkName)) {
                    if (appInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                    // The first process with the package name decides. If that process is not in
                    // the foreground, the search stops and the method returns false.
                    break;
                }
            }
        }
        return false;
    }

    /**
     * Handles FREEZE_USER here and passes every other code to handleResultCode. A time that is not
     * positive leaves the unfreeze time out of the message.
     */
    public static boolean handleResultCodeWithTime(int code, long time) {
        if (code == ResultCode.FREEZE_USER.getCode()) {
            Activity currentActivity = com.welnotix.android.framework.base.ActivityManager.getInstance()
                    .getResumedActivity();
            // 没有前台Activity时用Application取字符串
            Context resContext = currentActivity != null ? currentActivity : BaseApplication.getInstance();
            String content = resContext.getString(R.string.exit_user_ever);
            if (time > 0) {
                // Only a positive time adds the unfreeze clause. The 0 that handleResultCode
                // passes keeps the plain exit_user_ever text.
                String until = "，" + " 将于 " + TimeUtils.formatTime(time, TimeUtils.DateFormat.YYYYMMDD_HHMM) + " 解封";
                content = String.format(resContext.getString(R.string.exit_user), until);
            }
            // A dialog needs a live activity window. A missing or finishing activity falls back to
            // a toast.
            if (currentActivity == null || currentActivity.isFinishing()) {
                PromptUtils.showToast(content);
            } else {
                StandardPromptDialog dlgPrompt = new StandardPromptDialog(currentActivity, null);
                dlgPrompt.showSureButton();
                dlgPrompt.setCanceledOnTouchOutside(true);
                dlgPrompt.setBuyingPrompt(content);
                String deputy = currentActivity.getString(R.string.exit_user_contact);
                if (deputy != null) {
                    ((TextView) dlgPrompt.findViewById(R.id.id_deputy_prompt)).setText(deputy);
                    dlgPrompt.findViewById(R.id.id_deputy_prompt).setVisibility(View.VISIBLE);
                }
                dlgPrompt.setSureButtonText("知道了");
                dlgPrompt.show();
            }
            // Logout happens on both the dialog path and the toast path, right after the prompt is
            // shown.
            UserUtils.logout();
            return true;
        } else {
            return handleResultCode(code);
        }
    }

    /**
     * Returns true when the code got a user-visible reaction. It returns false for ERROR_GENERAL
     * and for codes unknown to ResultCode, so the caller can react itself.
     */
    public static boolean handleResultCode(int code) {
        if (code == ResultCode.FREEZE_USER.getCode()) {
            // Passes time 0, so no unfreeze time is shown. handleResultCodeWithTime handles
            // FREEZE_USER directly, so there is no further recursion.
            return handleResultCodeWithTime(code, 0);
        } else if (code == ResultCode.FREEZE_DEVICE.getCode()) {
            // The message shows the delay in seconds, while clearAllDelayed takes milliseconds: 5
            // becomes 5000.
            final int delay = 5;
            PromptUtils.showToast(BaseApplication.getInstance()
                    .getString(R.string.exit_device, (long) delay));
            BaseApplication.clearAllDelayed(delay * 1000);
            return true;
        } else if (code == ResultCode.ACCESS_TOKEN_EXPIRED.getCode()) {
            // The token and the user info are removed together, so no cached user stays tied to an
            // expired token.
            Cache.remove(ObjectCacheID.ACCESS_TOKEN);
            Cache.remove(ObjectCacheID.USER_INFO);
            PromptUtils.showToast(R.string.code_error_token_invalid);
            return true;
        } else if (code == ResultCode.PARAMETER_NOT_VALID.getCode()) {
            PromptUtils.showToast(R.string.code_error_password_invalid);
            return true;
        } else if (code == ResultCode.ERROR_GENERAL.getCode()) {
            // Returning here keeps the fallback loop below from matching ERROR_GENERAL and
            // toasting its message.
            return false;
        } else {
            // Any other known code shows its own message. The branches above take precedence for
            // the codes they test.
            for (ResultCode resultCode : ResultCode.values()) {
                if (resultCode.getCode() == code) {
                    PromptUtils.showToast(resultCode.getMessage());
                    return true;
                }
            }
            return false;
        }
    }

    public static FrameLayout wrapInFrameLayout(View view) {
        FrameLayout layout = new FrameLayout(view.getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        // The view must not already have a parent, or addView throws IllegalStateException.
        layout.addView(view);
        layout.setBackgroundColor(Color.WHITE);
        return layout;
    }

    public static boolean isListPositionHeaderOrFooter(ListView listView, int position) {
        final int headerCount = listView.getHeaderViewsCount();
        final int footerCount = listView.getFooterViewsCount();
        // The position includes headers and footers. With 2 headers, 1 footer and an adapter count
        // of 10, positions 0, 1 and 9 or higher are reported. An adapter must be set.
        return position < headerCount || position >= (listView.getAdapter().getCount() - footerCount);
    }

    public static String[] toStringArray(List<String> list) {
        String[] array = new String[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    public static void cacheFavStars(FavStarListResult result) {

        // Missing data leaves the cache unchanged. An empty or missing star list removes the
        // cached ids. Duplicate ids collapse in the set.
        FavStar favStars = result.getData();
        if (favStars != null) {
            List<FavStar.StarInfo> starInfos = favStars.getStarInfoList();
            if (starInfos != null && starInfos.size() > 0) {
                HashSet<Long> starIds = new HashSet<Long>();
                for (FavStar.StarInfo starinfo : starInfos) {
                    // Every StarInfo must carry a room.
                    starIds.add(starinfo.getRoom().getStarId());
                }
                Cache.setFavStarIdList(starIds);
            } else {
                Cache.remove(ObjectCacheID.FAV_STAR_ID_LIST);
            }
        }

    }

    public static Set<Long> getCachedFavStarIds() {
        Set<Long> starIds = Cache.getFavStarIdList();
        // Never returns null. A fresh empty set stands in for "no cached ids", and changes made to
        // it are not stored.
        return starIds == null ? new HashSet<Long>() : starIds;
    }

    public static int getViewWidthOrDefault(View view) {
        int defaultWidth = DisplayUtils.dpToPx(42);
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Only a positive explicit width counts. MATCH_PARENT (-1), WRAP_CONTENT (-2), 0 or
        // missing params give 42dp converted to pixels.
        if (layoutParams != null && layoutParams.width > 0) {
            return layoutParams.width;
        } else {
            return defaultWidth;
        }
    }

    public static int getViewHeightOrDefault(View view) {
        int defaultHeight = DisplayUtils.dpToPx(42);
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Same rule as the width: only a positive explicit height is used, otherwise 42dp in
        // pixels.
        if (layoutParams != null && layoutParams.height > 0) {
            return layoutParams.height;
        } else {
            return defaultHeight;
        }
    }

    public static void startRechargeActivity(Context context) {
        try {
            // Loading by name needs no compile-time reference to the class. If the class is
            // absent, nothing starts and only the stack trace is printed.
            Class<?> toCls = Class.forName("com.welnotix.android.pay_platform.PayActivity");
            Intent it = new Intent(context, toCls);
            context.startActivity(it);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void startPayActivity(Context context) {
        try {
            Class<?> toCls = Class.forName("com.welnotix.android.pay_platform.PayActivity");
            Intent it = new Intent(context, toCls);
            context.startActivity(it);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void startLoginActivity(Context context) {
        try {
            Class<?> toCls = Class.forName("com.welnotix.android.activity.user.account.LoginActivity");
            Intent it = new Intent(context, toCls);
            context.startActivity(it);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the level page, which explains what each level allows.
     */
    public static void showLevelLimitPage(Context context) {
        try {
            Class<?> toCls = Class.forName("com.welnotix.android.activity.LevelActivity");
            Intent it = new Intent(context, toCls);
            context.startActivity(it);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void startPayResultActivity(Context context, boolean pay_status, long recharge_coin_num) {
        try {
            // The caller is finished before the class lookup. If PayResultActivity is missing, the
            // caller still closes and nothing replaces it.
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
            Class<?> toCls = Class.forName("com.welnotix.android.pay_platform.PayResultActivity");
            Intent it = new Intent(context, toCls);
            it.putExtra("pay_status", pay_status);
            it.putExtra("recharge_coin_num", recharge_coin_num);
            context.startActivity(it);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void showLoginDialog(final Context context) {
        StandardDialog dialog = new StandardDialog(context);
        dialog.setConfirmText(R.string.login_immediately);
        dialog.setCancelText(R.string.later);
        dialog.setMainContentText(R.string.login_dialog_content);
        // Only the confirm button gets a listener here, and it opens login using the same context.
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoginActivity(context);
            }
        });
        dialog.show();
    }

    /**
     * Slots: [0] "ARM" or "INTEL", [1] an Integer architecture version or cpu family, [2] "neon"
     * or "atom". The array is shared across calls without synchronization.
     */
    static Object[] cpuInfo = new Object[3];

    class CpuFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            // Matches "cpu" plus exactly one digit, so cpu10 and above are not accepted.
            if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                return true;
            }
            return false;
        }
    }

    private static Object[] readCpuInfo() {
        // Returns the cached array once [1] holds a value other than -1. Otherwise /proc/cpuinfo
        // is read again and the slots are overwritten line by line, so the last matching line
        // wins.
        if (cpuInfo[1] != null && (Integer) cpuInfo[1] != -1) {
            return cpuInfo;
        }

        InputStream is = null;
        InputStreamReader ir = null;
        BufferedReader reader = null;

        try {
            is = new FileInputStream("/proc/cpuinfo");

            ir = new InputStreamReader(is);

            reader = new BufferedReader(ir);
            String line = "";
            while ((line = reader.readLine()) != null) {
                String[] cells = line.split(":");
                // Lines with more than one colon split into more than two cells and are skipped.
                if (cells.length == 2) {
                    String key = cells[0].trim();
                    String value = cells[1].trim();
                    // The case-sensitive compare skips lowercase "processor" lines.
                    if (0 == key.compareTo("Processor")) {
                        String verNumber = "";
                        // "ARMv7 Processor rev 10" yields "7". If "ARMv" is missing, indexOf gives
                        // -1 and the scan starts at index 3. With no digits, parseInt("") throws
                        // and reading stops.
                        for (int i = value.indexOf("ARMv") + "ARMv".length(); i < value.length(); ++i) {
                            String ch = "" + value.charAt(i);
                            if (ch.matches("\\d")) {
                                verNumber += ch;
                            } else {
                                break;
                            }
                        }
                        cpuInfo[0] = "ARM";
                        cpuInfo[1] = Integer.parseInt(verNumber);
                    } else if (0 == key.compareToIgnoreCase("Features")) {
                        if (value.contains("neon")) {
                            cpuInfo[2] = "neon";
                        }
                    } else if (0 == key.compareToIgnoreCase("model name")) {
                        if (value.contains("Intel")) {
                            cpuInfo[0] = "INTEL";
                            cpuInfo[2] = "atom";
                        }
                    } else if (0 == key.compareToIgnoreCase("cpu family")) {
                        // An Intel line such as "cpu family : 6" stores 6 in [1].
                        cpuInfo[1] = Integer.parseInt(value);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including a parse failure, ends reading. Whatever was filled so far
            // is returned.
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                    reader = null;
                }
                if (ir != null) {
                    ir.close();
                    ir = null;
                }
                if (is != null) {
                    is.close();
                    is = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cpuInfo;
    }

    public static boolean isArmLowEndCpu() {
        try {
            final Object[] cpuinfo = readCpuInfo();
            // The vendor compares case-insensitively against "ARM". ARMv5 gives true, ARMv7 gives
            // false. A null [1] throws on unboxing, and that is swallowed into false.
            if (cpuinfo != null && "Arm".equalsIgnoreCase((String) cpuinfo[0])
                    && (Integer) cpuinfo[1] <= 5) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static String getBuildHash() {
       return "6eec863acec3d8172295a2fae915626e7c47c6";
    }

    /**
     * 获取Properties缓存
     */
    public static Object getCachedJsonObject(final String key) {
        final Map<String, String> propMap = Cache.getPropertiesList();
        if (propMap != null) {
            final String jsonData = propMap.get(key);
            if (!StringUtils.isEmpty(jsonData)) {
                try {
                    // A value that is not JSON-object text returns null, the same as a missing
                    // key.
                    return new JSONObject(jsonData);
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
        return null;
    }

    /**
     * Properties中daguan_recomm_display_flag是否为true
     */
    public static boolean isDaguanRecommendDisplayed() {
        final Map<String, String> propMap = Cache.getPropertiesList();
        if (propMap != null) {
            final String recommFlag = propMap.get("daguan_recomm_display_flag");
            // Only the exact lowercase "true" counts.
            if (recommFlag != null && !recommFlag.isEmpty() && recommFlag.equals("true")) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否为google渠道
     */
    public static boolean isGooglePlayChannel() {
        return "google_play".equals(EnvironmentUtils.Config.getChannel());
    }


    public static void clearWebCookies(Context ctx) {
        try {
            // CookieSyncManager.getInstance needs createInstance first. Any failure is ignored, so
            // cookies may remain.
            CookieSyncManager.createInstance(ctx);
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception ignored) {
        }
    }

    public static boolean isSendMessageBindMobileEnabled() {
        final Map<String, String> propMap = Cache.getPropertiesList();
        // Enabled unless the value is exactly "false". A missing map or key means enabled.
        return propMap == null || !"false".equals(propMap.get("send_message_bind_mobile"));
    }

    public static boolean isGeeVerifyEnabled(){
        final Map<String , String> propMap = Cache.getPropertiesList();
        // A missing map means enabled. With a map, only the exact value "1" enables, so a missing
        // key disables.
        return propMap==null || StringUtils.equals(propMap.get("smscode_geeverify_switch"),"1");
    }

    public static void recordSmsSendCount(final String mobile) {
        // Both keys end with the mobile number, so each number keeps its own date and count.
        String cacheDate = Preferences.getStringPref("send_sms_date_" + mobile, "");
        String currentDate = DateUtils.formatMillis(System.currentTimeMillis(), 0);

        if (cacheDate.equals("") || !currentDate.equals(cacheDate)) {
            Preferences.edit().putString("send_sms_date_" + mobile, currentDate).commit();

            int currentSmsCount = Preferences.getIntPref("send_sms_count_with_current_date_" + mobile, 0);
            currentSmsCount++;
            Preferences.edit().putInt("send_sms_count_with_current_date_" + mobile, currentSmsCount).commit();
        } else {
            int currentSmsCount = Preferences.getIntPref("send_sms_count_with_current_date_" + mobile, 0);
            currentSmsCount++;
            Preferences.edit().putInt("send_sms_count_with_current_date_" + mobile, currentSmsCount).commit();
        }
    }

    public static synchronized boolean shouldReportAppInfo() {
        final long lastTime = Preferences.getLongPref("report_app_info_time", 0);
        // 604800000 ms = 7 × 24 × 3600 × 1000, which is seven days. A stored 0 means never
        // reported, and nothing here writes this key.
        return lastTime == 0 || (System.currentTimeMillis() - lastTime) > 604800000L;
    }

    // 距上次上报超过7天时上报一次
    public static synchronized void reportAppInfo() {
        if (shouldReportAppInfo()) {
            final AppInfoResult appInfo = new AppInfoResult();
            // Both runnables fill the same appInfo, and the cache write is in the second. The
            // synchronized lock covers only the check and the scheduling, not the runnables.
            TaskScheduler.execute(new Runnable() {
                @Override
                public void run() {
                    final List<AppInfoResult.AppInfo> infos = getInstalledAppInfos();
                    appInfo.setAppInfoList(infos);
                    appInfo.setTime(System.currentTimeMillis());
                }
            }, new Runnable() {
                @Override
                public void run() {
                    appInfo.setmAppName(EnvironmentUtils.getAppName());
                    appInfo.setmVersion(EnvironmentUtils.Config.getVersionName());
                    appInfo.setmSystem("Android");
                    appInfo.setmSystemVersion(Build.VERSION.RELEASE);
                    appInfo.setmNetworkType(String.valueOf(EnvironmentUtils.Network.getNetworkType()));
                    appInfo.setmManufacturer(Build.BRAND);
                    appInfo.setModel(Build.MODEL);
                    appInfo.setmDeviceID(EnvironmentUtils.Network.getDeviceId());
                    appInfo.setmProvidersName(EnvironmentUtils.Network.getProvidersName());
                    appInfo.setmChannel(EnvironmentUtils.Config.getChannel());
                    // A logged-out user is sent as an empty string.
                    appInfo.setmUserID(UserUtils.isLoggedIn() ? String.valueOf(UserUtils.getUserId()) : "");
                    Cache.setAppListInfo(appInfo);
                }
            });
        }
    }

    public static synchronized void reportAppList() {
        CommandCenter.getInstance().sendCommand(new Command(CommandID.REPORT_APP_LIST));
    }

    /**
     * Lists the label and package name of installed apps, sorted by display name.
     * GET_UNINSTALLED_PACKAGES also includes apps removed but with data kept. Any failure gives an
     * empty list, never null.
     */
    public static List<AppInfoResult.AppInfo> getInstalledAppInfos() {
        PackageManager pm = BaseApplication.getInstance().getPackageManager();
        List<ApplicationInfo> packages = null;
        try {
            packages = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
            Collections.sort(packages, new ApplicationInfo.DisplayNameComparator(pm));
        } catch (Exception e) {
            packages = null;
            e.printStackTrace();
        }
        List<AppInfoResult.AppInfo> appInfos = new ArrayList<AppInfoResult.AppInfo>();
        if (packages == null || packages.isEmpty()) {
            return appInfos;
        }
        appInfos.clear();
        for (ApplicationInfo packageInfo : packages) {
            AppInfoResult.AppInfo appInfo = new AppInfoResult.AppInfo();
            appInfo.setAppLabel((String) packageInfo.loadLabel(BaseApplication.getInstance().getPackageManager()));
            appInfo.setPkgName(packageInfo.packageName);
            appInfos.add(appInfo);
        }
        return appInfos;
    }
}
