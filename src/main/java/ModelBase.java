/**
 * Block: a floating platform with a square top one tile wide at translateY and a point 4.0 below
 * it. It is solid from its top down to its point. A block built with a travel is a lift, whose top
 * tick moves up by the travel and back again.
 */
public class ModelBase extends PolygonBase {
    /**
     * The point, then the four top corners in the order ClippedModel keeps.
     */
    private static final int[] points = {0, 262144, 0, 0, -131072, 0, -131072, 0, 131072, 0, -131072, 0, -131072, 0, 131072, 0, 131072, 0, 131072, 0};
    /**
     * Drawn upside down: the point at translateY and the square 2.0 below it.
     */
    private static final int[] invertedPoints = {0, 0, 0, 0, -131072, 131072, -131072, 0, 131072, 131072, -131072, 0, -131072, 131072, 131072, 0, 131072, 131072, 131072, 0};
    private static final int[] triangles = {1, 3, 2, 2, 3, 4, 0, 1, 2, 0, 2, 4, 0, 4, 3, 0, 3, 1};
    private static final int[] invertedTriangles = {1, 2, 3, 2, 4, 3, 0, 2, 1, 0, 4, 2, 0, 3, 4, 0, 1, 3};
    private static final int[] lines = Face.lines(triangles);
    private static final int[] invertedLines = Face.lines(invertedTriangles);
    private static final Face[] faces = Face.faces(points, triangles, 0x9098B0);
    private static final Face[] altFaces = Face.faces(points, triangles, 0xB08850);
    private static final Face[] invertedFaces = Face.faces(invertedPoints, invertedTriangles, 0x9098B0);

    public boolean inverted;
    private Face[] skin;
    private int baseY;
    private int travel;
    private int speed;
    private int restTime;
    private int rest;
    private int offset;
    private boolean rising = true;

    public ModelBase(int x, int y, int z) {
        this(x, y, z, false);
    }

    /**
     * alt draws the block in its second colour.
     */
    public ModelBase(int x, int y, int z, boolean alt) {
        super(x, y, z);
        skin = alt ? altFaces : faces;
    }

    /**
     * A lift: its top travels by negZ (negative, so upward) and back at hy per 100 ms, resting
     * -negX (in the units of tick's scale) at each end.
     */
    public ModelBase(int x, int y, int z, int negX, int negZ, int hy) {
        this(x, y, z, false);
        baseY = y;
        travel = negZ;
        speed = hy;
        restTime = -negX;
    }

    public void tick(int timeMs, int scale) {
        if (travel == 0) {
            return;
        }
        if (rest > 0) {
            rest -= scale;
            return;
        }
        int step = FixedMath.multiply(speed, scale);
        offset += rising ? -step : step;
        if (rising && offset <= travel) {
            offset = travel;
            rising = false;
            rest = restTime;
        } else if (!rising && offset >= 0) {
            offset = 0;
            rising = true;
            rest = restTime;
        }
        transform.translateY = baseY + offset;
    }

    /**
     * 0 on or above the top (getY), 1 while the player overlaps the piece down to its first
     * vertex, 3 when the player is wholly below it.
     */
    public int classify(int px, int py, int pz, int fromX, int fromZ) {
        if (py <= getY()) {
            return 0;
        }
        return isPassable(py, fromX, fromZ) ? 3 : 1;
    }

    /**
     * A player 3.0 tall standing at y passes beside the piece when on or above its top or wholly
     * below its first vertex.
     */
    public boolean isPassable(int y, int fromX, int fromZ) {
        return y <= getY() || y - 196608 > transform.translateY + getPolygonData()[1];
    }

    public int[] getPolygonData() {
        return inverted ? invertedPoints : points;
    }

    public int[] getVertexIndices() {
        return inverted ? invertedLines : lines;
    }

    public Face[] getFaces() {
        return inverted ? invertedFaces : skin;
    }
}
