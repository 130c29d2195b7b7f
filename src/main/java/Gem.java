/**
 * A yellow gem floating 1.0 above its place, turning; collected within 2.0 units.
 */
public class Gem extends FixedLayer {
    /**
     * A cube 1.0 on a side, spanning 0.5 to 1.5 above the origin (negative y is up), so its centre
     * floats 1.0 above its place.
     */
    private static final int[] points = Face.boxes(new int[]{-32768, -32768, -32768, 32768, -98304, 32768});
    private static final int[] triangles = Face.boxTriangles(1);
    private static final int[] lines = Face.lines(triangles);
    /**
     * Tops get the full yellow, sides and bottoms darker shades.
     */
    private static final Face[] faces = Face.faces(points, triangles, 0xF0E020);

    public Gem(int x, int y, int z) {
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
