/*
 * Drives a two-level expandable list of followed stars. Each group is a FavStarInfo summary with a
 * type name and online/total counts, and its children are the stars at the same index of
 * groupedStars. setFavStars supplies both lists at once and must keep their indices aligned,
 * because the group count comes from favStars while child counts come from groupedStars. Group and
 * child rows reuse converted views through one shared ViewHolder tag. Tapping a child opens the
 * star's room; a long press by a logged-in user removes a managed star, unfollows, or follows,
 * depending on the star's type and follow state.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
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
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.dialog.RemoveFavoriteRoomDialog;
import com.welnotix.android.widget.live.LevelSpanUtils;

import java.util.ArrayList;
import java.util.List;

public class FavStarListAdapter extends BaseExpandableListAdapter {

	/**
	 * Group entries; index i describes the header for groupedStars.get(i).
	 */
	private List<FavStarInfo> favStars;
	private List<List<FavStarInfo>> groupedStars;
	private Context context;
	private int imageWidth;
	private int imageHeight;
	private Drawable collapsedIcon;
	private Drawable expandedIcon;

	/**
	 * When it holds the tapped room, it is copied into MobileLiveActivity so the live screen gets
	 * the surrounding rooms and a start index.
	 */
	private ArrayList<RoomListResult.Data> roomList;

	public FavStarListAdapter(Context context) {
		this.context = context;
	}

	public final void setFavStars(List<FavStarInfo> favStars, List<List<FavStarInfo>> groupedStars) {
		this.favStars = favStars;
		this.groupedStars = groupedStars;
	}

	@Override
	public int getGroupCount() {
		return this.favStars == null ? 0 : this.favStars.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Unlike getChild, this has no bounds check: groupPosition must be below
		// groupedStars.size().
		return this.groupedStars == null ? 0 : this.groupedStars.get(
				groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Missing data or an out-of-range position yields null, which both view builders check
		// before binding.
		return (this.favStars == null || groupPosition >= this.favStars.size()) ? null
				: this.favStars.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null for any missing list or out-of-range index instead of throwing.
		if (this.groupedStars == null
				|| groupPosition >= this.groupedStars.size()) {
			return null;
		}
		List<FavStarInfo> subItems = this.groupedStars.get(groupPosition);
		if (subItems == null || childPosition >= subItems.size()) {
			return null;
		}
		return subItems.get(childPosition);
	}

	/**
	 * IDs are the positions themselves, so a group or child keeps its ID only while the lists keep
	 * their order.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder titleViewHolder;
		// Inflates and caches views only for a fresh row; a recycled row already carries its
		// holder in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.layout_fav_list_title_item, null);
			titleViewHolder = new ViewHolder();
			titleViewHolder.groupNameView = (TextView) convertView
					.findViewById(R.id.title_name_tv);
			titleViewHolder.onlineView = (TextView) convertView
					.findViewById(R.id.title_online_tv);
			titleViewHolder.moreView = (TextView) convertView
					.findViewById(R.id.title_more_tv);
			convertView.setTag(titleViewHolder);
		} else {
			titleViewHolder = (ViewHolder) convertView.getTag();

		}
		FavStarInfo fStarInfo = (FavStarInfo) getGroup(groupPosition);
		if (fStarInfo != null) {
			titleViewHolder.groupNameView.setText(fStarInfo.getTypeName());
			titleViewHolder.onlineView.setText(fStarInfo.getOnlineSize() + "/"
					+ fStarInfo.getTotalSize());
			// The header whose type name equals the guard tab string gets no expand toggle; every
			// other header shows text and an icon for its current state.
			if (!fStarInfo.getTypeName().equals(
					this.context.getString(R.string.tab_guard))) {
				titleViewHolder.moreView.setVisibility(View.VISIBLE);
				// An expanded group shows the not_expanded text with collapsedIcon, and a
				// collapsed one shows expanded with expandedIcon.
				if (isExpanded) {
					titleViewHolder.moreView
							.setText(R.string.not_expanded);
					titleViewHolder.moreView.setCompoundDrawablesWithIntrinsicBounds(
							null, null, this.collapsedIcon, null);
				} else {
					titleViewHolder.moreView
							.setText(R.string.expanded);
					titleViewHolder.moreView.setCompoundDrawablesWithIntrinsicBounds(
							null, null, this.expandedIcon, null);
				}
			}
			else {
				titleViewHolder.moreView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Shared by group and child rows: a group row fills only the first three fields and a child
	 * row only the rest, so each row type reads just the fields it set.
	 */
	private class ViewHolder {
		public TextView groupNameView;
		public TextView onlineView;
		public TextView moreView;
		public ImageView coverView;
		public View starView;
		public TextView nameView;
		public TextView timestampView;
		public TextView liveFlagView;
		public TextView levelView;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder favStarViewHolder;
		if (null == convertView) {
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.layout_my_star_list_item, null);
			favStarViewHolder = new ViewHolder();
			favStarViewHolder.coverView = (ImageView) convertView
					.findViewById(R.id.star_cover);
			favStarViewHolder.starView = convertView
					.findViewById(R.id.star_view);
			favStarViewHolder.nameView = (TextView) convertView
					.findViewById(R.id.star_name);
			favStarViewHolder.timestampView = (TextView) convertView
					.findViewById(R.id.star_timestamp);
			favStarViewHolder.liveFlagView = (TextView) convertView
					.findViewById(R.id.id_live_flag);
			favStarViewHolder.levelView = (TextView) convertView
					.findViewById(R.id.img_user_level);
			convertView.setTag(favStarViewHolder);
		} else {
			favStarViewHolder = (ViewHolder) convertView.getTag();
		}

		final FavStarInfo favStar = (FavStarInfo) getChild(groupPosition,
				childPosition);
		if (favStar != null) {

			ImageUtils.loadImage(favStarViewHolder.coverView,
					favStar.getUserPicUrl(), imageWidth, imageHeight,
					R.drawable.default_user_bg);
			// INVISIBLE rather than GONE keeps the flag's space, so the row layout does not shift
			// between live and offline stars.
			if (favStar.isLive()) {
				favStarViewHolder.liveFlagView.setVisibility(View.VISIBLE);
			} else {
				favStarViewHolder.liveFlagView.setVisibility(View.INVISIBLE);
			}

			favStarViewHolder.nameView.setText(favStar.getNickName());
			favStarViewHolder.timestampView.setText(FollowedStarUtils
					.formatLiveStatus(favStar.isLive(), favStar.getTimestamp()));
			// The displayed level passes the finance object to beanLevelOf, while the click path
			// below passes the bean total, using 0 when finance is missing.
			int favStarLevel = (int) LevelUtils.beanLevelOf(
					favStar.getFinance()).getLevel();
			LevelSpanUtils.setLevelTextDefault(this.context, favStarViewHolder.levelView, favStarLevel,DisplayUtils.dpToPx(14), 10);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Builds the room info from the star; fields that FavStarInfo does not hold
					// are passed as 0 or an empty string.
					StarRoomInfo roomInfo = new StarRoomInfo(
							favStar.isLive(), favStar.getRoomId(),
							favStar.getStarId(), favStar.getUserPicUrl(),
							favStar.getRoomPicUrl(), favStar.getNickName(), 0,
							0, "", favStar.getVisitorCount(), (int) LevelUtils
									.beanLevelOf(favStar.getFinance() != null?favStar.getFinance().getBeanCountTotal():0L).getLevel(),
							favStar.getFollowers(), 0, favStar.getLiveType(),favStar.getFinance());
					// Only for live stars in the new room style: the index of the first room with
					// a matching ID, plus a fresh copy of roomList, go into MobileLiveActivity's
					// static fields before the room opens. If no room matches, those fields keep
					// their previous values.
					if (LiveCommonData.isNewRoomStyle() && favStar.isLive()) {
						if (null != roomList && roomList.size() > 0) {
							for (int i = 0; i < roomList.size(); i++) {
								if (roomList.get(i).getId() == favStar
										.getRoomId()) {
									MobileLiveActivity.sRoomIndex = i;
									MobileLiveActivity.sRoomList = new ArrayList<RoomListResult.Data>();
									MobileLiveActivity.sRoomList.addAll(roomList);
									break;

								}
							}
						}
					}
					ShowUtils.openRoom(FavStarListAdapter.this.context,
							roomInfo);
				}
			});

			// Returning true consumes the long press, so the click listener does not also open the
			// room.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// A logged-out user only gets the login dialog.
					if (UserUtils.isLoggedIn()) {
						// type 4: a star the user manages
						if (favStar.getType() == 4) {
							final String starName = favStar.getNickName();
							final long starId = favStar.getStarId();
							StandardDialog dialog = new StandardDialog(
									context);
							String mainText = String.format(
									context.getString(R.string.remove_manage_star), starName);
							// Bolds the first occurrence of the star name in the formatted
							// message; the span range comes from indexOf, so the name must appear
							// in the formatted string.
							SpannableString styledMainText = new SpannableString(
									mainText);
							styledMainText.setSpan(new StyleSpan(
									Typeface.BOLD), mainText.indexOf(starName),
									mainText.indexOf(starName)
											+ starName.length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							dialog.setMainContentText(styledMainText);
							dialog.setConfirmText(context.getString(R.string.remove_manage));
							dialog.setCancelText(context
									.getString(R.string.cancle_text));
							dialog.setConfirmClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Confirm sends the removal request for the star ID captured
									// when the dialog was built.
									CommandCenter
											.getInstance()
											.execute(new Command(
													CommandID.REQUEST_REMOVE_MY_MANAGE_STAR,
													starId));
								}
							});
							dialog.setCancelClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
								}
							});
							dialog.show();
						} else {
							// Other stars toggle: a followed star gets the unfollow prompt, and an
							// unfollowed one is followed through ADD_FAV_STAR with its display
							// data and finance.
							if (FollowedStarUtils.isFollowedStar(favStar
									.getStarId())) {
								RemoveFavoriteRoomDialog
										.showRemoveFavoritePrompt(
												FavStarListAdapter.this.context,
												favStar.getNickName(),
												favStar.getStarId(),
												RoomType.STAR);
							} else {
								CommandCenter.getInstance().execute(
										new Command(CommandID.ADD_FAV_STAR,
												FavStarListAdapter.this.context,
												favStar.getStarId(), favStar
														.getNickName(), favStar
														.getRoomPicUrl(),
												favStar.getUserPicUrl(),
												favStar.getVisitorCount(),
												favStar.getFollowers(), favStar
														.isLive(),
												favStar.getFinance()));
							}
						}
					} else {
						AppUtils.showLoginDialog(FavStarListAdapter.this.context);
					}
					return true;
				}
			});
		}
		return convertView;
	}

	/**
	 * Every child row is reported as selectable.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
