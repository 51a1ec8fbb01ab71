/*
 * Polls the user's followed stars and favorite family rooms, and posts a system notification for a
 * live favorite family room. A lazily created singleton holds the context, an enabled flag that
 * mirrors the favorite_star_online_hint preference, and a per-star map of last-seen live states.
 * Each result list is checked on an AsyncTask. When a check finishes, a handler message is queued
 * 60 seconds later, and that message issues the matching request command through CommandCenter.
 * unregister() clears the flag, which stops new scheduling and makes pending messages do nothing.
 */
package com.welnotix.android.framework.control;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.LongSparseArray;

import com.welnotix.android.cloudapi.data.FavFamilyRoom;
import com.welnotix.android.cloudapi.data.FavStar;
import com.welnotix.android.cloudapi.result.FavFamilyRoomListResult;
import com.welnotix.android.cloudapi.result.FavStarListResult;
import com.welnotix.android.framework.R;
import com.welnotix.android.framework.control.command.Command;
import com.welnotix.android.framework.control.command.CommandCenter;
import com.welnotix.android.framework.modules.CommandID;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.storage.environment.Preferences;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.sdk.core.cache.ImageCache;
import com.welnotix.android.sdk.lib.util.SDKVersionUtils;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Registers itself as a preference listener, so toggling the hint setting takes effect while the
 * app runs.
 */
public final class FavStarOnlinePush implements SharedPreferences.OnSharedPreferenceChangeListener
{

    /**
     * Scans a star list off the main thread against the live states kept on push, which must be
     * set before execute.
     */
    class FavStarOnlineTask extends AsyncTask
    {
        FavStarOnlinePush push;

        @Override
        protected Object doInBackground(Object[] params)
        {
            FavStarListResult[] results = (FavStarListResult[]) params;
            for (FavStar.StarInfo star : results[0].getData().getStarInfoList()) {
                // A star is reported only when it is live now and was not recorded live at the
                // last scan. Since get(id, false) treats unseen stars as offline, every live star
                // counts on the first pass.
                if (star.getRoom().isLive() && !push.liveStates.get(star.getRoom().getStarId(), false)) {
                    publishProgress(new FavStar.StarInfo[]{star});
                }
            }
            // The map is rebuilt from this list alone, so a star missing from the list is
            // forgotten and counts as newly live if it reappears live.
            push.liveStates.clear();
            for (FavStar.StarInfo star : results[0].getData().getStarInfoList()) {
                push.liveStates.put(star.getRoom().getStarId(), star.getRoom().isLive());
            }
            return results[0];
        }

        @Override
        protected void onPostExecute(Object object) {
            // Runs on the main thread after the scan and queues the next star poll in 60 seconds
            // if still enabled.
            push.scheduleFavStarRefresh();
        }

        @Override
        protected void onProgressUpdate(Object[] values)
        {
        }
    }

    /**
     * Scans a family room list and notifies about at most one live room. Its own context field is
     * what the unqualified context references below use, not the singleton's.
     */
    class FavFamilyRoomOnlineTask extends AsyncTask
    {
        private Context context;

        @Override
        protected Object doInBackground(Object[] params)
        {
            FavFamilyRoomListResult[] result = (FavFamilyRoomListResult[]) params;
            if(result[0] != null)
            {
                List<FavFamilyRoom> list = result[0].getDataList();
                for(FavFamilyRoom f : list)
                {
                    // Skips the room whose id matches the current family room in LiveCommonData.
                    // For example, with live rooms 5 (current) and 8, only 8 is published.
                    if(f.getId() != LiveCommonData.getFamilyRoomInfo().getId())
                    {
                        if(f.isLive())
                        {
                            // only the first live room is notified
                            this.publishProgress(f);
                            break;
                        }
                    }
                }
            }
            // Returned even when null, so onPostExecute still stores it and schedules the next
            // poll.
            return result[0];
        }

        @Override
        protected void onPostExecute(Object object)
        {
            FavFamilyRoomListResult result = (FavFamilyRoomListResult) object;
            // Keeps the latest list on the singleton before queuing the next family room poll.
            FavStarOnlinePush.this.familyRoomResult = result;
            FavStarOnlinePush.this.scheduleFamilyRoomRefresh();
        }

        @SuppressWarnings("deprecation")
        @Override
        protected void onProgressUpdate(Object[] values)
        {
            // Runs on the main thread and picks the live screen class by name from the current
            // room mode, so a tap opens either the mobile or the regular live activity.
            FavFamilyRoom room = (FavFamilyRoom) values[0];
            try
            {
                if(LiveCommonData.isMobileRoom())
                {
                    FavStarOnlinePush.this.liveActivityClass = Class.forName("com.welnotix.android.activity.mobile.show.MobileLiveActivity");
                }
                else
                {
                    FavStarOnlinePush.this.liveActivityClass = Class.forName("com.welnotix.android.activity.LiveActivity");
                }
            }
            catch(ClassNotFoundException e1)
            {
                // If the class cannot be loaded, no notification is posted for this poll.
                return;
            }
            Intent liveIntent = new Intent(FavStarOnlinePush.this.context, liveActivityClass);
            // NEW_TASK is needed because the intent is later started from a receiver context
            // rather than an activity.
            liveIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            liveIntent.putExtra("room_id", room.getId());
            liveIntent.putExtra("star_id", room.getStarId());
            liveIntent.putExtra("is_live", true);
            liveIntent.putExtra("star_nick_name", room.getName());
            liveIntent.putExtra("is_from_notification", true);
            liveIntent.putExtra("room_cover", room.getPic());

            // The live intent rides as an extra of a broadcast to ClickNotificationReceiver, so
            // live-show mode and the target package are checked at tap time instead of now.
            Intent receiverIntent = new Intent(FavStarOnlinePush.this.context, ClickNotificationReceiver.class);
            receiverIntent.putExtra("realIntent", liveIntent);

            // The request code comes from the current time truncated to int, so each PendingIntent
            // is distinct and FLAG_UPDATE_CURRENT does not rewrite the extras of an earlier one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), receiverIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            String title = FavStarOnlinePush.this.context.getString(R.string.notify_title, room.getName());

            final String substring =FavStarOnlinePush.this.context.getString(R.string.notify_sub_title);

            final NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setContentTitle(title).
                    setContentText(substring).setContentIntent(pendingIntent);

            // Lollipop and later get a separate small-icon drawable.
            if (SDKVersionUtils.hasLollipop()) {
                builder.setSmallIcon(R.drawable.app_icon_v22);
            } else {
                builder.setSmallIcon(R.drawable.app_icon);
            }

            // Tries the image cache first at 40dp square. On a hit, the bitmap is shrunk and
            // attached before the first build.
            Bitmap bitmap = ImageCacheUtils.getCache().getBitmap(room.getPic(), null,
                    DisplayUtils.dpToPx(40),
                    DisplayUtils.dpToPx(40));
            if (bitmap == null)
            {
                // On a miss, the notification is posted now without a large icon. The callback
                // later adds the icon to the same builder, rebuilds, and reposts under id 19,
                // replacing the first one.
                ImageCacheUtils.getCache().loadAsync(room.getPic(), DisplayUtils.dpToPx(40),
                        DisplayUtils.dpToPx(40), new ImageCache.Callback() {
                            @Override
                            public void onBitmapLoaded(String key, Bitmap bitmap)
                            {
                                if (!bitmap.isRecycled())
                                {
                                    final Bitmap shrinked = shrinkBitmap(bitmap);
                                    if (shrinked != null)
                                    {
                                        builder.setLargeIcon(shrinked);
                                        final Notification updated = builder.build();
                                        // Setting flags here makes the reposted notification
                                        // dismiss itself on tap, like the first one.
                                        updated.flags = Notification.FLAG_AUTO_CANCEL;
                                        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(19, updated);
                                    }
                                }
                            }
                        });
            }
            else if (!bitmap.isRecycled())
            {
                final Bitmap shrinked = shrinkBitmap(bitmap);
                if (shrinked != null)
                {
                    builder.setLargeIcon(shrinked);
                }
            }

            final Notification notification = builder.build();

            // Assigning the flags field makes the notification dismiss itself when tapped.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancelling first removes any notification already shown under id 19 before the new
            // one is posted.
            manager.cancel(19);
            manager.notify(19, notification);

        }

        public FavFamilyRoomOnlineTask(Context context)
        {
            this.context = context;
        }

    }

    /**
     * The shared instance, created by getInstance on its first call.
     */
    private static FavStarOnlinePush instance;

    private Context context;

    /**
     * Set on each family-room notification to the activity class resolved by name.
     */
    private Class liveActivityClass;

    /**
     * Last-seen live flag per star id, rewritten by each star scan.
     */
    private LongSparseArray<Boolean> liveStates = new LongSparseArray<Boolean>();

    /**
     * Mirrors the hint preference, defaulting to true. It gates refreshing, scheduling and handler
     * requests.
     */
    private boolean enabled;

    private FavFamilyRoomListResult familyRoomResult;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that first
     * creates the singleton. Messages that arrive after disabling are dropped without a request.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg)
        {
            // 3: refresh favorite stars, 4: refresh favorite family rooms
            if (msg.what == 3 && enabled)
            {
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_FAV_STAR_LIST));
            }
            else if (msg.what == 4 && enabled)
            {
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_MY_FAV_FAMILY_ROOM_LIST));
            }
        }

    };

    /**
     * Estimates memory at 4 bytes per pixel. Above 30720 bytes, the bitmap is JPEG-encoded and
     * decoded again with a sample size of (int) sqrt(bytes / 30720) + 1, where the division is
     * integer. For example, 120x120 gives 57600 bytes, 57600 / 30720 = 1, sample size 2, roughly
     * 60x60. Smaller bitmaps come back unchanged.
     */
    static Bitmap shrinkBitmap(Bitmap source)
    {
        final int byteCount = (source.getWidth() * source.getHeight()) * 4;
        if (byteCount > 30720)
        {
            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            source.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
            final byte[] data = byteStream.toByteArray();
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // if need shrink,always shrinked to 30KB as PUSH related icons
            options.inSampleSize = (int) Math.sqrt(byteCount / 30720) + 1;
            try
            {
                // decodeByteArray can return null, which both callers check before using the
                // result.
                source = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            }
            catch (OutOfMemoryError e)
            {
                e.printStackTrace();
                // On out-of-memory, both image caches are emptied and a collection requested.
                // source still refers to the original bitmap, which is returned.
                ImageCacheUtils.getCache().clearMemory();
                Cache.clear();
                System.gc();
            }
        }
        return source;
    }

    /**
     * Reads the preference and subscribes to changes. The given context is kept for the
     * singleton's lifetime.
     */
    private FavStarOnlinePush(Context context) throws ClassNotFoundException
    {
        this.context = context;

        // 是否开启了好友上线提醒功能
        this.enabled = Preferences.getBooleanPref("favorite_star_online_hint", true);
        Preferences.registerChangeListener(this);
    }

    /**
     * Later calls ignore their context argument and return the first instance. On
     * ClassNotFoundException, the still-null instance is returned.
     */
    public static FavStarOnlinePush getInstance(Context context)
    {
        if (instance == null) {
            try {
                instance = new FavStarOnlinePush(context);
            } catch(ClassNotFoundException e) {
                e.printStackTrace();
                return instance;
            }
        }
        return instance;
    }

    /**
     * Listens to the hint setting again and takes its current value, undoing unregister().
     */
    public final void register()
    {
        Preferences.registerChangeListener(this);
        this.enabled = Preferences.getBooleanPref("favorite_star_online_hint", true);
    }

    /**
     * Checks the followed stars for ones that went live: with fromServer the list is requested
     * again, otherwise the cached list is checked (and the next poll queued when there is none).
     */
    public final void onRefresh(boolean fromServer)
    {
        if (!this.enabled) {
            return;
        }
        if (fromServer) {
            CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_FAV_STAR_LIST));
            return;
        }
        FavStarListResult result = Cache.getFavStarList();
        if (result != null && result.getData() != null) {
            // A new task is needed per refresh because an AsyncTask runs only once. The task
            // reaches liveStates and scheduling through push.
            FavStarOnlineTask task = new FavStarOnlineTask();
            task.push = this;
            task.execute(new FavStarListResult[]{result});
        } else {
            scheduleFavStarRefresh();
        }
    }

    /**
     * Queued handler messages stay pending but make no request once enabled is false.
     */
    public final void unregister()
    {
        Preferences.unregisterChangeListener(this);
        this.enabled = false;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if ("favorite_star_online_hint".equals(key)) {
            // Turning the hint on from off requests the star list at once instead of waiting for a
            // poll. Turning it off only clears the flag.
            final boolean value = sharedPreferences.getBoolean(key, true);
            if (value && !enabled) {
                CommandCenter.getInstance().execute(new Command(CommandID.REQUEST_FAV_STAR_LIST));
            }
            enabled = value;
        }
    }

    /**
     * While enabled, a null list just queues the next family room poll in 60 seconds. While
     * disabled, nothing happens.
     */
    public final void pushFavFamilyRooms(Context context,FavFamilyRoomListResult result)
    {
        if (this.enabled)
        {
            if (result != null)
            {
                new FavFamilyRoomOnlineTask(context).execute(new FavFamilyRoomListResult[]{result});
            }
            else
            {
                scheduleFamilyRoomRefresh();
            }
        }
    }

    public final void scheduleFavStarRefresh()
    {
        if (this.enabled)
        {
            // Removing message 3 first keeps at most one star poll pending, so repeated calls push
            // the deadline back rather than stacking requests.
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, 60000L);
        }
    }

    public final void scheduleFamilyRoomRefresh()
    {
        if (this.enabled)
        {
            // Same single-pending rule for family room polls, using message 4.
            handler.removeMessages(4);
            handler.sendEmptyMessageDelayed(4, 60000L);
        }
    }

    /**
     * Shrinks a loaded bitmap into the large icon of builder, which must be set first. It neither
     * rebuilds nor posts the notification.
     */
    static class LargeIconCallback implements ImageCache.Callback {
        NotificationCompat.Builder builder;

        @Override
        public final void onBitmapLoaded(String s, Bitmap bitmap) {
            if (!bitmap.isRecycled()) {
                final Bitmap shrinked = FavStarOnlinePush.shrinkBitmap(bitmap);
                if (shrinked != null) {
                    builder.setLargeIcon(shrinked);
                }
            }
        }
    }

}
