/*
 * Holds the share target enum and a fixed numeric application id constant.
 */
package com.welnotix.android.wxapi;

public class ShareConfig {


    /**
     * ShareApiFactory builds an API only for SINA_WEIBO, QZONE, QQ, WECHAT and WECHAT_FRIENDS.
     */
    public enum ShareType {
        NONE ,                      //空
        SINA_WEIBO ,                //新浪微博
        MEME_FRIEND,                //美么好友
        QZONE,                      //QQ空间
        QQ,                         //QQ
        WECHAT,                     //微信
        WECHAT_FRIENDS,             //微信朋友圈
        COPY_LINK,                        //复制链接
    }

    public static final Long appId = 2882303761517295066l;

}
