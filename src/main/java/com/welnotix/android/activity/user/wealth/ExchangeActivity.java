/*
 * Lets a user turn their bean balance into something else: ordinary users exchange beans one for
 * one, while star users withdraw cash at 100 beans per unit into a bank card on file. onCreate
 * picks one of the two layouts from UserUtils.isStar(), and onResume calls updateUI to read the
 * balance from the cached user info into mBeanCount. The commit button goes through
 * processExchangeButton to requestExchange or requestCash. Each success callback lowers the cached
 * balance and calls updateUI again. For star users, requestBankInfo fills the bank row on create
 * and again after the card-editing screen returns.
 */
package com.welnotix.android.activity.user.wealth;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.Action;
import com.welnotix.android.activity.base.ActionBarController;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.activity.base.OnActionClickListener;
import com.welnotix.android.activity.base.TextAction;
import com.welnotix.android.activity.mobile.show.CashRecordActivity;
import com.welnotix.android.activity.mobile.show.PerfectBankCard;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.BankType;
import com.welnotix.android.cloudapi.data.ExchangeRecord;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.result.BankInfoResult;
import com.welnotix.android.cloudapi.result.ExchangeRecordListResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.common.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExchangeActivity extends BaseSlideClosableActivity implements View.OnClickListener {

    /**
     * Set only after an exchange request is enqueued; the success path deducts the amount captured
     * in requestExchange instead.
     */
    private long mExchangeNum;// 兑换的柠檬数量
    /**
     * Bean balance shown on screen; it is refreshed from the cached user info in updateUI and
     * lowered locally after a successful exchange.
     */
    private long mBeanCount;
    private ActionBarController mActionBarController;
    private TextAction mDetailAction;
    /**
     * Start and end offsets into the 16-character "yyyy/MM/dd HH:mm" string used by
     * requestExchangeRecordList.
     */
    private static final int TIME_START_INDEX = 5;
    private static final int TIME_END_SIZE = 16;
    private static final int PAGE_SIZE = 50;

    /**
     * Each entry holds a formatted time and the record's coin value twice, filled by
     * requestExchangeRecordList.
     */
    private List<String[]> mExchangeRecordList = new ArrayList<String[]>();

    private TextView mNoticeTv = null;
    private Button mCommitBtn = null;
    // 明星提现
    private View mDrawCashHintView = null;
    private View mBankView = null;
    private ImageView mBankIv = null;
    private TextView mBankNameTv = null;
    private TextView mBankHintTv = null;
    private TextView mContactGmTv = null;
    private ClearEditText mDrawCashEt = null;
    private ClearEditText mExchangeEt = null;
    /**
     * Request code that makes onActivityResult reload the bank card once the card-editing screen
     * returns.
     */
    private int PERFECT_BANK_CARD_REQUEST_CODE = 100;
    /**
     * One watcher serves both input fields, because only one of them is visible depending on
     * whether the user is a star.
     */
    private TextWatcher mWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The button is enabled as soon as either field has non-blank text. Whether the text
            // is a valid number is checked later in processExchangeButton.
            if (TextUtils.isEmpty(mExchangeEt.getText().toString().trim())
                    && TextUtils.isEmpty(mDrawCashEt.getText().toString().trim())) {
                mCommitBtn.setEnabled(false);
            } else {
                mCommitBtn.setEnabled(true);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_exchange_coin);

        mActionBarController = getActionBarController();
        // 添加明细点击事件
        mDetailAction = mActionBarController.addTextAction("明细");
        mDetailAction.setOnActionClickListener(new OnActionClickListener() {

            @Override
            public void onClick(Action action) {
                startActivity(new Intent(getBaseContext(), CashRecordActivity.class));
            }
        });

        // The action view exists only after addTextAction, so its margin, text size and colour are
        // changed afterwards. setLayoutParams reapplies the changed margin.
        LinearLayout.LayoutParams LP = (LinearLayout.LayoutParams) mDetailAction.getView().getLayoutParams();
        LP.rightMargin = DisplayUtils.dpToPx(12);
        mDetailAction.getView().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_text_size));
        mDetailAction.getView().setTextColor(getResources().getColor(R.color.rank_text_color_ff));
        mDetailAction.getView().setLayoutParams(LP);

        mNoticeTv = (TextView) findViewById(R.id.notice_tv);

        mCommitBtn = (Button) findViewById(R.id.commit_btn);
        mCommitBtn.setOnClickListener(this);
        mCommitBtn.setEnabled(false);

        // Both fields are looked up and watched whatever the user type, so the watcher can read
        // either one without a null check.
        mDrawCashEt = (ClearEditText) findViewById(R.id.draw_cash_et);
        mExchangeEt = (ClearEditText) findViewById(R.id.exchange_et);

        mExchangeEt.addTextChangedListener(this.mWatcher);
        mDrawCashEt.addTextChangedListener(this.mWatcher);

        mDrawCashHintView = findViewById(R.id.item_hint_view);
        mDrawCashHintView.setOnClickListener(this);

        mBankView = findViewById(R.id.item_bank_view);
        mBankIv = (ImageView) findViewById(R.id.icon_img);
        mBankNameTv = (TextView) findViewById(R.id.bank_name_tv);
        mBankHintTv = (TextView) findViewById(R.id.bank_hint_tv);

        mContactGmTv = (TextView) findViewById(R.id.contact_gm_tv);
        mContactGmTv.setOnClickListener(this);

        // Star users see the withdraw layout and the bank row, so the bank card is fetched
        // straight away. Other users see only the exchange field and a static notice.
        if (UserUtils.isStar()) {
            findViewById(R.id.draw_cash_view).setVisibility(View.VISIBLE);
            findViewById(R.id.exchange_view).setVisibility(View.GONE);
            findViewById(R.id.description_view).setVisibility(View.VISIBLE);
            mDetailAction.show();

            mActionBarController.getTitleText().setText(R.string.draw_cash_coin);
            mCommitBtn.setText(R.string.draw_cash_title);
            mContactGmTv.setVisibility(View.VISIBLE);

            requestBankInfo();
        } else {
            findViewById(R.id.draw_cash_view).setVisibility(View.GONE);
            findViewById(R.id.exchange_view).setVisibility(View.VISIBLE);
            findViewById(R.id.description_view).setVisibility(View.GONE);

            mContactGmTv.setVisibility(View.GONE);
            mDetailAction.show();
            // set title
            mActionBarController.getTitleText().setText(R.string.exchange_coin);
            mNoticeTv.setText(R.string.exchange_notice);
            mCommitBtn.setText(R.string.exchange);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the balance also picks up changes made on screens opened from
        // here.
        updateUI();
    }

    /**
     * If no user info or finance is cached, mBeanCount keeps its previous value, which starts at
     * 0. A NullPointerException anywhere in the lookup is swallowed and leaves the views as they
     * were.
     */
    private void updateUI() {
        try {

            UserInfoResult mUserResult = UserUtils.getUserInfo();
            if (mUserResult != null && mUserResult.getData().getFinance() != null) {
                mBeanCount = mUserResult.getData().getFinance().getBeanCount();
            }

            // 柠檬数量
            TextView tv = (TextView) findViewById(R.id.bean_count);
            tv.setText(StringUtils.formatCount(mBeanCount));

            if (UserUtils.isStar()) {
                // The notice shows the most whole cash units the balance can pay at 100 beans
                // each; for example, 12345 beans gives 123.
                mNoticeTv.setText(String.format(getString(R.string.most_draw_cash), mBeanCount / 100));
            }
        } catch (NullPointerException e1) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit_btn: {
                processExchangeButton();
            }
                break;
            case R.id.item_hint_view: {
                Intent intent = new Intent(getBaseContext(), PerfectBankCard.class);
                // Passes the current bean balance to the card screen. The request code lets
                // onActivityResult reload the bank info when it closes.
                intent.putExtra("INTENT_KEY_TOTAL_CASH", mBeanCount);
                startActivityForResult(intent, PERFECT_BANK_CARD_REQUEST_CODE);
                // 完善收款账号
                MobclickAgent.onEvent(getBaseContext(), "完善收款账号",
                        UmengConfig.PerfectAccountModeType.EDIT_BEGIN.getLabel());
            }
                break;
            case R.id.contact_gm_tv: {
                // Builds a prompt whose confirm button hands off to ShowUtils.contactQqService;
                // the secondary text is filled with a fixed number string.
                StandardDialog promptDialog = new StandardDialog(this);
                promptDialog.setMainContentText(R.string.contact_meme_service_title);
                promptDialog.setViceContentText(String.format(getString(R.string.contact_meme_service_sub_title),
                        "800000000"));
                promptDialog.setConfirmText(R.string.contact);
                promptDialog.setConfirmClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ShowUtils.contactQqService(ExchangeActivity.this);
                    }
                });

                promptDialog.show();
            }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The bank info is requested again whatever the result code, so cancelling the card screen
        // also triggers a reload.
        if (requestCode == PERFECT_BANK_CARD_REQUEST_CODE) {
            requestBankInfo();
        }
    }

    /**
     * Does nothing without an access token. On success it replaces mExchangeRecordList with the
     * new page, unless the page is empty, in which case the old entries are kept. Failures are
     * ignored.
     */
    public void requestExchangeRecordList(int pageIndex, int pageSize) {
        if (UserUtils.hasAccessToken()) {
            String token = UserUtils.getAccessToken();
            UserSystemAPI.getExchangeRecords(token, pageIndex, pageSize).enqueue(new RequestCallback() {

                @Override
                public void onRequestSuccess(BaseResult result) {
                    ExchangeRecordListResult recordResult = ((ExchangeRecordListResult) result);
                    List<ExchangeRecord> recordList = recordResult.getDataList();

                    if (recordList.size() == 0) {
                        return;
                    }

                    mExchangeRecordList.clear();
                    for (ExchangeRecord record : recordList) {

                        if (record.getTimestamp() != null) {
                            // The timestamp is parsed as epoch milliseconds. The formatted string
                            // is always 16 characters, so substring(5, 16) drops the year and its
                            // slash, leaving "MM/dd HH:mm".
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd " + "HH:mm");
                            String time = sdf.format(new Date(Long.parseLong(record.getTimestamp())));
                            time = time.substring(TIME_START_INDEX, TIME_END_SIZE);
                            // Writes the shortened time back into the record, so formatting the
                            // same record object twice would try to parse the short string as a
                            // number.
                            record.setTimestamp(time);
                        }

                        String[] strings = {
                                record.getTimestamp() == null ? "" : record.getTimestamp(),
                                String.valueOf(record.getmCoin()), String.valueOf(record.getmCoin())
                        };

                        mExchangeRecordList.add(strings);
                    }

                }

                @Override
                public void onRequestFailure(BaseResult result) {
                }

            });
        }
    }

    /**
     * Sends nothing when there is no access token. On success the amount captured here, not
     * mExchangeNum, is taken off the balance.
     */
    public void requestExchange(final int cmoeyCount) {
        if (UserUtils.hasAccessToken()) {
            String token = UserUtils.getAccessToken();
            UserSystemAPI.exchange(token, cmoeyCount).enqueue(new RequestCallback<BaseResult>() {

                @Override
                public void onRequestSuccess(BaseResult result) {
                    PromptUtils.showToast(R.string.exchange_success);
                    // 兑换成功,更新柠檬数据
                    mBeanCount -= cmoeyCount;
                    UserInfoResult mUserResult = UserUtils.getUserInfo();
                    Finance mFinance = mUserResult.getData().getFinance();
                    if (mFinance != null) {
                        mFinance.setBeanCount(mBeanCount);
                    } else {
                        mFinance = new Finance();
                        mFinance.setBeanCount(mBeanCount);
                        mUserResult.getData().setFinance(mFinance);
                    }

                    updateUI();

                    // 更新全局数据
                    RequestUtils.refreshUserInfo(ExchangeActivity.this, false, false, false, false);
                    MobclickAgent.onEvent(ExchangeActivity.this, "柠檬兑换状态", "操作成功");
                }

                @Override
                public void onRequestFailure(BaseResult result) {
                    MobclickAgent.onEvent(ExchangeActivity.this, "柠檬兑换状态", "操作失败");
                    // Failure shows the same one-button prompt used for validation errors.
                    showDialog(getString(R.string.exchange_faile), getString(R.string.just_know_about_text));
                }
            });
        }
    }

    /**
     * Shows a loading prompt that both callbacks dismiss. Unlike the exchange requests, this one
     * runs without checking for an access token.
     */
    private void requestBankInfo() {
        PromptUtils.showLoading(ExchangeActivity.this, R.string.requesting);
        UserSystemAPI.getBankInfo(UserUtils.getAccessToken()).enqueue(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                BankInfoResult bankInfoResult = (BankInfoResult) result;
                PromptUtils.dismissLoading();

                String bankName = null;
                String bankAccount = null;
                if (bankInfoResult != null && bankInfoResult.getData() != null) {
                    bankName = bankInfoResult.getData().getBank();
                    bankAccount = bankInfoResult.getData().getBankId();
                }

                // A missing name or account means no card is on file. The hint row, which opens
                // the card screen, is shown in place of the bank row, and the icon and text are
                // not touched.
                if (TextUtils.isEmpty(bankName) || TextUtils.isEmpty(bankAccount)) {
                    mBankView.setVisibility(View.GONE);
                    mDrawCashHintView.setVisibility(View.VISIBLE);
                    return;
                } else {
                    mBankView.setVisibility(View.VISIBLE);
                    mDrawCashHintView.setVisibility(View.GONE);
                }

                // Finds the icon by exact name match against BankType.toList(); if no name
                // matches, iconRes stays 0.
                int iconRes = 0;
                for (BankType bankType : (List<BankType>) BankType.toList()) {
                    if (bankType.getName().equals(bankName)) {
                        iconRes = bankType.getIconRes();
                        break;
                    }
                }

                mBankIv.setImageResource(iconRes);
                mBankNameTv.setText(bankName);

                // 只显示卡号后四位
                if (bankAccount.length() > 4) {
                    bankAccount = bankAccount.substring(bankAccount.length() - 4);
                }

                mBankHintTv.setText(getString(R.string.bank_card_tail_num) + bankAccount);

                // 申请提现
                MobclickAgent.onEvent(getBaseContext(), "申请提现", UmengConfig.DrawCashModeType.CASH_BEGIN.getLabel());
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                PromptUtils.dismissLoading();
                PromptUtils.showToast(R.string.internet_error);
            }
        });
    }


    /**
     * Star users withdraw from mDrawCashEt at 100 beans per cash unit. Others exchange one for one
     * from mExchangeEt. Input that does not parse as an int, including blank or too-long input,
     * becomes 0.
     */
    private void processExchangeButton() {
        if (UserUtils.isStar()) {
            int coinCount = 0;
            try {
                coinCount = Integer.parseInt(mDrawCashEt.getText().toString().trim());
            } catch (Exception e) {
                coinCount = 0;// 处理输入非数字的异常
            }
            // The cast to long keeps coinCount * 100 from overflowing int. For example, 300 units
            // needs 30000 beans. An input of 0 passes this check and is then rejected by
            // requestCash's minimum.
            if ((long) coinCount * 100 > mBeanCount) {
                showDialog(getString(R.string.exchange_coin_lack), getString(R.string.just_know_about_text));
                // 余额不足
                MobclickAgent.onEvent(getBaseContext(), "申请提现",
                        UmengConfig.DrawCashModeType.CASH_NO_AMPLE.getLabel());
            } else {
                requestCash(coinCount);
            }
        } else {
            int coinCount = 0;
            String str = mExchangeEt.getText().toString().trim();
            try {
                coinCount = Integer.parseInt(str);
            } catch (Exception e) {
                coinCount = 0;// 处理输入非数字的异常
            }
            // Blank, non-numeric and non-positive input share one message. Only a positive amount
            // is then compared with the balance.
            if (StringUtils.isEmpty(str) || coinCount <= 0) {
                showDialog(getString(R.string.exchange_input_null), getString(R.string.just_know_about_text));
            } else if (coinCount > mBeanCount) {
                showDialog(getString(R.string.exchange_coin_lack), getString(R.string.just_know_about_text));
            } else {
                // The amount is stored after the request is enqueued; the success callback uses
                // the amount passed to the request.
                requestExchange(coinCount); // 请求兑换
                mExchangeNum = coinCount;
            }
        }
    }

    /**
     * Withdrawals must be at least 300 and a multiple of 100; for example, 300 and 500 are sent,
     * while 250 and 200 get the failure prompt and the "small amount" analytics label.
     */
    private void requestCash(final int cash) {
        if (cash >= 300 && cash % 100 == 0) {
            PromptUtils.showLoading(this, R.string.committing);
            UserSystemAPI.withdraw(UserUtils.getAccessToken(), cash).enqueue(new RequestCallback() {
                @Override
                public void onRequestSuccess(BaseResult result) {
                    PromptUtils.dismissLoading();

                    // Deducts cash * 100 beans from the cached finance and clamps at 0; for
                    // example, 50000 beans minus 300 units leaves 20000. If the cache has no
                    // finance, nothing is deducted, and updateUI then keeps the old mBeanCount.
                    UserInfoResult userInfoResult = UserUtils.getUserInfo();
                    Finance finance = userInfoResult.getData().getFinance();
                    if (finance != null) {
                        long beanCount = finance.getBeanCount();
                        beanCount = beanCount - cash * 100;
                        finance.setBeanCount(beanCount >= 0 ? beanCount : 0L);
                    }

                    showDialogWithinTitle(getString(R.string.draw_cash_title_success),
                            getString(R.string.draw_cash_success_hint), getString(R.string.just_know_about_text));
                    // updateUI reads the new cached balance, so both the balance text and the
                    // most-cash notice drop right away.
                    updateUI();
                    // 申请提现
                    MobclickAgent.onEvent(getBaseContext(), "申请提现",
                            UmengConfig.DrawCashModeType.DRAW_SUCCESS.getLabel());
                }

                @Override
                public void onRequestFailure(BaseResult failureResult) {
                    PromptUtils.dismissLoading();
                    // Any failure result is reported as a network error, and the amount the user
                    // typed is left in place.
                    PromptUtils.showToast(R.string.internet_error);
                    // 申请提现
                    MobclickAgent.onEvent(getBaseContext(), "申请提现",
                            UmengConfig.DrawCashModeType.DRAW_FAIL.getLabel());
                }
            });
        } else {
            showDialogWithinTitle(getString(R.string.draw_cash_title_fail),
                    getString(R.string.input_draw_cash_wrong_message), getString(R.string.just_know_about_text));
            // 低于300
            MobclickAgent.onEvent(getBaseContext(), "申请提现",
                    UmengConfig.DrawCashModeType.CASH_SMALL.getLabel());
        }
    }

    /**
     * One-button prompt that closes on an outside touch. Any exception while building or showing
     * it is dropped, so nothing appears and the activity keeps running.
     */
    private void showDialog(String promptString, String buttonString) {
        try {
            StandardPromptDialog noEnoughDialog = new StandardPromptDialog(this, null);
            noEnoughDialog.showSureButton();
            noEnoughDialog.setCanceledOnTouchOutside(true);
            noEnoughDialog.setBuyingPrompt(promptString);
            noEnoughDialog.setSureButtonText(buttonString);
            noEnoughDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Titled variant with the cancel button hidden, used for withdrawal results. Exceptions are
     * dropped in the same way as in showDialog.
     */
    private void showDialogWithinTitle(String titleString, String promptString, String buttonString) {
        try {
            StandardDialog promptDialog = new StandardDialog(this);
            promptDialog.setMainContentText(titleString);
            promptDialog.setViceContentText(promptString);
            promptDialog.setConfirmText(buttonString);
            promptDialog.setCancelButtonVisible(false);
            promptDialog.show();
        } catch (Exception e) {
        }
    }
}
