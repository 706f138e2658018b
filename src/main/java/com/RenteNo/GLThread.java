package com.RenteNo;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * The thread a GLEngine draws on. It owns the EGL display, context and window surface, and calls
 * the renderer while there is a sized surface and the wallpaper is shown. The context lives as
 * long as the thread, so textures loaded in onSurfaceCreated survive a new surface.
 */
class GLThread extends Thread {
    private final GLWallpaperService.Renderer renderer;
    private final EGLConfigChooser configChooser = new DefaultConfigChooser();
    private final EGLContextFactory contextFactory = new DefaultContextFactory();
    private final EGLWindowSurfaceFactory surfaceFactory = new DefaultWindowSurfaceFactory();

    // Set by the host's calls and read by the GL thread, all under this thread's lock.
    private SurfaceHolder holder;
    private boolean paused, done, sizeChanged;
    private int width, height, renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private EGLSurface surface;

    private EGL10 egl;
    private EGLDisplay display;
    private EGLContext context;

    GLThread(GLWallpaperService.Renderer renderer) {
        super("GLThread");
        this.renderer = renderer;
    }

    synchronized void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        notifyAll();
    }

    synchronized void setPaused(boolean paused) {
        this.paused = paused;
        notifyAll();
    }

    synchronized void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        notifyAll();
    }

    synchronized void surfaceChanged(int width, int height) {
        this.width = width;
        this.height = height;
        sizeChanged = true;
        notifyAll();
    }

    /**
     * Returns once the GL thread no longer draws on the surface, which the host may then take
     * away.
     */
    synchronized void surfaceDestroyed() {
        holder = null;
        notifyAll();
        // Waits until the GL thread has released the surface. isAlive ends the wait once that
        // thread has died, since a dying thread notifies waiters on itself.
        while (surface != null && isAlive()) {
            try {
                wait();
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    void requestExitAndWait() {
        synchronized (this) {
            done = true;
            notifyAll();
        }
        try {
            join();
        } catch (InterruptedException e) {
            // Keeps the interrupt for the caller; the GL thread may still be running.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        egl.eglInitialize(display, new int[2]);
        EGLConfig config = configChooser.chooseConfig(egl, display);
        GL10 gl = null;
        try {
            while (true) {
                boolean created = false;
                boolean changed;
                int w, h;
                synchronized (this) {
                    // Woken by every host call. A lost holder releases the surface here, which
                    // lets surfaceDestroyed return.
                    while (!done && !readyToDraw()) {
                        if (holder == null) {
                            releaseSurface();
                        }
                        wait();
                    }
                    if (done) {
                        // Returning runs the finally block, which releases the surface, context
                        // and display.
                        return;
                    }
                    // Made under the lock, so surfaceDestroyed waits for a surface being made.
                    if (surface == null) {
                        // Created once per thread and kept across surfaces.
                        if (context == null) {
                            context = contextFactory.createContext(egl, display, config);
                            gl = (GL10) context.getGL();
                        }
                        surface = surfaceFactory.createWindowSurface(egl, display, config, holder);
                        if (surface == null) {
                            wait(); // none on this window: try again once the host changes it
                            continue;
                        }
                        egl.eglMakeCurrent(display, surface, surface, context);
                        created = true;
                    }
                    // A new surface always counts as resized, so onSurfaceChanged follows
                    // onSurfaceCreated.
                    changed = sizeChanged || created;
                    sizeChanged = false;
                    w = width;
                    h = height;
                }
                // The renderer runs outside the lock so host calls don't wait on a frame. surface
                // is read here unlocked because only this thread changes it.
                if (created) {
                    renderer.onSurfaceCreated(gl, config);
                }
                if (changed) {
                    renderer.onSurfaceChanged(gl, w, h);
                }
                renderer.onDrawFrame(gl);
                egl.eglSwapBuffers(display, surface);
            }
        } catch (InterruptedException e) {
            // Ends the thread like done does.
        } finally {
            synchronized (this) {
                releaseSurface();
            }
            if (context != null) {
                contextFactory.destroyContext(egl, display, context);
            }
            egl.eglTerminate(display);
        }
    }

    /**
     * In RENDERMODE_WHEN_DIRTY a frame is drawn only for a new surface or a new size. A size of 0,
     * as before surfaceChanged, never draws.
     */
    private boolean readyToDraw() {
        return !paused && holder != null && width > 0 && height > 0
                && (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY || surface == null || sizeChanged);
    }

    /**
     * Call under the lock, which notifyAll needs. Unbinds the surface before destroying it.
     */
    private void releaseSurface() {
        if (surface != null) {
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_CONTEXT);
            surfaceFactory.destroySurface(egl, display, surface);
            surface = null;
            notifyAll();
        }
    }
}
