/**
 * A turning disc on the floor, walkable like a plane; GameLevel keeps the player's heading on it.
 */
public class Spinner extends PlaneModel {
    private static final Face[] faces = faces(0xC0C040);

    public Spinner(int x, int y, int z) {
        super(x, y, z);
        skin = faces;
    }

    public void tick(int timeMs, int scale) {
        setYaw(timeMs << 12);
    }
}
