/**
 * A hoop: a square ring one tile wide standing 4.0 tall on translateY, moving up and back like a
 * lift and solid like a block.
 */
public class HoopModel extends ModelBase {
    /**
     * Bottom bar first, so the first vertex is the lowest point.
     */
    private static final int[] points = Face.boxes(new int[]{
        -131072, 0, -16384, 131072, -32768, 16384,
        -131072, -229376, -16384, 131072, -262144, 16384,
        -131072, -32768, -16384, -98304, -229376, 16384,
        98304, -32768, -16384, 131072, -229376, 16384});
    private static final int[] triangles = Face.boxTriangles(4);
    private static final int[] lines = Face.lines(triangles);
    private static final Face[] faces = Face.faces(points, triangles, 0xE08020);

    public HoopModel(int x, int y, int z, int negX, int negZ, int hy) {
        super(x, y, z, negX, negZ, hy);
    }

    public int getY() {
        return transform.translateY - 262144;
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
