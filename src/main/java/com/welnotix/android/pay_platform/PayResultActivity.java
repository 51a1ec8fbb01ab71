/*
 * Shows the outcome of a payment from two intent extras: the pay status and the number of coins
 * recharged. On success it shows the success notice, the recharged count and the continue button,
 * and it sends a REQUEST_USER_INFO command. The command map sends both the success and the failure
 * reply of that request to onUpdateUserInfo. That method reads the cached user info again and
 * rewrites the balance line. On failure the recharge details and the continue button are hidden
 * and the done button reads as retry. Every path that leads back to recharging opens the recharge
 * screen and then closes this one.
 */
package com.welnotix.android.pay_platform;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.lang.reflect.Method;
import java.util.Map;

public class PayResultActivity extends BaseSlideClosableActivity implements View.OnClickListener {

    /**
     * Intent extra keys. A missing status defaults to false and a missing count to 0, so a bare
     * intent shows the failure view.
     */
    public static final String PAY_STATUS_KEY = "pay_status";
    public static final String RECHARGE_COIN_NUM_KEY = "recharge_coin_num";
    private boolean payStatus;
    private long mRechargeCoinNum;

    private TextView mNoticeTv = null;
    private ImageView mNoticeIv = null;
    private View mRechargeView = null;
    private TextView mRechargeCoinNumTv = null;
    private TextView mAccountBalanceTv = null;
    private Button mDoneBtn = null;
    private Button mContinueRechargeBtn = null;

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        // Methods are registered by name, so this string must match onUpdateUserInfo exactly.
        // Success and failure share one handler because both only refresh the balance from the
        // cache.
        CommandMapBuilder.of(this, map).register(CommandID.REQUEST_USER_INFO_SUCCESS, "onUpdateUserInfo").register(CommandID.REQUEST_USER_INFO_FAIL, "onUpdateUserInfo");
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read before initView, because initView chooses between the success
        // and failure layout using payStatus.
        final Intent intent = getIntent();
        if (intent != null) {
            payStatus = intent.getBooleanExtra(PAY_STATUS_KEY, false);
            mRechargeCoinNum = intent.getLongExtra(RECHARGE_COIN_NUM_KEY, 0);
        }
        setContentView(R.layout.activity_pay_result_layout);
        initView();
    }

    private void initView() {
        mNoticeTv = (TextView) findViewById(R.id.notice_tv);
        mNoticeIv = (ImageView) findViewById(R.id.notice_iv);
        mRechargeView = findViewById(R.id.recharge_view);
        mRechargeCoinNumTv = (TextView) findViewById(R.id.recharge_coin_num_tv);
        mAccountBalanceTv = (TextView) findViewById(R.id.account_balance_tv);
        mDoneBtn = (Button) findViewById(R.id.done_btn);
        mContinueRechargeBtn = (Button) findViewById(R.id.continue_recharge_btn);

        mDoneBtn.setOnClickListener(this);
        mContinueRechargeBtn.setOnClickListener(this);

        if (payStatus) {
            mNoticeTv.setText(R.string.pay_success_notice);
            mNoticeIv.setImageResource(R.drawable.ic_recharge_success_note);
            mDoneBtn.setText(R.string.done);
            mContinueRechargeBtn.setVisibility(View.VISIBLE);
            mRechargeView.setVisibility(View.VISIBLE);
            mRechargeCoinNumTv.setText(StringUtils.formatNumber(mRechargeCoinNum));
            // The reply to this command reaches onUpdateUserInfo through the command map
            // registered above.
            CommandCenter.getInstance().sendCommand(new Command(CommandID.REQUEST_USER_INFO));
        } else {
            mNoticeTv.setText(getString(R.string.pay_fail_notice));
            mNoticeIv.setImageResource(R.drawable.ic_recharge_fail_note);
            mDoneBtn.setText(R.string.retry);
            mContinueRechargeBtn.setVisibility(View.GONE);
            mRechargeView.setVisibility(View.GONE);
        }

        // Runs in both branches so the balance line shows the cached value, or the failure text,
        // before any reply arrives. In the failure branch no request is sent, so this is the only
        // update.
        onUpdateUserInfo();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.done_btn:
                // After a success, done just closes the screen. After a failure the same button
                // acts as retry and reopens the recharge screen.
                if (payStatus) {
                    finish();
                } else {
                    AppUtils.startRechargeActivity(PayResultActivity.this);
                    finish();
                }
                break;

            case R.id.continue_recharge_btn:
                AppUtils.startRechargeActivity(PayResultActivity.this);
                finish();
                break;
            default:
        }
    }

    /**
     * If the cached result, its data or its finance object is missing, the line shows
     * request_coin_failed instead of a balance.
     */
    public void onUpdateUserInfo() {
        UserInfoResult result = Cache.getUserInfo();
        if (result != null && result.getData() != null && result.getData().getFinance() != null) {
            long coinCount = result.getData().getFinance().getCoinCount();
            mAccountBalanceTv.setText(getString(R.string.account_balance, StringUtils.formatNumber(coinCount)));
        } else {
            mAccountBalanceTv.setText(getString(R.string.request_coin_failed));
        }
    }
}
