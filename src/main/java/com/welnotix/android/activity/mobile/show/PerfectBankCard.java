/*
 * A form that binds a bank account before cash withdrawal. The real name, card number and branch
 * location are typed in, and the bank is chosen from a CustomPayDialog that reports back through
 * onPayItemClick. Each change refreshes the cached values and calls resetNextButton, which enables
 * the continue button only when all four values are non-empty. Continue sends the values with
 * updateBank; on success it opens ApplyDrawnCash with the bank name, card and total cash and
 * finishes, and on failure it shows a toast and stays. Both outcomes log an analytics event.
 */
package com.welnotix.android.activity.mobile.show;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.Action;
import com.welnotix.android.activity.base.OnActionClickListener;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.BankType;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.dialog.CustomPayDialog;
import com.welnotix.android.widget.dialog.OnPayItemClickListener;
import com.umeng.analytics.MobclickAgent;

public class PerfectBankCard extends DrawnCrashBaseActivity implements android.view.View.OnClickListener, OnPayItemClickListener {

    private EditText mUserNameView;
    private EditText mBankCardView;
    private EditText mBankLocationView;

    private Button mNextButton;

    /**
     * Built once in initBarButton while mBankName is still null; onClick updates its footer with
     * the current bank before each show.
     */
    private CustomPayDialog.Builder builder;

    // 绑定银行信息
    private long mTotalCash;
    /**
     * Copies of the form values, updated by the text watcher and the bank dialog; updateBankInfo
     * sends these rather than reading the views.
     */
    private String mUserName;
    private String mBankName;
    private String mBankCard;
    private String mBankLocation;

    private Action mServiceAction;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_perfect_backcard);

        // Defaults to 0 if the starting intent has no total.
        mTotalCash = getIntent().getLongExtra(INTENT_KEY_TOTAL_CASH, 0);

        initBarButton();
    }

    private void initBarButton() {
        builder = new CustomPayDialog.Builder(PerfectBankCard.this,
                getResources().getString(R.string.select_pay_type),
                BankType.toList(),
                findViewById(R.id.id_select_bank_type),
                PerfectBankCard.this,
                mBankName,
                null);

        mNextButton = (Button) findViewById(R.id.id_continue_button);
        findViewById(R.id.id_select_bank_type).setOnClickListener(this);
        mNextButton.setOnClickListener(this);

        // The button stays disabled until resetNextButton finds all four values filled.
        mNextButton.setEnabled(false);

        mUserNameView = (EditText) findViewById(R.id.id_perfect_real_name);
        mBankCardView = (EditText) findViewById(R.id.id_perfect_bank_card);
        mBankLocationView = (EditText) findViewById(R.id.id_perfect_bank_open);

        // One watcher is shared by all three fields, and it rereads all three on any edit, so
        // every cached value matches its view.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mUserName = mUserNameView.getText().toString();
                mBankCard = mBankCardView.getText().toString();
                mBankLocation = mBankLocationView.getText().toString();
                resetNextButton();
            }
        };

        mUserNameView.addTextChangedListener(watcher);
        mBankCardView.addTextChangedListener(watcher);
        mBankLocationView.addTextChangedListener(watcher);

        mServiceAction = getActionBarController().addTextActionRes(R.string.meme_customer_service_text);
        // The confirm button of the customer-service dialog calls ShowUtils.contactQqService.
        mServiceAction.setOnActionClickListener(new OnActionClickListener() {

            @Override
            public void onClick(final Action action) {
                StandardDialog standardDialog = new StandardDialog(PerfectBankCard.this);
                standardDialog.setMainContentText(R.string.contact_meme_service_title);
                standardDialog.setViceContentText(String.format(getString(R.string.contact_meme_service_sub_title), "800012345"));
                standardDialog.setConfirmText(R.string.contact);
                standardDialog.setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowUtils.contactQqService(PerfectBankCard.this);
                    }
                });
                standardDialog.show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.id_continue_button) {
            updateBankInfo();

        } else if (view.getId() == R.id.id_select_bank_type) {
            if (null != builder) {
                builder.setFooterText(mBankName);
                builder.build().show();
            }
        }
    }

    @Override
    public void onPayItemClick(View view, Object obj) {
        if (obj instanceof BankType) {
            TextView textView = (TextView) view.findViewById(R.id.item_txt);
            BankType selectPayType = (BankType) obj;
            // Choosing the bank already shown returns early, leaving the state as it is.
            if (selectPayType.getName().equals(textView.getText()))
                return;

            // 保存选择的支付信息，并修改样式
            mBankName = selectPayType.getName();

            textView.setText(selectPayType.getName());
            textView.setTextColor(getResources().getColor(R.color.primary_black_text_color));
            textView.setFocusable(true);

            resetNextButton();
        }
    }

    private void updateBankInfo() {
        UserSystemAPI.BankInfoParam bankInfoParam = new UserSystemAPI.BankInfoParam();
        bankInfoParam.setBankUserName(mUserName);
        bankInfoParam.setBankId(mBankCard);
        bankInfoParam.setBank(mBankName);
        bankInfoParam.setBankLocation(mBankLocation);

        // The loading prompt is dismissed in both callbacks, success and failure.
        PromptUtils.showLoading(PerfectBankCard.this, R.string.committing);
        UserSystemAPI.updateBank(UserUtils.getAccessToken(), bankInfoParam).enqueue(new RequestCallback<BaseResult>() {

            @Override
            public void onRequestSuccess(BaseResult result) {
                PromptUtils.dismissLoading();
                // The user name and location are not passed on; only the bank name, card and total
                // cash go to the next screen.
                Intent i = new Intent(getBaseContext(), ApplyDrawnCash.class);
                Bundle bundle = new Bundle();
                bundle.putString(INTENT_KEY_BANK_NAME, mBankName);
                bundle.putString(INTENT_KEY_BANK_CARD, mBankCard);
                bundle.putLong(INTENT_KEY_TOTAL_CASH, mTotalCash);
                i.putExtras(bundle);
                startActivity(i);
                MobclickAgent.onEvent(getBaseContext(), "完善收款账号", UmengConfig.PerfectAccountModeType.EDIT_END.getLabel());
                // Closing this screen means going back from ApplyDrawnCash skips the form.
                finish();
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                PromptUtils.dismissLoading();
                // The form and its values stay in place, so the user can press continue again.
                PromptUtils.showToast(R.string.internet_error);
                MobclickAgent.onEvent(getBaseContext(), "完善收款账号", UmengConfig.PerfectAccountModeType.EDIT_FAIL.getLabel());
            }

        });
    }

    /**
     * Checks the values in order: name, card, bank, location. TextUtils.isEmpty treats both null
     * and "" as empty. If the name is filled and the card is empty, hintTextId is the card hint
     * and the button stays disabled. Only when all four are filled does the id stay 0 and the
     * button become enabled.
     */
    private void resetNextButton() {
        mNextButton.setEnabled(false);

        int hintTextId = 0;
        if (TextUtils.isEmpty(mUserName)) {
            hintTextId = R.string.perfect_text_real_name_hint;
        } else if (TextUtils.isEmpty(mBankCard)) {
            hintTextId = R.string.perfect_text_bank_card_hint;
        } else if (TextUtils.isEmpty(mBankName)) {
            hintTextId = R.string.perfect_text_bank_message_hint;
        } else if (TextUtils.isEmpty(mBankLocation)) {
            hintTextId = R.string.perfect_text_bank_open_addr_hint;
        }

        if (hintTextId <= 0) {
            mNextButton.setEnabled(true);
        }
    }

}
