/*
 * Draws a star bitmap that travels clockwise around the layout's border and leaves a trail of
 * fading, spinning stars. The constructor pads the layout by half the star's size so the children
 * sit inside the star's track. Each dispatchDraw, after the children are drawn and only while the
 * window has focus, does several steps: it maps travelOffset to a point on the border, draws the
 * leading star rotated in proportion to its progress, and adds a trail star every second frame. It
 * then fades and draws the trail, advances 2dp and asks for the next frame 20ms later. Losing
 * focus stops the loop, and regaining focus restarts it after one second.
 */
package com.welnotix.android.widget.live.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.welnotix.android.R;
import com.welnotix.android.framework.utils.DisplayUtils;
import android.graphics.Point;
import com.welnotix.android.widget.common.refresh.RotateTranslateOffset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ShimmerBorderRelativeLayout extends RelativeLayout {

    /**
     * Distance advanced per frame, converted to pixels once when the class loads.
     */
    private static final int borderStep = DisplayUtils.dpToPx(2);

    private int measuredWidth;
    private int measuredHeight;
    /**
     * Position along the perimeter, kept in the range from 0 up to but not including
     * 2*(trackWidth+trackHeight).
     */
    private int travelOffset;
    private float rotationAngle;
    /**
     * Alternates between 0 and 1, and a trail star is added only on 0 frames.
     */
    private int frameParity;

    private class Star {
        public Star(float x, float y) {
            this.x = x;
            this.y = y;
        }

        float x;
        float y;
        float alpha = 1.0f;
        /**
         * With 0.05 taken off each frame, a trail star lasts roughly 20 frames.
         */
        float fadeStep = 0.05f;
    }

    private List<Star> stars = new ArrayList<Star>();

    private Bitmap starBitmap;
    private Matrix matrix = new Matrix();
    private Paint paint = new Paint();
    private int starWidth;
    private int starHeight;

    public ShimmerBorderRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        starBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.splash_star);
        starWidth = starBitmap.getWidth();
        starHeight = starBitmap.getHeight();
        // Half-star padding on every side keeps children clear of the path the star follows.
        setPadding(starWidth / 2, starHeight / 2, starWidth / 2, starHeight / 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for dispatchDraw, which builds the track from these sizes.
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // Restarts the drawing loop one second after focus comes back.
            postInvalidateDelayed(1000);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (hasWindowFocus()) {
            int x = 0;
            int y = 0;
            // The star's size is subtracted so its top-left corner stays inside the view. For
            // example, a 300x100 view with a 20x20 star gives a track of 280 by 80 and a perimeter
            // of 720.
            int trackWidth = measuredWidth - starWidth;
            int trackHeight = measuredHeight - starHeight;
            // The fraction of the perimeter covered, times 360. With a perimeter of 720, an offset
            // of 180 gives 90 degrees.
            rotationAngle = (float) travelOffset / ((trackWidth + trackHeight) * 2);
            rotationAngle = rotationAngle * 360 % 360;

            matrix.reset();
            matrix.postRotate(rotationAngle);

            // walk the border clockwise: top, right, bottom, left
            if (travelOffset < trackWidth) {
                x = travelOffset;
            } else if (travelOffset < trackWidth + trackHeight) {
                y = travelOffset - trackWidth;
                x = trackWidth;
            } else if (travelOffset < trackWidth * 2 + trackHeight) {
                x = trackWidth * 2 + trackHeight - travelOffset;
                y = trackHeight;
            } else {
                y = (trackWidth + trackHeight) * 2 - travelOffset;
            }

            // The offset returned for this star size and angle is added to the border point before
            // drawing.
            Point offset = RotateTranslateOffset.getOffset(starWidth, starHeight, rotationAngle);
            matrix.postTranslate(x + offset.x, offset.y + y);

            canvas.drawBitmap(starBitmap, matrix, null);

            // Trail stars store the unrotated border point and take their own rotation when drawn.
            if (frameParity == 0) {
                stars.add(new Star(x, y));
            }

            Iterator<Star> iterator = stars.iterator();
            while (iterator.hasNext()) {
                Star star = iterator.next();
                // Each star fades before it is drawn and is removed through the iterator once its
                // alpha reaches 0, which keeps the list walk valid.
                star.alpha -= star.fadeStep;
                if (star.alpha <= 0) {
                    iterator.remove();
                    continue;
                }
                paint.reset();
                paint.setAlpha((int) (255 * star.alpha));
                matrix.reset();
                // A trail star spins twice while it fades. At alpha 0.75 the angle is 720*0.25,
                // which is 180 degrees.
                float angle = 720 * (1 - star.alpha) % 360;
                matrix.postRotate(angle);
                offset = RotateTranslateOffset.getOffset(starWidth, starHeight, angle);
                matrix.postTranslate(star.x + offset.x, star.y + offset.y);
                canvas.drawBitmap(starBitmap, matrix, paint);
            }

            frameParity += 1;
            frameParity %= 2;

            travelOffset += borderStep;
            // Wraps back to the top-left corner after a full lap.
            travelOffset %= (trackWidth + trackHeight) * 2;

            // Keeps the loop going at about 50 frames per second. The guard above ends it once
            // focus is lost.
            postInvalidateDelayed(20);
        }
    }
}
