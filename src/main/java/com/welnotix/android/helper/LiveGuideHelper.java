/*
 * Shows first-time guide dialogs on the live page, once per installed version code, because the
 * preference keys include that code and an upgrade produces new keys that default to true. Each
 * show method checks its flag, shows the dialog, then stores false and reports whether it showed.
 * isMobileGuideNeeded evaluates the same condition as the mobile check without showing or marking
 * anything. The beauty hint uses a separate counter instead of a per-version flag.
 */
package com.welnotix.android.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;

import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.widget.dialog.BroadcastGiftGuideDialog;
import com.welnotix.android.widget.dialog.FaceBeautyDialog;
import com.welnotix.android.widget.dialog.InputAndGiftGuideDialog;
import com.welnotix.android.widget.dialog.OpenTitleSofaMobileGuideDialog;

/**
 * 新手引导帮助类
 */
public class LiveGuideHelper {
    /**
     * 引导类型：发言框和礼物引导
     */
    public static int GUIDE_TYPE_INPUT_GIFT = 0;
    /**
     * 引导类型：广播礼物引导
     */
    public static int GUIDE_TYPE_BROADCAST_GIFT = 1;
    /**
     * 引导类型：移动端沙发引导
     */
    public static int GUIDE_TYPE_SOFA_MOBILE = 2;

    private Activity activity;
    private String liveGuideKey;
    private String mobileGuideKey;

    public LiveGuideHelper(Activity activity) {
        super();
        this.activity = activity;
        // If the package lookup fails, versionCode stays 0 and both keys end in "0".
        int versionCode = 0;
        try {
            versionCode = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Example: version code 57 gives "show_live_page_new_guide57" and
        // "show_live_page_new_guide57_mobile".
        this.liveGuideKey = "show_live_page_new_guide" + versionCode;
        this.mobileGuideKey = "show_live_page_new_guide" + versionCode + "_mobile";
    }

    /**
     * 当前版本首次进入时弹出引导
     *
     * @param type 引导类型
     * @return 是否弹了引导 true/false
     */
    public final boolean showLiveGuideIfNeeded(int type) {
        boolean guideDialogShown = false;
        if (Preferences.getBooleanPref(liveGuideKey, true)) {
            guideDialogShown = true;
            this.showGuideDialog(type);
            // The flag is stored only after the dialog is shown, so a later call in this version
            // returns false without showing.
            Preferences.edit().putBoolean(liveGuideKey, false).apply();
        }
        return guideDialogShown;
    }

    /**
     * 当前版本首次进入移动端直播时弹出引导
     *
     * @param type 引导类型
     * @return 是否弹了引导 true/false
     */
    public final boolean showMobileGuideIfNeeded(int type) {
        boolean guideDialogShown = false;
        // In a mobile room nothing is shown and the flag stays true, so the guide can still appear
        // later in a room that is not mobile.
        if (Preferences.getBooleanPref(mobileGuideKey, true) && !LiveCommonData.isMobileRoom()) {
            guideDialogShown = true;
            this.showGuideDialog(type);
            Preferences.edit().putBoolean(mobileGuideKey, false).apply();
        }
        return guideDialogShown;
    }

    /**
     * 检查是否需要弹出移动端引导
     *
     * @param activity 当前Activity
     * @return 是否需要引导 true/false
     */
    public static boolean isMobileGuideNeeded(Activity activity) {
        int versionCode = 0;
        try {
            versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Builds the key the same way as the constructor; the two formats must stay identical or
        // this check and the stored flag diverge.
        return Preferences.getBooleanPref("show_live_page_new_guide" + versionCode + "_mobile", true) && !LiveCommonData.isMobileRoom();
    }

    private void showGuideDialog(int type) {
        // Only the sofa and input-gift types have branches. Any other value shows nothing, yet the
        // callers still store false and return true.
        if (type == GUIDE_TYPE_SOFA_MOBILE) {
            final OpenTitleSofaMobileGuideDialog guideDialog = new OpenTitleSofaMobileGuideDialog(this.activity);
            guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            guideDialog.show();
            // Runs 300 ms after show; the touch guide is hidden if the activity is in landscape at
            // that moment.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    guideDialog.setTouchGuideHidden(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
                }
            }, 300L);
        } else if (type == GUIDE_TYPE_INPUT_GIFT) {
            InputAndGiftGuideDialog dialog = new InputAndGiftGuideDialog(this.activity);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissing the input guide opens the broadcast-gift guide, so the input-gift
                    // type shows two dialogs in sequence.
                    new BroadcastGiftGuideDialog(activity).show();
                }
            });
            dialog.show();
        }
    }

    /**
     * 请求关闭直播的回调接口
     */
    public interface OnCloseLiveRequestedListener {
        void onLiveCloseRequested(boolean finish);
    }

    /**
     * 展示美颜提示框
     *
     * @param context context
     */
    public static void showBeautyGuideHint(final Context context) {

        // The counter starts at 0 and is incremented after each show, so the first two calls show
        // the hint and later calls show nothing; clearing preferences resets it.
        int hintCount = Preferences.getIntPref("beauty_guide_hint_count", 0);
        if (hintCount < 2) {
            StandardPromptDialog dialog;
            dialog = new StandardPromptDialog(context, new StandardPromptDialog.OnPositiveButtonClickListener() {

                @Override
                public void onPositiveButtonClick() {
                    new FaceBeautyDialog(context).show();
                }
            });

            dialog.showSureButton();
            dialog.setCanceledOnTouchOutside(false);
            // Back and outside touches are disabled, so the sure button is the only way to close
            // it; the positive callback opens the beauty dialog.
            dialog.setCancelable(false);
            dialog.setBuyingPrompt("点击美颜按钮，试试装扮一下自己吧。");
            dialog.setSureButtonText("知道了");
            dialog.show();

            hintCount++;
            Preferences.edit().putInt("beauty_guide_hint_count", hintCount).apply();
        }
    }
}
