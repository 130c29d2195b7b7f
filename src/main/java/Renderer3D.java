/*
 * Draws the 3D view through MascotCapsule's Graphics3D, keeping one static Graphics3D, layout,
 * effect and set of buffers that all instances share. paintLayers fills the background into the
 * viewport, binds the Graphics3D to the given Graphics and flushes it. beginFrame has the
 * SceneListener draw its background and scene. During that, queuePrimitive routes each triangle
 * into one of 32 texture bins or a single untextured batch, which are drawn early when full and
 * all drawn at the end of beginFrame.
 */
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;

import javax.microedition.lcdui.Graphics;

public class Renderer3D extends Graphics3D {


    /**
     * Replaced by each constructor; updatePerspective dereferences it, so it must not be called
     * before the first Renderer3D exists.
     */
    private static FigureLayout figureLayout = null;
    private static Effect3D effect = null;
    /**
     * Bit 0x10 is added only while Viewport.debugEnabled is set.
     */
    private static int renderFlags = 0;
    public static boolean skyEnabled = true;
    private static Graphics3D graphics3D = null;
    /**
     * One entry per bin for the number of triangles queued, and one for the texture index the bin
     * now holds.
     */
    private static int[] binCounts;
    private static int[] binTextureIndex;
    /**
     * Per bin, 576 ints hold 64 triangles of 9 vertex values, and 384 ints hold 64 triangles of 6
     * attribute values.
     */
    private static int[][] binVertexData;
    private static int[][] binAttributes;
    private static int batchCount;
    /**
     * 255 colors and 2295 = 255 * 9 vertex values for the untextured batch.
     */
    private static int[] batchColors;
    private static int[] batchData;
    public static boolean drawEnabled = true;
    public static TextureLoader skyImage = null;
    public static TileMap skyTiles = null;
    public static boolean isSideScroller = false;
    public static int skyScroll = 0;
    public static int horizonRow = 32;
    public static int skyColor = 2121888;
    public static int groundColor = 10543168;
    private static Graphics boundGraphics = null;
    /**
     * Hand-off from queuePrimitive to queueTextured and queueUntextured, which take no arguments.
     */
    public static ProjectedVertex vertexA = null;
    public static ProjectedVertex vertexB = null;
    public static ProjectedVertex vertexC = null;
    public static int primitiveFlags = 0;
    public static Object material = null;

    public static final void updatePerspective() {
        effect = new Effect3D(null, 0, Viewport.debugEnabled, null);
        // Sizes come from Viewport's right - left and bottom - top, so this must run again after
        // setWidth or setHeight to follow a new size.
        renderFlags = (Viewport.debugEnabled ? 0x10 : 0) | 0x3000000 | 0x3000;
        figureLayout.setPerspective(64, 0x4000, Viewport.right - Viewport.left, Viewport.bottom - Viewport.top);
        figureLayout.setParallelSize(Viewport.right - Viewport.left, Viewport.bottom - Viewport.top);
        figureLayout.setCenter(Viewport.originX - Viewport.left, Viewport.originY - Viewport.top);
        figureLayout.setScale(4096, 4096);
    }

    public static void releaseGraphics() {
        if (boundGraphics != null) {
            try {
                graphics3D.release(boundGraphics);
                boundGraphics = null;
            } catch (Exception e) {
            }
        }
        // Tries dispose up to three times, yielding after each failure; graphics3D is nulled even
        // if all three attempts fail.
        for (int i = 0; i < 3; i++) {
            if (graphics3D != null) {
                try {
                    graphics3D.dispose();
                    graphics3D = null;
                } catch (Exception e) {
                    Thread.yield();
                }
            }
        }
        graphics3D = null;
        System.gc();
    }

    public Renderer3D() {
        // Each static buffer is allocated only on the first construction and reused afterwards;
        // graphics3D is remade only after releaseGraphics has set it to null.
        if (graphics3D == null) {
            graphics3D = new Graphics3D();
        }
        if (binVertexData == null) {
            binVertexData = new int[32][576];
            binAttributes = new int[32][384];
        }
        if (batchData == null) {
            batchData = new int[2295];
            batchColors = new int[255];
        }
        if (binCounts == null) {
            binCounts = new int[32];
            binTextureIndex = new int[32];
        }
        figureLayout = new FigureLayout();
        figureLayout.setPerspective(64, 0x4000, Viewport.right - Viewport.left << 12, Viewport.bottom - Viewport.top << 12);
        updatePerspective();
    }

    public static final void paintLayers(SceneListener level, Graphics g) {
        // Drawing below is relative to the viewport origin until the translate back.
        g.translate(Viewport.originX, Viewport.originY);
        if (drawEnabled) {
            if (skyEnabled) {
                // sy is the first row below the background image, and rows above it get a flat
                // fill. With horizonRow 32 and an image 20 high, sy = 13, so rows 0 to 12 are
                // filled. A negative sy is clamped to 0 for the clip.
                int sy = 1 + horizonRow;
                if (skyImage != null) {
                    sy -= skyImage.height;
                    // With horizonRow negative no image is drawn, and sy ends at 0 or less, so
                    // there is no fill either; horizonRow -1 gives sy = -height.
                    if (horizonRow >= 0) {
                        g.setClip(0, sy < 0 ? 0 : sy, Viewport.width, skyImage.height);
                        skyImage.drawTiled(g, sy, skyScroll);
                        g.setClip(0, 0, Viewport.width, Viewport.height);
                    }
                } else if (skyTiles != null) {
                    // With frameCount 8 and horizonRow 32, sy = 25 and the tiles start at row 25,
                    // so the fill covers rows 0 to 24 above them. A side scroller's tiles cover
                    // the whole viewport and sy becomes 0, so nothing is filled.
                    sy -= skyTiles.frameCount;
                    if (isSideScroller) {
                        skyTiles.drawTiles(null, g, false, true, 0, 0, skyScroll, 0, Viewport.width, Viewport.height);
                        sy = 0;
                    } else {
                        skyTiles.drawTiles(null, g, false, true, 0, horizonRow - (skyTiles.frameCount - 1), skyScroll, 0, Viewport.width, horizonRow);
                    }
                }
                if (sy > 0) {
                    g.setColor(skyColor);
                    g.fillRect(0, 0, Viewport.width, sy);
                }
                // A side scroller gets no ground band.
                if (!isSideScroller) {
                    g.setColor(groundColor);
                    // Fills from row horizonRow + 1 down to the viewport height, bottom -
                    // top.
                    g.fillRect(0, horizonRow + 1, Viewport.width, Viewport.bottom - Viewport.top - (horizonRow + 1));
                }
            } else {
                g.setColor(skyColor);
                g.fillRect(0, 0, Viewport.width, Viewport.height);
            }
        }
        g.translate(-Viewport.originX, -Viewport.originY);
        // The clip is reset to the whole screen before 3D output.
        g.setClip(0, 0, Viewport.screenWidth, Viewport.screenHeight);
        // Rebinding happens only when a different Graphics arrives. Release errors are ignored; if
        // bind throws, boundGraphics stays null and the flush below is skipped.
        if (boundGraphics != g) {
            try {
                if (boundGraphics != null) {
                    graphics3D.release(boundGraphics);
                    boundGraphics = null;
                }
            } catch (Exception e) {
            }
            try {
                graphics3D.bind(g);
                boundGraphics = g;
            } catch (Exception e) {
            }
        }
        if (boundGraphics == g) {
            try {
                graphics3D.flush();
            } catch (Exception e) {
            }
        }
    }

    public static final void beginFrame(SceneListener owner) {
        // Order matters: the background comes first, then the bins are emptied, then the scene
        // queues triangles, and only then are the bins and batch drawn.
        owner.updateBackground();
        int count = 32;
        for (int i = 0; i < count; i++) {
            binCounts[i] = 0;
            // Bin i starts out holding texture index i, so a texture with an id below 32 enters
            // its bin without a switch.
            binTextureIndex[i] = i;
        }
        owner.renderScene();
        // Flush every texture bin, then the untextured batch
        flushBin(-1);
        if (batchCount != 0) {
            flushUntextured();
        }
    }

    public void onFrameEnd() {
    }

    public static final void queueTextured() {
        int id = ((TextureLoader) material).index;
        // The low five bits choose the bin, so id 37 lands in bin 5. If bin 5 holds another
        // texture, its queued triangles are drawn before the bin switches to 37.
        int group = id & 31;
        if (binTextureIndex[group] != id) {
            flushBin(group);
            binTextureIndex[group] = id;
        }
        // After the post-increment, a full bin shows slot 64 and count 65. The count is put back
        // to 64 so flushBin draws all 64, after which the count is 0 and this triangle takes slot
        // 0.
        int slot = binCounts[group]++;
        if (slot == 64) {
            binCounts[group] = slot;
            flushBin(group);
            slot = binCounts[group]++;
        }
        ProjectedVertex a = vertexA;
        ProjectedVertex b = vertexB;
        ProjectedVertex c = vertexC;
        // Nine ints per triangle, so slot 3 starts at offset 27.
        int offset = slot * 9;
        int[] vertices = binVertexData[group];
        // Screen positions drop 16 fraction bits and depth drops 10. Vertices are stored as a, c,
        // b, the same order queueUntextured uses.
        vertices[offset++] = a.screenX >> 16;
        vertices[offset++] = a.screenY >> 16;
        vertices[offset++] = a.depth >> 10;
        vertices[offset++] = c.screenX >> 16;
        vertices[offset++] = c.screenY >> 16;
        vertices[offset++] = c.depth >> 10;
        vertices[offset++] = b.screenX >> 16;
        vertices[offset++] = b.screenY >> 16;
        vertices[offset++] = b.depth >> 10;
        int attributeOffset = slot * 6;
        int[] attributes = binAttributes[group];
        // Each vertex adds two attribute bytes, the high and low bytes of color's low 16 bits;
        // 0x1234 gives 0x12 then 0x34.
        attributes[attributeOffset++] = a.color >> 8 & 0xFF;
        attributes[attributeOffset++] = a.color & 0xFF;
        attributes[attributeOffset++] = c.color >> 8 & 0xFF;
        attributes[attributeOffset++] = c.color & 0xFF;
        attributes[attributeOffset++] = b.color >> 8 & 0xFF;
        attributes[attributeOffset++] = b.color & 0xFF;
    }

    private static final void flushBin(int bin) {
        try {
            // -1 draws every non-empty bin; any other value draws only that bin.
            if (bin == -1) {
                int len = binCounts.length;
                for (int j = 0; j < len; j++) {
                    int count = binCounts[j];
                    if (count > 0) {
                        graphics3D.renderPrimitives(TextureLoader.textures[binTextureIndex[j]], 0, 0, figureLayout, effect, renderFlags, count, binVertexData[j], batchData, binAttributes[j], batchColors);
                    }
                }
            } else {
                int count = binCounts[bin];
                if (count > 0) {
                    graphics3D.renderPrimitives(TextureLoader.textures[binTextureIndex[bin]], 0, 0, figureLayout, effect, renderFlags, count, binVertexData[bin], batchData, binAttributes[bin], batchColors);
                }
            }
        } catch (Exception e) {
        }

        // Counts reset even when renderPrimitives threw, so those triangles are dropped rather
        // than retried.
        if (bin == -1) {
            int len = binCounts.length;
            for (int j = 0; j < len; j++) {
                binCounts[j] = 0;
            }
        } else {
            binCounts[bin] = 0;
        }
    }

    public static final void queueUntextured() {
        // Unlike the bins, the full check comes before writing, so the 256th triangle first draws
        // the 255 already queued.
        if (batchCount == 255) {
            flushUntextured();
        }
        ProjectedVertex a = vertexA;
        ProjectedVertex b = vertexB;
        ProjectedVertex c = vertexC;
        int pos = batchCount * 9;
        batchData[pos++] = a.screenX >> 16;
        batchData[pos++] = a.screenY >> 16;
        batchData[pos++] = a.depth >> 10;
        batchData[pos++] = c.screenX >> 16;
        batchData[pos++] = c.screenY >> 16;
        batchData[pos++] = c.depth >> 10;
        batchData[pos++] = b.screenX >> 16;
        batchData[pos++] = b.screenY >> 16;
        batchData[pos++] = b.depth >> 10;
        // material must be an Integer here but a TextureLoader in queueTextured; any other type
        // throws ClassCastException.
        batchColors[batchCount] = (Integer) material;
        batchCount++;
    }

    private static final void flushUntextured() {
        try {
            // Failures are ignored, and batchCount still returns to 0.
            graphics3D.renderPrimitives(null, 0, 0, figureLayout, effect, 50333696, batchCount, batchData, batchData, batchData, batchColors);
        } catch (Exception e) {
        }
        batchCount = 0;
    }

    /**
     * An instance method, but it writes only static fields, so all Renderer3D instances feed the
     * same bins and batch.
     */
    public void queuePrimitive(ProjectedVertex a, ProjectedVertex b, ProjectedVertex c, int flags, Object tag) {
        vertexA = a;
        vertexB = b;
        vertexC = c;
        primitiveFlags = flags;
        material = tag;
        // A zero low nibble in flags means untextured. Otherwise the triangle goes to a texture
        // bin, and bit 64 of primitiveFlags is cleared (-65 is ~64).
        if (0 == (flags & 15)) {
            queueUntextured();
        } else {
            primitiveFlags &= -65;
            queueTextured();
        }
    }
}
