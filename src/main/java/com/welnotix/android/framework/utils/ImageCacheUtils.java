/*
 * Holds one process-wide ImageCache rooted at the image cache directory. init creates it or fails
 * with IllegalStateException, getCache returns it (null before init), and release frees it if set.
 */
package com.welnotix.android.framework.utils;

import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.sdk.core.cache.ImageCache;

/**
 * 图片缓存Instance
 */
public class ImageCacheUtils {
    private static ImageCache cache;

    public static void init() {
        try {
            cache = ImageCache.initialize(ShowConfig.getImageCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("CacheUtils init error !");
        }
    }

    public static ImageCache getCache() {
        return cache;
    }

    public static void release() {
        if (cache != null) {
            cache.release();
        }
    }

}
