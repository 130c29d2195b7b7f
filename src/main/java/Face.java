/**
 * One triangle of a model. For corners P, Q and R, indexA is P's slot (2 * line + end) on a line
 * P-Q, indexC is Q's slot on a line Q-R and indexB is R's slot on a line R-P. Flags bit 1 draws it
 * from both sides; with a zero low nibble it is untextured and material is its 0xRRGGBB colour.
 */
public class Face {
    public int indexA;
    public int indexB;
    public int indexC;
    public int flags;
    public Object material;

    /**
     * Corners of a box, two triangles a side, each running clockwise seen from outside.
     */
    private static final int[] boxCorners = {2, 6, 7, 2, 7, 3, 0, 1, 5, 0, 5, 4, 0, 4, 6, 0, 6, 2, 1, 3, 7, 1, 7, 5, 0, 2, 3, 0, 3, 1, 4, 5, 7, 4, 7, 6};

    public Face(int indexA, int indexB, int indexC, int flags, Object material) {
        this.indexA = indexA;
        this.indexB = indexB;
        this.indexC = indexC;
        this.flags = flags;
        this.material = material;
    }

    /**
     * Vertex data for boxes given six ints each: x, y, z of the corner that becomes the box's
     * first vertex, then x, y, z of the opposite corner. Pass the smaller x and z first and the
     * bottom (larger y) first, or the triangles of boxTriangles face inwards.
     */
    public static int[] boxes(int[] corners) {
        int[] points = new int[corners.length / 6 << 5];
        for (int i = 0, j = 0; i < corners.length; i += 6) {
            for (int c = 0; c < 8; c++, j += 4) {
                points[j] = corners[i + 3 * (c & 1)];
                points[j + 1] = corners[i + 1 + 3 * (c >> 1 & 1)];
                points[j + 2] = corners[i + 2 + 3 * (c >> 2)];
            }
        }
        return points;
    }

    /**
     * Corner triples for the first count boxes of boxes.
     */
    public static int[] boxTriangles(int count) {
        int[] triangles = new int[count * 36];
        for (int i = 0; i < triangles.length; i++) {
            triangles[i] = boxCorners[i % 36] + (i / 36 << 3);
        }
        return triangles;
    }

    /**
     * Three lines for each triangle P, Q, R of the corner triples: P-Q, Q-R and R-P.
     */
    public static int[] lines(int[] triangles) {
        int[] lines = new int[triangles.length << 1];
        for (int i = 0, j = 0; i < triangles.length; i += 3) {
            lines[j++] = triangles[i];
            lines[j++] = triangles[i + 1];
            lines[j++] = triangles[i + 1];
            lines[j++] = triangles[i + 2];
            lines[j++] = triangles[i + 2];
            lines[j++] = triangles[i];
        }
        return lines;
    }

    /**
     * One untextured face for each triangle, over the slots of lines(triangles). Tops get the full
     * colour, sides facing x or z a darker shade each, and bottoms half of it.
     */
    public static Face[] faces(int[] points, int[] triangles, int rgb) {
        Face[] faces = new Face[triangles.length / 3];
        for (int t = 0; t < faces.length; t++) {
            int p = triangles[3 * t] << 2;
            int q = triangles[3 * t + 1] << 2;
            int r = triangles[3 * t + 2] << 2;
            int ax = points[q] - points[p] >> 8;
            int ay = points[q + 1] - points[p + 1] >> 8;
            int az = points[q + 2] - points[p + 2] >> 8;
            int bx = points[r] - points[p] >> 8;
            int by = points[r + 1] - points[p + 1] >> 8;
            int bz = points[r + 2] - points[p + 2] >> 8;
            // (Q - P) x (R - P) points into the model, so a top has a positive y.
            int nx = Math.abs(ay * bz - az * by);
            int ny = az * bx - ax * bz;
            int nz = Math.abs(ax * by - ay * bx);
            int shade = Math.abs(ny) >= nx && Math.abs(ny) >= nz ? (ny > 0 ? 8 : 4) : (nx > nz ? 5 : 6);
            int colour = ((rgb >> 16 & 255) * shade >> 3) << 16 | ((rgb >> 8 & 255) * shade >> 3) << 8 | (rgb & 255) * shade >> 3;
            faces[t] = new Face(6 * t, 6 * t + 4, 6 * t + 2, 0, new Integer(colour));
        }
        return faces;
    }
}
