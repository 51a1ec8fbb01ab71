/*
 * Collects a family name and badge, submits them to create a family, and turns the server's error
 * codes into prompts. The button hides the keyboard and calls preparCreateFamily, which rejects
 * empty fields and then calls requestCreateFamily. When the server answers VERIFYING, a dialog
 * offers to withdraw the pending application: requestFamilyApplyRecord fetches the user's records,
 * requestDisapplyFamily withdraws the pending one, and both paths end by calling
 * preparCreateFamily again, which reads the fields again and resubmits. A loading indicator is
 * shown when a request starts, and every path through the callbacks dismisses it, in some cases
 * one request later.
 */
package com.welnotix.android.activity.family;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.result.FamilyApplyRecordResult;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.RequestUtils;

/**
 * 家族创建基本信息填写页面
 */
public class FamilyCreateDetailsActivity extends BaseSlideClosableActivity {

    /**
     * 家族名称最大字符数
     */
    private static final int MAX_FAMILY_NAME_COUNT = 10;
    /**
     * 标签名最大字符数
     */
    private static final int MAX_BADGE_COUNT = 2;

    /**
     * Status value that a record in the apply-record list carries while an application is pending;
     * requestFamilyApplyRecord withdraws the first record with this value.
     */
    private static final int STATUS_APPLYING = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBarController().setTitleRes(R.string.build_family);
        setContentView(R.layout.layout_create_family_details_view);
        initView();
    }

    /**
     * Both limits are only formatted into the hint labels through the same string resource;
     * preparCreateFamily checks the fields for emptiness, not for length.
     */
    private void initView() {
        ((TextView) findViewById(R.id.name_edit_length_hint)).setText(
                getString(R.string.family_hint_txt_count_limit, MAX_FAMILY_NAME_COUNT)
        );
        ((TextView) findViewById(R.id.badage_edit_length_hint)).setText(
                getString(R.string.family_hint_txt_count_limit, MAX_BADGE_COUNT)
        );

        findViewById(R.id.id_create_family_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //隐藏软键盘
                InputMethodUtils.hideSoftInput(findViewById(R.id.id_family_name_edit));
                // The keyboard is hidden for both edit fields before validation, whichever one has
                // focus.
                InputMethodUtils.hideSoftInput(findViewById(R.id.id_family_badage_name));
                preparCreateFamily();
            }
        });
    }

    private void preparCreateFamily() {
        final String familyName = ((EditText) findViewById(R.id.id_family_name_edit)).getText().toString();
        // An empty name stops the submit with a toast. The badge is not read until the name
        // passes, so when both fields are empty only the name toast appears.
        if (StringUtils.isEmpty(familyName)) {
            PromptUtils.showToast(getString(R.string.input_family_name_wrong));
            ((EditText) findViewById(R.id.id_family_name_edit)).setText("");
            return;
        }
        final String badgeName = ((EditText) findViewById(R.id.id_family_badage_name)).getText().toString();
        if (StringUtils.isEmpty(badgeName)) {
            PromptUtils.showToast(getString(R.string.input_badge_name_wrong));
            ((EditText) findViewById(R.id.id_family_badage_name)).setText("");
            return;
        }
        // Reached only when both fields are non-empty. This is also the re-entry point after a
        // withdrawal, so the resubmit uses whatever the fields hold at that moment.
        requestCreateFamily(familyName, badgeName);
    }

    /**
     * 弹出解约对话框
     */
    private void showDisapplyToCreateFamily(String familyName) {
        final StandardDialog dialog = new StandardDialog(this);
        dialog.setMainContentText(getResources().getString(R.string.disapply_to_create_family));
        dialog.setConfirmText(R.string.forward_to_create_family);
        dialog.setCancelText(R.string.cancle_text);
        dialog.setConfirmClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm starts the withdraw-and-resubmit chain through requestFamilyApplyRecord.
                requestFamilyApplyRecord();

            }
        });
        showDialog(dialog);
    }

    /**
     * 弹出金币不足对话框
     */
    private void showWealthNegativeDialog() {
        final StandardDialog dialog = new StandardDialog(this);
        dialog.setMainContentText(R.string.fail_to_create_family_not_enough_money);
        dialog.setCancelText(R.string.cancle_text);
        dialog.setConfirmText(R.string.recharge_immediatly);
        dialog.setConfirmClickListener(new OnClickListener() {
            public void onClick(View v) {
                AppUtils.startRechargeActivity(FamilyCreateDetailsActivity.this);
                dialog.dismiss();
            }
        });
        showDialog(dialog);
    }

    private void showDialog(BaseDialog dialog) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.show();
    }

    /**
     * 获取申请加入家族记录，
     * 如果记录状态为待审核则调用取消在校核家族接口
     */
    private void requestFamilyApplyRecord() {
        // Loading is shown before the token check; with no token it is dismissed at once and
        // nothing is sent.
        PromptUtils.showLoading(this, getString(R.string.cancel_apply_family_wating));
        String accessToken = UserUtils.getAccessToken();
        if (accessToken != null) {
            FamilyAPI.getFamilyApplyRecord(accessToken).enqueue(
                    new RequestCallback() {
                        @Override
                        public void onRequestFailure(BaseResult baseResult) {
                            PromptUtils.dismissLoading();
                            PromptUtils.showToast(getString(R.string.fail_to_create_family));
                        }

                        @Override
                        public void onRequestSuccess(BaseResult baseResult) {
                            // The raw callback hands back a BaseResult, which is cast to the
                            // record result type.
                            final FamilyApplyRecordResult recordResult = (FamilyApplyRecordResult) baseResult;
                            if (recordResult != null && recordResult.getDataList() != null) {
                                // Records are scanned in list order and only the first pending one
                                // is withdrawn. The early return leaves the loading indicator up
                                // for requestDisapplyFamily to dismiss. For statuses [1, 3, 3],
                                // only the record at index 1 is withdrawn.
                                for (int index = 0; index < recordResult.getDataList().size(); index++) {
                                    if (recordResult.getDataList().get(index).getStatus() == STATUS_APPLYING) {
                                        requestDisapplyFamily(recordResult.getDataList().get(index).getRecordId());
                                        return;
                                    }
                                }
                            }
                            // With a null result, a null list or no pending record there is
                            // nothing to withdraw, so the same success toast is shown and the form
                            // is resubmitted straight away.
                            PromptUtils.dismissLoading();
                            PromptUtils.showToast(getString(R.string.success_to_disaplly_family));
                            preparCreateFamily();
                        }
                    }
            );
        } else {
            PromptUtils.dismissLoading();
        }
    }

    /**
     * 取消校核
     */
    private void requestDisapplyFamily(String familyId) {
        // The token is read again without a check; this method is only called from
        // requestFamilyApplyRecord after a non-null token was found.
        FamilyAPI.disapplyFamily(UserUtils.getAccessToken(), familyId).enqueue(
                new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestFailure(BaseResult baseResult) {
                        PromptUtils.dismissLoading();
                        PromptUtils.showToast(getString(R.string.fail_to_create_family));
                    }

                    @Override
                    public void onRequestSuccess(BaseResult baseResult) {
                        // Dismisses the loading left up by requestFamilyApplyRecord, then
                        // resubmits; requestCreateFamily shows a new indicator for the create
                        // call.
                        PromptUtils.dismissLoading();
                        PromptUtils.showToast(getString(R.string.success_to_disaplly_family));
                        preparCreateFamily();
                    }
                }
        );
    }

    /**
     * 创建家族
     */
    private void requestCreateFamily(final String familyName, String familyBadge) {
        PromptUtils.showLoading(this, getString(R.string.apply_create_family_waiting));
        String accessToken = UserUtils.getAccessToken();
        if (accessToken != null) {
            FamilyAPI.createFamily(accessToken, familyName,
                    familyBadge).enqueue(
                    new RequestCallback<BaseResult>() {
                        @Override
                        public void onRequestFailure(BaseResult baseResult) {
                            PromptUtils.dismissLoading();
                            // VERIFYING means an application is still under review and leads to
                            // the withdraw dialog, and NOT_ENOUGH_MONEY opens the recharge dialog.
                            // UNMATCHED_NORM shows nothing here, and any code not listed gets the
                            // generic failure toast.
                            if (baseResult.getCode() == ResultCode.VERIFYING.getCode()) { // 校验中
                                showDisapplyToCreateFamily("");
                            } else if (baseResult.getCode() == ResultCode.ALREADY_CREATED.getCode()) { //已成功创建家族
                                PromptUtils.showToast(getString(R.string.family_created_prompt,
                                        (familyName != null ? familyName : "")));
                            } else if (baseResult.getCode() == ResultCode.PERMISSION_DENIED.getCode()) { //您不是艺人
                                PromptUtils.showToast(R.string.fail_to_create_family_not_star);
                            } else if (baseResult.getCode() == ResultCode.NOT_ENOUGH_MONEY.getCode()) { //金币不足
                                showWealthNegativeDialog();
                            } else if (baseResult.getCode() != ResultCode.UNMATCHED_NORM.getCode()) {
                                PromptUtils.showToast(R.string.fail_to_create_family);
                            }

                        }

                        @Override
                        public void onRequestSuccess(BaseResult baseResult) {
                            // On success the basic user info is refreshed, the user is told the
                            // family awaits verification, and the screen closes.
                            RequestUtils.refreshUserInfoBasic(FamilyCreateDetailsActivity.this);
                            PromptUtils.dismissLoading();
                            PromptUtils.showToast(getString(R.string.verify_created_family_waiting));
                            finish();
                        }
                    }
            );
        } else {
            PromptUtils.dismissLoading();
        }
    }

}
