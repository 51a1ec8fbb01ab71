/*
 * Shows another user's profile page: header, level and role icons, badges, rank, family, cars, and
 * for stars a paged photo grid. onCreate takes the user id from a deep link or intent extras, and
 * update then requests the user archive. The archive reply fills the header through updateUserInfo
 * and chains a badge request. Friend and blacklist checks run alongside the archive request, and
 * together with the star flag they decide which items the overflow menu offers. Car ownership is
 * checked against a server-supplied clock. A floated title bar fades to white as the content
 * scrolls past the fixed title bar.
 */
package com.welnotix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.activity.family.FamilyDetailsActivity;
import com.welnotix.android.activity.friend.ConversationActivity;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.adapter.SimpleBaseAdapter;
import com.welnotix.android.cloudapi.FriendAPI;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.config.VipType;
import com.welnotix.android.cloudapi.data.ChatUserInfo;
import com.welnotix.android.cloudapi.data.Family;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.cloudapi.result.BlackListResult;
import com.welnotix.android.cloudapi.result.FriendConfirmResult;
import com.welnotix.android.cloudapi.result.FriendListResult;
import com.welnotix.android.cloudapi.result.MountListResult;
import com.welnotix.android.cloudapi.result.StarPhotoListResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.cloudapi.result.TimeStampResult;
import com.welnotix.android.cloudapi.result.UserArchiveResult;
import com.welnotix.android.cloudapi.result.UserBadgeResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.framework.widget.dialog.StandardInputDialog;
import com.welnotix.android.sdk.core.cache.ImageCache;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.BitmapUtils;
import com.welnotix.android.utils.FastBlur;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.ResultUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.HorizontalListView;
import com.welnotix.android.widget.common.SmartScrollView;
import com.welnotix.android.widget.common.span.CenterVerticalImageSpan;
import com.welnotix.android.widget.dialog.BottomPopupListDialog;
import com.welnotix.android.widget.dialog.RemoveFavoriteRoomDialog;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 他人、明星个人空间
 */
public class UserZoneActivity extends BaseSlideClosableActivity implements View.OnClickListener, StandardInputDialog.OnInputConfirmListener,
        SmartScrollView.OnSmartScrollListener,BottomPopupListDialog.OnDialogItemSelectedListener {

    /**
     * Upper bound on badges, used both when picking badges in sortUserBadge and when laying them
     * out in showUserBadges.
     */
    private static final int SHOW_MAX_COUNT = 6;
    /**
     * Display name of the viewed user; used in toasts, reports, follow commands and chat intents.
     */
    protected String mUserName;
    /**
     * Id of the viewed user; 0 means no user was supplied, and update then closes the screen.
     */
    protected long mUserId;
    private ImageView mUserHeadImg;
    private TextView mUserFamilyView;
    private TextView mNickNameView;
    private ImageView mStarIcon;
    private TextView mUserLocView;
    private TextView mIconsView;
    private TextView mStarRankView;
    private TextView mFansNumView;
    private LinearLayout mBadgesLayout;
    private LinearLayout mCarsLayout;

    private View mPhotosLayout;
    private View mAddFavView;
    private View mAddFriendView;
    private View mToLiveView;
    private TextView mTitleText;

    private GridView mPhotoGridView;
    private HorizontalListView mCarsListView;
    private ImageView mCoverImage;

    /**
     * Last archive received for the viewed user; null until the first archive request succeeds, so
     * click handlers check it before use.
     */
    private UserArchiveResult.Data mUserArchiveInfo;
    /**
     * Accumulated photo pages for a star; replaced on refresh and merged with each later page, and
     * it backs the photo grid adapter.
     */
    private StarPhotoListResult mPhotoListResult;
    
    private BottomPopupListDialog mBottomDialog;
    private View mMoreView;
    private View mMoreViewFlt;
    
    /**
     * Set when the viewed user is found in the viewer's blacklist or has just been blocked, and
     * cleared only after a successful removal; it adds the unblock item to the menu.
     */
    private boolean mInBlackList;
    /**
     * Friend state from the cached friend list or the server check; it picks between opening a
     * chat and sending a friend request.
     */
    private boolean mIsFriend;
    private boolean mIsStar;
    /**
     * Reference clock for car expiry checks: local time from onCreate until the server timestamp
     * reply replaces it.
     */
    private long mCurMillis = 0;
    /**
     * Cars that the viewed user still owns, rebuilt on each archive load; the horizontal cars
     * adapter reads it.
     */
    private List<MountListResult.MountItem> mCarsList;
    private String mUserPicUrl;
    private int mUserType;
    private boolean mIsLiving;
    private long mCoinSpend;
    /**
     * False until the first onResume has passed, so that the load already started in onCreate is
     * not repeated immediately.
     */
    private boolean mIsResumed;
    
    private View mTitleBar;
    private View mFloatedTitleBar;
    private TextView mBackViewFlt;
    private TextView mTitleTextFlt;
    private View mTitleBarDividerFlt;
    /**
     * Bottom edge of the fixed title bar in pixels, captured once the window has focus; onScroll
     * uses it as the fade threshold.
     */
    private int mTitleBarBottom;
    /**
     * True once the last photo page has arrived; it stops further page loads and lets the cars
     * section show.
     */
    private boolean mIsAllLoaded;
    /**
     * Guards against a second photo request while one is in flight, since scroll-to-bottom can
     * fire repeatedly.
     */
    private boolean mIsLoadingPhotos;
    
    /**
     * Binds command ids to the public methods below by name; register looks methods up by
     * reflection, so renaming onAddFavStarSuccess or onDelFavStarSuccess breaks dispatch and
     * surfaces as NoSuchMethodException.
     */
    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> map) throws NoSuchMethodException {
        CommandMapBuilder.of(this, map)
                .register(CommandID.ADD_FAV_STAR_SUCCESS, "onAddFavStarSuccess")
                .register(CommandID.DEL_FAV_STAR_SUCCESS, "onDelFavStarSuccess");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_other_person_zone);

        // The screen draws its own title bars, fixed and floated, so the framework action bar is
        // hidden.
        hideActionBar();
        mIsResumed = false;
        
        mTitleBar = findViewById(R.id.title_bar);
        mFloatedTitleBar = findViewById(R.id.floated_title_bar);
        final SmartScrollView scrollView = (SmartScrollView) findViewById(R.id.scroll_view);
        scrollView.setOnSmartScrollListener(this);

        findViewById(R.id.img_back_view).setOnClickListener(this);
        mBackViewFlt = (TextView) findViewById(R.id.img_back_view_f);
        mBackViewFlt.setOnClickListener(this);
        
        mTitleText = (TextView) findViewById(R.id.id_title_text);
        mTitleTextFlt = (TextView) findViewById(R.id.id_title_text_f);

        // One bottom dialog instance is reused; updateBottomDialog refills its items whenever
        // friend, blacklist or star state changes.
        mBottomDialog = new BottomPopupListDialog(this);
        
        View.OnClickListener bottomDialogListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBottomDialog.show();
            }
        };
        
        // Both overflow buttons stay hidden until updateBottomDialog finds at least one menu item
        // to offer.
        mMoreView = findViewById(R.id.img_more_view);
        mMoreView.setOnClickListener(bottomDialogListener);
        mMoreView.setVisibility(View.GONE);
        
        mMoreViewFlt = findViewById(R.id.img_more_view_f);
        mMoreViewFlt.setOnClickListener(bottomDialogListener);
        mMoreViewFlt.setVisibility(View.GONE);
        
        mTitleBarDividerFlt = findViewById(R.id.title_bar_divider);

        mCoverImage = (ImageView) findViewById(R.id.cover_image);
        mUserHeadImg = (ImageView) findViewById(R.id.id_user_portrait);
        mNickNameView = (TextView) findViewById(R.id.txt_nick_name);
        mStarIcon = (ImageView) findViewById(R.id.img_star_icon);
        mUserLocView = (TextView) findViewById(R.id.txt_location);
        mIconsView = (TextView) findViewById(R.id.user_icons_view);
        mStarRankView = (TextView) findViewById(R.id.txt_star_rank);
        mFansNumView = (TextView) findViewById(R.id.txt_fans_num);
        mBadgesLayout = (LinearLayout) findViewById(R.id.user_medal_layout);
        mUserFamilyView = (TextView) findViewById(R.id.txt_user_family);
        findViewById(R.id.id_family_layout).setOnClickListener(this);

        mCarsLayout = (LinearLayout)findViewById(R.id.id_cars_layout);
        mCarsListView = (HorizontalListView) findViewById(R.id.id_cars_list);
        mCarsListView.setAdapter(mCarsAdapter);
        // While the car list is dragged, both the slide-to-close behaviour and the scroll view are
        // told not to intercept, so a horizontal swipe scrolls the cars instead of closing or
        // scrolling the page; up or cancel restores interception.
        mCarsListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    disallowInterceptTouchEvent(true);
                    scrollView.requestDisallowInterceptTouchEvent(true);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    disallowInterceptTouchEvent(false);
                    scrollView.requestDisallowInterceptTouchEvent(false);
                    break;
                }
                // Returning false leaves the event unconsumed, so the list still receives and
                // handles the touch itself.
                return false;
            }
        });
        
        mPhotosLayout = findViewById(R.id.id_photo_layout);
        mPhotoGridView = (GridView) findViewById(R.id.album_grid_view);
        mPhotoGridView.setAdapter(mGridAdapter);
        
        // Reaching the bottom of the scroll view triggers the next photo page; loadMorePhoto
        // filters out non-stars, loads already in flight and finished lists.
        scrollView.setSmartScrollChangedListener(new SmartScrollView.ISmartScrollChangedListener() {

            @Override
            public void onScrolledToBottom() {
                loadMorePhoto();
            }

        });

        mAddFavView = findViewById(R.id.id_follow_layout);
        mAddFavView.setOnClickListener(this);

        mAddFriendView = findViewById(R.id.id_friend_layout);
        mAddFriendView.setOnClickListener(this);

        mToLiveView = findViewById(R.id.id_live_layout);
        mToLiveView.setOnClickListener(this);

        // Local time is used until requestServerTimeStamp replies, so car expiry can still be
        // checked if that request fails or comes late.
        mCurMillis = System.currentTimeMillis() ;
        requestServerTimeStamp();
        // The intent must be read before update and updateButtonStatus, because both depend on
        // mUserId.
        getIntentData();
        update();
        updateButtonStatus();
    }

    /**
     * Fills mUserId and mUserName from either a deep link or intent extras; anything that leaves
     * mUserId at 0, such as a missing or non-numeric user_id, makes update finish the activity.
     */
    protected void getIntentData() {

        Intent intent = getIntent();

        if (intent != null) {
            // Deep links with the mmshow-userzone scheme carry the user as query parameters; a
            // parse failure is caught and only logged.
            if (intent.getScheme() != null && intent.getScheme().equals("mmshow-userzone")) {
                final Uri data = intent.getData();
                if (data != null) {
                    try {
                        mUserId = Long.parseLong(data.getQueryParameter("user_id"));
                        mUserName = data.getQueryParameter("user_nickname");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
              // In-app launches pass the name, id and picture URL as extras; the picture lets
              // updateTitleInfo show a portrait before the archive arrives.
              mUserName = intent.getStringExtra("from_user_name");
              mUserId = intent.getLongExtra("from_user_id", 0);
              mUserPicUrl = intent.getStringExtra("from_user_pic_url");
              // The is_hide_live_door extra seeds mIsLiving, which updateUserInfo later overwrites
              // from the archive.
              mIsLiving = intent.getBooleanExtra("is_hide_live_door", false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On later resumes the archive and friend state are reloaded, so changes made on other
        // screens such as following or blocking show up here.
        if(mIsResumed) {
            update();
            updateButtonStatus();
        }
        mIsResumed = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On a successful result the stored name and picture URL are replaced by the signed-in
        // user's own nickname and picture.
        if (Activity.RESULT_OK == resultCode) {
            mUserName = UserUtils.getUserInfo().getData().getNickName();
            mUserPicUrl = UserUtils.getUserInfo().getData().getPicUrl();
        }
    }

    /**
     * Works out friend state from the cached friend list when present, otherwise asks the server;
     * if there is neither a cache nor an access token the friend button stays disabled.
     */
    private void updateButtonStatus() {
        // 重置
        mAddFriendView.setEnabled(false);

        // A cached friend list is scanned linearly by id; the first match counts as a friend and
        // anything else as not a friend.
        if (Cache.contains(ObjectCacheID.FRIEND_LIST)) {
            final List<FriendListResult.User> usersList = Cache.getFriendList().getData().getUsersList();
            for (final FriendListResult.User user : usersList) {
                if (user.getId() == mUserId) {
                    this.setButtonTextAndFunction(true);
                    return;
                }
            }
            this.setButtonTextAndFunction(false);

        } else if (!StringUtils.isEmpty(UserUtils.getAccessToken())) {
            // Without a cache, a friend list refresh is started for later use while the direct
            // isFriend check answers for this screen.
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_FRIEND_LIST));
            FriendAPI.checkIsFriend(UserUtils.getAccessToken(), mUserId).enqueue(new RequestCallback() {

                @Override
                public void onRequestSuccess(BaseResult result) {
                    FriendConfirmResult friendConfirmResult = (FriendConfirmResult) result;
                    if (friendConfirmResult != null) {
                        setButtonTextAndFunction(friendConfirmResult.getData().isFriend());
                    }
                }

                @Override
                public void onRequestFailure(BaseResult result) {
                }
            });
        }
    }

    /**
     * Applies friend state to the button and menu, except on the viewer's own profile, where the
     * button stays disabled and mIsFriend is left unchanged.
     */
    private void setButtonTextAndFunction(final boolean isFriend) {
        if (mUserId == UserUtils.getUserId()) {
            // 自己不做处理
            mAddFriendView.setEnabled(false);
        } else {
            mIsFriend = isFriend;
            mAddFriendView.setEnabled(true);
            updateAddFriendView(isFriend);
            this.updateBottomDialog();
        }
    }

    /**
     * Starts a full reload of the profile: the provisional title is set at once, then the archive
     * request runs and the blacklist check runs beside it.
     */
    private void update() {
        if (mUserId == 0) {
            finish();
            return;
        }
        updateTitleInfo();

        // The archive reply drives most of the page; badges are requested only after the archive
        // succeeds, and a failure shows a load-error toast.
        UserSystemAPI.getUserArchive(mUserId).enqueue(new RequestCallback() {

            @Override
            public void onRequestSuccess(BaseResult result) {
                UserArchiveResult userArchiveResult = (UserArchiveResult) result;
                mUserArchiveInfo = userArchiveResult.getData();
                if (mUserArchiveInfo != null) {
                    updateUserInfo(mUserArchiveInfo);
                    updateBadgeInfo();
                }
            }

            @Override
            public void onRequestFailure(BaseResult result) {

                PromptUtils.showToast("信息加载失败！");
            }
        });

        this.checkBlackList();
    }

    /**
     * Shows the raw user id as a provisional ID label in all three title places, and the intent's
     * portrait if one was given; updateUserInfo later rewrites the label.
     */
    private void updateTitleInfo() {
        String meme_id = "么么号：" + mUserId;
        mTitleText.setText(meme_id);
        mTitleTextFlt.setText(meme_id);
        getActionBarController().setTitle(meme_id);
        ((TextView) findViewById(R.id.txt_user_id)).setText(meme_id);
        if (!StringUtils.isEmpty(mUserPicUrl)) {
            ImageUtils.loadImage(mUserHeadImg, mUserPicUrl, DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40),
                    R.drawable.default_user_bg);
        }
    }
    
    private static final int mBlurRadius = 8;
    /**
     * Portrait size used for the blurred cover, both for the cache lookup and for the async load.
     */
    private static final int mBlurPicSize = DisplayUtils.dpToPx(40);
    /**
     * Builds the row of icons beside the name from a placeholder template in which each token is
     * followed by two spaces; a shown icon is an image span over the token word, and a hidden one
     * is deleted together with its two spaces.
     */
    private void setUserType(ChatUserInfo chatUserInfo) {
        // Token order here is the display order; each later step finds its token by indexOf, so
        // earlier replacements shift positions and indexes are recomputed after every step.
        String strUserType = "star  " + "level  " + "type  " + "badge  " + "mip  " + "vip  " + "cuteNum  ";
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(strUserType);
        final int padding = DisplayUtils.dpToPx(20);
        final int typePadding = DisplayUtils.dpToPx(25);
        // 明星版
        int starPos = Math.max(0, spannableStringBuilder.toString().indexOf("star  "));
        // The star level icon appears only when this user is the star of the current live room;
        // otherwise the six-character token is removed.
        if (LiveCommonData.getStarId() == chatUserInfo.getId()) {//如果是明星  显示其等级
            int beanLevel = (int) chatUserInfo.getStarLevle();
            spannableStringBuilder.setSpan(LevelSpanUtils.createLevelSpanDefault(getBaseContext(), beanLevel, padding,14), starPos,
                    starPos + "star  ".length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableStringBuilder.replace(starPos, starPos + "type  ".length(), "");
        }
        // 设置等级
        int levelPos = Math.max(0, spannableStringBuilder.toString().indexOf("level  "));
        // The level token is always kept, which also keeps the final trailing-space delete within
        // range; levels up to 29 get a 43dp minimum width and higher levels 54dp.
        int setLevel = (int) chatUserInfo.getLevel();
        int minWidth = (setLevel <= 29) ? DisplayUtils.dpToPx(43):DisplayUtils.dpToPx(54);
        spannableStringBuilder.setSpan(LevelSpanUtils.createLevelSpan(getBaseContext(), setLevel,mIconsView, minWidth, padding), levelPos, levelPos
                + "level  ".length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 设置类型
        int typePos = Math.max(0, spannableStringBuilder.toString().indexOf("type  "));
        // Operator, proxy and customer service roles each get their own icon over the type token;
        // any other role removes the token.
        Bitmap bitmap = null;
        if (chatUserInfo.getType() == UserRole.OPERATER.getValue()) {
            bitmap = BitmapUtils.decodeResourceScaled(getResources(), R.drawable.iconl_mobile_operations_personne_50, 0,
                    typePadding);
            spannableStringBuilder.setSpan(new CenterVerticalImageSpan(this, bitmap), typePos, typePos + "type  ".length() - 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if(chatUserInfo.getType() == UserRole.PROXY.getValue()) {
            bitmap = BitmapUtils.decodeResourceScaled(getResources(), R.drawable.icon_mobile_proxy_50, 0,
                    typePadding);
            spannableStringBuilder.setSpan(new CenterVerticalImageSpan(this, bitmap), typePos, typePos + "type  ".length() - 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else if(chatUserInfo.getType() == UserRole.CUSTOMER_SERVICE.getValue()) {
            bitmap = BitmapUtils.decodeResourceScaled(getResources(),R.drawable.icon_mobile_service_50, 0,
                    typePadding);
            spannableStringBuilder.setSpan(new CenterVerticalImageSpan(this, bitmap), typePos, typePos + "type  ".length() - 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableStringBuilder.replace(typePos, typePos + "type  ".length(), "");
        }
        // 关联徽章图片
        int pos = Math.max(0, spannableStringBuilder.toString().indexOf("badge  "));
        // Each medal with a cached badge bitmap contributes a seven-character image token, with
        // two extra spaces after all but the last medal index, and the joined text replaces the
        // word badge so the template's two spaces stay as separator.
        SpannableStringBuilder span = new SpannableStringBuilder();
        if(chatUserInfo.getMedalList() != null && chatUserInfo.getMedalList().length > 0) {
            for(int i=0; i < chatUserInfo.getMedalList().length;i++){
                int badgeId = chatUserInfo.getMedalList()[i];
                com.welnotix.android.cloudapi.result.UserBadgeResult.Data badge = Cache.findBadge(badgeId);
                if(badge != null) {
                    // Only bitmaps already in the image cache are used here; a medal whose image
                    // has not been cached yet is skipped rather than loaded.
                    Bitmap loadCachedBitmap = ImageCacheUtils.getCache().loadCachedBitmap(badge.getmPicUrl(), null, Integer.MAX_VALUE, Integer.MAX_VALUE);
                    if(loadCachedBitmap != null) {
                        String descString = "badge  " + "  ";
                        if(i == (chatUserInfo.getMedalList().length -1)) {
                            descString = "badge  ";
                        }
                        SpannableStringBuilder tspan = new SpannableStringBuilder(descString);
                        tspan.setSpan(new CenterVerticalImageSpan(this, BitmapUtils.scaleToHeight(loadCachedBitmap, padding)), 0, "badge  ".length(), 
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        span.append(tspan);
                    }
                }
            }
            // If no medal produced an image, the whole badge token and its spaces are removed,
            // just as when the user has no medals.
            if(span.length() > 0) {
                spannableStringBuilder.replace(pos, pos + "badge  ".length()-2, span);
            } else {
                spannableStringBuilder.replace(pos, pos + "badge  ".length(), "");
            }
        } else {
            spannableStringBuilder.replace(pos, pos + "badge  ".length(), "");
        }
        // 设置mVip图标
        int mpos = Math.max(0, spannableStringBuilder.toString().indexOf("mip  "));
        // A zero mobile VIP value removes the token; any other value is mapped to an icon resource
        // by LevelUtils.
        if(chatUserInfo.getMVip() == 0) {
            spannableStringBuilder.replace(mpos, mpos + "mip  ".length(), "");
        } else {
            int mipVipRes = LevelUtils.mobileLevelIconRes(chatUserInfo.getMVip());
            Bitmap mbitmap = BitmapUtils.decodeResourceScaled(getResources(), mipVipRes, 0, padding);
            spannableStringBuilder.setSpan(new CenterVerticalImageSpan(this, mbitmap), mpos, mpos + "mip  ".length() - 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // 设置VIP图标
        int vipPos = Math.max(0, spannableStringBuilder.toString().indexOf("vip  "));
        // Any VIP type other than NONE shows the same VIP icon.
        if (chatUserInfo.getVipType() == VipType.NONE) {
            spannableStringBuilder.replace(vipPos, vipPos + "vip  ".length(), "");
        } else {
            Bitmap vipBitmap = BitmapUtils.decodeResourceScaled(getResources(), R.drawable.icon_mobile_vip_40, 0,
                    padding);
            spannableStringBuilder.setSpan(new CenterVerticalImageSpan(this, vipBitmap), vipPos, vipPos + "vip  ".length() - 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // 设置cuteNum图标
        boolean showCuteNum = chatUserInfo.getCuteNum() > 0 && chatUserInfo.getCuteNum() != chatUserInfo.getId();
        // The cute-number icon uses the same rule as the title label in updateUserInfo: shown only
        // when the number is positive and differs from the user id.
        int cuteNumPos = Math.max(0, spannableStringBuilder.toString().indexOf("cuteNum  "));

        if (showCuteNum) {
            Bitmap cuteNumBitMap = BitmapUtils.decodeResourceScaled(getResources(), R.drawable.icon_mobile_cute_num, 0, padding);
            spannableStringBuilder.setSpan(new CenterVerticalImageSpan(this, cuteNumBitMap), cuteNumPos, cuteNumPos + "cuteNum  ".length() - 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            spannableStringBuilder.replace(cuteNumPos, cuteNumPos + "cuteNum  ".length(), "");
        }
        // Drops the two spaces left after the last kept token; the level token is always present,
        // so at least seven characters remain.
        spannableStringBuilder.delete(spannableStringBuilder.length()-2,spannableStringBuilder.length());
        mIconsView.setText(spannableStringBuilder);

    }

    /**
     * Fills the header from the archive: role, portrait, blurred cover, title, location, icon row,
     * rank and count figures, family and cars, and for stars the photo grid and follow and live
     * buttons.
     */
    private void updateUserInfo(final UserArchiveResult.Data userArchive) {

        mUserPicUrl = userArchive.getPicUrl();
        mUserType = userArchive.getPriv();
        mIsStar = UserRole.STAR.getValue() == mUserType;
        mIsLiving = userArchive.isLive();
        ImageUtils.loadImage(mUserHeadImg, mUserPicUrl, DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40),
                R.drawable.default_user_bg);
        // Star state must be known before the menu is rebuilt, because stars add the report item.
        updateBottomIcons(mIsStar);
        updateBottomDialog();
        // For stars the cars section stays hidden until every photo page has arrived, so it
        // appears below the photo grid; non-stars see cars at once and no photos.
        if (mIsStar) {
            requestPhotos(true);
        } else {
            mPhotosLayout.setVisibility(View.GONE);
            mCarsLayout.setVisibility(View.VISIBLE);
        }

        setCoverBlur(mUserPicUrl);

        final String memeNumberFormat = "%s：%d";
        String memeId;
        // A positive cute number that differs from the id replaces the id in the label; for
        // example id 1001 with cute number 888 shows 888, and with cute number 0 or 1001 shows
        // 1001.
        if (mUserArchiveInfo.getCuteNum() > 0 && (mUserArchiveInfo.getCuteNum() != mUserArchiveInfo.getId())) {
            memeId = String.format(Locale.getDefault(), memeNumberFormat, getString(R.string.meme_id), mUserArchiveInfo.getCuteNum());
        } else {
            memeId = String.format(Locale.getDefault(), memeNumberFormat, getString(R.string.meme_id), mUserArchiveInfo.getId());
        }
        mTitleText.setText(memeId);
        mTitleTextFlt.setText(memeId);
        getActionBarController().setTitle(memeId);
        ((TextView) findViewById(R.id.txt_user_id)).setText(memeId);
        mNickNameView.setText(userArchive.getNickName());
        mStarIcon.setVisibility(mIsStar?View.VISIBLE:View.GONE);
        String location = userArchive.getLocation();
        if (StringUtils.isEmpty(location)) {
            location = "未知";
        }
        // Locations come as dash-separated parts; with more than two parts only two are kept.
        String[] locStrs = location.split("-");
        // For the four municipalities the first part repeats the city, so the second and third
        // parts are kept, for example 北京-北京-朝阳 becomes 北京-朝阳; otherwise the first two are kept, so
        // 广东-广州-天河 becomes 广东-广州.
        if (locStrs.length > 2) {
            //北京  上海  天津  重庆
            if (location.startsWith("北京")
                    || location.startsWith("上海")
                    || location.startsWith("天津")
                    || location.startsWith("重庆")) {
                location = locStrs[1] + "-" + locStrs[2];
            } else {
                location = locStrs[0] + "-" + locStrs[1];
            }
        }
        mUserLocView.setText(location);
        // The total coin spend is kept for the chat intent opened from the friend button.
        mCoinSpend = userArchive.getFinance().getCoinSpendTotal();
        // A ChatUserInfo is assembled from the archive only so that setUserType can render the
        // icon row; levels are computed from the finance data.
        ChatUserInfo temp = new ChatUserInfo();
        temp.setId(userArchive.getId());
        temp.setName(userArchive.getNickName());
        temp.setVipType(userArchive.getVipType());
        temp.setType(userArchive.getType());
        temp.setLevel(LevelUtils.userLevelOf(userArchive.getFinance()).getLevel());
        temp.setUserPic(userArchive.getPicUrl());
        temp.setCuteNum(userArchive.getCuteNum());
        temp.setMVip(userArchive.getMVip());
        temp.setMedalList(userArchive.getMedalList());
        temp.setStarLevle(LevelUtils.beanLevelOf(userArchive.getFinance()).getLevel());
        setUserType(temp);

        if (mIsStar) {
            // An empty rank or -1 is shown as outside the top ten thousand; stars show their bean
            // rank and follower count, other users their rich rank and following count.
            if (!TextUtils.isEmpty(userArchive.getBeanRank()) && !userArchive.getBeanRank().equals("-1")) {
                mStarRankView.setText(StringUtils.formatRank(userArchive.getBeanRank()));
            } else {
                mStarRankView.setText("万名之外");
            }
            mFansNumView.setText(StringUtils.formatCount(userArchive.getFollowers()));
            ((TextView)findViewById(R.id.star_rank_txt)).setText("明星排名");
            ((TextView)findViewById(R.id.fans_num_txt)).setText("粉丝数");
        } else {
            if (!TextUtils.isEmpty(userArchive.getmRank()) && !userArchive.getmRank().equals("-1")) {
                mStarRankView.setText(StringUtils.formatRank(userArchive.getmRank()));
            } else {
                mStarRankView.setText("万名之外");
            }
            mFansNumView.setText(StringUtils.formatCount(userArchive.getFollowings()));
            ((TextView)findViewById(R.id.star_rank_txt)).setText("富豪排名");
            ((TextView)findViewById(R.id.fans_num_txt)).setText("关注主播");
        }

        // Without a family the label shows a placeholder, and the family row click in onClick then
        // does nothing.
        Family family = userArchive.getFamily();
        mUserFamilyView.setText(family != null ? family.getBadgeName() : "暂无");
        // Follow and live buttons are shown only for stars by updateBottomIcons, so only stars
        // have their labels refreshed here.
        if (mIsStar) {
            updateAddFavView(FollowedStarUtils.isFollowedStar(mUserId));
            this.updateToLiveView(mIsLiving);
        }
        showUserCars(userArchive);
    }
    
    /**
     * Fetches the badge list separately from the archive, orders and trims it with sortUserBadge,
     * then lays it out; failures are ignored and leave the previous badges.
     */
    private void updateBadgeInfo() {
        UserSystemAPI.getUserBadge(mUserId).enqueue(new RequestCallback() {

            @Override
            public void onRequestSuccess(BaseResult result) {
                UserBadgeResult userBadgeResult = (UserBadgeResult) result;
                if (userBadgeResult != null) {
                    showUserBadges(sortUserBadge(userBadgeResult.getDataList()));
                }
            }

            @Override
            public void onRequestFailure(BaseResult result) {
            }
        });
    }

    /**
     * Replaces the badge row with at most SHOW_MAX_COUNT 25dp icons spaced 10dp apart; awarded
     * badges load the colour picture and others the grey one.
     */
    private void showUserBadges(List<UserBadgeResult.Data> badges) {
        int dp25 = DisplayUtils.dpToPx(25);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp25, dp25);
        params.setMargins(DisplayUtils.dpToPx(10), 0, 0, 0);

        mBadgesLayout.removeAllViews();
        int count = Math.min(badges.size(), SHOW_MAX_COUNT);
        for (int i = 0; i < count; i++) {
            ImageView badgeImage = new ImageView(this);
            if (badges.get(i).ismAward()) {
                ImageUtils.loadImage(badgeImage, badges.get(i).getmPicUrl(), dp25, dp25, R.drawable.default_badge_img);
            } else {
                ImageUtils.loadImage(badgeImage, badges.get(i).getmGreyPic(), dp25, dp25, R.drawable.default_badge_img);
            }
            badgeImage.setLayoutParams(params);
            badgeImage.invalidate();
            mBadgesLayout.addView(badgeImage);
        }
        
        // The badge row click is set again on each refresh and opens the full badge screen for
        // this user as someone else's profile.
        findViewById(R.id.id_badge_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Intent intent = new Intent(UserZoneActivity.this, UserBadgeActivity.class);
                intent.putExtra("user_id", mUserId);
                intent.putExtra("is_myself", false);
                intent.putExtra("user_type", mUserType);
                startActivity(intent);
            }
        });
    }

    /**
     * Dispatches on the tapped item's text, so these strings must match the ones added in
     * updateBottomDialog.
     */
    @Override
    public void onItemSelected(View v) {
        String selected = ((TextView)v).getText().toString();
        // Reporting needs a login; the analytics event is sent only when the viewer is not the
        // current room star but the viewed user is.
        if ("举报".equals(selected)) {
            if (UserUtils.isLoggedIn()) {
                final Intent intent = new Intent(this, AccuseActivity.class);
                intent.putExtra("star_id", mUserId);
                intent.putExtra("star_nick_name", mUserName);
                startActivity(intent);
                try {
                    if (UserUtils.getUserId() != LiveCommonData.getStarId() && mUserId == LiveCommonData.getStarId()) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("client_type", "Android");
                        jsonObject.put("type", SensorsConfig.StarZoneEntryType.ACCUSE_STAR.getLabel());
                        SensorsDataAPI.sharedInstance(this).track("star_zone_entry", jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                PromptUtils.showToast(R.string.please_login);
            }
        } else if("移除黑名单".equals(selected)) {
            removeFromBlackList();
        } else if("拉黑".equals(selected)) {
            // Blocking asks for confirmation first; on success mInBlackList is set and
            // updateButtonStatus rebuilds the menu, which then offers unblocking instead of
            // blocking.
            StandardDialog blackListDialog = new StandardDialog(this);
            blackListDialog.setMainContentText(R.string.im_apply_add_black_title);
            blackListDialog.setViceContentText(R.string.im_apply_add_black_hint);
            blackListDialog.setConfirmText(R.string.ok);
            blackListDialog.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without an access token the confirm tap does nothing.
                    if (UserUtils.hasAccessToken()) {
                        FriendAPI.addToBlackList(UserUtils.getAccessToken(), mUserId).enqueue(new RequestCallback<BaseResult>() {
                            @Override
                            public void onRequestSuccess(BaseResult result) {
                                PromptUtils.showToast(getString(R.string.add_friend_to_black_list_success, mUserName));
                                mInBlackList = true;
                                updateButtonStatus(); // 刷新状态
                            }

                            @Override
                            public void onRequestFailure(BaseResult result) {
                                PromptUtils.showToast(R.string.add_friend_to_black_list_fail);
                            }
                        });

                    }
                }
            });
            blackListDialog.show();
        }
    }
    
    /**
     * Unblocks the user; on success the flag is cleared and updateButtonStatus rebuilds the menu,
     * and without an access token nothing is sent.
     */
    private void removeFromBlackList() {
        if (UserUtils.hasAccessToken()) {
            FriendAPI.removeFromBlackList(UserUtils.getAccessToken(), mUserId).enqueue(new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(BaseResult result) {
                    PromptUtils.showToast("移除黑名单成功！");
                    mInBlackList = false;
                    updateButtonStatus(); // 刷新状态
                }

                @Override
                public void onRequestFailure(BaseResult result) {
                    PromptUtils.showToast("移除黑名单失败！");
                }
            });
        }
    }
    
    /**
     * Uses a cached portrait when present, otherwise loads it asynchronously and blurs it in the
     * callback; an empty URL leaves the cover as it is.
     */
    private void setCoverBlur(final String userPicUrl) {
        if (!StringUtils.isEmpty(userPicUrl)) {
            final Bitmap bitmap = ImageCacheUtils.getCache().getBitmap(userPicUrl, null, mBlurPicSize, mBlurPicSize);
            if (bitmap == null) {
                ImageCacheUtils.getCache().loadAsync(userPicUrl, mBlurPicSize, mBlurPicSize, new ImageCache.Callback() {
                    @Override
                    public final void onBitmapLoaded(String imageUrl, Bitmap bitmap) {
                        setCoverBlur(bitmap);
                    }
                });
            } else {
                setCoverBlur(bitmap);
            }
        }
    }
    
    /**
     * Blurs the bitmap into the cover; on OutOfMemoryError it falls back to a drawable background
     * and drops the image memory cache and the object cache before requesting a garbage
     * collection.
     */
    private void setCoverBlur(final Bitmap bitmap) {
        try {
            mCoverImage.setImageBitmap(FastBlur.stackBlur(bitmap));
        } catch (OutOfMemoryError e) {
            mCoverImage.setImageResource(R.drawable.shape_user_zone_bg);
            e.printStackTrace();
            ImageCacheUtils.getCache().clearMemory();
            Cache.clear();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refresh loads page 1 and replaces the photo list; otherwise the next page from getPage is
     * fetched and merged into the existing result.
     */
    private void requestPhotos(final boolean isRefresh) {

        final int requestPage = isRefresh ? 1 : getPage();
        mIsLoadingPhotos = true;
        PublicAPI.getStarPhotoList(mUserId, requestPage).enqueue(new RequestCallback() {

            @Override
            public void onRequestSuccess(BaseResult result) {

                mIsLoadingPhotos = false;
                StarPhotoListResult photoListResult = (StarPhotoListResult) result;
                // Page and size are stamped onto the reply so getPage can compute the next page
                // from it.
                photoListResult.setPage(requestPage);
                photoListResult.setSize(30);
                mIsAllLoaded = photoListResult.isAllDataLoaded();
                mPhotoListResult = isRefresh ? photoListResult : (StarPhotoListResult) ResultUtils.combineResult(mPhotoListResult,
                        photoListResult);
                int photoCount = mPhotoListResult.getDataList().size();
                mPhotoGridView.setVisibility(photoCount > 0 ? View.VISIBLE : View.GONE);
                findViewById(R.id.no_photo_view).setVisibility(photoCount > 0 ? View.GONE : View.VISIBLE);
                mGridAdapter.notifyDataSetChanged();
                ((TextView)findViewById(R.id.txt_photo_num)).setText("共"+photoCount+"张");
                // The cars section is tied to photo completion: it stays hidden while more photo
                // pages remain.
                mCarsLayout.setVisibility(mIsAllLoaded ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onRequestFailure(BaseResult result) {
                mIsLoadingPhotos = false;
            }
        });
    }

    /**
     * Next page number from the held result: for example, page 1 with size 30 gives 1 * 30 / 30 +
     * 1 = 2; with no result yet it is 1.
     */
    private int getPage() {
        return mPhotoListResult != null ? mPhotoListResult.getPage() * mPhotoListResult.getSize() / 30 + 1 : 1;
    }

    /**
     * Called on scroll-to-bottom; it loads another page only for stars, when the list is not
     * complete and no request is in flight.
     */
    public void loadMorePhoto() {
        if (!mIsAllLoaded && mIsStar && !mIsLoadingPhotos) {
            requestPhotos(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back_view:
            case R.id.img_back_view_f:{
                finish();
                break;
            }
            // Opens the family screen only once the archive has arrived and includes a family.
            case R.id.id_family_layout: {
                if (mUserArchiveInfo != null && mUserArchiveInfo.getFamily() != null) {
                    final Family family = mUserArchiveInfo.getFamily();
                    final Intent intent = new Intent(this, FamilyDetailsActivity.class);
                    intent.putExtra("family_id", family.getFamilyId());
                    intent.putExtra("family_name", family.getFamilyName());
                    intent.putExtra("family_create_time", family.getTimeStamp());
                    intent.putExtra("family_badge_name", family.getBadgeName());
                    startActivity(intent);
                }
                break;
            }
            case R.id.id_follow_layout: {
                // A followed star gets the remove-favourite prompt; otherwise the button is
                // disabled and an add command is sent, and onAddFavStarSuccess re-enables it.
                if (FollowedStarUtils.isFollowedStar(mUserId)) {
                    RemoveFavoriteRoomDialog.showRemoveFavoritePrompt(this, mUserName, mUserId, RoomType.STAR);
                } else {
                    mAddFavView.setEnabled(false);
                    CommandCenter.getInstance().execute(
                            new Command(CommandID.ADD_FAV_STAR, this, mUserId, mUserName, mUserArchiveInfo.getPicUrl(), mUserArchiveInfo.getPicUrl(),
                                    0, 0, false, new Finance()));
                }
                break;
            }
            case R.id.id_friend_layout: {
                // Nothing happens on the viewer's own profile or when no user id is known.
                if (mUserId != 0 && mUserId != UserUtils.getUserId()) {
                    if (mIsFriend) {
                        if (mUserName != null) {
                            // 打开聊天界面
                            final Set<Activity> activities = ActivityManager.getInstance().getActivities();
                            for (final Activity activity : activities) {
                                if (activity instanceof ConversationActivity && !activity.isFinishing()) {
                                    activity.finish();
                                }
                            }

                            final Intent intent = new Intent(this, ConversationActivity.class);
                            intent.putExtra("from_user_name", mUserName);
                            intent.putExtra("from_user_id", mUserId);
                            intent.putExtra("from_user_pic_url", mUserPicUrl);
                            intent.putExtra("from_user_role_type", mUserType);
                            intent.putExtra("from_user_coin_spend_total", mCoinSpend);
                            startActivity(intent);
                        }
                    } else {
                        // Non-friends get a friend request with empty remarks sent directly
                        // through onInputConfirm, without showing an input dialog.
                        onInputConfirm("");
                        // 如果身份是明星, 发送事件统计
                        if (mUserArchiveInfo != null && mUserArchiveInfo.getPriv() == UserRole.STAR.getValue()) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("client_type", "Android");
                                jsonObject.put("type", SensorsConfig.StarZoneEntryType.ADD_FRIEND.getLabel());
                                SensorsDataAPI.sharedInstance(this).track("star_zone_entry", jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
                break;
            }
            case R.id.id_live_layout:
                // Entering the room is skipped when already in live show mode; otherwise
                // clean-screen mode is closed and the analytics channel is set before entering.
                if (!LiveCommonData.isLiveShowMode()) {
                    DataChangeNotification.getInstance().notifyDataChanged(IssueKey.ISSUE_CLOSE_CLEAN_SCREEN_MODE);
                    SensorsConfig.channelName = SensorsConfig.VideoChannelType.PERSONAL_HOME_PAGE.getLabel();
                    enterLiveRoom();
                    // 发送事件统计
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("client_type", "Android");
                        jsonObject.put("type", SensorsConfig.StarZoneEntryType.TA_LIVE_ROOM_ENTRY.getLabel());
                        SensorsDataAPI.sharedInstance(this).track("star_zone_entry", jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Photo grid adapter backed by mPhotoListResult; it reports zero items until the first page
     * arrives.
     */
    private final BaseAdapter mGridAdapter = new SimpleBaseAdapter() {

        @Override
        public int getCount() {
            return mPhotoListResult != null ? mPhotoListResult.getDataList().size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            if (view == null) {
                // The item layout's root is an ImageView, which is why the recycled view is cast
                // directly when loading the thumbnail.
                view = View.inflate(UserZoneActivity.this, R.layout.album_photo_item, null);
            }
            final StarPhotoListResult.Data photoData = (StarPhotoListResult.Data) mPhotoListResult.getDataList().get(position);

            ImageUtils.loadImage((ImageView) view, photoData.getThumbnail(), R.drawable.img_default_star_bg);

            // Tapping a photo opens the gallery with the whole accumulated list and the tapped
            // position as the start index.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UserZoneActivity.this, StarGalleryActivity.class);
                    intent.putExtra("page_index", position);
                    intent.putExtra("star_photo_list", mPhotoListResult);
                    intent.putExtra("star_id", mUserId);
                    startActivity(intent);
                }
            });

            return view;
        }
    };
    
    /**
     * Entry point for friend requests, both from the input dialog listener and from the friend
     * button with empty remarks.
     */
    @Override
    public void onInputConfirm(final String remarks) {
        requestAddFriend(remarks);
    }
    
    /**
     * Rebuilds the owned-car list: the archive maps mount ids, as strings, to expiry times in
     * milliseconds, and these are matched against the on-sale and off-sale items of the cached
     * mount mall.
     */
    private void showUserCars(final UserArchiveResult.Data userArchive) {
        final HashMap<String, Long> cars = userArchive.getCars();
        mCarsList = new ArrayList<MountListResult.MountItem>();
        // Without the mount mall in the cache no car can be matched, so the empty-state view is
        // shown.
        if (cars != null && Cache.contains(ObjectCacheID.MOUNT_MALL)) {
            final MountListResult mountListResult = Cache.getMountMall();
            final List<MountListResult.MountItem> carsListTmp = new ArrayList<MountListResult.MountItem>();
            carsListTmp.addAll(mountListResult.getDataList());
            carsListTmp.addAll(mountListResult.getNoSaleDataList());
            for (final MountListResult.MountItem item : carsListTmp) {
                final String key = item.getId() + "";
                if (cars.containsKey(key)) {
                    final long value = cars.get(key);
                    // A car is kept while its expiry is not before the reference clock; for
                    // example, expiry 5000 with a clock of 4000 is kept, and with a clock of 6000
                    // it is dropped.
                    if(mCurMillis > 0 && mCurMillis <= value) {
                        mCarsList.add(item);
                    }
                }
            }
        }
        if (mCarsList.isEmpty()) {
            mCarsListView.setVisibility(View.GONE);
            findViewById(R.id.no_cars_view).setVisibility(View.VISIBLE);
        } else {
            mCarsAdapter.notifyDataSetChanged();
            mCarsListView.postInvalidate();
            mCarsListView.setVisibility(View.VISIBLE);
            findViewById(R.id.no_cars_view).setVisibility(View.GONE);
        }
    }
    
    /**
     * Replaces the local reference clock with server time, given as hex seconds: for example 10
     * hex is 16 seconds, which becomes 16000 ms plus 1000, so 17000; on failure local time stays.
     */
    private void requestServerTimeStamp() {
        PublicAPI.getTimeStamp().enqueue(new RequestCallback() {

            @Override
            public void onRequestSuccess(BaseResult result) {
                TimeStampResult tsResult = (TimeStampResult) result;
                mCurMillis = Long.parseLong(tsResult.getHexTimeStamp(), 16) * 1000;
                mCurMillis += 1000;
            }

            @Override
            public void onRequestFailure(BaseResult result) {
            }
        });
    }
    
    /**
     * Horizontal car list adapter; each row holder caches its ImageView in the view tag, and a
     * null item loads the default image.
     */
    private final BaseAdapter mCarsAdapter = new SimpleBaseAdapter() {

        @Override
        public int getCount() {
            return mCarsList != null?mCarsList.size():0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(UserZoneActivity.this, R.layout.layout_other_person_zone_car_item, null);
                convertView.setTag(new ViewHolder(convertView));
            }

            final ViewHolder holder = (ViewHolder) convertView.getTag();
            if (mCarsList != null) {
                final MountListResult.MountItem item = mCarsList.get(position);
                String picUrl = null;
                if(item != null) {
                    picUrl = item.getPicUrl();
                }
                ImageUtils.loadImage(holder.carImage, picUrl, R.drawable.default_img);
            }
            return convertView;
        }

        private final class ViewHolder {

            private ImageView carImage;

            ViewHolder(final View root) {
                carImage = (ImageView) root.findViewById(R.id.img_user_car);
            }

        }
    };

    /**
     * Opens the live room with a room info whose star id and room id are both the user id and
     * whose live flag comes from the archive, false if it has not loaded; the room style flag
     * picks the activity class.
     */
    protected void enterLiveRoom() {
        ShowUtils.showLiveOrPrompt(
                this,
                new StarRoomInfo(mUserArchiveInfo != null && mUserArchiveInfo.isLive(), mUserId, mUserId, null,
                        "", null,0,0,"",0,0,0,0,0,null),
                LiveCommonData.isNewRoomStyle() ? MobileLiveActivity.class : LiveActivity.class);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        // The title bar's position is known only after layout, so its bottom edge is read when the
        // window gains focus.
        if (hasFocus) {
            mTitleBarBottom = mTitleBar.getBottom();
        }
    }
    
    @Override
    public void onScroll(int scrollY) {
        // Past the fixed bar the floated bar turns white with dark text, and its alpha grows with
        // the overshoot: with a 100px bottom, scrollY 150 gives 0.5 and 200 gives 1.0.
        if (scrollY >= mTitleBarBottom) {
            mBackViewFlt.setTextColor(getResources().getColorStateList(R.color.black_color_80p));
            mTitleTextFlt.setTextColor(getResources().getColorStateList(R.color.black_color_80p));
            ((ImageView) mMoreViewFlt).setImageResource(R.drawable.icon_more_menu);
            
            mTitleTextFlt.setVisibility(View.VISIBLE);
            mTitleBarDividerFlt.setVisibility(View.VISIBLE);
            mFloatedTitleBar.setBackgroundColor(Color.WHITE);
            mFloatedTitleBar.setAlpha((float) (scrollY - mTitleBarBottom) / (float) mTitleBarBottom);
        } else {
            // Above the threshold the floated bar is transparent with white icons, and its title
            // and divider are hidden so only the fixed bar's title shows.
            mBackViewFlt.setTextColor(Color.WHITE);
            mTitleTextFlt.setTextColor(getResources().getColorStateList(R.color.actionbar_title_text));
            ((ImageView) mMoreViewFlt).setImageResource(R.drawable.icon_more_menu_white);
            
            mTitleTextFlt.setVisibility(View.INVISIBLE);
            mTitleBarDividerFlt.setVisibility(View.INVISIBLE);
            mFloatedTitleBar.setBackgroundColor(Color.TRANSPARENT);
            mFloatedTitleBar.setAlpha(1.0f);
        }
    }
    
    /**
     * Sends a friend request when signed in; the button is disabled during the request and
     * re-enabled on either outcome, and each outcome is counted as an analytics event.
     */
    private void requestAddFriend(final String remarks) {

        final String accessToken = UserUtils.getAccessToken();
        if (!StringUtils.isEmpty(accessToken)) {
            mAddFriendView.setEnabled(false);
            FriendAPI.addFriend(accessToken, mUserId, remarks).enqueue(new RequestCallback<BaseResult>() {
                @Override
                public void onRequestSuccess(BaseResult friendResult) {
                    PromptUtils.showToast(R.string.success_to_add_friend_wait_to_check);
                    mAddFriendView.setEnabled(true);
                    MobclickAgent.onEvent(UserZoneActivity.this,"添加好友统计", "操作成功");
                }
                @Override
                public void onRequestFailure(BaseResult failureResult) {
                    // Known failure codes each get their own toast; other codes go to
                    // AppUtils.handleResultCode first, and a generic failure toast appears only
                    // when it returns false.
                    if (failureResult.getCode() == 30602) {
                        PromptUtils.showToast(R.string.already_be_friends);
                    } else if (failureResult.getCode() == 30601) {
                        PromptUtils.showToast(R.string.only_normal_friend_can_be_add);
                    } else if (failureResult.getCode() == 30609) {
                        PromptUtils.showToast(R.string.nobody_can_add_friend);
                    } else if (failureResult.getCode() == ResultCode.PERMISSION_DENIED.getCode()) {
                        PromptUtils.showToast(R.string.add_friend_for_not_permission);
                    } else {
                        if (!AppUtils.handleResultCode(failureResult.getCode())) {
                            PromptUtils.showToast(R.string.fail_to_add_friend);
                        }
                    }
                    mAddFriendView.setEnabled(true);
                    MobclickAgent.onEvent(UserZoneActivity.this,"添加好友统计", "操作失败");
                }
            });
        }
    }
    
    /**
     * Fetches the whole blacklist in one page of Integer.MAX_VALUE entries and scans it for this
     * user; a match sets the flag and rebuilds the menu, and no match leaves the flag unchanged.
     */
    private void checkBlackList() {
        final String accessToken = UserUtils.getAccessToken();
        if (!StringUtils.isEmpty(accessToken)) {
            FriendAPI.getBlackList(accessToken, 1, Integer.MAX_VALUE).enqueue(new RequestCallback() {

                @Override
                public void onRequestSuccess(BaseResult result) {
                    BlackListResult blackListResult = (BlackListResult) result;
                    if (blackListResult != null) {
                        List<BlackListResult.User> userList = blackListResult.getData().getUserList();
                        for (BlackListResult.User user : userList) {
                            if (user.getId() == mUserId) {
                                mInBlackList = true;
                                updateBottomDialog();
                                return;
                            }
                        }
                    }
                }

                @Override
                public void onRequestFailure(BaseResult result) {
                }
            });
        }
    }
    
    /**
     * Menu items depend on star state, blacklist and friendship: for example a star who is a
     * friend and not blocked gets report and block, while a non-friend non-star who is not blocked
     * gets nothing and the overflow buttons are hidden.
     */
    private synchronized void updateBottomDialog() {
        List<String> itemStrings = new ArrayList<String>();
        if (mIsStar) {
            itemStrings.add("举报");
        }
        // Unblocking takes precedence, so a blocked user never gets a block item even if still
        // marked as a friend.
        if (mInBlackList) {
            itemStrings.add("移除黑名单");
        } else if (mIsFriend) {
            itemStrings.add("拉黑");
        }
        
        if (itemStrings.size() > 0) {
            mBottomDialog.setItems(itemStrings);
            mMoreView.setVisibility(View.VISIBLE);
            mMoreViewFlt.setVisibility(View.VISIBLE);
        } else {
            mMoreView.setVisibility(View.GONE);
            mMoreViewFlt.setVisibility(View.GONE);
        }
    }
    
    /**
     * Follow and live buttons and their divider are shown only for stars.
     */
    private void updateBottomIcons(boolean isStar) {
        if (isStar) {
            mAddFavView.setVisibility(View.VISIBLE);
            findViewById(R.id.bottom_divider_2).setVisibility(View.VISIBLE);
            mToLiveView.setVisibility(View.VISIBLE);
        } else {
            mAddFavView.setVisibility(View.GONE);
            findViewById(R.id.bottom_divider_2).setVisibility(View.GONE);
            mToLiveView.setVisibility(View.GONE);
        }
    }
    
    private void updateToLiveView(boolean isLiving) {
        final TextView tv = (TextView) findViewById(R.id.txt_live);
        if (isLiving) {
            tv.setText(getResources().getString(R.string.zone_is_living));
            tv.setTextColor(getResources().getColor(R.color.color_txt_dark_gray));
        } else {
            tv.setText(getResources().getString(R.string.zone_to_live_room));
            tv.setTextColor(getResources().getColor(R.color.color_txt_light_gray));
        }
    }
    
    /**
     * The message label appears only for a friend while signed in; otherwise the add-friend label
     * is shown.
     */
    private void updateAddFriendView(boolean isFriend) {
        if (isFriend && UserUtils.isLoggedIn()) {
            ((TextView) findViewById(R.id.txt_friend)).setText(getResources().getString(R.string.zone_send_message));
        } else {
            ((TextView) findViewById(R.id.txt_friend)).setText(getResources().getString(R.string.zone_add_friend));
        }
    }
    
    /**
     * The followed style and the remove label need both a followed star and a login; otherwise the
     * add-favourite style is shown.
     */
    private void updateAddFavView(boolean isFav) {
        if (isFav && UserUtils.isLoggedIn()) {
            findViewById(R.id.id_follow_layout).setBackgroundColor(Color.parseColor("#c7c9cf"));
            ((TextView) findViewById(R.id.txt_follow)).setText(getResources().getString(R.string.zone_remove_fav)); 
        } else {
            findViewById(R.id.id_follow_layout).setBackgroundResource(R.color.color_btn_bg);
            ((TextView) findViewById(R.id.txt_follow)).setText(getResources().getString(R.string.zone_add_fav));
        }
    }
    
    /**
     * Called through the command map; the id filter ignores results for other stars, and comparing
     * the long with the Long unboxes it.
     */
    public void onAddFavStarSuccess(Long userId) {
        if (mUserId == userId) {
            mAddFavView.setEnabled(true);
            updateAddFavView(true);
        }
    }
    
    public void onDelFavStarSuccess(Long userId) {
        if (mUserId == userId) {
            mAddFavView.setEnabled(true);
            updateAddFavView(false);
        }
    }
    
    /**
     * Orders badges for display, then groups them: mobile VIP badges go to the mobile group, type
     * 2 to the game group and type 1 to the basic group, each split into awarded and not awarded,
     * and badges of other types are dropped.
     */
    private List<UserBadgeResult.Data> sortUserBadge(List<UserBadgeResult.Data> badges) {
        // 根据获取状态进行排序
        Collections.sort(badges, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                UserBadgeResult.Data badge1 = (UserBadgeResult.Data) lhs;
                UserBadgeResult.Data badge2 = (UserBadgeResult.Data) rhs;

                if (badge1.ismAward() && !badge2.ismAward()) {
                    return -1;
                } else if (badge2.ismAward() && !badge1.ismAward()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });

        List<UserBadgeResult.Data> gameData = new ArrayList<UserBadgeResult.Data>();
        List<UserBadgeResult.Data> gameDataN = new ArrayList<UserBadgeResult.Data>();
        List<UserBadgeResult.Data> mobileData = new ArrayList<UserBadgeResult.Data>();
        List<UserBadgeResult.Data> mobileDataN = new ArrayList<UserBadgeResult.Data>();
        List<UserBadgeResult.Data> basiceData = new ArrayList<UserBadgeResult.Data>();
        List<UserBadgeResult.Data> basiceDataN = new ArrayList<UserBadgeResult.Data>();
        for (int i = 0; i < badges.size(); i++) {
            if (badges.get(i).getIsMvip()) {
                if (badges.get(i).ismAward()) {
                    mobileData.add(badges.get(i));
                } else {
                    mobileDataN.add(badges.get(i));
                }
            } else {
                if (badges.get(i).getType() == 2) {
                    if (badges.get(i).ismAward()) {
                        gameData.add(badges.get(i));
                    } else {
                        gameDataN.add(badges.get(i));
                    }
                } else if (badges.get(i).getType() == 1) {
                    if (badges.get(i).ismAward()) {
                        basiceData.add(badges.get(i));
                    } else {
                        basiceDataN.add(badges.get(i));
                    }
                }
            }
        }

        // 排序结果
        List<UserBadgeResult.Data> datas = new ArrayList<UserBadgeResult.Data>();
        // Whole groups are appended in a fixed order, game, mobile and basic awarded, then the
        // same three unawarded, while the total is below six; for example 4 awarded game and 5
        // awarded mobile badges give 9, so no further group is added.
        datas.addAll(gameData);
        if (datas.size() < SHOW_MAX_COUNT) {
            datas.addAll(mobileData);
        }
        if (datas.size() < SHOW_MAX_COUNT) {
            datas.addAll(basiceData);
        }
        if (datas.size() < SHOW_MAX_COUNT) {
            datas.addAll(gameDataN);
        }
        if (datas.size() < SHOW_MAX_COUNT) {
            datas.addAll(mobileDataN);
        }
        if (datas.size() < SHOW_MAX_COUNT) {
            datas.addAll(basiceDataN);
        }
        // The result is cut to SHOW_MAX_COUNT as a subList view, so the example above keeps 4 game
        // and 2 mobile badges.
        if (datas.size() > 0 && datas.size() > SHOW_MAX_COUNT) {
            return datas.subList(0, SHOW_MAX_COUNT);
        }

        return datas;
    }
}
