/*
 * Vertical index bar showing # and A to Z in equal slices. dispatchTouchEvent maps the touch's y
 * position to a slot, reports each new letter to the listener and marks it selected. onDraw paints
 * the selected letter white and draws a translucent rounded background while a finger is down.
 */
package com.welnotix.android.widget.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LetterListView extends View {

	public interface OnTouchingLetterChangedListener{
		public void onTouchingLetterChanged(String s); 
	}
	
	private String[] letters = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", 
								 "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
								 "Y", "Z" };   
	/**
	 * -1 means nothing is selected; a touch ends by resetting it to -1, so the next press reports
	 * its letter even when it is the same one.
	 */
	private int selectedIndex = -1;
	private Paint paint = new Paint();	
	private boolean touching = false;
	private OnTouchingLetterChangedListener listener;

	public LetterListView(Context context) {
		super(context);
	}

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LetterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// 触摸时绘制半透明圆角背景
		if (touching) {
			paint.reset();
			paint.setAntiAlias(true); 
			paint.setColor(Color.parseColor("#33000000"));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), 15, 15, paint);
		}

		int height = getHeight(); 
		int width = getWidth(); 
		// Integer division drops the remainder, so a height of 540 gives each of the 27 slots 20
		// pixels.
		int singleHeight = height / letters.length; 

		for (int i = 0; i < letters.length; i++) {
			paint.setColor(Color.parseColor("#000000")); 
			paint.setTextSize(20); 
			paint.setTypeface(Typeface.DEFAULT_BOLD); 
			paint.setAntiAlias(true); 
			if (i == selectedIndex) {
				paint.setColor(Color.parseColor("#ffffff"));
				paint.setFakeBoldText(true); 
			}

			float xPos = width / 2 - paint.measureText(letters[i]) / 2;
			// The text baseline sits at the bottom of slot i; for example, slot 2 with 20-pixel
			// slots draws at y 60.
			float yPos = singleHeight * i + singleHeight; 

			canvas.drawText(letters[i], xPos, yPos, paint);
			// Resetting after each letter keeps the white color and fake bold from carrying over
			// to the next letter.
			paint.reset(); 
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		final int action = event.getAction();
		final float y = event.getY();
		final int oldSelectedIndex = selectedIndex; 
		final OnTouchingLetterChangedListener listener = this.listener;
		// Maps the touch to a slot: y 100 on a 540-pixel view gives 100/540*27 = 5, which is E,
		// while y at or past the bottom gives 27 or more, which the range check below drops.
		final int selectedIndex = (int) (y / getHeight() * letters.length);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			if (oldSelectedIndex != selectedIndex && listener != null) {
				// 防止选择的是null，0-1就是null
				if (selectedIndex >= 0 && selectedIndex < letters.length) {
					listener.onTouchingLetterChanged(letters[selectedIndex]);
					this.selectedIndex = selectedIndex;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE: 
			if (oldSelectedIndex != selectedIndex && listener != null) {
				// 防止选择的是null， 0-1就是null
				if (selectedIndex >= 0 && selectedIndex < letters.length) {
					listener.onTouchingLetterChanged(letters[selectedIndex]);
					this.selectedIndex = selectedIndex;
					invalidate();
				}
			}

			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			this.selectedIndex = -1;
			invalidate();
			break;
		}
		// Every event is consumed here and super is never called, so onTouchEvent and any touch
		// listener are not reached through this view's dispatch.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public final void setOnTouchingLetterChangedListener( 
			OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}


}
