/*
 * Draws an animated GIF inline in text. getDrawable returns the GifDrawable's current frame
 * stretched to mWidth by mHeight, and at most once per 100 ms posts a delayed redraw of the span's
 * last drawn rectangle so the host view keeps refreshing. draw records that rectangle's origin and
 * places the frame according to the draw model and alignment. getSize reports the width and sets
 * line metrics around the image. Without a live view, a drawable or frames, a transparent
 * rectangle of the same size stands in.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.view.View;

import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageCacheUtils;

import java.lang.ref.WeakReference;

/**
 * DynamicSpan，加入了GIF播放效果
 * 
 */
public class GifSpan extends DynamicDrawableSpan {
	public static final int EMOTICON_MODEL = 1;
	public static final int CENTER_VERTICAL = 2;
	public static final int LEVEL_MODEL = 3;

	/**
	 * 绘图模式
	 */
	private int mDrawModel;
	/**
	 * Held weakly so the span does not keep the view alive; getDrawable falls back to the
	 * placeholder once the view is collected.
	 */
	private WeakReference<View> mAttachViewRef;
	private GifDrawable mGifDrawable;
	private int mWidth;
	private int mHeight;
	private int mFrameCount;
	/**
	 * 标识当前Span起始坐标左方
	 */
	private int mLeft;
	/**
	 * 标识当前Span起始坐标顶部
	 */
	private int mTop;
	/**
	 * 上次draw时间戳
	 */
	private long mPreDrawTimeStamp;
	/**
	 * 刷新间隔
	 */
	private static final long REFRESH_DURATION = 100;
	/**
	 * 额外的行距，用于垂直居中显示
	 */
	private int mLineSpacingExtra;

	public void updateView(View view) {
		mPreDrawTimeStamp = 0;
		mAttachViewRef = new WeakReference<View>(view);
		// Resetting the timestamp to 0 makes the next getDrawable call pass the throttle and
		// schedule a redraw.
		mAttachViewRef.get().postInvalidateDelayed(REFRESH_DURATION);
	}

	public GifSpan(GifDrawable gifDrawable, View view, int verticalAlignment, int width, int height, int drawModel) {
		super(verticalAlignment);
		this.mWidth = width;
		this.mHeight = height;
		mDrawModel = drawModel;
		mAttachViewRef = new WeakReference<View>(view);
		mLineSpacingExtra = DisplayUtils.dpToPx(2);
		if (mGifDrawable == null) {
			try {
				mGifDrawable = gifDrawable;
				// A frame count of 0 keeps getDrawable on the transparent placeholder.
				mFrameCount = mGifDrawable.getNumberOfFrames();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				ImageCacheUtils.getCache().clearMemory();
				Cache.clear();
				System.gc();
				e.printStackTrace();
			}
		}
	}

	@Override
	public Drawable getDrawable() {
		Drawable drawable = null;
		// see if the gif file exists and has frame
		if (mAttachViewRef != null && mAttachViewRef.get() != null && mGifDrawable != null && mFrameCount > 0) {
			long curTimestamp = System.currentTimeMillis();
			// Example: last refresh at 1000 ms and now 1050 ms gives 50, not over 100, so the
			// frame is returned without posting another redraw.
			if (curTimestamp - mPreDrawTimeStamp > REFRESH_DURATION) {
				mPreDrawTimeStamp = curTimestamp;
				drawable = mGifDrawable.getCurrent();
				// gif的宽和高两不同，得把它扭曲成和输入文本的尺寸一致
				drawable.setBounds(0, 0, mWidth, mHeight);
				// The rectangle uses mLeft and mTop from the previous draw, so only the span's
				// area is redrawn.
				mAttachViewRef.get().postInvalidateDelayed(REFRESH_DURATION, mLeft, mTop, mLeft + mWidth, mTop + mHeight);
			}
			else {
				drawable = mGifDrawable.getCurrent();
			}
		}
		else {
			drawable = getDefaultDrawable();
		}
		return drawable;
	}

	private Drawable getDefaultDrawable() {
		Drawable drawable = new ColorDrawable(0x0);
		drawable.setBounds(0, 0, mWidth, mHeight);//必须调用setBounds才能显示图片
		return drawable;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable b = getDrawable();
		canvas.save();
		mLeft = (int) x;
		mTop = top;
		int yTranslated = top;
		if (mDrawModel == LEVEL_MODEL) {
			// Centres on mHeight; for top 0, bottom 40 and height 30, the image starts at 5.
			yTranslated += (bottom - top - mHeight) / 2;
		}
		else {
			if (mVerticalAlignment == ALIGN_BASELINE) {
				yTranslated = bottom - b.getBounds().bottom - paint.getFontMetricsInt().descent;
			}
			else {
				// 默认垂直居中显示
				yTranslated += (bottom - top - b.getBounds().bottom) / 2;

				// Lifts the image by 2 dp when the line is taller than the image and does not
				// start at the top.
				if (top > 0 && (bottom - top) > b.getBounds().bottom) {
					yTranslated -= mLineSpacingExtra;
				}
			}
		}
		canvas.translate(x, yTranslated);
		b.draw(canvas);
		canvas.restore();
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable drawable = getDrawable();
		Rect rect = drawable.getBounds();
		if (fm != null) {
			Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
			int fontHeight = fmPaint.bottom - fmPaint.top;
			int drHeight = rect.bottom - rect.top;
			// Example: font height 40 and image height 60 give ascent -40 and descent 20, spanning
			// the full 60.
			int centerY = drHeight / 2 - fontHeight / 4;
			fm.ascent = -(drHeight / 2 + fontHeight / 4);
			fm.descent = centerY;
			fm.top = fm.ascent;
			fm.bottom = centerY;
		}
		// Bounds always start at 0, so right equals the width.
		return rect.right;
	}
}
