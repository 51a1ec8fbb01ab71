/*
 * Shows a MyGuardStarListResult as list rows for stars the user guards, each with an avatar, name,
 * live flag, guard expiry date and renew button. setData only stores the result. getCount reads
 * the size of its data list and getView indexes into that same list, so getView relies on a
 * non-null result whenever the count is above zero. Each row has three actions: the renew button
 * opens GuardBuyActivity for that star, a tap opens the star's room, and a long press follows the
 * star or offers to unfollow it once the user is logged in.
 */
package com.welnotix.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.shop.GuardBuyActivity;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.GuardStar;
import com.welnotix.android.cloudapi.result.MyGuardStarListResult;
import com.welnotix.android.cloudapi.result.StarRoomInfo;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.utils.LevelUtils;
import com.welnotix.android.framework.utils.UserUtils;
import com.welnotix.android.sdk.lib.util.TimeUtils;
import com.welnotix.android.utils.FollowedStarUtils;
import com.welnotix.android.utils.ShowUtils;
import com.welnotix.android.widget.dialog.RemoveFavoriteRoomDialog;

import pl.droidsonroids.gif.GifImageView;

public class MyGuardStarsAdapter extends BaseAdapter{

	private Context context;
    /**
     * Replaced as a whole by setData; null means an empty list.
     */
    private MyGuardStarListResult data;

    private class ViewHolder{ 	
    	private ImageView coverView;
    	private TextView nameView;
    	private GifImageView liveFlagView;
		private TextView daysLeftView;
		private Button renewButton;
		private View dividerView;
		
		public void initViews(View view) {
			coverView = (ImageView) view.findViewById(R.id.star_cover);
			nameView = (TextView) view.findViewById(R.id.star_name);
			daysLeftView = (TextView) view.findViewById(R.id.txt_guard_left_days);
			liveFlagView = (GifImageView) view.findViewById(R.id.id_live_flag);
			renewButton = (Button) view.findViewById(R.id.btn_guard_star_item_renew);
			dividerView = view.findViewById(R.id.divider_guard_star_item);
		}

	}
    
    public MyGuardStarsAdapter(Context ctx){
        context = ctx;
    }
    
    public final void setData(MyGuardStarListResult dataResult){
        data = dataResult;
    }

	@Override
	public int getCount() {
		// Assumes that a non-null result always carries a non-null data list.
		return data!=null?data.getDataList().size():0;
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		// The position itself serves as the id, so an id stays tied to a star only while the list
		// order is unchanged.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

	    ViewHolder holder = null;
	    // A recycled row reuses the ViewHolder stored in its tag. A new row is inflated and gets
	    // its holder attached before binding.
	    if(convertView == null){
	    	holder = new ViewHolder();
	    	convertView = View.inflate(context, R.layout.layout_my_guard_star_item, null);
	    	holder.initViews(convertView);
	    	convertView.setTag(holder);
	    }else{
	    	holder = (ViewHolder) convertView.getTag();
	    }

		final GuardStar star = data.getDataList().get(position);
        int width = DisplayUtils.dpToPx(40);
        int height = DisplayUtils.dpToPx(40);
		ImageUtils.loadImage(holder.coverView, star.getPic(), width, height, R.drawable.default_user_bg);
		holder.liveFlagView.setVisibility(star.isLive() ?View.VISIBLE:View.INVISIBLE);
		// The playing animation is set on every bind whatever the live state; visibility decides
		// whether it shows.
		holder.liveFlagView.setImageResource(R.raw.gif_audio_playing);
		// The divider also follows the live state and is visible only for live stars.
		holder.dividerView.setVisibility(star.isLive() ? View.VISIBLE : View.INVISIBLE);
		holder.liveFlagView.setVisibility(star.isLive() ? View.VISIBLE : View.INVISIBLE);
	 	holder.nameView.setText(star.getNickName());
		// Listeners are replaced on each bind so a recycled row acts on the star it currently
		// shows.
		holder.renewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GuardBuyActivity.class);
				// The room id is passed under the "star_id" key, together with the name and avatar
				// for the purchase screen.
				intent.putExtra("star_id", star.getRoomId());
				intent.putExtra("star_nick_name", star.getNickName());
				intent.putExtra("room_cover", star.getPic());
				context.startActivity(intent);
			}
		});

		// The expiry time is formatted as a year-month-day date after a fixed label.
		holder.daysLeftView.setText("到期时间：" + TimeUtils.formatTime(star.getExpireTime(), TimeUtils.DateFormat.YYYYMMDD));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The avatar URL fills both the user and room picture slots. Followers and the
				// fields with no data are passed as zero or empty.
				StarRoomInfo roomInfo = new StarRoomInfo(
						star.isLive(),
						star.getRoomId(),
						star.getId(),
						star.getPic(),
						star.getPic(),
						star.getNickName(),
						0, 0, "", 
						star.getVisiterCount(),
						(int)LevelUtils.beanLevelOf(star.getFinance()).getLevel(),
						0, 0, star.getLiveType(), star.getFinance());
				ShowUtils.openRoom(context, roomInfo);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Without a login the long press only shows the login dialog. A followed star gets
				// the remove-favorite prompt. Otherwise an ADD_FAV_STAR command goes through
				// CommandCenter with the star's id, name, picture, real visitor count, live state
				// and finance.
				if(UserUtils.isLoggedIn()) {
					if (FollowedStarUtils.isFollowedStar(star.getId())) {
						RemoveFavoriteRoomDialog.showRemoveFavoritePrompt(context, star.getNickName(), star.getId(), RoomType.STAR);
					} else {
						CommandCenter.getInstance().execute(new Command(CommandID.ADD_FAV_STAR, context, star.getId(), star.getNickName(), star.getPic(), star.getPic(), star.getRealVisiterCount(), 0, star.isLive(), star.getFinance()));
					}
				}else {
					AppUtils.showLoginDialog(context);
				}
				// Returning true consumes the long press so the row's click listener does not also
				// fire.
				return true;
			}
		});
		return convertView;
	}

}
