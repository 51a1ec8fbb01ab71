/*
 * Shows the signed-in user's profile (avatar, nickname, gender, constellation, location, family,
 * mount, level and, for star users, a love-group row) and lets the user edit it. onResume loads
 * the user info into mUserInfoResult and update() fills the views, while the mount row waits on an
 * asynchronous archive request checked against a server timestamp fetched in onCreateView. Each
 * edit first changes mUserInfoResult and the view, keeps the previous value in a field, and sends
 * a Command through CommandCenter. The outcome comes back to onUploadUserInfoFinished, registered
 * in onLoadCommandMap, which shows a toast and, on failure, restores the kept value. onStop writes
 * the working copy to Cache.
 */
package com.welnotix.android.fragment.myinfo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.EditLoveGroupActivity;
import com.welnotix.android.activity.LevelActivity;
import com.welnotix.android.activity.family.FamilyDetailsActivity;
import com.welnotix.android.activity.shop.MountCenterActivity;
import com.welnotix.android.cloudapi.LoveGroupApi;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.UserSystemAPI;
import com.welnotix.android.cloudapi.data.Family;
import com.welnotix.android.cloudapi.data.Location;
import com.welnotix.android.cloudapi.result.MountListResult;
import com.welnotix.android.cloudapi.result.TimeStampResult;
import com.welnotix.android.cloudapi.result.UserArchiveResult;
import com.welnotix.android.cloudapi.result.UserEditResult;
import com.welnotix.android.cloudapi.result.UserInfoResult;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseFragment;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.control.command.CommonResult;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.cache.ObjectCacheID;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.CommandMapBuilder;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.PickImageHelper;
import com.welnotix.android.widget.dialog.AddressSelectDialog;
import com.welnotix.android.widget.dialog.VerifyMobileDialog;
import com.welnotix.android.widget.live.LevelSpanUtils;
import com.welnotix.android.widget.live.ModifyNickNameDialog;
import com.welnotix.android.widget.text_list_dialog.OnValueSelectListener;
import com.welnotix.android.widget.text_list_dialog.TextListDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更改用户基本信息
 */
public class MyDetailInfoFragment extends BaseFragment implements
		View.OnClickListener, Updatable, PickImageHelper.Callback,
		OnValueSelectListener<Object> {
	/**
	 * Radix for parsing the server's hexadecimal timestamp in requestServerTimeStamp.
	 */
	private static final int HEX = 16;// 十六进制
	private final static int SHOW_MAX_COUNT = 7;
	/**
	 * Key in the archive's cars map whose value is the id of the mount in use; the other keys are
	 * mount ids as decimal strings, and their values are expiry times.
	 */
	private static final String CUR_MOUNT = "curr";// 当前坐骑
	private static final int MARGIN_RIGHT = 10;
	private static final int IMAGE_WIDTH = 20;
	/**
	 * Created in onCreate and given mMessageHandler; it runs the avatar pick, crop and upload, and
	 * its state is saved and restored with the fragment's instance state.
	 */
	private PickImageHelper mPickImageHelper;

	private ScrollView mScrollView;
	
	private View mLoveGroupGap;
	private LinearLayout mLoveGroupLL;
	private TextView mLoveGroupStateTv;
	private TextView mLoveGroupNameTv;

	private ModifyNickNameDialog mNickNameDialog;
	private TextListDialog<Object> mGenderDialog;
	private String[] mGenders;
	private TextListDialog<Object> mConstellationDialog;
	private String[] mConstellations;
	private TextView mFamilyView;

	/**
	 * Working copy of the user info, re-read on every onResume; edits are applied here before the
	 * server confirms them, and update() does nothing while it is null.
	 */
	private UserInfoResult mUserInfoResult;
	private ImageView mHeadView;
	private TextView mUserNameView;
	private TextView mUserGenderView;
	private TextView mConstellationView;
	private TextView mLocationView;
	private TextView mMountView;
	private TextView mLevelView;

	private long mUserId;
	private UserArchiveResult.Data mUserArchiveInfo;
	/**
	 * -1 means no active mount is known; showUserMount needs a value above zero to show a name.
	 */
	private long mCurMountId = -1;
	private String mCurMountName = "";
	/** 服务器当前时间戳 */
	private long mCurMillis = 0;
	/** 坐骑数量 */
	private long mMountCount;

	/**
	 * Location before the latest edit, kept so a failed location upload (extra 4) can put it back.
	 */
	private String mCity;

	/**
	 * Constellation index before the latest edit, restored when the upload with extra 5 fails.
	 */
	private int mConstellationIndex;

	/**
	 * Sex index before the latest edit, restored when the upload with extra 3 fails.
	 */
	private int mGenderIndex;

	/**
	 * Handed to PickImageHelper: what 1 with a String obj sends MODIFY_PIC carrying that string,
	 * and what 2 shows the upload-failure toast.
	 */
	private final Handler mMessageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive while this activity is not the resumed one are dropped, not
			// queued.
			if (!isCurrentActivity()) {
				return;
			}
			if (msg.what == 1 && msg.obj != null) {

				CommandCenter.getInstance().send(
						new Command(CommandID.MODIFY_PIC, (String) msg.obj));
			} else if (msg.what == 2) {
				PromptUtils.showToast(R.string.upload_pic_failure);
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPickImageHelper = new PickImageHelper(getActivity(), mMessageHandler);
		mPickImageHelper.setCallback(this);
		// Avatars are cropped to 160 by 160 before upload.
		mPickImageHelper.setCropSize(160, 160);
		// The position of an entry in these arrays is the value stored as sex or constellation and
		// sent to the server.
		mGenders = getResources().getStringArray(R.array.array_gender);
		mConstellations = getResources().getStringArray(
				R.array.array_constellation);
	}

	/**
	 * Keeps the archive data and copies its id into mUserId; a null argument leaves the previous
	 * id in place.
	 */
	public void setUserArchiveInfo(UserArchiveResult.Data userArchiveInfo) {
		mUserArchiveInfo = userArchiveInfo;
		if (mUserArchiveInfo != null) {
			mUserId = mUserArchiveInfo.getId();
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, which is why InflateParams is suppressed; the root's layout
		// params from XML are therefore not applied.
		View view = inflater.inflate(R.layout.fragment_my_info_detail, null);
		mScrollView = (ScrollView) view.findViewById(R.id.scroll_view);
		mUserNameView = (TextView) view
				.findViewById(R.id.txt_user_zone_nick_name);
		mUserGenderView = (TextView) view.findViewById(R.id.id_gender);
		mConstellationView = (TextView) view.findViewById(R.id.id_constellation);
		mLocationView = (TextView) view.findViewById(R.id.id_location_textview);
		mFamilyView = (TextView) view.findViewById(R.id.id_family_textview);
		mHeadView = (ImageView) view.findViewById(R.id.header_view);
		mMountView = (TextView) view.findViewById(R.id.id_mount_textview);
		mLevelView = (TextView) view.findViewById(R.id.id_level_textview);
		
		mLoveGroupLL = (LinearLayout) view.findViewById(R.id.ll_love_group);
		mLoveGroupGap = view.findViewById(R.id.v_love_group_gap);
		mLoveGroupStateTv = (TextView) view.findViewById(R.id.tv_love_group_state);
		mLoveGroupNameTv = (TextView) view.findViewById(R.id.tv_love_group_name);
		
		view.findViewById(R.id.id_header_layout).setOnClickListener(this);
		view.findViewById(R.id.id_name_layout).setOnClickListener(this);
		view.findViewById(R.id.id_gender_layout).setOnClickListener(this);
		view.findViewById(R.id.id_constellation_layout).setOnClickListener(this);
		view.findViewById(R.id.id_location_layout).setOnClickListener(this);
		view.findViewById(R.id.id_family_layout).setOnClickListener(this);
		view.findViewById(R.id.id_Motoring_layout).setOnClickListener(this);
		view.findViewById(R.id.id_level_layout).setOnClickListener(this);
		view.findViewById(R.id.ll_love_group).setOnClickListener(this);
		// Whether the love-group row shows is decided once, when the view is created.
		showLoveGroup(UserUtils.isStar());
		// The local clock serves as the current time until the server timestamp arrives; the
		// archive reply may come first and then be checked against local time.
		mCurMillis = System.currentTimeMillis();
		requestServerTimeStamp();
		return view;

	}

	@Override
	protected void onLoadCommandMap(Map<CommandID, Method> commandMap)
			throws NoSuchMethodException {

		// Handlers are bound by method name, so each name must match a method of this class, or
		// NoSuchMethodException is thrown; LOGOUT simply reruns update().
		CommandMapBuilder.of(this, commandMap)
				/* 退出当前用户处理 */
				.register(CommandID.LOGOUT, "update")
				/*
				 * 1，上传头像后，重新显示头像 2，上传用户其他信息
				 */
				.register(CommandID.UPLOAD_USER_INFO_FINISH,
						"onUploadUserInfoFinished")
				/* 更新用户信息 */
				.register(CommandID.REQUEST_USER_INFO_SUCCESS,
						"onUpdateUserInfoFinish");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Replaces the working copy on each resume, so the screen always starts from the stored
		// user info.
		mUserInfoResult = UserUtils.getUserInfo();
		update();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Writes the working copy back, including edits the server has not yet confirmed.
		Cache.setUserInfo(mUserInfoResult);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void update() {
		if (mUserInfoResult != null) {
			updateUserInfo();
			updateUserLocation();
			updateUserMotoring();
		}
	}

	/**
	 * Fills the text rows and the avatar from the working copy; family, gender and constellation
	 * each have a fallback.
	 */
	private void updateUserInfo() {
		mUserNameView.setText(this.mUserInfoResult.getData().getNickName());
		Family family = this.mUserInfoResult.getData().getFamily();
		if (family != null) {
			mFamilyView.setText(family.getBadgeName());
		} else {
			mFamilyView.setText(R.string.no_data_text);
		}
		String[] genders = getResources().getStringArray(R.array.array_gender);
		int gender = mUserInfoResult.getData().getSex();
		// An out-of-range sex, such as -1 or one past the last array entry, shows the first entry
		// instead of throwing.
		if (gender < 0 || gender >= genders.length) {
			gender = 0;
		}
		mUserGenderView.setText(genders[gender]);
		String[] constellations = getResources().getStringArray(
				R.array.array_constellation);
		int con = mUserInfoResult.getData().getConstellation();
		if (con < 0 || con >= constellations.length) {
			con = 0;
		}
		mConstellationView.setText(constellations[con]);
		// The avatar is loaded at 40dp square, with default_user_bg as placeholder.
		ImageUtils.loadImage(mHeadView, mUserInfoResult.getData().getPicUrl(),
				DisplayUtils.dpToPx(40), DisplayUtils.dpToPx(40),
				R.drawable.default_user_bg);
		// The level is derived from the total coins spent, cut to an int, and drawn as a 15dp
		// level span.
		int level = (int) LevelUtils.userLevelOf(
				mUserInfoResult.getData().getFinance().getCoinSpendTotal())
				.getLevel();
		LevelSpanUtils.setLevelText(getContext(), mLevelView, level,
				DisplayUtils.dpToPx(15));

	}

	/**
	 * The fallback order is the server location, then the last saved province, city and district
	 * from preferences, then a fixed text; setLoacationText falls back to a string resource
	 * instead.
	 */
	private void updateUserLocation() {
		if (StringUtils.isEmpty(mUserInfoResult.getData().getLocation())) {
			String lastProvince = Preferences.getStringPref(
					"last_province", "");
			String lastCity = Preferences.getStringPref("last_city",
					"");
			String lastDistrict = Preferences.getStringPref(
					"last_district", "");
			Location mylocation = new Location();
			mylocation.setProvince(lastProvince);
			mylocation.setCity(lastCity);
			mylocation.setDistrict(lastDistrict);
			// Only the saved province decides whether the saved location is used; city and
			// district may still be empty.
			if (!TextUtils.isEmpty(lastProvince)) {
				mLocationView.setText(Location.getLocation(mylocation));
			} else {
				mLocationView.setText("北京-海淀");
			}
		} else {
			mLocationView.setText(mUserInfoResult.getData().getLocation());
		}
	}

	private void updateUserMotoring() {

		// The mount row is only filled when the archive reply arrives.
		requestMyMount();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Avatar and nickname changes require a bound mobile number and otherwise open
		// VerifyMobileDialog; gender, constellation and location open their pickers directly.
		if (id == R.id.id_header_layout) {
			if (!UserUtils.hasMobile()) {
				new VerifyMobileDialog(getContext()).show();
			} else {
				mPickImageHelper.showPickDialog("修改头像");
			}

		} else if (id == R.id.id_name_layout) {
			if (!UserUtils.hasMobile()) {
				new VerifyMobileDialog(getContext()).show();
			} else {
				showModifyNickNameDialog();
			}

		} else if (id == R.id.id_gender_layout) {
			showModifyGenderDialog();

		} else if (id == R.id.id_constellation_layout) {
			showModifyConstellationDialog();

		} else if (id == R.id.id_location_layout) {
			showModifyLocationDialog();

		} else if (id == R.id.id_family_layout) {
			// The family row does nothing when the user has no family; otherwise the family's id,
			// name, timestamp and badge are passed as extras.
			if (mUserInfoResult != null
					&& mUserInfoResult.getData().getFamily() != null) {
				Family family = mUserInfoResult.getData().getFamily();
				Intent intent = new Intent(getActivity(),
						FamilyDetailsActivity.class);
				intent.putExtra("family_id",
						family.getFamilyId());
				intent.putExtra("family_name",
						family.getFamilyName());
				intent.putExtra("family_create_time",
						family.getTimeStamp());
				intent.putExtra("family_badge_name",
						family.getBadgeName());
				startActivity(intent);
			}
		} else if (id == R.id.id_Motoring_layout) {
			startActivity(new Intent(getActivity(), MountCenterActivity.class));
		} else if (id == R.id.id_level_layout) {
			startActivity(new Intent(getActivity(), LevelActivity.class));
		} else if (id == R.id.ll_love_group) {
			Intent intent = new Intent(getActivity(), EditLoveGroupActivity.class);
			intent.putExtra("LOVE_GROUP_NAME", LoveGroupApi.getLoveGroupName());
			// The reply is handled in onActivityResult, which refreshes only the state label.
			startActivityForResult(intent, EditLoveGroupActivity.REQUEST_CODE_LOVE_GROUP_NAME);
		}
	}

	/**
	 * 请求当前用户的档案
	 */
	private void requestMyMount() {
		// Fetches the current user's archive and turns its cars map into the name of the active,
		// unexpired mount.
		UserSystemAPI.getUserArchive(mUserInfoResult.getData().getId())
				.enqueue(new RequestCallback() {

					@Override
					public void onRequestFailure(final BaseResult result) {
						// Replies are ignored unless the activity is resumed and the fragment
						// attached, so views are not touched after leaving the screen.
						if (ActivityManager.getInstance().isResumedActivity(
								getActivity())
								&& !isDetached()) {
							PromptUtils
									.showToast(R.string.internet_error);
						}
					}

					@Override
					public void onRequestSuccess(BaseResult result) {
						UserArchiveResult archiveResult = (UserArchiveResult) result;
						if (ActivityManager.getInstance().isResumedActivity(
								getActivity())
								&& !isDetached()) {
							// The name is cleared on each reply, so a missing, expired or unknown
							// mount falls through to the empty text.
							mCurMountName = "";
							HashMap<String, Object> map = archiveResult
									.getData().getCars();
							// The cached mount catalogue is needed to map the id to a name;
							// without it the name stays empty.
							if (map != null
									&& Cache.contains(ObjectCacheID.MOUNT_MALL)) {
								mMountCount = map.size();
								if (map.containsKey(CUR_MOUNT)) {
									mCurMountId = (Long) map.get(CUR_MOUNT);
									MountListResult mountResult = Cache
											.getMountMall();
									// Both the on-sale and the not-on-sale lists are searched,
									// on-sale items first.
									List<MountListResult.MountItem> listData = new ArrayList<MountListResult.MountItem>();
									listData.addAll(mountResult.getDataList());
									listData.addAll(mountResult
											.getNoSaleDataList());
									for (MountListResult.MountItem mountItem : listData) {
										if (mountItem.getId() == mCurMountId) {
											// The expiry is looked up under the id as a decimal
											// string; for example, id 12 uses key "12". The name
											// is kept only when mCurMillis is set and not past
											// that expiry.
											if (map.containsKey(""
													+ mCurMountId)) {
												long expireTime = (Long) map
														.get(""
																+ mCurMountId);
												if (mCurMillis > 0
														&& mCurMillis <= expireTime) {
													mCurMountName = mountItem
															.getName();
												}
											}
											// The search stops at the first item with the matching
											// id, whether or not it has expired.
											break;
										}

									}
								}
							}
							showUserMount();
						}
					}
				});
	}

	private void showUserMount() {
		// Both a positive id and a non-empty name are needed; otherwise the empty-mount text is
		// shown.
		if (mCurMountId > 0 && !TextUtils.isEmpty(mCurMountName)) {
			mMountView.setText(mCurMountName);
		} else {
			mMountView.setText(R.string.other_user_mount_empty);
		}
	}

	private void showModifyNickNameDialog() {
		// The nickname dialog handles the change itself; its result arrives in
		// onUploadUserInfoFinished with extra 1.
		mNickNameDialog = new ModifyNickNameDialog(getActivity());
		mNickNameDialog.show();
	}

	private void showModifyGenderDialog() {
		// The dialog is kept in a field so onValueSelected can tell by identity which dialog a
		// choice came from.
		mGenderDialog = new TextListDialog<Object>(getActivity(), this);
		mGenderDialog.hideTitle();
		mGenderDialog.setTitleText(R.string.gender);
		mGenderDialog.getController().setItems(mGenders);
		mGenderDialog.show();
	}

	private void showModifyLocationDialog() {
		// The dialog starts from the displayed text. Only a changed "province-city" string (for
		// example "A" and "B" give "A-B") saves the old value to mCity, updates model and view,
		// then sends MODIFY_CITY.
		new AddressSelectDialog(getActivity(), mLocationView.getText()
				.toString(), new AddressSelectDialog.OnAddressSelectedListener() {

			@Override
			public void onAddressSelected(String province, String city) {
				String locationStr = province + "-" + city;
				if (!locationStr.equals(mUserInfoResult.getData().getLocation())) {
					mCity = mUserInfoResult.getData().getLocation();
					mUserInfoResult.getData().setLocation(locationStr);
					mLocationView.setText(locationStr);
					CommandCenter.getInstance().send(
							new Command(CommandID.MODIFY_CITY, locationStr));
				}
			}
		}).show();
	}

	private void showModifyConstellationDialog() {
		// Like the gender picker, its choice returns through onValueSelected, matched by this
		// field's identity.
		mConstellationDialog = new TextListDialog<Object>(getActivity(), this);
		mConstellationDialog.hideTitle();
		mConstellationDialog.setTitleText(R.string.constellation);
		mConstellationDialog.getController().setItems(mConstellations);
		mConstellationDialog.show();

	}

	@Override
	public void onImagePicSuccess(String iconPath) {
		try {
			// An exception here is only printed, so the user sees no message.
			mPickImageHelper.uploadAvatar(iconPath, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onImagePicFail() {
		PromptUtils.showToast("上传头像失败");
	}

	@Override
	public void onValueSelected(Dialog parent, PopupWindow pw, int index,
			String key, String keyAddi, long value, Object extra) {

		// The chosen key text is matched against the array to get its position, and an unmatched
		// key gives 0. Only a changed value keeps the old one, updates model and view, then sends
		// the index.
		if (parent == mGenderDialog) {
			int position = 0;
			for (int i = 0; i < mGenders.length; i++) {
				if (mGenders[i].equals(key)) {
					position = i;
					break;
				}
			}
			if (position != mUserInfoResult.getData().getSex()) {
				mGenderIndex = mUserInfoResult.getData().getSex();
				mUserInfoResult.getData().setSex(position);
				mUserGenderView.setText(key);
				CommandCenter.getInstance().send(
						new Command(CommandID.MODIFY_GENDER, position));
			}
		} else if (parent == mConstellationDialog) {
			int position = 0;
			for (int i = 0; i < mConstellations.length; i++) {
				if (mConstellations[i].equals(key)) {
					position = i;
					break;
				}
			}
			if (position != mUserInfoResult.getData().getConstellation()) {
				mConstellationIndex = mUserInfoResult.getData()
						.getConstellation();
				mUserInfoResult.getData().setConstellation(position);
				mConstellationView.setText(key);
				CommandCenter.getInstance().send(
						new Command(CommandID.MODIFY_CONSTELLATION, position));
			}
		}
	}

	/**
	 * The extra is an Integer naming the edit: 2 avatar, 1 nickname, 3 gender, 4 location, 5
	 * constellation. Avatar results are handled first, other failures roll back, and other
	 * successes only show toasts.
	 */
	public void onUploadUserInfoFinished(CommonResult result) {
		if (isCurrentActivity()) {
			// The extra must be a non-null Integer; otherwise the cast and unboxing throw.
			if ((Integer) result.getExtra() == 2) {
				UserEditResult editResult = (UserEditResult) result.getData();
				if (result.getResultCode() == ResultCode.SUCCESS) {// 上传成功
					if (editResult != null
							&& editResult.getmData() != null
							&& editResult.getmData().getPic_url() != null) {
						mUserInfoResult.getData().setPicUrl(
								editResult.getmData().getPic_url());
						ImageUtils.loadImage(mHeadView, mUserInfoResult
								.getData().getPicUrl(), DisplayUtils.dpToPx(40),
								DisplayUtils.dpToPx(40),
								R.drawable.default_user_bg);
						PromptUtils
								.showToast(R.string.modify_head_potrait_success);
					}
				} else if (result.getResultCode() == ResultCode.ERROR_GENERAL) {
					// Computed before the pic-flag checks and used only when none of them
					// returned.
					boolean isCode = AppUtils.handleResultCode(result.getResultCode()
							.getCode());
					// Flags 0 and 1 with a URL apply the new avatar without a toast; flag 2 and
					// flag 3 each show their own message and stop.
					if (editResult.getPicFlag() == 0
							|| editResult.getPicFlag() == 1) {
						if (editResult.getmData() != null
								&& editResult.getmData().getPic_url() != null) {
							mUserInfoResult.getData().setPicUrl(
									editResult.getmData().getPic_url());
							ImageUtils.loadImage(mHeadView, mUserInfoResult
									.getData().getPicUrl(),
									DisplayUtils.dpToPx(40),
									DisplayUtils.dpToPx(40),
									R.drawable.default_user_bg);
							return;
						}
					} else if (editResult.getPicFlag() == 2) {// 图片违规
						PromptUtils.showToast(R.string.edit_headicon_limited);
						return;
					} else if (editResult.getPicFlag() == 3) {// 图片进入人工审核状态
						PromptUtils
								.showToast(R.string.edit_headicon_manual_review);
						return;
					}
					// Reached when no pic-flag branch returned; the edit-limit message beats the
					// generic failure toast.
					if (result.getResultCode().getCode() == ResultCode.HEAD_ICON_EDIT_MAX
							.getCode()) {
						PromptUtils.showToast(ResultCode.HEAD_ICON_EDIT_MAX
								.getMessage());
					} else if (!isCode) {
						PromptUtils.showToast(R.string.modify_head_potrait_fail);
					}
				}
			} else if (result.getResultCode() != ResultCode.SUCCESS) {
				// When handleResultCode returns true, the generic failure toasts below are
				// skipped.
				boolean isCode = AppUtils.handleResultCode(result.getResultCode()
						.getCode());
				switch ((Integer) result.getExtra()) {
				case 1:
					if (result.getResultCode() == ResultCode.MODIFY_NICKNAME_ILLEGAL) {
						PromptUtils
								.showToast(R.string.modify_nickname_illegal);
					} else if (result.getResultCode().getCode() == ResultCode.USER_NICKNAME_EDIT_MAX
							.getCode()) {
						PromptUtils.showToast(ResultCode.USER_NICKNAME_EDIT_MAX
								.getMessage());
					} else {
						PromptUtils.showToast(R.string.modify_nick_name_fail);
					}
					break;
				case 3:
					// Restores the sex captured in onValueSelected before the optimistic change,
					// then redraws it.
					mUserInfoResult.getData().setSex(mGenderIndex);
					setGenderText(mUserInfoResult.getData().getSex());
					if (!isCode) {
						PromptUtils.showToast(R.string.modify_gender_fail);
					}
					break;
				case 4:
					// Restores the location saved in mCity by the address dialog callback.
					mUserInfoResult.getData().setLocation(mCity);
					setLoacationText(mUserInfoResult.getData().getLocation());
					if (!isCode) {
						PromptUtils.showToast(R.string.modify_location_fail);
					}
					break;
				case 5:
					mUserInfoResult.getData().setConstellation(
							mConstellationIndex);
					setConstellationText(mUserInfoResult.getData()
							.getConstellation());
					if (!isCode) {
						PromptUtils
								.showToast(R.string.modify_constellation_fail);
					}
					break;
				}
			} else {
				// Non-avatar results with SUCCESS come here.
				switch ((Integer) result.getExtra()) {
				case 1: {
					PromptUtils.showToast(R.string.modify_nick_name_success);
					// A successful nickname change also sends REQUEST_MISSION and redraws the name
					// from the working copy.
					CommandCenter.getInstance().send(
							new Command(CommandID.REQUEST_MISSION));
					if (isCurrentActivity()) {
						setUserNickName();
					}
				}
					break;
				case 3: {
					PromptUtils.showToast(R.string.modify_gender_success);
				}
					break;
				case 4: {
					PromptUtils.showToast(R.string.modify_location_success);
				}
					break;
				case 5: {
					PromptUtils
							.showToast(R.string.modify_constellation_success);
				}
					break;
				}
			}
		}

	}

	/**
	 * Out-of-range values show the first entry, the same rule updateUserInfo uses.
	 */
	private void setGenderText(int value) {
		if (value <= 0 || value >= mGenders.length) {
			value = 0;
		}
		mUserGenderView.setText(mGenders[value]);
	}

	/**
	 * Reads the constellation from the working copy rather than from its argument, falling back to
	 * the first entry when out of range.
	 */
	private void setConstellationText(final int data) {
		int constellation;
		constellation = mUserInfoResult.getData().getConstellation();
		if (constellation < 0 || constellation >= mConstellations.length) {
			constellation = 0;
		}
		mConstellationView.setText(mConstellations[constellation]);
	}

	private void setLoacationText(String addr) {
		String str = addr;
		// An empty address shows the default_location string.
		if (StringUtils.isEmpty(str)) {
			str = getResources().getString(R.string.default_location);
		}
		mLocationView.setText(str);
	}

	private void setUserNickName() {
		mUserNameView.setText(mUserInfoResult.getData().getNickName());
	}

	/**
	 * 更新用户信息完成
	 */
	private void onUpdateUserInfoFinish() {
		update();
	}

	/**
	 * Unlike the archive callbacks, this checks only that the activity is resumed, not whether the
	 * fragment is detached.
	 */
	private boolean isCurrentActivity() {
		return ActivityManager.getInstance().isResumedActivity(getActivity());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Keeps the picker's pending state across recreation, so a crop returning after a
			// restart can still be handled.
			mPickImageHelper.saveState(outState);
		}
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		if (savedInstanceState != null) {
			mPickImageHelper.restoreState(savedInstanceState);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A love-group reply with data refreshes only the state label; any other result goes to
		// the picker when it reports itself valid.
		if(requestCode == EditLoveGroupActivity.REQUEST_CODE_LOVE_GROUP_NAME && data != null){
			showLoveGroupState();
		} else if (mPickImageHelper != null && mPickImageHelper.isValid()) {
			mPickImageHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Needs the view to exist, since mScrollView is set in onCreateView.
	 */
	public void scrollTop() {
		mScrollView.smoothScrollTo(0, 0);
	}

	/**
	 * 请求服务器当前时间戳
	 */
	private void requestServerTimeStamp() {
		// A failed request leaves mCurMillis at the local time set in onCreateView.
		PublicAPI.getTimeStamp().enqueue(new RequestCallback() {

			@Override
			public void onRequestFailure(BaseResult result) {
			}

			@Override
			public void onRequestSuccess(BaseResult result) {
				TimeStampResult timeStampResult = (TimeStampResult) result;
				String hexRes = timeStampResult.getHexTimeStamp();
				// Hex seconds become milliseconds plus 1000; for example, "5F" is 95 seconds,
				// giving 96000.
				mCurMillis = Long.parseLong(hexRes, HEX) * 1000 + 1000;
			}
		});
	}
	
	// ================================恋爱天团===============================
	private void showLoveGroup(boolean isStar) {
		if(isStar) {
			mLoveGroupLL.setVisibility(View.VISIBLE);
			mLoveGroupGap.setVisibility(View.VISIBLE); 
			// The state is set before the name, so an empty name can still hide the state label
			// afterwards.
			showLoveGroupState();
			showLoveGroupName();
		} else {
			mLoveGroupLL.setVisibility(View.GONE);
			mLoveGroupGap.setVisibility(View.GONE); 
		}
	}
	
	private void showLoveGroupName() {
		String groupName = LoveGroupApi.getLoveGroupName();
		// With no name, the row shows a gray 15sp "未申请" with no background and hides the state
		// label; otherwise the state label keeps what showLoveGroupState set.
		if(TextUtils.isEmpty(groupName)) {
			mLoveGroupStateTv.setVisibility(View.INVISIBLE);
			mLoveGroupNameTv.setText("未申请");
			mLoveGroupNameTv.setTextSize(15);
			mLoveGroupNameTv.setTextColor(getResources().getColor(R.color.color_txt_light_gray));
			mLoveGroupNameTv.setBackgroundDrawable(null);
		} else {
			mLoveGroupNameTv.setVisibility(View.VISIBLE);
			mLoveGroupNameTv.setText(groupName);
		}
	}
	
	private void showLoveGroupState() {
		// -1 hides the label, 0 shows it with its layout text, 1 and 2 show passed or rejected,
		// and other values leave it unchanged.
		switch (LoveGroupApi.getLoveGroupState()) {
		case -1: {
			mLoveGroupStateTv.setVisibility(View.INVISIBLE);
			break;
		}
		case 0: {
			mLoveGroupStateTv.setVisibility(View.VISIBLE);
			break;
		}
		case 1: {
			mLoveGroupStateTv.setText(R.string.is_passed);
			mLoveGroupStateTv.setVisibility(View.VISIBLE);
			break;
		}
		case 2: {
			mLoveGroupStateTv.setText(R.string.is_rejected);
			mLoveGroupStateTv.setVisibility(View.VISIBLE);
			break;
		}
		default:
			break;
		}
		
	}
	
	
}
