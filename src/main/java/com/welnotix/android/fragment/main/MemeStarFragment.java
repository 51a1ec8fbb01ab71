/*
 * Shows server-supplied meme-star entries as a stack of swipeable cards with an "n/total" index
 * label, and an empty layout when there are none. The first request runs on each view creation.
 * Later reloads come through slidingUp, refreshDelayWithoutData and update, each only while
 * visible and at least 300000 ms (five minutes) after the last request started. Card images load
 * only while the page is the one shown to the user, and setUserVisibleHint switches that on and
 * off.
 */
package com.welnotix.android.fragment.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.MemeStarContentAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.MemeStarResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.helper.OnSlidingUpListener;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.RoundView.RoundRelativeLayout;
import com.welnotix.android.widget.meme_star_card.MemeStarCardView;

public class MemeStarFragment extends BaseFragment implements OnSlidingUpListener, RefreshDelayWithoutData, Updatable {
    /**
     * Entry count from the last successful response, 0 before any; it drives the index label, the
     * visible card count and which views show.
     */
    private int dataSize = 0;
    /**
     * Mirrors the user-visible hint, unlike Fragment.isVisible(), which the throttled methods
     * call.
     */
    private boolean isVisible = false;
    /**
     * Stamped when a request starts, not when it succeeds, so a failed request also opens a new
     * five-minute wait.
     */
    private long lastUpdateTime;
    private MemeStarCardView mCardView;
    private MemeStarContentAdapter mAdapter;
    private TextView mIndexView;
    /**
     * Setting a ViewStub to VISIBLE inflates its layout the first time.
     */
    private ViewStub mEmptyView;
    private RoundRelativeLayout mIndexViewLayout;

    public static Fragment newInstance() {
        return new MemeStarFragment();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View listLayout = layoutInflater.inflate(R.layout.layout_meme_star, null);
        this.dataSize = 0;
        this.mEmptyView = (ViewStub) listLayout.findViewById(R.id.id_meme_star_empty_layout);
        this.mCardView = listLayout.findViewById(R.id.id_meme_star_card);
        this.mIndexView = listLayout.findViewById(R.id.id_meme_star_index);
        this.mIndexViewLayout = listLayout.findViewById(R.id.index_layout);
        // The raw index wraps around the data size. For example, index 7 with 5 entries gives 7 %
        // 5 + 1 = 3, shown as "3/5"; the int sum is done before the string is joined.
        mCardView.setCardSwitchListener((MemeStarCardView.CardSwitchListener) index -> {
            if (dataSize > 0) {
                String info = index % dataSize + 1 + "" + "/" + dataSize;
                mIndexView.setText(info);
            }
        });

        this.mAdapter = new MemeStarContentAdapter(getContext());
        this.mCardView.setAdapter(this.mAdapter);
        // Runs on every view creation, outside the five-minute throttle.
        requestRoomList();
        return listLayout;
    }


    @Override
    public void slidingUp() {
        long currentTime = System.currentTimeMillis();
        // Example: a call 299999 ms after the last request is skipped, and one at 300000 ms
        // reloads.
        if ((currentTime - this.lastUpdateTime >= 300000) && isVisible()) {
            requestRoomList();
        }
    }

    @Override
    public void refreshDelayWithoutData() {
        long currentTime = System.currentTimeMillis();
        if (isVisible() && (currentTime - this.lastUpdateTime >= 300000)) {
            requestRoomList();
        }
    }

    @Override
    public void update() {
        long currentTime = System.currentTimeMillis();
        if (isVisible() && (currentTime - this.lastUpdateTime >= 300000)) {
            requestRoomList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            SensorsConfig.channelName = SensorsConfig.VideoChannelType.MEME_STAR.getLabel();
            // Resuming while shown reloads only once the five-minute window has passed.
            update();
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            SensorsConfig.channelName = SensorsConfig.VideoChannelType.MEME_STAR.getLabel();
        }
        this.isVisible = visible;
        // The adapter is null until onCreateView, so an early visibility change just records
        // isVisible.
        if (this.mAdapter != null) {
            if (visible && this.dataSize > 0) {
                this.mAdapter.setLoadImages(true);
                this.mCardView.refreshCards();
            } else {
                this.mAdapter.setLoadImages(false);
            }
        }
   }

    private void requestRoomList() {
        this.lastUpdateTime = System.currentTimeMillis();
        PromptUtils.showLoading(getContext(), getContext().getString(R.string.requesting));
        PublicAPI.getMemeStars().enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {
                MemeStarResult result = (MemeStarResult) baseResult;
                PromptUtils.dismissLoading();
                showEmptyView();
                // The code is handled only while shown; the empty view appears on any failure.
                if (isVisible) {
                    AppUtils.handleResultCode(result.getCode());
                }
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                MemeStarResult result = (MemeStarResult) baseResult;
                PromptUtils.dismissLoading();
                dataSize = result.getDataList().size();
                // With 1 or 2 entries the stack shows that many cards, and the adapter is set
                // again to apply it; 3 or more leave the card count unchanged.
                if (dataSize < 3 && dataSize > 0) {
                    mCardView.setVisibleCardCount(dataSize);
                    mCardView.setAdapter(mAdapter);
                }
                mAdapter.updateData(result);
                mAdapter.notifyDataChanged();
                // Images load and cards redraw only when the page is shown and has data; otherwise
                // setUserVisibleHint turns images on later.
                if (getUserVisibleHint() && dataSize > 0) {
                    mAdapter.setLoadImages(true);
                    mCardView.refreshCards();
                }
                // No entries hides the cards and index label behind the empty view; any entries
                // hide the empty view again.
                if (dataSize <= 0) {
                    showEmptyView();
                    mCardView.setVisibility(View.GONE);
                    mIndexViewLayout.setVisibility(View.GONE);
                } else {
                    if (mEmptyView != null) {
                        mEmptyView.setVisibility(View.GONE);
                    }
                    mCardView.setVisibility(View.VISIBLE);
                    mIndexViewLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void showEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }
}
