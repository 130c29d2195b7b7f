// A stand-in for the MascotCapsule micro3d v3 class Graphics3D used by Renderer3D. It does no
// 3D rendering: renderPrimitives keeps the triangles and flush fills them flat with MIDP
// Graphics.fillTriangle, farthest first.
package com.mascotcapsule.micro3d.v3;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {
    // Colour of a textured triangle; the texture itself is not drawn
    private static final int TEXTURE_GREY = 0x808080;

    private Graphics target;
    // Eight ints a kept triangle: depth sum, three x, y pairs on screen, then the colour
    private int[] kept = new int[8 * 64];
    private int keptCount;

    public Graphics3D() {
    }

    public void bind(Graphics g) {
        target = g;
    }

    public void release(Graphics g) {
        target = null;
    }

    /**
     * Keeps count triangles, nine ints each in vertices (x, y and depth per corner). x and y are
     * relative to the layout's centre, which is added here.
     */
    public void renderPrimitives(Texture texture, int x, int y, FigureLayout layout, Effect3D effect,
            int command, int count, int[] vertices, int[] normals, int[] textureCoords, int[] colors) {
        int cx = x + layout.centerX;
        int cy = y + layout.centerY;
        for (int i = 0; i < count; i++) {
            if (keptCount * 8 == kept.length) {
                int[] grown = new int[kept.length * 2];
                System.arraycopy(kept, 0, grown, 0, kept.length);
                kept = grown;
            }
            int v = i * 9;
            int k = keptCount * 8;
            kept[k] = vertices[v + 2] + vertices[v + 5] + vertices[v + 8];
            kept[k + 1] = vertices[v] + cx;
            kept[k + 2] = vertices[v + 1] + cy;
            kept[k + 3] = vertices[v + 3] + cx;
            kept[k + 4] = vertices[v + 4] + cy;
            kept[k + 5] = vertices[v + 6] + cx;
            kept[k + 6] = vertices[v + 7] + cy;
            kept[k + 7] = texture == null ? colors[i] & 0xFFFFFF : TEXTURE_GREY;
            keptCount++;
        }
    }

    /**
     * Draws the kept triangles on the bound Graphics, largest depth sum first, and forgets them.
     */
    public void flush() {
        int n = keptCount;
        keptCount = 0;
        if (target == null) {
            return;
        }
        // Insertion sort of triangle numbers by depth sum, farthest first
        int[] order = new int[n];
        for (int i = 0; i < n; i++) {
            int depth = kept[i * 8];
            int j = i;
            while (j > 0 && kept[order[j - 1] * 8] < depth) {
                order[j] = order[j - 1];
                j--;
            }
            order[j] = i;
        }
        for (int i = 0; i < n; i++) {
            int k = order[i] * 8;
            target.setColor(kept[k + 7]);
            target.fillTriangle(kept[k + 1], kept[k + 2], kept[k + 3], kept[k + 4], kept[k + 5], kept[k + 6]);
        }
    }

    public void dispose() {
        target = null;
        kept = new int[8 * 64];
        keptCount = 0;
    }
}
