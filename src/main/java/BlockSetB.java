/**
 * Describes a 16 by 16 level with a sprite count of 256 for GameLevel, passing true as the second
 * superclass argument. Besides tiles, gems and walls it has a key table returned by getKeyData,
 * which BlockSetA and BlockSetC do not define. The constructor sets the exit door and both counts
 * but leaves the player's start position alone.
 */
public class BlockSetB extends GameLevel {
    private static final short[] tileData = {777, 1024, 17536, 779, 1057, 17536, 777, 5120, 17536, 1803, 5153, 17536, 777, 9216, 17536, 327, 8224, 0, 267, 1058, 1033, 4097, 19456, 777, 1, 19456, 778, 5124, 19456, 1034, 4, 17536, 1290, 5, 17536, 522, 3078, 17536, 653, 5122, 19456, 4236, 13312, 19456, 2828, 11267, 19456, 269, 11266, 269, 11278, 523, 14374, 23552, 1034, 12291, 23552, 1289, 12289, 23552, 1289, 12290, 23552, 455, 11311, 1, 1546, 3082, 17536, 1546, 3087, 17536, 1034, 3083, 19456, 1034, 8203, 19456, 1033, 4107, 17536, 1033, 4108, 17536, 1033, 4109, 17536, 1033, 4110, 17536, 525, 7170, 19456, 653, 9218, 19456, 263, 8227, 2, 266, 8196, 521, 7172, 17664, 777, 7173, 17536, 778, 9, 17536, 522, 11, 17536, 522, 12, 17536, 522, 14, 17536, 526, 10, 27776, 1540, 2058, 19456, 524, 1000, 524, 1000, 524, 1000, 524, 1000, 524, 1000, 524, 1000};
    private static final short[] gemData = {2048, 2, 2051, 12303, 5132, 5133, 6156, 10242, 15};
    /**
     * Three entries. Like the other tables it is static, so every BlockSetB shares it, and a
     * caller writing into the returned array changes it for all of them.
     */
    private static final short[] keyData = {4100, 2050, 6157};
    private static final short[] wallData = {4107, 1419, 1};

    public int getCols() {
        return 16;
    }

    public int getRows() {
        return 16;
    }

    public int getSpriteCount() {
        return 256;
    }

    public short[] getTileData() {
        return tileData;
    }

    public short[] getGemData() {
        return gemData;
    }

    public short[] getKeyData() {
        return keyData;
    }

    public short[] getWallData() {
        return wallData;
    }

    public BlockSetB(int id) {
        // playerX, playerY and playerZ are not set here, so they keep GameLevel's values.
        super(id, true);
        exitDoor = new Paint(2, 0, 8);
        // Both counts equal the 9 entries of gemData, the array getGemData returns.
        goalCount = 9;
        requiredCount = 9;
    }
}
