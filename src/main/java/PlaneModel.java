/**
 * Flat square one tile wide: a platform at its height, or the dark shadow under a low block. The
 * player stands on it from above and passes below it; it never blocks sideways.
 */
public class PlaneModel extends PolygonBase {
    private static final Face[] shadow = faces(0x303838);

    protected Face[] skin = shadow;

    public PlaneModel(int x, int y, int z) {
        super(x, y, z);
    }

    /**
     * The two triangles (0, 3, 1) and (1, 3, 2) of PolygonBase's corners over its lines, in one
     * colour, front-facing from above.
     */
    public static Face[] faces(int rgb) {
        Integer colour = new Integer(rgb);
        return new Face[]{new Face(2, 1, 7, 0, colour), new Face(6, 5, 9, 0, colour)};
    }

    public int classify(int px, int py, int pz, int fromX, int fromZ) {
        return py <= getY() ? 0 : 3;
    }

    public Face[] getFaces() {
        return skin;
    }
}
