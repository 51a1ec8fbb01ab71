/*
 * Plays SWF animations for gifts, room-entry mounts and mount previews on a Cocos2d-x GL view,
 * choosing a TextureView or SurfaceView renderer once per class load. Download events from
 * DataChangeNotification arrive in onDataChanged, which checks the file and its tag and then
 * routes to playGiftSwf, playEnterRoomSwf or playMountPreviewSwf. Each of these queues a
 * JniSwf.playSwf call onto the GL thread and counts pending calls so that a backlog is dropped.
 * Positive-priority gifts wait in mGiftSwfList and are chained by delayed HANDLER_CHECK_SWFLIST
 * messages, while highPriorityIsPlaying holds back ordinary gifts. The static audio, accelerometer
 * and dialog helpers use objects that onActivityCreated builds, so it must run before them.
 */
package com.welnotix.android.fragment.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnotix.android.JniSwf;
import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.SwfInfo;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.sdk.lib.util.SDKVersionUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.live.game.redpacket.RedPacketView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxAccelerometer;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxGLTextureView;
import org.cocos2dx.lib.Cocos2dxMusic;
import org.cocos2dx.lib.Cocos2dxSound;

public class GiftEffectFragment extends BaseFragment implements OnDataChangeObserver {

    private static boolean USE_TEXTURE_VIEW = ShowConfig.useTextureView;

    static {
        // From API 22 (LOLLIPOP_MR1) on, the surface view is forced whatever ShowConfig says. The
        // flag is fixed at class load, and view creation, resume, pause and every play and stop
        // method branch on it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            USE_TEXTURE_VIEW = false;
        }
    }

    /**
     * Receives the APK path that setPackageName resolves.
     */
    private static native void nativeSetPaths(final String apkPath);

    /**
     * These players are static, so they are shared by all instances and replaced on each
     * onActivityCreated; the static wrappers below throw NullPointerException if called before
     * that.
     */
    private static Cocos2dxAccelerometer accelerometer = null;
    private static boolean accelerometerEnabled = false;

    private static Cocos2dxMusic backgroundMusicPlayer = null;

    private static Cocos2dxSound soundPlayer = null;

    private Cocos2dxGLSurfaceView mCocos2dxGLSurfaceView;
    private Cocos2dxGLTextureView mCocos2dxGLTextureView;

    private TextView mEnterRoomSurfaceTextView;
    private TextView mEnterRoomTextureTextView;

    private static String packageName = null;
    private int mOrientation;

    /**
     * Static and created in onActivityCreated, so showMessageBox and the priority-gift chain need
     * that to have run first.
     */
    private static Handler handler;
    private static final int HANDLER_SHOW_DIALOG = 1;
    private static final int HANDLER_CHECK_SWFLIST = 2;
    private static final int TAG_GIFT = 2;
    private static final int TAG_ENTER_ROOM = 3;
    private static final int TAG_PREVIEW = 4;

    /**
     * A queued run plays only while its counter, which still includes itself and every later
     * enqueue, is below this. If three gifts are queued back to back, the first run sees 3 and is
     * skipped, the second sees 2 and plays, and the third sees 1 and plays, so the oldest items of
     * a backlog are dropped.
     */
    private final int FLASH_MAX_WAIT_COUNT = 3;
    private int mGiftQueueSize = 0;
    private int mEnterRoomQueueSize = 0;
    private int mMountPreviewQueueSize = 0;

    /**
     * The head is the priority gift now playing; the entries after it wait for later
     * HANDLER_CHECK_SWFLIST messages.
     */
    private List<SwfInfo> mGiftSwfList = new ArrayList<SwfInfo>();
    /**
     * While true, gifts with priority 0 or less are discarded instead of played.
     */
    private boolean highPriorityIsPlaying = false;

    /**
     * When false, onDataChanged ignores every finished download.
     */
    public boolean showSwitch = true;

    /**
     * 获取当前的语言环境
     *
     * @return 当前语言环境代码
     * @see java.util.Locale#getLanguage()
     */
    public static String getCurrentLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Callable from any thread: the dialog is built on the handler's thread, which is the thread
     * that ran onActivityCreated.
     */
    public static void showMessageBox(String title, String message) {
        Message msg = new Message();
        msg.what = HANDLER_SHOW_DIALOG;
        msg.obj = new DialogMessage(title, message);
        handler.sendMessage(msg);
    }

    /**
     * The flag is kept so that onResume and onPause can switch the sensor back on or off.
     */
    public static void enableAccelerometer() {
        accelerometerEnabled = true;
        accelerometer.enable();
    }

    public static void disableAccelerometer() {
        accelerometerEnabled = false;
        accelerometer.disable();
    }

    public static void preloadBackgroundMusic(String path) {
        backgroundMusicPlayer.preloadBackgroundMusic(path);
    }

    public static void playBackgroundMusic(String path, boolean isLoop) {
        backgroundMusicPlayer.playBackgroundMusic(path, isLoop);
    }

    public static void stopBackgroundMusic() {
        backgroundMusicPlayer.stopBackgroundMusic();
    }

    public static void pauseBackgroundMusic() {
        backgroundMusicPlayer.pauseBackgroundMusic();
    }

    public static void resumeBackgroundMusic() {
        backgroundMusicPlayer.resumeBackgroundMusic();
    }

    public static void rewindBackgroundMusic() {
        backgroundMusicPlayer.rewindBackgroundMusic();
    }

    public static boolean isBackgroundMusicPlaying() {
        return backgroundMusicPlayer.isBackgroundMusicPlaying();
    }

    public static float getBackgroundMusicVolume() {
        return backgroundMusicPlayer.getBackgroundVolume();
    }

    public static void setBackgroundMusicVolume(float volume) {
        backgroundMusicPlayer.setBackgroundVolume(volume);
    }

    public static int playEffect(String path, boolean isLoop) {
        return soundPlayer.playEffect(path, isLoop);
    }

    public static void stopEffect(int id) {
        soundPlayer.stopEffect(id);
    }

    public static void pauseEffect(int id) {
        soundPlayer.pauseEffect(id);
    }

    public static void resumeEffect(int id) {
        soundPlayer.resumeEffect(id);
    }

    public static float getEffectsVolume() {
        return soundPlayer.getEffectsVolume();
    }

    public static void setEffectsVolume(float volume) {
        soundPlayer.setEffectsVolume(volume);
    }

    public static void preloadEffect(String path) {
        soundPlayer.preloadEffect(path);
    }

    public static void unloadEffect(String path) {
        soundPlayer.unloadEffect(path);
    }

    public static void stopAllEffects() {
        soundPlayer.stopAllEffects();
    }

    public static void pauseAllEffects() {
        soundPlayer.pauseAllEffects();
    }

    public static void resumeAllEffects() {
        soundPlayer.resumeAllEffects();
    }

    /**
     * Ends the music player and then the effect player.
     */
    public static void end() {
        backgroundMusicPlayer.end();
        soundPlayer.end();
    }

    public static String getCocos2dxPackageName() {
        return packageName;
    }

    /**
     * Kills the current process at once, with no further lifecycle callbacks.
     */
    public static void terminateProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Requires an attached activity. An unknown package name becomes a RuntimeException, so native
     * paths are never left half set.
     */
    protected void setPackageName(final String packageName) {
        GiftEffectFragment.packageName = packageName;

        PackageManager packageManager = getActivity().getApplication().getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("Unable to locate assets, aborting...");
        }
        // sourceDir is the installed APK file, from which the native side reads its assets.
        String apkPath = applicationInfo.sourceDir;
        Log.w("apk path", apkPath);

        // hand the apk location to the native side so it can find its assets
        nativeSetPaths(apkPath);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //---- init SWF

        final Activity activity = getActivity();

        // Uses the application context so the SWF engine does not keep this activity.
        JniSwf.init(activity.getApplicationContext());


        //---- end SWF

        final DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        accelerometer = new Cocos2dxAccelerometer(activity);
        backgroundMusicPlayer = new Cocos2dxMusic(activity);
        soundPlayer = new Cocos2dxSound(activity);

        // The no-argument Handler binds to the looper of the calling thread, here the main thread,
        // so the dialog and list handling both run on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case HANDLER_SHOW_DIALOG:
                        showDialog(((DialogMessage) msg.obj).title, ((DialogMessage) msg.obj).message);
                        break;
                    // Fires after the head gift's play time. It drops that finished head and, if
                    // another gift is waiting, starts it and schedules the next check after that
                    // gift's play time.
                    case HANDLER_CHECK_SWFLIST:
                        if (mGiftSwfList.size() > 0) {
                            mGiftSwfList.remove(0);
                            if (mGiftSwfList.size() == 0) {
                                highPriorityIsPlaying = false;
                            }
                            if (mGiftSwfList.size() > 0) {
                                SwfInfo info = mGiftSwfList.get(0);
                                highPriorityIsPlaying = true;

                                if (info.getFestivalFlashMessage() != null) {
                                    DataChangeNotification.getInstance().publish(IssueKey.MESSAGE_FESTIVAL_MESSAGE, info.getFestivalFlashMessage());
                                }
                                playGiftSwf(info.getSavePath());
                                handler.sendEmptyMessageDelayed(HANDLER_CHECK_SWFLIST, info.getPlayTime());
                            }
                        } else {
                            // The list was already emptied, for example by stopGift, so ordinary
                            // gifts may play again.
                            highPriorityIsPlaying = false;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        if (accelerometerEnabled) {
            accelerometer.enable();
        }
        if (USE_TEXTURE_VIEW) {
            mCocos2dxGLTextureView.onResume();
        } else {
            mCocos2dxGLSurfaceView.onResume();
        }
        // Observers are only registered between onResume and onPause, so downloads that finish
        // while paused are never played.
        DataChangeNotification.getInstance().registerObserver(IssueKey.DOWNLOAD_SWF_COMPLETED, this);
        DataChangeNotification.getInstance().registerObserver(IssueKey.ENTER_ROOM_SWF_END, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (accelerometerEnabled) {
            accelerometer.disable();
        }
        if (USE_TEXTURE_VIEW) {
            mCocos2dxGLTextureView.onPause();
            // The GL view is paused, so the entry banner is hidden too.
            isShowTxtHint(false, null);
        } else {
            mCocos2dxGLSurfaceView.onPause();
            isShowSurfaceHint(false, null);
        }
        DataChangeNotification.getInstance().unregisterObserver(this);
    }

    private void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        // The Ok button does nothing more than close the dialog.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create().show();
    }

    /**
     * In landscape, all three play methods drop their requests.
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = null;
        // Only one view pair is inflated, and the other pair of fields stays null, so later code
        // has to branch on the same flag.
        if (USE_TEXTURE_VIEW) {
            contentView = inflater.inflate(R.layout.fragment_gift_effect_texture_view, null);
            mCocos2dxGLTextureView = (Cocos2dxGLTextureView) contentView.findViewById(R.id.cocos2d_gl_texture);
            mCocos2dxGLTextureView.registerRenderCallback(new Cocos2dxGLTextureView.RendererCallback() {
                @Override
                public void onSurfaceDestroyed(GL10 gl) {
                    // When the GL surface goes away, all SWFs are stopped so none are left running
                    // without a target.
                    JniSwf.stopAllSwf();
                }
            });
            mEnterRoomTextureTextView = (TextView) contentView.findViewById(R.id.txt_mount_enter_room_texture);
        } else {
            contentView = inflater.inflate(R.layout.fragment_gift_effect_surface_view, null);
            mCocos2dxGLSurfaceView = (Cocos2dxGLSurfaceView) contentView.findViewById(R.id.cocos2d_gl_surface);
            mCocos2dxGLSurfaceView.registerRenderCallback(new Cocos2dxGLTextureView.RendererCallback() {
                @Override
                public void onSurfaceDestroyed(GL10 gl) {
                    JniSwf.stopAllSwf();
                }
            });
            mEnterRoomSurfaceTextView = (TextView) contentView.findViewById(R.id.txt_mount_enter_room_surface);
        }
        return contentView;
    }


    /**
     * Drops the gift silently if a red packet is showing, the SDK is unsupported, the screen is
     * landscape or gift effects are off. A dropped priority gift still holds its slot until its
     * delayed check fires.
     */
    public void playGiftSwf(final String savePath) {
        if (!RedPacketView.isShowing() && SDKVersionUtils.isSdkVersionSupported() && mOrientation != Configuration.ORIENTATION_LANDSCAPE && LiveCommonData.isGiftEffectOn()) {
            // Counted before queueing, so the run sees every request made after it that is still
            // pending.
            synchronized (this) { ++mGiftQueueSize; }
            if (USE_TEXTURE_VIEW) {
                mCocos2dxGLTextureView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the GL thread. The count is always decremented, whether the SWF
                        // played or not, so it returns to zero once the queue drains.
                        if (AppUtils.isAppInForeground() && mGiftQueueSize < FLASH_MAX_WAIT_COUNT) {
                            JniSwf.playSwf(savePath, TAG_GIFT);
                        }
                        synchronized (GiftEffectFragment.this) { --mGiftQueueSize; }
                    }
                });
            } else {
                mCocos2dxGLSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (AppUtils.isAppInForeground() && mGiftQueueSize < FLASH_MAX_WAIT_COUNT) {
                            JniSwf.playSwf(savePath, TAG_GIFT);
                        }
                        synchronized (GiftEffectFragment.this) { --mGiftQueueSize; }
                    }
                });
            }
        }
    }

    /**
     * Uses the same checks as playGiftSwf, but with the mount-effect setting. The banner text is
     * shown at once on the calling thread and hidden on ENTER_ROOM_SWF_END, onPause or stopGift.
     */
    public void playEnterRoomSwf(final String savePath, final SpannableStringBuilder content) {
        if (!RedPacketView.isShowing() && SDKVersionUtils.isSdkVersionSupported() && mOrientation != Configuration.ORIENTATION_LANDSCAPE && LiveCommonData.isMountEffectOn()) {
            synchronized (this) { ++mEnterRoomQueueSize; }
            if (USE_TEXTURE_VIEW) {
                mCocos2dxGLTextureView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (AppUtils.isAppInForeground() && mEnterRoomQueueSize < FLASH_MAX_WAIT_COUNT) {
                            JniSwf.playSwf(savePath, TAG_ENTER_ROOM);
                        }
                        synchronized (GiftEffectFragment.this) { --mEnterRoomQueueSize; }
                    }
                });
                isShowTxtHint(true, content);
            } else {
                mCocos2dxGLSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (AppUtils.isAppInForeground() && mEnterRoomQueueSize < FLASH_MAX_WAIT_COUNT) {
                            JniSwf.playSwf(savePath, TAG_ENTER_ROOM);
                        }
                        synchronized (GiftEffectFragment.this) { --mEnterRoomQueueSize; }
                    }
                });
                isShowSurfaceHint(true, content);
            }
        }
    }

    /**
     * Only orientation is checked, so previews play even when a red packet is showing or effects
     * are switched off.
     */
    public void playMountPreviewSwf(final String savePath) {
        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE) {
            ++mMountPreviewQueueSize;
            if (USE_TEXTURE_VIEW) {
                mCocos2dxGLTextureView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (AppUtils.isAppInForeground() && mMountPreviewQueueSize < FLASH_MAX_WAIT_COUNT) {
                            JniSwf.playSwf(savePath, TAG_PREVIEW);
                        }
                        --mMountPreviewQueueSize;
                    }
                });
            } else {
                mCocos2dxGLSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        if (AppUtils.isAppInForeground() && mMountPreviewQueueSize < FLASH_MAX_WAIT_COUNT) {
                            JniSwf.playSwf(savePath, TAG_PREVIEW);
                        }
                        --mMountPreviewQueueSize;
                    }
                });
            }
        }
    }

    /**
     * Stops everything on the GL thread and hides the banner. It also empties the priority queue
     * and removes pending check messages, so no queued gift starts afterwards.
     */
    public void stopGift() {
        if (USE_TEXTURE_VIEW) {
            mCocos2dxGLTextureView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    JniSwf.stopAllSwf();
                }
            });
            isShowTxtHint(false, null);
        } else {
            mCocos2dxGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    JniSwf.stopAllSwf();
                }
            });
            isShowSurfaceHint(false, null);
        }
        highPriorityIsPlaying = false;
        if (mGiftSwfList != null) {
            mGiftSwfList.clear();
        }
        handler.removeMessages(HANDLER_CHECK_SWFLIST);

    }

    @Override
    public void onDataChanged(IssueKey key, Object arg) {
        if (IssueKey.DOWNLOAD_SWF_COMPLETED.equals(key)) {
            if (showSwitch && arg instanceof SwfInfo) {
                SwfInfo info = (SwfInfo) arg;
                String savePath = info.getSavePath();
                // Accepts only a non-empty path ending in ".swf" that names an existing file
                // longer than zero bytes.
                if (!StringUtils.isEmpty(savePath) && savePath.endsWith(".swf")) {
                    File file = new File(savePath);
                    if (file.isFile() && file.length() > 0) {
                        if (info.getTag() == SwfInfo.TAG_GIFT) {
                            if (info.getPriority() > 0) {
                                // An empty list means no priority gift is active, whatever the
                                // flag still says.
                                if (mGiftSwfList.size() == 0) {
                                    highPriorityIsPlaying = false;
                                }
                                // The gift is appended first and becomes the head if nothing is
                                // playing. Example: A (play time 5000 ms) arrives, plays, and a
                                // check is set for 5000 ms. B arrives at 1000 ms and waits. At
                                // 5000 ms A is removed, B plays, and the next check comes at 5000
                                // ms plus B's play time.
                                mGiftSwfList.add(info);
                                if (!highPriorityIsPlaying) {
                                    highPriorityIsPlaying = true;

                                    if (info.getFestivalFlashMessage() != null) {
                                        DataChangeNotification.getInstance().publish(IssueKey.MESSAGE_FESTIVAL_MESSAGE, info.getFestivalFlashMessage());
                                    }
                                    playGiftSwf(savePath);
                                    handler.sendEmptyMessageDelayed(HANDLER_CHECK_SWFLIST, info.getPlayTime());
                                }
                            } else {
                                // Ordinary gifts are not queued. They play only if no priority
                                // gift is active and are lost otherwise.
                                if (!highPriorityIsPlaying) {
                                    playGiftSwf(savePath);
                                }
                            }
                        } else if (info.getTag() == SwfInfo.TAG_ENTER_ROOM) {
                            String sText;
                            // For the guard mount, the text is nickname + enter info + the
                            // protect_star string, with the nickname in yellow and the rest in
                            // white.
                            if (getString(R.string.guard).equals(info.getMountName())) {
                                sText = info.getNickName() + info.getEnterInfo() + getString(R.string.protect_star);
                                SpannableStringBuilder builder = new SpannableStringBuilder(sText);
                                builder.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, info.getNickName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                builder.setSpan(new ForegroundColorSpan(Color.WHITE), info.getNickName().length(), sText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                playEnterRoomSwf(savePath, builder);
                            } else {
                                // Builds welcome + nickname + padded enter info + mount name +
                                // in_room, colored white, yellow, white, yellow and white in turn.
                                String sWelcome = getString(R.string.in_welcome) + " ";
                                String sNickName = info.getNickName();
                                String sEnterInfo = info.getEnterInfo();
                                if (StringUtils.isEmpty(sEnterInfo))
                                    sEnterInfo = getString(R.string.ride);
                                sEnterInfo = " " + sEnterInfo + " ";
                                String sMountName = info.getMountName() + " ";
                                sText = sWelcome + sNickName + sEnterInfo + sMountName + getString(R.string.in_room);
                                SpannableStringBuilder builder = new SpannableStringBuilder(sText);
                                // Span bounds are running sums of the parts. Example: "W ", "Ann",
                                // " rides " and "Cat " give [0,2), [2,5), [5,12) and [12,16).
                                builder.setSpan(new ForegroundColorSpan(Color.WHITE), 0, sWelcome.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                builder.setSpan(new ForegroundColorSpan(Color.YELLOW), sWelcome.length(), sWelcome.length() + sNickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                builder.setSpan(new ForegroundColorSpan(Color.WHITE), sWelcome.length() + sNickName.length(), sWelcome.length() + sNickName.length() + sEnterInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                builder.setSpan(new ForegroundColorSpan(Color.YELLOW), sWelcome.length() + sNickName.length() + sEnterInfo.length(), sWelcome.length() + sNickName.length() + sEnterInfo.length() + sMountName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // Colors the final five characters white whatever the length of
                                // the in_room string.
                                builder.setSpan(new ForegroundColorSpan(Color.WHITE), sText.length() - 5, sText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                playEnterRoomSwf(savePath, builder);
                            }
                        } else if (info.getTag() == SwfInfo.TAG_PREVIEW) {
                            // A preview tag goes to playMountPreviewSwf; any other tag is ignored.
                            playMountPreviewSwf(savePath);
                        }
                    }
                }
            }
        } else if (IssueKey.ENTER_ROOM_SWF_END.equals(key)) {
            // Posted through the text view so that the banner is hidden on the UI thread,
            // whichever thread published the event.
            if (USE_TEXTURE_VIEW) {
                mEnterRoomTextureTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        isShowTxtHint(false, null);
                    }
                });
            } else {
                mEnterRoomSurfaceTextView.post(new Runnable() {
                    @Override
                    public void run() {
                        isShowSurfaceHint(false, null);
                    }
                });
            }
        }
    }

    /**
     * Touches only the texture-mode text view, which is null in surface mode, so callers must
     * check USE_TEXTURE_VIEW. Hiding also clears the text.
     */
    private void isShowTxtHint(boolean isShow, SpannableStringBuilder ssb) {
        if (isShow) {
            mEnterRoomTextureTextView.setVisibility(View.VISIBLE);
            mEnterRoomTextureTextView.setText(ssb);
        } else {
            mEnterRoomTextureTextView.setVisibility(View.GONE);
            mEnterRoomTextureTextView.setText("");
        }
    }

    /**
     * The surface-mode twin of isShowTxtHint, touching only the surface text view, which is null
     * in texture mode.
     */
    private void isShowSurfaceHint(boolean isShow, SpannableStringBuilder ssb) {
        if (isShow) {
            mEnterRoomSurfaceTextView.setVisibility(View.VISIBLE);
            mEnterRoomSurfaceTextView.setText(ssb);
        } else {
            mEnterRoomSurfaceTextView.setVisibility(View.GONE);
            mEnterRoomSurfaceTextView.setText("");
        }
    }
}
