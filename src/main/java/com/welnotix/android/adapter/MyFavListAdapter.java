/*
 * Fills a list of the user's favourite stars, one row per FavStarInfo set through setStarList,
 * showing the avatar, name, live status or last-live time, a recommend mark and a level badge.
 * setRoomList supplies an optional room list that is used only when a row is tapped. If the new
 * room style is on and the star is live, the star's index in that list and a copy of the list are
 * stored on MobileLiveActivity before the room opens. A long press follows or unfollows a star,
 * asks to remove a managed star, or does nothing for recommended rows; users who are not logged in
 * get a login dialog.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.FavStarInfo;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.dialog.RemoveFavoriteRoomDialog;
import com.welnotix.android.widget.live.LevelSpanUtils;

import java.util.ArrayList;
import java.util.List;

public class MyFavListAdapter extends BaseAdapter {

	/**
	 * Drives the row count; null means an empty list.
	 */
	private List<FavStarInfo> starList;

	/**
	 * May stay null, in which case tapping a row opens the room without storing a list index.
	 */
	private List<RoomListResult.Data> roomList;

	/**
	 * Computed once when the class loads and shared by all instances.
	 */
	private static final int avatarWidth = DisplayUtils.dpToPx(40);
	private static final int avatarHeight = DisplayUtils.dpToPx(40);
    private Context context;

    public MyFavListAdapter(Context context){
        this.context = context;
    }

	public final void setRoomList(List<RoomListResult.Data> list) {
		this.roomList = list;
	}

	public final void setStarList(List<FavStarInfo> starList) {
		this.starList = starList;
	}

	@Override
	public int getCount() {
		if (starList == null) {
			return 0;
		}
		return starList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

		// A new row caches its child views in a ViewHolder; a recycled row reuses the holder kept
		// in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_my_star_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.coverView = (ImageView) convertView
					.findViewById(R.id.star_cover);
			viewHolder.starView = convertView.findViewById(R.id.star_view);
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.star_name);
			viewHolder.timeView = (TextView) convertView
					.findViewById(R.id.star_timestamp);
			viewHolder.recommendView = (TextView) convertView
					.findViewById(R.id.recommend);
			viewHolder.liveFlag = convertView.findViewById(R.id.id_live_flag);
			viewHolder.levelView = (TextView) convertView.findViewById(R.id.img_user_level);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A null entry returns the recycled row unchanged, still showing whatever it was last
		// bound to.
		if (starList == null || starList.get(position) == null) {
			return convertView;
		}

		// The last row hides its bottom divider and every other row shows it; both branches set it
		// because rows are recycled.
		if (position == starList.size() - 1) {
			convertView.findViewById(R.id.id_bottom_divider).setVisibility(View.INVISIBLE);
		} else {
			convertView.findViewById(R.id.id_bottom_divider).setVisibility(View.VISIBLE);
		}

		final FavStarInfo star = starList.get(position);
		ImageUtils.loadImage(viewHolder.coverView, star.getUserPicUrl(), avatarWidth, avatarHeight, R.drawable.default_user_bg);

		viewHolder.nameView.setText(star.getNickName());

		// Live rows show the live flag and the formatted visitor count with a fixed suffix; other
		// rows show text that FollowedStarUtils builds from the live state and the timestamp.
		if (star.isLive()) {
			viewHolder.liveFlag.setVisibility(View.VISIBLE);
			viewHolder.timeView.setText(StringUtils.formatCount(star.getVisitorCount()) + "人在看");
		} else {
			viewHolder.timeView.setText(FollowedStarUtils.formatLiveStatus(
					star.isLive(), star.getTimestamp()));
			viewHolder.liveFlag.setVisibility(View.INVISIBLE);
		}
		if (star.isRecommend()) {
			viewHolder.recommendView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.recommendView.setVisibility(View.GONE);
		}
        // The level is derived from the star's finance object through beanLevelOf.
        int level = (int) LevelUtils.beanLevelOf(star.getFinance()).getLevel();
        LevelSpanUtils.setLevelTextDefault(context, viewHolder.levelView, level, DisplayUtils.dpToPx(15), 10);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Here the level is recomputed from the total bean count, using 0 when finance is
				// null, so a star with no finance data gets the level for zero beans.
				StarRoomInfo starRoomInfo = new StarRoomInfo(star.isLive(),
						star.getRoomId(), star.getStarId(),
						star.getUserPicUrl(), star.getRoomPicUrl(),
						star.getNickName(), 0, 0, "", star.getVisitorCount(),
						(int) LevelUtils.beanLevelOf(star.getFinance() != null ? star.getFinance().getBeanCountTotal() : 0L).getLevel(),
						star.getFollowers(), 0,
						star.getLiveType(), star.getFinance());
				// A linear scan for the first room whose id equals the star's room id. On a match,
				// the index and a fresh copy of roomList go into MobileLiveActivity's static
				// fields; with no match, those fields are left as they were.
				if (LiveCommonData.isNewRoomStyle() && star.isLive() && roomList != null && roomList.size() > 0) {
					for (int i = 0; i < roomList.size(); i++) {
						if (roomList.get(i).getId() == star.getRoomId()) {
							MobileLiveActivity.sRoomIndex = i;
							MobileLiveActivity.sRoomList = new ArrayList<RoomListResult.Data>();
							MobileLiveActivity.sRoomList.addAll(roomList);
							break;
						}
					}

				}
				ShowUtils.openRoom(context, starRoomInfo);
			}

		});
		// Both branches set a listener because rows are recycled; a recommended row's listener
		// only consumes the long press, so it cannot reuse a follow handler left by an earlier
		// row.
		if (star.isRecommend()) {
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});
		} else {
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if (UserUtils.isLoggedIn()) {
						if (!star.isRecommend()) {
							// A star of type 2 gets a confirmation dialog whose text shows the
							// nickname in bold. Confirming sends REQUEST_REMOVE_MY_MANAGE_STAR
							// with the star id, and cancelling does nothing.
							if (star.getType() == 2) {
								final String nickName = star.getNickName();
								final long starId = star.getStarId();
								final StandardDialog manageDialog = new StandardDialog(context);
								String mainContent = String.format(context.getString(R.string.remove_manage_star), nickName);
								SpannableString ss = new SpannableString(mainContent);
								// The bold span starts at the first occurrence of the nickname in
								// the formatted string.
								ss.setSpan(new StyleSpan(Typeface.BOLD), mainContent.indexOf(nickName), mainContent.indexOf(nickName) + nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								manageDialog.setMainContentText(ss);
								manageDialog.setConfirmText(context.getString(R.string.remove_manage));
								manageDialog.setCancelText(context.getString(R.string.cancle_text));
								manageDialog.setConfirmClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										CommandCenter.getInstance().sendCommand(new Command(CommandID.REQUEST_REMOVE_MY_MANAGE_STAR, starId));
									}
								});
								manageDialog.setCancelClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								});
								manageDialog.show();
							} else {
								// For other stars, a followed star gets the removal prompt, and an
								// unfollowed one is added through ADD_FAV_STAR with its pictures,
								// counts, live state and finance.
								if (FollowedStarUtils.isFollowedStar(star.getStarId())) {
									RemoveFavoriteRoomDialog.showRemoveFavoritePrompt(context, star.getNickName(), star.getStarId(), RoomType.STAR);
								} else {
									CommandCenter.getInstance().sendCommand(new Command(CommandID.ADD_FAV_STAR,
											context,
											star.getStarId(),
											star.getNickName(),
											star.getRoomPicUrl(),
											star.getUserPicUrl(),
											star.getVisitorCount(),
											star.getFollowers(),
											star.isLive(),
                                            star.getFinance()));
								}
							}
						}
					} else {
						// When the user is not logged in, the login dialog is shown instead of any
						// follow change.
						AppUtils.showLoginDialog(context);
					}
					// Always consumes the long press, so the row's click that opens the room does
					// not fire as well.
					return true;
				}

			});
		}
		return convertView;
	}

	/**
	 * Holds the row's child views so that getView looks each one up only once per inflated row.
	 */
	private class ViewHolder {
		public ImageView coverView;
		public View starView;
		public TextView nameView;
		public TextView timeView;
		public TextView recommendView;
        public View liveFlag;
        public TextView levelView;
	}
}
