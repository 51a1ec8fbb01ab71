package com.welnotix.android.activity.friend;

import android.os.Bundle;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;

/**
 * 我的好友: the friend list with the add-friend row on top. MyFriendListFragment, held by the
 * layout, shows that row only inside this activity and opens the tapped friend's zone.
 */
public class FriendsAndFamilyActivity extends BaseSlideClosableActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_list);
    }
}
