/**
 * Base for models that share one static corner table of 16 ints and one index table of 10 ints,
 * both returned as the same arrays on every call, and that never block movement.
 */
public abstract class PolygonBase extends SimpleModel {
    private static int[] corners;
    private static final int[] edgeMap;

    static {
        corners = new int[]{-0x20000, 0, -0x20000, 0, 0x20000, 0, -0x20000, 0x1F00, 0x20000, 0, 0x20000, 0x1F1F, -0x20000, 0, 0x20000, 31};
        edgeMap = new int[]{0, 1, 0, 3, 1, 2, 1, 3, 2, 3};
    }

    public PolygonBase(int x, int y, int z) {
        super(x, y, z);
    }

    public boolean isPassable(int y, int fromX, int fromZ) {
        // Always true, so these polygons never block the player's way.
        return true;
    }

    public int[] getPolygonData() {
        return corners;
    }

    public int[] getVertexIndices() {
        return edgeMap;
    }
}
