/*
 * Shows the user's wealth level, derived from total coins spent, as a progress bar, current and
 * next level labels, a spent/remaining hint, a rank line and a level detail view. onCreate binds
 * the views and then calls updateLevel once. A guest is treated as having spent zero and gets no
 * rank text. A bottom button, shown only below level 3, sends a signed-in user to recharge and a
 * guest to login.
 */
package com.welnotix.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.data.UserInfo;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.LevelDetailScrollView;
import com.welnotix.android.widget.live.LevelSpanUtils;

public class LevelActivity extends BaseSlideClosableActivity implements View.OnClickListener {

    private TextView mPrivilegeHintView;
    private TextView mPrivilegeRankView;
    private LevelDetailScrollView mLevelDetailScrollView;
    private TextView mWealthLevelIvOne;
    private TextView mWealthLevelIvTwo;
    private final double mCountUsers = 3 * Math.pow(10, 7);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_level);
        this.mPrivilegeHintView = (TextView) this.findViewById(R.id.level_hint);
        this.mPrivilegeRankView = (TextView) this.findViewById(R.id.level_rank);
        this.mWealthLevelIvOne = (TextView) this.findViewById(R.id.id_wealth_level_icon);
        this.mWealthLevelIvTwo = (TextView) this.findViewById(R.id.id_wealth_level_icon2);
        this.mLevelDetailScrollView = (LevelDetailScrollView) this.findViewById(R.id.level_detail_view);
        this.updateLevel();
    }

    /**
     * Computes the level from spend and fills every level view; it expects onCreate to have bound
     * the view fields first.
     */
    private void updateLevel() {
        long spend = 0;
        // Rank text is set only for a signed-in user; a null rank or "-1" falls back to the
        // out-of-range string.
        if (UserUtils.isLoggedIn()) {
            UserInfo userInfo = UserUtils.getUserInfo().getData();
            Finance finance = userInfo.getFinance();
            // A missing Finance record leaves spend at 0, so the user is shown as if they had
            // spent nothing.
            if (finance != null) spend = finance.getCoinSpendTotal();

            if (userInfo.getmRank() != null && !userInfo.getmRank().equals("-1"))
                mPrivilegeRankView.setText(String.format(getString(R.string.show_level_surpass_hints_alternate), "第 " + userInfo.getmRank() + " 名"));
            else
                mPrivilegeRankView.setText(String.format(getString(R.string.show_level_surpass_hints_alternate), getString(R.string.user_info_rank_out_of_far_away)));
        }
        final LevelUtils.UserLevelInfo levelInfo = LevelUtils.userLevelOf(spend);
        ProgressBar mProgressBar = (ProgressBar) this.findViewById(R.id.id_wealth_level_progressbar);
        // Percent of the current level's range, e.g. progress 250 of range 1000 gives 25000 / 1000
        // = 25; multiplying by 100 before dividing keeps small fractions from truncating to 0.
        mProgressBar.setProgress((int) ((float) (100L * levelInfo.getProgress()) / levelInfo.getRangeSize()));
        LevelSpanUtils.setLevelText(getApplicationContext(), mWealthLevelIvOne, (int) levelInfo.getLevel(), DisplayUtils.dpToPx(14));
        LevelSpanUtils.setLevelText(getApplicationContext(), mWealthLevelIvTwo, (int) levelInfo.getLevel() + 1, DisplayUtils.dpToPx(14));
        final String hint;
        // Below the top threshold the hint shows spent and still-needed amounts; at or above it
        // only the amount spent is shown.
        if (levelInfo.getLevel() < LevelUtils.levelThresholds.length) {
            hint = String.format(getString(R.string.show_level_detail_hints), StringUtils.formatNumber(levelInfo.getProgress()), StringUtils.formatNumber(levelInfo.getRangeSize() - levelInfo.getProgress()));
        } else {
            hint = String.format(getString(R.string.show_max_level_detail_hints), StringUtils.formatNumber(levelInfo.getProgress()));
        }
        mPrivilegeHintView.setText(hint);
        // The recharge/login button is offered only to users below level 3.
        if (levelInfo.getLevel() >= 3) {
            this.findViewById(R.id.txt_bottom_btn).setVisibility(View.GONE);
        } else {
            this.findViewById(R.id.txt_bottom_btn).setVisibility(View.VISIBLE);
            this.findViewById(R.id.txt_bottom_btn).setOnClickListener(this);
        }
        // Deferred to a layout pass so the scroll view has a measured height to hand over as the
        // pending scroll before the level is applied.
        this.mLevelDetailScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LevelActivity.this.mLevelDetailScrollView.levelDetailView.setPendingScroll(LevelActivity.this.mLevelDetailScrollView.getHeight());
                LevelActivity.this.mLevelDetailScrollView.levelDetailView.setLevel(levelInfo.getLevel());

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the bottom button registers this listener, and only below level 3.
        if (v.getId() == R.id.txt_bottom_btn) {
            if (UserUtils.isLoggedIn()) {
                AppUtils.startRechargeActivity(this);
            } else {
                AppUtils.startLoginActivity(this);
            }
        }
    }

}
