/*
 * Shows three nested pages of a user's stars, favourite, guarded and managed, behind a row of
 * three hand-styled tab buttons. Button clicks and pager swipes both end in switchTab, which
 * restyles the buttons and moves the pager, and mCurrentIndex stops the two from triggering each
 * other again. Star counts for the three tabs arrive as data-change notifications registered in
 * onCreate and removed in onDestroy, and are written into each tab's label. Update, refresh and
 * sliding-up calls go to the last selected page, and becoming visible sets the analytics channel
 * to the favourite one.
 */
package com.welnotix.android.fragment.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.FragmentViewPagerAdapter;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.helper.OnSlidingUpListener;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;

import java.util.ArrayList;
import java.util.List;

public class FavStarFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, OnDataChangeObserver, OnSlidingUpListener, RefreshDelayWithoutData, Updatable {
    /**
     * Each tab index is at once a pager position, an index into mFragmentList in add order, and an
     * index into mSelectedTabBg.
     */
    private static final int TAB_INDEX_FAV = 0;
    private static final int TAB_INDEX_GUARD = 1;
    private static final int TAB_INDEX_MANAGE = 2;
    private View mRootView;

    private LinearLayout mFavTab;
    private LinearLayout mGuardTab;
    private LinearLayout mManageTab;
    /**
     * Index of the tab currently styled as selected; switchTab compares against it to skip repeat
     * work and break the click-to-page feedback.
     */
    private int mCurrentIndex;
    private ViewPager mViewPager;
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private Fragment mCurrentFragment;
    /**
     * Background for a selected tab, by tab index; the middle entry is a color resource and the
     * outer two are drawables.
     */
    private final int[] mSelectedTabBg = new int[] { R.drawable.shape_fav_star_tab_bg_left, R.color.color_fav_second_tab_text,
            R.drawable.shape_fav_star_tab_bg_right };

    public static FavStarFragment newInstance() {
        return new FavStarFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // All three count notifications are delivered to onDataChanged, and the registrations are
        // undone in onDestroy.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GET_MY_FAV_STAR_NUM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GET_MY_GUARD_STAR_NUM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_GET_MY_MANAGE_STAR_NUM, this);
        // List order must match the TAB_INDEX constants and the tab text array passed to the
        // adapter.
        mCurrentFragment = MyFavFragment.newInstance();
        mFragmentList.add(mCurrentFragment);
        mFragmentList.add(MyGuardFragment.newInstance());
        mFragmentList.add(MyManageFragment.newInstance());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Built once and reused across view re-creation; on reuse the old parent is emptied so the
        // cached view can be attached again.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_fav_star_layout, null);

            mFavTab = (LinearLayout) mRootView.findViewById(R.id.id_tab_my_fav);
            mGuardTab = (LinearLayout) mRootView.findViewById(R.id.id_tab_my_guard);
            mManageTab = (LinearLayout) mRootView.findViewById(R.id.id_tab_my_manage);

            mCurrentIndex = TAB_INDEX_FAV;
            mViewPager = (ViewPager) mRootView.findViewById(R.id.content_viewpager);
            // The child fragment manager makes the three pages belong to this fragment, and an
            // offscreen limit of 2 keeps all three alive at once.
            mViewPager.setAdapter(new FragmentViewPagerAdapter(getChildFragmentManager(), getResources().getStringArray(R.array.fav_star_tab_text), mFragmentList));
            mViewPager.setOnPageChangeListener(this);
            mViewPager.setOffscreenPageLimit(2);
            mViewPager.setCurrentItem(TAB_INDEX_FAV);
            mFavTab.setOnClickListener(this);
            mGuardTab.setOnClickListener(this);
            mManageTab.setOnClickListener(this);
        } else {
            final ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The channel is set both here and in setUserVisibleHint, because a page in a pager can
        // resume while not shown and can become shown without resuming.
        if(getUserVisibleHint()) {
            SensorsConfig.channelName = SensorsConfig.VideoChannelType.FAV.getLabel();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            SensorsConfig.channelName = SensorsConfig.VideoChannelType.FAV.getLabel();
        }
    }

    /**
     * Every child of the tab layout is cast to TextView, so a tab holding any other kind of child
     * fails with ClassCastException. A selected tab gets its entry from mSelectedTabBg and white
     * text, and any other tab gets a transparent background and the unselected text color.
     */
    private void selectTab(final int type, final ViewGroup parent, final boolean isOn) {
        parent.setBackgroundResource(isOn ? mSelectedTabBg[type] : R.color.transparent);
        final int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            final TextView textView = (TextView) parent.getChildAt(i);
            textView.setTextColor(getResources().getColor(isOn ? R.color.white : R.color.color_fav_second_tab_text));
        }
    }

    /**
     * Example: tapping the guard tab from the first tab moves mCurrentIndex from 0 to 1, restyles
     * the buttons and calls setCurrentItem(1). That fires onPageSelected(1), whose own
     * switchTab(1) returns at once because mCurrentIndex is already 1. Updating the index before
     * moving the pager is what prevents the loop.
     */
    private void switchTab(final int index) {
        if (mViewPager == null || mCurrentIndex == index) {
            return;
        }
        mCurrentIndex = index;
        switch (index) {
            case TAB_INDEX_GUARD: {
                selectTab(TAB_INDEX_GUARD, mGuardTab, true);
                selectTab(TAB_INDEX_MANAGE, mManageTab, false);
                selectTab(TAB_INDEX_FAV, mFavTab, false);
            }
                break;
            case TAB_INDEX_MANAGE: {
                selectTab(TAB_INDEX_MANAGE, mManageTab, true);
                selectTab(TAB_INDEX_GUARD, mGuardTab, false);
                selectTab(TAB_INDEX_FAV, mFavTab, false);
            }
                break;
            // An unknown index falls back to styling the favourite tab, yet the pager is still
            // sent to that index.
            case TAB_INDEX_FAV:
            default: {
                selectTab(TAB_INDEX_FAV, mFavTab, true);
                selectTab(TAB_INDEX_MANAGE, mManageTab, false);
                selectTab(TAB_INDEX_GUARD, mGuardTab, false);
            }
                break;
        }
        mViewPager.setCurrentItem(index);
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        // Maps each tab view id to its index; clicks from any other view are ignored.
        if (id == R.id.id_tab_my_fav) {
            this.switchTab(TAB_INDEX_FAV);
        } else if (id == R.id.id_tab_my_guard) {
            this.switchTab(TAB_INDEX_GUARD);
        } else if (id == R.id.id_tab_my_manage) {
            this.switchTab(TAB_INDEX_MANAGE);
        }
    }

    @Override
    public void onPageScrollStateChanged(final int arg0) {
    }

    @Override
    public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
    }

    @Override
    public void onPageSelected(final int position) {
        // The delegation target is updated here; mCurrentIndex and the tab backgrounds are
        // synced through switchTab.
        mCurrentFragment = mFragmentList.get(position);
        switchTab(position);
        refreshDelayWithoutData();
    }

    /**
     * Acts on mCurrentFragment, which is the favourite page created in onCreate until the first
     * page change.
     */
    @Override
    public void update() {
        if(mCurrentFragment instanceof Updatable) {
            ((Updatable) mCurrentFragment).update();
        }
    }

    @Override
    public void refreshDelayWithoutData() {
        if(mCurrentFragment instanceof RefreshDelayWithoutData) {
            ((RefreshDelayWithoutData) mCurrentFragment).refreshDelayWithoutData();
        }
    }

    @Override
    public void slidingUp() {
        if(mCurrentFragment instanceof OnSlidingUpListener) {
            ((OnSlidingUpListener) mCurrentFragment).slidingUp();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the three registrations made in onCreate.
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public void onDataChanged(final IssueKey key, final Object value) {
        // Counts are ignored until the root view exists. The value is concatenated inside
        // parentheses, so 5 shows as (5) and null shows as (null).
        if (mRootView != null) {
            if (IssueKey.ISSUE_GET_MY_FAV_STAR_NUM.equals(key)) {
                ((TextView) mRootView.findViewById(R.id.id_tab_fav_text_2)).setText("(" + value + ")");
            } else if (IssueKey.ISSUE_GET_MY_GUARD_STAR_NUM.equals(key)) {
                ((TextView) mRootView.findViewById(R.id.id_tab_guard_text_2)).setText("(" + value + ")");
            } else if (IssueKey.ISSUE_GET_MY_MANAGE_STAR_NUM.equals(key)) {
                ((TextView) mRootView.findViewById(R.id.id_tab_manage_text_2)).setText("(" + value + ")");
            }
        }
    }
}
