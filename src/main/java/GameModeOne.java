/**
 * Supplies GameLevel with the fixed layout of one level: a 14 by 12 grid, a sprite count of 512,
 * and static short tables of tiles, gems, keys and walls that the getters hand out as they are.
 * The constructor passes the level number and true to GameLevel, then places the exit door and the
 * player start and sets the goal and required counts.
 */
public class GameModeOne extends GameLevel {
   private static final short[] tileData = new short[]{2569, 1024, 17536, 2569, 1037, 17536, 3081, 1, 19456, 3081, 11265, 19456, 266, 0, 266, 13, 266, 11264, 266, 11277, 512, 2081, 19328, 512, 10280, 19328, 512, 9249, 19584, 512, 1064, 19584, 768, 1060, 19456, 768, 10276, 19456, 1024, 4129, 17536, 1024, 4137, 17536, 516, 3073, 18048, 528, 12000, 528, 12000, 516, 3081, 18048, 528, 12000, 528, 12000, 516, 1027, 25600, 528, 12000, 528, 12000, 516, 10243, 25600, 528, 12000, 528, 12000, 1536, 3464, 17536, 1536, 3468, 17536, 1280, 2440, 19456, 1280, 9608, 19456, 1024, 4458, 17536, 1792, 2114, 17536, 768, 3204, 17664, 256, 8324, 768, 3270, 17664, 256, 8390, 512, 4230, 17664, 516, 4230, 17664, 2580, 8000, 2580, 8000, 512, 9315, 25664, 256, 2213, 1282, 3271, 17552, 6184, 512, 6184, 512, 6184, 512, 6184, 512, 6184, 512, 258, 2375, 6192, 512, 265, 1034, 1033, 3082, 17536, 777, 8202, 17536, 1033, 1035, 17536, 777, 6155, 17536, 265, 10251, 265, 1036, 521, 3084, 17536, 521, 7180, 17536, 265, 10252, 266, 2058, 266, 7178, 266, 5131, 266, 9227, 266, 2060, 522, 5132, 17536, 266, 9228};
   private static final short[] gemData = new short[]{10241, 10249, 1033, 5153, 6177, 1061, 10277, 3138, 5186, 7234, 3204, 5252, 7300, 3270, 5318, 7366, 5546, 6570, 2536, 2540, 9704, 9708, 2058, 9226, 3083, 7179, 4108, 8204};
   /**
    * Empty rather than null, so getKeyData gives callers an array of length 0.
    */
   private static final short[] keyData = new short[0];
   private static final short[] wallData = new short[]{2440, 1932, 0, 9612, 132, 0};

   public int getCols() {
      return 14;
   }

   public int getRows() {
      return 12;
   }

   public int getSpriteCount() {
      return 512;
   }

   /**
    * Returns the shared static array itself, so a change made through it is seen by every
    * GameModeOne instance.
    */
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

   public GameModeOne(int level) {
      super(level, true);
      this.exitDoor = new Paint(1, 0, 1);
      this.goalCount = 27;
      // Equal to the 28 entries of gemData, which getGemData returns.
      this.requiredCount = 28;
      // 393216 is 6 * 65536 and -65536 is -1 * 65536, so the start position is whole multiples of
      // 65536 on each axis.
      this.playerX = 393216;
      this.playerY = -65536;
      this.playerZ = 393216;
   }
}
