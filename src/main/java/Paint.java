/**
 * The exit transporter: a blue column shown once enough gems are collected, turning.
 */
public class Paint extends FixedLayer {
    private static final int[] points = Face.boxes(new int[]{-65536, 0, -65536, 65536, -196608, 65536});
    private static final int[] triangles = Face.boxTriangles(1);
    private static final int[] lines = Face.lines(triangles);
    private static final Face[] faces = Face.faces(points, triangles, 0x3060F0);

    public Paint(int x, int y, int z) {
        super(x, y, z);
    }

    public int[] getPolygonData() {
        return points;
    }

    public int[] getVertexIndices() {
        return lines;
    }

    public Face[] getFaces() {
        return faces;
    }
}
