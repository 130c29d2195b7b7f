/**
 * The Class FixedLayer.
 */
public abstract class FixedLayer extends RotationTransform {

	/**
	 * Instantiates a new fixed layer.
	 * 
	 * @param inx
	 *            the inx
	 * @param iny
	 *            the iny
	 * @param inz
	 *            the inz
	 */
	public FixedLayer(int inx, int iny, int inz) {
		// x and z become 0x20000 + (n << 18), so inx 1 gives 0x60000.
		super(0x20000 + (inx << 18), iny, 0x20000 + (inz << 18));
	}

	/**
	 * Turns the object about the vertical axis, once in about four seconds.
	 */
	public void tick(int timeMs, int scale) {
		setExtra(timeMs << 12);
	}
}
