/*
 * Binds a list of FavStarInfo records into list rows that show each guarded star's avatar, name,
 * level, live state and remaining guard days, and opens the star's room on tap. setFavStars only
 * swaps the list reference and does not notify the list itself; getCount and getView read that
 * list on every call. Rows are recycled through a ViewHolder stored as the view tag, so getView
 * sets both states of the divider, live flag and guard text on each bind. When the new room style
 * is active, tapping a live star can also hand a room list and the star's index to
 * MobileLiveActivity before the room is opened.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.cloudapi.data.FavStarInfo;
import com.welnotix.android.cloudapi.result.RoomListResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.live.LevelSpanUtils;

import java.util.ArrayList;
import java.util.List;

public class MyGuardListAdapter extends BaseAdapter {
    private Context context;
	private List<FavStarInfo> favStars;
    private List<RoomListResult.Data> roomList;
	/**
	 * Avatar decode size: 40dp converted to pixels once when the class loads, and shared by all
	 * rows.
	 */
	private static final int avatarWidth = DisplayUtils.dpToPx(40);
	private static final int avatarHeight = DisplayUtils.dpToPx(40);

	public MyGuardListAdapter(Context context) {
		this.context = context;
	}
	
	public final void setFavStars(List<FavStarInfo> stars) {
		this.favStars = stars;
	}

	@Override
	public int getCount() {
		return favStars == null ? 0 : favStars.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
        if(view==null){
            view = LayoutInflater.from(context).inflate(R.layout.layout_my_guard_list_item, null);
            holder = new ViewHolder();
            holder.coverView = (ImageView) view.findViewById(R.id.star_cover);
            holder.starView = view.findViewById(R.id.star_view);
            holder.nameView = (TextView) view.findViewById(R.id.star_name);
            holder.timestampView = (TextView) view.findViewById(R.id.star_timestamp);
            holder.liveFlagView = view.findViewById(R.id.id_live_flag);
            holder.levelView = (TextView) view.findViewById(R.id.img_user_level);
            holder.guardTimeView = (TextView) view.findViewById(R.id.guard_time);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }
		// A null list or null entry returns the row as inflated or recycled, without rebinding its
		// contents or its click listener.
		if(favStars == null || favStars.get(i) == null)
			return view;

		// Only the final row hides its bottom divider. The else branch restores it because a
		// recycled view may have been the last row before. INVISIBLE keeps the row height
		// unchanged.
		if(i == favStars.size()-1){
			view.findViewById(R.id.id_bottom_divider).setVisibility(View.INVISIBLE);
		}else{
			view.findViewById(R.id.id_bottom_divider).setVisibility(View.VISIBLE);
		}
		
		final FavStarInfo star = favStars.get(i);
		ImageUtils.loadImage(holder.coverView, star.getUserPicUrl(), avatarWidth, avatarHeight, R.drawable.default_user_bg);
    	holder.nameView.setText(star.getNickName());
        long currentTime = System.currentTimeMillis();
        if(star.getExpireTime() > currentTime) {
            // remaining days, at least one
            int day = (int) ((star.getExpireTime() - currentTime) / (1000 * 60 * 60 * 24));
            if(day <= 0) {
                day = 1;
            }

            String prefix = "守护还有  " + day ;
            SpannableString dayString = new SpannableString(prefix + "  天过期");
            // The span starts at index 6, just past the four-character label and its two spaces,
            // and ends at the prefix length, so only the day number is colored. With day 12 the
            // prefix has length 8, so characters 6 to 8, "12", get the color.
            dayString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_fav_second_tab_text)), 6, prefix.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.guardTimeView.setText(dayString);
        } else {
            // Expired guards show empty text so a recycled row does not keep another star's day
            // count.
            holder.guardTimeView.setText("");
        }

		// Live rows show the formatted visitor count. Offline rows hide the flag and show the
		// status text built from the star's timestamp.
		if(star.isLive()) {
			holder.liveFlagView.setVisibility(View.VISIBLE);
			holder.timestampView.setText(StringUtils.formatCount(star.getVisitorCount()) + "人在看");
		} else {
			holder.liveFlagView.setVisibility(View.INVISIBLE);
			holder.timestampView.setText(FollowedStarUtils.formatLiveStatus(star.isLive(), star.getTimestamp()));
		}
		// The level is derived from the star's finance data and drawn as a 15dp level badge.
		int level = (int) LevelUtils.beanLevelOf(star.getFinance()).getLevel();
		LevelSpanUtils.setLevelTextDefault(context, holder.levelView, level, DisplayUtils.dpToPx(15), 10);
		
		// A new listener is attached on each bind and captures this row's star, so a recycled view
		// opens the star it currently shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Here the level is computed from the total bean count, or from 0 when finance is
				// missing. The zero and empty arguments fill fields this list has no data for.
				StarRoomInfo roomInfo = new StarRoomInfo(
										star.isLive(),
										star.getRoomId(), 
										star.getStarId(), 
										star.getUserPicUrl(), 
										star.getRoomPicUrl(), 
										star.getNickName(), 
										0, 0, "", 
										star.getVisitorCount(), 
										(int)LevelUtils.beanLevelOf((star.getFinance() != null? star.getFinance().getBeanCountTotal(): 0L)).getLevel(),
										star.getFollowers(), 0, star.getLiveType(), star.getFinance());

				// This runs only when the new room style is on, the star is live and roomList has
				// entries. The first room whose id equals the star's room id sets
				// MobileLiveActivity's static index and a copy of the list, and then the loop
				// stops. With no match, the static fields keep their earlier values.
				if(LiveCommonData.isNewRoomStyle() && star.isLive() && roomList != null && roomList.size() > 0) {
					for (int i=0; i<roomList.size(); i++) {
						if (roomList.get(i).getId() == star.getRoomId()) {
							MobileLiveActivity.sRoomIndex = i;
							MobileLiveActivity.sRoomList = new ArrayList<>();
							MobileLiveActivity.sRoomList.addAll(roomList);
							break;
						}
					}
				}


				ShowUtils.openRoom(context, roomInfo);
			}
		});
		return view;
	}

	/**
	 * Caches the row's child views so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder{
		public ImageView coverView;
		public View starView;
        public TextView nameView;
        public TextView timestampView;
        public View liveFlagView;
        public TextView levelView;
		public TextView guardTimeView;
	}

}
