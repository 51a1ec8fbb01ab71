/*
 * Plays a live room's stream on a TextureView through WrapZegoApiManager and reacts to room events
 * posted on DataChangeNotification: the show opening or closing, switches between audio-only and
 * video, keyboard changes, star switches and spark updates. onCreateView registers the observers
 * and binds the render surface, then onDataChanged sends each key to helpers such as openRoomLive,
 * closeRoomLive and switchToAudio, which call playVideo and stopVideo. Shared state in
 * LiveCommonData (room id, live flag, room type) decides whether playback starts, and mIsPlaying
 * records whether the first frame has arrived. CommandCenter callbacks resize the surface by room
 * type, and a connectivity receiver, registered in onCreate and removed in onDestroy, raises a
 * disconnection issue. In audio mode, three note icons run looping path animations.
 */
package com.welnotix.android.fragment.live.mobile;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.LoveGroupApi;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.data.MobileExtraData;
import com.welnotix.android.cloudapi.result.DebugRoomResult;
import com.welnotix.android.cloudapi.result.UserLoveGroupResult;
import com.welnotix.android.cloudapi.result.UserSparkResult;
import com.welnotix.android.fragment.live.mobile.grouptoast.GroupToastUtil;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.support.sensors.SensorsUtils;
import com.welnotix.android.framework.support.upyun.Base64Coder;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.TimerUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.JSONUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.SDKVersionUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.MessageSendUtils;
import com.welnotix.android.utils.PreferenceUtils;
import com.welnotix.android.utils.WrapZegoApiManager;
import com.welnotix.android.widget.live.animation.ViewPath;
import com.welnotix.android.widget.live.animation.ViewPathEvaluator;
import com.welnotix.android.widget.live.animation.ViewPoint;
import com.welnotix.android.widget.live.bottom.MobileLiveBottomArea;
import com.welnotix.android.widget.live.gift.GiftShapeAnimationView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;
import com.zego.zegoavkit2.ZegoAVKitCommon;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

/**
 * 移动直播fragment, 视频播放
 */
public class MobileLivePlayerFragment extends BaseFragment implements OnDataChangeObserver {

    public static final String TAG = "MobileLivePlayerFragment";
    private TextureView mSurfaceView;
    /**
     * Stays false until the first connectivity broadcast. CONNECTIVITY_ACTION is sticky, so that
     * broadcast arrives right after registration and never raises a disconnection issue on its
     * own.
     */
    private boolean mNetWorkChanged = false;
    private long mStartTime = 0L;
    private MobileVideoStatePromptView mPromptView;
    private GiftShapeAnimationView mGiftShapeView;

    private RelativeLayout mAudioModeLayout;
    private ImageView audioIcon1;
    private ImageView audioIcon2;
    private ImageView audioIcon3;

    /**
     * The chosen playback mode, set only by switchToAudio and switchToVideo. playVideo reads it to
     * pick the stream id. It starts false, so the first play is video.
     */
    private boolean mIsAudio;

    @Override
    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        //注册广播，监听网络
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        this.getActivity().registerReceiver(mReceiver, mFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup containner, Bundle savedInstanceState) {
        // Twelve keys are registered here, and onDestroyView drops all of them with a single
        // unregisterObserver(this). A key added to onDataChanged needs a matching registration
        // here to be delivered.
        DataChangeNotification.getInstance().registerObserver(IssueKey.MESSAGE_PARSE_OPEN_ROOM_LIVE,                this);
        DataChangeNotification.getInstance().registerObserver(IssueKey.MESSAGE_PARSE_CLOSE_ROOM_LIVE,               this);
        DataChangeNotification.getInstance().registerObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS,              this);
        DataChangeNotification.getInstance().registerObserver(IssueKey.ISSUE_CLOSE_LIVE_ROOM,                       this);
        DataChangeNotification.getInstance().registerObserver(IssueKey.ISSUE_STOP_VIDEO_STREAM,                     this);
        DataChangeNotification.getInstance().registerObserver(IssueKey.SWITCH_STAR_IN_LIVE,                         this);
        DataChangeNotification.getInstance().registerObserver(IssueKey.SWITCH_TO_AUDIO_LIVE_MODE,                   this);
        DataChangeNotification.getInstance().registerObserver(IssueKey.SWITCH_TO_VIDEO_LIVE_MODE,                   this);
        DataChangeNotification.getInstance().registerObserver(IssueKey.INPUT_METHOD_OPENED,                         this);
        DataChangeNotification.getInstance().registerObserver(IssueKey.INPUT_METHOD_CLOSED,                         this);
        DataChangeNotification.getInstance().registerObserver(IssueKey.CUSTOM_INPUT_METHOD_CLOSED,                  this);
        DataChangeNotification.getInstance().registerObserver(IssueKey.ISSUE_MOBILE_UPDATE_SPARK_TO_SERVER,         this);

        // The layout is inflated with a null parent, so its children receive explicit
        // RelativeLayout params below instead of relying on layout attributes.
        RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.fragment_ijk_mobile_video, null);
        mSurfaceView = (TextureView) root.findViewById(R.id.video_view);
        mPromptView = (MobileVideoStatePromptView) root.findViewById(R.id.ijk_video_cover);
        mGiftShapeView = (GiftShapeAnimationView) root.findViewById(R.id.gift_shape_view);


        // The prompt view always covers the full screen, whatever size the video surface has.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.getScreenWidth(),DisplayUtils.getScreenHeight());
        mPromptView.setLayoutParams(params);
        // Default surface layout: full width with a height of three quarters of the width, pushed
        // 82 dp below the top. For example, a 1080 px wide screen gives an 810 px tall surface.
        // mSurfaceState 0 marks this layout.
        int height = (int) (DisplayUtils.getScreenWidth() * 0.75F);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(DisplayUtils.getScreenWidth(), height);
        params1.setMargins(0, DisplayUtils.dpToPx(82), 0, 0);
        mSurfaceView.setLayoutParams(params1);
        mSurfaceState  = 0;

        mDebugInfoTv = (TextView)root.findViewById(R.id.debugInfoTv);
        mAudioModeLayout = (RelativeLayout) root.findViewById(R.id.layout_audio_live_mode);
        audioIcon1 = (ImageView) mAudioModeLayout.findViewById(R.id.img_music_note_1);
        audioIcon2 = (ImageView) mAudioModeLayout.findViewById(R.id.img_music_note_2);
        audioIcon3 = (ImageView) mAudioModeLayout.findViewById(R.id.img_music_note_3);

        // The surface must be bound as the first remote view before any playStream call. Rotation
        // follows the current orientation: 90 for landscape, 0 for portrait, and unchanged for any
        // other value.
        WrapZegoApiManager.getInstance().setRemoteView(mSurfaceView, WrapZegoApiManager.SurfaceIndex.First);
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WrapZegoApiManager.getInstance().setDisplayRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation.Rotate_90);
        } else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            WrapZegoApiManager.getInstance().setDisplayRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation.Rotate_0);
        }
        // A room that is not live when the view is created shows the closed state at once.
        // closeRoomLive casts the activity to MobileLiveActivity, so this fragment needs that
        // host.
        if (!LiveCommonData.isLive()) {
                closeRoomLive();
        }
        return root;
    }

    /**
     * The mode is recorded before any restart so that playVideo picks the audio-only stream id. If
     * the room is not live, only the mode changes, and the next playVideo from onResume or
     * openRoomLive uses it. The statistics event is sent either way.
     */
    private void switchToAudio() {
        mIsAudio = true;

        if (LiveCommonData.isLive()) {
          // The current stream is stopped first so the same room can be played again with the new
          // stream id.
          stopVideo();

            mPromptView.showAudioState(mIsAudio);
            playVideo();
            startAudioModeAnim();
        }
        switchLiveModeEvent();
    }

    /**
     * Mirror of switchToAudio: clears the audio flag, restarts the plain video stream when live,
     * and stops the note animation.
     */
    private void switchToVideo() {
        mIsAudio = false;
        if (LiveCommonData.isLive()) {
          stopVideo();

            mPromptView.showAudioState(mIsAudio);
            playVideo();
            stopAudioModeAnim();
        }
        switchLiveModeEvent();
    }

    /**
     * Sends the switch to Umeng and Sensors. Any exception while building or tracking the Sensors
     * event is caught and printed, so a failed report never stops the mode switch.
     */
    private void switchLiveModeEvent() {
        //友盟统计
        MobclickAgent.onEvent(getActivity(), "音视频切换统计", mIsAudio ? "切换到音频" : "切换到视频");
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", SensorsConfig.LiveRoomType.VIDEO_AUDIO_SWITCH.getLabel());
            SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_room", obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandMap) throws NoSuchMethodException {
        CommandMapBuilder.of(this, commandMap)
                .register(CommandID.REQUEST_ROOM_TYPE_SUCCESS, "onRequestRoomTypeSuccess")
                .register(CommandID.REQUEST_FAMILY_ROOM_INFO_FINISH,"onRequestFamilyRoomInfoFinish");
    }

    /**
     * Only onCreateView and onRequestRoomTypeSuccess change this value. setVideoViewMarginTop acts
     * only while it is 0.
     */
    private int mSurfaceState = 0; //0表示正常的, 1表示全屏的
    /**
     * Ignores results for other rooms. With the new room style, a MOBILE room switches the surface
     * to full screen and any other type restores the 4:3 layout. With the old style, the surface
     * only ever goes to full screen. The room type and live flag are stored last.
     */
    public void onRequestRoomTypeSuccess(Long roomId,RoomType roomType,Boolean isLive){
        //只处理本房间
        if (LiveCommonData.getRoomId() == roomId){
            if (LiveCommonData.isNewRoomStyle()) {
                if (roomType == RoomType.MOBILE && mSurfaceState == 0) {
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight());
                    params1.setMargins(0, 0, 0, 0);
                    mSurfaceView.setLayoutParams(params1);
                    mSurfaceState = 1;
                } else if (roomType != RoomType.MOBILE && mSurfaceState != 0) {
                    int height = (int) (DisplayUtils.getScreenWidth() * 0.75F);
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(DisplayUtils.getScreenWidth(), height);
                    params1.setMargins(0, DisplayUtils.dpToPx(82), 0, 0);
                    mSurfaceView.setLayoutParams(params1);
                    mSurfaceState = 0;
                }
            } else {
                if (roomType == RoomType.MOBILE && mSurfaceState == 0) {
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight());
                    params1.setMargins(0, 0, 0, 0);
                    mSurfaceView.setLayoutParams(params1);
                    mSurfaceState = 1;
                }

                // Compares against the type stored before this call, so it must run ahead of
                // setRoomType below. A change to MOBILE clears both audience lists and posts
                // SWITCH_STAR_IN_LIVE, which this fragment also observes and which resets
                // isFirstRequestStarInfo.
                if (roomType != LiveCommonData.getRoomType()){
                    if(roomType == RoomType.MOBILE) {
                        LiveCommonData.getAudienceList().clear();
                        LiveCommonData.getAudienceListCopy().clear();
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.SWITCH_STAR_IN_LIVE, RoomType.MOBILE);
                    }
                }
            }
            LiveCommonData.setRoomType(roomType);
            LiveCommonData.setLive(isLive);
            //新的房间，进行进入房间统计
            if(!isFirstRequestStarInfo && isLive) {
                // The enter report goes out once per room while it is live. SWITCH_STAR_IN_LIVE or
                // SWITCH_LINE_RELOAD_LIVE_PLAY clears the flag so the next room reports again.
                isFirstRequestStarInfo = true;
                reportUserEnterRoom(true);
            }
        }
    }

    /**
     * Passing true removes the 82 dp top margin, and false restores it. It reuses the current
     * params and does nothing in full-screen state, so the full-screen layout is never shifted by
     * the keyboard.
     */
    private void setVideoViewMarginTop(boolean isMargin) {
        if (mSurfaceState == 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
            params.setMargins(0, isMargin ? 0 : DisplayUtils.dpToPx(82), 0, 0);
            mSurfaceView.setLayoutParams(params);
        }
    }

    /**
     * On a successful result for a room that is not live, this stops playback and shows the closed
     * prompt. It then posts MESSAGE_PARSE_CLOSE_ROOM_LIVE, which this fragment also observes and
     * answers with closeRoomLive.
     */
    public void onRequestFamilyRoomInfoFinish(CommonResult result){
        if (result.getResultCode() == ResultCode.SUCCESS && !LiveCommonData.isLive()){
            stopVideo();
            mPromptView.showClosedPrompt();
            mPromptView.showClosedPromptWithStatus(true);
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.MESSAGE_PARSE_CLOSE_ROOM_LIVE);
        }
    }

    /**
     * Set to true only in onVideoSizeChanged, once frames arrive, and cleared by stopStream and
     * stopVideo. resumePlay checks it to avoid starting a second play, and onPlayStop checks it to
     * decide whether to reconnect.
     */
    private boolean mIsPlaying = false;
    private boolean isFirstRequestStarInfo = false;

    /**
     * 视频播放相关方法
     */
    public void stopStream(){
        // Full teardown: stops the stream and also logs out of the channel, which stopVideo does
        // not. The leave report is sent only when live, matching the enter report that
        // onRequestRoomTypeSuccess sends only when live.
        mIsPlaying = false;
        WrapZegoApiManager.getInstance().stopStream(String.valueOf(LiveCommonData.getRoomId()));
        WrapZegoApiManager.getInstance().logoutChannel();
        if (LiveCommonData.isLive()) {
            reportUserEnterRoom(false);
        }
    }

    // 直播不会暂停
    public void pause(){

    }

    public void continuePlay(boolean isContinuePlay) {

    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    private long mPlayStreamStartTime = 0;
    /**
     * The stream id is the room id as text, plus the only-audio suffix in audio mode. For example,
     * room 12345 in audio mode plays "12345?only-audio=1", while the channel argument stays
     * "12345".
     */
    private void playVideo() {
        // With no connection, or network type -1, this shows a toast, drops the socket and posts
        // NOTIFY_KICK_ME_OUT_OF_ROOM. It then returns without issuing the play request below.
        if (!EnvironmentUtils.Network.isConnected() || EnvironmentUtils.Network.getNetworkType() == -1) {
            PromptUtils.showToast(R.string.internet_error);
            CommandCenter.getInstance().execute(new Command(CommandID.DISCONNECT_SOCKET));
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.NOTIFY_KICK_ME_OUT_OF_ROOM);
            return;
        }

        mPromptView.showAudioState(false);
        // Start time for the startup-latency report in onPlaySuccess. If success arrives 1200 ms
        // later, trackVideoStart receives 1200.
        mPlayStreamStartTime = System.currentTimeMillis();
        WrapZegoApiManager.getInstance().playStream(String.valueOf(LiveCommonData.getRoomId()),
                mIsAudio ?  String.valueOf(LiveCommonData.getRoomId())+"?only-audio=1" : String.valueOf(LiveCommonData.getRoomId()) , ZegoAVKitCommon.ZegoRemoteViewIndex.First, new WrapZegoApiManager.OnPlayStream() {
            @Override
            public void onVideoSizeChanged() {
                // Playing state begins here, when the video size is first known, not in
                // onPlaySuccess. This is also where the prompt view is hidden through onVideoPlay.
                mIsPlaying = true;
                onVideoPlay();
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_VIDEO_STREAM_PLAY_START);
            }

            @Override
            public void onPlaySuccess(String liveChannel, String streamId) {
                if(liveChannel.equals(streamId)) {
                    LogUtils.debug(TAG,"onPlaySucc call  streamid = "+streamId+",liveChannel="+liveChannel);
                }
                // Each successful play reports the room entry to the server and to Sensors. The
                // timer is updated only while its elapsed count is below 30.
                reportEnterLiveRoomEventToServer();
                SensorsUtils.getInstance().trackStartWatching();
                if (TimerUtils.getInstance().getElapsedCount() < 30) {
                    TimerUtils.getInstance().updateTimer(UserUtils.getUserId());
                }
                SensorsUtils.getInstance().trackVideoStart(System.currentTimeMillis() - mPlayStreamStartTime);
            }

            @Override
            public void onPlayStop(int retcode, String liveChannel, String streamId) {
                LogUtils.debug(TAG,"onPlayFail call  streamid = "+streamId+",liveChannel="+liveChannel);
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_VIDEO_STREAM_PLAY_STOP);
                SensorsUtils.getInstance().trackVideoDisconnect(retcode);
                // Reconnects only if playback had really started. stopVideo and stopStream clear
                // mIsPlaying first, so a deliberate stop is never retried. Return codes 2, 7 and 8
                // schedule a new playVideo after 3000 ms. That call runs the network check again,
                // so a lost connection ends in the kick-out path instead of a retry loop.
                if(mIsPlaying) {
                    //出错误进行重连
                    if(retcode == 2 || retcode == 7 || retcode == 8) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playVideo();
                            }
                        }, 3000);
                    }
                }
            }
        });
        // The debug overlay is refreshed on every play attempt that passes the network check.
        displayDebugInfo();
    }

    /**
     * Lighter than stopStream: it stops the stream and the watch timer but stays in the channel.
     * Mode switches, room closing and ISSUE_STOP_VIDEO_STREAM use it.
     */
    public void stopVideo() {
        mIsPlaying = false;
        WrapZegoApiManager.getInstance().stopStream(String.valueOf(LiveCommonData.getRoomId()));
        TimerUtils.getInstance().stopTimer();
    }

    @Override
    public void onDataChanged(IssueKey key, Object data) {
        // Recording start and end events are matched first so they never reach the branches below.
        if (IssueKey.START_RECORD.equals(key) || IssueKey.END_RECORD.equals(key)) {
            // 录制事件不处理
        } else if (IssueKey.MESSAGE_PARSE_OPEN_ROOM_LIVE.equals(key)) {
            openRoomLive();
        } else if (IssueKey.MESSAGE_PARSE_CLOSE_ROOM_LIVE.equals(key)) {
            closeRoomLive();
        } else if (IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(key)) {
            // After star info arrives, love-group and spark data are refreshed. A star room
            // flagged live but with an empty live id is then treated as closed: the live flag is
            // cleared, playback stops and the followed-star status is set to offline.
            handleUserLoveGroupInfo();
            getUserSparkLevel();

            if (LiveCommonData.isLive() && LiveCommonData.isStarRoom() && StringUtils.isEmpty(LiveCommonData.getRoomStarResult().getData().getRoom().getLiveId())) {
                    LiveCommonData.setLive(false);
                    stopVideo();
                    mPromptView.showClosedPrompt();

                FollowedStarUtils.updateLiveStatusByRoomId(LiveCommonData.getStarId(), false);
            }

            // Runs whether the room was found closed just above or was already closed, so the
            // closed-state view always follows star info for a room that is not live.
            if (!LiveCommonData.isLive()) {
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW, true);
                mPromptView.showClosedPromptWithStatus(true);
            }
        } else if (IssueKey.SWITCH_STAR_IN_LIVE.equals(key)) {
            isFirstRequestStarInfo = false;
        } else if (IssueKey.SWITCH_LINE_RELOAD_LIVE_PLAY.equals(key)) {
            isFirstRequestStarInfo = false;
        } else if (IssueKey.ISSUE_STOP_VIDEO_STREAM.equals(key)) {
            stopVideoStream();
        } else if (IssueKey.ISSUE_CLOSE_LIVE_ROOM.equals(key)) {
          // Closing the room uses the full teardown, including the channel logout and the leave
          // report.
          stopStream();
        } else if (IssueKey.SWITCH_TO_AUDIO_LIVE_MODE.equals(key)) {
            switchToAudio();
        } else if (IssueKey.SWITCH_TO_VIDEO_LIVE_MODE.equals(key)) {
            switchToVideo();
        } else if (IssueKey.INPUT_METHOD_OPENED.equals(key)) {
            setVideoViewMarginTop(true);
        } else if (IssueKey.INPUT_METHOD_CLOSED.equals(key)) {
            // When the keyboard closes while the expression panel is still visible, the margin
            // stays removed, because that panel still takes the space.
            if (MobileLiveBottomArea.isExpressionVisible()) {
                setVideoViewMarginTop(true);
            } else {
                setVideoViewMarginTop(false);
            }
        } else if (IssueKey.CUSTOM_INPUT_METHOD_CLOSED.equals(key)) {
            setVideoViewMarginTop(false);
        } else if (IssueKey.ISSUE_MOBILE_UPDATE_SPARK_TO_SERVER.equals(key)) {
            // data must be a Message.ReceiveModel or null. A null model or empty content sends
            // nothing. On success, the returned spark rank is stored through setRoomGiftCount,
            // keyed by room and user id, and failures are ignored.
            Message.ReceiveModel model = (Message.ReceiveModel) data;
            if (model != null && !TextUtils.isEmpty(model.getContent())) {
                LiveAPI.sendSpeakLog(UserUtils.getAccessToken(), UserUtils.getUserId(), LiveCommonData.getRoomId(), model.getContent(), model.isPrivateMessage()).enqueue(new RequestCallback() {
                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        UserSparkResult userSparkResult = (UserSparkResult) result;
                        if (userSparkResult != null) {
                            LiveCommonData.setRoomGiftCount(LiveCommonData.getRoomId(), (int) UserUtils.getUserId(), userSparkResult.getSparkRank());
                        }
                    }

                    @Override
                    public void onRequestFailure(BaseResult result) {
                    }
                });
            }
        }
    }

    /**
     * Fetches the current user's spark rank and stores it the same way as the speak-log response.
     * Failures are ignored, so the stored value stays as it was.
     */
    private void getUserSparkLevel() {
        LiveAPI.getUserSpark(UserUtils.getUserId()).enqueue(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                UserSparkResult userSparkResult = (UserSparkResult) result;
                if (userSparkResult != null) {
                    LiveCommonData.setRoomGiftCount(LiveCommonData.getRoomId(), (int) UserUtils.getUserId(), userSparkResult.getSparkRank());
                }
            }

            @Override
            public void onRequestFailure(BaseResult result) {

            }
        });
    }

    /**
     * Stores the love-group result and triggers the entry toast only when the response code equals
     * SUCCESS. The hasGroupName check below works on the group data already held in
     * LiveCommonData.
     */
    private void handleUserLoveGroupInfo() {
        LoveGroupApi.getUserLoveGroupInfo(LiveCommonData.getRoomId(), new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                UserLoveGroupResult groupResult = (UserLoveGroupResult) result;
                if(groupResult.getCode() == ResultCode.SUCCESS.getCode()) {
                    LiveCommonData.setUserLoveGroupResult(groupResult);
                    GroupToastUtil.getInstance().triggerEntryToast(LiveCommonData.getStarId());
                }
            }

            @Override
            public void onRequestFailure(BaseResult result) {

            }
        });

        if(LiveCommonData.hasGroupName()) {
            LiveCommonData.updateLoveGroupState();
        }
    }

    /**
     * A 1,800,000 ms (30 minute) countdown with one-second no-op ticks. onFinish shows the
     * thirty-minute toast unless the activity is gone or finishing.
     */
    private CountDownTimer mThirtyTimer;
    private void startThirtyTimer() {
        // Cancelling and nulling first means every start builds a fresh timer, so a restart always
        // counts the full 30 minutes again.
        stopThiryTimerIfNeed();
        if(mThirtyTimer == null) {
            mThirtyTimer = new CountDownTimer(1800000, 1000) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    if(getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    GroupToastUtil.getInstance().triggerThirtyMinuteToast(LiveCommonData.getStarId());
                }
            };
        }
        mThirtyTimer.start();
    }

    private void stopThiryTimerIfNeed() {
        if(mThirtyTimer != null) {
            mThirtyTimer.cancel();
            mThirtyTimer = null;
        }
    }

    /**
     * Only messages whose data code is 1 produce a toast. The task column string picks the text,
     * and any column not listed shows nothing.
     */
    private void showGroupTostByState(Message.LoveGroupTaskMessage message) {
        if(message == null || message.getData().getCode() != 1) {
            return;
        }

        switch (message.getData().getTaskCol()) {
            case "task1_watch_status":
                PromptUtils.showToast(R.string.group_task_tip_30m);
                break;
            case "task1_into_room":
                PromptUtils.showToast(R.string.group_task_tip_day_in);
                break;
            case "task2_nofree_status":
                PromptUtils.showToast(R.string.group_task_tip_first_gift);
                break;
            case "task4_talk_status":
                PromptUtils.showToast(R.string.group_task_tip_first_chat);
                break;
        }

    }

    /**
     * true reports entering and false reports leaving, sent through MessageSendUtils.
     */
    private void reportUserEnterRoom(boolean isEnter) {
        MessageSendUtils.sendWatchState(isEnter);
    }

    /**
     * Hides the prompts and the closed-state view only when this fragment's activity is the one
     * ActivityManager reports as resumed, so an instance in the background does not post the hide.
     */
    public void onVideoPlay() {
        if (WrapZegoApiManager.getInstance() != null && isCurrentActivity()) {
            mPromptView.hideAll();
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts playback if the room is live but not playing, for example after stopVideo ran
        // or after an earlier play failed the network check.
        resumePlay();
        // The tip shows once per install: the flag is saved the first time the device is connected
        // with a network type other than 2.
        if (!Preferences.getBooleanPref("wifi_tip_done", false) && EnvironmentUtils.Network.isConnected() && EnvironmentUtils.Network.getNetworkType() != 2) {
            Preferences.edit().putBoolean("wifi_tip_done", true).apply();
            PromptUtils.showToast(R.string.wifi_prompt);
        }

        if (mPromptView != null && mIsPlaying) {
           mPromptView.hideAll();
        }
        // Posted on every resume, whether or not playback started.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.VIDEO_STREAM_REQUEST_FINISH);
        
    }

    private void resumePlay() {
        if (LiveCommonData.isLive() && !isPlaying()) {
            playVideo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void suspend() {

    }

    /**
     * The live flag is cleared first so that resumePlay will not restart the stream. This needs a
     * non-null activity of type MobileLiveActivity, whose flag makes the closed-state view appear
     * on its next initialisation.
     */
    private void closeRoomLive() {
        LiveCommonData.setLive(false);
        stopVideo();
        PromptUtils.showToast(getActivity().getString(R.string.live_is_closed));
        mPromptView.showClosedPrompt();
        ((MobileLiveActivity)getActivity()).setInitShowVideoStateFragmentFlag(true);
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_SHOW_STAR_CLOSED_STATE_VIEW, true);
        FollowedStarUtils.updateLiveStatusByRoomId(LiveCommonData.getStarId(), false);
        // The star info loaded on entry holds the last show's end time: ask again for this one's.
        CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO, LiveCommonData.getStarId()));
    }


    private void stopVideoStream() {
        stopVideo();
    }

    /**
     * The live flag is set before playVideo. If the network check fails there, the room stays
     * marked live and the next onResume tries again through resumePlay.
     */
    private void openRoomLive() {
        LiveCommonData.setLive(true);
        playVideo();
        mPromptView.showAudioState(mIsAudio);
        FollowedStarUtils.updateLiveStatusByRoomId(LiveCommonData.getStarId(), true);
    }
    private TextView mDebugInfoTv;

    /**
     * Compares by reference with the activity that ActivityManager reports as resumed. It is false
     * while this fragment is detached and the other activity is non-null.
     */
    private boolean isCurrentActivity() {
        return ActivityManager.getInstance().getResumedActivity() == this.getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate on the same activity.
        this.getActivity().unregisterReceiver(mReceiver);
    }


    private  void zegoLogout() {

            WrapZegoApiManager.getInstance().logoutChannel();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopAudioModeAnim();
        DataChangeNotification.getInstance().unregisterObserver(this);
        CommandCenter.getInstance().unregister(this);
    }


    /**
     * Holds the orientation seen when the configuration changed while another activity was
     * resumed. It stays -1 until then.
     */
    private int mOrientation = -1;
    // 横竖屏切换回调
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(isCurrentActivity()) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight());
            mSurfaceView.setLayoutParams(params);
            adjustVideoDisplaySize();
        } else {
            mOrientation = getResources().getConfiguration().orientation;
        }
    }


    /**
     * Runs only when SDKVersionUtils.isVersionSupported() is true. Landscape sets rotation 90 and
     * portrait sets 0, and each posts ISSUE_VIDEO_STREAM_PLAY_START.
     */
    private void adjustVideoDisplaySize() {
        if (SDKVersionUtils.isVersionSupported()) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                WindowManager wm = getActivity().getWindowManager();
                int width = wm.getDefaultDisplay().getWidth();
                int height = wm.getDefaultDisplay().getHeight();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                WrapZegoApiManager.getInstance().setDisplayRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation.Rotate_90);
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_VIDEO_STREAM_PLAY_START);
                LogUtils.debugFormat(TAG, "orientation = ORIENTATION_LANDSCAPE, width=%d, height=%d", width, height);
            } else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                WindowManager wm = getActivity().getWindowManager();
                int width = wm.getDefaultDisplay().getWidth();
                int height = wm.getDefaultDisplay().getHeight();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

                // 0.5625 equals 9/16. A 1080 × 2340 display gives 0.4615, so the log shows the
                // 16:9 height 1080 * 16 / 9 = 1920 instead of 2340.
                float proportion = (float) width / (float) height;
                if (proportion != 0.5625F) {
                    int correct_height = width * 16 / 9;
                    LogUtils.debugFormat(TAG, "orientation = ORIENTATION_PORTRAIT_1, width=%d, height=%d", width, correct_height);
                } else {
                    LogUtils.debugFormat(TAG, "orientation = ORIENTATION_PORTRAIT, width=%d, height=%d", width, height);
                }
                WrapZegoApiManager.getInstance().setDisplayRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation.Rotate_0);
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_VIDEO_STREAM_PLAY_START);
            }
        }
    }



    /**
     * Only active when the super_user_mode preference is set. Otherwise the overlay is hidden.
     */
    private void displayDebugInfo() {
        if(PreferenceUtils.getInstance().getBoolean("super_user_mode")) {
            mDebugInfoTv.setVisibility(View.VISIBLE);
            LiveAPI.getDebugRoom(LiveCommonData.getRoomId()).enqueue(new RequestCallback() {
                @Override
                public void onRequestSuccess(BaseResult result) {
                    DebugRoomResult debugRoomResult = (DebugRoomResult) result;
                    String value = null;
                    // The extra field is Base64-decoded and parsed as MobileExtraData JSON. If
                    // parsing fails, the decoded text is shown raw. A missing result or empty
                    // extra leaves value null, which clears the text.
                    if(debugRoomResult != null && debugRoomResult.getData() != null) {
                        String dataStr = debugRoomResult.getData().getExtra();
                        if (!StringUtils.isEmpty(dataStr)){
                            dataStr = Base64Coder.decodeString(dataStr);
                            MobileExtraData extraData = JSONUtils.fromJson(dataStr, MobileExtraData.class);
                            if(extraData == null){
                                value = "数据解析异常:" + dataStr;
                            }else {
                                value = String.format("平台:%s\n机型:%s\n系统版本:%s\n应用版本:%s\n渠道号:%s\n本手机渠道号:%s", extraData.getPlatform(), extraData.getModel(), extraData.getOs(), extraData.getAppVersion(), extraData.getChannel(), EnvironmentUtils.Config.getChannelId());
                            }
                        }
                    }

                    mDebugInfoTv.setText(value);
                }

                @Override
                public void onRequestFailure(BaseResult result) {
                    mDebugInfoTv.setText("网络请求出错");
                }
            });
        } else {
            mDebugInfoTv.setVisibility(View.GONE);
        }
    }

    /**
     * 上报进入直播间事件
     */
    private void reportEnterLiveRoomEventToServer() {
        // The cid falls back to 0 when the preference was never stored.
        long cid = Preferences.getLongPref("first_user_no_login_cid", 0);
        PublicAPI.reportEnterRoom(LiveCommonData.getRoomId(), UserUtils.getUserId(), cid).enqueue(new RequestCallback<BaseResult>() {
            @Override
            public void onRequestSuccess(BaseResult result) {
            }

            @Override
            public void onRequestFailure(BaseResult result) {
            }
        });
    }

    //监听网络变化事件
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only CONNECTIVITY_ACTION matters here. A disconnection issue is raised for any later
            // broadcast that finds no connection.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                if (mNetWorkChanged && !EnvironmentUtils.Network.isConnected()) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NETWORK_DISCONNECTION);
                }
                mNetWorkChanged = true;
            }
        }
    };


    /**
     * ObjectAnimator calls this through the "fabLoc" property name, so the setter names fabLoc,
     * fabLoc2 and fabLoc3 must match the strings in startAudioModeAnim. Each ViewPoint becomes the
     * icon's translation in pixels.
     */
    public void setFabLoc(ViewPoint newLoc) {
        if (audioIcon1 != null) {
            audioIcon1.setTranslationX(newLoc.pointX);
            audioIcon1.setTranslationY(newLoc.pointY);
        }
    }

    public void setFabLoc2(ViewPoint newLoc) {
        if (audioIcon2 != null) {
            audioIcon2.setTranslationX(newLoc.pointX);
            audioIcon2.setTranslationY(newLoc.pointY);
        }
    }

    public void setFabLoc3(ViewPoint newLoc) {
        if (audioIcon3 != null) {
            audioIcon3.setTranslationX(newLoc.pointX);
            audioIcon3.setTranslationY(newLoc.pointY);
        }
    }

    /**
     * These hold the running sets so stopAudioModeAnim can cancel them. Each one is null when no
     * animation is running.
     */
    private AnimatorSet animSet;
    private AnimatorSet animSet2;
    private AnimatorSet animSet3;

    /**
     * The layout check covers calls made before onCreateView has bound the views, such as from
     * onDestroyView. Each set is cancelled and nulled, then the icons and their container are
     * hidden.
     */
    private void stopAudioModeAnim() {
        if (mAudioModeLayout != null) {
            if (animSet != null) {
                animSet.cancel();
                animSet = null;
            }

            if (animSet2 != null) {
                animSet2.cancel();
                animSet2 = null;
            }
            if (animSet3 != null) {
                animSet3.cancel();
                animSet3 = null;
            }

            audioIcon1.setVisibility(View.GONE);
            audioIcon2.setVisibility(View.GONE);
            audioIcon3.setVisibility(View.GONE);
            mAudioModeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each icon runs five animators together: its path, scaleX, scaleY, rotation and alpha. Each
     * set lasts 3000 ms and repeats forever from the start.
     */
    private void startAudioModeAnim() {

        if (mAudioModeLayout != null) {
            mAudioModeLayout.setVisibility(View.VISIBLE);
            audioIcon1.setVisibility(View.VISIBLE);
            // 曲线运动
            ViewPath viewPath = new ViewPath();
            viewPath.addEmptyPoint();
            // The path starts with an empty point, then a cubic curve whose last pair (240, -178)
            // is the end translation. Negative Y moves up the screen, so the note drifts up and to
            // the right.
            viewPath.addCubicPoint(78f, -68f, 120f, -122f, 240f, -178);
            // 创建控制动画的类，动画类型为自定义的ViewPathEvaluator.
            ObjectAnimator objectAnimator = ObjectAnimator.ofObject(this, "fabLoc", new ViewPathEvaluator(), viewPath.getPoints().toArray());
            objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
            objectAnimator.setRepeatMode(ValueAnimator.RESTART);
            //变形
            ObjectAnimator scaleXAni = getAnimator(audioIcon1, "scaleX", 1.3f, 2f, 1.5f, 1.3f, 1.0f);
            ObjectAnimator scaleYAni = getAnimator(audioIcon1, "scaleY", 1.3f, 2f, 1.5f, 1.3f, 1.0f);
            //旋转
            ObjectAnimator rotationXAni = getAnimator(audioIcon1, "rotation", 30f, 45, -45f, -30f, 0f);
            //渐隐
            ObjectAnimator alphaAni = getAnimator(audioIcon1, "alpha", 1f, 1f, 1f, 1.0f, 0.8f);

            animSet = new AnimatorSet();
            animSet.playTogether(objectAnimator, scaleXAni, scaleYAni, rotationXAni, alphaAni);
            // The set's duration replaces the duration of every child animator.
            animSet.setDuration(3000);
            animSet.start();


            audioIcon3.setVisibility(View.VISIBLE);
            ViewPath viewPath3 = new ViewPath();
            viewPath3.addEmptyPoint();
            viewPath3.addCubicPoint(128f, -62, 170f, -165, 312, -170);

            // 创建控制动画的类，动画类型为自定义的ViewPathEvaluator.
            ObjectAnimator objectAnimator3 = ObjectAnimator.ofObject(this, "fabLoc3", new ViewPathEvaluator(), viewPath3.getPoints().toArray());
            objectAnimator3.setInterpolator(new AccelerateDecelerateInterpolator());
            objectAnimator3.setRepeatCount(ValueAnimator.INFINITE);
            objectAnimator3.setRepeatMode(ValueAnimator.RESTART);
            //变形
            ObjectAnimator scaleXAni3 = getAnimator(audioIcon3, "scaleX", 1.0f, 1.5f, 1.7f, 1.2f, 1f);
            ObjectAnimator scaleYAni3 = getAnimator(audioIcon3, "scaleY", 1.0f, 1.5f, 1.7f, 1.2f, 1f);
            //旋转
            ObjectAnimator rotationXAni3 = getAnimator(audioIcon3, "rotation", 30f, 45f, 45f, 0f, 45f);
            //渐隐
            ObjectAnimator alphaAni3 = getAnimator(audioIcon3, "alpha", 1.0f, 1f, 0.9f, 0.4f, 0f);

            animSet3 = new AnimatorSet();
            animSet3.playTogether(objectAnimator3, scaleXAni3, scaleYAni3, rotationXAni3, alphaAni3);
            animSet3.setDuration(3000);
            animSet3.start();


            audioIcon2.setVisibility(View.VISIBLE);
            ViewPath viewPath2 = new ViewPath();
            viewPath2.addEmptyPoint();
            viewPath2.addCubicPoint(86f, -38, 100f, -85, 305, -120);

            // 创建控制动画的类，动画类型为自定义的ViewPathEvaluator.
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofObject(this, "fabLoc2", new ViewPathEvaluator(), viewPath2.getPoints().toArray());
            objectAnimator2.setInterpolator(new AccelerateDecelerateInterpolator());
            objectAnimator2.setRepeatCount(ValueAnimator.INFINITE);
            objectAnimator2.setRepeatMode(ValueAnimator.RESTART);
            //变形
            ObjectAnimator scaleXAni2 = getAnimator(audioIcon2, "scaleX", 1.0f, 1.5f, 1.9f, 1.6f, 1f);
            ObjectAnimator scaleYAni2 = getAnimator(audioIcon2, "scaleY", 1.0f, 1.5f, 1.9f, 1.6f, 1f);
            //旋转
            ObjectAnimator rotationXAni2 = getAnimator(audioIcon2, "rotation", 55f, 35f, 0f, -10f, 45f);
            //渐隐
            ObjectAnimator alphaAni2 = getAnimator(audioIcon2, "alpha", 1.0f, 1f, 1f, 0.8f, 0.5f);
            animSet2 = new AnimatorSet();
            animSet2.playTogether(objectAnimator2, scaleXAni2, scaleYAni2, rotationXAni2, alphaAni2);
            animSet2.setDuration(3000);
            animSet2.start();
        }
    }

    /**
     * Builds a float property animator that restarts forever. Its duration comes from the
     * AnimatorSet it is added to.
     */
    private ObjectAnimator getAnimator(Object target, String propertyName, float... values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, propertyName, values);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        return animator;
    }

}
