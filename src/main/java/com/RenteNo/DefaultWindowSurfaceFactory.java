package com.RenteNo;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Creates window surfaces, retrying for about a second until EGL returns one. It returns null if
 * none comes, or once the thread is interrupted.
 */
class DefaultWindowSurfaceFactory implements EGLWindowSurfaceFactory {

    public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display,
            EGLConfig config, Object nativeWindow) {
        EGLSurface result = null;
        // Keep retrying until a surface is created, at most 100 times
        for (int tries = 0; result == null && tries < 100; tries++) {
            try {
            	try {
                result = egl.eglCreateWindowSurface(display, config, nativeWindow,
                        null);
            	} catch (Throwable t) {} finally {
            		if (result == null)
            			Thread.sleep(10);
            	}
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
			}
        }
        return result;
    }

    public void destroySurface(EGL10 egl, EGLDisplay display,
            EGLSurface surface) {
        egl.eglDestroySurface(display, surface);
    }
}
