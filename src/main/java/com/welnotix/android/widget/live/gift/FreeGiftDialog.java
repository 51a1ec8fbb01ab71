/*
 * Shows a bottom-anchored dialog, kept as one shared instance, that lists free-gift tasks: login
 * or new-user, four watch-time tiers, speaking and following. Each task has a button whose look
 * comes from server status codes. Showing the dialog calls updateState, which sends a command with
 * the access token. The registered callback onFreeGiftInfoSuccess then syncs the shared TimerUtils
 * elapsed count, fills the hints and buttons, and calls updateFreeGiftTimeView, which draws the
 * timed tiers through setTimeView. Timer notifications redraw only the timed tiers. A claim click
 * checks for a verified mobile number, calls LiveAPI, and on success runs updateState again.
 * release must be called to unregister observers and drop the shared instance.
 */
package com.welnotix.android.widget.live.gift;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.result.FreeGiftConfig;
import com.welnotix.android.cloudapi.result.MyFreeGiftInfoResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.TimerUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.utils.ShowUiUtils;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.dialog.VerifyMobileDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

public class FreeGiftDialog extends BaseDialog implements View.OnClickListener, OnDataChangeObserver {

    /**
     * Context given at construction; every string, color and resource lookup goes through it,
     * including when the dialog is reused later.
     */
    private Context mContext;

    private TextView mBagFreeGiftCont;
    private TextView mHelpInfo;

    private TextView mLoginTitle;
    private TextView mLoginHint;
    private RoundTextView mLoginBt;

    private TextView mLiveHint;
    private ImageView mLiveImg5;
    private ImageView mLiveImg10;
    private ImageView mLiveImg20;
    private ImageView mLiveImg30;
    private RoundTextView mLiveCont5;
    private RoundTextView mLiveCont10;
    private RoundTextView mLiveCont20;
    private RoundTextView mLiveCont30;
    private RoundTextView mLiveBt5;
    private RoundTextView mLiveBt10;
    private RoundTextView mLiveBt20;
    private RoundTextView mLiveBt30;
    private ProgressBar mLiveProgressBar5;
    private ProgressBar mLiveProgressBar10;
    private ProgressBar mLiveProgressBar20;
    private ProgressBar mLiveProgressBar30;

    private TextView mSpeakHint;
    private RoundTextView mSpeakBt;
    private TextView mFollowHint;
    private RoundTextView mFollowBt;

    private FreeGiftConfig freeGiftConfig;

    /**
     * Set just before the dialog is dismissed to open the bag, so the dismiss listener skips
     * restoring the bottom button; reset to false each time the dialog is shown.
     */
    private boolean isGotoBag = false;

    /**
     * Per-task status codes from the latest info result; null until the first result arrives, and
     * updateFreeGiftTimeView does nothing until then.
     */
    private MyFreeGiftInfoResult.StatusMap statusMap;

    /**
     * Reset to false at the start of each info result, then set to true by setBtState whenever any
     * button, timed tiers included, gets state 0 (can receive).
     */
    public boolean isAvailableStatus = false;

    /**
     * Static so other code can read the last reported speak flag, gift id and owned amount without
     * a dialog instance; they are overwritten by init and each info result.
     */
    public static boolean isSpeak = false;
    public static long freeGiftId = 0;
    public static long freeGiftCont = 0;

    /**
     * Cached gift name; getFreeGiftName refills it from GiftUtils while it is empty.
     */
    private static String freeGiftName = "";

    /**
     * Private so instances only come from instance(). The observer and command registrations made
     * here last until release() removes them.
     */
    private FreeGiftDialog(Context context) {
        super(context, R.layout.layout_free_gift_dialog, -1, -1, Gravity.BOTTOM);
        mContext = context;

        final Window window = getWindow();
        window.setWindowAnimations(R.style.mobileGiftDialogWindowAnim);
        WindowManager.LayoutParams lp = window.getAttributes();
        // A dim amount of 0 keeps the content behind the dialog from being darkened.
        lp.dimAmount = 0;
        window.setAttributes(lp);

        // Touches outside the window do not close it; closing goes through the full-area touch
        // layout in onClick instead.
        setCanceledOnTouchOutside(false);

        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_FREE_GIFT_TIMER, this);
        // The registration names the callback by the string "onFreeGiftInfoSuccess", so renaming
        // that method means changing this string too.
        CommandMapBuilder.of(this).register(CommandID.REQUEST_LIVE_FREE_GIFT_INFO_RESULT, "onFreeGiftInfoSuccess").bind();

        init();
    }

    /**
     * Shared instance; stays set until release() clears it.
     */
    private static FreeGiftDialog freeGiftDialog;

    /**
     * Builds the dialog on the first call only. Later calls return the existing dialog and ignore
     * the passed context, until release() resets the field to null.
     */
    public static FreeGiftDialog instance(Context context) {
        if(freeGiftDialog == null){
            freeGiftDialog = new FreeGiftDialog(context);
        }
        return freeGiftDialog;
    }

    private void init() {
        findViewById(R.id.id_free_gift_touch_layout).setOnClickListener(this);

        mHelpInfo = (TextView) findViewById(R.id.id_free_gift_help_info);
        findViewById(R.id.id_free_gift_help_bt).setOnClickListener(this);

        findViewById(R.id.id_free_gift_to_bag_layout).setOnClickListener(this);
        mBagFreeGiftCont = (TextView) findViewById(R.id.id_free_gift_bag_cont);

        mLoginTitle = (TextView) findViewById(R.id.free_gift_login_title);
        mLoginHint = (TextView) findViewById(R.id.free_gift_login_hint);
        mLoginBt = (RoundTextView) findViewById(R.id.free_gift_login_bt);
        mLoginBt.setOnClickListener(this);

        mLiveHint = (TextView) findViewById(R.id.free_gift_live_hint);
        mLiveImg5 = (ImageView) findViewById(R.id.id_free_gift_live_img_1);
        mLiveImg10 = (ImageView) findViewById(R.id.id_free_gift_live_img_2);
        mLiveImg20 = (ImageView) findViewById(R.id.id_free_gift_live_img_3);
        mLiveImg30 = (ImageView) findViewById(R.id.id_free_gift_live_img_4);
        mLiveCont5 = (RoundTextView) findViewById(R.id.id_free_gift_live_cont_1);
        mLiveCont10 = (RoundTextView) findViewById(R.id.id_free_gift_live_cont_2);
        mLiveCont20 = (RoundTextView) findViewById(R.id.id_free_gift_live_cont_3);
        mLiveCont30 = (RoundTextView) findViewById(R.id.id_free_gift_live_cont_4);
        mLiveBt5 = (RoundTextView) findViewById(R.id.id_free_gift_live_bt1);
        mLiveBt10 = (RoundTextView) findViewById(R.id.id_free_gift_live_bt2);
        mLiveBt20 = (RoundTextView) findViewById(R.id.id_free_gift_live_bt3);
        mLiveBt30 = (RoundTextView) findViewById(R.id.id_free_gift_live_bt4);
        mLiveBt5.setOnClickListener(this);
        mLiveBt10.setOnClickListener(this);
        mLiveBt20.setOnClickListener(this);
        mLiveBt30.setOnClickListener(this);
        mLiveProgressBar5 = (ProgressBar) findViewById(R.id.id_free_gift_live_time_1);
        mLiveProgressBar10 = (ProgressBar) findViewById(R.id.id_free_gift_live_time_2);
        mLiveProgressBar20 = (ProgressBar) findViewById(R.id.id_free_gift_live_time_3);
        mLiveProgressBar30 = (ProgressBar) findViewById(R.id.id_free_gift_live_time_4);

        mSpeakHint = (TextView) findViewById(R.id.free_gift_speak_hint);
        mSpeakBt = (RoundTextView) findViewById(R.id.free_gift_speak_bt);
        mSpeakBt.setOnClickListener(this);

        mFollowHint = (TextView) findViewById(R.id.free_gift_follow_hint);
        mFollowBt = (RoundTextView) findViewById(R.id.free_gift_follow_bt);
        mFollowBt.setOnClickListener(this);

        // The config is read once here; the gift id and name are copied into statics so static
        // readers see them once any dialog has been built.
        freeGiftConfig = GiftUtils.getFreeGiftConfig();
        freeGiftId = freeGiftConfig.getGiftId();
        mHelpInfo.setText(getContext().getString(R.string.free_gift_help, freeGiftConfig.getGiftName()));
        freeGiftName = freeGiftConfig.getGiftName();

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                isGotoBag = false;
                updateState();
                DataChangeNotification.getInstance().notifyObserver(IssueKey.ISSUE_HIDE_BOTTOM_BUTTON);
            }
        });

        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Opening the bag skips this because another gift dialog is about to appear.
                // Otherwise the button comes back after a 300 ms delay posted on the current
                // thread's looper.
                if (!isGotoBag) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DataChangeNotification.getInstance().notifyObserver(IssueKey.ISSUE_SHOW_BOTTOM_BUTTON);
                        }
                    }, 300);
                }
            }
        });
    }

    /**
     * 获取免费礼物名称
     */
    public static String getFreeGiftName() {
        // Works before any dialog exists: an empty cached name is filled from GiftUtils on first
        // use.
        if(StringUtils.isEmpty(freeGiftName)){
            freeGiftName = GiftUtils.getFreeGiftConfig().getGiftName();
        }
        return freeGiftName;
    }

    /**
     * 获取免费礼物配置
     */
    public FreeGiftConfig getFreeGiftConfig() {
        // Falls back to GiftUtils if the field is still null, and caches the result.
        if (freeGiftConfig == null) {
            freeGiftConfig = GiftUtils.getFreeGiftConfig();
        }
        return freeGiftConfig;
    }

    /**
     * 更新状态
     */
    public void updateState() {
        // Without an access token no command is sent and the dialog keeps showing the last result.
        // With one, the reply comes back through onFreeGiftInfoSuccess.
        String accessToken = UserUtils.getAccessToken();
        if (!StringUtils.isEmpty(accessToken)) {
            Command command = new Command(CommandID.REQUEST_LIVE_FREE_GIFT_INFO, accessToken);
            CommandCenter.getInstance().execute(command);
        }
    }

    public void release() {
        // Unregisters from both the observer hub and the command center so no later notification
        // or result reaches this instance.
        DataChangeNotification.getInstance().removeObserver(this);
        CommandCenter.getInstance().removeListener(this);

        if(freeGiftDialog!=null && freeGiftDialog.isShowing()){
            freeGiftDialog.dismiss();
        }
        // Clearing the shared field makes the next instance() call build a fresh dialog with fresh
        // registrations.
        freeGiftDialog = null;
    }

    /**
     * Command result handler. Anything other than a MyFreeGiftInfoResult is ignored. The steps run
     * in order: timer sync first, then the header, login, speak and follow rows, and the timed
     * tiers last. That ordering means the timed tiers read the synced elapsed count.
     */
    public void onFreeGiftInfoSuccess(Object data) {

        if (data instanceof MyFreeGiftInfoResult) {
            MyFreeGiftInfoResult result = (MyFreeGiftInfoResult) data;
            if (result == null) {
                return;
            }
            // Cleared before any setBtState call so that only buttons set in this pass can turn it
            // back on.
            isAvailableStatus = false;

            MyFreeGiftInfoResult.FreeGiftStatus freeGiftStatus = result.getFreeGiftStatus();
            statusMap = freeGiftStatus.getStatusMap();

            isSpeak = result.isSpeak();

            freeGiftCont = freeGiftStatus.getAmount();

            // When every tier has a non-zero state, the timer stops and the elapsed count is set
            // to 30. Otherwise the timer runs. The next block can override both choices.
            if (statusMap.getTime5State() != 0
                    && statusMap.getTime10State() != 0
                    && statusMap.getTime20State() != 0
                    && statusMap.getTime30State() != 0) {
                TimerUtils.running = false;
                TimerUtils.getInstance().syncElapsedCount(30);
            } else {
                TimerUtils.running = true;
            }

            // The highest tier already received sets the elapsed minutes. For example, with
            // time10State 1 and time20State 0 the count becomes 10, so updateFreeGiftTimeView
            // picks index 3 and the 20-minute tier shows its progress bar. A received 30-minute
            // tier stops the timer.
            if (statusMap.getTime30State() == 1) {
                TimerUtils.running = false;
                TimerUtils.getInstance().syncElapsedCount(30);
            } else if (statusMap.getTime20State() == 1) {
                TimerUtils.running = true;
                TimerUtils.getInstance().syncElapsedCount(20);
            } else if (statusMap.getTime10State() == 1) {
                TimerUtils.running = true;
                TimerUtils.getInstance().syncElapsedCount(10);
            } else if (statusMap.getTime5State() == 1) {
                TimerUtils.running = true;
                TimerUtils.getInstance().syncElapsedCount(5);
            }

            // The owned amount is shown as text and hidden when it is 0 or less.
            mBagFreeGiftCont.setText("" + freeGiftStatus.getAmount());
            if (freeGiftStatus.getAmount() > 0) {
                mBagFreeGiftCont.setVisibility(View.VISIBLE);
            } else {
                mBagFreeGiftCont.setVisibility(View.GONE);
            }

            // New users get the new-user title, quantity and status code; others get the login
            // ones. Both hints color a fixed leading run of characters: 12 for the new-user hint,
            // 8 for the login hint.
            if (result.isNewUser()) {
                mLoginTitle.setText(mContext.getString(R.string.free_gift_new_title));
                String giftInfo = freeGiftConfig.getGiftName() + "*" + freeGiftConfig.getNewNumber();
                String tmpStr = mContext.getString(R.string.free_gift_new_hint, giftInfo);
                SpannableStringBuilder sb = new SpannableStringBuilder(tmpStr);
                ForegroundColorSpan color = new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_mobile_free_gift_hint));
                sb.setSpan(color, 0, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mLoginHint.setText(sb);
                setBtState(mLoginBt, statusMap.getNewUserState());
            } else {
                mLoginTitle.setText(mContext.getString(R.string.free_gift_login_title));
                String giftInfo = freeGiftConfig.getGiftName() + "*" + freeGiftConfig.getLoginNumber();
                String tmpStr = mContext.getString(R.string.free_gift_login_hint, giftInfo);
                SpannableStringBuilder sb = new SpannableStringBuilder(tmpStr);
                ForegroundColorSpan color = new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_mobile_free_gift_hint));
                sb.setSpan(color, 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mLoginHint.setText(sb);
                setBtState(mLoginBt, statusMap.getLoginState());
            }

            String giftInfo = freeGiftConfig.getGiftName() + "*" + freeGiftConfig.getSpeakNumber();
            String tmpStr = mContext.getString(R.string.free_gift_speak_hint, giftInfo);
            SpannableStringBuilder sb = new SpannableStringBuilder(tmpStr);
            ForegroundColorSpan color = new ForegroundColorSpan(mContext.getResources().getColor(R.color.white));
            // Colors the last giftInfo.length() characters, so it only covers the gift text when
            // the formatted hint ends with it. For a gift text "A*3" it colors the final 3
            // characters.
            sb.setSpan(color, sb.length() - giftInfo.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpeakHint.setText(sb);

            // If the speak flag is false, the button shows unfinished (3) whatever the server
            // status says.
            if (result.isSpeak()) {
                setBtState(mSpeakBt, statusMap.getSpeakState());
            } else {
                setBtState(mSpeakBt, 3);
            }

            giftInfo = freeGiftConfig.getGiftName() + "*" + freeGiftConfig.getFollowNumber();
            tmpStr = mContext.getString(R.string.free_gift_follow_hint, giftInfo);
            sb = new SpannableStringBuilder(tmpStr);
            color = new ForegroundColorSpan(mContext.getResources().getColor(R.color.white));
            sb.setSpan(color, sb.length() - giftInfo.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mFollowHint.setText(sb);

            // Same rule for following: without the follow-reward flag the button is forced to
            // unfinished.
            if (result.isFollowReward()) {
                setBtState(mFollowBt, statusMap.getFollowState());
            } else {
                setBtState(mFollowBt, 3);
            }

            // Quantity labels for the 5, 10, 20 and 30 minute tiers, turned into text by string
            // concatenation.
            mLiveCont5.setText("" + freeGiftConfig.getTime5Number());
            mLiveCont10.setText("" + freeGiftConfig.getTime10Number());
            mLiveCont20.setText("" + freeGiftConfig.getTime20Number());
            mLiveCont30.setText("" + freeGiftConfig.getTime30Number());

            updateFreeGiftTimeView();

            // Sent after every button in this pass has been set, so isAvailableStatus is final
            // when observers are notified.
            DataChangeNotification.getInstance().notifyObserver(IssueKey.ISSUE_MOBILE_UPDATE_FREE_GIFT_BUTTON);
        }

    }

    // state: 0 = can receive, 1 = already received, 3 = not finished yet
    private void setBtState(RoundTextView bt, int state) {
        // Any other code leaves clickability, colors and text as they were, but the button is
        // still made visible.
        bt.setVisibility(View.VISIBLE);
        if (state == 0) {
            bt.setClickable(true);
            bt.getDelegate().setSolidColor(mContext.getResources().getColor(R.color.color_btn_bg));
            bt.getDelegate().setPressedColor(mContext.getResources().getColor(R.color.color_btn_pressed_bg));
            bt.setText(mContext.getString(R.string.free_gift_receive));
            // Only state 0 sets the availability flag; it is never cleared here.
            isAvailableStatus = true;
        } else if (state == 1) {
            bt.setClickable(false);
            bt.getDelegate().setSolidColor(mContext.getResources().getColor(R.color.color_mobile_free_gift_hint));
            bt.getDelegate().setPressedColor(mContext.getResources().getColor(R.color.color_mobile_free_gift_hint));
            bt.setText(mContext.getString(R.string.free_gift_already_receive));
        } else if (state == 3) {
            bt.setClickable(false);
            bt.getDelegate().setSolidColor(mContext.getResources().getColor(R.color.color_mobile_free_gift_hint));
            bt.getDelegate().setPressedColor(mContext.getResources().getColor(R.color.color_mobile_free_gift_hint));
            bt.setText(mContext.getString(R.string.unfinished));
        }
    }

    /**
     * State 0 draws the tier as active: colored background, white text and the full-color picture.
     * Any other state draws it grayed with the gray picture. Both load R.drawable.icon_gift as the
     * image placeholder. The visible argument applies to the quantity label only.
     */
    private void setTimeViewState(RoundTextView cont, int state, int visible, ImageView img) {
        if (state == 0) {
            cont.getDelegate().setSolidColor(mContext.getResources().getColor(R.color.color_mobile_free_gift_number_bg));
            cont.setTextColor(mContext.getResources().getColor(R.color.white));
            ImageUtils.loadImage(img, freeGiftConfig.getPic(), Integer.MAX_VALUE, Integer.MAX_VALUE, R.drawable.icon_gift);
        } else {
            cont.getDelegate().setSolidColor(mContext.getResources().getColor(R.color.color_mobile_free_gift_number_gray_bg));
            cont.setTextColor(mContext.getResources().getColor(R.color.white_color_30));
            ImageUtils.loadImage(img, freeGiftConfig.getPicGray(), Integer.MAX_VALUE, Integer.MAX_VALUE, R.drawable.icon_gift);
        }
        cont.setVisibility(visible);
    }

    private void updateFreeGiftTimeView() {

        // Timer notifications can arrive before the first info result; without a status map there
        // is nothing to draw.
        if (freeGiftConfig == null
                || statusMap == null) {
            return;
        }

        int index = 1;
        int count = 0;
        String giftInfo = null;

        // Maps elapsed minutes to the tier in progress (index 1 to 4), the minutes left to that
        // tier, and the minutes into that tier. For example, 12 minutes gives index 3, count 8 and
        // elapsedCount 2, with the 20-minute quantity in the hint.
        int elapsedCount = TimerUtils.getInstance().getElapsedCount();

        if (elapsedCount < 5) {
            index = 1;
            count = 5 - elapsedCount;
            giftInfo = freeGiftConfig.getGiftName() + "*" + freeGiftConfig.getTime5Number();
        } else if (elapsedCount < 10) {
            index = 2;
            count = 10 - elapsedCount;
            elapsedCount = elapsedCount - 5;
            giftInfo = freeGiftConfig.getGiftName() + "*" + freeGiftConfig.getTime10Number();
        } else if (elapsedCount < 20) {
            index = 3;
            count = 20 - elapsedCount;
            elapsedCount = elapsedCount - 10;
            giftInfo = freeGiftConfig.getGiftName() + "*" + freeGiftConfig.getTime20Number();
        } else if (elapsedCount < 30) {
            index = 4;
            count = 30 - elapsedCount;
            elapsedCount = elapsedCount - 20;
            giftInfo = freeGiftConfig.getGiftName() + "*" + freeGiftConfig.getTime30Number();
        } else {
            // Past 30 minutes, index 5 means every tier has been reached. Count 0 selects the
            // all-received hint.
            index = 5;
            count = 0;
            elapsedCount = 10;
        }

        SpannableStringBuilder sb = null;
        // The all-received hint is colored over its full length.
        if (count == 0) {
            sb = new SpannableStringBuilder(mContext.getString(R.string.free_gift_live_already_receive_hint));
            ForegroundColorSpan color = new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_mobile_free_gift_hint));
            sb.setSpan(color, 0, mContext.getString(R.string.free_gift_live_already_receive_hint).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // For example, count 8 gives "8分钟". The first span colors countStr assuming it starts
            // at offset 4 of the formatted hint. The second span colors the trailing gift text.
            String countStr = count + "分钟";
            String tmpStr = mContext.getString(R.string.free_gift_live_hint, countStr, giftInfo);
            sb = new SpannableStringBuilder(tmpStr);
            ForegroundColorSpan color = new ForegroundColorSpan(mContext.getResources().getColor(R.color.white));
            sb.setSpan(color, 4, 4 + countStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            color = new ForegroundColorSpan(mContext.getResources().getColor(R.color.white));
            sb.setSpan(color, tmpStr.length() - giftInfo.length(), tmpStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        mLiveHint.setText(sb);
        // The hint and the tier views are updated together on every timer tick, so the progress
        // bar and the minutes left stay in step.
        setTimeView(index, elapsedCount);
    }

    /**
     * Each tier is handled the same way. A received tier (1) hides its quantity and shows already
     * received. The tier at index shows a progress bar with minutes into the tier. A claimable
     * tier (0) that index has passed gets a receive button and raises isUpdate. A claimable tier
     * not reached yet shows grayed and unfinished. Any other status leaves that tier's views
     * unchanged.
     */
    private void setTimeView(int index, int elapsedCount) {

        boolean isUpdate = false;

        if (statusMap.getTime5State() == 1) {
            setTimeViewState(mLiveCont5, 0, View.GONE, mLiveImg5);
            setBtState(mLiveBt5, statusMap.getTime5State());
        } else if (index == 1) {
            mLiveBt5.setVisibility(View.GONE);
            mLiveProgressBar5.setVisibility(View.VISIBLE);
            mLiveProgressBar5.setProgress(elapsedCount);
            setTimeViewState(mLiveCont5, 1, View.VISIBLE, mLiveImg5);
        } else {
            // Index is at least 1, so reaching this branch means index is 2 or more and the
            // 5-minute tier is already passed; no index check is needed.
            if (statusMap.getTime5State() == 0) {
                mLiveProgressBar5.setVisibility(View.GONE);
                setTimeViewState(mLiveCont5, 0, View.VISIBLE, mLiveImg5);
                setBtState(mLiveBt5, statusMap.getTime5State());
                isUpdate = true;
            }
        }

        if (statusMap.getTime10State() == 1) {
            setTimeViewState(mLiveCont10, 0, View.GONE, mLiveImg10);
            setBtState(mLiveBt10, statusMap.getTime10State());
        } else if (index == 2) {
            mLiveBt10.setVisibility(View.GONE);
            mLiveProgressBar10.setVisibility(View.VISIBLE);
            mLiveProgressBar10.setProgress(elapsedCount);
            setTimeViewState(mLiveCont10, 1, View.VISIBLE, mLiveImg10);
        } else {
            if (statusMap.getTime10State() == 0) {
                mLiveProgressBar10.setVisibility(View.GONE);
                // With index 1, the 10-minute tier has not been reached yet.
                if (index < 3) {
                    setTimeViewState(mLiveCont10, 1, View.VISIBLE, mLiveImg10);
                    setBtState(mLiveBt10, 3);
                } else {
                    setTimeViewState(mLiveCont10, 0, View.VISIBLE, mLiveImg10);
                    setBtState(mLiveBt10, statusMap.getTime10State());
                    isUpdate = true;
                }
            }
        }

        if (statusMap.getTime20State() == 1) {
            setTimeViewState(mLiveCont20, 0, View.GONE, mLiveImg20);
            setBtState(mLiveBt20, statusMap.getTime20State());
        } else if (index == 3) {
            mLiveBt20.setVisibility(View.GONE);
            mLiveProgressBar20.setVisibility(View.VISIBLE);
            mLiveProgressBar20.setProgress(elapsedCount);
            setTimeViewState(mLiveCont20, 1, View.VISIBLE, mLiveImg20);
        } else {
            if (statusMap.getTime20State() == 0) {
                mLiveProgressBar20.setVisibility(View.GONE);
                // With index 1 or 2, the 20-minute tier has not been reached yet.
                if (index < 4) {
                    setTimeViewState(mLiveCont20, 1, View.VISIBLE, mLiveImg20);
                    setBtState(mLiveBt20, 3);
                } else {
                    setTimeViewState(mLiveCont20, 0, View.VISIBLE, mLiveImg20);
                    setBtState(mLiveBt20, statusMap.getTime20State());
                    isUpdate = true;
                }
            }
        }

        if (statusMap.getTime30State() == 1) {
            setTimeViewState(mLiveCont30, 0, View.GONE, mLiveImg30);
            setBtState(mLiveBt30, statusMap.getTime30State());
        } else if (index == 4) {
            mLiveBt30.setVisibility(View.GONE);
            mLiveProgressBar30.setVisibility(View.VISIBLE);
            mLiveProgressBar30.setProgress(elapsedCount);
            setTimeViewState(mLiveCont30, 1, View.VISIBLE, mLiveImg30);
        } else {
            if (statusMap.getTime30State() == 0) {
                mLiveProgressBar30.setVisibility(View.GONE);
                // The 30-minute tier only becomes claimable at index 5, once 30 or more minutes
                // have passed.
                if (index < 5) {
                    setTimeViewState(mLiveCont30, 1, View.VISIBLE, mLiveImg30);
                    setBtState(mLiveBt30, 3);
                } else {
                    setTimeViewState(mLiveCont30, 0, View.VISIBLE, mLiveImg30);
                    setBtState(mLiveBt30, statusMap.getTime30State());
                    isUpdate = true;
                }

            }
        }

        // Notifies only when some tier turned claimable on this pass; setBtState has already set
        // isAvailableStatus by then.
        if (isUpdate) {
            DataChangeNotification.getInstance().notifyObserver(IssueKey.ISSUE_MOBILE_UPDATE_FREE_GIFT_BUTTON);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap on the background first closes an open help text, and only a second tap dismisses
        // the dialog.
        if (id == R.id.id_free_gift_touch_layout) {
            if (mHelpInfo.getVisibility() == View.VISIBLE) {
                mHelpInfo.setVisibility(View.GONE);
            } else {
                this.dismiss();
            }
        } else if (id == R.id.id_free_gift_help_bt) {
            mHelpInfo.setVisibility(View.VISIBLE);
        } else if (id == R.id.free_gift_login_bt) {
            requestReceiveLoginFreeGift();
        } else if (id == R.id.id_free_gift_live_bt1) {
            // Each timed button sends its tier's minutes (5, 10, 20 or 30) to the server.
            requestReceiveTimeFreeGift(5);
        } else if (id == R.id.id_free_gift_live_bt2) {
            requestReceiveTimeFreeGift(10);
        } else if (id == R.id.id_free_gift_live_bt3) {
            requestReceiveTimeFreeGift(20);
        } else if (id == R.id.id_free_gift_live_bt4) {
            requestReceiveTimeFreeGift(30);
        } else if (id == R.id.free_gift_speak_bt) {
            requestReceiveSpeakFreeGift();
        } else if (id == R.id.free_gift_follow_bt) {
            requestReceiveFollowFreeGift();
        } else if (id == R.id.id_free_gift_to_bag_layout) {
            // The flag must be set before dismiss() so the dismiss listener does not bring the
            // bottom button back while the bag dialog opens.
            isGotoBag = true;
            this.dismiss();
            ShowUiUtils.showMobileGiftDialogForGift(this.getContext(), freeGiftConfig.getGiftId());
        }
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        // Timer ticks redraw only the timed tiers. The other rows change only when a new info
        // result arrives.
        if (key == IssueKey.ISSUE_FREE_GIFT_TIMER) {
            updateFreeGiftTimeView();
        }
    }

    /**
     * Returns true when the user has no mobile number, meaning the claim must stop. In that case
     * it opens the verification dialog and records an analytics event. A failure while building or
     * sending the event is printed and does not change the result.
     */
    private boolean checkVerifyMobile() {
        if (StringUtils.isEmpty(UserUtils.getUserInfo().getData().getDetailInfo().getMobile())) {
            new VerifyMobileDialog(mContext).show();
            try {
                JSONObject property = new JSONObject();
                property.put("client_type", "Android");
                property.put("type", SensorsConfig.VerifyPhonenNumberType.DIALOG_SHOW.getLabel());
                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("verify_phone_trigger", property);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * All four claim methods follow one pattern: verification check, token check, request, and on
     * success updateState. That refreshed info result is what turns the button to already
     * received. A failed request, or a missing token, leaves the dialog unchanged.
     */
    private void requestReceiveLoginFreeGift() {
        if (!checkVerifyMobile()) {
            String accessToken = UserUtils.getAccessToken();
            if (!StringUtils.isEmpty(accessToken)) {
                LiveAPI.receiveLoginFreeGift(accessToken).enqueue(new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestFailure(BaseResult baseResult) {
                    }

                    @Override
                    public void onRequestSuccess(BaseResult baseResult) {
                        updateState();
                    }
                });
            }
        }
    }

    /**
     * The time argument carries the tier minutes chosen in onClick.
     */
    private void requestReceiveTimeFreeGift(int time) {
        if (!checkVerifyMobile()) {
            String accessToken = UserUtils.getAccessToken();
            if (!StringUtils.isEmpty(accessToken)) {
                LiveAPI.receiveViewFreeGift(accessToken, time).enqueue(new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestFailure(BaseResult baseResult) {
                    }

                    @Override
                    public void onRequestSuccess(BaseResult baseResult) {
                        updateState();
                    }
                });
            }
        }
    }

    /**
     * Claims the speaking reward, with no tier argument.
     */
    private void requestReceiveSpeakFreeGift() {
        if (!checkVerifyMobile()) {
            String accessToken = UserUtils.getAccessToken();
            if (!StringUtils.isEmpty(accessToken)) {
                LiveAPI.receiveSpeakFreeGift(accessToken).enqueue(new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestFailure(BaseResult baseResult) {
                    }

                    @Override
                    public void onRequestSuccess(BaseResult baseResult) {
                        updateState();
                    }
                });
            }
        }
    }

    /**
     * Claims the follow reward. On success the follow button is refreshed from the new status,
     * unless the result's follow-reward flag is false.
     */
    private void requestReceiveFollowFreeGift() {
        if (!checkVerifyMobile()) {
            String accessToken = UserUtils.getAccessToken();
            if (!StringUtils.isEmpty(accessToken)) {
                LiveAPI.receiveFollowFreeGift(accessToken).enqueue(new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestFailure(BaseResult baseResult) {
                    }

                    @Override
                    public void onRequestSuccess(BaseResult baseResult) {
                        updateState();
                    }
                });
            }
        }
    }
}
