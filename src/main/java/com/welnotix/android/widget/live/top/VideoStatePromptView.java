/*
 * Shows the overlay on top of a live video that tells the viewer what state playback is in:
 * loading, audio-only playing, no Wi-Fi, request failure, or a closed room with its message and
 * end time. Each show or set method switches which of the stacked layouts is visible and sets the
 * view's background. The streamer's head image is loaded through loadStarHead into either the
 * loading image or the closed-room image, and every branch that sets it also sets the audio image.
 * The headLoaded flag is shared by these paths and by the live-data notifications received while
 * the view is attached. A new star or fresh star info therefore triggers a reload only when one is
 * needed.
 */
package com.welnotix.android.widget.live.top;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.result.RoomStarResult;
import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.modules.live.LiveCommonData;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.sdk.core.cache.ImageCache;
import com.welnotix.android.sdk.lib.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.droidsonroids.gif.GifImageView;

public class VideoStatePromptView extends FrameLayout implements OnDataChangeObserver {

    private LinearLayout audioBackground;
    private LinearLayout loadingLayout;
    private LinearLayout wifiOffLayout;
    private LinearLayout requestFailLayout;
    private RelativeLayout roomCloseLayout;

    private ImageView loadingHead;
    private ImageView starHead;
    private ImageView audioHead;

    /**
     * Set to true only after a cropped head bitmap has been placed in both image views. While it
     * is false, loadStarHead does its work; callers clear it to force a reload.
     */
    private boolean headLoaded = false;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.loadingLayout = findViewById(R.id.layout_video_loading);
        this.wifiOffLayout = findViewById(R.id.layout_video_wifi_off);
        this.requestFailLayout = findViewById(R.id.layout_video_request_fail);
        this.roomCloseLayout = findViewById(R.id.layout_video_room_close);

        this.loadingHead = findViewById(R.id.img_star_head_loading);
        this.starHead = findViewById(R.id.id_star_head);
        this.audioHead = findViewById(R.id.id_star_audio_head);

        this.audioBackground = findViewById(R.id.audio_background);

        // Loads the head into the loading image as soon as the children are found, using whatever
        // room and star picture URLs LiveCommonData holds at this moment. If both URLs are empty,
        // the default picture is shown and headLoaded stays false, so a later star-info
        // notification retries.
        this.loadStarHead(this.loadingHead);
    }

    public VideoStatePromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Both keys lead to a head reload in onDataChanged. Registering on attach and
        // unregistering on detach limits notifications to the time the view is in a window.
        DataChangeNotification.getInstance().register(IssueKey.SWITCH_STAR_IN_LIVE, this);
        DataChangeNotification.getInstance().register(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataChangeNotification.getInstance().unregister(this);
    }

    public final void setAudioPlaying(boolean isPlaying) {
        // True shows the audio background with its playing GIF and hides every other prompt. False
        // falls back to the loading prompt, restarts the endless head rotation and puts the
        // loading background on the whole view.
        if (isPlaying) {
            this.audioBackground.setVisibility(VISIBLE);
            GifImageView view = findViewById(R.id.id_audio_gif_playing);
            view.setImageResource(R.raw.gif_live_audio_playing);
            this.loadingLayout.setVisibility(INVISIBLE);
            this.wifiOffLayout.setVisibility(INVISIBLE);
            this.requestFailLayout.setVisibility(INVISIBLE);
            this.roomCloseLayout.setVisibility(INVISIBLE);
        } else {
            this.audioBackground.setVisibility(INVISIBLE);
            this.loadingLayout.setVisibility(VISIBLE);
            this.wifiOffLayout.setVisibility(INVISIBLE);
            this.requestFailLayout.setVisibility(INVISIBLE);
            this.roomCloseLayout.setVisibility(INVISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.unlimited_star_head_rotate);
            this.loadingHead.startAnimation(animation);
            ImageUtils.setBackgroundResourceSafely(this,R.drawable.loading_video_bg);
        }
    }

    public final void setPromptHidden(boolean isHidden) {
        // Only a false argument changes anything: it hides all five prompt layers, stops the head
        // rotation and makes the background transparent. True returns without touching the views.
        if (!isHidden) {
            this.audioBackground.setVisibility(INVISIBLE);
            this.loadingLayout.setVisibility(INVISIBLE);
            this.wifiOffLayout.setVisibility(INVISIBLE);
            this.requestFailLayout.setVisibility(INVISIBLE);
            this.roomCloseLayout.setVisibility(INVISIBLE);
            this.loadingHead.clearAnimation();
            this.setBackgroundResource(R.drawable.transparent);
        }
    }

    public final void showLiveClosed() {
        showRoomState(false);
    }

    public final void showWifiOff() {
        // Shows only the no-Wi-Fi layout among the four status layouts and switches the background
        // to the audio background image.
        this.loadingLayout.setVisibility(INVISIBLE);
        this.wifiOffLayout.setVisibility(VISIBLE);
        this.requestFailLayout.setVisibility(INVISIBLE);
        this.roomCloseLayout.setVisibility(INVISIBLE);
        ImageUtils.setBackgroundResourceSafely(this,R.drawable.img_audio_bg);
    }

    /**
     * Shows the closed-room layout filled from LiveCommonData, so room star data must already be
     * loaded, because getData().getRoom() is read for every room type. The flag picks the heading:
     * true gives room_not_play, and false (as in showLiveClosed) gives live_is_closed.
     */
    public final void showRoomState(boolean isNoPlay) {
        this.audioBackground.setVisibility(INVISIBLE);
        this.loadingLayout.setVisibility(INVISIBLE);
        this.wifiOffLayout.setVisibility(INVISIBLE);
        this.requestFailLayout.setVisibility(INVISIBLE);
        this.roomCloseLayout.setVisibility(VISIBLE);
        RoomStarResult.Room room = LiveCommonData.getRoomStarResult().getData().getRoom();
        TextView roomMessage = findViewById(R.id.id_room_message);
        // Star rooms show the room's own message; other rooms read the family room greetings, so
        // family room info must be present for them.
        String message = LiveCommonData.isStarRoom() ? room.getMessage() : LiveCommonData.getFamilyRoomInfo().getFamilyRoom().getGreetings();
        roomMessage.setText(message);

        // The end time is a millisecond epoch value formatted in the device's default time zone.
        // For example, 0 reads 1970-01-01 00:00:00 only when that zone is UTC.
        long liveEndTime = LiveCommonData.isFamilyRoom() ? LiveCommonData.getFamilyRoomInfo().getFamilyRoom().getLiveEndTime() : room.getLeaveMessageTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateText = format.format(new Date(liveEndTime));
        TextView dateTextView = findViewById(R.id.id_room_date_text);
        dateTextView.setText(dateText);

        TextView promptView = findViewById(R.id.id_load_prompt);
        promptView.setText(isNoPlay ? R.string.room_not_play : R.string.live_is_closed);

        // Clearing the flag forces loadStarHead to run again, this time into the closed-room head
        // image, even if the loading head was already filled.
        this.headLoaded = false;
        this.loadStarHead(this.starHead);
    }

    /**
     * Fills iv and the audio head with a square crop of the room picture, falling back to the star
     * picture when the room URL is empty. Nothing happens while headLoaded is true.
     */
    private void loadStarHead(final ImageView iv) {
        if (!headLoaded) {
            String roomPicUrl = LiveCommonData.getRoomPicUrl();
            String starPicUrl = LiveCommonData.getStarPicUrl();
            if (!StringUtils.isEmpty(roomPicUrl)) {
                starPicUrl = roomPicUrl;
            }
            if (!StringUtils.isEmpty(starPicUrl)) {
                int offsetEdge = DisplayUtils.dpToPx(76);
                // A memory-cache lookup bounded to 76 dp on each side. A hit is drawn at once; a
                // miss starts an asynchronous load at the configured image size.
                final Bitmap bmp = ImageCacheUtils.getCache().getBitmap(starPicUrl, null, offsetEdge, offsetEdge);
                if (bmp == null) {
                    // Tagging the view with the URL lets the callback drop a result that arrives
                    // after the view was tagged for another picture, for example after a star
                    // switch.
                    iv.setTag(starPicUrl);
                    ImageCacheUtils.getCache().loadAsync(starPicUrl, ShowConfig.getImageWidth(), ShowConfig.getImageHeight(), new ImageCache.Callback() {
                        @Override
                        public void onBitmapLoaded(String url, Bitmap bitmap) {
                            if (iv.getTag().equals(url)) {
                                try {
                                    // cropToSquare is passed the shorter side: for a 300x200
                                    // bitmap the size passed is 200.
                                    iv.setImageBitmap(ImageUtils.cropToSquare(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight())));
                                    audioHead.setImageBitmap(ImageUtils.cropToSquare(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight())));
                                    headLoaded = true;
                                } catch (OutOfMemoryError error) {
                                    error.printStackTrace();
                                    ImageCacheUtils.getCache().clearMemory();
                                    Cache.clear();
                                    System.gc();
                                }
                            }
                        }
                    });
                } else {
                    iv.setTag(starPicUrl);
                    try {
                        iv.setImageBitmap(ImageUtils.cropToSquare(bmp, Math.min(bmp.getWidth(), bmp.getHeight())));
                        this.audioHead.setImageBitmap(ImageUtils.cropToSquare(bmp, Math.min(bmp.getWidth(), bmp.getHeight())));
                        this.headLoaded = true;
                    } catch (OutOfMemoryError error) {
                        error.printStackTrace();
                        ImageCacheUtils.getCache().clearMemory();
                        Cache.clear();
                        System.gc();
                    }
                }
            } else {
                // With no URL at all, both images show the default picture and headLoaded stays
                // false.
                ImageUtils.showResourceSafely(iv, R.drawable.default_user_bg);
                ImageUtils.showResourceSafely(this.audioHead, R.drawable.default_user_bg);
            }
        }
    }

    @Override
    public void onDataChanged(IssueKey key, Object value) {
        if (IssueKey.SWITCH_STAR_IN_LIVE.equals(key)) {
            //切换心愿星的时候，在加载新头像之前先显示默认的头像
            this.headLoaded = false;
            ImageUtils.showResourceSafely(this.loadingHead, R.drawable.default_user_bg);
            ImageUtils.showResourceSafely(this.audioHead, R.drawable.default_user_bg);
            this.loadStarHead(this.loadingHead);
        } else if (IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(key)) {
            // Fresh star info may carry picture URLs that were empty before. If a head is already
            // loaded, this call returns without work.
            this.loadStarHead(this.loadingHead);
        }
    }
}
