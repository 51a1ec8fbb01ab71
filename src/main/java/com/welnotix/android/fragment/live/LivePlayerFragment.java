/*
 * Plays a room's live stream through WrapZegoApiManager onto a SurfaceView and keeps playback in
 * step with room events. Three inputs drive it: DataChangeNotification keys handled in
 * onDataChanged, CommandCenter commands mapped in onLoadCommandMap, and connectivity broadcasts
 * seen by mReceiver. Each of these ends in playVideo, stopVideo or restart. mIsPlaying is set true
 * only by the stream's size-change callback, and it gates resumePlay, openRoomLive and reconnect
 * retries. mIsAudio chooses an audio-only request and the display ratio that is published to other
 * observers.
 */
package com.welnotix.android.fragment.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.config.RoomType;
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
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.MessageSendUtils;
import com.welnotix.android.utils.WrapZegoApiManager;
import com.welnotix.android.widget.live.top.VideoStatePromptView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;
import com.zego.zegoavkit2.ZegoAVKitCommon;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivePlayerFragment extends BaseFragment implements OnDataChangeObserver {
    private static final String TAG = "LivePlayerFragment";

    /**
     * Width-to-height ratio published in video mode, 4.0 / 3.0 ≈ 1.333.
     */
    private static final float VIDEO_DISPLAY_RATIO = 4.0f / 3.0f;
    /**
     * Ratio published in audio mode.
     */
    public static final float AUDIO_DISPLAY_RATIO = 2.0f;
    private SurfaceView mVideoSurface;
    private VideoStatePromptView mPromptView;
    private ImageView mSwitchView;
    private ImageView mDanmuSwitchView;
    /**
     * Stays false until the first connectivity broadcast arrives, so that first broadcast only
     * sets the flag; each later one restarts playback or reports the disconnection.
     */
    private boolean mNetWorkChanged = false;
    /**
     * Gates onVideoAspectRatioChanged. It is set on the first toggle or reset and never cleared
     * here, so from then on every call publishes a ratio.
     */
    private boolean mIsAdjustLayout = false;
    private long mStartBufferVideoTimeStamp;
    private boolean mIsAudio;
    /**
     * True only after onVideoSizeChanged fires for the current stream. stopVideo and a star or
     * line switch clear it.
     */
    private boolean mIsPlaying = false;//播放是否成功
    /**
     * True from onPause until the end of onResume. resumePlay reads it before onResume clears it.
     */
    private boolean isOnPause = false;
    /**
     * Makes the watch report in onRequestRoomTypeSuccess go out once per room. A star or line
     * switch clears it so the next room can report again.
     */
    private boolean isFirstRequestStarInfo = false;
    public static String roomId = "";

    private TextView mRoomNumber;
    /**
     * Both switch views are used without null checks in onClickSwitch, resetSwitchState,
     * closeRoomLive and onVideoPlay, so they must be set before those paths can run.
     */
    public void setSwitchView(ImageView switchView) {
        this.mSwitchView = switchView;
    }

    public void setDanmuSwitchView(ImageView switchView) {
        this.mDanmuSwitchView = switchView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the host activity and paired with unregisterReceiver in onDestroy, so the
        // fragment must be attached at both points.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Eleven keys are added here, each handled in onDataChanged, and onDestroyView removes
        // this observer. Because the view can be recreated, pairing with the view lifecycle keeps
        // registrations from piling up.
        DataChangeNotification.getInstance().addObserver(IssueKey.START_RECORD, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.END_RECORD, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_OPEN_ROOM_LIVE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.MESSAGE_PARSE_CLOSE_ROOM_LIVE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.SWITCH_STAR_IN_LIVE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.SWITCH_LINE_RELOAD_LIVE_PLAY, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_STOP_VIDEO_STREAM, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_VIDEO_STREAM_PLAY_START, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_VIDEO_STREAM_PLAY_STOP, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.ISSUE_CLOSE_LIVE_ROOM, this);
        RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.fragment_ijk_video, null);
        mVideoSurface = (SurfaceView) rl.findViewById(R.id.video_view);
        mPromptView = (VideoStatePromptView) rl.findViewById(R.id.ijk_video_cover);
        mRoomNumber = (TextView)rl.findViewById(R.id.id_room_number);

        // Binds the surface to the first remote slot, the same slot playVideo passes as
        // ZegoRemoteViewIndex.First.
        WrapZegoApiManager.getInstance().setRemoteView(mVideoSurface, WrapZegoApiManager.SurfaceIndex.First);
        WrapZegoApiManager.getInstance().setDisplayRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation.Rotate_0);

        return rl;
    }

    /**
     * Each click flips between audio and video mode and replays. The clicked view is made
     * unclickable, and onVideoPlay makes mSwitchView clickable again once the new stream shows its
     * first frame.
     */
    public View.OnClickListener onClickSwitch() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setClickable(false);
                mIsAudio = !mIsAudio;
                mIsAdjustLayout = true;
                mSwitchView.setImageResource(mIsAudio ? R.drawable.icon_audio_state : R.drawable.icon_video_state);
                // The published value comes from mIsAudio: 2.0 after switching to audio, about
                // 1.333 after switching back to video.
                onVideoAspectRatioChanged(AUDIO_DISPLAY_RATIO);
                // Replays in the new mode. When the room is not live, nothing is played.
                restart();

                // 友盟统计
                MobclickAgent.onEvent(getActivity(), "音视频切换统计", mIsAudio ? "切换到音频" : "切换到视频");
                // 神策统计
                try {
                    // Analytics errors are caught so a tracking failure cannot interrupt the
                    // switch.
                    JSONObject properties = new JSONObject();
                    properties.put("type", SensorsConfig.LiveRoomType.VIDEO_AUDIO_SWITCH.getLabel());
                    SensorsDataAPI.sharedInstance(BaseApplication.getInstance()).track("live_room", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Returns to video mode, icon and ratio without touching the stream. It does nothing when
     * already in video mode.
     */
    public void resetSwitchState() {
        if (mIsAudio) {
            mIsAudio = false;
            mIsAdjustLayout = true;
            mSwitchView.setImageResource(R.drawable.icon_video_state);
            onVideoAspectRatioChanged(AUDIO_DISPLAY_RATIO);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the observer registrations from onCreateView and drops this fragment's
        // CommandCenter registration.
        DataChangeNotification.getInstance().removeObserver(this);
        CommandCenter.getInstance().unregister(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs before isOnPause is cleared, so resumePlay can tell a return from pause apart from
        // a first resume.
        resumePlay();
        //第一次进入直播间时显示一次网络提醒
        if (!Preferences.getBooleanPref("wifi_tip_done", false) && EnvironmentUtils.Network.isNetworkAvailable()
                && EnvironmentUtils.Network.getNetworkType() != 2) {
            Preferences.edit().putBoolean("wifi_tip_done", true).apply();
            PromptUtils.showToast(R.string.wifi_prompt);
        }
        isOnPause = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isOnPause = true;
    }

    /**
     * Restarts only when a manager instance exists. restart itself does nothing if the room is not
     * live.
     */
    public void continuePlay(boolean needRefreshSocketStatus) {
        if (WrapZegoApiManager.getInstance() != null) {
            restart();
        }
    }

    /**
     * 结束直播
     */
    public void stopStream() {
        // Stops playback and leaves the channel. If the room was live, it also sends a watch state
        // of false.
        stopVideo();
        WrapZegoApiManager.getInstance().logoutChannel();
        if (LiveCommonData.isLive()) {
            reportUserEnterRoom(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mReceiver);
    }

    private void zegoLogout() {
        WrapZegoApiManager.getInstance().logoutChannel();
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandMap) throws NoSuchMethodException {
        // Methods are looked up by name through reflection, so renaming either handler makes this
        // throw NoSuchMethodException.
        CommandMapBuilder.of(this, commandMap)
                .register(CommandID.REQUEST_ROOM_TYPE_SUCCESS, "onRequestRoomTypeSuccess")
                .register(CommandID.REQUEST_FAMILY_ROOM_INFO_FINISH, "onRequestFamilyRoomInfoFinish");
    }

    public void onRequestRoomTypeSuccess(final Long roomId,
                  final RoomType roomType,
                  final Boolean isAdmin) {
        // Reports a watch of true only for the current room, only when isAdmin is true, and only
        // once until a star or line switch clears the flag.
        if (LiveCommonData.getRoomId() == roomId && !isFirstRequestStarInfo && isAdmin) {
            isFirstRequestStarInfo = true;
            // 上报本次watch行为给服务器
            reportUserEnterRoom(true);
        }
    }

    public void onRequestFamilyRoomInfoFinish(
            CommonResult commonResult) {
        // A successful room-info result for a room that is not live stops playback and shows the
        // closed and room-state prompts. Followed-star status is updated only for a star id above
        // 0.
        if (commonResult.getResultCode() == ResultCode.SUCCESS && !LiveCommonData.isLive()) {
            stopVideo();
            mPromptView.showLiveClosed();
            mPromptView.showRoomState(true);
            if (LiveCommonData.getStarId() > 0) {
                FollowedStarUtils.updateLiveStatusByRoomId(LiveCommonData.getStarId(), false);
            }
        }
    }

    /**
     * Starts playback when the room is live and not already playing. Otherwise, when returning
     * from pause, it still posts VIDEO_STREAM_REQUEST_FINISH so listeners waiting on the request
     * are released.
     */
    private void resumePlay() {
        if (LiveCommonData.isLive() && !isPlaying()) {
            mPromptView.setAudioPlaying(mIsAudio);
            playVideo();
        } else if(isOnPause){
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.VIDEO_STREAM_REQUEST_FINISH);
        }
    }

    public boolean isPlaying() {
        return mIsPlaying;
    }

    /**
     * Stop-then-play reloads the stream with the current mode. It does nothing when the room is
     * not live.
     */
    public void restart() {
        if (LiveCommonData.isLive()) {
            stopVideo();
            mPromptView.setAudioPlaying(mIsAudio);
            playVideo();
        }
    }

    private void playVideo() {
        // Without a network this shows the error, disconnects the socket and asks for the room to
        // be left. It then returns without requesting the stream.
        if (!EnvironmentUtils.Network.isNetworkAvailable() || EnvironmentUtils.Network.getNetworkType() == -1) {
            PromptUtils.showToast(R.string.internet_error);
            CommandCenter.getInstance().execute(new Command(CommandID.DISCONNECT_SOCKET));
            DataChangeNotification.getInstance().notifyDataChanged(
                    IssueKey.NOTIFY_KICK_ME_OUT_OF_ROOM);
            return;
        }

        // For room 1234 in audio mode the channel becomes "1234?only-audio=1", while the first
        // argument stays "1234".
        String liveChannel = String.valueOf(LiveCommonData.getRoomId());

        if (mIsAudio) {
            liveChannel += "?only-audio=1";
        }

        WrapZegoApiManager.getInstance().playStream(String.valueOf(LiveCommonData.getRoomId()), liveChannel, ZegoAVKitCommon.ZegoRemoteViewIndex.First, new WrapZegoApiManager.OnPlayStream() {
            @Override
            public final void onPlaySuccess(String channel, String streamId) {
                if (channel.equals(streamId)) {
                    LogUtils.debug(TAG, "onPlaySucc call  streamid = " + streamId + ",liveChannel=" + channel);
                }
            }

            @Override
            public final void onPlayStop(int error, String channel, String streamId) {
                LogUtils.debug(TAG, "onPlaySucc call  streamid = " + streamId + ",liveChannel=" + channel);
                // Posted on every stop, which hides the room number through onDataChanged.
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_VIDEO_STREAM_PLAY_STOP);
                // Replays after 3000 ms only if playback had reached its first frame and the error
                // is 1, 2, 7 or 8. The Handler uses the calling thread's looper, and the retry
                // calls playVideo directly without rechecking mIsPlaying.
                if (mIsPlaying && ((error == 1) || (error == 2) || (error == 7) || (error == 8))) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playVideo();
                        }
                    }, 3000);
                }
            }

            @Override
            public final void onVideoSizeChanged() {
                // The first size change is taken as the point where playback starts. It marks the
                // stream playing, updates the UI, and posts ISSUE_VIDEO_STREAM_PLAY_START, which
                // shows the room number and sends the enter-room reports.
                mIsPlaying = true;
                onVideoPlay();
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_VIDEO_STREAM_PLAY_START);
            }
        });

    }

    private void stopVideo() {
        // Clearing mIsPlaying here means an onPlayStop that follows a deliberate stop does not
        // schedule a retry.
        WrapZegoApiManager.getInstance().stopStream(String.valueOf(LiveCommonData.getRoomId()));
        mIsPlaying = false;
    }

    private void stopVideo(String roomId) {
        WrapZegoApiManager.getInstance().stopStream(roomId);
        mIsPlaying = false;
    }

    /**
     * Unlike stopVideo, this only stops the stream for the current room id and leaves mIsPlaying
     * as it was.
     */
    public void pause() {
        if (WrapZegoApiManager.getInstance() != null) {
            WrapZegoApiManager.getInstance().stopStream(String.valueOf(LiveCommonData.getRoomId()));
        }
    }

    private boolean isCurrentActivity() {
        ActivityManager manager = ActivityManager.getInstance();
        // True only when the host activity is the one ActivityManager reports as resumed.
        return manager.getResumedActivity() == getActivity();
    }


    @Override
    public void onDataChanged(IssueKey key, Object value) {
        // Recording events are received but ignored. Each other key maps to one action.
        if (IssueKey.START_RECORD.equals(key) || IssueKey.END_RECORD.equals(key)) {
            // 录制事件不做处理
        } else if (IssueKey.MESSAGE_PARSE_OPEN_ROOM_LIVE.equals(key)) {
            openRoomLive();
        } else if (IssueKey.MESSAGE_PARSE_CLOSE_ROOM_LIVE.equals(key)) {
            closeRoomLive();
        } else if (IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(key)) {
            // A live star room whose star result has an empty live id is treated as closed, and
            // the local live flag is cleared before stopping.
            if (LiveCommonData.isLive() && LiveCommonData.isStarRoom()
                    && StringUtils.isEmpty(LiveCommonData.getRoomStarResult().getData().getRoom().getLiveId())) {
                LiveCommonData.setLive(false);
                stopVideo();
                mPromptView.showLiveClosed();
                FollowedStarUtils.updateLiveStatusByRoomId(LiveCommonData.getStarId(), false);
            }
            // Runs after the check above, so it also covers a room that was just marked closed
            // there.
            if (!LiveCommonData.isLive()) {
                mPromptView.showRoomState(true);
            }
        } else if (IssueKey.SWITCH_STAR_IN_LIVE.equals(key) ||
                IssueKey.SWITCH_LINE_RELOAD_LIVE_PLAY.equals(key)) {
            // Clearing mIsPlaying first forces resumePlay to request the new stream even if the
            // old one was playing. The star-info flag is reset so the new room can report its
            // watch.
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.VIDEO_STREAM_REQUEST_FINISH);
            mIsPlaying = false;
            resumePlay();
            isFirstRequestStarInfo = false;

        } else if (IssueKey.ISSUE_STOP_VIDEO_STREAM.equals(key)) {
            stopVideo();
        } else if (IssueKey.ISSUE_VIDEO_STREAM_PLAY_START.equals(key)) {
            if (mRoomNumber != null) {
                // Fills the room number with the current room id and shows it each time a stream
                // starts.
                mRoomNumber.setText(getResources()
                        .getString(R.string.text_room_number, LiveCommonData.getRoomId()));
                mRoomNumber.setVisibility(View.VISIBLE);
            }

            // Sends the enter-room report on each stream start, so a replay or retry reports
            // again.
            reportEnterLiveRoomEventToServer();

            SensorsUtils.getInstance();
            SensorsUtils.trackStartWatching();
        } else if (IssueKey.ISSUE_VIDEO_STREAM_PLAY_STOP.equals(key)) {
            // Hidden on every stream stop, because onPlayStop posts this key for each stop.
            if (mRoomNumber != null) {
                mRoomNumber.setVisibility(View.GONE);
            }
        } else if (IssueKey.ISSUE_CLOSE_LIVE_ROOM.equals(key)) {
            stopStream();
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Skips the first broadcast. A later one restarts playback when a network is
                // available, or else posts ISSUE_NETWORK_DISCONNECTION and shows the wifi-off
                // prompt.
                if (mNetWorkChanged) {
                    if (EnvironmentUtils.Network.isNetworkAvailable()) {
                        LivePlayerFragment.this.restart();
                    } else {
                        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_NETWORK_DISCONNECTION);
                        mPromptView.showWifiOff();
                    }
                }
                mNetWorkChanged = true;
            }
        }
    };

    private void reportUserEnterRoom(final boolean isFollowedStar) {
        //上报本次watch行为给服务器
        MessageSendUtils.sendWatchState(isFollowedStar);
    }

    private void reportEnterLiveRoomEventToServer() {
        // Sends 0 as the cid when none was stored. Both callbacks ignore the result.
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

    private void requestDaguanData() {
        String datas = "";
        JSONArray buyItemArray = new JSONArray();
        try {
            JSONObject jObject = new JSONObject();
            jObject.put("cmd", "add");
            if(UserUtils.isLoggedIn()){
                long cid = Preferences.getLongPref("first_user_no_login_cid", 0);
                jObject.put("fields", new JSONObject().put("timestamp", System.currentTimeMillis() / 1000).put("action_type", "view").
                        put("userid", String.valueOf(UserUtils.getUserId())).
                        put("cid", String.valueOf(cid)).
                        put("itemid", String.valueOf(LiveCommonData.getRoomId())));
            }else{
                jObject.put("fields", new JSONObject().put("timestamp", System.currentTimeMillis() / 1000).put("action_type", "view").
                        put("userid", String.valueOf(UserUtils.getUserId())).
                        put("itemid", String.valueOf(LiveCommonData.getRoomId())));
            }
            buyItemArray.put(0, jObject);
            datas = buyItemArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PublicAPI.reportMemeData(datas).enqueue(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult result) {}

            @Override
            public void onRequestFailure(BaseResult result) {}
        });
    }

    //直播关闭
    private void closeRoomLive() {
        // The live flag is cleared before stopping, so a later restart or resumePlay will not
        // play. Hiding both switch views requires that their setters were called.
        LiveCommonData.setLive(false);
        stopVideo();
        mSwitchView.setVisibility(View.INVISIBLE);
        mDanmuSwitchView.setVisibility(View.INVISIBLE);
        PromptUtils.showToast(getActivity().getString(R.string.live_is_closed));
        mPromptView.showLiveClosed();
        FollowedStarUtils.updateLiveStatusByRoomId(LiveCommonData.getStarId(), false);
    }

    //停止视频流
    private void stopVideoStream() {
        LiveCommonData.setLive(false);
        stopVideo();
    }

    //直播开启
    private void openRoomLive() {
        // Marks the room live first so that later restart and resumePlay calls will play. It
        // starts a stream only when none is playing.
        LiveCommonData.setLive(true);
        if (!isPlaying()) {
            playVideo();
            mPromptView.setAudioPlaying(mIsAudio);
        }
        //更新主播的开播状态
        FollowedStarUtils.updateLiveStatusByRoomId(LiveCommonData.getStarId(), true);
    }

    /**
     * When the host activity is not the resumed one, the new stream is stopped right away and
     * mIsPlaying stays true. Otherwise the prompt is hidden for the current mode and the switch is
     * re-enabled.
     */
    public void onVideoPlay() {
        if(WrapZegoApiManager.getInstance()!=null) {
            if (isCurrentActivity()) {
                mPromptView.setPromptHidden(mIsAudio);
                mSwitchView.setClickable(true);
            } else {
                WrapZegoApiManager.getInstance().stopStream(String.valueOf(LiveCommonData.getRoomId()));
            }
        }
    }

    /**
     * Posts VIDEO_ASPECT_RATIO with 2.0 in audio mode or about 1.333 in video mode, and only after
     * mIsAdjustLayout has been set.
     */
    public void onVideoAspectRatioChanged(float ratio) {
        if (mIsAdjustLayout) {
            float videoDisplayRatio = mIsAudio ? AUDIO_DISPLAY_RATIO : VIDEO_DISPLAY_RATIO;
            DataChangeNotification.getInstance().notifyDataChanged(IssueKey.VIDEO_ASPECT_RATIO, videoDisplayRatio);
        }
    }

    /**
     * Reports the selected mode, not live output: it is true in audio mode even before a stream
     * starts.
     */
    public boolean isAudioPlaying() {
        return mIsAudio;
    }
}
