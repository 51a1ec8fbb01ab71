/*
 * Downloads files through the shared "file_download" queue, writing to a ".tmp" path and moving
 * the file into place when the transfer completes. download decides whether a request is needed:
 * missing or empty files are queued, and existing non-swf files are reported done at once.
 * Existing swf files are reported done unless older than seven days, in which case the remote
 * length is probed first. enqueueDownload keeps one task per temporary path and collects every
 * caller's tag on it. The shared callback reports completion and progress through
 * DataChangeNotification and drops finished or failed tasks from pendingTasks.
 */
package com.welnotix.android.framework.utils;

import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.sdk.core.download.Manager;
import com.welnotix.android.sdk.core.download.Task;
import com.welnotix.android.sdk.core.download.TaskInfo;
import com.welnotix.android.sdk.lib.thread.TaskScheduler;
import com.welnotix.android.sdk.lib.util.FileUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadManager {
    private static DownloadManager instance;

    /**
     * The queue is created once, along with the first instance, before any task can be added to
     * it.
     */
    public final static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
            Manager.getInstance().createQueue("file_download");
        }
        return instance;
    }

    public interface OnDownloadFinishedListener {

    }

    /**
     * Keyed by the ".tmp" save path. An entry exists from enqueue until the task completes or
     * fails, and isDownloading checks exactly that.
     */
    private Map<String, TaskInfo> pendingTasks = new HashMap<>();

    private Task.Callback callback = new Task.Callback() {
        @Override
        public void onComplete(TaskInfo taskInfo) {
            super.onComplete(taskInfo);

            String tmpFilePath = taskInfo.getSavePath();

            pendingTasks.remove(tmpFilePath);

            // Dropping the last four characters strips the ".tmp" suffix added by enqueueDownload,
            // so "a/b.swf.tmp" is moved to "a/b.swf".
            String filePath = tmpFilePath.substring(0, tmpFilePath.length() - 4);
            FileUtils.moveFile(tmpFilePath, filePath);
            OnDownloadFinishedListener finishedListener = null;
            if (ActivityManager.getInstance().getResumedActivity() instanceof OnDownloadFinishedListener) {
                finishedListener = (OnDownloadFinishedListener) ActivityManager.getInstance().getResumedActivity();
            }
            // Each tag collected by enqueueDownload gets its own notification, so three callers
            // who asked for the same file each hear once.
            final ArrayList<Object> tags = (ArrayList) taskInfo.getTag();
            for (Object tag : tags) {
                if (finishedListener != null) {
                    taskInfo.getSourceUrl();
                }

                // swf completions carry only the tag; other files send the url, the final path and
                // the tag.
                if (filePath.endsWith(".swf")) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.DOWNLOAD_SWF_COMPLETED, tag);
                } else {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.DOWNLOAD_COMPLETED,
                            new Object[]{taskInfo.getSourceUrl(), filePath, tag});
                }
            }
        }

        @Override
        public void onError(TaskInfo taskInfo, Task.DownloadError downloadError) {
            super.onError(taskInfo, downloadError);
            // The partial temporary file is deleted and the entry removed, so a later download
            // call queues a fresh task.
            pendingTasks.remove(taskInfo.getSavePath());
            FileUtils.deleteFile(taskInfo.getSavePath());
        }

        @Override
        public void onProgress(String fileUrl, Integer integer) {
            super.onProgress(fileUrl, integer);
            // Progress is published with the URL in the first two slots and the progress value
            // last.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.DOWNLOAD_PROGRESS,
                    new Object[]{fileUrl, fileUrl, integer});
        }
    };

    /**
     * An empty url or path is ignored without any notification.
     */
    public final void download(String url, String filePath, Object tag) {
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(filePath)) {
            return;
        }
        final File file = new File(filePath);
        // 文件不存在
        if (!file.exists() || file.length() <= 0) {
            enqueueDownload(url, filePath, tag);
            return;
        }

        // 处理swf特例
        if (!filePath.endsWith(".swf")) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.DOWNLOAD_COMPLETED,
                    new Object[]{url, filePath, tag});
            return;
        }

        // Age is measured from the file's last-modified time. 604800000 ms is seven days, so a swf
        // modified eight days ago is rechecked against the server.
        long lastModified = file.lastModified();

        // 文件过期
        if (System.currentTimeMillis() - lastModified > 604800000L) {
            if (!file.exists()) {
                enqueueDownload(url, filePath, tag);
                return;
            }
            final String finalUrl = url;
            // 探测远程文件大小
            final AtomicInteger remoteSize = new AtomicInteger(0);
            final String finalFilePath = filePath;
            final Object finalTag = tag;
            // The probe runs as a background task and fills remoteSize only with the
            // Content-Length of a 200 response. Any other response code, or an IOException, leaves
            // it at 0.
            TaskScheduler.execute(new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection conn = null;
                    try {
                        conn = (HttpURLConnection) new URL(finalUrl).openConnection();
                        conn.setRequestMethod("GET");
                        conn.connect();
                        if (conn.getResponseCode() == 200) { //请求成功
                            remoteSize.set(conn.getContentLength());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // A download is queued again when the local length differs from the remote
                    // one, or when the remote size is 0 or less (no 200 response, or an unknown
                    // length reported as -1). Otherwise the existing file is reported done.
                    if (file.length() != remoteSize.get() || remoteSize.get() <= 0) {
                        // 远程文件与本地文件不一致
                        enqueueDownload(finalUrl, finalFilePath, finalTag);
                    } else {
                        if (finalFilePath.endsWith(".swf")) {
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.DOWNLOAD_SWF_COMPLETED, finalTag);
                        } else {
                            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.DOWNLOAD_COMPLETED,
                                    new Object[]{finalUrl, finalFilePath, finalTag});
                        }
                    }
                }
            });
        } else {
            // A swf younger than seven days is reported done without contacting the server.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.DOWNLOAD_SWF_COMPLETED, tag);
        }
    }

    /**
     * The first request for a path creates the task with a tag list and submits it. Later requests
     * for the same path, made before the task ends, only append their tag, so the file is fetched
     * once while the task is pending.
     */
    final void enqueueDownload(String url, String filePath, Object tag) {
        String tempPath = filePath + ".tmp";
        if (!pendingTasks.containsKey(tempPath)) {
            TaskInfo task = new TaskInfo(url, tempPath, true);
            task.setTag(new ArrayList<Object>());
            ((ArrayList) task.getTag()).add(tag);
            pendingTasks.put(tempPath, task);
            Manager.getInstance().addTask("file_download", task, callback);
        } else {
            ((ArrayList) pendingTasks.get(tempPath).getTag()).add(tag);
        }
    }

    /**
     * Returns true only while a task for this path is pending; a finished file returns false.
     */
    public final boolean isDownloading(String filePath) {
        String tempPath = filePath + ".tmp";
        return pendingTasks.containsKey(tempPath);
    }
}
