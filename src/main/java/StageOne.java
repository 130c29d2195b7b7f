/**
 * First stage: a 16 by 16 grid with fixed tile, gem and wall tables.
 */
public class StageOne extends GameLevel {
    /**
     * Laid out three values per line, 18 lines in all.
     */
    private static final short[] tileData = new short[]{
    	/* WORLD GRAPHIC MATRIX FOR STAGE 1 */
        (short)1029, (short)2086, (short)19456, 
        (short)1029, (short)13350, (short)19456, 
        (short)1029, (short)6178, (short)17536, 
        (short)1029, (short)6189, (short)17536, 
        (short)773, (short)3105, (short)19456, 
        (short)773, (short)3116, (short)19456, 
        (short)773, (short)12321, (short)19456, 
        (short)773, (short)12332, (short)19456, 
        (short)517, (short)1059, (short)17536, 
        (short)517, (short)1068, (short)17536, 
        (short)517, (short)13347, (short)17536, 
        (short)517, (short)13356, (short)17536, 
        (short)517, (short)6181, (short)19456, 
        (short)517, (short)6185, (short)19456, 
        (short)517, (short)9253, (short)19456, 
        (short)517, (short)9257, (short)19456, 
        (short)517, (short)5158, (short)23552, 
        (short)517, (short)10278, (short)23552
        
    };
    /**
     * 16 entries; requiredCount in the constructor must stay equal to this length.
     */
    private static final short[] gemData = new short[]{
    	/* COLLECTABLES/GEMS MATRIX 4 STAGE 1 */
        (short)1025, (short)14337, (short)1038, (short)14350, 
        (short)5122, (short)10242, (short)5133, (short)10253, 
        (short)2053, (short)13317, (short)2058, (short)13322, 
        (short)7175, (short)7176, (short)8199, (short)8200
    };
    /**
     * Three values per row; the third is 4 in every row here, where StageTwo and StageThree use 0.
     */
    private static final short[] wallData = new short[]{
    	/* WALL MATRIX 4 STAGE 1 */
        (short)2061, (short)1032, (short)4, 
        (short)13325, (short)1032, (short)4, 
        (short)13314, (short)1032, (short)4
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
