/*
 * Helpers for Android Bitmaps: decoding a resource at a target size, uniform scaling, capping the
 * size, saving as JPEG, and caching level badge images. The static methods do the work.
 * getCachedLevelBitmap combines decodeResourceScaled with a bitmap cache in ChatUtils keyed by
 * resource id, so each badge is decoded once and then reused.
 */
package com.welnotix.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.welnotix.android.R;
import com.welnotix.android.framework.utils.ChatUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.sdk.lib.util.FileUtils;
import com.welnotix.android.sdk.lib.util.SDKVersionUtils;

import java.io.FileOutputStream;

public class BitmapUtils {

    private BitmapFactory.Options decodeOptions;
    /**
     * Dithering during decode is enabled only when SDKVersionUtils.isNewSdk() is true.
     */
    private boolean ditherEnabled = SDKVersionUtils.isNewSdk();
    private boolean enabled = false;

    public BitmapUtils() {
        BitmapFactory.Options result = new BitmapFactory.Options();
        result.inPurgeable = true;
        result.inInputShareable = true;
        result.inDither = this.ditherEnabled;
        this.decodeOptions = result;
    }

    /**
     * A target dimension of zero or less means that only the other dimension drives one uniform
     * scale. For example, a 100×40 resource with targetWidth 0 and targetHeight 20 gives a scale
     * of 0.5 and a 50×20 bitmap. When both targets are positive, each axis is scaled on its own.
     * If no scaling is needed, the decoded bitmap is returned unchanged.
     */
    public static Bitmap decodeResourceScaled(Resources res, int id, int targetWidth, int targetHeight) {
        Bitmap result = null;
        Bitmap bitmap = BitmapFactory.decodeResource(res, id);
        if (bitmap != null) {
            result = bitmap;
            int originalWidth = bitmap.getWidth();
            int originalHeight = bitmap.getHeight();

            float scaleX = 1.0F;
            float scaleY = 1.0F;
            if (targetWidth <= 0) {
                scaleY = scaleX = (float) targetHeight / originalHeight;
            }

            if (targetHeight <= 0) {
                scaleY = scaleX = (float) targetWidth / originalWidth;
            }

            if (targetHeight > 0 && targetWidth > 0) {
                scaleX = (float) targetWidth / originalWidth;
                scaleY = (float) targetHeight / originalHeight;
            }
            if (scaleX != 1.0F || scaleY != 1.0F) {
                Matrix matrix = new Matrix();
                matrix.postScale(scaleX, scaleY);
                result = Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, true);
            }
        }
        return result;
    }

    /**
     * Scales both axes by the same factor so the height becomes targetHeight; for example, 300×120
     * with a target of 60 gives a scale of 0.5 and a 150×60 bitmap.
     */
    public static Bitmap scaleToHeight(Bitmap bitmap, int targetHeight) {
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        float scale = (float) targetHeight / originalHeight;
        if (targetHeight <= 0) {
            scale = 0.0F / originalWidth;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, true);
    }

    /**
     * Writes at JPEG quality 100; any failure while writing or closing the file is only printed.
     */
    public static void saveAsJpeg(Bitmap bitmap, String destPath) {
        FileUtils.prepareFile(destPath);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Scales to exactly maxWidth by maxHeight, not to fit within them. When a different bitmap
     * comes back, the source is recycled, so callers must use only the returned one. For null
     * input or non-positive sizes, the input is returned unchanged.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap != null && maxWidth > 0 && maxHeight > 0) {
            Bitmap result = bitmap;
            try {
                result = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true);
                if (result != bitmap) {
                    bitmap.recycle();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return result;
        } else {
            return bitmap;
        }
    }

    /**
     * Caps the width at 720 first and then the height at 10000, keeping the aspect ratio with
     * integer division; for example, 1440×3000 becomes 720×1500. scaleBitmap runs even when
     * neither cap applies, and the source is recycled only if a new instance comes back.
     */
    public static Bitmap limitToMaxSize(Bitmap bitmap) {
        int maxWidth = 720;
        int maxHeight = 10000;
        if (bitmap != null) {
            int originalWidth = bitmap.getWidth();
            int originalHeight = bitmap.getHeight();
            if (originalWidth > maxWidth) {
                originalHeight = originalHeight * maxWidth / originalWidth;
                originalWidth = maxWidth;
            }

            if (originalHeight > maxHeight) {
                originalWidth = originalWidth * maxHeight / originalHeight;
                originalHeight = maxHeight;
            }

            bitmap = scaleBitmap(bitmap, originalWidth, originalHeight);
        }
        return bitmap;
    }

    public static Bitmap getCachedLevelBitmap(Context context, int resId) {
        Bitmap bmp = ChatUtils.getInstance().getBitmap(resId);
        if (bmp == null) {
            // A width of 0 makes the width follow the aspect ratio of the height taken from
            // R.dimen.mobile_user_level_height.
            bmp = BitmapUtils.decodeResourceScaled(context.getResources(), resId, 0, DisplayUtils.getDimensionPixelSize(R.dimen.mobile_user_level_height));
            ChatUtils.getInstance().putBitmap(resId, bmp);
        }
        return bmp;
    }
}
