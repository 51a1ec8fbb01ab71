/*
 * Shows a full-width dialog pinned to the bottom of the screen, through which the user recommends
 * the current live room, either as a direct star recommendation or by placing it in a hot or new
 * queue at ordinary or senior priority. A constructor binds the views and works out the user's
 * level, then either fetches the recommend count from the server or shows a fixed panel. showState
 * swaps which panel is visible, and onClick moves between panels while recording the chosen
 * recommendType, isSenior and isStarVisible. The recommend button then sends the matching request,
 * and the dialog dismisses itself on success or failure. The counts, waitMinutesText and
 * statusResult are shared by all panels, and statusResult is only set by the constructor that
 * takes a RecommendStatusResult.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.UserManageAPI;
import com.welnotix.android.cloudapi.result.RecommendCountResult;
import com.welnotix.android.cloudapi.result.RecommendStatusResult;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.common.RoundView.RoundViewDelegate;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * Dialog whose panels all live in one layout and are shown one at a time; it also listens for
 * clicks on all of its interactive views.
 */
public class MobileRecommendDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Panel identifiers passed to showState; each value selects one branch there, and any other
     * value leaves every panel hidden.
     */
    private final int stateNoPrivilege = 0;
    private final int stateRecommendCard = 1;
    private final int stateSelectGeneral = 2;
    private final int stateSelectHigh = 3;
    private final int stateInfo = 4;
    private final int stateHiding = 5;

    /**
     * Values stored in recommendType; because that field starts at 0, which matches none of these,
     * the recommend button sends nothing until a star, hot or new choice has been made.
     */
    private final int typeStar = 101;
    private final int typeHot = 102;
    private final int typeNew = 103;

    private View noPrivilegeLayout;
    private TextView noPrivilegeHint;
    private RoundTextView noPrivilegeButton;

    private View hidingLayout;
    private TextView hidingButton;

    private View selectLayout;
    private TextView selectHint;
    private RoundTextView selectUserButton;
    private RoundTextView selectHotButton;
    private RoundTextView selectNewButton;

    private View infoLayout;
    private TextView infoListSize;
    private TextView infoHint;
    private View infoOrdinaryLayout;
    private View infoSeniorLayout;
    private TextView infoOrdinaryHint;
    private TextView infoSeniorHint;

    private RoundTextView recommendButton;

    private Context context;
    /**
     * Filled in by bindViews, so it is only valid after that call; the constructors compare it
     * with 25 to pick the first panel.
     */
    private long userLevel;

    /**
     * isSenior is set by the ordinary/senior buttons on the info panel, and isStarVisible is
     * restored from preferences and toggled by the hiding button; both are passed to the request.
     */
    private boolean isSenior = false;
    private boolean isStarVisible = false;

    /**
     * Whole minutes derived from the server's seconds; an empty string means no value, which lets
     * the recommend-card panel keep its own hint instead of the wait-time hint.
     */
    private String waitMinutesText;

    private int recommendType;
    private int recommendCount = 0;

    /**
     * Set only from the RecommendStatusResult constructor; they stay 0 on the other path and feed
     * the select-panel hint text.
     */
    private int highUnusedCount = 0;
    private int unusedCount = 0;

    /**
     * Read by the select and info panels, so those states need the second constructor; the first
     * constructor never assigns it.
     */
    private RecommendStatusResult statusResult;

    /**
     * Starts in the recommend-card flow: the user level must be known, so bindViews runs before
     * the level check, and below 25 the no-privilege panel appears without a network call.
     */
    public MobileRecommendDialog(Context context) {
        super(context, R.layout.mobile_recommend_dialog);
        applyDialogWindow(context);
        this.context = context;
        bindViews();
        if (userLevel >= 25) {
            // 开启读取推荐次数
            loadRecommendCount(false);
        } else {
            // 显示无权限弹框
            showState(stateNoPrivilege);
        }
    }

    public MobileRecommendDialog(Context context, RecommendStatusResult result) {
        super(context, R.layout.mobile_recommend_dialog);
        // A null result dismisses at once and returns before any view is bound, so no panel is
        // ever shown for this instance.
        if (result == null) {
            dismiss();
            return;
        }
        applyDialogWindow(context);
        this.context = context;
        this.statusResult = result;
        this.unusedCount = result.getUnusedCount();
        this.highUnusedCount = result.getHighUnusedCount();
        bindViews();
        // With enough level the count is fetched and the ordinary select panel follows; otherwise
        // the high-only select panel is shown straight away from the result's counts.
        if (userLevel >= 25) {
            loadRecommendCount(true);
        } else {
            showState(stateSelectHigh);
        }
    }

    /**
     * Sizes the window to the display width and anchors it to the bottom centre with a custom
     * animation; it must run after super so the window already exists.
     */
    private void applyDialogWindow(Context context) {
        // The context must be an Activity, or this cast throws ClassCastException.
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = windowManager.getDefaultDisplay().getWidth();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.AnimationDialog);
        // A dim amount of 0 keeps the content behind the dialog undimmed.
        window.setDimAmount(0);
    }

    private void bindViews() {
        // The level is derived from the user's total coin spend through LevelUtils; every getter
        // in this chain must return non-null user data, or binding fails.
        userLevel = LevelUtils.userLevelOf(UserUtils.getUserInfo().getData().getFinance().getCoinSpendTotal()).getLevel();

        // Tapping the area outside the panels dismisses the dialog, as handled in onClick.
        findViewById(R.id.id_mobile_recommend_touch_layout).setOnClickListener(this);

        // 0
        this.noPrivilegeLayout = findViewById(R.id.recommend_no_privilege_layout);
        this.noPrivilegeHint = (TextView) findViewById(R.id.recommend_no_privilege_hint);
        this.noPrivilegeButton = (RoundTextView) findViewById(R.id.recommend_no_privilege_bt);
        this.noPrivilegeButton.setOnClickListener(this);

        // 2 ,3
        this.selectLayout = findViewById(R.id.recommend_select_layout);
        this.selectHint = (TextView) findViewById(R.id.recommend_select_hint);
        this.selectUserButton = (RoundTextView) findViewById(R.id.recommend_select_user_butoom);
        this.selectHotButton = (RoundTextView) findViewById(R.id.recommend_select_hot_butoom);
        this.selectNewButton = (RoundTextView) findViewById(R.id.recommend_select_new_butoom);

        this.selectUserButton.setOnClickListener(this);
        this.selectHotButton.setOnClickListener(this);
        this.selectNewButton.setOnClickListener(this);

        // 4
        this.infoLayout = findViewById(R.id.recommend_info_layout);
        this.infoListSize = (TextView) findViewById(R.id.recommend_info_list_size);
        this.infoHint = (TextView) findViewById(R.id.recommend_info_hint);
        this.infoOrdinaryLayout = findViewById(R.id.recommend_info_ordinary_layout);
        this.infoSeniorLayout = findViewById(R.id.recommend_info_senior_layout);
        this.infoOrdinaryHint = (TextView) findViewById(R.id.recommend_info_ordinary_hint);
        this.infoSeniorHint = (TextView) findViewById(R.id.recommend_info_senior_hint);
        findViewById(R.id.recommend_info_ordinary_bt).setOnClickListener(this);
        findViewById(R.id.recommend_info_senior_bt).setOnClickListener(this);

        // 5
        this.hidingLayout = findViewById(R.id.recommend_hiding_layout);
        this.hidingButton = (TextView) findViewById(R.id.recommend_hiding_bt);
        this.hidingButton.setOnClickListener(this);
        this.recommendButton = (RoundTextView) findViewById(R.id.recommend_bt);
        this.recommendButton.setOnClickListener(this);
        // Same preference key that onClick writes, so the visibility choice carries over between
        // dialogs.
        this.isStarVisible = Preferences.getBooleanPref("recomm_star_visibility_state", false);
    }

    /**
     * Picks the selected or unselected icon from isStarVisible; the initial value is overwritten
     * in both branches, and any resource error is swallowed, which leaves the old icon in place.
     */
    private void refreshHidingIcon() {
        int id = R.drawable.icon_select_reconmmend;
        try {
            if (this.isStarVisible) {
                id = R.drawable.icon_select_reconmmend;
            } else {
                id = R.drawable.icon_select_none_recommend;
            }

            Drawable d = context.getResources().getDrawable(id);
            // setCompoundDrawables uses the drawable's own bounds, so they are set explicitly to
            // 16dp square; without them the icon would not be drawn at a usable size.
            d.setBounds(0, 0, DisplayUtils.dpToPx(16), DisplayUtils.dpToPx(16));
            this.hidingButton.setCompoundDrawables(d, null, null, null);
        } catch (Exception e) {
        }
    }

    /**
     * Hides all four panel layouts first, so exactly the requested one is visible afterwards; the
     * no-privilege layout also serves the recommend-card state.
     */
    private void showState(int state) {
        noPrivilegeLayout.setVisibility(View.GONE);
        hidingLayout.setVisibility(View.GONE);
        selectLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);

        if (state == stateNoPrivilege) {
            this.noPrivilegeLayout.setVisibility(View.VISIBLE);
            this.noPrivilegeHint.setText(getContext().getString(R.string.star_data_card_recommend_hint));
            setRoundButtonState(noPrivilegeButton, false);

        } else if (state == stateRecommendCard) {
            this.noPrivilegeLayout.setVisibility(View.VISIBLE);
            RoomStarResult.Data roomStar = LiveCommonData.getRoomStarResult().getData();
            // The room counts as already recommended only when both the id and the TTL are
            // positive; the TTL in seconds is shown as whole minutes rounded up, e.g. 90 s gives
            // 1.5, ceil 2, text "2".
            if (roomStar.getRecommend().getId() > 0 && roomStar.getRecommend().getTTL() > 0) {
                // 已经推荐
                this.noPrivilegeHint.setText(formatHighlighted(R.string.star_data_card_of_recommend, new DecimalFormat("#").format(Math.ceil(roomStar.getRecommend().getTTL() / 60.0))));
                setRoundButtonState(noPrivilegeButton, false);
            } else {
                // 还没推荐
                this.noPrivilegeHint.setText(R.string.star_data_card_wait_recommend);
                // The recommend button is enabled only while at least one recommendation remains.
                setRoundButtonState(noPrivilegeButton, recommendCount > 0);
            }

            // A non-empty waitMinutesText replaces either hint above with the wait/count message;
            // after a failed count fetch it is "0", so the replacement still happens.
            if (!StringUtils.isEmpty(waitMinutesText)) {
                this.noPrivilegeHint.setText(formatHighlighted(R.string.star_data_card_recommend_info, waitMinutesText, recommendCount));
            }

        } else if (state == stateSelectGeneral) {
            updateSelectPanel(false);
        } else if (state == stateSelectHigh) {
            updateSelectPanel(true);
        } else if (state == stateInfo) {
            infoLayout.setVisibility(View.VISIBLE);
            String userHintText = "";
            int queueSize = 0;
            RecommendStatusResult.Info info;
            // Any type other than hot, including the star type, reads the new-queue info.
            if (recommendType == typeHot) {
                info = statusResult.getHotInfo();
            } else {
                info = statusResult.getNewInfo();
            }

            // The displayed queue length adds the ordinary and high queues, e.g. 3 ordinary plus 2
            // high shows "5".
            queueSize = info.getQueueSize() + info.getHighQueueSize();
            infoListSize.setText(String.valueOf(queueSize));
            // The hint depends on which counts remain: both, only ordinary, or only high; when
            // both are 0 the hint is set to an empty string.
            if (statusResult.getUnusedCount() > 0 && statusResult.getHighUnusedCount() > 0) {
                userHintText = context.getString(R.string.recommend_info_hint, queueSize);
            } else if (statusResult.getUnusedCount() > 0) {
                userHintText = context.getString(R.string.recommend_info_general_hint, queueSize);
            } else if (statusResult.getHighUnusedCount() > 0) {
                userHintText = context.getString(R.string.recommend_info_high_hint, queueSize);
            }
            infoHint.setText(userHintText);

            // A negative wait time keeps a row hidden even when uses remain; each row shows that
            // queue's own wait minutes.
            if (statusResult.getUnusedCount() > 0 && info.getWaitMinutes() >= 0) {
                infoOrdinaryLayout.setVisibility(View.VISIBLE);
                infoOrdinaryHint.setText(context.getString(R.string.recommend_info_time_hint, info.getWaitMinutes() + ""));
            }

            if (statusResult.getHighUnusedCount() > 0 && info.getHighWaitMinutes() >= 0) {
                infoSeniorLayout.setVisibility(View.VISIBLE);
                infoSeniorHint.setText(context.getString(R.string.recommend_info_time_hint, info.getHighWaitMinutes() + ""));
            }
        } else if (state == stateHiding) {
            hidingLayout.setVisibility(View.VISIBLE);
            refreshHidingIcon();
        }
    }

    /**
     * 更新底部操作UI
     */
    private void updateSelectPanel(boolean isHigh) {
        // Shows the select panel; in high mode the star-recommend button is hidden and the hint
        // omits recommendCount, while in ordinary mode the star button shows waitMinutesText.
        selectLayout.setVisibility(View.VISIBLE);
        if (isHigh) {
            selectUserButton.setVisibility(View.GONE);
        } else {
            selectUserButton.setText(context.getString(R.string.recommend_select_user_button, waitMinutesText));
        }

        // 热门和最新tab
        boolean isHotFull = false;
        boolean isNewFull = false;
        // When high uses remain, a queue counts as full only if both its high and ordinary wait
        // times are negative; otherwise only the ordinary wait time decides, e.g. hot wait -1 with
        // no high uses marks hot as full.
        if (statusResult.getHighUnusedCount() > 0) {
            isHotFull = statusResult.getHotInfo().getHighWaitMinutes() < 0 && statusResult.getHotInfo().getWaitMinutes() < 0;
            isNewFull = statusResult.getNewInfo().getHighWaitMinutes() < 0 && statusResult.getNewInfo().getWaitMinutes() < 0;
        } else {
            isHotFull = statusResult.getHotInfo().getWaitMinutes() < 0;
            isNewFull = statusResult.getNewInfo().getWaitMinutes() < 0;
        }

        if (isHotFull) {
            selectHotButton.setText(context.getString(R.string.recommend_select_hot_button) + "(队列已满)");
            setSelectButtonState(selectHotButton, false);
        } else {
            // An open hot button in high mode takes the filled round style with no stroke rather
            // than the outlined select style; the new button always uses the select style.
            if (isHigh) {
                selectHotButton.setText(context.getString(R.string.recommend_select_hot_button) + "(" + 15 + "分钟/次)");
                selectHotButton.getDelegate().setStrokeWidth(0);
                setRoundButtonState(selectHotButton, true);
            } else {
                selectHotButton.setText(context.getString(R.string.recommend_select_hot_button) + "(" + 15 + "分钟/次)");
                setSelectButtonState(selectHotButton, true);
            }
        }

        if (isNewFull) {
            selectNewButton.setText(context.getString(R.string.recommend_select_new_button) + "(队列已满)");
            setSelectButtonState(selectNewButton, false);
        } else {
            selectNewButton.setText(context.getString(R.string.recommend_select_new_button) + "(" + 15 + "分钟/次)");
            setSelectButtonState(selectNewButton, true);
        }

        if (isHigh) {
            selectHint.setText(context.getString(R.string.recommend_select_info_hint2, unusedCount, highUnusedCount));
        } else {
            selectHint.setText(context.getString(R.string.recommend_select_info_hint, recommendCount
                    , unusedCount, highUnusedCount));
        }
    }

    /**
     * Routes every click by view id: outside tap dismisses, selection buttons set recommendType
     * and move on, the ordinary/senior buttons set isSenior and open the hiding panel, and the
     * recommend button sends the request for the stored type.
     */
    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        if (viewId == R.id.id_mobile_recommend_touch_layout) {
            // cancel
            MobileRecommendDialog.this.dismiss();
        } else if (viewId == R.id.recommend_no_privilege_bt || viewId == R.id.recommend_select_user_butoom) {
            // The star path goes forward only while recommendations remain; otherwise the click is
            // ignored and recommendType stays as it was.
            if (recommendCount > 0) {
                showState(stateHiding);
                recommendType = typeStar;
            }
        } else if (viewId == R.id.recommend_select_hot_butoom) {
            recommendType = typeHot;
            showState(stateInfo);
        } else if (viewId == R.id.recommend_select_new_butoom) {
            recommendType = typeNew;
            showState(stateInfo);
        } else if (viewId == R.id.recommend_info_ordinary_bt) {
            isSenior = false;
            showState(stateHiding);
        } else if (viewId == R.id.recommend_info_senior_bt) {
            isSenior = true;
            showState(stateHiding);
        } else if (viewId == R.id.recommend_hiding_bt) {
            // Flips visibility, refreshes the icon and persists the new value with apply, which
            // writes asynchronously.
            this.isStarVisible = !this.isStarVisible;
            refreshHidingIcon();
            Preferences.edit().putBoolean("recomm_star_visibility_state", this.isStarVisible).apply();
        } else if (viewId == R.id.recommend_bt) {

            // 开始推荐
            if (recommendType == typeStar) {
                // The star recommendation sends visibility as 1 or 0; without an access token
                // nothing is sent and the dialog stays open.
                boolean isVisible = false;
                if (isStarVisible) {
                    isVisible = true;
                }
                if (UserUtils.hasAccessToken()) {
                    UserManageAPI.recommendUser(UserUtils.getAccessToken(), LiveCommonData.getRoomId(), isVisible ? 1 : 0).enqueue(new RequestCallback<BaseResult>() {
                        @Override
                        public void onRequestSuccess(BaseResult result) {
                            PromptUtils.showLongToast("推荐成功");
                            MobileRecommendDialog.this.dismiss();
                            try {
                                JSONObject jsonObject = new JSONObject();
                                if (UserUtils.getUserId() > 0) {
                                    jsonObject.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                                }

                                if (LiveCommonData.getRoomId() > 0) {
                                    jsonObject.put("starId", String.valueOf(LiveCommonData.getRoomId()));
                                }
                                jsonObject.put("client_type", "Android");
                                jsonObject.put("type", SensorsConfig.PrivilegeOperationType.RECOMMEND_STAR.getLabel());

                                // On success an analytics event records the user and room ids,
                                // each only when positive, plus the client type and star-recommend
                                // label; JSON or tracking errors are only printed.
                                SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("privilege_operation", jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onRequestFailure(BaseResult result) {
                            PromptUtils.showToast("推荐失败");
                            MobileRecommendDialog.this.dismiss();
                        }
                    });
                }
            } else if (recommendType == typeHot) {
                // The hot queue is sent as type id 1 and the new queue as 2, together with the
                // current visibility and priority choices.
                this.sendRecommendRequest(1, isStarVisible, isSenior);
            } else if (recommendType == typeNew) {
                this.sendRecommendRequest(2, isStarVisible, isSenior);
            }
        }
    }

    /**
     * 获取推荐次数
     */
    private void loadRecommendCount(final boolean anim) {
        // Fetches the remaining count and wait time, then shows the ordinary select panel when
        // anim is true or the recommend card when false; without an access token no request is
        // made and no panel is shown.
        if (UserUtils.hasAccessToken()) {
            UserManageAPI.getRecommendCount(UserUtils.getAccessToken()).enqueue(new RequestCallback() {
                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    // On failure the count becomes 0 and the wait text "0", so the panel still
                    // appears with the star option disabled.
                    waitMinutesText = "0";
                    recommendCount = 0;
                    if (anim) {
                        showState(stateSelectGeneral);
                    } else {
                        showState(stateRecommendCard);
                    }
                }

                @Override
                public void onRequestSuccess(BaseResult baseResult) {
                    RecommendCountResult result = (RecommendCountResult) baseResult;
                    try {
                        // Both values are reset before parsing so a null result leaves an empty
                        // wait text and count 0; the seconds become minutes through DecimalFormat
                        // "#", e.g. 90 s gives 1.5, rounded to "2".
                        waitMinutesText = "";
                        recommendCount = 0;
                        if (result != null) {
                            recommendCount = result.getData().getCount();
                            double minutes = result.getData().getSecond() / 60.0;
                            DecimalFormat df = new DecimalFormat("#");
                            waitMinutesText = df.format(minutes);
                        }

                        if (anim) {
                            showState(stateSelectGeneral);
                        } else {
                            showState(stateRecommendCard);
                        }
                    } catch (Exception e) {

                    }
                }
            });
        }
    }

    /**
     * 设置圆角按钮的状态
     */
    private void setRoundButtonState(RoundTextView textView, boolean vaild) {
        // Applies the filled purple style and enables the button when vaild is true, or the gray
        // style and disables it when false; a null view is ignored.
        if (textView != null) {
            RoundViewDelegate delegate = textView.getDelegate();
            int solid = 0;
            int pressed = 0;
            int pressedText = 0;
            int textColor = 0;
            if (vaild) {
                //可用
                solid = getColorOf(R.color.color_txt_purple);
                pressed = getColorOf(R.color.color_txt_purple_select);
                textColor = getColorOf(R.color.white);
                pressedText = getColorOf(R.color.white);
            } else {
                //无效
                solid = getColorOf(R.color.color_light_gray);
                pressed = getColorOf(R.color.color_light_gray);
                textColor = getColorOf(R.color.white);
                pressedText = getColorOf(R.color.white);
            }
            delegate.setSolidColor(solid);
            delegate.setPressedColor(pressed);
            delegate.setPressedTextColor(pressedText);
            textView.setTextColor(textColor);
            textView.setEnabled(vaild);
        }
    }

    /**
     * 设置选择按钮的状态
     */
    private void setSelectButtonState(RoundTextView textView, boolean vaild) {
        // Outlined select style: an open button has a transparent fill with purple text, and a
        // blocked one turns gray with its stroke removed and is disabled; a null view is ignored.
        if (textView != null) {
            RoundViewDelegate delegate = textView.getDelegate();
            int solid = 0;
            int pressed = 0;
            int pressedText = 0;
            int textColor = 0;
            if (vaild) {
                //可用
                solid = getColorOf(R.color.transparent);
                pressed = getColorOf(R.color.color_txt_purple_select);
                textColor = getColorOf(R.color.color_txt_purple_select);
                pressedText = getColorOf(R.color.color_btn_pressed_bg);
            } else {
                //无效
                solid = getColorOf(R.color.color_light_gray);
                pressed = getColorOf(R.color.color_light_gray);
                textColor = getColorOf(R.color.white);
                pressedText = getColorOf(R.color.white);
                // The stroke is cleared only when disabling, so re-enabling the same button does
                // not restore its original stroke.
                delegate.setStrokeWidth(0);
                delegate.setStrokeColor(getColorOf(R.color.transparent));
            }
            delegate.setSolidColor(solid);
            delegate.setPressedColor(pressed);
            delegate.setPressedTextColor(pressedText);
            textView.setTextColor(textColor);
            textView.setEnabled(vaild);
        }

    }

    /**
     * Resolves a color resource through the dialog's stored context.
     */
    private int getColorOf(@ColorRes int colorId) {
        return context.getResources().getColor(colorId);
    }

    /**
     * Formats the string resource with params and then enlarges and colors each parameter's text;
     * each search starts after the previous match, so equal values highlight successive
     * occurrences.
     */
    private SpannableString formatHighlighted(@StringRes int resId, Object... params) {
        String text = context.getResources().getString(resId);
        text = String.format(text, params);

        // 高亮并放大每个参数在格式化文本中的位置
        SpannableString sp = new SpannableString(text);
        int overLength = 0;
        for (Object param : params) {
            String sParam = String.valueOf(param);
            // The position is found in the remaining text and shifted by overLength, e.g. "wait 12
            // min, 3 left": "12" spans 5 to 7, the rest becomes " min, 3 left", and "3" at 6 maps
            // to 13.
            int start = text.indexOf(sParam) + overLength;
            int end = sParam.length() + start;
            sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.campaign_box_normal)),
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new RelativeSizeSpan(1.2f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Trims the searched text to what follows this match, so the next parameter is looked
            // up only after it.
            text = text.substring(end - overLength);
            overLength += end;
        }
        return sp;
    }

    /**
     * 发送推荐请求
     */
    private void sendRecommendRequest(final int typeId, boolean isStarVisible, final boolean isHigh) {
        // Posts a hot or new queue recommendation; without an access token nothing is sent.
        // Success shows a toast, dismisses and records analytics, while failure shows a toast for
        // the error code and dismisses.
        if (UserUtils.hasAccessToken()) {
            UserManageAPI.postRecommend(typeId, UserUtils.getAccessToken(), LiveCommonData.getRoomId(), isStarVisible, isHigh).enqueue(new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(BaseResult result) {
                    PromptUtils.showLongToast("推荐成功");
                    MobileRecommendDialog.this.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject();
                        if (UserUtils.getUserId() > 0) {
                            jsonObject.put("user_memeid", String.valueOf(UserUtils.getUserId()));
                        }

                        if (LiveCommonData.getRoomId() > 0) {
                            jsonObject.put("starId", String.valueOf(LiveCommonData.getRoomId()));
                        }
                        jsonObject.put("client_type", "Android");

                        // The analytics label is chosen from the type id and priority; any type id
                        // other than 1 or 2 records the event without a type.
                        if (typeId == 1) {
                            if (isHigh) {
                                jsonObject.put("type", SensorsConfig.PrivilegeOperationType.RECOMMEND_HOT_HIGH.getLabel());
                            } else {
                                jsonObject.put("type", SensorsConfig.PrivilegeOperationType.RECOMMEND_HOT.getLabel());
                            }
                        } else if (typeId == 2) {
                            if (isHigh) {
                                jsonObject.put("type", SensorsConfig.PrivilegeOperationType.RECOMMEND_NEW_HIGH.getLabel());
                            } else {
                                jsonObject.put("type", SensorsConfig.PrivilegeOperationType.RECOMMEND_NEW.getLabel());
                            }
                        }
                        SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("privilege_operation", jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRequestFailure(BaseResult result) {
                    // Each listed server code has its own toast message, and any other code falls
                    // back to the general failure toast.
                    int code = result.getCode();
                    if (code == 1500) {
                        PromptUtils.showToast("房间不存在");
                    } else if (code == 1501) {
                        PromptUtils.showToast("当前主播为灰名单主播，无法推荐");
                    } else if (code == 1800) {
                        PromptUtils.showToast("不存在的推荐员");
                    } else if (code == 1801) {
                        PromptUtils.showToast("推荐次数不足");
                    } else if (code == 1802) {
                        PromptUtils.showToast("推荐队列已满，无法推荐，请稍后再试");
                    } else if (code == 1803) {
                        PromptUtils.showToast("当前主播正在推荐队列中，无法再次推荐");
                    } else if (code == 1804) {
                        PromptUtils.showToast("当前主播等级不符合推荐要求");
                    } else if (code == 1805) {
                        PromptUtils.showToast("该主播不允许被推荐");
                    } else {
                        PromptUtils.showToast("推荐失败");
                    }
                    // The dialog closes after every failure, so the user must reopen it to try
                    // again.
                    MobileRecommendDialog.this.dismiss();
                }
            });
        }
    }
}
