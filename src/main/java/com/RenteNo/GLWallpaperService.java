package com.RenteNo;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A WallpaperService whose engines draw with OpenGL ES on a GL thread of their own.
 */
public abstract class GLWallpaperService extends WallpaperService {

    /**
     * Called on the engine's GL thread: once for each new surface, when its size is new, and for
     * each frame.
     */
    public interface Renderer {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }

    /**
     * Hands the host's surface, visibility and lifetime calls to the GL thread that setRenderer
     * starts.
     */
    public class GLEngine extends Engine {
        /**
         * Null until setRenderer; every other engine call uses it, so setRenderer must come first.
         */
        GLThread glThread;

        public void setRenderer(Renderer renderer) {
            glThread = new GLThread(renderer);
            glThread.start();
        }

        /**
         * GLSurfaceView.RENDERMODE_CONTINUOUSLY draws frame after frame; RENDERMODE_WHEN_DIRTY draws
         * only when the surface or its size is new.
         */
        public void setRenderMode(int renderMode) {
            glThread.setRenderMode(renderMode);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Hiding pauses drawing; the GL thread keeps its context.
            glThread.setPaused(!visible);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            glThread.surfaceCreated(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            glThread.surfaceChanged(width, height);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // Blocks until the GL thread stops drawing on the surface, as the host may take it on
            // return.
            glThread.surfaceDestroyed();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Waits for the GL thread to end, so its context and display are gone on return.
            glThread.requestExitAndWait();
        }
    }
}
