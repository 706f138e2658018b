/*
 * Checks FrameAnimation's order of frames in each FrameAnimationMode, the case of a single frame,
 * and how long frames are held, all without a GPU. GL10 calls go to a dynamic proxy that only
 * records the first vertex x of each glVertexPointer. The frames are built so that this x equals
 * the frame's index, so the drawn list reads as the sequence of frames shown.
 */
package ci.Animation;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;

public class FrameAnimationTest {

    /** The index of each frame drawn: frame i's quad starts at x = i. */
    private final List<Integer> drawn = new ArrayList<>();
    /**
     * Every call returns null, and only glVertexPointer's fourth argument, the vertex buffer, is
     * read: frame 2's buffer starts 2, 1, 0, so it records 2.
     */
    private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] { GL10.class }, (proxy, method, args) -> {
                if (method.getName().equals("glVertexPointer")) {
                    drawn.add((int) ((FloatBuffer) args[3]).get(0));
                }
                return null;
            });

    /** Three frames added to an animation with room for one, played draws times. */
    private FrameAnimation threeFrames(FrameAnimationMode mode, long duration) {
        FrameAnimation animation = new FrameAnimation(1, mode);
        for (int i = 0; i < 3; i++) {
            // Frame i spans x = i to i + 1; the zero texture coordinates and the two triangles
            // over indices 0 to 3 only need to be valid arguments.
            float[] vertices = { i, 1, 0, i, 0, 0, i + 1, 0, 0, i + 1, 1, 0 };
            animation.add(new Frame(vertices, new float[8], new short[] { 0, 1, 2, 0, 2, 3 }, duration));
        }
        return animation;
    }

    /**
     * Zero duration lets every draw step on; the returned list is the shared drawn field, so the
     * test clears it between modes.
     */
    private List<Integer> play(FrameAnimationMode mode, int draws) {
        FrameAnimation animation = threeFrames(mode, 0);
        animation.start();
        for (int i = 0; i < draws; i++) {
            animation.draw(gl);
        }
        return drawn;
    }

    @Test
    public void eachModeStepsThroughTheFramesAsItsNameSays() {
        // By these expectations the first draw after start already shows frame 1, and
        // FORWARDONETIME then stays on the last frame.
        assertEquals(Arrays.asList(1, 2, 2, 2), play(FrameAnimationMode.FORWARDONETIME, 4));
        drawn.clear();
        assertEquals(Arrays.asList(1, 2, 0, 1), play(FrameAnimationMode.FORWARDLOOP, 4));
        drawn.clear();
        assertEquals(Arrays.asList(1, 2, 1, 0, 0), play(FrameAnimationMode.BOTHONETIME, 5));
        drawn.clear();
        assertEquals(Arrays.asList(1, 2, 1, 0, 1, 2), play(FrameAnimationMode.BOTHLOOP, 6));
    }

    @Test
    public void aSingleFrameIsDrawnOnWhenTheBackAndForthModesTurn() {
        for (FrameAnimationMode mode : new FrameAnimationMode[] { FrameAnimationMode.BOTHONETIME, FrameAnimationMode.BOTHLOOP }) {
            FrameAnimation animation = new FrameAnimation(1, mode);
            animation.add(new Frame(new float[12], new float[8], new short[] { 0, 1, 2, 0, 2, 3 }, 0));
            animation.start();
            for (int i = 0; i < 3; i++) {
                animation.draw(gl);
            }
        }
        // Two modes times three draws give six records, every one frame 0.
        assertEquals(Arrays.asList(0, 0, 0, 0, 0, 0), drawn);
    }

    @Test
    public void framesAreHeldForTheirDurationAndWhileStopped() {
        FrameAnimation animation = threeFrames(FrameAnimationMode.FORWARDLOOP, 60000);
        animation.start();
        animation.draw(gl);
        animation.draw(gl);
        animation.setDuration(0); // ignored: the frames keep their minute
        animation.draw(gl);
        animation.stop();
        animation.setDuration(1);
        animation.draw(gl);
        // A minute per frame outlasts the test, so no draw steps and all four show frame 0.
        assertEquals(Arrays.asList(0, 0, 0, 0), drawn);
    }
}
