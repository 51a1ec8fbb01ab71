/*
 * Shows the end-of-broadcast screen for a mobile live session and lets the viewer share a snapshot
 * of it. The on-screen layout is inflated once in the constructors and fitted to the current
 * orientation. Each refreshContent call inflates a separate off-screen share card, fills both with
 * values read from LiveCommonData, and requests the earned VC total, whose reply fills both in
 * onRequestSuccess. The first click after a refresh renders the card to a JPEG at
 * SHARED_IMAGE_PATH; every share built afterwards points at that file, and onComplete reports the
 * result and logs QQ and QZone outcomes to analytics.
 */
package com.welnotix.android.widget.live;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.welnotix.android.R;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.support.umeng.UmengConfig;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.core.cache.ImageCache;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.GetMethodRequest;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.SDKVersionUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.BitmapUtils;
import com.welnotix.android.utils.FastBlur;
import com.welnotix.android.widget.common.RoundImageView;
import com.welnotix.android.wxapi.ShareApiFactory;
import com.welnotix.android.wxapi.ShareConfig;
import com.welnotix.android.wxapi.ShareInfoResult;
import com.welnotix.android.wxapi.ShareResult;
import com.welnotix.android.wxapi.api.ApiCallback;
import com.welnotix.android.wxapi.api.BaseApi;
import com.welnotix.android.wxapi.api.WeChatApi;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;

public class MobileLiveClosedStateView extends FrameLayout implements View.OnClickListener, RequestCallback, ApiCallback{
    /**
     * Built once, when the class loads, from the storage directory. Every render overwrites this
     * single file, and buildShareInfo always hands this path to the share APIs.
     */
    public static final String SHARED_IMAGE_PATH = ShowConfig.getStorageDir() + File.separator + "shared.jpg";
    private RelativeLayout sharedView = null;
    /**
     * Off-screen share card, replaced on each refreshContent call and never attached to this view.
     * It is null until the first refresh, so refreshContent must run before any click or request
     * reply reaches onClick or onRequestSuccess.
     */
    private RelativeLayout shareLayout = null;
    private ImageView backgroundImage = null;
    private RoundImageView starAvatar = null;
    private TextView starNickname = null;
    private TextView audienceNum = null;
    private TextView liveDuration = null;
    private TextView vcNum = null;
    private TextView qqZoneShare = null;
    private TextView qqFriendShare = null;
    private TextView wxFriendShare = null;
    private TextView wxCircleShare = null;
    private ImageView backButton;
    private TextView sinaWeiboShare = null;
    /**
     * Last chosen share target. onClick sets it before calling a share API, and onComplete reads
     * it to pick the analytics label.
     */
    private ShareConfig.ShareType shareType = null;
    /**
     * Despite its name, this flag records that the share card has already been rendered for the
     * current content. refreshContent clears it, and the first click sets it.
     */
    private boolean shareInProgress = false;

    /**
     * The Handler is built without a Looper, so it runs on the thread that constructed the view.
     * It turns message codes into toasts; in this class, onClick posts only code 3 (WeChat
     * missing) and code 4 (WeChat version unsupported).
     */
    private final Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 241){
                PromptUtils.dismissLoading();
                PromptUtils.showToast(R.string.upload_pic_failed);
            } else if(msg.what == 2) {
                PromptUtils.showToast(R.string.share_no_network);
            } else if(msg.what == 3){
                PromptUtils.showToast(R.string.no_wechat);
            } else if(msg.what == 4){
                PromptUtils.showToast(R.string.wechat_not_support_friend);
            } else if(msg.what == 5 || msg.what == 6){
                PromptUtils.showToast(R.string.local_song_no_share);
            } else if(msg.what == 7){
                PromptUtils.showToast(R.string.message_bug_share_failed);
            }
        }
    };

    public MobileLiveClosedStateView(Context context) {
        super(context);
        initViews();
    }

    public MobileLiveClosedStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MobileLiveClosedStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // The layout is inflated with no parent, so its root layout attributes are dropped.
        // addView then gives it FrameLayout's default params, which are match_parent in both
        // directions.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_mobile_live_closed_state, null);
        sharedView = (RelativeLayout) view.findViewById(R.id.id_shared_view);
        backgroundImage = (ImageView)view.findViewById(R.id.prompt_background);
        starAvatar = (RoundImageView)view.findViewById(R.id.id_star_avatar_iv);
        starNickname = (TextView)view.findViewById(R.id.id_star_nickname_tv);
        audienceNum = (TextView)view.findViewById(R.id.id_audience_num_tv);
        liveDuration = (TextView)view.findViewById(R.id.id_live_duration_tv);
        vcNum = (TextView)view.findViewById(R.id.id_get_vc_num_tv);
        qqZoneShare = (TextView) view.findViewById(R.id.id_qq_zone_share_tv);
        qqFriendShare = (TextView) view.findViewById(R.id.id_qq_friend_share_tv);
        wxFriendShare = (TextView) view.findViewById(R.id.id_wx_friend_share_tv);
        wxCircleShare = (TextView) view.findViewById(R.id.id_wx_circle_share_tv);
        sinaWeiboShare = (TextView) view.findViewById(R.id.id_sina_weibo_share_tv);
        backButton = (ImageView)view.findViewById(R.id.id_live_back);
        qqZoneShare.setOnClickListener(this);
        qqFriendShare.setOnClickListener(this);
        wxFriendShare.setOnClickListener(this);
        wxCircleShare.setOnClickListener(this);
        sinaWeiboShare.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // The child must be added before the orientation pass, because adjustLayoutForOrientation
        // finds its views through this FrameLayout's findViewById.
        addView(view);
        // 调整界面以适应手机的方向
        adjustLayoutForOrientation(getResources().getConfiguration().orientation);
    }

    @Override
    public void onClick(View v) {
        // Rendering runs only on the first click after refreshContent. Later clicks reuse the JPEG
        // already saved and go straight to the share dispatch below.
        if (!shareInProgress){
            // The clicked view is disabled while the card is drawn and saved, then enabled again
            // once the work is done.
            v.setEnabled(false);
            try {
                ((ImageView)shareLayout.findViewById(R.id.id_shared_logo)).setImageResource(R.drawable.close_live_share_logo);
                ((ImageView)shareLayout.findViewById(R.id.id_shared_bg)).setImageResource(R.drawable.close_live_share_img_bg);
                ((ImageView)shareLayout.findViewById(R.id.id_shared_qrcode)).setImageResource(R.drawable.close_live_share_img2);
            } catch (OutOfMemoryError e) {
                // On out-of-memory the image caches are emptied and a collection is requested.
                // Rendering still goes on, with whichever images did load.
                e.printStackTrace();
                ImageCacheUtils.getCache().clearMemory();
                Cache.clear();
                System.gc();
            } catch (Exception e){
                e.printStackTrace();
            }
            // 布局， 缩放, 测量
            shareLayout.measure(View.MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenHeight(), View.MeasureSpec.EXACTLY));
            shareLayout.layout(0, 0, shareLayout.getMeasuredWidth(), shareLayout.getMeasuredHeight());
            // 获取view中的图像
            shareLayout.buildDrawingCache();
            // If the drawing cache gives no bitmap, no file is written, but the share below still
            // uses SHARED_IMAGE_PATH.
            Bitmap shareBitmap = shareLayout.getDrawingCache();
            if(shareBitmap != null){
                // 保存图片
                BitmapUtils.saveAsJpeg(BitmapUtils.limitToMaxSize(shareBitmap), SHARED_IMAGE_PATH);
            }
            // The flag is set even when no bitmap was captured, so later clicks skip rendering
            // until refreshContent clears it.
            shareInProgress = true;
            v.setEnabled(true);
        }
        // 调用分享逻辑
        int vid = v.getId();
        // QQ friends and QZone both go through the API created for ShareType.QQ. Only the level
        // set on the share info differs: 0 for QZone, 1 for QQ friends.
        if(vid == R.id.id_qq_zone_share_tv
                || vid == R.id.id_qq_friend_share_tv) {
            if(vid == R.id.id_qq_zone_share_tv){
                shareType = ShareConfig.ShareType.QZONE;
            } else {
                shareType = ShareConfig.ShareType.QQ;
            }
            ShareInfoResult shareInfo = buildShareInfo();
            if(shareType == ShareConfig.ShareType.QZONE){
                shareInfo.setLevel(0);
            } else {
                shareInfo.setLevel(1);
            }
            BaseApi baseApi = ShareApiFactory.getInstance().createApi(ShareConfig.ShareType.QQ, (Activity)getContext());
            baseApi.share(shareInfo, this);
        } else if(vid==R.id.id_wx_friend_share_tv
                || vid == R.id.id_wx_circle_share_tv) {
            if(vid==R.id.id_wx_friend_share_tv){
                shareType = ShareConfig.ShareType.WECHAT;
            } else {
                shareType = ShareConfig.ShareType.WECHAT_FRIENDS;
            }
            ShareInfoResult shareInfo = buildShareInfo();
            // The WeChat API is created from shareType, so friend and moments shares get different
            // instances. If the factory returns anything other than a WeChatApi, the click does
            // nothing.
            BaseApi baseApi = ShareApiFactory.getInstance().createApi(shareType, (Activity)getContext());
            if(baseApi instanceof WeChatApi){
                WeChatApi weChatApi = (WeChatApi)baseApi;
                if(weChatApi.isWeChatInstalled()){
                    if(weChatApi.isSupported()){//如果支持
                        baseApi.share(shareInfo, this);
                    } else {
                        toastHandler.sendEmptyMessage(4);
                    }
                } else {
                    toastHandler.sendEmptyMessage(3);
                }
            }
        } else if (vid == R.id.id_sina_weibo_share_tv){
            shareType = ShareConfig.ShareType.SINA_WEIBO;
            ShareInfoResult shareInfo = buildShareInfo();
            BaseApi baseApi = ShareApiFactory.getInstance().createApi(ShareConfig.ShareType.SINA_WEIBO, (Activity)getContext());
            baseApi.share(shareInfo, this);
        } else if (vid == R.id.id_live_back){
            ((MobileLiveActivity)getContext()).finish();
        }
    }
    //刷新内容
    public final void refreshContent(){
        // Clearing the flag makes the next click redraw the card with the data filled in below.
        shareInProgress = false;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_mobile_live_closed_share, null);
        shareLayout = (RelativeLayout) view.findViewById(R.id.id_shared_view);
        //请求本场获得的维C
        GetMethodRequest<VcResult> tmpRequest = new GetMethodRequest<VcResult>(VcResult.class, APIConfig.getApiHost(), "/live/latest_total");
        // The access token is added as a path segment and "qd" is taken from the general parameter
        // "f". The reply comes back through onRequestSuccess or onRequestFailure on this view.
        tmpRequest.appendPath(UserUtils.getAccessToken()).addParam("qd", EnvironmentUtils.GeneralParameters.getParams().get("f")).execute(this);
        // 明星头像
        String avatarUrl = LiveCommonData.getStarPicUrl();
        // The background is a blurred copy of the star avatar, read from the image cache at 40x40
        // dp. With no avatar URL, the default loading background is used instead.
        if(!StringUtils.isEmpty(avatarUrl)) {
            Bitmap avatar = ImageCacheUtils.getCache().getBitmap(avatarUrl, null, DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40));
            if (avatar == null) {
                // The URL is stored in the view tag before the async load starts. When the load
                // finishes, the callback compares it with the tag, so a bitmap from an earlier
                // refresh with a different URL is ignored.
                setTag(avatarUrl);
                ImageCacheUtils.getCache().loadAsync(avatarUrl, DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), new ImageCache.Callback() {
                    @Override
                    public void onBitmapLoaded(final String uri, final Bitmap bitmap) {
                        if (getTag().equals(uri)) {
                            setBlurredBackground(bitmap);
                        }
                    }
                });
            } else {
               setTag(avatarUrl);
               setBlurredBackground(avatar);
            }
        } else {
            backgroundImage.setImageResource(R.drawable.mobile_live_loading_bg);
        }
        //明星头像
        String sharedPicUrl = LiveCommonData.getStarPicUrl();
        if(!StringUtils.isEmpty(sharedPicUrl)){
            // The same URL also fills the visible avatar at 40 dp and the card's avatar at 37 dp,
            // with default_user_bg as the placeholder.
            ImageUtils.loadImage(starAvatar, sharedPicUrl, DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40), R.drawable.default_user_bg);
            ImageUtils.loadImage((ImageView) shareLayout.findViewById(R.id.id_star_avatar_iv), sharedPicUrl, DisplayUtils.dpToPx(37), DisplayUtils.dpToPx(37), R.drawable.default_user_bg);
        }
        //明星昵称
        ((TextView)shareLayout.findViewById(R.id.id_star_nickname_tv)).setText("来自" + LiveCommonData.getStarNickName() + "的邀请函~");
        //观看人数
        ((TextView)shareLayout.findViewById(R.id.id_audience_num_tv)).setText("观看用户    " + LiveCommonData.getSessionId());
        // Both the on-screen count and the card's viewer count show LiveCommonData.getSessionId().
        // The string concatenation at 256 turns it into text.
        starNickname.setText(LiveCommonData.getStarNickName());
        audienceNum.setText(LiveCommonData.getSessionId() + "");
        //直播时长
        if(LiveCommonData.getSessionTag() != null){
            // Every "/" is removed before display, so a tag like "1h/20m" becomes "1h20m". When
            // the tag is null, both duration fields keep their previous text.
            String labels = LiveCommonData.getSessionTag().replace("/", "");
            liveDuration.setText(labels);
            ((TextView)shareLayout.findViewById(R.id.id_live_duration_tv)).setText("直播时长    " + labels);
        }
    }

    /**
     * Blurs the bitmap with FastBlur.stackBlur and shows the result as the background. If memory
     * runs out, it shows the default loading background, empties the image caches and requests a
     * collection, the same recovery onClick uses.
     */
    private void setBlurredBackground(Bitmap bitmap){
        try {
            backgroundImage.setImageBitmap(FastBlur.stackBlur(bitmap));
        } catch (OutOfMemoryError e) {
            backgroundImage.setImageResource(R.drawable.mobile_live_loading_bg);
            e.printStackTrace();
            ImageCacheUtils.getCache().clearMemory();
            Cache.clear();
            System.gc();
        } catch (Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onRequestSuccess(BaseResult baseResult){
        // Fills the earned VC total into the on-screen field and the share card. Nothing changes
        // when the result or its data is null.
        VcResult result = (VcResult) baseResult;
        if(result != null){
            VcResult.Data data = result.getData();
            if (data != null) {
                // An empty value, or one containing "null", shows 0. For example, "null" shows
                // "0", while "120" shows "120" on screen and "获得维C     120" on the card.
                if (TextUtils.isEmpty(data.getEarned()) || data.getEarned().contains("null")) {
                    vcNum.setText(0+"");
                    ((TextView)shareLayout.findViewById(R.id.id_get_vc_num_tv)).setText("获得维C     0");
                } else {
                    vcNum.setText(""+data.getEarned());
                    ((TextView)shareLayout.findViewById(R.id.id_get_vc_num_tv)).setText("获得维C     "+data.getEarned());
                }
            }
        }
    }

    @Override
    public void onRequestFailure(BaseResult baseResult){
    }

    /**
     * Type 7 together with the local JPEG path describes an image share. The method is static
     * because every share uses the same saved file.
     */
    private static ShareInfoResult buildShareInfo() {
        ShareInfoResult shareInfoResult = new ShareInfoResult();
        shareInfoResult.setType(7);
        shareInfoResult.setImageUrl(SHARED_IMAGE_PATH);
        return shareInfoResult;
    }

    @Override
    public void onComplete(final ShareResult result){
        if (result == null) {
            final Handler timer = new Handler();
            timer.postDelayed(new Runnable() {
                public void run() {
                }
            }, 2300 );
        } else {
            // 如果提示分享成功或者失败
            if(result.getMessage().equals(getContext().getString(R.string.qq_share_fail_file_is_wrong))){
                PromptUtils.showToast(getContext().getString(R.string.qq_share_fail_no_qq));
            } else {
                PromptUtils.showToast(result.getMessage());
            }
            String shareState="";
            // Code 0 is labelled as failure and 1 as success; any other code gets the default
            // label.
            switch (result.getCode()){
                case 0:
                    shareState="操作失败";
                    break;
                case 1:
                    shareState="操作成功";
                    break;
                default:
                    shareState="默认操作";
                    break;
            }
            String shareTypeStr="";
            // Only QQ and QZone have analytics labels. For the WeChat and Weibo targets,
            // shareTypeStr stays empty and no event is sent.
            switch (shareType){
                case QQ:
                    shareTypeStr= UmengConfig.RoomShareType.QQ_SHARE.getLabel();
                    break;
                case QZONE:
                    shareTypeStr=UmengConfig.RoomShareType.QQ_ZONE_SHARE.getLabel();
                    break;
                default:
                    break;
            }
            if(!StringUtils.isEmpty(shareTypeStr)) {
                //友盟统计分享结果
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("分享操作状态",shareState);
                map.put("分享操作类型",shareTypeStr);
                MobclickAgent.onEvent(getContext(), "直播间分享统计", map);
            }
        }
    }

    /**
     * Gson maps a reply shaped like {"data":{"earned":"..."}} into this type. earned is kept as a
     * string, so onRequestSuccess handles empty and "null" text itself.
     */
    public static class VcResult extends BaseResult{

        @SerializedName("data")
        private Data mData;

        public Data getData(){
            return mData;
        }

        public class Data implements Serializable {

            @SerializedName("earned")
            private String earned;

            public final String getEarned(){
                return earned;
            }
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // On versions that fail the minimum-version check, both the superclass call and the layout
        // change are skipped, so the layout keeps its previous orientation sizing.
        if (SDKVersionUtils.meetsMinimumVersion()) {
            super.onConfigurationChanged(newConfig);
            adjustLayoutForOrientation(newConfig.orientation);
        }
    }


    /**
     * Rewrites paddings, text sizes and the avatar size for portrait or landscape. Any other
     * orientation value leaves the layout unchanged.
     */
    private void adjustLayoutForOrientation(int orientation){
        if ( orientation == Configuration.ORIENTATION_PORTRAIT) {
            findViewById(R.id.id_close_tag_tv).setPadding(0, DisplayUtils.dpToPx(70), 0, 0);
            findViewById(R.id.id_star_nickname_tv).setPadding(0, DisplayUtils.dpToPx(16), 0, 0);
            // In portrait, the share row uses fixed 32 dp side padding.
            findViewById(R.id.share_line).setPadding(DisplayUtils.dpToPx(32), 0, DisplayUtils.dpToPx(32), 0);
            findViewById(R.id.share_view).setPadding(DisplayUtils.dpToPx(32), DisplayUtils.dpToPx(32), DisplayUtils.dpToPx(32), DisplayUtils.dpToPx(32));
            findViewById(R.id.proceeds_space1).setPadding(0, DisplayUtils.dpToPx(32), 0, 0);
            findViewById(R.id.proceeds_space2).setPadding(0, DisplayUtils.dpToPx(32), 0, 0);

            ((TextView) findViewById(R.id.id_close_tag_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.space_size_medium));
            ((TextView) findViewById(R.id.id_star_nickname_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_text_size));
            ((TextView) findViewById(R.id.id_audience_num_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium_text_size));
            ((TextView) findViewById(R.id.id_audience_num_tv_tag)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium_text_size));
            ((TextView) findViewById(R.id.id_live_duration_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium_text_size));
            ((TextView) findViewById(R.id.id_live_duration_tv_tag)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium_text_size));
            ((TextView) findViewById(R.id.id_get_vc_num_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium_text_size));
            ((TextView) findViewById(R.id.id_get_vc_num_tv_tag)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.medium_text_size));
            RoundImageView roundImageView = (RoundImageView) findViewById(R.id.id_star_avatar_iv);
            // These LinearLayout params assume the avatar's parent is a LinearLayout. The avatar
            // is 72 dp in portrait and 64 dp in landscape, with the top margin changing with it.
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(72), DisplayUtils.dpToPx(72));
            linearParams.setMargins(0, DisplayUtils.dpToPx(32), 0, 0);
            roundImageView.setLayoutParams(linearParams);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            findViewById(R.id.id_close_tag_tv).setPadding(0, DisplayUtils.dpToPx(24), 0, 0);
            findViewById(R.id.id_star_nickname_tv).setPadding(0, DisplayUtils.dpToPx(12), 0, 0);
            // In landscape, each side is padded by a quarter of the screen width. On a 1920 px
            // wide screen that gives 480 px per side, leaving the middle 960 px for the share row.
            findViewById(R.id.share_line).setPadding(DisplayUtils.getScreenWidth() / 4, 0, DisplayUtils.getScreenWidth() / 4, 0);
            findViewById(R.id.share_view).setPadding(DisplayUtils.getScreenWidth() / 4, DisplayUtils.dpToPx(12), DisplayUtils.getScreenWidth() / 4, DisplayUtils.dpToPx(12));
            findViewById(R.id.proceeds_space1).setPadding(0, DisplayUtils.dpToPx(8), 0, 0);
            findViewById(R.id.proceeds_space2).setPadding(0, DisplayUtils.dpToPx(8), 0, 0);

            ((TextView) findViewById(R.id.id_close_tag_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.normal_text_size));
            ((TextView) findViewById(R.id.id_star_nickname_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.small_text_size));
            ((TextView) findViewById(R.id.id_audience_num_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.micro_text_size));
            ((TextView) findViewById(R.id.id_audience_num_tv_tag)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.micro_text_size));
            ((TextView) findViewById(R.id.id_live_duration_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.micro_text_size));
            ((TextView) findViewById(R.id.id_live_duration_tv_tag)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.micro_text_size));
            ((TextView) findViewById(R.id.id_get_vc_num_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.micro_text_size));
            ((TextView) findViewById(R.id.id_get_vc_num_tv_tag)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.micro_text_size));
            RoundImageView roundImageView = (RoundImageView) findViewById(R.id.id_star_avatar_iv);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(64), DisplayUtils.dpToPx(64));
            linearParams.setMargins(0, DisplayUtils.dpToPx(16), 0, 0);
            roundImageView.setLayoutParams(linearParams);
        }
    }
}
