/*
 * Presents an update prompt built from a VersionInfo passed in the Intent. On confirmation it
 * downloads the new package through the system DownloadManager or, when that service is
 * unavailable, hands the URL to a browser. VersionInfo.isEnabled() switches the screen into a mode
 * where the cancel button is hidden, confirming keeps the screen open and the back key exits the
 * whole application. The enqueued download's ID is saved in Preferences under the DOWNLOAD_ID
 * name.
 */
package com.welnotix.android.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnotix.android.Application;
import com.welnotix.android.R;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.storage.environment.PreferencesID;
import com.welnotix.android.utils.VersionUtils;

public class VersionUpdateActivity extends BaseActivity implements View.OnClickListener {

    public static final String INTENT_KEY_VERION_INFO = "INTENT_KEY_VERION_INFO";
    private TextView mLogContent;
    private Button cancelButton;
    private Button okButton;
    private VersionUtils.VersionInfo mVersionInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_version_update_dialog);
        // The extra must be present, because a null VersionInfo makes the getter calls below throw
        // a NullPointerException.
        mVersionInfo = (VersionUtils.VersionInfo) getIntent().getSerializableExtra(INTENT_KEY_VERION_INFO);
        mLogContent = (TextView) findViewById(R.id.update_content);
        cancelButton = (Button) findViewById(R.id.update_id_cancel);
        okButton = (Button) findViewById(R.id.update_id_ok);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        String newVersionDesc = getString(R.string.UMNewVersion);
        String versionCode = mVersionInfo.getVersion();
        String fileSizeDesc = getString(R.string.UMTargetSize);
        // Divides the size by 1024 twice and keeps two decimals; for example, 5242880 is shown as
        // 5.00M.
        String fileSize = String.format("%.2fM",
                mVersionInfo.getFileSize() / 1024f / 1024f);
        String updateContentDesc = getString(R.string.UMUpdateContent);
        String updateContent = mVersionInfo.getLogMessage();

        mLogContent.setText(newVersionDesc + versionCode + "\n"
                + fileSizeDesc + fileSize + "\n\n" + updateContentDesc
                + "\n" + updateContent);

        // INVISIBLE rather than GONE, so the hidden cancel button still keeps its space in the
        // layout.
        if (VersionUtils.VersionInfo.isEnabled()) {
            cancelButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.update_id_cancel) {
            finish();

        } else if (i == R.id.update_id_ok) {
            startDownload();
            // In the isEnabled mode the dialog stays open after starting the download; otherwise
            // it closes right away.
            if (!VersionUtils.VersionInfo.isEnabled()) {
                finish();
            }
        }
    }

    private void startDownload() {
        Uri uri = Uri.parse(mVersionInfo.getDownloadUrl());
        if (isDownloadManagerAvailable()) {
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.setTitle(getString(R.string.app_name));
            request.setDescription("");
            request.setAllowedOverRoaming(false);
            // The saved file is named after the last path segment of the download URL and placed
            // in the public Downloads directory.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());

            try {
                //accquire系统DownloadManager并且加入下载任务到队列里
                DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                // enqueue returns the download ID, which is persisted for later lookup. Any
                // failure here is only printed, and the browser fallback is not tried.
                final long id = manager.enqueue(request);
                Preferences.edit()
                        .putLong(PreferencesID.DOWNLOAD_ID.name(), id)
                        .apply();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            downloadFromBrowser(uri);
        }
    }

    private boolean isDownloadManagerAvailable() {
        try {
            // Reads the enabled state of the system downloads provider package; any exception,
            // such as the package not being found, counts as unavailable.
            final int state = getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            // Only the two explicit disabled states reject; the default and enabled states both
            // accept.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
        } catch (Exception e) {
            return false;
        }
    }

    private void downloadFromBrowser(Uri uri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK lets the browser or viewer start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean ret = false;
        // Only the first back event (repeat count 0) in the isEnabled mode exits the app with
        // status 0 and consumes the event. All other keys, including repeated back events, go
        // through the normal dispatch.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getRepeatCount() == 0 &&
                VersionUtils.VersionInfo.isEnabled()) {
            Application.exit(0);
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }
}
