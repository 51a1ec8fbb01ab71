/*
 * Hosts the my-family fragment declared in its layout and asks that fragment to refresh each time
 * the activity resumes.
 */
package com.welnotix.android.activity.family;

import android.os.Bundle;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.fragment.myinfo.MyFamilyFragment;

public class MyFamilyActivity extends BaseSlideClosableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_family);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final MyFamilyFragment fragment = (MyFamilyFragment) getSupportFragmentManager().findFragmentById(R.id.my_family_fragment);
        // The call is posted on the fragment's view with a 200 ms delay, so it runs on the UI
        // thread after onResume has returned.
        fragment.getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                fragment.refreshDelayWithoutData();
            }
        }, 200);
    }
}
