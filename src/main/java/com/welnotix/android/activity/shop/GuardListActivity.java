/*
 * Lists the guards of one star. A ZrcListView shows current guards as rows, and a header holds
 * last period's ranks 1 to 4. onCreate reads the same three extras that GuardBuyActivity expects,
 * then attaches the header, the refresh listener and the adapter before calling refresh().
 * onRefreshStart requests the room's guards; on success it fills the header slots, replaces
 * mResult and notifies the adapter. The adapter reads every row straight from mResult, so it shows
 * nothing until the first success. The buy button forwards the star id, nickname and cover to
 * GuardBuyActivity.
 */
package com.welnotix.android.activity.shop;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.data.Guard;
import com.welnotix.android.cloudapi.result.GuardListResult;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.common.refresh.ZrcListView;
import com.welnotix.android.widget.live.LevelSpanUtils;

public class GuardListActivity extends BaseSlideClosableActivity implements ZrcListView.OnRefreshStartListener {
    /**
     * The level icon height is converted from 14dp to pixels once, when the activity is
     * constructed.
     */
    private final int LEVEL_ICON_HEIGHT = DisplayUtils.dpToPx(14);
    private ZrcListView mListView;
    private LinearLayout mHeaderView;
    /**
     * Holds the latest successful response. It is null before the first load, and getCount turns
     * that into zero rows.
     */
    private GuardListResult mResult;
    private String mRoomCover;
    private long mStartId;
    private String mStarNickName;
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override public int getCount() {
            return mResult != null ? mResult.getData().getCurrentGuardList().size() : 0;
        }

        @Override public Object getItem(int position) {
            return null;
        }

        @Override public long getItemId(int position) {
            return 0;
        }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            // Only newly inflated rows get a ViewHolder tag. Recycled rows reuse theirs, so the
            // child lookups run once per row view.
            if (convertView == null) {
                convertView = View.inflate(GuardListActivity.this, R.layout.list_item_guard, null);
                convertView.setTag(new ViewHolder(convertView));
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            Guard guard = mResult.getData().getCurrentGuardList().get(position);
            // The avatar is loaded at 40dp converted to pixels, the same size for both dimensions.
            int headSize = DisplayUtils.dpToPx(40);
            ImageUtils.loadImage(holder.headImage,
                    guard.getPic(),
                    headSize,
                    headSize,
                    R.drawable.default_user_bg);

            holder.nameView.setText(guard.getNickName());
            // The rank level is derived from the guard's finance through LevelUtils, then narrowed
            // to int for the level span.
            long starLevel = LevelUtils.userLevelOf(guard.getFinance()).getLevel();
            LevelSpanUtils.setLevelText(getApplicationContext(), holder.rankLevelView, (int) starLevel, LEVEL_ICON_HEIGHT);
            // The row's value is the guard's current cost, formatted by StringUtils.
            holder.valueView.setText("守护值：" + StringUtils.formatNumber(guard.getCurrentCost()));
            return convertView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStartId = getIntent().getLongExtra("star_id", -1);
        mStarNickName = getIntent().getStringExtra("star_nick_name");
        mRoomCover = getIntent().getStringExtra("room_cover");
        setContentView(R.layout.activity_guard_list);
        mListView = (ZrcListView) this.findViewById(R.id.refresh_load_list_view);
        // The header is inflated without a parent and kept in mHeaderView, so updateTopFourGuard
        // can fill its slots after each load.
        mHeaderView = (LinearLayout) View.inflate(this, R.layout.list_header_guard, null);

        ((Button) findViewById(R.id.btn_guard_list_buy)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Uses the same extra keys this activity read, so GuardBuyActivity opens for the
                // same star.
                Intent intent = new Intent(GuardListActivity.this, GuardBuyActivity.class);
                intent.putExtra("star_id", mStartId);
                intent.putExtra("star_nick_name", mStarNickName);
                intent.putExtra("room_cover", mRoomCover);
                startActivity(intent);
            }
        });

        mListView.addHeaderView(mHeaderView);
        mListView.getHintView().setNoDataText("暂无锦衣卫");
        // The divider is removed and its height set to 0, so rows draw their own spacing.
        mListView.setDivider((Drawable) null);
        mListView.setDividerHeight(0);
        mListView.setOnRefreshStartListener(this);
        mListView.setAdapter(mAdapter);
        // Starts the first load as soon as the screen is set up.
        mListView.refresh();
    }


    /**
     * Caches the four views of one row so getView does not search the row again on reuse.
     */
    private class ViewHolder {
        private ImageView headImage;
        private TextView  nameView;
        private TextView valueView;
        private TextView rankLevelView;

        public ViewHolder(View convertView) {
            rankLevelView = (TextView) convertView.findViewById(R.id.user_rank_level);
            headImage = (ImageView) convertView.findViewById(R.id.img_guard_list_head);
            nameView = (TextView) convertView.findViewById(R.id.txt_guard_list_name);
            valueView = (TextView) convertView.findViewById(R.id.txt_guard_list_value);
        }
    }

    // Last ranks 1 to 4 fill the dragon, tiger, bird and tortoise slots of the header.
    private void updateTopFourGuard(GuardListResult data) {
        // Header avatars are loaded at a quarter of the screen width in pixels; a screen 1080 px
        // wide gives 270 px.
        int size = DisplayUtils.getScreenWidth() / 4;
        // Guards ranked outside 1 to 4 are skipped. A rank missing from a response leaves its slot
        // as the previous load filled it. A repeated rank is overwritten by whichever guard comes
        // later.
        for (Guard guard : data.getData().getLastChampionList()) {
            if (guard.getLastRank() == 3) {
                RoundImageView imageView = (RoundImageView) mHeaderView.findViewById(R.id.img_bird_guard_head);
                ImageUtils.loadImage(imageView, guard.getPic(), size, size, R.drawable.ic_bird);
                // The border width is set before applyBorder, which draws it.
                imageView.setBorderWidth(4);
                imageView.applyBorder();
                ((TextView) mHeaderView.findViewById(R.id.txt_bird_guard_name)).setText(guard.getNickName());
                ((TextView) mHeaderView.findViewById(R.id.txt_bird_guard_value)).setText(StringUtils.formatNumber(guard.getCurrentCost()));
            } else if (guard.getLastRank() == 1) {
                RoundImageView imageView = (RoundImageView) mHeaderView.findViewById(R.id.img_dragon_guard_head);
                ImageUtils.loadImage(imageView, guard.getPic(), size, size, R.drawable.ic_dragon);
                imageView.setBorderWidth(4);
                imageView.applyBorder();
                ((TextView) mHeaderView.findViewById(R.id.txt_dragon_guard_name)).setText(guard.getNickName());
                ((TextView) mHeaderView.findViewById(R.id.txt_dragon_guard_value)).setText(StringUtils.formatNumber(guard.getCurrentCost()));
            } else if (guard.getLastRank() == 2) {
                RoundImageView imageView = (RoundImageView) mHeaderView.findViewById(R.id.img_tiger_guard_head);
                ImageUtils.loadImage(imageView, guard.getPic(), size, size, R.drawable.ic_tiger);
                imageView.setBorderWidth(4);
                imageView.applyBorder();
                ((TextView) mHeaderView.findViewById(R.id.txt_tiger_guard_name)).setText(guard.getNickName());
                ((TextView) mHeaderView.findViewById(R.id.txt_tiger_guard_value)).setText(StringUtils.formatNumber(guard.getCurrentCost()));
            } else if (guard.getLastRank() == 4) {
                RoundImageView imageView = (RoundImageView) mHeaderView.findViewById(R.id.img_tortoise_guard_head);
                ImageUtils.loadImage(imageView, guard.getPic(), size, size, R.drawable.ic_tortoise);
                imageView.setBorderWidth(4);
                imageView.applyBorder();
                ((TextView) mHeaderView.findViewById(R.id.txt_tortoise_guard_name)).setText(guard.getNickName());
                ((TextView) mHeaderView.findViewById(R.id.txt_tortoise_guard_value)).setText(StringUtils.formatNumber(guard.getCurrentCost()));
            }
        }
    }

    @Override
    public void onRefreshStart() {

        PublicAPI.getRoomGuards(mStartId).enqueue(new RequestCallback() {
            @Override public void onRequestFailure(BaseResult result) {
                // On failure mResult is kept, so the rows from the previous load stay visible.
                mListView.setRefreshFail();
            }

            @Override public void onRequestSuccess(BaseResult result) {
                GuardListResult data = (GuardListResult) result;
                // The header is filled before mResult is replaced, and the adapter is notified
                // only after the new data is in place.
                mListView.setRefreshSuccess();

                updateTopFourGuard(data);
                // The whole result is replaced at once; getCount and getView re-read the current
                // guard list from it.
                mResult = data;
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
