/*
 * Plays a gift animation on a transparent surface layered above other views whenever a gift-sent
 * notification arrives. A gift with a count of 10 uses the flying-bitmap shape with 20 ms frames;
 * any other count uses the shape effect with 50 ms frames. One background thread draws both: it
 * locks the surface, clears it, paces itself to the frame interval and hands the canvas and a
 * shared frame counter to the active shape. It keeps looping only while drawState is 1 or 2 and it
 * is still the current drawThread, so resetting either ends it. The surface callbacks start and
 * stop drawing as the surface comes and goes.
 */
package com.welnotix.android.widget.live.gift;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.welnotix.android.cloudapi.data.Message;
import com.welnotix.android.cloudapi.result.GiftListResult;
import com.welnotix.android.framework.control.observer.DataChangeNotification;
import com.welnotix.android.framework.control.observer.IssueKey;
import com.welnotix.android.framework.control.observer.OnDataChangeObserver;
import com.welnotix.android.framework.utils.DisplayUtils;
import com.welnotix.android.framework.utils.ImageCacheUtils;
import com.welnotix.android.framework.widget.shape.GiftShapeEffect;
import com.welnotix.android.sdk.core.cache.ImageCache;
import com.welnotix.android.sdk.lib.util.LogUtils;
import com.welnotix.android.sdk.lib.util.StringUtils;
import com.welnotix.android.utils.GiftUtils;

public class GiftShapeAnimationView extends SurfaceView implements OnDataChangeObserver {

    /**
     * Static and public, so the interval is shared by every instance of this view; each gift and
     * each new surface sets it to 20 for the flying shape or 50 for the effect.
     */
    public static int FRAME_INTERVAL_MS = 50;
    private volatile LocalDrawThread drawThread;

    /**
     * 0 stops the drawing loop, 1 draws frames, and 2 keeps the loop alive without drawing.
     */
    private volatile int drawState = 0;
    
    private Object lock = new Object();
    private long lastFrameTime = 0L;

    // 礼物形状管理
    private GiftShapeEffect effect;

    private GiftFlyShape flyShape;

    private SurfaceHolder surfaceHolder;

    // 总帧数
    private int frameCount;

    /**
     * Chooses which shape the draw thread renders; it is also read when the surface is created, to
     * decide whether to restart the flying shape.
     */
    private volatile boolean useFlyShape = false;

    public GiftShapeAnimationView(Context context) {
        super(context);
        init();
    }

    public GiftShapeAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GiftShapeAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Keeps the holder for the draw thread; if a flying-shape gift arrived before the
            // surface existed, its animation starts here.
            LogUtils.log("surface", "surfaceCreated");
            surfaceHolder = holder;
            if (useFlyShape) {
                drawState = 1;
                FRAME_INTERVAL_MS = 20;
                if (flyShape != null) {
                    flyShape.start(surfaceHolder);
                    drawState = 1;
                }
            } else {
                FRAME_INTERVAL_MS = 50;
            }
            startDrawThread();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Nulling drawThread makes the running thread leave its loop at its next check, since
            // it no longer equals the current thread.
            if (useFlyShape) {
                stopFlyShape();
            }
            drawThread = null;
            LogUtils.log("surface", "surfaceDestroyed");
        }

    };

    private void init() {
        effect = new GiftShapeEffect();
        getHolder().addCallback(surfaceCallback);
        // Placing the surface on top with a translucent format lets the cleared, transparent
        // pixels show the views beneath.
        this.setZOrderOnTop(true);
        // 设置surfaceview背景为透明
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DataChangeNotification.getInstance().addObserver(IssueKey.GIFT_SHAPE_ANIMATION_NOTIFY, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DataChangeNotification.getInstance().removeObserver(this);
    }

    // 图片绘制线程
    public class LocalDrawThread extends Thread {
        @Override
        public void run() {
            while ((drawState == 1 || drawState == 2) && drawThread == this) {
                if (drawState == 1) {
                    synchronized (GiftShapeAnimationView.this) {
                        try {
                            Canvas canvas = surfaceHolder.lockCanvas(null);
                            if (canvas != null) {
                                // Clears the last frame, then paces: if less than the interval has
                                // passed since the last stamped frame, the thread sleeps for the
                                // rest, e.g. a 50 ms interval with 30 ms gone sleeps 20 ms; the
                                // stamp is updated only on frames that needed no sleep.
                                clearCanvas(canvas);
                                // 控制帧率
                                if (System.currentTimeMillis() - lastFrameTime >= FRAME_INTERVAL_MS) {
                                    lastFrameTime = System.currentTimeMillis();
                                } else {
                                    try {
                                        long delay = FRAME_INTERVAL_MS - System.currentTimeMillis()
                                                + lastFrameTime;
                                        if (delay > 0) {
                                            Thread.sleep(delay);
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The canvas is posted in a finally block, so the surface is
                                // released even when a shape's draw throws.
                                try {
                                    if (useFlyShape) {
                                        flyShape.draw(canvas, frameCount);
                                    } else {
                                        effect.draw(canvas, frameCount);
                                    }
                                } finally {
                                    surfaceHolder.unlockCanvasAndPost(canvas);
                                }

                                // The counter advances only for frames actually drawn; the shapes
                                // use it to time their animation.
                                frameCount++;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // In effect mode the thread also sleeps a full interval after each pass, so those
                // frames are at least 50 ms apart; the flying shape relies on the pacing above
                // alone.
                if (!useFlyShape) {
                    try {
                        Thread.sleep(FRAME_INTERVAL_MS);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        }

    }

    /**
     * Ends the current draw thread's loop by clearing the state and dropping the thread reference.
     */
    public final void resetDrawState() {
        drawState = 0;
        drawThread = null;
    }

    @Override
    public void onDataChanged(IssueKey key, final Object value) {
        if (key.equals(IssueKey.GIFT_SHAPE_ANIMATION_NOTIFY)) {
            if (value instanceof Message.SendGiftModel) {
                Message.SendGiftModel sendGiftModel = (Message.SendGiftModel) value;

                // Only gifts found in the gift list are animated, and the gift count decides the
                // shape.
                GiftListResult.Gift gift = GiftUtils
                        .getGiftById(sendGiftModel.getData().getGift().getId());
                if (gift == null) {
                    return;
                }
                String shapeUrl = gift.getPicUrl();
                final long count = sendGiftModel.getData().getGift().getCount();
                // The bitmap is looked up in memory at 40dp square, then through loadCachedBitmap,
                // before any asynchronous load.
                Bitmap shapeBitmap= ImageCacheUtils.getCache().getBitmap(shapeUrl, null, DisplayUtils.dpToPx(40),
                        DisplayUtils.dpToPx(40));
                if (shapeBitmap == null) {
                    // 获取礼物形状的bitmap
                    shapeBitmap = ImageCacheUtils.getCache()
                            .loadCachedBitmap(shapeUrl, null, DisplayUtils.dpToPx(40),
                                    DisplayUtils.dpToPx(40));
                }

                if (shapeBitmap != null) {
                    // Each new gift restarts the frame counter at 0.
                    frameCount = 0;

                    // The old thread is stopped before the flying shape is reused; if the surface
                    // is not ready yet, surfaceCreated starts the shape because useFlyShape is
                    // already set.
                    if (count == 10) {
                        // 重置绘制状态为停止
                        resetDrawState();

                        FRAME_INTERVAL_MS = 20;

                        stopFlyShape();
                        if (flyShape == null) {
                            flyShape = new GiftFlyShape(this);
                        }
                        flyShape.setBitmap(shapeBitmap);
                        useFlyShape = true;

                        if (surfaceHolder != null) {
                            flyShape.start(surfaceHolder);
                            drawState = 1;
                            startDrawThread();
                        }
                    } else {
                        FRAME_INTERVAL_MS = 50;
                        useFlyShape = false;
                        stopFlyShape();
                        showEffect((int) count, shapeBitmap);
                    }
                } else if (!StringUtils.isEmpty(shapeUrl)) {

                        // With no cached bitmap, it is loaded asynchronously at full size and then
                        // always shown with the shape effect, whatever the count.
                        ImageCacheUtils.getCache().loadAsync(shapeUrl, Integer.MAX_VALUE, Integer.MAX_VALUE, new ImageCache.Callback() {

                            @Override
                            public final void onBitmapLoaded(String url, Bitmap shapeBitmap) {
                                FRAME_INTERVAL_MS = 50;
                                useFlyShape = false;
                                stopFlyShape();
                                showEffect((int) count, shapeBitmap);

                            }

                        });
                    }

                }
            }
        
    }

    private void stopFlyShape() {
        if (flyShape != null) {
            flyShape.stop();
        }
    }

    /**
     * Prepares the effect with the gift count and bitmap, starts drawing and makes the view
     * visible.
     */
    private void showEffect(int count, Bitmap shapeBitmap) {
        effect.prepare(getContext(), frameCount, count, shapeBitmap);
        drawState = 1;
        startDrawThread();

        if (GiftShapeAnimationView.this.getVisibility() != View.VISIBLE) {
            GiftShapeAnimationView.this.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 开启绘制动画线程
     */
    private void startDrawThread() {
        // A new thread is made only when none is current, and it is started only in state 1;
        // starting a thread that is already running throws IllegalThreadStateException, which is
        // caught here, so the running thread simply continues.
        if (drawThread == null) {
            drawThread = new LocalDrawThread();
        }
        if (drawState == 1) {
            try {
                drawThread.start();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public static void clearCanvas(Canvas canvas) {
        Paint paint = new Paint();
        // CLEAR mode wipes every pixel to transparent, removing the previous frame.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
    }
    
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = this.getMeasuredWidth();
        // The effect's width is capped at the screen width.
        if (width > DisplayUtils.getScreenWidth()) {
            width = DisplayUtils.getScreenWidth();
        } 
        effect.setWidth(width);
    }

}
