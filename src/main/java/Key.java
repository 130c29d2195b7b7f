/**
 * A key in the colour of the doors it opens, floating above its place and turning.
 */
public class Key extends FixedLayer {
    private static final int[] points = Face.boxes(new int[]{-49152, -32768, -16384, 49152, -98304, 16384});
    private static final int[] triangles = Face.boxTriangles(1);
    private static final int[] lines = Face.lines(triangles);

    private Face[] faces;

    public Key(int x, int y, int z, int index) {
        super(x, y, z);
        faces = Face.faces(points, triangles, KeyLock.colours[index]);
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
