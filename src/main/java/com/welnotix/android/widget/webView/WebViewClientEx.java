/*
 * Hooks WebView navigation and resource loading for WebViewEx views. Links that
 * WebViewEx.shouldLoadInternally accepts are loaded in the same view. When asset caching is on, a
 * request under the view's asset URL prefix first copies the matching packaged asset to the local
 * path that URL names. shouldInterceptRequest returns null on every path, so the WebView still
 * loads each request itself, after the copy has run.
 */
package com.welnotix.android.widget.webView;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * WebViewClient的扩展类
 */
public class WebViewClientEx extends WebViewClient {

    private Context context;

    public WebViewClientEx(Context context) {
        this.context = context;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean flag = false;
        // Returning true tells the WebView that loadUrl has already handled the navigation. Views
        // that are not WebViewEx, and URLs that are not accepted, return false, so the WebView
        // loads them normally.
        if (view instanceof WebViewEx && WebViewEx.shouldLoadInternally(url)) {
            view.loadUrl(url);
            flag = true;
        }
        return flag;
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (view instanceof WebViewEx) {
            String s = ((WebViewEx) view).getAssetUrlPrefix();
            // Copy the matching asset to the local path the URL points at
            if (WebViewEx.isAssetCacheEnabled() && url.startsWith(s)) {
                String basePath = Uri.parse(s).getPath();
                String destinationPath = Uri.parse(url).getPath();
                // The canonical-path check keeps a URL with ".." segments from writing outside the
                // prefix's directory. If either path is null, nothing is copied.
                if (basePath != null && destinationPath != null && isWithinBase(basePath, destinationPath)) {
                    copyAssetFile(Uri.parse(url.replaceFirst(s, "")).getPath(), destinationPath);
                }
            }
        }
        return null;
    }

    private static boolean isWithinBase(String basePath, String path) {
        try {
            String base = new File(basePath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The added separator keeps a sibling such as /web2 from counting as inside /web. An
            // IOException while resolving the paths returns false.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.equals(base) || target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns true only when the whole asset was written. A missing asset or an I/O error is
     * printed and returns false, and an error partway through can leave a partly written file.
     */
    private boolean copyAssetFile(String assetPath, String destinationPath) {

        boolean isSuccess = false;

        AssetManager assetManager = context.getAssets();

        File destinationFile = new File(destinationPath);

        destinationFile.getParentFile().mkdirs();

        try (InputStream in = assetManager.open(assetPath);
             OutputStream out = new FileOutputStream(destinationFile)) {

            // Transfer bytes from in to out
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

}
