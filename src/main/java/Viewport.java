import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Static screen geometry read by Renderer3D.
 */
public final class Viewport {
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int width = 64;
    public static int left = 0;
    public static int right = 0;
    public static int baseWidth = 0;
    public static int height = 64;
    public static int projectionShift = 7;
    public static int originX = 0;
    public static int originY = 0;
    /**
     * Static fields initialize in order, so these finals copy baseWidth 0 and the initial height
     * 64. top starts at -32 and bottom at 32. setWidth and setHeight change only the public
     * fields, never these finals.
     */
    private static final int initialDistance = baseWidth;
    private static final int initialTop = -height / 2;
    private static final int initialBottom = height / 2;
    public static int cameraDistance = initialDistance;
    public static int top = initialTop;
    public static int bottom = initialBottom;
    public static int maxDepth = 0x200000;
    public static boolean debugEnabled = false;

    /**
     * z = 177 gives right 88 and left -89, because -177 >> 1 rounds toward minus infinity.
     * So right - left equals z for even z and z + 1 for odd z.
     */
    public static void setWidth(int z) {
        width = z;
        baseWidth = z;
        cameraDistance = baseWidth;
        right = z >> 1;
        left = -z >> 1;
    }

    /**
     * bottom - top is the height Renderer3D uses; h = 208 gives -104 and 104.
     */
    public static void setHeight(int h) {
        height = h;
        top = -h >> 1;
        bottom = h >> 1;
    }

    public static final int identity(int x) {
        return x;
    }

    // Reads big-endian ints from a resource; a size of -1 takes the count from the stream
    public static int[] readIntArray(int size, String resourcePath) {
        InputStream dis = null;
        DataInputStream idata = null;
        int[] result = null;
        try {
            // Looked up through this class, so the MIDlet's own resources are found inside the
            // emulator and outside it; resourcePath should be absolute.
            Class cls = Viewport.class;
            dis = cls.getResourceAsStream(resourcePath);
            idata = new DataInputStream(dis);
            if (size == -1) {
                size = idata.readInt();
            }
            // The array is allocated before reading. With a given size, a missing resource or a
            // short stream returns it zero-padded; null comes back only when the count or the
            // allocation fails.
            result = new int[size];
            int i = 0;
            while (i < size) {
                result[i] = idata.readInt();
                i++;
            }
        } catch (Exception e) {
        } finally {
            try {
                // Closing the DataInputStream also closes the stream it wraps.
                if (idata != null) {
                    idata.close();
                } else if (dis != null) {
                    dis.close();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }
}
