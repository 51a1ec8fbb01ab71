/*
 * Main in-process service that activities bind to: onBind hands out a LocalBinder whose getService
 * returns this instance directly. On creation it raises its thread priority and starts the push
 * component and call monitoring. When download notifications are enabled, it also subscribes to
 * download-completed events and turns finished ring downloads into a toast. onDestroy unregisters
 * the push component and, under the same config check, the observer.
 */
package com.welnotix.android.framework.base;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.welnotix.android.framework.R;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.control.FavStarOnlinePush;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;

/**
 * 服务基类
 */
public class BaseService extends Service implements OnDataChangeObserver {
    /**
     * One binder shared by all clients, so every bound activity receives the same service object.
     */
    private final LocalBinder binder = new LocalBinder();
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Negative values raise priority on Android's nice scale; this affects the thread running
        // onCreate, which is the main thread.
        android.os.Process.setThreadPriority(-2);

        FavStarOnlinePush.getInstance(this);
        CallMonitor.startMonitoring(this);
        if (EnvironmentUtils.Config.isDownloadNotifyEnabled()) {
            DataChangeNotification.getInstance().addObserver(IssueKey.DOWNLOAD_COMPLETED, this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // 设置Service START_NOT_STICKY,系统不会在资源紧张的时候随机恢复该类服务
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        FavStarOnlinePush.getInstance(this).unregister();
        if (EnvironmentUtils.Config.isDownloadNotifyEnabled()) {
            DataChangeNotification.getInstance().removeObserver(this);
        }
    }

    public class LocalBinder extends Binder {
        public BaseService getService() {
            return BaseService.this;
        }
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.DOWNLOAD_COMPLETED.equals(key)) {
            // The event value is expected to be an Object[] with the saved file path at index 1
            // and an extra at index 2; index 0 is not read here.
            Object[] values = (Object[]) value;
            String saveFilePath = (String) values[1];
            Object extra = values[2];
            // Only files saved under the ring download path with a String extra produce a toast,
            // and the extra is used as the name in the message.
            if (saveFilePath.startsWith(ShowConfig.getRingDownloadPath()) && (extra instanceof String)) {
                String resName = (String) extra;
                PromptUtils.showToast(getString(R.string.ring_download_completed, resName));
            }

        }

    }
}
