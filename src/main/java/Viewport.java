import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Static screen geometry read by Renderer3D.
 */
public final class Viewport {
    public static int left = 0;
    public static int top = 0;
    public static int zoom = 64;
    public static int offsetX = 0;
    public static int halfSize = 0;
    public static int baseZoom = 0;
    public static int height = 64;
    public static int margin = 7;
    public static int scrollX = 0;
    public static int scrollY = 0;
    /**
     * Static fields initialize in order, so these finals copy baseZoom 0 and the initial height
     * 64. clipLeft starts at -32 and clipRight at 32. setZoom and setSize change only the public
     * fields, never these finals.
     */
    private static final int leftEdge = baseZoom;
    private static final int rightEdge = -height / 2;
    private static final int bottomEdge = height / 2;
    public static int cameraDistance = leftEdge;
    public static int clipLeft = rightEdge;
    public static int clipRight = bottomEdge;
    public static int maxDepth = 0x200000;
    public static boolean debugEnabled = false;

    /**
     * z = 177 gives halfSize 88 and offsetX -89, because -177 >> 1 rounds toward minus infinity.
     * So halfSize - offsetX equals z for even z and z + 1 for odd z.
     */
    public static void setZoom(int z) {
        zoom = z;
        baseZoom = z;
        cameraDistance = baseZoom;
        halfSize = z >> 1;
        offsetX = -z >> 1;
    }

    /**
     * clipRight - clipLeft is the height Renderer3D uses; h = 208 gives -104 and 104.
     */
    public static void setSize(int h) {
        height = h;
        clipLeft = -h >> 1;
        clipRight = h >> 1;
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
