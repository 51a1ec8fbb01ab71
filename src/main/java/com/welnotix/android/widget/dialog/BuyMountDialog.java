/*
 * Presents a bottom sheet with one mount's price and a fixed 30-day duration. On the buy button it
 * runs eligibility checks, then hands the resulting prompt or purchase dialog to the hosting
 * context through CallBack. The context passed in doubles as the CallBack, so the host has to
 * implement it. Checks stop at the first failing rule, in this order: login, VIP requirement, coin
 * balance, then level limits tied to two mount names.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.result.MountListResult;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;

public class BuyMountDialog extends BaseDialog implements View.OnClickListener {

    private TextView consumeText;
    private TextView durationText;
    private Context context;
    private CallBack callBack;
    private MountListResult.MountItem mountItem;

    public BuyMountDialog(Context context, MountListResult.MountItem mountItem) {
        super(context, R.layout.buy_mount_dialog);

        WindowManager windowManager = (context instanceof Activity) ? ((Activity) context).getWindowManager() : ((Activity) ((ContextWrapper) context).getBaseContext()).getWindowManager();
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.width = windowManager.getDefaultDisplay().getWidth();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.AnimationDialog);

        this.context = context;
        this.mountItem = mountItem;
        // The cast requires the context to implement CallBack; any other context throws
        // ClassCastException here.
        this.callBack = (CallBack) context;

        this.consumeText = (TextView) findViewById(R.id.mount_buy_consume_tv);
        this.durationText = (TextView) findViewById(R.id.mount_duration_tv);

        this.findViewById(R.id.id_mount_details_buy_bt).setOnClickListener(this);

        // Duration is always shown as 30, whatever the item.
        this.durationText.setText(this.context.getString(R.string.mount_duration, "30"));

        this.consumeText.setText(this.context.getString(R.string.mount_buy_consume, mountItem.getFormatPrice()));

        // An effective time of 0 only switches the button label to an activation text; the click
        // path below is the same either way.
        if (this.mountItem.getEffectiveTime() == 0) {
            ((TextView) this.findViewById(R.id.id_mount_details_buy_bt)).setText("立即激活");
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_mount_details_buy_bt) {
            if (UserUtils.isLoggedIn()) {
                if (callBack != null && this.mountItem != null) {
                    // VIP-only mounts are refused for users whose VipType is NONE.
                    if (mountItem.isVipMount() && UserUtils.getVipType() == VipType.NONE) {
                        this.callBack.showPromptDialog(context.getResources().getString(R.string.only_vip_can_by_mount), R.string.confirm, null);
                    } else if (!UserUtils.hasEnoughCoins(mountItem.getPrice())) {
                        this.callBack.showPromptDialog(context.getResources().getString(R.string.money_not_enough), R.string.recharge_now, new StandardPromptDialog.OnPositiveButtonClickListener() {
                            @Override
                            public void onPositiveButtonClick() {
                                AppUtils.startRechargeActivity(BuyMountDialog.this.context);
                            }
                        });
                    } else if (mountItem.getName().equals("黑暗骑士") && LevelUtils.userLevelOf(UserUtils.getUserInfo().getData().getFinance()).getLevel() < 16) {
                        // level-restricted mount
                        this.callBack.showPromptDialog(context.getResources().getString(R.string.only_xx_can_by_mount, "总督"), R.string.confirm, null);
                    } else if (mountItem.getName().equals("宇宙战舰") && LevelUtils.userLevelOf(UserUtils.getUserInfo().getData().getFinance()).getLevel() < 25) {
                        // The first named mount needs level 16 and this one level 25, both read
                        // through LevelUtils.userLevelOf on the user's finance data; a level-20
                        // user passes the earlier check but is refused here.
                        this.callBack.showPromptDialog(context.getResources().getString(R.string.only_xx_can_by_mount, "王爷"), R.string.confirm, null);
                    } else {
                        // The host shows the purchase dialog only after every check has passed,
                        // receiving the buy label id and the item.
                        callBack.showMountBuyDialog(R.string.buy, mountItem);
                    }
                }
            } else {
                AppUtils.showLoginDialog(context);
            }
        }
        // Dismissal runs for every click, so the sheet closes even when a prompt or the login
        // dialog replaces it.
        this.dismiss();
    }

    /**
     * Implemented by the host context; showPromptDialog takes a message, a confirm label resource
     * and an optional positive listener, where null means no extra action.
     */
    public interface CallBack {
        void showPromptDialog(CharSequence message, int confirmTextResId, StandardPromptDialog.OnPositiveButtonClickListener positiveButtonClickListener);

        void showMountBuyDialog(int id, MountListResult.MountItem mountItem);
    }
}
