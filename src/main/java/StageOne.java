/**
 * First stage: a 16 by 16 grid with fixed tile, gem and wall tables.
 */
public class StageOne extends GameLevel {
    /**
     * Laid out three values per line, 18 lines in all.
     */
    private static final short[] tileData = new short[]{
    	/* WORLD GRAPHIC MATRIX FOR STAGE 1 */
        1029, 2086, 19456, 
        1029, 13350, 19456, 
        1029, 6178, 17536, 
        1029, 6189, 17536, 
        773, 3105, 19456, 
        773, 3116, 19456, 
        773, 12321, 19456, 
        773, 12332, 19456, 
        517, 1059, 17536, 
        517, 1068, 17536, 
        517, 13347, 17536, 
        517, 13356, 17536, 
        517, 6181, 19456, 
        517, 6185, 19456, 
        517, 9253, 19456, 
        517, 9257, 19456, 
        517, 5158, 23552, 
        517, 10278, 23552
        
    };
    /**
     * 16 entries; requiredCount in the constructor must stay equal to this length.
     */
    private static final short[] gemData = new short[]{
    	/* COLLECTABLES/GEMS MATRIX 4 STAGE 1 */
        1025, 14337, 1038, 14350, 
        5122, 10242, 5133, 10253, 
        2053, 13317, 2058, 13322, 
        7175, 7176, 8199, 8200
    };
    /**
     * Three values per row; the third is 4 in every row here, where StageTwo and StageThree use 0.
     */
    private static final short[] wallData = new short[]{
    	/* WALL MATRIX 4 STAGE 1 */
        2061, 1032, 4, 
        13325, 1032, 4, 
        13314, 1032, 4
    };

    public int getCols() { return 16; }
    public int getRows() { return 16; }
    public int getSpriteCount() { return 256; }
    public short[] getTileData() { return tileData; }
    public short[] getGemData() { return gemData; }
    public short[] getWallData() { return wallData; }

    public StageOne(int levelIndex) {
        super(levelIndex, true);

        exitDoor = new Paint(2, 0, 2);

        // requiredCount equals the 16 entries in gemData, as in every stage; goalCount is two
        // fewer here.
        goalCount = 14;
        requiredCount = 16;

        // 655360 is 10 << 16, and playerZ uses the same value.
        playerX = 655360;
        playerZ = 655360;
        // Set to zero here; StageTwo starts at -65536.
        playerY = 0;
    }
}
