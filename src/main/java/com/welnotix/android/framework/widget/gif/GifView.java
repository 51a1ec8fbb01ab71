package com.welnotix.android.framework.widget.gif;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.welnotix.android.sdk.lib.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import pl.droidsonroids.gif.AnimationListener;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Shows an animated GIF from a file or stream, played once, and tells a listener when the
 * showing starts and ends.
 */
public class GifView extends GifImageView {

    private static final String TAG = "GifView";

    /**
     * Start and end of one showing of the GIF.
     */
    public interface OnGifDisplayListener {
        void onDisplayStart();

        void onDisplayEnd();
    }

    private OnGifDisplayListener displayListener;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGifDisplayListener(OnGifDisplayListener listener) {
        this.displayListener = listener;
    }

    /**
     * Decodes the stream and plays it once from the start. A stream that can't be decoded leaves
     * the view as it was.
     */
    public void setGifStream(InputStream stream) {
        try {
            show(new GifDrawable(new BufferedInputStream(stream)));
        } catch (IOException | LinkageError e) {
            LogUtils.error(TAG, "cannot decode gif: %s", e.toString());
        }
    }

    /**
     * Plays the GIF file once; when it can't be decoded the view shows failResId instead (nothing
     * when failResId is not positive).
     */
    public void setGifPath(String path, int failResId) {
        try {
            show(new GifDrawable(path));
        } catch (IOException | LinkageError e) {
            LogUtils.error(TAG, "cannot decode gif %s: %s", path, e.toString());
            if (failResId > 0) {
                setImageResource(failResId);
            }
        }
    }

    private void show(GifDrawable drawable) {
        drawable.setLoopCount(1);
        drawable.addAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationCompleted(int loopNumber) {
                if (displayListener != null) {
                    displayListener.onDisplayEnd();
                }
            }
        });
        setImageDrawable(drawable);
        if (displayListener != null) {
            displayListener.onDisplayStart();
        }
        drawable.start();
    }

    /**
     * Plays the current GIF from where it stands.
     */
    public void startGif() {
        Drawable drawable = getDrawable();
        if (drawable instanceof GifDrawable) {
            if (displayListener != null) {
                displayListener.onDisplayStart();
            }
            ((GifDrawable) drawable).start();
        }
    }

    /**
     * Plays the current GIF again from its first frame.
     */
    public void restartGif() {
        Drawable drawable = getDrawable();
        if (drawable instanceof GifDrawable) {
            if (displayListener != null) {
                displayListener.onDisplayStart();
            }
            ((GifDrawable) drawable).reset();
        }
    }
}
