/*
 * Shows the user's owned mounts in a pull-to-refresh list and lets them renew, delete, set or
 * unset the current mount through confirmation dialogs. The list is built by joining the
 * owned-mount map from the server with the cached mall catalog in processMyMountResult. Expiry and
 * remaining days are measured against mCurMillis, which comes from the server's timestamp, not the
 * device clock. Each dialog's confirm action sends a request whose success path fetches the list
 * again through requestMyMount.
 */
package com.welnotix.android.activity.user.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.adapter.BaseListAdapter;
import com.welnotix.android.activity.base.BaseSlideClosableActivity;
import com.welnotix.android.activity.shop.MountMallActivity;
import com.welnotix.android.utils.RequestUtils;
import com.welnotix.android.cloudapi.PublicAPI;
import com.welnotix.android.cloudapi.ResultCode;
import com.welnotix.android.cloudapi.ShopAPI;
import com.welnotix.android.cloudapi.config.APIConfig;
import com.welnotix.android.cloudapi.result.MountListResult;
import com.welnotix.android.cloudapi.result.MountListResult.MountItem;
import com.welnotix.android.cloudapi.result.MyMountResult;
import com.welnotix.android.cloudapi.result.TimeStampResult;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.base.ActivityState;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.util.EnvironmentUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.sdk.lib.request.BaseResult;
import com.welnotix.android.sdk.lib.request.RequestBuilder;
import com.welnotix.android.sdk.lib.request.RequestCallback;
import com.welnotix.android.widget.dialog.MountDialog;
import com.welnotix.android.widget.common.refresh.ZrcListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyMountActivity extends BaseSlideClosableActivity implements ZrcListView.RefreshListener {

	private ZrcListView mRefreshView;

	/**
	 * Rows the adapter shows. Only processMyMountResult rebuilds it and removeMountFromMyMountList
	 * shrinks it; its items are the cached catalog objects, with their effective time overwritten.
	 */
	List<MountItem> mMyMountList = new ArrayList<MountItem>();
	/**
	 * Id of the current mount, or -1 when none is known. It comes from the "curr" entry of the
	 * server map, or is set right after a set or unset request succeeds.
	 */
	long mCurMountId = -1;

	/**
	 * Key in the owned-mount map whose value is the current mount's id rather than an expiry time.
	 */
	private static final String CUR_MOUNT = "curr";
	private static final int INVALID_MOUNT_ID = -1;
	/**
	 * Radix used to parse the server's timestamp string.
	 */
	private static final int HEX = 16;

	/**
	 * Server time in milliseconds. While it is still 0, getView writes no date text and shows no
	 * set or unset button.
	 */
	long mCurMillis = 0;

	/**
	 * Set when the server time request failed, so the next refresh asks for it again.
	 */
	private boolean mTimeStampFailed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.refresh_load_list_view);

		initViews();
		// Runs alongside the first list refresh; both success paths call notifyDataSetChanged, so
		// rows get their dates whichever reply arrives last.
		requestServerTimeStamp();
	}

	private void initViews() {
		mRefreshView = (ZrcListView) findViewById(R.id.refresh_load_list_view);

		mRefreshView.setOnRefreshStartListener(this);
		View headerView = View.inflate(this, R.layout.layout_my_mount_header_view, null);
		mRefreshView.addHeaderView(headerView);
		// The footer holds the button that opens the mount mall.
		View footerView = View.inflate(this, R.layout.layout_my_mount_foot_view, null);
		mRefreshView.addFooterView(footerView);

		// The whole list arrives in one request, so there is no paging.
		mRefreshView.setLoadMoreEnabled(false);
		mRefreshView.setDivider(getResources().getDrawable(R.drawable.my_mount_list_divider));  //设置分割线
		mRefreshView.setAdapter(mMountListAdapter);

		View headBtn = footerView.findViewById(R.id.id_buy_new_mount_btn);
		headBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyMountActivity.this, MountMallActivity.class);
				startActivity(intent);
				// Closing this screen means going back from the mall does not return to a list
				// that lacks the new purchase.
				finish();
			}
		});
	}


	/**
	 * Reads mMyMountList directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	private BaseListAdapter mMountListAdapter = new BaseListAdapter() {

		@Override
		public int getCount() {
			return mMyMountList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(MyMountActivity.this, R.layout.layout_my_mount_item, null);
				ItemViewHolder holder = new ItemViewHolder();
				holder.bindViews(convertView);
				convertView.setTag(holder);
			}

			final MountItem item = mMyMountList.get(position);
			ItemViewHolder tag = (ItemViewHolder) convertView.getTag();

			ImageUtils.loadImage(tag.mountPic, item.getPicUrl(), Integer.MAX_VALUE, Integer.MAX_VALUE, R.drawable.img_room_def);
			tag.nameView.setText(item.getName());

			// Listeners are set again on every bind so a recycled row acts on the item it now
			// shows, not the one it was created for.
			tag.mountPic.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showMountDeleteDialog(item);
					return true;
				}
			});

			tag.renewView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					boolean isMoneyEnough = UserUtils.hasEnoughCoins(Long.valueOf(item.getPrice()));
					if (!isMoneyEnough) {
						PromptUtils.showToast(getString(R.string.money_not_enough));
						AppUtils.startRechargeActivity(MyMountActivity.this);
					} else {
						// Only expired mounts can be renewed. While mCurMillis is still 0, any
						// positive effective time counts as unexpired, so the limit dialog appears
						// instead of the renew dialog.
						if (item.getEffectiveTime() > mCurMillis) {
							// A dialog is only shown while the activity is still alive.
							if (ActivityState.getInstance().isAlive(MyMountActivity.this)) {
								StandardDialog dialog = new StandardDialog(MyMountActivity.this);
								dialog.setCancelButtonVisible(false);
								dialog.setCanceledOnTouchOutside(true);
								dialog.setMainContentText((CharSequence) MyMountActivity.this.getResources().getString(R.string.repeat_mount_limit));
								dialog.setConfirmText(getResources().getString(R.string.confirm));
								dialog.show();
							}

						} else {
							//弹出续费确认框
							showMountRenewDialog(item);
						}
					}
				}
			});

			//先隐藏操作按钮，再按是否过期显示
			tag.unsetMountView.setVisibility(View.GONE);
			// Recycled rows keep the visibility they had for their last item, so every action view
			// starts hidden here.
			tag.divideLine.setVisibility(View.GONE);
			tag.setDefaultView.setVisibility(View.GONE);
			tag.deleteView.setVisibility(View.GONE);

			if (mCurMillis != 0) {
				if (item.getEffectiveTime() > mCurMillis) {
					// Integer division drops the partial day and +1 counts it as a whole day. For
					// example, 10 hours left gives 36,000,000 / 86,400,000 = 0, plus 1, which is 1
					// day; exactly 24 hours left gives 1 + 1 = 2. The divisor, 86,400,000, fits in
					// an int.
					int day = (int) ((item.getEffectiveTime() - mCurMillis) / (1000 * 60 * 60 * 24)) + 1;

					tag.effectiveDateView.setText(String.format(getString(R.string.effective_time), day));

					// An unexpired current mount offers unset plus its divider line; any other
					// unexpired mount offers set-as-default instead.
					if (item.getId() == mCurMountId) {
						tag.unsetMountView.setVisibility(View.VISIBLE);
						tag.divideLine.setVisibility(View.VISIBLE);
						tag.unsetMountView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showUnSetDialog(item);
							}
						});
					} else {
						tag.setDefaultView.setVisibility(View.VISIBLE);
						tag.setDefaultView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showSetDefaultDialog(item);
							}
						});
					}

				} else {
					// Expired rows only get the out-of-date text and no set or unset action.
					setOutOfDateSpan(tag.effectiveDateView);
				}
			}

			return convertView;

		}

		final class ItemViewHolder {
			private ImageView mountPic;
			private TextView nameView;
			private TextView effectiveDateView;
			private TextView deleteView;
			private TextView renewView;

			private TextView setDefaultView;
			private TextView unsetMountView;

			private View divideLine;

			public final void bindViews(View convertView) {
				mountPic = (ImageView) convertView.findViewById(R.id.id_mount_pic);
				nameView = (TextView) convertView.findViewById(R.id.id_mount_name);
				deleteView = (TextView) convertView.findViewById(R.id.id_delete);
				setDefaultView = (TextView) convertView.findViewById(R.id.id_set_default);
				renewView = (TextView) convertView.findViewById(R.id.id_renew);
				effectiveDateView = (TextView) convertView.findViewById(R.id.id_effective_date);

				unsetMountView = (TextView) convertView.findViewById(R.id.id_unset_mount);
				divideLine = convertView.findViewById(R.id.id_devide_line2);
			}
		}

	};

	/**
	 * Builds the renew message, colouring the mount name pink and the price with its currency unit
	 * orange. Each part is found by its first occurrence in the formatted text, so the format
	 * string must contain both exactly as they are inserted.
	 */
	private SpannableString getRenewSpan(MountItem item) {
		String priceStr = item.getFormatPrice() + getString(R.string.star_money);
		String totalStr = String.format(getString(R.string.renew_message), item.getName(), priceStr);

		SpannableString spanStr = new SpannableString(totalStr);

		int startIndex = totalStr.indexOf(item.getName());
		int endIndex = startIndex + item.getName().length();
		spanStr.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.pink)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		startIndex = totalStr.indexOf(priceStr);
		endIndex = startIndex + priceStr.length();
		spanStr.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.orange)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spanStr;

	}

	/**
	 * Expired rows show plain text with no span.
	 */
	void setOutOfDateSpan(TextView spanView) {
		spanView.setText(getString(R.string.already_out_of_date));
	}

	/**
	 * Same pattern as getRenewSpan, but only the mount name is coloured pink.
	 */
	private SpannableString getSelectDefaultDialogSpan(MountItem item) {

		String totalStr = String.format(getString(R.string.set_default_mount), item.getName());
		SpannableString spanStr = new SpannableString(totalStr);

		int startIndex = totalStr.indexOf(item.getName());
		int endIndex = startIndex + item.getName().length();
		spanStr.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.pink)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spanStr;
	}

	/**
	 * Text for unsetting the current mount, with the mount name coloured pink.
	 */
	private SpannableString getUnsetDialogSpan(MountItem item) {

		String totalStr = String.format(getString(R.string.unset_mount), item.getName());
		SpannableString spanStr = new SpannableString(totalStr);

		int startIndex = totalStr.indexOf(item.getName());
		int endIndex = startIndex + item.getName().length();
		spanStr.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.pink)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spanStr;
	}

	/**
	 * Text for deleting a mount, with the mount name coloured pink.
	 */
	private SpannableString getDeleteMountSpan(MountItem item) {

		String totalStr = String.format(getString(R.string.delete_mount), item.getName());
		SpannableString spanStr = new SpannableString(totalStr);

		int startIndex = totalStr.indexOf(item.getName());
		int endIndex = startIndex + item.getName().length();
		spanStr.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.pink)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spanStr;
	}

	/**
	 * Opened by a long press on the mount picture. The dialog hands the item back as obj, and
	 * confirming starts the delete request.
	 */
	void showMountDeleteDialog(final MountItem item) {

		MountDialog mountDialog = new MountDialog(this, item, new MountDialog.DialogListener() {
			@Override
			public void onConfirm(Object obj) {
				requestDelMount((MountItem) obj);
			}
		});

		SpannableString spanString = getDeleteMountSpan(item);
		mountDialog.setContent(spanString);
		mountDialog.show();
	}

	/**
	 * Only reached for expired mounts whose price the user can cover; confirming buys the mount
	 * again.
	 */
	void showMountRenewDialog(final MountItem item) {
		MountDialog mountDialog = new MountDialog(this, item, new MountDialog.DialogListener() {

			@Override
			public void onConfirm(Object obj) {
				requestBuyMount((MountItem) obj);
			}
		});

		SpannableString str = getRenewSpan(item);
		mountDialog.setContent(str);
		mountDialog.show();

	}

	void showSetDefaultDialog(final MountItem item) {
		MountDialog mountDialog = new MountDialog(this, item, new MountDialog.DialogListener() {

			@Override
			public void onConfirm(Object obj) {
				requestSetDefaultMount((MountItem) obj);
			}
		});

		SpannableString str = getSelectDefaultDialogSpan(item);
		mountDialog.setContent(str);
		mountDialog.show();

	}

	/**
	 * The item only feeds the message; the unset request carries no id, because it clears
	 * whichever mount is current.
	 */
	void showUnSetDialog(final MountItem item) {
		MountDialog mountDialog = new MountDialog(this, item, new MountDialog.DialogListener() {

			@Override
			public void onConfirm(Object obj) {
				requestUnSetMount();
			}
		});

		SpannableString str = getUnsetDialogSpan(item);
		mountDialog.setContent(str);
		mountDialog.show();
	}

	@Override
	protected void onPrepared() {
		// Starts the list's refresh, which calls back into onRefreshStart.
		mRefreshView.refresh();
	}

	@Override
	public void onRefreshStart() {
		// The flag is cleared before the retry so a second failure sets it again and the next pull
		// retries once more.
		if (mTimeStampFailed) {
			mTimeStampFailed = false;
			requestServerTimeStamp();
		}
		requestMyMount();
	}

	private void requestMyMount() {

		final String token = Cache.getAccessToken();
		// Nothing is requested when no access token is cached.
		if (!StringUtils.isEmpty(token)) {
			ShopAPI.getUserCarInfo(token).enqueue(new RequestCallback() {
				@Override
				public void onRequestFailure(BaseResult baseResult) {
					mRefreshView.setRefreshFail();
				}

				@Override
				public void onRequestSuccess(BaseResult baseResult) {
					MyMountResult myMountResult = (MyMountResult) baseResult;
					mRefreshView.setRefreshSuccess();
					// The result is cached before the alive check, so it is stored even if this
					// screen has already closed.
					Cache.setMyMount(myMountResult);
					if (ActivityState.getInstance().isAlive(MyMountActivity.this)) {
						processMyMountResult(myMountResult);
					}
				}
			});
		}
	}

	/**
	 * Joins the owned-mount map with the catalog. Map keys are mount ids written as decimal
	 * strings and values are expiry times in milliseconds, plus the "curr" entry. For example,
	 * {"12": t, "curr": 12} yields one row for mount 12 with expiry t, and current id 12. Owned
	 * mounts missing from the cached catalog are not shown, and rows follow catalog order. If no
	 * catalog is cached, the old list stays as it is.
	 */
	private void processMyMountResult(final MyMountResult result) {

		MountListResult totalMountList = Cache.getMountMall();
		if (totalMountList != null) {
			mMyMountList.clear();
			List<MountItem> allMountList = new ArrayList<MountItem>();
			// On-sale and no-longer-sold mounts are both searched, so owned mounts that have left
			// the shop still appear.
			allMountList.addAll(totalMountList.getDataList());
			allMountList.addAll(totalMountList.getNoSaleDataList());

			HashMap<String, Long> map = result.getData().getCars();
			if (map != null) {
				for (MountItem item : allMountList) {
					if (map.containsKey(String.valueOf(item.getId()))) {
						// This writes the expiry into the shared cached catalog item, not into a
						// copy.
						item.setEffectiveTime(map.get(String.valueOf(item.getId())));
						mMyMountList.add(item);
					}
				}
				//设置当前坐骑
				if (map.containsKey(CUR_MOUNT)) {
					// If the map has no "curr" entry, the previous current id is kept.
					mCurMountId = map.get(CUR_MOUNT);
				}

				mMountListAdapter.notifyDataSetChanged();
			}

		}

	}

	private void requestServerTimeStamp() {
		PublicAPI.getTimeStamp().enqueue(new RequestCallback() {

			@Override
			public void onRequestFailure(BaseResult baseResult) {
				mTimeStampFailed = true;
			}

			@Override
			public void onRequestSuccess(BaseResult baseResult) {
				TimeStampResult timeStampResult = (TimeStampResult) baseResult;
				if (ActivityState.getInstance().isAlive(MyMountActivity.this)) {
					// The server sends seconds in hex. For example, "3E8" is 1000 seconds, so 1000
					// × 1000 + 1000 gives 1,001,000 ms.
					mCurMillis = Long.parseLong(timeStampResult.getHexTimeStamp(), HEX) * 1000 + 1000;  //加1s
					mMountListAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * On success the row is removed locally for instant feedback, then the list is fetched again
	 * to match the server. Failures are ignored.
	 */
	private void requestDelMount(final MountItem item) {
		String token = Cache.getAccessToken();
		long mountId = item.getId();
		// The token goes in the path, then the mount id, then the "qd" parameter taken from the
		// general request parameter "f".
		RequestBuilder<BaseResult> builder = new RequestBuilder<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "shop/del_car");
		builder.addPath(token).addId(Long.valueOf(mountId)).addParam("qd", EnvironmentUtils.GeneralParameters.getParams().get("f")).enqueue(new RequestCallback<BaseResult>() {

			@Override
			public void onRequestFailure(BaseResult result) {

			}

			@Override
			public void onRequestSuccess(BaseResult result) {

				if (ActivityState.getInstance().isAlive(MyMountActivity.this)) {
					removeMountFromMyMountList(item.getId());
					requestMyMount();
				}
			}
		});
	}

	private void requestBuyMount(final MountItem item) {
		final String token = Cache.getAccessToken();
		if (!StringUtils.isEmpty(token)) {
			ShopAPI.buyCar(token, item.getId()).enqueue(new RequestCallback<BaseResult>() {
				@Override
				public void onRequestFailure(BaseResult result) {
					// When the purchase fails for lack of coins, the user info is reloaded so the
					// locally held coin balance catches up with the server.
					if (result.getCode() == ResultCode.NOT_ENOUGH_MONEY.getCode()) {
						if (isConnected()) {
							RequestUtils.refreshUserInfo(MyMountActivity.this, false, false, false, false);
						}
					}
				}

				@Override
				public void onRequestSuccess(BaseResult baseResult) {
					// The balance changed, so user info is reloaded even if this screen has
					// closed.
					RequestUtils.refreshUserInfo(MyMountActivity.this, false, false, false, false);
					if (ActivityState.getInstance().isAlive(MyMountActivity.this)) {
						if (isConnected()) {
							requestMyMount();
						}
					}
				}
			});
		}
	}

	/**
	 * Uses the same URL layout as requestDelMount: token, then mount id, then the "qd" parameter.
	 */
	private void requestSetDefaultMount(final MountItem item) {
		String token = Cache.getAccessToken();
		long mountId = item.getId();
		RequestBuilder<BaseResult> builder = new RequestBuilder<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "shop/set_curr_car");
		builder.addPath(token).addId(Long.valueOf(mountId)).addParam("qd", EnvironmentUtils.GeneralParameters.getParams().get("f")).enqueue(new RequestCallback<BaseResult>() {

			@Override
			public void onRequestFailure(BaseResult result) {

			}

			@Override
			public void onRequestSuccess(BaseResult result) {

				if (ActivityState.getInstance().isAlive(MyMountActivity.this)) {
					// The current id is set before the fetch, so the buttons switch rows at once
					// instead of waiting for the new list.
					mCurMountId = item.getId();
					mMountListAdapter.notifyDataSetChanged();
					requestMyMount();
				}
			}
		});
	}

	/**
	 * Sends no mount id; the server clears whichever mount is current.
	 */
	private void requestUnSetMount() {
		final String token = Cache.getAccessToken();
		RequestBuilder<BaseResult> builder = new RequestBuilder<BaseResult>(BaseResult.class, APIConfig.getApiHost(), "shop/unset_curr_car");
		builder.addPath(token).addParam("qd", EnvironmentUtils.GeneralParameters.getParams().get("f")).enqueue(new RequestCallback<BaseResult>() {

			@Override
			public void onRequestFailure(BaseResult result) {

			}

			@Override
			public void onRequestSuccess(BaseResult result) {

				if (ActivityState.getInstance().isAlive(MyMountActivity.this)) {
					// -1 matches no row's id, so no row shows the unset button until the new list
					// arrives.
					mCurMountId = INVALID_MOUNT_ID;
					mMountListAdapter.notifyDataSetChanged();
					requestMyMount();
				}
			}

		});
	}

	/**
	 * Removes only the first row with a matching id, then stops searching.
	 */
	private void removeMountFromMyMountList(long mountId) {
		for (int i = 0; i < mMyMountList.size(); i++) {
			MountItem item = mMyMountList.get(i);
			if (item.getId() == mountId) {
				mMyMountList.remove(i);
				mMountListAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

}
