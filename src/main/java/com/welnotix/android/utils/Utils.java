package com.welnotix.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

/**
 * Bitmap reuse checks for decoding into an existing bitmap (BitmapFactory.Options.inBitmap).
 */
public class Utils {

    /**
     * Whether candidate can take the decode described by targetOptions (whose out sizes were read
     * with inJustDecodeBounds): from Android 4.4 any bitmap with at least the bytes needed, before
     * that only one of exactly the same size decoded without subsampling.
     */
    public static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options targetOptions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int sample = Math.max(1, targetOptions.inSampleSize);
            int width = targetOptions.outWidth / sample;
            int height = targetOptions.outHeight / sample;
            int byteCount = width * height * bytesPerPixel(candidate.getConfig());
            return byteCount <= candidate.getAllocationByteCount();
        }
        return candidate.getWidth() == targetOptions.outWidth
                && candidate.getHeight() == targetOptions.outHeight
                && targetOptions.inSampleSize <= 1;
    }

    private static int bytesPerPixel(Bitmap.Config config) {
        if (config == Bitmap.Config.ARGB_8888) {
            return 4;
        } else if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
            return 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            return 1;
        }
        return 4;
    }
}
