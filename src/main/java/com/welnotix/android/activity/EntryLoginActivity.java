/*
 * Shows the entry screen for users who aren't logged in: three scrolling background strips, an
 * optional looping intro video from the app assets, and buttons for QQ, WeChat, account login and
 * quick registration, plus a guest entrance when the cached properties allow it. The video is
 * driven by the surface callbacks: surfaceCreated builds and starts a MediaPlayer,
 * surfaceDestroyed releases it, and completion restarts it. Login results arrive in one of two
 * ways. A LOGIN_FINISHED command goes to onLoginFinish, which opens MainActivity. An activity
 * result with request code 1 passes its token on as a SINA_LOGIN command. The persisted first-use
 * flag is shared by the click handler and onStop, so only the first way the user leaves this
 * screen on first use is reported.
 */
package com.welnotix.android.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.welnotix.android.R;
import com.welnotix.android.activity.user.account.LoginActivity;
import com.welnotix.android.activity.user.account.RegisterActivity;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.data.UserDetailInfo;
import com.welnotix.android.framework.base.BaseActivity;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.core.usersystem.UserResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.VersionUtils;
import com.welnotix.android.widget.ImageScrollView;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EntryLoginActivity extends BaseActivity implements
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener,MediaPlayer.OnVideoSizeChangedListener,
		SurfaceHolder.Callback, View.OnClickListener,ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * True until the user first leaves this screen by a tracked route. onCreate reloads it from
     * the first_use_flag preference, and every place that clears it also persists false, so it
     * stays cleared on later launches.
     */
    private boolean mUserFirstUseApp = true;

    /**
     * Set only by onStop when the screen was left on first use without a tracked button, so each
     * later onResume logs a return event.
     */
    private boolean mUserQuitApp = false;

    private MediaPlayer mMediaPlayer;

    private SurfaceView mSurfaceView;

    private SurfaceHolder mSurfaceHolder;

    private String path;

    /**
     * Video size reported by onVideoSizeChanged. doCleanUp resets both to 0 before each new
     * player, and startVideoPlayback passes them to setFixedSize.
     */
    private int mVideoWidth;

    private int mVideoHeight;

    /**
     * Both flags are reset by doCleanUp, and onVideoSizeChanged calls startVideoPlayback only when
     * both are true.
     */
    private boolean mIsVideoSizeKnown = false;

    private boolean mIsVideoReadyToBePlayed = false;

	/**
	 * Background strips behind the buttons; the middle one is set to scroll in reverse.
	 */
	private ImageScrollView bg_left,bg_middle,bg_right;

    /**
     * App version name, sent with each welcome statistic.
     */
    private String mVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_entry_login);

        findViewById(R.id.id_qq_entry_login).setOnClickListener(this);
        findViewById(R.id.id_weixin_entry_login).setOnClickListener(this);
		findViewById(R.id.id_official_login_layout).setOnClickListener(this);
		findViewById(R.id.id_fast_register_layout).setOnClickListener(this);
		initGuestEnterView(findViewById(R.id.guest_entrance));
		findViewById(R.id.guest_entrance).setOnClickListener(this);

        mSurfaceView = (SurfaceView) findViewById(R.id.video_surface);
		bg_left = (ImageScrollView)findViewById(R.id.whole_left);
		bg_middle = (ImageScrollView)findViewById(R.id.whole_middle);
		bg_right = (ImageScrollView)findViewById(R.id.whole_right);
		bg_middle.setReverse();
		// The background images are assigned in onGlobalLayout, once this view tree has been laid
		// out, rather than here.
		bg_left.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // If video/welcome.mp4 is not in the assets, the surface view is removed, so no surface
        // callbacks arrive and playVideo never runs.
        if (isAssetsVideoFile("welcome.mp4")) {
            mSurfaceHolder = mSurfaceView.getHolder();
            mSurfaceHolder.addCallback(this);
        } else {
            ((RelativeLayout) findViewById(R.id.welcome_login_layout)).removeView(mSurfaceView);
        }

        // A fresh install has no stored value, so the default true marks the first use.
        mUserFirstUseApp = Preferences.getBooleanPref("first_use_flag", true);
        mVersion = VersionUtils.getVersionName(this);

	}

	/**
	 * Shows the guest entrance only when the cached property enter_without_login equals "1"; any
	 * other value, including null, hides it.
	 */
	private void initGuestEnterView(View view) {
		String enterWithoutLogin = Cache.getPropertiesList().get("enter_without_login");
		if ("1".equals(enterWithoutLogin)) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

    /**
     * Checks whether the assets folder video holds a file with exactly this name, after trimming
     * the argument. An IOException while listing counts as not found.
     */
    private boolean isAssetsVideoFile(String fileName) {

        boolean exists = false;
        AssetManager am = getAssets();
        String[] child = null;

        try {
            child = am.list("video");
            for (int i = 0; i < child.length; i++) {
                if (child[i].equals(fileName.trim())) {
                    exists = true;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return exists;
    }

    private void playVideo() {

        // Resets the size and readiness flags so values from an earlier player don't carry over.
        doCleanUp();

        mMediaPlayer = new MediaPlayer();

        try {
            // The asset is read through its descriptor with start offset and length, because it is
            // stored inside the APK rather than as a separate file.
            AssetFileDescriptor fd = getAssets().openFd("video/welcome.mp4");

            mMediaPlayer.setDataSource(fd.getFileDescriptor(),
                    fd.getStartOffset(), fd.getLength());

            mMediaPlayer.setDisplay(mSurfaceHolder);
            // prepare() is synchronous, so start() can follow directly in this same block.
            mMediaPlayer.prepare();
            mMediaPlayer.setOnBufferingUpdateListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.start();

        } catch (Exception e) {
            // Any failure is logged, and the player is released at once: one that never got
            // prepared can't be stopped, so releaseMediaPlayer must not see it.
            LogUtils.error("error: ", e.getMessage());
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        return;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer arg0, int percent) {
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        /** 播放完成后继续循环播放 */
        startVideoPlayback();
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

        // A 0 in either dimension is ignored, which leaves the previous size and flags unchanged.
        if (width == 0 || height == 0) {
            return;
        }

        mIsVideoSizeKnown = true;
        mVideoWidth = width;
        mVideoHeight = height;

        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            startVideoPlayback();
        }

    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        // The player can't render without its surface, so it is stopped and released here; a new
        // one is built when surfaceCreated fires again.
        releaseMediaPlayer();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
        playVideo();
    }

    /**
     * Does nothing when no player exists, such as after playVideo failed and cleared the field.
     */
    private void releaseMediaPlayer() {

        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void doCleanUp() {
        mVideoWidth = 0;
        mVideoHeight = 0;
        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
    }

    /**
     * Called from onCompletion to loop and from onVideoSizeChanged. It requires mMediaPlayer and
     * mSurfaceHolder to be non-null.
     */
    private void startVideoPlayback() {

        mSurfaceHolder.setFixedSize(mVideoWidth, mVideoHeight);
        mMediaPlayer.start();
    }

	@Override
	protected void onResume() {
		super.onResume();
        // Each resume after onStop has recorded a first-use quit logs the return event.
        if(mUserQuitApp){
            MobclickAgent.onEvent(this, "第一次使用退出应用回到应用");
            return;
        }
	}

	@Override
	public void onGlobalLayout() {
		bg_left.setScrollImage(R.drawable.login_ani1);
		bg_middle.setScrollImage(R.drawable.login_ani2);
		bg_right.setScrollImage(R.drawable.login_ani3);

		// Scrolling starts 300 ms after the images are set, posted on a Handler bound to the
		// current thread's looper.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				startBgAnimation();
			}
		}, 300);
	}

	private void startBgAnimation() {
		bg_left.startScroll();
		bg_middle.startScroll();
		bg_right.startScroll();
	}

	/**
	 * Called from onStop; scrolling starts again only through onGlobalLayout.
	 */
	private void stopBgAnimation() {
		bg_left.stopScroll();
		bg_middle.stopScroll();
		bg_right.stopScroll();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onLoadCommandMap(Map<CommandID, Method> map)
			throws NoSuchMethodException {
		// Routes the LOGIN_FINISHED command to onLoginFinish by its method name, so renaming that
		// method means changing this string too.
		CommandMapBuilder.of(this, map).register(CommandID.LOGIN_FINISHED, "onLoginFinish");
	}

	/**
	 * Anything other than SUCCESS is ignored. On success it opens MainActivity with verify_mobile
	 * set to true only when a logged-in user's detail info exists and has an empty mobile number.
	 * It then finishes this screen after 1000 ms rather than at once.
	 */
	public void onLoginFinish(CommonResult result) {

		if (result.getResultCode() == ResultCode.SUCCESS) {
			PromptUtils.showLoading(this, getString(R.string.doing_login));
			boolean verifyMobile = false;
			if(UserUtils.isLoggedIn()){
				UserDetailInfo detailInfo = UserUtils.getUserInfo().getData().getDetailInfo();
				if(detailInfo != null && StringUtils.isEmpty(detailInfo.getMobile())){
					verifyMobile = true;
				}
			}
			Intent mainIntent = new Intent(this,MainActivity.class);
			mainIntent.putExtra("verify_mobile", verifyMobile);
			startActivity(mainIntent);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			}, 1000);
		}
	}

	/**
	 * Every button path except WeChat clears the first-use flag once, persists that, and reports
	 * the chosen action both to analytics and through uploadStatistic. Later taps skip that block.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guest_entrance:
			if (mUserFirstUseApp) {
				mUserFirstUseApp = false;
				Preferences.edit().putBoolean("first_use_flag", false).apply();
				MobclickAgent.onEvent(this, "注册页用户行为分析",
						UmengConfig.WelcomeActionType.LOOK_AROUND.getLabel());
				// 上传统计
				uploadStatistic(UmengConfig.WelcomeActionType.LOOK_AROUND);
			}
			// The guest route opens MainActivity without logging in and closes this screen at
			// once.
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		case R.id.id_qq_entry_login:
			{
			Map<String,String> map = new HashMap<String, String>();
			map.put("用户登录状态","默认操作");
			map.put("用户来自",UmengConfig.UserSource.QQ.getLabel());
			MobclickAgent.onEvent(this,"用户登录注册状态",map);
			// Starts the QQ login command with this activity as its argument, then shows the
			// loading prompt.
			CommandCenter.getInstance().execute(new Command(CommandID.QQ_LOGIN,this));

			if (mUserFirstUseApp) {
				mUserFirstUseApp = false;
				Preferences.edit().putBoolean("first_use_flag", false).apply();
				MobclickAgent.onEvent(this, "注册页用户行为分析",
						UmengConfig.WelcomeActionType.QQ_LOGIN.getLabel());
				uploadStatistic(UmengConfig.WelcomeActionType.QQ_LOGIN);
			}
			PromptUtils.showLoading(this, getString(R.string.doing_login));
			}
			break;
		case R.id.id_weixin_entry_login:
			{
				IWXAPI api = WXAPIFactory.createWXAPI(this, "WEIXIN_APP_ID_PLACEHOLDER", true);
				// Without the WeChat app installed, a toast is shown and the method returns before
				// the loading prompt.
				if (!api.isWXAppInstalled()) {
					PromptUtils.showToast("您当前未装微信，暂时不能够登录!");
					return;
				}
				api.registerApp("WEIXIN_APP_ID_PLACEHOLDER");

				/**
				 * 发送授权登录消息
				 */
				final SendAuth.Req req = new SendAuth.Req();
				// Asks the WeChat app for authorization with the user-info scope. This path leaves
				// the first-use flag and statistics untouched.
				req.scope = "snsapi_userinfo";
				req.state = "2339";
				api.sendReq(req);
			}

			PromptUtils.showLoading(this, getString(R.string.doing_login));
			break;
		case R.id.id_official_login_layout:
			{
			Map<String,String> map = new HashMap<String, String>();
			map.put("用户登录状态","默认操作");
			map.put("用户来自",UmengConfig.UserSource.OFFICIAL.getLabel());
			MobclickAgent.onEvent(this,"用户登录注册状态",map);

			// Account login and registration open their own screens with GoMainActivity set, and
			// this screen stays open beneath them.
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("GoMainActivity",true);
			startActivity(intent);
			if (mUserFirstUseApp) {
				mUserFirstUseApp = false;
				Preferences.edit().putBoolean("first_use_flag", false).apply();
				MobclickAgent.onEvent(this, "注册页用户行为分析",
						UmengConfig.WelcomeActionType.LOGIN.getLabel());
				uploadStatistic(UmengConfig.WelcomeActionType.LOGIN);
			}
			}
			break;
		case R.id.id_fast_register_layout:
			{
			Intent intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("GoMainActivity",true);
			startActivity(intent);
			if (mUserFirstUseApp) {
				mUserFirstUseApp = false;
				Preferences.edit().putBoolean("first_use_flag", false).apply();
				MobclickAgent.onEvent(this, "注册页用户行为分析",
						UmengConfig.WelcomeActionType.FAST_REGISTER.getLabel());
				uploadStatistic(UmengConfig.WelcomeActionType.FAST_REGISTER);
			}
			}
			break;
		default:
			break;
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 carries an authorization result under Authorize_Result_Key. Its access
		// token is cached and passed to the SINA_LOGIN command. For a new user, the current time
		// is also stored under first_regedit_time followed by the token. A null intent, or one
		// without extras, gets a login-failure toast instead.
		super.onActivityResult(requestCode, resultCode, data);
		//上传登录统计到友盟
		switch (requestCode){
			case 1:
				if(data != null && data.getExtras() != null){
					UserResult result = data.getExtras().getParcelable("Authorize_Result_Key");
					String token = result.getData().getAccessToken();
					Cache.setAccessToken(token);
					CommandCenter.getInstance().execute(new Command(CommandID.SINA_LOGIN,token));
					PromptUtils.showLoading(this, getString(R.string.doing_login));
					if (result.getData().isNewUser()) {
						MobclickAgent.onEvent(BaseApplication.getInstance(), "新注册用户三天内发言率", "新注册用户数");
						Preferences.edit().putLong("first_regedit_time" + token, System.currentTimeMillis()).apply();
					}
				}else {
					PromptUtils.showToast(R.string.login_fail);
				}
				break;
		}
		// Logged for every request code, not just 1. Success here means only that the result
		// intent had extras, and getUserFrom supplies the channel.
		addLoginStatistic(requestCode,data != null && data.getExtras() != null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only the scrolling is stopped here; the video player is released through
		// surfaceDestroyed.
		stopBgAnimation();
		// Leaving on first use without a tracked button, for example by pressing Home, counts as
		// the HOME action. The buttons that open other screens clear the flag before this runs, so
		// those exits aren't counted twice.
		if(mUserFirstUseApp){
			mUserFirstUseApp = false;
			mUserQuitApp = true;
			Preferences.edit().putBoolean("first_use_flag", false).apply();
			MobclickAgent.onEvent(this, "注册页用户行为分析",
					UmengConfig.WelcomeActionType.HOME.getLabel());
			uploadStatistic(UmengConfig.WelcomeActionType.HOME);
        }
	}

    private void uploadStatistic(UmengConfig.WelcomeActionType actionType) {
        // Reports the welcome action with channel, version, action key, device IMEI and today's
        // date. The null callback means the response is ignored.
        PublicAPI.reportWelcomeEvent(EnvironmentUtils.Config.getChannel(), mVersion, actionType.getKey(), EnvironmentUtils.Network.getImei(),currentDate()).enqueue((RequestCallback) null);
    }

    private static String currentDate() {
        Date date = new Date();
        // Formats today as year-month-day with zero-padded fields, in the default time zone; a new
        // formatter is built on each call.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }

	/**
	 * 统计登录事件各个渠道
	 */
	private void addLoginStatistic(int requestCode,boolean isSuccess){
		// Logs one login event with a success or failure status and the channel derived from the
		// request code.
		String userFrom = getUserFrom(requestCode);
		Map<String,String> map = new HashMap<String, String>();
		map.put("用户登录状态",isSuccess ? "操作成功" : "操作失败");
		map.put("用户来自",userFrom);
		MobclickAgent.onEvent(this,"用户登录注册状态",map);
	}

	/**
	 * 标示出用户来自于哪个通道
	 */
	private String getUserFrom(int requestCode){
		// Request code 0 maps to the QQ label and 1 to the Sina label; every other code falls back
		// to the official label.
		String userFrom = null;
		switch (requestCode){
			case 0:
				userFrom = UmengConfig.UserSource.QQ.getLabel();
				break;
			case 1:
				userFrom = UmengConfig.UserSource.SINA.getLabel();
				break;
			default:
				userFrom = UmengConfig.UserSource.OFFICIAL.getLabel();
				break;
		}
		return userFrom;
	}
}
