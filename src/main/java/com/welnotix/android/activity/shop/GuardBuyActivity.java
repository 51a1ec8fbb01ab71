/*
 * Builds a purchase screen for one star's guard. onCreate reads the star id, nickname and cover
 * from the launching intent, shows them, starts the price lookup and fills four fixed privilege
 * rows. The four duration rows are built only once the price is settled, so they never show a
 * half-loaded price. Each row's buy button runs a chain of checks (login, coin balance against
 * mNeedPrice, existing guard status) before a confirm dialog sends the purchase request.
 * mNeedPrice is the one piece of state shared by the price lookup, the rows and every click
 * handler.
 */
package com.welnotix.android.activity.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ShopAPI;
import com.welnotix.android.cloudapi.config.GuardType;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.cloudapi.result.GuardPriceResult;
import com.welnotix.android.cloudapi.result.MountListResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class GuardBuyActivity extends BaseSlideClosableActivity {
    /**
     * Fallback price, replaced only when the price request succeeds. Every duration row shows this
     * single value and checks the balance against it, whatever its length.
     */
    private long mNeedPrice = 33300;
    /**
     * Star id from the "star_id" extra, or -1 when the extra is absent. The confirm step sends a
     * purchase only when it is above zero.
     */
    private long            mStartId;
    private String          mStarNickName;
    private String          mRoomCover;
    /**
     * Picks the renew label when true and the buy label when false. onResume resets it to false
     * before relabelling the buttons.
     */
    private boolean mIsAlreadMyGuardStar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStartId = getIntent().getLongExtra("star_id", -1);
        mStarNickName = getIntent().getStringExtra("star_nick_name");
        mRoomCover = getIntent().getStringExtra("room_cover");
        // The layout must be set before any findViewById call below, or those lookups return null.
        this.setContentView(R.layout.activity_guard_buy);
        ImageUtils.loadImage((ImageView) findViewById(R.id.img_guard_star_head), mRoomCover, Integer.MAX_VALUE, Integer.MAX_VALUE, R.drawable.default_user_bg);
        ((TextView) findViewById(R.id.txt_guard_star_name)).setText(StringUtils.isEmpty(mStarNickName) ? "" : mStarNickName);
        ((TextView) findViewById(R.id.txt_guard_star_id)).setText("ID：" + mStartId + "");
        // The price rows are filled from inside the price request callbacks. When no user is
        // logged in, no request is made and the rows are built at once with the fallback price.
        getGuardPrice();
        // Privilege rows do not depend on the price, so they are filled right away, possibly
        // before the price rows exist.
        initPrivilegeItems();
    }

    @Override protected void onResume() {
        super.onResume();
        // This runs on every resume, so the four buttons are relabelled each time the user returns
        // from login, recharge or another screen.
        mIsAlreadMyGuardStar = false;
        ((Button) findViewById(R.id.layout_guard_price_item_30).findViewById(R.id.btn_guard_item_buy)).setText(mIsAlreadMyGuardStar ? "续费" : "购买");
        ((Button) findViewById(R.id.layout_guard_price_item_90).findViewById(R.id.btn_guard_item_buy)).setText(mIsAlreadMyGuardStar ? "续费" : "购买");
        ((Button) findViewById(R.id.layout_guard_price_item_180).findViewById(R.id.btn_guard_item_buy)).setText(mIsAlreadMyGuardStar ? "续费" : "购买");
        ((Button) findViewById(R.id.layout_guard_price_item_360).findViewById(R.id.btn_guard_item_buy)).setText(mIsAlreadMyGuardStar ? "续费" : "购买");
    }

    /**
     * Each row's inner views are looked up inside that row's own layout, so all four rows can
     * share the same inner ids.
     */
    private void initPriceItems() {
        initPriceItem(R.id.layout_guard_price_item_30, GuardType.DAY_30);
        initPriceItem(R.id.layout_guard_price_item_90, GuardType.DAY_90);
        initPriceItem(R.id.layout_guard_price_item_180, GuardType.DAY_180);
        initPriceItem(R.id.layout_guard_price_item_360, GuardType.DAY_360);
    }

    /**
     * Success and failure both end in initPriceItems, so the rows are built once the request
     * finishes either way. A failed lookup keeps the current mNeedPrice.
     */
    private void getGuardPrice() {
        if (UserUtils.isLoggedIn()) {
            PublicAPI.getGuardPrice(UserUtils.getAccessToken()).enqueue(new RequestCallback() {
                @Override public void onRequestFailure(BaseResult result) {
                    initPriceItems();
                }

                @Override public void onRequestSuccess(BaseResult result) {
                    GuardPriceResult priceResult = (GuardPriceResult) result;
                    // The server price replaces the fallback before any row is built, so both the
                    // shown price and the later balance check use it.
                    mNeedPrice = priceResult.getPrice();
                    initPriceItems();
                }
            });
        } else {
            initPriceItems();
        }
    }

    /**
     * Fills one duration row and wires its buy button. It runs once per row for each price lookup,
     * and each run sets a new click listener on that button.
     */
    private void initPriceItem(int resId, final GuardType type) {
        View layout = findViewById(resId);
        // Hidden with GONE on every row. The 360-day row then switches it to INVISIBLE, which
        // keeps its space without drawing it.
        layout.findViewById(R.id.divider_guard_buy_item_bottom).setVisibility(View.GONE);
        ((TextView) layout.findViewById(R.id.txt_guard_buy_days)).setText(type.getLabel());
        ((TextView) layout.findViewById(R.id.txt_guard_buy_price)).setText(StringUtils.formatNumber(mNeedPrice) + "柠檬");
        ((TextView) layout.findViewById(R.id.txt_guard_buy_discount)).setText(type.getSuffix());
        if (type == GuardType.DAY_360)
            layout.findViewById(R.id.divider_guard_buy_item_bottom).setVisibility(View.INVISIBLE);

        Button btnBuy = (Button) layout.findViewById(R.id.btn_guard_item_buy);
        btnBuy.setText(mIsAlreadMyGuardStar ? "续费" : "购买");
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked at click time, so a login made after the screen opened is
                // picked up.
                if (UserUtils.isLoggedIn()) {
                    // allZuan stays 0 when the user has no finance record, so that user always
                    // goes to recharge while the price is positive. For example, a balance of
                    // 20000 against 33300 shows the toast and opens recharge.
                    long allZuan = 0;
                    UserInfo userInfo = UserUtils.getUserInfo().getData();
                    if (userInfo.getFinance() != null)
                        allZuan = userInfo.getFinance().getCoinCount();
                    if (allZuan < mNeedPrice) {
                        PromptUtils.showToast("余额不足!");
                        AppUtils.startRechargeActivity(GuardBuyActivity.this);
                    } else {
                        // A star the user already guards gets only a prompt with the
                        // repeat_guard_limit text, and no purchase path.
                        if (UserUtils.isGuardStar(mStartId)) {
                            // The prompt is shown only while ActivityManager reports this activity
                            // as resumed; otherwise the click does nothing.
                            if(ActivityManager.getInstance().isResumedActivity(GuardBuyActivity.this)){
                                StandardPromptDialog dialog = new StandardPromptDialog(GuardBuyActivity.this, null);
                                dialog.showSureButton();
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.setBuyingPrompt((CharSequence) getResources().getString(R.string.repeat_guard_limit));
                                dialog.setSureButtonText(getResources().getString(R.string.confirm));
                                dialog.show();
                            }
                        } else {
                            final StandardDialog standardDialog = new StandardDialog(GuardBuyActivity.this);
                            // The text joins the formatted price, the star's nickname, and the
                            // duration label and suffix of the row that was tapped.
                            standardDialog.setMainContentText("将花费 " + StringUtils.formatNumber(mNeedPrice) + " 柠檬守护 " + mStarNickName + " " + type.getLabel() + type.getSuffix());
                            standardDialog.setConfirmText(R.string.buy);
                            standardDialog.setConfirmClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Without a positive star id or an access token, confirming
                                    // closes nothing and sends nothing, with no message.
                                    if (mStartId > 0 && UserUtils.hasAccessToken()) {
                                        // This analytics event fires on confirm, before the server
                                        // has answered.
                                        MobclickAgent.onEvent(GuardBuyActivity.this, "传统直播间_守护_操作成功");
                                        // The loading prompt started here is dismissed in both
                                        // request callbacks.
                                        PromptUtils.showLoading(GuardBuyActivity.this, R.string.committing);
                                        ShopAPI.buyGuard(UserUtils.getAccessToken(), mStartId, type).enqueue(new RequestCallback() {
                                            @Override
                                            public void onRequestFailure(BaseResult result) {
                                                MountListResult failureResult = (MountListResult) result;
                                                PromptUtils.dismissLoading();
                                                // The generic failure toast and event appear only
                                                // when handleResultCode returns false for the result
                                                // code.
                                                if (!com.welnotix.android.framework.utils.AppUtils.handleResultCode(failureResult.getCode())) {
                                                    PromptUtils.showToast("开通守护失败，请重试！");
                                                    MobclickAgent.onEvent(GuardBuyActivity.this, "传统直播间_守护_开通失败");
                                                }
                                            }

                                            @Override
                                            public void onRequestSuccess(BaseResult result) {
                                                PromptUtils.dismissLoading();
                                                PromptUtils.showToast("恭喜您成功开通守护！");
                                                // Sends REQUEST_MY_GUARD_STAR_LIST through
                                                // CommandCenter so listeners can reload the user's
                                                // guarded stars after a purchase.
                                                CommandCenter.getInstance().sendCommand(new Command(CommandID.REQUEST_MY_GUARD_STAR_LIST));
                                                MobclickAgent.onEvent(GuardBuyActivity.this, "传统直播间_守护_开通成功");
                                            }
                                        });
                                    }
                                }
                            });
                            standardDialog.show();
                        }
                    }
                } else {
                    PromptUtils.showToast("您还没有登录！");
                    AppUtils.startLoginActivity(GuardBuyActivity.this);
                }
            }
        });
    }

    /**
     * Fills four rows from fixed drawables and strings; none of this depends on the server.
     */
    private void initPrivilegeItems() {
        initPrivilege(R.id.layout_guard_privilege_text, R.drawable.ic_guard_privilege_text, R.string.guard_privilege_text_title, R.string.guard_privilege_text_content);
        initPrivilege(R.id.layout_guard_privilege_mount, R.drawable.ic_guard_privilege_mount, R.string.guard_privilege_mount_title, R.string.guard_privilege_mount_content);
        initPrivilege(R.id.layout_guard_privilege_kick, R.drawable.ic_guard_privilege_kick, R.string.guard_privilege_kick_title, R.string.guard_privilege_kick_content);
        initPrivilege(R.id.layout_guard_privilege_label, R.drawable.ic_king_guard, R.string.guard_privilege_label_title, R.string.guard_privilege_label_content);
    }

    private void initPrivilege(int resId, int imgId, int titleId, int contentId) {
        View layout = findViewById(resId);
        ImageView imageView = ((ImageView) layout.findViewById(R.id.img_guard_privilege));
        imageView.setImageResource(imgId);
        ((TextView) layout.findViewById(R.id.txt_guard_privilege_title)).setText(titleId);
        ((TextView) layout.findViewById(R.id.txt_guard_privilege_content)).setText(contentId);
        // The label row is the last one, so its bottom divider is made invisible.
        if (resId == R.id.layout_guard_privilege_label)
            layout.findViewById(R.id.divider_guard_privilege_bottom).setVisibility(View.INVISIBLE);
    }

}
