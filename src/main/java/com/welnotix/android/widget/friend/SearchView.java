/*
 * Draws a centred search icon and the hint "搜索" inside an EditText while its text is empty. The
 * icon is loaded on attach and released on detach; sizes and colour come from SearchView styleable
 * attributes.
 */
package com.welnotix.android.widget.friend;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.welnotix.android.R;

public class SearchView extends EditText{
	
	private Drawable icon;
	private float iconSize=0;
	private float textSize=0;
	private int textColor=0xFF000000;
	private Paint paint;
	
	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SearchView);
		float density=context.getResources().getDisplayMetrics().density;
		// Defaults are 18dp for the icon and 14dp for the text, scaled by display density plus
		// 0.5.
		iconSize=ta.getDimension(R.styleable.SearchView_sv_iconSize, 18*density+0.5f);
		textColor=ta.getColor(R.styleable.SearchView_sv_textColor, 0xFFABB3CB);
		textSize=ta.getDimension(R.styleable.SearchView_sv_textSize, 14*density+0.5f);
		ta.recycle();
		// One anti-aliased paint is reused for every hint draw.
		paint=new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(textColor);
		paint.setTextSize(textSize);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int len = this.getText().toString().length();
		// The hint is drawn after super.onDraw so it sits over the field, and only when it is
		// empty.
		if(len==0){
			String hint="搜索";
			float textWidth = paint.measureText(hint);
			Paint.FontMetrics fm = paint.getFontMetrics();
			float textHeight = fm.bottom - fm.top;
			float iconTextPadding=8f;
			// Centres icon, gap and text as one group: width 300, icon 36, text 56 gives left =
			// (300 - 36 - 56 - 8) / 2 = 100.
			float left=(this.getWidth()-iconSize-textWidth-iconTextPadding)/2;
			float top=(getHeight()-iconSize)/2;
			canvas.save();
			canvas.translate(left + getScrollX(), top + getScrollY());
			if(icon!=null){
				icon.draw(canvas);
			}
			float startX = getScrollX() + iconSize + iconTextPadding;
			// Bottom of a vertically centred text box minus the font's bottom gives the baseline;
			// subtracting top moves it into the translated frame.
			float y = (getHeight() - (getHeight() - textHeight) / 2 + getScrollY()) - paint.getFontMetrics().bottom - top;
			canvas.drawText(hint, startX, y, paint);
					
			canvas.restore();
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Loading failures are ignored, leaving icon null so only the text is drawn.
		if(icon==null){
			try{
				icon=this.getContext().getResources().getDrawable(R.drawable.icon_friend_search);
				icon.setBounds(0, 0, (int)iconSize, (int)iconSize);
			}catch(Exception e){
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Clearing the callback and nulling the icon makes the next attach load a fresh drawable.
		if(icon!=null){
			icon.setCallback(null);
			icon=null;
		}
		super.onDetachedFromWindow();
	}
}
