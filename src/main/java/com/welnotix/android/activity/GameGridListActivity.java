/*
 * Hosts a WebView game-center page and turns the custom-scheme links that page emits into native
 * actions: login or pay screens, a banner page, APK downloads, launching or downloading native
 * games, a slot-machine dialog, or external intents. onCreate loads the game list into
 * mGameListItemInfo before initWebView runs, because initWebView may already look up a game by id.
 * initWebView calls initData first, which fills mGameUrl and mGameId, and only then builds the
 * page URL. The page can overwrite the static package and activity names used to launch the poker
 * and fish apps. Download observers are registered in onCreate and removed in onDestroy.
 */
package com.welnotix.android.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.activity.user.account.LoginActivity;
import com.welnotix.android.adapter.GameGridListAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.data.Banner;
import com.welnotix.android.cloudapi.result.BannerResult;
import com.welnotix.android.cloudapi.result.GamePlayerCountResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.DownloadManager;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.ReactJSObject;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.util.UrlUtils;
import com.welnotix.android.utils.GameUtils;
import com.welnotix.android.utils.GameUtils.GameItemInfo;
import com.welnotix.android.utils.PropertyConfigUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.banner.SimpleImageBanner;
import com.welnotix.android.widget.live.game.slotmachine.SlotMachineDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the action bar's back and close buttons and as the observer for
 * download progress and completion notifications.
 */
@SuppressWarnings("unchecked")
public class GameGridListActivity extends BaseSlideClosableActivity implements View.OnClickListener, OnDataChangeObserver {
    /**
     * 跳转第三方native游戏
     */
    public static final String WEB_GAME_TO_THIRD_NATIVE_GAME_SCHEME = "mmshow-thirdparty-game";
    /**
     * Scheme prefix the page uses to ask for a native game; shouldOverrideUrlLoading acts on it
     * only when the authority is "tonative".
     */
    public static final String WEB_GAME_CENTER_TO_MEME_GAME = "mmshow-game";
    public static final String POKER_GAME_NAME = "德州扑克";
    public static final String HUNDREDBEEF_GAME = "百人牛牛";

    private static final String TAG = "GameGridListActivity";
    /**
     * Static and mutable, so the value is shared by every instance; shouldOverrideUrlLoading
     * replaces it when a poker request (gameId 3) arrives while the WebView shows a page on the
     * game URL's host.
     */
    public static String PACKAGE_NAME = "com.zhihu.dzpk";
    /**
     * Replaced together with FISH_MAIN_ACTIVITY_NAME on a fish request (gameId 9) from the game
     * host; clickFishNew uses both to build an explicit component intent.
     */
    public static String FISH_PACKAGE_NAME = "com.meme.crazyfish";
    public static String FISH_MAIN_ACTIVITY_NAME = "com.meme.crazyfish.MainActivity";
    /**
     * Replaced together with PACKAGE_NAME under the same host check.
     */
    private static String TARGET_ACTIVITY_CLS_NAME = "com.zhihu.dzpk.AppActivity";
    private static String INTENT_FILTER_ACTION_NAME = "com.zhihu.dzpk.exportedAction";
    public static final String START_TYPE_POKER = "download_dezhou";
    public static final String START_TYPE_FISH = "download_fish";
    /**
     * Name of the intent extra read into mStartType; START_TYPE_FISH makes onResume start the fish
     * game automatically.
     */
    public static final String START_TYPE = "start_type";

    private GameGridListAdapter adapter;
    private GridView mGridView;
    private WebView mWebView;

    private String mClickUrl;
    private String mStartType;

    private SimpleImageBanner mSimpleImageBanner;
    private boolean findFlag = false;
    /**
     * Replaced by whatever GameUtils.downloadGame returns; onDataChanged looks entries up by the
     * download path carried in notification payloads.
     */
    private Map<String, GameItemInfo> mSavePathMap = new HashMap<String, GameItemInfo>();
    private String mFishApkUrl;
    private String mTexasApkUrl;
    /**
     * Set once the fish auto-start in onResume has run, so later resumes of the same instance do
     * not start it again.
     */
    private boolean mAutoClickPoker = false;
    private List<ApplicationInfo> packages;
    /**
     * Starts empty and is replaced in onCreate; every findGameInfo lookup and the player-count
     * update read this list.
     */
    private List<GameItemInfo> mGameListItemInfo = new ArrayList<GameItemInfo>();
    private String mTitle;
    /**
     * Comes from the "gameid" extra; null means the plain game center page is shown, and other
     * values pick a game in initWebView.
     */
    private String mGameId;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Slide-to-close is turned off, and the start type is read before onResume can use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_grid_list);
        setEnableSlide(false);
        mStartType = getIntent().getStringExtra(START_TYPE);
        // Must run before initWebView, because initWebView calls findGameInfo(9) right away when
        // the gameid extra is "9".
        mGameListItemInfo = GameUtils.getGameItemInfoList(this);
        GameUtils.init();
        // Both registrations are undone by removeObserver(this) in onDestroy.
        DataChangeNotification.getInstance().addObserver(IssueKey.DOWNLOAD_PROGRESS, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.DOWNLOAD_COMPLETED, this);
        initWebView();

    }

    /**
     * Format template filled in by String.format with app version, channel id, "android" and the
     * access token; isGamePageUrl also compares hosts against it. initData sets it only while it
     * is still null.
     */
    private String mGameUrl = null;

    /**
     * Binds the WebView, reads intent data, installs URL routing and the JS bridge, then loads the
     * page that matches login state and game id.
     */
    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.id_web_view);
        initData();
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                if (!StringUtils.isEmpty(url)) {
                    // Pay, mobile and user-zone links open as ACTION_VIEW when the user is logged
                    // in, otherwise as the login screen; this activity finishes only after a
                    // successful launch.
                    if (url.startsWith("mmshow-pay") || url.startsWith("mmshow-mobile") || url.startsWith("mmshow-userzone")) {
                        Intent intent;
                        if (UserUtils.isLoggedIn()) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        } else {
                            intent = new Intent(GameGridListActivity.this, LoginActivity.class);
                        }
                        // When no installed activity can handle the intent, a toast is shown and
                        // the URL is still consumed.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            try {
                                view.getContext().startActivity(intent);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            PromptUtils.showToast(R.string.not_install_app);
                        }
                        return true;
                    } else if (url.startsWith("share-wxf")) /*微信分享*/ {
                        return true;
                    } else if (url.startsWith("share-wxc")) /*朋友圈分享*/ {
                        return true;
                    } else if (url.startsWith("android://close")) /*关闭当前Web页面*/ {
                        // A user-info refresh is requested before the page closes, so other
                        // screens can pick up changes made in the page.
                        CommandCenter.getInstance().sendCommand(new Command(CommandID.REQUEST_USER_INFO));
                        finish();
                        return true;
                    } else {
                        if (url.startsWith("http")) {
                            if (url.toString().startsWith("http://") && url.toString().endsWith(".apk")) {
                                String fileName = UrlUtils.getFileName(url.toString());
                                if (!StringUtils.isEmpty(fileName)) {
                                    // The file goes to the public Downloads directory under the
                                    // name UrlUtils.getFileName derives. A second tap while the
                                    // same path is downloading shows a toast instead of starting a
                                    // duplicate download.
                                    String savePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + fileName;
                                    if (!DownloadManager.getInstance().isDownloading(savePath)) {
                                        DownloadManager.getInstance().download(url.toString(), savePath, "apk");
                                    } else {
                                        PromptUtils.showToast("正在下载，请稍后。。");
                                    }
                                    return true;
                                }
                            }
                        } else if (url.startsWith("mmshow-banner")) {
                            Intent intent;
                            if (UserUtils.isLoggedIn()) {
                                intent = new Intent(GameGridListActivity.this, BannerActivity.class);
                            } else {
                                intent = new Intent(GameGridListActivity.this, LoginActivity.class);
                            }
                            // Builds a page URL on the website base and opens it in
                            // BannerActivity, or opens the login screen instead when logged out.
                            Uri uri = Uri.parse(url);
                            if (uri != null) {
                                try {
                                    String authority = uri.getAuthority();
                                    String finalPath = "";
                                    String title = "";
                                    // Only an empty authority takes the "url" query parameter; a
                                    // null authority fails this equals check and goes to the path
                                    // branch.
                                    if ("".equals(authority)) {
                                        String path = uri.getQueryParameter("url");
                                        finalPath = APIConfig.getWebsiteUrl() + path;
                                    } else {
                                        String path = uri.getSchemeSpecificPart();
                                        if (path.startsWith("//")) {
                                            path = path.replace("//", "/");
                                        } else {
                                            path = "/" + path;
                                        }
                                        finalPath = APIConfig.getWebsiteUrl() + path;
                                        title = uri.getQueryParameter("title");
                                    }

                                    intent.putExtra("click_url", finalPath);
                                    // A fixed default title is used when the link has no title
                                    // parameter.
                                    if (!TextUtils.isEmpty(title)) {
                                        intent.putExtra("title", title);
                                    } else {
                                        intent.putExtra("title", "劳动节活动");
                                    }
                                    startActivity(intent);
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            return true;
                        } else if (url.startsWith(WEB_GAME_CENTER_TO_MEME_GAME)) {
                            Uri uri = Uri.parse(url);
                            try {
                                if (uri != null) {
                                    String authority = uri.getAuthority();
                                    if ("tonative".equals(authority)) {
                                        String apkUrl = uri.getQueryParameter("apk");
                                        String gameIdStr = uri.getQueryParameter("gameId");
                                        String gameName = uri.getQueryParameter("gamename");
                                        String packageName = uri.getQueryParameter("packageName");
                                        String activity = uri.getQueryParameter("activity");
                                        // Integer.valueOf throws when gameId is missing or not
                                        // numeric; the catch below swallows it and the link is
                                        // still consumed.
                                        int gameId = Integer.valueOf(gameIdStr);
                                        String params = uri.getQueryParameter("args");
                                        String scheme = uri.getQueryParameter("scheme");
                                        // Game 6 always goes to the slot-machine dialog. Other
                                        // games whose packageName is "undefined" are opened as an
                                        // in-app game window, but only when the apk value starts
                                        // with "http" and is longer than 10 characters.
                                        if ((packageName != null && "undefined".equals(packageName)) || gameId == 6) {
                                            if (gameId == 6) {
                                                //老虎机游戏
                                                GameItemInfo gameItemInfo = findGameInfo(gameId);
                                                if (gameItemInfo != null) {
                                                    startEggGame(gameItemInfo);
                                                }
                                            } else {
                                                if (apkUrl.startsWith("http") && apkUrl.length() > 10) {
                                                    GameItemInfo gameItemInfo = new GameItemInfo(gameId, gameName, apkUrl, apkUrl, "0");
                                                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_GAME_WINDOW, gameItemInfo);
                                                    finish();
                                                }
                                            }
                                        } else {
                                            if (gameId == 9) {
                                                // The launch target is overwritten only while the
                                                // current page is on the game URL's host; a request
                                                // from any other page keeps the existing package and
                                                // activity.
                                                if (isGamePageUrl(view.getUrl())) {
                                                    FISH_PACKAGE_NAME = packageName;
                                                    FISH_MAIN_ACTIVITY_NAME = activity;
                                                }
                                                GameItemInfo gameItemInfo = findGameInfo(gameId);
                                                if (gameItemInfo != null) {
                                                    gameItemInfo.setApkUrl(apkUrl);
                                                    clickFishNew(gameItemInfo);
                                                }
                                            } else if (gameId == 3) {
                                                if (isGamePageUrl(view.getUrl())) {
                                                    PACKAGE_NAME = packageName;
                                                    TARGET_ACTIVITY_CLS_NAME = activity;
                                                }
                                                GameItemInfo gameItemInfo = findGameInfo(gameId);
                                                if (gameItemInfo != null) {
                                                    // The APK URL from the link replaces the stored one
                                                    // before clickTexasPokerNew decides whether to
                                                    // download or launch.
                                                    gameItemInfo.setApkUrl(apkUrl);
                                                    clickTexasPokerNew(gameItemInfo);
                                                }
                                            } else if (scheme != null && params != null) {
                                                startNormalNativeGame(scheme, params);
                                            }
                                        }

                                        // Fish is left out here because clickFishNew records its
                                        // own click event; tracking it here as well would log it
                                        // twice.
                                        if (gameIdStr != null && gameId != 9) {
                                            sensorsClickGame(Integer.valueOf(gameIdStr));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                try {
                                    view.getContext().startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                PromptUtils.showToast(R.string.not_install_app);
                            }
                            return true;
                        }
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(final WebView view, final String url,
                                      final Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A loading dialog is shown for each page that starts and is dismissed in
                // onPageFinished.
                PromptUtils.showLoading(GameGridListActivity.this, R.string.doing_loading);
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                PromptUtils.dismissLoading();
                // The close button is shown only while there is web history to go back through;
                // back then walks history and close leaves the activity.
                if (view.canGoBack()) {
                    getActionBarController().setCloseVisible(true);
                } else {
                    getActionBarController().setCloseVisible(false);
                }
            }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        String user_agent = mWebView.getSettings().getUserAgentString();
        // The app's environment info and a version string built from a resource template are
        // appended to the default user agent.
        mWebView.getSettings().setUserAgentString(user_agent + EnvironmentUtils.getUserAgentInfo() + String.format(getString(R.string.webview_user_agent), EnvironmentUtils.Config.getAppVersion()));

        // Installs a JS bridge whose callNativeImpl answers "open_share" itself with a code-1
        // model and passes every other action to the base implementation. Data that is not valid
        // JSON leaves action null, so it is passed on as well.
        new ReactJSObject(GameGridListActivity.this) {
            /**
             * 给H5调用的native方法
             *
             * @param data
             *            给H5传递的数据
             */
            @Override
            public String callNativeImpl(String data) {
                ReactJSObject.ReactDataModel reactDataModel = new ReactJSObject.ReactDataModel();
                reactDataModel.setCode(1);
                String action = null;
                try {
                    action = new JSONObject(data).optString("action");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // open_share 的分享只返回固定的分享类型
                if ("open_share".equals(action)) {
                    return JSONUtils.toJson(reactDataModel);
                }

                return super.callNativeImpl(data);
            }
        }.setJSObject(mWebView);

        // When logged out, only a toast is shown and no page is loaded.
        if (UserUtils.isLoggedIn()) {
            if (mGameId == null) {
                mWebView.loadUrl(String.format(Locale.getDefault(), mGameUrl, EnvironmentUtils.Config.getAppVersion(), EnvironmentUtils.Config.getChannelId(),
                        "android", UserUtils.getAccessToken()));
            } else {
                // Games 6, 4, 7 and 8 close the activity right away without loading anything. Game
                // 9 starts the fish flow and then closes.
                if (mGameId.equals("6") || mGameId.equals("4") || mGameId.equals("7") || mGameId.equals("8")) {
                    finish();
                } else if (mGameId.equals("9")) {
                    clickFishNew(findGameInfo(9));
                    finish();
                } else {
                    // The game id is appended with "&", so it joins the query part already in the
                    // formatted template.
                    mWebView.loadUrl(String.format(Locale.getDefault(), mGameUrl, EnvironmentUtils.Config.getAppVersion(), EnvironmentUtils.Config.getChannelId(),
                            "android", UserUtils.getAccessToken()) + "&gameid=" + mGameId);
                }
            }
        } else {
            PromptUtils.showToast("没有登陆");
        }
        // Both action bar buttons go to onClick.
        getActionBarController().getBackButton().setOnClickListener(this);
        getActionBarController().getCloseButton().setOnClickListener(this);
    }

    /**
     * Reads click_url, title and gameid from the launching intent and sets the action bar title
     * only when a title was passed.
     */
    private void initData() {
        final Intent intent = getIntent();
        if (intent != null) {
            mClickUrl = getIntent().getStringExtra("click_url");
            mTitle = intent.getStringExtra("title");
            mGameId = intent.getStringExtra("gameid");
            if (mTitle != null) {
                getActionBarController().setTitle(mTitle);
            }
        }

        // The API config is consulted only while mGameUrl is still unset, so a value already
        // present is kept.
        if (mGameUrl == null) {
            mGameUrl = APIConfig.getGameUrl();
        }
    }


    /**
     * When the game requires real-name verification and the user has none, only the verification
     * dialog is shown. Otherwise this activity finishes, and 500 ms later the slot-machine dialog
     * opens on whichever activity is current, provided one exists and is not finishing.
     */
    private void startEggGame(final GameItemInfo gameItemInfo) {

        if (PropertyConfigUtils.isRealNameAuthPassed(gameItemInfo) && !UserUtils.isRealAuthed()) {
            ShowUtils.showRealNameAuthDialog(this);
        } else {
            finish();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ActivityManager.getInstance().getCurrentActivity() != null && !ActivityManager.getInstance().getCurrentActivity().isFinishing()) {
                        new SlotMachineDialog(ActivityManager.getInstance().getCurrentActivity()).show();
                    }

                }
            }, 500);

        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.img_abc_back:
                if (mWebView.canGoBack()) {
                    gameViewBack(mWebView);
                } else {
                    finish();
                }
                break;
            case R.id.img_abc_close:
                finish();
                break;
            case R.id.img_abc_share:
                break;
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The hardware back key follows the same web-history rule as the action bar back button;
        // otherwise the default handling applies.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            gameViewBack(mWebView);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * For pages whose host has a fixed suffix, back jumps straight to the first history entry.
     * Every other case, including a null or malformed URL (the URL constructor throws, and the
     * exception is ignored), takes a single step back.
     */
    private void gameViewBack(WebView WebView) {

        URL getUrl = null;
        try {
            getUrl = new URL(WebView.getUrl());
        } catch (Exception e) {

        }

        if (getUrl != null) {
            if (getUrl.getHost().contains(".1768.com")) {
                // 直接回到第一页
                WebView.goBackOrForward(-WebView.copyBackForwardList().getCurrentIndex());
            } else {
                WebView.goBack();
            }
        } else {
            WebView.goBack();
        }
    }

    /**
     * Shows the cached banners whose ids appear in the "game_center_banner" property, in the order
     * that property lists them. For example, items [12, 5] with cached ids 5, 7 and 12 show banner
     * 12 and then banner 5. A "switch" value of "false", no matches, or any exception (such as a
     * missing items array or an empty banner cache) hides the banner view.
     */
    private void initBannerView() {
        try {
            Map<String, String> bannerData = Cache.getPropertiesList();
            BannerResult bannerResult = Cache.getBanner();
            List<Banner> bannerList = null;
            if (bannerResult != null) {
                bannerList = bannerResult.getDataList();
            }
            List<Banner> showBannerList = new ArrayList<Banner>();
            if (bannerData != null) {
                String value = (String) bannerData.get("game_center_banner");
                if (!TextUtils.isEmpty(value)) {
                    JSONObject jsonObject = new JSONObject(value);
                    String switchValue = jsonObject.optString("switch");
                    if (StringUtils.isEqual(switchValue, "false")) {
                        mSimpleImageBanner.setVisibility(View.GONE);
                        return;
                    }
                    JSONArray itemValue = jsonObject.optJSONArray("items");
                    // Each listed id takes only the first cached banner with that id; ids that are
                    // not in the cache are skipped.
                    for (int i = 0; i < itemValue.length(); i++) {
                        long bannerId = itemValue.optLong(i);
                        for (Banner bannerInfo : bannerList) {
                            if (bannerId == bannerInfo.getId()) {
                                showBannerList.add(bannerInfo);
                                break;
                            }
                        }
                    }
                }
            }
            if (showBannerList.size() > 0) {
                mSimpleImageBanner.setVisibility(View.VISIBLE);
                BannerResult result = new BannerResult();
                result.setDataList(showBannerList);
                mSimpleImageBanner.setSource(result);
                // With a single banner, the page indicator is hidden but scrolling still starts.
                if (showBannerList.size() == 1) {
                    mSimpleImageBanner.hideIndicator();
                }
                mSimpleImageBanner.startScroll();
            } else {
                mSimpleImageBanner.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mSimpleImageBanner.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The auto-start runs 500 ms after resume, and only when a start type was passed and has
        // not already been handled. Only the fish type has any effect.
        if (!mAutoClickPoker && getIntent() != null && mStartType != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (START_TYPE_FISH.equals(mStartType)) {
                        GameItemInfo gameItemInfo = findGameInfo(9);
                        if (gameItemInfo != null) {
                            clickFishNew(gameItemInfo);
                        }
                        mAutoClickPoker = true;
                    } else if (START_TYPE_POKER.equals(mStartType)) {
                    }
                }
            }, 500);
        }

    }

    /**
     * Copies the server's tag and player count onto every listed game whose id matches, then
     * redraws the grid. A null data list leaves the games unchanged, and a failed request changes
     * nothing.
     */
    private void requestGamePlayerCount() {
        PublicAPI.getGamePlayerCount().enqueue(new RequestCallback() {

            @Override
            public void onRequestSuccess(final BaseResult result) {
                GamePlayerCountResult gamePlayerCountResult = (GamePlayerCountResult) result;
                List<GamePlayerCountResult.GamePlayerCount> playerCounts = gamePlayerCountResult.getDataList();

                for (GameItemInfo gameItemInfo : mGameListItemInfo) {
                    if (playerCounts != null) {
                        for (GamePlayerCountResult.GamePlayerCount count : playerCounts) {
                            if (count.getGameNameId() == gameItemInfo.getGameId()) {
                                gameItemInfo.setTag(count.getTag());
                                gameItemInfo.setPlayerCount(count.getPlayerCount());
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFailure(final BaseResult result) {
            }
        });
    }

    /**
     * Returns the first listed game with id 3, or null when there is none.
     */
    private GameItemInfo findTexasGameInfo() {
        for (GameItemInfo gameItemInfo : mGameListItemInfo) {
            if (gameItemInfo.getGameId() == 3) {
                return gameItemInfo;
            }
        }
        return null;
    }

    /**
     * Compares hosts case-insensitively. A null page URL, an unset mGameUrl or a URL without a
     * host gives false, which blocks the static launch targets from being overwritten.
     */
    private boolean isGamePageUrl(String pageUrl) {
        if (pageUrl == null || mGameUrl == null) {
            return false;
        }
        String host = Uri.parse(pageUrl).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(mGameUrl).getHost());
    }

    /**
     * Linear search that returns the first game with the given id, or null, which callers check
     * before using the result.
     */
    private GameItemInfo findGameInfo(int gameId) {
        for (GameItemInfo gameItemInfo : mGameListItemInfo) {
            if (gameItemInfo.getGameId() == gameId) {
                return gameItemInfo;
            }
        }
        return null;
    }

    @Override
    public void finish() {
        super.finish();
        if (ActivityManager.getInstance().getActivities().size() <= 1) {
            Intent splash = new Intent(this, EntryActivity.class);
            startActivity(splash);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes this observer from every key, undoing both registrations made in onCreate.
        super.onDestroy();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    /**
     * Sets the analytics pay channel for games 4, 8 and 7, closes this screen, and after 500 ms
     * broadcasts the open-game-window request so the next screen can handle it. Any exception is
     * ignored.
     */
    private void clickDefaultEvent(final GameItemInfo gameItemInfo) {
        if (gameItemInfo.getGameId() == 4) {
            SensorsConfig.payChannel = SensorsConfig.PayChannelType.LIVE_FLOP_GAME.getLabel();
        }
        else if (gameItemInfo.getGameId() == 8) {
            SensorsConfig.payChannel = SensorsConfig.PayChannelType.LIVE_HUNDRED_BEEF_GAME.getLabel();
        } else if (gameItemInfo.getGameId() == 7) {
            SensorsConfig.payChannel = SensorsConfig.PayChannelType.LIVE_FOOTBALL_GAME.getLabel();
        }

        try {
            finish();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_OPEN_GAME_WINDOW, gameItemInfo);
                }
            }, 500);
        } catch (Exception e) {

        }
    }

    /**
     * Gated by the same real-name check as the other games. If the poker app is missing, the
     * game's progress bar is reset to 0 and made visible, and the download starts. If it is
     * installed, video streaming is stopped and the app is launched with uid, token and nickname
     * extras.
     */
    private void clickTexasPokerNew(final GameItemInfo gameItemInfo) {

        if (PropertyConfigUtils.isRealNameAuthPassed(gameItemInfo) && !UserUtils.isRealAuthed()) {
            ShowUtils.showRealNameAuthDialog(this);
        } else {
            SensorsConfig.payChannel = SensorsConfig.PayChannelType.LIVE_POKER_GAME.getLabel();
            if (!GameUtils.isAppInstalled(this, PACKAGE_NAME)) {
                gameItemInfo.getViewHolder().downloadProgress.setProgress(0);
                gameItemInfo.getViewHolder().downloadLayout.setVisibility(View.VISIBLE);
                mSavePathMap = GameUtils.downloadGame(gameItemInfo);
            } else {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_STOP_VIDEO_STREAM);
                Intent intent = getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME);
                intent.setAction("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.putExtra("uid", UserUtils.getUserId());
                intent.putExtra("token", UserUtils.getAccessToken());
                LogUtils.debug(TAG, "uid " + UserUtils.getUserId());
                intent.putExtra("nickname", UserUtils.getUserInfo().getData().getNickName());
                startActivity(intent);
            }
        }
    }

    /**
     * Records the click before the install check, so downloads and launches are both tracked. An
     * installed app is started through an explicit component in a new task, and a launch failure
     * is only printed.
     */
    private void clickFishNew(final GameItemInfo gameItemInfo) {

        if (PropertyConfigUtils.isRealNameAuthPassed(gameItemInfo) && !UserUtils.isRealAuthed()) {
            ShowUtils.showRealNameAuthDialog(this);
        } else {
            sensorsClickGame(gameItemInfo.getGameId());
            if (!GameUtils.isAppInstalled(this, FISH_PACKAGE_NAME)) {
                mSavePathMap = GameUtils.downloadGame(gameItemInfo);
            } else {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_STOP_VIDEO_STREAM);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setClassName(FISH_PACKAGE_NAME, FISH_MAIN_ACTIVITY_NAME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("uid", UserUtils.getUserId());
                    intent.putExtra("token", UserUtils.getAccessToken());
                    LogUtils.debug(TAG, "uid " + UserUtils.getUserId());
                    intent.putExtra("nickname", UserUtils.getUserInfo().getData().getNickName());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void startNormalNativeGame(String schemePath, String param) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(String.format(Locale.getDefault(), schemePath + "?arg=%s", param)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onDataChanged(final IssueKey key, final Object data) {
        if (key.equals(IssueKey.DOWNLOAD_PROGRESS)) {
            Object[] arrayData = (Object[]) data;
            if (arrayData != null && mSavePathMap.get((String) arrayData[1]) != null) {
                mSavePathMap.get((String) arrayData[1]);
            }
        } else if (key.equals(IssueKey.DOWNLOAD_COMPLETED)) {
            Object[] arrayData = (Object[]) data;
            if (arrayData != null && mSavePathMap.get((String) arrayData[1] + ".tmp") != null) {
                mSavePathMap.get((String) arrayData[1] + ".tmp");
            }
        }

    }

    /**
     * Sends a "click_game" analytics event whose type label is chosen by game id; any id not
     * handled below is reported as GOLD_FURNACE. The user id is added only when it is positive,
     * and any failure is printed.
     */
    private void sensorsClickGame(int gameType) {

        JSONObject properties = new JSONObject();
        try {

            if (UserUtils.getUserId() > 0) {
                properties.put("user_memeid", (String.valueOf(UserUtils.getUserId())));
            }
            if (gameType == 6) {
                properties.put("type", SensorsConfig.GameType.SLOT.getLabel());
            } else if (gameType == 4) {
                properties.put("type", SensorsConfig.GameType.FLOP.getLabel());
            } else if (gameType == 3) {
                properties.put("type", SensorsConfig.GameType.POKER.getLabel());
            } else if (gameType == 9) {
                properties.put("type", SensorsConfig.GameType.FISH.getLabel());
            } else if (gameType == 7) {
                properties.put("type", SensorsConfig.GameType.FOOTBALL.getLabel());
            } else if (gameType == 8) {
                properties.put("type", SensorsConfig.GameType.HUNDREDBEEF.getLabel());
            } else {
                properties.put("type", SensorsConfig.GameType.GOLD_FURNACE.getLabel());
            }

            properties.put("client_type", "Android");

            SensorsDataAPI.sharedInstance(this)
                    .track("click_game", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
