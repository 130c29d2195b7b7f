/**
 * Describes a 10 by 10 level for GameLevel with a sprite count of 32, the smallest of these
 * levels, and passes true to the superclass. It has tile and gem tables and a 15-entry wall table
 * but no key table. The constructor sets the exit door and the two counts without touching the
 * start position.
 */
public class BlockSetC extends GameLevel {
    private static final short[] tileData = {1024, 1056, 17552, 768, 5280, 23552, 512, 5282, 23552, 512, 2119, 17536, 512, 7239, 17536, 258, 9225, 528, 512};
    private static final short[] gemData = {5286, 2119, 8263, 9417, 8193, 7172};
    private static final short[] wallData = {9224, 646, 0, 1030, 1418, 0, 9, 1668, 0, 7168, 1290, 0, 8197, 774, 0};

    public int getCols() {
        return 10;
    }

    public int getRows() {
        return 10;
    }

    public int getSpriteCount() {
        return 32;
    }

    public short[] getTileData() {
        return tileData;
    }

    public short[] getGemData() {
        return gemData;
    }

    public short[] getWallData() {
        return wallData;
    }

    public BlockSetC(int id) {
        super(id, true);
        exitDoor = new Paint(3, 0, 3);
        // Here requiredCount (5) is above goalCount (3), and gemData holds 6 entries.
        goalCount = 3;
        requiredCount = 5;
    }
}
