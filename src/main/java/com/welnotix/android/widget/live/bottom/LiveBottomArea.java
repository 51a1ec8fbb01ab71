/*
 * The bottom bar of a live room: a chat input box, a selector for who a message goes to, a
 * private-speak toggle, an expression panel, and buttons for gifts, the menu, games and instant
 * messages. It registers with DataChangeNotification when attached and unregisters on detach;
 * incoming events re-target the input, switch between keyboard, expression panel and idle layouts,
 * and run a once-per-second countdown that disables input while the room is shut up. The chosen
 * target and the private-chat flag live in LiveCommonData, so updateTarget and refreshTarget keep
 * that shared state and the visible hint in step. Views are looked up in onFinishInflate, which
 * must run before any click or event handler uses them.
 */
package com.welnotix.android.widget.live.bottom;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.GameGridListActivity;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.data.Audience;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.To;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.cloudapi.result.ShutupRoomCountResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.abatis.AppDataManager;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.AnimationUtils;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.AudienceUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.LoginUtils;
import com.welnotix.android.utils.MessageSendUtils;
import com.welnotix.android.utils.ShowUiUtils;
import com.welnotix.android.widget.common.ScrollableTabGroup;
import com.welnotix.android.widget.dialog.MessageDialog;
import com.welnotix.android.widget.dialog.VerifyMobileDialog;
import com.welnotix.android.widget.expression.ExpressionPanel;
import com.welnotix.android.widget.live.LiveMenuPopWindow;
import com.welnotix.android.widget.live.TargetSelectorPopWindow;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.TimerTask;

import org.json.JSONObject;

/**
 * A LinearLayout inflated from XML that handles its own clicks, tab changes and target-selector
 * callbacks, and reacts to events from DataChangeNotification in onDataChanged.
 */
public class LiveBottomArea extends LinearLayout implements
        View.OnClickListener, OnDataChangeObserver,
        ScrollableTabGroup.OnTabChangeListener, TargetSelectorPopWindow.OnTargetSelectListener,
        TargetSelectorPopWindow.OnWindowDismissListener {
    /**
     * Static, so it is shared by every instance; the INPUT_METHOD_CLOSED handler reads it and
     * keeps the target row visible while it is true, and selection, dismissal, touch and
     * toggleExpressionPanel reset it.
     */
    private static boolean targetSelectorShowing = false;
    /**
     * Time of the last login prompt raised by touching the input box, used to ignore repeat
     * touches within 300 ms.
     */
    private long lastLoginPromptTime;

    /**
     * Bound to inputBox in onFinishInflate; its visibility is one of the inputs that
     * updateInputLayout and switchExpressionMode use to choose a layout.
     */
    private ExpressionPanel expressionPanel;

    private EditText inputBox;

    /**
     * Checkbox for private speaking; it is shown only while a specific person is the target.
     */
    private CheckedTextView secretSpeakView;

    /**
     * Local copy of the private-chat choice, written by updateTarget and the toggle handler and
     * passed on again by onTargetSelected when a new target is picked.
     */
    private boolean isPrivateSpeak;

    /**
     * Fan-list tabs, made visible only when the chat page number is 3.
     */
    private ScrollableTabGroup audienceTabGroup;

    /**
     * Created on the first menu click and reused afterwards, so its dismiss listener is attached
     * only once.
     */
    private LiveMenuPopWindow liveMenuPopWindow;

    /**
     * Rebuilt for each open and close, so the menu icon rotates from 0 to 45 degrees on open and
     * back on dismiss.
     */
    private RotateAnimation menuRotateAnimation;

    private RelativeLayout moreButtonLayout;

    /**
     * Created once in onFinishInflate and used by sendMessage and by the two forwarding methods
     * near the end of the class.
     */
    private VerifyMobileDialog verifyMobileDialog;

    /**
     * Instant-message dialog; its height is set to half the screen height, and IM events are
     * forwarded to it so it can refresh.
     */
    private MessageDialog messageDialog;

    /**
     * Optional callback that sendMessage invokes when it stops a send to ask for a mobile number.
     */
    private OnTouchInputListener touchInputListener;

    private final int defaultMode = 1;

    /**
     * Used only for inflation from layout XML; all child views are wired later in onFinishInflate.
     */
    public LiveBottomArea(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers for each key that onDataChanged handles; removeObserver in
        // onDetachedFromWindow undoes all of them at once.
        DataChangeNotification.getInstance().addObserver(IssueKey.PUBLIC_MESSAGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.PRIVATE_MESSAGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.CLOSE_LIVE_MENU, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.INPUT_METHOD_OPENED, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.INPUT_METHOD_CLOSED, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.CHAT_PAGE_CHANGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.FANS_PAGE_CHANGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SHUTUP_ROOM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.SHUTUP_ROOM_MESSAGE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_RECEIVE_MSG, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.IM_NOTIFY_MSG_UNREAD_COUNT, this);
        // Fires the unread-count key right after registering, so the IM badge branch of
        // onDataChanged runs at attach time instead of waiting for the next change.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.IM_NOTIFY_MSG_UNREAD_COUNT);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters first so no further events reach a detached view.
        DataChangeNotification.getInstance().removeObserver(this);
        // Stops the shut-up countdown so its thread posts no more hint updates after detach.
        if (shutupTimer != null) {
            shutupTimer.cancel();
            shutupTimer = null;
        }
        // Drops any countdown messages (what == 1) that are still queued, so the handler does not
        // touch the input box after the view has left the window.
        messageHandler.removeMessages(1);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All buttons share this class's onClick, which dispatches on the view id.
        findViewById(R.id.id_expression).setOnClickListener(this);
        findViewById(R.id.id_menu).setOnClickListener(this);
        findViewById(R.id.id_send_message_button).setOnClickListener(this);
        findViewById(R.id.id_target_name).setOnClickListener(this);
        findViewById(R.id.id_icon_arrow).setOnClickListener(this);
        findViewById(R.id.id_secret_speak).setOnClickListener(this);
        findViewById(R.id.id_game_button).setOnClickListener(this);
        ((ImageView) findViewById(R.id.id_target_pic)).setImageResource(R.drawable.default_all_person_icon);
        findViewById(R.id.id_gift_layout).setOnClickListener(this);
        findViewById(R.id.id_im_message_button).setOnClickListener(this);
        moreButtonLayout = (RelativeLayout) findViewById(R.id.layout_more_btn);

        secretSpeakView = (CheckedTextView) findViewById(R.id.id_secret_speak);
        // The secret-speak checkbox starts from the shared private-chat flag, so the choice
        // survives this view being recreated.
        isPrivateSpeak = LiveCommonData.isPrivateChat();
        secretSpeakView.setChecked(isPrivateSpeak);
        secretSpeakView.setOnClickListener(this);

        verifyMobileDialog = new VerifyMobileDialog(getContext());

        this.inputBox = (EditText) findViewById(R.id.input_box);
        // With a null target, a logged-in user sees the "all persons" target, the default hint and
        // private speaking turned off; a logged-out user only gets the login hint.
        this.updateTarget(null, false);
        // Sends only on the ACTION_DOWN of the Enter key and consumes it; the matching key-up and
        // every other key return false and fall through to the EditText.
        this.inputBox.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((KeyEvent.KEYCODE_ENTER == keyCode)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    sendMessage();
                    return true;
                }
                return false;
            }
        });
        // Plain single-line text, so Enter arrives as a key event that the key listener can catch
        // rather than being inserted as a newline.
        this.inputBox.setInputType(InputType.TYPE_CLASS_TEXT);
        // Returning true consumes the touch, which keeps the box from taking focus when a
        // logged-out user is sent to the login dialog.
        this.inputBox.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (UserUtils.isLoggedIn()) {
                    // An empty target label means no target has been chosen yet, so touching the
                    // box picks "everyone" (a To with default values) before input begins.
                    if (((TextView) LiveBottomArea.this.findViewById(R.id.id_target_name)).getText().equals("")) {
                        LiveBottomArea.this.onTargetSelected(new To());
                    }

                    // Opening the input shows the target and secret row and hides the tips row in
                    // its place.
                    targetSelectorShowing = false;
                    LiveBottomArea.this.findViewById(R.id.id_tips_info_divider).setVisibility(GONE);
                    LiveBottomArea.this.findViewById(R.id.layout_target_and_tips).setVisibility(GONE);
                    LiveBottomArea.this.findViewById(R.id.layout_target_and_secret).setVisibility(VISIBLE);
                    LiveBottomArea.this.findViewById(R.id.id_secret_divider).setVisibility(VISIBLE);
                } else {
                    // Repeat touches are ignored for 300 ms: a touch at 0 ms prompts, and another
                    // at 120 ms skips the prompt and returns false.
                    if (System.currentTimeMillis() - lastLoginPromptTime > 300) {
                        LoginUtils.showLoginDialog(getContext());
                        lastLoginPromptTime = System.currentTimeMillis();
                        return true;
                    }

                }
                return false;
            }
        });
        this.inputBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s,
                                      final int start,
                                      final int before,
                                      final int count) {
                if (UserUtils.isLoggedIn()) {
                    // The limit comes from the user's level send limit and is checked only for
                    // logged-in users; logged-out typing skips the whole watcher.
                    int maxEditTxtLength = LevelUtils.userLevelOf(UserUtils.getUserInfo().getData()).getSendLimit();
                    if (s.length() > maxEditTxtLength) {
                        int excessLength = 0;
                        // Covers text inserted at the very start. Example with a limit of 30:
                        // pasting 35 characters into an empty box gives start 0, before 0, count
                        // 35, so 35 - 30 = 5 characters are cut and 30 are kept.
                        excessLength = (start == 0 && count > before) ? (s.length() - maxEditTxtLength) : excessLength;
                        // When start > 0, this overrides the line above. Example with a maximum of
                        // 30: typing 10 characters at offset 25 into 25 characters gives 35 - 30 = 5,
                        // so 5 characters are cut, from the end of the whole text rather than from
                        // the inserted part.
                        excessLength = (start > 0) ? (s.length() - maxEditTxtLength)
                                : excessLength;
                        // The extra check on s.length() keeps keepLength above zero. setText runs
                        // this watcher again, and on that pass the text is exactly at the limit,
                        // so nothing more is cut.
                        if (excessLength > 0 && s.length() > excessLength) {
                            int keepLength = s.length() - excessLength;
                            LiveBottomArea.this.inputBox.setText(s
                                    .subSequence(0, keepLength));
                            // Moves the cursor to the end of the shortened text; without this,
                            // setText would put it at the start.
                            LiveBottomArea.this.inputBox
                                    .setSelection(keepLength);
                        }
                    }
                    ((TextView) LiveBottomArea.this.findViewById(R.id.id_writ_count))
                            .setText(LiveBottomArea.this.inputBox
                                    .getText().length() > 0 ? String
                                    .valueOf(maxEditTxtLength
                                            - LiveBottomArea.this.inputBox
                                            .getText().length()) : "");
                    // Runs after the counter above, which shows the limit minus the current length
                    // and is blank for an empty box (limit 30 with 12 characters shows 18). It
                    // switches between the send button and the gift tools.
                    LiveBottomArea.this.updateInputLayout();
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start,
                                          final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });

        this.expressionPanel = (ExpressionPanel) findViewById(R.id.id_expression_layout);
        this.expressionPanel.bindEditText(this.inputBox);
        audienceTabGroup = (ScrollableTabGroup) findViewById(R.id.audience_tab);
        audienceTabGroup.setOnTabChangeListener(this);

        messageDialog = new MessageDialog(getContext());
        int screenHeight = DisplayUtils.getScreenHeight();
        messageDialog.setLayoutHeight((screenHeight / 2));
    }

    public final void setTouchInputListener(
            final OnTouchInputListener inputListener) {
        this.touchInputListener = inputListener;
    }

    /**
     * Chooses one of three layouts: input active (keyboard or expression panel open) with text, so
     * the green send button is enabled; input active but empty, so the send button is shown
     * disabled; or input idle, so the gift and menu tools return and the send and expression
     * buttons hide.
     */
    private void updateInputLayout() {
        if ((InputMethodUtils.isSoftInputEnabled() || this
                .isExpressionPanelVisible())
                && this.inputBox.getText().length() > 0) {
            findViewById(R.id.gift_menu_tool).setVisibility(View.GONE);
            findViewById(R.id.id_expression).setVisibility(View.VISIBLE);
            findViewById(R.id.id_send_message_button).setVisibility(View.VISIBLE);
            findViewById(R.id.id_send_message_button).setBackgroundResource(R.color.green_backgroud_color);
            findViewById(R.id.id_send_message_button).setEnabled(true);
        } else {
            // Each call that lands in this branch records a "show speak panel" analytics event, so
            // the event fires every time the layout is refreshed while the active box is empty.
            if ((InputMethodUtils.isSoftInputEnabled() || this
                    .isExpressionPanelVisible())
                    && this.inputBox.getText().length() == 0) {
                findViewById(R.id.gift_menu_tool).setVisibility(View.GONE);
                findViewById(R.id.id_expression).setVisibility(View.VISIBLE);
                findViewById(R.id.id_send_message_button).setVisibility(View.VISIBLE);
                findViewById(R.id.id_send_message_button).setBackgroundResource(R.color.disabled_backgroud_color);
                findViewById(R.id.id_send_message_button).setEnabled(false);
                try{
                    JSONObject data = new JSONObject();
                    data.put("client_type", "Android");
                    data.put("type", SensorsConfig.LiveRoomType.SHOW_SPEAK_PANEL.getLabel());
                    SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_room", data);
                }catch(Exception e){
                    e.printStackTrace();
                }
            } else {
                // Idle state: neither the keyboard nor the expression panel is open, whatever the
                // text length.
                findViewById(R.id.gift_menu_tool).setVisibility(View.VISIBLE);
                findViewById(R.id.id_expression).setVisibility(View.GONE);
                findViewById(R.id.id_send_message_button).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called by the target selector popup when it closes; it clears the shared flag and turns the
     * arrow back to pointing up.
     */
    @Override
    public final void onDismissed() {
        targetSelectorShowing = false;
        ((ImageView) findViewById(R.id.id_icon_arrow)).setImageResource(R.drawable.icon_arrow_up);
    }

    /**
     * Dispatches on the clicked view's id. Most actions require a logged-in user and otherwise
     * open the login dialog instead.
     */
    @Override
    public void onClick(final View v) {
        int viewId = v.getId();

        // The target label and its arrow both open the selector.
        if (viewId == R.id.id_target_name || viewId == R.id.id_icon_arrow) {
            if (UserUtils.isLoggedIn()) {
                ((ImageView) findViewById(R.id.id_icon_arrow)).setImageResource(R.drawable.icon_arrow_down);
                // A new popup is built on each click, with this view as both the selection and
                // dismissal listener; the arrow points down until onDismissed resets it.
                TargetSelectorPopWindow targetSelectorPopWindow = new TargetSelectorPopWindow(
                        getContext(), this, this,
                        RoomType.STAR);
                targetSelectorPopWindow.showAtAnchor(findViewById(R.id.id_show_target_line));
                // Set after showing, so the INPUT_METHOD_CLOSED handler leaves the target row
                // visible while the popup is up.
                targetSelectorShowing = true;
            } else {
                LoginUtils.showLoginDialog(getContext());
            }

        } else if (viewId == R.id.id_expression) {
            if (UserUtils.isLoggedIn()) {
                // As with touching the box, an unset target becomes "everyone" before the
                // expression panel opens.
                if (((TextView) findViewById(R.id.id_target_name)).getText().equals("")) {
                    this.onTargetSelected(new To());
                }
                // false means open or switch rather than hide; see toggleExpressionPanel and
                // switchExpressionMode.
                toggleExpressionPanel(false);
            } else {
                LoginUtils.showLoginDialog(this.getContext());
            }
        } else if (viewId == R.id.id_gift_layout) {
            if (UserUtils.isLoggedIn()) {
                // Closes the keyboard before the gift dialog opens.
                if (InputMethodUtils.isSoftInputEnabled()) {
                    InputMethodUtils.hideSoftInput(this);
                }
                ShowUiUtils.showGiftDialog(getContext(), null);
                // Records an analytics event for opening the gift panel from the bottom bar,
                // followed by a second tracker call with the same meaning.
                MobclickAgent.onEvent(getContext(), "礼物弹出框点击", "底部送礼进入礼物面板");
                try{
                    JSONObject data = new JSONObject();
                    data.put("client_type", "Android");
                    data.put("type", SensorsConfig.LiveRoomType.SHOW_GIFT_PANEL.getLabel());
                    SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_room", data);
                }catch(Exception e){
                    e.printStackTrace();
                }
            } else {
                LoginUtils.showLoginDialog(this.getContext());
            }
        } else if (viewId == R.id.id_menu) {
            // While the user is on a show of their own the menu is blocked; only a prompt appears
            // and nothing else in this branch runs.
            if (LiveCommonData.isLiveShowMode()) {
                String message = this.getContext().getResources().getString(R.string.hint_is_on_line_now);
                String buttonText = this.getContext().getResources().getString(R.string.just_know_about_text);
                StandardPromptDialog dialog = new StandardPromptDialog(this.getContext(), null);
                dialog.showSureButton();
                dialog.setCanceledOnTouchOutside(true);
                dialog.setBuyingPrompt((CharSequence) message);
                dialog.setSureButtonText(buttonText);
                dialog.show();
                return;
            }

            if (UserUtils.isLoggedIn()) {
                // Hides the target row before the menu opens.
                findViewById(R.id.layout_target_and_secret).setVisibility(GONE);
                findViewById(R.id.id_secret_divider).setVisibility(GONE);
                // Waits 500 ms when the keyboard or expression panel first has to close, so the
                // popup appears after they are gone; with nothing open, delay is 0 and the menu
                // shows at once.
                int delay = 500;
                if (InputMethodUtils.isSoftInputEnabled()) {
                    InputMethodUtils.hideSoftInput(this);

                } else if (expressionPanel.getVisibility() == VISIBLE) {
                    animateExpressionPanelHide();
                } else {
                    delay = 0;
                }

                // The no-argument Handler uses the current (UI) thread's looper, so the delayed
                // work runs on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Rotates the menu icon 45 degrees about its centre; setFillAfter keeps it
                        // turned while the menu is open.
                        menuRotateAnimation = new RotateAnimation(0f, 45f, Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        menuRotateAnimation.setFillAfter(true);
                        menuRotateAnimation.setDuration(250);
                        findViewById(R.id.id_menu_two).startAnimation(menuRotateAnimation);
                        if (liveMenuPopWindow == null) {
                            liveMenuPopWindow = new LiveMenuPopWindow(getContext());
                            // The dismiss listener rotates the icon from 45 back to 0 degrees,
                            // mirroring the open animation.
                            liveMenuPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    menuRotateAnimation = new RotateAnimation(45f, 0f, Animation.RELATIVE_TO_SELF,
                                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                    menuRotateAnimation.setFillAfter(true);
                                    menuRotateAnimation.setDuration(250);
                                    findViewById(R.id.id_menu_two).startAnimation(menuRotateAnimation);
                                }
                            });
                        }
                        // setupMenu runs before every show, so the items are rebuilt each time,
                        // and the popup drops down under the clicked view with a width of 148 dp.
                        liveMenuPopWindow.setupMenu();
                        liveMenuPopWindow.showDropDownWithWidth(v, 0, DisplayUtils.dpToPx(148));
                    }
                }, delay);
            } else {
                LoginUtils.showLoginDialog(getContext());
            }
        } else if (viewId == R.id.id_send_message_button) {
            this.sendMessage();
        } else if (viewId == R.id.id_game_button) {
            // Records a game-entry analytics event, then opens the game list screen.
            if (UserUtils.isLoggedIn()) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("client_type", "Android");
                    data.put("type", SensorsConfig.LiveRoomType.FASTER_GAME.getLabel());
                    SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_room", data);
                }catch(Exception e){
                    e.printStackTrace();
                }
                getContext().startActivity(new Intent(getContext(), GameGridListActivity.class));
            } else {
                LoginUtils.showLoginDialog(this.getContext());
            }
        } else if (viewId == R.id.id_secret_speak) {
            // The checkbox is toggled first and then checked. Turning it on with no specific
            // target (a null To or id 0) shows a toast and reverts; turning it on without talk
            // permission reverts; otherwise the new state is kept. A logged-out click does
            // nothing.
            if (UserUtils.isLoggedIn()) {
                secretSpeakView.toggle();
                if ((LiveCommonData.getCurrentTo() == null || LiveCommonData.getCurrentTo().getId() == 0)
                        && secretSpeakView.isChecked()) {
                    PromptUtils.showToast(R.string.can_not_talk_to_all_privately);
                    secretSpeakView.setChecked(false);
                    LiveCommonData.setPrivateChat(false);
                    // refreshTarget re-reads the shared flag, now false, so updateTarget also
                    // clears isPrivateSpeak and redraws the hint.
                    this.refreshTarget();
                } else {
                    if (secretSpeakView.isChecked()
                            && (!AudienceUtils.checkTalkPermission(true, this.getContext()))) {
                        secretSpeakView.setChecked(false);
                        LiveCommonData.setPrivateChat(false);
                        this.refreshTarget();
                    } else {
                        // Only this branch copies the checkbox state into isPrivateSpeak directly;
                        // the other branches reach it through refreshTarget.
                        this.isPrivateSpeak = secretSpeakView.isChecked();
                        LiveCommonData.setPrivateChat(this.isPrivateSpeak);
                        this.refreshTarget();
                    }
                }
            }

        } else if (viewId == R.id.id_im_message_button) {
            if (UserUtils.isLoggedIn()) {
                // The dialog was created in onFinishInflate with half the screen height.
                messageDialog.show();
            } else {
                LoginUtils.showLoginDialog(getContext());
            }
        }
    }

    /**
     * Checks run in order: login, then mobile binding (when the app enables that rule), then the
     * room chat limit, then MessageSendUtils.canSend. Only a message that passes every check is
     * sent and the input reset.
     */
    private void sendMessage() {
        String message = this.inputBox.getText().toString();

        if (UserUtils.isLoggedIn()) {
            // The binding rule applies only when the user is unbound and the app enables it.
            if (!UserUtils.isMobileBound() && AppUtils.isSendMessageBindMobileEnabled()) {
                String mobile = UserUtils.getUserInfo().getData().getDetailInfo().getMobile();
                // When the profile has no mobile number, the listener is told and the verify
                // dialog opens. While that dialog is already showing, neither the dialog nor its
                // analytics event is triggered again.
                if (StringUtils.isEmpty(mobile)) {
                    if (touchInputListener != null) {
                        touchInputListener.onInputTouched();
                    }
                    if (!verifyMobileDialog.isShowing()) {
                        verifyMobileDialog.show();
                        try {
                            JSONObject data = new JSONObject();
                            if (UserUtils.getUserId() > 0) {
                                data.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                            }
                            data.put("client_type", "Android");
                            data.put("type", SensorsConfig.VerifyPhonenNumberType.DIALOG_SHOW.getLabel());
                            SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("verify_phone_trigger", data);
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // Sending is refused only when the room's chat limit is exactly 1000 and the
                // user's finance level is 0; for example, a level 0 user in a room with limit 500
                // may still chat.
                boolean chatAllowed = !((1000 == LiveCommonData.getRoomStarResult().getData().getRoom().getChatLimit()) && LevelUtils
                        .userLevelOf(UserUtils.getUserInfo().getData().getFinance()).getLevel() == 0);
                if (!chatAllowed) {
                    String permission = getContext().getResources().getString(R.string.verify_room_chat_limit_fail_prompt);
                    PromptUtils.showLongToast(permission);
                } else if (MessageSendUtils.canSend(getContext(), message)) {
                    // After a successful send the box is cleared, which runs the watcher again and
                    // hides the counter; the target row, keyboard and expression panel then close.
                    MessageSendUtils.sendMessage(getContext(), message);
                    this.inputBox.setText("");
                    findViewById(R.id.layout_target_and_secret).setVisibility(GONE);
                    findViewById(R.id.id_secret_divider).setVisibility(GONE);
                    InputMethodUtils.hideSoftInput(this.inputBox);
                    if (expressionPanel.getVisibility() == VISIBLE) {
                        animateExpressionPanelHide();
                    }
                    // Counts the send under the "send message" pop-menu label.
                    MobclickAgent.onEvent(this.getContext(), "直播间底部弹窗点击状况", UmengConfig.LiveRoomPopMenuItem.SEND_MESSAGE.getLabel());

                    // The first-registration timestamp is stored per access token; with no stored
                    // value the default 0 makes the gap far larger than three days.
                    String key = "first_regedit_time" + UserUtils.getAccessToken();
                    long firstTimeStamp = Preferences.getLongPref(key, 0L);
                    long currentTimeStamp = System.currentTimeMillis();

                    // Three days is 3 * 24 * 3600 * 1000 = 259,200,000 ms, which still fits in an
                    // int. If registration was within that window, a new-user speech event is
                    // recorded and the key removed, so each user is counted at most once.
                    if (currentTimeStamp - firstTimeStamp < 3 * 24 * 3600 * 1000) {
                        MobclickAgent.onEvent(this.getContext(), "新注册用户三天内发言率", "新注册用户数发言率");
                        Preferences.edit().remove(key).apply();
                    }
                    // Marks the live chat as the current page for later payment analytics.
                    SensorsConfig.pageName = SensorsConfig.PayChannelType.LIVE_CHAT.getLabel();

                }
            }
        } else {
            AppUtils.showLoginDialog(this.getContext());
        }
    }

    public final boolean isExpressionPanelVisible() {
        return this.expressionPanel.getVisibility() == VISIBLE;
    }

    /**
     * Only acts when the panel or keyboard is open, and then hides both through
     * toggleExpressionPanel(true).
     */
    public final void hideExpressionPanel() {
        if (this.isExpressionPanelVisible()
                || InputMethodUtils.isSoftInputEnabled()) {
            this.toggleExpressionPanel(true);
        }
    }

    /**
     * Redraws the target and hint from LiveCommonData's current target and private flag.
     */
    public final void refreshTarget() {
        this.updateTarget(LiveCommonData.getCurrentTo(), LiveCommonData.isPrivateChat());
    }

    /**
     * Set when the current user either started the room shut-up or is an operator. The running
     * countdown checks it on each tick and ends early, restoring the default hint.
     */
    boolean isRoomShutUp;

    /**
     * The active countdown; a new shut-up message cancels it before starting another.
     */
    private java.util.Timer shutupTimer;

    /**
     * Opens, switches or hides the expression panel. The visibility before the call is captured so
     * that the animation end can flip it: GONE becomes VISIBLE, and anything else becomes GONE.
     */
    private void toggleExpressionPanel(final boolean hide) {
        boolean selectorShowing = false;
        final int previousVisibility = expressionPanel.getVisibility();
        // Focuses the input box first, so the keyboard and expression panel act on the box.
        this.inputBox.requestFocus();
        this.inputBox.requestFocusFromTouch();
        // The default translate animation runs from 0 to the panel height over 200 ms; mode 1
        // below swaps it to run from the height to 0.
        Animation displayAnimation = AnimationUtils.createSingleAxisTranslateAnimation(0.0f, 0.0f, expressionPanel.getHeight(), 200L, false);

        if (hide) {
            findViewById(R.id.layout_target_and_secret).setVisibility(GONE);
            findViewById(R.id.id_secret_divider).setVisibility(GONE);
            // The hide path closes the keyboard and resets the icon to the expression symbol.
            InputMethodUtils.hideSoftInput(this.inputBox);
            ((ImageView) this.findViewById(R.id.id_expression))
                    .setImageResource(R.drawable.icon_chat_expression);

        } else {
            findViewById(R.id.layout_target_and_secret).setVisibility(VISIBLE);
            findViewById(R.id.id_secret_divider).setVisibility(VISIBLE);

            // switchExpressionMode changes the keyboard and the icon as a side effect, and its
            // return value picks the animation direction.
            if (this.switchExpressionMode() == 1) {
                displayAnimation = AnimationUtils.createSingleAxisTranslateAnimation(0.0f, expressionPanel.getHeight(), 0.0f, 200L, false);
            }
            // A second call to switchExpressionMode repeats its side effects against the state as
            // it is now. The target row counts as showing when that call returns 0 or 1, and not
            // when it returns 2.
            selectorShowing = (this.switchExpressionMode() > 1) ? false : true;
        }
        targetSelectorShowing = selectorShowing;

        // Animates this whole bar; the listener below finishes the change once the slide is done.
        this.startAnimation(displayAnimation);
        displayAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation arg0) {
                // clearAnimation drops the translation before the visibility changes, so the bar
                // does not stay offset.
                clearAnimation();
                // When the panel goes from hidden to shown while the keyboard is up, the tips row
                // is hidden as well.
                if (previousVisibility == GONE
                        && InputMethodUtils.isSoftInputEnabled()) {
                    findViewById(R.id.id_tips_info_divider).setVisibility(GONE);
                    findViewById(R.id.layout_target_and_tips).setVisibility(GONE);
                }
                expressionPanel.setVisibility((previousVisibility == GONE) ? VISIBLE
                        : GONE);
                // Relayouts last, because updateInputLayout reads the panel visibility just set.
                LiveBottomArea.this.updateInputLayout();
            }
        });
    }

    /**
     * Called by the target selector. The current private choice is kept, but updateTarget drops it
     * if the new target is "everyone".
     */
    @Override
    public final void onTargetSelected(final To to) {
        this.updateTarget(to, this.isPrivateSpeak);
        targetSelectorShowing = false;
        // Brings focus back to the box so the user can type to the new target straight away.
        this.inputBox.requestFocus();
        this.inputBox.requestFocusFromTouch();
    }

    /**
     * Redraws the target name, picture, hint and secret checkbox, then writes the private flag
     * (and, for a non-null target, the target itself) back to LiveCommonData. Every call also
     * clears the character counter.
     */
    private void updateTarget(final To to,
                              final boolean privateChatEnable) {
        if (UserUtils.isLoggedIn()) {
            // The requested private flag is stored first, and the "everyone" paths below force it
            // back to false.
            this.isPrivateSpeak = privateChatEnable;

            if (to != null) {
                Context context = this.getContext();
                String toTxt = context.getString(R.string.to_separation1);

                // A person is shown only when the id is non-zero and the nickname is non-empty;
                // anything else is treated as "everyone".
                if ((to.getId() != 0) && !StringUtils.isEmpty(to.getNickName())) {
                    // Pictures are requested at 40 dp square.
                    int hintSize = DisplayUtils.dpToPx(40);
                    String saidTxt = this.isPrivateSpeak ? context
                            .getString(R.string.private_said_separation1)
                            : context.getString(R.string.said_separation1);
                    // The hint reads as "to <nickname>" followed by the private or public "said"
                    // text, depending on the current private flag.
                    this.inputBox.setHint(toTxt + to.getNickName() + saidTxt);
                    ((TextView) this.findViewById(R.id.id_target_name)).setText(to.getNickName());
                    // Without a picture on the target, a default image is shown and the audience
                    // list is searched for the same id. The loop does not stop at the first match,
                    // so with duplicate ids the last match's picture wins.
                    if (StringUtils.isEmpty(to.getPic())) {
                        ((ImageView) this.findViewById(R.id.id_target_pic))
                                .setImageResource(R.drawable.default_user_bg);

                        for (Audience.User user : LiveCommonData.getAudienceListResult().getData().getUsers()) {
                            if (user.getId() == to.getId()) {
                                ImageUtils.loadImage(
                                        (ImageView) this.findViewById(R.id.id_target_pic),
                                        user.getPicUrl(), hintSize, hintSize,
                                        R.drawable.default_user_bg);
                            }
                        }
                    } else {
                        ImageUtils.loadImage(
                                (ImageView) this.findViewById(R.id.id_target_pic),
                                to.getPic(), hintSize, hintSize,
                                R.drawable.default_user_bg);
                    }
                    // The secret checkbox is visible only for a specific person; it is INVISIBLE,
                    // not GONE, for "everyone", so the layout does not shift.
                    this.secretSpeakView.setVisibility(VISIBLE);
                } else {
                    this.isPrivateSpeak = false;
                    String saidTxt = context.getString(R.string.said_separation1);
                    this.inputBox.setHint(toTxt + context.getString(R.string.all_person) + saidTxt);
                    ((TextView) this.findViewById(R.id.id_target_name)).setText(context
                            .getString(R.string.all_person));
                    ((ImageView) this.findViewById(R.id.id_target_pic)).setImageResource(R.drawable.default_all_person_icon);
                    this.secretSpeakView.setVisibility(INVISIBLE);
                }
                // Stores the target even when it falls back to "everyone", so the shared state
                // keeps the same To object.
                LiveCommonData.setCurrentTo(to);
            } else {
                // A null target shows "everyone" with the login default hint, but does not touch
                // LiveCommonData's current target.
                this.isPrivateSpeak = false;
                ((TextView) this.findViewById(R.id.id_target_name))
                        .setText(R.string.all_person);
                ((ImageView) this.findViewById(R.id.id_target_pic))
                        .setImageResource(R.drawable.default_all_person_icon);
                this.inputBox.setHint(R.string.login_default_hint_txt);
                this.secretSpeakView.setVisibility(INVISIBLE);
            }
            // Writes the final private flag back, which may be false even if true was requested.
            LiveCommonData.setPrivateChat(this.isPrivateSpeak);
            this.secretSpeakView.setChecked(this.isPrivateSpeak);
        } else {
            // Logged-out users only get the login hint; the target and flags are left alone.
            this.inputBox.setHint(R.string.unlogin_edit_hint_txt);
        }
        ((TextView) this.findViewById(R.id.id_writ_count)).setText("");
    }

    /**
     * Handles every key registered in onAttachedToWindow, plus IM_FRIEND_ACCEPT_MSG in the last
     * branch.
     */
    @Override
    public void onDataChanged(final IssueKey key, final Object value) {
        if (IssueKey.PUBLIC_MESSAGE.equals(key)
                || IssueKey.PRIVATE_MESSAGE.equals(key)) {
            // Public and private message events carry a ChatUserInfo, and replying targets that
            // user with the matching privacy.
            final ChatUserInfo chatUser = (ChatUserInfo) value;
            final boolean isPrivate = IssueKey.PRIVATE_MESSAGE.equals(key);
            // Posted 10 ms later on the input box's queue, so re-targeting, focus and the forced
            // keyboard happen after the current event is handled.
            this.inputBox.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((CheckedTextView) findViewById(R.id.id_secret_speak)).setChecked(isPrivate);
                    LiveBottomArea.this.updateTarget(AudienceUtils.createChatTo(
                            chatUser, LiveCommonData.getAudienceList()), isPrivate);
                    LiveBottomArea.this.inputBox.requestFocus();
                    LiveBottomArea.this.inputBox.requestFocusFromTouch();
                    InputMethodUtils.forceShowSoftInput(inputBox);
                }
            }, 10);
        } else if (IssueKey.INPUT_METHOD_CLOSED.equals(key)) {
            // Refreshes the layout first, because the keyboard state has just changed.
            this.updateInputLayout();
            // Parsed as (panel GONE and selector not showing) or (keyboard off and selector not
            // showing), which is to say "selector not showing, and either the panel is GONE or the
            // keyboard is off". The open target selector keeps the rows visible.
            if (expressionPanel.getVisibility() == GONE && !targetSelectorShowing
                    || !InputMethodUtils.isSoftInputEnabled() && !targetSelectorShowing) {
                findViewById(R.id.layout_target_and_tips).setVisibility(GONE);
                findViewById(R.id.id_tips_info_divider).setVisibility(GONE);
                findViewById(R.id.layout_target_and_secret).setVisibility(GONE);
                findViewById(R.id.id_secret_divider).setVisibility(GONE);
            }
            // Tells the fast-game switcher it may show (true) when the keyboard closes; the open
            // branch sends false.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_FAST_GAME_DISP_SWITCHER, Boolean.valueOf(true));
        } else if (IssueKey.INPUT_METHOD_OPENED.equals(key)) {
            // Opening the keyboard replaces the expression panel without an animation.
            if (this.isExpressionPanelVisible()) {
                expressionPanel.setVisibility(GONE);
                this.updateInputLayout();
            }
            this.inputBox.requestFocus();
            this.inputBox.requestFocusFromTouch();
            findViewById(R.id.layout_target_and_secret).setVisibility(VISIBLE);
            findViewById(R.id.id_secret_divider).setVisibility(VISIBLE);
            this.updateInputLayout();
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_FAST_GAME_DISP_SWITCHER, Boolean.valueOf(false));
        } else if (IssueKey.CLOSE_LIVE_MENU.equals(key)) {
            // Closing the live menu also hides the expression panel and keyboard.
            this.hideExpressionPanel();
        } else if (IssueKey.CHAT_PAGE_CHANGE.equals(key)) {
            // Both tools are hidden first, and then at most one is shown again based on the page
            // number.
            findViewById(R.id.chat_window_tool).setVisibility(View.GONE);
            audienceTabGroup.setVisibility(View.GONE);
            int chatPage = (Integer) value;
            if (chatPage != 0) {
                // Pages 1 and 2 show the chat window tool, page 3 shows the fan tabs, and 0 or any
                // other value leaves both hidden.
                if (chatPage > 0 && chatPage < 3) {
                    findViewById(R.id.chat_window_tool).setVisibility(View.VISIBLE);
                } else if (chatPage == 3) {
                    audienceTabGroup.setVisibility(View.VISIBLE);
                }
            }
        } else if (IssueKey.FANS_PAGE_CHANGE.equals(key)) {
            // Keeps the tab selection in step with the fan page shown elsewhere; onTabChanged
            // sends the other direction.
            audienceTabGroup.selectTab((Integer) value);
        } else if (IssueKey.ISSUE_SHUTUP_ROOM.equals(key)) {
            if (UserUtils.isLoggedIn()) {
                // Only users whose level, computed from total coin spend, is at least 25 may shut
                // up the room; lower levels get an explanatory prompt.
                int userLevel = (int) LevelUtils.userLevelOf(
                        UserUtils.getUserInfo().getData().getFinance().getCoinSpendTotal()).getLevel();
                if (userLevel < 25) {
                    StandardPromptDialog dialog = new StandardPromptDialog(getContext(), null);
                    dialog.setBuyingPrompt(R.string.shutup_room_condition);
                    dialog.setSureButtonText(R.string.just_know_about_text);
                    dialog.show();
                } else {
                    String token = UserUtils.getAccessToken();
                    if (!StringUtils.isEmpty(token)) {
                        // First asks how many shut-ups the user has left. A positive count opens a
                        // confirmation with the duration and remaining count; zero opens a "none
                        // left" prompt.
                        UserSystemAPI.getShutupRoomCount(token).enqueue(new RequestCallback() {

                            @Override
                            public void onRequestSuccess(
                                    final BaseResult result) {
                                ShutupRoomCountResult shutupResult = (ShutupRoomCountResult) result;
                                if (shutupResult != null) {
                                    ShutupRoomCountResult.Data shutupData = shutupResult.getData();
                                    if (shutupData != null) {
                                        int count = shutupData.getCount();
                                        int second = shutupData.getSec();
                                        if (count > 0) {
                                            StandardDialog dialog = new StandardDialog(LiveBottomArea.this.getContext());
                                            dialog.setMainContentText(R.string.start_shutup_room);
                                            // The description is formatted with the duration in
                                            // seconds first and the count second, in that order.
                                            dialog.setViceContentText(String.format(BaseApplication.getInstance().getString(R.string.shutup_room_description), second, count));
                                            dialog.setConfirmText(R.string.confirm_text);
                                            dialog.setConfirmClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View arg0) {
                                                    // A shut-up request is sent only when a room id is
                                                    // known and a token is still present at the time of
                                                    // the click.
                                                    if (LiveCommonData.getRoomId() > 0) {
                                                        String token = UserUtils.getAccessToken();
                                                        if (!StringUtils.isEmpty(token)) {
                                                            UserSystemAPI.shutupRoom(token, LiveCommonData.getRoomId()).enqueue(new RequestCallback<BaseResult>() {
                                                                @Override
                                                                public void onRequestSuccess(
                                                                        final BaseResult result) {
                                                                    // Success only records a privilege-operation
                                                                    // analytics event with the user and room ids.
                                                                    if (result != null) {
                                                                        try {
                                                                            JSONObject data = new JSONObject();
                                                                            if (UserUtils.getUserId() > 0) {
                                                                                data.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                                                                            }
                                                                            if (LiveCommonData.getRoomId() > 0) {
                                                                                data.put("starId", String.valueOf(LiveCommonData.getRoomId()));
                                                                            }
                                                                            data.put("client_type", "Android");
                                                                            data.put("type", SensorsConfig.PrivilegeOperationType.SHUTUP_ROOM.getLabel());
                                                                            SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("privilege_operation", data);
                                                                        }catch(Exception e){
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                }

                                                                @Override
                                                                public void onRequestFailure(
                                                                        BaseResult result) {
                                                                    if (result != null) {
                                                                        // The one failure shown to the user is the room
                                                                        // already being shut up; other failure codes are
                                                                        // ignored.
                                                                        if (result.getCode() == ResultCode.ERROR_OCCUR_SHUT_UP.getCode()) {
                                                                            StandardPromptDialog dialog = new StandardPromptDialog(LiveBottomArea.this.getContext(), null);
                                                                            dialog.setBuyingPrompt(R.string.in_shutup_room);
                                                                            dialog.setSureButtonText(R.string.just_know_about_text);
                                                                            dialog.show();
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                            });
                                            dialog.show();
                                        } else {
                                            StandardPromptDialog promptDialog = new StandardPromptDialog(LiveBottomArea.this.getContext(), null);
                                            promptDialog.setBuyingPrompt(R.string.no_shutup_room_count);
                                            promptDialog.setSureButtonText(R.string.just_know_about_text);
                                            promptDialog.show();
                                        }
                                    }
                                }
                            }

                            // Failures of the count request show nothing.
                            @Override
                            public void onRequestFailure(
                                    final BaseResult result) {
                            }
                        });
                    }
                }
            } else {
                AppUtils.showLoginDialog(this.getContext());
            }
        } else if (IssueKey.SHUTUP_ROOM_MESSAGE.equals(key)) {
            // Each shut-up message starts from an enabled box, a cancelled old timer and a cleared
            // flag, so a newer message always replaces the older countdown.
            this.inputBox.setEnabled(true);

            // 闭麦时间
            int ttl = 0;
            // 闭麦人
            long shutupUserId = 0;
            if (shutupTimer != null) {
                shutupTimer.cancel();
                shutupTimer = null;
            }
            this.isRoomShutUp = false;
            // The payload comes either from a live room message or from room data; for any other
            // type, ttl stays 0 and the user id stays 0.
            if (value instanceof com.welnotix.android.cloudapi.data.Message.ShutupRoom) {
                com.welnotix.android.cloudapi.data.Message.ShutupRoom shutupRoom =
                        (com.welnotix.android.cloudapi.data.Message.ShutupRoom) value;
                ttl = shutupRoom.getData().getTtl();
                shutupUserId = shutupRoom.getData().getFrom().getId();
            } else if (value instanceof RoomStarResult.ShutUp) {
                RoomStarResult.ShutUp shutUp = (RoomStarResult.ShutUp) value;
                ttl = (int) shutUp.getTTL();
                shutupUserId = shutUp.getUserInfo().getId();
            }
            if (UserUtils.isLoggedIn()) {
                UserInfo user = UserUtils.getUserInfo().getData();
                // The user who started the shut-up, and operators, are exempt: the flag is set and
                // the method returns before any timer starts, so their input stays enabled.
                if (UserUtils.getUserId() == shutupUserId) {
                    isRoomShutUp = true;
                    return;
                } else {
                    if (UserRole.OPERATER == user.getPrivType()) {
                        isRoomShutUp = true;
                        return;
                    }
                }
            }
            final int shutupTtl = ttl;
            // The timer runs its task on its own background thread, so every UI change goes
            // through messageHandler.
            java.util.Timer timer = new java.util.Timer();
            shutupTimer = timer;
            // Ticks start at once and repeat every second. Example with ttl 3: ticks show 3, 2 and
            // 1 with input disabled, and the fourth tick (finalTime 0) restores the default hint,
            // enables input and cancels the timer.
            timer.schedule(new TimerTask() {
                int finalTime = shutupTtl;
                String messageFormat = BaseApplication.getInstance().getString(
                        R.string.shutup_room_remaining_time);
                String message;

                @Override
                public void run() {
                    message = String.format(messageFormat, finalTime);
                    Message msg = new Message();
                    msg.arg1 = 0;
                    // The countdown also ends early when isRoomShutUp is set; arg1 = 1 tells the
                    // handler to re-enable input.
                    if (finalTime <= 0 || isRoomShutUp) {
                        message = BaseApplication
                                .getInstance()
                                .getString(R.string.login_default_hint_txt);
                        msg.arg1 = 1;
                        timer.cancel();
                    }
                    finalTime--;
                    msg.what = 1;
                    msg.obj = message;
                    messageHandler.obtainMessage(1, msg);
                    messageHandler.sendMessage(msg);
                }
            }, 0, 1000);
        } else if (IssueKey.IM_NOTIFY_MSG_UNREAD_COUNT.equals(key)) {
            // Shows and starts the animated new-message tip when the database holds unread chat
            // for this user; otherwise hides it.
            if (AppDataManager
                    .getInstance(this.getContext())
                    .hasUnreadChatMessage(UserUtils.getUserId())) {
                imUnreadShown = true;
                ImageView iv = (ImageView) findViewById(R.id.id_new_im_message);
                iv.setVisibility(VISIBLE);
                iv.setImageResource(R.drawable.xml_new_private_message_tip);

                // Assumes the tip drawable is a frame animation, as the XML resource set just
                // above provides.
                AnimationDrawable animation = (AnimationDrawable) iv
                        .getDrawable();

                animation.start();
            } else {
                // The hide path runs only after the tip has been shown, so repeated "no unread"
                // events do nothing.
                if (imUnreadShown) {
                    ImageView iv = (ImageView) this
                            .findViewById(R.id.id_new_im_message);
                    AnimationDrawable frameAnimation = (AnimationDrawable) iv
                            .getDrawable();
                    // The frame animation is stopped and the drawable cleared before the view is
                    // hidden.
                    if (frameAnimation != null) {
                        frameAnimation.stop();
                        iv.setImageDrawable(null);
                    }

                    iv.setVisibility(GONE);
                    imUnreadShown = false;
                }
            }
        } else if (IssueKey.IM_RECEIVE_MSG.equals(key)
                || IssueKey.IM_FRIEND_ACCEPT_MSG.equals(key)) {
            // Instant-message events are passed to the dialog so it can refresh its list.
            if (this.messageDialog != null) {
                this.messageDialog.refreshOnIssue(key);
            }
        }
    }

    /**
     * Broadcasts the selected fan tab index so other views can switch to the matching list.
     */
    @Override
    public void onTabChanged(final ScrollableTabGroup tabHost,
                             final View currentTabView, final int position) {
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.CLICK_TO_SWITCH_FANS, Integer.valueOf(position));

    }

    /**
     * Returns 1 when the keyboard is up and the panel hidden (keyboard closed, icon becomes
     * keyboard), 2 when the panel is visible (keyboard opened, icon becomes expression), and 0
     * when neither is open (icon becomes keyboard). Each call changes the keyboard and icon.
     */
    private int switchExpressionMode() {
        int mode = 0;
        if (expressionPanel.getVisibility() == GONE
                && InputMethodUtils.isSoftInputEnabled()) {
            InputMethodUtils.hideSoftInput(this.inputBox);
            ((ImageView) this.findViewById(R.id.id_expression))
                    .setImageResource(R.drawable.icon_chat_keyboard);
            mode = 1;
        } else {
            if (expressionPanel.getVisibility() == View.VISIBLE) {
                InputMethodUtils.showSoftInput(this.inputBox);
                ((ImageView) this.findViewById(R.id.id_expression))
                        .setImageResource(R.drawable.icon_chat_expression);
                mode = 2;
            } else {
                ((ImageView) this.findViewById(R.id.id_expression))
                        .setImageResource(R.drawable.icon_chat_keyboard);
                mode = 0;
            }
        }
        return mode;
    }

    /**
     * Slides the bar over the panel height for 200 ms, then hides the panel, resets the icon and
     * relayouts. The menu and send paths use it without touching the keyboard.
     */
    private void animateExpressionPanelHide() {
        Animation displayAnimation = AnimationUtils
                .createSingleAxisTranslateAnimation(0.0f, 0.0f, expressionPanel.getHeight(), 200L, false);

        this.startAnimation(displayAnimation);
        displayAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                LiveBottomArea.this.clearAnimation();
                expressionPanel.setVisibility(GONE);
                ((ImageView) LiveBottomArea.this.findViewById(R.id.id_expression))
                        .setImageResource(R.drawable.icon_chat_expression);
                LiveBottomArea.this.updateInputLayout();
            }
        });
    }

    /**
     * True while the unread IM tip is shown, so the hide path only runs once per display.
     */
    private boolean imUnreadShown = false;

    /**
     * Implemented by the host to learn that a send was stopped because a mobile number is
     * required.
     */
    public interface OnTouchInputListener {
        void onInputTouched();
    }

    /**
     * Passes the country prefix result on to the verify dialog created in onFinishInflate.
     */
    public final void onPrefixCodeResult(VerifyMobileDialog.PrefixCodeResult result) {
        if (verifyMobileDialog != null) {
            verifyMobileDialog.setPrefixCodeResult(result);
        }
    }

    /**
     * Forwards a country-selection activity result, but only while the verify dialog is showing;
     * otherwise the result is dropped.
     */
    public final void onVerifyActivityResult(int requestCode, Intent data) {
        if (verifyMobileDialog != null && verifyMobileDialog.isShowing()) {
            verifyMobileDialog.handleCountryResult(requestCode, data);
        }
    }

    /**
     * Created during construction on the UI thread, so the countdown's messages are handled there.
     * what == 1 is the only message type.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    LiveBottomArea.this.inputBox.setHint((String) msg.obj);
                    // arg1 1 marks the end of the countdown and re-enables the box and the
                    // expression button; any other value keeps both disabled while the remaining
                    // time shows in the hint.
                    if (msg.arg1 == 1) {
                        LiveBottomArea.this.inputBox.setEnabled(true);
                        LiveBottomArea.this.findViewById(R.id.id_expression).setClickable(true);
                    } else {
                        LiveBottomArea.this.inputBox.setEnabled(false);
                        LiveBottomArea.this.findViewById(R.id.id_expression).setClickable(false);
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
