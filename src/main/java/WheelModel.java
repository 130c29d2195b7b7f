/**
 * A wheel standing on its tile, its centre 1.0 above it, turned in tick. The player rolls over it.
 */
public class WheelModel extends SimpleModel {
    /**
     * A square 2.0 across in x and y and 0.5 thick in z, centred on the origin so it turns about
     * its middle.
     */
    private static final int[] points = Face.boxes(new int[]{-65536, 65536, -16384, 65536, -65536, 16384});
    private static final int[] triangles = Face.boxTriangles(1);
    private static final int[] lines = Face.lines(triangles);
    private static final Face[] faces = Face.faces(points, triangles, 0x606060);

    public WheelModel(int x, int y, int z) {
        super(x, y, z);
        // Lifts the centre 1.0, so a wheel placed at y 0 rests with its bottom on the tile.
        transform.translateY -= 65536;
    }

    public void tick(int timeMs, int scale) {
        // No angle is stored; the rotation is recomputed from the clock each frame.
        setRotation(timeMs << 13);
    }

    public int getY() {
        // The top of the wheel: for one placed at y 0, translateY is -65536 and this gives
        // -131072, 2.0 up.
        return transform.translateY - 65536;
    }

    public boolean isPassable(int y, int fromX, int fromZ) {
        return true;
    }

    /**
     * Only 0 or 3 come back, so the wheel is never solid.
     */
    public int classify(int px, int py, int pz, int fromX, int fromZ) {
        return py <= getY() ? 0 : 3;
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
