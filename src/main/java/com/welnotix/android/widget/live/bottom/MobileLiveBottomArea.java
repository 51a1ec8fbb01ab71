/*
 * Custom RelativeLayout that forms the bottom bar of a mobile live room: chat input with
 * expression panel, barrage toggle and chat target, the gift, game, menu and IM buttons, the
 * public/private chat switch, and the star PK widget. It observes DataChangeNotification keys
 * between onAttachedToWindow and onDetachedFromWindow. switchInputMode, animateInputPanel and
 * updateBottomLayout swap a collapsed button row for an expanded input row. The static
 * expressionVisible flag and InputMethodUtils' soft-input flag decide which row shows, the
 * expression icon and the send button. Delayed guides, the mute countdown and PK refreshes all run
 * through uiHandler.
 */
package com.welnotix.android.widget.live.bottom;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.GameGridListActivity;
import com.welnotix.android.cloudapi.config.RoomStyleType;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.data.Audience;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.abatis.AppDataManager;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.SDKVersionUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.GameUtils;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.utils.MessageSendUtils;
import com.welnotix.android.utils.ShowUiUtils;
import com.welnotix.android.widget.common.IFontTextView;
import com.welnotix.android.widget.common.KeyboardVisibilityEvent;
import com.welnotix.android.widget.dialog.MessageDialog;
import com.welnotix.android.widget.dialog.VerifyMobileDialog;
import com.welnotix.android.widget.expression.ExpressionPanel;
import com.welnotix.android.widget.live.TargetSelectorPopWindow;
import com.welnotix.android.widget.live.game.star_pk.MobileStarPKView;
import com.welnotix.android.widget.live.gift.GiftListDialog;
import com.welnotix.android.widget.popwindow.BarrageMenu;
import com.welnotix.android.wxapi.dialog.ShareSelectDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.Timer;

import org.json.JSONObject;

/**
 * The view is its own click, touch and gesture listener, a DataChangeNotification observer, and
 * the target selector's select and dismiss callback. One instance therefore routes all input for
 * the bar, and its fields are shared by all these paths.
 */
public class MobileLiveBottomArea extends RelativeLayout implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener, OnDataChangeObserver, TargetSelectorPopWindow.OnTargetSelectListener, TargetSelectorPopWindow.OnWindowDismissListener {

    /**
     * onLayout reads rotation and screenOffset. Only 90 and 270 rotate and translate the bar, 0
     * and 180 reset it to 0°, and any other value sets a zero translation without calling
     * setRotation.
     */
    protected int rotation = 0;
    protected int screenOffset;
    /**
     * Message codes: 1 sets the input hint from obj and enables input and the expression button
     * only when arg1 is 1 (posted by ShutupCountdownTask). 7 re-requests PK info. 4 shows the chat
     * guide unless a message was sent and schedules 8 to hide it 3 s later. 6 shows the gift guide
     * unless a gift was sent and schedules 9 likewise. The no-argument Handler binds to the looper
     * of the thread that constructs this view.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                inputBox.setHint((String) msg.obj);
                if (msg.arg1 == 1) {
                    inputBox.setEnabled(true);
                    findViewById(R.id.id_expression).setClickable(true);
                } else {
                    inputBox.setEnabled(false);
                    findViewById(R.id.id_expression).setClickable(false);
                }
            } else if (msg.what == 7) {
                if (starPkView != null) {
                    starPkView.resetRetryCount();
                    starPkView.requestPkInfo();
                }
            } else if (msg.what == 4) {
                // messageSent is checked when code 4 arrives, not when it is queued. A message
                // sent during the two-minute delay therefore stops the guide from appearing.
                if (!messageSent) {
                    findViewById(R.id.id_chat_guide_view).setVisibility(View.VISIBLE);
                    sendEmptyMessageDelayed(8, 3000);
                }
            } else if (msg.what == 6) {
                if (!GiftListDialog.mHasSendGift) {
                    findViewById(R.id.id_gift_guide_view).setVisibility(View.VISIBLE);
                    sendEmptyMessageDelayed(9, 3000);
                }
            } else if (msg.what == 8) {
                findViewById(R.id.id_chat_guide_view).setVisibility(View.GONE);
            } else if (msg.what == 9) {
                findViewById(R.id.id_gift_guide_view).setVisibility(View.GONE);
            }
        }
    };
    private RelativeLayout inputBoxLayout;
    private View chatModeButton;
    private View privateChatArea;
    private CheckedTextView secretSpeakView;
    private MobileLiveListener liveListener;
    private boolean liveShowMode;
    private EditText inputBox;
    private View liveChatLayer;
    private ExpressionPanel expressionPanel;
    private LinearLayout footLayout;
    private LinearLayout.LayoutParams expressionLayoutParams;
    /**
     * This flag is static, so its value is shared by every instance and outlives detach.
     * switchInputMode(true), onConfigurationChanged, sendChatMessage and collapseExpressionPanel
     * are the places that clear it.
     */
    private static boolean expressionVisible;
    private OnTouchInputListener touchInputListener;
    private GestureDetector gestureDetector;
    private View cleanScreenButton;
    private TargetSelectorPopWindow targetSelector = null;
    private static boolean targetSelectorShown = false;
    private MessageDialog messageDialog;
    /**
     * Starts at 250 dp. It is the fallback when the keyboard_show_height preference is absent, and
     * the keyboard listener overwrites it with each newly measured open height.
     */
    private static int keyboardShowHeight = DisplayUtils.dpToPx(250);
    private static boolean pendingState = false;
    private static float chatAlpha = 1F;
    private int maxLengthLimit = 400;
    /**
     * Set in onConfigurationChanged. onDataChanged ignores INPUT_METHOD_OPENED for 450 ms after
     * it.
     */
    private long lastConfigChangeTime;
    private int pendingCounter = 0;
    /**
     * Limits login prompts from touches on the input box to one per 300 ms.
     */
    private long lastLoginPromptTime;
    private boolean privateChatMode;
    /**
     * Set by the SHUTUP_ROOM_MESSAGE handler when the current user is the muting user or an
     * operator. ShutupCountdownTask reads it on each tick, so setting it ends a running countdown
     * with the default hint restored.
     */
    boolean shutUp;
    private Runnable relayoutRunnable;
    private VerifyMobileDialog verifyMobileDialog;
    /**
     * Debounces the expression button: clicks within 200 ms of the last accepted one are ignored.
     */
    private long lastExpressionClickTime;

    private CheckBox barrageCheckBox;
    /**
     * MESSAGE means sendChatMessage sends plain chat, or COM_BARRAGE when barrageCheckBox is
     * checked. COM_BARRAGE and LOVE_GROUP_BARRAGE come only from the BarrageMenu. The
     * keyboard-open listener, the secret-speak toggle and a fresh check of the box all reset it to
     * MESSAGE.
     */
    private BarrageMenu.BarrageType barrageType = BarrageMenu.BarrageType.MESSAGE;
    private BarrageMenu barrageMenu;

    public boolean isPrivateChatMode() {
        return privateChatMode;
    }

    /**
     * Makes an entering chat view visible when its animation starts and hides a leaving one only
     * when its animation ends. Both views therefore stay on screen for the whole cross animation
     * in setChatMode.
     */
    private class ChatViewAnimationListener implements Animation.AnimationListener {

        private View chatView;
        private boolean entering;

        ChatViewAnimationListener(View chatView, boolean entering) {
            this.chatView = chatView;
            this.entering = entering;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (entering) {
                chatView.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (!entering) {
                chatView.setVisibility(GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Reset on every attach and set after a successful send. While true, the chat guide (codes 4
     * and 8) is not queued or shown.
     */
    private boolean messageSent = false;
    /**
     * Limits gift guide scheduling to once per attach, in addition to the persisted
     * per-environment count.
     */
    private boolean giftGuideShown = false;
    /**
     * True while the blinking private-message icon is shown. setChatMode stops the animation and
     * clears this flag.
     */
    private boolean newPrivateMessage = false;
    /**
     * Mirrors the secret-speak check box and LiveCommonData.setPrivateChat. setTargetAndHint
     * forces it false whenever the target is everyone or null.
     */
    private boolean secretSpeak;

    /**
     * An appearing group is made visible first so its slide-in is seen. A disappearing group is
     * set GONE by GroupVisibilityListener after the slide-out ends. A startTime of -1 equals
     * Animation.START_ON_FIRST_FRAME.
     */
    private static void animateGroup(MobileLiveBottomArea self, ViewGroup group, final boolean appear, int startTime) {
        if (appear) group.setVisibility(View.VISIBLE);
        Animation animation = appear ? AnimationUtils.loadAnimation(self.getContext(), R.anim.in_right_to_left) : AnimationUtils.loadAnimation(self.getContext(), R.anim.out_left_to_right);
        animation.setStartTime(startTime);
        animation.setAnimationListener(new GroupVisibilityListener(self, appear, group));
        group.startAnimation(animation);
    }

    public MobileLiveBottomArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Guide state is reset per attach. GiftListDialog.mHasSendGift is static, so this reset is
        // seen by every reader of that flag.
        messageSent = false;
        giftGuideShown = false;
        GiftListDialog.mHasSendGift = false;
        DataChangeNotification.getInstance().addObserver(IssueKey.INPUT_METHOD_OPENED, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.INPUT_METHOD_CLOSED, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_HIDE_BOTTOM_BUTTON, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHOW_BOTTOM_BUTTON, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_RED_PACKET_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_RED_PACKET_CLOSE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CHAT_TEXT_SIZE_CHANGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.PRIVATE_MESSAGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.PUBLIC_MESSAGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_GIFT_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.SHUTUP_ROOM_MESSAGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_RECEIVE_MSG, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_NOTIFY_MSG_UNREAD_COUNT, this);
        // Posting the unread-count key right after subscribing lets this view run its own unread
        // check at once. The IM badge is therefore refreshed on every attach.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.IM_NOTIFY_MSG_UNREAD_COUNT);
        DataChangeNotification.getInstance().addObserver(IssueKey.SWITCH_STAR_IN_LIVE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_PK_GAME_START_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_VIDEO_STREAM_PLAY_START, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STAR_PK_WIN_NOTIFY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.UPDATE_STYLE, this);

        // The first relayout is deferred 350 ms. onDetachedFromWindow removes the runnable so it
        // cannot run on a detached view.
        relayoutRunnable = new Runnable() {
            @Override
            public void run() {
                relayoutBottomViews();
            }
        };
        postDelayed(relayoutRunnable, 350);

        // The cast requires the view's context to be an Activity; any other context throws
        // ClassCastException during attach.
        KeyboardVisibilityEvent.addKeyboardVisibilityListener((Activity) getContext(), new KeyboardVisibilityEvent.KeyboardVisibilityEventListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean isOpen, int height) {
                // An open event stores its height when it differs from the stored one and also
                // updates the static default. A close event stores its height under
                // keyboard_hide_height when it differs.
                if (isOpen && Preferences.getIntPref("keyboard_show_height", keyboardShowHeight) != height) {
                    Preferences.edit().putInt("keyboard_show_height", height).apply();
                    MobileLiveBottomArea.keyboardShowHeight = height;
                } else if (!isOpen && Preferences.getIntPref("keyboard_hide_height", 0) != height) {
                    Preferences.edit().putInt("keyboard_hide_height", height).apply();
                }
                if (expressionPanel != null && expressionLayoutParams != null) {
                    // Panel height is stored open height minus stored closed height, so the
                    // expression panel matches the keyboard's extent. For example, 800 px open and
                    // 0 px closed give an 800 px panel.
                    expressionLayoutParams.height = Preferences.getIntPref("keyboard_show_height", keyboardShowHeight) - Preferences.getIntPref("keyboard_hide_height", 0);
                    expressionPanel.setLayoutParams(expressionLayoutParams);
                }
                if (isOpen) {
                    // Opening the keyboard drops any type chosen from the BarrageMenu back to
                    // MESSAGE. The check box state alone then decides between plain chat and
                    // COM_BARRAGE.
                    barrageType = BarrageMenu.BarrageType.MESSAGE;
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes this instance from every key, the pending relayout, and the delayed guide and PK
        // messages. Code 1 from a running countdown is not removed. liveListener is cleared, and
        // onDown and hideBottomArea call it without a null check, so setLiveShowMode must supply
        // it again before they run.
        DataChangeNotification.getInstance().removeObserver(this);
        removeCallbacks(relayoutRunnable);
        liveListener = null;
        uiHandler.removeMessages(7);
        uiHandler.removeMessages(4);
        uiHandler.removeMessages(6);
        uiHandler.removeMessages(8);
        uiHandler.removeMessages(9);
    }

    private final int initialState = 1;

    /**
     * Looks up the child views once after inflation, wires their listeners and sizes the
     * expression panel from the stored keyboard heights. Most other methods use these fields
     * without null checks, so they assume inflation has completed.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        gestureDetector = new GestureDetector(getContext(), this);
        inputBox = (EditText) findViewById(R.id.input_box);
        barrageCheckBox = (CheckBox) findViewById(R.id.barrage_btn);
        barrageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking moves the left compound drawable into the right slot, and unchecking
                // moves the right one back to the left, so the single icon flips sides with the
                // state. Both branches reset the text and set the hint for the new mode.
                if (isChecked) {
                    Drawable[] drawableArray = barrageCheckBox.getCompoundDrawables();
                    barrageCheckBox.setCompoundDrawables(null, null, drawableArray[0], null);
                    barrageCheckBox.setText(getResources().getString(R.string.barrage));
                    barrageCheckBox.setTextColor(getResources().getColor(R.color.white));
                    inputBox.setHint(R.string.mobile_barrage_hint_txt);
                    // With a love group, the BarrageMenu is built once and shown on every check.
                    // barrageType is set to MESSAGE before showing, so a dismiss without a pick is
                    // recognised in onDismiss and unchecks the box. Without a love group the box
                    // simply means COM_BARRAGE.
                    if (LiveCommonData.hasLoveGroup()) {
                        if (barrageMenu == null) {
                            barrageMenu = new BarrageMenu(buttonView.getContext());
                            barrageMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    // A dismiss that leaves MESSAGE unchecks the box. A
                                    // LOVE_GROUP_BARRAGE pick swaps in the love group hint. A
                                    // COM_BARRAGE pick keeps the barrage hint set on check.
                                    if (barrageType.equals(BarrageMenu.BarrageType.MESSAGE)) {
                                        barrageCheckBox.setChecked(false);
                                    } else if (barrageType.equals(BarrageMenu.BarrageType.LOVE_GROUP_BARRAGE)) {
                                        inputBox.setHint(R.string.mobile_love_group_barrage_hint_txt);
                                    }
                                }
                            });
                            // The chosen type is stored before dismiss(), so onDismiss sees it and
                            // keeps the box checked. The box is already checked while the menu is
                            // open, so setChecked(true) fires no second onCheckedChanged and does
                            // not reopen the menu.
                            barrageMenu.setListener(new BarrageMenu.OnSelectBarrageListener() {
                                @Override
                                public void onBarrageSelected(BarrageMenu.BarrageType type) {
                                    if (type.equals(BarrageMenu.BarrageType.COM_BARRAGE)) {
                                        barrageType = type;
                                    } else if (type.equals(BarrageMenu.BarrageType.LOVE_GROUP_BARRAGE)) {
                                        barrageType = type;
                                    }
                                    if (barrageMenu.isShowing()) {
                                        barrageMenu.dismiss();
                                    }
                                    barrageCheckBox.setChecked(true);
                                }
                            });
                        }
                        barrageType = BarrageMenu.BarrageType.MESSAGE;
                        barrageMenu.showAtAnchor(buttonView);
                    } else {
                        barrageType = BarrageMenu.BarrageType.MESSAGE;
                    }
                } else {
                    Drawable[] drawableArray = barrageCheckBox.getCompoundDrawables();
                    barrageCheckBox.setCompoundDrawables(drawableArray[2], null, null, null);
                    barrageCheckBox.setText(getResources().getString(R.string.barrage));
                    barrageCheckBox.setTextColor(getResources().getColor(R.color.color_txt_light_gray));
                    inputBox.setHint(R.string.mobile_default_hint_txt);
                }
            }
        });
        barrageCheckBox.setChecked(false);
        inputBox.setSelected(true);
        chatModeButton = findViewById(R.id.chat_mode_button);
        chatModeButton.setOnClickListener(this);
        privateChatArea = findViewById(R.id.private_chat_area);
        privateChatArea.setVisibility(GONE);
        secretSpeakView = (CheckedTextView) findViewById(R.id.id_secret_speak);
        secretSpeakView.setChecked(this.secretSpeak);
        // Works only for logged-in users. Turning on requires a specific target (id not 0).
        // Outside live show mode it also requires talk permission, and a refusal reverts
        // everything. Secret speak and barrage exclude each other: turning on unchecks and
        // disables the barrage box, and turning off re-enables it.
        secretSpeakView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserUtils.isLoggedIn()) {
                    MobileLiveBottomArea.this.secretSpeakView.toggle();
                    // toggle() has already run, so isChecked is the new state. The test passes
                    // when a specific target is set, or when the toggle just turned off, since
                    // turning off needs no target.
                    if ((LiveCommonData.getCurrentTo() != null
                            && LiveCommonData.getCurrentTo().getId() != 0)
                            || !MobileLiveBottomArea.this.secretSpeakView.isChecked()) {
                        if (MobileLiveBottomArea.this.secretSpeakView.isChecked() && !LiveCommonData.isLiveShowMode() &&
                                !AudienceUtils.checkTalkPermission(true, getContext())) {
                            MobileLiveBottomArea.this.secretSpeakView.setChecked(false);
                            MobileLiveBottomArea.this.secretSpeak = false;
                            LiveCommonData.setPrivateChat(false);
                            refreshTargetInfo();
                            barrageCheckBox.setChecked(false);
                            barrageCheckBox.setEnabled(false);
                            barrageType = BarrageMenu.BarrageType.MESSAGE;
                        } else {
                            if (MobileLiveBottomArea.this.secretSpeakView.isChecked()) {
                                barrageCheckBox.setChecked(false);
                                barrageCheckBox.setEnabled(false);
                                barrageType = BarrageMenu.BarrageType.MESSAGE;
                            } else {
                                barrageCheckBox.setEnabled(true);
                            }
                            MobileLiveBottomArea.this.secretSpeak = MobileLiveBottomArea.this.secretSpeakView.isChecked();
                            LiveCommonData.setPrivateChat(MobileLiveBottomArea.this.secretSpeak);
                            refreshTargetInfo();
                        }
                    } else {
                        // Reached when turning on with no target or the everyone target (id 0).
                        // The just-checked view is reset, and the private flag and barrage state
                        // are cleared.
                        PromptUtils.showToast(R.string.can_not_talk_to_all_privately);
                        MobileLiveBottomArea.this.secretSpeakView.setChecked(false);
                        MobileLiveBottomArea.this.secretSpeak = false;
                        LiveCommonData.setPrivateChat(false);
                        refreshTargetInfo();
                        barrageCheckBox.setEnabled(false);
                        barrageCheckBox.setChecked(false);
                        barrageType = BarrageMenu.BarrageType.MESSAGE;
                    }
                }
            }
        });
        expressionPanel = (ExpressionPanel) findViewById(R.id.id_expression_layout);
        expressionPanel.bindEditText(inputBox);
        expressionLayoutParams = (LinearLayout.LayoutParams) expressionPanel.getLayoutParams();
        footLayout = (LinearLayout) findViewById(R.id.ly_foot_func);
        inputBoxLayout = (RelativeLayout) findViewById(R.id.layout_input_box);
        liveChatLayer = findViewById(R.id.id_live_chat_layer);
        // Before any keyboard has been measured this is 250 dp minus 0. The keyboard listener
        // later resizes the panel the same way.
        expressionLayoutParams.height = Preferences.getIntPref("keyboard_show_height", keyboardShowHeight) -
                Preferences.getIntPref("keyboard_hide_height", 0);
        expressionPanel.setLayoutParams(expressionLayoutParams);
        // Pins the function row to the bottom and the input row directly above it;
        // relayoutBottomViews later replaces the input row's params with the same ABOVE rule.
        RelativeLayout.LayoutParams lp = (LayoutParams) footLayout.getLayoutParams();
        lp.addRule(ALIGN_PARENT_BOTTOM);
        footLayout.setLayoutParams(lp);
        lp = (LayoutParams) inputBoxLayout.getLayoutParams();
        lp.addRule(ABOVE, R.id.ly_foot_func);
        inputBoxLayout.setLayoutParams(lp);
        inputBox.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only the ACTION_DOWN of Enter sends, so its paired ACTION_UP does not send a
                // second time. Other keys return false and reach the EditText normally.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
                    sendChatMessage();
                    handled = true;
                }
                return handled;
            }
        });
        inputBox.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // For logged-in users the touch is announced, the text input type is restored and
                // the target row is hidden. Returning false lets the EditText handle the touch.
                // Logged-out touches switch to TYPE_NULL so no keyboard opens, and show the login
                // dialog at most once per 300 ms. Only the prompting touch is consumed.
                if (UserUtils.isLoggedIn()) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MOBILE_INPUT_EDIT_CLICK);
                    inputBox.setInputType(EditorInfo.TYPE_CLASS_TEXT);
                    findViewById(R.id.layout_target_and_tips).setVisibility(GONE);
                    findViewById(R.id.id_tips_info_divider).setVisibility(INVISIBLE);
                } else {
                    if (System.currentTimeMillis() - lastLoginPromptTime > 300) {
                        inputBox.setInputType(EditorInfo.TYPE_NULL);
                        LoginUtils.showLoginDialog(getContext());
                        lastLoginPromptTime = System.currentTimeMillis();
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });
        inputBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Overlong input is cut from the end of the text down to the level limit. With
                // limit 50, typing 5 chars at offset 48 of 48 chars gives length 53 and exceed =
                // 53 − 50 = 3, so the text is cut to 50. A 60-char paste at offset 0 gives
                // exceed 10. An insert at any offset trims by how far the whole text is over
                // the limit.
                if (UserUtils.isLoggedIn()) {
                    // The limit is read again from the user's level on every change, so a level
                    // change applies from the next keystroke.
                    int maxLength = LevelUtils.userLevelOf(UserUtils.getUserInfo().getData()).getSendLimit();
                    if (s.length() > maxLength) {
                        int exceed = s.length() - maxLength;
                        // s.length() > exceed holds exactly when maxLength is positive, so a zero
                        // or negative limit skips the trim.
                        if (exceed > 0 && s.length() > exceed) {
                            MessageSendUtils.showWordTooLong(getContext(), maxLength);
                            int end = s.length() - exceed;
                            // setText re-enters onTextChanged with text exactly at the limit,
                            // which then skips the trim and only refreshes the counter and send
                            // button.
                            inputBox.setText(s.subSequence(0, end));
                            inputBox.setSelection(end);
                        }
                    }
                    // The counter uses the length after any trim. Empty input clears the counter
                    // instead of showing the full limit.
                    final TextView remainingCountView = (TextView) findViewById(R.id.id_writ_count);
                    remainingCountView.setText(inputBox.getText().length() > 0 ? String.valueOf(maxLength - inputBox.getText().length()) : "");
                    updateSendButton();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        cleanScreenButton = findViewById(R.id.close_clean_screen_mode);
        cleanScreenButton.setOnClickListener(this);
        // Touches on gift_hammer are routed to the same gesture detector as the bar itself.
        findViewById(R.id.gift_hammer).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return MobileLiveBottomArea.this.onTouch(v, event);
            }

        });
        findViewById(R.id.input_button).setOnClickListener(this);
        findViewById(R.id.id_expression).setOnClickListener(this);
        findViewById(R.id.id_send_message_button).setOnClickListener(this);
        findViewById(R.id.id_target_name).setOnClickListener(this);
        findViewById(R.id.id_icon_arrow).setOnClickListener(this);
        findViewById(R.id.id_im_message_button).setOnClickListener(this);
        findViewById(R.id.id_game_center_button).setOnClickListener(this);
        findViewById(R.id.id_gift_button).setOnClickListener(this);
        findViewById(R.id.id_live_menu).setOnClickListener(this);
        // The bar feeds its own touches to the gesture detector. onDown decides whether the
        // gesture is claimed.
        setOnTouchListener(this);
        messageDialog = new MessageDialog(getContext());
        // The IM message dialog gets half the screen height, fixed at inflation time.
        int screenHeight = DisplayUtils.getScreenHeight();
        messageDialog.setLayoutHeight(screenHeight / 2);
        starPkButton = (RelativeLayout) findViewById(R.id.id_mobile_star_pk_button);
        starPkView = (MobileStarPKView) findViewById(R.id.id_mobile_star_pk_layout);
        starPkView.setChangeListener(starPkChangeListener);
        // Tapping the collapsed PK button runs the same path as the PK view's own expand request,
        // with visible set to true.
        starPkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                starPkChangeListener.onVisibilityChanged(true);
            }
        });
        // Read once here. Every later show of the game button uses this cached value, as does the
        // click handler.
        gameCenterEnabled = GameUtils.isGameEnabled();
        applyRoomStyle();
    }

    /**
     * Sends current chat message and clears input field.
     * Shows verification dialog if mobile not bound.
     */
    private void sendChatMessage() {
        String message = inputBox.getText().toString();
        // Logged out: only the login dialog appears. Logged in but required to bind a mobile: the
        // input UI collapses, and 500 ms later the verify dialog opens if the account still has no
        // mobile. Otherwise MessageSendUtils.canSend decides, and a refused message leaves the
        // input untouched.
        if (UserUtils.isLoggedIn()) {
            if (UserUtils.isMobileBound() || !AppUtils.isSendMessageBindMobileEnabled()) {
                if (MessageSendUtils.canSend(getContext(), message)) {
                    // With MESSAGE, a checked box sends COM_BARRAGE and an unchecked one sends
                    // MESSAGE. Menu-chosen types are sent as they are. A type outside these three
                    // sends nothing, but the input is still cleared below.
                    if (barrageType.equals(BarrageMenu.BarrageType.MESSAGE)) {
                        if (barrageCheckBox.isChecked()) {
                            MessageSendUtils.sendBarrage(getContext(), message, BarrageMenu.BarrageType.COM_BARRAGE);
                        } else {
                            MessageSendUtils.sendBarrage(getContext(), message, BarrageMenu.BarrageType.MESSAGE);
                        }
                    } else if (barrageType.equals(BarrageMenu.BarrageType.COM_BARRAGE) || barrageType.equals(BarrageMenu.BarrageType.LOVE_GROUP_BARRAGE)) {
                        MessageSendUtils.sendBarrage(getContext(), message, barrageType);
                    }
                    // Marks the room as chatted, which blocks the chat guide queued by
                    // ISSUE_VIDEO_STREAM_PLAY_START.
                    messageSent = true;
                    inputBox.setText("");
                    findViewById(R.id.layout_target_and_tips).setVisibility(GONE);
                    findViewById(R.id.id_tips_info_divider).setVisibility(INVISIBLE);
                    // Closing the panel and the keyboard returns the bar to the button row. In
                    // landscape, switchInputMode(false) also runs to restore the PK views and the
                    // layout.
                    if (expressionVisible) {
                        animateInputPanel(false);
                        expressionVisible = false;
                    }
                    InputMethodUtils.hideSoftInput(inputBox);
                    InputMethodUtils.setSoftInputEnabled(false);
                    if (isLandscape()) {
                        switchInputMode(false);
                    }
                    // The per-token registration timestamp is removed when it is under three days
                    // old: 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, which is within int range. A
                    // missing key reads as 0, so the difference is huge and nothing is removed.
                    String key = "first_regedit_time" + UserUtils.getAccessToken();
                    long time = Preferences.getLongPref(key, 0);
                    if (System.currentTimeMillis() - time < 3 * 24 * 60 * 60 * 1000) {
                        Preferences.edit().remove(key).apply();
                    }
                    SensorsConfig.pageName = SensorsConfig.PayChannelType.MOBILE_LIVE_CHAT.getLabel();
                }
            } else {
                findViewById(R.id.layout_target_and_tips).setVisibility(GONE);
                findViewById(R.id.id_tips_info_divider).setVisibility(INVISIBLE);
                if (expressionVisible) {
                    animateInputPanel(false);
                    expressionVisible = false;
                }
                InputMethodUtils.hideSoftInput(inputBox);
                InputMethodUtils.setSoftInputEnabled(false);
                if (isLandscape()) {
                    switchInputMode(false);
                }
                // Runs 500 ms after the keyboard is hidden and checks hasMobile again at that
                // point. touchInputListener is notified before the dialog is created, and the
                // dialog is kept for onPrefixCodeResult and onVerifyActivityResult.
                inputBox.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!UserUtils.hasMobile()) {
                            if (touchInputListener != null) {
                                touchInputListener.onInput();
                            }
                            verifyMobileDialog = new VerifyMobileDialog(getContext());
                            verifyMobileDialog.show();
                            try {
                                JSONObject data = new JSONObject();
                                data.put("client_type", "Android");
                                data.put("type", SensorsConfig.VerifyPhonenNumberType.DIALOG_SHOW.getLabel());
                                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("verify_phone_trigger", data);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 500);
            }
        } else {
            AppUtils.showLoginDialog(getContext());
        }
    }

    public final void setOnTouchInputListener(OnTouchInputListener l) {
        touchInputListener = l;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_send_message_button) {
            sendChatMessage();
        } else if (id == R.id.id_expression) {
            if (UserUtils.isLoggedIn()) {
                long now = System.currentTimeMillis();
                // In portrait with the panel closed, the flag is set first. If the keyboard is up
                // it is only hidden here, and the INPUT_METHOD_CLOSED handler then shows the panel
                // through switchInputMode(false). Otherwise animateInputPanel slides it in. With
                // the panel already open, or in landscape, the flag is cleared and the keyboard is
                // requested.
                if (now - lastExpressionClickTime > 200) {
                    lastExpressionClickTime = now;
                    if (!expressionVisible && !isLandscape()) {
                        expressionVisible = true;

                        if (InputMethodUtils.isSoftInputEnabled()) InputMethodUtils.hideSoftInput(inputBox);
                        else animateInputPanel(true);
                    } else {
                        expressionVisible = false;
                        InputMethodUtils.showSoftInput(inputBox);
                    }
                }
            } else {
                LoginUtils.showLoginDialog(getContext());
            }
        } else if (id == R.id.input_button) {
            // Unchecks the barrage box, which resets its icon and hint, and hides the chat guide
            // with code 8 before focusing the input. The analytics event is tracked for logged-out
            // users too.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.STAR_DISALLOW_FAVGUIDE_SHOW_NOTIFY);
            if (barrageCheckBox != null) {
                barrageCheckBox.setChecked(false);
            }
            uiHandler.sendEmptyMessage(8);
            if (UserUtils.isLoggedIn()) {
                inputBox.requestFocus();
                InputMethodUtils.showSoftInput(inputBox);
            } else {
                LoginUtils.showLoginDialog(getContext());
            }
            try {
                JSONObject data = new JSONObject();
                data.put("client_type", "Android");
                data.put("type", SensorsConfig.LiveMobileRoomType.SHOW_SPEAK_PANEL.getLabel());
                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("new_live_mobile_room", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.id_target_name || id == R.id.id_icon_arrow) {
            if (UserUtils.isLoggedIn()) {
                ((ImageView) findViewById(R.id.id_icon_arrow)).setImageResource(R.drawable.icon_arrow_down);
                // The selector popup is created lazily and reused until dismissTargetSelector
                // drops it. The arrow points down while it is open, and onDismissed points it back
                // up.
                if (targetSelector == null) {
                    targetSelector = new TargetSelectorPopWindow(getContext(), this, this, RoomType.STAR);
                }
                targetSelector.showAtAnchor(findViewById(R.id.id_show_target_line));
                targetSelectorShown = true;
            } else {
                LoginUtils.showLoginDialog(getContext());
            }
        } else if (id == R.id.close_clean_screen_mode) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE);
        } else if (id == R.id.chat_mode_button) {
            // The button is disabled only for the synchronous setChatMode call. Animations started
            // there keep running after it is re-enabled.
            v.setEnabled(false);
            setChatMode(!privateChatMode, false);
            v.setEnabled(true);
        } else if (id == R.id.id_im_message_button) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.STAR_DISALLOW_FAVGUIDE_SHOW_NOTIFY);
            if (UserUtils.isLoggedIn()) {
                // The dismiss listener is set on every open. It re-allows the favourite guide that
                // was suppressed by the notify above.
                messageDialog.show();
                messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.STAR_ALLOW_FAVGUIDE_SHOW_NOTIFY);
                    }
                });
            } else {
                LoginUtils.showLoginDialog(getContext());
            }
        } else if (id == R.id.id_game_center_button) {
            if (UserUtils.isLoggedIn()) {
                // With the game center disabled, a logged-in tap does nothing and is not tracked.
                if (gameCenterEnabled) {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("client_type", "Android");
                        data.put("type", SensorsConfig.LiveMobileRoomType.MORE_GAME.getLabel());
                        SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_mobile_room", data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getContext().startActivity(new Intent(getContext(), GameGridListActivity.class));
                }
            } else {
                LoginUtils.showLoginDialog(getContext());
            }
        } else if (id == R.id.id_gift_button) {
            // Hides the gift guide with code 9 first. The keyboard is hidden whether or not the
            // user is logged in, and the analytics event is always tracked.
            uiHandler.sendEmptyMessage(9);
            if (InputMethodUtils.isSoftInputEnabled()) {
                InputMethodUtils.hideSoftInput(this);
            }
            if (UserUtils.isLoggedIn()) {
                ShowUiUtils.showMobileGiftDialog(getContext(), null);
            } else {
                LoginUtils.showLoginDialog(getContext());
            }
            try {
                JSONObject data = new JSONObject();
                data.put("client_type", "Android");
                data.put("type", SensorsConfig.LiveMobileRoomType.GIFT.getLabel());
                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_mobile_room", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.id_live_menu) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_SHOW_MORE_VIEW);
        }
    }

    /**
     * silent skips the animations and analytics and switches visibility directly. Any switch
     * clears the blinking new-private-message icon. Entering private mode cross-animates the
     * public view out and the private view in. Leaving it animates the private view out while the
     * public view is shown at once. The label is set to chat_public in private mode and
     * chat_private otherwise.
     */
    public final void setChatMode(boolean privateChat, boolean silent) {
        View publicChatId = findViewById(R.id.id_live_chat_view);
        View privateChatId = findViewById(R.id.id_live_private_chat_layout);
        IFontTextView textView = (IFontTextView) findViewById(R.id.id_chat_mode_font_text);
        if (newPrivateMessage) {
            ImageView privateChatMessage = (ImageView) findViewById(R.id.id_new_private_chat_message);
            Drawable drawable = privateChatMessage.getDrawable();
            if (drawable != null) {
                // The cast assumes the AnimationDrawable installed by showPrivateChatNotice. The
                // animation is stopped and the drawable removed before the icon is hidden.
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                animationDrawable.stop();
                privateChatMessage.setImageDrawable(null);
            }
            privateChatMessage.setVisibility(GONE);
            newPrivateMessage = false;
        }
        if (privateChat) {
            if (!silent) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.chat_view_exit);
                animation.setAnimationListener(new ChatViewAnimationListener(publicChatId, false));
                publicChatId.startAnimation(animation);
                animation = AnimationUtils.loadAnimation(getContext(), R.anim.private_chat_view_enter);
                animation.setAnimationListener(new ChatViewAnimationListener(privateChatId, true));
                privateChatId.startAnimation(animation);
                try {
                    JSONObject data = new JSONObject();
                    data.put("client_type", "Android");
                    data.put("type", SensorsConfig.LiveMobileRoomType.SHOW_PRIVATE.getLabel());
                    SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("new_live_mobile_room", data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                publicChatId.setVisibility(GONE);
                privateChatId.setVisibility(VISIBLE);
            }
            textView.setText(getResources().getText(R.string.chat_public));
        } else {
            if (!silent) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.private_chat_view_exit);
                animation.setAnimationListener(new ChatViewAnimationListener(privateChatId, false));
                privateChatId.startAnimation(animation);
            } else {
                privateChatId.setVisibility(GONE);
            }
            publicChatId.setVisibility(VISIBLE);
            textView.setText(getResources().getText(R.string.chat_private));
        }
        // The mode is stored only after the views are switched, so onClick always toggles from the
        // previous value.
        privateChatMode = privateChat;
    }

    /**
     * Returns to public chat without animation, and only when private mode is active.
     */
    public final void resetChatMode() {
        if (privateChatMode) {
            setChatMode(false, true);
        }
    }

    /**
     * When true, onMeasure passes the incoming height spec as the width spec and uses the screen
     * width, EXACTLY, as the height spec.
     */
    private boolean fullWidthMeasure;
    private boolean gameCenterEnabled = true;

    public static boolean isExpressionVisible() {
        return expressionVisible;
    }

    /**
     * Animates the whole bar, not just the panel, for 200 ms using the panel's current height.
     * Only at the end is the panel's visibility flipped, relative to the value captured before the
     * animation, and the rows are switched through updateBottomLayout(show). Showing first resets
     * the bottom views' alpha.
     */
    private void animateInputPanel(final boolean show) {
        final int previousVisibility = expressionPanel.getVisibility();
        inputBox.requestFocus();
        inputBox.requestFocusFromTouch();
        Animation animation;
        if (show) {
            resetBottomViewsAlpha();
            animation = com.welnotix.android.framework.utils.AnimationUtils.createSingleAxisTranslateAnimation(0F, expressionPanel.getHeight(), 0F, 200L, false);
        } else {
            animation = com.welnotix.android.framework.utils.AnimationUtils.createSingleAxisTranslateAnimation(0F, 0F, expressionPanel.getHeight(), 200L, false);
        }
        startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearAnimation();
                // When the panel opens while the soft-input flag is still set, the target row and
                // divider are hidden as well.
                if (previousVisibility == GONE && InputMethodUtils.isSoftInputEnabled()) {
                    findViewById(R.id.id_tips_info_divider).setVisibility(View.GONE);
                    findViewById(R.id.layout_target_and_tips).setVisibility(View.GONE);
                }
                expressionPanel.setVisibility(previousVisibility == GONE ? VISIBLE : GONE);
                updateBottomLayout(show);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * The LiveCommonData input flag is updated first. expanded=true means keyboard open: the panel
     * is dropped, the input row shown and the PK view and button hidden. expanded=false restores
     * the PK view in display mode 1, or its button otherwise. It then either collapses to the
     * button row or, if the panel was requested, shows the panel with the input row.
     */
    public final void switchInputMode(boolean expanded) {
        LiveCommonData.setInputShowing(expanded);
        if (expanded) {
            expressionVisible = false;
            expressionPanel.setVisibility(GONE);
            resetBottomViewsAlpha();
            updateBottomLayout(true);
            if (starPkView.isShowing()) {
                if (starPkButton.getVisibility() == VISIBLE) {
                    starPkButton.setVisibility(GONE);
                }
                if (starPkView.getVisibility() == VISIBLE) {
                    starPkView.setVisibility(GONE);
                }
            }
        } else {
            if (starPkView.isShowing()) {
                if (starPkView.getDisplayMode() == 1) {
                    starPkView.setVisibility(VISIBLE);
                } else {
                    starPkButton.setVisibility(VISIBLE);
                }
            }
            if (!expressionVisible) {
                updateBottomLayout(false);
            } else {
                findViewById(R.id.id_tips_info_divider).setVisibility(View.GONE);
                findViewById(R.id.layout_target_and_tips).setVisibility(View.GONE);
                expressionPanel.setVisibility(VISIBLE);
                if (starPkView.isShowing()) {
                    if (starPkButton.getVisibility() == VISIBLE) {
                        starPkButton.setVisibility(GONE);
                    }
                    if (starPkView.getVisibility() == VISIBLE) {
                        starPkView.setVisibility(GONE);
                    }
                }
                updateBottomLayout(true);
            }
            targetSelectorShown = false;
        }
    }

    /**
     * Returns true only when it started a collapse, so a caller can tell whether anything was
     * closed.
     */
    public final boolean collapseExpressionPanel() {
        boolean collapsed = false;
        if (expressionVisible) {
            expressionVisible = false;
            animateInputPanel(false);
            collapsed = true;
        }
        return collapsed;
    }

    /**
     * Dropping the reference makes the next check of the barrage box build a fresh menu with new
     * listeners.
     */
    public final void dismissBarrageMenu() {
        if (barrageMenu != null) {
            barrageMenu.dismiss();
            barrageMenu = null;
        }
    }

    /**
     * Dropping the reference makes the next target click build a fresh selector.
     */
    public final void dismissTargetSelector() {
        if (targetSelector != null) {
            targetSelector.dismiss();
            targetSelector = null;
        }
    }

    /**
     * show=true shows the input row. Most buttons become INVISIBLE and keep their layout space,
     * while the game button becomes GONE. In portrait the target and secret-speak area appear.
     * show=false restores the button row, following liveShowMode and gameCenterEnabled. Both paths
     * refresh the send button and resize the chat layer.
     */
    private void updateBottomLayout(boolean show) {
        targetSelectorShown = false;
        if (show) {
            inputBoxLayout.setVisibility(VISIBLE);
            chatModeButton.setVisibility(GONE);
            findViewById(R.id.id_gift_button).setVisibility(INVISIBLE);
            findViewById(R.id.id_live_menu).setVisibility(INVISIBLE);
            findViewById(R.id.id_game_center_button).setVisibility(View.GONE);
            findViewById(R.id.input_button).setVisibility(INVISIBLE);
            findViewById(R.id.id_im_message_button).setVisibility(INVISIBLE);
            if (!isLandscape()) {
                // Re-applies the current LiveCommonData target so the hint, name and avatar are
                // current whenever the input row opens.
                setTargetAndHint(LiveCommonData.getCurrentTo(), secretSpeak);
                privateChatArea.setVisibility(VISIBLE);
            }
            if (liveShowMode) {
                findViewById(R.id.live_show_layout).setVisibility(INVISIBLE);
            }
        } else {
            findViewById(R.id.layout_target_and_tips).setVisibility(GONE);
            findViewById(R.id.id_tips_info_divider).setVisibility(INVISIBLE);
            findViewById(R.id.input_button).setVisibility(VISIBLE);
            chatModeButton.setVisibility(VISIBLE);
            if (liveShowMode) {
                findViewById(R.id.live_show_layout).setVisibility(VISIBLE);
            } else {
                findViewById(R.id.id_gift_button).setVisibility(VISIBLE);
                findViewById(R.id.id_live_menu).setVisibility(VISIBLE);
                findViewById(R.id.id_game_center_button).setVisibility((gameCenterEnabled) ? View.VISIBLE : View.GONE);
            }
            findViewById(R.id.id_im_message_button).setVisibility(VISIBLE);
            inputBoxLayout.setVisibility(INVISIBLE);
            privateChatArea.setVisibility(GONE);
        }
        updateSendButton();
        updateLiveChatHeight(show);
    }

    /**
     * Only in public mode. The animation is started after setImageResource, so getDrawable returns
     * the new AnimationDrawable that setChatMode later stops.
     */
    public final void showPrivateChatNotice() {
        if (!privateChatMode) {
            newPrivateMessage = true;
            ImageView newMessage = (ImageView) findViewById(R.id.id_new_private_chat_message);
            newMessage.setVisibility(VISIBLE);
            newMessage.setImageResource(R.drawable.xml_new_private_message_tip);
            ((AnimationDrawable) newMessage.getDrawable()).start();
        }
    }

    /**
     * With the keyboard or the panel open, the send button is always visible but enabled only for
     * non-empty text. The expression icon shows the expression glyph while typing and the keyboard
     * glyph while the panel is open. The method then broadcasts CUSTOM_INPUT_METHOD_OPENED or
     * CLOSED, so every text change re-sends the key.
     */
    private void updateSendButton() {
        if (InputMethodUtils.isSoftInputEnabled() || expressionVisible) {
            int length = inputBox.getText().length();
            if (length > 0) {
                findViewById(R.id.id_send_message_button).setVisibility(VISIBLE);
                findViewById(R.id.id_send_message_button).setBackgroundResource(R.drawable.shape_round_send_usable_bg);
                findViewById(R.id.id_send_message_button).setEnabled(true);
            } else {
                findViewById(R.id.id_send_message_button).setVisibility(VISIBLE);
                findViewById(R.id.id_send_message_button).setBackgroundResource(R.drawable.shape_round_send_default_bg);
                findViewById(R.id.id_send_message_button).setEnabled(false);
            }
            if (InputMethodUtils.isSoftInputEnabled()) {
                ((ImageView) findViewById(R.id.id_expression)).setImageResource(R.drawable.ic_mobile_chatting_expression_g);
            } else if (expressionVisible) {
                ((ImageView) findViewById(R.id.id_expression)).setImageResource(R.drawable.ic_mobile_chatting_keyboard);
            }
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.CUSTOM_INPUT_METHOD_OPENED);
        } else {
            findViewById(R.id.id_send_message_button).setVisibility(GONE);
            ((ImageView) findViewById(R.id.id_expression)).setImageResource(R.drawable.ic_mobile_chatting_expression_w);
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.CUSTOM_INPUT_METHOD_CLOSED);
        }
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.INPUT_METHOD_OPENED.equals(key)) {
            // Keyboard-open events within 450 ms of a configuration change, or while the window
            // lacks focus, are ignored.
            if (System.currentTimeMillis() - lastConfigChangeTime > 450 && hasWindowFocus()) {
                switchInputMode(true);
            }
        } else if (IssueKey.INPUT_METHOD_CLOSED.equals(key)) {
            if (hasWindowFocus()) {
                switchInputMode(false);
                // If the panel was not requested, the button row is restored here too, following
                // liveShowMode and the cached game flag.
                if (!expressionVisible) {
                    findViewById(R.id.layout_target_and_tips).setVisibility(GONE);
                    findViewById(R.id.id_tips_info_divider).setVisibility(INVISIBLE);
                    findViewById(R.id.input_button).setVisibility(VISIBLE);
                    chatModeButton.setVisibility(VISIBLE);
                    if (!liveShowMode) {
                        findViewById(R.id.id_gift_button).setVisibility(VISIBLE);
                        findViewById(R.id.id_live_menu).setVisibility(VISIBLE);
                        findViewById(R.id.id_game_center_button).setVisibility((gameCenterEnabled) ? View.VISIBLE : View.GONE);
                    }
                    findViewById(R.id.id_im_message_button).setVisibility(VISIBLE);
                    inputBoxLayout.setVisibility(INVISIBLE);
                    privateChatArea.setVisibility(GONE);
                }
            }
        } else if (IssueKey.ISSUE_HIDE_BOTTOM_BUTTON.equals(key)) {
            // Hides the chat layer and every button. ISSUE_SHOW_BOTTOM_BUTTON restores them but
            // leaves the target row and divider hidden.
            findViewById(R.id.input_button).setVisibility(INVISIBLE);
            chatModeButton.setVisibility(INVISIBLE);
            liveChatLayer.setVisibility(INVISIBLE);
            findViewById(R.id.id_gift_button).setVisibility(INVISIBLE);
            findViewById(R.id.id_live_menu).setVisibility(INVISIBLE);
            if (liveShowMode) findViewById(R.id.live_show_layout).setVisibility(INVISIBLE);
            findViewById(R.id.id_game_center_button).setVisibility(View.GONE);
            findViewById(R.id.id_im_message_button).setVisibility(INVISIBLE);
            findViewById(R.id.layout_target_and_tips).setVisibility(GONE);
            findViewById(R.id.id_tips_info_divider).setVisibility(INVISIBLE);
        } else if (IssueKey.ISSUE_SHOW_BOTTOM_BUTTON.equals(key)) {
            liveChatLayer.setVisibility(VISIBLE);
            findViewById(R.id.input_button).setVisibility(VISIBLE);
            chatModeButton.setVisibility(VISIBLE);
            if (liveShowMode) {
                findViewById(R.id.live_show_layout).setVisibility(VISIBLE);
            } else {
                findViewById(R.id.id_gift_button).setVisibility(VISIBLE);
                findViewById(R.id.id_live_menu).setVisibility(VISIBLE);
                findViewById(R.id.id_game_center_button).setVisibility((gameCenterEnabled) ? View.VISIBLE : View.GONE);
            }
            findViewById(R.id.id_im_message_button).setVisibility(VISIBLE);
        } else if (IssueKey.ISSUE_RED_PACKET_NOTIFY.equals(key)) {
            if (InputMethodUtils.isSoftInputEnabled()) {
                InputMethodUtils.hideSoftInput(inputBox);
            }
        } else if (IssueKey.ISSUE_CHAT_TEXT_SIZE_CHANGE.equals(key)) {
            // nothing to update for this key
        } else if (IssueKey.PUBLIC_MESSAGE.equals(key) || IssueKey.PRIVATE_MESSAGE.equals(key)) {
            // value must be a ChatUserInfo, and the key alone picks private or public. The check
            // box is set, setTargetAndHint stores the target and private flag, and 250 ms later
            // the input takes focus and the keyboard is requested.
            ChatUserInfo target = (ChatUserInfo) value;
            boolean privateChat = IssueKey.PRIVATE_MESSAGE.equals(key);
            ((CheckedTextView) findViewById(R.id.id_secret_speak)).setChecked(privateChat);
            setTargetAndHint(AudienceUtils.createChatTo(target, LiveCommonData.getAudienceList()), privateChat);
            inputBox.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputBox.requestFocus();
                    inputBox.requestFocusFromTouch();
                    InputMethodUtils.showSoftInput(inputBox);
                }
            }, 250);
        } else if (IssueKey.SHUTUP_ROOM_MESSAGE.equals(key)) {
            // Input is re-enabled first. ttl and the muting user's id come from either payload
            // type, and any other value leaves both 0. The muting user and operators are exempt:
            // shutUp is set and no countdown starts. For everyone else, a ttl of 0 makes the first
            // tick restore the default hint at once.
            inputBox.setEnabled(true);
            int ttl = 0;
            long starId = 0;
            shutUp = false;
            if (value instanceof com.welnotix.android.cloudapi.data.Message.ShutupRoom) {
                ttl = ((com.welnotix.android.cloudapi.data.Message.ShutupRoom) value).getData().getTtl();
                starId = ((com.welnotix.android.cloudapi.data.Message.ShutupRoom) value).getData().getFrom().getId();
            } else if (value instanceof RoomStarResult.ShutUp) {
                ttl = (int) ((RoomStarResult.ShutUp) value).getTTL();
                starId = ((RoomStarResult.ShutUp) value).getUserInfo().getId();
            }
            if (UserUtils.isLoggedIn()) {
                UserInfo userInfo = UserUtils.getUserInfo().getData();
                if (UserUtils.getUserId() == starId) {
                    shutUp = true;
                    return;
                } else if (UserRole.OPERATER == userInfo.getPrivType()) {
                    shutUp = true;
                    return;
                }
            }
            // Each mute message starts its own Timer with a one-second period. The task cancels
            // that timer when it finishes.
            Timer timer = new Timer();
            timer.schedule(new ShutupCountdownTask(this, ttl, timer), 0, 1000);
        } else if (IssueKey.IM_NOTIFY_MSG_UNREAD_COUNT.equals(key)) {
            // If stored unread chat exists for the user, the IM badge is shown and animated.
            // Otherwise a badge that is showing has its animation stopped and is hidden.
            // newImMessage records whether it is showing.
            if (AppDataManager.getInstance(getContext()).hasUnreadChatMessage(UserUtils.getUserId())) {
                newImMessage = true;
                ImageView newMessage = (ImageView) findViewById(R.id.id_new_im_message);
                newMessage.setVisibility(VISIBLE);
                newMessage.setImageResource(R.drawable.xml_new_private_message_tip);
                ((AnimationDrawable) newMessage.getDrawable()).start();
            } else {
                if (newImMessage) {
                    ImageView privateChatMessage = (ImageView) findViewById(R.id.id_new_im_message);
                    Drawable drawable = privateChatMessage.getDrawable();
                    if (drawable != null) {
                        AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                        animationDrawable.stop();
                        privateChatMessage.setImageDrawable(null);
                    }
                    privateChatMessage.setVisibility(GONE);
                    newImMessage = false;
                }
            }
        } else if (IssueKey.IM_RECEIVE_MSG.equals(key) || IssueKey.IM_FRIEND_ACCEPT_MSG.equals(key)) {
            // Passes the key to the message dialog created in onFinishInflate.
            if (this.messageDialog != null) {
                this.messageDialog.refreshOnIssue(key);
            }
        } else if (IssueKey.SWITCH_STAR_IN_LIVE.equals(key) || IssueKey.ISSUE_STAR_PK_GAME_START_NOTIFY.equals(key)) {
            if (starPkView != null) {
                starPkView.resetRetryCount();
                starPkView.requestPkInfo();
            }
        } else if (IssueKey.ISSUE_VIDEO_STREAM_PLAY_START.equals(key)) {
            // Any queued PK refresh is replaced by one 1.5 s later. For viewers other than the
            // star, the chat guide is queued for 2 minutes once per environment, and its
            // preference is cleared when queued, not when shown.
            uiHandler.removeMessages(7);
            uiHandler.sendEmptyMessageDelayed(7, 1500);
            if (UserUtils.getUserId() != LiveCommonData.getStarId()) {
                boolean showLiveGuide = Preferences.getBooleanPref("show_live_page_chat_guide" + EnvironmentUtils.Config.getEnvironment(), true);
                if (showLiveGuide && !messageSent) {
                    uiHandler.sendEmptyMessageDelayed(4, 120000);
                    Preferences.edit().putBoolean("show_live_page_chat_guide" + EnvironmentUtils.Config.getEnvironment(), false).apply();
                }
                // The gift guide is queued for 5 minutes at most twice per environment and once
                // per attach. For example, a count of 0 queues it and stores 1, and a count of 1
                // queues it and stores 2. From then on, 2 fails the < 2 test.
                int giftGuideCount = Preferences.getIntPref("show_live_page_gift_guide_count" + EnvironmentUtils.Config.getEnvironment(), 0);
                if (giftGuideCount < 2 && !giftGuideShown && !GiftListDialog.mHasSendGift) {
                    uiHandler.sendEmptyMessageDelayed(6, 300000);
                    giftGuideShown = true;
                    Preferences.edit().putInt("show_live_page_gift_guide_count" + EnvironmentUtils.Config.getEnvironment(), giftGuideCount + 1).apply();
                }
            }
        } else if (IssueKey.ISSUE_STAR_PK_WIN_NOTIFY.equals(key)) {
            starPkView.setVisibility(View.GONE);
            starPkButton.setVisibility(View.GONE);
            starPkView.setVisibility(View.GONE);
        } else if (IssueKey.UPDATE_STYLE.equals(key)) {
            // Re-colours the buttons for the current room style.
            applyRoomStyle();
        }
    }

    /**
     * Returns 0 before inflation has set liveChatLayer; getLiveChatBottom follows the same rule.
     */
    public final int getLiveChatTop() {
        return liveChatLayer != null ? liveChatLayer.getTop() : 0;
    }

    public final int getLiveChatBottom() {
        return liveChatLayer != null ? liveChatLayer.getBottom() : 0;
    }

    /**
     * Expanded: three 24 dp rows, which is 216 px at density 3. Collapsed: screen height minus
     * 0.75 × screen width minus 82 + 46 + 32 = 160 dp. At 1080×1920 px and density 3 that is 1920
     * − (810 + 480) = 630 px.
     */
    private void updateLiveChatHeight(boolean expanded) {
        int maxHeight = expanded ? DisplayUtils.dpToPx(24) * 3 :
                DisplayUtils.getScreenHeight() - ((int) (DisplayUtils.getScreenWidth() * 0.75F) + DisplayUtils.dpToPx(82) + DisplayUtils.dpToPx(46) + DisplayUtils.dpToPx(32));
        ViewGroup.LayoutParams lp = liveChatLayer.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = maxHeight;
        liveChatLayer.setLayoutParams(lp);
        liveChatLayer.requestLayout();
    }

    /**
     * Show mode hides the gift, menu and game buttons, shows live_show_layout, and gives the input
     * button a left margin of 16 + 38 + 10 = 64 dp and an 8 dp bottom margin. The flag and
     * listener are stored last. Later restores of the button row read liveShowMode to choose which
     * buttons return.
     */
    public final void setLiveShowMode(boolean liveShowMode, MobileLiveListener liveListener) {
        if (liveShowMode) {
            findViewById(R.id.id_gift_button).setVisibility(GONE);
            findViewById(R.id.id_live_menu).setVisibility(GONE);
            findViewById(R.id.id_game_center_button).setVisibility(View.GONE);
            findViewById(R.id.live_show_layout).setVisibility(VISIBLE);
            findViewById(R.id.id_live_menu).setVisibility(GONE);
            View inputButton = findViewById(R.id.input_button);
            RelativeLayout.LayoutParams params = (LayoutParams) inputButton.getLayoutParams();
            params.setMargins(DisplayUtils.dpToPx(16) + DisplayUtils.dpToPx(38) + DisplayUtils.dpToPx(10), 0, 0, DisplayUtils.dpToPx(8));
            inputButton.setLayoutParams(params);
            inputButton.setVisibility(View.VISIBLE);
            chatModeButton.setVisibility(View.VISIBLE);
            findViewById(R.id.id_im_message_button).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.id_gift_button).setVisibility(VISIBLE);
            findViewById(R.id.id_live_menu).setVisibility(VISIBLE);
            findViewById(R.id.id_game_center_button).setVisibility((gameCenterEnabled) ? View.VISIBLE : View.GONE);
            findViewById(R.id.id_im_message_button).setVisibility(View.VISIBLE);
            findViewById(R.id.live_show_layout).setVisibility(GONE);
        }
        this.liveShowMode = liveShowMode;
        this.liveListener = liveListener;
    }

    /**
     * Called by the target selector when it closes; the arrow points back up.
     */
    @Override
    public final void onDismissed() {
        targetSelectorShown = false;
        ((ImageView) findViewById(R.id.id_icon_arrow)).setImageResource(R.drawable.icon_arrow_up);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Returning true lets the gesture detector claim the touch sequence. During the listener's
     * video phone state it returns false and the touch passes through. liveListener must be set.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return !liveListener.getVideoPhoneState();
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Restores full opacity on every bottom view; View.setAlpha needs API 11. chatAlpha is reset
     * only while typing in portrait or with the panel open. The title is restored unless the
     * keyboard and the panel are both open. Outside show mode the target row is hidden.
     */
    private void resetBottomViewsAlpha() {
        if (Build.VERSION.SDK_INT >= 11) {
            if ((InputMethodUtils.isSoftInputEnabled() && !isLandscape()) || expressionVisible) {
                chatAlpha = 1F;
            }
            findViewById(R.id.gift_hammer).setAlpha(1.0F);
            liveChatLayer.setAlpha(1.0F);
            findViewById(R.id.input_button).setAlpha(1.0F);
            chatModeButton.setAlpha(1.0F);
            findViewById(R.id.id_gift_button).setAlpha(1.0F);
            findViewById(R.id.id_live_menu).setAlpha(1.0F);
            findViewById(R.id.id_game_center_button).setAlpha(1.0F);
            findViewById(R.id.id_im_message_button).setAlpha(1.0F);
            if ((!InputMethodUtils.isSoftInputEnabled() || !expressionVisible) && liveListener != null) {
                liveListener.setTitleShowAlpha(View.VISIBLE, 1.0F);
            }
            if (!liveShowMode) {
                findViewById(R.id.layout_target_and_tips).setVisibility(GONE);
                findViewById(R.id.id_tips_info_divider).setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Hides the gift area and chat layer. The title is also hidden when input is open and
     * LiveCommonData's pending flag is clear, and that path calls liveListener without a null
     * check.
     */
    public final void hideBottomArea() {
        findViewById(R.id.gift_hammer).setVisibility(INVISIBLE);
        liveChatLayer.setVisibility(INVISIBLE);
        if (!LiveCommonData.isPendingFlag() && (InputMethodUtils.isSoftInputEnabled() || expressionVisible)) {
            liveListener.setTitleShowAlpha(INVISIBLE, 1.0F);
        }
        if (!liveShowMode) {
            findViewById(R.id.layout_target_and_tips).setVisibility(GONE);
            findViewById(R.id.id_tips_info_divider).setVisibility(INVISIBLE);
        }
    }

    public final boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Keeps the current secret-speak state for the new target; setTargetAndHint clears it if the
     * target is everyone.
     */
    @Override
    public final void onTargetSelected(To to) {
        setTargetAndHint(to, secretSpeak);
        targetSelectorShown = false;
        inputBox.requestFocus();
        inputBox.requestFocusFromTouch();
    }

    /**
     * On a configuration change, an open expression panel is closed without animation, the bar is
     * relaid out, the keyboard is hidden and the soft-input flag is cleared. The recorded time
     * makes keyboard-open events within 450 ms be ignored.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (SDKVersionUtils.hasHoneycomb()) {
            super.onConfigurationChanged(newConfig);
            if (expressionVisible) {
                expressionPanel.setVisibility(GONE);
                findViewById(R.id.id_send_message_button).setVisibility(GONE);
                inputBoxLayout.setVisibility(INVISIBLE);
                ((ImageView) findViewById(R.id.id_expression)).setImageResource(R.drawable.ic_mobile_chatting_expression_w);
                expressionVisible = false;
            }
            relayoutBottomViews();
            lastConfigChangeTime = System.currentTimeMillis();
            chatAlpha = 1F;
            InputMethodUtils.hideSoftInput(inputBox);
            InputMethodUtils.setSoftInputEnabled(false);
        }
    }

    /**
     * Resets the chat layer to its collapsed height. The input row becomes 48 dp, full width,
     * above the function row, with 12 dp left padding. gift_hammer goes above the chat layer with
     * a 48 dp bottom margin unless the listener reports full window. It broadcasts
     * CUSTOM_INPUT_METHOD_OPENED in full window and CLOSED otherwise, and dismisses any open share
     * dialog.
     */
    private void relayoutBottomViews() {
        updateLiveChatHeight(false);

        RelativeLayout.LayoutParams inputBoxLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(48));
        inputBoxLP.setMargins(0, 0, 0, 0);
        RelativeLayout.LayoutParams liveChatLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        liveChatLP.addRule(ABOVE, R.id.id_live_chat_layer);
        if (liveListener != null && liveListener.fullWindow(isLandscape())) {
            liveChatLP.setMargins(0, 0, 0, 0);
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.CUSTOM_INPUT_METHOD_OPENED);
        } else {
            liveChatLP.setMargins(0, 0, 0, DisplayUtils.dpToPx(48));
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.CUSTOM_INPUT_METHOD_CLOSED);
        }

        inputBoxLP.addRule(ABOVE, R.id.ly_foot_func);
        inputBoxLayout.setPadding(DisplayUtils.dpToPx(12), 0, 0, 0);
        inputBoxLayout.setLayoutParams(inputBoxLP);
        findViewById(R.id.gift_hammer).setLayoutParams(liveChatLP);

        if (ShareSelectDialog.getInstance() != null) {
            ShareSelectDialog.getInstance().dismiss();
        }
    }

    /**
     * Rotation 270 turns the bar 90° and rotation 90 turns it 270°. Both translate by the same
     * amount, negative in x and positive in y. With screenOffset 0 that amount is 127.5 dp.
     * Otherwise it is width / 3.365 + (screenOffset − 154): width 1080 and offset 200 give 320.95
     * + 46 = 366.95, cast to 366. Translation is set before super.onLayout.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (SDKVersionUtils.hasHoneycomb()) {
            float tx = 0, ty = 0;
            if (rotation == 0) {
                setRotation(0F);
            } else if (rotation == 270) {
                setRotation(90F);
                if (screenOffset != 0) {
                    tx = (int) (0 - (DisplayUtils.getScreenWidth() / 3.365F + (screenOffset - 154)));
                    ty = (int) (0 + (DisplayUtils.getScreenWidth() / 3.365F + (screenOffset - 154)));
                } else {
                    tx = (int) (0 - DisplayUtils.dpToPx(127.5F));
                    ty = (int) (0 + DisplayUtils.dpToPx(127.5F));
                }
            } else if (rotation == 180) {
                setRotation(0F);
            } else if (rotation == 90) {
                setRotation(270F);
                if (screenOffset != 0) {
                    tx = (int) (0 - (DisplayUtils.getScreenWidth() / 3.365F + (screenOffset - 154)));
                    ty = (int) (0 + (DisplayUtils.getScreenWidth() / 3.365F + (screenOffset - 154)));
                } else {
                    tx = (int) (0 - DisplayUtils.dpToPx(127.5F));
                    ty = (int) (0 + DisplayUtils.dpToPx(127.5F));
                }
            }
            setTranslationX(tx);
            setTranslationY(ty);
        }
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * The normal path passes both specs through unchanged.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fullWidthMeasure) {
            super.onMeasure(heightMeasureSpec, MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenWidth(), MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Logged out, only the default hint is set. A named target (id not 0 and non-empty nickname)
     * gets prefix + nickname + the private or public suffix, an avatar from To or the audience
     * list, and a visible secret-speak toggle. A zero id, empty nickname or null target means
     * everyone: secretSpeak is forced false and the toggle is hidden. The result is written to
     * LiveCommonData and the check box.
     */
    private void setTargetAndHint(To to, boolean secretSpeak) {
        if (UserUtils.isLoggedIn()) {
            this.secretSpeak = secretSpeak;
            if (to != null) {
                Context context = getContext();
                String prefix = context.getString(R.string.to_separation1);
                if (to.getId() != 0 && !StringUtils.isEmpty(to.getNickName())) {
                    int pixels = DisplayUtils.dpToPx(40);
                    String suffix = this.secretSpeak ? context.getString(R.string.private_said_separation1) : context.getString(R.string.said_separation1);
                    inputBox.setHint(prefix + to.getNickName() + suffix);
                    ((TextView) findViewById(R.id.id_target_name)).setText(to.getNickName());
                    if (StringUtils.isEmpty(to.getPic())) {
                        ((ImageView) findViewById(R.id.id_target_pic)).setImageResource(R.drawable.default_user_bg);
                        // Scans every audience user, and each id match loads its picture, so the
                        // default image stays only when no id matches.
                        for (Audience.User user : LiveCommonData.getAudienceListResult().getData().getUsers()) {
                            if (user.getId() == to.getId()) {
                                ImageUtils.loadImage((ImageView) findViewById(R.id.id_target_pic), user.getPicUrl(), pixels, pixels, R.drawable.default_user_bg);
                            }
                        }
                    } else {
                        ImageUtils.loadImage((ImageView) findViewById(R.id.id_target_pic), to.getPic(), pixels, pixels, R.drawable.default_user_bg);
                    }
                    secretSpeakView.setVisibility(VISIBLE);
                } else {
                    this.secretSpeak = false;
                    inputBox.setHint(prefix + context.getString(R.string.all_person) + context.getString(R.string.said_separation1));
                    ((TextView) findViewById(R.id.id_target_name)).setText(context.getString(R.string.all_person));
                    ((ImageView) findViewById(R.id.id_target_pic)).setImageResource(R.drawable.default_all_person_icon);
                    secretSpeakView.setVisibility(INVISIBLE);
                    barrageCheckBox.setEnabled(true);
                }
            } else {
                this.secretSpeak = false;
                ((TextView) findViewById(R.id.id_target_name)).setText(R.string.all_person);
                ((ImageView) findViewById(R.id.id_target_pic)).setImageResource(R.drawable.default_all_person_icon);
                inputBox.setHint(R.string.mobile_default_hint_txt);
                secretSpeakView.setVisibility(INVISIBLE);
            }
            LiveCommonData.setCurrentTo(to);
            LiveCommonData.setPrivateChat(this.secretSpeak);
            secretSpeakView.setChecked(this.secretSpeak);
        } else {
            inputBox.setHint(R.string.mobile_default_hint_txt);
        }
    }

    /**
     * Re-applies the target and private flag stored in LiveCommonData, for example after the
     * secret-speak toggle changes them.
     */
    public final void refreshTargetInfo() {
        setTargetAndHint(LiveCommonData.getCurrentTo(), LiveCommonData.isPrivateChat());
    }

    /**
     * Forwards the result to the verify dialog opened by sendChatMessage, and does nothing if none
     * was ever created.
     */
    public final void onPrefixCodeResult(VerifyMobileDialog.PrefixCodeResult result) {
        if (verifyMobileDialog != null) verifyMobileDialog.setPrefixCodeResult(result);
    }

    /**
     * Activity results reach the verify dialog only while it is showing.
     */
    public final void onVerifyActivityResult(int requestCode, Intent data) {
        if (verifyMobileDialog != null && verifyMobileDialog.isShowing())
            verifyMobileDialog.handleCountryResult(requestCode, data);
    }

    public interface OnTouchInputListener {

        /**
         * Called just before the verify-mobile dialog is created in sendChatMessage.
         */
        void onInput();
    }

    /**
     * Supplied by setLiveShowMode. getVideoPhoneState gates onDown, setTitleShowAlpha is called
     * from resetBottomViewsAlpha and hideBottomArea, and fullWindow picks the gift_hammer margin
     * and the broadcast key in relayoutBottomViews.
     */
    public interface MobileLiveListener {

        boolean getVideoPhoneState();

        void setTitleShowAlpha(int visibility, float alpha);

        boolean fullWindow(boolean landscape);

    }

    private MobileStarPKView starPkView;

    private RelativeLayout starPkButton;

    /**
     * If the PK view reports that it is not showing, both PK views are hidden. Expanding slides
     * the button out on the first frame, slides the view in with start time 300 and sets display
     * mode 1. Collapsing starts the view's slide-out, sets it GONE, slides the button in with
     * start time 300 and sets mode 0. switchInputMode reads this mode to pick which one to
     * restore.
     */
    private MobileStarPKView.OnChangeListener starPkChangeListener = new MobileStarPKView.OnChangeListener() {
        @Override
        public void onVisibilityChanged(boolean visible) {
            if (!starPkView.isShowing()) {
                hideStarPkViews();
            } else if (visible) {
                animateGroup(MobileLiveBottomArea.this, starPkButton, false, Animation.START_ON_FIRST_FRAME);
                animateGroup(MobileLiveBottomArea.this, starPkView, true, 300);
                starPkView.setDisplayMode(1);
            } else {
                animateGroup(MobileLiveBottomArea.this, starPkView, false, Animation.START_ON_FIRST_FRAME);
                starPkView.setVisibility(View.GONE);
                animateGroup(MobileLiveBottomArea.this, starPkButton, true, 300);
                starPkView.setDisplayMode(0);
            }
        }
    };

    public final void hideStarPkViews() {
        starPkButton.setVisibility(GONE);
        starPkView.setVisibility(GONE);
    }

    private boolean newImMessage = false;
    private boolean secondaryFlag = false;
    private boolean pendingFlag = true;

    /**
     * Outside live show mode, colours five text buttons and the private chat background.
     * RoomStyleType.WHITE gets color_plaza_bt text on white, and every other style gets white text
     * on black_color_60p. In show mode nothing changes.
     */
    private void applyRoomStyle() {
        if(!LiveCommonData.isLiveShowMode()){
            int textColor;
            int bgColor;
            int bgId;
            if(LiveCommonData.getRoomStyle() == RoomStyleType.WHITE){
                textColor = getResources().getColor(R.color.color_plaza_bt);
                bgColor = getResources().getColor(R.color.white);
                bgId = R.drawable.selector_live_room_icon_white_bg;
            } else {
                textColor = getResources().getColor(R.color.white);
                bgColor = getResources().getColor(R.color.black_color_60p);
                bgId = R.drawable.selector_live_room_icon_bg;
            }
            ((IFontTextView) findViewById(R.id.input_button)).setBackgroundResource(bgId);
            ((IFontTextView) findViewById(R.id.input_button)).setTextColor(textColor);

            ((IFontTextView) findViewById(R.id.id_chat_mode_font_text)).setBackgroundResource(bgId);
            ((IFontTextView) findViewById(R.id.id_chat_mode_font_text)).setTextColor(textColor);

            ((IFontTextView) findViewById(R.id.id_im_message_if)).setBackgroundResource(bgId);
            ((IFontTextView) findViewById(R.id.id_im_message_if)).setTextColor(textColor);

            ((IFontTextView) findViewById(R.id.id_game_center_if)).setBackgroundResource(bgId);
            ((IFontTextView) findViewById(R.id.id_game_center_if)).setTextColor(textColor);

            ((IFontTextView) findViewById(R.id.id_live_menu)).setBackgroundResource(bgId);
            ((IFontTextView) findViewById(R.id.id_live_menu)).setTextColor(textColor);

            findViewById(R.id.id_live_private_chat_layout).setBackgroundColor(bgColor);
        }
    }
}
