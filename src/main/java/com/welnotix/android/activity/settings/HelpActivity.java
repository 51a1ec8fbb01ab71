package com.welnotix.android.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.adapter.HelpListAdapter;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.data.HelpListResult;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;

/**
 * 帮助中心: the help items from the server, each opening its page in HelpWebActivity.
 */
public class HelpActivity extends BaseSlideClosableActivity implements AdapterView.OnItemClickListener {

    private HelpListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        getActionBarController().setTitle("帮助中心");
        mAdapter = new HelpListAdapter(this);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        requestHelpList();
    }

    private void requestHelpList() {
        PromptUtils.showLoading(this, getString(R.string.wait));
        PublicAPI.getHelpList().enqueue(new RequestCallback<HelpListResult>() {

            @Override
            public void onRequestSuccess(HelpListResult result) {
                PromptUtils.dismissLoading();
                mAdapter.setHelpList(result.getDataList());
            }

            @Override
            public void onRequestFailure(HelpListResult result) {
                PromptUtils.dismissLoading();
                AppUtils.handleResultCode(result.getCode());
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HelpListResult.HelpBean bean = (HelpListResult.HelpBean) mAdapter.getItem(position);
        Intent intent = new Intent(this, HelpWebActivity.class);
        intent.putExtra(HelpWebActivity.INTENT_URL, bean.getUrl());
        intent.putExtra(HelpWebActivity.INTENT_TITLE, bean.getTitle());
        startActivity(intent);
    }
}
