/*
 * Carries one asynchronous image request from loadAsync through the task threads and back: the
 * url, requested size, cache directory and callback, plus the decoded bitmap once it is ready.
 */
package com.welnotix.android.sdk.core.cache;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.welnotix.android.sdk.lib.util.SecurityUtils;

import java.io.File;

final class ImageRequestInfo {

    private ImageCache.Callback callback;
    private String url;
    private String fileName;
    private String directory;
    private int width;
    private int height;
    private Bitmap bitmap;
    private ImageView.ScaleType scaleType;

    public ImageRequestInfo(String url, String cacheDirectory, int width,
            int height, ImageCache.Callback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Callback must not be null");
        }
        this.callback = callback;
        this.url = url;
        this.directory = cacheDirectory;
        // This constructor always leaves fileName and scaleType null, so the file is named by the
        // url's MD5 and no post-scaling happens.
        this.fileName = null;
        this.width = width;
        this.height = height;
        this.scaleType = null;
    }

    public ImageCache.Callback getCallback() {
        return callback;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        // For a null name this matches ImageCache.resolveFileName, so the downloaded file lands
        // where loadCachedBitmap and removeFromDisk look.
        String name = fileName == null ? SecurityUtils.MD5
                .digest(url) : fileName;
        return directory + File.separator + name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        // Set on the Handler's thread just before onLoadComplete reads it.
        this.bitmap = bitmap;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ImageRequestInfo that = (ImageRequestInfo) o;

        // Width, height, directory and callback are not compared, so the same url requested at two
        // sizes counts as equal.
        return (url != null ? url.equals(that.url) : that.url == null)
                && (fileName != null ? fileName.equals(that.fileName)
                        : that.fileName == null);

    }

    @Override
    public int hashCode() {
        // Hash only the fields that equals compares: url and fileName.
        int result = (url != null ? url.hashCode() : 0);
        result = 31 * result + (fileName != null ? fileName.hashCode() : 0);
        return result;
    }
}
