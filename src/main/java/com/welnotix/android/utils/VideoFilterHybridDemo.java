/*
 * Video filter that runs each camera frame through the PGSkinPrettifyEngine skin beautifier using
 * OpenGL on a private video-filter thread. allocateAndStart creates the thread, a pbuffer EGL
 * context, an input texture wrapped in a SurfaceTexture that the SDK writes into, and the engine
 * with settings restored from PreferenceUtils. dequeueInputBuffer then builds, whenever the frame
 * size changes, a window EGL surface over the client's SurfaceTexture, and onFrameAvailable
 * latches each frame, beautifies it and swaps it to that surface. stopAndDeAllocate tears all of
 * this down on the same thread before quitting it, and the static instance lets other code reach
 * the live filter between those two calls.
 */
package com.welnotix.android.utils;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.Surface;

import com.welnotix.android.Application;
import com.welnotix.android.utils.ve_gl.EglBase;
import com.welnotix.android.utils.ve_gl.EglBase14;
import com.welnotix.android.utils.ve_gl.GlUtil;
import com.zego.zegoavkit2.videofilter.ZegoVideoFilter;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

import us.pinguo.pgskinprettifyengine.PGSkinPrettifyEngine;

public class VideoFilterHybridDemo extends ZegoVideoFilter implements SurfaceTexture.OnFrameAvailableListener {

    /**
     * Downstream consumer given by the SDK; frames are drawn into its SurfaceTexture, and it is
     * destroyed in stopAndDeAllocate.
     */
    private ZegoVideoFilter.Client client = null;
    // Texture mode has a separate thread
    private HandlerThread  thread = null;
    /**
     * Volatile because it is assigned in allocateAndStart and read by whichever thread calls the
     * setters; it is null before start and after stop.
     */
    private volatile Handler handler = null;
    // Texture mode requires EGL
    private EglBase eglBase = null;
    /**
     * Window context created with eglBase's context as its shared context, so the texture made
     * under eglBase can be used when drawing to the output surface.
     */
    private EglBase windowEgl = null;
    /**
     * Frame size the output surface was last built for; 0 forces a rebuild on the first frame.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;
    /**
     * Size handed to the engine for input and output, set on the filter thread together with the
     * window surface.
     */
    private int outputWidth = 0;
    private int outputHeight = 0;

    @Override
    protected void allocateAndStart(ZegoVideoFilter.Client client) {
        engine = new PGSkinPrettifyEngine();
        instance = this;

        // Stored settings override the field defaults; the setters write them with String.valueOf,
        // so they parse back as floats.
        String whitenessStr = PreferenceUtils.getInstance().getString("beauty.pg.whiteness");
        if(!TextUtils.isEmpty(whitenessStr)){
            whiteness = Float.parseFloat(whitenessStr);
        }
        String softnessStr = PreferenceUtils.getInstance().getString("beauty.pg.softness");
        if(!TextUtils.isEmpty(softnessStr)){
            softness = Float.parseFloat(softnessStr);
        }
        String pinknessStr = PreferenceUtils.getInstance().getString("beauty.pg.pinkness");
        if(!TextUtils.isEmpty(pinknessStr)){
            pinkness = Float.parseFloat(pinknessStr);
        }
        String rednessStr = PreferenceUtils.getInstance().getString("beauty.pg.redness");
        if(!TextUtils.isEmpty(rednessStr)){
            redness = Float.parseFloat(rednessStr);
        }
        // May be null or empty, in which case no colour filter is applied at start.
        filterName = PreferenceUtils.getInstance().getString("beauty.pg.filter.name");

        // Save client
        this.client = client;

        // Start thread
        thread = new HandlerThread("video-filter");
        // The thread must be started before its Looper is taken for the Handler.
        thread.start();

        // Create Handler
        handler = new Handler(thread.getLooper());

        // Init status
        lastWidth = 0;
        lastHeight = 0;

        // Wait for Sync
        final CountDownLatch cdl = new CountDownLatch(1);

        // All GL and engine setup runs on the filter thread, since an EGL context is current only
        // on the thread that made it current; the latch below holds the caller until this is done,
        // so getSurfaceTexture returns a ready texture.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Create OpenGL Context
                eglBase = EglBase.create(null, EglBase.CONFIG_PBUFFER);
                try {
                    eglBase.createDummySurface();
                    eglBase.makeCurrent();
                } catch (RuntimeException e) {
                    // Frees the dummy surface if making the context current fails, then lets the
                    // error propagate.
                    eglBase.releaseSurface();
                    throw e;
                }

                // video-filter thread, create OpenGL texture
                textureId = GlUtil.generateTexture();
                surfaceTexture = new SurfaceTexture(textureId);
                // The SurfaceTexture is created on this Looper thread, so frame callbacks are
                // delivered here too, where eglBase can be made current.
                surfaceTexture.setOnFrameAvailableListener(VideoFilterHybridDemo.this);

                presentationTimeSupported = EglBase14.isEgl14Supported();

                // Initialise the prettify engine
                engine.InitialiseEngine(Application.getInstance(), "YOUR_PG_SKIN_PRETTIFY_KEY", false);
                engine.SetSkinSoftenAlgorithm(PGSkinPrettifyEngine.PG_SoftenAlgorithm.PG_SoftenAlgorithmContrast);
                // Strength is softness scaled to 0 to 100 and truncated: the default 0.85 gives
                // 85.
                engine.SetSkinSoftenStrength((int)(softness*100));
                engine.SetOutputFormat(PGSkinPrettifyEngine.PG_PixelFormat.PG_Pixel_RGBA);
                engine.SetOutputOrientation(PGSkinPrettifyEngine.PG_Orientation.PG_OrientationNormal);
                if (!TextUtils.isEmpty(filterName)) {
                    engine.SetColorFilterByName(filterName);
                    // A named filter is applied at a fixed strength of 80.
                    engine.SetColorFilterStrength(80);
                }

                cdl.countDown();
            }
        });

        // WAIT !!!
        try {
            cdl.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void stopAndDeAllocate() {
        // Teardown also runs on the filter thread, since the GL objects belong to its contexts;
        // the caller waits so the thread is quit only after this runnable has finished.
        final CountDownLatch cdl = new CountDownLatch(1);

        handler.post(new Runnable() {
            @Override
            public void run() {
                surfaceTexture.release();
                surfaceTexture = null;
                // Make the context current to release its OpenGL resources
                eglBase.makeCurrent();
                // glDeleteTextures acts on the current context, which is why eglBase is made
                // current just before; 0 means no texture is held.
                if (textureId != 0) {
                    int[] textures = new int[]{ textureId };
                    GLES20.glDeleteTextures(1, textures, 0);
                    textureId = 0;
                }
                eglBase.release();
                eglBase = null;

                if (windowEgl != null) {
                    windowEgl.release();
                    windowEgl = null;
                }

                if (surface != null) {
                    surface.release();
                    surface = null;
                }

                // Destroy the prettify engine
                engine.DestroyEngine();

                cdl.countDown();
            }
        });

        // WAIT !!!
        try {
            cdl.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Destroy Handler
        handler = null;

        // Give the work thread to exit safely
        thread.quit();
        thread = null;

        // Callback end
        client.destroy();
        client = null;

        // Clearing instance makes getInstance return null once the filter is stopped.
        instance = null;
    }

    @Override
    protected int supportBufferType() {
        // buffer type that hands frames over through a SurfaceTexture
        return 8;
    }

    /**
     * Returns -1 to refuse the frame and 0 to accept it; stride must be exactly width*4 bytes, for
     * example 2560 for width 640.
     */
    @Override
    protected int dequeueInputBuffer(int width, int height, int stride) {
        if (stride != (width * 4)) {
            // GLES Only supports RGBA32
            return -1;
        }

        // Only a size change rebuilds the output path; same-size frames go straight to returning
        // 0.
        if (lastWidth != width || lastHeight != height) {
            // lastWidth and lastHeight are left unchanged on refusal, so the next call tries
            // again.
            if (client.dequeueInputBuffer(width, height, stride) < 0) {
                // Preparing status
                return -1;
            }

            // reset
            lastWidth = width;
            lastHeight = height;

            // push 的 texture
            final SurfaceTexture inputTexture = client.getSurfaceTexture();
            // setDefaultBufferSize needs API 15, so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                inputTexture.setDefaultBufferSize(width, height);
            }

            final CountDownLatch cdl = new CountDownLatch(1);
            // video-filter thread, bind the output surface
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The previous window context and surface are released before new ones are
                    // bound to the client's texture.
                    if (windowEgl != null) {
                        windowEgl.release();
                        windowEgl = null;
                    }

                    if (surface != null) {
                        surface.release();
                        surface = null;
                    }
                    surface = new Surface(inputTexture);
                    outputWidth = width;
                    outputHeight = height;
                    windowEgl = EglBase.create(eglBase.getContext(), EglBase.CONFIG_WINDOW);
                    windowEgl.createSurface(surface);
                    //设置Engine的输出宽、高（美颜后的输出宽、高）
                    engine.SetSizeForAdjustInput(outputWidth, outputHeight);
                    cdl.countDown();
                }
            });

            try {
                // Waiting ensures the new window surface and engine size are in place before the
                // frame is accepted.
                cdl.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    protected ByteBuffer getInputBuffer(int index) {
        // No byte buffer is handed out; frames come in through the SurfaceTexture, so
        // queueInputBuffer has nothing to do.
        return null;
    }

    @Override
    protected void queueInputBuffer(int index, int width, int height, int stride, long timestamp) {
    }

    /**
     * Input texture the SDK draws camera frames into; textureId names the GL texture behind it and
     * is 0 when none is held.
     */
    private SurfaceTexture surfaceTexture = null;
    private int textureId = 0;
    private Surface surface = null;
    /**
     * Set when EGL 1.4 is available, letting each swap carry the frame's timestamp.
     */
    private boolean presentationTimeSupported = false;

    @Override
    protected SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * Draws one frame: latch it into textureId, apply the current skin colour values, run the
     * engine and show the result on the window surface.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Make the shared context current
        eglBase.makeCurrent();

        // Latch the new image into the texture
        surfaceTexture.updateTexImage();

        // Get Timestamp
        long timeStamp = surfaceTexture.getTimestamp();

        // render
        try {
            windowEgl.makeCurrent();

            engine.SetSkinColor(pinkness, whiteness, redness);//设置粉嫩、美白、红润
            engine.SetInputFrameByTexture(textureId,
                    outputWidth, outputHeight, 0);
            engine.RunEngine();
            // When the engine produces no screen output the buffers are not swapped and the frame
            // is not shown.
            boolean ret_b = engine.GetOutputToScreen(outputWidth, outputHeight);
            if (ret_b){
                if (presentationTimeSupported) {
                    ((EglBase14) windowEgl).swapBuffers(timeStamp);
                } else {
                    windowEgl.swapBuffers();
                }
            }


        } catch (RuntimeException e) {
            // frames that fail to render are dropped
        }
    }

    /**
     * Created in allocateAndStart and destroyed on the filter thread in stopAndDeAllocate.
     */
    private PGSkinPrettifyEngine engine;
    private float pinkness = 0.6f; //粉色, 0~1, 嫩白效果
    private float whiteness = 0.5f; //美白, 0~1, 默认0.5
    private float redness = 0.25f; //红润, 0~1, 嫩白效果
    private float softness = 0.85f; //磨皮, 0~1
    /**
     * Set in allocateAndStart and cleared in stopAndDeAllocate.
     */
    private static VideoFilterHybridDemo instance; //单例

    public final float getSoftness() {
        return softness;
    }

    /**
     * Values must lie strictly between 0 and 1: 0.5 is applied, while 0, 1 or anything outside is
     * ignored without saving.
     */
    public final void setSoftness(float soft) {
        if(soft<=0 || soft>=1){
            return;
        }
        softness = soft;
        // Softness is passed to the engine on the filter thread, while the colour values wait for the next frame.
        final int strength = (int)(soft*100);
        handler.post(new Runnable() {
            @Override
            public void run() {
                engine.SetSkinSoftenStrength(strength);
            }
        });
        // Saved as text so allocateAndStart can restore it on the next start.
        PreferenceUtils.getInstance().putString("beauty.pg.softness", String.valueOf(soft));
    }
    public final float getWhiteness() {
        return whiteness;
    }

    /**
     * Same open range as softness; the new value reaches the engine on the next frame through
     * SetSkinColor and is saved for the next start.
     */
    public final void setWhiteness(float white) {
        if(white<=0 || white>=1){
            return;
        }
        whiteness = white;
        PreferenceUtils.getInstance().putString("beauty.pg.whiteness", String.valueOf(white));
    }
    public final float getPinkness() {
        return pinkness;
    }

    /**
     * Same range and saving rule as setWhiteness.
     */
    public final void setPinkness(float pink) {
        if(pink<=0 || pink>=1){
            return;
        }
        pinkness = pink;
        PreferenceUtils.getInstance().putString("beauty.pg.pinkness", String.valueOf(pink));
    }
    public final float getRedness() {
        return redness;
    }


    /**
     * Same range and saving rule as setWhiteness.
     */
    public final void setRedness(float red) {
        if(red<=0 || red>=1){
            return;
        }
        redness = red;
        PreferenceUtils.getInstance().putString("beauty.pg.redness", String.valueOf(red));
    }

    private String filterName;
    public final String getFilterName(){
        return filterName;
    }
    /**
     * A non-empty name is applied at strength 80, matching allocateAndStart.
     */
    public final void setFilterName(final String name){
        filterName = name;
        // An empty name turns the filter off on the filter thread and is stored as "".
        if(TextUtils.isEmpty(name)){
            //空表示关闭滤镜
            handler.post(new Runnable() {
                @Override
                public void run() {
                    engine.SetColorFilterStrength(0);
                }
            });
            PreferenceUtils.getInstance().putString("beauty.pg.filter.name", "");
        }else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    engine.SetColorFilterByName(name);
                    engine.SetColorFilterStrength(80);
                }
            });
            PreferenceUtils.getInstance().putString("beauty.pg.filter.name", name);
        }

    }

    /**
     * Returns the running filter, or null when none is started.
     */
    public static VideoFilterHybridDemo getInstance() {
        return instance;
    }
}
