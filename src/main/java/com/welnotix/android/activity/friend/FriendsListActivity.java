package com.welnotix.android.activity.friend;

import android.os.Bundle;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;

/**
 * 选择好友: the friend list, started for a result (request code 400 from the share dialog).
 * MyFriendListFragment, held by the layout, answers the tapped friend as the result
 * (chat_type, from_user_id, from_user_name, from_user_pic_url) and closes this activity.
 */
public class FriendsListActivity extends BaseSlideClosableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_list);
    }
}
