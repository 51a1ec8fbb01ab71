/*
 * Shows another user's profile details (name, gender, constellation, location, family, current
 * mount, rank, badges and, for stars, a photo wall) inside a host activity. setUserArchiveInfo
 * stores the archive and user id, and update(), reached through the Updatable interface or the
 * command registered in onLoadCommandMap, fills the text views and then fires three network
 * requests whose callbacks fill the mount, badge and photo areas in whatever order they return.
 * onCreateView must run before update(), since it binds every view, sets mContext and seeds
 * mCurMillis, which the mount callback compares against expiry times. A server timestamp request
 * started in onCreateView may later replace that device time.
 */
package com.welnotix.android.fragment.myinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.analytics.sdk.core.tracker.EventTracker;
import com.welnotix.android.R;
import com.welnotix.android.activity.StarPhotoWallActivity;
import com.welnotix.android.activity.UserBadgeActivity;
import com.welnotix.android.activity.family.FamilyDetailsActivity;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.config.UserRole;
import com.welnotix.android.cloudapi.data.Family;
import com.welnotix.android.cloudapi.result.MountListResult;
import com.welnotix.android.cloudapi.result.StarPhotoListResult;
import com.welnotix.android.cloudapi.result.TimeStampResult;
import com.welnotix.android.cloudapi.result.UserArchiveResult;
import com.welnotix.android.cloudapi.result.UserBadgeResult;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.base.ActivityState;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.common.RoundImageView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserDetailInfoFragment extends BaseFragment implements View.OnClickListener, Updatable {

    private Activity mContext;
    private UserArchiveResult.Data mUserArchiveInfo;
    private TableRow mBadgeView;
    private View mBadgeLayout;
    private TextView mUserNameView;
    private TextView mUserGenderView;
    private TextView mConstellationView;
    private TextView mLocationView;
    private TextView mFamilyView;
    private TextView mMountView;
    private TextView mRankView;
    private TextView mRankTitleView;

    private View mPhotoWallLayout;
    private LinearLayout mPhotoRowLayout;
    private View mNoPhotoView;

    private StarPhotoListResult mStarPhotoListResult;


    /**
     * Badge icon size in dp; converted to pixels with DisplayUtils.dpToPx before use.
     */
    private static final int IMAGE_WIDTH = 20;
    /**
     * Upper bound on badge icons added to the badge row; extra badges are dropped.
     */
    private static final int SHOW_MAX_COUNT = 7;
    /**
     * Upper bound on photo thumbnails, applied after the width-based limit in showPhoto.
     */
    private static final int MAX_SHOW_PHOTO = 4;
    /**
     * Right margin in dp placed after each badge icon.
     */
    private static final int MARGIN_RIGHT = 10;


    /**
     * 当前显示坐骑的id
     */
    private long mCurMountId = -1;
    /**
     * 当前显示的坐骑名字
     */
    private String mCurMountName = "";
    /**
     * 当前时间的毫秒数，用于判断坐骑是否过期
     */
    private long mCurMillis = 0;
    /**
     * 保存我的全部坐骑信息
     */
    private List<String> mMountList = new ArrayList<String>();

    /**
     * Copied from the archive in setUserArchiveInfo; used for the badge and photo requests and as
     * an intent extra. It stays 0 until an archive with an id is set.
     */
    private long mUserId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Guards network callbacks so toasts and views are only touched while the host activity is the
     * current one.
     */
    private boolean isCurrentActivity() {
        return ActivityState.getInstance().isCurrentActivity(this.mContext);
    }


    /**
     * 获取坐骑列表
     */
    private void requestMyMount(UserArchiveResult.Data userArchive) {
        // Fetches the archive again by id and reads the cars map from this response, not from the
        // argument passed in.
        UserSystemAPI.getUserArchive(userArchive.getId()).execute(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult result) {
                if (isCurrentActivity()) {
                    // The failure toast is skipped when the user has already left the activity;
                    // the mount text then keeps its previous value.
                    PromptUtils.showToast(R.string.internet_error);
                }
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                UserArchiveResult userArchiveResult = (UserArchiveResult) result;
                if (!isCurrentActivity()) {
                    return;
                }

                // mCurMountId and mCurMountName are reset here, so values from an earlier
                // response are not shown when this one has no match.
                mCurMountId = -1;
                mCurMountName = "";
                mMountList.clear();

                // The cars map is read two ways: key "curr" holds the current mount id, and that
                // id written as a string is the key for its expiry in milliseconds.
                HashMap<String, Long> cars = userArchiveResult.getData().getCars();
                if (cars != null) {
                    // Without the cached mount mall the name cannot be resolved, so the id stays
                    // -1 and the empty-mount text is shown.
                    if (Cache.contains(ObjectCacheID.MOUNT_MALL)) {
                        if (cars.containsKey(CUR_MOUNT)) {
                            mCurMountId = cars.get(CUR_MOUNT);
                            //根据id获取名
                            MountListResult mountListResult = Cache.getMountMall();
                            // On-sale and not-for-sale items are searched together, so a mount no
                            // longer sold can still be named.
                            List<MountListResult.MountItem> itemList = new ArrayList<MountListResult.MountItem>();
                            itemList.addAll(mountListResult.getDataList());
                            itemList.addAll(mountListResult.getNoSaleDataList());
                            for (MountListResult.MountItem item : itemList) {
                                if (item.getId() == mCurMountId) {
                                    //匹配时间
                                    if (cars.containsKey(mCurMountId + "")) {
                                        long expireDate = cars.get(mCurMountId + "");
                                        // The name is kept only while the mount has not expired,
                                        // inclusive: with mCurMillis 5000, an expiry of 5000 or
                                        // 6000 shows the name, 4000 leaves it empty. A
                                        // non-positive mCurMillis shows nothing.
                                        if ((mCurMillis > 0) && (mCurMillis <= expireDate)) {
                                            mCurMountName = item.getName();
                                        }
                                    }
                                    // The search stops at the first id match even when the expiry
                                    // is missing or passed.
                                    break;
                                }
                            }
                        }
                    }
                }
                // Runs on every successful response, including when cars is null, so the view
                // falls back to the empty-mount text.
                showUserMount();
            }

        });
    }

    /**
     * 获取服务器时间戳
     */
    private void requestServerTimeStamp() {
        // A failed request is ignored, leaving the device time set in onCreateView in mCurMillis.
        PublicAPI.getTimeStamp().execute(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult result) {

            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                TimeStampResult stampResult = (TimeStampResult) result;
                //以服务器时间为准
                mCurMillis = (Long.parseLong(stampResult.getHexTimeStamp(), HEX) * 1000 + 1000);
            }

        });
    }

    /**
     * 根据用户id获取照片
     */
    private void requestStarPhotos() {
        PublicAPI.getStarPhotoList(mUserId, 1).execute(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult result) {

            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                mStarPhotoListResult = (StarPhotoListResult) result;
                // Stores the result first because showPhoto reads it from the field rather than
                // taking a parameter.
                showPhoto();
            }
        });

    }


    /**
     * 显示照片，只能是四个规格，写死
     */
    private void showPhoto() {
        // A null result leaves the photo views as they were.
        if (mStarPhotoListResult != null) {
            List<StarPhotoListResult.Data> dataList = mStarPhotoListResult.getDataList();
            if (dataList != null && dataList.size() > 0) {
                mNoPhotoView.setVisibility(View.INVISIBLE);
                mPhotoRowLayout.setVisibility(View.VISIBLE);
                mPhotoRowLayout.removeAllViews();
                mPhotoWallLayout.setClickable(true);
                // The number of thumbnails comes from the row width: at a width of 300 px with
                // size 120 px and margin 16 px, 300 / 136 = 2 photos; at 800 px, 5 is capped to 4.
                // If the row has not been laid out yet its width is 0, so no images are added.
                int photoRowWidth = mPhotoRowLayout.getWidth();
                int photoSize = DisplayUtils.dpToPx(60);
                //四个图片的间距
                int photoRawMargin = DisplayUtils.dpToPx(8);
                int maxRow = photoRowWidth / (photoSize + photoRawMargin);
                if (maxRow > MAX_SHOW_PHOTO) {
                    maxRow = MAX_SHOW_PHOTO;
                }
                // Takes the smaller of the width limit and the list size, so 2 photos with room
                // for 4 shows 2.
                int photoNum = maxRow > mStarPhotoListResult.getDataList().size() ? mStarPhotoListResult.getDataList().size() : maxRow;
                for (int i = 0; i < photoNum; i++) {
                    RoundImageView roundImageView = new RoundImageView(mContext);
                    roundImageView.setRadius(DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(4));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(photoSize, photoSize);
                    // Each thumbnail, including the first, gets only a left margin.
                    layoutParams.setMargins(photoRawMargin, 0, 0, 0);
                    roundImageView.setLayoutParams(layoutParams);
                    roundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mPhotoRowLayout.addView(roundImageView);
                    // Images load into views already in the row; default_user_bg is passed as the
                    // placeholder image.
                    ImageUtils.loadImage(roundImageView, mStarPhotoListResult.getDataList().get(i).getPicUrl(),
                            photoSize, photoSize, R.drawable.default_user_bg);
                }
            } else {
                // With no photos the hint is shown and the wall is made unclickable, so its
                // photo-wall click case cannot open an empty wall.
                mNoPhotoView.setVisibility(View.VISIBLE);
                mPhotoRowLayout.setVisibility(View.INVISIBLE);
                mPhotoWallLayout.setClickable(false);
            }
        }
    }

    /**
     * 获取勋章列表
     */
    private void requestUserBadge() {
        UserSystemAPI.getUserBadge(this.mUserId).execute(new RequestCallback() {
            @Override
            public void onRequestFailure(BaseResult result) {
            }

            @Override
            public void onRequestSuccess(BaseResult result) {
                UserBadgeResult badgeResult = (UserBadgeResult) result;
                // A null result is skipped; otherwise the badge row is rebuilt from the returned
                // list.
                if (badgeResult != null) {
                    showUserBadge(badgeResult.getDataList());
                }
            }
        });
    }

    private void showUserBadge(final List<UserBadgeResult.Data> badgeList) {
        int countRight = DisplayUtils.dpToPx(MARGIN_RIGHT);
        int imageWidth = DisplayUtils.dpToPx(IMAGE_WIDTH);
        // Shows at most SHOW_MAX_COUNT badges: 10 badges give 7 icons, 3 give 3.
        final int count = Math.min(badgeList.size(), SHOW_MAX_COUNT);
        // Clears icons from an earlier call so repeated updates do not append duplicates.
        mBadgeView.removeAllViews();
        // One LayoutParams object is shared by every icon; its margins are the same on each pass.
        TableRow.LayoutParams lp = new TableRow.LayoutParams(imageWidth, imageWidth);
        for (int i = 0; i < count; i++) {
            ImageView badgeIcon = new ImageView(this.mContext);
            // Awarded badges use the small picture, badges not yet awarded use the grey one.
            if(badgeList.get(i).ismAward()){
                ImageUtils.loadImage(badgeIcon, badgeList.get(i).getmSmallPic(), imageWidth, imageWidth, R.drawable.default_badge_img);
            }else {
                ImageUtils.loadImage(badgeIcon, badgeList.get(i).getmGreyPic(), imageWidth, imageWidth, R.drawable.default_badge_img);
            }
            badgeIcon.invalidate();
            lp.setMargins(0, 0, countRight, 0);
            mBadgeView.addView(badgeIcon, lp);
        }

        // mBadgeLayout carries this id itself, and View.findViewById returns the view when its own
        // id matches; each call replaces the previous listener.
        mBadgeLayout.findViewById(R.id.id_badge_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserBadgeActivity.class);
                // The target activity receives this user's id with is_myself set to false.
                intent.putExtra("user_id", mUserId);
                intent.putExtra("is_myself", false);
                startActivity(intent);
            }
        });
    }

    private void showUserMount() {
        // A mount is shown only when both an id above 0 and a non-empty name were resolved; the
        // defaults -1 and "" fall to the empty-mount text.
        if (mCurMountId > 0 && !TextUtils.isEmpty(mCurMountName)) {
            mMountView.setText(mCurMountName);
        } else {
            mMountView.setText(this.mContext.getString(R.string.other_user_mount_empty));
        }
    }

    private void updateUserBadge(final long userId) {
        requestUserBadge();
    }

    /**
     * Radix for parsing the server timestamp string.
     */
    private static final int HEX = 16;
    /**
     * Key in the cars map whose value is the current mount id.
     */
    private static final String CUR_MOUNT = "curr";

    private void updateUserInfo(UserArchiveResult.Data userArchive) {
        mUserNameView.setText(userArchive.getNickName());

        Family family = userArchive.getFamily();
        if (family != null) {
            mFamilyView.setText(family.getBadgeName());
        } else {
            mFamilyView.setText(R.string.no_data_text);
        }

        // An out-of-range sex index falls back to entry 0: with a three-entry array, a value of 3
        // or -1 shows gender[0].
        String gender[] = this.mContext.getResources().getStringArray(R.array.array_gender);
        int sex = userArchive.getSex();
        if (sex < 0 || sex >= gender.length) {
            sex = 0;
        }
        mUserGenderView.setText(gender[sex]);

        // Same bounds rule as gender: an invalid index shows the first constellation.
        String constellations[] = this.mContext.getResources().getStringArray(R.array.array_constellation);
        int constellation = userArchive.getConstellation();
        if (constellation < 0 || constellation >= constellations.length) {
            constellation = 0;
        }
        mConstellationView.setText(constellations[constellation]);


        // Reads role and rank from the stored mUserArchiveInfo field. Stars get the photo wall and
        // their bean rank; everyone else gets the wall removed from layout (GONE) and the wealth
        // rank.
        if (mUserArchiveInfo.getPriv() == UserRole.STAR.getValue()) {
            mPhotoWallLayout.setVisibility(View.VISIBLE);
            mRankTitleView.setText(R.string.star_rank_title);
            // An empty rank or the value "-1" shows the out-of-range text instead of a number.
            if (TextUtils.isEmpty(mUserArchiveInfo.getBeanRank()) || mUserArchiveInfo.getBeanRank().equals("-1")) {
                mRankView.setText(R.string.user_info_rank_out_of_far_away);
            } else {
                // The rank string is inserted into the formatter as-is, without numeric parsing.
                mRankView.setText(String.format(mContext.getString(R.string.star_grade_formatter), mUserArchiveInfo.getBeanRank()));
            }

        } else {
            mPhotoWallLayout.setVisibility(View.GONE);
            mRankTitleView.setText(R.string.wealth_rank_title);
            if (TextUtils.isEmpty(mUserArchiveInfo.getmRank()) || mUserArchiveInfo.getmRank().equals("-1")) {
                mRankView.setText(R.string.user_info_rank_out_of_far_away);
            } else {
                mRankView.setText(String.format(mContext.getString(R.string.star_grade_formatter), mUserArchiveInfo.getmRank()));
            }
        }
    }

    private void updateUserLocation(UserArchiveResult.Data userArchive) {
        if (StringUtils.isEmpty(userArchive.getLocation())) {
            // An empty location shows a fixed placeholder string instead.
            mLocationView.setText("未知");
        } else {
            mLocationView.setText(userArchive.getLocation());
        }
    }

    /**
     * The mount is not read from the passed archive directly; requestMyMount fetches it and fills
     * the view asynchronously.
     */
    private void updateUserMotoring(UserArchiveResult.Data userArchive) {
        requestMyMount(userArchive);
    }

    /**
     * Sets mContext, which every later method and callback uses for resources and intents, so this
     * must run before update().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Inflated with a null root, so the layout's root attributes are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_user_info_detail, null);

        mUserNameView = (TextView) view.findViewById(R.id.txt_user_zone_nick_name);
        mUserGenderView = (TextView) view.findViewById(R.id.id_gender);
        mConstellationView = (TextView) view.findViewById(R.id.id_constellation);
        mLocationView = (TextView) view.findViewById(R.id.id_location_textview);
        mFamilyView = (TextView) view.findViewById(R.id.id_family_textview);
        mBadgeView = (TableRow) view.findViewById(R.id.id_user_info_badge_row);
        mBadgeLayout = view.findViewById(R.id.id_badge_layout);
        mMountView = (TextView) view.findViewById(R.id.id_mount_textview);
        mRankTitleView = (TextView) view.findViewById(R.id.id_rank_title_textview);
        mRankView = (TextView) view.findViewById(R.id.id_rank_textview);
        mPhotoWallLayout = view.findViewById(R.id.photo_wall_for_click);
        mPhotoWallLayout.setOnClickListener(this);
        mPhotoRowLayout = (LinearLayout) view.findViewById(R.id.photo_row_view);
        mNoPhotoView = view.findViewById(R.id.txt_no_photo_hint_name);
        view.findViewById(R.id.id_family_layout).setOnClickListener(this);
        // Device time is the fallback for mount expiry checks until the server timestamp arrives
        // and overwrites it.
        this.mCurMillis = System.currentTimeMillis();
        this.requestServerTimeStamp();
        return view;
    }

    @Override
    protected void onLoadCommandMap(Map<CommandID, Method> commandMap) throws NoSuchMethodException {
        // Binds the command to a method looked up by the name "update", so renaming update() makes
        // this throw NoSuchMethodException.
        CommandMapBuilder.of(this, commandMap).register(CommandID.REQUEST_USER_INFO_SUCCESS, "update");
    }

    /**
     * Does nothing until setUserArchiveInfo has supplied an archive. Text fields are set at once;
     * mount, badges and photos arrive later from separate requests.
     */
    @Override
    public void update() {
        if (mUserArchiveInfo != null) {
            updateUserInfo(mUserArchiveInfo);
            updateUserLocation(mUserArchiveInfo);
            updateUserMotoring(mUserArchiveInfo);
            updateUserBadge(this.mUserId);
            requestStarPhotos();
        }
    }

    /**
     * Only stores the data; the views change when update() runs. A null archive leaves the
     * previous mUserId in place.
     */
    public void setUserArchiveInfo(UserArchiveResult.Data userArchiveInfo) {
        this.mUserArchiveInfo = userArchiveInfo;
        if (mUserArchiveInfo != null) {
            mUserId = mUserArchiveInfo.getId();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_wall_for_click:
                // The wall is clickable only when photos exist, so this opens the wall for mUserId
                // with at least one photo loaded.
                Intent intent = new Intent(mContext, StarPhotoWallActivity.class);
                intent.putExtra("star_id", mUserId);
                startActivity(intent);
                // The activity is started before the analytics event, so a JSON or tracking
                // failure is only printed and does not stop navigation.
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("type",
                            SensorsConfig.StarZoneEntryType.PHOTO_WALL.getLabel());
                    EventTracker.getInstance(mContext).track("star_zone_entry", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.id_family_layout:
                // Clicks are ignored when no archive or no family is known; otherwise the family's
                // id, name, creation timestamp and badge name are passed on.
                if (mUserArchiveInfo != null && mUserArchiveInfo.getFamily() != null) {
                    Family family = mUserArchiveInfo.getFamily();
                    Intent familyIntent = new Intent(mContext, FamilyDetailsActivity.class);
                    familyIntent.putExtra("family_id", family.getFamilyId());
                    familyIntent.putExtra("family_name", family.getFamilyName());
                    familyIntent.putExtra("family_create_time", family.getTimeStamp());
                    familyIntent.putExtra("family_badge_name", family.getBadgeName());
                    startActivity(familyIntent);
                }
                break;
            default:
                break;
        }
    }
}
