package com.welnotix.android.sdk.lib.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.welnotix.android.R;
import com.welnotix.android.sdk.lib.http.HttpRequest;
import com.welnotix.android.utils.FastBlur;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Decoding, sizing and saving of bitmaps at the sdk level (the image cache, uploads, sharing).
 */
public class BitmapUtils {

    /**
     * Bytes the bitmap's pixels take.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        return bitmap == null ? 0 : bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * The largest power of two that keeps the decoded image at least reqWidth x reqHeight.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while ((height / (inSampleSize * 2)) >= reqHeight && (width / (inSampleSize * 2)) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Decodes the file subsampled to about maxWidth x maxHeight; null when it can't be read.
     */
    public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Stretched to exactly width x height.
     */
    public static Bitmap scaleFitXY(Bitmap bitmap, int width, int height, boolean recycleSource) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        Bitmap out = Bitmap.createScaledBitmap(bitmap, width, height, true);
        recycle(bitmap, out, recycleSource);
        return out;
    }

    /**
     * Scaled to fit inside width x height, keeping its proportions.
     */
    public static Bitmap scaleFitCenter(Bitmap bitmap, int width, int height, boolean recycleSource) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap out = Bitmap.createScaledBitmap(bitmap, w, h, true);
        recycle(bitmap, out, recycleSource);
        return out;
    }

    /**
     * Scaled to cover width x height, keeping its proportions, and cut to it around the center.
     */
    public static Bitmap scaleCenterCrop(Bitmap bitmap, int width, int height, boolean recycleSource) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        float scaledWidth = bitmap.getWidth() * scale;
        float scaledHeight = bitmap.getHeight() * scale;
        float left = (width - scaledWidth) / 2;
        float top = (height - scaledHeight) / 2;
        Bitmap out = Bitmap.createBitmap(width, height, bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + scaledWidth, top + scaledHeight), new Paint(Paint.FILTER_BITMAP_FLAG));
        recycle(bitmap, out, recycleSource);
        return out;
    }

    private static void recycle(Bitmap source, Bitmap result, boolean recycleSource) {
        if (recycleSource && source != result && !source.isRecycled()) {
            source.recycle();
        }
    }

    /**
     * The blurred picture used behind content.
     */
    public static Bitmap process(Bitmap bitmap) {
        return bitmap == null ? null : FastBlur.stackBlur(bitmap);
    }

    /**
     * The file name without directory and extension.
     */
    public static String getFileName(String path) {
        String name = FileUtils.getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * Writes source as a JPEG of at most 1280 pixels on the long side and quality 80 to target.
     * False when source can't be read or target can't be written.
     */
    public static boolean compressImage(String source, String target) {
        Bitmap bitmap = decodeFile(source, 1280, 1280);
        if (bitmap == null) {
            return false;
        }
        if (Math.max(bitmap.getWidth(), bitmap.getHeight()) > 1280) {
            bitmap = scaleFitCenter(bitmap, 1280, 1280, true);
        }
        FileUtils.prepareFile(target);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
            bitmap.recycle();
        }
    }

    /**
     * Downloads and decodes the picture at url, on the calling thread; null on failure.
     */
    public Bitmap getBitmap(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        HttpRequest.HttpRequestResult result = HttpRequest.doGet(url, null, null);
        if (result == null) {
            return null;
        }
        try {
            InputStream in = result.getStream();
            return result.getCode() == 200 && in != null ? BitmapFactory.decodeStream(in) : null;
        } finally {
            result.close();
        }
    }

    public Bitmap loadBitmap(String url) {
        return getBitmap(url);
    }

    /**
     * The app icon, for when no picture could be had.
     */
    public Bitmap getDefaultBitmap(Resources resources) {
        return BitmapFactory.decodeResource(resources, R.drawable.app_icon);
    }
}
