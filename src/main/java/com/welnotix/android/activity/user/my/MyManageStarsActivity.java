/*
 * Shows the list of stars the user manages in a ZrcListView, reloading it each time the screen
 * resumes. A refresh sends the GET_MY_MANAGE_STAR_LIST command, and results come back through
 * CommandCenter to the public methods registered by name in onLoadCommandMap. Every success
 * handler, including those for adding or deleting a favourite star, refreshes the adapter and ends
 * the refresh in the success state, while the failure handler ends it in the failed state.
 */
package com.welnotix.android.activity.user.my;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.adapter.MyManageStarsAdapter;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.widget.common.refresh.ZrcListView;

import java.lang.reflect.Method;
import java.util.Map;

public class MyManageStarsActivity extends BaseSlideClosableActivity implements ZrcListView.OnRefreshStartListener {

    private MyManageStarsAdapter mAdapter;
    private ZrcListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view);
        mListView = (ZrcListView) findViewById(R.id.tag_star_list_view);
        mListView.setDivider((Drawable) null);
        mListView.setDividerHeight(0);
        mListView.setFadingEdgeLength(0);

        mListView.setVerticalScrollBarEnabled(false);
        mListView.setRefreshEnabled(true);
        mListView.setOnRefreshStartListener(this);
        // These texts fill the list's hint view for the loading, empty and failed states.
        mListView.getHintView().setLoadingText(getResources().getString(R.string.requesting_manage_star_list));
        mListView.getHintView().setNoDataText(getResources().getString(R.string.manage_star_list_empty));
        mListView.getHintView().setRequestFailText(getResources().getString(R.string.requesting_manage_star_list_fail));
        mAdapter = new MyManageStarsAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skips a second refresh when one is already running, for example when the screen resumes
        // while the earlier request is still pending.
        if (!this.mListView.isRefreshing()) {
            this.mListView.refresh();
        }
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        // Handlers are found by method name, so each registered method must stay public with
        // exactly these names and parameter types, or registration throws NoSuchMethodException.
        CommandMapBuilder.of(this, map)
                .register(CommandID.REQUEST_MY_MANAGE_STAR_LIST_SUCCESS, "onRequestManageStarsSuccess")
                .register(CommandID.REQUEST_MY_MANAGE_STAR_LIST_FAIL, "onRequestManageStarsFail")
                .register(CommandID.DEL_FAV_STAR_SUCCESS, "onDelManageStarSuccess")
                .register(CommandID.ADD_FAV_STAR_SUCCESS, "onAddManageStarSuccess");
    }

    @Override
    public void onRefreshStart() {
        CommandCenter.getInstance().execute(new Command(CommandID.GET_MY_MANAGE_STAR_LIST));
    }

    /**
     * Runs only when the list command succeeds; it calls update and then notifyDataSetChanged so
     * the list redraws with whatever update gives it.
     */
    public void onRequestManageStarsSuccess() {
        mAdapter.update();
        mAdapter.notifyDataSetChanged();
        mListView.setRefreshSuccess();
    }

    public void onRequestManageStarsFail() {
        mListView.setRefreshFail();
    }

    /**
     * Also ends the refresh spinner, since a delete can arrive while a refresh is showing.
     */
    public void onDelManageStarSuccess(Long lastTime) {
        mAdapter.update();
        mAdapter.notifyDataSetChanged();
        mListView.setRefreshSuccess();
    }

    public void onAddManageStarSuccess(Long lastTime) {
        mAdapter.update();
        mAdapter.notifyDataSetChanged();
        mListView.setRefreshSuccess();
    }
}
