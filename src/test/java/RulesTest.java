/*
 * Checks the fixed-point helpers and the renderer's depth culling, near-plane clipping and
 * screen-edge rejection. render() fixes a 176 × 160 viewport and places the camera so the model is
 * centred in x and cameraZ away. Its Renderer3D records each queued triangle's three corner depths
 * in queued instead of drawing. Tests then inspect that list together with the boolean returned by
 * model.render. MIDP is started once for the whole class.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {
    @BeforeClass public static void setUpClass() throws Exception {
        Midp.start();
    }

    @Test public void trigReadsItsTableAndWraps() {
        assertEquals(0, Trig.sin(0));
        // 1 << 22 is a quarter turn, so sine is 1.0 in 16.16; 1 << 23, a half turn, gives 0; and a
        // negative quarter gives -1.0.
        assertEquals(65536, Trig.sin(1 << 22));
        assertEquals(0, Trig.sin(1 << 23));
        assertEquals(-65536, Trig.sin(-1 << 22));
        assertEquals(65536, Trig.cos(0));
    }

    @Test public void sqrtFloorsInEveryRangeAndMultiplyKeepsFixedPoint() {
        int[] large = {1000, 5000, 20000, 70000, 300000, 2000000, 5000000, 20000000, 100000000, 500000000, 2000000000};
        // Every value below 300 is tried, then the large table spreads the check across magnitudes
        // up to near Integer.MAX_VALUE.
        for (int v = 0; v < 300 + large.length; v++) {
            int value = v < 300 ? v : large[v - 300];
            assertEquals("sqrt " + value, (int) Math.floor(Math.sqrt(value)), FixedMath.sqrt(value));
        }
        // A negative input gives -1.
        assertEquals(-1, FixedMath.sqrt(-1));
        // 2.0 × 3.0 = 6.0 shows the product is shifted back into 16.16.
        assertEquals(6 << 16, FixedMath.multiply(2 << 16, 3 << 16));
    }

    /** Depths of the corners of each queued triangle. */
    private final List<int[]> queued = new ArrayList<int[]>();

    private boolean render(ModelRenderer model, int cameraZ) {
        Viewport.setWidth(176);
        Viewport.setHeight(160);
        Viewport.projectionShift = 7;
        Renderer3D renderer = new Renderer3D() {
            public void queuePrimitive(ProjectedVertex a, ProjectedVertex b, ProjectedVertex c, int flags, Object tag) {
                // Keeps only the corner depths; the triangles themselves are not drawn.
                queued.add(new int[] {a.depth, b.depth, c.depth});
            }
        };
        Matrix camera = new Matrix();
        camera.setIdentity();
        // Cancelling the model's own x translation centres it horizontally in view.
        camera.translateX = -model.transform.translateX;
        camera.translateZ = cameraZ;
        // Cleared before rendering so the list holds only this call's triangles.
        queued.clear();
        return model.render(camera, renderer);
    }

    @Test public void modelsAreCulledByDepth() {
        Gem gem = new Gem(0, 0, 0); // a box centred at x = z = 2.0
        // From 8.0 away the gem is drawn and queues triangles.
        assertTrue(render(gem, 8 << 16));
        assertFalse(queued.isEmpty());
        int maxDepth = Viewport.maxDepth;
        try {
            // With maxDepth cut to 4.0 the same gem is culled. The finally block restores the
            // shared static so later tests see the usual limit.
            Viewport.maxDepth = 4 << 16;
            assertFalse(render(gem, 8 << 16));
            assertTrue(queued.isEmpty());
        } finally {
            Viewport.maxDepth = maxDepth;
        }
        // With cameraZ at -12.0 the gem is also culled and nothing is queued.
        assertFalse(render(gem, -12 << 16));
        assertTrue(queued.isEmpty());
    }

    // P and Q lie behind the near plane (depth 65536), R in front.
    private static final int[] TRIANGLE = {-32768, -32768, 16384, 0, 32768, -32768, 16384, 0, 0, 32768, 4 << 16, 0};
    private static final int[] LINES = Face.lines(new int[] {0, 1, 2});
    private static final Face[] FACES = {new Face(0, 4, 2, 1, new Integer(0xFF0000))};

    /** A model of the given geometry that skips the bounding-sphere culling. */
    private static ModelRenderer model(final int[] points, final int[] lines, final Face[] faces) {
        ModelRenderer model = new RotationTransform() {
            public int[] getPolygonData() { return points; }
            public int[] getVertexIndices() { return lines; }
            public Face[] getFaces() { return faces; }
        };
        // Turning sphere culling off makes the near-plane clipping itself decide what is queued.
        model.skipCulling = true;
        return model;
    }

    @Test public void faceClippedToItsThirdCornerKeepsNoCornerBehind() {
        assertTrue(render(model(TRIANGLE, LINES, FACES), 0));
        assertEquals(1, queued.size());
        // After clipping, no queued corner may lie nearer than depth 65536.
        for (int depth : queued.get(0)) {
            assertTrue("corner at depth " + depth, depth >= 65536);
        }
    }

    // Two faces at depth 4.0: one in view, one wholly beyond the left screen edge.
    private static final int[] PAIR = {-32768, -32768, 4 << 16, 0, 32768, -32768, 4 << 16, 0, 0, 32768, 4 << 16, 0,
            -20 << 16, -32768, 4 << 16, 0, -19 << 16, -32768, 4 << 16, 0, -20 << 16, 32768, 4 << 16, 0};
    private static final int[] PAIR_LINES = Face.lines(new int[] {0, 1, 2, 3, 4, 5});
    private static final Face[] PAIR_FACES = {FACES[0], new Face(6, 10, 8, 1, new Integer(0xFF0000))};

    @Test public void faceBeyondAScreenEdgeIsNotQueued() {
        assertTrue(render(model(PAIR, PAIR_LINES, PAIR_FACES), 0));
        // Only the in-view face is queued; the one beyond the left edge is dropped even with
        // culling off.
        assertEquals(1, queued.size());
    }
}
