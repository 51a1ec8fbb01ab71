package com.welnotix.android.widget.main;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.WonderGiftAdapter;
import com.welnotix.android.cloudapi.CloudRequestManager;
import com.welnotix.android.cloudapi.result.HistoryWonderGiftResult;
import com.welnotix.android.framework.storage.cache.CacheKey;
import com.welnotix.android.framework.storage.cache.ConfigManager;
import com.welnotix.android.framework.control.event.DataObserver;
import com.welnotix.android.framework.control.event.EventCenter;
import com.welnotix.android.framework.control.event.EventType;
import com.welnotix.android.framework.control.event.ObserverUtils;
import com.welnotix.android.helper.Refreshable;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.refresh.ZrcListView;

/**
 * History wonder gift list. It is seeded from cache, refreshes from the server, and clears row
 * images on CLEAR_IMAGE.
 */
public class WonderGiftListView extends ZrcListView implements DataObserver, Refreshable, ZrcListView.RefreshListener {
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
        setTopOffset(0);
        setItemDivider(new ColorDrawable(0x19000000));
        setItemDividerHeight(0);
        setFadingEdgeLength(0);
        setVerticalScrollBarEnabled(false);

        setOnRefreshStartListener(this);

        adapter = new WonderGiftAdapter(getContext());
        // Seeds the list from the cached result before any request. The adapter may receive null
        // here.
        adapter.setData(ConfigManager.getHistoryWonderGift());
        setListAdapter(adapter);

        // Registered once here, in setupView, and unregistered in onDetachedFromWindow.
        EventCenter.getInstance().register(EventType.LOAD_IMAGE, this, ObserverUtils.defaultMode());
        EventCenter.getInstance().register(EventType.CLEAR_IMAGE, this, ObserverUtils.defaultMode());
    }

    @Override
    public void onDataChanged(EventType type, Object data) {
        if (EventType.LOAD_IMAGE.equals(type)) {
            adapter.notifyDataSetChanged();
        } else if (EventType.CLEAR_IMAGE.equals(type)) {
            // getChildCount covers only the rows currently attached. Each of the three image views
            // is cleared only when the row has it.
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
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventCenter.getInstance().unregister(this);
    }

    @Override
    public void onRefreshStart() {
        CloudRequestManager.requestHistoryWonderGift().enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult result) {
                setRefreshFail();
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                HistoryWonderGiftResult data = (HistoryWonderGiftResult) result;
                // The result is cached for one day. refreshDelayWithoutData refetches once it is
                // 12 hours old.
                ConfigManager.put(CacheKey.RANK_WONDER_GIFT.name(), data, DateUtils.DAY_IN_MILLIS);
                adapter.setData(data);
                adapter.notifyDataSetChanged();
                setRefreshSuccess();
            }
        });
    }

    @Override
    public void refreshDelayWithoutData() {
        // Refreshes when nothing is cached or the cache is older than 43,200,000 ms, which is 12
        // hours. A refresh already in progress is not restarted.
        if (ConfigManager.getHistoryWonderGift() == null || System.currentTimeMillis() - ConfigManager.getSaveTime(CacheKey.RANK_WONDER_GIFT
                .name()) > 43200000L) {
            if (!isRefreshing()) {
                startRefresh();
            }
        }
    }
}
