/**
 * Second stage: a 16 by 32 grid, and the only shown stage that overrides getKeyData.
 */
public class StageTwo extends GameLevel {
    /**
     * Unlike the other stages, the values here are not laid out three to a line.
     */
    private static final short[] tileData = new short[]{
    	/* WORLD GRAPHIC MATRIX FOR STAGE 2 */
        (short)1550, (short)1024, (short)18048, 
        (short)270, (short)30721, (short)783, (short)26657, (short)16768, 
        (short)784, (short)26657, (short)16768, (short)783, (short)12321, 
        (short)16896, (short)784, (short)12321, (short)16896, (short)256, 
        (short)65, (short)2048, (short)66, (short)17552, (short)256, 
        (short)8514, (short)271, (short)9538, (short)272, (short)9538, 
        (short)768, (short)11620, (short)17536, (short)768, (short)11622, 
        (short)17536, (short)512, (short)11621, (short)17664, (short)271, 
        (short)12645, (short)272, (short)12645, (short)768, (short)11500, 
        (short)17536, (short)768, (short)11502, (short)17536, (short)512, 
        (short)11501, (short)17664, (short)271, (short)12525, (short)272, 
        (short)12525, (short)768, (short)6410, (short)17536, (short)768, 
        (short)6412, (short)17536, (short)512, (short)6411, (short)17664, 
        (short)271, (short)7435, (short)272, (short)7435, (short)768, 
        (short)1382, (short)17536, (short)768, (short)1384, (short)17536, 
        (short)512, (short)1383, (short)17664, (short)271, (short)2407, 
        (short)272, (short)2407, (short)1024, (short)15688, (short)17536, 
        (short)768, (short)16714, (short)17536, (short)512, (short)16713, 
        (short)17664, (short)271, (short)17737, (short)272, (short)17737, 
        (short)768, (short)18787, (short)17536, (short)768, (short)18789, 
        (short)17536, (short)512, (short)18788, (short)17664, (short)271, 
        (short)19812, (short)272, (short)19812, (short)768, (short)22918, 
        (short)17536, (short)768, (short)22920, (short)17536, (short)512, 
        (short)22919, (short)17664, (short)271, (short)23943, (short)272, 
        (short)23943, (short)527, (short)6533, (short)17664, (short)528, 
        (short)6533, (short)17664, (short)768, (short)7556, (short)19456, 
        (short)256, (short)5509, (short)2048, (short)22922, (short)17536, 
        (short)512, (short)30089, (short)13312, (short)768, (short)3339, 
        (short)17296, (short)256, (short)1386, (short)1038, (short)29702, 
        (short)16640, (short)270, (short)7174, (short)270, (short)3079, 
        (short)270, (short)3079, (short)1038, (short)4108, (short)18048, 
        (short)2826, (short)2053, (short)17536, (short)1802, (short)2054, 
        (short)19456, (short)6154, (short)2061, (short)17536, (short)2314, 
        (short)4103, (short)17536, (short)778, (short)4104, (short)19456, 
        (short)5642, (short)4107, (short)17536, (short)778, (short)14341, 
        (short)17536, (short)522, (short)14342, (short)17664, (short)778, 
        (short)14343, (short)17536, (short)778, (short)18437, (short)17536, 
        (short)522, (short)18438, (short)17664, (short)778, (short)18439, 
        (short)17536, (short)778, (short)24581, (short)17536, (short)522, 
        (short)24582, (short)17664, (short)778, (short)24583, (short)17536};
    /**
     * 33 entries, matching requiredCount.
     */
    private static final short[] gemData = new short[]{
    	/* COLLECTABLES/GEMS MATRIX 4 STAGE 2 */
        (short)5120, (short)10240, (short)15360, (short)20480, (short)25600, 
        (short)30720, (short)26657, (short)21537, (short)16417, (short)12321, 
        (short)8225, (short)4129, (short)65, (short)12645, (short)12525, 
        (short)7435, (short)2407, (short)17737, (short)19812, (short)23943, 
        (short)6533, (short)25606, (short)19462, (short)15366, (short)13318, 
        (short)9222, (short)5126, (short)3081, (short)8204, (short)11276, 
        (short)13324, (short)18444, (short)21516
    };
    /**
     * A shared zero-length array, so callers get no keys rather than null.
     */
    private static final short[] keyData = new short[0];
    /**
     * Four rows of three, with 0 as every third value.
     */
    private static final short[] wallData = new short[]{
    	/* WALL MATRIX 4 STAGE 2 */
        (short)1350, (short)1290, (short)0, 
        (short)18755, (short)1290, (short)0, 
        (short)22918, (short)1290, (short)0, 
        (short)22922, (short)1928, (short)0
    };

    public int getCols() { return 16; }
    public int getRows() { return 32; }
    /**
     * 512 is 16 columns times 32 rows.
     */
    public int getSpriteCount() { return 512; }
    public short[] getTileData() { return tileData; }
    public short[] getGemData() { 
    	return gemData; 
    }
    public short[] getKeyData() { return keyData; }
    public short[] getWallData() { return wallData; }

    public StageTwo(int levelIndex) {
        super(levelIndex, true);

        // -786432 is -3 << 18.
        exitDoor = new Paint(7, -786432, 29);

        goalCount = 30;
        // Equal to the 33 entries in gemData.
        requiredCount = 33;

        // 131072 is 2 << 16, and playerZ uses the same value.
        playerX = 131072;
        // -65536 is -1 << 16; StageOne uses 0.
        playerY = -65536;
        playerZ = 131072;
    }
}
