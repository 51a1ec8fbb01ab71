/*
 * Runs the screen a mobile broadcaster uses to prepare a live show. It loads the room from the
 * server, shows the cover according to its audit status, uploads a new cover, edits a title capped
 * at 10 characters, toggles location, switches camera and beauty settings, and shares the room. A
 * cover upload goes through PickImageHelper to onImagePicSuccess, then uploadRoomPic, then a
 * MSG_UPLOAD_IMAGE_SUCCESS message, then submitAppPic, and finally the view update. Starting a
 * show goes from the start button's flag checks, sometimes through a fresh requestRoomInfo(true),
 * to readyForLive, onSelectSignOnType and BeginLiveListener.beginLive. That last call has no null
 * check, so the host must call setBeginLiveListener before a start can be reached.
 */
package com.welnotix.android.fragment.live.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.welnotix.android.R;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.cloudapi.LiveAPI;
import com.welnotix.android.cloudapi.MobileLiveAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.cloudapi.result.UploadPicResult;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.support.lbs.BDLBSManager;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.InputMethodUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardPromptDialog;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.SDKVersionUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.PickImageHelper;
import com.welnotix.android.utils.WrapZegoApiManager;
import com.welnotix.android.widget.common.IFontTextView;
import com.welnotix.android.widget.common.RippleBackground;
import com.welnotix.android.widget.dialog.FaceBeautyDialog;
import com.welnotix.android.widget.dialog.SignOnTypeDialog;
import com.welnotix.android.wxapi.ShareApiFactory;
import com.welnotix.android.wxapi.ShareConfig;
import com.welnotix.android.wxapi.ShareInfoResult;
import com.welnotix.android.wxapi.ShareResult;
import com.welnotix.android.wxapi.api.ApiCallback;
import com.welnotix.android.wxapi.api.BaseApi;
import com.welnotix.android.wxapi.api.WeChatApi;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 直播间编辑信息页面 Fragment
 */
public class MobileLiveEditInfoFragment extends BaseFragment implements View.OnClickListener,
        PickImageHelper.Callback, SignOnTypeDialog.SelectTypeListener,
        ApiCallback {
    // 审核状态
    private static final int AUDIT_STATUS_NO_SUBMIT = 0; // 未提交审核
    /**
     * These constants are compared against getAuditAppPicStatus() in requestRoomInfo, and each one
     * picks a different cover display and start rule.
     */
    private static final int AUDIT_STATUS_REJECTED = 1;  // 已拒绝
    private static final int AUDIT_STATUS_AUDITED = 2;   // 已通过
    private static final int AUDIT_STATUS_AUDITING = 3;  // 审核中

    /**
     * These are the `what` codes handled by mMessageHandler. The share checks post them instead of
     * toasting directly, so the prompt is shown from the handler's thread.
     */
    private static final int MSG_AUTH_FAILED = 1;
    private static final int MSG_NO_NETWORK = 2; // 提示用户没有网络
    private static final int MSG_WECHAT_NOT_INSTALLED = 3; // 提示未安装微信
    private static final int MSG_WECHAT_NO_SUPPORT_SEND_FRIEND = 4; // 提示无发送到朋友圈权限
    private static final int MSG_LOCAL_NOT_SHARE = 5;
    private static final int MSG_NO_ONLINE_SONG_SHARE = 6;
    private static final int MSG_MESSAGE_BUG_SHARE_FAILED = 7;// messageBug分享失败

    /**
     * The field is static, so its value is shared by every instance and outlives this fragment.
     * openLocation sets it to true, closeLocation sets it to false, and the location tap branch in
     * onClick reads it to decide which of the two to call.
     */
    public static boolean IS_LOCATION_OPENED = true;

    /**
     * These two codes carry the result of the network upload in onImagePicSuccess back onto the
     * handler's thread, where the views are changed.
     */
    private static final int MSG_UPLOAD_IMAGE_SUCCESS = 240;
    private static final int MSG_UPLOAD_IMAGE_FAILED = 241;
    private static final String TAG = MobileLiveEditInfoFragment.class.getSimpleName();
    /**
     * The field stays null until initShareInfo builds it from an approved or freshly uploaded
     * cover. goShare refuses to share while it is null.
     */
    private ShareInfoResult mShareInfo = null;
    /**
     * onClick sets this just before goShare, and onComplete reads it afterwards to choose the
     * share record and analytics labels.
     */
    private ShareConfig.ShareType mShareType = null;
    private Context mContext;
    private View mSwitchCameraBtn;
    private ImageView mCoverImageView;
    private View mCoverBtn;
    private View mStartShowBtn;
    private View mCoverLayer;
    private PickImageHelper mPickImageHelper;
    private EditText mEditTitle;
    private View mQqZoneShareBtn;
    private View mQqFriendShareBtn;
    private View mWxCircleShareBtn;
    private View mWxFriendShareBtn;
    private View mSinaWeiboShareBtn;
    /**
     * The host supplies this listener to control the camera and begin the show. onClick and the
     * lifecycle methods null-check it, but onSelectSignOnType does not.
     */
    private BeginLiveListener mBeginLiveListener;
    /**
     * This holds the last successful room response. The upload path writes the new cover URL into
     * its room so that initShareInfo shares that cover.
     */
    private RoomStarResult mRoomStarResult;
    private View mLiveBackBtn;
    private View mShareHintLayer;

    /**
     * This holds the title returned by the server. readyForLive sends a title edit only when the
     * text field differs from it.
     */
    private String mOldTitle;
    /* 上次切换摄像头的时间 */
    private long preOperationTime = 0;

    private View mSwitchBeautyBtn;
    private TextView mEditLength;

    private ImageView mLocationIv;
    private RippleBackground mRippleBackground;

    private TextView mLocationAddress;
    /**
     * This is the local file of the last successfully uploaded pick. It is set only once the
     * upload succeeds, and it is used for local decoding and as the preferred share image.
     */
    private String mSelectedImagePath;
    /**
     * This becomes true once submitAppPic succeeds in this session. Together with mHasCover, it
     * lets the start button re-check the audit status instead of asking for a cover.
     */
    private boolean mUploadedCover;
    /**
     * This is true when an approved cover is already live. That includes an older approved cover
     * while a newer one is still under audit, and it allows an immediate start. Every
     * requestRoomInfo response resets it.
     */
    private boolean mHasAuditedCover;

    /**
     * 封面是否被拒绝
     */
    private boolean mHasRejectedCover;
    /**
     * This is true whenever requestRoomInfo found any cover, approved or under audit. It is reset
     * on each response.
     */
    private boolean mHasCover;
    /**
     * This holds the server URL of the room's approved cover. After an upload it holds the newly
     * uploaded URL, which submitAppPic sends for audit.
     */
    private String mPicUrl;
    /**
     * The Handler is built without a Looper, so it binds to the thread that creates the fragment.
     * Network callbacks send messages here so that views and toasts are touched on that thread.
     */
    private final Handler mMessageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // At this point the image is already stored on the server. This second request submits
            // its URL as the room's cover, and only its success counts as an upload for the start
            // rules.
            if (msg.what == MSG_UPLOAD_IMAGE_SUCCESS) {
                LiveAPI.submitAppPic(UserUtils.getAccessToken(), UserUtils.getUserId(), mPicUrl).enqueue(new RequestCallback<BaseResult>() {
                    @Override
                    public void onRequestSuccess(BaseResult result) {
                        mUploadedCover = true;
                        // Clearing the rejected flag lets the start button move on to the audited
                        // or re-check branches instead of asking for another upload.
                        mHasRejectedCover = false;//重新上传封面之后，该标志位为false
                        PromptUtils.dismissLoading();
                        // If an approved cover already exists, the new one replaces it after audit
                        // and the user can still start now. Otherwise, starting must wait for the
                        // audit.
                        PromptUtils.showToast(mHasAuditedCover ? "上传成功，审核通过后自动更新" : "上传成功，审核通过后开播");
                        if (mRoomStarResult != null) {
                            // Share info is built from the new cover only when none exists yet. An
                            // approved cover that is already shareable is kept.
                            if (mShareInfo == null) {
                                mRoomStarResult.getData().getRoom().setAppPicUrl(mPicUrl);
                                initShareInfo(mRoomStarResult);
                            }
                        }
                        // Hiding the placeholder layer uncovers mCoverImageView, which is filled
                        // just below.
                        mCoverLayer.setVisibility(View.GONE);// 隐藏虚拟封面
                        mStartShowBtn.setEnabled(true);//可以开播
                        // The file that was just uploaded is shown from disk, so it does not have
                        // to be downloaded again. If decoding throws, the uploaded URL is loaded
                        // into the view instead.
                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile(mSelectedImagePath);
                            mCoverImageView.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            ImageUtils.loadImage(mCoverImageView, mPicUrl,
                                    DisplayUtils.getScreenWidth(),
                                    DisplayUtils.getScreenWidth(), R.drawable.default_mobile_show_img);
                        }
                    }

                    @Override
                    public void onRequestFailure(BaseResult baseResult) {
                        // A failed submission leaves mUploadedCover unchanged, so the start rules
                        // behave as they did before the pick.
                        PromptUtils.dismissLoading();
                        PromptUtils.showToast(getString(R.string.upload_pic_failed));
                    }
                });

            } else if (msg.what == MSG_UPLOAD_IMAGE_FAILED) {
                PromptUtils.dismissLoading();
                PromptUtils.showToast(getString(R.string.upload_pic_failed));
            } else if (msg.what == MSG_NO_NETWORK) {
                PromptUtils.showToast(R.string.share_no_network);
            } else if (msg.what == MSG_WECHAT_NOT_INSTALLED) {
                PromptUtils.showToast(R.string.no_wechat);
            } else if (msg.what == MSG_WECHAT_NO_SUPPORT_SEND_FRIEND) {
                PromptUtils.showToast(R.string.wechat_not_support_friend);
            } else if (msg.what == MSG_LOCAL_NOT_SHARE || msg.what == MSG_NO_ONLINE_SONG_SHARE) {
                PromptUtils.showToast(R.string.local_song_no_share);
            } else if (msg.what == MSG_MESSAGE_BUG_SHARE_FAILED) {
                PromptUtils.showToast(R.string.message_bug_share_failed);
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = inflater.getContext();
        // Inflating with a null root drops the layout parameters of the root element, so
        // match-parent parameters are set explicitly on the next line.
        View view = inflater.inflate(R.layout.activity_edit_live_info, null);
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mCoverImageView = (ImageView) view.findViewById(R.id.cover_image_view);
        mLocationIv = (ImageView) view.findViewById(R.id.location_iv);
        mRippleBackground = (RippleBackground) view.findViewById(R.id.location_ripple);
        mLocationAddress = (TextView) view.findViewById(R.id.location_address);
        mEditTitle = (EditText) view.findViewById(R.id.edit_live_title);
        mEditLength = (TextView) view.findViewById(R.id.edit_text_length);
        mCoverBtn = view.findViewById(R.id.set_cover_btn);
        mStartShowBtn = view.findViewById(R.id.start_show_btn);
        mCoverLayer = view.findViewById(R.id.edit_conver_layer);
        mQqZoneShareBtn = view.findViewById(R.id.qq_zone_share_btn);
        mQqFriendShareBtn = view.findViewById(R.id.qq_friend_share_btn);
        mWxFriendShareBtn = view.findViewById(R.id.wx_friend_share_btn);
        mWxCircleShareBtn = view.findViewById(R.id.wx_circle_share_btn);
        mSinaWeiboShareBtn = view.findViewById(R.id.sina_weibo_share_btn);
        mLiveBackBtn = view.findViewById(R.id.id_live_back);
        mShareHintLayer = view.findViewById(R.id.share_hint_layer);

        // A click on the root view lets onClick hide the soft keyboard when the user taps outside
        // the inputs.
        view.setOnClickListener(this);
        view.findViewById(R.id.location_address).setOnClickListener(this);
        mRippleBackground.setOnClickListener(this);
        mStartShowBtn.setOnClickListener(this);
        mCoverBtn.setOnClickListener(this);
        mQqZoneShareBtn.setOnClickListener(this);
        mQqFriendShareBtn.setOnClickListener(this);
        mWxFriendShareBtn.setOnClickListener(this);
        mWxCircleShareBtn.setOnClickListener(this);
        mSinaWeiboShareBtn.setOnClickListener(this);
        mLiveBackBtn.setOnClickListener(this);
        mEditTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The title is cut to 10 characters by dropping the excess from the end. Example:
                // pasting 12 characters into an empty field gives start 0, before 0 and count 12,
                // so quantity is 2 and the text becomes its first 10. Typing 3 characters after 9
                // gives start 9 and count 3, so quantity is 2 and the length becomes 10.
                if (s.length() > 10) {
                    int quantity = 0;
                    if (start == 0 && count > before) {
                        quantity = count - 10;
                    }
                    if (start > 0) {
                        quantity = count + start - 10;
                    }
                    if (quantity > 0 && s.length() > quantity) {
                        int newLength = s.length() - quantity;
                        // setText calls this watcher again, but the text is then 10 long and is
                        // left alone. The selection is moved to the end because setText resets it.
                        mEditTitle.setText(s.subSequence(0, newLength));
                        mEditTitle.setSelection(newLength);
                    }
                }
                // The counter shows the current length over the maximum, for example "7/10".
                mEditLength.setText(mEditTitle.getText().toString().length() + "/" + 10);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The share hint is shown until the preference is set. Tapping the hint sets it, and so
        // does any non-null share completion.
        if (!Preferences.getBooleanPref("first_user_live_share_hint", false)) {
            mShareHintLayer.setVisibility(View.VISIBLE);
            mShareHintLayer.setOnClickListener(this);
        }
        // The first load passes false. Its success enables the start button and fills the title
        // instead of starting the show.
        requestRoomInfo(false);
        openLocation();
        setSwitchCameraBtn(view);
        setSwitchBeautyBtn(view);
        return view;
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
    }

    private void setSwitchBeautyBtn(View root) {
        mSwitchBeautyBtn = root.findViewById(R.id.beauty_btn);
        // The beauty button starts out selected.
        mSwitchBeautyBtn.setSelected(true);
        mSwitchBeautyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment's whole view is hidden while the beauty dialog is open, and the
                // dismiss listener makes it visible again.
                getView().setVisibility(View.INVISIBLE);
                FaceBeautyDialog dialog = new FaceBeautyDialog(getActivity());
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        getView().setVisibility(View.VISIBLE);
                    }
                });
                dialog.show();
            }
        });
    }

    private void setSwitchCameraBtn(View view) {
        mSwitchCameraBtn = view.findViewById(R.id.switch_btn);
        mSwitchCameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 1000 ms of the last accepted switch are ignored. The time is
                // recorded only when a switch actually happens.
                if (System.currentTimeMillis() - preOperationTime > 1000) {
                    v.setSelected(!v.isSelected());
                    // This cast assumes the switch button is an IFontTextView. Its label follows
                    // the selected state.
                    IFontTextView textView = (IFontTextView) v;
                    String text = getString(v.isSelected() ? R.string.camera_text_selected :
                            R.string.camera_text_default);
                    textView.setText(text);
                    // The camera is not switched here. A notification is broadcast to whichever
                    // component listens for this issue key.
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_MOBILE_SWITCH_CAMERA);
                    preOperationTime = System.currentTimeMillis();
                }
            }
        });
        //判断摄像头是否有效
        if (LiveShowInBeautyFaceFragment.hasValidCamera()) {
            mSwitchCameraBtn.setVisibility(View.VISIBLE);
        } else {
            mSwitchCameraBtn.setVisibility(View.GONE);
        }
    }

    //已审核通过
    private void showAuditedCover(RoomStarResult roomStarResult) {
        // This shows mPicUrl, the approved URL, rather than the audit URL. It is the only display
        // path that builds share info, so an approved cover makes the room shareable.
        mHasCover = true;
        mHasAuditedCover = true;
        mCoverLayer.setVisibility(View.GONE);
        ImageUtils.loadImage(mCoverImageView, mPicUrl,
                DisplayUtils.getScreenWidth(),
                DisplayUtils.getScreenWidth(), R.drawable.default_mobile_show_img);//显示原封面
        initShareInfo(roomStarResult);
    }

    //显示审核中封面
    private void showAuditingCover(String picUrl) {
        // This shows the submitted cover under audit and clears the placeholder. It does not set
        // mHasAuditedCover or build share info.
        mHasCover = true;
        mCoverLayer.setVisibility(View.GONE);
        ImageUtils.loadImage(mCoverImageView, picUrl,
                DisplayUtils.getScreenWidth(),
                DisplayUtils.getScreenWidth(), R.drawable.default_mobile_show_img);//显示审核中封面
    }

    /**
     * A value of true means the start button triggered the request to pick up a possibly changed
     * audit status. On success, the show starts or a prompt explains why it cannot.
     */
    private void requestRoomInfo(final boolean canClickStartLiveBtn) {
        PromptUtils.showLoading(mContext, R.string.requesting);
        LiveAPI.getRoomStars(UserUtils.getUserId()).enqueue(new RequestCallback() {
            @Override
            public void onRequestSuccess(BaseResult result) {
                RoomStarResult roomStarResult = (RoomStarResult) result;
                PromptUtils.dismissLoading();
                mRoomStarResult = roomStarResult;
                mPicUrl = roomStarResult.getData().getRoom().getAppPicUrl();
                String auditAppPicUrl = roomStarResult.getData().getRoom().getAuditAppPicUrl();
                int auditAppPicStatus = roomStarResult.getData().getRoom().getAuditAppPicStatus();
                // All three flags are reset, so that each response alone decides how the cover is
                // displayed and whether a start is allowed.
                mHasCover = false;
                mHasAuditedCover = false;
                mHasRejectedCover = false;
                // With status 0 or an unknown value, an existing approved cover is shown, or the
                // placeholder if there is none. Status 2 shows the approved cover. Status 1 shows
                // the rejected image and blocks starting. Status 3 shows the pending image but
                // still allows starting when an older approved cover exists.
                switch (auditAppPicStatus) {
                    case AUDIT_STATUS_NO_SUBMIT:
                        if (!TextUtils.isEmpty(mPicUrl)) {
                            showAuditedCover(roomStarResult);
                        } else {
                            mCoverLayer.setVisibility(View.VISIBLE);
                        }
                        break;
                    case AUDIT_STATUS_REJECTED:
                        showAuditingCover(auditAppPicUrl);
                        mHasRejectedCover = true;//UI上表现为显示审核中封面，实际上未通过审核
                        break;
                    case AUDIT_STATUS_AUDITED:
                        showAuditedCover(roomStarResult);
                        break;
                    case AUDIT_STATUS_AUDITING:
                        showAuditingCover(auditAppPicUrl);
                        if (!TextUtils.isEmpty(mPicUrl)) {
                            mHasAuditedCover = true;
                        }
                        break;
                    default:
                        if (!TextUtils.isEmpty(mPicUrl)) {
                            showAuditedCover(roomStarResult);
                        } else {
                            mCoverLayer.setVisibility(View.VISIBLE);
                        }
                        break;
                }
                // The checks run in the same order as the start button's own: rejected first, then
                // audited, otherwise the cover is still under audit.
                if (canClickStartLiveBtn) {//点击开始直播按钮
                    if (mHasRejectedCover) {
                        PromptUtils.showLongToast("封面未通过审核，请重新上传");
                    } else if (mHasAuditedCover) {
                        readyForLive();
                    } else {
                        PromptUtils.showLongToast("封面审核中，请稍后开播");
                    }

                } else {
                    // On the first load, a successful room fetch enables the start button whatever
                    // the cover state. The start checks then run on each tap.
                    mStartShowBtn.setEnabled(true);//只要请到房间信息就可以开播
                    mOldTitle = roomStarResult.getData().getRoom().getTitle();
                    if (!TextUtils.isEmpty(mOldTitle)) {
                        mEditTitle.setText(mOldTitle);
                    }
                }
            }

            @Override
            public void onRequestFailure(BaseResult baseResult) {
                PromptUtils.dismissLoading();
            }
        });
    }

    // 关闭定位
    private void closeLocation() {
        // This clears the static flag, the icon, the address text and, where animation is
        // supported, the ripple.
        IS_LOCATION_OPENED = false;
        mLocationIv.setImageResource(R.drawable.ic_location_default);
        mLocationAddress.setText("");
        if (SDKVersionUtils.isAnimationSupported()) {
            mRippleBackground.stopRippleAnimation();
        }
    }

    /**
     * 打开定位
     */
    private void openLocation() {
        // Each time location is turned on, a new locating session starts and the address is filled
        // again when a valid fix arrives.
        location();
        IS_LOCATION_OPENED = true;
        mLocationIv.setImageResource(R.drawable.ic_location_selected);
        if (SDKVersionUtils.isAnimationSupported()) {
            mRippleBackground.startRippleAnimation();
        }
    }


    private void location() {
        // A new manager is created for each call. The locating flag, set before starting and
        // cleared after the first valid fix, makes the listener act on only one result.
        final BDLBSManager locationManager = new BDLBSManager(BaseApplication.getInstance());
        locationManager.setLocating(true);
        locationManager.startLocating(new BDLocationListener() {

            @Override
            public final void onReceiveLocation(BDLocation location) {
                if (locationManager.isLocating() && BDLBSManager.isValidLocation(location)) {
                    String province = location.getProvince();
                    String city = location.getCity();
                    String district = location.getDistrict();
                    if (!StringUtils.isEmpty(province)) {
                        if (province.endsWith("")) {
                            province = province.replace("", "");
                        } else if (province.endsWith("")) {
                            province = province.replace("", "");
                        }
                    }

                    if (!StringUtils.isEmpty(city) && city.endsWith("")) {
                        city = city.replace("", "");
                    }

                    // The location is formatted into one of two labels: city-district or
                    // province-city.
                    LogUtils.log(TAG, province + "=" + city + "=" + district);

                    if (!StringUtils.isEmpty(province) && (province.contains("") || province.contains("") ||
                            province.contains("") || province.contains("") ||
                            province.contains(""))) {

                        mLocationAddress.setText(city + "-" + district);
                    } else {
                        mLocationAddress.setText(province + "-" + city);
                    }
                    // The last known location is stored in preferences under fixed keys, each
                    // written and applied separately.
                    Preferences.edit().putString("last_province", province).apply();
                    Preferences.edit().putString("last_city", city).apply();
                    Preferences.edit().putString("last_district", district).apply();
                    Preferences.edit().putString("last_longitude", location.getLongitude() + "").apply();
                    Preferences.edit().putString("last_latitude", location.getLatitude() + "").apply();
                    // Locating stops after the first valid fix is handled, so later callbacks are
                    // neither expected nor processed.
                    locationManager.stopLocating();
                    locationManager.setLocating(false);
                }

            }

        });

    }

    /**
     * Share info is built only when the response, its data, room and user are all non-null.
     * Otherwise mShareInfo keeps its previous value.
     */
    private void initShareInfo(RoomStarResult roomInfoResult) {
        if (roomInfoResult != null) {
            RoomStarResult.Data data = roomInfoResult.getData();
            if (data != null) {
                RoomStarResult.Room room = data.getRoom();
                RoomStarResult.User user = data.getUser();
                if (room != null && user != null) {
                    mShareInfo = new ShareInfoResult();
                    mShareInfo.setDescription(room.getAppPicUrl());
                    mShareInfo.setThumbUrl(room.getAppPicUrl());
                    // The share info's user id field holds the room id. The share URLs use it as a
                    // path segment, and goShare stores it as the share record.
                    mShareInfo.setUserId(room.getRoomId());
                    mShareInfo.setNickname(user.getNickName());
                    mShareInfo.setType(6);
                    String cachePath = ImageUtils.cacheFilePath(room.getAppPicUrl());
                    // A locally picked image takes priority over the cached copy of the cover URL,
                    // so a freshly uploaded cover can be shared before it appears in the cache.
                    String sharePicUrl = !TextUtils.isEmpty(mSelectedImagePath) ? mSelectedImagePath : cachePath;
                    mShareInfo.setImageUrl(sharePicUrl);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper exists only after the cover button has been tapped, so results for other
        // requests reach it only once a pick has started.
        if (mPickImageHelper != null && mPickImageHelper.isValid()) {
            mPickImageHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onImagePicSuccess(final String picPath) {
        PromptUtils.showLoading(mContext, R.string.upload_image);
        // The preview restarts with the same camera facing as before the pick, so it matches what
        // the user saw.
        if (WrapZegoApiManager.getInstance().isFrontCamera()) {
            WrapZegoApiManager.getInstance().startPreview(true);
        } else {
            WrapZegoApiManager.getInstance().startPreview(false);
        }
        MobileLiveAPI.uploadRoomPic(UserUtils.getAccessToken(), UserUtils.getUserId(),
                picPath).enqueue(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult baseResult) {
                // The request callbacks do not change views directly. They post handler messages,
                // and the views are updated on the handler's thread.
                mMessageHandler.sendEmptyMessage(MSG_UPLOAD_IMAGE_FAILED);
            }

            @Override
            public void onRequestSuccess(BaseResult baseResult) {
                UploadPicResult result = (UploadPicResult) baseResult;
                // A response that is null or has a non-success code counts as a failure, and the
                // URL and path are left unchanged.
                if (result != null && result.getCode() == ResultCode.SUCCESS.getCode()) {
                    mPicUrl = result.getData().getPicUrl();
                    // The path and URL are saved before the success message is sent, because the
                    // handler reads both of them.
                    mSelectedImagePath = picPath;
                    mMessageHandler.sendEmptyMessage(MSG_UPLOAD_IMAGE_SUCCESS);
                } else {
                    mMessageHandler.sendEmptyMessage(MSG_UPLOAD_IMAGE_FAILED);
                }
            }
        });
    }

    @Override
    public void onImagePicFail() {
        PromptUtils.showToast(R.string.upload_pic_failed);
    }

    private void readyForLive() {
        // An empty title, or one equal to the server's, is not sent. Otherwise the edit request
        // runs without waiting, and the start goes ahead whatever its result.
        String title = mEditTitle.getText().toString();
        //设置主播标题
        if (!TextUtils.isEmpty(title) && !title.equals(mOldTitle)) {
            MobileLiveAPI.editRoomTitle(
                    UserUtils.getAccessToken(),
                    UserUtils.getUserId(),
                    title).enqueue(new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(BaseResult result) {

                }

                @Override
                public void onRequestFailure(BaseResult result) {
                    String message = result.getMessage();
                    PromptUtils.showLongToast(TextUtils.isEmpty(message) ? "" : message);
                }
            });
        }
        // An empty sign-on type is passed straight on, so no type selection is made before the
        // show begins.
        onSelectSignOnType("");
    }

    @Override
    public void onClick(View v) {
        // Every click first asks the host to close the video resolution control, whatever was
        // tapped.
        if (mBeginLiveListener != null) {
            mBeginLiveListener.closeVideoResolution();
        }
        int id = v.getId();
        // A tap on the root view hides the keyboard only while the soft input is showing.
        if (id == getView().getId() && InputMethodUtils.isSoftInputEnabled()) {
            // 隐藏键盘
            InputMethodUtils.hideSoftInput((Activity) mContext);
        } else if (id == R.id.set_cover_btn) {
            // A new helper is created for each tap, with a 400 by 400 crop. Its results return
            // through onImagePicSuccess or onImagePicFail, and onActivityResult routes to it.
            mPickImageHelper = new PickImageHelper(getActivity(), mMessageHandler);
            mPickImageHelper.setCropSize(400, 400);
            mPickImageHelper.setCallback(this);
            mPickImageHelper.showPickDialog("");
            MobclickAgent.onEvent(mContext, "进行手机直播", "");
        } else if (id == R.id.start_show_btn) {
            // A rejected cover blocks starting, and an approved cover starts at once. Otherwise,
            // with no cover on the server and none uploaded this session, the user is asked to
            // upload one. Any other case re-fetches the room to see whether the audit has
            // finished.
            if (mHasRejectedCover) {
                PromptUtils.showLongToast("封面未通过审核，请重新上传");
            } else if (mHasAuditedCover) {//可以开播
                readyForLive();
            } else {
                if (!mHasCover && !mUploadedCover) {//从未上传过封面且本次未上传封面
                    PromptUtils.showLongToast("请先上传直播封面");
                } else {
                    requestRoomInfo(true);//主要是审核状态可能改变
                }
            }
        } else if (id == R.id.location_ripple || id == R.id.location_address) {
            // Each tap toggles location on or off according to the static flag.
            if (IS_LOCATION_OPENED) {
                closeLocation();
            } else {
                openLocation();
            }
        } else if (id == R.id.qq_zone_share_btn || id == R.id.qq_friend_share_btn) {
            if (id == R.id.qq_zone_share_btn) {
                mShareType = ShareConfig.ShareType.QZONE;
            } else {
                mShareType = ShareConfig.ShareType.QQ;
            }
            goShare();
        } else if (id == R.id.wx_friend_share_btn || id == R.id.wx_circle_share_btn) {
            if (id == R.id.wx_friend_share_btn) {
                mShareType = ShareConfig.ShareType.WECHAT;
            } else {
                mShareType = ShareConfig.ShareType.WECHAT_FRIENDS;
            }
            goShare();
        } else if (id == R.id.sina_weibo_share_btn) {
            mShareType = ShareConfig.ShareType.SINA_WEIBO;
            goShare();
        } else if (id == R.id.share_hint_layer) {
            // Dismissing the hint stores the preference, so the hint is not shown again on later
            // visits.
            mShareHintLayer.setVisibility(View.INVISIBLE);
            Preferences.edit().putBoolean("first_user_live_share_hint", true).apply();
        } else if (id == R.id.id_live_back) {
            ((MobileLiveActivity) getActivity()).onBackPressed();
        }
    }

    private void goShare() {
        // Sharing needs share info, which exists only once an approved cover was loaded or a new
        // one was uploaded.
        if (mShareInfo == null) {
            PromptUtils.showLongToast(R.string.cant_not_share_hint);
        } else {
            if (mShareType == ShareConfig.ShareType.QZONE || mShareType == ShareConfig.ShareType.QQ) {
                shareToQQ(mShareInfo, mShareType);
            } else if (mShareType == ShareConfig.ShareType.WECHAT || mShareType == ShareConfig.ShareType.WECHAT_FRIENDS) {
                shareToWx(mShareInfo, mShareType);
            } else if (mShareType == ShareConfig.ShareType.SINA_WEIBO) {
                shareToSinaWeibo(mShareInfo, mShareType);
            }
            // The room id is recorded as soon as a share is dispatched, whether or not it
            // succeeds. onComplete later reads this record to report a successful share.
            Preferences.edit().putLong("star_room_id_share_record", mShareInfo.getUserId()).apply();
        }
    }

    private void shareToQQ(ShareInfoResult shareInfo, ShareConfig.ShareType shareType) {
        if (shareInfo != null) {
            // The share URL is the mobile site URL followed by the room id as a path segment and
            // fixed query parameters. It is rebuilt on every share.
            shareInfo.setShareUrl(String.format(APIConfig.getMobileSiteUrl() + "/%d?share_from=android&union=azfx_h5&platform=",
                    shareInfo.getUserId()));
            BaseApi baseApi = ShareApiFactory.getInstance().createApi(shareType, (Activity) mContext);
            baseApi.share(shareInfo, this);
        }
    }

    private void shareToWx(ShareInfoResult shareInfo, ShareConfig.ShareType shareType) {
        if (shareInfo != null) {
            shareInfo.setShareUrl(String.format(APIConfig.getMobileSiteUrl() + "/%d?share_from=android&union=azfx_h5&platform=",
                    shareInfo.getUserId()));
            BaseApi baseApi = ShareApiFactory.getInstance().createApi(shareType, (Activity) mContext);
            // Sharing goes ahead only when the factory returns a WeChatApi. Missing install,
            // missing support or a null thumbnail each post their own prompt instead of sharing.
            if (baseApi instanceof WeChatApi) {
                WeChatApi weChatApi = (WeChatApi) baseApi;
                if (!weChatApi.isWeChatInstalled()) {
                    mMessageHandler.sendEmptyMessage(MSG_WECHAT_NOT_INSTALLED);
                } else if (!weChatApi.isSupported()) {
                    mMessageHandler.sendEmptyMessage(MSG_WECHAT_NO_SUPPORT_SEND_FRIEND);
                } else if (shareInfo.getThumbUrl() == null) {
                    mMessageHandler.sendEmptyMessage(MSG_LOCAL_NOT_SHARE);
                } else {
                    baseApi.share(shareInfo, this);
                }
            }
        }
    }

    private void shareToSinaWeibo(ShareInfoResult shareInfo, ShareConfig.ShareType shareType) {
        if (shareInfo != null) {
            shareInfo.setShareUrl(String.format(APIConfig.getMobileSiteUrl() + "/%d?share_from=android&union=azfx_h5&platform=",
                    shareInfo.getUserId()));
            BaseApi baseApi = ShareApiFactory.getInstance().createApi(shareType, (Activity) mContext);
            baseApi.share(shareInfo, this);
        }
    }

    @Override
    public void onComplete(ShareResult shareResult) {
        // A null result skips all reporting and leaves the share hint as it is.
        if (shareResult == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 2300);
        } else {
            PromptUtils.showToast(shareResult.getMessage());
            String shareStatus = "";
            // For code 1, QQ and QZONE shares send a share record command with the stored room id
            // and the value 4 or 2. This happens only when a nonzero room id was recorded.
            switch (shareResult.getCode()) {
                case 0:
                    shareStatus = "";
                    break;
                case 1:
                    if (mShareType == ShareConfig.ShareType.QQ) {
                        if (Preferences.getLongPref("star_room_id_share_record", 0L) != 0L) {
                            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_ROOM_SHARE_RECORD,
                                    Long.valueOf(Preferences.getLongPref("star_room_id_share_record", 0L)), Integer.valueOf(4)));
                        }
                    } else if (mShareType == ShareConfig.ShareType.QZONE) {
                        if (Preferences.getLongPref("star_room_id_share_record", 0L) != 0L) {
                            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_STAR_ROOM_SHARE_RECORD,
                                    Long.valueOf(Preferences.getLongPref("star_room_id_share_record", 0L)), Integer.valueOf(2)));
                        }
                    }
                    shareStatus = "";
                    break;
                default:
                    shareStatus = "";
                    break;
            }
            // 统计直播分享
            String shareType = "";
            // Analytics are logged only for QQ and QZONE shares. Other types leave the label
            // empty, so no event is sent.
            switch (mShareType) {
                case QQ:
                    shareType = UmengConfig.RoomShareType.QQ_SHARE.getLabel();
                    break;
                case QZONE:
                    shareType = UmengConfig.RoomShareType.QQ_ZONE_SHARE.getLabel();
                    break;
                default:
                    break;
            }
            if (!StringUtils.isEmpty(shareType)) {
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("分享操作状态", shareStatus);
                param.put("分享操作类型", shareType);
                param.put("", "主播准备开播");
                MobclickAgent.onEvent(mContext, "", param);
            }
            // Any non-null completion also hides the share hint and marks it as seen.
            mShareHintLayer.setVisibility(View.INVISIBLE);
            Preferences.edit().putBoolean("first_user_live_share_hint", true).apply();
        }
    }

    public void setBeginLiveListener(BeginLiveListener liveListener) {
        mBeginLiveListener = liveListener;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBeginLiveListener != null) {
            // The host closes the camera whenever the fragment pauses.
            mBeginLiveListener.closeCamera();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume, the camera is reopened through a Handler post that runs 80 ms later, not
        // inline.
        if (mBeginLiveListener != null) {
            // 延迟打开摄像头
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBeginLiveListener.openCamera();
                }
            }, 80);
        }
    }

    @Override
    public void onSelectSignOnType(final String signOnType) {
        // Clean screen mode is closed before the start prompt or the start itself.
        DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE);
        final String systemMessage = Cache.getPropertiesList().get("mobile_system_message");
        // When the cached properties hold a system message, it is shown in a dialog that cannot be
        // cancelled, and the show begins only from its positive button. Without a message, the
        // show begins at once.
        if (!TextUtils.isEmpty(systemMessage)) {
            StandardPromptDialog dialog = new StandardPromptDialog(getActivity(), new StandardPromptDialog.OnPositiveButtonClickListener() {
                @Override
                public final void onPositiveButtonClick() {
                    mBeginLiveListener.beginLive(signOnType);
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setBuyingPrompt(systemMessage);
            dialog.setSureButtonText(getString(R.string.just_know_about_text));
            dialog.show();
        } else {
            mBeginLiveListener.beginLive(signOnType);
        }
    }

    /**
     * The host implements this interface. The fragment never opens or closes the camera or starts
     * the broadcast itself; it delegates all of these through these calls.
     */
    public interface BeginLiveListener {
        void beginLive(String signOnType);

        void closeCamera();

        void openCamera();

        void closeVideoResolution();
    }
}
