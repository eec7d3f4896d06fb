/*
 * Stand-in for the device's GL context (see EGLImpl beside it): EGL10's constants make one, and
 * the device's own would load the GPU's native GL library. It has no GL.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    public EGLContextImpl(long context) {
    }

    @Override
    public GL getGL() {
        // Null here; Android's gives its GL object.
        return null;
    }
}
