/*
 * Shows a banner and a list of rooms for one id, taken from the intent's "id" extra, in a
 * ZrcListView whose header holds the banner image. The activity is its own request callback.
 * onCreate and every pull refresh call requestList. A response updates the title, the banner's
 * click URL and its image, then refills mlist for the adapter. Tapping the banner opens
 * BannerActivity with the current URL and title, which the response may have replaced since the
 * intent was read.
 */
package com.welnotix.android.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.CompetitionMemberAdapter;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.result.CompetitionInfoResult;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.framework.base.ActivityState;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.refresh.ZrcListView;

import java.util.ArrayList;
import java.util.List;

public class CompetitionMemberListActivity extends BaseSlideClosableActivity implements View.OnClickListener,
        RequestCallback<CompetitionInfoResult>, ZrcListView.OnRefreshStartListener {

    private static final String TAG = CompetitionMemberListActivity.class.getSimpleName();
    private ZrcListView mListView;
    private ImageView mBannerIv = null;
    private CompetitionMemberAdapter mAdapter = null;
    /**
     * Shared with mAdapter. It is cleared and refilled only when a response carries a non-empty
     * room list.
     */
    private final List<RoomListResult.Data> mlist = new ArrayList<RoomListResult.Data>();
    /**
     * The title and click URL start from the intent extras. The response info can overwrite them,
     * and they are sent on when the banner is tapped.
     */
    private String mTitle = "";
    private String mClickUrl = "";
    private long mId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_view);
        Intent intent = getIntent();
        if (intent != null) {
            mId = intent.getLongExtra("id", 0);
            mTitle = intent.getStringExtra("title");
            mClickUrl = intent.getStringExtra("click_url");
        }
        initView();
        requestList();
    }

    private void initView() {
        mListView = (ZrcListView) findViewById(R.id.tag_star_list_view);
        // A null drawable removes the divider between rows.
        mListView.setDivider((Drawable) null);
        mListView.setSelection(0);
        mListView.setOnRefreshStartListener(this);
        View headerView = View.inflate(this, R.layout.layout_competition_member_list_header_view, null);
        mBannerIv = (ImageView) headerView.findViewById(R.id.id_banner_iv);
        mBannerIv.setOnClickListener(this);
        mAdapter = new CompetitionMemberAdapter(this, mlist);
        // The header is added before setAdapter, which ListView requires on older Android
        // versions.
        mListView.addHeaderView(headerView);
        mListView.setAdapter(mAdapter);
        this.getActionBarController().getTitleText().setText(mTitle);
    }

    private void requestList() {
        // The activity itself receives the typed result in onRequestSuccess or onRequestFailure.
        PublicAPI.getCategoryRoomList(mId).enqueue(this);
    }

    @Override
    public void finish() {
        super.finish();
        // 如果activity堆栈里只有一个activity， 则启动主界面
        if (ActivityState.getInstance().getActivities().size() <= 1) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_banner_iv: {
                Intent intent = new Intent(this, BannerActivity.class);
                // Passes the URL and title currently held, which may come from the latest response
                // rather than the intent.
                intent.putExtra("click_url", mClickUrl);
                intent.putExtra("title", mTitle);
                startActivity(intent);
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onRefreshStart() {
        LogUtils.debug(TAG, "onRefresh");
        requestList();
    }

    @Override
    public void onRequestSuccess(CompetitionInfoResult result) {
        LogUtils.debug(TAG, "onRequestSuccess");
        // The refresh indicator is ended before the null check, so even a null result stops it.
        mListView.setRefreshSuccess();
        if (result != null) {
            com.welnotix.android.cloudapi.result.CompetitionInfoResult.Info mInfo = result.getData().getInfo();
            List<RoomListResult.Data> roomlist = result.getData().getRoomList();
            // Without info, the title, link and banner keep their earlier values.
            if (mInfo != null) {
                mTitle = mInfo.getTitle();
                mClickUrl = mInfo.getLinkUrl();
                // The banner is loaded at full screen width and 120dp height, with img_room_def as
                // the default image.
                ImageUtils.loadImage(mBannerIv, mInfo.getBannerPicUrl(), DisplayUtils.getScreenWidth(),
                        DisplayUtils.dpToPx(120), R.drawable.img_room_def);
                this.getActionBarController().getTitleText().setText(mTitle);
            }

            // An empty or missing room list leaves the rows already shown in place.
            if (roomlist != null && roomlist.size() > 0) {
                mlist.clear();
                mlist.addAll(roomlist);
                mAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onRequestFailure(CompetitionInfoResult result) {
        LogUtils.debug(TAG, "onRequestFailure");
        // On failure only the refresh indicator changes; the list and banner stay as they were.
        mListView.setRefreshFail();
    }
}
