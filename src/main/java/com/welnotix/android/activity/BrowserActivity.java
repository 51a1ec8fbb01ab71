/*
 * Shows the page given in the intent's "click_url" extra in a WebView and uses the "title" extra
 * as the action-bar title. Links opened inside the page load in the same view. The Back key steps
 * back through the page's history before the activity's own Back handling runs.
 */
package com.welnotix.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;

public class BrowserActivity extends BaseSlideClosableActivity {

    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_web_view);
        initTitle();
        mWebView = (WebView) findViewById(R.id.id_web_view);
        String mClickUrl = getIntent().getStringExtra("click_url");
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every followed link inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.loadUrl(mClickUrl);
        mWebView.getSettings().setJavaScriptEnabled(true);
    }

    private void initTitle() {
        getActionBarController().setTitle(getIntent().getStringExtra("title"));

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is used only while the WebView has history. Otherwise it goes to the base activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
