/*
 * Supplies a GLSurfaceView config chooser that asks EGL for 8-bit red, green and blue, GLES 2
 * rendering and the recordable attribute, so the surface's frames can feed a video encoder. Only
 * one matching config is requested, and there is no fallback: a failed call or no match throws.
 */
package com.valdelix.baselibrary.opengles.glRecorder;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/** EGL set-up for a GL surface whose frames a video encoder can record. */
public class GLRecorder {

    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    private static final int EGL_OPENGL_ES2_BIT = 4;

    /** Chooses an RGB888, GLES 2.0, recordable config. */
    public static GLSurfaceView.EGLConfigChooser getEGLConfigChooser() {
        return new GLSurfaceView.EGLConfigChooser() {
            @Override
            public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
                int[] attributes = {EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                        EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL10.EGL_NONE};
                EGLConfig[] configs = new EGLConfig[1];
                int[] count = new int[1];
                // count[0] holds the number of matches; the call can succeed with zero, which
                // leaves configs[0] null, so both checks are needed.
                if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] == 0) {
                    throw new IllegalArgumentException("No recordable RGB888 EGL config");
                }
                return configs[0];
            }
        };
    }
}
