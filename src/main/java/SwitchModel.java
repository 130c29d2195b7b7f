/**
 * Spring pad: a solid pad 1.0 deep below translateY that flings a player standing on its top.
 */
public class SwitchModel extends ModelBase {
    private static final int[] points = Face.boxes(new int[]{-114688, 65536, -114688, 114688, 0, 114688});
    private static final int[] triangles = Face.boxTriangles(1);
    private static final int[] lines = Face.lines(triangles);
    private static final Face[] faces = Face.faces(points, triangles, 0x40B040);
    private static final Face[] altFaces = Face.faces(points, triangles, 0x40A0B0);

    private Face[] skin;

    /**
     * alt picks the second colour.
     */
    public SwitchModel(int x, int y, int z, boolean alt) {
        super(x, y, z);
        skin = alt ? altFaces : faces;
    }

    /**
     * 8 for a player standing on the top, otherwise as a block.
     */
    public int classify(int px, int py, int pz, int fromX, int fromZ) {
        int result = super.classify(px, py, pz, fromX, fromZ);
        return result == 0 && py == getY() ? 8 : result;
    }

    public int[] getPolygonData() {
        return points;
    }

    public int[] getVertexIndices() {
        return lines;
    }

    public Face[] getFaces() {
        return skin;
    }
}
