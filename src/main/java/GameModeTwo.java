/**
 * Describes a 13 by 13 level with a sprite count of 256 through static tile, gem, key and wall
 * tables that the getters return unchanged. The constructor passes the level number and true to
 * GameLevel, then sets the exit door, the goal and required counts and the player start.
 */
public class GameModeTwo extends GameLevel {
   private static final short[] tileData = new short[]{768, 2112, 17552, 768, 4257, 19472, 512, 5379, 17536, 258, 1120, 524, 1024, 262, 1024, 768, 10316, 17296, 768, 8363, 15376, 512, 7433, 17280, 258, 11372, 524, 1024, 262, 11276, 768, 12354, 19472, 768, 11428, 17296, 512, 9477, 19456, 258, 12385, 524, 1024, 262, 12289, 768, 74, 15376, 768, 1192, 17552, 512, 3335, 15360, 258, 107, 524, 1024, 262, 11, 327, 5411, 0, 391, 9509, 1, 327, 10272, 1, 455, 7465, 2, 263, 3367, 3, 455, 2092, 3, 527, 6213, 21504, 528, 6213, 21504, 527, 5190, 17664, 528, 5190, 17664, 256, 6214, 517, 1067, 17536, 517, 10273, 17536};
   private static final short[] gemData = new short[]{4323, 9444, 8425, 3304, 3334};
   /**
    * Unlike GameModeOne, this level has four key entries.
    */
   private static final short[] keyData = new short[]{6213, 6409, 6403, 9478};
   private static final short[] wallData = new short[]{0, 1032, 4, 12, 1032, 5, 12288, 1032, 5};

   public int getCols() {
      return 13;
   }

   public int getRows() {
      return 13;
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

   public GameModeTwo(int level) {
      super(level, true);
      // -131072 is -2 * 65536.
      this.exitDoor = new Paint(6, -131072, 6);
      this.goalCount = 5;
      // Equal to the 5 entries of gemData.
      this.requiredCount = 5;
      // 1703936 is 26 * 65536 and -196608 is -3 * 65536.
      this.playerX = 1703936;
      this.playerY = -196608;
      this.playerZ = 1703936;
   }
}
