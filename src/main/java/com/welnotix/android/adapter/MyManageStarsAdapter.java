/*
 * Lists the star rooms the user manages and pairs each room with its star user from a cached
 * ManageStarResult. update pulls the cached result and runs once from the constructor, so the
 * adapter starts with whatever the cache holds; update does not notify the list itself. getView
 * finds the user whose id equals the room id. If none matches, it shows a placeholder row with no
 * actions. Tapping a matched row opens the room, and a long press follows the star, offers to
 * unfollow it, or asks for a login first.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.result.ManageStarResult;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.helper.Updatable;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.dialog.RemoveFavoriteRoomDialog;
import com.welnotix.android.widget.live.LevelSpanUtils;

public class MyManageStarsAdapter extends BaseAdapter implements Updatable {

	private Context context;
    private ManageStarResult data;

    private class ViewHolder{
    	private ImageView coverView;
    	private TextView nameView;
    	private TextView timestampView;
    	private View liveFlagView;
    	private TextView levelView;
		
		public void initViews(View view) {
			coverView = (ImageView) view.findViewById(R.id.star_cover);
			nameView = (TextView) view.findViewById(R.id.star_name);
			timestampView = (TextView) view.findViewById(R.id.star_timestamp);
			liveFlagView = view.findViewById(R.id.id_live_flag);
			levelView = (TextView) view.findViewById(R.id.img_user_level);
		}
    	
    }
    
    public MyManageStarsAdapter(Context ctx){
        context = ctx;
        update();
    }

	@Override
	public void update() {
		// A cached result replaces data only if it has at least one room. A missing or empty cache
		// instead empties the current data's room and user lists in place, so getCount drops to 0
		// while the same object is kept. If no data has been loaded yet, nothing changes.
		ManageStarResult result = Cache.getMyManageStarList();
		if(result != null && !result.getData().getStarRooms().isEmpty()) {
			data = result;
		} else if(data != null) {
			data.getData().getStarRooms().clear();
			data.getData().getStarUsers().clear();
		}
	}

	@Override
	public int getCount() {
		// Returns zero when no result has been loaded or the room list is null.
		return data != null && data.getData().getStarRooms() != null ? data.getData().getStarRooms().size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		// Ids are based on position, since getItem returns nothing.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
	    ViewHolder holder = null;
	    if(convertView == null){
	    	holder = new ViewHolder();
	    	convertView = View.inflate(context, R.layout.layout_my_star_list_item, null);
	    	holder.initViews(convertView);
	    	convertView.setTag(holder);
	    }else{
	    	holder = (ViewHolder) convertView.getTag();
	    }
	    // Rooms and users are separate lists, joined here by id on each bind. The scan is linear
	    // in the number of users.
	    final RoomStarResult.Room room = data.getData().getStarRooms().get(position);
		// the last star user whose id matches the room id
		RoomStarResult.User user = null;
		for (RoomStarResult.User u : data.getData().getStarUsers()) {
			if (u.getId() == room.getRoomId()) {
				user = u;
			}
		}
	    final RoomStarResult.User starUser = user;
		// Without a matching user, the row keeps the room's live flag and status but clears the
		// avatar, name, level and both listeners. This stops a recycled row from acting on the
		// star it showed before.
		if (starUser == null) {
			holder.coverView.setImageResource(R.drawable.default_user_bg);
			holder.nameView.setText("");
			holder.levelView.setText("");
			holder.liveFlagView.setVisibility(room.isLive() ? View.VISIBLE : View.INVISIBLE);
			holder.timestampView.setText(FollowedStarUtils.formatLiveStatus(room.isLive(), room.getTimeStamp()));
			convertView.setOnClickListener(null);
			convertView.setOnLongClickListener(null);
			return convertView;
		}
		int width = DisplayUtils.dpToPx(40);
		int height = DisplayUtils.dpToPx(40);
		ImageUtils.loadImage(holder.coverView, starUser.getPicUrl(), width, height, R.drawable.default_user_bg);
		holder.liveFlagView.setVisibility(room.isLive() ? View.VISIBLE : View.INVISIBLE);
	 	holder.nameView.setText(starUser.getNickName());
		holder.timestampView.setText(FollowedStarUtils.formatLiveStatus(room.isLive(), room.getTimeStamp()));
		int level = (int) LevelUtils.beanLevelOf(starUser.getFinance()).getLevel();
		// Same level badge as in the guard list, but drawn at 14dp.
		LevelSpanUtils.setLevelTextDefault(context, holder.levelView, level, DisplayUtils.dpToPx(14), 10);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Live state, room id, room picture, live type and finance come from the room.
				// User id, avatar and nickname come from the star user. Visitor and follower
				// counts are passed as zero. The level uses the user's total bean count, or 0 when
				// finance is missing.
				StarRoomInfo roomInfo = new StarRoomInfo(
						room.isLive(),
						room.getRoomId(),
						starUser.getId(),
						starUser.getPicUrl(),
						room.getPicUrl(),
										starUser.getNickName(),
										0, 0, "", 
										0,
										(int)LevelUtils.beanLevelOf((starUser.getFinance() != null? starUser.getFinance().getBeanCountTotal(): 0L)).getLevel(),
										0, 0, room.getLiveType(), room.getFinance());
				ShowUtils.openRoom(context, roomInfo);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// If the user is not logged in, the login dialog is shown. Otherwise a followed
				// star gets the remove prompt, and an unfollowed one gets an ADD_FAV_STAR command
				// carrying the room picture, user picture, real visitor count and follower count.
				if(UserUtils.isLoggedIn()) {
					if (FollowedStarUtils.isFollowedStar(starUser.getId())) {
						RemoveFavoriteRoomDialog.showRemoveFavoritePrompt(context, starUser.getNickName(), starUser.getId(), RoomType.STAR);
					} else {
						CommandCenter.getInstance().execute(new Command(CommandID.ADD_FAV_STAR, context, starUser.getId(), starUser.getNickName(), room.getPicUrl(), starUser.getPicUrl(), room.getRealVisitorCount(), starUser.getFollowersCount(), room.isLive(), starUser.getFinance()));
					}
				}else {
					AppUtils.showLoginDialog(context);
				}
				// Returning true consumes the long press so the tap listener does not also run.
				return true;
			}
		});
		return convertView;
	}
	
}
