/*
 * Stand-in for the EGL driver (com.google.android.gles_jni.EGLImpl, native on a device): no GPU
 * runs here. EGLContext.getEGL() creates it. It has one display with one RGBA config that has a
 * 16-bit depth buffer, window surfaces on any native window, and contexts whose GL10 hands out
 * new texture names from glGenTextures and records every call with its arguments.
 * eglSwapBuffers ends a frame: get() returns the calls of the last finished frame, and the swap
 * waits about 16 ms, as a 60 Hz display does. It is compiled with the tests, so it comes before
 * android-all on the test classpath.
 */
package com.google.android.gles_jni;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public class EGLImpl implements EGL10, Supplier<List<String>> {

    private static final int[] CONFIG_ATTRIBUTES = { EGL_RED_SIZE, 8, EGL_GREEN_SIZE, 8,
            EGL_BLUE_SIZE, 8, EGL_ALPHA_SIZE, 8, EGL_DEPTH_SIZE, 16, EGL_SURFACE_TYPE, EGL_WINDOW_BIT };

    private final EGLDisplay display = new EGLDisplay() { };
    private final EGLConfig config = new EGLConfig() { };
    private final AtomicInteger textureNames = new AtomicInteger();
    private final ThreadLocal<Context> current = new ThreadLocal<>();
    private final ThreadLocal<EGLSurface> currentSurface = new ThreadLocal<>();
    private volatile List<String> lastFrame = Collections.emptyList();

    /** A context whose GL10 records the calls of the frame being drawn. */
    private class Context extends EGLContext {
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[] { GL10.class }, (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                                : "stand-in GL10";
                    }
                    // glGenTextures fills its n names from one counter shared by every context
                    // this object made, counting up from 1, while GL keeps names per context.
                    if (method.getName().equals("glGenTextures") && args[1] instanceof int[]) {
                        for (int i = 0; i < (Integer) args[0]; i++) {
                            ((int[]) args[1])[(Integer) args[2] + i] = textureNames.incrementAndGet();
                        }
                    }
                    calls.add(method.getName() + describe(args));
                    // Each call returns null, so a GL10 method with a primitive result, such as
                    // glGetError, throws NullPointerException through the proxy instead of giving
                    // a value as the platform GL does.
                    return null;
                });

        @Override
        public GL getGL() {
            return gl;
        }
    }

    /** Arguments as text; a FloatBuffer shows its contents, an int array its elements. */
    private static String describe(Object[] args) {
        List<String> shown = new ArrayList<>();
        for (Object arg : args == null ? new Object[0] : args) {
            if (arg instanceof FloatBuffer) {
                FloatBuffer buffer = ((FloatBuffer) arg).duplicate();
                buffer.rewind();
                float[] values = new float[buffer.remaining()];
                buffer.get(values);
                shown.add(Arrays.toString(values));
            } else if (arg instanceof int[]) {
                shown.add(Arrays.toString((int[]) arg));
            } else {
                shown.add(String.valueOf(arg));
            }
        }
        return "(" + String.join(", ", shown) + ")";
    }

    /** The calls of the last frame that eglSwapBuffers finished. */
    @Override
    public List<String> get() {
        return lastFrame;
    }

    private int configAttribute(int attribute) {
        for (int i = 0; i < CONFIG_ATTRIBUTES.length; i += 2) {
            if (CONFIG_ATTRIBUTES[i] == attribute) {
                return CONFIG_ATTRIBUTES[i + 1];
            }
        }
        return -1;
    }

    @Override
    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return display;
    }

    @Override
    public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        if (display != this.display) {
            return false;
        }
        if (majorMinor != null) {
            majorMinor[0] = 1;
            majorMinor[1] = 0;
        }
        return true;
    }

    /** The one config matches when it has at least each size asked for, and each bit asked for. */
    @Override
    public boolean eglChooseConfig(EGLDisplay display, int[] attributes, EGLConfig[] configs,
            int size, int[] numConfig) {
        if (display != this.display) {
            return false;
        }
        boolean matches = true;
        for (int i = 0; attributes != null && attributes[i] != EGL_NONE; i += 2) {
            int have = configAttribute(attributes[i]);
            int want = attributes[i + 1];
            matches &= want == EGL_DONT_CARE || (attributes[i] == EGL_SURFACE_TYPE
                    ? (have & want) == want : have >= want);
        }
        numConfig[0] = matches ? 1 : 0;
        if (matches && configs != null && size > 0) {
            configs[0] = config;
        }
        return true;
    }

    @Override
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share,
            int[] attributes) {
        if (display != this.display || config != this.config) {
            return EGL_NO_CONTEXT;
        }
        // The share context and the attribute list are ignored here, while the platform EGL uses
        // both.
        return new Context();
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config,
            Object nativeWindow, int[] attributes) {
        // Any non-null native window is accepted here, whereas the platform EGLImpl throws
        // UnsupportedOperationException unless given a Surface, SurfaceView, SurfaceHolder or
        // SurfaceTexture.
        if (display != this.display || config != this.config || nativeWindow == null) {
            return EGL_NO_SURFACE;
        }
        return new EGLSurface() { };
    }

    @Override
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read,
            EGLContext context) {
        if (context instanceof Context) {
            current.set((Context) context);
            currentSurface.set(draw);
        } else {
            current.remove();
            currentSurface.remove();
        }
        return true;
    }

    @Override
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        Context context = current.get();
        if (context == null || surface != currentSurface.get()) {
            return false;
        }
        synchronized (context.calls) {
            lastFrame = Collections.unmodifiableList(new ArrayList<>(context.calls));
            context.calls.clear();
        }
        try {
            Thread.sleep(16);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    @Override
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return context instanceof Context;
    }

    @Override
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return surface != EGL_NO_SURFACE;
    }

    @Override
    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    // Not called by the wallpaper.

    @Override public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int s, int[] n) { throw unused(); }
    /**
     * Unlike the platform EGL10, which carries out each of these calls, this stub throws
     * UnsupportedOperationException from each one.
     */
    @Override public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int a, int[] v) { throw unused(); }
    @Override public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { throw unused(); }
    @Override public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { throw unused(); }
    @Override public EGLContext eglGetCurrentContext() { throw unused(); }
    @Override public EGLDisplay eglGetCurrentDisplay() { throw unused(); }
    @Override public EGLSurface eglGetCurrentSurface(int readDraw) { throw unused(); }
    @Override public int eglGetError() { throw unused(); }
    @Override public String eglQueryString(EGLDisplay d, int name) { throw unused(); }
    @Override public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { throw unused(); }
    @Override public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { throw unused(); }
    @Override public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { throw unused(); }
    @Override public boolean eglReleaseThread() { throw unused(); }
    @Override public boolean eglWaitGL() { throw unused(); }
    @Override public boolean eglWaitNative(int engine, Object bindTarget) { throw unused(); }

    private static UnsupportedOperationException unused() {
        return new UnsupportedOperationException("not part of the EGL stand-in");
    }
}
