/*
 * Shows one picture full-screen, taken from the URL in the "pic_url" extra, and finishes at once
 * with a toast when that extra is missing or empty. A bitmap already in the image cache is shown
 * right away. Otherwise a placeholder is shown while the cache loads the picture in the
 * background. Zoom handling is attached only once a real bitmap is on the view. On destroy the
 * same cache entry is evicted from memory, so returning to this screen loads it again.
 */
package com.welnotix.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.welnotix.android.R;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.core.cache.ImageCache;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.zoomview.ZoomViewAttacher;

/**
 * 浏览大图界面
 */
public class BrowserPhotoActivity extends BaseActivity {
    public final static String INTENT_PIC_URL = "pic_url";
    private String mPicUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_browser_photo);

        Intent intent = getIntent();
        mPicUrl = intent.getStringExtra(INTENT_PIC_URL);

        if (StringUtils.isEmpty(mPicUrl)) {
            PromptUtils.showToast("头像加载失败");
            finish();
            return;
        }

        final ImageView imageView = (ImageView) findViewById(R.id.img_browser_photo);
        // The URL is stored as the view's tag so the async callback can check that the bitmap it
        // receives is still the one this view wants.
        imageView.setTag(mPicUrl);

        if (!StringUtils.isEmpty(mPicUrl)) {
            // The Integer.MAX_VALUE width and height pair forms part of the cache key, so the same
            // pair is passed to loadAsync and removeMemoryBitmap to reach the same entry.
            Bitmap request = ImageCacheUtils.getCache().getBitmap(mPicUrl, null, Integer.MAX_VALUE, Integer.MAX_VALUE);
            if (null == request) {
                ImageUtils.showResourceSafely(imageView, R.drawable.default_user_bg);
                // Until the callback fires, the placeholder stays up with no zoom attached.
                ImageCacheUtils.getCache().loadAsync(mPicUrl, Integer.MAX_VALUE, Integer.MAX_VALUE, new ImageCache.Callback() {
                    @Override
                    public void onBitmapLoaded(final String url, final Bitmap clipBitmap) {
                        // A bitmap for any other URL is ignored, as is a null URL.
                        if (url != null && url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(clipBitmap);
                            new ZoomViewAttacher(imageView);
                        }
                    }
                });
            } else {
                imageView.setImageBitmap(request);
                new ZoomViewAttacher(imageView);
            }
        } else {
            ImageUtils.showResourceSafely(imageView, R.drawable.default_user_bg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!TextUtils.isEmpty(mPicUrl)) {
            // The same size pair as the lookup is used, so this evicts the entry that was shown.
            ImageCacheUtils.getCache().removeMemoryBitmap(mPicUrl, Integer.MAX_VALUE, Integer.MAX_VALUE);
        }
        System.gc();
    }
}
