/*
 * Stand-in for the device's GPU driver (EGL), which the JVM host has not: it comes before
 * android-all on the test class path. One display with one config whose largest pbuffer is
 * 4096 px, which is all ImageManager asks of it; nothing can be drawn.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {
    private static final int MAX_PBUFFER = 4096;
    private final EGLDisplay display = new EGLDisplay() { };
    private final EGLConfig config = new EGLConfig() { };

    public EGLDisplay eglGetDisplay(Object nativeDisplay) { return display; }
    public boolean eglInitialize(EGLDisplay d, int[] versie) { return true; }
    public boolean eglTerminate(EGLDisplay d) { return true; }

    public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] configs, int grootte, int[] aantal) {
        aantal[0] = 1;
        if (configs != null && grootte > 0) {
            configs[0] = config;
        }
        return true;
    }

    public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attribuut, int[] waarde) {
        // Only EGL_MAX_PBUFFER_WIDTH gets a value, 4096; every other attribute reads 0, where a
        // driver reports each one.
        waarde[0] = attribuut == EGL_MAX_PBUFFER_WIDTH ? MAX_PBUFFER : 0;
        return true;
    }

    /**
     * Ignores the attribute list and offers the one config, where a driver offers only configs
     * that match it.
     */
    public boolean eglChooseConfig(EGLDisplay d, int[] lijst, EGLConfig[] configs, int grootte, int[] aantal) { return eglGetConfigs(d, configs, grootte, aantal); }
    /**
     * Always EGL_SUCCESS, even after a call here failed, unlike a driver.
     */
    public int eglGetError() { return EGL_SUCCESS; }
    public String eglQueryString(EGLDisplay d, int naam) { return ""; }
    public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext gedeeld, int[] lijst) { return EGL_NO_CONTEXT; }
    public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] lijst) { return EGL_NO_SURFACE; }
    public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object pixmap, int[] lijst) { return EGL_NO_SURFACE; }
    public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object venster, int[] lijst) { return EGL_NO_SURFACE; }
    public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }
    public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }
    public EGLContext eglGetCurrentContext() { return EGL_NO_CONTEXT; }
    public EGLDisplay eglGetCurrentDisplay() { return display; }
    public EGLSurface eglGetCurrentSurface(int welke) { return EGL_NO_SURFACE; }
    public boolean eglMakeCurrent(EGLDisplay d, EGLSurface tekenen, EGLSurface lezen, EGLContext c) { return false; }
    public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attribuut, int[] waarde) { return false; }
    public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attribuut, int[] waarde) { return false; }
    public boolean eglReleaseThread() { return true; }
    public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
    public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object pixmap) { return false; }
    public boolean eglWaitGL() { return true; }
    public boolean eglWaitNative(int motor, Object bindTarget) { return true; }
}
