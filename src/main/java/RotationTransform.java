/**
 * Model renderer that holds only a transform, translated in the constructor and rotated about the
 * depth or vertical axis, with no polygon, vertex or face data.
 */
public class RotationTransform extends ModelRenderer {
   public RotationTransform() {
   }

   public RotationTransform(int tx, int ty, int tz) {
      this.transform.translateX = tx;
      this.transform.translateY = ty;
      this.transform.translateZ = tz;
   }

   /**
    * Only m00, m01, m10, m11 and m22 change, so entries that setYaw wrote to m02 and m20 stay in
    * place.
    */
   public void setRotation(int angle) {
      this.transform.m00 = Trig.cos(angle);
      this.transform.m10 = Trig.sin(angle);
      this.transform.m22 = 65536;
      this.transform.m01 = -Trig.sin(angle);
      this.transform.m11 = Trig.cos(angle);
   }

   /**
    * Turns the model about the vertical axis; 1 << 22 is a quarter turn.
    */
   public void setYaw(int angle) {
      this.transform.m00 = Trig.cos(angle);
      this.transform.m02 = Trig.sin(angle);
      this.transform.m20 = -Trig.sin(angle);
      this.transform.m22 = Trig.cos(angle);
   }

   public void setScale(int x, int y) {
   }

   public int[] getPolygonData() {
      return null;
   }

   public int[] getVertexIndices() {
      return null;
   }

   public Face[] getFaces() {
      return null;
   }
}
