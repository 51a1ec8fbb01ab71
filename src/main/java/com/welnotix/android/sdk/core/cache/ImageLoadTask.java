/*
 * Represents one queued image request, which the task manager's threads drive in two steps:
 * deliverCachedBitmap tries to decode the file already on disk, and download fetches the url to
 * disk and then retries delivery. Decoding runs on the worker thread, but the result is posted to
 * a Handler bound to the thread that created the task, where the listener's onLoadComplete is
 * called. The listener, ImageCache here, supplies both the decoding and the completion handling.
 */
package com.welnotix.android.sdk.core.cache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.welnotix.android.sdk.lib.http.HttpRequest;
import com.welnotix.android.sdk.lib.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;

final class ImageLoadTask {
    private ImageRequestInfo requestInfo;
    private OnLoadImageRequestListener listener;

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            // Message code 2 carries a decoded bitmap; other codes are ignored.
            case 2:
                Bitmap bitmap = (Bitmap) msg.obj;
                requestInfo.setBitmap(bitmap);
                listener.onLoadComplete(requestInfo);
                break;
            }
        };
    };

    ImageLoadTask(ImageRequestInfo imageRequestInfo,
            OnLoadImageRequestListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException(
                    "imageRequestInfo and listener must be not null!");
        }
        this.requestInfo = imageRequestInfo;
        this.listener = listener;
    }

    ImageRequestInfo getRequestInfo() {
        return requestInfo;
    }

    public boolean deliverCachedBitmap() {
        String cacheKey = ImageCache.cacheKey(requestInfo.getUrl(),
                requestInfo.getFileName(), requestInfo.getWidth(),
                requestInfo.getHeight());
        // The cache key is passed as the url so the decoder looks for a reusable bitmap under the
        // same key the memory cache uses.
        Bitmap bitmap = listener.decodeBitmap(cacheKey,
                requestInfo.getFilePath(), requestInfo.getWidth(),
                requestInfo.getHeight(), requestInfo.getScaleType());
        if (bitmap != null) {
            Message.obtain(handler, 2, bitmap).sendToTarget();
            // True tells the manager no download is needed; false sends the task on toward
            // download.
            return true;
        } else {
            return false;
        }
    }

    final void download() {
        // Load into disk
        String downloadPath = requestInfo.getFilePath() + ".tmp";
        // Writing to a .tmp file and renaming it only after a full download keeps a partial file
        // from ever sitting at the path deliverCachedBitmap reads.
        try {
            if (downloadToFile(requestInfo.getUrl(), downloadPath)) {
                if (FileUtils.rename(downloadPath, requestInfo.getFilePath())) {
                    deliverCachedBitmap();
                } else {
                    // When the rename or the download fails, the temp file is removed and the
                    // listener is never called for this request.
                    FileUtils.deleteFile(downloadPath);
                }
            } else {
                FileUtils.deleteFile(downloadPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static interface OnLoadImageRequestListener {

        public void onLoadComplete(ImageRequestInfo imageRequestInfo);

        public Bitmap decodeBitmap(String url, String fileName, int width,
                int height, ImageView.ScaleType scaleType);

    }

    private static boolean downloadToFile(String url, String path) {
        boolean isOk = false;
        HttpRequest.HttpRequestResult result = HttpRequest.doGet(url, null, null);

        // Only an HTTP 200 response is written; any other result returns false without creating
        // the file.
        if (result != null
                && result.getCode() == HttpURLConnection.HTTP_OK) {
            BufferedInputStream bufferedInputStream = null;
            BufferedOutputStream bufferedOutputStream = null;
            FileOutputStream fileOutputStream = null;

            try {
                fileOutputStream = new FileOutputStream(
                        path);
                bufferedInputStream = new BufferedInputStream(
                        result.getStream(), 64 * 128);
                bufferedOutputStream = new BufferedOutputStream(
                        fileOutputStream, 64 * 128);
                // Retry reading up to 10 more times after end of stream is reported.
                int endOfStreamCount = 0;
                while (true) {
                    int value = bufferedInputStream.read();
                    if (value < 0) {
                        if (endOfStreamCount < 10) {
                            endOfStreamCount++;
                            continue;
                        }
                        break;
                    }
                    bufferedOutputStream.write(value);
                }

                // Set once the loop ends without an exception, however many bytes arrived.
                isOk = true;
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                try {
                    // All closes share one try, so an exception from one skips the closes after
                    // it.
                    result.getStream().close();
                    if (bufferedInputStream != null) {
                        bufferedInputStream.close();
                    }
                    if (bufferedOutputStream != null) {
                        bufferedOutputStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isOk;
    }
}
