/*
 * The start: does the wallpaper system's part under Robolectric, the Android host here, and no
 * more. It creates the RenteNo service, asks it for its engine, creates the engine on its
 * SurfaceHolder, gives it a 480 x 800 surface, shows it and scrolls the home screen once, then
 * prints once a second what the last frame drew on the stand-in GPU (EGLImpl), and at the end
 * hides and destroys the engine. The README's start command runs it; the default test run
 * leaves it out.
 */
package com.RenteNo;

import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.List;
import java.util.function.Supplier;

import javax.microedition.khronos.egl.EGLContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {

    /** Creates RenteNo and its engine as the wallpaper system does, with a 480 x 800 surface, shown. */
    static WallpaperService.Engine startEngine() {
        WallpaperService service = Robolectric.setupService(RenteNo.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
        engine.onVisibilityChanged(true);
        return engine;
    }

    /** The GL calls of the last frame that the stand-in display showed. */
    @SuppressWarnings("unchecked")
    static List<String> lastFrame() {
        return ((Supplier<List<String>>) (Object) EGLContext.getEGL()).get();
    }

    @Test
    public void start() throws InterruptedException {
        WallpaperService.Engine engine = startEngine();
        engine.onOffsetsChanged(0.5f, 0.0f, 0.25f, 0.0f, -240, 0);
        for (int second = 1; second <= 5; second++) {
            Thread.sleep(1000);
            List<String> frame = lastFrame();
            int quads = 0;
            String santa = "";
            String translation = "";
            for (String call : frame) {
                if (call.startsWith("glTranslatef")) {
                    translation = call.substring("glTranslatef".length());
                } else if (call.startsWith("glDrawElements") && ++quads == 2) {
                    santa = translation;
                }
            }
            // Sky, Santa, village, six villagers, two trees and the snowman come before the flakes.
            System.out.printf("second %d: %d quads drawn, %d snow flakes, Santa at %s%n",
                    second, quads, Math.max(0, quads - 12), santa);
        }
        engine.onVisibilityChanged(false);
        engine.onDestroy();
    }
}
