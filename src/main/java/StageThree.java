/**
 * Third stage: a 10 by 10 grid, though getSpriteCount stays 256.
 */
public class StageThree extends GameLevel {
    private static final short[] tileData = new short[]{
    	/* WORLD GRAPHIC MATRIX FOR STAGE 3 */
        1280, 66, 19456, 
        1280, 2242, 19456, 
        1280, 4194, 19456, 
        256, 39, 768, 
        5216, 17664, 768, 
        4224, 17296, 258, 
        3176, 4122, 1024, 
        259, 3080, 256, 
        4328, 768, 9314, 
        23552, 768, 9315, 
        23552, 772, 9217, 
        23552, 2076, 13000, 
        2076, 13000, 2076, 
        13000, 516, 6144, 
        17664, 2076, 6000, 
        2076, 6000, 512, 
        7209, 17552, 256, 
        6217, 512, 6179, 
        17536
    };
    /**
     * Nine entries, matching requiredCount.
     */
    private static final short[] gemData = new short[]{
    	/* COLLECTABLES/GEMS MATRIX 4 STAGE 3 */
        66, 68, 70, 
        2244, 2246, 4194, 
        4196, 4198, 4328
    };
    /**
     * Four rows of three, with 0 as every third value.
     */
    private static final short[] wallData = new short[]{
    	/* WALL MATRIX 4 STAGE 3 */
        1025, 1296, 0, 
        5122, 1418, 0, 
        5126, 1162, 0, 
        8200, 901, 0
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
