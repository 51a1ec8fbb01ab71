/*
 * Posts and cancels one live-room notification under id 19 that opens a given Activity with the
 * current room's details from LiveCommonData. The large icon is the room cover. It is taken from
 * the image cache if already loaded; otherwise it is fetched asynchronously and applied by
 * re-posting the notification. The static shownBuilder links these steps: a late cover is posted
 * only if its builder is still the one last shown, so cancelLiveNotification or a newer call stops
 * it.
 */
package com.welnotix.android.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.welnotix.android.R;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.sdk.core.cache.ImageCache;
import com.welnotix.android.sdk.lib.util.SDKVersionUtils;

import java.io.ByteArrayOutputStream;

public class NotificationUtils {

	// 当前显示的直播通知，取消后为null，晚到的封面不再重新显示已取消的通知
	private static NotificationCompat.Builder shownBuilder;

	/**
	 * 发送直播通知栏
	 */
	public static void showLiveNotification(final Context context,Class<?> clazz) {
		final Intent intent = new Intent(context, clazz);
		intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		intent.putExtra("room_id", LiveCommonData.getRoomId());
		intent.putExtra("star_id", LiveCommonData.getStarId());
		intent.putExtra("star_level", LiveCommonData.getStarLevel());
		intent.putExtra("is_live", true);
		intent.putExtra("star_nick_name", LiveCommonData.getStarNickName());
		intent.putExtra("is_from_notification", true);
		intent.putExtra("room_cover",LiveCommonData.getRoomPicUrl());
		// Using the current time, truncated to int, as the request code gives each posting its own
		// PendingIntent; FLAG_UPDATE_CURRENT refreshes the extras if a matching one already
		// exists.
		final PendingIntent pendingIntent = PendingIntent.getActivity(context,
				(int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

		final String title = context.getString(R.string.notify_live_title,LiveCommonData.getStarNickName());
		final String text = context.getString(R.string.notify_live_sub_title);

		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
				.setContentTitle(title).setContentText(text).setContentIntent(pendingIntent);

		if (SDKVersionUtils.hasLollipop()) {
			notificationBuilder.setSmallIcon(R.drawable.app_icon_v22);
		} else {
			notificationBuilder.setSmallIcon(R.drawable.app_icon);
		}

		// Synchronous cache lookup first; null means the cover is not ready, so the notification
		// is shown without a large icon and the cover is loaded asynchronously.
		Bitmap bitmap = ImageCacheUtils.getCache().getBitmap(
				LiveCommonData.getRoomPicUrl(), null,
				ShowConfig.getImageMaxWidth(), ShowConfig.getImageMaxHeight());

		if (bitmap == null) {

			ImageCacheUtils.getCache().loadAsync(
					LiveCommonData.getRoomPicUrl(), ShowConfig.getImageMaxWidth(),
					ShowConfig.getImageMaxHeight(), new ImageCache.Callback() {

						@Override
						public void onBitmapLoaded(final String key,
												   final Bitmap bitmap) {
							// A recycled bitmap cannot be compressed or drawn, so it is skipped
							// and no large icon is set.
							if (!bitmap.isRecycled()) {
								Bitmap b = NotificationUtils.compressBitmap(bitmap);
								if(b != null){
									notificationBuilder.setLargeIcon(b);
									// Re-posts only if this builder is still current: shownBuilder
									// is null after cancelLiveNotification and points elsewhere
									// after a newer call, and in both cases the stale cover must
									// not bring back or overwrite a notification.
									if(shownBuilder == notificationBuilder){
										final Notification updated = notificationBuilder.build();
										updated.flags = Notification.FLAG_AUTO_CANCEL;
										((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(19, updated);
									}
								}
							}
						}

					});

		} else if (!bitmap.isRecycled()) {
			Bitmap b = NotificationUtils.compressBitmap(bitmap);
			if(b != null){
				notificationBuilder.setLargeIcon(b);
			}
		}

		// FLAG_AUTO_CANCEL is assigned rather than OR-ed, so it replaces any flags the builder
		// set; the notification is removed once tapped.
		final Notification notification = notificationBuilder.build();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(19);
		notificationManager.notify(19, notification);
		// Recorded after posting so the asynchronous cover for this call can recognise itself as
		// current.
		shownBuilder = notificationBuilder;
	}

	/**
	 * Clearing shownBuilder first stops a pending cover load from re-posting the notification
	 * cancelled here.
	 */
	public static void cancelLiveNotification(Context context) {
		shownBuilder = null;
		final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(19);
	}

	/**
	 * Returns the bitmap unchanged when its ARGB estimate is at most 30 KB; otherwise re-encodes
	 * it as JPEG at quality 100 and decodes it back with a sample size. The decode may yield null,
	 * which callers check.
	 */
	private static Bitmap compressBitmap(Bitmap bitmap){
		int maxSize = 30 * 1024;// 30 KB

		if(bitmap.getWidth() * bitmap.getHeight() * 4 > maxSize){
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int options = 100;
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			byte[] bytes = baos.toByteArray();

			BitmapFactory.Options opts = new BitmapFactory.Options();
			int actualSize = bitmap.getWidth() * bitmap.getHeight() * 4;
			// Integer division then square root: a 200x200 bitmap is 160000 bytes, 160000 / 30720
			// = 5, sqrt gives 2, so inSampleSize is 3; this branch only runs above the limit, so
			// the +1 keeps it at least 2.
			int minSideLength = (int) Math.sqrt(actualSize / maxSize);
			int ss = minSideLength + 1;
			opts.inSampleSize = ss;

			try {
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				ImageCacheUtils.getCache().clearMemory();
				Cache.clear();
				System.gc();
			}
			return bitmap;
		}
		return bitmap;
	}

}
