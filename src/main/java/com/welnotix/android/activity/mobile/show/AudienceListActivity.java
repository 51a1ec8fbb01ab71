/*
 * Shows one of three list pages chosen by the "from" extra: a rank mode with three tabbed
 * fragments and a custom tab action bar, a guard list, or, by default, the audience list with a
 * plain title bar. initActionBar runs first so the tab titles exist when initViewPager, posted to
 * run after onCreate, builds the fragments and adapter. On opening it asks for clean-screen mode
 * through DataChangeNotification and listens for PUBLIC_MESSAGE. It turns clean-screen mode off
 * again in onPause when finishing, and removes itself as an observer in onDestroy.
 */
package com.welnotix.android.activity.mobile.show;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.adapter.FragmentViewPagerAdapter;
import com.welnotix.android.cloudapi.result.FreeGiftConfig;
import com.welnotix.android.fragment.mobile.show.MobileLiveAudienceFragment;
import com.welnotix.android.fragment.mobile.show.MobileLiveFreeGiftFragment;
import com.welnotix.android.fragment.mobile.show.MobileLiveGuardFragment;
import com.welnotix.android.fragment.mobile.show.MobileLiveLovegGroupRankFragment;
import com.welnotix.android.fragment.mobile.show.MobileLiveRankListFragment;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.GiftUtils;
import com.welnotix.android.widget.common.ScrollableTabGroup;
import com.welnotix.android.widget.main.ActionBarMobileLive;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @功能描述 : 观众列表界面
 */
public class AudienceListActivity extends BaseSlideClosableActivity implements ViewPager.OnPageChangeListener, OnDataChangeObserver, ScrollableTabGroup.OnTabChangeListener {
    private ViewPager mViewpager;
    private Fragment mCurrentFragment;
    private ActionBarMobileLive mActionBarMobileView;
    /**
     * When left true, finishing this screen sends the close-clean-screen notification from
     * onPause.
     */
    public boolean isCloseClean = true;
    private String mFromType;
    public static final String FROM_TYPE = "from";
    /**
     * Values accepted in the FROM_TYPE extra; any other value, or none, selects the audience list.
     */
    public static final String RANK_LIST_TYPE = "meme_type";
    public static final String FROM_TITLE_TYPE = "title_type";
    public static final String FROM_GUARD_TYPE = "guard_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audience_list_layout);

        mFromType = getIntent().getStringExtra(FROM_TYPE);

        initActionBar();

        // The posted task runs on a later turn of the main loop, after onCreate and the lifecycle
        // steps queued with it have finished.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                initViewPager();
            }
        });
    }

    /**
     * Order here is the page and tab index order; onPageSelected looks fragments up by that index.
     */
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();

    private void initViewPager() {
        SensorsConfig.LiveMobileRoomType mRoomType;
        if (StringUtils.isEqual(mFromType, RANK_LIST_TYPE)) {
            //魅糖榜
            mCurrentFragment = MobileLiveRankListFragment.newInstance();
            mFragmentList.add(mCurrentFragment);
            //送TA魅糖
            mFragmentList.add(MobileLiveFreeGiftFragment.newInstance(titles[1]));
            mFragmentList.add(MobileLiveLovegGroupRankFragment.newInstance());

            mRoomType = SensorsConfig.LiveMobileRoomType.CONTRIBUTION_LIST;
        } else if (StringUtils.isEqual(mFromType, FROM_GUARD_TYPE)) {
            mCurrentFragment = MobileLiveGuardFragment.newInstance();
            mFragmentList.add(mCurrentFragment);
            //守护榜
            mRoomType = SensorsConfig.LiveMobileRoomType.GUARD_LIST;
        } else {
            mCurrentFragment = MobileLiveAudienceFragment.newInstance();
            mFragmentList.add(mCurrentFragment);
            //用户列表
            mRoomType = SensorsConfig.LiveMobileRoomType.USER_LIST;
        }

        mViewpager = (ViewPager) findViewById(R.id.content_viewpager);
        // In the guard and audience modes titles holds one empty string, matching the single
        // fragment.
        FragmentViewPagerAdapter viewPagerAdapter = new FragmentViewPagerAdapter(this.getSupportFragmentManager(),
                titles, mFragmentList);

        mViewpager.setAdapter(viewPagerAdapter);

        mViewpager.setOnPageChangeListener(this);
        mViewpager.setOffscreenPageLimit(1);

        // Only rank mode creates the custom tab bar, so only then is the first tab selected.
        if (mActionBarMobileView != null) {
            selectTabItem(0);
        }

        DataChangeNotification.getInstance().addObserver(IssueKey.PUBLIC_MESSAGE, this);
        // Opening asks for clean-screen mode; onPause sends the matching close notification when
        // finishing.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLEAN_SCREEN_MODE, true);

        // A tracking failure is only printed, so page setup is not interrupted.
        try {
            // 初始化自定义属性集合
            JSONObject mProperties = new JSONObject();
            mProperties.put("type", mRoomType.getLabel());

            SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("new_live_mobile_room", mProperties);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing separates a real close from being covered by another screen, which must not
        // end clean-screen mode.
        if (this.isFinishing() && isCloseClean) {
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE, true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    /**
     * Reassigned in initActionBar before initViewPager reads it.
     */
    private String[] titles = new String[]{""};

    private void initActionBar() {
        titles = new String[]{""};
        if (StringUtils.isEqual(mFromType, RANK_LIST_TYPE)) {

            titles = getResources().getStringArray(R.array.audience_main_page_tab_array);

            FreeGiftConfig mFreeGiftConfig = GiftUtils.getFreeGiftConfig();
            // A non-empty free gift name replaces the second tab title, so the string array needs
            // at least two entries.
            if (!StringUtils.isEmpty(mFreeGiftConfig.getGiftName())) {
                titles[1] = mFreeGiftConfig.getGiftName();
            }

            mActionBarMobileView = new ActionBarMobileLive(this);
            getActionBarController().setBackgroundRes(R.color.black_color_80p);
            getActionBarController().setCustomView(mActionBarMobileView);
            getActionBarController().showCustomPage();
            getActionBarController().setActionBarHeight(DisplayUtils.dpToPx(50));
            mActionBarMobileView.setTabs(titles);
            mActionBarMobileView.setTabChangeListener(this);
            mActionBarMobileView.show();
        } else {
            if (StringUtils.isEqual(mFromType, FROM_GUARD_TYPE)) {
                getActionBarController().setTitle((CharSequence) getResources().getString(R.string.tab_guard));
            } else {
                getActionBarController().setTitle((CharSequence) getResources().getString(R.string.audience_rank));
            }

            getActionBarController().getBackButton().setText(getResources().getText(R.string.icon_font_back));
            getActionBarController().getBackButton().setTextColor(getResources().getColor(R.color.white_color_80p));
            getActionBarController().setTitleColor(getResources().getColor(R.color.white_color_80p));
            getActionBarController().setBackgroundRes(R.color.black_color_80p);
            getActionBarController().getViewSwitcher().setBackgroundResource(R.color.transparent);
        }

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int index) {

        // Keeps mCurrentFragment and the highlighted tab in step with swipes.
        mCurrentFragment = mFragmentList.get(index);

        mActionBarMobileView.setSelectedTab(index);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onTabChanged(ScrollableTabGroup scrollableTabGroup, View selectedTabView, int selectedIndex) {
        // Tab taps drive the pager; pager swipes drive the tab through onPageSelected.
        selectTabItem(selectedIndex);
    }

    public void selectTabItem(int position) {
        if (mViewpager != null) {
            mViewpager.setCurrentItem(position);
        }
    }

    @Override
    public void onDataChanged(final IssueKey key, final Object data) {
        // A public message closes this screen and, 100 ms later, sends the same key and data
        // again. The observer is removed first, so this screen does not receive its own resent
        // message.
        if (IssueKey.PUBLIC_MESSAGE.equals(key)) {
            finish();
            mViewpager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DataChangeNotification.getInstance().removeObserver(AudienceListActivity.this);

                    DataChangeNotification.getInstance().notifyDataChanged(key, data);
                }
            }, 100);
        }
    }

}
