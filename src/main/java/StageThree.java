/**
 * Third stage: a 10 by 10 grid, though getSpriteCount stays 256.
 */
public class StageThree extends GameLevel {
    private static final short[] tileData = new short[]{
    	/* WORLD GRAPHIC MATRIX FOR STAGE 3 */
        (short)1280, (short)66, (short)19456, 
        (short)1280, (short)2242, (short)19456, 
        (short)1280, (short)4194, (short)19456, 
        (short)256, (short)39, (short)768, 
        (short)5216, (short)17664, (short)768, 
        (short)4224, (short)17296, (short)258, 
        (short)3176, (short)4122, (short)1024, 
        (short)259, (short)3080, (short)256, 
        (short)4328, (short)768, (short)9314, 
        (short)23552, (short)768, (short)9315, 
        (short)23552, (short)772, (short)9217, 
        (short)23552, (short)2076, (short)13000, 
        (short)2076, (short)13000, (short)2076, 
        (short)13000, (short)516, (short)6144, 
        (short)17664, (short)2076, (short)6000, 
        (short)2076, (short)6000, (short)512, 
        (short)7209, (short)17552, (short)256, 
        (short)6217, (short)512, (short)6179, 
        (short)17536
    };
    /**
     * Nine entries, matching requiredCount.
     */
    private static final short[] gemData = new short[]{
    	/* COLLECTABLES/GEMS MATRIX 4 STAGE 3 */
        (short)66, (short)68, (short)70, 
        (short)2244, (short)2246, (short)4194, 
        (short)4196, (short)4198, (short)4328
    };
    /**
     * Four rows of three, with 0 as every third value.
     */
    private static final short[] wallData = new short[]{
    	/* WALL MATRIX 4 STAGE 3 */
        (short)1025, (short)1296, (short)0, 
        (short)5122, (short)1418, (short)0, 
        (short)5126, (short)1162, (short)0, 
        (short)8200, (short)901, (short)0
    };

    public int getCols() { return 10; }
    public int getRows() { return 10; }
    public int getSpriteCount() { return 256; }
    public short[] getTileData() { return tileData; }
    public short[] getGemData() { return gemData; }
    public short[] getWallData() { return wallData; }

    /**
     * playerX, playerZ and playerY are left as GameLevel sets them, unlike in the other stages.
     */
    public StageThree(int levelIndex) {
        super(levelIndex, true);

        // -262144 is -1 << 18.
        exitDoor = new Paint(0, -262144, 4);

        goalCount = 6;
        // Equals the nine entries in gemData.
        requiredCount = 9;
    }
}
