/**
 * The Class FixedLayer.
 */
public abstract class FixedLayer extends RotationTransform {

	/**
	 * Instantiates a new fixed layer.
	 * 
	 * @param tileX
	 *            the tile column
	 * @param y
	 *            the height
	 * @param tileZ
	 *            the tile row
	 */
	public FixedLayer(int tileX, int y, int tileZ) {
		// x and z become 0x20000 + (n << 18), so tileX 1 gives 0x60000.
		super(0x20000 + (tileX << 18), y, 0x20000 + (tileZ << 18));
	}

	/**
	 * Turns the object about the vertical axis, once in about four seconds.
	 */
	public void tick(int timeMs, int scale) {
		setYaw(timeMs << 12);
	}
}
