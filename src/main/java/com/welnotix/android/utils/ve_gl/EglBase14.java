package com.welnotix.android.utils.ve_gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.os.Build;
import android.view.Surface;

/**
 * EglBase over android.opengl.EGL14 (Android 4.2 and later).
 */
public class EglBase14 extends EglBase {

    static final int EGL_RECORDABLE_ANDROID = 0x3142;

    public static class Context implements EglBase.Context {
        private final EGLContext egl14Context;

        Context(EGLContext eglContext) {
            this.egl14Context = eglContext;
        }
    }

    private EGLContext eglContext;
    private EGLConfig eglConfig;
    private EGLDisplay eglDisplay;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;

    /**
     * EGL14 with presentation times is there from Android 4.3.
     */
    public static boolean isEgl14Supported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    EglBase14(Context sharedContext, int[] configAttributes) {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            throw new RuntimeException("unable to get EGL14 display");
        }
        int[] version = new int[2];
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, configAttributes, 0, configs, 0, configs.length, numConfigs, 0)
                || numConfigs[0] <= 0) {
            throw new RuntimeException("unable to find an EGL config");
        }
        eglConfig = configs[0];
        int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        EGLContext shared = sharedContext == null ? EGL14.EGL_NO_CONTEXT : sharedContext.egl14Context;
        eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, shared, contextAttributes, 0);
        if (eglContext == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("unable to create EGL context");
        }
    }

    @Override
    public void createSurface(Surface surface) {
        checkNoSurface();
        int[] attributes = {EGL14.EGL_NONE};
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface, attributes, 0);
        if (eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("unable to create window surface");
        }
    }

    @Override
    public void createDummySurface() {
        checkNoSurface();
        int[] attributes = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
        eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, eglConfig, attributes, 0);
        if (eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("unable to create pbuffer surface");
        }
    }

    private void checkNoSurface() {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("already has an EGL surface");
        }
    }

    @Override
    public EglBase.Context getContext() {
        return new Context(eglContext);
    }

    @Override
    public void makeCurrent() {
        if (eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("no EGL surface to make current");
        }
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    @Override
    public void swapBuffers() {
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
    }

    /**
     * Swaps with the frame's presentation time in nanoseconds.
     */
    public void swapBuffers(long timeStampNs) {
        EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, timeStampNs);
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
    }

    @Override
    public void releaseSurface() {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            eglSurface = EGL14.EGL_NO_SURFACE;
        }
    }

    @Override
    public void release() {
        releaseSurface();
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroyContext(eglDisplay, eglContext);
        EGL14.eglReleaseThread();
        EGL14.eglTerminate(eglDisplay);
        eglContext = EGL14.EGL_NO_CONTEXT;
        eglDisplay = EGL14.EGL_NO_DISPLAY;
        eglConfig = null;
    }
}
