/*
 * Puts images fetched by URL into ImageViews and view backgrounds through the shared
 * ImageCacheUtils cache, and adds a few bitmap and view helpers. The public loadImage overloads
 * all lead into loadImageWithFade, which first asks the cache for a bitmap synchronously and, on a
 * miss, shows a fallback resource and starts an async load. The view's tag holds the URL last
 * requested for it, and async callbacks only draw when their URL still matches that tag, so a
 * reused view never shows an older request's image. Resource setters catch OutOfMemoryError and
 * free cache memory instead of crashing.
 */
package com.welnotix.android.framework.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.welnotix.android.framework.R;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.sdk.core.cache.ImageCache;
import com.welnotix.android.sdk.lib.util.BitmapUtils;
import com.welnotix.android.sdk.lib.util.SDKVersionUtils;
import com.welnotix.android.sdk.lib.util.SecurityUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.io.File;

public class ImageUtils {


    /**
     * 加载图片，默认高宽是2^31 - 1
     *
     * @param view
     * @param url
     * @param failResId
     */
    public static void loadImage(ImageView view, String url, int failResId) {
        // No size limit is asked of the cache, and the fade-in runs when the bitmap arrives
        // asynchronously.
        loadImage(view, url, Integer.MAX_VALUE, Integer.MAX_VALUE, failResId, true);
    }

    /**
     * 加载图片
     *
     * @param view
     * @param url
     * @param reqWidth
     * @param reqHeight
     * @param failResId
     */
    public static void loadImage(ImageView view, String url, int reqWidth, int reqHeight, int failResId) {
        loadImage(view, url, reqWidth, reqHeight, failResId, true);
    }

    /**
     * 加载图片，可设置是否处理图片
     *
     * @param view
     * @param url
     * @param isClear
     * @param reqWidth
     * @param reqHeight
     * @param failResId
     */
    public static void loadImage(ImageView view, String url, boolean isClear, int reqWidth, int reqHeight, int
            failResId) {
        // Unlike the other overloads, this one can pass the bitmap through BitmapUtils.process
        // before it is shown; fade stays on.
        ImageUtils.loadImageWithFade(view, url, reqWidth, reqHeight, failResId, true, isClear);
    }

    /**
     * On OutOfMemoryError the image cache is emptied, Cache is cleared and a GC is requested. The
     * resource is not set again, so the view keeps what it had before.
     */
    public static void showResourceSafely(ImageView imageView, int resid) {
        try {
            imageView.setImageResource(resid);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();

            //release
            ImageCacheUtils.getCache().clearMemory();
            Cache.clear();
            System.gc();
        }
    }

    /**
     * Same recovery as showResourceSafely, applied to a view background.
     */
    public static void setBackgroundResourceSafely(View view, int resid) {
        try {
            view.setBackgroundResource(resid);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();

            //release
            ImageCacheUtils.getCache().clearMemory();
            Cache.clear();
            System.gc();
        }
    }


    /**
     * 加载图片，无淡入效果
     *
     * @param imageView
     * @param url
     * @param reqWidth
     * @param reqHeight
     * @param failResId
     */
    public static void loadImageNoFade(ImageView imageView, String url, int reqWidth, int reqHeight, int failResId) {
        // A cache hit is shown the same way either way; fade only decides whether an async arrival
        // animates.
        loadImage(imageView, url, reqWidth, reqHeight, failResId, false);
    }

    /**
     * 加载图片
     *
     * @param view
     * @param url
     * @param reqWidth
     * @param reqHeight
     * @param failResId
     * @param fade
     */
    private static void loadImage(final ImageView view, final String url, int reqWidth, int reqHeight, int failResId,
                                  boolean fade) {
        loadImageWithFade(view, url, reqWidth, reqHeight, failResId, fade, false);
    }

    private static void loadImageWithFade(final ImageView view, final String url, int reqWidth, int reqHeight, int
            failResId, final boolean fade, final boolean clear) {

        if (view == null) {
            return;
        }

        // The tag is set before anything else, even for an empty URL, so any load still pending
        // for a previous URL sees a mismatch and is dropped.
        view.setTag(url);
        if (StringUtils.isEmpty(url)) {
            showResourceSafely(view, failResId);
            return;
        }

        // Synchronous lookup at the requested size; a hit is drawn at once with no animation, so
        // fading only ever happens for async arrivals.
        final Bitmap bitmap = ImageCacheUtils.getCache().getBitmap(url, null, reqWidth, reqHeight);
        if (bitmap == null) {
            // The fallback also serves as the placeholder while the async load runs.
            showResourceSafely(view, failResId);
            ImageCacheUtils.getCache().loadAsync(url, reqWidth, reqHeight, new ImageCache.Callback() {
                @Override
                public void onBitmapLoaded(final String loadedUrl, Bitmap bitmap) {
                    // The view may have been rebound to another URL, or given an empty one, while
                    // this load ran; then the result is discarded.
                    if (loadedUrl == null || !loadedUrl.equals(view.getTag())) {
                        return;
                    }
                    showBitmap(view, bitmap, clear);
                    if (fade) {
                        // Cancels any animation still running on the view before starting the
                        // fade.
                        view.clearAnimation();
                        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(),
                                R.anim.load_imgage_fade_in));
                    }
                }
            });
        } else {
            showBitmap(view, bitmap, clear);
        }
    }

    /**
     * 显示图片，可设置是否先处理图片
     *
     * @param view
     * @param bitmap
     * @param clear
     */
    private static void showBitmap(final ImageView view, Bitmap bitmap,
                                   boolean clear) {
        view.setImageBitmap(clear ? BitmapUtils.process(bitmap) : bitmap);
    }

    /**
     * Background counterpart of loadImageWithFade: no size limit, img_game_default as both
     * placeholder and empty-URL fallback, and the async result always fades in. It shares the view
     * tag with the image loaders, so if both are called on one view, only the later call's result
     * is drawn.
     */
    public static void loadBackground(final View view, final String url) {
        if (view == null) {
            return;
        }

        view.setTag(url);
        if (StringUtils.isEmpty(url)) {
            setBackgroundResourceSafely(view, com.welnotix.android.R.drawable.img_game_default);
            return;
        }

        final Bitmap bitmap = ImageCacheUtils.getCache().getBitmap(url, null, Integer.MAX_VALUE, Integer.MAX_VALUE);
        if (bitmap == null) {
            setBackgroundResourceSafely(view, com.welnotix.android.R.drawable.img_game_default);
            ImageCacheUtils.getCache().loadAsync(url, Integer.MAX_VALUE, Integer.MAX_VALUE, new ImageCache.Callback() {
                @Override
                public void onBitmapLoaded(final String loadedUrl, Bitmap bitmap) {
                    if (loadedUrl == null || !loadedUrl.equals(view.getTag())) {
                        return;
                    }
                    view.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    if (true) {
                        view.clearAnimation();
                        view.startAnimation(AnimationUtils.loadAnimation(view.getContext(),
                                R.anim.load_imgage_fade_in));
                    }
                }
            });
        } else {
            view.setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
    }

    /**
     * 清除缓存后重新加载图片
     *
     * @param imageView
     * @param url
     * @param reqWidth
     * @param reqHeight
     * @param failResId
     */
    public static void preloadImage(ImageView imageView, String url, int reqWidth, int reqHeight,
                                    int failResId) {
        // Drops the disk-cached copy for this URL at this size, then loads through the normal path
        // with fade; an empty URL skips the removal and ends in failResId.
        if (!StringUtils.isEmpty(url)) {
            ImageCacheUtils.getCache().removeFromDisk(url, reqWidth, reqHeight);
        }
        loadImage(imageView, url, reqWidth, reqHeight, failResId);
    }


    /**
     * 缓存文件路径
     *
     * @param url
     * @return
     */
    public static String cacheFilePath(String url) {
        // Builds the path of a cached image file under the cache's directory.
        StringBuilder sb = new StringBuilder();
        sb.append(ImageCacheUtils.getCache().getCachePath());
        sb.append(File.separator);
        sb.append(StringUtils.isEmpty(null) ? SecurityUtils.MD5.hash(url) : null);
        return sb.toString();
    }

    /**
     * 获取正方形图像
     *
     * @param sourceImgBitmap 原始图像
     * @param width           输出图像尺寸
     * @return
     */
    public static Bitmap cropToSquare(Bitmap sourceImgBitmap, int width) {
        // Cuts the largest centered square out of the source and scales it down to at most width
        // pixels a side; it never scales up. Example: a 400x300 source with width 100 gives crop
        // side 300, start x 200 - 150 = 50, y 0, scale 100/300, and a 100x100 result; with width
        // 500 the scale is 1 and the result stays 300x300.
        int cropWidth;
        int cropHeight;

        if (sourceImgBitmap == null) {
            return null;
        } else {
            Bitmap croppedImg = null;
            int imgWidth = sourceImgBitmap.getWidth();// 图片宽度
            int imgHeight = sourceImgBitmap.getHeight();// 图片高度
            cropWidth = Math.min(imgWidth, imgHeight);// 裁剪
            cropHeight = cropWidth;

            int newWidth = width;
            int newHeight = width;
            float scaleWidth = ((float) Math.min(newWidth, cropWidth)) / cropWidth;// 缩放比例
            float scaleHeight = ((float) Math.min(newHeight, cropHeight)) / cropHeight;// 缩放比例
            // 创建操作图片用的参数matrix
            Matrix matrix = new Matrix();
            // 缩放图片动作
            matrix.setScale(scaleWidth, scaleHeight);

            // Only the longer axis gets an offset, half the difference of the sides; for a square
            // source both are 0.
            int retX = (imgWidth >= imgHeight) ? imgWidth / 2 - imgHeight / 2 : 0;// 基于原图，取正方型的开始坐标X
            int retY = (imgHeight >= imgWidth) ? imgHeight / 2 - imgWidth / 2 : 0;// 基于原图，取正方型的开始坐标Y

            try {
                croppedImg = Bitmap.createBitmap(sourceImgBitmap, retX, retY, cropWidth, cropHeight, matrix,
                        true);
                // setHasAlpha exists only from API 12, hence the version check; it carries the
                // source's alpha flag over to the new bitmap.
                if (SDKVersionUtils.hasHoneycombMr1()) {
                    croppedImg.setHasAlpha(sourceImgBitmap.hasAlpha());
                }
            } catch (Throwable e) {
                // Any failure, OutOfMemoryError included, leaves croppedImg null, so callers must
                // handle null both for a null source and for a failed copy.
                e.printStackTrace();
            }
            return croppedImg;
        }
    }


    /**
     * Empties every ImageView shown inside the group (children of children too), so their bitmaps
     * can be freed; the adapter loads them again on its next notifyDataSetChanged.
     */
    public static void clearImages(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ImageView) {
                ((ImageView) child).setImageDrawable(null);
            } else if (child instanceof ViewGroup) {
                // Groups nested inside are cleared depth first; other view types are left as they
                // are.
                clearImages((ViewGroup) child);
            }
        }
    }
}
