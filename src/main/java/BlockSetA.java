/**
 * Describes one fixed level for GameLevel: static short tables for tiles and gems and an empty
 * wall table, with a 23 by 15 grid and a sprite count of 256, each handed out unchanged by its
 * getter. The constructor passes false as GameLevel's second argument, unlike the other BlockSet
 * classes, and then sets the exit door, the two counts and the player's start position.
 */
public class BlockSetA extends GameLevel {
    private static final short[] tileData = {776, 2149, 17536, 776, 6245, 17536, 776, 10341, 17536, 776, 2153, 17536, 776, 6249, 17536, 776, 10345, 17536, 776, 2157, 17536, 776, 6253, 17536, 776, 10349, 17536, 776, 2161, 17536, 776, 6257, 17536, 776, 10353, 17536, 776, 6241, 17536, 776, 6261, 17536, 776, 1126, 19456, 776, 1134, 19456, 776, 5222, 19456, 776, 5226, 19456, 776, 5230, 19456, 776, 9318, 19456, 776, 9322, 19456, 776, 9326, 19456, 776, 13414, 19456, 776, 13422, 19456, 776, 5218, 19456, 776, 9314, 19456, 776, 5234, 19456, 776, 9330, 19456, 1024, 1125, 17920, 1024, 1129, 17920, 1024, 1133, 17920, 1024, 1137, 17920, 512, 5217, 17920, 512, 5237, 17920};
    private static final short[] gemData = {1127, 1135, 5219, 5223, 5227, 5231, 5235, 9315, 9319, 9323, 9327, 9331, 13415, 13423, 7265, 3173, 7269, 12389, 3177, 7273, 12393, 3181, 7277, 12397, 3185, 7281, 12401, 7285};
    /**
     * Empty rather than null, so getWallData always yields an array of length 0.
     */
    private static final short[] wallData = new short[0];

    public int getCols() {
        return 23;
    }

    public int getRows() {
        return 15;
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

    public short[] getWallData() {
        return wallData;
    }

    public BlockSetA(int id) {
        super(id, false);
        // The second argument, -0x30000, is the same value given to playerY below.
        exitDoor = new Paint(5, -0x30000, 1);
        // Both counts equal the 28 entries of gemData, the array getGemData returns.
        goalCount = 28;
        requiredCount = 28;
        // Read as 16.16, playerX 0x160000 is 22, playerY -0x30000 is -3 and playerZ 0x60000 is 6.
        playerX = 0x160000;
        playerY = -0x30000;
        playerZ = 0x60000;
    }
}
