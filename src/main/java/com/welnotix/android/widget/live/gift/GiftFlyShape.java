/*
 * Draws copies of one bitmap rising along ten random curves from the bottom of its host surface to
 * the top, fading out over 40 frames. start builds the curves once and runs a one-second linear
 * animator whose value is the shared distance travelled. The host's draw thread calls draw each
 * frame with its frame counter. When the frames run out, stop ends the animator on the UI thread
 * and tells the host to stop drawing.
 */
package com.welnotix.android.widget.live.gift;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.welnotix.android.framework.utils.DisplayUtils;

import java.util.Random;

public class GiftFlyShape {

    // 动画进度（沿路径的距离）
    private float animatedDistance = 0;

    // 动画控制器
    private ValueAnimator flyAnimator;

    // 画笔
    private Paint paint = new Paint();

    /**
     * Built on the first start only and reused afterwards, so the screen width and host bottom are
     * those seen at that first call.
     */
    private Path[] paths;

    private PathMeasure[] pathMeasures;

    private Bitmap flowerBitmap = null;

    private View hostView;

    private final int PATH_COUNT = 10;

    private float[] posTan;

    private Random random = new Random();

    private int startTime = 0;

    private SurfaceHolder surfaceHolder;
    
    public GiftFlyShape(SurfaceView view) {
        hostView = view;
    }

    public final void setBitmap(Bitmap bitmap) {
        // 重置图片
        flowerBitmap = bitmap;
        if (hostView.getVisibility() != View.VISIBLE) {
            hostView.setVisibility(View.VISIBLE);
        }
    }

    public final void start(SurfaceHolder holder) {
        surfaceHolder = holder;
        // 重置动画进度
        animatedDistance = 0;

        final int topMargin = 200;

        int screenWidth = DisplayUtils.getScreenWidth();
        if (paths == null && pathMeasures == null) {
            paths = new Path[PATH_COUNT];
            pathMeasures = new PathMeasure[PATH_COUNT];
            int subScreenWidth = DisplayUtils.getScreenWidth() / 2;
            for (int i = 0; i < PATH_COUNT; i++) {
                Path path = new Path();
                path.moveTo(random.nextFloat() * screenWidth, hostView.getBottom());
                // Even-numbered paths bend through a quarter of the screen width and odd-numbered
                // ones through three quarters, each with a control point 200 pixels down; every
                // path ends at a random x on the top edge.
                if (i % 2 == 0) {
                    path.quadTo(subScreenWidth / 2, topMargin, random.nextFloat()
                            * screenWidth, 0);
                } else {
                    path.quadTo(subScreenWidth / 2 + subScreenWidth,
                            topMargin, random.nextFloat() * screenWidth, 0);

                }
                paths[i] = path;
                pathMeasures[i] = new PathMeasure(path, false);
            }

            posTan = new float[2];
        }

        if (surfaceHolder != null) {
            // This centred curve is only measured: its length becomes the animator's end value, so
            // every bitmap path is sampled at the same distance whatever its own length.
            Path path = new Path();
            int subScreenWidth = DisplayUtils.getScreenWidth() / 2;
            path.moveTo(subScreenWidth, hostView.getBottom());
            path.quadTo(subScreenWidth / 2, topMargin, subScreenWidth, 0);
            PathMeasure measure = new PathMeasure(path, false);
            flyAnimator = ValueAnimator.ofFloat(0, measure.getLength());
            flyAnimator.setInterpolator(new LinearInterpolator());
            flyAnimator.setDuration(1000);
            flyAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    animatedDistance = (Float) animation.getAnimatedValue();
                }
            });
            flyAnimator.start();
        }
    }

    public final void draw(Canvas canvas, int frameCount) {
        int actualFrameCount = frameCount - startTime;
        // Frames count from startTime; for frames 0 to 20 the alpha is 255, after which it falls
        // by about 12.75 per frame, e.g. frame 30 gives (int)(255*10/20f) = 127.
        if (flowerBitmap != null && actualFrameCount < 40) {
            paint.reset();
            int alpha = (int) (255 * (Math.min(20, (40 - actualFrameCount))) / 20f);
            paint.setAlpha(alpha);
            for (PathMeasure pathMeasure : pathMeasures) {

                final float controlValue = 50;

                // Each bitmap sits 50 pixels further along its path than the animator's distance;
                // PathMeasure clamps the distance to the path's length, so a shorter path holds
                // its bitmap at its end. The bitmap is centred horizontally on that point, with
                // its top edge at the point's y.
                pathMeasure.getPosTan(animatedDistance + controlValue, posTan, null);

                // 绘制bitmap在画布上
                canvas.drawBitmap(flowerBitmap, posTan[0] - flowerBitmap.getWidth() / 2,
                        posTan[1], paint);
                
                Log.d("zfn","drawFlower,W="+DisplayUtils.getScreenWidth()+",H="+posTan[1]);
            }
        } else {
            // Reached once 40 frames have passed or when no bitmap is set.
            stop();
        }
    }

    /**
     * The host's context must be an Activity and the host must be a GiftShapeAnimationView. The
     * animator is ended on the UI thread because draw calls this from the drawing thread;
     * resetting the host's draw state ends that thread's loop.
     */
    public final void stop() {
        // 在UI线程结束动画
        ((Activity) hostView.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (flyAnimator != null) {
                    flyAnimator.end();
                    flyAnimator = null;
                }   
            }
        });
        

        // 重置状态不在绘制
        ((GiftShapeAnimationView) hostView).resetDrawState();
    }

}
