package com.welnotix.android.activity.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;

/**
 * Shows a help or rules page. Callers pass the page address as "intent_url" and the action bar
 * title as "intent_title".
 */
public class HelpWebActivity extends BaseSlideClosableActivity {

    public static final String INTENT_URL = "intent_url";
    public static final String INTENT_TITLE = "intent_title";

    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_web_view);
        getActionBarController().setTitle(getIntent().getStringExtra(INTENT_TITLE));
        mWebView = (WebView) findViewById(R.id.id_web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page, so the back key can walk back through them.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        String url = getIntent().getStringExtra(INTENT_URL);
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
