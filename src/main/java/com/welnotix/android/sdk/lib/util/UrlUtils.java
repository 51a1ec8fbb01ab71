package com.welnotix.android.sdk.lib.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Building request URLs and taking file names out of URLs.
 */
public class UrlUtils {

    /**
     * Appends params as a URL-encoded query ("?" or "&" after what the URL already has). Null
     * values are left out; a null or empty map leaves the URL unchanged.
     */
    public static String buildUrl(String url, Map<String, ?> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url == null ? "" : url);
        boolean hasQuery = builder.indexOf("?") >= 0;
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            builder.append(hasQuery ? '&' : '?');
            hasQuery = true;
            builder.append(encode(entry.getKey())).append('=').append(encode(String.valueOf(entry.getValue())));
        }
        return builder.toString();
    }

    public static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * The last path segment, without query or fragment: "http://h/a/b.swf?x=1" gives "b.swf".
     * Null gives "".
     */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
