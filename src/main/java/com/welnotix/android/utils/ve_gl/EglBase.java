package com.welnotix.android.utils.ve_gl;

import android.view.Surface;

/**
 * An EGL display, config and context, with at most one surface, for the video filter's OpenGL
 * work off the main thread. create() gives the EGL14 implementation.
 */
public abstract class EglBase {

    /** The context a new one shares textures with. */
    public interface Context {
    }

    /** RGBA 8888, OpenGL ES 2, drawing to an off-screen buffer. */
    public static final int[] CONFIG_PBUFFER = {
            android.opengl.EGL14.EGL_RED_SIZE, 8,
            android.opengl.EGL14.EGL_GREEN_SIZE, 8,
            android.opengl.EGL14.EGL_BLUE_SIZE, 8,
            android.opengl.EGL14.EGL_ALPHA_SIZE, 8,
            android.opengl.EGL14.EGL_RENDERABLE_TYPE, android.opengl.EGL14.EGL_OPENGL_ES2_BIT,
            android.opengl.EGL14.EGL_SURFACE_TYPE, android.opengl.EGL14.EGL_PBUFFER_BIT,
            android.opengl.EGL14.EGL_NONE
    };

    /** RGBA 8888, OpenGL ES 2, drawing to a window (a Surface), recordable. */
    public static final int[] CONFIG_WINDOW = {
            android.opengl.EGL14.EGL_RED_SIZE, 8,
            android.opengl.EGL14.EGL_GREEN_SIZE, 8,
            android.opengl.EGL14.EGL_BLUE_SIZE, 8,
            android.opengl.EGL14.EGL_ALPHA_SIZE, 8,
            android.opengl.EGL14.EGL_RENDERABLE_TYPE, android.opengl.EGL14.EGL_OPENGL_ES2_BIT,
            EglBase14.EGL_RECORDABLE_ANDROID, 1,
            android.opengl.EGL14.EGL_NONE
    };

    /**
     * A new EGL context with the attributes, sharing with sharedContext (may be null).
     */
    public static EglBase create(Context sharedContext, int[] configAttributes) {
        return new EglBase14((EglBase14.Context) sharedContext, configAttributes);
    }

    public abstract void createSurface(Surface surface);

    /** A 1x1 off-screen surface, so the context can be made current. */
    public abstract void createDummySurface();

    public abstract Context getContext();

    public abstract void makeCurrent();

    public abstract void swapBuffers();

    public abstract void releaseSurface();

    public abstract void release();
}
