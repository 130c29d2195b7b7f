/**
 * A post one tile wide standing 8.0 tall on translateY; solid, so rows of them wall rooms off.
 */
public class Beacon extends ModelBase {
    private static final int[] points = Face.boxes(new int[]{-131072, 0, -131072, 131072, -524288, 131072});
    private static final int[] triangles = Face.boxTriangles(1);
    private static final int[] lines = Face.lines(triangles);
    private static final Face[] faces = Face.faces(points, triangles, 0x8070A0);

    public Beacon(int x, int y, int z) {
        super(x, y, z);
    }

    public int getY() {
        return transform.translateY - 524288;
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
