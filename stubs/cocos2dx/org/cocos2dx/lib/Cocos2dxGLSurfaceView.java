// Stand-in for the cocos2d-x engine's org.cocos2dx.lib.Cocos2dxGLSurfaceView (not served by a
// registry): a SurfaceView whose queued events run on its own render thread while its surface
// exists and the view is resumed, as a GL view runs them. It draws nothing itself.
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private final List<Runnable> pending = new ArrayList<Runnable>();
    private Cocos2dxGLTextureView.RendererCallback rendererCallback;
    private HandlerThread renderThread;
    private Handler renderHandler;
    private boolean surfaceReady;
    private boolean resumed = true;

    public Cocos2dxGLSurfaceView(Context context) {
        this(context, null);
    }

    public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void registerRenderCallback(Cocos2dxGLTextureView.RendererCallback callback) {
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
    public void surfaceCreated(SurfaceHolder holder) {
        renderThread = new HandlerThread("Cocos2dxGLSurfaceView");
        renderThread.start();
        renderHandler = new Handler(renderThread.getLooper());
        surfaceReady = true;
        drain();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (renderHandler != null) {
            final Cocos2dxGLTextureView.RendererCallback callback = rendererCallback;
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
    }
}
