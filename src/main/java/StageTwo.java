/**
 * Describes stage two as a 16 by 32 grid, with static short tables for tiles, gems, keys and walls
 * and a constructor that sets up the exit door, counts and start position. The getters return the
 * shared static arrays themselves rather than copies. The constructor first lets GameLevel do its
 * setup for levelIndex, then places the exit door, sets the goal and required counts and fixes the
 * player's start. Because these assignments come after super, they replace any values GameLevel
 * gave these fields.
 */
public class StageTwo extends GameLevel {
    private static final short[] tileData = new short[]{
    	/* WORLD GRAPHIC MATRIX FOR STAGE 2 */
        1550, 1024, 18048, 
        270, 30721, 783, 26657, 16768, 
        784, 26657, 16768, 783, 12321, 
        16896, 784, 12321, 16896, 256, 
        65, 2048, 66, 17552, 256, 
        8514, 271, 9538, 272, 9538, 
        768, 11620, 17536, 768, 11622, 
        17536, 512, 11621, 17664, 271, 
        12645, 272, 12645, 768, 11500, 
        17536, 768, 11502, 17536, 512, 
        11501, 17664, 271, 12525, 272, 
        12525, 768, 6410, 17536, 768, 
        6412, 17536, 512, 6411, 17664, 
        271, 7435, 272, 7435, 768, 
        1382, 17536, 768, 1384, 17536, 
        512, 1383, 17664, 271, 2407, 
        272, 2407, 1024, 15688, 17536, 
        768, 16714, 17536, 512, 16713, 
        17664, 271, 17737, 272, 17737, 
        768, 18787, 17536, 768, 18789, 
        17536, 512, 18788, 17664, 271, 
        19812, 272, 19812, 768, 22918, 
        17536, 768, 22920, 17536, 512, 
        22919, 17664, 271, 23943, 272, 
        23943, 527, 6533, 17664, 528, 
        6533, 17664, 768, 7556, 19456, 
        256, 5509, 2048, 22922, 17536, 
        512, 30089, 13312, 768, 3339, 
        17296, 256, 1386, 1038, 29702, 
        16640, 270, 7174, 270, 3079, 
        270, 3079, 1038, 4108, 18048, 
        2826, 2053, 17536, 1802, 2054, 
        19456, 6154, 2061, 17536, 2314, 
        4103, 17536, 778, 4104, 19456, 
        5642, 4107, 17536, 778, 14341, 
        17536, 522, 14342, 17664, 778, 
        14343, 17536, 778, 18437, 17536, 
        522, 18438, 17664, 778, 18439, 
        17536, 778, 24581, 17536, 522, 
        24582, 17664, 778, 24583, 17536};
    private static final short[] gemData = new short[]{
    	/* COLLECTABLES/GEMS MATRIX 4 STAGE 2 */
        5120, 10240, 15360, 20480, 25600, 
        30720, 26657, 21537, 16417, 12321, 
        8225, 4129, 65, 12645, 12525, 
        7435, 2407, 17737, 19812, 23943, 
        6533, 25606, 19462, 15366, 13318, 
        9222, 5126, 3081, 8204, 11276, 
        13324, 18444, 21516
    };
    /**
     * A zero-length array, so getKeyData returns an empty table rather than null.
     */
    private static final short[] keyData = new short[0];
    /**
     * Four entries of three shorts each, with the third zero in every entry.
     */
    private static final short[] wallData = new short[]{
    	/* WALL MATRIX 4 STAGE 2 */
        1350, 1290, 0, 
        18755, 1290, 0, 
        22918, 1290, 0, 
        22922, 1928, 0
    };

    /**
     * 16 columns by 32 rows gives 512 cells, the same count that getSpriteCount returns.
     */
    public int getCols() { return 16; }
    public int getRows() { return 32; }
    public int getSpriteCount() { return 512; }
    public short[] getTileData() { return tileData; }
    public short[] getGemData() { 
    	return gemData; 
    }
    public short[] getKeyData() { return keyData; }
    public short[] getWallData() { return wallData; }

    public StageTwo(int levelIndex) {
        super(levelIndex, true);

        // The middle argument, -786432, is -(12 << 16).
        exitDoor = new Paint(7, -786432, 29);

        // This is three fewer than requiredCount.
        goalCount = 30;
        // Equal to the 33 entries in gemData.
        requiredCount = 33;

        // 131072 is 2 << 16, and playerZ uses the same value.
        playerX = 131072;
        // -65536 is -(1 << 16).
        playerY = -65536;
        playerZ = 131072;
    }
}
