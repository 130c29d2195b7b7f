/**
 * The player's body, 2.0 tall above its origin; GameLevel writes its transform every frame.
 */
public class FarLayer extends SimpleModel {
    private static final int[] points = Face.boxes(new int[]{-49152, 0, -49152, 49152, -131072, 49152});
    private static final int[] triangles = Face.boxTriangles(1);
    private static final int[] lines = Face.lines(triangles);
    private static final Face[] faces = Face.faces(points, triangles, 0xC8C8D8);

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
