/*
 * Runs one playable level on a fixed-point grid of 4-unit tiles, where 65536 is one unit and
 * negative y points up. begin builds the level from packed short arrays that subclasses supply,
 * files every model into a per-tile index, and starts an intro camera orbit. Each frame the caller
 * passes key bits and elapsed milliseconds to advance, which moves the player, resolves collisions
 * against neighbouring tiles, ticks every object and returns the shared outcome Label. renderScene
 * then builds the camera and draws the player and the level, and paint draws the HUD. Sounds come
 * from six static players shared by all levels, chained through playerUpdate.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public abstract class GameLevel extends GameState implements PlayerListener
{
	/**
	 * Per-tile index cells[z][x]: the low 16 bits hold the first index into sprites, the bits
	 * above hold how many consecutive entries belong to that tile, and 0 means the tile holds no
	 * models.
	 */
	private int[][] cells;
	/**
	 * Models grouped by tile, each tile's run sorted by ascending translateY, so the highest model
	 * (most negative y) comes first.
	 */
	private SimpleModel[] sprites;
	/**
	 * Camera distance per preset in whole units; advance shifts it left by 16 before use.
	 */
	private static final int[] CAMERA_DISTANCES = {8, 8, 5, 2};
	/**
	 * Camera height per preset, 2, 4, 8 and 12 units above the camera target.
	 */
	private static final int[] CAMERA_HEIGHTS = {131072, 262144, 524288, 786432};
	private static final int[] CAMERA_TILTS = {262144, 524288, 1572864, 2621440};
	private static final int[] HORIZON_ROWS = {72, 52, -1, -1};
	public Font hudFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	private boolean paused = false;
	private Label outcome;
	private int cameraPreset = 1;
	public int maxX;
	public int minX;
	public int maxZ;
	public int minZ;
	/**
	 * Gems picked up so far; reaching goalCount is what lets exitDoor be drawn, ticked and tested.
	 */
	private int collected;
	public int goalCount;
	public int requiredCount;
	public Dynamic[] dynamics;
	public boolean wraps;
	public Gem[] gems;
	public Key[] keys;
	public Wall[] walls;
	public Paint exitDoor;
	public Matrix camera = new Matrix();
	public Matrix cameraTilt = new Matrix();
	private static Image digitsImage;
	private static Image borderImage;
	private static Image backgroundImage;
	/**
	 * Returned by findSpriteAt when no model in the tile claims the point, so empty floor gives a
	 * non-null result, unlike a blocked tile.
	 */
	public PassiveLayer noSprite = new PassiveLayer(0, 0, 0);
	private static Player[] sounds;
	private static boolean soundsLoaded;
	/**
	 * Index of the sound last reported as started, or -1; while it is set, playSound stops that
	 * sound and queues the new one instead of starting it directly.
	 */
	private int currentSound = -1;
	private static final String[] soundFiles;
	/**
	 * Sound to start once the current one reports a stop, or -1.
	 */
	private volatile int pendingSound = -1;
	private volatile boolean soundPlaying = false;
	public int levelIndex;
	private boolean failed = false;
	private boolean finished = false;
	/**
	 * Countdown for the finish or failure pause, in scale units where 65536 is 100 ms.
	 */
	private int timeLeft;
	private SpriteIndex ground;
	private static TextureLoader skyline;
	private boolean exited = false;
	/**
	 * Bit i is set once key i has been collected; passed to isPassableAt and KeyLock.canOpen.
	 */
	private int collectedMask = 0;

	public SkyLayer wheel = new SkyLayer();
	public FarLayer body = new FarLayer();

	/**
	 * heading is where the player faces; lastHeading is the angle movement actually uses, which
	 * stays behind heading while keepHeading repeats an earlier input.
	 */
	public int heading;
	public int lastHeading;
	public int spin;
	public int playerX;
	public int playerZ;
	public int playerY;
	public boolean crouched;
	public SimpleModel floorSprite = null;
	/**
	 * Wheel roll angle, kept within 24 bits by masking after each step.
	 */
	public int rollAngle = 0;
	/**
	 * Vertical speed as 16.16 units per 100 ms; negative is upward, gravity adds to it and it is
	 * capped at 98304 (1.5).
	 */
	public int jumpSpeed = 0;
	public int camDistance;
	public int camTurn;
	public int camX;
	public int camY;
	public int camZ;
	public int seconds = 0;
	public int lastTime = 0;
	/**
	 * Set while airborne or standing on a Spinner; with no forward or back bit held, movement then
	 * repeats lastInput along lastHeading.
	 */
	private boolean keepHeading = false;
	private int lastInput;
	/**
	 * Intro camera phase; movement input is ignored and seconds is not updated until it ends.
	 */
	private boolean starting;
	private boolean orbiting;
	/**
	 * Nearest distance the orbiting intro camera may reach, half its starting distance.
	 */
	private int minDistance;
	private int orbitAngle;

	public abstract int getCols();

	public abstract int getRows();

	public abstract int getSpriteCount();

	public int getActionFlags()
	{
		return 0;
	}

	public abstract short[] getTileData();

	public abstract short[] getGemData();

	// hooks for levels with sprite keys / locks
	public short[] getKeyData()
	{
		return null;
	}

	public abstract short[] getWallData();

	/**
	 * Fills the static sounds array, keeping a player only if it is still PREFETCHED and closing
	 * and recreating any other. Each new player is read by its soundFiles path, decoded as AMR,
	 * realized and prefetched so start has little delay, and gets this level as listener. Any
	 * failure is swallowed and leaves whatever newPlayer held in that slot, possibly null;
	 * playSound tolerates that by catching the exception from start or stop.
	 */
	private synchronized void loadSounds()
	{
		if (sounds == null)
		{
			sounds = new Player[6];
		}
		for (int i = 0; i < 6; i++)
		{
			Player newPlayer = sounds[i];

			if (newPlayer != null)
			{
				int state = newPlayer.getState();

				if (state != Player.PREFETCHED)
				{
					newPlayer.close();
					newPlayer = null;
				}
			}

			if (newPlayer == null)
			{
				try
				{
					// The absolute paths in soundFiles are resolved as resources from the
					// application jar root.
					InputStream inputStream = Class.forName("java.lang.Object").getResourceAsStream(soundFiles[i]);
					newPlayer = Manager.createPlayer(inputStream, "audio/amr");
					newPlayer.realize();
					newPlayer.prefetch();
					newPlayer.setLoopCount(1);
					newPlayer.addPlayerListener(this);
				}
				catch (Exception exception)
				{

				}
			}

			sounds[i] = newPlayer;
		}
		soundsLoaded = true;
	}

	/**
	 * Does nothing unless owner.soundOn is set. If a sound is marked as playing, the new one
	 * waits in pendingSound until the stop event arrives; failures, including a player that never
	 * loaded, are ignored.
	 */
	private synchronized void playSound(int index)
	{
		if (!owner.soundOn) return;
		// Only one player runs at a time: stopping the current one makes playerUpdate start the
		// queued index, and a second call before that event just overwrites pendingSound.
		if (this.currentSound != -1)
		{
			this.pendingSound = index;
			try
			{
				sounds[this.currentSound].stop();
			}
			catch (Exception exception)
			{

			}
		}
		else
		{
			try
			{
				sounds[index].start();
			}
			catch (Exception exception)
			{

			}
		}

	}

	/**
	 * Listener for every player in sounds; events from players not in the array are ignored.
	 * STARTED records which sound is current. Any other event, such as a stop or end of media,
	 * starts the queued sound if there is one. Otherwise it resets currentSound to -1 by copying
	 * pendingSound, which is -1 in that branch.
	 */
	public synchronized void playerUpdate(Player playerState, String event, Object eventData)
	{
		int index = -1;
		int length = sounds.length;
		for (int i = 0; i < length; i++)
		{
			if (sounds[i] == playerState)
			{
				index = i;
				break;
			}
		}

		if (index == -1) return;

		if (event == PlayerListener.STARTED)
		{
			this.soundPlaying = false;
			this.currentSound = index;
			return;
		}
		if (this.pendingSound != -1)
		{
			try
			{
				sounds[this.pendingSound].start();
				this.soundPlaying = true;
				this.pendingSound = -1;
			}
			catch (Exception exception)
			{

			}
		}
		else
		{
			this.currentSound = this.pendingSound;
		}
	}

	/**
	 * Puts the player at the centre of tile (0, 0), 131072 being half a 4-unit tile, on the ground
	 * plane, and loads the sounds so players exist before the first playSound.
	 */
	public GameLevel(int levelIndex, boolean wrap)
	{
		this.levelIndex = levelIndex;
		this.wraps = wrap;
		this.playerX = 131072;
		this.playerY = 0;
		this.playerZ = 131072;
		this.crouched = false;
		loadSounds();
	}

	/**
	 * Builds all geometry from the subclass data. cells and sprites must exist before any
	 * insertSprite, and the bounds before the wrap markers placed 4096 outside them.
	 * getSpriteCount must cover every slot handed out, one per main model plus one per shadow, or
	 * insertSprite indexes past the end of sprites.
	 */
	private void buildLevel()
	{
		this.minX = 0;
		// Bounds use 18 fractional bits per tile, so 16 columns give maxX = 4194304 (64 units).
		this.maxX = (getCols() << 18);
		this.minZ = 0;
		this.maxZ = (getRows() << 18);
		this.cells = new int[getRows()][getCols()];
		this.sprites = new SimpleModel[getSpriteCount()];

		int rows = getRows();
		for (int i = 0; i < rows; i++)
		{
			int[] row = this.cells[i];
			int cols = getCols();
			for (int j = 0; j < cols; j++)
			{
				row[j] = 0;
			}
		}

		// With wraps set, markers stand just outside every edge: two per column beyond the far and
		// near z edges, then two per row beyond the x edges, turned a quarter turn.
		if (this.wraps)
		{
			this.dynamics = new Dynamic[(getCols() + getRows()) << 1];
			int i = 0;
			int limit = getCols() << 1;
			for (; i < limit; i++)
			{
				int col = i >> 1;
				this.dynamics[i] = new Dynamic();
				this.dynamics[i].transform.setIdentity();
				this.dynamics[i].transform.translateX = 131072 + (col << 18);
				this.dynamics[i].transform.translateZ = 0 == (i & 0x1) ? this.maxZ + 4096 : this.minZ - 4096;
				// flagged follows bit 0 of i ^ (i >> 2): for i = 0..7 that gives flagged, not,
				// flagged, not, not, flagged, not, flagged. Far-side entries (even i) therefore
				// alternate in pairs of columns, and the near side is the opposite.
				if (0 == ((i ^ (i >> 2)) & 0x1))
				{
					this.dynamics[i].flagged = true;
				}
			}
			int j = 0;
			int limit2 = this.dynamics.length;
			while (i < limit2)
			{
				this.dynamics[i] = new Dynamic();
				this.dynamics[i].transform.setIdentity();
				this.dynamics[i].transform.translateX = 0 == (j & 0x1) ? this.maxX + 4096 : this.minX - 4096;
				this.dynamics[i].transform.translateZ = 131072 + ((j >> 1) << 18);
				this.dynamics[i].setYaw(4194304);
				// Row markers use the inverted test, so their pattern is the complement of the
				// column markers' pattern.
				if (0 != ((j ^ (j >> 2)) & 0x1))
				{
					this.dynamics[i].flagged = true;
				}
				i++;
				j++;
			}
		}

		short[] tiles = getTileData();
		int pos = 0;
		int length = tiles.length;
		int slot = 0;
		while (pos < length)
		{
			// Tile record: header bits 0-5 kind, 6-7 quarter turns (moved to bits 22-23), 8-14
			// repeat count. Position word: bits 0-4 x tile, 5-9 height h (y = -h << 16), 10-14 z
			// tile. A step word follows whenever the count is not 1.
			short header = tiles[(pos++)];

			int count;
			// Count comes from header bits 8-14, so it runs 0..127; a count of 0 still consumes
			// the step word but places nothing.
			count = header >> 8 & 0x7F;

			short posWord = tiles[(pos++)];
			int px = posWord & 0x1F;
			// (posWord & 0x3E0) << 11 equals h << 16, so h = 3 gives y = -196608, three units up.
			int py = -((posWord & 0x3E0) << 11);
			int pz = posWord >> 10 & 0x1F;
			int dx = 0;
			int dy = 0;
			int dz = 0;
			int kind = header & 0x3F;
			int yaw = (header & 0xC0) << 16;
			if (count != 1)
			{
				short stepWord = tiles[(pos++)];
				// Step fields are biased by 8, so each repeat moves -8..7 tiles per axis, and dy
				// rises in sixteenths of a unit (bits 0-6 shifted by 12). Example: an x field of 9
				// with z field 8 and dy 0 lays copies in consecutive columns.
				dz = (stepWord >> 7 & 0xF) - 8;
				dy = -((stepWord & 0x7F) << 12);
				dx = (stepWord >> 11 & 0xF) - 8;
			}
			// Extra words read inside the switch (kinds 2, 4 and 7) are consumed once per repeat,
			// so a repeated record carries one set of them for every copy.
			while (count > 0)
			{
				SimpleModel mainModel = null;
				SimpleModel shadowModel = null;
				int shadowY = 0;
				// A kind outside the listed cases leaves mainModel null, and setYaw below then
				// throws, so tile data may use only these kinds.
				switch (kind)
				{
					case 0:
					case 15:
						mainModel = new ModelBase(px, py, pz);
						if (kind == 15)
						{
							((ModelBase) mainModel).inverted = true;
						}
						// Kinds 0, 15 and 8 get a ground-level shadow only when lower than 8 units
						// (py above -524288); kinds 5 and 11 always get one.
						if (py > -524288) {
							shadowModel = new PlaneModel(px, 0, pz);
							shadowY = 0;
						}
						break;
					case 1:
						mainModel = new ClippedModel(px, py, pz);
						break;
					case 2:
					{
						short motionWord = tiles[(pos++)];
						// Motion word bits 0-7 and 8-14 become negated z and x amounts in quarter
						// units (value << 14); the word after it, shifted left by 4, is passed as
						// the third amount.
						int negZ = -((motionWord & 0xFF) << 14);
						int negX = -((motionWord & 0x7F00) << 6);
						int hy = tiles[(pos++)] << 4;
						mainModel = new ModelBase(px, py, pz, negX, negZ, hy);
						break;
					}
					case 3:
						mainModel = new WheelModel(px, py, pz);
						break;
					case 4:
					{
						short motionWord = tiles[(pos++)];
						int negZ = -((motionWord & 0xFF) << 14);
						int negX = -((motionWord & 0x7F00) << 6);
						int hy = tiles[(pos++)] << 4;
						mainModel = new HoopModel(px, py, pz, negX, negZ, hy);
						break;
					}
					case 5:
						mainModel = new SwitchModel(px, py, pz, false);
						shadowModel = new PlaneModel(px, 0, pz);
						shadowY = 0;
						break;
					case 6:
						mainModel = new PlaneModel(px, py, pz);
						break;
					case 7:
					{
						short lock = tiles[(pos++)];
						mainModel = new KeyLock(px, py, pz, lock);
						break;
					}
					case 8:
						mainModel = new ModelBase(px, py, pz, true);
						if (py > -524288) {
							shadowModel = new PlaneModel(px, 0, pz);
							shadowY = 0;
						}
						break;
					case 9:
						mainModel = new Spinner(px, py, pz);
						break;
					case 10:
						mainModel = new Beacon(px, py, pz);
						break;
					case 11:
						mainModel = new SwitchModel(px, py, pz, true);
						shadowModel = new PlaneModel(px, 0, pz);
						shadowY = 0;
						break;
					case 12:
						mainModel = new Slider(px, py, pz, false);
						break;
					case 13:
						mainModel = new Slider(px, py, pz, true);
						break;
					case 14:
					case 16:
						mainModel = new Bouncer(px, py, pz, kind == 16);
						break;
				}

				// slot advances for every model handed to insertSprite, even one it merges or
				// discards, so some sprites entries can stay unfilled.
				insertSprite(mainModel, px, py, pz, slot++);
				// Header bits 6-7 become multiples of 4194304 via (header & 0xC0) << 16, the same
				// value the side markers use for their quarter turn.
				mainModel.setYaw(yaw);
				if (shadowModel != null)
				{
					insertSprite(shadowModel, px, shadowY, pz, slot++);
					shadowModel.setYaw(yaw);
				}
				px += dx;
				py += dy;
				pz += dz;
				count--;
			}
		}

		// Gem positions use the tile-record position layout; collected gems are later nulled in
		// place, so the array length never changes.
		short[] gemPos = getGemData();
		this.gems = new Gem[gemPos.length];
		for (int i = 0; i < gemPos.length; i++)
		{
			short posWord = gemPos[i];
			this.gems[i] = new Gem(posWord & 0x1F, -((posWord & 0x3E0) << 11), posWord >> 10 & 0x1F);
		}

		// build key sprites if any are defined
		short[] keyPos = getKeyData();
		if (keyPos != null)
		{
			this.keys = new Key[keyPos.length];
			for (int i = 0; i < keyPos.length; i++)
			{
				short posWord = keyPos[i];
				// The key index is also its bit in collectedMask, so only the first 32 keys get
				// distinct bits.
				this.keys[i] = new Key(posWord & 0x1F, -((posWord & 0x3E0) << 11), posWord >> 10 & 0x1F, i);
			}
		}
		else
		{
			this.keys = null;
		}

		// build walls
		short[] wallData = getWallData();
		// Walls are triples of position word, direction word and flags. The length must be a
		// multiple of three, since the loop reads wallData[i + 2] for every start index.
		this.walls = new Wall[wallData.length / 3];
		for (int i = 0; i < wallData.length; i += 3)
		{
			short posWord = wallData[i];
			int px = posWord & 0x1F;
			int py = -((posWord & 0x3E0) << 11);
			int pz = posWord >> 10 & 0x1F;
			short axis = wallData[i + 1];
			// Direction fields are biased by 8 like step words, x in bits 0-6 and z in bits 7-13.
			// Flag bit 2 builds a wall without a direction, and a value of 1 in bits 0-1 sets
			// scale 128.
			int dx = (axis & 0x7F) - 8;
			int dz = (axis >> 7 & 0x7F) - 8;
			short flags = wallData[i + 2];
			if (0 == (flags & 0x4))
			{
				this.walls[i / 3] = new Wall(px, py, pz, dx, dz);
			}
			else
			{
				this.walls[i / 3] = new Wall(px, py, pz);
			}
			switch (flags & 0x3)
			{
				case 1:
					this.walls[i / 3].scale = 128;
					break;
			}
		}

		// Built only after every insertSprite call, so the ground layer receives the finished
		// index.
		this.ground = new SpriteIndex(getCols(), getRows(), this.cells, this.sprites);
		this.spin = 0;
		this.collected = 0;
		this.outcome = new Label("", 0, 0, this.levelIndex);
	}

	public void configureRenderer(Renderer3D renderer)
	{
		// Viewport fields are static and apply to every Viewport user. maxDepth 4194304 is 16
		// tiles, matching the 15 rings that render walks around the camera cell.
		Viewport.projectionShift = 7;
		renderer.horizonRow = HORIZON_ROWS[cameraPreset];
		renderer.skyImage = skyline;
		renderer.groundColor = 0x555577;
		Viewport.maxDepth = 4194304;
		renderer.updatePerspective();
	}

	/**
	 * Must run before advance or any rendering, because buildLevel creates every array they index.
	 * The intro target is the centre tile, and the distance is 1.5 tiles per tile of the shorter
	 * side: an 8×10 grid gives 2097152 + 1048576 = 3145728 (48 units), with minDistance 24 units.
	 */
	public void begin()
	{
		buildLevel();
		this.orbiting = true;
		this.starting = true;
		this.orbitAngle = 0;
		this.camX = ((getCols() >> 1 << 18) + 131072);
		this.camZ = ((getRows() >> 1 << 18) + 131072);
		this.camY = this.playerY;
		this.camDistance = Math.min(getCols(), getRows());
		this.camDistance = (this.camDistance << 18) + (this.camDistance << 17);
		this.minDistance = (this.camDistance >> 1);
		this.camTurn = 0;
		this.outcome = new Label("", 0, 0, this.levelIndex);
		// The start floor is looked up with interact set, so a launch pad under the start point
		// takes effect at once.
		this.floorSprite = findSpriteAt(this.playerX, this.playerY, this.playerZ, this.playerX, this.playerZ, true);
	}

	/**
	 * Places a model in its tile's run, keeping each run contiguous and sorted by translateY. An
	 * empty tile takes the model at slot. Otherwise the insertion point is the first entry not
	 * below it in y. At an equal y, a PlaneModel yields to an existing PolygonBase and replaces an
	 * existing PlaneModel without changing the count. A real insertion shifts the tail of sprites
	 * up one, dropping the last entry, which must still be empty. Every tile whose run starts at
	 * or after that point then moves up by one.
	 */
	private void insertSprite(SimpleModel newSprite, int xTile, int y, int zTile, int slot)
	{
		if (this.cells[zTile][xTile] == 0)
		{
			this.cells[zTile][xTile] = (0x10000 | slot);
			this.sprites[slot] = newSprite;
		}
		else
		{
			int packed = this.cells[zTile][xTile];
			int start = packed & 0xFFFF;
			int end = start + (packed >> 16);

			while ((start < end) && (this.sprites[start].transform.translateY < newSprite.transform.translateY))
			{
				start++;
			}

			if ((start < end) && (this.sprites[start].transform.translateY == newSprite.transform.translateY))
			{
				if ((newSprite instanceof PlaneModel) && ((this.sprites[start] instanceof PolygonBase)))
				{
					return;
				}
				if ((this.sprites[start] instanceof PlaneModel))
				{
					this.sprites[start] = newSprite;
					return;
				}
			}

			for (int i = this.sprites.length - 1; i > start; i--)
			{
				this.sprites[i] = this.sprites[(i - 1)];
			}
			this.sprites[start] = newSprite;

			int rows = getRows();
			for (int i = 0; i < rows; i++)
			{
				int[] row = this.cells[i];
				int cols = getCols();
				for (int j = 0; j < cols; j++)
				{
					int info = row[j];
					if ((info & 0xFFFF) >= start)
					{
						// Keeps the count bits and moves the start index by one.
						row[j] = ((info & 0x7FFF0000) | (info & 0xFFFF) + 1);
					}
				}
			}
			// Inserting at the tile's first entry also bumps this tile's own start in the loop
			// above, so the value is rebuilt from the saved packed word with the count raised.
			// Example: 0x20005 (two entries from 5) becomes 0x30005.
			this.cells[zTile][xTile] = ((packed & 0xFFFF) | (((packed >> 16) + 1 << 16)));
		}
	}

	/**
	 * Builds the view matrix from the yaw (camTurn) and the preset tilt. It places the eye
	 * camDistance behind and the preset height above the target (camX, camY, camZ). It then sets
	 * the wheel and body transforms from the player state and draws both before the level. Entries
	 * are 16.16, and each factor is shifted right by 8 before a product so the result stays 16.16
	 * without overflow.
	 */
	public void renderScene(Renderer3D renderer)
	{
		int yawCos = Trig.cos(-this.camTurn);
		int yawSin = Trig.sin(-this.camTurn);
		int yawCosS = yawCos >> 8;
		int yawSinS = yawSin >> 8;
		int tiltAngle = CAMERA_TILTS[this.cameraPreset];
		int tiltCos = Trig.cos(tiltAngle);
		int tiltSin = Trig.sin(tiltAngle);
		int tiltCosS = tiltCos >> 8;
		int tiltSinS = tiltSin >> 8;
		// The eye sits camDistance units behind the camera target along the current turn.
		int dx = -this.camX + (Trig.sin(this.camTurn) >> 8) * (this.camDistance >> 8) >> 8;
		// dx, dy and dz are the negated eye position with 8 fractional bits, since each shift
		// applies after the addition. dy is the height minus camY because the eye sits above the
		// target and negative y is up.
		int dy = CAMERA_HEIGHTS[this.cameraPreset] - this.camY >> 8;
		int dz = -this.camZ + (Trig.cos(this.camTurn) >> 8) * (this.camDistance >> 8) >> 8;

		this.camera.m00 = yawCos;
		this.camera.m01 = 0;
		this.camera.m02 = yawSin;

		this.camera.m10 = (yawSinS * tiltSinS);
		this.camera.m11 = tiltCos;
		this.camera.m12 = (-(tiltSinS * yawCosS));

		this.camera.m20 = (-(yawSinS * tiltCosS));
		this.camera.m21 = tiltSin;
		this.camera.m22 = (yawCosS * tiltCosS);

		// The translation is rotated by yaw into x and zw, then by tilt into y and z, matching the
		// rows above; the 8-bit factors bring it back to 16.16.
		this.camera.translateX = (dx * yawCosS + dz * yawSinS);
		int zw = (dz * yawCosS - dx * yawSinS) >> 8;
		this.camera.translateY = (dy * tiltCosS - tiltSinS * zw);
		this.camera.translateZ = (dy * tiltSinS + tiltCosS * zw);

		int spinCosF = Trig.cos(this.spin + this.heading);
		int spinSinF = Trig.sin(this.spin + this.heading);
		int rollCos = Trig.cos(this.rollAngle);
		int rollSin = Trig.sin(this.rollAngle);

		// The wheel turns with heading and spin and rolls with the travelled angle. It is
		// drawn only while airborne.
		Matrix wheel = this.wheel.transform;
		wheel.m00 = spinCosF;
		wheel.m01 = ((spinSinF >> 8) * (rollSin >> 8));
		wheel.m02 = ((spinSinF >> 8) * (rollCos >> 8));

		wheel.m10 = 0;
		wheel.m11 = rollCos;
		wheel.m12 = (-rollSin);

		wheel.m20 = (-spinSinF);
		wheel.m21 = ((spinCosF >> 8) * (rollSin >> 8));
		wheel.m22 = ((spinCosF >> 8) * (rollCos >> 8));

		wheel.translateX = this.playerX;
		wheel.translateY = (this.playerY - 37837);
		wheel.translateZ = this.playerZ;

		Matrix body = this.body.transform;
		body.m00 = spinCosF;
		body.m01 = 0;
		body.m02 = spinSinF;

		body.m10 = 0;
		body.m11 = 65536;
		body.m12 = 0;

		body.m20 = (-spinSinF);
		body.m21 = 0;
		body.m22 = spinCosF;

		body.translateX = this.playerX;
		body.translateY = (this.playerY - (this.crouched ? 16384 : 65536));
		body.translateZ = this.playerZ;

		// Only the crouched flag hides the wheel; the body is drawn every frame, 16384 above the
		// feet when crouched and 65536 otherwise.
		if (!this.crouched)
		{
			this.wheel.render(this.camera, renderer);
		}
		this.body.render(this.camera, renderer);

		render(this.camera, renderer);
	}

	/**
	 * Draws the ground layer and closes it with onFrameEnd before any model. It then draws the
	 * wrap markers and the tile models outward from the camera target's cell. Cells go in square
	 * rings of radius 1 to 15, so tiles farther away are not drawn. Collected gems and keys are
	 * null and are skipped.
	 */
	public void render(Matrix view, Renderer3D renderer)
	{
		this.ground.render(view, renderer);
		renderer.onFrameEnd();

		if (this.wraps)
		{
			for (int i = 0; i < this.dynamics.length; i++)
			{
				this.dynamics[i].render(view, renderer);
			}
		}

		int cx = this.camX >> 18;
		int cz = this.camZ >> 18;
		int cols = getCols();
		int rows = getRows();

		// With the target outside the grid its own cell is skipped, but the rings still draw the
		// clamped part of the grid.
		if ((cx >= 0) && (cx < cols) && (cz >= 0) && (cz < rows))
		{
			int packed = this.cells[cz][cx];
			int start = packed & 0xFFFF;
			int count = packed >> 16;
			for (int i = 0; i < count; i++)
			{
				this.sprites[(start + i)].render(view, renderer);
			}
		}

		// Each ring draws its full top and bottom rows, then only the inner rows of its left and
		// right columns, so no corner is drawn twice. Example: ring 1 around (5, 5) covers rows 4
		// and 6 for columns 4..6, then (4, 5) and (6, 5), eight cells.
		for (int ring = 1; ring < 16; ring++)
		{
			int minCol = Math.max(cx - ring, 0);
			int maxCol = Math.min(cx + ring, cols - 1);

			int zRow = cz - ring;
			if ((zRow >= 0) && (zRow < rows))
			{
				int[] row = this.cells[zRow];
				for (int col = minCol; col <= maxCol; col++)
				{
					int packed = row[col];
					int start = packed & 0xFFFF;
					int count = packed >> 16;
					for (int i = 0; i < count; i++)
					{
						this.sprites[(start + i)].render(view, renderer);
					}
				}
			}

			zRow = cz + ring;
			if ((zRow >= 0) && (zRow < rows))
			{
				int[] row = this.cells[zRow];
				for (int col = minCol; col <= maxCol; col++)
				{
					int packed = row[col];
					int start = packed & 0xFFFF;
					int count = packed >> 16;
					for (int i = 0; i < count; i++)
					{
						this.sprites[(start + i)].render(view, renderer);
					}
				}
			}

			int minRow = Math.max(1 + (cz - ring), 0);
			int maxRow = Math.min(cz + ring - 1, rows - 1);

			int xCol = cx - ring;
			if ((xCol >= 0) && (xCol < cols))
			{
				for (int row = minRow; row <= maxRow; row++)
				{
					int packed = this.cells[row][xCol];
					int start = packed & 0xFFFF;
					int count = packed >> 16;
					for (int i = 0; i < count; i++)
					{
						this.sprites[(start + i)].render(view, renderer);
					}
				}
			}

			xCol = cx + ring;
			if ((xCol >= 0) && (xCol < cols))
			{
				for (int row = minRow; row <= maxRow; row++)
				{
					int packed = this.cells[row][xCol];
					int start = packed & 0xFFFF;
					int count = packed >> 16;
					for (int i = 0; i < count; i++)
					{
						this.sprites[(start + i)].render(view, renderer);
					}
				}
			}
		}

		for (int i = 0; i < this.gems.length; i++)
		{
			if (this.gems[i] != null)
			{
				this.gems[i].render(view, renderer);
			}
		}

		// render keys
		if (this.keys != null)
		{
			for (int i = 0; i < this.keys.length; i++)
			{
				if (this.keys[i] != null)
				{
					this.keys[i].render(view, renderer);
				}
			}
		}

		// render walls
		for (int i = 0; i < this.walls.length; i++)
		{
			this.walls[i].render(view, renderer);
		}

		// exitDoor is used only once collected reaches goalCount, here and in collectNear and
		// advance, so it may be null before then.
		if (this.collected >= this.goalCount)
		{
			this.exitDoor.render(view, renderer);
		}
	}

	/**
	 * The digit strip has 16-pixel frames. Clipping to one 16×32 box and drawing the strip shifted
	 * left by digit × 16 leaves only that frame visible, so digit 3 draws at xOff - 48. Afterwards
	 * the clip returns to the full 176×220 screen.
	 */
	private static final void drawDigit(Graphics g, int xOff, int digit)
	{
		g.setClip(xOff, 4, 16, 32);
		g.drawImage(digitsImage, xOff - (digit << 4), 4, Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, 176, 220);
	}

	/**
	 * The two indicators choose frame 13 or 12 from goalCount and frame 15 or 14 from
	 * requiredCount. The clock shows live seconds during play and the frozen outcome.time after
	 * finishing or failing.
	 */
	public void paint(Graphics g, boolean drawBackground)
	{
		g.setClip(0, 0, 176, 220);
		if (drawBackground)
		{
			g.drawImage(borderImage, 0, 220, Graphics.LEFT | Graphics.BOTTOM);
		}
		g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		drawDigit(g, 124, this.collected >= this.goalCount ? 13 : 12);
		drawDigit(g, 156, this.collected >= this.requiredCount ? 15 : 14);

		int time = !this.finished && !this.failed ? this.seconds : this.outcome.time;
		// Example: 125 s gives 2, 0 and 5 for minutes, tens and units; ten minutes or more shows
		// 9:59.
		int minutes = time / 60;
		int seconds = time % 60;

		if (minutes > 9)
		{
			minutes = 9;
			seconds = 59;
		}

		int tens = seconds / 10;
		int units = seconds % 10;

		drawDigit(g, 44, minutes);
		drawDigit(g, 76, tens);
		drawDigit(g, 92, units);

		if (this.paused)
		{
			g.setFont(this.hudFont);
			g.setColor(0);
			g.drawString("Game paused", 88, 48, Graphics.TOP | Graphics.HCENTER);
			g.drawString("Press fire to continue", 88, 64, Graphics.TOP | Graphics.HCENTER);
			g.setColor(0xFFFFFF);
			// shift text by 1 pixel for visibility
			g.drawString("Game paused", 89, 49, Graphics.TOP | Graphics.HCENTER);
			g.drawString("Press fire to continue", 89, 65, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Tells whether a neighbouring tile admits the player at height y. Outside the grid is blocked
	 * and an empty tile is open; otherwise every model in the tile must report itself passable.
	 * With interact the collected key mask is offered, and without it the mask is 0.
	 */
	public boolean collideAt(int tileX, int tileZ, int y, int fromX, int fromZ, boolean interact)
	{
		if ((tileX < 0) || (tileZ < 0) || (tileX >= getCols()) || (tileZ >= getRows()))
		{
			return false;
		}
		boolean result = true;
		int packed = this.cells[tileZ][tileX];
		int start = packed & 0xFFFF;
		int count = packed >> 16;
		for (int i = 0; i < count; i++)
		{
			result &= this.sprites[(i + start)].isPassableAt(interact ? this.collectedMask : 0, y, fromX, fromZ);
		}
		return result;
	}

	/**
	 * Failure test run each frame. It is true when the floor model classifies the point as 2, or
	 * when any wall passes isNear with 393216, which is √6 units since both sides are squared in
	 * 8-bit fixed point.
	 */
	public boolean hitWall(int px, int py, int pz)
	{
		boolean hit = false;
		if (this.floorSprite != null)
		{
			hit |= this.floorSprite.classify(px, py, pz, px >> 18, pz >> 18) == 2;
		}
		int len = this.walls.length;
		for (int i = 0; i < len; i++)
		{
			hit |= isNear(this.walls[i], px, py, pz, 393216);
		}
		return hit;
	}

	public boolean isExited()
	{
		return this.exited;
	}

	/**
	 * radius is compared with a squared distance, so it is already squared: differences keep 8
	 * fractional bits, and 262144 means 2 units (512 × 512).
	 */
	public boolean isNear(FixedLayer target, int px, int py, int pz, int radius)
	{
		boolean result = false;
		int dx = px - target.transform.translateX >> 8;
		int dy = py - target.transform.translateY >> 8;
		int dz = pz - target.transform.translateZ >> 8;
		if (dx * dx + dy * dy + dz * dz <= radius)
		{
			result = true;
		}
		return result;
	}

	/**
	 * Picks up every gem and key within 2 units, nulling its slot so it is neither drawn nor
	 * counted again. Gems raise collected and play sound 0; key i sets bit i of collectedMask and
	 * plays sound 3. exited is raised only after all goal gems are in and the player is within 2
	 * units of exitDoor, and nothing here clears it.
	 */
	public void collectNear(int px, int py, int pz)
	{
		int len = this.gems.length;
		for (int i = 0; i < len; i++)
		{
			Gem g = this.gems[i];
			if ((g != null) && (isNear(g, px, py, pz, 262144)))
			{
				this.gems[i] = null;
				this.collected++;
				playSound(0);
			}
		}

		// collect keys (sets corresponding flag bit when close)
		if (this.keys != null)
		{
			int keyCount = this.keys.length;
			for (int i = 0; i < keyCount; i++)
			{
				Key k = this.keys[i];
				if ((k != null) && (isNear(k, px, py, pz, 262144)))
				{
					this.keys[i] = null;
					this.collectedMask |= (1 << i);
					playSound(3);
				}
			}
		}

		if ((this.collected >= this.goalCount) && (isNear(this.exitDoor, px, py, pz, 262144)))
		{
			this.exited = true;
		}
	}

	/**
	 * Classify codes: 0 stand here, 1 blocked, 2 stand only when interact, 8 launch pad (upward
	 * speed 1.25 and the fling sound when interact), 5 lock (blocks; door sound if the keys open
	 * it). Other codes keep scanning, and no match returns noSprite. px and pz must lie inside the
	 * grid, which the clamping in advance guarantees.
	 */
	public SimpleModel findSpriteAt(int px, int py, int pz, int fromX, int fromZ, boolean interact)
	{
		// The tile comes from the point itself. The result starts as noSprite, so an empty tile or
		// one with no decisive code reports free floor. The scan follows run order, highest model
		// first, and the first decisive code ends it.
		SimpleModel result = this.noSprite;
		int packed = this.cells[(pz >> 18)][(px >> 18)];
		int start = packed & 0xFFFF;
		boolean searching = true;
		int end = start + (packed >> 16);
		for (int i = start; (i < end) && (searching); i++)
		{
			SimpleModel cur = this.sprites[i];
			switch (cur.classify(px, py, pz, fromX, fromZ))
			{
				case 0:
					result = cur;
					searching = false;
					break;
				case 1:
					result = null;
					searching = false;
					break;
				case 2:
					result = interact ? cur : null;
					searching = false;
					break;
				case 8:
					if (interact)
					{
						this.jumpSpeed = -81920;
						playSound(5);
						result = cur;
					}
					else
					{
						result = cur;
					}
					searching = false;
					break;
				case 5:
					if ((interact) && (((KeyLock) cur).canOpen(this.collectedMask)))
					{
						// play door open sound
						playSound(4);
					}
					result = null;
					searching = false;
			}
		}
		return result;
	}

	/**
	 * Moves the game one frame and returns the same outcome object every frame; only quit,
	 * completion and failure set its code. timeMs is the owner clock, restarted when the intro
	 * ends. scale turns the elapsed time into units where 65536 means 100 ms. Quit and pause are
	 * handled first and return early.
	 */
	public Label advance(int held, int pressed, int timeMs)
	{
		// outcome.code reports to the caller: 4 quit, 3 completed, 2 failed.
		if (0 != (pressed & 0x400))
		{
			this.outcome.code = 4;
			return this.outcome;
		}

		if (this.paused)
		{
			if (0 != (pressed & (0x10 | 0x20 | 0x200)))
			{
				this.paused = false;
				owner.resumeOverlay();
			}
			return this.outcome;
		}

		if (0 != (pressed & 0x200))
		{
			this.paused = true;
			owner.pauseOverlay();
			return this.outcome;
		}

		if (!this.starting)
		{
			int sec = timeMs / 1000;
			if (sec != this.seconds)
			{
				this.seconds = sec;
			}
		}

		int deltaTime = timeMs - this.lastTime;
		this.lastTime = timeMs;
		// Example: 50 ms gives (50 << 16) / 100 = 32768. moveSpeed drops the low 8 bits of scale,
		// so the player covers about 1 unit per 100 ms.
		int scale = (deltaTime << 16) / 100;
		int oldX = this.playerX;
		int oldY = this.playerY;
		int oldZ = this.playerZ;
		int moveSpeed = 256 * (scale >> 8);

		if (0 != (pressed & 0x40))
		{
			// Key 0x40 cycles the camera preset. The same index selects distance (CAMERA_DISTANCES <<
			// 16), height (CAMERA_HEIGHTS), tilt (CAMERA_TILTS) and band height (HORIZON_ROWS), so all
			// four tables must stay the same length.
			this.cameraPreset += 1;

			if (this.cameraPreset >= CAMERA_TILTS.length)
			{
				this.cameraPreset = 0;
			}
		}

		// skip stays true only when the level is not finished, failed or in its intro; only then
		// do keys move the player or toggle crouch.
		boolean skip = true;
		if (this.finished)
		{
			// The finish pause set in advance is 1966080, 30 × 65536, so completion is reported
			// about 3 s later. The failure pause of 2621440 lasts about 4 s while the body spins.
			this.timeLeft -= scale;
			if (this.timeLeft < 0)
			{
				this.outcome.text = "Level completed";
				this.outcome.code = 3;
				this.outcome.gems = this.collected;
				return this.outcome;
			}
			skip = false;
		}

		if (this.failed)
		{
			this.spin += (scale << 4);
			this.timeLeft -= scale;
			if (this.timeLeft < 0)
			{
				this.outcome.text = "You've been rusted";
				this.outcome.code = 2;
				this.outcome.time = 0;
				return this.outcome;
			}
			skip = false;
		}

		if (this.starting)
		{
			// Any of bits 0x10, 0x20 or 0x40 ends the intro at once, putting the camera on the
			// player and facing heading.
			if (0 != (pressed & 0x70))
			{
				this.camX = this.playerX;
				this.camY = this.playerY;
				this.camZ = this.playerZ;
				this.camTurn = this.heading;
				this.starting = false;
			}
			else if (this.orbiting)
			{
				// The orbit closes in by 1 unit per 100 ms down to minDistance and turns 2 × scale
				// per frame. Reaching 16777216 therefore takes 128 × 100 ms, 12.8 s, after which
				// camTurn is masked with 0xFF0000.
				this.camDistance -= scale;
				if (this.camDistance <= this.minDistance)
				{
					this.camDistance = this.minDistance;
				}
				this.orbitAngle += (scale << 1);
				this.camTurn = (this.heading + this.orbitAngle);
				if (this.orbitAngle >= 16777216)
				{
					this.orbiting = false;
					this.camTurn &= 0xFF0000;
				}
			}
			else
			{
				// After the orbit, distance and target ease a quarter of the way toward the preset
				// distance and the player each frame. The intro ends once the distance is within
				// 1024 of the preset distance.
				int baseDistance = CAMERA_DISTANCES[this.cameraPreset] << 16;
				this.camDistance = (this.camDistance * 3 + baseDistance >> 2);
				this.camX = (this.camX * 3 + this.playerX >> 2);
				this.camZ = (this.camZ * 3 + this.playerZ >> 2);
				int delta = this.camDistance - baseDistance;
				if ((delta < 0 ? -delta : delta) < 1024)
				{
					this.starting = false;
					owner.resetClock();
					this.lastTime = 0;
				}
			}
			// Either way out of the intro restarts the owner clock and zeroes lastTime, so
			// deltaTime and seconds count from zero.
			if (!this.starting)
			{
				owner.resetClock();
				this.lastTime = 0;
			}
			skip = false;
		}

		// floor is the y of the model under the player at the start of the frame, or 0 without
		// one; it is not refreshed when floorSprite changes later in the frame.
		int floor = this.floorSprite == null ? 0 : this.floorSprite.getY();
		boolean jumpStart = false;

		if (skip)
		{
			// While keepHeading holds, an empty forward or back input repeats the last one, so the
			// player drifts along lastHeading. Pressing bit 0x10 while jumpSpeed is non-zero drops
			// the repeat and moves lastHeading to the current heading.
			if (this.keepHeading)
			{
				if (0 == (held & 3))
				{
					if ((0 == (pressed & 0x10)) || (this.jumpSpeed == 0))
					{
						held |= this.lastInput;
					}
					else
					{
						this.lastHeading = this.heading;
					}
				}
				else
				{
					this.lastHeading = this.heading;
				}
				this.lastInput = (held & 3);
			}
			else
			{
				this.lastHeading = this.heading;
			}

			if (0 != (held & 4))
			{
				// heading changes by 6 × scale per frame, and holding bits 4 and 8 together
				// cancels out.
				this.heading -= (scale << 2) + (scale << 1);
			}
			if (0 != (held & 8))
			{
				this.heading += (scale << 2) + (scale << 1);
			}
			if (0 != (held & 1))
			{
				// Moving while crouched stands the player up, and on the floor it also jumps at
				// -32768 (half a unit per 100 ms upward); jumpStart then skips this frame's
				// gravity.
				if (this.crouched)
				{
					if (this.playerY == floor)
					{
						this.jumpSpeed = -32768;
						playSound(5);
						jumpStart = true;
					}
					this.crouched = false;
				}
				// Steps follow lastHeading, which equals heading except while keepHeading repeats
				// an input. The wheel rolls 16 times the step.
				this.playerX += FixedMath.multiply(moveSpeed, Trig.sin(this.lastHeading));
				this.playerZ += FixedMath.multiply(moveSpeed, Trig.cos(this.lastHeading));
				this.rollAngle -= moveSpeed << 4;
				this.rollAngle &= 0xFFFFFF;
			}
			if (0 != (held & 2))
			{
				if (this.crouched)
				{
					if (this.playerY == floor)
					{
						this.jumpSpeed = -32768;
						playSound(5);
						jumpStart = true;
					}
					this.crouched = false;
				}
				this.playerX -= FixedMath.multiply(moveSpeed, Trig.sin(this.lastHeading));
				this.playerZ -= FixedMath.multiply(moveSpeed, Trig.cos(this.lastHeading));
				this.rollAngle += moveSpeed << 4;
				this.rollAngle &= 0xFFFFFF;
			}
			// The clamp keeps the player inside the grid (max - 1 is still the last tile), which
			// findSpriteAt needs when it indexes cells.
			if (this.playerX >= this.maxX)
			{
				this.playerX = (this.maxX - 1);
			}
			else if (this.playerX < this.minX)
			{
				this.playerX = this.minX;
			}
			if (this.playerZ >= this.maxZ)
			{
				this.playerZ = (this.maxZ - 1);
			}
			else if (this.playerZ < this.minZ)
			{
				this.playerZ = this.minZ;
			}
		}

		// Snapping up to a floor above the player comes first, so the playerY == floor tests below
		// can succeed.
		if (this.playerY > floor)
		{
			this.playerY = floor;
		}

		// A fresh press of bit 0x10 or 0x20 toggles crouch, and standing up on the floor jumps.
		// Gravity is skipped that frame and on a movement-jump frame. Otherwise it adds 32 ×
		// (scale >> 8), an eighth of a unit per 100 ms each 100 ms, up to 98304.
		if ((0 != (pressed & 0x30)) && (skip))
		{
			if (this.crouched)
			{
				if (this.playerY == floor)
				{
					this.jumpSpeed = -32768;
					playSound(5);
				}
				this.crouched = false;
			}
			else
			{
				this.crouched = true;
			}
		}
		else if (!jumpStart)
		{
			this.jumpSpeed += 32 * (scale >> 8);

			if (this.jumpSpeed > 98304)
			{
				this.jumpSpeed = 98304;
			}
		}

		// Example: jumpSpeed -32768 with scale 65536 gives -128 × 256 = -32768, half a unit up in
		// a 100 ms frame.
		this.playerY += ((this.jumpSpeed >> 8) * (scale >> 8));

		if (this.playerY > floor)
		{
			this.playerY = floor;
			// Landing on a Bouncer relaunches at -81920 (1.25 units per 100 ms); any other floor
			// stops the fall.
			if (Bouncer.type.isInstance(this.floorSprite))
			{
				this.jumpSpeed = -81920;
				playSound(5);
			}
			else
			{
				this.jumpSpeed = 0;
			}
		}

		// The player is a square of half-size 1 unit in 4-unit tiles. collMask marks which sides
		// reach into a neighbour tile: 1 is +z, 2 is -z, 4 is +x and 8 is -x. At most one bit per
		// axis can be set.
		if ((oldX != this.playerX) || (oldZ != this.playerZ))
		{
			int finalX = this.playerX;
			int finalZ = this.playerZ;
			int tileX = this.playerX >> 18;
			int tileZ = this.playerZ >> 18;

			int collMask = 0;
			int collCount = 0;

			if (this.playerZ + 65536 >> 18 != tileZ)
			{
				collMask |= 1;
				collCount++;
			}
			if (this.playerZ - 65536 >> 18 != tileZ)
			{
				collMask |= 2;
				collCount++;
			}
			if (this.playerX + 65536 >> 18 != tileX)
			{
				collMask |= 4;
				collCount++;
			}
			if (this.playerX - 65536 >> 18 != tileX)
			{
				collMask |= 8;
				collCount++;
			}

			if (collCount > 0)
			{
				boolean clearForward = true;
				if (0 != (collMask & 3))
				{
					if (0 != (collMask & 1))
					{
						clearForward = collideAt(tileX, tileZ + 1, this.playerY, oldX, oldZ, true);
					}
					else
					{
						clearForward = collideAt(tileX, tileZ - 1, this.playerY, oldX, oldZ, true);
					}
				}
				boolean clearSide = true;
				if (0 != (collMask & 12))
				{
					if (0 != (collMask & 4))
					{
						clearSide = collideAt(tileX + 1, tileZ, this.playerY, oldX, oldZ, true);
					}
					else
					{
						clearSide = collideAt(tileX - 1, tileZ, this.playerY, oldX, oldZ, true);
					}
				}
				boolean clearDiag = true;
				// The diagonal tile is checked only when two sides overlap and both straight
				// neighbours are open. Mask 9 (+z, -x) checks (x - 1, z + 1), and likewise for 5,
				// 10 and 6.
				if ((collCount == 2) && (clearForward) && (clearSide))
				{
					switch (collMask)
					{
						case 9:
							clearDiag = collideAt(tileX - 1, tileZ + 1, this.playerY, oldX, oldZ, true);
							break;
						case 5:
							clearDiag = collideAt(tileX + 1, tileZ + 1, this.playerY, oldX, oldZ, true);
							break;
						case 10:
							clearDiag = collideAt(tileX - 1, tileZ - 1, this.playerY, oldX, oldZ, true);
							break;
						case 6:
							clearDiag = collideAt(tileX + 1, tileZ - 1, this.playerY, oldX, oldZ, true);
					}
				}

				if (!clearDiag)
				{
					// distForward and distSide measure how far the square reaches into the z and x
					// neighbour tiles.
					int distForward = 0;
					int distSide = 0;
					if (0 != (collMask & 1))
					{
						distForward = this.playerZ + 65536 - (tileZ + 1 << 18);
					}
					if (0 != (collMask & 2))
					{
						distForward = -(this.playerZ - 65536 - (tileZ << 18));
					}
					if (0 != (collMask & 4))
					{
						distSide = this.playerX + 65536 - (tileX + 1 << 18);
					}
					if (0 != (collMask & 8))
					{
						distSide = -(this.playerX - 65536 - (tileX << 18));
					}

					// With the diagonal blocked, only one axis is pushed back: z when distSide is
					// smaller, x otherwise.
					if (distSide < distForward)
					{
						if (0 != (collMask & 1))
						{
							// 0xFFFC0000 keeps the tile's start, and adding 196608 (3 units) or
							// 65536 (1 unit) puts the square's edge on the tile's + or - edge.
							// Example: z 600000 lies in tile 2 from 524288, so a +z push gives
							// 720896.
							this.playerZ = (this.playerZ & 0xFFFC0000) + 196608;
						}
						else
						{
							this.playerZ = (this.playerZ & 0xFFFC0000) + 65536;
						}
					}
					else
					{
						if (0 != (collMask & 4))
						{
							this.playerX = (this.playerX & 0xFFFC0000) + 196608;
						}
						else
						{
							this.playerX = (this.playerX & 0xFFFC0000) + 65536;
						}
					}
				}
				else
				{
					if (!clearForward)
					{
						if (0 != (collMask & 1))
						{
							this.playerZ = (this.playerZ & 0xFFFC0000) + 196608;
						}
						else
						{
							this.playerZ = (this.playerZ & 0xFFFC0000) + 65536;
						}
					}
					if (!clearSide)
					{
						if (0 != (collMask & 4))
						{
							this.playerX = (this.playerX & 0xFFFC0000) + 196608;
						}
						else
						{
							this.playerX = (this.playerX & 0xFFFC0000) + 65536;
						}
					}
				}
			}

			// The floor is tried at the new point, then with the old x, then with the old z, so a
			// blocked move slides along whichever axis is open; if neither is, the step is undone.
			// Every try runs with interact, so pads and locks can react more than once.
			SimpleModel ground = findSpriteAt(this.playerX, this.playerY, this.playerZ, oldX, oldZ, true);
			if (ground == null)
			{
				ground = findSpriteAt(oldX, this.playerY, this.playerZ, oldX, oldZ, true);
				if (ground == null)
				{
					ground = findSpriteAt(this.playerX, this.playerY, oldZ, oldX, oldZ, true);
					if (ground == null)
					{
						this.playerX = oldX;
						this.playerZ = oldZ;
					}
					else
					{
						this.playerZ = oldZ;
					}
				}
				else
				{
					this.playerX = oldX;
				}
			}

			// The floor being left gets update() before floorSprite is replaced.
			if ((this.floorSprite != null) && (this.floorSprite != ground))
			{
				this.floorSprite.update();
			}

			this.floorSprite = ground;
			boolean isSpinner = this.floorSprite instanceof Spinner;

			// keepHeading clears on the ground unless the floor is a Spinner. When the player
			// first leaves the ground or steps onto a Spinner, the current heading and forward or
			// back input are captured for repeating.
			if ((this.playerY >= floor) && (!isSpinner))
			{
				this.keepHeading = false;
			}
			else if (!this.keepHeading)
			{
				this.lastHeading = this.heading;
				this.keepHeading = true;
				this.lastInput = (held & 3);
			}
		}

		if (!this.starting)
		{

			// Outside the intro the camera target is the player, at the preset distance, with
			// height and turn easing a quarter of the way toward the player each frame.
			this.camDistance = (CAMERA_DISTANCES[this.cameraPreset] << 16);
			this.camTurn = (this.heading + this.camTurn + this.camTurn + this.camTurn >> 2);
			this.camY = (this.playerY + this.camY + this.camY + this.camY >> 2);
			this.camX = this.playerX;
			this.camZ = this.playerZ;
		}

		this.body.tick(timeMs, scale);

		// Every tile model is ticked each frame, not only those near the player.
		int rows = getRows();
		for (int i = 0; i < rows; i++)
		{
			int[] row = this.cells[i];
			int cols = getCols();
			for (int j = 0; j < cols; j++)
			{
				int packed = row[j];
				int start = packed & 0xFFFF;
				int count = packed >> 16;
				for (int k = 0; k < count; k++)
				{
					this.sprites[(start + k)].tick(timeMs, scale);
				}
			}
		}

		int gLen = this.gems.length;
		for (int i = 0; i < gLen; i++)
		{
			if (this.gems[i] != null)
			{
				this.gems[i].tick(timeMs, scale);
			}
		}

		// tick keys
		if (this.keys != null)
		{
			int keyLen = this.keys.length;
			for (int i = 0; i < keyLen; i++)
			{
				if (this.keys[i] != null)
				{
					this.keys[i].tick(timeMs, scale);
				}
			}
		}

		int wLen = this.walls.length;
		for (int i = 0; i < wLen; i++)
		{
			this.walls[i].tick(timeMs, scale, this);
		}
		if (this.collected >= this.goalCount)
		{
			this.exitDoor.tick(timeMs, scale);
		}

		// After finishing or failing, nothing is collected and no end test runs again. The wall
		// test comes before the exit test, so touching both in one frame counts as failure.
		if (!(this.failed | this.finished))
		{
			if ((oldX != this.playerX) || (oldY != this.playerY) || (oldZ != this.playerZ))
			{
				collectNear(this.playerX, this.playerY, this.playerZ);
			}
			if (hitWall(this.playerX, this.playerY, this.playerZ))
			{
				this.failed = true;
				this.timeLeft = 2621440;
				playSound(1);
			}
			else if (isExited())
			{
				this.finished = true;
				// outcome.time freezes the finishing time for the HUD, capped at 599 s (9:59).
				this.outcome.time = (this.seconds > 599 ? 599 : this.seconds);
				this.timeLeft = 1966080;
				playSound(2);
			}
		}

		return this.outcome;
	}

	// horizon scroll follows the camera turn
	public void updateBackground(Renderer3D renderer)
	{
		// skyScroll takes bits 14-22 of camTurn, 0..511; camTurn 4194304 gives 256.
		renderer.skyScroll = (this.camTurn >> 14 & 0x1FF);
		renderer.horizonRow = HORIZON_ROWS[this.cameraPreset];
	}

	/**
	 * Resuming always enters the paused state, which only a press of bit 0x10, 0x20 or 0x200
	 * leaves.
	 */
	public void onResume()
	{
		this.paused = true;
		owner.pauseOverlay();
	}

	/**
	 * Only requests garbage collection.
	 */
	public void reset()
	{
		System.gc();
	}

	public Screen createNextScreen()
	{
		return new MenuScreen(this.owner);
	}

	static
	{
		// A missing image leaves its field null because the exception is ignored.
		try
		{
			borderImage = Image.createImage("/ThinBottomBorder.png");
			backgroundImage = Image.createImage("/topbg.png");
			digitsImage = Image.createImage("/RoboDigitsBig16.png");
		}
		catch (IOException exception)
		{

		}
		soundsLoaded = false;
		// Index order matches the playSound calls: 0 gem pickup, 1 failure, 2 finish, 3 key
		// pickup, 4 lock opening, 5 jumps, launches and bounces.
		soundFiles = new String[]{"/gem.amr", "/lfail.amr", "/ldone.amr", "/gkey.amr", "/odoor.amr", "/fling.amr"};
		skyline = new TextureLoader("/skyline.png", true);
	}
}
