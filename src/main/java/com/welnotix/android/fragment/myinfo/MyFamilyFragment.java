/*
 * Shows the user's favourite family rooms in a pull-to-refresh ZrcListView below a
 * MyFamilyHeaderView, paging 20 rooms at a time from FamilyAPI into the adapter's list. The list's
 * refresh and load-more callbacks both go through requestFollowingRoomList, whose response sets
 * mIsAllDataLoaded for the list's all-loaded check. Command IDs registered in onLoadCommandMap
 * call public methods by name: some reload the list after login or favourite changes, others
 * update only the header.
 */
package com.welnotix.android.fragment.myinfo;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.MyFamilyRoomListAdapter;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.data.FavFamilyRoom;
import com.welnotix.android.cloudapi.result.FavFamilyRoomListResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.RefreshDelayWithoutData;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.refresh.ZrcListView;
import com.welnotix.android.widget.family.MyFamilyHeaderView;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * 我的家族Fragment
 */
public class MyFamilyFragment extends BaseFragment implements RefreshDelayWithoutData, Updatable, ZrcListView.OnAllDataLoadedProvider, ZrcListView.OnLoadMoreStartListener, ZrcListView.OnRefreshStartListener {

    /**
     * Page size sent with each request and used to work out the next page from the adapter's
     * count.
     */
    private static final int SIZE = 20;

    private ZrcListView mListView;

    private MyFamilyHeaderView mMyFamilyHeaderView;

    private MyFamilyRoomListAdapter mAdapter;

    /**
     * All-loaded flag from the last response, handed to the list through isAllDataLoaded.
     */
    private boolean mIsAllDataLoaded;

    public static Fragment newInstance() {
        return new MyFamilyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mListView = (ZrcListView) inflater.inflate(
                R.layout.activity_list_view, null);
        mListView.setDivider((Drawable) null);
        mListView.setFadingEdgeLength(0);
        mListView.setVerticalScrollBarEnabled(false);

        mListView.setOnRefreshStartListener(this);
        mListView.setOnLoadMoreStartListener(this);
        mListView.setOnAllDataLoadedProvider(this);

        // Texts for the list's loading, empty and failed states.
        mListView.getHintView().setLoadingText(getResources().getString(R.string.requesting_fav_family_room_list));

        TextView textView = mListView.getHintView().getNoDataTextView();
        textView.setText(getResources().getString(R.string.fav_family_room_list_empty));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_text_size));

        textView = mListView.getHintView().getRequestFailTextView();
        textView.setText(getResources().getString(R.string.request_fav_family_room_list_fail));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_text_size));

        mMyFamilyHeaderView = new MyFamilyHeaderView(getActivity());
        mListView.addHeaderView(mMyFamilyHeaderView);

        mAdapter = new MyFamilyRoomListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        return mListView;
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        // Methods are registered by their names, so renaming any of them breaks the mapping;
        // logout and family changes both update only the header.
        CommandMapBuilder.of(this, map)
                .register(CommandID.MY_FAMILY_CHANGE, "updateMyFamily")
                .register(CommandID.ADD_FAV_FAMILY_ROOM_SUCCESS, "onAddFavFamilySuccess")
                .register(CommandID.DEL_FAV_FAMILY_ROOM_SUCCESS, "onDelFavFamilySuccess")
                .register(CommandID.LOGOUT, "updateMyFamily")
                .register(CommandID.LOGIN_FINISHED, "onLoginFinish");
    }

    public void updateMyFamily() {
        // Updates only the header, and only while the fragment is attached.
        if (isAdded()) {
            mMyFamilyHeaderView.update();
        }
    }

    public void onLoginFinish(CommonResult result) {
        // Only a successful login reloads the list, and only while the fragment is visible.
        if (result.getResultCode() == ResultCode.SUCCESS && isVisible()) {
            mListView.refresh();
        }
    }

    public void onAddFavFamilySuccess(Long id) {
        if (isVisible()) {
            mListView.refresh();
        }
    }

    public void onDelFavFamilySuccess(Long id) {
        if (isVisible()) {
            mListView.refresh();
        }
    }

    @Override
    public void update() {
        // While visible, reloads the list unless a refresh is already running, and updates the
        // header in every case.
        if (isVisible()) {
            if (!mListView.isRefreshing()) {
                mListView.refresh();
            }

            mMyFamilyHeaderView.update();
        }
    }

    @Override
    public void refreshDelayWithoutData() {
        if (isVisible()) {
            // Only an empty list that is not already refreshing is reloaded; the header gets the
            // same call either way.
            if (mAdapter.getCount() == 0 && !mListView.isRefreshing()) {
                mListView.refresh();
            }
            mMyFamilyHeaderView.refreshDelayWithoutData();
        }
    }

    @Override
    public void onLoadMoreStart() {
        requestFollowingRoomList(false);
    }

    @Override
    public void onRefreshStart() {
        requestFollowingRoomList(true);
    }

    @Override
    public boolean isAllDataLoaded() {
        return mIsAllDataLoaded;
    }

    private void requestFollowingRoomList(final boolean isRefresh) {
        String accessToken = UserUtils.getAccessToken();
        // Without an access token no request is sent; the pending refresh or load-more is ended as
        // successful so the list leaves its loading state.
        if (StringUtils.isEmpty(accessToken)) {
            if (isRefresh) {
                mListView.setRefreshSuccess();
            } else {
                mListView.setLoadMoreSuccess();
            }
            return;
        }
        // Next page from the adapter's count: 40 rooms give 40 / 20 + 1 = 3, and 45 rooms also
        // give 3, so a load-more can return rooms already shown.
        final int page = isRefresh ? 1 : mAdapter.getCount() / SIZE + 1;
        FamilyAPI.getFavFamilyRoomList(accessToken, page, SIZE).enqueue(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                FavFamilyRoomListResult favFamilyRoomListResult = (FavFamilyRoomListResult) result;
                favFamilyRoomListResult.setPage(page);
                favFamilyRoomListResult.setSize(SIZE);
                List<FavFamilyRoom> list = mAdapter.getFavRooms();
                if (isRefresh) {
                    list.clear();
                } else {
                    // Rooms equal to those just returned are removed before appending, so a
                    // re-fetched page does not list them twice.
                    list.removeAll(favFamilyRoomListResult.getDataList());
                }

                mIsAllDataLoaded = favFamilyRoomListResult.isAllDataLoaded();
                list.addAll(favFamilyRoomListResult.getDataList());
                // The merged list is also stored in Cache.
                Cache.setFavFamilyList(list);

                mAdapter.notifyDataSetChanged();

                if (isRefresh) {
                    mListView.setRefreshSuccess();
                } else {
                    mListView.setLoadMoreSuccess();
                }

                // The favourites title in the header is shown only when at least one room is
                // listed.
                if (mAdapter.getCount() > 0) {
                    mMyFamilyHeaderView.getFavFamilyTitleView().setVisibility(View.VISIBLE);
                } else {
                    mMyFamilyHeaderView.getFavFamilyTitleView().setVisibility(View.GONE);
                }

            }

            @Override
            public void onRequestFailure(BaseResult result) {
                // On failure the loaded rooms and mIsAllDataLoaded stay unchanged; only the list's
                // state is set to failed.
                if (isRefresh) {
                    mListView.setRefreshFail();
                } else {
                    mListView.setLoadMoreFail();
                }
            }
        });
    }
}
