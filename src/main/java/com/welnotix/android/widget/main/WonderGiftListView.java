/*
 * Shows the wonder gift history in a pull-to-refresh list backed by WonderGiftAdapter. The adapter
 * starts from the cached rank data. A refresh fetches fresh data through WonderGiftAPI, caches it
 * with a one-day expiry, rebinds the adapter and ends the refresh state. refreshDelayWithoutData
 * starts a refresh when the cache is empty or was stored more than twelve hours ago. The view
 * listens for image load and clear notifications only while attached to a window.
 */
package com.welnotix.android.widget.main;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.WonderGiftAdapter;
import com.welnotix.android.cloudapi.WonderGiftAPI;
import com.welnotix.android.cloudapi.result.HistoryWonderGiftResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.refresh.ZrcListView;

public class WonderGiftListView extends ZrcListView implements OnDataChangeObserver, RefreshDelayWithoutData, ZrcListView.OnRefreshStartListener {
    private WonderGiftAdapter adapter;

    public WonderGiftListView(Context context) {
        super(context);
        setupView();
    }

    public WonderGiftListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    private void setupView() {
        setBackgroundColor(this.getResources().getColor(R.color.main_bg));
        setDivider(new ColorDrawable(0x19000000));
        // A divider height of 0 means the divider drawable set above takes no space.
        setDividerHeight(0);
        setFadingEdgeLength(0);
        setVerticalScrollBarEnabled(false);

        setOnRefreshStartListener(this);

        adapter = new WonderGiftAdapter(getContext());
        // The cached rank can be null before the first successful fetch; refreshDelayWithoutData
        // covers that case.
        adapter.setData(Cache.getWonderGiftRank());
        setAdapter(adapter);

        // Observers are registered in onAttachedToWindow and unregistered in onDetachedFromWindow.
    }

    /**
     * LOAD_IMAGE just redraws the rows. CLEAR_IMAGE drops the drawables of the gift icon, star
     * head and user head in the rows currently on screen (getChildCount), skipping any row that
     * lacks one of those views.
     */
    @Override
    public void onDataChanged(IssueKey type, Object data) {
        if (IssueKey.LOAD_IMAGE.equals(type)) {
            adapter.notifyDataSetChanged();
        } else if (IssueKey.CLEAR_IMAGE.equals(type)) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                ImageView iv = (ImageView) getChildAt(i).findViewById(R.id.rank_gift_icon);
                if (iv != null) {
                    iv.setImageDrawable(null);
                }

                iv = (ImageView) getChildAt(i).findViewById(R.id.star_head);
                if (iv != null) {
                    iv.setImageDrawable(null);
                }

                iv = (ImageView) getChildAt(i).findViewById(R.id.user_head);
                if (iv != null) {
                    iv.setImageDrawable(null);
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DataChangeNotification.getInstance().register(IssueKey.LOAD_IMAGE, this, ObserverGroup.getDefaultGroup());
        DataChangeNotification.getInstance().register(IssueKey.CLEAR_IMAGE, this, ObserverGroup.getDefaultGroup());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A single unregister call removes both keys registered in onAttachedToWindow.
        DataChangeNotification.getInstance().unregister(this);
    }

    @Override
    public void onRefreshStart() {
        WonderGiftAPI.getHistoryWonderGift().enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult result) {
                setRefreshFail();
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                HistoryWonderGiftResult data = (HistoryWonderGiftResult) result;
                // The one-day expiry is what refreshDelayWithoutData subtracts to recover the time
                // the data was stored.
                Cache.putWithExpiry(ObjectCacheID.RANK_WONDER_GIFT.name(), data, DateUtils.DAY_IN_MILLIS);
                adapter.setData(data);
                adapter.notifyDataSetChanged();
                setRefreshSuccess();
            }
        });
    }

    @Override
    public void refreshDelayWithoutData() {
        // The expiry minus one day gives the store time. Example: data stored 13 hours ago is
        // older than 43200000 ms (twelve hours), so a refresh starts; data stored 5 hours ago does
        // not.
        if (Cache.getWonderGiftRank() == null || System.currentTimeMillis() - (Cache.getExpiry(ObjectCacheID.RANK_WONDER_GIFT
                .name()) - DateUtils.DAY_IN_MILLIS) > 43200000L) {
            // Skips starting a second request while one is already in progress.
            if (!isRefreshing()) {
                refresh();
            }
        }
    }
}
