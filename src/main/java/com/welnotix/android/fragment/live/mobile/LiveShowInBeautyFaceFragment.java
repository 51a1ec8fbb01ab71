/*
 * Runs the camera preview and stream publishing for a mobile live show through the
 * WrapZegoApiManager singleton, and wires the bottom-bar buttons that the host passes in through
 * setButtonsView. requestStartVideoPhone records the resolution level and live type, then
 * pushStream applies the resolution, restarts the preview and publishes. When publishing succeeds
 * it calls LiveAPI.startLive, and when that succeeds it marks the show live, swaps the activity
 * panels and starts the socket and star-info commands. Phone-call and restriction events come in
 * through the observer keys registered in onCreate, and onDestroy undoes that setup. The static
 * mLived and mIsShowing flags are shared by every instance and read through static accessors.
 */
package com.welnotix.android.fragment.live.mobile;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.Receiver.PhoneStatReceiver;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.data.Message.RestrictStarMessageModel;
import com.welnotix.android.cloudapi.data.Message.SystemMessageModel;
import com.welnotix.android.cloudapi.result.LiveOnResult;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.helper.LiveGuideHelper;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.SDKVersionUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.WrapZegoApiManager;
import com.welnotix.android.widget.common.IFontTextView;
import com.welnotix.android.widget.dialog.FaceBeautyDialog;
import com.welnotix.android.widget.live.MobileLiveClosedStateView;
import com.welnotix.android.widget.popwindow.MobileBottomAreaMoreMenu;
import com.welnotix.android.widget.popwindow.MobileMoveSoundPopWindow;
import com.zego.zegoavkit2.ZegoAVKitCommon;

/**
 * 直播间美颜页
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class LiveShowInBeautyFaceFragment extends BaseFragment implements OnDataChangeObserver {

    //视频的帧率，即fps
    private static final int X264_FRAME_RATE = 25;
    //视频的宽、高
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 360;
    /**
     * This pair is used by pushStream for any nonzero mResolutionLevel, and by startPreview in
     * every case.
     */
    private static final int VIDEO_WIDTH_HIFI = 1024;
    private static final int VIDEO_HEIGHT_HIFI = 576;
    //视频的码率
    private static final int X264_BIT_RATE = 1000000;
    /**
     * This is the only message mHandler acts on; each time it is handled it posts itself again
     * 1000 ms later.
     */
    private static final int MESSAGE_UPDATE_TIME = 2;

    private static final String TAG = "LiveShowInBeautyFaceFragment";

    /**
     * onCreate clears this when findCameras finds no front-facing camera; the preview calls read
     * the facing from WrapZegoApiManager.isFrontCamera instead.
     */
    private boolean isFrontCamera = true;
    private SurfaceHolder mSurfaceHolder;
    private View mRootView;
    /**
     * These are static, so each findCameras run overwrites them for all instances and for the
     * static hasValidCamera; -1 means no camera of that facing was found.
     */
    private static int mFrontCameraId;
    private static int mBackCameraId;
    private int mCurrentCameraColorSpace = -1;
    /**
     * Counts the facings found by findCameras, from 0 to 2; the flashlight menu item checks it.
     */
    private int mCameraNum = 0;
    private int beauty = -1;
    private int EncoderColorFormat = -1;
    /**
     * Time of the last accepted camera switch; the switch button drops clicks that come within
     * 1000 ms of it.
     */
    private long preOperationTime = 0;
    private boolean isAvEncoderBusy;

    private static final int MESSAGE_RE_PUSH_RTMP = 3;
    private static final int NUM_CAMERA_PREVIEW_BUFFERS = 3;
    private Context mContext;
    private TextureView mCameraPreviewView;

    private TextView mTimeView;
    private long mStartTime = 0;
    private View mLargenTextBtn;
    private View mSwitchBeautyBtn;
    private View mSwitchCameraBtn;
    private View mSwitchFlashBtn;
    private View mMoreActionBtn;
    private View mSwitchMicBtn;
    private MobileMoveSoundPopWindow mMobileMoveSoundPopWindow;
    /**
     * Static mirror of the rotation last applied by adjustVideoDisplaySize; it stays null until a
     * configuration change on a device that passes the SDK check.
     */
    public static ZegoAVKitCommon.ZegoCameraCaptureRotation mZegoCameraCaptureRotation = null;

    /**
     * Binds the largen-text, beauty, camera-switch and more-menu buttons; a null view binds
     * nothing. Call it after onCreate, because setSwitchCameraBtn decides its visibility from the
     * camera ids that findCameras sets.
     */
    public void setButtonsView(View mButtonsView) {
        this.mButtonsView = mButtonsView;
        if (this.mButtonsView != null) {
            setLargenTextBtn();
            setSwitchBeautyBtn();
            setSwitchCameraBtn();
            setMoreActionBtn();
        }
    }


    private View mButtonsView;
    private MobileBottomAreaMoreMenu mobileBottomAreaMoreMenu;

    private View mLoadingView;

    private long mLatestSendPicTime;

    private long mNextTime;

    public static final String STREAM_ID = "STREAM_ID";
    public EditText etStreamID;

    /**
     * 频道id
     */
    public static final String LIVE_CHANNEL = "LIVE_CHANNEL";

    public static final String PUBLISH_TITLE = "PUBLISH_TITLE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new show is not live until its startLive answers.
        mLived = false;
        // findCameras must run before the front-id check, because the ids are static and would
        // otherwise still hold an earlier scan or the default 0.
        findCameras();
        if (mFrontCameraId < 0) {
            isFrontCamera = false;
        }
        printSystemInfo();
        // These five registrations are removed together by removeObserver(this) in onDestroy.
        DataChangeNotification.getInstance().registerObserver(IssueKey.ISSUE_MOBILE_OUT_CALL, this);
        DataChangeNotification.getInstance().registerObserver(IssueKey.ISSUE_MOBILE_CALL_RING, this);
        DataChangeNotification.getInstance().registerObserver(IssueKey.ISSUE_MOBILE_CALL_ACCEPT, this);
        DataChangeNotification.getInstance().registerObserver(IssueKey.ISSUE_MOBILE_CALL_IDLE, this);
        DataChangeNotification.getInstance().registerObserver(IssueKey.ISSUE_RESTRICT_STAR_LIVE_NOTIFY, this);
        // Registers the receiver on the host activity; unListenCallSate in onDestroy unregisters
        // it, so the two calls have to stay paired.
        listenCallSate();
        // The capture rotation starts at portrait (Rotate_0) until adjustVideoDisplaySize changes
        // it.
        WrapZegoApiManager.getInstance().setDisplayRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation.Rotate_0);
    }

    private PhoneStatReceiver mListenCallReceiver = new PhoneStatReceiver();

    /*************************************监听电话状态*******************************/
    private void listenCallSate() {
        // The filter listens for both phone-state changes and new outgoing calls.
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        getActivity().registerReceiver(mListenCallReceiver, filter);
    }

    private void unListenCallSate() {
        getActivity().unregisterReceiver(mListenCallReceiver);
    }

    private void printSystemInfo() {
        LogUtils.debug(TAG, "手机型号:" + android.os.Build.MODEL
                + "\nSDK版本:" + android.os.Build.VERSION.SDK
                + ",\n系统版本:" + android.os.Build.VERSION.RELEASE);
    }

    /**
     * The resolution comes from mResolutionLevel: 0 gives 640x360, and any other value, for
     * example 1, gives 1024x576.
     */
    private void pushStream() {
        if (this.mResolutionLevel == 0) {
            WrapZegoApiManager.getInstance().setResolution(VIDEO_WIDTH, VIDEO_HEIGHT);
        } else {
            WrapZegoApiManager.getInstance().setResolution(VIDEO_WIDTH_HIFI, VIDEO_HEIGHT_HIFI);
        }
        // The preview is stopped and restarted so the new resolution takes effect, keeping
        // whichever camera the wrapper already has selected.
        WrapZegoApiManager.getInstance().stopPreview();
        WrapZegoApiManager.getInstance().startPreview(WrapZegoApiManager.getInstance().isFrontCamera());
        WrapZegoApiManager.getInstance().setDisplayRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation.Rotate_0);
        // The room id is passed for both of the first two arguments.
        WrapZegoApiManager.getInstance().publishStream(String.valueOf(LiveCommonData.getRoomId()), String.valueOf(LiveCommonData.getRoomId()),
                new WrapZegoApiManager.OnPublishStream() {
                    @Override
                    public void onPublishSuccess(String streamId, String title, String rtmp) {
                        // The server is told about the live show only after publishing succeeds,
                        // using the stream id, rtmp and title from the callback plus the location
                        // flag from MobileLiveEditInfoFragment.
                        LiveAPI.startLive(UserUtils.getAccessToken(), UserUtils.getUserId(),
                                MobileLiveEditInfoFragment.IS_LOCATION_OPENED,
                                streamId, rtmp, title).enqueue(new RequestCallback() {
                            @Override
                            public void onRequestFailure(BaseResult baseResult) {
                                // Codes 30414 and 30416 each get their own toast and any other
                                // failure gets the network-error string; in every case the show
                                // stays not live.
                                LiveOnResult result = (LiveOnResult) baseResult;
                                if (result.getCode() == 30414) {
                                    PromptUtils.showToast("已经在其他地方开播");
                                } else if (result.getCode() == 30416) {
                                    PromptUtils.showToast("已被禁止开播");
                                } else {
                                    PromptUtils.showToast(R.string.internet_error);
                                }
                                mLived = false;
                            }

                            @Override
                            public void onRequestSuccess(BaseResult baseResult) {
                                LiveOnResult result = (LiveOnResult) baseResult;
                                // Setting mIsShowing here turns on the retry in onPublishError and
                                // the republish when a call ends.
                                mLived = true;

                                mIsShowing = true;
                                String url = result.getData().getPushUrl();
                                // Hides the star panel and shows the operation pager; the cast
                                // requires the host to be a MobileLiveActivity.
                                View view = getActivity().findViewById(R.id.star_panel);
                                view.setVisibility(View.GONE);
                                ((MobileLiveActivity) getActivity()).showOperationViewPagerPanel(true);

                                //恢复系统消息
                                String message = Cache.getPropertiesList().get("mobile_system_message");
                                // A non-empty cached system message is posted back into the chat
                                // window.
                                if (!StringUtils.isEmpty(message)) {
                                    SystemMessageModel messageModel = new SystemMessageModel();
                                    messageModel.getData().setMessage(message);
                                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.CHAT_WINDOW_INTEGRATED_MESSAGE, messageModel);
                                }
                                // Connects the socket and then requests star info, both for the
                                // current user id.
                                CommandCenter.getInstance().execute(new Command(CommandID.CONNECT_SOCKET, UserUtils.getUserId(), false));
                                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_INFO, UserUtils.getUserId()));

                            }
                        });
                    }

                    @Override
                    public void onPublishError(int errorCode) {
                        // Only error codes 2 and 4 are retried, and only while mIsShowing is set;
                        // any other code ends this flow without a retry.
                        if (mIsShowing && (errorCode == 2 || errorCode == 4)) {
                            // Handler() binds to the looper of the thread running the callback;
                            // the retry runs rePublishStream after 3000 ms.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    rePublishStream();
                                }
                            }, 3000L);
                        }
                    }
                });
    }

    /**
     * Static, so the started state is shared by all instances and readable without one. The
     * startLive callbacks set it; a new show (onCreate) clears it.
     */
    private static boolean mLived = false;

    public static boolean getmLived() {
        return mLived;
    }

    /**
     * Publishes again under the same room id without restarting the preview or calling startLive.
     * Success sets mIsShowing again; codes 2 or 4 retry every 3 s while mIsShowing holds, and any
     * other code clears it. For example, error 2, then error 4, then success takes two retries,
     * about 6 s apart.
     */
    public void rePublishStream() {
        WrapZegoApiManager.getInstance().publishStream(String.valueOf(LiveCommonData.getRoomId()), String.valueOf(LiveCommonData.getRoomId()),
                new WrapZegoApiManager.OnPublishStream() {
                    @Override
                    public void onPublishSuccess(String streamId, String title, String rtmp) {
                        mIsShowing = true;
                    }

                    @Override
                    public void onPublishError(int errorCode) {
                        // Once mIsShowing is false, for example after closeVideoPhone, errors are
                        // ignored and the retry chain stops.
                        if (mIsShowing) {
                            if ((errorCode == 2 || errorCode == 4)) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        rePublishStream();
                                    }
                                }, 3000L);
                            } else {
                                mIsShowing = false;
                            }
                        }
                    }
                });
    }

    /**
     * 是否是视频电话
     */
    public boolean getVideoPhone() {
        // Always answers true.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContext is kept for the beauty guide hint shown in startVideoPhone.
        mContext = inflater.getContext();
        mRootView = inflater.inflate(R.layout.fragment_mobile_live_show_beauty_face, null);
        mRootView.setVisibility(View.INVISIBLE);
        this.mCameraPreviewView = (TextureView) mRootView.findViewById(R.id.camera_view);
        this.mCameraPreviewView.setKeepScreenOn(true);
        // The TextureView becomes the wrapper's local preview target, which must be set before any
        // startPreview call.
        WrapZegoApiManager.getInstance().setLocalView(mCameraPreviewView);
        mClosedStateView = (MobileLiveClosedStateView) mRootView.findViewById(R.id.id_mobile_live_closed_state_view);
        mTimeView = (TextView) mRootView.findViewById(R.id.time_view);
        this.mLoadingView = mRootView.findViewById(R.id.background_view);
        mMaskView1 = mRootView.findViewById(R.id.mask_view1);
        mMaskView2 = mRootView.findViewById(R.id.mask_view2);
        // The microphone is turned on as soon as the view is built.
        enableMicBtn(true);
        mRootView.setVisibility(View.VISIBLE);
        mCameraPreviewView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.INVISIBLE);
        // The more menu only exists after onCreateView, so setMoreActionBtn's click handler checks
        // it for null.
        mobileBottomAreaMoreMenu = new MobileBottomAreaMoreMenu(
                LayoutInflater.from(getActivity()).inflate(R.layout.mobile_live_bottom_more_action, null),
                DisplayUtils.dpToPx(120), DisplayUtils.dpToPx(164));
        return mRootView;
    }

    private void enableMicBtn(boolean flag) {
        WrapZegoApiManager.getInstance().setMicEnabled(flag);
    }

    /**
     * Each click flips the selection, swaps the label, stores the state as LiveCommonData's
     * pending flag and notifies chat-text-size observers.
     */
    private void setLargenTextBtn() {
        mLargenTextBtn = this.mButtonsView.findViewById(R.id.largen_text);
        mLargenTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setSelected(!view.isSelected());
                ((IFontTextView) view).setText(getString(view.isSelected() ? R.string.largen_text_selected : R.string.largen_text_default));
                LiveCommonData.setPendingFlag(view.isSelected());
                DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CHAT_TEXT_SIZE_CHANGE);
            }
        });
    }

    /**
     * The click toggles the selection and the wrapper's microphone through switchMic; a selected
     * button shows the microphone-off toast.
     */
    private void setSwitchMicBtn() {
        mSwitchMicBtn = this.mButtonsView.findViewById(R.id.mic_btn);
        mSwitchMicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                switchMic();
                if (v.isSelected()) {
                    PromptUtils.showToast("关闭麦克风");
                } else {
                    PromptUtils.showToast("开启麦克风");
                }
            }
        });
    }

    private void setSwitchBeautyBtn() {
        mSwitchBeautyBtn = this.mButtonsView.findViewById(R.id.beauty_btn);
        // The beauty button starts selected, and every click opens a new FaceBeautyDialog.
        mSwitchBeautyBtn.setSelected(true);
        mSwitchBeautyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FaceBeautyDialog dialog = new FaceBeautyDialog(getActivity());
                dialog.show();
            }
        });
    }

    private void setSwitchCameraBtn() {
        mSwitchCameraBtn = this.mButtonsView.findViewById(R.id.switch_btn);
        mSwitchCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Debounce example: a click at t=0 is accepted, one at 800 ms is dropped, and one
                // at 1500 ms is accepted because 1500 - 0 > 1000.
                if (System.currentTimeMillis() - preOperationTime > 1000) {
                    view.setSelected(!view.isSelected());
                    ((IFontTextView) view).setText(getString(view.isSelected() ? R.string.camera_text_selected : R.string.camera_text_default));
                    switchCamera();
                    preOperationTime = System.currentTimeMillis();
                }
            }
        });
        // The switch button is shown only when findCameras found both a front and a back camera.
        if (mFrontCameraId < 0 || mBackCameraId < 0) {
            mSwitchCameraBtn.setVisibility(View.GONE);
        } else {
            mSwitchCameraBtn.setVisibility(View.VISIBLE);
        }
    }

    private void setMoreActionBtn() {
        mMoreActionBtn = this.mButtonsView.findViewById(R.id.more_action_btn);
        mMoreActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mobileBottomAreaMoreMenu != null) {
                    // Before showing, the labels are refreshed from the wrapper's mic and torch
                    // state and from whether the sound window is open.
                    mobileBottomAreaMoreMenu.updateSwitchLabels(WrapZegoApiManager.getInstance().isMicEnabled(),
                            WrapZegoApiManager.getInstance().isTorchOn(),
                            isEnableSoundFlag());
                    View contentView = mobileBottomAreaMoreMenu.getContentView();
                    int itemHeight = DisplayUtils.dpToPx(70);
                    int popupWidth = DisplayUtils.dpToPx(120);
                    int popupHeight = DisplayUtils.dpToPx(164);
                    // The fallback height applies only if the dp conversion gives zero or less.
                    if (popupHeight <= 0) {
                        popupHeight = DisplayUtils.getScreenHeight() - DisplayUtils.dpToPx(100);
                    }
                    //先measure已准备好几个参数
                    contentView.measure(View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(popupHeight, View.MeasureSpec.AT_MOST));
                    int realHeight = contentView.getMeasuredHeight();
                    // In landscape the popup is lifted above its anchor. Example: a real height of
                    // 300 px and an anchor height of 100 px give -400, and the show call then
                    // subtracts another 8 dp.
                    int offsetY = -(realHeight + view.getMeasuredHeight());
                    mobileBottomAreaMoreMenu.setWidth(popupWidth);
                    mobileBottomAreaMoreMenu.setHeight(realHeight);
                    mobileBottomAreaMoreMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    mobileBottomAreaMoreMenu.setOutsideTouchable(true);
                    mobileBottomAreaMoreMenu.setFocusable(true);
                    mobileBottomAreaMoreMenu.setTouchable(true);
                    if (mobileBottomAreaMoreMenu.getContentView().getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        // In landscape the popup moves left by its width less 50 dp; in portrait
                        // it drops 8 dp below the anchor with no horizontal shift.
                        int offsetX = -popupWidth + DisplayUtils.dpToPx(50);
                        mobileBottomAreaMoreMenu.showAsDropDown(view, offsetX, (offsetY + 0) - DisplayUtils.dpToPx(8));
                    } else {
                        mobileBottomAreaMoreMenu.showAsDropDown(view, 0, DisplayUtils.dpToPx(8));
                    }
                    // The item listener is replaced each time the menu is opened.
                    mobileBottomAreaMoreMenu.setListener(new MobileBottomAreaMoreMenu.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v) {
                            if (v.getId() == R.id.sound_btn) {
                                // The sound window is created on first use; the item toggles it
                                // and then closes the more menu.
                                if (mMobileMoveSoundPopWindow == null) {
                                    mMobileMoveSoundPopWindow = new MobileMoveSoundPopWindow(LayoutInflater.from(getActivity()).inflate(R.layout.mobile_move_sound_view, null));
                                }
                                if (mMobileMoveSoundPopWindow.isShowing()) {
                                    mMobileMoveSoundPopWindow.dismiss();
                                } else {
                                    mMobileMoveSoundPopWindow.showAtRightCenter(mButtonsView.findViewById(R.id.id_live_menu));
                                }
                                mobileBottomAreaMoreMenu.dismiss();
                            } else if (v.getId() == R.id.flashlight_btn) {
                                // The torch is refused when the wrapper reports the front camera
                                // and mCameraNum is not 1. Otherwise a selected item turns the
                                // torch on and deselects itself, and an unselected item turns it
                                // off and selects itself.
                                if (WrapZegoApiManager.getInstance().isFrontCamera() && mCameraNum != 1) {
                                    PromptUtils.showToast("当前无法开启闪光灯");
                                } else {
                                    if (v.isSelected()) {
                                        WrapZegoApiManager.getInstance().setTorchEnabled(true);
                                        v.setSelected(false);
                                    } else {
                                        WrapZegoApiManager.getInstance().setTorchEnabled(false);
                                        v.setSelected(true);
                                    }
                                }
                            } else if (v.getId() == R.id.mic_btn) {
                                // The selection is flipped first, so a newly selected item turns
                                // the microphone on.
                                v.setSelected(!v.isSelected());
                                if (v.isSelected()) {
                                    PromptUtils.showToast("开启麦克风");
                                    WrapZegoApiManager.getInstance().setMicEnabled(true);
                                } else {
                                    PromptUtils.showToast("关闭麦克风");
                                    WrapZegoApiManager.getInstance().setMicEnabled(false);
                                }
                            } else if (v.getId() == R.id.orantation_switch) {
                                // The orientation item only closes the popups here.
                                dismissPopWindow();
                            }
                            // The labels are refreshed after any item, so they follow the
                            // wrapper's actual state.
                            mobileBottomAreaMoreMenu.updateSwitchLabels(WrapZegoApiManager.getInstance().isMicEnabled(),
                                    WrapZegoApiManager.getInstance().isTorchOn(),
                                    isEnableSoundFlag());
                        }
                    });
                }
            }
        });
    }

    /**
     * True only when the sound window has been created and is currently showing.
     */
    private boolean isEnableSoundFlag() {
        if (mMobileMoveSoundPopWindow != null && mMobileMoveSoundPopWindow.isShowing()) {
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the preview and publishing and leaves the channel, then removes the call receiver
        // and all observer registrations.
        zegoLogout();
        unListenCallSate();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        // Ringing, answering and dialing all stop publishing. Only the idle event publishes again,
        // and only while mIsShowing holds.
        if (key.equals(IssueKey.ISSUE_MOBILE_CALL_RING))//来电响铃
        {
            WrapZegoApiManager.getInstance().stopPublish();
        } else if (key.equals(IssueKey.ISSUE_MOBILE_CALL_ACCEPT))//接电话
        {
            WrapZegoApiManager.getInstance().stopPublish();
        } else if (key.equals(IssueKey.ISSUE_MOBILE_CALL_IDLE))//电话停止事件
        {
            if (mIsShowing) {
                rePublishStream();
            }
        } else if (key.equals(IssueKey.ISSUE_MOBILE_OUT_CALL))//打电话
        {
            WrapZegoApiManager.getInstance().stopPublish();
        } else if (key.equals(IssueKey.ISSUE_RESTRICT_STAR_LIVE_NOTIFY)) {
            // A null value is ignored; a non-empty remark opens a dialog with only a confirm
            // button that an outside touch cannot close.
            RestrictStarMessageModel restrictStarMessageModel = (RestrictStarMessageModel) value;
            if (null != restrictStarMessageModel) {
                String remark = restrictStarMessageModel.getData().getRemark();
                if (!remark.isEmpty()) {
                    StandardDialog dialog = new StandardDialog(getActivity());
                    dialog.setMainContentText(remark);
                    dialog.setConfirmText(R.string.configure);
                    dialog.setCancelButtonVisible(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        }
    }

    private void zegoLogout() {
        // The preview and the publishing are stopped before leaving the channel.
        WrapZegoApiManager.getInstance().stopPreview();
        WrapZegoApiManager.getInstance().stopPublish();
        WrapZegoApiManager.getInstance().logoutChannel();
    }

    /**
     * Resets both ids to -1 and the count to 0, then keeps the first camera of each facing. For
     * example, cameras [back, front, back] give back 0, front 1 and a count of 2; the third camera
     * is skipped.
     */
    private void findCameras() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        mFrontCameraId = mBackCameraId = -1;
        mCameraNum = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    && mFrontCameraId < 0) {
                mFrontCameraId = i;
                ++mCameraNum;
            } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK
                    && mBackCameraId < 0) {
                mBackCameraId = i;
                ++mCameraNum;
            }
        }
    }

    /**
     * Set by requestStartVideoPhone and read by pushStream and the restart dialog.
     */
    private int mResolutionLevel = 0;

    /**
     * Static, so it reflects the latest findCameras run in any instance; it is true only when both
     * facings exist.
     */
    public static boolean hasValidCamera() {
        return (mFrontCameraId >= 0 && mBackCameraId >= 0);
    }

    /**
     * Returns null while mStartTime is 0. Otherwise the elapsed seconds are split into minutes
     * modulo 60 and seconds: for example 3725 s gives 62 min, shown as minute 2 and second 5,
     * because whole hours are dropped.
     */
    private String formatTime() {
        String strTime = null;
        //更新时间
        if (mStartTime > 0) {
            long elapse = (System.currentTimeMillis() - mStartTime) / 1000;
            int sec = (int) (elapse % 60);
            int minute = (int) ((elapse / 60) % 60);
            strTime = String.format(getString(R.string.connecting_time_format1), minute, sec);
        }
        return strTime;
    }

    /**
     * Only the preview stops here; publishing is left running.
     */
    public void closeCamera() {
        WrapZegoApiManager.getInstance().stopPreview();
    }

    private boolean mIsFrontCamSelected = true;
    private boolean mIsSpeakerSelected = true;
    private boolean mIsMicSelected = true;

    /**
     * Flips the local flag and asks the wrapper to switch cameras; the two are not otherwise
     * synchronized.
     */
    public void switchCamera() {
        mIsFrontCamSelected = !mIsFrontCamSelected;
        WrapZegoApiManager.getInstance().toggleFrontCamera();
    }

    /**
     * Shows the beauty guide hint, then starts the resolution, preview and publish sequence in
     * pushStream.
     */
    public void startVideoPhone() {
        LiveGuideHelper.showBeautyGuideHint(mContext);
        pushStream();
    }

    public void startPreview() {
        // The preview always uses the 1024x576 size here, whatever mResolutionLevel holds.
        WrapZegoApiManager.getInstance().setResolution(VIDEO_WIDTH_HIFI, VIDEO_HEIGHT_HIFI);
        if (WrapZegoApiManager.getInstance().isFrontCamera()) {
            WrapZegoApiManager.getInstance().startPreview(true);
        } else {
            WrapZegoApiManager.getInstance().startPreview(false);
        }

        // Starts the one-second timer tick, but only while mHandler exists; closeVideoPhone sets
        // it to null.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MESSAGE_UPDATE_TIME);
        }
        mRootView.setVisibility(View.VISIBLE);
        mCameraPreviewView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.INVISIBLE);
    }


    /**
     * Stops the preview and publishing. Clearing mIsShowing makes any pending retry and the
     * republish on call idle do nothing.
     */
    public void closeVideoPhone() {
        WrapZegoApiManager.getInstance().stopPreview();
        WrapZegoApiManager.getInstance().stopPublish();
        mIsShowing = false;
        dismissPopWindow();
        if (mHandler != null) {
            // Removing queued ticks and setting mHandler to null stops the timer, because the tick
            // re-posts only while mHandler is non-null.
            mHandler.removeMessages(MESSAGE_UPDATE_TIME);
            mHandler = null;
        }

        mCameraPreviewView.setVisibility(View.INVISIBLE);
        ((RelativeLayout) mRootView).removeView(mCameraPreviewView);
        View startPanelView = getActivity().findViewById(R.id.star_panel);
        startPanelView.setVisibility(View.GONE);
        mMaskView1.setVisibility(View.INVISIBLE);
        mMaskView2.setVisibility(View.INVISIBLE);
        mStartTime = 0;
    }

    /**
     * Closes whichever of the two popups has been created.
     */
    private void dismissPopWindow() {
        if (mobileBottomAreaMoreMenu != null) {
            mobileBottomAreaMoreMenu.dismiss();
        }
        if (mMobileMoveSoundPopWindow != null) {
            mMobileMoveSoundPopWindow.dismiss();
        }
    }

    /**
     * Built with no explicit looper, so it runs on the thread that constructs the fragment. Each
     * tick writes formatTime's text, re-posts itself after 1000 ms while mHandler is set, and
     * logs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_UPDATE_TIME://更新计时器
                    String strTime = formatTime();
                    mTimeView.setText(strTime);
                    if (mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(MESSAGE_UPDATE_TIME, 1000);
                    }
                    LogUtils.debug(TAG, "MESSAGE_UPDATE_TIME");
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Reads each group of 4 bytes as one int; leftover bytes are ignored, so a length of 10 gives
     * 2 ints.
     */
    public int[] byteArrayToIntArray(byte[] b) {
        int size = b.length / 4;
        int[] result = new int[size];
        byte[] bs = new byte[4];
        for (int i = 0; i < size; i++) {
            System.arraycopy(b, i * 4, bs, 0, 4);
            result[i] = bytesToInt(bs);
        }
        return result;
    }

    /**
     * Byte 3 is the highest byte, followed by bytes 0, 1 and 2: {0x01,0x02,0x03,0x04} gives
     * 0x04010203. The masks stop sign extension from negative bytes.
     */
    private int bytesToInt(byte[] bytes) {
        int addr = (bytes[3] << 24) & 0xFF000000;
        addr |= ((bytes[0] << 16) & 0xFF0000);
        addr |= ((bytes[1] << 8) & 0xFF00);
        addr |= ((bytes[2] << 0) & 0xFF);
        return addr;
    }


    /**
     * Flips the local flag and the wrapper's microphone, then returns the new flag.
     */
    private boolean switchMic() {
        mIsMicSelected = !mIsMicSelected;
        WrapZegoApiManager.getInstance().toggleMic();
        return mIsMicSelected;
    }

    private void showJustKnowDialog(Activity coreActivity, String prompt) {
        // Any exception thrown while building or showing the dialog is swallowed.
        try {
            StandardPromptDialog dialog = new StandardPromptDialog(coreActivity, null);
            dialog.setBuyingPrompt(prompt);
            dialog.setSureButtonText(getString(R.string.just_know_about_text));
            dialog.show();
        } catch (Exception e) {
        }
    }

    private void showRestartDialog(Activity coreActivity, String mainText, String viceText) {
        String token = UserUtils.getAccessToken();
        long userId = UserUtils.getUserId();
        // stopLive is sent with no callback before the dialog opens; confirming restarts with the
        // stored resolution level and live type.
        LiveAPI.stopLive(token, userId).enqueue(null);
        try {
            StandardDialog dialog = new StandardDialog(coreActivity);
            dialog.setMainContentText(mainText);
            dialog.setViceContentText(viceText);
            dialog.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestStartVideoPhone(mResolutionLevel, mLiveType);
                }
            });
            dialog.show();
        } catch (Exception e) {
        }
    }

    private boolean mSmallVideoIsSmall = true;


    /**
     * The default live type, replaced by each requestStartVideoPhone call.
     */
    private String mLiveType = "室内";

    /**
     * Static, so every instance and the static accessors share the same publishing flag.
     */
    private static boolean mIsShowing;
    private View mMaskView1;
    private View mMaskView2;
    private MobileLiveClosedStateView mClosedStateView;

    /**
     * Entry point for starting a show: it stores the level and type that pushStream and the
     * restart dialog read, then starts.
     */
    public void requestStartVideoPhone(int resolutionLevel, String mLiveType) {
        this.mResolutionLevel = resolutionLevel;
        this.mLiveType = mLiveType;
        startVideoPhone();
    }

    public static boolean isShowing() {
        return mIsShowing;
    }

    public static void setIsShowing(boolean isShowing) {
        mIsShowing = isShowing;
    }

    /**
     * The rotation is forwarded only after onCreateView has created the preview view.
     */
    public void setDisplayRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation rotation) {
        if (mCameraPreviewView != null) {
            WrapZegoApiManager.getInstance().setDisplayRotation(rotation);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The preview is resized to the full screen before the rotation matches the new
        // orientation.
        RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight());
        mCameraPreviewView.setLayoutParams(localLayoutParams);
        adjustVideoDisplaySize();
    }

    private void adjustVideoDisplaySize() {
        // This only acts on devices that pass the SDK check: landscape gives Rotate_90 and
        // portrait gives Rotate_0, while any other orientation leaves both the rotation and the
        // static mirror unchanged.
        if (SDKVersionUtils.hasRequiredSdkVersion()) {
            // The cast requires the host activity to be a MobileLiveActivity.
            LogUtils.logFormat(TAG, "orientation = %d", ((MobileLiveActivity) getActivity()).getmOrientation());
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                WrapZegoApiManager.getInstance().setDisplayRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation.Rotate_90);
                mZegoCameraCaptureRotation = ZegoAVKitCommon.ZegoCameraCaptureRotation.Rotate_90;
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                WrapZegoApiManager.getInstance().setDisplayRotation(ZegoAVKitCommon.ZegoCameraCaptureRotation.Rotate_0);
                mZegoCameraCaptureRotation = ZegoAVKitCommon.ZegoCameraCaptureRotation.Rotate_0;
            }
        }
    }

}
