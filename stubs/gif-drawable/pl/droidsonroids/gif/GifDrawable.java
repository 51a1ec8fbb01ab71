// Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifDrawable, whose native decoder
// (libpl_droidsonroids_gif) can't load on this host. The picture is decoded with Android's own
// decoder (BitmapFactory), which gives the GIF's first frame: that frame is drawn, and a loop of
// the animation is that one frame shown for FRAME_DURATION. A set loop count ends a started
// animation after that many loops, each told to the listeners on the main thread; without one
// (0) the frame stays and no loop ends.
// Data that is not a GIF is refused with an IOException, as the library refuses it.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GifDrawable extends Drawable implements Animatable {
    /** How long the one decoded frame stands for a loop (the usual delay of a GIF frame). */
    private static final long FRAME_DURATION = 100;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Bitmap frame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final List<AnimationListener> listeners = new CopyOnWriteArrayList<>();
    private int loopCount;
    private int loopNumber;
    private boolean running;

    private final Runnable loopEnd = new Runnable() {
        @Override
        public void run() {
            loopNumber++;
            if (loopNumber >= loopCount) {
                running = false;
            } else {
                mainHandler.postDelayed(this, FRAME_DURATION);
            }
            for (AnimationListener listener : listeners) {
                listener.onAnimationCompleted(loopNumber - 1);
            }
        }
    };

    public GifDrawable(Resources res, int id) throws Resources.NotFoundException, IOException {
        this(res.openRawResource(id));
    }

    public GifDrawable(String filePath) throws IOException {
        this(new File(filePath));
    }

    public GifDrawable(File file) throws IOException {
        this(new FileInputStream(file));
    }

    public GifDrawable(InputStream stream) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            frame = BitmapFactory.decodeStream(stream, null, options);
        } finally {
            stream.close();
        }
        if (frame == null || !"image/gif".equals(options.outMimeType)) {
            throw new IOException("not a GIF");
        }
    }

    public int getNumberOfFrames() {
        return 1;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void addAnimationListener(AnimationListener listener) {
        listeners.add(listener);
    }

    /** Only the first frame is decoded, so every frame index shows it. */
    public void seekToFrame(int frameIndex) {
        if (frameIndex < 0) {
            throw new IndexOutOfBoundsException("frame index is not positive");
        }
        invalidateSelf();
    }

    /** Plays again from the first loop. */
    public void reset() {
        mainHandler.removeCallbacks(loopEnd);
        loopNumber = 0;
        running = false;
        start();
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            if (loopCount > 0) {
                mainHandler.postDelayed(loopEnd, FRAME_DURATION);
            }
        }
    }

    @Override
    public void stop() {
        running = false;
        mainHandler.removeCallbacks(loopEnd);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(frame, null, getBounds(), paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return frame.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return frame.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
