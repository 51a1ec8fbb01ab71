/*
 * Shows a full-width bottom sheet where a logged-in viewer buys a guard on the current star for a
 * fixed guardType, priced by a server lookup with a local fallback. The constructor sizes the
 * window and fills in the star's avatar, name and room number from LiveCommonData. It then lays
 * out four privilege tiles in two table rows and starts the price request. guardPrice is the
 * shared state: the price callback updates it, and the buy button later compares it with the
 * user's coins. On the buy button, onClick checks login, balance and existing guards, then opens a
 * confirmation dialog whose confirm action calls ShopAPI.buyGuard.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ShopAPI;
import com.welnotix.android.cloudapi.config.GuardType;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.cloudapi.result.GuardPriceResult;
import com.welnotix.android.cloudapi.result.MountListResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.umeng.analytics.MobclickAgent;

public class BuyGuardDialog extends BaseDialog implements View.OnClickListener {

    private TextView userNameText;
    private TextView userIdText;
    private TextView consumeText;
    private TextView durationText;
    private RoundImageView avatarImage;
    private TableRow privilegeRowOne;
    private TableRow privilegeRowTwo;
    private Context context;

    /**
     * Fixed guard term with no other choice offered; it is what buyGuard is called with and what
     * the duration and confirmation texts display.
     */
    private GuardType guardType = GuardType.DAY_30;
    /**
     * Default price, shown and used for the coin check until a server price arrives; it is
     * overwritten only by a successful getGuardPrice response, so it stays in place when the user
     * is logged out or the request fails.
     */
    private long guardPrice = 33300L;

    public BuyGuardDialog(Context context) {
        super(context, R.layout.buy_guard_dialog);

        // The Activity's WindowManager supplies the screen width; when the context is not an
        // Activity it is unwrapped one level through ContextWrapper, so that wrapper's base
        // context has to be an Activity for the cast to succeed.
        WindowManager windowManager = (context instanceof Activity) ? ((Activity) context).getWindowManager() : ((Activity) ((ContextWrapper) context).getBaseContext()).getWindowManager();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // Full display width plus bottom gravity make the dialog act as a bottom sheet; the
        // changed attributes only take effect once written back with setAttributes.
        lp.width = windowManager.getDefaultDisplay().getWidth();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.AnimationDialog);

        this.context = context;

        this.findViewById(R.id.id_guard_img_back).setOnClickListener(this);

        this.avatarImage = (RoundImageView) findViewById(R.id.id_guard_user_head);
        ImageUtils.loadImage(avatarImage, LiveCommonData.getStarPicUrl(), R.drawable.default_user_bg);

        this.userNameText = (TextView) findViewById(R.id.id_guard_user_name);
        this.userNameText.setText(LiveCommonData.getStarNickName());

        this.userIdText = (TextView) findViewById(R.id.id_guard_user_id);
        this.userIdText.setText(this.context.getString(R.string.text_room_number, LiveCommonData.getStarId()));

        this.consumeText = (TextView) findViewById(R.id.guard_buy_consume_tv);

        this.durationText = (TextView) findViewById(R.id.guard_duration_tv);

        this.findViewById(R.id.id_guard_buy_bt).setOnClickListener(this);

        this.durationText.setText(this.context.getString(R.string.guard_duration, guardType.getLabel()));

        this.privilegeRowOne = (TableRow) findViewById(R.id.id_guard_privilege_row_one);
        this.privilegeRowTwo = (TableRow) findViewById(R.id.id_guard_privilege_row_two);

        // Indexes 1 and 2 land in the first row and 3 and 4 in the second, giving a two-by-two
        // grid of tiles.
        addPrivilegeItem(1, R.drawable.ic_guard_privilege_text, R.string.guard_privilege_text_title, R.string.guard_privilege_text_content_mobile);
        addPrivilegeItem(2, R.drawable.ic_guard_privilege_mount, R.string.guard_privilege_mount_title, R.string.guard_privilege_mount_content_mobile);
        addPrivilegeItem(3, R.drawable.ic_guard_privilege_kick, R.string.guard_privilege_kick_title, R.string.guard_privilege_kick_content_mobile);
        addPrivilegeItem(4, R.drawable.ic_king_guard, R.string.guard_privilege_label_title_mobile, R.string.guard_privilege_label_content);

        // However the dialog closes, observers of ISSUE_CLOSE_CLEAN_SCREEN_MODE are notified with
        // true.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE, true);
            }
        });

        // Only a logged-in user has a token for the price query; otherwise the default price is
        // shown at once. The request is asynchronous, so consumeText is filled only when a
        // callback runs.
        if (UserUtils.isLoggedIn()) {
            PublicAPI.getGuardPrice(UserUtils.getAccessToken()).enqueue(new RequestCallback() {
                @Override
                public void onRequestSuccess(BaseResult result) {
                    GuardPriceResult rs = (GuardPriceResult) result;
                    // The label and guardPrice come from the same server value, so the later coin
                    // check and confirmation text match what was displayed.
                    setConsumeText(StringUtils.formatNumber(rs.getPrice()));
                    guardPrice = rs.getPrice();
                }

                @Override
                public void onRequestFailure(BaseResult baseResult) {
                    // On failure the current guardPrice, the default unless already replaced, is
                    // displayed.
                    setConsumeText(StringUtils.formatNumber(guardPrice));
                }

            });
        } else {
            setConsumeText(StringUtils.formatNumber(guardPrice));
        }
    }

    /**
     * Inflates one tile without a parent and fills its icon, title and body from resource ids;
     * index only decides which row receives it.
     */
    private void addPrivilegeItem(int index, int iconResId, int titleResId, int contentResId) {
        View item = View.inflate(getContext(), R.layout.layout_mobile_guard_privilege_item, null);

        ((ImageView) item.findViewById(R.id.img_guard_privilege)).setImageResource(iconResId);
        ((TextView) item.findViewById(R.id.txt_guard_privilege_title)).setText(titleResId);
        ((TextView) item.findViewById(R.id.txt_guard_privilege_content)).setText(contentResId);

        if (index == 1 || index == 2) {
            this.privilegeRowOne.addView(item);
        } else {
            this.privilegeRowTwo.addView(item);
        }
    }

    /**
     * Wraps the formatted amount in the guard_buy_consume string; it is called from the
     * constructor and the price callbacks, after consumeText has been looked up.
     */
    public final void setConsumeText(String contribution) {
        String guardBuyConstume = context.getString(R.string.guard_buy_consume, contribution);
        this.consumeText.setText(guardBuyConstume);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_guard_img_back) {
            this.dismiss();
        } else if (id == R.id.id_guard_buy_bt) {
            if (UserUtils.isLoggedIn()) {
                final long starId = LiveCommonData.getStarId();
                final String starNickName = LiveCommonData.getStarNickName();

                // A missing finance record counts as zero coins, so such a user is sent to
                // recharge.
                UserInfo userInfo = UserUtils.getUserInfo().getData();
                long coinCount = 0;
                if (userInfo.getFinance() != null) {
                    coinCount = userInfo.getFinance().getCoinCount();
                }
                // Example: with the default price 33300 and a balance of 30000 coins, the user
                // gets the not-enough toast and the recharge screen instead of a purchase.
                if (coinCount < guardPrice) {
                    PromptUtils.showToast(R.string.money_not_enough);
                    AppUtils.startRechargeActivity(this.context);
                } else if (UserUtils.isGuardStar(starId)) {
                    StandardPromptDialog promptDialog = new StandardPromptDialog(context, null);
                    promptDialog.showSureButton();
                    promptDialog.setCanceledOnTouchOutside(true);
                    promptDialog.setBuyingPrompt(context.getResources().getString(R.string.repeat_guard_limit));
                    promptDialog.setSureButtonText(context.getResources().getString(R.string.confirm));
                    promptDialog.show();
                } else {
                    StandardDialog confirmDialog = new StandardDialog(context);
                    // The confirmation text joins the formatted price, the star's nickname and
                    // guardType's label and suffix.
                    confirmDialog.setMainContentText("将花费 " + StringUtils.formatNumber(guardPrice) + " 柠檬守护 " + starNickName + " " + guardType.getLabel() + guardType.getSuffix());
                    confirmDialog.setConfirmText(R.string.buy);
                    confirmDialog.setConfirmClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The purchase is sent only for a positive star id and an existing
                            // access token; otherwise the confirm tap does nothing.
                            if (starId > 0 && UserUtils.hasAccessToken()) {

                                // Analytics event logged when the purchase is started, before its
                                // result is known.
                                MobclickAgent.onEvent(context, "传统直播间_守护_操作成功");

                                // The loading indicator stays up until one of the two callbacks
                                // dismisses it.
                                PromptUtils.showLoading(context, R.string.committing);
                                ShopAPI.buyGuard(UserUtils.getAccessToken(), starId, guardType).enqueue(new RequestCallback() {
                                    @Override
                                    public void onRequestSuccess(BaseResult result) {
                                        PromptUtils.dismissLoading();
                                        PromptUtils.showToast("恭喜您成功开通守护！");
                                        // After success the room's guard list and the user's
                                        // guarded-star list are re-requested through
                                        // CommandCenter, so other screens pick up the new guard.
                                        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_ROOM_GUARDS, LiveCommonData.getRoomId()));
                                        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MY_GUARD_STAR_LIST));

                                        MobclickAgent.onEvent(context, "传统直播间_守护_开通成功");
                                    }

                                    @Override
                                    public void onRequestFailure(BaseResult baseResult) {
                                        // The result code goes to AppUtils.handleResultCode first,
                                        // and the generic failure toast appears only when that
                                        // returns false.
                                        MountListResult result = (MountListResult) baseResult;
                                        PromptUtils.dismissLoading();
                                        if (!AppUtils.handleResultCode(result.getCode())) {
                                            PromptUtils.showToast("开通守护失败，请重试！");
                                        }
                                    }
                                });

                            }
                        }
                    });
                    confirmDialog.show();
                }
            } else {
                AppUtils.showLoginDialog(this.context);
            }
        }
        // Runs for every click, including the buy branches, so this sheet closes while the prompt,
        // recharge screen, login or confirmation dialog takes over.
        this.dismiss();
    }


}
