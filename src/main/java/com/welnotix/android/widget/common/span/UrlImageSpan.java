package com.welnotix.android.widget.common.span;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.sdk.core.cache.ImageCache;

/**
 * 先显示占位图、网络图片加载好后换成它的图片：加载完成时让 TextView 重新设置文字以刷新显示。
 */
public class UrlImageSpan extends CenterVerticalImageSpan {

    private Drawable loadedDrawable;

    public UrlImageSpan(final TextView view, String url, Drawable placeholder, final int bitmapSize) {
        super(placeholder);
        ImageCacheUtils.getCache().loadAsync(url, bitmapSize, bitmapSize, new ImageCache.Callback() {
            @Override
            public void onBitmapLoaded(String url, Bitmap bitmap) {
                if (bitmap == null) {
                    return;
                }
                Drawable drawable = new BitmapDrawable(view.getResources(), bitmap);
                drawable.setBounds(0, 0, bitmapSize, bitmapSize);
                loadedDrawable = drawable;
                view.setText(view.getText());
            }
        });
    }

    @Override
    public Drawable getDrawable() {
        return loadedDrawable != null ? loadedDrawable : super.getDrawable();
    }
}
