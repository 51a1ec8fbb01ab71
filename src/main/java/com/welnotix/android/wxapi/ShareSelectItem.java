/*
 * Immutable share menu entry that pairs an icon and a title resource id with the ShareType it
 * starts. Being Serializable, it can be stored in a Bundle or Intent extra.
 */
package com.welnotix.android.wxapi;

import java.io.Serializable;

public class ShareSelectItem implements Serializable {

    private int iconResId;
    private int titleResId;
    private ShareConfig.ShareType shareType;


    /**
     * The resource ids are stored as given and are not checked against existing resources.
     */
    public ShareSelectItem(final int iconResId, final int titleResId, final ShareConfig.ShareType shareType) {
        this.iconResId = iconResId;
        this.titleResId = titleResId;
        this.shareType = shareType;
    }

    public final int getIconResId() {
        return iconResId;
    }

    public final int getTitleResId() {
        return titleResId;
    }

    public final ShareConfig.ShareType getShareType() {
        return shareType;
    }
}
