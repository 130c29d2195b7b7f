/**
 * Model with no geometry: every data getter returns null, it is always passable, and classify
 * always gives 0.
 */
public class PassiveLayer extends SimpleModel {
   public Face[] getFaces() {
      return null;
   }

   public int[] getPolygonData() {
      return null;
   }

   public int[] getVertexIndices() {
      return null;
   }

   public PassiveLayer(int x, int y, int z) {
      super(x, y, z);
   }

   public boolean isPassable(int y, int fromX, int fromZ) {
      return true;
   }

   public int classify(int px, int py, int pz, int fromX, int fromZ) {
      return 0;
   }
}
