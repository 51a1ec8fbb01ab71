/*
 * Enumerates share destinations, pairing each constant with a fixed integer code from 1 to 6 in
 * declaration order.
 */
package com.welnotix.android.cloudapi.config;

public enum APIShareType {
    /**
     微博类型
     */
    SINA_WEIBO(1),
    /**
     QQ
     */
    QQ(2),
    /**
     好友分享
     */
    MEME_FRIEND(3),
    /**
     QQ空间
     */
    QQ_ZONE(4),
    WEIXIN(5),
    WEIXIN_FC(6);
    private int value;

    private APIShareType(int value) {
        this.value = value;
    }
}
