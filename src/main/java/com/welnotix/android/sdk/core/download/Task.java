package com.welnotix.android.sdk.core.download;

import android.os.Handler;
import android.os.Looper;

import com.welnotix.android.sdk.lib.http.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Downloads one TaskInfo to its save path and reports to its Callback on the main thread:
 * progress in percent, then success or an error. A resumable task continues a partly written
 * file with an HTTP Range request.
 */
public class Task implements Runnable {

    public enum DownloadError {
        /** The server could not be reached or answered with an error status. */
        NETWORK_ERROR,
        /** The file could not be written. */
        FILE_ERROR
    }

    /**
     * Override what is needed; every method does nothing by default.
     */
    public abstract static class Callback {

        public void onProgress(String sourceUrl, Integer progress) {
        }

        public void onSuccess(TaskInfo taskInfo) {
        }

        /**
         * Called right after onSuccess.
         */
        public void onComplete(TaskInfo taskInfo) {
        }

        public void onError(TaskInfo taskInfo, DownloadError error) {
        }
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final TaskInfo info;
    private final Callback callback;

    public Task(TaskInfo info, Callback callback) {
        this.info = info;
        this.callback = callback;
    }

    public TaskInfo getInfo() {
        return info;
    }

    @Override
    public void run() {
        File file = new File(info.getSavePath());
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        long existing = info.isResumable() && file.exists() ? file.length() : 0;
        HashMap<String, Object> headers = new HashMap<String, Object>();
        if (existing > 0) {
            headers.put("Range", "bytes=" + existing + "-");
        }
        HttpRequest.HttpRequestResult result = HttpRequest.doGet(info.getSourceUrl(), headers, null);
        if (result == null || (result.getCode() != 200 && result.getCode() != 206)) {
            if (result != null) {
                result.close();
            }
            postError(DownloadError.NETWORK_ERROR);
            return;
        }
        // A server that ignores the range sends the whole file again (200).
        boolean append = existing > 0 && result.getCode() == 206;
        long total = result.getContentLength() > 0 ? result.getContentLength() + (append ? existing : 0) : -1;
        long done = append ? existing : 0;
        InputStream in = result.getStream();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            byte[] buffer = new byte[8192];
            int n;
            int lastPercent = -1;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (total > 0) {
                    int percent = (int) (done * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        postProgress(percent);
                    }
                }
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            postError(DownloadError.FILE_ERROR);
            return;
        } finally {
            result.close();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(info);
                    callback.onComplete(info);
                }
            }
        });
    }

    private void postProgress(final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onProgress(info.getSourceUrl(), percent);
                }
            }
        });
    }

    private void postError(final DownloadError error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(info, error);
                }
            }
        });
    }
}
