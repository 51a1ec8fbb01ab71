package com.welnotix.android.activity.friend;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.UserZoneActivity;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.FriendAPI;
import com.welnotix.android.cloudapi.result.FriendApplyListResult;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;

/**
 * 好友申请详情: one friend request, passed whole as the Serializable extra "firend_apply_info"
 * (FriendApplyListResult.Data) by FriendApplyListNewAdapter. A waiting request (status 1) can be
 * approved here; 2 is approved and 3 refused. The avatar opens the applicant's zone.
 */
public class FriendApplyDetailsActivity extends BaseSlideClosableActivity implements View.OnClickListener {

    private FriendApplyListResult.Data mApplyInfo;
    private TextView mStatusView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplyInfo = (FriendApplyListResult.Data) getIntent().getSerializableExtra("firend_apply_info");
        if (mApplyInfo == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_friend_apply_details);
        ImageView avatar = (ImageView) findViewById(R.id.img_apply_user_avatar);
        ImageUtils.loadImage(avatar, mApplyInfo.getPic(), R.drawable.default_user_bg);
        avatar.setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_apply_user_name)).setText(mApplyInfo.getNickName());
        // Same greeting as the request list when the applicant wrote nothing.
        ((TextView) findViewById(R.id.txt_apply_content)).setText(StringUtils.isEmpty(mApplyInfo.getContent())
                ? "请求添加你为好友!" : mApplyInfo.getContent());
        mStatusView = (TextView) findViewById(R.id.txt_apply_status);
        mStatusView.setOnClickListener(this);
        showStatus();
    }

    private void showStatus() {
        if (mApplyInfo.getStatus() == 1) {
            mStatusView.setText(R.string.approve);
            mStatusView.setEnabled(true);
        } else {
            mStatusView.setText(mApplyInfo.getStatus() == 2 ? R.string.im_apply_approved : R.string.im_apply_refused);
            mStatusView.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_apply_user_avatar) {
            Intent intent = new Intent(this, UserZoneActivity.class);
            intent.putExtra("from_user_id", mApplyInfo.getUId());
            intent.putExtra("from_user_name", mApplyInfo.getNickName());
            intent.putExtra("from_user_pic_url", mApplyInfo.getPic());
            startActivity(intent);
        } else if (id == R.id.txt_apply_status && mApplyInfo.getStatus() == 1) {
            approve();
        }
    }

    private void approve() {
        FriendAPI.acceptFriendApply(UserUtils.getAccessToken(), mApplyInfo.getUId()).enqueue(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                PromptUtils.showToast(R.string.im_apply_approved_hint);
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_FRIEND_LIST));
                DataChangeNotification.getInstance().notifyObservers(IssueKey.IM_LOCAL_FRIEND_ACCEPT_MSG, mApplyInfo);
                mApplyInfo.setStatus(2);
                showStatus();
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                if (!AppUtils.handleResultCode(result.getCode())) {
                    PromptUtils.showToast(R.string.job_failed);
                }
            }
        });
    }
}
