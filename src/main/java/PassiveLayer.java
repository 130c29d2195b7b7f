/**
 * Model with no geometry: every data getter returns null, it is always visible, and classify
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

   public boolean isVisible(int x, int y, int z) {
      return true;
   }

   public int classify(int x, int y, int z, int dx, int dy) {
      return 0;
   }
}
