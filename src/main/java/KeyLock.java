/**
 * Door in the colour of key lock, one tile wide and 4.0 tall above translateY. Closed it is solid
 * (classify 5 where a block gives 1) but lets a player holding its key try it; once opened it
 * never blocks again and sinks out of sight.
 */
public class KeyLock extends ModelBase {
    /**
     * Key colours, indexed by key number; Key uses the same table.
     */
    public static final int[] colours = {0xE02020, 0x20C020, 0xE020E0, 0x20E0E0, 0xF0A020};
    private static final int[] points = Face.boxes(new int[]{-131072, 0, -32768, 131072, -262144, 32768});
    private static final int[] triangles = Face.boxTriangles(1);
    private static final int[] lines = Face.lines(triangles);

    private int lock;
    private boolean open;
    private int sunk;
    private Face[] faces;

    public KeyLock(int x, int y, int z, int lock) {
        super(x, y, z);
        this.lock = lock;
        faces = Face.faces(points, triangles, colours[lock]);
    }

    /**
     * Opens the door for good once bit lock of the key mask is set, and says whether it is open.
     */
    public boolean canOpen(int mask) {
        if ((mask >> lock & 1) != 0) {
            open = true;
        }
        return open;
    }

    /**
     * Sinks an open door 5.0, so its top ends 1.0 below where its bottom hung.
     */
    public void tick(int timeMs, int scale) {
        if (open && sunk < 327680) {
            int step = Math.min(scale, 327680 - sunk);
            sunk += step;
            transform.translateY += step;
        }
    }

    public int getY() {
        return transform.translateY - 262144;
    }

    public int classify(int px, int py, int pz, int fromX, int fromZ) {
        if (open) {
            return 3;
        }
        int result = super.classify(px, py, pz, fromX, fromZ);
        return result == 1 ? 5 : result;
    }

    public boolean isPassableAt(int mask, int y, int fromX, int fromZ) {
        return open || (mask >> lock & 1) != 0 || isPassable(y, fromX, fromZ);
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
