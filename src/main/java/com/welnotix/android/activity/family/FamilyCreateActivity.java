/*
 * Gatekeeps the family-creation flow. The screen shows a default image and a create button, and a
 * tap on the button runs three checks on the signed-in user before opening
 * FamilyCreateDetailsActivity. The checks run in a fixed short-circuit order: wealth level, then
 * coin balance, then existing family. Only the first check that fails shows its prompt, and a
 * missing user record shows an internal-error toast instead. No state is kept between taps, so
 * each tap reads the user info and the cached family again.
 */
package com.welnotix.android.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.framework.widget.dialog.StandardDialog;

/**
 * 家族创建页面
 */
public class FamilyCreateActivity extends BaseSlideClosableActivity implements OnClickListener {

    /**
     * Compared through UserUtils.hasEnoughCoins on every tap; a balance below this value opens the
     * recharge dialog instead of moving on.
     */
    private static final long FAMILY_CREATE_PRICE = 30000; // 家族创建价格

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBarController().setTitleRes(R.string.create_family_title);
        setContentView(R.layout.family_create_view);
        ImageView imgView = (ImageView) findViewById(R.id.id_create_family_img);
        ImageUtils.showResourceSafely(imgView, R.drawable.img_family_create_default);
        // The image and the button share this activity as their listener, but onClick only has a
        // branch for the button id.
        imgView.setOnClickListener(this);
        findViewById(R.id.id_create_family_btn).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 财富值不足弹出提示充值（充值界面）
     */
    private void showWealthNegativeDialog() {
        // A new dialog is built each time the coin check fails; confirm opens the recharge screen
        // and then dismisses the dialog.
        final StandardDialog dialog = new StandardDialog(this);

        dialog.setMainContentText(R.string.create_family_wealth_negative);
        dialog.setCancelText(R.string.cancle_text);
        dialog.setConfirmText(R.string.recharge_immediatly);
        dialog.setConfirmClickListener(new OnClickListener() {
            public void onClick(View v) {
                AppUtils.startRechargeActivity(FamilyCreateActivity.this);
                dialog.dismiss();
            }
        });
        showDialog(dialog);
    }

    /**
     * Shared by the dialog builder above, which always passes a newly built dialog.
     */
    private void showDialog(BaseDialog dialog) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.show();
    }

    /**
     * 跳转申请创建家族
     */
    private void forwardToCreateFamily() {
        startActivity(new Intent(this, FamilyCreateDetailsActivity.class));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_create_family_btn:
                final UserInfo userInfo = UserUtils.getUserInfo().getData();
                if (userInfo != null) {
                    // && stops at the first false, so a user below level 8 gets only the level
                    // toast and never sees the recharge dialog, even with enough coins. hasFamily
                    // returns true when no family is cached, which is the passing case here.
                    if (isWealthLevel(userInfo) &&
                            isEnoughMoney() &&
                            hasFamily()) {
                        forwardToCreateFamily();
                    }
                } else {
                    PromptUtils.showToast(R.string.inner_error_prompt);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 等级是否够
     */
    private boolean isWealthLevel(final UserInfo userInfo) {
        // The level comes from the user's total coin spend through LevelUtils. At level 7 this
        // shows the level toast and returns false; level 8 or above passes.
        if (LevelUtils.userLevelOf(userInfo.getFinance().getCoinSpendTotal()).getLevel() < 8) {
            PromptUtils.showToast(R.string.create_family_level_negative);
            return false;
        }
        return true;
    }

    /**
     * 判断家币数量是否不足
     */
    private boolean isEnoughMoney() {
        if (!UserUtils.hasEnoughCoins(FAMILY_CREATE_PRICE)) {
            showWealthNegativeDialog();
            return false;
        }
        return true;
    }

    /**
     * 是否已加入家族
     */
    private boolean hasFamily() {
        final FamilyInfoResult familyInfo = Cache.getMyFamily();
        // A family counts as joined only when the cached result, its data and its family name are
        // all non-null, so a null cache passes.
        if (familyInfo != null && familyInfo.getData() != null && familyInfo.getData().getFamilyName() != null) {
            PromptUtils.showToast(R.string.quit_to_create_family);
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
