package com.RenteNo;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Creates window surfaces, retrying until EGL returns one.
 */
class DefaultWindowSurfaceFactory implements EGLWindowSurfaceFactory {

    public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display,
            EGLConfig config, Object nativeWindow) {
        EGLSurface result = null;
        // Keep retrying until a surface is created
        while (result == null) {
            try {
            	try {
                result = egl.eglCreateWindowSurface(display, config, nativeWindow,
                        null);
            	} catch (Throwable t) {} finally {
            		if (result == null)
            			Thread.sleep(10);
            	}
            } catch (InterruptedException e) {
			}
        }
        return result;
    }

    public void destroySurface(EGL10 egl, EGLDisplay display,
            EGLSurface surface) {
        egl.eglDestroySurface(display, surface);
    }
}
