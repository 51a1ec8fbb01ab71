/*
 * Shop screen for buying cute numbers, with three CuteNumListView pages for four-, five- and
 * six-length numbers in a ViewPager kept in sync with a ScrollableTabGroup. Only the four-length
 * list loads at creation. Selecting a page refreshes that page's list, and the refresh button
 * reloads whichever page is showing. The user's own cute number is shown and updated again
 * whenever REQUEST_USER_INFO_SUCCESS arrives through the command map. A privilege description list
 * is built from a string array.
 */
package com.welnotix.android.activity.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.Action;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.activity.base.OnActionClickListener;
import com.welnotix.android.adapter.ViewPagerAdapter;
import com.welnotix.android.cloudapi.config.CuteNumType;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.utils.ShowUiUtils;
import com.welnotix.android.widget.SwitchCuteNumPopWindow;
import com.welnotix.android.widget.common.ScrollableTabGroup;
import com.welnotix.android.widget.shop.CuteNumListView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CuteNumBuyActivity extends BaseSlideClosableActivity implements
        ViewPager.OnPageChangeListener, ScrollableTabGroup.OnTabChangeListener {

    /**
     * Page indices must match the order views are added in onCreate (four, five, six), since the
     * refresh button and onPageSelected both map a position to a list through these constants.
     */
    private static final int PAGE_FOUR_LEN = 0;
    private static final int PAGE_FIVE_LEN = 1;
    private static final int PAGE_SIX_LEN = 2;

    private ViewPager mViewPager;
    private ScrollableTabGroup mScrollableTabGroup;
    private CuteNumListView mFourCuteNumListView;
    private CuteNumListView mFiveCuteNumListView;
    private CuteNumListView mSixCuteNumListView;
    private TextView mMyCuteNumTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cute_num_buy);
        this.mViewPager = (ViewPager) findViewById(R.id.cute_num_view_pager);
        this.mFourCuteNumListView = new CuteNumListView(this, CuteNumType.FOUR);
        this.mFiveCuteNumListView = new CuteNumListView(this, CuteNumType.FIVE);
        this.mSixCuteNumListView = new CuteNumListView(this, CuteNumType.SIX);
        List<View> views = new ArrayList<View>();
        // The add order here fixes each list's page index.
        views.add(ShowUiUtils.wrapWithEmptyHint(this.mFourCuteNumListView));
        views.add(ShowUiUtils.wrapWithEmptyHint(this.mFiveCuteNumListView));
        views.add(ShowUiUtils.wrapWithEmptyHint(this.mSixCuteNumListView));
        ViewPagerAdapter adapter = new ViewPagerAdapter<View>(views);
        this.mViewPager.setAdapter(adapter);
        this.mViewPager.setOnPageChangeListener(this);
        // ViewPager's limit counts pages on each side of the current one, so with three pages a
        // limit of 3 keeps every page attached while swiping.
        this.mViewPager.setOffscreenPageLimit(3);
        this.mScrollableTabGroup = (ScrollableTabGroup) findViewById(R.id.cute_num_navigation);
        this.mScrollableTabGroup.setOnTabChangeListener(this);
        getActionBarController().addImageAction(R.drawable.icon_search_normal).setOnActionClickListener(new OnActionClickListener() {
            @Override
            public void onClick(Action action) {
                startActivity(new Intent(CuteNumBuyActivity.this, CuteNumSearchActivity.class));
            }
        });
        findViewById(R.id.txt_refresh_cute_num_list).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reloads only the list on the visible page.
                int position = CuteNumBuyActivity.this.mViewPager.getCurrentItem();
                if (position == PAGE_FOUR_LEN) {
                    CuteNumBuyActivity.this.mFourCuteNumListView.loadCuteNums();
                } else if (position == PAGE_FIVE_LEN) {
                    CuteNumBuyActivity.this.mFiveCuteNumListView.loadCuteNums();
                } else if (position == PAGE_SIX_LEN) {
                    CuteNumBuyActivity.this.mSixCuteNumListView.loadCuteNums();
                }
            }
        });
        // The first page gets an explicit load because onPageSelected is not triggered for the
        // initial page; the other pages are filled when selected.
        this.mFourCuteNumListView.loadCuteNums();
        List<Long> cuteNumList = null;
        // Example: a user holding 2 cute numbers sees the switch button; a null list or a single
        // number leaves it INVISIBLE, which still keeps its layout space.
        if (UserUtils.isLoggedIn() && UserUtils.getUserInfo() != null) {
            cuteNumList = UserUtils.getUserInfo().getData().getCuteNumList();
        }
        findViewById(R.id.switch_cute_num).setVisibility(
                cuteNumList != null && cuteNumList.size() > 1
                        ? View.VISIBLE
                        : View.INVISIBLE);
        findViewById(R.id.switch_cute_num).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens only for a logged-in user, even if the button is visible.
                if (UserUtils.isLoggedIn()) {
                    new SwitchCuteNumPopWindow(CuteNumBuyActivity.this).show(v);
                }
            }
        });
        this.mMyCuteNumTextView = (TextView) findViewById(R.id.txt_my_cute_num);
        updateMyCuteNum();
        initCuteNumPrivViews();
        // pageName is a shared static field, so it holds whichever screen set it last.
        SensorsConfig.pageName = SensorsConfig.PayChannelType.CUTE_NUMBER.getLabel();
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        // The handler is registered by name, so the string must match the method below; renaming
        // either one breaks the lookup (hence the NoSuchMethodException).
        CommandMapBuilder.of(this, map).register(
                CommandID.REQUEST_USER_INFO_SUCCESS,
                "onRequestUserInfoSuccess");
    }

    public void onRequestUserInfoSuccess() {
        updateMyCuteNum();
    }

    /**
     * Example: a cute number of 0, or one equal to the user id, shows "暂无"; only a positive value
     * that differs from the user id is shown as a number.
     */
    private void updateMyCuteNum() {
        long cuteNum = UserUtils.getCuteNum();
        long userId = UserUtils.getUserId();
        this.mMyCuteNumTextView
                .setText((cuteNum > 0 && cuteNum != userId ? String.valueOf(cuteNum) : "暂无"));
    }

    @Override
    public void onTabChanged(ScrollableTabGroup tabGroup, View tab, int index) {
        // The guard stops a loop between the two listeners: setCurrentItem fires onPageSelected,
        // which only touches the tab group if it disagrees.
        if (this.mViewPager.getCurrentItem() != index) {
            this.mViewPager.setCurrentItem(index);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // Mirror of the guard in onTabChanged, so a tab tap and a swipe each update the other side
        // once.
        if (this.mScrollableTabGroup.getCurrentTab() != position) {
            this.mScrollableTabGroup.setCurrentTab(position);
        }
        // Each selection calls refresh on that page's list, so a page reached by a tab or a swipe
        // updates again.
        if (position == PAGE_FOUR_LEN) {
            this.mFourCuteNumListView.refresh();
        } else if (position == PAGE_FIVE_LEN) {
            this.mFiveCuteNumListView.refresh();
        } else if (position == PAGE_SIX_LEN) {
            this.mSixCuteNumListView.refresh();
        }
    }

    // 靓号特权说明
    private void initCuteNumPrivViews() {
        // One inflated row per description; an empty array adds no rows.
        String[] descList = getResources().getStringArray(R.array.cute_num_privilege_desc);
        LinearLayout listLayout = (LinearLayout) findViewById(R.id.id_cute_num_privilege_desc_layout);
        for (int i = 0; i < descList.length; i++) {
            View itemView = View.inflate(this, R.layout.layout_mall_vip_note_item, null);
            TextView txt = (TextView) itemView.findViewById(R.id.id_mall_vip_note_item_text);
            txt.setText(descList[i]);
            // The divider is hidden on the last row only: with 3 items, i=2 gives i+1==3.
            itemView.findViewById(R.id.id_interval_line)
                    .setVisibility(i + 1 == descList.length ? View.INVISIBLE : View.VISIBLE);
            listLayout.addView(itemView);
        }
    }
}
