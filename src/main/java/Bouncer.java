/**
 * Trampoline pad, walkable like a plane; GameLevel rebounds a player landing on it.
 */
public class Bouncer extends PolygonBase {
    public static final Class type = Bouncer.class;
    private static final Face[] faces = PlaneModel.faces(0xE04080);
    private static final Face[] altFaces = PlaneModel.faces(0x8040E0);

    private Face[] skin;

    /**
     * alt picks the second colour.
     */
    public Bouncer(int x, int y, int z, boolean alt) {
        super(x, y, z);
        skin = alt ? altFaces : faces;
    }

    public int classify(int px, int py, int pz, int fromX, int fromZ) {
        return py <= getY() ? 0 : 3;
    }

    public Face[] getFaces() {
        return skin;
    }
}
