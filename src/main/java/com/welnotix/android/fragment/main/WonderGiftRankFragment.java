/*
 * Shows a single-column list of wonder-gift stars, filled first from the cached rank and then from
 * a network request started when the view is created. A successful request caches the result for
 * 24 hours, hands it to the adapter and ends the refresh indicator. Pull-to-refresh starts the
 * same request again. refreshDelayWithoutData also starts it, but only when nothing is cached or
 * the cache's time value lags the clock by over 12 hours. The list is also redrawn when favourite
 * stars are added or removed and when image-load notifications arrive; those observers are
 * registered in onCreate and removed in onDestroy.
 */
package com.welnotix.android.fragment.main;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.adapter.WonderGiftStarAdapter;
import com.welnotix.android.cloudapi.WonderGiftAPI;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.HistoryWonderGiftResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;

import java.lang.reflect.Method;
import java.util.Map;

public class WonderGiftRankFragment extends BaseFragment implements OnDataChangeObserver,
        PullRefreshLayout.OnRefreshListener, RefreshDelayWithoutData
{
    private UltimateRecyclerView mUltimateRecyclerView;    // 刷新控件
    private WonderGiftStarAdapter mAdapter;                    // 列表数据适配器
    private View mRootView;

    private static final int WONDER_GIFT_RANK_SIZE = 7;
    private static final int DIVIDER_COLOR = 0x19000000;   // 分割线颜色

    public static WonderGiftRankFragment newInstance()
    {
        return new WonderGiftRankFragment();
    }

    public WonderGiftRankFragment()
    {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Observers are registered here, before any view exists, so onDataChanged can be called
        // while mAdapter is still null; its null check covers that case.
        super.onCreate(savedInstanceState);
        //注册加载大图
        DataChangeNotification.getInstance().addObserver(IssueKey.LOAD_IMAGE, this, ObserverGroup.getDefaultGroup());
        //注册清理大图
        DataChangeNotification.getInstance().addObserver(IssueKey.CLEAR_IMAGE, this, ObserverGroup.getDefaultGroup());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.fragment_wonder_gift_rank, null);
        mUltimateRecyclerView = (UltimateRecyclerView) mRootView.findViewById(R.id.recycler_view);
        mUltimateRecyclerView.setLoadMoreEnabled(false); // 默认加载更多不可用
        //配置适配器、布局管理器
        mAdapter = new WonderGiftStarAdapter(getActivity());
        // Filling the adapter from the cache first shows the last known rank at once, before
        // requestList below returns.
        mAdapter.setData(Cache.getWonderGiftRank());
        // A span count of 1 lays the grid out as a single column.
        BasicGridLayoutManager manager = new BasicGridLayoutManager(inflater.getContext(), 1, mAdapter);
        mUltimateRecyclerView.setLayoutManager(manager);

        mUltimateRecyclerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_CLEAR_ALL,
                UltimateRecyclerView.STARTUP_HIDE_EMPTY);

        // 添加上拉加载更多视图
        mUltimateRecyclerView.setLoadMoreView(inflater.inflate(R.layout.layout_refresh_footer, null));
        mUltimateRecyclerView.setAdapter(mAdapter);
        mUltimateRecyclerView.setOnRefreshListener(this);
        mUltimateRecyclerView.setRefreshEnabled(true);

        TextView h5Text = (TextView) mRootView.findViewById(R.id.id_detail_h5);
        h5Text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        h5Text.getPaint().setAntiAlias(true);
        h5Text.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getActivity(), BannerActivity.class);
                intent.putExtra("click_url", APIConfig.getNoticeUrl());
                intent.putExtra("title", "奇迹之星详情");
                getActivity().startActivity(intent);
            }
        });

        // Loads fresh data each time the view is built; unlike onRefresh this call does not set
        // the refreshing state first, though both callbacks still clear it.
        requestList();

        return mRootView;
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandMap) throws NoSuchMethodException
    {
        // Commands are bound to methods by name through reflection, so renaming
        // onAddFavStarSuccess or onDelFavStarSuccess requires changing these strings too; a name
        // with no matching method is what the declared NoSuchMethodException covers.
        CommandMapBuilder.of(this, commandMap)
                .register(CommandID.ADD_FAV_STAR_SUCCESS, "onAddFavStarSuccess")
                .register(CommandID.DEL_FAV_STAR_SUCCESS, "onDelFavStarSuccess");
    }

    /**
     * The star id is not read; the whole list is redrawn.
     */
    public void onDelFavStarSuccess(Long starId)
    {
        mAdapter.notifyDataSetChanged();
    }

    public void onAddFavStarSuccess(Long starId)
    {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters this fragment, pairing with the two addObserver calls in onCreate so
        // notifications stop once it is destroyed.
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public void onDataChanged(IssueKey key, Object value)
    {
        // LOAD_IMAGE redraws only once the adapter exists; CLEAR_IMAGE is handled without that
        // check, and any other key is ignored.
        if (IssueKey.LOAD_IMAGE.equals(key) && mAdapter != null)
        {
            mAdapter.notifyDataSetChanged();
        } else if (IssueKey.CLEAR_IMAGE.equals(key))
        {
            releaseBitmap();
        }
    }

    private void releaseBitmap()
    {
    }

    @Override
    public void refreshDelayWithoutData()
    {
        // Refreshes when nothing is cached or when the clock minus the value from getExpiry
        // exceeds 43,200,000 ms (1000 × 60 × 60 × 12, 12 hours). For example, a value 13 hours
        // behind now gives 46,800,000 and refreshes, while 11 hours gives 39,600,000 and does not.
        if (Cache.getWonderGiftRank() == null ||
                System.currentTimeMillis() - Cache.getExpiry(ObjectCacheID.RANK_WONDER_GIFT.name()) > 1000 * 60 * 60 * 12)
        {
            // autoRefresh is skipped while a refresh is running so a second request is not started
            // from here.
            if (!mUltimateRecyclerView.isRefreshing())
            {
                mUltimateRecyclerView.autoRefresh();
            }
        }
    }

    @Override
    public void onRefresh()
    {
        // Ignored while loading more or already refreshing, so this path never starts a request
        // while another refresh is in progress.
        if (!mUltimateRecyclerView.isLoadingMore() && !mUltimateRecyclerView.isRefreshing())
        {
            // Scrolls to the top and shows the refreshing state before requesting; both callbacks
            // in requestList clear that state again.
            mUltimateRecyclerView.scrollToPosition(0);
            mUltimateRecyclerView.setRefreshing(true);
            requestList();
        }
    }

    private void requestList()
    {
        WonderGiftAPI.getHistoryWonderGift().enqueue(new RequestCallback()
        {
            @Override
            public void onRequestFailure(BaseResult result)
            {
                // On failure the adapter keeps its cached or previous data; only the refresh
                // indicator is stopped.
                mUltimateRecyclerView.setRefreshing(false);
            }

            @Override
            public void onRequestSuccess(BaseResult result)
            {
                // The cast requires the result to be a HistoryWonderGiftResult; any other type
                // throws ClassCastException here.
                HistoryWonderGiftResult historyWonderGiftResult = (HistoryWonderGiftResult) result;
                // Cached for 86,400,000 ms (24 hours) under the RANK_WONDER_GIFT name, the same
                // key refreshDelayWithoutData checks; it is also what the next onCreateView shows
                // first.
                Cache.putWithExpiry(ObjectCacheID.RANK_WONDER_GIFT.name(), historyWonderGiftResult, 86400000L);
                mAdapter.setData(historyWonderGiftResult);
                mAdapter.notifyDataSetChanged();
                mUltimateRecyclerView.setRefreshing(false);
            }
        });
    }
}
