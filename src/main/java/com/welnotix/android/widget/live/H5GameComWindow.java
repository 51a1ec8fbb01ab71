/*
 * Hosts a web page in a popup and turns a few custom URL schemes from that page into app
 * navigation. The constructor builds a full-size WebView and picks focus and touch behaviour from
 * the game id. Only for URLs starting with "http" does it install a link-intercepting client,
 * extend the user agent, attach a JS bridge and load the page. Closing can go through exitGame,
 * which may first ask for confirmation. Every dismissal runs the listener that destroys the
 * WebView.
 */
package com.welnotix.android.widget.live;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.welnotix.android.R;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.user.account.LoginActivity;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.helper.ReactJSObject;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

public class H5GameComWindow extends PopupWindow {
	private WebView webView;
	//开关标记是否需要单独对游戏进行注销操作
	public boolean logoutRequired = false;
	private Context context = null;
	private String url;
	private long gameId;
	private String gameName;
	private StandardDialog logoutDialog;

	public H5GameComWindow(final Context context, String url, long gameId, String gameName) {
		super(context);
		this.context = context;

		webView = new WebView(context);
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(webView);
		
		this.url = url;
		this.gameId = gameId;
		this.gameName = gameName;

		// A game id of 8 makes the popup non-focusable and ignore outside taps, so neither the
		// back key nor a tap outside closes it. It also turns on the confirmation in exitGame.
		if (this.gameId == 8L) {
			logoutRequired = true;
			setFocusable(false);
			setOutsideTouchable(false);
			setTouchable(true);
		}
		else {
			setFocusable(true);
			setOutsideTouchable(true);
		}

		setOnDismissListener(dismissListener);

		// URLs that don't start with "http" skip all WebView setup and loading, which leaves an
		// empty view.
		if (this.url.startsWith("http")) {
			this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			this.webView.setHorizontalScrollBarEnabled(false);
			this.webView.setVerticalScrollBarEnabled(false);
			this.webView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true for the handled schemes stops the WebView from trying to load
					// them itself.
					if (url.startsWith("android://close")) {
						dismiss();
						return true;
					} else if (!StringUtils.isEmpty(url)
							&& url.startsWith("mmshow-pay")) {// 充值
						Intent intent;
						// A logged-out user is sent to login instead of the recharge target; the
						// popup closes either way.
						if (UserUtils.isLoggedIn()) {
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						} else {
							intent = new Intent(context, LoginActivity.class);
						}
						context.startActivity(intent);
						dismiss();
						return true;
					} else if (!StringUtils.isEmpty(url)
							&& url.startsWith("mmshow-banner")) {// 跳转到Banner页
						Intent intent;
						if (UserUtils.isLoggedIn()) {
							intent = new Intent(context, BannerActivity.class);
						} else {
							intent = new Intent(context, LoginActivity.class);
						}
						Uri uri = Uri.parse(url);
						if (uri != null) {

							try {
								String path = "";
								String title = "";
								if ("".equals(uri.getAuthority())) {
									path = APIConfig.getMobileSiteUrl()
											+ uri.getQueryParameter("url");
								} else {
									String mAuthority = uri
											.getSchemeSpecificPart();
									if (mAuthority.startsWith("//")) {
										mAuthority = mAuthority.replace("//",
												"/");
									} else {
										mAuthority = "/" + mAuthority;
									}
									path = APIConfig.getMobileSiteUrl()
											+ mAuthority;
									
									title = uri.getQueryParameter("title");
								}
								intent.putExtra("click_url", path);
								// A missing or empty title falls back to a fixed default title.
								if (title != null && !title.equals("")) {
									intent.putExtra("title", title);
								} else {
									intent.putExtra("title", "示例秀场");
								}
								context.startActivity(intent);
								dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						return true;
					} else {
						view.loadUrl(url);
						return false;
					}
				}
			});

			/***************************************** 配置浏览器请求代码 ***************************************************/
			String userAgent = this.webView.getSettings().getUserAgentString();
			// The stock user agent is kept, and the app's extra marker and formatted argument are
			// appended after it.
			userAgent = userAgent
					+ EnvironmentUtils.getUserAgentExtra()
					+ String.format(BaseApplication.getInstance().getString(
							R.string.webview_user_agent),
							EnvironmentUtils.Config.getUserAgentArg());
			this.webView.getSettings().setUserAgentString(userAgent);
			ReactJSObject reactJSObject = new ReactJSObject(null);
			reactJSObject.setJSObject(webView);

			this.webView.loadUrl(this.url);
			this.webView.getSettings().setJavaScriptEnabled(true);
		}
	}

	/**
	 * Reloads the current page in place.
	 */
	public final void reloadWebView() {
		if (webView != null) {
			webView.reload();
		}
	}

	OnDismissListener dismissListener = new OnDismissListener() {

		@Override
		public void onDismiss() {
			// The WebView is destroyed on every dismissal. Exceptions are swallowed so the
			// dismissal always completes.
			try {
				webView.removeAllViews();
				webView.destroy();
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Acts only while the popup is showing. With logoutRequired set, the popup closes only from
	 * the confirm button of the dialog, whose text names the game.
	 */
	public final void exitGame() {
		if (isShowing()) {
			if (logoutRequired) {
				logoutDialog = new StandardDialog(context);
				String text = String.format(context.getString(R.string.logout_game), gameName);
				logoutDialog.setMainContentText(text);
				logoutDialog.setConfirmClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						logoutDialog.dismiss();
						dismiss();
					}
				});
				logoutDialog.show();
			}
			else {
				dismiss();
			}
		}
	}
}
