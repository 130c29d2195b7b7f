/**
 * The Class PaletteLayer.
 */
public class PaletteLayer extends GameLevel {

	/**
	 * Each value must fit a signed short, below 0x8000, or this initializer will not compile.
	 */
	private static final short[] TILE_DATA = new short[] { // Tile data codes
			0x900, 0x901, 0x4480, 0x900, 0x906, 0x4480, 
					0x900, 0x908, 0x4480, 0x900, 0x90D, 0x4480, 0x201, 0x501, 0x6C00, 0x201, 0x2D01, 0x6C00,
					0x201, 0x508, 0x6C00, 0x201, 0x2D08, 0x6C00, 0x400, 0x502, 0x4C00, 0x400, 0x2D02, 0x4C00,
					0x400, 0x509, 0x4C00, 0x400, 0x2D09, 0x4C00, 0x300, 0x1900, 0x7C00, 0x200, 0x3103, 0x7C00,
					0x200, 0x103, 0x7C00, 0x200, 0x3104, 0x7C00, 0x200, 0x104, 0x7C00, 0x202, 0xD07, 0x4700,
					0x420, 0x400, 0x420,  0x400, 0x203, 0xC07, 0x4700, 0x200, 0xC26, 0x4700, 0x200, 0x192F,
					0x4C10, 0x200, 0x1992, 0x4C10, 0x200, 0x1571,  0x4500

			};

	/** The gem codes. */
	private static final short[] GEM_DATA = new short[] { 
		0x1900, 0x3103, 0x310A, 0x10B, 0x190E

	};
	
	private static final short[] WALL_DATA = new short[] { // Wall codes
		0x0901, 0x0808, 0x0001, 0x0906, 0x0808, 0x0001, 0x0908, 0x0808, 0x0001, 0x090D, 0x0808, 0x0001, 0x0501, 0x040D, 0x0001,
		0x2D01, 0x040D, 0x0001, 0x0508, 0x040D, 0x0001, 0x2D08, 0x040D, 0x0001 };

	/* (non-Javadoc)
	 * @see GameLevel#getCols()
	 */
	public int getCols() {
		// getCols and getRows together give a 20 by 14 grid.
		return 20;
	}

	/* (non-Javadoc)
	 * @see GameLevel#getRows()
	 */
	public int getRows() {
		return 14;
	}

	/* (non-Javadoc)
	 * @see GameLevel#getSpriteCount()
	 */
	public int getSpriteCount() {
		return 256;
	}

	/* (non-Javadoc)
	 * @see GameLevel#getTileData()
	 */
	public short[] getTileData() {
		return TILE_DATA;
	}

	/* (non-Javadoc)
	 * @see GameLevel#getGemData()
	 */
	public short[] getGemData() {
		return GEM_DATA;
	}

	/* (non-Javadoc)
	 * @see GameLevel#getWallData()
	 */
	public short[] getWallData() {
		return WALL_DATA;
	}

	/**
	 * Instantiates a new palette layer.
	 * 
	 * @param levelIndex
	 *            the level index
	 */
	public PaletteLayer(int levelIndex) {
		super(levelIndex, false);

		this.exitDoor = new Paint(19,0xFFF30000, 6);
		// Both counts are 5, the same as the number of entries in GEM_DATA.
		this.requiredCount = 5;
		this.goalCount = 5;
		// playerX is 7 × 0x20000 = 0xE0000 and playerZ is 0x20000, while playerY uses a different
		// step: -4 × 0x30000 = -0xC0000.
		this.playerX = 0x20000 * 7;
		this.playerZ = 0x20000 * 1;
		this.playerY = -0x30000 * 4;
	}
}
