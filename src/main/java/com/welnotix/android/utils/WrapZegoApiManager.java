/*
 * Wraps the shared SDK engine held by ZegoApiManager as a process-wide singleton for a live show:
 * init picks test mode and installs one callback object, and the other methods drive playing,
 * publishing, preview, camera, mic, torch and background audio. The code starts a stream only once
 * its channel is recorded as logged in; otherwise playStream and publishStream queue the request
 * in pendingStreams and ask to log in, and onLoginChannel later starts the queued entries as plays
 * or publishes depending on streamAction, the most recent action requested. Play listeners are
 * looked up by channel plus stream ID, and the single publish listener receives URLs or error
 * codes. Background audio is an input stream whose header startAuxAudio skips and which the aux
 * callback then drains chunk by chunk.
 */
package com.welnotix.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.welnotix.android.fragment.live.mobile.LiveShowInBeautyFaceFragment;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.zego.zegoavkit2.AuxData;
import com.zego.zegoavkit2.ZegoAVKit;
import com.zego.zegoavkit2.ZegoAVKitCommon;
import com.zego.zegoavkit2.ZegoAvConfig;
import com.zego.zegoavkit2.callback.ZegoLiveCallback;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 即构SDK封装类
 */
public class WrapZegoApiManager {

	public static String logTag = "WrapZegoApiManager";
	/**
	 * Created lazily by getInstance on first use and kept for the life of the process.
	 */
	private static WrapZegoApiManager instance;

	/**
	 * Null until init and again after uninit; almost every method checks it and quietly does
	 * nothing when it is null.
	 */
	private ZegoAVKit avKit;

	// 伴音输入流
	private InputStream auxStream;

	// 即构SDK管理类
	ZegoApiManager apiManager;

	// 发布/播放流操作
	private int streamAction;

	// 播放流监听器
	private Map<String, OnPlayStream> playListeners = new HashMap<String, OnPlayStream>();

	// 播放流对应的直播频道
	private Map<String, String> streamChannels = new HashMap<String, String>();

	/**
	 * 发布流监听器
	 */
	private OnPublishStream publishListener;

	/**
	 * Records the last requested torch state even if the engine was absent and the call had no
	 * effect.
	 */
	private boolean torchOn = false;

	private boolean frontCamera = true;

	private boolean micOn = true;

	/**
	 * 即构直播回调
	 */
	private ZegoLiveCallback liveCallback;

	/**
	 * Holds the view given to setLocalView; startPreview hands it to the engine again each time,
	 * which may be null if setLocalView was never called.
	 */
	private boolean previewEnabled = true;

	private View localView = null;

	/**
	 * 视频窗口序列
	 */
	public static enum SurfaceIndex {

		First(0), Second(1), Third(2);

		/**
		 * Position of the window; setRemoteView maps First, Second and Third onto the engine's
		 * matching remote view indexes.
		 */
		public int value = -1;

		SurfaceIndex(int value){
			this.value = value;
		}
	}

	/**
	 * 存放视频序号
	 */
	private Map<String, SurfaceIndex> surfaceIndexes = new HashMap<String, SurfaceIndex>();

	/**
	 * 播放流监听器
	 */
	public interface OnPlayStream {

		public void onPlaySuccess(String liveChannel, String streamID);

		public void onVideoSizeChanged();

		public void onPlayStop(int retcode, String liveChannel, String streamID);
	}

	/**
	 * 推流监听器
	 */
	public interface OnPublishStream {

		public void onPublishSuccess(String rtmpUrl, String flvUrl, String hlsUrl);

		public void onPublishError(int error);
	}

	/**
	 * 直播频道登录状态记录
	 */
	private Map<String, Boolean> channelLoggedIn = new HashMap<String, Boolean>();

	/**
	 * 暂时存放未登录完成的播放/推流信息
	 */
	private Map<String, List<StreamInfoEntity>> pendingStreams = new HashMap<String, List<StreamInfoEntity>>();

	/**
	 * Takes the shared manager here, but nothing works until init has been called on it.
	 */
	private WrapZegoApiManager() {
		apiManager = ZegoApiManager.getInstance();
	}

	public static WrapZegoApiManager getInstance() {
		if (instance == null) {
			instance = new WrapZegoApiManager();
		}
		return instance;
	}

	/**
	 * 初始化即构SDK
	 * 
	 * @param application
	 *            Context
	 * @param bTestEnv
	 *            是否使用测试环境
	 */
	public final void init(Context application, boolean bTestEnv) {
		// The underlying manager must be initialised before getAvKit is read, because init also
		// builds the config that setResolution later edits.
		apiManager.init(application);

		avKit = apiManager.getAvKit();

		if (bTestEnv) {
			avKit.setTestEnv(true);
			LogUtils.logFormat(logTag, "bTestMode1 = true,  bTestMode = %s", bTestEnv + "");
		} else {
			avKit.setTestEnv(false);
			LogUtils.logFormat(logTag, "bTestMode1 = false,  bTestMode = %s", bTestEnv + "");
		}

		// A single callback object serves every channel and stream; it finds the right listener
		// through the maps filled by playStream and publishStream.
		liveCallback = new ZegoLiveCallback() {

			@Override
			public void onLoginChannel(String liveChannel, int errorCode) {
				// Clearing before recording the result means at most one channel is ever marked as
				// logged in, so a later play on a different channel triggers a new login.
				channelLoggedIn.clear();
				if (errorCode == 0) {// 登录聊天室成功
					channelLoggedIn.put(liveChannel, true);
					// 推流或播放流
					if (streamAction == 0) {// 播放
						if (pendingStreams.containsKey(liveChannel)) {
							List<StreamInfoEntity> pends = pendingStreams.get(liveChannel);
							if (pends != null) {
								for (StreamInfoEntity pend : pends) {
									LogUtils.logFormat(logTag, "onLoginChannel  startPlayStream streamID = %s, liveChannel = %s", pend.getStreamId(), liveChannel);
									avKit.startPlayStream(pend.getStreamId(), pend.getViewIndex());
								}
							}
						}
					} else if (streamAction == 1) {// 推流
						if (pendingStreams.containsKey(liveChannel)) {
							List<StreamInfoEntity> pends = pendingStreams.get(liveChannel);
							if (pends != null) {
								for (StreamInfoEntity pend : pends) {
									LogUtils.logFormat(logTag, "onLoginChannel  startPublish streamID = %s, liveChannel = %s", pend.getStreamId(), liveChannel);
									avKit.startPublish("", pend.getStreamId());
								}
							}
						}
					}
				} else {
					channelLoggedIn.put(liveChannel, false);
				}
				// Cleared whether or not the login succeeded, so requests queued for a failed
				// login are dropped and must be made again.
				pendingStreams.clear();
			}

			@Override
			public void onPublishSucc(String streamID, String liveChannel, HashMap<String, Object> info) {
				String[] rtmpList = (String[]) info.get("rtmpList");
				String[] flvList = (String[]) info.get("flvList");
				String[] hlsList = (String[]) info.get("hlsList");

				// Returns without notifying the listener when any of the three URL lists is
				// missing or empty; only the first URL of each list is used.
				if (!isEmptyArray(rtmpList) && !isEmptyArray(flvList) && !isEmptyArray(hlsList)) {
					LogUtils.logFormat(logTag, "onPublishSucc streamID = %s, liveChannel = %s, rtmp = %s, flvUrl = %s, hlsUrl = %s",
							streamID, liveChannel, rtmpList[0], flvList[0], hlsList[0]);
				} else {
					return;
				}

				if (publishListener != null) {
					if (!TextUtils.isEmpty(rtmpList[0]) && !TextUtils.isEmpty(flvList[0]) && !TextUtils.isEmpty(hlsList[0])) {
						publishListener.onPublishSuccess(rtmpList[0], flvList[0], hlsList[0]);
					} else {
						// -10 is the code this class reports when the lists exist but their first
						// entry is empty.
						publishListener.onPublishError(-10);
					}
				}
			}

			@Override
			public void onPublishStop(int retcode, String streamID, String liveChannel) {
				LogUtils.logFormat(logTag, "onPublishStop retcode = %d, streamID = %s, liveChannel = %s", retcode, streamID, liveChannel);
				if (publishListener != null) {
					// A stopped publish is reported to the listener as an error carrying the
					// engine's return code.
					publishListener.onPublishError(retcode);
				}
			}

			@Override
			public void onPlaySucc(String streamID, String liveChannel) {
				LogUtils.logFormat(logTag, "onPlaySucc streamID = %s, liveChannel = %s", streamID, liveChannel);
				if (playListeners != null) {
					// Listeners are keyed by channel and stream ID joined with no separator, so
					// channel "room1" with stream "s9" looks up "room1s9".
					OnPlayStream playListener = playListeners.get(liveChannel + streamID);

					if (playListener != null) {
						playListener.onPlaySuccess(liveChannel, streamID);
					}
				}
			}

			@Override
			public void onTakeRemoteViewSnapshot(Bitmap bitmap, ZegoAVKitCommon.ZegoRemoteViewIndex index) {
			}

			@Override
			public void onTakeLocalViewSnapshot(Bitmap bitmap) {
			}

			@Override
			public void onCaptureVideoSize(int width, int height) {
			}

			@Override
			public void onPlayStop(int retcode, String streamID, String liveChannel) {
				LogUtils.logFormat(logTag, "onPlayStop retCode = %d, streamID = %s, liveChannel = %s", retcode, streamID, liveChannel);
				if (playListeners != null && playListeners.containsKey(liveChannel + streamID)) {
					OnPlayStream playListener = playListeners.get(liveChannel + streamID);
					if (playListener != null) {
						playListener.onPlayStop(retcode, liveChannel, streamID);
					}
				}
			}

			@Override
			public void onVideoSizeChanged(String streamID, int width, int height) {
				LogUtils.debug(logTag, "onVideoSizeChanged");

				// The engine gives only the stream ID here, so the channel is recovered from
				// streamChannels to rebuild the same channel-plus-ID key.
				OnPlayStream playListener = playListeners.get(streamChannels.get(streamID) + streamID);
				if (playListener != null) {
					playListener.onVideoSizeChanged();
				}
			}

			@Override
			public void onPlayQualityUpdate(String streamID, int quality, double fps, double kbps) {
			}

			@Override
			public void onPublishQulityUpdate(String streamID, int quality, double fps, double kbps) {
			}

			@Override
			public void onMixStreamConfigUpdate(int retcode, String mixStreamID, HashMap<String, Object> info) {
			}

			@Override
			public AuxData onAuxCallback(int len) {
				// Returning null tells the engine there is no background audio for this request.
				AuxData auxData = null;
				if (auxStream != null) {

					try {
						AuxData au = new AuxData();
						au.dataBuf = new byte[len];
						// 每次读取长度len
						int read = auxStream.read(au.dataBuf);
						// 达到文件末尾
						if (read <= 0) {
							// On end of stream the input is closed and the engine stops asking for
							// aux data.
							auxStream.close();
							auxStream = null;
							avKit.enableAux(false);
						} else {
							// 回调伴音的声道数
							au.channelCount = 2;
							// 回调伴音的采样率
							au.sampleRate = 44100;
							auxData = au;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return auxData;
			}

		};
		avKit.setZegoLiveCallback(liveCallback);
	}

	/**
	 * 设置麦辅助音乐
	 */
	public final void startAuxAudio(InputStream stream) {
		// The buffer is filled with at most 170 bytes; bytes past what was read stay zero.
		byte[] header = new byte[170 + 10];
		try {
			// 读取文件头，跳过到data块之后
			int headerRead = stream.read(header, 0, 170);
			// ISO-8859-1 maps each byte to one char, so an index in the string equals the byte
			// offset in the buffer.
			String str = new String(header, "ISO-8859-1");// 搜索有效音频头

			int recordHeader = str.indexOf("data");
			if (recordHeader > 0) {
				// Steps past the 4-byte "data" tag and its 4-byte length so that playback starts
				// at the first sample: a tag at offset 36 gives 44.
				recordHeader += 4 + 4;
				if (recordHeader < headerRead) {
					// Bytes already read beyond the header are pushed back in front of the rest of
					// the stream; with 170 bytes read and the start at 44, bytes 44 to 169 (126
					// bytes) are replayed first.
					stream = new SequenceInputStream(new ByteArrayInputStream(header, recordHeader, headerRead - recordHeader), stream);
				} else {
					// When the sample start lies past what was read, the gap is skipped on the
					// stream itself instead.
					stream.skip(recordHeader - headerRead);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (avKit != null) {
			avKit.enableAux(true);
		}

		// Any previous background stream is closed before the new one replaces it.
		closeAuxStream();
		auxStream = stream;
	}

	private void closeAuxStream() {
		if (auxStream != null) {
			try {
				auxStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			auxStream = null;
		}
	}

	/**
	 * 设置即构用户信息
	 */
	public final void setUserInfo() {
		// 取得UserID, UserName
		String userID;
		String userName;

		// A logged-in user's ID and nickname are saved to preferences so a later run without login
		// reuses the same identity.
		if (UserUtils.isLoggedIn()) {
			userID = String.valueOf(UserUtils.getUserId());
			userName = UserUtils.getUserInfo().getData().getNickName();

			// 存储当前用户id, username
			PreferenceUtils.getInstance().setUserId(userID);
			PreferenceUtils.getInstance().setUserName(userName);
		} else {
			// 取得当前用户id, username
			userID = PreferenceUtils.getInstance().getUserId();
			userName = PreferenceUtils.getInstance().getUserName();

			// 如果当前user Id为空
			if (TextUtils.isEmpty(userID)) {
				// With no saved ID, the current time in milliseconds becomes the ID, and the name
				// is "Android-" followed by the same number.
				long currentTime = System.currentTimeMillis();
				userID = String.valueOf(currentTime);
				userName = "Android-" + currentTime;
				// 存储当前用户id, username
				PreferenceUtils.getInstance().setUserId(userID);
				PreferenceUtils.getInstance().setUserName(userName);
			}
		}

		// 默认设置为前置摄像头
		frontCamera = true;

		// 设置信道信息
		ZegoApiManager.getInstance().getUser().setUserId(userID);
		ZegoApiManager.getInstance().getUser().setUserName(userName);
	}

	/**
	 * 注销即构SDK
	 */
	public final void uninit() {
		// The shared manager also drops its own singleton here, and the engine reference is
		// cleared so every later call becomes a no-op until init runs again.
		apiManager.uninit();
		avKit = null;
		closeAuxStream();
	}

	/**
	 * 判断当前是否就绪
	 */
	public final boolean isInitialized() {
		return avKit != null;
	}

	/**
	 * 初始化播放视频的显示布局
	 */
	public final void setRemoteView(View view, SurfaceIndex index) {
		if (view != null && avKit != null) {
			if (index == SurfaceIndex.First) {
				avKit.setRemoteView(ZegoAVKitCommon.ZegoRemoteViewIndex.First, view);
				avKit.setRemoteViewMode(ZegoAVKitCommon.ZegoRemoteViewIndex.First,
						ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFill);
			} else if (index == SurfaceIndex.Second) {
				avKit.setRemoteView(ZegoAVKitCommon.ZegoRemoteViewIndex.Second, view);
				avKit.setRemoteViewMode(ZegoAVKitCommon.ZegoRemoteViewIndex.Second,
						ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFill);
			} else if (index == SurfaceIndex.Third) {
				avKit.setRemoteView(ZegoAVKitCommon.ZegoRemoteViewIndex.Third, view);
				avKit.setRemoteViewMode(ZegoAVKitCommon.ZegoRemoteViewIndex.Third,
						ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFill);
			}
		}
	}

	/**
	 * 播放流
	 */
	public final void playStream(String liveChannel, String streamID, ZegoAVKitCommon.ZegoRemoteViewIndex index, OnPlayStream playListener) {
		// 0 marks watching; onLoginChannel uses it to start queued entries as plays.
		streamAction = 0;// 观看状态

		//直播频道是否已经登录
		if (channelLoggedIn.containsKey(liveChannel) && channelLoggedIn.get(liveChannel)) {
			LogUtils.logFormat(logTag, "playStream  streamID = %s, liveChannel = %s", streamID, liveChannel);
			if (avKit != null) {
				avKit.startPlayStream(streamID, index);
			}
		} else {
			channelLoggedIn.put(liveChannel, false);
			if (pendingStreams.containsKey(liveChannel)) {
				List<StreamInfoEntity> pends = pendingStreams.get(liveChannel);
				boolean isExisted = false;
				// A request already queued with the same stream ID and view index is not added
				// twice, so repeated calls before login completes start it once.
				for (StreamInfoEntity pend : pends) {
					if (pend.getStreamId().equals(streamID) && pend.getViewIndex() == index) {
						isExisted = true;
						break;
					}
				}
				if (!isExisted) {
					pendingStreams.get(liveChannel).add(new StreamInfoEntity(streamID, index));
				}

			} else {
				List<StreamInfoEntity> pends = new ArrayList<StreamInfoEntity>();
				pends.add(new StreamInfoEntity(streamID, index));
				pendingStreams.put(liveChannel, pends);
			}
			if (avKit != null && apiManager != null) {
				avKit.loginChannel(apiManager.getUser(), liveChannel);
			}
		}
		// The listener is registered whether the stream started now or was queued, so its
		// callbacks find it either way; a second call for the same channel and stream replaces it.
		playListeners.put(liveChannel + streamID, playListener);
		streamChannels.put(streamID, liveChannel);
	}

	/**
	 * 停止播放指定流
	 */
	public final void stopStream(String streamID) {
		streamAction = -1;
		// Stream IDs of three characters or fewer are ignored and no stop is sent to the engine.
		if (streamID.length() > 3) {
			LogUtils.logFormat(logTag, "stopStream streamId = %s", streamID);
			if (avKit != null) {
				avKit.stopPlayStream(streamID);
			}
		}
	}

	/**
	 * 推流
	 */
	public final void publishStream(String liveChannel, String streamID, OnPublishStream listener) {
		LogUtils.logFormat(logTag, "publishStream liveChannel = %s, streamId = %s", liveChannel, streamID);

		// 1 marks publishing; onLoginChannel then calls startPublish for queued entries.
		streamAction = 1;// 推流状态

		//直播频道是否已经登录
		if (channelLoggedIn.containsKey(liveChannel) && channelLoggedIn.get(liveChannel)) {
			if (avKit != null) {
				avKit.startPublish("", streamID);

			}
		//频道未登录，需登录
		} else {
			channelLoggedIn.put(liveChannel, false);
			if (pendingStreams.containsKey(liveChannel)) {
				// Publish requests keep no view index of their own; First fills the field because
				// the same entry type is shared with plays, and duplicates are not filtered here.
				pendingStreams.get(liveChannel).add(new StreamInfoEntity(streamID, ZegoAVKitCommon.ZegoRemoteViewIndex.First));
			} else {
				List<StreamInfoEntity> pends = new ArrayList<StreamInfoEntity>();
				pends.add(new StreamInfoEntity(streamID, ZegoAVKitCommon.ZegoRemoteViewIndex.First));
				pendingStreams.put(liveChannel, pends);
			}
			if (avKit != null && apiManager != null) {
				avKit.loginChannel(apiManager.getUser(), liveChannel);
			}
		}
		// Only one publish listener is kept; each call replaces the previous one.
		publishListener = listener;
	}

	/**
	 * 停止推流
	 */
	public final void stopPublish() {
		streamAction = -1;
		LogUtils.debug(logTag, "stopPublishStream");
		if (avKit != null) {
			avKit.stopPublish();
		}
	}

	/**
	 * 注销频道
	 */
	public final void logoutChannel() {
		// Forgetting every login makes the next play or publish log in again; play listeners are
		// dropped too, though streamChannels and the publish listener are kept.
		channelLoggedIn.clear();
		LogUtils.debug(logTag, "logoutChannel");
		if (avKit != null) {
			avKit.logoutChannel();
		}
		playListeners.clear();
	}

	/**
	 * 初始化主播播放时的布局View
	 */
	public final void setLocalView(View view) {
		if (view != null) {
			localView = view;
			if (avKit != null) {
				avKit.setLocalView(localView);
			}
		}
	}

	/**
	 * 开始预览(主播)
	 * @param cameraID 摄像机id，true为前置，false后置摄像机进行预览
	 */
	public final void startPreview(boolean cameraID) {
		if (avKit != null) {

			frontCamera = cameraID;
			avKit.setLocalView(localView);

			// Only the front camera mirrors the captured picture; preview mirroring stays off in
			// both cases.
			if (frontCamera) {
				avKit.enableCaptureMirror(true);
				avKit.enablePreviewMirror(false);
			} else {
				avKit.enableCaptureMirror(false);
				avKit.enablePreviewMirror(false);
			}
			avKit.setFrontCam(cameraID);//true 前置，false 后置
			//启用美颜
			avKit.enableBeautifying(3);
			// Reapplies the stored mic state so a toggle made before preview takes effect.
			avKit.enableMic(micOn);// 是否开启麦克风
			avKit.enableSpeaker(true);//是否开启播放扬声器

			//设置Sdk预览View的平铺方式
			avKit.setLocalViewMode(ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFill);

			//开启预览
			avKit.startPreview();
		}
	}

	/**
	 * 停止预览(主播)
	 */
	public final void stopPreview() {
		if (avKit != null) {
			avKit.stopPreview();
		}
	}

	/**
	 * 主播预览时的正反摄像头激活
	 */
	public final void toggleFrontCamera() {
		if (avKit != null) {

			//反转
			frontCamera = !frontCamera;

			if (frontCamera) {
				avKit.enableCaptureMirror(true);
				avKit.enablePreviewMirror(false);
			} else {
				avKit.enableCaptureMirror(false);
				avKit.enablePreviewMirror(false);
			}

			avKit.setFrontCam(frontCamera);
			// The rotation saved by the beauty-face fragment is reapplied after the switch when
			// one has been set.
			if (LiveShowInBeautyFaceFragment.mZegoCameraCaptureRotation != null) {
				avKit.setDisplayRotation(LiveShowInBeautyFaceFragment.mZegoCameraCaptureRotation);
			}
		}
	}

	/**
	 * 主播切换麦克风
	 */
	public final void toggleMic() {
		micOn = !micOn;
		if (avKit != null) {
			avKit.enableMic(micOn);
		}
	}

	/**
	 * 设置麦克风
	 */
	public final void setMicEnabled(boolean enable) {
		micOn = enable;
		if (avKit != null) {
			avKit.enableMic(micOn);
		}
	}

	/**
	 * 判断主播端麦克风是否开启
	 */
	public final boolean isMicEnabled() {
		return micOn;
	}

	/**
	 * 判断主播端是否开启了闪光灯
	 */
	public final boolean isTorchOn() {
		return torchOn;
	}

	/**
	 * 开启或者关闭闪光灯
	 */
	public final boolean setTorchEnabled(boolean enable) {
		torchOn = enable;
		// Returns false when the engine is absent, even though torchOn has already been updated.
		return avKit != null && avKit.enableTorch(enable);
	}

	/**
	 * 判断主播端是否是前置
	 */
	public final boolean isFrontCamera() {
		return frontCamera;
	}

	/**
	 * 设置主播端图像分辨率
	 */
	public final void setResolution(int videoWidth, int videoHeight) {
		// Edits in place the config held by the shared manager, so init must already have run or
		// the config is null.
		ZegoAvConfig config = instance.apiManager.getConfig();

		// Bitrate is picked by exact size: 1024x576 gets 1,000,000, 240x160 gets 250,000, and any
		// other size 600,000, all at 15 frames per second.
		if (videoWidth == 1024 && videoHeight == 576) {
			// 1024 * 576 分辨率提高码率
			config.setVideoBitrate(1000000);
			config.setVideoFPS(15);

		} else if (videoWidth == 240 && videoHeight == 160) {
			// 240 * 160 低分辨率降低码率
			config.setVideoBitrate(250000);
			config.setVideoFPS(15);

		} else {
			config.setVideoBitrate(600000);
			config.setVideoFPS(15);
		}

		config.setResolution(videoWidth, videoHeight);

		if (avKit != null) {
			// Without an engine the change stays only in the shared config, which is not pushed to
			// the engine later by this class.
			avKit.setAVConfig(config);
		}
	}

	/**
	 * 设置显示旋转方向
	 */
	public final void setDisplayRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation rotation) {
		if (avKit != null) {
			avKit.setDisplayRotation(rotation);
		}
	}

	public static boolean isEmptyArray(String[] array) {
		// Treats null and zero-length arrays alike.
		return array == null || array.length <= 0;
	}

	/**
	 * 使用ZegoAVKit SDK为了放到Map中
	 */
	public static class StreamInfoEntity {

		private String streamId;
		private ZegoAVKitCommon.ZegoRemoteViewIndex viewIndex;

		public StreamInfoEntity(String streamId, ZegoAVKitCommon.ZegoRemoteViewIndex viewIndex) {
			this.streamId = streamId;
			this.viewIndex = viewIndex;
		}

		/**
		 * @return the streamId
		 */
		public final String getStreamId() {
			return streamId;
		}

		/**
		 * @return the viewIndex
		 */
		public final ZegoAVKitCommon.ZegoRemoteViewIndex getViewIndex() {
			return viewIndex;
		}
	}
}
