/*
 * Wraps one Intent and reads or writes the live-room extras under fixed string keys, the same keys
 * that LiveCommonData.parseIntent reads through these getters. The put methods return this so
 * calls can be chained, and each getter supplies its own default when the extra is absent.
 */
package com.welnotix.android.framework.modules.live;

import android.content.Intent;

public class LiveIntentBuilder {

	private Intent intent;

	public LiveIntentBuilder(Intent intent) {
		this.intent = intent;
	}

	/**
	 * Writes every room field in one call and always sets is_from_live_room to false.
	 * star_constellation, star_sex and is_from_live_room have no getter here, and room_name is not
	 * written, so getRoomName returns null unless that extra is added separately.
	 */
	public final LiveIntentBuilder putRoomExtras(boolean isLive, long roomId, long starId, String starNickName, int starLevel, String starPic, String roomCover, int visitorCountKey, int starConstellation, int starSex, String starLocation, int videoType, int roomType, int starFollowersCount) {
		intent.putExtra("is_live", isLive);
		intent.putExtra("room_id", roomId);
		intent.putExtra("star_id", starId);
		intent.putExtra("star_nick_name", starNickName);
		intent.putExtra("star_level", starLevel);
		intent.putExtra("star_pic", starPic);
		intent.putExtra("room_cover", roomCover);
		intent.putExtra("visitor_count_key", visitorCountKey);
		intent.putExtra("star_constellation", starConstellation);
		intent.putExtra("star_sex", starSex);
		intent.putExtra("star_location", starLocation);
		intent.putExtra("is_from_live_room", false);
		intent.putExtra("video_type", videoType);
		intent.putExtra("room_type", roomType);
		intent.putExtra("star_followers_count", starFollowersCount);
		return this;
	}

	public final LiveIntentBuilder putNearEntry(boolean nearEntry) {
		intent.putExtra("near_entry", nearEntry);
		return this;
	}

	public final int getVideoType() {
		return intent.getIntExtra("video_type", 0);

	}

	public final boolean isLive() {
		// Defaults to true, so an intent without is_live is treated as live.
		return intent.getBooleanExtra("is_live", true);

	}

	public final long getRoomId() {
		// 0 when absent; parseIntent adds the star to the audience lists only when the room id is
		// positive.
		return intent.getLongExtra("room_id", 0l);

	}

	public final long getStarId() {
		return intent.getLongExtra("star_id", 0);

	}

	public final String getStarNickName() {
		return intent.getStringExtra("star_nick_name");

	}

	public final int getStarLevel() {
		return intent.getIntExtra("star_level", 0);

	}

	public final String getStarPic() {
		return intent.getStringExtra("star_pic");

	}

	public final String getRoomCover() {
		return intent.getStringExtra("room_cover");

	}

	public final int getVisitorCountKey() {
		return intent.getIntExtra("visitor_count_key", 0);
	}

	public final String getStarLocation() {
		return intent.getStringExtra("star_location");

	}

	public final int getStarFollowersCount() {
		return intent.getIntExtra("star_followers_count", 0);

	}

	public final int getRoomType() {
		// 0 when absent; parseIntent turns this int into a RoomType with RoomType.fromValue.
		return intent.getIntExtra("room_type", 0);

	}

	public final String getRoomName() {
		return intent.getStringExtra("room_name");

	}

	public final boolean isNearEntry() {
		return intent.getBooleanExtra("near_entry", false);

	}

}
