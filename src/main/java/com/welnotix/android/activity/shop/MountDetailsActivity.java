/*
 * Shows the details of one shop mount passed in through the starting intent and drives its buy,
 * unlock, use and stop-using actions. onCreate reads the mount, a reference time and the current
 * mount id from the extras, then builds the views; setBuyButton picks one of four button states
 * from those values and setMountButtonText styles the button and attaches its click action.
 * Actions are sent as commands, and the success commands registered in onLoadCommandMap call back
 * into updateMountName, updateMountState and unLockMountSuccess, which update the shared fields
 * and redraw the button. Purchases go through the confirm dialog callbacks, then requestBuyMount,
 * then buySuccess.
 */
package com.welnotix.android.activity.shop;

import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.Application;
import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.ShopAPI;
import com.welnotix.android.cloudapi.data.SwfInfo;
import com.welnotix.android.cloudapi.result.MountListResult;
import com.welnotix.android.fragment.live.GiftEffectFragment;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.DownloadManager;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.util.UrlUtils;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.widget.common.RoundView.RoundTextView;
import com.welnotix.android.widget.common.RoundView.RoundViewDelegate;
import com.welnotix.android.widget.dialog.BuyMountDialog;
import com.welnotix.android.widget.dialog.MountPromptDialog;
import com.welnotix.android.widget.live.ModifyMountNameDialog;
import com.welnotix.android.widget.shop.MountBuySuccessDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 坐骑详情
 */
public class MountDetailsActivity extends BaseSlideClosableActivity implements
        View.OnClickListener, BuyMountDialog.CallBack {

    /**
     * Extras keys: the mount item itself, the reference time in milliseconds, and the id of the
     * mount the user currently uses; onCreate casts the last two straight to Long.
     */
    public final static String INTENT_KEY_NAME = "INTENT_KEY_NAME";
    public static final String INTENT_CURMILLIS_KEY = "INTENT_CURMILLIS_KEY";
    public static final String INTENT_CURMOUNT_KEY = "INTENT_CURMOUNT_KEY";

    private ImageView mMountImageView;
    private TextView mMountNameTextView;
    private TextView mMountGetHelpTextView;
    private MountListResult.MountItem mountItem;
    /**
     * Reference time in milliseconds that expiry is measured against; when it is 0 the mount is
     * never treated as owned and unexpired.
     */
    private long mCurMillis;
    /**
     * Id of the mount the user currently has in use; it decides between state 1 and state 0 for an
     * owned mount and changes when the command callbacks run.
     */
    private long mCurMountId;
    /**
     * Looked up from the layout in onCreate and stopped in finish; it stays null when onCreate
     * finishes early.
     */
    private GiftEffectFragment mGiftEffectFragment;

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandMap)
            throws NoSuchMethodException {
        // Maps each command id to a public method of this class by name, so renaming
        // updateMountName, updateMountState or unLockMountSuccess needs the matching string here;
        // both unset and set-default successes share updateMountState.
        CommandMapBuilder.of(this, commandMap)
                .register(CommandID.REQUEST_MODIFY_MOUNT_NAME_SUCCESS,
                        "updateMountName")
                .register(CommandID.UN_SET_MOUNT_SUCCESS, "updateMountState")
                .register(CommandID.SET_DEFAULT_MOUNT_SUCCESS,
                        "updateMountState")
                .register(CommandID.UN_LOCK_MOUNT_SUCCESS, "unLockMountSuccess");
    }

    public void updateMountName(String name) {
        mMountNameTextView.setText(getString(R.string.mount_name, name));
    }

    /**
     * Stores the new current mount id and redraws the button, so the same mount moves between the
     * state 1 and state 0 looks.
     */
    public void updateMountState(Long id) {
        mCurMountId = id;
        setBuyButton();
    }

    /**
     * Unlocking grants the item's award days, so the expiry and button are recomputed from
     * getAwardDays and the success dialog is shown.
     */
    public void unLockMountSuccess(Long id) {
        mCurMountId = id;
        if (mountItem != null) {
            buySuccess(mountItem.getAwardDays());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate so that a missing mount can end the activity
        // before any layout is built.
        mountItem = (MountListResult.MountItem) getIntent().getExtras().get(INTENT_KEY_NAME);
        mCurMillis = (Long) getIntent().getExtras().get(INTENT_CURMILLIS_KEY);
        mCurMountId = (Long) getIntent().getExtras().get(INTENT_CURMOUNT_KEY);
        if (mountItem == null) {
            // super.onCreate still runs before finish, because the activity has to pass through
            // the base class's creation even when it closes at once.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        // The native libraries are loaded, if needed, before setContentView, so the load has
        // happened before the layout and its gift-effect fragment are created.
        if (!Application.areNativeLibsLoaded()) {
            Application.loadNativeLibs();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mount_details);

        initViews();

        mGiftEffectFragment = (GiftEffectFragment) getSupportFragmentManager().findFragmentById(R.id.mount_details_gift_effect);

    }

    /**
     * Binds the views, fills name, attribute cells and description, and hides the rename button;
     * setBuyButton shows it again only for an owned custom mount.
     */
    private void initViews() {
        mMountImageView = (ImageView) findViewById(R.id.id_mount_img);
        mMountNameTextView = (TextView) findViewById(R.id.id_mount_name_tv);
        mMountGetHelpTextView = (TextView) findViewById(R.id.id_mount_get_help_tv);

        mMountNameTextView.setText(getString(R.string.mount_name, mountItem.getName()));

        setMountPro();

        mMountGetHelpTextView.setText(mountItem.getDesc());
        findViewById(R.id.id_mount_rename_bt).setVisibility(View.GONE);
        findViewById(R.id.id_mount_rename_bt).setOnClickListener(null);
        findViewById(R.id.id_mount_preview_bt).setOnClickListener(this);

        setBuyButton();
    }

    /**
     * Chooses the button state. Owned and unexpired gives state 1 when it is the current mount,
     * else state 0, plus remaining days. Locked or never owned gives state 3, or state 0 with
     * award days when a logged-in user's level is high enough. Anything else, such as an expired
     * owned mount, gives state 2.
     */
    private void setBuyButton() {
        RoundTextView buyButton = (RoundTextView) findViewById(R.id.id_mount_details_bottom_bt);
        if (mCurMillis != 0 && mountItem.getEffectiveTime() > mCurMillis) {
            // Remaining days round up by adding one to whole days; e.g. 36 hours left gives 36/24
            // = 1, plus 1 = 2 days, and exactly 24 hours gives 2 as well.
            int day = (int) ((mountItem.getEffectiveTime() - mCurMillis) / (1000 * 60 * 60 * 24)) + 1;
            String time = String.format(getString(R.string.mount_overdue_time), day);
            if (mountItem.getId() == mCurMountId) {
                setMountButtonText(buyButton, 1, null, time);
            } else {
                setMountButtonText(buyButton, 0, null, time);
            }

            if (mountItem.isCustom()) {
                findViewById(R.id.id_mount_rename_bt).setVisibility(View.VISIBLE);
                findViewById(R.id.id_mount_rename_bt).setOnClickListener(this);
            }
        } else if (mountItem.getEffectiveTime() <= 0 || !mountItem.isUnlock()) {
            // This inner check is reached with isUnlock true only when the effective time is 0 or
            // less; the user level is derived from total coins spent and compared to the item's
            // unlock level.
            if (mountItem.isUnlock() && UserUtils.isLoggedIn()) {
                int userLevel = (int) LevelUtils.userLevelOf(UserUtils.getUserInfo().getData()
                        .getFinance().getCoinSpendTotal()).getLevel();
                if (userLevel < mountItem.getUnlockLevel()) {
                    setMountButtonText(buyButton, 3, LevelUtils.levelName((long) mountItem.getUnlockLevel()) + getString(R.string.mount_un_lock), null);
                } else {
                    setMountButtonText(buyButton, 0, null, String.format(getString(R.string.mount_overdue_time), mountItem.getAwardDays()));
                }
            } else {
                // Not logged in, or isUnlock false, falls through to the disabled state 3 with the
                // default text.
                setMountButtonText(buyButton, 3);
            }
        } else {
            setMountButtonText(buyButton, 2);
        }
    }

    private void setMountButtonText(RoundTextView button, final int state) {
        setMountButtonText(button, state, null, null);
    }

    /**
     * text1 is the main label, replaced by a default per state when empty; text2 is an optional
     * suffix shown smaller. Each call reloads the mount image, sized to the screen width and a
     * third of its height, and passes true as the third argument only for state 3.
     */
    private void setMountButtonText(final RoundTextView button, final int state, String text1, String text2) {
        ImageUtils.loadImage(mMountImageView, mountItem.getPicUrl(), state > 2, DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight() / 3, R.drawable.default_mount_img);

        // Reset on every call because only state 3 disables the button, and a later redraw into
        // another state has to enable it again.
        button.setEnabled(true);

        int strokeColor = 0;
        int solidColor = 0;
        int pressSolidColor = 0;
        int textColor = 0;
        int pressTextColor = 0;

        // States 0 and 2 use the same filled colours, state 1 a dark translucent fill with no
        // stroke, and state 3 a flat fill whose pressed colour matches the normal one.
        switch (state) {
            case 0:
                solidColor = getResColor(R.color.sliding_tab_live);
                strokeColor = getResColor(R.color.sliding_tab_live);
                pressSolidColor = getResColor(R.color.sliding_tab_live_80p);
                textColor = getResColor(R.color.white);
                pressTextColor = getResColor(R.color.white);
                if (StringUtils.isEmpty(text1)) {
                    text1 = getString(R.string.enable);
                }
                break;
            case 1:
                strokeColor = 0;
                solidColor = getResColor(R.color.black_color_20);
                pressSolidColor = getResColor(R.color.black_color_30);
                textColor = getResColor(R.color.white);
                pressTextColor = getResColor(R.color.white);
                if (StringUtils.isEmpty(text1)) {
                    text1 = getString(R.string.disable);
                }
                break;
            case 2:
                solidColor = getResColor(R.color.sliding_tab_live);
                strokeColor = getResColor(R.color.sliding_tab_live);
                pressSolidColor = getResColor(R.color.sliding_tab_live_80p);
                textColor = getResColor(R.color.white);
                pressTextColor = getResColor(R.color.white);
                if (StringUtils.isEmpty(text1)) {
                    text1 = getString(R.string.now_active);
                }
                break;
            case 3:
                solidColor = getResColor(R.color.black_color_20);
                strokeColor = getResColor(R.color.transparent);
                pressSolidColor = getResColor(R.color.black_color_20);
                textColor = getResColor(R.color.white);
                pressTextColor = getResColor(R.color.white);
                if (StringUtils.isEmpty(text1)) {
                    text1 = getString(R.string.wait_active);
                }
                // State 3 is the only disabled state, so its click handler below has no case of
                // its own.
                button.setEnabled(false);
                break;
        }

        SpannableString text = null;
        if (StringUtils.isEmpty(text2)) {
            text = new SpannableString(text1);
        } else {
            text = new SpannableString(text1+" "+text2);
            // The span starts at text1.length(), so the separating space and text2 are drawn at 80
            // percent size; e.g. "Enable 30 days" shrinks " 30 days".
            text.setSpan(new RelativeSizeSpan(0.8f), text1.length(), text.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        RoundViewDelegate delegate = button.getDelegate();
        delegate.setStrokeColor(strokeColor);
        delegate.setStrokeWidth(1);
        delegate.setBackgroundColor(solidColor);
        delegate.setBackgroundPressColor(pressSolidColor);
        delegate.setTextPressColor(pressTextColor);
        button.setTextColor(textColor);
        button.setText(text);

        // A new listener replaces the previous one on each redraw, and it captures this call's
        // state, so clicks always act on the most recently drawn state.
        if (mountItem != null) {
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (state) {
                        case 0:
                            // State 0 covers both an owned mount that is not in use, which is set
                            // as default, and an unlocked mount at the required level, which is
                            // sent an unlock command.
                            if (mCurMillis != 0 && mountItem.getEffectiveTime() > mCurMillis) {
                                if (mountItem.getId() != mCurMountId) {
                                    CommandCenter.getInstance().execute(new Command(CommandID.SET_DEFAULT_MOUNT, mountItem.getId()));
                                }
                            } else {
                                CommandCenter.getInstance().execute(new Command(CommandID.UN_LOCK_MOUNT, mountItem.getId()));
                            }

                            break;
                        case 1:
                            CommandCenter.getInstance().execute(new Command(CommandID.UN_SET_MOUNT));
                            break;
                        case 2:
                            // Buying or renewing is offered only when the item is renewable and
                            // either its status flag or putable flag is set; otherwise a failure
                            // toast is shown.
                            if (mountItem.isRenew() && (mountItem.getStatus() || mountItem.isPutable())) {
                                BuyMountDialog buyMountDialog = new BuyMountDialog(MountDetailsActivity.this, mountItem);
                                buyMountDialog.show();
                            } else {
                                PromptUtils
                                        .showLongToast(getString(R.string.mount_buy_fail));
                            }
                            break;
                    }
                }
            });
        }
    }


    private int getResColor(@ColorRes int res) {
        return getResources().getColor(res);
    }

    /**
     * Adds up to three equal-width cells, one each for a preview picture, a non-zero experience
     * bonus and an effect animation URL; with none of these the row stays empty.
     */
    private void setMountPro() {

        LinearLayout mountProLayout = (LinearLayout) findViewById(R.id.mount_pro_layer);
        LinearLayout.LayoutParams llProParam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        llProParam.weight = 1f;

        if (!StringUtils.isEmpty(mountItem.getPicPreUrl())) {
            mountProLayout.addView(createProView(R.string.mount_attribute_cool_show_effect, R.drawable.mount_attribute_cool_show_img), llProParam);
        }

        if (mountItem.getExpRatioPer() != 0) {
            mountProLayout.addView(createProView(getString(R.string.mount_attribute_experience_addition, mountItem.getExpRatioPer()), R.drawable.mount_attribute_experience_addition_img), llProParam);
        }

        if (!StringUtils.isEmpty(mountItem.getSwfUrl())) {
            mountProLayout.addView(createProView(R.string.mount_attribute_special_effect, R.drawable.mount_attribute_special_effect_img), llProParam);
        }
    }

    /**
     * Accepts either a string resource id as Integer or a ready String; any other type leaves the
     * label empty. The icon sits above the text, and the text size is set in pixels because
     * getDimension returns pixels.
     */
    private View createProView(Object text, int img) {
        RelativeLayout relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams rlLParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlLParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlLParam.leftMargin = DisplayUtils.dpToPx(8);
        rlLParam.rightMargin = DisplayUtils.dpToPx(8);
        TextView textView = new TextView(this);
        if (text instanceof Integer) {
            textView.setText((int) text);
        } else if (text instanceof String) {
            textView.setText((String) text);
        }
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        textView.setTextColor(getResources().getColor(R.color.black_color_60));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.micro_text_size));
        textView.setCompoundDrawablesWithIntrinsicBounds(0, img, 0, 0);
        textView.setCompoundDrawablePadding(DisplayUtils.dpToPx(8));
        relativeLayout.addView(textView, rlLParam);
        return relativeLayout;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The rename button gets this listener only from setBuyButton, and the editor opens
            // only for a logged-in user.
            case R.id.id_mount_rename_bt:
                if (UserUtils.isLoggedIn()) {
                    new ModifyMountNameDialog(this).showMountNameEditor(mountItem.getName(),mountItem.getId());
                }
                break;
            case R.id.id_mount_preview_bt:
                // The preview animation is saved under the local effect directory using the URL's
                // file name; with no file name nothing is downloaded.
                String swfFileName = UrlUtils.getFileName(mountItem.getSwfUrl());
                // The viewer's nickname goes into the preview info, with a fixed fallback word
                // when nobody is logged in.
                String name = UserUtils.isLoggedIn() ? UserUtils.getUserInfo().getData().getNickName() : "您";

                if (!StringUtils.isEmpty(swfFileName)) {
                    // 开启动画
                    String path = ShowConfig.getSwfDirectory()
                            + File.separator + swfFileName;
                    DownloadManager.getInstance().download(mountItem.getSwfUrl(), path, new SwfInfo(mountItem.getSwfUrl(), path, name, mountItem.getEnterInfo(), mountItem.getName(), SwfInfo.TAG_PREVIEW));

                }
                break;
        }
    }

    /**
     * 弹出提示框
     */
    @Override
    public void showPromptDialog(final CharSequence msg, int sdId,
                                 final StandardPromptDialog.OnPositiveButtonClickListener cl) {
        // Dialogs are only shown while this activity is the resumed one, so callbacks arriving in
        // the background show nothing.
        if (ActivityManager.getInstance().isResumedActivity(this)) {
            final StandardPromptDialog promptDialog = new StandardPromptDialog(this, cl);
            promptDialog.showSureButton();
            promptDialog.setCanceledOnTouchOutside(true);
            promptDialog.setBuyingPrompt(msg);
            promptDialog.setSureButtonText(getResources().getString(sdId));
            promptDialog.show();
        }
    }

    /**
     * 弹出购买座驾确认框
     */
    @Override
    public void showMountBuyDialog(int sureId, MountListResult.MountItem mountItem) {
        if (ActivityManager.getInstance().isResumedActivity(this)) {
            final MountPromptDialog dialog = new MountPromptDialog(this, mountItem, mListener);
            // The confirm text highlights the mount name, and the sure button text is replaced
            // only when the given resource string is non-empty.
            dialog.setPayCoinText(getBuyMountSpan(R.string.sure_to_buy_mount, mountItem));
            String sureStr = getResources().getString(sureId);
            if (!StringUtils.isEmpty(sureStr)) {
                ((Button) dialog.findViewById(R.id.id_sure)).setText(sureStr);
            }
            dialog.show();
        }
    }

    /**
     * Created with the activity and handed to every confirm dialog; confirming casts the dialog's
     * object back to a mount item and starts the purchase.
     */
    private MountPromptDialog.OnConfirmBuyMountListener mListener = new MountPromptDialog.OnConfirmBuyMountListener() {

        @Override
        public final void onConfirm(Object object) {
            requestBuyMount((MountListResult.MountItem) object);
        }
    };

    /**
     * A missing token, a logged-out user or a null item opens the login dialog instead of sending
     * a request.
     */
    private void requestBuyMount(final MountListResult.MountItem mountItem) {
        final String accessToken = UserUtils.getAccessToken();
        if (StringUtils.isEmpty(accessToken) || !UserUtils.isLoggedIn() || mountItem == null) {
            AppUtils.showLoginDialog(this);
        } else {
            PromptUtils.showLoading(this, getResources().getString(R.string.buying_mount_prompt_txt));
            new HashMap<String, String>();

            // Ownership is read before the request, so the renew or buy analytics event chosen
            // after the response matches the state at request time.
            final boolean isOwned = UserUtils.hasCar(mountItem.getId());
            if (isOwned) {
                MobclickAgent.onEvent(this, "座驾中心_续费_操作成功");
            } else {
                MobclickAgent.onEvent(this, "座驾中心_购买_操作成功");
            }


            // On success the mount list and user info are refreshed, the loading prompt closed and
            // the local expiry advanced by 30 days, which redraws the button and shows the success
            // dialog.
            ShopAPI.buyCar(accessToken, mountItem.getId()).enqueue(new RequestCallback<BaseResult>() {

                @Override
                public void onRequestSuccess(BaseResult result) {
                    // 发消息刷新座驾列表
                    CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MY_MOUNT_LIST));
                    // 刷新用户信息
                    RequestUtils.refreshUserInfo(MountDetailsActivity.this, true, false, true, false);
                    // 关闭提示对话框
                    PromptUtils.dismissLoading();
                    // 弹出开启成功提示
                    buySuccess(30);

                    if (isOwned) {
                        MobclickAgent.onEvent(MountDetailsActivity.this, "座驾中心_续费成功");
                    } else {
                        MobclickAgent.onEvent(MountDetailsActivity.this, "座驾中心_购买成功");
                    }
                }

                @Override
                public void onRequestFailure(BaseResult result) {
                    // A generic network error toast appears only when the shared result-code
                    // handler did not handle the code; not enough money also refreshes user info
                    // when connected so the balance is current.
                    if (!AppUtils.handleResultCode(result.getCode())) {
                        PromptUtils.showToast(R.string.internet_error);
                    }

                    if (result.getCode() == ResultCode.NOT_ENOUGH_MONEY.getCode()) {
                        if (isConnected()) {
                            RequestUtils.refreshUserInfo(MountDetailsActivity.this, true, false, true, false);
                        }
                    }

                    // The loading prompt is closed on every failure path, after any toast.
                    PromptUtils.dismissLoading();

                    if (isOwned) {
                        MobclickAgent.onEvent(MountDetailsActivity.this, "座驾中心_续费失败");
                    } else {
                        MobclickAgent.onEvent(MountDetailsActivity.this, "座驾中心_购买失败");
                    }

                }
            });


        }
    }

    //获得座驾名称的SpannableString
    private SpannableString getBuyMountSpan(int id, MountListResult.MountItem mountItem) {
        // The name is coloured at its first occurrence in the formatted message, so the template
        // must contain it; an empty name gives a zero-length span at the start.
        String msg = String.format(getString(id), mountItem.getName());
        SpannableString spannableString = new SpannableString(msg);
        int start = msg.indexOf(mountItem.getName());
        int end = start + mountItem.getName().length();
        spannableString.setSpan(new ForegroundColorSpan(getResColor(R.color.award_coin_str_color)),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Sets the expiry to days minus one whole days after the reference time, so setBuyButton's
     * plus-one rounding shows the full count; e.g. 30 days gives 29 * 86400000 ms ahead, shown as
     * 30. For one day or less the expiry becomes 1.
     */
    private void buySuccess(int days) {
        mountItem.setEffectiveTime(days <= 1 ? 1 : (days - 1) * 86400000L + mCurMillis);
        setBuyButton();
        // The button is redrawn even in the background, but the success dialog appears only while
        // this activity is resumed.
        if (ActivityManager.getInstance().isResumedActivity(this)) {
            MountBuySuccessDialog mountBuySuccessDialog = new MountBuySuccessDialog(this);
            mountBuySuccessDialog.showMount(mountItem);
            mountBuySuccessDialog.show();
        }
    }

    @Override
    public void finish() {
        // The gift effect is stopped before the activity finishes; the null check covers the early
        // finish in onCreate, where the fragment is never looked up.
        if (mGiftEffectFragment != null) {
            mGiftEffectFragment.stopGift();
        }
        super.finish();
    }
}
