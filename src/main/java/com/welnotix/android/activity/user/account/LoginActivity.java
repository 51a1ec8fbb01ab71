/*
 * Runs the login screen: it takes a user name and password, pre-fills them from the cached login
 * list or the device phone number, and recolours the login button as the fields change. A login
 * tap sends a Command through CommandCenter, and onLoginFinish receives the outcome because
 * onLoadCommandMap routes LOGIN_FINISHED to it. Captcha handling is driven by mNeedAuthCode and
 * verifyType: GeeVerifyUtils calls back into geeVerifyState, geeVerifySuccess or userOldVerify,
 * which either log in with the verification data or reveal the auth-code layout. Third-party
 * logins start from the shared click listener, and the Weibo and Xiaomi results come back through
 * onActivityResult.
 */
package com.welnotix.android.activity.user.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnotix.android.R;
import com.welnotix.android.activity.MainActivity;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.result.LoginInfo;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.core.usersystem.UserResult;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.SecurityUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.GeeVerifyUtils;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.utils.PhoneInfoUtil;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.widget.AuthLayout;
import com.welnotix.android.widget.FastLoginPopWindow;
import com.welnotix.android.widget.common.ClearEditText;
import com.welnotix.android.widget.common.KeyboardVisibilityEvent;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.wxapi.ShareConfig;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.account.openauth.AuthorizeActivity;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A login screen that offers login via username/password.
 */
public class LoginActivity extends BaseSlideClosableActivity implements GeeVerifyUtils.JVerifyListener {
    /**
     * Intent extra key; when true the title becomes the add-account string and
     * updateFastLoginArrow keeps the cached-account arrow hidden.
     */
    public static final String INTENT_IS_ADD_ACCOUNT = "is_add_account";
    /**
     * Intent extra key naming the cached user whose credentials fillInputWithLocalCache should
     * prefer over the first cache entry.
     */
    public static final String INTENT_WITH_USER_NAME = "with_user_name";
    /**
     * Intent extra key that forces the captcha path from the start, before the frequent-login
     * timestamp is even checked.
     */
    public static final String INTENT_NEED_AUTH = "need_auth";
    private final String TAG = LoginActivity.class.getSimpleName();
    // UI references.
    private ClearEditText mUserEmailView;
    private ClearEditText mPasswordView;
    private TextView mVisibleCheckBtn;
    private TextView mInvisibleCheckBtn;
    private TextView mPasswordHinit;
    private TextView mUserNameHinit;
    private RoundTextView mLoginButton;
    /**
     * Read from the "GoMainActivity" extra; on a successful login it makes the screen open
     * MainActivity before closing, and the register button passes it on to RegisterActivity.
     */
    private boolean mWillGoMainActivity = false;
    private boolean mIsAddAccount = false;
    private AuthLayout mAuthLayout;
    private FastLoginPopWindow mFastLoginPopupWindow;
    private ImageView mFastLoginArrow;
    private ImageView mMemeLogo;
    /**
     * Preferred cached user name taken from INTENT_WITH_USER_NAME; null or empty means the first
     * cached entry is used.
     */
    private String mExceptUserName;
    /**
     * Records why verification was started: "LOGIN_VERIFY" from the login button, "AUTH_ERROR"
     * after the server reports AUTH_CODE_ERROR; userOldVerify branches on it.
     */
    private String verifyType;
    /**
     * Whether login must go through verification; after onCreate it is only ever set to true, so
     * once the server asks for a code this screen keeps asking.
     */
    private boolean mNeedAuthCode;
    /**
     * Time the soft keyboard last closed, used to tell a quick close-and-reopen (within 200 ms)
     * from a real reopen.
     */
    private long closeTime = 0L;
    // 输入法关闭后的动画执行Runnable
    private Runnable mCloseInputMothodRunnable = new Runnable() {
        @Override
        public void run() {
            mMemeLogo.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_login);
        mMemeLogo = (ImageView) findViewById(R.id.id_login_logo);
        mUserEmailView = (ClearEditText) findViewById(R.id.et_login_user_name);
        mUserEmailView.enableClearIcon();

        // Moves the floating user-name hint up on focus and back down on focus loss, but only
        // while the field is empty.
        mUserEmailView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                                    @Override
                                                    public void onFocusChange(View view, boolean b) {
                                                        pushUserNameHinitAnimation(b, 400L);
                                                    }
                                                }

        );
        Intent intent = getIntent();
        // The key "GoMainActivity" is also the extra this class sets on the RegisterActivity
        // intent, so both screens share one meaning for it.
        mWillGoMainActivity = intent.getBooleanExtra("GoMainActivity", false);
        mIsAddAccount = intent.getBooleanExtra(INTENT_IS_ADD_ACCOUNT, false);
        if (mIsAddAccount) {
            this.getActionBarController().setTitleRes(R.string.add_account);
        }
        mExceptUserName = intent.getStringExtra(INTENT_WITH_USER_NAME);

        mPasswordView = (ClearEditText) findViewById(R.id.id_user_password);
        mPasswordView.enableClearIcon();
        mPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                                   @Override
                                                   public void onFocusChange(View view, boolean b) {
                                                       pushPasswordHinitAnimation(b, 400L);
                                                   }
                                               }
        );
        mVisibleCheckBtn = (TextView) findViewById(R.id.id_visible_check_btn);
        mInvisibleCheckBtn = (TextView) findViewById(R.id.id_invisible_check_btn);
        mPasswordHinit = (TextView) findViewById(R.id.password_hint);
        mUserNameHinit = (TextView) findViewById(R.id.user_name_hinit);
        mLoginButton = (RoundTextView) findViewById(R.id.id_login_btn);
        mVisibleCheckBtn.setOnClickListener(mClickListener);
        mInvisibleCheckBtn.setOnClickListener(mClickListener);

        mAuthLayout = (AuthLayout) findViewById(R.id.layout_login_auth);
        // The auth-code row starts hidden; geeVerifyState or userOldVerify reveal it once
        // verification is required.
        mAuthLayout.setVisibility(View.GONE);

        // The auth layout must already be looked up here because its code input is one of the
        // watched fields. Example: with name "a", a password of valid length and the auth row
        // visible but its code empty, the checker returns false and the button turns gray.
        restyleAfterInput(mLoginButton,
                new InputMethodUtils.InputChecker() {
                    @Override
                    public boolean isValid() {
                        boolean retValue = false;
                        final String userName = mUserEmailView.getText().toString();
                        final String password = mPasswordView.getText().toString();
                        boolean enable = !StringUtils.isEmpty(userName)
                                && LoginUtils.isPasswordLengthValid(password, false);

                        if (mAuthLayout.getVisibility() == View.VISIBLE) {
                            // The non-short-circuit & still gives the plain AND result: the code
                            // input only counts while the auth row is visible.
                            retValue = (!TextUtils.isEmpty(mAuthLayout.getCodeInput().getText().toString())) & enable;
                        } else {
                            retValue = enable;
                        }
                        return retValue;
                    }
                },
                mUserEmailView,
                mPasswordView,
                mAuthLayout.getCodeInput()
        );

        mNeedAuthCode = getIntent().getBooleanExtra(INTENT_NEED_AUTH, false);
        // A stored value of 0 means no frequent-login event was recorded, so now minus 0 is far
        // above one day and no captcha is forced.
        long lastTime = Preferences.getLongPref("last_frequent_login_time", 0l);
        long now = System.currentTimeMillis();
        // 86400000 ms is 24 hours; for example, a timestamp stored 10 hours ago gives 36,000,000,
        // which is below the limit, so mNeedAuthCode becomes true.
        if ((now - lastTime) < 86400000) {//一天内只要登录出现过频繁登录都提示输入验证码
            this.mNeedAuthCode = true;
        }
        findViewById(R.id.id_register_btn).setOnClickListener(mClickListener);
        findViewById(R.id.id_login_btn).setOnClickListener(mClickListener);
        findViewById(R.id.id_forget_password).setOnClickListener(mClickListener);
        findViewById(R.id.id_qq_entry_login_tv).setOnClickListener(mClickListener);
        findViewById(R.id.id_sina_entry_login_tv).setOnClickListener(mClickListener);
        findViewById(R.id.id_wechat_entry_login_tv).setOnClickListener(mClickListener);
        findViewById(R.id.id_xiaomi_entry_login_tv).setOnClickListener(mClickListener);
        // The whole Xiaomi entry, not just its label, is hidden when the environment config says
        // so.
        if (EnvironmentUtils.Config.isXiaomiLoginHidden()) {
            findViewById(R.id.id_xiaomi_entry_login).setVisibility(View.GONE);
        }
        mFastLoginArrow = (ImageView) findViewById(R.id.img_fast_login_arrow);
        mFastLoginArrow.setOnClickListener(mClickListener);
        // The cache fill runs after the text watchers are attached, so setText recolours the
        // button. It also runs before initPhoneNumber, which only fills an empty name field, so
        // cached credentials win.
        fillInputWithLocalCache();
        // Asks for the current verification state; the answer arrives in geeVerifyState, which
        // decides whether the auth layout is shown.
        GeeVerifyUtils.getInstance().requestVerifyState(this, this);
        initPhoneNumber();

        // Hides the logo while the keyboard is open. Example: the keyboard closes at t=0 and
        // queues the logo for t=300; if it reopens at t=150, only 150 ms have passed, so the
        // queued runnable is removed and the logo stays hidden.
        KeyboardVisibilityEvent.addKeyboardVisibilityListener(this, new KeyboardVisibilityEvent.KeyboardVisibilityEventListener() {

            @Override
            public void onKeyboardVisibilityChanged(boolean isOpen, int keyboardHeight) {
                if (isOpen) {
                    if (System.currentTimeMillis() - closeTime > 200) {
                        mMemeLogo.setVisibility(View.GONE);
                    } else {
                        mMemeLogo.removeCallbacks(mCloseInputMothodRunnable);
                    }
                } else {
                    if (mCloseInputMothodRunnable != null) {
                        mMemeLogo.postDelayed(mCloseInputMothodRunnable, 300);
                    }
                    closeTime = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * Floating-label effect for the password hint: with an empty field, focus slides the hint up
     * by 20 dp and shrinks it to 12 sp, and losing focus slides it back. setFillAfter keeps the
     * hint at the end position; a non-empty field leaves the hint where it is.
     */
    private void pushPasswordHinitAnimation(boolean hasFocus, long duration) {
        float size = DisplayUtils.dpToPx(20);
        if (hasFocus) {
            if (mPasswordView.getText().toString().length() == 0) {
                TranslateAnimation ani = new TranslateAnimation(0, 0, 0, -size);
                ani.setDuration(duration);
                ani.setFillAfter(true);
                mPasswordHinit.startAnimation(ani);
                mPasswordHinit.setTextSize(12);
                ani.startNow();
            }

        } else {
            if (mPasswordView.getText().toString().length() == 0) {
                TranslateAnimation ani = new TranslateAnimation(0, 0, -size, 0);
                ani.setDuration(duration);
                ani.setFillAfter(true);
                mPasswordHinit.startAnimation(ani);
                ani.startNow();
                // The text size goes back to 15 sp only after the slide-down has run for the full
                // duration, so the hint does not grow while it is still raised.
                mPasswordHinit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPasswordHinit.setTextSize(15);
                    }
                }, duration);
            }
        }
    }

    /**
     * Same floating-label logic for the user-name hint, except the text is shrunk before the
     * animation starts. A duration of 4 ms, used when pre-filling, makes the move look instant.
     */
    private void pushUserNameHinitAnimation(boolean hasFocus, long duration) {
        float size = DisplayUtils.dpToPx(20);
        if (hasFocus) {
            if (mUserEmailView.getText().toString().length() == 0) {
                mUserNameHinit.setTextSize(12);
                TranslateAnimation ani = new TranslateAnimation(0, 0, 0, -size);
                ani.setDuration(duration);
                ani.setFillAfter(true);
                mUserNameHinit.startAnimation(ani);
                ani.startNow();
            }
        } else {
            if (mUserEmailView.getText().toString().length() == 0) {
                TranslateAnimation ani = new TranslateAnimation(0, 0, -size, 0);
                ani.setDuration(duration);
                ani.setFillAfter(true);
                mUserNameHinit.startAnimation(ani);
                ani.startNow();
                mUserNameHinit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mUserNameHinit.setTextSize(15);
                    }
                }, duration);
            }
        }

    }

    /**
     * Pre-fills the user name from the device phone number, only while the field is still empty.
     * Country code "86" keeps the number as it is; any other code is prepended as plain text, so
     * code "1" with "5550100" gives "15550100". A null code or null number fills nothing.
     */
    private void initPhoneNumber() {
        PhoneInfoUtil phone_info = new PhoneInfoUtil(this);
        Map<String, String> countryInfo = phone_info.getCountryInfo();
        if (countryInfo != null) {
            String phoneNumber = countryInfo.get("phone_number");
            String countryCode = countryInfo.get("country_code");
            if (phoneNumber != null && mUserEmailView.getText().length() == 0) {
                if (countryCode != null && countryCode.contentEquals("86")) {
                    pushUserNameHinitAnimation(true, 4);
                    mUserEmailView.setText(phoneNumber);
                } else if (countryCode != null) {
                    pushUserNameHinitAnimation(true, 4);
                    mUserEmailView.setText(countryCode + phoneNumber);
                }
            }
        }
    }

    /**
     * Binds LOGIN_FINISHED to onLoginFinish by its name as a string, so renaming that method
     * requires changing this string too.
     */
    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        CommandMapBuilder.of(this, map).register(CommandID.LOGIN_FINISHED, "onLoginFinish");
    }

    /**
     * Closes the screen only when the result code is SUCCESS; any other code leaves it open.
     */
    public void onRegisterFinished(CommonResult result) {
        if (result.getResultCode() == ResultCode.SUCCESS) {
            finish();
        }
    }

    /**
     * Applies the same enable rule as the text-watcher checker. It is needed after the auth
     * layout's visibility changes, because a visibility change fires no text watcher. It changes
     * colours only; the login click still validates on its own.
     */
    private void resetButtonStyle(RoundTextView btn) {
        final String userName = mUserEmailView.getText().toString();
        final String password = mPasswordView.getText().toString();
        final boolean isEnable = !StringUtils.isEmpty(userName)
                && LoginUtils.isPasswordLengthValid(password, false);
        boolean enable;
        if (mAuthLayout.getVisibility() == View.VISIBLE) {
            enable = isEnable & (!TextUtils.isEmpty(mAuthLayout.getCodeInput().getText().toString()));
        } else {
            enable = isEnable;
        }
        if (enable) {
            btn.getDelegate().setBackgroundColor(getResources().getColor(R.color.color_btn_bg));
            btn.getDelegate().setBackgroundPressColor(getResources().getColor(R.color.color_btn_pressed_bg));
        } else {
            btn.getDelegate().setBackgroundColor(getResources().getColor(R.color.standard_btn_gray));
            btn.getDelegate().setBackgroundPressColor(getResources().getColor(R.color.standard_btn_gray));
        }
    }


    /**
     * Selecting a cached account either shows a toast, when its id equals the current user id, or
     * starts LOGIN_BY_CACHE behind a loading dialog. Either way, if the entry has both a name and
     * an encrypted password, the fields are filled and both hints jump up 60 px almost instantly.
     */
    private FastLoginPopWindow.OnItemSelectListener mOnItemSelectedListener = new FastLoginPopWindow.OnItemSelectListener() {
        @Override
        public final void onItemSelect(LoginInfo loginInfo) {
            if (loginInfo.getUserInfoResult().getData().getId() == UserUtils.getUserId()) {
                PromptUtils.showToast("您已经登录该账号了");
            } else {
                PromptUtils.showLoading(LoginActivity.this, R.string.doing_login);
                CommandCenter.getInstance().execute(
                        new Command(CommandID.LOGIN_BY_CACHE, loginInfo));
            }
            if (!StringUtils.isEmpty(loginInfo.getUserName()) && !StringUtils.isEmpty(loginInfo.getEncreptPassword())) {
                mUserEmailView.setText(loginInfo.getUserName());
                mUserNameHinit.setTextSize(10);
                TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -60);
                anim.setDuration(4);
                anim.setFillAfter(true);
                mUserNameHinit.startAnimation(anim);
                anim.startNow();
                // The cache holds the password encrypted; it is decrypted with RC4 only to put it
                // into the password field.
                mPasswordView.setText(SecurityUtils.RC4.decrypt(loginInfo.getEncreptPassword()));
                TranslateAnimation ani = new TranslateAnimation(0, 0, 0, -60);
                ani.setDuration(4);
                ani.setFillAfter(true);
                mPasswordHinit.startAnimation(ani);
                mPasswordHinit.setTextSize(10);
                ani.startNow();
            }
        }
    };
    /**
     * When the popup closes, the arrow points down again and its visibility is recomputed from the
     * current login cache.
     */
    private FastLoginPopWindow.OnWindowDismissListener mOnWindowDismissListener = new FastLoginPopWindow.OnWindowDismissListener() {
        @Override
        public final void onWindowDismiss() {
            mFastLoginArrow.setImageResource(R.drawable.icon_triangle_down);
            updateFastLoginArrow();
        }
    };
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The visible button is showing, which means the password is in plain text;
                // tapping it masks the password and moves the cursor to the end, then swaps which
                // of the two toggle buttons is shown.
                case R.id.id_visible_check_btn:
                    mPasswordView
                            .setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPasswordView.setSelection(mPasswordView.getText().length());
                    mVisibleCheckBtn.setVisibility(View.GONE);
                    mInvisibleCheckBtn.setVisibility(View.VISIBLE);
                    break;
                case R.id.id_invisible_check_btn:
                    mPasswordView
                            .setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPasswordView.setSelection(mPasswordView.getText().length());
                    mVisibleCheckBtn.setVisibility(View.VISIBLE);
                    mInvisibleCheckBtn.setVisibility(View.GONE);
                    break;
                // The click check calls isPasswordLengthValid with true, while button colouring
                // uses false, and it also requires validateAuthInput. With captcha required, the
                // login request is deferred to the GeeVerifyUtils callbacks; otherwise LOGIN is
                // sent at once. The loading dialog and the analytics event happen on both paths.
                case R.id.id_login_btn:
                    final String userName = mUserEmailView.getText().toString();
                    final String password = mPasswordView.getText().toString();
                    if (!StringUtils.isEmpty(userName)
                            && LoginUtils.isPasswordLengthValid(password, true)
                            && mAuthLayout.validateAuthInput()) {
                        if (mNeedAuthCode) {//需要输入验证码登录
                            verifyType = "LOGIN_VERIFY";
                            GeeVerifyUtils.getInstance().startVerify(LoginActivity.this);
                        } else {//不需要输入验证码登录
                            Command command = new Command(CommandID.LOGIN, userName,
                                    password);
                            CommandCenter.getInstance().execute(command);
                        }
                        PromptUtils.showLoading(LoginActivity.this,
                                getString(R.string.doing_login));
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("用户登录状态", "默认操作");
                        map.put("用户来自",
                                UmengConfig.UserSource.OFFICIAL.getLabel());
                        MobclickAgent.onEvent(LoginActivity.this,
                                "用户登录注册状态", map);
                    }
                    break;
                // Register is started for a result (request code 101) unless the screen is heading
                // to MainActivity; onActivityResult finishes this screen when that registration
                // returns RESULT_OK.
                case R.id.id_register_btn:
                    if (mWillGoMainActivity) {
                        Intent intent = new Intent(LoginActivity.this,
                                RegisterActivity.class);
                        intent.putExtra("GoMainActivity", true);
                        startActivity(intent);
                    } else {
                        startActivityForResult(new Intent(LoginActivity.this,
                                RegisterActivity.class), 101);
                    }
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("用户注册状态", "默认操作");
                    map.put("用户来自",
                            UmengConfig.UserSource.OFFICIAL.getLabel());
                    MobclickAgent.onEvent(LoginActivity.this, "用户登录注册状态", map);
                    break;
                // Opens password recovery and closes this screen one second later instead of
                // straight away.
                case R.id.id_forget_password:
                    Intent intent = new Intent(LoginActivity.this,
                            LookForPasswordActivity.class);
                    startActivity(intent);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                    break;
                // Sends an authorization request only when WeChat is installed, with scope
                // snsapi_userinfo; the loading dialog appears only on that path, and otherwise the
                // user gets a toast.
                case R.id.id_wechat_entry_login_tv:
                    IWXAPI wxApi = WXAPIFactory.createWXAPI(LoginActivity.this, "YOUR_WECHAT_APP_ID", true);
                    if (wxApi.isWXAppInstalled()) {
                        wxApi.registerApp("YOUR_WECHAT_APP_ID");
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        req.state = "2339";
                        wxApi.sendReq(req);
                        PromptUtils.showLoading(LoginActivity.this,
                                getString(R.string.doing_login));
                    } else {
                        PromptUtils.showToast("您当前未装微信，暂时不能够登录!");
                    }
                    break;
                // QQ login logs its analytics event first, then hands the activity to a QQ_LOGIN
                // command behind a loading dialog.
                case R.id.id_qq_entry_login_tv:
                    Map<String, String> map2 = new HashMap<String, String>();
                    map2.put("用户登录状态", "默认操作");
                    map2.put("用户来自",
                            UmengConfig.UserSource.QQ.getLabel());
                    MobclickAgent.onEvent(LoginActivity.this,
                            "用户登录注册状态", map2);
                    PromptUtils
                            .showLoading(LoginActivity.this,
                                    getString(R.string.doing_login));
                    CommandCenter.getInstance().execute(
                            new Command(CommandID.QQ_LOGIN, LoginActivity.this));
                    break;
                // The SsoHandler is kept in a field so onActivityResult can forward the Weibo
                // result to it; AuthListener then handles success, cancel or failure.
                case R.id.id_sina_entry_login_tv:
                    mSsoHandler = new SsoHandler(LoginActivity.this);
                    mSsoHandler.authorize(new AuthListener());
                    PromptUtils.showLoading(LoginActivity.this, getString(R.string.doing_login));
                    Map<String, String> map3 = new HashMap<String, String>();
                    map3.put("用户登录状态", "默认操作");
                    map3.put("用户来自",
                            UmengConfig.UserSource.SINA.getLabel());
                    MobclickAgent.onEvent(LoginActivity.this,
                            "用户登录注册状态", map3);
                    break;
                // The last argument 10001 equals XIAO_MI_LOGIN, the request code onActivityResult
                // matches to process the Xiaomi authorization.
                case R.id.id_xiaomi_entry_login_tv:
                    Map<String, String> map4 = new HashMap<String, String>();
                    map4.put("用户登录状态", "默认操作");
                    map4.put("用户来自",
                            UmengConfig.UserSource.XIAOMI.getLabel());
                    MobclickAgent.onEvent(LoginActivity.this,
                            "用户登录注册状态", map4);
                    CommandCenter.getInstance().execute(
                            new Command(CommandID.XIAOMI_LOGIN, LoginActivity.this, ShareConfig.appId, "http://www.live.example", 10001));
                    break;
                // Toggles the cached-account popup, building a new popup each time it opens; the
                // arrow points up while the popup shows and the dismiss listener points it down
                // again.
                case R.id.img_fast_login_arrow:
                    if (mFastLoginPopupWindow != null && mFastLoginPopupWindow.isShowing()) {
                        mFastLoginPopupWindow.dismiss();
                    } else {
                        mFastLoginPopupWindow = new FastLoginPopWindow(
                                LoginActivity.this, mOnItemSelectedListener,
                                mOnWindowDismissListener);
                        mFastLoginPopupWindow.update();
                        mFastLoginPopupWindow.showBelow(mUserEmailView);
                        if (mFastLoginArrow != null) {
                            mFastLoginArrow.setImageResource(R.drawable.icon_triangle_up);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Re-checks the login cache on every resume so the arrow follows cache changes made while the
     * screen was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateFastLoginArrow();

    }

    /**
     * Chooses the cache entry whose user name equals mExceptUserName, otherwise the first entry.
     * Example: if mExceptUserName is "bob" and no entry matches, loginCache.get(0) is used. A null
     * or empty cache, or an entry missing its name or password, leaves the fields untouched.
     */
    private void fillInputWithLocalCache() {
        List<LoginInfo> loginCache = Cache.getLoginInfos();
        if (loginCache != null && loginCache.size() > 0) {
            LoginInfo loginInfo = null;
            if (!TextUtils.isEmpty(mExceptUserName)) {
                for (LoginInfo loginItemInfo : loginCache) {
                    if (mExceptUserName.equals(loginItemInfo.getUserName())) {
                        loginInfo = loginItemInfo;
                        break;
                    }
                }
            }
            if (loginInfo == null) {
                loginInfo = loginCache.get(0);
            }
            if (!StringUtils.isEmpty(loginInfo.getUserName()) && !StringUtils.isEmpty(loginInfo.getEncreptPassword())) {
                pushUserNameHinitAnimation(true, 4);
                mUserEmailView.setText(loginInfo.getUserName());
                pushPasswordHinitAnimation(true, 4);
                mPasswordView.setText(SecurityUtils.RC4.decrypt(loginInfo.getEncreptPassword()));
            }
        }
    }

    /**
     * The arrow is hidden in add-account mode or when the cache is null or empty, and visible
     * otherwise.
     */
    private void updateFastLoginArrow() {
        List<LoginInfo> loginCache = Cache.getLoginInfos();
        if (mFastLoginArrow != null) {
            mFastLoginArrow.setVisibility((mIsAddAccount || loginCache == null
                    || loginCache.size() <= 0) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Ignored once the activity is finishing. On success it either moves to MainActivity or just
     * closes. On failure it either switches to verification or shows an error, and it then fetches
     * a new auth code whenever the auth row is visible.
     */
    public void onLoginFinish(CommonResult commonResult) {
        if (isFinishing()) {
            return;
        } else {
            ResultCode code = commonResult.getResultCode();
            if (commonResult.getResultCode() == ResultCode.SUCCESS) {
                if (mWillGoMainActivity) {
                    InputMethodUtils.hideSoftInput(this);
                    startActivity(new Intent(this, MainActivity.class));
                    // Hides the keyboard and starts MainActivity, then finishes this screen 250 ms
                    // later rather than immediately.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 250);
                } else {
                    finish();
                }
            } else {
                // Handles only the first AUTH_CODE_ERROR while no captcha is required: it turns
                // the requirement on and starts verification with verifyType "AUTH_ERROR", so
                // userOldVerify reveals the code row instead of logging in. The toast appears only
                // if this screen is the resumed one.
                if (!mNeedAuthCode && code == ResultCode.AUTH_CODE_ERROR) {
                    if (ActivityManager.getInstance().isResumedActivity(this)) {
                        PromptUtils.showToast(R.string.login_too_frequent);
                    }
                    mNeedAuthCode = true;
                    verifyType = "AUTH_ERROR";
                    GeeVerifyUtils.getInstance().startVerify(LoginActivity.this);
                } else {//其他错误
                    // The freeze-time handler is tried only when the result data is a
                    // UserInfoResult; if neither handler claims the code, a generic login-failure
                    // toast is shown.
                    if (commonResult.getData() instanceof UserInfoResult && AppUtils.handleResultCodeWithTime(commonResult.getResultCode().getCode(), ((UserInfoResult) commonResult.getData()).getFreezeTime())) {
                        //这个方法中已经处理

                    } else if (AppUtils.handleResultCode(commonResult.getResultCode().getCode())) {
                        //这个方法中已经处理

                    } else {
                        PromptUtils.showToast(R.string.login_fail);
                    }
                }
                boolean needRefreshAuthCode = (mAuthLayout.getVisibility() == View.VISIBLE);
                if (needRefreshAuthCode) {
                    mAuthLayout.requestAuthCode();
                }
            }
        }
    }

    /**
     * Answer to requestVerifyState from onCreate: unless cancelled, it shows the auth row exactly
     * when mNeedAuthCode is set, fetches a code in that case, and recolours the button because the
     * visibility change fires no watcher.
     */
    @Override
    public void geeVerifyState(boolean cancel) {
        if (!cancel) {
            mAuthLayout.setAuthVisible(mNeedAuthCode);
            if (mNeedAuthCode) {
                mAuthLayout.requestAuthCode();
            }
            resetButtonStyle(mLoginButton);
        }
    }

    /**
     * Verification passed: sends LOGIN_WITH_GEETEST with the current field text and the
     * verification result map, behind a "requesting" dialog.
     */
    @Override
    public void geeVerifySuccess(Map<String, Object> map) {
        String userName = mUserEmailView.getText().toString();
        String password = mPasswordView.getText().toString();
        PromptUtils.showLoading(this, this.getString(R.string.requesting));
        Command command = new Command(CommandID.LOGIN_WITH_GEETEST, userName, password, map);
        CommandCenter.getInstance().execute(command);
    }

    @Override
    public void geeVerifyFail() {
    }

    /**
     * For a login tap ("LOGIN_VERIFY"), logs in with the auth key and code typed into the auth
     * layout. For any other verifyType, including null or "AUTH_ERROR", it only reveals the auth
     * row and recolours the button so the user can enter a code.
     */
    @Override
    public void userOldVerify() {
        if (!TextUtils.isEmpty(verifyType) && verifyType.equals("LOGIN_VERIFY")) {
            String userName = mUserEmailView.getText().toString();
            String password = mPasswordView.getText().toString();
            Command command = new Command(CommandID.LOGIN_WITH_AUTH_CODE, userName, password, mAuthLayout.getAuthKey(), mAuthLayout.getAuthCode());
            CommandCenter.getInstance().execute(command);
        } else {
            mAuthLayout.setAuthVisible(true);
            resetButtonStyle(mLoginButton);
        }
    }

    /**
     * Request codes 100 and 101 close the screen on RESULT_OK. Other results go to the Weibo
     * SsoHandler if one exists, and XIAO_MI_LOGIN results are turned into a token login or a
     * failure toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 || requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        } else {
            if (mSsoHandler != null) {
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
            if (requestCode != REQUEST_CODE_SINA_LOGIN && XIAO_MI_LOGIN == requestCode) {
                // This early return for a Xiaomi result with null data also skips the analytics
                // call at the end of the method.
                if (data == null) {
                    return;
                } else {
                    Bundle extras = data.getExtras();
                    if (AuthorizeActivity.RESULT_SUCCESS == resultCode) {
                        PromptUtils.showLoading(LoginActivity.this, getString(R.string.doing_login));
                        processXiaoMiAuthResult(extras);
                    } else if (AuthorizeActivity.RESULT_FAIL == resultCode) {//授权失败
                        PromptUtils.showToast(R.string.login_fail);
                    }
                }
            }
        }
        // Records an analytics event for every result that reaches this point; success means the
        // result intent carried extras. For example, request code 101 has no case in getUserFrom,
        // so it is logged as an official login.
        addLoginStatistic(requestCode, data != null && data.getExtras() != null);
    }

    /**
     * Reads "access_token" and "mac_key" from the authorization extras and sends them in a
     * XIAOMI_USE_TOKEN_LOGIN command.
     */
    private void processXiaoMiAuthResult(Bundle extras) {
        String accessToken = extras.getString("access_token");
        String macKey = extras.getString("mac_key");
        Command command = new Command(CommandID.XIAOMI_USE_TOKEN_LOGIN, accessToken, macKey);
        CommandCenter.getInstance().execute(command);
        PromptUtils.showLoading(LoginActivity.this, getString(R.string.doing_login));
    }

    /**
     * Static helper: returns false when the intent or its extras are null; otherwise it saves the
     * UserResult parcelled under "Authorize_Result_Key", shows the loading dialog and returns
     * true.
     */
    public static boolean processThirdPartyAuthorizeCompleted(Intent data, Context context) {
        boolean retValue = false;
        if (data != null && data.getExtras() != null) {
            UserResult result = data.getExtras().getParcelable("Authorize_Result_Key");
            RequestUtils.saveLoginResult(result);
            PromptUtils.showLoading(context, context.getString(R.string.doing_login));
            retValue = true;
        }
        return retValue;
    }

    /**
     * Sends one analytics event whose status value depends on suc and whose source label comes
     * from getUserFrom.
     */
    private void addLoginStatistic(int requestCode, boolean suc) {
        String loginFrom = getUserFrom(requestCode);
        Map<String, String> map = new HashMap<String, String>();
        map.put("用户登录状态", suc ? "操作成功" : "操作失败");
        map.put("用户来自",
                loginFrom);
        MobclickAgent.onEvent(this,
                "用户登录注册状态", map);
    }

    /**
     * Only 0 (QQ) and 1 (Sina) get their own label; every other request code, including 101 and
     * 10001, counts as an official login.
     */
    private String getUserFrom(int requestCode) {
        String loginFrom;
        switch (requestCode) {
            case REQUEST_CODE_QQ_LOGIN:
                loginFrom = UmengConfig.UserSource.QQ.getLabel();
                break;
            case REQUEST_CODE_SINA_LOGIN:
                loginFrom = UmengConfig.UserSource.SINA.getLabel();
                break;
            default:
                loginFrom = UmengConfig.UserSource.OFFICIAL.getLabel();
                break;
        }
        return loginFrom;
    }

    /**
     * Attaches one watcher per field; after each edit the button is recoloured according to the
     * checker and its padding is set to 0. The colour is cosmetic, since the click handler
     * validates the input again.
     */
    void restyleAfterInput(final RoundTextView button, final InputMethodUtils.InputChecker checker, EditText... editTexts) {
        for (EditText editText : editTexts) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (checker.isValid()) {
                        button.getDelegate().setBackgroundColor(getResources().getColor(R.color.color_btn_bg));
                        button.getDelegate().setBackgroundPressColor(getResources().getColor(R.color.color_btn_pressed_bg));
                    } else {
                        button.getDelegate().setBackgroundColor(getResources().getColor(R.color.standard_btn_gray));
                        button.getDelegate().setBackgroundPressColor(getResources().getColor(R.color.standard_btn_gray));
                    }
                    button.setPadding(0, 0, 0, 0);
                }
            });
        }
    }

    /**
     * Short constants work as int switch labels in getUserFrom and in the comparison in
     * onActivityResult.
     */
    private static final short REQUEST_CODE_QQ_LOGIN = 0;
    private static final short REQUEST_CODE_SINA_LOGIN = 1;
    private static final int REQUEST_CODE_XIAO_MI_LOGIN = 2;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 微博认证授权回调类。
     */
    class AuthListener implements WbAuthListener {

        /**
         * Keeps the token in mAccessToken; a valid session sends the token and uid in
         * SINA_WEIBO_USE_TOKEN_LOGIN behind a loading dialog. Otherwise the failure toast adds any
         * "code" value found in the token bundle.
         */
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            mAccessToken = token;
            if (mAccessToken.isSessionValid()) {
                LogUtils.debug(TAG, "mAccessToken.getUid():" + mAccessToken.getUid());
                Command command = new Command(CommandID.SINA_WEIBO_USE_TOKEN_LOGIN, mAccessToken.getToken(), mAccessToken.getUid());
                CommandCenter.getInstance().execute(command);
                PromptUtils.showLoading(LoginActivity.this, getString(R.string.doing_login));
            } else {
                String code = token.getBundle().getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                PromptUtils.showToast(message);
            }
        }

        /**
         * Cancelling the Weibo authorization only shows a long toast; no login command is sent.
         */
        @Override
        public void cancel() {
            Toast.makeText(LoginActivity.this,
                    "授权取消", Toast.LENGTH_LONG).show();

        }

        /**
         * Shows the SDK's error message in a long toast; the login state does not change.
         */
        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            Toast.makeText(LoginActivity.this,
                    "Auth exception : " + errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 小米登录
     */
    private static final int XIAO_MI_LOGIN = 10001;
    /**
     * Most recent Weibo token, set in AuthListener.onSuccess before its session is checked.
     */
    private Oauth2AccessToken mAccessToken;
    /**
     * Null until the Weibo button is first tapped and replaced on each tap; onActivityResult
     * forwards results only while it is non-null.
     */
    private SsoHandler mSsoHandler;

}
