/*
 * Shows the signed-in user's privileges as a one-column grid under a header with the user's
 * avatar, name and four shortcut buttons. onCreate builds the recycler view and header once;
 * onResume starts a refresh whenever none is running, and onRefresh sends the privilege request. A
 * successful response is sorted in place and handed to the adapter, while a failure stops the
 * spinner and shows a toast unless AppUtils handles the result code. The header buttons open the
 * level, badge, love-group and privilege screens.
 */
package com.welnotix.android.activity.user.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.LevelActivity;
import com.welnotix.android.activity.UserBadgeActivity;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.adapter.MyPrerogativeAdapter;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.result.MyPrerogativeResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.refresh.PullRefreshLayout;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.widget.refresh.UltimateRecyclerView;
import com.welnotix.android.widget.refresh.managers.BasicGridLayoutManager;

import java.util.Collections;
import java.util.Comparator;

/**
 * <p/>
 * 我的特权页面
 */
public class MyPrerogativeActivity extends BaseSlideClosableActivity implements View.OnClickListener, PullRefreshLayout.OnRefreshListener {
    UltimateRecyclerView mUltimateRecyclerView;

    MyPrerogativeAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ( !UserUtils.checkLoginOrPrompt() ) {
            finish();
        }
        setContentView(R.layout.refresh_recycler_view);
        mUltimateRecyclerView = (UltimateRecyclerView) findViewById(R.id.recycler_view);
        mAdapter = new MyPrerogativeAdapter(this);
        mUltimateRecyclerView.setHasFixedSize(false);
        // A span count of 1 makes the grid a single column.
        mUltimateRecyclerView.setLayoutManager(new BasicGridLayoutManager(this,1, mAdapter));
        addHeaderView();
        // The empty view is set before the adapter so the recycler view can show it while the list
        // has no rows.
        mUltimateRecyclerView.setEmptyView(R.layout.empty_view, UltimateRecyclerView.EMPTY_VIEW_POLICY, UltimateRecyclerView.EMPTY_VIEW_INIT_POLICY);
        mUltimateRecyclerView.setLoadMoreView(View.inflate(this, R.layout.layout_refresh_footer, null));
        mUltimateRecyclerView.setAdapter(mAdapter);
        mUltimateRecyclerView.setOnRefreshListener(this);
        mUltimateRecyclerView.enablePullToRefresh();
    }

    /**
     * Avatar and name are filled only at creation; if the user is not logged in or has no cached
     * info, the layout's defaults stay, and nothing here updates them later.
     */
    private void addHeaderView(){
        View headerView = View.inflate(this, R.layout.layout_my_prerogative_header_view, null);
        if (UserUtils.isLoggedIn() && UserUtils.getUserInfo() != null) {
            UserInfoResult mUserInfo = UserUtils.getUserInfo();
            RoundImageView headPhoto = (RoundImageView) headerView.findViewById(R.id.user_header_img);
            ImageUtils.loadImage(headPhoto, mUserInfo.getData().getPicUrl(),
                    DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_user_bg);
            ((TextView) headerView.findViewById(R.id.user_name_txt)).setText(mUserInfo.getData().getNickName());
        }
        headerView.findViewById(R.id.btn_level_info).setOnClickListener(this);
        headerView.findViewById(R.id.btn_badge_atta).setOnClickListener(this);
        headerView.findViewById(R.id.btn_love_group).setOnClickListener(this);
        headerView.findViewById(R.id.btn_m_prerogative).setOnClickListener(this);
        mUltimateRecyclerView.setHeaderView(headerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so privileges that changed elsewhere appear
        // without a manual pull.
        if (!this.mUltimateRecyclerView.isRefreshing()) {
            this.mUltimateRecyclerView.startRefresh();
        }
    }

    @Override
    public void onRefresh() {
        requestList();
    }

    private void requestList() {
        String accessToken = UserUtils.getAccessToken();
        // Without a token no request is sent, and the spinner is stopped here because no callback
        // will ever stop it.
        if (StringUtils.isEmpty(accessToken)) {
            mUltimateRecyclerView.stopRefresh();
            return;
        }
        UserSystemAPI.getPrerogatives(accessToken).enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {
                // The failure result is cast to the same type as a success, so the code can be
                // passed to AppUtils.handleResultCode; the toast shows only when that call returns
                // false.
                MyPrerogativeResult result = (MyPrerogativeResult) baseResult;
                mUltimateRecyclerView.stopRefresh();
                if ( !AppUtils.handleResultCode(result.getCode()) ) {
                    PromptUtils.showToast(R.string.internet_error);
                }

            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                MyPrerogativeResult result = (MyPrerogativeResult) baseResult;
                mUltimateRecyclerView.stopRefresh();
                // Sorting happens before updateData so the adapter receives the list already in
                // display order.
                Collections.sort(result.getDataList(), new Comparator<MyPrerogativeResult.Data>() {
                    @Override
                    public int compare(MyPrerogativeResult.Data lhs, MyPrerogativeResult.Data rhs) {
                        // Sort keys in turn: type ascending, then active before inactive, then
                        // order ascending. Example: (type 1, inactive, order 1) and (type 1,
                        // active, order 5) give the active one first, because the type is the same
                        // and the active check decides before order does.
                        if(lhs.getType() > rhs.getType()) {
                            return 1;
                        } else if(lhs.getType() < rhs.getType()) {
                            return -1;
                        } else if((lhs.isActive() ? 1 : 0) < (rhs.isActive() ? 1 : 0)) {
                            return 1;
                        } else if((lhs.isActive() ? 1 : 0) > (rhs.isActive() ? 1 : 0)) {
                            return -1;
                        } else if(lhs.getOrder() > rhs.getOrder()){
                            return 1;
                        } else if(lhs.getOrder() < rhs.getOrder()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
                mAdapter.updateData(result);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_level_info:
                startActivity(new Intent(this, LevelActivity.class));
                break;
            case R.id.btn_badge_atta:
                Intent intent = new Intent(getBaseContext(), UserBadgeActivity.class);
                intent.putExtra("user_id", UserUtils.getUserId());
                intent.putExtra("is_myself", true);
                // The badge screen gets user type 2 for a star account and 0 otherwise, along with
                // the user id and the flag marking it as the user's own profile.
                intent.putExtra("user_type", UserUtils.isStar() ? 2 : 0);
                startActivity(intent);
                break;
            // Opens the love-group list above, which loads its own data on creation.
            case R.id.btn_love_group:
                startActivity(new Intent(this, MyLoveGroupsActivity.class));
                break;
            case R.id.btn_m_prerogative:
                startActivity(new Intent(this, MPrivilegeActivity.class));
                break;
        }
    }
}
