// Stand-in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxGLTextureView (not served by a
// registry): a TextureView whose queued events run on its own render thread while its surface
// exists and the view is resumed, as a GL view runs them. It draws nothing itself.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxGLTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    /** Told on the render thread when the view's surface goes away. */
    public interface RendererCallback {
        void onSurfaceDestroyed(GL10 gl);
    }

    private final List<Runnable> pending = new ArrayList<Runnable>();
    private RendererCallback rendererCallback;
    private HandlerThread renderThread;
    private Handler renderHandler;
    private boolean surfaceReady;
    private boolean resumed = true;

    public Cocos2dxGLTextureView(Context context) {
        this(context, null);
    }

    public Cocos2dxGLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void registerRenderCallback(RendererCallback callback) {
        rendererCallback = callback;
    }

    public void queueEvent(Runnable event) {
        synchronized (pending) {
            pending.add(event);
        }
        drain();
    }

    public void onResume() {
        resumed = true;
        drain();
    }

    public void onPause() {
        resumed = false;
    }

    private void drain() {
        if (!surfaceReady || !resumed || renderHandler == null) {
            return;
        }
        synchronized (pending) {
            for (Runnable event : pending) {
                renderHandler.post(event);
            }
            pending.clear();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        renderThread = new HandlerThread("Cocos2dxGLTextureView");
        renderThread.start();
        renderHandler = new Handler(renderThread.getLooper());
        surfaceReady = true;
        drain();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surfaceReady = false;
        if (renderHandler != null) {
            final RendererCallback callback = rendererCallback;
            renderHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onSurfaceDestroyed(null);
                    }
                }
            });
            renderThread.quitSafely();
            renderThread = null;
            renderHandler = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
