/*
 * Builds random two-segment curved paths for animated views and leaves the animation itself to
 * subclasses. Config reads sizes, offsets, random ranges and timing from a styled attribute array,
 * falling back to resource defaults. buildPath uses the shared Random to start each path near the
 * parent's bottom and climb by a height that grows with the current count.
 */
package com.welnotix.android.widget.live.bottom;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;

import com.welnotix.android.R;
import com.welnotix.android.framework.utils.DisplayUtils;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractPathAnimator {
    /**
     * Static and replaced by every constructor, so randomOffset and buildPath share the Random of
     * the latest instance; randomOffset needs at least one instance made first.
     */
    private static Random random;

    public static class Config {
        public int initX;
        public int initY;
        public int bezierXRand;
        public int lengthRand;
        public int bezierFactor;
        public int xPointFactor;
        public int length;
        public int width;
        public int height;
        public int duration;

        static Config fromTypedArray(TypedArray array) {
            Config config = new Config();
            Resources res = array.getResources();
            // Attribute indices 0 to 9 are read in a fixed order; getDimension yields a float that
            // the int cast truncates, while the two integer entries use getInteger.
            config.initX = (int) array.getDimension(0,
                                                    res.getDimensionPixelOffset(R.dimen.heart_anim_init_x));
            config.initY = (int) array.getDimension(1,
                                                    res.getDimensionPixelOffset(R.dimen.heart_anim_init_y));
            config.bezierXRand = (int) array
                    .getDimension(2,
                                  res.getDimensionPixelOffset(R.dimen.heart_anim_bezier_x_rand));
            config.length = (int) array.getDimension(5,
                                                     res.getDimensionPixelOffset(R.dimen.heart_anim_length));
            config.lengthRand = (int) array
                    .getDimension(3,
                                  res.getDimensionPixelOffset(R.dimen.heart_anim_length_rand));
            config.bezierFactor = array
                    .getInteger(8,
                                res.getInteger(R.integer.heart_anim_bezier_factor));
            config.xPointFactor = (int) array
                    .getDimension(4,
                                  res.getDimensionPixelOffset(R.dimen.heart_anim_x_point_factor));
            config.width = (int) array.getDimension(6,
                                                    res.getDimensionPixelOffset(R.dimen.heart_size_width));
            config.height = (int) array.getDimension(7,
                                                     res.getDimensionPixelOffset(R.dimen.heart_size_height));
            config.duration = array
                    .getInteger(9,
                                res.getInteger(R.integer.anim_duration));
            return config;
        }
    }

    protected final Config config;

    public AbstractPathAnimator(Config config) {
        this.config = config;
        random = new Random();
    }

    public static float randomOffset() {
        // Returns a value in [-30.3, 0.3): nextFloat's [0, 1) scaled by 30.6 and shifted down by
        // 30.3.
        return random.nextFloat() * 30.6F - 30.3F;
    }

    public final Path buildPath(AtomicInteger heartCount, View parent) {
        Random r = AbstractPathAnimator.random;
        // bezierXRand and lengthRand must be positive, since nextInt rejects a zero or negative
        // bound, and bezierFactor must be non-zero for the division below.
        int dx = r.nextInt(config.bezierXRand);
        int dx2 = r.nextInt(config.bezierXRand);
        int y1 = parent.getHeight() - config.initY;
        // Rise height: a count of 2, length 100 and lengthRand 50 give 30 + 200 + 0..49, so dy
        // falls between 230 and 279 pixels.
        int dy = heartCount.intValue() * 15 + config.length * 2 + r.nextInt(config.lengthRand);
        int bezierDy = dy / config.bezierFactor;
        int x1 = dx + config.xPointFactor;
        int x2 = dx2 + config.xPointFactor;
        int y2 = y1 - dy;
        int y1_2 = y1 - (dy / 2);
        Path path = new Path();
        // Starts at a random x from 162 dp up to but not including 176 dp, initY above the
        // parent's bottom; the first curve reaches halfway up at x1, the second continues from
        // there to the top point at x2.
        path.moveTo(r.nextInt(DisplayUtils.dpToPx(14)) + DisplayUtils.dpToPx(162), y1);
        path.cubicTo(config.initX,
                     y1 - bezierDy,
                     x1,
                     y1_2 + bezierDy,
                     x1,
                     y1_2);
        path.moveTo(x1, y1_2);
        path.cubicTo(x1,
                     y1_2 - bezierDy,
                     x2,
                     y2 + bezierDy,
                     x2,
                     y2);
        return path;
    }

    public abstract void animate(View heart, ViewGroup parent);

}
