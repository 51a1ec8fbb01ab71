/*
 * Two static helpers that build StandardDialog prompts about following: one asks to unfollow a
 * star or family room, the other asks to follow the current live room's star. Both share one
 * static showing flag, so while either prompt is up, further calls to either one return at once.
 * The flag is cleared by each dialog's dismiss listener. The user's choice becomes a Command run
 * through CommandCenter, and a follow made from LiveActivity is also recorded with SensorsDataAPI.
 */
package com.welnotix.android.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.activity.LiveActivity;
import com.welnotix.android.cloudapi.config.RoomType;
import com.welnotix.android.cloudapi.data.Finance;
import com.welnotix.android.framework.base.ActivityManager;
import com.welnotix.android.framework.base.BaseApplication;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.support.sensors.SensorsConfig;
import com.welnotix.android.framework.utils.PromptUtils;
import com.welnotix.android.framework.widget.dialog.StandardDialog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

public class RemoveFavoriteRoomDialog {
	/**
	 * Shared by both methods; it is true from show() until the dialog is dismissed.
	 */
	private static boolean showing;

	/**
	 * Unfollow prompt for the room with the given id. Confirming deletes the star or family room
	 * favorite according to roomType, and any other type sends no command; cancelling keeps the
	 * follow.
	 */
	public static void showRemoveFavoritePrompt(final Context context,
			String nickName, final long id, final RoomType roomType) {
		if (showing) {
			return;
		}
		final StandardDialog dialog = new StandardDialog(context);
		String str = context.getString(R.string.cancel_star_prompt);
		// The span bolds from the end of the prompt text to the end, which covers the newline and
		// the nickname. For example, with a prompt of length 10 and nickname "Ann", the total
		// length is 14 and indices 10-14 are bold.
		SpannableString spannableString = new SpannableString(str + "\n"
				+ nickName);
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), str.length(),
				spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		dialog.setMainContentText(spannableString);
		dialog.setConfirmText(context.getString(R.string.unfollow));
		dialog.setCancelText(context.getString(R.string.maintain_follow));
		dialog.setConfirmClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// roomType must not be null, since equals is called on it.
				if(roomType.equals(RoomType.STAR)){
					CommandCenter.getInstance().execute(
							new Command(CommandID.DEL_FAV_STAR, id));
				}else if(roomType.equals(RoomType.FAMILY)){
					CommandCenter.getInstance().execute(
							new Command(CommandID.DEL_FAV_FAMILY_ROOM, id));
				}
			}
		});
		dialog.setCancelClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				PromptUtils.showToast(R.string.maintain_follow);
				// For family rooms, keeping the follow also sends an add command for the id; star
				// rooms only get the toast.
				if(roomType.equals(RoomType.FAMILY)){
					CommandCenter.getInstance().execute(new Command(CommandID.ADD_FAV_FAMILY_ROOM, id));
				}
				
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				showing = false;
			}
		});

		// The flag is set after show() returns, and the dismiss listener above resets it.
		dialog.show();
		showing = true;
	}
	
	/**
	 * Follow prompt for the current live room's star. Every value is read from LiveCommonData when
	 * the user confirms, not when the prompt opens.
	 */
	public static void showFavoritePrompt(final Context context) {
		if (showing) {
			return;
		}
		StandardDialog dialog = new StandardDialog(context);
		// Taps outside the dialog don't dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		String str = context.getString(R.string.hint_user_favorite_room_prompt);
		SpannableString spannableString = new SpannableString(str);
		dialog.setMainContentText(spannableString);
		dialog.setConfirmText(context.getString(R.string.follow_fav));
		dialog.setCancelText(context.getString(R.string.cancle_text));
		dialog.setConfirmClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// The context and a new Finance are passed along with the star's details, counts
				// and live state.
				CommandCenter.getInstance().execute(
						new Command(CommandID.ADD_FAV_STAR, context, LiveCommonData.getStarId(),
								LiveCommonData.getStarNickName(), LiveCommonData.getStarPicUrl(),
								LiveCommonData.getRoomPicUrl(),
								LiveCommonData.getVisitorCount(), LiveCommonData.getFollowersCount(),
								LiveCommonData.isLive(), new Finance()));
				// Tracking happens only when the resumed activity is LiveActivity. Any exception
				// while building or sending the event is printed and has no effect on the follow
				// command, which has already run.
				try {
					final Activity activity = ActivityManager.getInstance()
							.getResumedActivity();
					if (activity instanceof LiveActivity) {
						JSONObject properties = new JSONObject();
						properties.put("type",
								SensorsConfig.LiveRoomType.FOLLOW.getLabel());
						SensorsDataAPI.sharedInstance(
								BaseApplication.getInstance()).track(
								"live_room", properties);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				showing = false;
			}
		});
		dialog.show();
		showing = true;
	}
}
