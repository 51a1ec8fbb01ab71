/*
 * Handles the system download-complete broadcast for the one download whose id is saved in
 * preferences under DOWNLOAD_ID. It asks DownloadManager for that id's status. On success it shows
 * a toast and opens the downloaded file with a package-archive view intent. On failure it shows a
 * toast and removes the saved id and file name; broadcasts for other ids or other actions are
 * ignored.
 */
package com.welnotix.android.helper;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.storage.environment.PreferencesID;

public class DownloadCompleteReceiver extends BroadcastReceiver {
    /**
     * Looked up from the application context on the first matching broadcast and reused by later
     * calls on the same receiver instance.
     */
    private DownloadManager downloadManager;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            if (this.downloadManager == null) {
                this.downloadManager = (DownloadManager) context.getApplicationContext()
                        .getSystemService(Context.DOWNLOAD_SERVICE);
            }
            // A missing extra gives 0; because the saved-id default is -1, that 0 fallback does
            // not match when no id is saved.
            long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
            if (downId == Preferences.getLongPref(PreferencesID.DOWNLOAD_ID.name(), -1L)) {
                if (this.downloadManager != null) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downId);
                    Cursor cursor = this.downloadManager.query(query);
                    // The query filters on a single id, so only the first row is read; statuses
                    // other than successful or failed fall through the switch with no action.
                    if (cursor.moveToFirst()) {
                        Uri uri;
                        switch (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                            case DownloadManager.STATUS_SUCCESSFUL:
                                Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();
                                uri = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                                if (uri != null) {
                                    // The view intent with the package-archive MIME type passes
                                    // the local file URI to the system installer.
                                    Intent startInstallIntent = new Intent(Intent.ACTION_VIEW);
                                    // NEW_TASK is needed because the activity is started from a
                                    // receiver's context rather than from an activity.
                                    startInstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startInstallIntent.setAction(Intent.ACTION_VIEW);
                                    startInstallIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                                    context.startActivity(startInstallIntent);
                                }
                                break;
                            case DownloadManager.STATUS_FAILED:
                                Toast.makeText(context, "下载安装包失败，请重试！", Toast.LENGTH_SHORT).show();

                                // Once both keys are removed, later broadcasts for this id no
                                // longer match the saved value, and the failed download is no
                                // longer tracked.
                                Preferences.edit().remove(PreferencesID.DOWNLOAD_ID.name())
                                        .remove(PreferencesID.DOWNLOAD_FILE_NAME.name())
                                        .commit();
                                break;
                        }
                    }
                    // Runs whenever the query ran, including when it returned no row.
                    cursor.close();
                }
            }
        }
    }
}
