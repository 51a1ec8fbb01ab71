/*
 * Shows one half-screen panel of a two-party video call inside a live room: either this client's
 * camera preview, published as a stream, or the other party's stream played back. pushVideoStream
 * starts publishing through WrapZegoApiManager and starts two self-rescheduling mHandler loops: a
 * once-per-second elapsed-time label and a heartbeat request. showOtherLive plays the remote
 * user's stream into the second remote view. closeVideoPhone cancels both loops, stops publishing
 * if a stream is up, and hides or tears down playback depending on LiveCommonData's publisher
 * flag; a close-live-room notification routes here as well. setStartTime must receive a positive
 * time before the label shows text.
 */
package com.welnotix.android.fragment.live;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.cloudapi.VideoPhoneAPI;
import com.welnotix.android.cloudapi.result.VideoPhoneUserApplyResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.utils.WrapZegoApiManager;
import com.zego.zegoavkit2.ZegoAVKitCommon;

import java.io.IOException;

public class MyShowFragment extends BaseFragment implements OnDataChangeObserver {
    private static final String TAG = "MyShowFragment";

    private static final int NUM_CAMERA_PREVIEW_BUFFERS = 3;
    /**
     * Capture resolution passed to setResolution in pushVideoStream before the preview starts: 240
     * by 160 pixels.
     */
    private static final int PREVIEW_WIDTH = 240;
    private static final int PREVIEW_HEIGHT = 160;

    private static final int X264_BIT_RATE = 250000; // 250Kbps = 250000
    private static final int X264_FRAME_RATE = 15;
    /**
     * The two message codes mHandler dispatches on; they must stay distinct because each branch
     * reschedules only its own code.
     */
    private static final int MESSAGE_UPDATE_TIME = 2;
    private static final int MESSAGE_HEARTBEAT = 3;
    /**
     * Delay in milliseconds before the next heartbeat, counted from when a response arrives, so
     * the real period is 15000 ms plus the request's round trip.
     */
    private static final int HEARTBEAT_TIME = 15 * 1000; // 心跳时间为15秒
    private View mRootView;
    private TextureView mCameraPreviewView;
    private RelativeLayout mNoticeLayout;
    private View mSwitchCameraBtn;
    private TextureView mSurfaceVideoView;
    private TextView mTimeView;
    private View mLoadingView;
    private View mMaskView1, mMaskView2;
    private RelativeLayout mVideoViewContainer;
    private SurfaceHolder mSurfaceHolder;
    private Camera mCamera = null;
    /**
     * Camera indexes found once in onCreate, -1 when the device has no camera facing that way or
     * the query threw.
     */
    private int mFrontCameraId;
    private int mBackCameraId;
    private boolean isFrontCamera = true;

    /**
     * True while the stream of micUserId is being played; stopVideo calls stopStream only when it
     * is set.
     */
    private boolean mIsPlaying = false;
    /**
     * playVideo starts playback only while this is true.
     */
    private boolean mZegoLoginChannelState = false;
    /**
     * Set on publish success and cleared on publish error; stopPublish asks the wrapper to stop
     * only when it is true.
     */
    private boolean mPushStreamState = false;
    /**
     * Gate for rescheduling heartbeats; closeVideoPhone clears it so a response still in flight
     * does not restart the loop.
     */
    private boolean mHeartbeatActive = false;

    private boolean mIsFrontCamSelected = true;
    private boolean mIsSpeakerSelected = true;
    private boolean mIsMicSelected = true;
    /**
     * Created without a Looper argument, so it runs on the thread that builds the fragment, where
     * touching views is allowed. It drives two loops, each re-posting its own message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Timer tick: repaints the label and re-posts itself every 1000 ms until
            // closeVideoPhone removes it. While mStartTime is 0 formatTime returns null, and
            // TextView shows null as empty text.
            if (msg.what == MESSAGE_UPDATE_TIME) {
                String timeStr = formatTime();
                mTimeView.setText(timeStr);
                mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_TIME, 1000);
            } else if (msg.what == MESSAGE_HEARTBEAT) {
                // The next heartbeat is queued only from this request's callback, so at most one
                // heartbeat request is outstanding at a time.
                VideoPhoneAPI.heartbeat(UserUtils.getAccessToken(), LiveCommonData.getRoomId()).enqueue(new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        // Success and failure both reschedule, so one failed heartbeat does not
                        // end the loop; only the cleared flag does.
                        if (mHeartbeatActive)
                            mHandler.sendEmptyMessageDelayed(MESSAGE_HEARTBEAT, HEARTBEAT_TIME);
                    }

                    @Override
                    public void onRequestFailure(BaseResult result) {
                        if (mHeartbeatActive)
                            mHandler.sendEmptyMessageDelayed(MESSAGE_HEARTBEAT, HEARTBEAT_TIME);
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrontCameraId = findFrontCamera();
        mBackCameraId = findBackCamera();

        // With no front camera found, isFrontCamera starts false.
        if (mFrontCameraId < 0)
            isFrontCamera = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and kept invisible until pushVideoStream or showOtherLive shows
        // it.
        mRootView = inflater.inflate(R.layout.fragment_live_my_show, null);
        mRootView.setVisibility(View.INVISIBLE);
        mCameraPreviewView = (TextureView) mRootView.findViewById(R.id.camera_view);
        mNoticeLayout = (RelativeLayout) mRootView.findViewById(R.id.notice_layout);
        mSwitchCameraBtn = mRootView.findViewById(R.id.switch_btn);
        mSurfaceVideoView = (TextureView) mRootView.findViewById(R.id.video_view_other);
        mTimeView = (TextView) mRootView.findViewById(R.id.time_view);
        mLoadingView = mRootView.findViewById(R.id.background_view);
        mMaskView1 = mRootView.findViewById(R.id.mask_view1);
        mMaskView2 = mRootView.findViewById(R.id.mask_view2);
        mVideoViewContainer = (RelativeLayout) mRootView.findViewById(R.id.video_view_container);

        // Registered here and removed in onDestroy.
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_LIVE_ROOM, this);
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Wired only after the notice layout is tapped away. The button shows only when both cameras
     * exist; on a device with just a back camera the front index is -1, so it is GONE.
     */
    private void setSwitchCameraBtn() {
        mSwitchCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });

        if (mFrontCameraId >= 0 && mBackCameraId >= 0) {
            mSwitchCameraBtn.setVisibility(View.VISIBLE);
        } else {
            mSwitchCameraBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters every key this fragment observes, so no close-room event reaches it after
        // destruction.
        DataChangeNotification.getInstance().removeObserver(this);
    }

    /**
     * Returns minutes and seconds since mStartTime, or null while mStartTime is 0 or less.
     * Example: 3725 s elapsed gives minute 3725/60%60 = 2 and sec 3725%60 = 5; whole hours are
     * dropped.
     */
    private String formatTime() {
        String timeStr = null;
        if (mStartTime > 0) {
            long now = System.currentTimeMillis();
            long elapseTime = (now - mStartTime) / 1000;
            int sec = (int) (elapseTime % 60);
            int minute = (int) (elapseTime / 60 % 60);
            String formatStr = getString(R.string.connecting_time_format1);
            timeStr = String.format(formatStr, minute, sec);
        }
        return timeStr;
    }

    /**
     * Returns the index of the first camera whose facing is front, or -1 when none matches or the
     * camera query throws.
     */
    private int findFrontCamera() {
        try {
            int cameraId = -1;
            // Search for the front facing camera
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }
            return cameraId;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Same scan as findFrontCamera but for the first back-facing camera, with -1 on no match or on
     * any exception.
     */
    private int findBackCamera() {
        try {
            int cameraId = -1;
            // Search for the back facing camera
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                    break;
                }
            }
            return cameraId;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Stops the preview, clears the callback and display, then releases; nulling mCamera makes a
     * second call do nothing.
     */
    private void closeCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            try {
                mCamera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * The front/back state lives in the wrapper; pushVideoStream reads it back through
     * isFrontCamera when starting the preview.
     */
    public void switchCamera() {
        WrapZegoApiManager.getInstance().toggleFrontCamera();
        return;
    }

    /**
     * Wall-clock start of the call in milliseconds; 0 means no time text, and closeVideoPhone
     * resets it to 0.
     */
    private long mStartTime;

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    /**
     * The other party's user id: passed as the user id for both publishing and playing, and used
     * to filter play callbacks.
     */
    private String micUserId;

    /**
     * Viewer side of a call; it only delegates to showOtherLive.
     */
    public void startVideoPhone(String otherId) {
        showOtherLive(otherId);

    }

    /**
     * 推流
     *
     * @param otherId
     */
    public void pushVideoStream(String otherId) {
        // Starts the timer loop at once instead of after a one-second delay.
        mHandler.sendEmptyMessage(MESSAGE_UPDATE_TIME);
        mRootView.setVisibility(View.VISIBLE);
        mCameraPreviewView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = mRootView.getLayoutParams();
        // The panel takes half the screen width, for example 540 px on a 1080 px wide screen;
        // showOtherLive applies the same width.
        layoutParams.width = DisplayUtils.getScreenWidth()/2;
        mRootView.setLayoutParams(layoutParams);
        mLoadingView.setVisibility(View.INVISIBLE);
        mNoticeLayout.setVisibility(View.VISIBLE);
        mVideoViewContainer.setVisibility(View.INVISIBLE);
        // The switch-camera button is wired and shown only after the user taps the notice away.
        mNoticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNoticeLayout.setVisibility(View.GONE);
                setSwitchCameraBtn();
            }
        });
        // Set before the first heartbeat is posted, otherwise its callback would not reschedule
        // the loop.
        mHeartbeatActive = true;
        mHandler.sendEmptyMessage(MESSAGE_HEARTBEAT);
        micUserId = otherId;
        mSurfaceVideoView.setVisibility(View.INVISIBLE);
        mVideoViewContainer.setVisibility(View.INVISIBLE);
        mCameraPreviewView.setVisibility(View.VISIBLE);

        // The local view and resolution are set before startPreview and publishStream, so the
        // preview starts at 240 by 160 into mCameraPreviewView.
        WrapZegoApiManager.getInstance().setLocalView(mCameraPreviewView);
        WrapZegoApiManager.getInstance().setResolution(PREVIEW_WIDTH, PREVIEW_HEIGHT);
        WrapZegoApiManager.getInstance().startPreview(WrapZegoApiManager.getInstance().isFrontCamera());
        WrapZegoApiManager.getInstance().publishStream(String.valueOf(LiveCommonData.getRoomId()), micUserId, new WrapZegoApiManager.OnPublishStream() {

            @Override
            public void onPublishError(int i) {
                // Leaves the flag false so a later stopPublish skips the wrapper.
                mPushStreamState = false;
            }

            @Override
            public void onPublishSuccess(String streamId, String userId, String pushUrl) {
                // Set before the server request so the failure path's stopPublish does stop this
                // stream.
                mPushStreamState = true;
                // After the stream is up, the server is told about it. Only a successful reply
                // marks this client as publisher and connected, and switches the activity to
                // status 2; a failed one stops the stream and closes the call.
                VideoPhoneAPI.userApply(UserUtils.getAccessToken(), LiveCommonData.getRoomId(), streamId, userId, pushUrl).enqueue(new
                        RequestCallback() {
                            @Override
                            public void onRequestSuccess(BaseResult result) {
                                ((VideoPhoneUserApplyResult) result).getData().getPushUrl();
                                LiveCommonData.setVideoPhonePublisher(true);
                                LiveCommonData.setVideoPhoneConnected(true);
                                // A response arriving after the fragment has detached is dropped;
                                // the cast requires the host activity to be a LiveActivity.
                                if (LiveCommonData.isVideoPhonePublisher() && getActivity() != null)
                                    ((LiveActivity) getActivity()).setVideoPhoneStatus(LiveActivity.VIDEO_PHONE_STATUS_CALLING);
                            }

                            @Override
                            public void onRequestFailure(BaseResult result) {
                                // Stops the stream before asking the activity to close the call.
                                stopPublish();
                                PromptUtils.showToast(R.string.error_apply_video_phone);
                                if (getActivity() != null)
                                    ((LiveActivity) getActivity()).closeVideoPhone();
                            }
                        });
            }
        });
    }

    private void startPublish() {
        return;
    }

    private void stopPublish() {
        if (mPushStreamState)
            WrapZegoApiManager.getInstance().stopPublish();
    }

    /**
     * 关闭连麦
     */
    public void closeVideoPhone() {
        // The heartbeat flag is cleared before its queued message is removed, so a response still
        // in flight cannot post a new one.
        mHandler.removeMessages(MESSAGE_UPDATE_TIME);
        mHeartbeatActive = false;
        mHandler.removeMessages(MESSAGE_HEARTBEAT);
        mRootView.setVisibility(View.INVISIBLE);
        mCameraPreviewView.setVisibility(View.INVISIBLE);
        // The call ends for this client's own stream too.
        stopPublish();
        // The publisher only hides the two mask views; a viewer also stops playback through
        // hideOtherLive.
        if (LiveCommonData.isVideoPhonePublisher()) {
            mMaskView1.setVisibility(View.INVISIBLE);
            mMaskView2.setVisibility(View.INVISIBLE);
        } else {
            hideOtherLive();
        }
        // Any later timer tick now gets null from formatTime.
        mStartTime = 0;
    }

    /**
     * Viewer path: the loading view stays visible until onPlaySuccess reports the expected user.
     */
    public void showOtherLive(String otherId) {
        micUserId = otherId;
        mLoadingView.setVisibility(View.VISIBLE);
        mSurfaceVideoView.setVisibility(View.VISIBLE);
        mVideoViewContainer.setVisibility(View.VISIBLE);
        mCameraPreviewView.setVisibility(View.INVISIBLE);
        mRootView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = mRootView.getLayoutParams();
        layoutParams.width = DisplayUtils.getScreenWidth()/2;
        mRootView.setLayoutParams(layoutParams);
        mSwitchCameraBtn.setVisibility(View.GONE);
        mNoticeLayout.setVisibility(View.GONE);
        // The remote view is bound to index Second, matching the index used in playStream below.
        WrapZegoApiManager.getInstance().setRemoteView(mSurfaceVideoView, WrapZegoApiManager.SurfaceIndex.Second);
        WrapZegoApiManager.getInstance().playStream(String.valueOf(LiveCommonData.getRoomId()), micUserId, ZegoAVKitCommon.ZegoRemoteViewIndex.Second, new WrapZegoApiManager.OnPlayStream() {

            @Override
            public void onPlayStop(int i, String streamId, String userId) {
                // Callbacks for any other user's stream are ignored, so they cannot flip
                // mIsPlaying.
                if (userId.equals(MyShowFragment.this.micUserId)) {
                    mIsPlaying = false;
                }
            }

            @Override
            public void onPlaySuccess(String streamId, String userId) {
                if (userId.equals(MyShowFragment.this.micUserId)) {
                    mIsPlaying = true;
                    mLoadingView.setVisibility(View.INVISIBLE);
                    mCameraPreviewView.setVisibility(View.INVISIBLE);
                    mSurfaceVideoView.setVisibility(View.VISIBLE);
                }
                // The activity status is set for every play success on a non-publisher, whether or
                // not the user id matched.
                if(!LiveCommonData.isVideoPhonePublisher() && getActivity() != null)
                    ((LiveActivity) getActivity()).setVideoPhoneStatus(LiveActivity.VIDEO_PHONE_STATUS_OTHER_CALLING);
            }

            @Override
            public void onVideoSizeChanged() {

            }
        });
    }

    /**
     * Plays micUserId into remote view Second, only when the wrapper exists and
     * mZegoLoginChannelState is true.
     */
    private void playVideo() {
        if (WrapZegoApiManager.getInstance() != null && mZegoLoginChannelState) {
            WrapZegoApiManager.getInstance().playStream(String.valueOf(LiveCommonData.getRoomId()), micUserId, ZegoAVKitCommon.ZegoRemoteViewIndex.Second, new WrapZegoApiManager.OnPlayStream() {

                @Override
                public void onPlayStop(int i, String s, String s1) {
                    // This callback clears mIsPlaying for any stream, unlike the filtered one in
                    // showOtherLive.
                    mIsPlaying = false;
                }

                @Override
                public void onPlaySuccess(String s, String userId) {
                    if (userId.equals(MyShowFragment.this.micUserId)) {
                        mIsPlaying = true;
                    }
                }

                @Override
                public void onVideoSizeChanged() {

                }
            });
        }
    }

    private void stopVideo() {
        if (mIsPlaying) {
            // With an empty id no stopStream call is made, but the flag is still cleared.
            if (!micUserId.isEmpty()) {
                WrapZegoApiManager.getInstance().stopStream(micUserId);
            }
            mIsPlaying = false;
        }
    }

    /**
     * Stops playback and hides its views; the panel itself is hidden by closeVideoPhone.
     */
    public void hideOtherLive() {
        stopVideo();
        mLoadingView.setVisibility(View.INVISIBLE);
        mSurfaceVideoView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        // Order: stop publishing, stop playback, then run the full close; the later calls in
        // closeVideoPhone find mIsPlaying already cleared.
        if (key.equals(IssueKey.ISSUE_CLOSE_LIVE_ROOM)) {
            stopPublish();
            stopVideo();
            closeVideoPhone();

        }

    }

}
