/*
 * Runs the last step of a star application: the user gets a video, either recorded in the app or
 * picked on the device, the video is uploaded, and the application is submitted with the personal
 * and bank details passed in through the Intent. onCreate reads those extras and registers a
 * receiver that turns upload-progress broadcasts into loading-dialog text. onActivityResult sets
 * mSelectedVideo and shows its thumbnail. The commit button uploads through an AsyncTask, and its
 * onPostExecute stores mUploadVideoUrl and calls apply(), which sends the API request.
 * mUploadVideoUrl is cleared when a different video is chosen, so a later commit uploads again
 * only when the selection changed.
 */
package com.welnotix.android.activity.mobile.show;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.BannerActivity;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.support.upyun.SyncUploadUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.FileUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UploadStarVideoActivity extends ApplyStarBaseActivity implements View.OnClickListener {
    private String mInviteCode;
    private String mStarName;// 艺名
    private String mAgent;// 经纪人
    private String mEmail;// 邮箱
    private String mIDCard;// 身份证号码
    private String mPhoneNum;// 手机号码
    private String mBank;// 银行
    private String mBankCardNum;//银行卡号
    private String mBankCardUser; // 银行户户名
    private String mBankCardLocation; // 银行开户行地址
    private String mBankIdCardNum; // 开户人身份证号码
    private String mBankCardPhoneNum; // 开户人手机号码

    /**
     * Both the in-app recorder and the system picker use this one request code. onActivityResult
     * tells them apart by result code: 200 carries a path extra from the recorder, and RESULT_OK
     * carries a content Uri from the picker.
     */
    private static final int REQUEST_CODE_PICK_VIDEO = 240;
    private static final int MESSAGE_UPLOAD_VIDEO_FINISH = 15;
    /**
     * These limits are checked only on the picker path. A 45-second clip is 45000 ms, which is
     * over 40000 and is rejected. The size limit works out to 31457280 bytes.
     */
    private static final int MAX_VIDEO_DURATION = 40000; // 单位毫秒ms,40秒
    private static final long MAX_VIDEO_FILE_LEN = 30 * 1024 * 1024; //30M

    private Button mCommitBtn = null; // 确定按钮
    private CheckBox mAgreeBtn = null; // 协议按钮
    private TextView mTvAgreement = null; // 协议
    /**
     * A local filesystem path, used for the thumbnail, for playback and as the upload source.
     */
    private String mSelectedVideo; // 上传之前的视频本地网址
    /**
     * When this is non-empty, the current selection is already uploaded and commit goes straight
     * to apply(). When it is null or empty, commit uploads first.
     */
    private String mUploadVideoUrl; // 上传成功的视频网址

    private ImageView mThumbnailImageView = null;
    private ImageView mVideoFlagIv = null;
    private TextView mRecordTv;

    /**
     * Gets MESSAGE_UPLOAD_VIDEO_FINISH after every upload attempt, successful or not; every case
     * here takes no action.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_UPLOAD_VIDEO_FINISH:
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_star_video);
        initView();

        // 注册视频上传进度
        IntentFilter intentFilter = new IntentFilter();
        // The action string must match the one the upload code broadcasts. The registration here
        // is paired with unregisterReceiver in onDestroy, which throws if the receiver was never
        // registered.
        intentFilter.addAction("Action.Upload.Progress");
        registerReceiver(mUploadProgressReceiver, intentFilter);

        // Any missing extra stays null and is passed unchanged into the apply() request.
        Intent intent = getIntent();
        mStarName = intent.getStringExtra("INTENT_KEY_NAME");
        mIDCard = intent.getStringExtra("INTENT_KEY_ID_CARD");
        mEmail = intent.getStringExtra("INTENT_KEY_EMAIL");
        mAgent = intent.getStringExtra("INTENT_KEY_AGENT");
        mPhoneNum = intent.getStringExtra("INTENT_KEY_PHONE_NUM");
        mInviteCode = intent.getStringExtra("INTENT_KEY_INVITE_CODE");

        mBank = intent.getStringExtra("INTENT_KEY_BANK_CODE");
        mBankCardNum = intent.getStringExtra("INTENT_KEY_BANK_CARD_CODE");
        mBankCardUser = intent.getStringExtra("INTENT_KEY_BANK_CARD_USER_CODE");
        mBankCardLocation = intent.getStringExtra("INTENT_KEY_BANK_CARD_LOCATION_CODE");
        mBankCardPhoneNum = intent.getStringExtra("INTENT_KEY_BANK_CARD_PHONE_NUM");
        mBankIdCardNum = intent.getStringExtra("INTENT_KEY_BANK_ID_CARD_NUM");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mUploadProgressReceiver);

        // Only the thumbnail from the recorder path is kept in mBitmap; the picker path's bitmap
        // goes straight to the ImageView and is not recycled here.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * 初始化UI
     */
    private void initView() {
        mCommitBtn = (Button) findViewById(R.id.commit_btn);
        mTvAgreement = (TextView) findViewById(R.id.tv_agreement);
        mAgreeBtn = (CheckBox) findViewById(R.id.cb_agree);
        mThumbnailImageView = (ImageView) findViewById(R.id.iv_video_thumbnail);
        mVideoFlagIv = (ImageView) findViewById(R.id.video_flag_iv);
        mCommitBtn.setOnClickListener(this);
        mTvAgreement.setOnClickListener(this);
        mThumbnailImageView.setOnClickListener(this);
        mRecordTv = (TextView) findViewById(R.id.record_tv);
        mRecordTv.setOnClickListener(this);

        // Commit is enabled only when the agreement is checked and a video is selected.
        // onActivityResult repeats the same test, so the two can happen in either order.
        mAgreeBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && !TextUtils.isEmpty(mSelectedVideo)) {
                    mCommitBtn.setEnabled(true);
                } else {
                    mCommitBtn.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.commit_btn) {
            // 申请
            if (TextUtils.isEmpty(mSelectedVideo)) {
                PromptUtils.showToast(R.string.no_apply_video_hint);
            } else if (!TextUtils.isEmpty(mUploadVideoUrl)) { // 已经上传视频
                apply();
            } else {
                uploadVideo(mSelectedVideo);
            }
        } else if (id == R.id.tv_agreement) {
            String url = APIConfig.getWebsiteUrl() + "/m-protocol.html";
            Intent intent = new Intent(getBaseContext(), BannerActivity.class);
            intent.putExtra("title", getResources().getString(R.string.phone_star_agreement_txt));
            intent.putExtra("click_url", url);
            startActivity(intent);
        } else if (id == R.id.record_tv) {
            Intent intent = new Intent();
            intent.setClass(this,RecordVideoActivity.class);
            startActivityForResult(intent, REQUEST_CODE_PICK_VIDEO);

        } else if (id == R.id.video_click_layout) {
            // Opens the system content picker for any video type; the result comes back through
            // the RESULT_OK branch of onActivityResult.
            startActivityForResult(new Intent().setType("video/*").setAction(Intent.ACTION_GET_CONTENT),
                    REQUEST_CODE_PICK_VIDEO);
        } else if (id == R.id.iv_video_thumbnail) {
            // 尝试播放视频
            if (mSelectedVideo != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse("file://" + mSelectedVideo);
                intent.setDataAndType(uri, "video/*");
                startActivity(intent);
            }
        }
    }

    private BroadcastReceiver mUploadProgressReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The default total of 1 keeps the division below defined when the extra is absent.
            int totalLen = intent.getIntExtra("TOTAL_LEN", 1);
            int currentOffset = intent.getIntExtra("CURRENT_OFFSET", 0);

            // 100L makes the multiplication long. With int math, an offset near the 30 MB limit
            // (31457280 × 100 = 3145728000) would overflow the int maximum of 2147483647. For
            // example, offset 512 of total 1024 gives 50.
            long progress = (currentOffset * 100L) / totalLen;
            // The loading dialog is dismissed only in onPostExecute, so 100% is never shown while
            // the result is still pending.
            if (progress >= 100) {
                // 上传完成前最多显示99%
                progress = 99;
            }
            PromptUtils.updateLoadingMessage(String.format(getString(R.string.upload_progress_formate), progress));
        }
    };

    /**
     * 视频缩略图
     */
    private Bitmap  mBitmap = null;
    /**
     * Returns a frame from the video at videoPath, or null if the source cannot be opened or
     * decoded. The retriever is released in finally whether or not a frame was read.
     */
    public Bitmap getVideoThumbnail(String videoPath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return bitmap;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PICK_VIDEO) {
            // Recorder result: the path arrives directly as an extra, and no duration or size
            // check is applied on this path.
            if (resultCode == 200 && data != null) {
                mSelectedVideo = data.getStringExtra("video_path_key");
                // A new recording always invalidates any earlier upload, so the next commit
                // uploads it.
                mUploadVideoUrl = null;
                mBitmap = getVideoThumbnail(mSelectedVideo);
                mThumbnailImageView.setImageBitmap(mBitmap);
                mRecordTv.setText(R.string.rerecord);
                mVideoFlagIv.setVisibility(View.VISIBLE);
                if (mAgreeBtn.isChecked() && !TextUtils.isEmpty(mSelectedVideo)) {
                    mCommitBtn.setEnabled(true);
                } else {
                    mCommitBtn.setEnabled(false);
                }
            }else if(resultCode == Activity.RESULT_OK){
                // Picker result: the duration is checked first, then the file size, and only then
                // is the selection accepted.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    Uri videoUri = data.getData();
                    retriever.setDataSource(getBaseContext(), videoUri);
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // If the duration metadata is missing, parseLong throws NumberFormatException.
                    // The catch below handles it and shows the selection-failed toast, leaving the
                    // previous selection in place.
                    long durationInt = Long.parseLong(duration);
                    if (durationInt > MAX_VIDEO_DURATION) {
                        PromptUtils.showToast(R.string.upload_video_duration_max);
                    } else {
                        // The content Uri is resolved to a filesystem path so the size can be
                        // checked and the same path can later be uploaded.
                        String videoPath = FileUtils.getPathFromUri(getBaseContext(), videoUri);
                        if (FileUtils.getFileSize(videoPath) > MAX_VIDEO_FILE_LEN) {
                            PromptUtils.showToast(R.string.upload_video_size_max);
                        } else {
                            Bitmap bitmap = retriever.getFrameAtTime(0);
                            mThumbnailImageView.setImageBitmap(bitmap);
                            // 新选择了视频
                            if (!videoPath.equals(mSelectedVideo)) {
                                mUploadVideoUrl = null;
                            }
                            mSelectedVideo = videoPath;
                            Uri uri = Uri.parse(mSelectedVideo);
                            String fileName = uri.getLastPathSegment();
                            boolean enableSlide;
                            // hasInputContent returns true whenever mSelectedVideo is non-empty,
                            // and it was just assigned, so a non-empty path here passes false to
                            // setEnableSlide.
                            if (hasInputContent()) {
                                enableSlide = false;
                            } else {
                                enableSlide = true;
                            }
                            setEnableSlide(enableSlide);
                            mCommitBtn.setEnabled(mAgreeBtn.isChecked() && !TextUtils.isEmpty(mSelectedVideo));
                        }
                    }
                } catch (Exception e) {
                    PromptUtils.showToast(R.string.upload_video_select_failed);
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    private void uploadVideo(final String videoPath) {
        // The loading dialog shown here is the one whose text the progress receiver updates;
        // onPostExecute dismisses it.
        PromptUtils.showUploadingLoading(this);
        new AsyncTask<String, Object, String>() {
            @Override
            protected String doInBackground(String... params) {
                // Runs off the main thread. The returned string is the uploaded video's URL, and
                // an empty or null value is treated as failure below.
                return SyncUploadUtils.uploadStarVideo(UserUtils.getAccessToken(), videoPath);
            }

            @Override
            protected void onPostExecute(String videoUrl) {
                super.onPostExecute(videoUrl);
                PromptUtils.dismissLoading();
                // The result is stored even when it is empty, so a failed upload leaves the next
                // commit to try uploading again.
                mUploadVideoUrl = videoUrl;
                mHandler.sendEmptyMessage(MESSAGE_UPLOAD_VIDEO_FINISH);
                if (!TextUtils.isEmpty(mUploadVideoUrl)){
                    // apply() is called only after a non-empty URL is stored, because it sends
                    // mUploadVideoUrl as the video path. The analytics event then records the
                    // upload outcome.
                    apply();
                    Map<String,String> map = new HashMap<String, String>();
                    map.put("申请直播3/3", UmengConfig.AnchorModeType.VIDEO_UPLOAD_SUCCESS.getLabel());
                    MobclickAgent.onEvent(UploadStarVideoActivity.this, "申请手机开播", map);
                } else{
                    String uploadError = getString(R.string.upload_video_failed);
                    StandardPromptDialog dialog = new StandardPromptDialog(UploadStarVideoActivity.this, null);
                    dialog.setBuyingPrompt((CharSequence) uploadError);
                    dialog.setSureButtonText(getString(R.string.ok));
                    dialog.show();
                    Map<String,String> map = new HashMap<String, String>();
                    map.put("申请直播3/3", UmengConfig.AnchorModeType.VIDEO_UPLOAD_FAIL.getLabel());
                    MobclickAgent.onEvent(UploadStarVideoActivity.this, "申请手机开播", map);
                }
            }
        }.execute(videoPath);
    }

    @Override
    protected boolean hasInputContent() {
        if (!TextUtils.isEmpty(mSelectedVideo)) {
            return true;
        }
        return super.hasInputContent();
    }

    /**
     * 申请开播
     */
    private void apply() {

        // 初始化参数
        UserSystemAPI.ApplyStarParam applyParam = new UserSystemAPI.ApplyStarParam();
        // The live type is set to its default before the user fields are filled in.
        applyParam.setLiveTypeDefault();

        // 艺名
        applyParam.setRealName(mStarName);
        // 身份证号
        applyParam.setSfz(mIDCard);
        // 邮箱
        applyParam.setEmail(mEmail);
        // 经纪人
        applyParam.setBroker(mAgent);
        // 电话
        applyParam.setTel(mPhoneNum);
        // 视频路径
        applyParam.setVideoPath(mUploadVideoUrl);
        // 银行
        applyParam.setBank(mBank);
        // 卡卡号
        applyParam.setBankId(mBankCardNum);
        applyParam.setBankUserName(mBankCardUser);
        applyParam.setBankLocation(mBankCardLocation);
        applyParam.setBankUserSfz(mBankIdCardNum);
        applyParam.setBankUserMobile(mBankCardPhoneNum);

        // 邀请码
        if (!TextUtils.isEmpty(mInviteCode)) {
            applyParam.setInviteCode(mInviteCode);
        }

        // The request is sent asynchronously. On success, this screen is finished and the success
        // screen is opened. On failure, a dialog is shown and mUploadVideoUrl is kept, so pressing
        // commit again resubmits without a new upload.
        UserSystemAPI.applyStar(UserUtils.getAccessToken(), applyParam).enqueue(
                new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        finish();
                        Intent intent = new Intent(UploadStarVideoActivity.this, ApplyStarSuccessActivity.class);
                        startActivity(intent);
                        MobclickAgent.onEvent(UploadStarVideoActivity.this, "申请手机开播", UmengConfig.AnchorModeType.APPLY_SUCCESS.getLabel());
                    }

                    @Override
                    public void onRequestFailure(BaseResult result) {
                        StandardPromptDialog dialog = new StandardPromptDialog(UploadStarVideoActivity.this, null);
                        dialog.setBuyingPrompt((CharSequence) getString(R.string.apply_star_failed));
                        dialog.setSureButtonText(getString(R.string.just_know_about_text));
                        dialog.show();
                        MobclickAgent.onEvent(UploadStarVideoActivity.this, "申请手机开播", UmengConfig.AnchorModeType.APPLY_FAIL.getLabel());
                    }
                });
    }

}
