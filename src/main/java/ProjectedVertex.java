// Vertex data transformed into screen space and ready for output
public class ProjectedVertex {
    public int screenX;
    public int screenY;
    public int scale;
    public int cameraX;
    public int cameraY;
    public int depth;
    public int color;
    /**
     * 0 or 1; render sums three of these to count replaced corners.
     */
    public int clipped;
}
