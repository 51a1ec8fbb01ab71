package com.welnotix.android.framework.storage.environment;

/**
 * Preference keys named by an enum (stored under name()).
 */
public enum PreferencesID {

    /** The id DownloadManager gave the app-update download. */
    DOWNLOAD_ID,

    /** The file name the app update is downloaded to. */
    DOWNLOAD_FILE_NAME
}
