/*
 * Shows the user's star and wealth levels with progress toward the next level, the user's wealth
 * rank and the number of awarded badges. It also links to the badge list and to two banner pages.
 * The cached user info is read once in onCreate and shared by the click handler and both loaders.
 * Rank and level progress are drawn right away from that snapshot. The badge count comes from an
 * asynchronous request whose callback writes the count text.
 */
package com.welnotix.android.activity.user.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.activity.UserBadgeActivity;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.result.UserBadgeResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.live.LevelSpanUtils;

import java.util.List;

public class MyAchievementActivity extends BaseSlideClosableActivity {
    
    private UserInfoResult mUserInfoResult;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_achievement_view);
        // Read once here. The badge click handler, requestMyBadge and updateWealthData return early
        // on null.
        mUserInfoResult = UserUtils.getUserInfo();
        
        findViewById(R.id.id_badge_layout).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                if (mUserInfoResult == null)
                    return;
                Intent intent = new Intent(MyAchievementActivity.this, UserBadgeActivity.class);
                // Extras read by UserBadgeActivity. is_myself is fixed at true because this screen
                // always shows the current user.
                intent.putExtra("user_id", mUserInfoResult.getData().getId());
                intent.putExtra("is_myself", true);
                intent.putExtra("user_type", mUserInfoResult.getData().getPriv());
                startActivity(intent);
            }
        });
        findViewById(R.id.layout_my_achieve_star_level).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAchievementActivity.this, BannerActivity.class);
                intent.putExtra("title", "明星等级荣耀");
                // The id is put as a long, so the receiving activity must read it back as a long.
                intent.putExtra("id", 7L);
                startActivity(intent);
                
            }
        });
        findViewById(R.id.layout_my_achieve_wealth_level).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAchievementActivity.this, BannerActivity.class);
                intent.putExtra("title", "富豪等级荣耀");
                intent.putExtra("id", 16L);
                startActivity(intent);
                
            }
        });
        
        updateWealthData();
        
        requestMyBadge();
    }
    
    private void updateWealthData() {
        if (mUserInfoResult == null)
            return;
        findViewById(R.id.id_wealth_rank).setVisibility(View.VISIBLE);
        // 排名
        if (mUserInfoResult.getData().getmRank() == null || mUserInfoResult.getData().getmRank().equals("-1")) {
            ((TextView) findViewById(R.id.id_wealth_rank)).setText(getResources().getString(R.string.user_info_rank_out_of_far_away));
        } else {
            ((TextView) findViewById(R.id.id_wealth_rank)).setText(getResources().getString(R.string.user_zone_wealth_rank, Integer.parseInt(mUserInfoResult.getData().getmRank())));
        }
        
        Finance finance = mUserInfoResult.getData().getFinance();
        if (finance != null) {
            showFinanceProgress(finance.getBeanCountTotal(), finance.getCoinSpendTotal());
        } else {
            // Missing finance data is treated as zero totals, so both levels are computed from
            // zero.
            showFinanceProgress(0L, 0L);
        }
    }
    
    private void showFinanceProgress(long beanCountTotal, long coinSpendTotal) {
        // The star level comes from the total beans received, and the wealth level below from the
        // total coins spent.
        LevelUtils.LevelInfo beanLevel = LevelUtils.beanLevelOf(beanCountTotal);
        ((TextView) findViewById(R.id.id_user_level_text_view)).setText("升至下一级还需获赠" + (beanLevel.getRangeSize() - beanLevel.getProgress()) + "维C");
        // Percentage of the current level reached, truncated. For example, progress 250 of range
        // 1000 gives (int) (100 * 0.25) = 25.
        int progress = (int) (100 * ((float) beanLevel.getProgress() / beanLevel.getRangeSize()));
        ((ProgressBar) findViewById(R.id.id_user_level_progressbar)).setProgress(progress);
        TextView iconTextView = (TextView) findViewById(R.id.id_star_level_gif_icon);
        LevelSpanUtils.setLevelTextDefault(getApplicationContext(), iconTextView, (int)beanLevel.getLevel(), DisplayUtils.dpToPx(14), 10);
        
        LevelUtils.LevelInfo level = LevelUtils.userLevelOf(coinSpendTotal);
        ((TextView) findViewById(R.id.id_wealth_level_text_view)).setText("升至下一级只需消费" + (level.getRangeSize() - level.getProgress()) + "柠檬");
        // Same percentage, but 100 * progress is computed as a long before the float division. For
        // example, progress 1 of range 3 gives 100 / 3 = 33.3, truncated to 33.
        int coinspatLevel = (int) ((float) (100L * level.getProgress()) / level.getRangeSize());
        ((ProgressBar) findViewById(R.id.id_wealth_level_progressbar)).setProgress(coinspatLevel);
        TextView textView = (TextView) findViewById(R.id.id_wealth_level_icon);
        LevelSpanUtils.setLevelText(getApplicationContext(), textView, (int)level.getLevel(), DisplayUtils.dpToPx(14));
    }
    
    private void requestMyBadge() {
        if (mUserInfoResult == null)
            return;
        UserSystemAPI.getUserBadge(mUserInfoResult.getData().getId()).enqueue(new RequestCallback() {
            
            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                UserBadgeResult result = (UserBadgeResult) baseResult;
                // A null result on success leaves the count text unchanged.
                if (result != null) {
                    showMyBadge(result.getDataList());
                }
                
            }
            
            @Override
            public void onRequestFailure(BaseResult baseResult) {
                // On failure the count text is cleared.
                showMyBadge(null);
                
            }
        });
    }

    /**
     * Counts only awarded entries. For example, 5 entries of which 3 are awarded shows 3 through
     * badge_count_text_format.
     */
    private void showMyBadge(List<UserBadgeResult.Data> dataList) {
        if (dataList != null) {
            int amount = 0;
            for (UserBadgeResult.Data data : dataList) {
                if (data.ismAward()) {
                    amount ++;
                }
            }
            ((TextView)findViewById(R.id.id_badge_count)).setText(getString(R.string.badge_count_text_format, amount));
        } else {
            ((TextView)findViewById(R.id.id_badge_count)).setText("");
        }
    }
}
