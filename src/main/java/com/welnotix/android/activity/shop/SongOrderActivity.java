/*
 * Shows a two-page pager for ordering a song from a star, using intent extras. Page 0 is a request
 * view built from the star id, price, live id and live flag. Page 1 lists the songs already
 * ordered for that live id. The action-bar tab view and the pager are kept in step both ways:
 * selecting a page highlights its tab and refreshes that page, and changing a tab moves the pager.
 * When no price extra is given, the price falls back to a tier chosen by star level.
 */
package com.welnotix.android.activity.shop;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.adapter.ViewPagerAdapter;
import com.welnotix.android.framework.control.observer.ObserverGroup;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.widget.common.ScrollableTabGroup;
import com.welnotix.android.widget.live.OrderedSongListView;
import com.welnotix.android.widget.live.SongOrderRequestView;
import com.welnotix.android.widget.main.ActionBarCustomTabView;

import java.util.ArrayList;
import java.util.List;

public class SongOrderActivity extends BaseSlideClosableActivity implements ViewPager.OnPageChangeListener, ScrollableTabGroup.OnTabChangeListener {

    /**
     * Fallback prices, used only when the star_song_price extra is missing or 0.
     */
    private static final long COST_PER_SONG_500 = 500;
    private static final long COST_PER_SONG_1000 = 1000;
    private static final long COST_PER_SONG_1500 = 1500;
    /**
     * Level thresholds: below 4 costs 500, 4 to 9 costs 1000, and 10 or above costs 1500.
     */
    private static final int STAR_LEVEL_4 = 4;
    private static final int STAR_LEVEL_10 = 10;

    private ViewPager mViewPager;
    private OrderedSongListView mOrderedSongListView;
    private SongOrderRequestView mSongOrderRequestView;

    private ActionBarCustomTabView mCustomTabView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the inherited observer group before the layout and views are built.
        mObserverGroup = ObserverGroup.createDefaultGroup();
        setContentView(R.layout.layout_music_query);
        initActionBar();
        // Missing extras default to 0, null or false.
        long starId = getIntent().getLongExtra("star_id", 0);
        int starLevel = getIntent().getIntExtra("star_level", 0);
        String liveId = getIntent().getStringExtra("live_id_key");
        boolean isLive = getIntent().getBooleanExtra("is_live", false);
        long price = getIntent().getLongExtra("star_song_price", 0);
        // Example: price extra 0 and star level 7 is not below 4 but is below 10, so the price
        // becomes 1000.
        if (price == 0) {
            if (starLevel < STAR_LEVEL_4) {
                price = COST_PER_SONG_500;
            } else if (starLevel < STAR_LEVEL_10) {
                price = COST_PER_SONG_1000;
            } else {
                price = COST_PER_SONG_1500;
            }
        }
        mSongOrderRequestView = (SongOrderRequestView) View.inflate(this, R.layout.song_order_request, null);
        mSongOrderRequestView.setData(starId, price, liveId, isLive);
        // Page 0 is refreshed here because it is shown first without any page change that would
        // reach onPageSelected.
        mSongOrderRequestView.refreshDelayWithoutData();
        mOrderedSongListView = new OrderedSongListView(this);
        mOrderedSongListView.setSongListId(liveId);
        List<View> pages = new ArrayList<View>();
        pages.add(mSongOrderRequestView);
        // The page order must match the tab order from song_request_navigate, because tab and page
        // indices are used interchangeably in onPageSelected and onTabChanged.
        pages.add(AppUtils.wrapInFrameLayout(mOrderedSongListView));
        mViewPager = (ViewPager) findViewById(R.id.song_request_pager);
        mViewPager.setAdapter(new ViewPagerAdapter(pages));
        mViewPager.setOnPageChangeListener(this);
    }

    private void initActionBar() {
        mCustomTabView = new ActionBarCustomTabView(this);
        getActionBarController().setCustomView(mCustomTabView);
        getActionBarController().showCustomPage();
        getActionBarController().setActionBarHeight(getResources().getDimensionPixelSize(R.dimen.action_bar_second_page_max_height));
        mCustomTabView.setTitle(getTitle().toString());
        mCustomTabView.setTabs(R.array.song_request_navigate);
        mCustomTabView.setTabChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab highlight in step with the pager, and reloads the data of the page just
        // selected.
        mCustomTabView.setSelectedTab(position);
        if (position == 0) {
            mSongOrderRequestView.refreshDelayWithoutData();
        } else {
            mOrderedSongListView.refreshDelayWithoutData();
        }
    }

    @Override
    public void onTabChanged(ScrollableTabGroup group, View tab, int newTab) {
        // If the tab change came from setSelectedTab in onPageSelected, the pager already shows
        // that page and is left alone, so the two listeners don't keep triggering each other.
        if (mViewPager.getCurrentItem() != newTab) {
            mViewPager.setCurrentItem(newTab);
        }
    }
}
