/*
 * HeartView is an ImageView that can build a heart bitmap: a border image with a heart image drawn
 * centered on top in a chosen color. Both source images are decoded once and kept in static
 * fields, and the canvas and paint that compose them are also static, so all instances draw
 * through the same objects.
 */
package com.welnotix.android.widget.live.bottom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welnotix.android.R;

/**
 * Customize the heart UI
 */
public class HeartView extends ImageView {

    /**
     * Shared by every call; its color filter is set for the heart and then cleared again.
     */
    private static final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final static Canvas canvas = new Canvas();

    /**
     * Decoded on first use and then reused by all instances.
     */
    private static Bitmap heartBitmap;
    private static Bitmap borderBitmap;

    private int heartRes = R.drawable.heart;
    private int borderRes = R.drawable.heart_border;


    public HeartView(Context context) {
        super(context);
    }

    public HeartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    /**
     * Draws the border, then draws the heart centered and tinted with SRC_ATOP, which keeps the
     * heart's alpha but replaces its color. For example, a 100x90 border and an 80x70 heart give
     * an offset of (10, 10). It returns null when newBitmap fails.
     */
    public final Bitmap getTintedBitmap(final int color) {
        Bitmap resultBitmap = null;
        if (null == heartBitmap) {
            heartBitmap = BitmapFactory.decodeResource(getResources(), heartRes);
        }
        if (null == borderBitmap) {
            borderBitmap = BitmapFactory.decodeResource(getResources(), borderRes);
        }

        final Bitmap source = heartBitmap;
        final Bitmap result = newBitmap(borderBitmap.getWidth(), borderBitmap.getHeight());
        if (result != null) {
            canvas.setBitmap(result); // set the given bitmap as our drawing target
            canvas.drawBitmap(borderBitmap, 0, 0, paint);
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
            canvas.drawBitmap(source, (borderBitmap.getWidth() - source.getWidth()) / 2.0f, (borderBitmap.getHeight() - source.getHeight()) / 2.0f, paint);
            // Clears the filter so later draws on the shared paint are not tinted.
            paint.setColorFilter(null);
            canvas.setBitmap(null);

            resultBitmap = result;
        }
        return resultBitmap;
    }

    /**
     * Catches OutOfMemoryError and returns null instead, which callers must handle.
     */
    private static Bitmap newBitmap(int width, int height) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

}
