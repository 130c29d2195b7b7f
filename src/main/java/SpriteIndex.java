/**
 * The ground at y 0: one floor tile per cell in a checker of two colours, left out where the
 * cell's lowest piece already has its top at y 0.
 */
public class SpriteIndex {
    private int cols;
    private int rows;
    private int[][] cells;
    private SimpleModel[] sprites;
    private PlaneModel[] tiles = {new PlaneModel(0, 0, 0), new PlaneModel(0, 0, 0)};

    public SpriteIndex(int cols, int rows, int[][] cells, SimpleModel[] sprites) {
        this.cols = cols;
        this.rows = rows;
        this.cells = cells;
        this.sprites = sprites;
        tiles[0].skin = PlaneModel.faces(0x507848);
        tiles[1].skin = PlaneModel.faces(0x608858);
    }

    public void render(Matrix view, Renderer3D renderer) {
        for (int z = 0; z < rows; z++) {
            for (int x = 0; x < cols; x++) {
                int packed = cells[z][x];
                int count = packed >> 16;
                if (count > 0 && sprites[(packed & 0xFFFF) + count - 1].getY() == 0) {
                    continue;
                }
                PlaneModel tile = tiles[(x ^ z) & 1];
                tile.transform.translateX = (x << 18) + 131072;
                tile.transform.translateZ = (z << 18) + 131072;
                tile.render(view, renderer);
            }
        }
    }
}
