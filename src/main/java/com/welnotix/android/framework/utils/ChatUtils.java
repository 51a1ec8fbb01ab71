/*
 * Keeps process-wide in-memory caches for chat images: an LRU cache of bitmaps sized in kilobytes
 * and an LRU cache of GIF drawables counted by entries, both capped at the same number. Callers
 * get the lazily created singleton and store or fetch by int or string key. Keys are prefixed
 * "img_" or "gif_", so the two kinds never collide.
 */
package com.welnotix.android.framework.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.welnotix.android.sdk.lib.util.BitmapUtils;

import pl.droidsonroids.gif.GifDrawable;

public class ChatUtils {
    private static ChatUtils instance;
    private LruCache<String, Bitmap> bitmapCache;
    private LruCache<String, GifDrawable> gifCache;

    public synchronized static ChatUtils getInstance() {
        if (null == instance) {
            instance = new ChatUtils();
        }
        return instance;
    }

    private ChatUtils() {
        // The cap is 5% of the heap limit in kilobytes. With a 256 MB limit, 268435456 * 0.05
        // rounds to 13421773 bytes, which is 13107 KB.
        float maxMemeroy = Runtime.getRuntime().maxMemory();

        int tenthCache = Math.round(maxMemeroy * 0.05f);

        int cacheSize = tenthCache / 1024;

        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sizes are in kilobytes to match the cap. Anything under 1 KB counts as 1, so
                // every entry uses part of the budget.
                int size = BitmapUtils.getBitmapSize(value) / 1024;
                return size == 0 ? 1 : size;
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            }
        };

        // Without a sizeOf override each GIF counts as 1, so this cache holds up to cacheSize
        // drawables regardless of their memory.
        gifCache = new LruCache<>(cacheSize);
    }

    /**
     * The int and String overloads share one key space: putBitmap(5, b) and getBitmap("5") address
     * the same "img_5" entry. Null bitmaps are ignored rather than stored.
     */
    public final void putBitmap(int key, Bitmap value) {
        if (value != null) {
            bitmapCache.put("img_" + key, value);
        }
    }

    public final Bitmap getBitmap(int key) {
        return bitmapCache.get("img_" + key);
    }

    public final Bitmap getBitmap(String faceName) {
        return bitmapCache.get("img_" + faceName);
    }

    public final void putBitmap(String faceName, Bitmap bitmap) {
        if (bitmap != null) {
            bitmapCache.put("img_" + faceName, bitmap);
        }
    }

    /**
     * GIF keys use the "gif_" prefix, so the same int or name can be cached both as a bitmap and
     * as a GIF.
     */
    public final void putGif(int key, GifDrawable gif) {
        gifCache.put("gif_" + key, gif);
    }

    public final GifDrawable getGif(int key) {
        return gifCache.get("gif_" + key);
    }

    public final void putGif(String faceName, GifDrawable gif) {
        gifCache.put("gif_" + faceName, gif);
    }

    public final GifDrawable getGif(String faceName) {
        return gifCache.get("gif_" + faceName);
    }

    public final void clear() {
        if (gifCache != null && bitmapCache.size() > 0) {
            bitmapCache.evictAll();
        }
        if (gifCache != null && gifCache.size() > 0) {
            gifCache.evictAll();
        }
    }

}
