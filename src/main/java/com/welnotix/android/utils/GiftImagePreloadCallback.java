/*
 * Stores a freshly fetched gift list in the shared cache and then warms the image cache with each
 * gift's picture. On success the result is cast to the gift-list type and cached first, so the
 * list is stored even when it holds no gifts. Each non-empty picture URL is then looked up
 * synchronously, and only misses are queued for an asynchronous load whose completion callback
 * does nothing. Failures are ignored, so the previously cached list is kept.
 */
package com.welnotix.android.utils;

import android.graphics.Bitmap;

import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.sdk.core.cache.ImageCache;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.util.List;

final class GiftImagePreloadCallback implements RequestCallback {

    @Override
    public void onRequestSuccess(BaseResult result) {
        GiftListResult giftListResult = (GiftListResult) result;
        Cache.setGiftList(giftListResult);
        List<GiftListResult.Gift> giftList = giftListResult.getData().getGiftList();
        if (giftList == null) {
            return;
        }
        for (GiftListResult.Gift gift : giftList) {
            String url = gift.getPicUrl();
            if (StringUtils.isEmpty(url)) {
                continue;
            }

            // Both size bounds are Integer.MAX_VALUE, and the same bounds are passed to loadAsync
            // below, so the lookup and the queued load ask for the same dimensions.
            Bitmap bitmap = ImageCacheUtils.getCache().getBitmap(url, null,
                    Integer.MAX_VALUE, Integer.MAX_VALUE);
            if (bitmap == null) {
                ImageCacheUtils.getCache().loadAsync(url, Integer.MAX_VALUE,
                        Integer.MAX_VALUE, new ImageCache.Callback() {
                            @Override
                            public void onBitmapLoaded(String url, Bitmap bitmap) {

                            }
                        });
            }
        }
    }

    @Override
    public void onRequestFailure(BaseResult result) {

    }
}
