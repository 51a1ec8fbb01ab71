/*
 * Works out the server address and checks whether a newer app version is published, reading
 * upgrade data from the cached properties map. checkVersion loads that data on a background
 * AsyncTask through loadVersionInfo, which builds a VersionInfo from the JSON model parsed by
 * loadVersionInfoModel, then on the UI thread compares it with the installed version name part by
 * part. When the published version is newer it can open the update screen with the VersionInfo as
 * an Intent extra, and it reports the result to an optional callback. The static
 * VersionInfo.enabled flag chooses between the force-upgrade block and the regular fields.
 */
package com.welnotix.android.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.welnotix.android.R;
import com.welnotix.android.activity.VersionUpdateActivity;
import com.welnotix.android.activity.settings.AboutActivity;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONObject;

public class VersionUtils {
    /**
     * In server mode 1 the address is the server URL with its tail cut off plus the configured
     * suffix; any other mode uses the test server string resource.
     */
    public static String getServerAddress(Context context) {
        new EnvironmentUtils.Config();
        String serverUrl = EnvironmentUtils.Config.getServerUrl();
        // the last 11 characters of the server URL are replaced by the suffix
        int index = serverUrl.length() - 11;
        String address;
        if (ShowConfig.getServerMode() != 1) {
            address = context.getString(R.string.test_server_ws);
        } else {
            // A URL of 11 characters or fewer leaves an empty prefix, so the address is just the
            // suffix; a 30-character URL keeps its first 19.
            String prefix = index > 0 ? serverUrl.substring(0, index) : "";
            new EnvironmentUtils.Config();
            address = prefix + EnvironmentUtils.Config.getWsSuffix();
        }
        return address;
    }

    /**
     * The loading prompt is dismissed when the task finishes, even when showLoading was false;
     * with no version data nothing else happens and the callback is not called.
     */
    public static void checkVersion(Context context, boolean showLoading, boolean startUpgradeActivity, AboutActivity.Callback callback) {
        if (showLoading) {
            PromptUtils.showLoading(context, (String) context.getResources().getText(R.string.wait));
        }
        new AsyncTask() {
            @Override
            protected final Object doInBackground(Object[] params) {
                // Reads the cached properties off the UI thread; enabled selects the force-upgrade
                // values.
                return loadVersionInfo(VersionInfo.isEnabled());
            }

            @Override
            protected final void onPostExecute(Object result) {
                VersionInfo vi = (VersionInfo) result;
                super.onPostExecute(vi);
                boolean hasNewVersion;
                try {
                    PromptUtils.dismissLoading();
                    if (vi != null) {
                        hasNewVersion = false;
                        // Versions are compared as dot-separated integers, with missing parts
                        // counting as 0: 1.2 against 1.10 finds 2 < 10 at the second part, so a
                        // new version; 1.2 against 1.2.0 is equal, so none.
                        String[] curVersion = getVersionName(context).split("\\.");
                        String[] newVersion = vi.getVersion().split("\\.");
                        int length = curVersion.length;
                        if (length < newVersion.length) {
                            length = newVersion.length;
                        }
                        int i = 0;
                        while (true) {
                            // The loop stops at the first differing part; equal parts move on, and
                            // running out of parts means the versions match.
                            if (i >= length) {
                                break;
                            }
                            int cur = 0;
                            int newVer = 0;
                            if (curVersion.length > i) {
                                // A part that is not a number, or an empty version name, throws
                                // here; the catch below logs it and no callback is made.
                                cur = Integer.valueOf(curVersion[i]);
                            }
                            if (newVersion.length > i) {
                                newVer = Integer.valueOf(newVersion[i]);
                            }
                            if (newVer > cur) {
                                hasNewVersion = true;
                                break;
                            } else if (newVer < cur) {
                                break;
                            } else {
                                i++;
                            }
                        }
                        if (hasNewVersion && startUpgradeActivity) {
                            Intent intent = new Intent(context, VersionUpdateActivity.class);
                            // VersionInfo is Serializable, which lets it travel as an Intent
                            // extra.
                            intent.putExtra("INTENT_KEY_VERION_INFO", vi);
                            context.startActivity(intent);
                        }
                        if (callback != null) {
                            callback.onCheckResult(hasNewVersion);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Returns the installed version name, or an empty string if the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns the installed version code, or 0 if the package lookup fails.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns null only when no properties map is cached; forceUpdate takes version, size, URL and
     * log from the force_upgrade block, otherwise it uses the top-level fields with the log read
     * from its own property.
     */
    private static VersionInfo loadVersionInfo(boolean forceUpdate) {
        VersionInfo vi = null;
        Map<String, String> propertyList = Cache.getPropertiesList();
        if (propertyList != null) {
            try {
                VersionInfoModel model = loadVersionInfoModel();
                vi = new VersionInfo();
                if (forceUpdate) {
                    vi.setVersion(model.getForceUpgrade().getVersion());
                    vi.setFileSize(model.getForceUpgrade().getFileSize());
                    vi.setDownloadUrl(model.getForceUpgrade().getDownloadUrl());
                    vi.setLogMessage(model.getForceUpgrade().getLogMessage());
                } else {
                    vi.setVersion(model.getCurrent());
                    vi.setFileSize(model.getFileSize());
                    vi.setDownloadUrl(model.getDownloadUrl());
                    vi.setLogMessage(propertyList.get("upgrade_v2_version_log"));
                }
            } catch (Exception ex) {
                // An exception while copying is logged, and vi keeps whatever fields were set
                // before it.
                ex.printStackTrace();
            }
        }
        return vi;
    }

    /**
     * Parses the upgrade_v2_version_info property into a model, or returns null when there is no
     * map or the property is empty.
     */
    private static VersionInfoModel loadVersionInfoModel() {
        Map<String, String> propertyList = Cache.getPropertiesList();
        if (propertyList != null) {
            String versionString = propertyList.get("upgrade_v2_version_info");
            if (!StringUtils.isEmpty(versionString)) {
                VersionInfoModel model = null;
                try {
                    Type mapType = new TypeToken<VersionInfoModel>() {}.getType();
                    model = (VersionInfoModel) new GsonBuilder().create().fromJson(versionString, mapType);
                    // The same JSON may hold a base URL under the package name with dots turned
                    // into underscores, a.b.c becoming a_b_c; when present it replaces
                    // download_url with that base, the APK base name and .apk.
                    String defUrl = new JSONObject(versionString).optString(EnvironmentUtils.getPackageName().replace(".", "_"));
                    if (!StringUtils.isEmpty(defUrl)) {
                        model.setDownloadUrl(String.valueOf(defUrl) + EnvironmentUtils.Config.getApkBaseName() + ".apk");
                    }
                    return model;
                } catch (Exception ex) {
                    // After a failure the model is returned as far as it got: null if Gson failed,
                    // the parsed model if only the URL override failed.
                    ex.printStackTrace();
                    return model;
                }
            }
        }
        return null;
    }

    /**
     * Gson target for the upgrade JSON; SerializedName ties each field to its JSON key, and
     * force_upgrade holds a nested block of the same kind of data.
     */
    public static class VersionInfoModel implements Serializable {
        @SerializedName("current")
        private String current;
        @SerializedName("download_url")
        private String downloadUrl;
        @SerializedName("file_size")
        private long fileSize;
        @SerializedName("force_upgrade")
        private ForceUpgradeInfoModel forceUpgrade;

        public final String getCurrent() {
            return this.current;
        }

        public final long getFileSize() {
            return this.fileSize;
        }

        public final String getDownloadUrl() {
            return this.downloadUrl;
        }

        public final void setDownloadUrl(String url) {
            this.downloadUrl = url;
        }

        public final ForceUpgradeInfoModel getForceUpgrade() {
            return this.forceUpgrade;
        }
    }

    /**
     * Nested force_upgrade block; unlike the top level it carries its own log message and version.
     */
    public static class ForceUpgradeInfoModel implements Serializable {
        @SerializedName("download_url")
        private String downloadUrl;
        @SerializedName("file_size")
        private long fileSize;
        @SerializedName("log_message")
        private String logMessage;
        @SerializedName("version")
        private String version;

        public final String getVersion() {
            return this.version;
        }

        public final long getFileSize() {
            return this.fileSize;
        }

        public final String getLogMessage() {
            return this.logMessage;
        }

        public final String getDownloadUrl() {
            return this.downloadUrl;
        }
    }

    /**
     * Flattened result handed to the callback and the update screen, filled from either model
     * block.
     */
    public static class VersionInfo implements Serializable {
        /**
         * Static and shared by all callers; checkVersion passes it to loadVersionInfo to choose
         * the force-upgrade data.
         */
        private static boolean enabled;
        private String downloadUrl;
        private long fileSize;
        private String logMessage;
        private String version;

        public final String getVersion() {
            return this.version;
        }

        public final long getFileSize() {
            return this.fileSize;
        }

        public final String getDownloadUrl() {
            return this.downloadUrl;
        }

        public final String getLogMessage() {
            return this.logMessage;
        }

        public static boolean isEnabled() {
            return enabled;
        }

        public final void setVersion(String version) {
            this.version = version;
        }

        public final void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public final void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public final void setLogMessage(String logMessage) {
            this.logMessage = logMessage;
        }
    }
}
