/*
 * Lets a family leader change the family cover picture and open the notice editor, working from
 * the family record held in the cache. Each resume reloads that record, redraws the cover and
 * notice, and hides both setting rows unless the logged-in user is the family's leader or one of
 * its listed leaders. A cover change runs through PickImageHelper: the pick dialog, the activity
 * result it is handed, then an upload whose outcome arrives as a message on mMessageHandler. A
 * finished upload sends the picture URL to the server, and only when the server accepts it is the
 * new URL written into the cached record and shown.
 */
package com.welnotix.android.activity.family;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.cloudapi.FamilyAPI;
import com.welnotix.android.cloudapi.data.FamilyMemberData;
import com.welnotix.android.cloudapi.result.FamilyInfoResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.PickImageHelper;

import java.util.List;

public class FamilySettingsActivity extends BaseSlideClosableActivity implements View.OnClickListener,PickImageHelper.Callback{

    private ImageView mFamilyCoverImageView;
    private TextView mFamilyNoticeTextView;
    private View mFamilyCoverLayout;
    private View mFamilyNoticeLayout;
    private PickImageHelper mPickImageHelper;
    /**
     * Family record read from the cache on every resume; getCacheData throws if it is missing, so
     * the rest of the class assumes it is set.
     */
    private FamilyInfoResult mFamilyInfo;

    /**
     * Receives upload results from PickImageHelper; a message arriving while this activity is not
     * the resumed one is dropped, so no edit request or toast is made after the user has left the
     * screen.
     */
    private final Handler mMessageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (!ActivityManager.getInstance().isResumedActivity(FamilySettingsActivity.this)){
                return;
            }
            // 1: upload finished, obj holds the picture url; 2: upload failed
            if (msg.what == 1) {
                String url = (String) msg.obj;
                requestEditFamilyPic(url);
            }
            else if (msg.what == 2) {
                PromptUtils.dismissLoading();
                PromptUtils.showToast(getString(R.string.upload_pic_failed));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_settings);
        // The helper gets the handler so its upload reports land in handleMessage, and gets this
        // activity as the callback for pick success or failure.
        mPickImageHelper = new PickImageHelper(this, mMessageHandler);
        mPickImageHelper.setCallback(this);
        mFamilyCoverImageView = (ImageView) findViewById(R.id.img_setting_family_cover);
        mFamilyNoticeTextView = (TextView) findViewById(R.id.txt_setting_family_notice);
        mFamilyCoverLayout = findViewById(R.id.layout_setting_family_cover);
        mFamilyNoticeLayout = findViewById(R.id.layout_setting_family_notice);
        mFamilyCoverLayout.setOnClickListener(this);
        mFamilyNoticeLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cache is reread each time the screen comes back, so a change saved elsewhere, such
        // as on the notice screen, shows up here.
        update();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_setting_family_cover:
                mPickImageHelper.showPickDialog("修改家族封面");
                break;
            case R.id.layout_setting_family_notice:
                Intent intent = new Intent(this, FamilyNoticeSettingActivity.class);
                // mFamilyInfo is already loaded here because onResume runs before the rows can be
                // clicked.
                intent.putExtra("family_id", mFamilyInfo.getData().getId());
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results reach the helper only while it reports itself valid; otherwise they are
        // ignored by this screen.
        if (mPickImageHelper != null && mPickImageHelper.isValid()) {
            mPickImageHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null){
            // Lets the helper keep its pick state across the activity being destroyed and
            // recreated; onRestoreInstanceState hands it back.
            mPickImageHelper.saveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null){
            mPickImageHelper.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onImagePicSuccess(String imagePath) {
        try {
            // 3: picture type of the family cover
            mPickImageHelper.uploadAvatar(imagePath,3);
        } catch (Exception e) {
            // An exception here is logged and reported to the user as a failed upload.
            e.printStackTrace();
            PromptUtils.dismissLoading();
            PromptUtils.showToast(getString(R.string.upload_pic_failed));
        }
    }

    @Override
    public void onImagePicFail() {
        PromptUtils.showToast("上传家族封面失败");
    }

    private void update() {
        getCacheData();
        updateFamilyCover();
        updateFamilyNotice();
        updateValidItem();
    }

    private void updateValidItem() {
        // Either check grants access, and both return false when no user is logged in, so a
        // logged-out user never sees the two rows.
        final boolean haveAuthority = this.isBigLeader() || this.isLeader();
        this.mFamilyCoverLayout.setVisibility(haveAuthority ? View.VISIBLE : View.GONE);
        this.mFamilyNoticeLayout.setVisibility(haveAuthority ? View.VISIBLE : View.GONE);
    }

    private void getCacheData() {
        this.mFamilyInfo = Cache.getMyFamily();
        if (this.mFamilyInfo == null){
            // Stops the screen outright when the cache has no family record, since every update
            // step and the click handler read it.
            throw new IllegalArgumentException("family cache info cannot be null!");
        }
    }

    private boolean isBigLeader(){
        long leaderId = this.mFamilyInfo.getData().getLeaderId();
        // Example: leader id 42 and logged-in user id 42 give true; isLoggedIn is checked first,
        // so user info is never read for a logged-out user.
        return UserUtils.isLoggedIn() && UserUtils.getUserInfo().getData().getId() == leaderId;
    }

    private boolean isLeader(){
        List<FamilyMemberData> leaders = this.mFamilyInfo.getData().getLeaders();
        // A null leaders list counts as having no leaders, so only isBigLeader can grant access
        // then.
        if (UserUtils.isLoggedIn() && leaders != null){
            final long curUserId = UserUtils.getUserInfo().getData().getId();
            for (FamilyMemberData member : leaders){
                if (member.getId() == curUserId){
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    private void updateFamilyCover(){
        ImageUtils.loadImage(
                this.mFamilyCoverImageView,
                this.mFamilyInfo.getData().getFamilyPic(),
                Integer.MAX_VALUE, Integer.MAX_VALUE,
                R.drawable.app_icon
        );
    }

    private void updateFamilyNotice(){
        this.mFamilyNoticeTextView.setText(this.mFamilyInfo.getData().getFamilyNotice());
    }

    private void requestEditFamilyPic(final String familyPicUrl){
        final String accessToken = UserUtils.getAccessToken();
        // With an empty access token no request is sent and nothing further happens in this
        // method.
        if (!StringUtils.isEmpty(accessToken)) {
            FamilyAPI.editFamilyPic(accessToken, familyPicUrl)
                    .enqueue(new RequestCallback<BaseResult>() {
                        @Override
                        public void onRequestSuccess(BaseResult result) {
                            PromptUtils.dismissLoading();
                            // The local record and the cache change only after the server accepts
                            // the new URL, so a failed edit leaves the old cover in place.
                            mFamilyInfo.getData().setFamilyPic(familyPicUrl);
                            Cache.setMyFamily(mFamilyInfo);
                            updateFamilyCover();
                            PromptUtils.showToast(R.string.upload_pic_success);
                        }

                        @Override
                        public void onRequestFailure(BaseResult result) {
                            PromptUtils.dismissLoading();
                            PromptUtils.showToast(getString(R.string.upload_pic_failed));
                        }
                    });
        }
    }
}
