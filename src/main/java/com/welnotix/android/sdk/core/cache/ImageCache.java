/*
 * Keeps decoded bitmaps in a two-level memory cache over a directory of image files, and loads
 * missing images in the background. An LruCache sized in kilobytes holds the live bitmaps. On
 * Honeycomb and later, each bitmap it drops is kept as a soft reference so decodeFile can decode a
 * same-size image into that bitmap's memory. loadCachedBitmap reads synchronously from memory and
 * then disk, while loadAsync hands an ImageRequestInfo to the task manager's threads, which call
 * back into decodeBitmap and onLoadComplete. The single instance comes from initialize and must be
 * given back with release before initialize works again.
 */
package com.welnotix.android.sdk.core.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.sdk.lib.util.BitmapUtils;
import com.welnotix.android.sdk.lib.util.FileUtils;
import com.welnotix.android.sdk.lib.util.SDKVersionUtils;
import com.welnotix.android.sdk.lib.util.SecurityUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ImageCache implements ImageLoadTask.OnLoadImageRequestListener {

    /**
     * Set by initialize and cleared by release; a second initialize while it is set throws.
     */
    private static ImageCache instance;

    private LruCache<String, Bitmap> lruBitmaps;

    /**
     * Only created on Honeycomb and later, so every other use checks for null or the same version
     * first; guarded by this instance's monitor because the LRU callback and the worker threads
     * both touch it.
     */
    private Map<String, SoftReference<Bitmap>> softBitmaps;

    private File cacheDir;

    /**
     * Its constructor starts the cache and download threads, so they run from the moment this
     * ImageCache exists until release.
     */
    private ImageLoadTaskManger taskManager = new ImageLoadTaskManger();

    private ImageCache(String cacheDir) {
        this.cacheDir = FileUtils.createDirectory(cacheDir);
        // When createDirectory returns null, cacheDir becomes new File("") so later
        // getAbsolutePath calls still return a path.
        if (this.cacheDir == null) {
            this.cacheDir = new File("");
        }

        final long memClass = Runtime.getRuntime().maxMemory();
        // This is 5% of the heap limit in bytes; divided by 1024 below, it becomes the LRU
        // capacity in kilobytes, the same unit sizeOf returns. For a 64 MB heap (67108864 bytes)
        // this is 3355443, giving a capacity of 3276 KB.
        final int cacheSizeKB = Math.round(0.05f * memClass);

        if (SDKVersionUtils.hasHoneycomb()) {
            softBitmaps = new HashMap<String, SoftReference<Bitmap>>();
        }

        lruBitmaps = new LruCache<String, Bitmap>(cacheSizeKB / 1024) {

            // LruCache calls this whenever an entry leaves, whether by eviction, remove or
            // replacement, and the old bitmap is kept softly reachable under the same key so
            // getReusableBitmap can offer its memory to a later decode.
            @Override
            protected void entryRemoved(boolean evicted, String key,
                    Bitmap oldValue, Bitmap newValue) {
                if (SDKVersionUtils.hasHoneycomb()) {
                    synchronized (ImageCache.this) {
                        softBitmaps.put(key, new SoftReference<Bitmap>(oldValue));
                    }
                }
            }

            @Override
            protected int sizeOf(String key, Bitmap b) {
                int bitmapSize = BitmapUtils.getBitmapSize(b) / 1024;
                // Sizes are whole kilobytes; a bitmap under 1 KB counts as 1 so every entry uses
                // some capacity.
                return bitmapSize == 0 ? 1 : bitmapSize;
            }
        };
    }

    /**
     * Initialize the ImageCache.
     * 
     * @param cacheDir cache directory for disk data
     */
    public static synchronized ImageCache initialize(String cacheDir) {
        if (instance != null) {
            throw new IllegalStateException("ImageCache already existed!");
        }
        instance = new ImageCache(cacheDir);
        return instance;
    }

    /**
     * Get bitmap from memory
     */
    public Bitmap getBitmap(String url, String fileName, int width, int height) {
        // Only the LRU is read; bitmaps held in softBitmaps are never returned from here.
        return lruBitmaps.get(ImageCache.cacheKey(url, fileName, width, height));
    }

    /**
     * Put bitmap to memory
     */
    private void putBitmap(String url, String fileName, int width, int height, Bitmap bitmap) {
        String key = ImageCache.cacheKey(url, fileName, width, height);
        // A null bitmap, such as a failed decode, is not stored.
        if (key != null && bitmap != null) {
            lruBitmaps.put(key, bitmap);
        }
    }

    /**
     * Remove bitmap from memory
     */
    public void removeMemoryBitmap(String url, int width, int height) {
        // A null fileName builds the key from the MD5 of the url, so entries stored under an
        // explicit file name are not removed here.
        String key = ImageCache.cacheKey(url, null, width, height);
        if (key != null) {
            if (lruBitmaps != null) {
                lruBitmaps.remove(key);
            }
            if (softBitmaps != null) {
                synchronized (this) {
                    softBitmaps.remove(key);
                }
            }
        }
    }

    /**
     * Get bitmap from memory or disk.
     */
    public Bitmap loadCachedBitmap(String url, String fileName, int width, int height) {
        // Memory is tried first. On a miss the file is decoded with no url and no scale type, so
        // this path never reuses a bitmap or post-scales, and the result is stored in memory for
        // the next call.
        String resolvedName = resolveFileName(url, fileName);
        Bitmap bitmap = getBitmap(url, fileName, width, height);
        if (bitmap == null) {
            bitmap = decodeFile(null,
                    cacheDir.getAbsolutePath() + File.separator + resolvedName,
                    width, height, null);
            putBitmap(url, fileName, width, height, bitmap);
        }
        return bitmap;
    }

    /**
     * Remove image from memory and from the disk.
     */
    public void removeFromDisk(String url, int width, int height) {
        if (!StringUtils.isEmpty(url)) {
            String cacheKey = cacheKey(url, null, width, height);
            // Only the LRU entry is dropped; on Honeycomb and later its entryRemoved still moves
            // the bitmap into softBitmaps.
            lruBitmaps.remove(cacheKey);
            FileUtils.deleteFile(cacheDir.getAbsolutePath() + File.separator
                    + resolveFileName(url, null));
        }
    }

    /**
     * Trim the cache to the specified size in disk.
     */
    public void trimDisk(long maxSize) {
        FileUtils.trimDirectory(cacheDir, maxSize);
    }

    /**
     * Clear memory cache
     */
    public void clearMemory() {
        // evictAll fires entryRemoved for each entry and so refills softBitmaps, which is why
        // softBitmaps is cleared after it.
        lruBitmaps.evictAll();
        if (softBitmaps != null) {
            synchronized (this) {
                softBitmaps.clear();
            }
        }
    }

    /**
     * Stops the worker threads, empties both memory levels and clears instance so initialize may
     * be called again; later loadAsync calls do nothing because the manager reports closed.
     */
    public void release() {
        taskManager.shutdown();
        lruBitmaps.evictAll();
        if (softBitmaps != null) {
            synchronized (this) {
                softBitmaps.clear();
            }
        }
        instance = null;
    }

    public String getCachePath() {
        return cacheDir.getAbsolutePath();
    }

    public void loadAsync(String url, int width, int height, Callback callback) {
        // Requests made after release or with an empty url are dropped without a callback. The
        // task's Handler binds to the calling thread's Looper, so this must be called from a
        // thread with a Looper, and the callback runs there.
        if (!taskManager.isClosed() && !StringUtils.isEmpty(url)) {
            ImageRequestInfo requestInfo = new ImageRequestInfo(url,
                    cacheDir.getAbsolutePath(), width, height, callback);
            ImageLoadTask imageLoadTask = new ImageLoadTask(requestInfo, this);
            taskManager.submit(imageLoadTask);
        }
    }

    /**
     * Drops a queued loadAsync request for this url and size that has not started yet.
     */
    public void cancelLoad(String url, int width, int height) {
        taskManager.cancel(url, width, height);
    }

    @Override
    public Bitmap decodeBitmap(String url, String fileName, int width,
            int height, ImageView.ScaleType scaleType) {
        // Called from the worker threads with the cache key as url, which is the key softBitmaps
        // uses, so a bitmap this cache dropped for the same request can be reused.
        return decodeFile(url, fileName, width, height, scaleType);
    }

    @Override
    public void onLoadComplete(ImageRequestInfo imageRequestInfo) {
        // Runs on the Handler's thread after a successful decode; the bitmap goes into the LRU
        // before the caller's callback sees it.
        if (imageRequestInfo.getBitmap() == null) {
            throw new IllegalArgumentException("bitmap must not be null!");
        }
        String url = imageRequestInfo.getUrl();
        putBitmap(url, imageRequestInfo.getFileName(), imageRequestInfo.getWidth(), imageRequestInfo.getHeight(), imageRequestInfo.getBitmap());
        imageRequestInfo.getCallback()
                .onBitmapLoaded(url, imageRequestInfo.getBitmap());

    }

    private Bitmap decodeFile(String url, String filePath, int width,
            int height, ImageView.ScaleType scaleType) {
        // A missing file returns null, which tells ImageLoadTask to download.
        if (FileUtils.fileExists(filePath)) {
            try {
                // Update the file update time.
                FileUtils.setLastModified(filePath, System.currentTimeMillis());

                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the dimensions, so inSampleSize can be chosen for the
                // requested width and height before any pixels are allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                options.inSampleSize = BitmapUtils.calculateInSampleSize(options, width, height);
                options.inJustDecodeBounds = false;

                // allow the decoded pixels to be purged under memory pressure
                options.inPurgeable = true;
                options.inInputShareable = true;

                boolean isReuseable = false;
                // Reuse needs a url because that is the softBitmaps key; loadCachedBitmap passes
                // null and so always allocates.
                if (SDKVersionUtils.hasHoneycomb() && url != null) {
                    options.inMutable = true;
                    Bitmap reusable = getReusableBitmap(url, options);
                    if (reusable != null) {
                        options.inBitmap = reusable;
                        isReuseable = true;
                    }
                }
                Bitmap outBitmap = BitmapFactory.decodeFile(filePath, options);

                // Post-scaling happens only when a scale type is given, both targets are positive
                // and the bitmap exceeds the target in some dimension; other scale types keep the
                // sampled bitmap as it is.
                if (scaleType != null
                        && outBitmap != null
                        && width > 0
                        && height > 0
                        && (outBitmap.getWidth() > width || outBitmap
                                .getHeight() > height)) {
                    if (scaleType == ImageView.ScaleType.FIT_XY) {
                        // The last argument is false when the bitmap was decoded into a reused
                        // soft-cached bitmap.
                        outBitmap = BitmapUtils.scaleFitXY(outBitmap, width, height, !isReuseable);
                    } else if (scaleType == ImageView.ScaleType.FIT_CENTER) {
                        outBitmap = BitmapUtils.scaleFitCenter(outBitmap, width, height, !isReuseable);
                    } else if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                        outBitmap = BitmapUtils.scaleCenterCrop(outBitmap, width, height, !isReuseable);
                    }
                }

                return outBitmap;
            } catch (Throwable t) {
                // Any failure, including an OutOfMemoryError, empties this memory cache, calls
                // Cache.clear and requests a collection, then falls through to return null.
                t.printStackTrace();
                // Let's clean memory cache firstly.
                clearMemory();
                Cache.clear();
                System.gc();
            }
        }
        return null;
    }

    private Bitmap getReusableBitmap(String url, BitmapFactory.Options options) {
        // This is the same lock entryRemoved takes, so the map can't change during the scan.
        synchronized (ImageCache.this) {
            // Because of mechanism of SoftReference, some bitmaps become null.
            Iterator<String> iterator = softBitmaps.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                SoftReference<Bitmap> softReference = softBitmaps.get(key);
                if (softReference.get() == null) {
                    iterator.remove();
                }
            }
            // Lookup is by cache key. A match must be mutable and exactly the sampled size: an
            // 800x600 file with inSampleSize 2 needs a 400x300 bitmap.
            SoftReference<Bitmap> softReference = softBitmaps.get(url);
            if (softReference != null && softReference.get() != null) {
                Bitmap bitmap = softReference.get();
                if (!bitmap.isMutable()) {
                    return null;
                }
                int width = options.outWidth / options.inSampleSize;
                int height = options.outHeight / options.inSampleSize;
                boolean suitable = bitmap.getWidth() == width
                        && bitmap.getHeight() == height;
                if (suitable) {
                    return bitmap;
                }
            }
            return null;
        }
    }

    static String cacheKey(String url, String fileName, int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException(
                    "width and height must be > 0!!");
        }
        // The key is the resolved name followed by the width and height, e.g. "a.png", 100,
        // 50 gives "a.png_100x50".
        return resolveFileName(url, fileName) + "_" + width + "x" + height;
    }

    private static String resolveFileName(String url, String fileName) {
        // A null or empty fileName falls back to the MD5 digest of the url, which is also the disk
        // name ImageRequestInfo.getFilePath uses when it has no file name.
        return StringUtils.isEmpty(fileName) ? SecurityUtils.MD5
                .digest(url) : fileName;
    }

    /**
     * Receives each bitmap that loadAsync loads, on the thread that made the request.
     */
    public static interface Callback {

        void onBitmapLoaded(String url, Bitmap bitmap);

    }

}
