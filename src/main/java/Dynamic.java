/**
 * Barrier piece one tile long standing just outside a wrapping level's edge; flagged ones take the
 * second colour, so a row of them is striped.
 */
public class Dynamic extends SimpleModel {
    private static final int[] points = Face.boxes(new int[]{-131072, 0, -16384, 131072, -65536, 16384});
    private static final int[] triangles = Face.boxTriangles(1);
    private static final int[] lines = Face.lines(triangles);
    private static final Face[] faces = Face.faces(points, triangles, 0xD0D0D0);
    private static final Face[] flaggedFaces = Face.faces(points, triangles, 0xD03030);

    public boolean flagged;

    public int[] getPolygonData() {
        return points;
    }

    public int[] getVertexIndices() {
        return lines;
    }

    public Face[] getFaces() {
        return flagged ? flaggedFaces : faces;
    }
}
