/**
 * The player's wheel, a disc across the x axis; GameLevel writes its transform every frame.
 */
public class SkyLayer extends SimpleModel {
    private static final int[] points = Face.boxes(new int[]{-16384, 37837, -37837, 16384, -37837, 37837});
    private static final int[] triangles = Face.boxTriangles(1);
    private static final int[] lines = Face.lines(triangles);
    private static final Face[] faces = Face.faces(points, triangles, 0x404040);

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
