/*
 * Starts RenteNo's engine through WallpaperStart as the wallpaper host would, then inspects the GL
 * calls of the last frame shown, which lastFrame returns as strings. quads cuts a frame into one
 * call list per drawn quad, and args reads a call's numbers, so tests compare positions, scales
 * and texture names between frames taken milliseconds apart. Each test destroys its engine in
 * finally, and earlierFrame keeps a frame left by an earlier test from counting.
 */
package com.RenteNo;

import static com.RenteNo.WallpaperStart.lastFrame;
import static com.RenteNo.WallpaperStart.startEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.egl.EGL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * RenteNo's engine driven by the host's calls, drawing on the stand-in GPU.
 */
@RunWith(RobolectricTestRunner.class)
public class RenteNoTest {

    private static final int SCENE_QUADS = 12; // sky, Santa, village, six villagers, two trees, snowman

    /** The quads of a frame, each with its calls since the last glLoadIdentity. */
    private static List<List<String>> quads(List<String> frame) {
        // A quad's list runs from its last glLoadIdentity to its glDrawElements; calls before a
        // glLoadIdentity that drew nothing, and calls after the last draw, are dropped.
        // glLoadIdentity, glTranslatef, glBindTexture, glDrawElements gives one list of four.
        List<List<String>> quads = new ArrayList<>();
        List<String> calls = new ArrayList<>();
        for (String call : frame) {
            if (call.startsWith("glLoadIdentity")) {
                calls = new ArrayList<>();
            }
            calls.add(call);
            if (call.startsWith("glDrawElements")) {
                quads.add(calls);
                calls = new ArrayList<>();
            }
        }
        return quads;
    }

    /** The numbers of the quad's first call of that name, arrays flattened. */
    private static float[] args(List<String> quad, String name) {
        for (String call : quad) {
            if (call.startsWith(name + "(")) {
                // Strips name, the brackets and any square brackets, then splits on comma and
                // space: glScalef(-1.0, 1.0, 1.0) gives -1, 1, 1. Matching name plus the opening
                // bracket keeps a name from matching a longer one that starts with it.
                String[] parts = call.substring(name.length() + 1, call.length() - 1)
                        .replace("[", "").replace("]", "").split(", ");
                float[] values = new float[parts.length];
                for (int i = 0; i < parts.length; i++) {
                    values[i] = Float.parseFloat(parts[i]);
                }
                return values;
            }
        }
        throw new AssertionError("no " + name + " in " + quad);
    }

    /** The last frame before this test, drawn by an engine of an earlier test. */
    private final List<String> earlierFrame = lastFrame();

    private List<List<String>> awaitQuads(int atLeast) throws InterruptedException {
        // Polls every 20 ms, up to 500 times or about ten seconds; the frame must differ by
        // identity from earlierFrame.
        for (int i = 0; i < 500; i++) {
            List<String> frame = lastFrame();
            if (frame != earlierFrame && quads(frame).size() >= atLeast) {
                return quads(frame);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("fewer than " + atLeast + " quads drawn");
    }

    private static SharedPreferences.Editor cashSettings() {
        // Edits the preferences file RenteNo reads; callers commit, which writes before returning.
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(RenteNo.SHARED_PREF_NAME, Context.MODE_PRIVATE).edit();
    }

    /** The last frame, some frames later. */
    private static List<String> framesLater() throws InterruptedException {
        return framesLater(150);
    }

    /**
     * If no frame finished during the sleep, this returns the very same list object as before,
     * which the visibility test checks with assertSame.
     */
    private static List<String> framesLater(long millis) throws InterruptedException {
        Thread.sleep(millis);
        return lastFrame();
    }

    @Test
    public void drawsTheSceneBackToFrontAndSnowFalls() throws InterruptedException {
        WallpaperService.Engine engine = startEngine();
        try {
            List<List<String>> quads = awaitQuads(SCENE_QUADS + 2);
            float[] widths = { 1527, 350, 1527, 128, 128, 128, 128, 128, 128, 237.5f, 243.75f, 256 };
            for (int i = 0; i < SCENE_QUADS; i++) {
                List<String> quad = quads.get(i);
                // Index 9 is the fourth vertex's x, compared with the quad's expected width; a
                // texture name above 0 is not GL's default texture.
                assertEquals("quad " + i, widths[i], args(quad, "glVertexPointer")[9], 0.001f);
                assertTrue("quad " + i + " draws a loaded texture", args(quad, "glBindTexture")[1] > 0);
            }
            for (List<String> flake : quads.subList(SCENE_QUADS, quads.size())) {
                // Index 3 is the second vertex's x, below zero when the flake sits around its
                // origin; each flake is scaled to a third.
                assertTrue("flakes are centred", args(flake, "glVertexPointer")[3] < 0);
                assertEquals(1 / 3f, args(flake, "glScalef")[0], 0.0001f);
            }
        } finally {
            engine.onDestroy();
        }
    }

    @Test
    public void aWindowThatTakesNoSurfaceIsGivenUpOn() throws InterruptedException {
        EGL10 egl = (EGL10) Proxy.newProxyInstance(EGL10.class.getClassLoader(), new Class<?>[] { EGL10.class },
                (proxy, method, args) -> { throw new IllegalArgumentException("no valid surface"); });
        // The marker stays if the call throws or has not returned within ten seconds, failing the
        // check; only a returned null passes, which GLThread's run meets by waiting for the host's
        // next call.
        Object[] surface = { "not yet" };
        Thread creating = new Thread(() -> surface[0] = new DefaultWindowSurfaceFactory().createWindowSurface(egl, null, null, null));
        // A daemon, so a call that never returns cannot keep the JVM running.
        creating.setDaemon(true);
        creating.start();
        creating.join(10000);
        assertEquals(null, surface[0]);
    }

    private static boolean mirrored(List<String> quad) {
        return quad.stream().anyMatch(call -> call.startsWith("glScalef(-1.0"));
    }

    /** The x of a figure's quad, without the shift that mirroring adds. */
    private static float figureX(List<String> quad, float width) {
        // A 128-wide quad translated to 328 and mirrored stands at 200.
        return args(quad, "glTranslatef")[0] - (mirrored(quad) ? width : 0);
    }

    @Test
    public void figuresWalkFacingTheirWayFramesAdvanceAndSnowFallsAndIsRecycled() throws InterruptedException {
        WallpaperService.Engine engine = startEngine();
        try {
            // Sample 0 is the first frame with the scene, then 50 frames 50 ms apart, about 2.5 s
            // in all.
            List<List<List<String>>> samples = new ArrayList<>();
            samples.add(awaitQuads(SCENE_QUADS));
            for (int i = 0; i < 50; i++) {
                samples.add(quads(framesLater(50)));
            }
            for (int figure = 1; figure <= 8; figure++) { // Santa, then the six villagers
                float width = figure == 1 ? 350 : 128;
                Set<Float> textures = new HashSet<>();
                for (int s = 1; s < samples.size(); s++) {
                    List<String> quad = samples.get(s).get(figure);
                    // A move left between neighbouring samples needs a mirrored quad and a move
                    // right an unmirrored one; standing still passes either way.
                    float moved = figureX(quad, width) - figureX(samples.get(s - 1).get(figure), width);
                    assertTrue("figure " + figure + " faces its way", moved == 0 || (moved < 0) == mirrored(quad));
                    textures.add(args(quad, "glBindTexture")[1]);
                }
                if (figure == 1) {
                    assertTrue("Santa walks", figureX(samples.get(50).get(1), width) > figureX(samples.get(0).get(1), width));
                    assertTrue("Santa's frames advance", textures.size() > 1);
                }
            }
            for (int tree : new int[] { 9, 10 }) {
                // Over all 51 samples each tree must bind more than one texture name.
                assertTrue("tree frames advance", samples.stream()
                        .map(quads -> args(quads.get(tree), "glBindTexture")[1]).distinct().count() > 1);
            }
            List<List<String>> first = samples.get(0), last = samples.get(50);
            // Only indices present in both frames are compared; a lower glTranslatef y counts as
            // further down.
            for (int flake = SCENE_QUADS; flake < Math.min(first.size(), last.size()); flake++) {
                assertTrue("flakes fall", args(last.get(flake), "glTranslatef")[1] < args(first.get(flake), "glTranslatef")[1]);
            }

            // With snow_speed at 100, for 30 frames about 50 ms apart no drawn flake may sit below
            // y = -128.
            cashSettings().putInt("snow_speed", 100).commit();
            for (int i = 0; i < 30; i++) {
                List<List<String>> quads = quads(framesLater(50));
                for (List<String> flake : quads.subList(SCENE_QUADS, quads.size())) {
                    assertTrue("recycled below the screen", args(flake, "glTranslatef")[1] >= -128);
                }
            }
        } finally {
            engine.onDestroy();
        }
    }

    @Test
    public void scrollingMovesEachLayerByItsFactor() throws InterruptedException {
        WallpaperService.Engine engine = startEngine();
        try {
            awaitQuads(SCENE_QUADS);
            // Only the x pixels change between the two calls, from -100 to -300.
            engine.onOffsetsChanged(0.25f, 0, 0.25f, 0, -100, 0);
            List<List<String>> before = quads(framesLater());
            engine.onOffsetsChanged(0.75f, 0, 0.25f, 0, -300, 0);
            List<List<String>> after = quads(framesLater());
            float[] moved = new float[SCENE_QUADS];
            // Only the sky, village, both trees and snowman are measured; the other entries stay
            // 0.
            for (int i : new int[] { 0, 2, 9, 10, 11 }) {
                moved[i] = args(after.get(i), "glTranslatef")[0] - args(before.get(i), "glTranslatef")[0];
            }
            float village = moved[2];
            assertTrue(village < 0);
            // If the village moved by -200, the sky must move -100 and the trees and snowman -400.
            assertEquals("sky", village * 0.5f, moved[0], 0.01f);
            assertEquals("tree 2", village * 2, moved[9], 0.01f);
            assertEquals("tree 1", village * 2, moved[10], 0.01f);
            assertEquals("snowman", village * 2, moved[11], 0.01f);
        } finally {
            engine.onDestroy();
        }
    }

    @Test
    public void settingsChangedInCashSettingsReachTheRunningEngine() throws InterruptedException {
        WallpaperService.Engine engine = startEngine();
        try {
            awaitQuads(SCENE_QUADS + 2);
            // A count of 1 allows at most one flake, and the assertion needs exactly one, so
            // thirteen quads.
            cashSettings().putInt("snow_count", 1).putInt("snow_size", 6).commit();
            List<List<String>> quads = quads(framesLater());
            assertEquals("one flake at most", SCENE_QUADS + 1, quads.size());
            assertEquals("size 6 draws flakes at twice their size", 2f,
                    args(quads.get(SCENE_QUADS), "glScalef")[0], 0.0001f);

            cashSettings().putInt("snow_speed", 100).commit();
            // After the wait, up to 40 frames 50 ms apart are checked for a quad past the scene, a
            // flake made at the lowered count.
            Thread.sleep(2500); // by now the flakes of the higher count have fallen
            boolean snows = false;
            for (int i = 0; i < 40 && !snows; i++) {
                snows = quads(framesLater(50)).size() > SCENE_QUADS;
            }
            assertTrue("new flakes fall at the lowered count", snows);
        } finally {
            engine.onDestroy();
        }
    }

    @Test
    public void drawsOnlyWhileShownAndOnASurfaceAndEndsWhenDestroyed() throws InterruptedException {
        WallpaperService.Engine engine = startEngine();
        try {
            awaitQuads(SCENE_QUADS);
            engine.onVisibilityChanged(false);
            // The pause lets a frame already under way finish; assertSame then needs the same
            // list, so nothing was shown since.
            List<String> hidden = framesLater(); // after any frame that was being drawn
            assertSame("hidden, no new frame", hidden, framesLater());
            engine.onVisibilityChanged(true);
            assertNotSame("shown, frames resume", hidden, framesLater());

            engine.onSurfaceDestroyed(engine.getSurfaceHolder()); // returns once drawing stopped
            List<String> gone = lastFrame();
            assertSame("no surface, no new frame", gone, framesLater());
            engine.onSurfaceCreated(engine.getSurfaceHolder());
            assertNotSame("a new surface, frames resume", gone, framesLater());
        } finally {
            engine.onDestroy();
        }
        // onDestroy joins the GL thread, so it must have ended by now, and the engine's renderer
        // must be cleared.
        assertFalse("the GL thread ends", ((GLWallpaperService.GLEngine) engine).glThread.isAlive());
        assertEquals(null, ((RenteNo.MyEngine) engine).renderer);
    }
}
