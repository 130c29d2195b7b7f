/**
 * Water: flat, safe to pass over, rusting a player that touches its surface. edge picks the bank
 * colour.
 */
public class Slider extends PlaneModel {
    private static final Face[] water = faces(0x2050C0);
    private static final Face[] bank = faces(0x3080A0);

    public Slider(int x, int y, int z, boolean edge) {
        super(x, y, z);
        skin = edge ? bank : water;
    }

    public int classify(int px, int py, int pz, int fromX, int fromZ) {
        return py < getY() ? 0 : 2;
    }
}
