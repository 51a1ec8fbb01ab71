/*
 * Animates a shimmer around the view's edge. On each frame a white point moves clockwise along the
 * border and drops a spark there, which fades over about 33 frames. Every 15 frames a star bitmap
 * appears at a random spot; it fades and grows in, holds for 50 frames, then fades out while
 * spinning. onDraw is both the renderer and the clock: it advances every counter and reposts
 * itself every 20 ms, but only while the window has focus. Gaining focus restarts the loop after
 * one second, onMeasure supplies the size the border path uses, and setupShimmer resets the path
 * and the particles.
 */
package com.welnotix.android.widget.live.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.welnotix.android.R;
import com.welnotix.android.framework.storage.cache.Cache;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageCacheUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ShimmerBorderView extends View {
    /**
     * The distance in pixels that the head point moves along the perimeter on each 20 ms frame.
     */
    private static final int SPEED = DisplayUtils.dpToPx(2);
    /**
     * drawPoint uses the stroke width as the point size, so the head and each spark are drawn 4dp
     * across.
     */
    private static final int STROKE_WIDTH = DisplayUtils.dpToPx(4);
    private Paint paint;

    public ShimmerBorderView(Context context) {
        super(context);
        init(context);
    }

    public ShimmerBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The distance travelled along the border, measured clockwise from the top-left corner and
     * kept in [0, perimeter).
     */
    private int progress;
    private Bitmap starBitmap;
    private Matrix matrix;
    private int width, height;

    private List<SparkParticle> sparks = new ArrayList<SparkParticle>();
    // 每个tick生成一个粒子
    private int sparkTick;

    private List<StarParticle> stars = new ArrayList<StarParticle>();
    /**
     * A frame counter taken modulo 15; a star is added whenever it is 0, which gives one star
     * every 15 frames.
     */
    private int starTick;

    /**
     * A spark stays where it was created and loses 0.03 alpha per frame before it is drawn, so it
     * is first drawn at 0.97 and is removed after about 34 frames.
     */
    private final class SparkParticle {
        float alpha = 1.0f;
        float fadeStep = 0.03f;
        float x, y;

        public SparkParticle(float x, float y) {
            super();
            this.x = x;
            this.y = y;
        }

    }

    /**
     * A star's alpha goes from 0.01 up to 1 in steps of 0.03, is clamped there, holds for 50
     * frames, then falls back to 0. The same alpha also sets its scale.
     */
    private final class StarParticle {
        float rotation;
        float alpha = 0.01f;
        float fadeStep = 0.03f;
        boolean fadingIn = true;
        int holdTicks = 0;
        int spinSpeed = 1;
        float x, y;

        public StarParticle(int screenWidth, int screenHeight) {
            Random r = new Random();
            // The bounds passed in are the view size minus the bitmap size, so a translated,
            // unrotated star's top-left corner keeps the bitmap inside the view.
            x = r.nextFloat() * screenWidth;
            y = r.nextFloat() * screenHeight;
            spinSpeed = r.nextBoolean() ? 1 : -1;
        }
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.white));
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setStyle(Paint.Style.FILL);

        matrix = new Matrix();
        // If decoding runs out of memory, the caches are cleared and starBitmap stays null, so no
        // stars are added and only the border point and sparks are drawn.
        try {
            starBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.splash_star);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // 内存溢出OOM释放
            ImageCacheUtils.getCache().clearMemory();
            Cache.clear();
            System.gc();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without window focus nothing is drawn and no next frame is posted, so the loop stops
        // until onWindowFocusChanged restarts it.
        if (hasWindowFocus()) {
            // Maps progress onto the border: top edge left to right, right edge downward, bottom
            // edge right to left, then left edge upward. For example, with width 100 and height 50
            // the perimeter is 300; progress 120 gives (100, 20), progress 170 gives (80, 50) and
            // progress 260 gives (0, 40).
            int perimeter = (width + height) * 2;
            int mloc = width;
            int mloc2 = width * 2 + height;
            int x = 0, y = 0;
            if (progress < mloc) {
                x = progress;
                y = 0;
            } else if (progress < width + height) {
                x = width;
                y = progress - mloc;
            } else if (progress < mloc2) {
                x = width * 2 + height - progress;
                y = height;
            } else {
                x = 0;
                y = perimeter - progress;
            }

            paint.setAlpha(0xFF);
            canvas.drawPoint(x, y, paint);

            float pX = x;
            float pY = y;

            if (sparkTick == 0) {
                // 创建新的Spark
                sparks.add(new SparkParticle(pX, pY));
            }

            Iterator<SparkParticle> it = sparks.iterator();
            while (it.hasNext()) {
                SparkParticle p = it.next();
                // Fading happens before drawing, and a spark whose alpha reaches 0 is removed
                // instead of drawn.
                p.alpha -= p.fadeStep;
                if (p.alpha <= 0) {
                    it.remove();
                } else {
                    paint.setAlpha((int) (p.alpha * 0xFF));
                    canvas.drawPoint(p.x, p.y, paint);
                }
            }

            if (starTick == 0 && starBitmap != null) {
                stars.add(new StarParticle(width - starBitmap.getWidth(), height - starBitmap.getHeight()));
            }

            Iterator<StarParticle> itr = stars.iterator();
            while (itr.hasNext()) {
                StarParticle p = itr.next();
                // The star turns by spinSpeed × 30 × 0.03, which is ±0.9 degrees per frame.
                p.rotation += p.spinSpeed * 30 * p.fadeStep;
                // The clamp below sets alpha to exactly 1, so this hold branch is reached. Once 50
                // hold frames pass, fadingIn turns false and the next frames go to the fade-out
                // path.
                if (p.alpha >= 1 && p.fadingIn) {
                    // Star Fully faded in, count ticks for hold time
                    p.holdTicks++;
                    if (p.holdTicks >= 50) {
                        p.fadingIn = false;
                    }
                } else {
                    // We're fading in/out
                    if (p.fadingIn) {
                        p.alpha += p.fadeStep;
                    } else {
                        p.alpha -= p.fadeStep;
                    }
                    p.alpha = Math.min(p.alpha, 1);
                }
                if (p.alpha <= 0) {
                    itr.remove();
                } else {
                    paint.setAlpha((int) (p.alpha * 0xFF));
                    // The matrix rotates the star, then scales it by alpha about the bitmap's
                    // center, then translates it to the star's top-left position, so the star
                    // grows and shrinks as it fades.
                    matrix.reset();
                    // rotate and scale around the center of the image
                    matrix.postRotate(p.rotation, starBitmap.getWidth() / 2, starBitmap.getHeight() / 2);
                    matrix.postScale(p.alpha, p.alpha, starBitmap.getWidth() / 2, starBitmap.getHeight() / 2);
                    matrix.postTranslate(p.x, p.y);
                    canvas.drawBitmap(starBitmap, matrix, paint);
                }
            }

            sparkTick++;
            // Modulo 1 keeps sparkTick at 0, so a spark is added on every frame.
            sparkTick %= 1;
            starTick++;
            starTick %= 15;

            progress += SPEED;
            // Needs a measured, non-zero size, because perimeter is the divisor here.
            progress %= perimeter;
            // This reposting is what drives the animation; each frame schedules the next one 20 ms
            // later.
            postInvalidateDelayed(20);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size is cached so that onDraw can compute the border path and the star
        // bounds.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    /**
     * Puts the border point back at the start and drops the particles on screen.
     */
    public void setupShimmer() {
        // Nothing is invalidated here; the next drawn frame simply starts from the top-left corner
        // with no particles.
        progress = 0;
        sparkTick = 0;
        starTick = 0;
        sparks.clear();
        stars.clear();
    }

    /**
     * Starts drawing the shimmer now, without waiting for the window to get focus.
     */
    public void startShimmer() {
        // onDraw draws and schedules the next frame only while the window has focus, so this call
        // starts the loop only when focus is already held.
        invalidate();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            // Losing focus needs no handling, because the loop stops by itself at the next onDraw.
            postInvalidateDelayed(1000);
        }
    }
}
