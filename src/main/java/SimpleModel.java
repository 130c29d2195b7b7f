// Model without geometry, placed at the centre of a grid cell
public class SimpleModel extends RotationTransform {
    public SimpleModel() {
    }

    /**
     * Cells are 262144 (1 << 18) units wide; adding 131072 puts the model at the cell centre, so
     * cell 3 gives 917504.
     */
    public SimpleModel(int posX, int posY, int posZ) {
        transform.translateX = (posX << 18) + 131072;
        // Y is used as given, without cell scaling.
        transform.translateY = posY;
        transform.translateZ = (posZ << 18) + 131072;
    }

    /**
     * Reports impassable at every point; classify always returns 0.
     */
    public boolean isPassable(int y, int fromX, int fromZ) { return false; }
    public boolean isPassableAt(int keyMask, int y, int fromX, int fromZ) { return isPassable(y, fromX, fromZ); }
    public int classify(int px, int py, int pz, int fromX, int fromZ) { return 0; }
    public void update() {}
    /**
     * Per-frame hook, nothing by default; scale is the frame time in 16.16 units of 100 ms.
     */
    public void tick(int timeMs, int scale) {}
    public int getY() { return transform.translateY; }

    public Face[] getFaces() { return null; }
    public int[] getPolygonData() { return null; }
    public int[] getVertexIndices() { return null; }
}
