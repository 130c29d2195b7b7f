/**
 * Stores a 3x3 transform in 16.16 fixed point plus a 16.16 translation; setIdentity puts 65536,
 * which is 1.0, on the diagonal, and multiply composes two matrices.
 */
public class Matrix {
    public int translateZ;
    public int translateY;
    public int translateX;
    public int m22;
    public int m21;
    public int m20;
    public int m12;
    public int m11;
    public int m10;
    public int m02;
    public int m01;
    public int m00;

    public final void setIdentity() {
        translateX = 0;
        translateY = 0;
        translateZ = 0;
        m20 = m10 = m01 = m02 = m12 = m21 = 0;
        m00 = m11 = m22 = 65536;
    }

    // Product of this matrix and right, stored in result. Its rotation terms come out in 8.8
    // (256 is 1.0), the scale ModelRenderer multiplies 8.8 vertex coordinates by; its translation
    // stays 16.16.
    public final void multiply(Matrix result, Matrix right) {
        // Every input is first cut to 8.8 and copied to a local, so result may be this or right
        // itself without corrupting later terms. Cutting drops the low 8 bits, so 0x80 (1/512)
        // becomes 0. With two identity matrices each diagonal term is 256; 256 * 256 = 65536, and
        // >> 8 gives 256, which is 1.0 in 8.8.
        int ax = m00 >> 8;
        int ay = m01 >> 8;
        int az = m02 >> 8;
        int bx = m10 >> 8;
        int by = m11 >> 8;
        int bz = m12 >> 8;
        int cx = m20 >> 8;
        int cy = m21 >> 8;
        int cz = m22 >> 8;

        int dx = right.m00 >> 8;
        int dy = right.m01 >> 8;
        int dz = right.m02 >> 8;

        int ex = right.m10 >> 8;
        int ey = right.m11 >> 8;
        int ez = right.m12 >> 8;

        int fx = right.m20 >> 8;
        int fy = right.m21 >> 8;
        int fz = right.m22 >> 8;

        result.m00 = (ax * dx + bx * dy + cx * dz) >> 8;
        result.m10 = (ax * ex + bx * ey + cx * ez) >> 8;
        result.m20 = (ax * fx + bx * fy + cx * fz) >> 8;
        result.m01 = (ay * dx + by * dy + cy * dz) >> 8;
        result.m11 = (ay * ex + by * ey + cy * ez) >> 8;
        result.m21 = (ay * fx + by * fy + cy * fz) >> 8;
        result.m02 = (az * dx + bz * dy + cz * dz) >> 8;
        result.m12 = (az * ex + bz * ey + cz * ez) >> 8;
        result.m22 = (az * fx + bz * fy + cz * fz) >> 8;

        int tx = translateX >> 8;
        int ty = translateY >> 8;
        int tz = translateZ >> 8;

        // tx and dx are both 8.8, so their product is 16.16 and adds straight to right.translateX.
        // For example, translateX 0x20000 gives tx 512, and 512 times dx 256 is 0x20000 again.
        result.translateX = tx * dx + ty * dy + tz * dz + right.translateX;
        result.translateY = tx * ex + ty * ey + tz * ez + right.translateY;
        result.translateZ = tx * fx + ty * fy + tz * fz + right.translateZ;
    }
}
