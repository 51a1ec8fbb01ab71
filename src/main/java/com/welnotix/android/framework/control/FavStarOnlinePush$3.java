package com.welnotix.android.framework.control;

import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.welnotix.android.sdk.core.cache.ImageCache;

/**
 * Sets the shrunk bitmap as the large icon. The builder must be assigned before loading completes,
 * and recycled bitmaps are ignored.
 */
class FavStarOnlinePush$3 implements ImageCache.Callback {
    NotificationCompat.Builder builder;

    @Override
    public final void onBitmapLoaded(String s, Bitmap bitmap) {
        if (!bitmap.isRecycled()) {
            final Bitmap shrinked = FavStarOnlinePush.shrinkBitmap(bitmap);
            if (shrinked != null) {
                builder.setLargeIcon(shrinked);
            }
        }
    }
}
