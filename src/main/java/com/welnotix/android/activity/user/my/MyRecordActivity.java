/*
 * Shows the signed-in user's balances and links to the money and gift screens, with one layout for
 * star accounts and another for ordinary users. The views are looked up and wired in initViews
 * only when a user is logged in, and upDateAssets then writes the two counts from the cached user
 * finance into whichever pair of text views matches the account type. onResume calls upDateAssets
 * again, so the figures are refreshed each time the screen comes back, for example after a
 * recharge or exchange screen closes. Taps are routed through a single onClick; most of the money
 * actions send a logged-out user to the login screen instead.
 */
package com.welnotix.android.activity.user.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.activity.mobile.show.CashRecordActivity;
import com.welnotix.android.activity.user.wealth.ExchangeActivity;
import com.welnotix.android.activity.user.wealth.ReceiveGiftRecordActivity;
import com.welnotix.android.activity.user.wealth.RechargeListActivity;
import com.welnotix.android.activity.user.wealth.SendGiftRecordActivity;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;

/**
 * Description：财富查看页面
 */
public class MyRecordActivity extends BaseSlideClosableActivity implements
        View.OnClickListener {

    /**
     * Panels toggled by account type in initViews: star accounts see the star assets, live record
     * and star record rows, and ordinary users see the user assets and user record rows.
     */
    private View mStarAssetsLayout;
    private View mUserAssetsLayout;
    private View mUserVcRecordLayout;
    private View mStarVcRecordLayout;
    private View mLiveRecordLayout;
    /**
     * Count labels; only the star pair or the user pair is written, matching the visible panel.
     */
    private TextView mStarVcTextView;
    private TextView mStarCoinTextView;
    private TextView mUserVcTextView;
    private TextView mUserCoinTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_my_record_layout);
        this.setIsDetectInputMethodEvent(false);
        this.initViews();
    }

    /**
     * Does nothing when no user is logged in, so every view field above stays null and no click
     * listener is attached in that case.
     */
    private void initViews() {
        if (UserUtils.isLoggedIn()) {
            mStarAssetsLayout = findViewById(R.id.id_my_assets_star_layout);
            mUserAssetsLayout = findViewById(R.id.id_my_assets_user_layout);
            mLiveRecordLayout = findViewById(R.id.id_my_assets_live_record_layout);
            mStarVcRecordLayout = findViewById(R.id.id_my_assets_star_vc_record_layout);
            mUserVcRecordLayout = findViewById(R.id.id_my_assets_user_vc_record_layout);
            // Each branch sets every one of the five panels explicitly, so the two layouts never
            // show at the same time.
            if (UserUtils.isStar()) {
                mStarAssetsLayout.setVisibility(View.VISIBLE);
                mUserAssetsLayout.setVisibility(View.GONE);
                mLiveRecordLayout.setVisibility(View.VISIBLE);
                mStarVcRecordLayout.setVisibility(View.VISIBLE);
                mUserVcRecordLayout.setVisibility(View.GONE);
            } else {
                mUserAssetsLayout.setVisibility(View.VISIBLE);
                mStarAssetsLayout.setVisibility(View.GONE);
                mLiveRecordLayout.setVisibility(View.GONE);
                mStarVcRecordLayout.setVisibility(View.GONE);
                mUserVcRecordLayout.setVisibility(View.VISIBLE);
            }

            this.mStarVcTextView = (TextView) findViewById(R.id.id_my_assets_star_vc);
            this.mStarCoinTextView = (TextView) findViewById(R.id.id_my_assets_star_coin);
            this.mUserVcTextView = (TextView) findViewById(R.id.id_my_assets_user_vc);
            this.mUserCoinTextView = (TextView) findViewById(R.id.id_my_assets_user_coin);

            // Action buttons inside the asset panels; they are wired whether or not their panel is
            // visible.
            findViewById(R.id.id_my_assets_star_cash_tv).setOnClickListener(this);
            findViewById(R.id.id_my_assets_star_recharge_tv).setOnClickListener(this);
            findViewById(R.id.id_my_assets_user_recharge_tv).setOnClickListener(this);
            findViewById(R.id.id_my_assets_vc_to_coin_tv).setOnClickListener(this);

            // Record rows; the live record row and the star or user record row are also the fields
            // toggled above.
            findViewById(R.id.id_my_assets_live_record_layout).setOnClickListener(this);
            findViewById(R.id.id_my_assets_star_vc_record_layout).setOnClickListener(this);
            findViewById(R.id.id_my_assets_user_vc_record_layout).setOnClickListener(this);
            findViewById(R.id.id_my_assets_recharge_record_layout).setOnClickListener(this);
            findViewById(R.id.id_my_assets_send_gift_layout).setOnClickListener(this);
            findViewById(R.id.id_my_assets_get_gift_layout).setOnClickListener(this);
            // Fills the counts once the views exist; onResume repeats this on every return to the
            // screen.
            upDateAssets();
        }
    }

    /**
     * Reads the finance object from the cached user info rather than requesting it, so the numbers
     * are only as fresh as that cache. A missing finance object shows both counts as 0.
     */
    private void upDateAssets() {
        if (UserUtils.isLoggedIn()) {
            long coin = 0;
            final Finance finance = UserUtils.getUserInfo().getData().getFinance();
            if (finance != null) {
                coin = finance.getCoinCount();
            }
            // The bean count goes to the labels named "vc" and the coin count to the "coin"
            // labels, for both account types.
            final long starCoin = finance != null ? finance.getBeanCount() : 0;
            if (UserUtils.isStar()) {
                mStarVcTextView.setText(StringUtils.formatCount(starCoin));
                mStarCoinTextView.setText(StringUtils.formatCount(coin));
            } else {
                mUserVcTextView.setText(StringUtils.formatCount(starCoin));
                mUserCoinTextView.setText(StringUtils.formatCount(coin));
            }
        }

    }

    /**
     * Both the cash button and the convert button open the exchange screen, and both record rows
     * open the cash record screen. The last five destinations open without a login check.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.id_my_assets_star_cash_tv){
            if (UserUtils.isLoggedIn()) {
                Intent intent = new Intent(getBaseContext(), ExchangeActivity.class);
                startActivity(intent);
            } else {
                entryLoginPage();
            }
        } else if (id == R.id.id_my_assets_star_recharge_tv){
            // Here the pay channel is recorded before the login check, so it is set even when the
            // tap ends on the login screen.
            SensorsConfig.currentPayChannel = SensorsConfig.PayChannelType.PERSONAL.getLabel();
            if (UserUtils.isLoggedIn()) {
                AppUtils.startRechargeActivity(this);
            } else {
                entryLoginPage();
            }
        }else if (id == R.id.id_my_assets_user_recharge_tv){
            if (UserUtils.isLoggedIn()) {
                // Unlike the star recharge button, this records the pay channel only for a
                // logged-in user.
                SensorsConfig.currentPayChannel = SensorsConfig.PayChannelType.PERSONAL.getLabel();
                AppUtils.startRechargeActivity(this);
            } else {
                entryLoginPage();
            }
        } else if (id == R.id.id_my_assets_vc_to_coin_tv){
            if (UserUtils.isLoggedIn()) {
                Intent intent = new Intent(getBaseContext(), ExchangeActivity.class);
                startActivity(intent);
            } else {
                entryLoginPage();
            }
        } else if (id == R.id.id_my_assets_live_record_layout){
            if (UserUtils.isLoggedIn()) {
                Intent intent = new Intent(getBaseContext(), LiveRecordActivity.class);
                startActivity(intent);
            } else {
                entryLoginPage();
            }

        } else if (id == R.id.id_my_assets_recharge_record_layout){
            Intent intent = new Intent(getBaseContext(), RechargeListActivity.class);
            startActivity(intent);

        } else if (id == R.id.id_my_assets_star_vc_record_layout){
            Intent intent = new Intent(getBaseContext(), CashRecordActivity.class);
            startActivity(intent);

        } else if (id == R.id.id_my_assets_user_vc_record_layout){
            Intent intent = new Intent(getBaseContext(), CashRecordActivity.class);
            startActivity(intent);

        } else if (id == R.id.id_my_assets_send_gift_layout){
            Intent intent = new Intent(getBaseContext(), SendGiftRecordActivity.class);
            startActivity(intent);

        } else if (id == R.id.id_my_assets_get_gift_layout){
            Intent intent = new Intent(getBaseContext(), ReceiveGiftRecordActivity.class);
            startActivity(intent);

        }
    }

    /**
     * Every login redirect on this screen goes through this one call.
     */
    private void entryLoginPage() {
        AppUtils.startLoginActivity(this);
    }

    /**
     * The views are wired in onCreate, which runs before the first onResume, so this refresh
     * writes into views that initViews already found.
     */
    @Override
    public void onResume() {
        super.onResume();
        upDateAssets();
    }
}
