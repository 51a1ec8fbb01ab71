/*
 * Plays a firework-style animation when a gift event arrives. While the view is attached, it
 * listens for the mobile gift animation key and acts only when the gift's id equals the cached
 * "yanhua" config value. A run first raises a rocket image by a third of the screen height over
 * 500 ms. It then plays a 15-frame one-shot burst and, once the burst's total frame time has
 * passed, hides everything. Events that arrive during a run are queued, and each queued entry
 * triggers one more run. The child images are built in the constructor, but their frames, layout
 * and attachment are added in onFinishInflate, so the view expects to be inflated from XML.
 */
package com.welnotix.android.widget.live.gift.mobile;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.utils.AppUtils;
import com.welnotix.android.framework.utils.DisplayUtils;

import org.json.JSONObject;

import java.util.concurrent.LinkedBlockingQueue;

public class MobileGiftAnimationView extends RelativeLayout implements OnDataChangeObserver {
	
	private AnimationDrawable mFrameAnimation;
	private ImageView mFlyImage;
	private ImageView mFrameImage;
	/**
	 * Set at the start of playAnimation and cleared by the delayed cleanup; onDataChanged uses it
	 * to choose between queueing and playing.
	 */
	private boolean playing;
	
	/**
	 * 广播队列
	 */
	private LinkedBlockingQueue<Message.SendGiftModel> queue = new LinkedBlockingQueue<Message.SendGiftModel>(100);

	public MobileGiftAnimationView(Context context) {
		this(context, null);
	}

	public MobileGiftAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFlyImage = new ImageView(context);
		mFrameImage = new ImageView(context);
		mFrameAnimation = new AnimationDrawable();
		// One-shot, so the burst plays its frames once and stops instead of looping.
		mFrameAnimation.setOneShot(true);
	}

	/**
	 * 播放动画
	 */
	private void playAnimation() {
		// The whole view must be shown, because the cleanup of the previous run sets it to GONE.
		if(getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
		playing = true;
		mFlyImage.setVisibility(View.VISIBLE);
		// The translation moves the rocket from its bottom position up by a third of the screen
		// height, slowing down with a DecelerateInterpolator.
		TranslateAnimation t = new TranslateAnimation(0, 0, 0,
				-DisplayUtils.getScreenHeight() / 3);
		t.setInterpolator(new DecelerateInterpolator());
		t.setDuration(500);
		t.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mFlyImage.setVisibility(View.GONE);
				// The burst and its cleanup are started only when the frame animation is not
				// already running.
				if (mFrameAnimation != null && !mFrameAnimation.isRunning()) {
					if (mFrameImage.getVisibility() != View.VISIBLE) {
						mFrameImage.setVisibility(View.VISIBLE);
					}
					
					// The total of all frame durations: 4 × 50 + 7 × 70 + 3 × 80 + 90 = 1020 ms
					// with the frames added in onFinishInflate.
					int time = 0;

					if (mFrameAnimation != null) {
						for (int i = 0; i < mFrameAnimation.getNumberOfFrames(); i++)
							time += mFrameAnimation.getDuration(i);
					}
					
					// The handler uses the looper of the calling thread, which is the UI thread
					// for animation callbacks, so the cleanup runs there about when the last frame
					// ends.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mFrameImage.setVisibility(GONE);
							setVisibility(View.GONE);
							playing = false;
							// poll discards the queued model; only its presence matters, because
							// every run plays the same images.
							if(queue.poll() != null) {
								playAnimation();
							}
						}
					}, time);
					
					mFrameAnimation.start();
				}
			}
		});
		mFlyImage.startAnimation(t);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Events are received only while the view is attached; onDetachedFromWindow unregisters.
		DataChangeNotification.getInstance().register(
				IssueKey.MOBILE_GIFT_SHAPE_ANIMATION_NOTIFY, this);
	}

	/**
	 * 切换横竖屏时调用此方法
	 */
	@Override
	protected void onConfigurationChanged(
			android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After a rotation the burst is re-placed at a sixth of the screen height in portrait or
		// at 24dp in landscape. -1 is RelativeLayout.TRUE.
		final LayoutParams para = (LayoutParams) mFrameImage.getLayoutParams();
		para.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		if(newConfig.orientation ==  Configuration.ORIENTATION_PORTRAIT) {
			para.topMargin = DisplayUtils.getScreenHeight() / 6;
		} else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			para.topMargin = DisplayUtils.dpToPx(24);
		}
		mFrameImage.setLayoutParams(para);
		// The burst image is hidden even during a run; the cleanup already posted still runs at
		// its scheduled time.
		mFrameImage.setVisibility(View.GONE);
	}

	@Override
	public void onDataChanged(IssueKey eventType, Object value) {
		if(!IssueKey.MOBILE_GIFT_SHAPE_ANIMATION_NOTIFY.equals(eventType)) {
			return;
		}
		Message.SendGiftModel model = (Message.SendGiftModel) value;
		// Nothing plays when the config is missing, its "yanhua" value is not an Integer, the
		// model is null, or the gift id differs.
		JSONObject animationConfig = (JSONObject) AppUtils.getCachedJsonObject("mobile_gift_animation");
		Object object = animationConfig != null ? animationConfig.opt("yanhua") : null;
		if (object != null && object instanceof Integer) {
			if(model == null) {
				return;
			}
			if ((Integer) object == model.getData().getGift().getId()) {
				if (playing == true) {
					// offer returns false once 100 models are waiting, and the extra event is
					// dropped.
					queue.offer(model);
				} else {
					playAnimation();
				}
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		DataChangeNotification.getInstance().unregister(this);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The durations of these 15 frames sum to the 1020 ms wait used in playAnimation.
		mFrameAnimation.addFrame(getResources()
				.getDrawable(R.drawable.yanhua_01), 50);
		mFrameAnimation.addFrame(getResources()
				.getDrawable(R.drawable.yanhua_02), 50);
		mFrameAnimation.addFrame(getResources()
				.getDrawable(R.drawable.yanhua_03), 50);
		mFrameAnimation.addFrame(getResources()
				.getDrawable(R.drawable.yanhua_04), 50);
		mFrameAnimation.addFrame(getResources()
				.getDrawable(R.drawable.yanhua_05), 70);
		mFrameAnimation.addFrame(getResources()
				.getDrawable(R.drawable.yanhua_06), 70);
		mFrameAnimation.addFrame(getResources()
				.getDrawable(R.drawable.yanhua_07), 70);
		mFrameAnimation.addFrame(getResources()
				.getDrawable(R.drawable.yanhua_08), 70);
		mFrameAnimation.addFrame(getResources()
				.getDrawable(R.drawable.yanhua_09), 70);
		mFrameAnimation.addFrame(getResources()
				.getDrawable(R.drawable.yanhua_10), 70);
		mFrameAnimation.addFrame(getResources()
				.getDrawable(R.drawable.yanhua_11), 70);
		mFrameAnimation.addFrame(getResources()
				.getDrawable(R.drawable.yanhua_12), 80);
		mFrameAnimation.addFrame(getResources()
				.getDrawable(R.drawable.yanhua_13), 80);
		mFrameAnimation.addFrame(getResources()
				.getDrawable(R.drawable.yanhua_14), 80);
		mFrameAnimation.addFrame(getResources()
				.getDrawable(R.drawable.yanhua_15), 90);
		mFrameImage.setImageDrawable(mFrameAnimation);
		mFrameImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

		mFlyImage.setImageDrawable(getResources().getDrawable(
				R.drawable.yanhua_00));
		mFlyImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The rocket is added after the burst image, so it is drawn on top. addView gives both
		// children default RelativeLayout.LayoutParams, which makes the casts below valid.
		this.addView(mFrameImage);
		this.addView(mFlyImage);

		final LayoutParams para = (LayoutParams) mFrameImage.getLayoutParams();
		para.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		
		para.topMargin = DisplayUtils.getScreenHeight() / 6;
		mFrameImage.setLayoutParams(para);
		mFrameImage.setVisibility(View.GONE);

		final LayoutParams tpara = (LayoutParams) mFlyImage.getLayoutParams();
		tpara.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		// The rocket starts 12dp above the bottom center, and playAnimation moves it up from that
		// point.
		tpara.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		tpara.bottomMargin = DisplayUtils.dpToPx(12);
		mFlyImage.setLayoutParams(tpara);
		mFlyImage.setVisibility(View.GONE);
		// The whole view stays hidden until a matching event starts a run.
		setVisibility(View.GONE);
	}
}
