package com.welnotix.android.pay_platform;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telnelia.yhxfpay.IPayResultCallback;
import com.welnotix.android.R;
import com.welnotix.android.activity.SmsPayCustomActivity;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.adapter.PayAmountGridAdapter;
import com.welnotix.android.cloudapi.PayAPI;
import com.welnotix.android.cloudapi.config.PayType;
import com.welnotix.android.cloudapi.result.SmsOrderIdResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.Request;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * 充值. Shows the balance, the pay types and, for the chosen type, the amounts of
 * PayAmountGridAdapter. Cash-credit pay opens its own screen; game cards open CardPayActivity.
 * The other types ask the server for an order and pay it through their billing service.
 */
public class PayActivity extends BaseSlideClosableActivity implements OnDataChangeObserver {

    /**
     * Coins of the recharge in progress, set by payStatistics; the WeChat pay callback shows it
     * on the result screen.
     */
    public static long RECHARGE_COIN_NUM = 0;

    /** The SMS pay service's answer for a paid order (it answers -1, PayState's first code, while unpaid). */
    private static final int SMS_PAY_PAID = 0;

    private PayType mPayType;
    private String mSelectedAmount;
    private PayAmountGridAdapter mAmountAdapter;
    private TextView mRateText;
    private LinearLayout mPayTypeLayout;

    /**
     * Records the recharge about to be paid: the coins it brings (kept in RECHARGE_COIN_NUM), the
     * money and the pay type, with the entry the user came from.
     */
    public static void payStatistics(int coinNum, float money, String payType) {
        RECHARGE_COIN_NUM = coinNum;
        try {
            JSONObject properties = new JSONObject();
            properties.put("pay_type", payType);
            properties.put("pay_money", money);
            properties.put("coin_num", coinNum);
            if (UserUtils.getUserId() > 0) {
                properties.put("user_memeid", String.valueOf(UserUtils.getUserId()));
            }
            SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("recharge", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(buildContentView());
        setTitle("充值");
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_SELECTED_PAY_AMOUNT, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_RECHARGE, this);
        // 现金卡信用付 opens its own screen, so it is not preselected here.
        PayType lastPayType = Cache.getLastPayBank();
        selectPayType(lastPayType != null && lastPayType != PayType.CASHCREDITPAY ? lastPayType : PayType.ALIPAY);
    }

    private View buildContentView() {
        int padding = DisplayUtils.dpToPx(12);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(getResources().getColor(R.color.main_bg));
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        scrollView.addView(content);

        TextView balanceText = new TextView(this);
        UserInfoResult info = Cache.getUserInfo();
        if (info != null && info.getData() != null && info.getData().getFinance() != null) {
            balanceText.setText(getString(R.string.account_balance, StringUtils.formatNumber(info.getData().getFinance().getCoinCount())));
        } else {
            balanceText.setText(getString(R.string.please_login));
        }
        content.addView(balanceText);

        mPayTypeLayout = new LinearLayout(this);
        mPayTypeLayout.setOrientation(LinearLayout.VERTICAL);
        for (final PayType payType : PayType.values()) {
            LinearLayout item = new LinearLayout(this);
            item.setOrientation(LinearLayout.HORIZONTAL);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(0, padding, 0, padding);
            item.setTag(payType);
            ImageView icon = new ImageView(this);
            icon.setImageResource(payType.getIconRes());
            item.addView(icon, new LinearLayout.LayoutParams(DisplayUtils.dpToPx(36), DisplayUtils.dpToPx(36)));
            TextView name = new TextView(this);
            name.setText(payType.getName() + "\n" + payType.getDescription());
            name.setPadding(padding, 0, 0, 0);
            item.addView(name);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPayType(payType);
                }
            });
            mPayTypeLayout.addView(item);
        }
        TextView cardItem = new TextView(this);
        cardItem.setText(SensorsConfig.PayType.CARD_PAY.getLabel());
        cardItem.setPadding(DisplayUtils.dpToPx(48), padding, 0, padding);
        cardItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PayActivity.this, CardPayActivity.class));
            }
        });
        mPayTypeLayout.addView(cardItem);
        content.addView(mPayTypeLayout);

        mRateText = new TextView(this);
        content.addView(mRateText);

        GridView amountGrid = new GridView(this);
        amountGrid.setNumColumns(3);
        amountGrid.setVerticalSpacing(padding);
        amountGrid.setHorizontalSpacing(padding);
        mAmountAdapter = new PayAmountGridAdapter(this);
        amountGrid.setAdapter(mAmountAdapter);
        content.addView(amountGrid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(150)));

        Button payButton = new Button(this);
        payButton.setText("立即充值");
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        content.addView(payButton);
        return scrollView;
    }

    private void selectPayType(PayType payType) {
        if (payType == PayType.CASHCREDITPAY) {
            // 现金卡信用付 has its own screen with its two amounts.
            startActivity(new Intent(this, CreditCashPayActivity.class));
            return;
        }
        mPayType = payType;
        mSelectedAmount = null;
        for (int i = 0; i < mPayTypeLayout.getChildCount(); i++) {
            View item = mPayTypeLayout.getChildAt(i);
            item.setSelected(item.getTag() == payType);
            item.setBackgroundResource(item.getTag() == payType ? R.color.white : R.color.transparent);
        }
        mRateText.setText(payType.getRate());
        mAmountAdapter.setPayType(payType);
        mAmountAdapter.notifyDataSetChanged();
    }

    private void pay() {
        if (!UserUtils.isLoggedIn()) {
            PromptUtils.showToast(R.string.please_login);
            return;
        }
        float money;
        try {
            money = Float.parseFloat(mSelectedAmount);
        } catch (Exception e) {
            PromptUtils.showToast("请选择或输入充值金额");
            return;
        }
        if (money <= 0) {
            PromptUtils.showToast("请选择或输入充值金额");
            return;
        }
        // SMS pay gives 50 coins a yuan, PayPal 600 a dollar, every other type 100 a yuan.
        int rate = mPayType == PayType.MOBILEPAY ? 50 : (mPayType == PayType.PAYPAL ? 600 : 100);
        int coins = new BigDecimal("" + money).multiply(new BigDecimal(rate)).intValue();
        payStatistics(coins, money, sensorsPayType(mPayType));
        Cache.setLastPayBank(mPayType);
        requestBillingService(mPayType, money);
    }

    /**
     * Asks the server for the pay way's order, then hands it to the billing service. Only SMS pay's
     * service (SmsPayCustomActivity) is part of this program; the others (Alipay, WeChat, Tenpay,
     * UnionPay, PayPal) are not, so their orders stay unpaid and the result screen says so.
     */
    private void requestBillingService(final PayType payType, float money) {
        long userId = UserUtils.getUserId();
        Request<? extends BaseResult> order;
        switch (payType) {
            case MOBILEPAY:
                order = PayAPI.getSmsOrder(userId, (int) RECHARGE_COIN_NUM);
                break;
            case WCHATPAY:
                order = PayAPI.getWechatPayOrder(userId, (long) money, null, null);
                break;
            case TENPAY:
                order = PayAPI.getTenpayWapOrder(userId, money);
                break;
            case PAYPAL:
                order = PayAPI.getPaypalOrder(userId, String.valueOf(userId));
                break;
            case BANK:
                order = PayAPI.getUnionpayOrder(userId, (int) money);
                break;
            case ALIPAY:
            default:
                order = PayAPI.getAlipaySignOrder(userId, money);
                break;
        }
        order.enqueue(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                if (payType != PayType.MOBILEPAY) {
                    AppUtils.startPayResultActivity(PayActivity.this, false, 0);
                    return;
                }
                SmsPayCustomActivity.startPay(PayActivity.this, ((SmsOrderIdResult) result).getSmsUrl(), null, new IPayResultCallback() {
                    @Override
                    public void onResult(int resultCode, String outTradeNo) {
                        AppUtils.startPayResultActivity(PayActivity.this, resultCode == SMS_PAY_PAID, RECHARGE_COIN_NUM);
                    }
                });
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                if (!AppUtils.handleResultCode(result.getCode())) {
                    PromptUtils.showToast(R.string.internet_error);
                }
            }
        });
    }

    private static String sensorsPayType(PayType payType) {
        switch (payType) {
            case ALIPAY:
                return SensorsConfig.PayType.ALIPAY.getLabel();
            case WCHATPAY:
                return SensorsConfig.PayType.WECHAT_PAY.getLabel();
            case TENPAY:
                return SensorsConfig.PayType.TENPAY.getLabel();
            case PAYPAL:
                return SensorsConfig.PayType.PAYPAL.getLabel();
            case MOBILEPAY:
                return SensorsConfig.PayType.HANDSET.getLabel();
            case BANK:
            default:
                return SensorsConfig.PayType.BANK_CARD.getLabel();
        }
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.ISSUE_SELECTED_PAY_AMOUNT.equals(key)) {
            mSelectedAmount = value == null ? null : String.valueOf(value);
        } else if (IssueKey.ISSUE_CLOSE_RECHARGE.equals(key)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataChangeNotification.getInstance().removeObserver(this);
    }
}
