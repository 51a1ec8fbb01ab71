/*
 * Hosts one ProvinceSelectFragment in a ViewPager, seeded with the province passed in the
 * "select_province" extra. When a choice is made, setSelectString broadcasts it through
 * DataChangeNotification under ISSUE_PULL_DOWN_PANEL_NOFTIY and closes the screen. Observers
 * registered for that key receive the result, instead of it coming back as an activity result.
 */
package com.welnotix.android.widget.dropdown;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.ActionBarActivity;
import com.welnotix.android.adapter.FragmentViewPagerAdapter;
import com.welnotix.android.fragment.main.ProvinceSelectFragment;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.widget.main.ActionBarCustomTabView;

import java.util.ArrayList;
import java.util.List;

public class ProvinceSelectActivity extends ActionBarActivity {

    private ActionBarCustomTabView mCustomTabView;
    private ViewPager mContentViewPager;
    private Fragment mCurFragment;
    private List<Fragment> mFragmentList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_viewpager);
        // Installs the custom action bar view and titles it with the activity label before the
        // content views are looked up.
        initActionBar();

        // This is null when the caller passed no extra, and it goes to the fragment unchanged.
        String select = getIntent().getStringExtra("select_province");
        mCurFragment = ProvinceSelectFragment.newInstance(select);
        mFragmentList.add(mCurFragment);
        
        mContentViewPager = (ViewPager) findViewById(R.id.content_viewpager);

        String[] pageTitles = getResources().getStringArray(R.array.province_select);
        mContentViewPager.setAdapter(new FragmentViewPagerAdapter(getSupportFragmentManager(), pageTitles, mFragmentList));
        mContentViewPager.setOffscreenPageLimit(1);
    }

    private void initActionBar() {
        mCustomTabView = new ActionBarCustomTabView(this);
        getActionBarController().setCustomView(mCustomTabView);
        mCustomTabView.setTitle(getTitle().toString());
    }

    public void setSelectString(String select) {
        // Notifying before finish lets observers receive the value while this activity is still
        // alive.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_PULL_DOWN_PANEL_NOFTIY, select);
        finish();
    }
}
