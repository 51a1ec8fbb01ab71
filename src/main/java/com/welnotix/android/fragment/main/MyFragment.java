/*
 * Defers building this tab's real layout: onCreateView returns a light container and schedules
 * mInflateRunnable to run 2.5 seconds later, and inflate() lets a caller run it on the next
 * message loop instead. The runnable inflates the full layout into the container at most once, and
 * only while the fragment is visible. onDestroyView cancels any pending run. onResume refreshes
 * the embedded info fragment once inflation has found it.
 */
package com.welnotix.android.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnotix.android.R;
import com.welnotix.android.fragment.myinfo.MyInfoFragment;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.widget.common.ScrollableTabGroup;

/**
 * 我的
 */
public class MyFragment extends BaseFragment implements RefreshDelayWithoutData, Updatable, ScrollableTabGroup.OnTabChangeListener {

    /**
     * Delay in milliseconds before the deferred inflation scheduled in onCreateView (2500 ms is
     * 2.5 seconds).
     */
    private static final long INFLATE_CONTAINER_DELAY = 2500L;

    /**
     * Set once the full layout is in place, so that the delayed run and an inflate() call cannot
     * inflate it twice.
     */
    private boolean mInflated = false;
    private ViewGroup mContainer;
    private MyInfoFragment mMyInfoFragment;
    private Runnable mInflateRunnable = new Runnable() {
        @Override
        public void run() {
            // The conditions are checked again at run time because the fragment may have been
            // hidden or its view dropped during the delay.
            if (!mInflated && mContainer != null && isVisible()) {
                mInflated = true;
                View.inflate(getActivity(), R.layout.fragment_my, mContainer);
                // Found through the activity's fragment manager after the layout that declares it
                // has been inflated; it stays null until then, which onResume allows for.
                mMyInfoFragment = (MyInfoFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.my_info_fragment);
            }
        }
    };

    public void inflate() {
        if (mContainer != null && !mInflated && isVisible()) {
            // Removing first replaces a pending delayed run with an immediate one, so at most one
            // run is queued.
            mContainer.removeCallbacks(mInflateRunnable);
            mContainer.post(mInflateRunnable);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the framework attaches the returned view itself.
        mContainer = (ViewGroup) inflater.inflate(R.layout.fragment_my_container, null);
        // Schedules the delayed run only while the layout has not yet been inflated.
        if (!mInflated) {
            mContainer.removeCallbacks(mInflateRunnable);
            mContainer.postDelayed(mInflateRunnable, INFLATE_CONTAINER_DELAY);
        }
        return mContainer;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mContainer != null) {
            // Cancels a pending run so it never touches a container that is no longer shown.
            mContainer.removeCallbacks(mInflateRunnable);
        }
    }

    @Override
    public void onTabChanged(ScrollableTabGroup tabGroup, View tab, int selectedIndex) {
    }

    @Override
    public void update() {

    }

    @Override
    public void refreshDelayWithoutData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates the info fragment only after inflation has found it and while it is on screen.
        if (mMyInfoFragment != null && mMyInfoFragment.isVisible()) {
            mMyInfoFragment.update();
        }
    }
}
