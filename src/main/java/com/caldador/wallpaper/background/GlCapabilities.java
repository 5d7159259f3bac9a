/*
 * Queries the GPU's texture size limit by creating its own EGL display connection, a 1 x 1 pbuffer
 * surface and a context, making them current, reading the limit and then tearing everything down
 * in reverse order. Every failure along the way yields 0 instead of an exception, so callers must
 * treat 0 as an unknown limit. No window is needed, so this can run before any screen exists.
 */
package com.caldador.wallpaper.background;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public final class GlCapabilities {
    private GlCapabilities() {
    }

    /**
     * Reads GL_MAX_TEXTURE_SIZE in a small off-screen GL context of its own.
     *
     * @return the largest texture side in pixels, or 0 where it can't be read
     */
    public static int getMaxTextureSize() {
        // Stays 0 when no config matches or the context cannot be made current, so those paths
        // also return 0.
        int[] size = new int[1];
        try {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            // The two-element array receives the EGL major and minor version, which are not used.
            if (!egl.eglInitialize(display, new int[2])) {
                return 0;
            }
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // Only a config able to back a pbuffer surface is asked for, since there is no window
            // to render into.
            egl.eglChooseConfig(display, new int[] { EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL10.EGL_NONE },
                    configs, 1, count);
            if (count[0] > 0) {
                EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, null);
                EGLSurface surface = egl.eglCreatePbufferSurface(display, configs[0],
                        new int[] { EGL10.EGL_WIDTH, 1, EGL10.EGL_HEIGHT, 1, EGL10.EGL_NONE });
                // The limit is read only while the context is current; unbinding afterwards leaves
                // nothing attached to this thread before the surface and context are destroyed.
                if (egl.eglMakeCurrent(display, surface, surface, context)) {
                    ((GL10) context.getGL()).glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, size, 0);
                    egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                }
                egl.eglDestroySurface(display, surface);
                egl.eglDestroyContext(display, context);
            }
            // Runs whenever initialization succeeded, even when no config matched.
            egl.eglTerminate(display);
        } catch (RuntimeException | LinkageError e) {
            return 0;
        }
        return size[0];
    }
}
