// Stand-in for the Weibo SDK's com.sina.weibo.sdk.api.ImageObject: the picture of a Weibo share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public String actionUrl;
    public Bitmap bitmap;

    public void setImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
