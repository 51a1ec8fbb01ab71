package com.welnotix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.helper.ReactJSObject;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

/**
 * The web page of a banner, an event or an invite. Extras: "title" (the bar's title),
 * "click_url" (the page), "hide_share" (no share button), "id" (the banner's id) and "from_type"
 * (where the page was opened from, e.g. "invite"). The page can talk to the app through
 * ReactJSObject.
 */
public class BannerActivity extends BaseSlideClosableActivity {

    private WebView mWebView;

    private String mClickUrl;

    private String mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_web_view);
        Intent intent = getIntent();
        mTitle = intent.getStringExtra("title");
        mClickUrl = intent.getStringExtra("click_url");
        getActionBarController().setTitle(mTitle);

        mWebView = (WebView) findViewById(R.id.id_web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString()
                + EnvironmentUtils.getUserAgentSuffix());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        new ReactJSObject(this).setJSObject(mWebView);

        if (!intent.getBooleanExtra("hide_share", false)) {
            getActionBarController().showShareButton();
            getActionBarController().getShareButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });
        }

        if (!StringUtils.isEmpty(mClickUrl)) {
            mWebView.loadUrl(mClickUrl);
        }
    }

    /**
     * Shares the page's title and address through the system's share sheet.
     */
    private void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, StringUtils.nullToEmpty(mTitle));
        send.putExtra(Intent.EXTRA_TEXT, StringUtils.nullToEmpty(mTitle) + " " + StringUtils.nullToEmpty(mClickUrl));
        startActivity(Intent.createChooser(send, null));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
