/*
 * Shows GIF files downloaded from URLs in GifImageView widgets, caching each one under its URL
 * file name in the GIF cache directory, and plays queued GIF files one after another. showGif
 * downloads when the cached file is missing or empty. Otherwise it checks the server's
 * Content-Length in the background and either reuses the file through the same success callback or
 * downloads it again. Downloads are written to a ".tmp" path through Manager's "gif_download"
 * queue, and downloadTasks lets later requests for that path join the running task. The Handler
 * plays pendingPaths head first and moves on as each GIF finishes one loop.
 */
package com.welnotix.android.framework.utils;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.sdk.core.download.Manager;
import com.welnotix.android.sdk.core.download.Task;
import com.welnotix.android.sdk.core.download.TaskInfo;
import com.welnotix.android.sdk.lib.thread.TaskScheduler;
import com.welnotix.android.sdk.lib.util.FileUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.util.UrlUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifImageUtils {

    private static GifImageUtils instance;

    /**
     * Shows the GIF file in the view; when it can't be decoded, failResId (if positive).
     */
    private static void setGifPath(GifImageView view, String path, int failResId) {
        try {
            view.setImageDrawable(new GifDrawable(path));
        } catch (IOException | LinkageError e) {
            e.printStackTrace();
            // The player handler passes -1, so a file that fails to decode leaves the view's
            // current drawable in place.
            if (failResId > 0) {
                view.setImageResource(failResId);
            }
        }
    }

    public static final GifImageUtils getInstance() {
        if (instance == null) {
            instance = new GifImageUtils();
            // This runs only when the singleton is first created, so the queue is registered once
            // and before any download adds a task to it.
            Manager.getInstance().registerQueue("gif_download");
        }
        return instance;
    }

    private GifImageView gifView;

    /**
     * Keyed by the ".tmp" save path. While an entry exists, a new request for that path is added
     * to the task's tag list instead of starting a second download.
     */
    Map<String, TaskInfo> downloadTasks = new HashMap<String, TaskInfo>();

    /**
     * Starts at -1 and becomes 0 on each showGif call. While it is non-negative, onSuccess skips
     * results whose GifInfo id differs from it, and every GifInfo id is 0 as constructed.
     */
    int currentRequestId = -1;

    public final void showGif(final GifImageView view, String url) {
        currentRequestId = 0;
        if (StringUtils.isEmpty(url)) return;
    
        String fileName = UrlUtils.getFileName(url);
        if (StringUtils.isEmpty(fileName)) return;
    
        String path = ShowConfig.getGifCacheDir() + File.separator + fileName;
    
        GifInfo gifInfo = new GifInfo(url, path);
        gifInfo.view = view;
    
        OnDownloadFinishedListener listener = null;
    
        Task.Callback callback = new Task.Callback() {
            @Override
            public final void onSuccess(TaskInfo task) {
                super.onSuccess(task);
    
                if (task != null) {
                    // The tag is the list built in download or in the cached-file branch, holding
                    // one GifInfo for every caller waiting on this file.
                    ArrayList<Object> tagList = (ArrayList<Object>) task.getTag();
    
                    if (tagList == null) {
                        return;
                    }
    
                    for (Object tag : tagList) {
                        if (tag instanceof GifInfo) {
                            GifInfo gifInfo = (GifInfo) tag;
                            if (currentRequestId >= 0
                                    && currentRequestId != gifInfo.getRequestId()) {
                                return;
                            }
    
                            String filePath = task.getSavePath();
                            // The entry is removed before the rename so that a later showGif for
                            // the same URL starts a new task instead of joining this finished one.
                            downloadTasks.remove(filePath);
    
                            if (filePath.endsWith(".tmp")) {
                                // Strips the four characters of ".tmp", so "<dir>/x.gif.tmp"
                                // becomes "<dir>/x.gif". A reused cached file has no ".tmp" suffix
                                // and skips the rename.
                                String toFilePath = filePath.substring(0, filePath.length() - 4);
    
                                FileUtils.rename(filePath, toFilePath);
                                filePath = toFilePath;
                            }
    
                            if (filePath.endsWith(".gif")) {
                                if (gifInfo.view != null) {
    
                                    setGifPath(gifInfo.view, filePath, R.drawable.icon_gift);
                                }
                            }
    
                            if (listener != null) {
                                listener.onDownloadFinished(filePath);
                            }
                        }
                    }
                }
            }
    
            @Override
            public final void onError(TaskInfo task, Task.DownloadError error) {
                super.onError(task, error);
    
                if (task != null) {
                    downloadTasks.remove(task.getSavePath());
                    // Deletes the partial ".tmp" file and drops the entry, so the next request
                    // downloads from scratch.
                    FileUtils.deleteFile(task.getSavePath());
                    if (listener != null) {
                        listener.onDownloadFinished("");
                    }
                }
            }
    
            @Override
            public final void onProgress(String taskId, Integer progress) {
                super.onProgress(taskId, progress);
            }
        };
    
        // download
        if (StringUtils.isEmpty(url) || StringUtils.isEmpty(path)) return;
    
        final File file = new File(path);
        if (!file.exists() || file.length() <= 0) {
            this.download(url, path, gifInfo, callback);
            return;
        }
    
        if (path.endsWith(".gif")) {
            final AtomicInteger integer = new AtomicInteger(0);
            // The first runnable asks the server for the file size and stores it in integer. The
            // value stays 0 on an IOException or a non-200 code, and becomes -1 when the server
            // sends no length. The second runnable compares it with the cached file.
            TaskScheduler.execute((Runnable) () -> {
            
                HttpURLConnection urlConnection = null;
                try {
                    urlConnection = (HttpURLConnection) new URL(url).openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();
                    if (urlConnection.getResponseCode() == 200) {
                        integer.set(urlConnection.getContentLength());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }, () -> {
            
                // Example: a 5120-byte cached file with a Content-Length of 5120 is reused. A
                // length of 5000 against 5120, or a length of 0 or -1, downloads the file again.
                if ((file.length() == integer.get() && integer.get() > 0)) {
                    if (path.endsWith(".gif")) {
                        TaskInfo task = new TaskInfo(url, path, true);
                        task.setTag(new ArrayList<>());
                        ((ArrayList) task.getTag()).add(gifInfo);
                        callback.onSuccess(task);
                    }
                } else {
                    this.download(url, path, gifInfo, callback);
                }
            });
        }
    }

    final void download(String url, String path, Object tag, Task.Callback callback) {
        // Writing to a separate ".tmp" path keeps a partly downloaded file from passing showGif's
        // exists-and-length check as if it were complete.
        path += ".tmp";

        // When the path is already downloading, only the tag is added. The callback passed on this
        // call is not registered, and the first call's callback handles every GifInfo in the list.
        if (!downloadTasks.containsKey(path)) {
            TaskInfo task = new TaskInfo(url, path, true);
            task.setTag(new ArrayList<>());
            ((ArrayList) task.getTag()).add(tag);
            downloadTasks.put(path, task);

            Manager.getInstance().addTask("gif_download", task, callback);
        } else {
            ((ArrayList) downloadTasks.get(path).getTag()).add(tag);
        }
    }

    class GifInfo {
        GifInfo(String url, String path) {
            this.url = url;
            this.path = path;
            this.requestId = 0;
        }

        private String url;
        private String path;
        private int requestId;
        private GifImageView view;

        public final int getRequestId() {
            return this.requestId;
        }
    }

    /**
     * FIFO of GIF file paths to play. The head is the one being shown, and it is removed only when
     * its animation completes.
     */
    List<String> pendingPaths = new ArrayList<String>();

    private boolean playing = false;

    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * builds the instance. Message 0x01 shows the head of pendingPaths, or hides gifView when the
     * queue is empty.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0x01:
                    if (gifView == null) {
                        break;
                    }

                    if (pendingPaths.size() == 0) {
                        gifView.setVisibility(View.GONE);
                        playing = false;
                        break;
                    }

                    if (gifView.getVisibility() != View.VISIBLE) {
                        gifView.setVisibility(View.VISIBLE);
                        playing = false;
                    }

                    String path = pendingPaths.get(0);
                    if (StringUtils.isEmpty(path)) {
                        break;
                    }

                    playing = true;
                    setGifPath(gifView, path, -1);
                    GifDrawable drawable = (GifDrawable) gifView.getDrawable();
                    // With one loop the drawable finishes and calls onAnimationCompleted. That
                    // removes this path and posts 0x01, so the next path plays or the view hides.
                    drawable.setLoopCount(1);
                    drawable.seekToFrame(1);
                    drawable.addAnimationListener(new AnimationListener() {
                        @Override
                        public void onAnimationCompleted(int loopNumber) {
                            synchronized (this) {
                                if (pendingPaths.size() > 0) {
                                    pendingPaths.remove(0);
                                }
                                handler.sendEmptyMessage(0x01);
                            }
                        }
                    });
                    break;
            }
        }
    };

    class GifDownloadListener implements OnDownloadFinishedListener {
        private final GifImageUtils imageUtils;

        GifDownloadListener(GifImageUtils gifImageUtils) {
            this.imageUtils = gifImageUtils;
        }

        @Override
        public final void onDownloadFinished(String path) {
            synchronized (this) {
                if (!StringUtils.isEmpty(path)) {
                    this.imageUtils.pendingPaths.add(path);
                }
                if (this.imageUtils.pendingPaths.size() > 0) {
                    this.imageUtils.handler.sendEmptyMessage(0x01);
                }
            }
        }
    }

    public interface OnDownloadFinishedListener {
        void onDownloadFinished(String url);
    }

    public final void reset() {
        // Only local state is cleared; nothing here removes tasks already handed to Manager.
        gifView = null;
        downloadTasks.clear();
        pendingPaths.clear();
        playing = false;
    }
}
