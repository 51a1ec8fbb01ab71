/*
 * Runs the family home screen: a four-page ViewPager holding a rank list and three
 * FamilyListFragment lists (hot, new, member count), kept in step with a tab strip inside a custom
 * action bar view. A tab tap moves the pager through onTabChanged, and a page change selects the
 * matching tab and asks that page's fragment to refresh through onPageSelected. Each fragment gets
 * this activity as its DataProvider, so it can ask getCurPage which page is showing. On every
 * resume, the visible fragment is updated, and for a logged-in user the last action bar button is
 * rebuilt from the cached family: it enters that family or opens family creation.
 */
package com.welnotix.android.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.Action;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.activity.base.OnActionClickListener;
import com.welnotix.android.adapter.FragmentViewPagerAdapter;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.config.Enums;
import com.welnotix.android.fragment.family.FamilyListFragment;
import com.welnotix.android.fragment.family.FamilyRankListFragment;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.widget.common.ScrollableTabGroup;
import com.welnotix.android.widget.main.ActionBarCustomTabView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :家族首页
 * PackageName：com.welnotix.android.activity.family
 */

public class FamilyActivity extends BaseSlideClosableActivity implements ViewPager.OnPageChangeListener, FamilyListFragment.DataProvider, ScrollableTabGroup.OnTabChangeListener {

    private ViewPager mViewPager;

    /**
     * With four pages, a limit of 4 covers the largest distance of 3 between pages, so the pager
     * keeps every fragment alive instead of recreating them.
     */
    private static final int OFF_SCREEN_PAGE = 4;

    /**
     * Index i here is pager position i and tab i; the fragments are added in onCreate after
     * initViews has built the adapter with this list.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();

    /**
     * Tracks the fragment at the selected position: the rank list at start, then whatever
     * onPageSelected picks.
     */
    private Fragment mCurrentFragment;

    private ActionBarCustomTabView mCustomTabView;
    /**
     * A value of 0 together with a null mFamilyName means the user has no cached family;
     * showFamilyActiveView keeps the two in step.
     */
    private long mFamilyId;
    private String mFamilyName;
    /**
     * Sent to the details screen as the applying_family_id extra.
     */
    private String mApplyFamilyId;
    private FamilyInfoResult mResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_viewpager);
        initActionBar();
        initViews();
        // The last number passed to each newInstance equals that fragment's index in mFragmentList
        // (0 to 3).
        mCurrentFragment = FamilyRankListFragment.newInstance(0).setDataProvider(this);//家族排行榜 fragment
        mFragmentList.add(mCurrentFragment);
        mFragmentList.add(FamilyListFragment.newInstance(Enums.FamilyListType.HOT.ordinal(), 1).setDataProvider(this));//家族热门 list fragment
        mFragmentList.add(FamilyListFragment.newInstance(Enums.FamilyListType.NEW.ordinal(), 2).setDataProvider(this));//家族新秀 list fragment
        mFragmentList.add(FamilyListFragment.newInstance(Enums.FamilyListType.MEMBER_COUNT.ordinal(), 3).setDataProvider(this));//家族人数 list fragment
        // Sent once per creation, after all four pages are in the list.
        CommandCenter.getInstance().sendCommand(new Command(CommandID.REQUEST_FAMILY_ROOM_LIST));
    }

    /**
     * The tab labels come from the same string array that initViews gives the pager adapter, so
     * tab i and page i carry the same title.
     */
    private void initActionBar() {
        mCustomTabView = new ActionBarCustomTabView(this);
        getActionBarController().setCustomView(mCustomTabView);
        getActionBarController().showCustomPage();
        // Sets a fixed action bar height from the second-page dimension so the title and tab row
        // fit.
        getActionBarController().setActionBarHeight(getResources().getDimensionPixelSize(R.dimen.action_bar_second_page_max_height));
        mCustomTabView.setTitle(getTitle().toString());
        mCustomTabView.setTabs(R.array.family_main_page_tab_array);
        mCustomTabView.setTabChangeListener(this);
    }


    private void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.content_viewpager);
        String[] titleArray = getResources().getStringArray(R.array.family_main_page_tab_array);
        mViewPager.setAdapter(new FragmentViewPagerAdapter(getSupportFragmentManager(), titleArray, mFragmentList));
        mViewPager.setOnPageChangeListener(this);
        // See OFF_SCREEN_PAGE: every page stays in memory, so switching tabs never rebuilds a
        // fragment.
        mViewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE);
    }

    /**
     * Only the fragment on screen is updated; the off-screen pages wait until they are selected.
     */
    @Override
    public void onResume() {
        super.onResume();
        Fragment currentFragment = mFragmentList.get(mViewPager.getCurrentItem());
        if (currentFragment instanceof Updatable) {
            ((Updatable) currentFragment).update();
        }

        // The family button is rebuilt on each resume, so it reflects the cache as it stands when
        // the user returns.
        if (UserUtils.isLoggedIn()) {
            showFamilyActiveView();
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Runs for swipes and for setCurrentItem calls made from onTabChanged.
     */
    @Override
    public void onPageSelected(int position) {
        mCustomTabView.setSelectedTab(position);
        mCurrentFragment = mFragmentList.get(position);
        refreshWithoutData();

    }

    @Override
    public void onTabChanged(ScrollableTabGroup group, View newTab, int position) {

        // The check skips a redundant setCurrentItem when the pager is already on the page whose
        // tab just changed.
        if (mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position);
        }
    }

    /**
     * Looks the fragment up from the pager's current item, not from mCurrentFragment; only
     * fragments implementing RefreshDelayWithoutData react.
     */
    private void refreshWithoutData() {
        Fragment currentFragment = mFragmentList.get(mViewPager.getCurrentItem());
        if (currentFragment instanceof RefreshDelayWithoutData) {
            ((RefreshDelayWithoutData) currentFragment).refreshDelayWithoutData();
        }
    }

    /**
     * Returns 0 while the pager is not yet built, so a fragment that asks early gets the first
     * page.
     */
    @Override
    public int getCurPage() {
        return mViewPager != null ? mViewPager.getCurrentItem() : 0;
    }

    /**
     * Starts a user info refresh, then reads Cache.getMyFamily at once; the button reflects
     * whatever the cache holds at that moment.
     */
    private void showFamilyActiveView() {
        RequestUtils.refreshUserInfo(this, false, false, false, true);
        mResult = Cache.getMyFamily();
        if (mResult != null && mResult.getData() != null) {
            mFamilyId = mResult.getData().getId();
            mFamilyName = mResult.getData().getFamilyName();
        } else {
            // With no cached family or no data, both fields are reset, so a family left since the
            // last resume no longer counts.
            mFamilyId = 0;
            mFamilyName = null;
        }
        if (mCustomTabView != null) {
            // Removing the last action before adding one stops repeated resumes from stacking
            // buttons; this assumes the last action is the one added here.
            mCustomTabView.removeLastAction();
            // Both an id other than 0 and a non-empty name are needed; for example, id 12 with an
            // empty name still gets the create icon.
            Action action = mCustomTabView.addAction((mFamilyId != 0 && !StringUtils.isEmpty(mFamilyName)) ? R.drawable.icon_enter_family : R.drawable.icon_create_family);
            action.setOnActionClickListener(new OnActionClickListener() {
                @Override
                public void onClick(Action action) {
                    // Login is checked again at click time, because it can change between the
                    // resume that built the button and the click.
                    if (UserUtils.isLoggedIn()) {
                        if (mFamilyId != 0 && !StringUtils.isEmpty(mFamilyName)) {
                            Intent intent = new Intent(FamilyActivity.this, FamilyDetailsActivity.class);
                            intent.putExtra("family_id", mFamilyId);
                            intent.putExtra("family_name", mFamilyName);
                            intent.putExtra("applying_family_id", mApplyFamilyId);
                            startActivity(intent);
                        } else {
                            startActivity(new Intent(FamilyActivity.this, FamilyCreateActivity.class));
                        }
                    } else {
                        AppUtils.startLoginActivity(FamilyActivity.this);
                    }
                }
            });
        }
    }


}
