/**
 * Describes a 16 by 14 level for GameLevel with a sprite count of 512, passing true to the
 * superclass. It supplies tile, gem, key and wall tables, with five keys and fifteen wall entries,
 * and each getter returns the same static array on every call. The constructor then sets the exit
 * door, the two counts and the player's start position.
 */
public class BlockSetD extends GameLevel {
    private static final short[] tileData = {4096, 32, 19456, 4096, 13344, 19456, 3072, 1056, 17536, 3072, 1071, 17536, 768, 5153, 19456, 768, 8225, 19456, 512, 6179, 17536, 2304, 3174, 19456, 2304, 10342, 19456, 3592, 2081, 19472, 3592, 11297, 19472, 1028, 5125, 17536, 524, 1000, 524, 1000, 524, 1000, 524, 1000, 1038, 5124, 17536, 1290, 3073, 19456, 1290, 4097, 19456, 1290, 9217, 19456, 1290, 10241, 19456, 1546, 4109, 17536, 1546, 4110, 17536, 526, 4108, 18048, 768, 3534, 17536, 271, 8654, 272, 8654, 512, 9678, 17536, 1280, 4553, 19456, 1280, 9673, 19456, 1536, 4552, 17536, 527, 6599, 17536, 528, 6599, 17536, 1536, 4646, 17536, 768, 6691, 19456, 1536, 4642, 17536, 263, 4589, 0, 263, 9709, 0, 263, 4585, 1, 263, 9705, 2, 455, 12367, 3, 263, 13390, 3, 256, 13551, 263, 6725, 4};
    private static final short[] gemData = {6145, 7169, 6146, 7170, 4135, 9255, 5160, 8232, 6185, 7209, 5162, 8234, 4642, 5666, 6690, 7714, 8738, 9762};
    private static final short[] keyData = {12290, 9675, 4555, 8742, 13359};
    private static final short[] wallData = {1038, 1032, 5, 12302, 1032, 5, 5152, 1419, 0, 8227, 645, 0, 9227, 1032, 5};

    public int getCols() {
        return 16;
    }

    public int getRows() {
        return 14;
    }

    public int getSpriteCount() {
        // 512 is twice the 256 used by BlockSetA and BlockSetB and sixteen times BlockSetC's 32.
        return 512;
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

    public BlockSetD(int id) {
        super(id, true);
        // The second argument, -0x10000, matches the playerY set below.
        exitDoor = new Paint(0, -0x10000, 13);
        // gemData holds 18 entries, equal to requiredCount and two more than goalCount.
        goalCount = 16;
        requiredCount = 18;
        // Read as 16.16, playerX is 2, playerY is -1 and playerZ is 2.
        playerX = 0x20000;
        playerY = -0x10000;
        playerZ = 0x20000;
    }
}
