/**
 * Rust hazard. It moves dx and dz eighths of a unit per 100 ms and turns back on an axis when the
 * tile ahead is outside the grid or blocked; one built without them stays put.
 */
public class Wall extends FixedLayer {
    private static final int[] points = Face.boxes(new int[]{-65536, 0, -65536, 65536, -131072, 65536});
    private static final int[] triangles = Face.boxTriangles(1);
    private static final int[] lines = Face.lines(triangles);
    private static final Face[] faces = Face.faces(points, triangles, 0xB04818);

    /**
     * Drawn size in 256ths.
     */
    public int scale = 256;
    private int dx;
    private int dz;

    public Wall(int x, int y, int z, int dx, int dz) {
        super(x, y, z);
        this.dx = dx;
        this.dz = dz;
    }

    public Wall(int x, int y, int z) {
        this(x, y, z, 0, 0);
    }

    public void tick(int timeMs, int scale, GameLevel level) {
        Matrix t = transform;
        t.m00 = t.m11 = t.m22 = this.scale << 8;
        // Half a tile ahead of the centre is the edge of the tile the wall would move into.
        int step = scale >> 3;
        if (dx != 0) {
            int x = t.translateX + dx * step;
            if (level.collideAt(x + (dx > 0 ? 131072 : -131072) >> 18, t.translateZ >> 18, t.translateY, t.translateX, t.translateZ, false)) {
                t.translateX = x;
            } else {
                dx = -dx;
            }
        }
        if (dz != 0) {
            int z = t.translateZ + dz * step;
            if (level.collideAt(t.translateX >> 18, z + (dz > 0 ? 131072 : -131072) >> 18, t.translateY, t.translateX, t.translateZ, false)) {
                t.translateZ = z;
            } else {
                dz = -dz;
            }
        }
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
