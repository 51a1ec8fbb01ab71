/*
 * Animates a free gift flying in from a start point into a gift box, then, when the close button
 * is pressed, flies it from the box into the bag and dismisses the dialog. Callers set the gift,
 * the bag and meme positions and the bag view size before show(): show() reads the gift at once,
 * and both animations read the coordinates later. show() hides everything but the flying gift and
 * waits 100 ms. It then runs a combined alpha, rotate, scale and translate set, and when that ends
 * it reveals the box and starts two endlessly blinking backgrounds. The close handler stops the
 * blinks and plays the flight into the bag.
 */
package com.welnotix.android.widget.live.gift;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnotix.android.R;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.framework.utils.ImageUtils;
import com.welnotix.android.framework.widget.dialog.BaseDialog;
import com.welnotix.android.utils.GiftUtils;

public class ShowFreeGiftDialog extends BaseDialog {

    GiftListResult.Gift gift;
    /**
     * Screen position of the bag, read only by the close handler as the exit flight target.
     */
    int bagX;
    int bagY;
    /**
     * Start point of the entry flight, read when the delayed entry animation runs.
     */
    int memeX;
    int memeY;
    /**
     * Bag view size, used to offset the exit target and to shift the entry start x by half a
     * width.
     */
    int bagViewWidth;
    int bagViewHeight;
    Button closeBtn;
    TextView giftNameText;
    ImageView giftIconView;
    ImageView giftBoxView;
    ImageView giftBoxBgView1;
    ImageView giftBoxBgView2;
    View messageText;
    ImageView giftAnimationView;
    View backgroundView;

    public ShowFreeGiftDialog(Context context) {
        super(context, R.layout.layout_free_gift, -1, -1);

        // Views are looked up after super() has set the dialog's layout.
        closeBtn = (Button)findViewById(R.id.close_btn);
        giftNameText = (TextView)findViewById(R.id.gift_name_tv);
        giftIconView = (ImageView) findViewById(R.id.gift_icon_view);
        giftBoxView = (ImageView) findViewById(R.id.gift_box_view);
        giftBoxBgView1 = (ImageView) findViewById(R.id.gift_box_bg_view1);
        giftBoxBgView2 = (ImageView) findViewById(R.id.gift_box_bg_view2);
        messageText = findViewById(R.id.message_tv);
        giftAnimationView = (ImageView) findViewById(R.id.gift_animation_view);
        backgroundView = findViewById(R.id.background_view);

        closeBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Fly the gift from the box into the bag, then close the dialog
                int[] locationCoordinate = new int[2];
                giftBoxView.getLocationOnScreen(locationCoordinate);
                int startX = locationCoordinate[0];
                int startY = locationCoordinate[1];
                // offset is the flying view's own screen y; subtracting it turns a screen y into a
                // delta from the view's top. For example, a box at y=800 and a view at y=200 give
                // a start delta of 600. X values are passed unshifted, which treats the view's
                // left edge as screen x 0.
                giftAnimationView.getLocationOnScreen(locationCoordinate);
                int offset = locationCoordinate[1];

                // A view with an attached animation is still drawn by its parent while invisible,
                // so the endless blinks are cleared before the backgrounds are hidden.
                giftBoxView.setVisibility(View.INVISIBLE);
                giftBoxBgView1.clearAnimation();
                giftBoxBgView1.setVisibility(View.INVISIBLE);
                giftBoxBgView2.clearAnimation();
                giftBoxBgView2.setVisibility(View.INVISIBLE);
                messageText.setVisibility(View.INVISIBLE);
                closeBtn.setVisibility(View.INVISIBLE);
                giftAnimationView.setVisibility(View.VISIBLE);

                AnimationSet animationSet = new AnimationSet(true);

                // Aims at the bag's horizontal centre and at bagY minus half its height; for
                // example, bagX=600 and width=80 give a target x of 640.
                TranslateAnimation translateAnimation = new TranslateAnimation(startX, bagX + bagViewWidth / 2, startY - offset, bagY - bagViewHeight / 2);
                translateAnimation.setDuration(1000);
                translateAnimation.setInterpolator(new LinearInterpolator());

                int width = giftAnimationView.getWidth();
                int height = giftAnimationView.getHeight();
                // The pivot is given in pixels at half the view's size, so the gift shrinks to
                // nothing about its centre.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, width / 2f, height / 2f);
                scaleAnimation.setDuration(1000);

                // One full turn about its own centre. All three animations last 1000 ms and run
                // together.
                RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(1000);

                animationSet.addAnimation(rotateAnimation);
                animationSet.addAnimation(scaleAnimation);
                animationSet.addAnimation(translateAnimation);

                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The dialog closes only once the gift has reached the bag.
                        dismiss();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                giftAnimationView.startAnimation(animationSet);
            }
        });

        // Touches outside the dialog don't close it.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        // super.show() runs first so the views are attached before they are filled.
        super.show();
        giftNameText.setText(gift.getName());
        // The icon is looked up by gift id, with a default drawable shown until it loads.
        ImageUtils.loadImage(giftIconView, GiftUtils.getPicUrlById(gift.getId()), R.drawable.img_default_gift_bg);

        // Only the flying gift is visible at the start; the other views reappear when the entry
        // animation ends.
        closeBtn.setVisibility(View.INVISIBLE);
        giftBoxBgView1.setVisibility(View.INVISIBLE);
        giftBoxBgView2.setVisibility(View.INVISIBLE);
        giftBoxView.setVisibility(View.INVISIBLE);
        messageText.setVisibility(View.INVISIBLE);

        // The 100 ms delay lets the dialog lay out before screen positions are read; read straight
        // after show(), they could still be zero.
        giftAnimationView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fly the gift in to the box position, then reveal the box with blinking backgrounds
                int[] locationCoordinate = new int[2];
                AnimationSet animationSet = new AnimationSet(true);

                giftAnimationView.getLocationOnScreen(locationCoordinate);
                int offset = locationCoordinate[1];
                giftBoxView.getLocationOnScreen(locationCoordinate);
                // Starts at memeX plus half the bag width and ends on the box. The end y is
                // converted to a delta: a box at y=900 and a view at y=300 give 600.
                TranslateAnimation translateAnimation = new TranslateAnimation(memeX + bagViewWidth / 2, locationCoordinate[0], memeY, locationCoordinate[1] - offset);
                translateAnimation.setDuration(1000);
                translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

                // Pivot values here are absolute pixels, so the gift grows about a point at (0.5,
                // 0.5) near its top-left corner, unlike the exit scale.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, 0.5f, 0.5f);
                scaleAnimation.setDuration(1000);

                RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(1000);

                AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.3f);
                alphaAnimation.setDuration(1000);

                animationSet.addAnimation(alphaAnimation);
                animationSet.addAnimation(rotateAnimation);
                animationSet.addAnimation(scaleAnimation);
                animationSet.addAnimation(translateAnimation);

                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // The box, the message and the close button appear only after the gift
                        // lands, so the close handler can't run before the entry flight finishes.
                        closeBtn.setVisibility(View.VISIBLE);
                        giftBoxBgView1.setVisibility(View.VISIBLE);
                        giftBoxBgView2.setVisibility(View.VISIBLE);
                        giftBoxView.setVisibility(View.VISIBLE);
                        messageText.setVisibility(View.VISIBLE);

                        // Background 1 swings between 1.0 and 0.3 alpha every 300 ms, reversing
                        // forever, until the close handler clears it.
                        AlphaAnimation alphaAnimation1 = new AlphaAnimation(1.0f, 0.3f);
                        alphaAnimation1.setDuration(300);
                        alphaAnimation1.setRepeatCount(AlphaAnimation.INFINITE);
                        alphaAnimation1.setRepeatMode(AlphaAnimation.REVERSE);
                        giftBoxBgView1.startAnimation(alphaAnimation1);

                        // Background 2 starts low and rises while background 1 falls, so the two
                        // blink out of phase.
                        AlphaAnimation alphaAnimation2 = new AlphaAnimation(0.3f, 1.2f);
                        alphaAnimation2.setDuration(300);
                        alphaAnimation2.setRepeatCount(AlphaAnimation.INFINITE);
                        alphaAnimation2.setRepeatMode(AlphaAnimation.REVERSE);
                        giftBoxBgView2.startAnimation(alphaAnimation2);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });


                giftAnimationView.startAnimation(animationSet);
            }
        }, 100);
    }

    /**
     * Must be called before show(), which dereferences gift immediately.
     */
    public void setGift(GiftListResult.Gift gift) {
        this.gift = gift;
    }

    public void setBagPosition(int x, int y) {
        this.bagX = x;
        this.bagY = y;
    }

    public void setMemePosition(int x, int y) {
        this.memeX = x;
        this.memeY = y;
    }

    /**
     * x is the width and y is the height.
     */
    public void setBagViewSize(int x, int y) {
        this.bagViewWidth = x;
        this.bagViewHeight = y;
    }
}
