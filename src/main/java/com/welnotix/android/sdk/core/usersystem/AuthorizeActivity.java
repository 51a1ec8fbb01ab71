/*
 * Hosts the sign-in in a full-screen WebView. onCreate builds an Authorize from the intent's type
 * and exposes it to page JavaScript as UserSystem; onStart starts it and onStop cancels it.
 * Navigation stays inside the WebView, and each page start records the page's host, so a result is
 * accepted only on the redirect pages. A progress dialog shown in onResume is dismissed at the
 * first draw after a page has finished loading. An accepted result is returned with RESULT_OK
 * before the activity finishes.
 */
package com.welnotix.android.sdk.core.usersystem;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welnotix.android.sdk.lib.util.EnvironmentUtils;

public class AuthorizeActivity extends Activity {

    /**
     * Passes every onDraw to its listener, which lets the activity react to a frame drawn after
     * loading.
     */
    private static class LocalWebView extends WebView {

        interface OnViewPresentListener {

            void onPresent();
        }

        private OnViewPresentListener listener;

        public LocalWebView(Context context, OnViewPresentListener listener) {
            super(context);
            if (listener == null) {
                throw new IllegalArgumentException("listener must not be null");
            }
            this.listener = listener;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            listener.onPresent();
        }

    }


    private LocalWebView webView;
    private Authorize authorize;
    private ProgressDialog progressDialog;
    private boolean pageLoaded;
    /**
     * Volatile because onPageStarted writes it on the UI thread while onResult reads it on the
     * thread that runs JavaScript interface calls.
     */
    private volatile String pageHost;

    private Authorize.Callback authorizeCallback = new Authorize.Callback() {

        @Override
        public final void loadUrl(String url) {
            webView.loadUrl(url);
        }

        @Override
        public final void onResult(UserResult result) {
            // Only the sign-in's redirect pages (Authorize's redirect_uri hosts) hand back a result.
            if (!"sso.example".equals(pageHost) && !"account.example".equals(pageHost)) {
                return;
            }
            // Casting null succeeds, so a failed request or an unparsable reply still ends the
            // activity with RESULT_OK and a null extra.
            setResult(Activity.RESULT_OK, new Intent().putExtra("Authorize_Result_Key", (Parcelable) result));
            finish();
        }

    };

    private LocalWebView.OnViewPresentListener viewPresentListener = new LocalWebView.OnViewPresentListener() {

        @Override
        public final void onPresent() {
            // onDraw fires many times, so dismissal waits until onPageFinished sets pageLoaded.
            // pageLoaded is never reset, so any later show of the dialog is dismissed at the next
            // draw.
            if (pageLoaded) {
                progressDialog.dismiss();
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new LocalWebView(this, viewPresentListener);
        setContentView(webView);

        Intent intent = getIntent();
        // A missing extra gives 0, which matches none of Authorize's types, so its constructor
        // throws.
        final int authType = intent.getIntExtra("Authorize_Key", 0);
        authorize = new Authorize(authType, authorizeCallback);

        webView.setInitialScale(100);
        webView.setVerticalScrollBarEnabled(false);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        String ua = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(ua + EnvironmentUtils.getUserAgentSuffix());

        // Page scripts reach setUserInfo as UserSystem.setUserInfo(json), which depends on
        // JavaScript being enabled above.
        webView.addJavascriptInterface(authorize, "UserSystem");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // Grants twice the estimated size, for example a 5 MB estimate yields a 10 MB
                // quota.
                quotaUpdater.updateQuota(estimatedDatabaseSize * 2);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // A confirm dialog instead reloads the page URL with which=ConfirmPage swapped for
                // which=Login, then falls back to the default confirm handling.
                url = url.replaceAll("which=ConfirmPage", "which=Login");
                view.loadUrl(url);
                return super.onJsConfirm(view, url, message, result);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every link, including the redirect
                // pages, in this WebView, where pageHost and the JavaScript interface still apply.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageHost = Uri.parse(url).getHost();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageLoaded = true;
            }
        });


        progressDialog = new ProgressDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        progressDialog.setMessage("loading...");
        progressDialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStop clears busy through cancel, so coming back to the activity can start again
        // instead of throwing IllegalStateException.
        authorize.startAuthorize();
    }

    @Override
    protected void onStop() {
        super.onStop();
        authorize.cancel();
    }

}
