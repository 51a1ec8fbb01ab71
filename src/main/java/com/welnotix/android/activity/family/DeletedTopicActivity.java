/*
 * Shows a fixed layout for a topic that no longer exists, with the action bar titled by the family
 * topic string once the content view is set.
 */
package com.welnotix.android.activity.family;

import android.os.Bundle;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;

/**
 * 已被删除的话题
 */
public class DeletedTopicActivity extends BaseSlideClosableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_deleted_topic);
        initTitle();
    }

    private void initTitle() {
        getActionBarController().setTitle(getString(R.string.family_topic));
    }
}
