import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The Class TileMap.
 */
public class TileMap {

	/** The tiles. */
	private Vector tiles;

	/** The tile width. */
	public int tileWidth;

	/** The tile height. */
	public int tileHeight;

	/** The map width. */
	private int mapWidth;

	/** The map height. */
	private int mapHeight;

	/** The map data. */
	private int[] mapData;

	/** The frame count. */
	public int frameCount;

	/**
	 * Draw tiles.
	 * 
	 * @param dest
	 *            the dest
	 * @param g
	 *            the graphics to draw on
	 * @param calculate
	 *            the calculate
	 * @param draw
	 *            the draw
	 * @param xTile
	 *            the x tile
	 * @param yTile
	 *            the y tile
	 * @param xMin
	 *            the x min
	 * @param yMin
	 *            the y min
	 * @param xMax
	 *            the x max
	 * @param yMax
	 *            the y max
	 */
	public void drawTiles(int[] dest, Graphics g, boolean calculate, boolean draw, int xTile, int yTile, int xMin, int yMin, int xMax, int yMax) {
		// The caller's clip is saved here and restored at the end, because each drawn tile
		// replaces the clip with its own cell.
		int xClip = 0;
		int yClip = 0;
		int wClip = 0;
		int hClip = 0;

		if (g != null) {
			xClip = g.getClipX();
			yClip = g.getClipY();
			wClip = g.getClipWidth();
			hClip = g.getClipHeight();
		}

		// Start from the cell that holds xMin and yMin. For example, yMin 37 with tileHeight 16
		// gives row 2 and starts drawing 5 pixels higher.
		yTile -= yMin % tileHeight;

		int yidx = yMin / tileHeight;

		xTile -= xMin % tileWidth;

		int xidx0 = xMin / tileWidth;

		while (yTile < yMax) {
			int xT = xTile;

			int xidx = xidx0;

			// Each map entry holds three values: tile index, x offset, y offset
			int k = (yidx * mapWidth + xidx) * 3;

			while (xT < xMax) {

				if (draw == true) {
					int ww = tileWidth;
					int hh = tileHeight;

					if (xT + tileWidth > xMax) {
						ww = xMax - xT;
					}

					if (yTile + tileHeight > yMax + 1) {
						hh = yMax + 1 - yTile;
					}

					int xT1 = xT;
					// Cells that begin left of or above zero are trimmed so that the clip starts
					// at zero.
					if (xT1 < 0) {
						ww += xT1;
						xT1 = 0;
					}

					int yT1 = yTile;
					if (yT1 < 0) {
						hh += yT1;
						yT1 = 0;
					}
					
					g.setClip(xT1, yT1, ww, hh);
					// The image is drawn shifted by the entry's two offsets, so only the part
					// inside this cell's clip shows.
					g.drawImage(((TextureLoader) tiles.elementAt(mapData[k])).image, xT - mapData[k + 1], yTile - mapData[k + 2], Graphics.TOP | Graphics.LEFT);
				}

				xT += tileWidth;
				k += 3;
				xidx++;

				// Wrap around horizontally to the start of the current row
				if (xidx >= mapWidth) {
					xidx = 0;
					k = yidx * mapWidth * 3;
				}
			}

			yTile += tileHeight;
			yidx++;

			// Rows wrap as well, so the map repeats vertically.
			if (yidx >= mapHeight) {
				yidx = 0;
			}
		}

		if (g != null) {
			g.setClip(xClip, yClip, wClip, hClip);
		}
	}
}
