/*
 * Shows a user's badge page from a bundled HTML asset in a WebView, passing the user ID, API host
 * and user type from the launching Intent as query parameters. onCreate reads the extras into
 * static fields, sets the layout and then calls initViewSetup. initViewSetup configures the
 * WebView, loads the page and installs a client that shows a loading prompt while each page loads.
 */
package com.welnotix.android.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.widget.webView.WebViewClientEx;
import com.welnotix.android.widget.webView.WebViewEx;

public class UserBadgeActivity extends BaseSlideClosableActivity{

    private static long mUserId;
    private static boolean mIsMyself;
    private static int mUserType = 0;
    private WebViewEx mWebView;

    public static final String USER_ID = "user_id";
    public static final String IS_MYSELF = "is_myself";
    public static final String USER_TYPE = "user_type";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing user ID becomes -1, a missing self flag becomes true and a missing user type
        // becomes 0.
        mUserId = getIntent().getLongExtra(USER_ID, -1);
        mIsMyself = getIntent().getBooleanExtra(IS_MYSELF, true);
        mUserType = getIntent().getIntExtra(USER_TYPE, 0);
        setContentView(R.layout.layout_webview);
        mWebView = (WebViewEx) findViewById(R.id.id_layout_webView);

        initViewSetup();
    }

    private void initViewSetup() {

        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置为不使用缓存

        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);

        String userAgent = mWebView.getSettings().getUserAgentString();

        // Appends the app's suffix to the WebView's default user agent instead of replacing it, so
        // the default string stays as the prefix.
        mWebView.getSettings().setUserAgentString(userAgent + EnvironmentUtils.getUserAgentSuffix());

        mWebView.getSettings().setJavaScriptEnabled(true);

        // Example: user 42 of type 1 gives ?userId=42&apiHost=<host>&userType=1, with the host
        // inserted exactly as getApiHost returns it.
        String endParams = "?userId=" + mUserId +
                "&apiHost=" + APIConfig.getApiHost() +
                "&userType=" + mUserType;

        // When needsPreload() is true, the page is first loaded without parameters, and the next
        // load then replaces it with the parameterized URL.
        if (WebViewEx.needsPreload()) {
            mWebView.loadUrl("file:///android_asset/html/badge.html");
        }

        mWebView.loadUrl("file:///android_asset/html/badge.html" + endParams);

        // The client is set after both loads are started, and it shows the loading prompt on each
        // page start and dismisses it on each finish.
        mWebView.setWebViewClient(new WebViewClientEx(this){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                PromptUtils.showLoading(UserBadgeActivity.this, R.string.doing_loading);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                PromptUtils.dismissLoading();
            }
        });

    }
}
