/*
 * Asks EGL for one configuration with at least 5, 6 and 5 bits of red, green and blue and a 16-bit
 * depth buffer, and throws when none matches.
 */
package com.RenteNo;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses the first configuration with an RGB colour buffer and a depth buffer.
 */
class DefaultConfigChooser implements EGLConfigChooser {

    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] attributes = { EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6,
                EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // eglChooseConfig can succeed yet match nothing, so the count is checked too; only the
        // first match is ever asked for.
        if (!egl.eglChooseConfig(display, attributes, configs, 1, numConfigs)
                || numConfigs[0] == 0) {
            throw new IllegalArgumentException("No EGL config matches an RGB surface with depth");
        }
        return configs[0];
    }
}
