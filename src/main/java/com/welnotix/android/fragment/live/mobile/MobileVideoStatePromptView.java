/*
 * Draws the state shown over the live video. This is one of three layouts: a loading layout with a
 * bouncing indicator and a spinning star avatar, an audio-only layout with a playing gif, or a
 * closed-room layout with the leave message and its time, set over a blurred copy of the star's
 * picture. Child views are bound in onFinishInflate, so the view must be inflated from a layout
 * that contains all of those ids. Avatar and blur bitmaps come through ImageCacheUtils, from cache
 * or asynchronously, gated by avatarLoaded and lastStarId. Star switches and star-info updates
 * arrive through DataChangeNotification while the view is attached.
 */
package com.welnotix.android.fragment.live.mobile;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.activity.mobile.show.MobileLiveActivity;
import com.welnotix.android.cloudapi.result.RoomStarResult;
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
import com.welnotix.android.utils.FastBlur;

import java.text.SimpleDateFormat;

import pl.droidsonroids.gif.GifImageView;

public class MobileVideoStatePromptView extends FrameLayout implements  OnDataChangeObserver{
    private RelativeLayout loadingLayout;
    private LinearLayout wifiOffLayout;
    private LinearLayout requestFailLayout;
    private RelativeLayout roomCloseLayout;
    private ImageView loadingGifView;
    private ImageView starHeadLoading;
    private ValueAnimator loadingAnimator;

    private ImageView starHead;
    private ImageView starAudioHead;
    private ImageView promptBackground;
    private LinearLayout audioBackground;
    
    /**
     * Becomes true once setAvatarBitmap has filled an avatar; while it is true, loadAvatar does
     * nothing. It is reset on a star switch and each time the closed prompt is shown.
     */
    private boolean avatarLoaded = false;
    
    /**
     * Compared with the current star id in loadAvatar to decide whether the blurred background
     * must be reloaded. It is set when an asynchronous blur load completes.
     */
    long lastStarId = 0;
    public MobileVideoStatePromptView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        loadingLayout = (RelativeLayout) findViewById(R.id.layout_mobile_loading);
        loadingGifView = (ImageView) findViewById(R.id.id_mobile_loading_gifview);
        loadingGifView.setImageResource(R.drawable.plane_bump_indicator);
        loadingGifView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Runs from 0 to 6dp and back to 0 in 700 ms, repeating forever. Used as translationY, it
        // moves the indicator 6dp down and back up once per cycle; about 350 ms into a cycle the
        // indicator sits near 6dp.
        loadingAnimator = ValueAnimator.ofFloat(0, DisplayUtils.dpToPx(6), 0);
        loadingAnimator.setDuration(800 - 100);
        loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                loadingGifView.setTranslationY((float)(animation.getAnimatedValue()));
            }
        });

        wifiOffLayout = (LinearLayout) findViewById(R.id.layout_video_wifi_off);
        requestFailLayout = (LinearLayout) findViewById(R.id.layout_video_request_fail);
        roomCloseLayout  = (RelativeLayout) findViewById(R.id.layout_video_room_close);
        starHeadLoading = (ImageView)findViewById(R.id.img_star_head_loading);
        starHead = (ImageView)findViewById(R.id.id_star_head);
        starAudioHead = (ImageView)findViewById(R.id.id_star_audio_head);
        audioBackground = (LinearLayout)findViewById(R.id.audio_background);
        promptBackground = (ImageView)findViewById(R.id.prompt_background);
        // Starts the first avatar load into the loading avatar as soon as the children are bound.
        loadAvatar(starHeadLoading);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both observers exist only while the view is attached and are removed in
        // onDetachedFromWindow.
        DataChangeNotification.getInstance().addObserver(IssueKey.SWITCH_STAR_IN_LIVE, this);
        DataChangeNotification.getInstance().addObserver(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataChangeNotification.getInstance().removeObserver(this);
    }
    
    /**
     * true shows the audio layout and its gif; false shows the loading layout and spins the
     * loading avatar. In both cases the wifi-off, request-fail and closed layouts are hidden.
     */
    public final void showAudioState(boolean showBackground) {
        if (showBackground) {
        	audioBackground.setVisibility(View.VISIBLE);
        	GifImageView gifImageView = (GifImageView)findViewById(R.id.id_audio_gif_playing);
        	gifImageView.setImageResource(R.raw.gif_live_audio_playing);
        	
        	// 先隐藏掉再说
        	loadingLayout.setVisibility(View.INVISIBLE);
        	loadingAnimator.start();
            wifiOffLayout.setVisibility(View.INVISIBLE);
            requestFailLayout.setVisibility(View.INVISIBLE);
            roomCloseLayout.setVisibility(View.INVISIBLE);
        } else {
            audioBackground.setVisibility(View.INVISIBLE);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingAnimator.start();
            wifiOffLayout.setVisibility(View.INVISIBLE);
            requestFailLayout.setVisibility(View.INVISIBLE);
            roomCloseLayout.setVisibility(View.INVISIBLE);
            
            // 开始转圈
            Animation pushLeftInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.unlimited_star_head_rotate);
            starHeadLoading.startAnimation(pushLeftInAnim);
        }
    }

    /**
     * Besides hiding every child layout, it stops the indicator animator and the avatar rotation,
     * makes the background transparent and hides the view itself.
     */
    public final void hideAll() {
    	audioBackground.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.INVISIBLE);
        loadingAnimator.cancel();
        wifiOffLayout.setVisibility(View.INVISIBLE);
        requestFailLayout.setVisibility(View.INVISIBLE);
        roomCloseLayout.setVisibility(View.INVISIBLE);
        
        // 停止美女转圈
        starHeadLoading.clearAnimation();
        // 设置背景为透明
        setBackgroundResource(R.drawable.transparent);
        setVisibility(View.INVISIBLE);
    }

    public final void showClosedPrompt() {
    	showClosedPromptWithStatus(false);
    }
    
    /**
     * playing chooses the prompt text: true gives room_not_play and false gives live_is_closed.
     * showClosedPrompt passes false.
     */
    public final void showClosedPromptWithStatus(boolean playing) {
    	
    	this.setVisibility(View.VISIBLE);
        audioBackground.setVisibility(View.INVISIBLE);
        loadingLayout.setVisibility(View.INVISIBLE);
        loadingAnimator.cancel();
        wifiOffLayout.setVisibility(View.INVISIBLE);
        requestFailLayout.setVisibility(View.INVISIBLE);
        roomCloseLayout.setVisibility(View.VISIBLE);
        
        RoomStarResult.Room room = LiveCommonData.getRoomStarResult().getData().getRoom();
		// Family rooms show the family greeting and all other rooms show the room's leave message.
		// The timestamp below is chosen by the same test.
		String leaveMessage = LiveCommonData.isFamilyRoom() ? LiveCommonData.getFamilyRoomInfo().getFamilyRoom().getGreetings() : room.getMessage();
        TextView leaveMessageTextView = (TextView)findViewById(R.id.id_room_message);
        leaveMessageTextView.setText(leaveMessage);
        
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(LiveCommonData.isFamilyRoom() ? LiveCommonData.getFamilyRoomInfo().getFamilyRoom().getLiveEndTime() : room.getLeaveMessageTime());
        TextView timeText = (TextView)findViewById(R.id.id_room_date_text);
        timeText.setText(time);
        TextView promptText = (TextView)findViewById(R.id.id_load_prompt);
        promptText.setText(playing ? R.string.room_not_play : R.string.live_is_closed);
        
        // Cleared so that loadAvatar runs again, this time into starHead, even if the loading
        // avatar was already filled.
        avatarLoaded = false;
        loadAvatar(starHead);
    }
    
    /**
     * On OutOfMemoryError this falls back to a static background and clears the image caches.
     * Other exceptions are only logged.
     */
    private void blurBackground(Bitmap bitmap) {
    	try {
            promptBackground.setImageBitmap(FastBlur.stackBlur(bitmap));
        } catch (OutOfMemoryError outOfMemoryError) {
            promptBackground.setImageResource(R.drawable.mobile_live_loading_bg);
            outOfMemoryError.printStackTrace();
            ImageCacheUtils.getCache().clearMemory();
            Cache.clear();
            System.gc();
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    /**
     * Does nothing once avatarLoaded is true. The avatar comes from the room picture URL, or from
     * the star picture URL when the room URL is empty. The blurred background always uses the star
     * picture URL and is considered only when the current star differs from lastStarId.
     */
    private void loadAvatar(final ImageView avatarView) {
		if(!avatarLoaded) {
			String headIcon = LiveCommonData.getRoomPicUrl();
			String starPicUrl = LiveCommonData.getStarPicUrl();
			String picUrl = StringUtils.isEmpty(headIcon) ? starPicUrl : headIcon;
			
			final long starId = LiveCommonData.getStarId();
			// 换了主播才重新加载模糊背景
			if (lastStarId != starId) {
				
				String blurPicUrl = LiveCommonData.getStarPicUrl();
				if (!StringUtils.isEmpty(blurPicUrl)) {
					Bitmap blurBitmap = ImageCacheUtils.getCache().loadCachedBitmap(blurPicUrl, null, MobileLiveActivity.mBlurPicSize, MobileLiveActivity.mBlurPicSize);
					if (blurBitmap == null) {
						// The URL is stored as this view's tag so that a late callback carrying an
						// older URL is dropped. For example, if star A's load is still pending
						// when star B's URL is tagged, A's bitmap is ignored.
						setTag(blurPicUrl);
						ImageCacheUtils.getCache().loadAsync(blurPicUrl, MobileLiveActivity.mBlurPicSize, MobileLiveActivity.mBlurPicSize, new ImageCache.Callback() {
							
							@Override
							public void onBitmapLoaded(String url, Bitmap bitmap) {
								if (MobileVideoStatePromptView.this.getTag().equals(url)) {
									blurBackground(bitmap);
									lastStarId = starId;
								}
								
							}
						});
					} else {
						setTag(blurPicUrl);
						blurBackground(blurBitmap);
					}
				}
			}
			
			if(!StringUtils.isEmpty(picUrl)) {
				
				int headSize = DisplayUtils.dpToPx(40);
				Bitmap bitmap = ImageCacheUtils.getCache().loadCachedBitmap(picUrl, null, headSize, headSize);
				if (bitmap == null) {
					// The same tag check on each avatar view keeps a slow response for a previous
					// URL from overwriting a newer avatar.
					avatarView.setTag(picUrl);
					
					ImageCacheUtils.getCache().loadAsync(picUrl, headSize, headSize, new ImageCache.Callback() {
						
						@Override
						public void onBitmapLoaded(String url, Bitmap bitmap) {
							if (avatarView.getTag().equals(url))
							{
								setAvatarBitmap(avatarView, bitmap);
							}
							
						}
					});
				} else {
					avatarView.setTag(picUrl);
					setAvatarBitmap(avatarView, bitmap);
				}
			} else {
				// With no URL, both avatars show the default image and avatarLoaded stays false,
				// so a later star-info update tries again.
				ImageUtils.showResourceSafely(avatarView, R.drawable.default_user_bg);
				ImageUtils.showResourceSafely(starAudioHead, R.drawable.default_user_bg);
			}
		}
    }
    
    private void setAvatarBitmap(ImageView avatarView, Bitmap bitmap) {
    	try {
			// The crop size is the shorter edge: a 300x200 bitmap gives 200. The flag below is set
			// only after both avatars succeed. On OutOfMemoryError the caches are cleared and the
			// flag stays false, so the next loadAvatar call retries.
			avatarView.setImageBitmap(ImageUtils.cropToSquare(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight())));
			starAudioHead.setImageBitmap(ImageUtils.cropToSquare(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight())));
			avatarLoaded = true;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			ImageCacheUtils.getCache().clearMemory();
			Cache.clear();
			System.gc();
		}
    }
    
    @Override
    public void onDataChanged(IssueKey key, Object value) {
    	if(IssueKey.SWITCH_STAR_IN_LIVE.equals(key)) {
    		// Clears the flag and shows default images first, so the previous star's face is not
    		// left on screen while the new one loads.
    		avatarLoaded = false;

			ImageUtils.showResourceSafely(starHeadLoading, R.drawable.default_user_bg);
			ImageUtils.showResourceSafely(starAudioHead, R.drawable.default_user_bg);
    		loadAvatar(starHeadLoading);
    	} else if(IssueKey.REQUEST_LIVE_STAR_INFO_SUCCESS.equals(key)) {
    		// Does nothing if the avatar is already loaded; otherwise it retries with the current
    		// LiveCommonData values.
    		loadAvatar(starHeadLoading);
    	}
    }

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Portrait uses the parent's measure specs; landscape forces exactly the screen width and
    	// height, whatever the parent offers.
    	if(this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			super.onMeasure(widthMeasureSpec,heightMeasureSpec);
		} else {
			super.onMeasure(MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenWidth(), MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenHeight(), MeasureSpec.EXACTLY));
		}
    }
}
