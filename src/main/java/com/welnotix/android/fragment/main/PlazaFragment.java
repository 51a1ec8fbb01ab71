/*
 * Hosts four plaza pages in a ViewPager with a scrollable tab strip kept in step with it, plus
 * buttons for ranking, history and search. mCurrentFragment follows the selected page. Visibility,
 * refresh, update and scroll-to-top calls are passed to it whenever it implements the matching
 * interface. A tab change sets the pager item, and a pager selection stores the static pageIndex
 * and selects the tab. Two observed notifications show a tab dot or switch the page. Entering the
 * page and each button tap log a Sensors Analytics "home_page" event with a type label.
 */
package com.welnotix.android.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnotix.android.R;
import com.welnotix.android.activity.HistoryActivity;
import com.welnotix.android.activity.HomePublicActivity;
import com.welnotix.android.activity.SearchActivity;
import com.welnotix.android.adapter.FragmentViewPagerAdapter;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.helper.OnSlidingUpListener;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.widget.common.ScrollableTabGroup;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PlazaFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener,
        View.OnClickListener,
        OnDataChangeObserver,
        OnSlidingUpListener,
        RefreshDelayWithoutData, Updatable,
        ScrollableTabGroup.OnTabChangeListener {

    /**
     * With four pages, a limit of 4 on each side keeps every page alive rather than letting the
     * pager destroy and recreate them.
     */
    private static final int OFF_SCREEN_PAGE = 4;

    private View mView;

    private ViewPager mViewPager;

    private List<Fragment> mFragmentList = new ArrayList<Fragment>();

    private Fragment mCurrentFragment;

    private ScrollableTabGroup mPlazaNavigation;

    /**
     * Static, so it is shared by every instance. It starts at 0 and changes only in
     * onPageSelected.
     */
    public static int pageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);

        // The order of this list gives the pager positions 0 to 3 and must match the tab titles in
        // plaza_tab_text_new. Until a page is selected, the current fragment is the first page.
        mCurrentFragment = PlazaListFragment.newInstance();
        mFragmentList.add(mCurrentFragment);
        mFragmentList.add(LBSCategoryRoomListFragment.newInstance(true, ""));
        mFragmentList.add(MobileShowFragment.newInstance());
        mFragmentList.add(MemeStarFragment.newInstance());

        // Both observers are removed in onDestroy.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_MOBILE_LIVE_DOT_NOTICE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_PLAZA_PAGE_INDEX, this);

        //Sensors Analytics 进入热门页
        try {
            // Logs the hot-page entry each time the fragment is created. Any exception is printed
            // and swallowed, so tracking cannot break onCreate.
            JSONObject sensorsProperty = new JSONObject();
            sensorsProperty.put("type", SensorsConfig.HomePageType.HOT.getLabel());
            SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("home_page", sensorsProperty);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Passes visibility on only while the current page is a PlazaListFragment. Other pages get
        // no such call.
        if (mCurrentFragment instanceof PlazaListFragment) {
            ((PlazaListFragment) mCurrentFragment).setParentVisible(isVisibleToUser);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the cached root view in MyManageFragment, a new view is inflated on every call.
        // The pager gets a new adapter built over the same fragment list.
        mView = inflater.inflate(R.layout.fragment_meme, null);
        mViewPager = (ViewPager) mView.findViewById(R.id.plaza_view_pager);
        String[] tabs = this.getResources().getStringArray(R.array.plaza_tab_text_new);
        mViewPager.setAdapter(new FragmentViewPagerAdapter(getFragmentManager(), tabs, mFragmentList));
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE);

        mView.findViewById(R.id.img_plaza_action_search).setOnClickListener(this);
        mView.findViewById(R.id.img_plaza_action_history_look).setOnClickListener(this);
        mPlazaNavigation = (ScrollableTabGroup) mView.findViewById(R.id.action_bar_plaza_navigation);
        mPlazaNavigation.setOnTabChangeListener(this);
        mView.findViewById(R.id.img_plaza_rank).setOnClickListener(this);
        return mView;
    }

    @Override
    public void refreshDelayWithoutData() {
        if (mCurrentFragment instanceof RefreshDelayWithoutData) {
            ((RefreshDelayWithoutData) mCurrentFragment).refreshDelayWithoutData();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Records the position, makes that page current, asks it to refresh from cached data, then
        // highlights the matching tab.
        pageIndex = position;
        mCurrentFragment = mFragmentList.get(position);
        refreshDelayWithoutData();
        //select tab item
        mPlazaNavigation.selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void update() {
        if (mCurrentFragment instanceof Updatable) {
            ((Updatable) mCurrentFragment).update();
        }
    }

    @Override
    public void slidingUp() {
        if (mCurrentFragment instanceof OnSlidingUpListener) {
            ((OnSlidingUpListener) mCurrentFragment).slidingUp();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void selectTabItem(int item) {
        // Before onCreateView the pager is null and the request is ignored.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(item);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        String pageType;
        JSONObject sensorsProperty;
        switch (v.getId()) {

            case R.id.img_plaza_rank:

                // The activity is started before tracking, so a failure while logging the event
                // still leaves the navigation done.
                intent = new Intent(getActivity(), HomePublicActivity.class);
                intent.putExtra("intent_id", 2);
                startActivity(intent);

                //Sensors Analytics 点击排行榜
                pageType = SensorsConfig.HomePageType.HOT_RankList.getLabel();
                try {
                    sensorsProperty = new JSONObject();
                    sensorsProperty.put("type", pageType);
                    SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("home_page", sensorsProperty);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case R.id.img_plaza_action_history_look:

                // History and search both open with the STAR room type.
                intent = new Intent(getActivity(), HistoryActivity.class);
                intent.putExtra("intent_key_room_type", RoomType.STAR.getValue());
                getActivity().startActivity(intent);

                //Sensors Analytics 点击历史
                try {
                    sensorsProperty = new JSONObject();
                    sensorsProperty.put("type", SensorsConfig.HomePageType.History.getLabel());
                    SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("home_page", sensorsProperty);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.img_plaza_action_search:

                intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("intent_key_room_type", RoomType.STAR.getValue());
                getActivity().startActivity(intent);

                //Sensors Analytics 点击搜索放大镜
                try {
                    sensorsProperty = new JSONObject();
                    sensorsProperty.put("type", SensorsConfig.HomePageType.Search.getLabel());
                    SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("home_page", sensorsProperty);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onTabChanged(ScrollableTabGroup tabGroup, View tabItem, int position) {
        selectTabItem(position);
        // Selecting tab 3 clears that tab's dot.
        if (position == 3) {
            mPlazaNavigation.hideDot(position);
        }
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        // The dot is shown unless the user is already on the MobileShowFragment page.
        if (key == IssueKey.ISSUE_MOBILE_LIVE_DOT_NOTICE) {
            if (!(mCurrentFragment instanceof MobileShowFragment)) {
                mPlazaNavigation.showDot();
            }
        } else if (key == IssueKey.ISSUE_PLAZA_PAGE_INDEX) {
            // Switches page only for an Integer value. Values of any other type are ignored.
            if (value instanceof Integer) {
                selectTabItem((Integer) value);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this fragment from both notifications registered in onCreate.
        DataChangeNotification.getInstance().removeObserver(this);
    }


}
