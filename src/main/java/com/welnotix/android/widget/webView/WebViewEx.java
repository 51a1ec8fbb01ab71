package com.welnotix.android.widget.webView;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 应用内网页视图：http(s) 和本地文件地址在本视图内打开；本地页面引用的资源可从 assets 复制到
 * {@link #getAssetUrlPrefix()} 下（见 {@link WebViewClientEx}）。
 */
public class WebViewEx extends WebView {

    public WebViewEx(Context context) {
        super(context);
    }

    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** 本视图内打开的地址：http、https 和 file。其余（tel:、mailto: 等）交给系统。 */
    public static boolean shouldLoadInternally(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://"));
    }

    /** shouldInterceptRequest 从 API 11 起才有，之前不能按需复制资源。 */
    public static boolean isAssetCacheEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * 4.1 以前的系统打开带查询参数的本地文件地址会失败，需要先打开一次不带参数的页面。
     */
    public static boolean needsPreload() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN;
    }

    /** 从 assets 复制来的资源所在的本地地址前缀。 */
    public String getAssetUrlPrefix() {
        return "file://" + getContext().getFilesDir().getAbsolutePath() + "/web/";
    }
}
