/*
 * Lists the current user's guard stars in a pull-to-refresh list. Each resume starts a refresh
 * unless one is already running. The refresh listener sends the list request as a command, and the
 * finish command is routed back by name to onRequestManageStarsFinish. That handler gives the
 * result to the adapter and tells the list whether the refresh succeeded. The list's hint view
 * holds texts for the loading, empty and failure states.
 */
package com.welnotix.android.activity.user.my;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.adapter.MyGuardStarsAdapter;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.result.MyGuardStarListResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.widget.common.refresh.ZrcListView;

import java.lang.reflect.Method;
import java.util.Map;

public class MyGuardStarsActivity extends BaseSlideClosableActivity implements ZrcListView.OnRefreshStartListener {

    private ZrcListView mListView;
    private MyGuardStarsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view);
        mListView = (ZrcListView) findViewById(R.id.tag_star_list_view);
        // The divider is removed both by a zero height and by a null drawable.
        mListView.setDividerHeight(0);
        mListView.setDivider((Drawable) null);
        mListView.setFadingEdgeLength(0);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setRefreshEnabled(true);
        // This activity is the refresh listener, so each refresh runs onRefreshStart and sends the
        // request.
        mListView.setOnRefreshStartListener(this);

        mListView.getHintView().setLoadingText(getResources().getString(R.string.requesting_guard_star_list));
        mListView.getHintView().setEmptyText(getResources().getString(R.string.guard_star_list_empty));
        mListView.getHintView().setFailureText(getResources().getString(R.string.requesting_guard_star_list_fail));

        mAdapter = new MyGuardStarsAdapter(this);

        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check avoids starting a second request while one is still in flight.
        if (!mListView.isRefreshing()) {
            mListView.refresh();
        }
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        CommandMapBuilder commandMapBuilder = CommandMapBuilder.of(this, map);
        // The handler is looked up by name, so it must stay public and keep its single
        // CommonResult parameter.
        commandMapBuilder.register(CommandID.REQUEST_MY_GUARD_STAR_LIST_FINISH, "onRequestManageStarsFinish");
    }

    @Override
    public void onRefreshStart() {
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MY_GUARD_STAR_LIST));
    }

    public void onRequestManageStarsFinish(CommonResult commonResult) {
        if (commonResult.getResultCode() == ResultCode.SUCCESS) {
            MyGuardStarListResult guardList = (MyGuardStarListResult) commonResult.getData();
            // On success the data must be a MyGuardStarListResult, because it is cast without a
            // check.
            mAdapter.setData(guardList);
            mListView.setRefreshSuccess();
        } else {
            mListView.setRefreshFail();
        }
        // Runs on both paths, so the list redraws after a failure as well as after a success.
        mAdapter.notifyDataSetChanged();
    }
}
