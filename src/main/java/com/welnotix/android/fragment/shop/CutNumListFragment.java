/*
 * Adds nothing to BaseFragment: onCreateView returns the base class's view unchanged, so the
 * screen is whatever the base provides.
 */
package com.welnotix.android.fragment.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welnotix.android.framework.base.BaseFragment;

public class CutNumListFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
