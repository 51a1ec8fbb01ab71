/*
 * Plays a fixed sequence of PNG frames from disk onto a transparent SurfaceView, using two
 * background threads for each pass. startPlayback starts a reader that decodes frames into
 * decodedFrames and a player that waits on a latch, then draws one queued frame every
 * frameDelayMs. The threads share the queue, the readIndex counter, the readFinished and playing
 * flags, and a cachedBytes tally that the reader raises and the player lowers. Drawn bitmaps go
 * into a small reuse pool that later decodes write into. surfaceDestroyed stops both threads
 * through the stopped flag; when a pass ends, the player either starts the next pass or calls the
 * completion listener.
 */
package com.welnotix.android.widget.qmeng;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welnotix.android.framework.ShowConfig;
import com.welnotix.android.sdk.lib.util.SDKVersionUtils;
import com.welnotix.android.utils.Utils;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 功能： 驱动送Q蒙礼物帧动画播放
 */

public class QMengFrameView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Hand-off from the reader thread to the player thread; the reader adds a frame only while
     * this holds fewer than maxQueuedFrames.
     */
    private ConcurrentLinkedQueue<Bitmap> decodedFrames = new ConcurrentLinkedQueue<>();
    /**
     * Replaced at each startPlayback; once set with the queue empty, drawNextFrame ends the pass.
     */
    private AtomicBoolean readFinished = new AtomicBoolean(false);
    private boolean loop = true;
    /**
     * Counts passes per show: 2 means the sequence plays twice before the listener fires.
     */
    private volatile int remainingLoops = 2;
    private final SurfaceHolder holder;
    /**
     * 100 ms between frames, so about 10 frames per second.
     */
    private long frameDelayMs = 1000 / 10;
    private String[] frames;
    private BitmapDrawable frameDrawable;
    private int maxQueuedFrames = 1;
    /**
     * Starts at -1 so the reader's first addAndGet yields index 0.
     */
    private AtomicInteger readIndex;
    private volatile boolean playing = true;
    private OnPlayCompleteListener playCompleteListener;
    /**
     * Volatile because the reader compares it without the lock that addCachedBytes takes.
     */
    private volatile long cachedBytes;
    private long maxCacheBytes;
    private Bitmap currentBitmap;
    private Set<Bitmap> reusableBitmaps;
    private volatile boolean stopped = false;
    /**
     * Set while a show's passes run, so a second show does not start another reader and player on
     * the same queue, index and finished flag.
     */
    private final AtomicBoolean showing = new AtomicBoolean(false);

    /**
     * Decodes in two steps: the bounds-only pass fills the options' dimensions, which
     * findReusableBitmap uses to pick a pooled bitmap that the full decode can write into.
     */
    private Bitmap decodeFrame(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inMutable = true;
        BitmapFactory.decodeFile(path,
                options);

        options.inSampleSize = 1;

        options.inJustDecodeBounds = false;

        if (SDKVersionUtils.hasHoneycomb()) {
            Log.e("GifView",
                    "decodeSampledBitmapFromRes() add option inBitmap Option");
            // inBitmap only works with mutable bitmaps
            options.inMutable = true;
            Bitmap inBitmap = findReusableBitmap(options);
            if (inBitmap != null) {
                options.inBitmap = inBitmap;
            }
        }

        return BitmapFactory.decodeFile(path,
                options);
    }

    /**
     * Shows one frame: it clears the canvas to transparent, then draws the polled bitmap stretched
     * to the view's size; if the queue is empty, the canvas is still cleared and posted.
     */
    private void drawNextFrame() {
        Canvas c = holder.lockCanvas();
        if (c != null) {
            try {
                currentBitmap = decodedFrames.poll();
                frameDrawable = new BitmapDrawable(getResources(), currentBitmap);
                frameDrawable.setBounds(0, 0, getWidth(), getHeight());
                c.drawColor(0, PorterDuff.Mode.CLEAR);//透明色
                frameDrawable.draw(c);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The frame has left the queue, so its bytes stop counting against maxCacheBytes.
                if (currentBitmap != null) {
                    addCachedBytes(-getBitmapSize(currentBitmap));
                }
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
                // Ends the pass only when the reader is done and nothing is left to draw; the
                // player loop checks playing.
                if (readFinished.get() && decodedFrames.size() <= 0) {
                    playing = false;
                }
                Set<Bitmap> pool = reusableBitmaps;
                // The pool keeps at most maxQueuedFrames (1) bitmaps for the reader to reuse.
                if (null != currentBitmap && !currentBitmap.isRecycled() && null != pool && pool.size() < maxQueuedFrames) {
                    pool.add(currentBitmap);
                }
            }
        }
    }

    public QMengFrameView(Context context) {
        this(context, null);
    }

    public QMengFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();
        holder.addCallback(this);
        // make background transparent
        setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);
        // Defaults to the shared static frame list; startPlayback assigns it again.
        this.frames = framePaths;
        // Decoded frames may hold about a quarter of the maximum heap before the reader waits.
        maxCacheBytes = (int) Runtime.getRuntime().maxMemory() / 4;

        if (SDKVersionUtils.hasHoneycomb()) {
            // Synchronized because the reader and player threads both touch the pool; it exists
            // only where inBitmap reuse is available.
            reusableBitmaps = Collections
                    .synchronizedSet(new HashSet<Bitmap>());
        }
    }

    private Bitmap findReusableBitmap(BitmapFactory.Options options) {
        Set<Bitmap> pool = reusableBitmaps;
        if (pool == null || pool.isEmpty()) {
            return null;
        }
        // options is used to determine target bitmap to decode here
        synchronized (pool) {
            Iterator<Bitmap> iterator = pool.iterator();
            Bitmap item, result = null;
            while (iterator.hasNext()) {
                item = iterator.next();
                // Drops entries that cannot serve as inBitmap, since decoding into a bitmap needs
                // it to be mutable.
                if (null == item || !item.isMutable()) {
                    iterator.remove();
                    continue;
                }
                if (Utils.canUseForInBitmap(item, options)) {
                    result = item;
                    // Removed so the same bitmap is never handed to two decodes.
                    iterator.remove();
                    break;
                }
            }
            return result;
        }
    }

    public final void startPlayback(boolean loop) {
        // Ignores the call while a pass is running; the player clears showing when its pass ends.
        if (!showing.compareAndSet(false, true)) {
            return;
        }
        this.loop = loop;
        this.frames = framePaths;
        readFinished = new AtomicBoolean(false);
        readIndex = new AtomicInteger(-1);
        // The player waits on this latch until the reader has queued a frame, filled its budget or
        // finished.
        CountDownLatch latch = new CountDownLatch(1);
        new Thread(new ReadBitmapRunnable(latch)).start();
        new Thread(new PlayBitmapRunnable(latch)).start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Lets a new surface play again after surfaceDestroyed set stopped.
        if (framePaths != null) {
            stopped = false;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Both flags end the player loop; stopped also ends the reader loop.
        playing = false;
        stopped = true;

        if (reusableBitmaps != null) {
            reusableBitmaps.clear();
            reusableBitmaps = null;
        }
        // Queued frames are uncounted and recycled, since no pass will draw them.
        for (Bitmap bitmap : decodedFrames) {
            if (decodedFrames.remove(bitmap)) {
                addCachedBytes(-getBitmapSize(bitmap));
            }
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        try {
            // Waits one frame delay, the same interval the player sleeps between frames, before
            // returning.
            Thread.sleep(frameDelayMs);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Bytes a bitmap holds, using the most precise call the platform offers; e.g. 100×100
     * ARGB_8888 gives 400 row bytes × 100 = 40000.
     */
    public static int getBitmapSize(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Synchronized so the reader's additions and the player's subtractions don't overwrite each
     * other.
     */
    private synchronized void addCachedBytes(long delta) {
        cachedBytes += delta;
    }

    class ReadBitmapRunnable implements Runnable {
        private final CountDownLatch latch;

        ReadBitmapRunnable(CountDownLatch latch) {
            this.latch = latch;
        }

        @Override
        public void run() {
            // With 12 paths, indexes 0 to 11 are decoded; the next increment gives 12, which sets
            // readFinished and breaks.
            while (frames.length != readIndex.get() && !stopped) {
                // When the queue or byte budget is full, the reader releases the player and spins
                // until a frame is drawn.
                if (decodedFrames.size() >= maxQueuedFrames || cachedBytes >= maxCacheBytes) {
                    playing = true;
                    latch.countDown();
                    continue;
                }

                int index = readIndex.addAndGet(1);

                if (index >= frames.length) {
                    readFinished.set(true);
                    break;
                }

                long st = System.currentTimeMillis();

                Bitmap bitmap = null;

                Set<Bitmap> pool = reusableBitmaps;
                // With nothing to reuse, it decodes directly into a new mutable bitmap, so no
                // bounds pass is needed.
                if (null == pool || 0 >= pool.size()) {// 图片首次播放 没有拿来复用的就对了
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inMutable = true;
                    options.inSampleSize = 1;
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(frames[index], options);
                } else {
                    bitmap = decodeFrame(frames[index]);
                }
                long et = System.currentTimeMillis();

                // A path that fails to decode is skipped; the index still moves on.
                if (bitmap != null) {
                    addCachedBytes(getBitmapSize(bitmap));
                    decodedFrames.add(bitmap);
                }
            }

            // Also reached when stopped, so the player never waits on the latch forever.
            readFinished.set(true);
            latch.countDown();
        }

    }

    class PlayBitmapRunnable implements Runnable {
        private final CountDownLatch latch;

        PlayBitmapRunnable(CountDownLatch latch) {
            this.latch = latch;
        }

        @Override
        public void run() {
            try {
                latch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Draws a frame, then sleeps, until the pass ends or the surface is destroyed.
            while (playing && !stopped) {
                try {
                    drawNextFrame();
                    Thread.sleep(frameDelayMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Cleared before startPlayback so the next pass is allowed to start.
            showing.set(false);
            // From 2, the first pass leaves 1 and restarts; the second leaves 0 and completes. The
            // counter resets only when a listener is set.
            if (--remainingLoops > 0) {
                startPlayback(loop);
            } else {
                if (playCompleteListener != null) {
                    playCompleteListener.onPlayComplete();
                    remainingLoops = 2;
                }
            }
        }

    }


    private static final String framePathPrefix = ShowConfig.getQMengFrameDir() + File.separator;
    /**
     * Twelve frames under the configured frame directory, played in array order.
     */
    public static String[] framePaths = new String[]{
            framePathPrefix + "qmeng_00011.png",
            framePathPrefix + "qmeng_00012.png",
            framePathPrefix + "qmeng_00013.png",
            framePathPrefix + "qmeng_00014.png",
            framePathPrefix + "qmeng_00015.png",
            framePathPrefix + "qmeng_00016.png",
            framePathPrefix + "qmeng_00017.png",
            framePathPrefix + "qmeng_00018.png",
            framePathPrefix + "qmeng_00019.png",
            framePathPrefix + "qmeng_00020.png",
            framePathPrefix + "qmeng_00021.png",
            framePathPrefix + "qmeng_00022.png"
    };

    public final void setOnPlayCompleteListener(OnPlayCompleteListener listener) {
        this.playCompleteListener = listener;
    }

    public interface OnPlayCompleteListener {
        void onPlayComplete();
    }
}
