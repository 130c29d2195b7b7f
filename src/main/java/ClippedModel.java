// Model with fixed vertex data and a height-based passability test
public class ClippedModel extends ModelBase {
    /**
     * Read four ints at a time despite the three-per-line layout. The 20 ints make 5 vertices: an
     * apex at height 524288 over corners at plus or minus 131072 in x and z. Every fourth value is
     * under 65536, so none is a copy.
     */
    private static final int[] polygonData = new int[]{
    	/* VERTEX DATA: x, y, z and colour per vertex */
        0, 524288, 0, 
        3855, -131072, 0, 
        -131072, 0, 131072, 
        0, -131072, 7936, 
        -131072, 0, 131072, 
        31, 131072, 0, 
        131072, 7967
    };

    /**
     * computeRadius takes 524288 >> 12 = 128 from the apex, so radiusSquared is 16384.
     */
    public int[] getPolygonData() {
        return polygonData;
    }

    public ClippedModel(int x, int y, int z, int negX, int negZ, int hy) {
        super(x, y, z, negX, negZ, hy);
    }

    public ClippedModel(int posX, int posY, int posZ) {
        super(posX, posY, posZ);
    }

    /**
     * True when y is at or below translateY, or more than 196608 above the apex at translateY +
     * 524288.
     */
    public boolean isPassable(int y, int fromX, int fromZ) {
        return y <= transform.translateY || y - 196608 > transform.translateY + 524288;
    }
}
