/*
 * Shows the profile editing screen, which holds an album fragment and a detail-info fragment
 * inside one scroll view. Scrolling to the bottom asks the album fragment for more photos.
 * Activity results are passed on to the detail fragment, and closing the screen always reports
 * RESULT_OK to the caller.
 */
package com.welnotix.android.activity.user.account;

import android.content.Intent;
import android.os.Bundle;

import com.welnotix.android.R;
import com.welnotix.android.activity.UserZoneActivity;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.fragment.myinfo.MyAlbumFragment;
import com.welnotix.android.fragment.myinfo.MyDetailInfoFragment;
import com.welnotix.android.widget.common.SmartScrollView;

public class EditUserInfoActivity extends BaseSlideClosableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_info);
        initViews();
    }

    private void initViews() {
        getActionBarController().setTitle("个人信息");
        // The fragment is looked up by id in the inflated layout, so this must run after
        // setContentView. The scroll listener below calls it without a null check, so the layout
        // must contain it.
        final MyAlbumFragment albumFragment = (MyAlbumFragment) getSupportFragmentManager().findFragmentById(R.id.my_album_fragment);
        SmartScrollView smartScrollView = (SmartScrollView) findViewById(R.id.user_info_scroll_view);
        // 滚动到底部时加载更多照片
        smartScrollView.setSmartScrollChangedListener(new SmartScrollView.ISmartScrollChangedListener() {
            @Override
            public void onScrolledToBottom() {
                albumFragment.loadMorePhoto();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        // Every close path, including back and the slide-to-close gesture, goes through finish, so
        // the caller always gets RESULT_OK. The intent carries only the target class and no
        // extras.
        Intent intent = new Intent(EditUserInfoActivity.this, UserZoneActivity.class);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arrive at the activity and are handed to the detail fragment. If the layout has
        // no such fragment, they are silently dropped.
        MyDetailInfoFragment fragment = (MyDetailInfoFragment) getSupportFragmentManager().findFragmentById(R.id.my_detail_fragment);
        if(fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
