/*
 * Runs the game's menu screen. It paints an animated gradient with a logo and one of six pages
 * picked by menuIndex: level selection with gem and time stats, three word-wrapped help texts, a
 * sound toggle and a music toggle. Key presses move between pages, change the selected level,
 * scroll help text or flip preferences, and every key press ends in configureView. Best times and
 * the unlocked level go in one record store and preferences in another; scores must load before
 * preferences because the saved level is checked against unlockedLevel. A shared looping MIDI
 * player is started, stopped and retried here, and createState builds the game state for the
 * chosen level.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Layout uses fixed coordinates for a 176 by 220 pixel screen: softkey labels at y 220, arrows at
 * x 2 and 173, and the logo at x 88.
 */
public class MenuScreen extends Screen {

	/**
	 * One row per level, indexed by level number, with ten rows matching the ten cases in
	 * createState. Column 2 is replaced from the record store and by onEnter, and render colours
	 * the time red while column 2 still equals column 1. Times print as minutes and seconds, so
	 * 599 shows as 9:59. The array is static, so its values are shared by all instances.
	 */
	private static int[][] levelStats = new int[][] {
		//	unused, default time, record time, escape gems, target gems, total gems
		{ -1,	599,  599,    3,      5,      6 },
		{ -1,	599,  599,    28,     28,     28 },
		{ -1,	599,  599,    5,      5,      5 },
		{ -1,	599,  599,    6,      9,      9 },
		{ -1,	599,  599,    9,      9,      9 },
		{ -1,	599,  599,    16,     18,     18 },
		{ -1,	599,  599,    5,      5,      5 },
		{ -1,	599,  599,    30,     33,     33 },
		{ -1,	599,  599,    14,     16,     16 },
		{ -1,	599,  599,    24,     28,     28 }		
	};
	
	private static Image logoImage;
    static {
        try {
            // A load failure is swallowed and logoImage stays null.
            logoImage = Image.createImage("/rblogo.png");
        }
        catch( Exception ex ) {
        }	
    }	
	
    // Last game result that caused us to re-enter this state
    public Label lastResult;
    /**
     * musicOn and musicPlayer are static and shared by all instances, while musicError and
     * musicPlaying belong to each instance.
     */
    private static boolean musicOn = true;
    private static Player musicPlayer = null;
    private boolean musicError = false;
    private boolean musicPlaying = false;

    /**
     * Creates and realizes the player only when none exists, then prefetches it, sets it to loop
     * and starts it. On any failure the player is closed and dropped and musicError is set, so
     * update() calls this again on every tick until it succeeds.
     */
    private synchronized void startMusic() {
        musicError = false;
        if( musicPlayer == null ) {
	        try {
		        // The MIDI tune is read from the resource /rb.mid on the class path.
		        musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/rb.mid"), "audio/midi");
		        musicPlayer.realize();
		        musicPlaying = true;
			} catch (Exception e) {
			    if( musicPlayer != null ) {
			        musicPlayer.close();
			    }
			    musicPlayer = null;
			    musicPlaying = false;
			    musicError = true;
			    System.out.println("Failed to start music [1] with "+e.getClass().getName()+", msg="+e.getMessage());
			}
        }

        // If creation above failed, musicPlayer is null here, so this block throws as well and the
        // second handler runs too.
        try {
        	musicPlayer.prefetch();
		    // A loop count of -1 makes the player repeat without end; it must be set before
		    // start(), because the loop count can't be changed while the player is started.
		    musicPlayer.setLoopCount(-1);
		    musicPlayer.start();
			musicPlaying = true;
	    } catch (Exception e) {
	        // Closed before it is dropped, since the retry in update() creates a new player.
	        if( musicPlayer != null ) {
	            musicPlayer.close();
	        }
	        musicPlayer = null;
	        musicPlaying = false;
	        musicError = true;
		    System.out.println("Failed to start music [2] with "+e.getClass().getName()+", msg="+e.getMessage());
	    }
    }

    /**
     * Stops and deallocates but keeps the player object, so the next startMusic skips creation and
     * only prefetches and starts it again. Failures are only logged, and musicPlaying is cleared
     * either way.
     */
    private synchronized void stopMusic() {
    	if( musicPlayer != null ) {
        	try {
    	        musicPlayer.stop();
    	        musicPlayer.deallocate();
        	}
        	catch (Exception e) {
    	    	System.out.println("Failed to stop music with "+e.getClass().getName()+", msg="+e.getMessage());
        	}
    	}
    	musicPlaying = false;
    }

    
    // Fonts used by the menu
    private final static Font smallFont 	= Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * lineHeight is the bold font's height and is the amount the level page moves down when a
     * message is shown.
     */
    private final static Font buttonFont	= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private final static Font boldFont		= Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private final static int lineHeight		= boldFont.getHeight();
    private final static Font titleFont		= Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private final static Font listFont		= Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);


    // Menu item selected, as below in comments
    public int menuIndex = 0;

    // Menu message, displayed on the level selection page
    public String message = "Welcome!";

    // TRUE if last game was a new record for the selected level
    public boolean newRecord = false;

    // TRUE if last game beat the record time without collecting the target gems
    public boolean recordMissed = false;

    // Current text blink state
    public boolean blinkOn = false;

    // Current text blink count down
    public int blinkCounter = 4;

    // Current text blink period
    public int blinkPeriod = 4;

    // Current level number selected [0..n]
    private int currentLevel = 0;

    // Highest unlocked level number
    private int unlockedLevel = 0;

    // Menu scroll position, offset 1
    private int[] scrollOffsets = new int[3];

    // Menu help text, offset 1
    private String[] helpTexts = new String[] {
        "Instructions:#"
        + "Collect the yellow gems without getting rusted. "
        + "When you have enough gems the blue transporter will appear. "
        + "Enter the transporter to escape the level.#"
        + "Pick up coloured keys to unlock doors of the same colour.#"
        + "If you collect enough gems and escape then the next level will be unlocked. "
        + "If you collect a greater number of gems and then esacpe your best time will be recorded.#"
        + "The level selection menu shows how many gems you need to collect for both cases.",
        
        "How to play:#"
        + "In menus use LEFT and RIGHT to select different menus. "
        + "Use UP and DOWN to scroll through available levels or instruction text. "
        + "Use the left softkey to select an option and the right softkey to exit the game.#"
        + "In the game use the stick to move. LEFT and RIGHT rotate RollerBot whilst UP and DOWN move RollerBot forward and back. "
        + "Use FIRE or key '5' to crouch, then FIRE to jump upwards or UP to jump forwards or DOWN to jump backwards. "
        + "When in the air, press FIRE or '5' again to drop straight down.#"
        + "Use key '9' to change view.#"
        + "The left softkey pauses the game and the right softkey exits back to the menu screen.",
        "About:#"
        + "RollerBot was developed by Halvern Interactive.#(c)2004"
    };

    // Pre calculated line starts, offset 1
    private int[][] lineStarts = new int[3][128];

    // Pre calculated line ends, offset 1
    private int[][] lineEnds = new int[3][128];

    // Lines per list / height
    private int[] lineCounts = new int[3];
    /**
     * Set by wrapHelpText; gives how many wrapped lines fit in one help page.
     */
    private int linesPerPage;

    
    /**
     * @param controller
     */
    public MenuScreen(MidletController controller) {
        // The order of these steps matters. Scores load first, so loadPrefs can check the saved
        // level against unlockedLevel. soundOn is forced on before prefs load, so it stays on when
        // no prefs record exists.
        super(controller);

        // Enable the fullscreen flag since we handle all of the screen
        fullScreen = true;
        
        // Load user settings
        loadStore(false);
        
        // Sound defaults to on unless the saved preferences say otherwise
        midlet.soundOn = true;
        
        loadPrefs();
        // configureView starts the music if musicOn, and wrapHelpText fills the line tables that
        // render and onKeyDown read.
        configureView();
        wrapHelpText();
    }

    /* (non-Javadoc)
     * @see TickingCanvas#onShow()
     */
    @Override
	public void onShow() {
    	// Restarts music when it failed or stopped. stopMusic runs first so a kept player is
    	// deallocated before startMusic prefetches it again.
    	if( musicOn ) {
    		if( musicError || !musicPlaying ) {
    	        stopMusic();
    	        startMusic();
    		}
    	}
    }

    /* (non-Javadoc)
     * @see TickingCanvas#onExit()
     */
    @Override
	public void onExit() {
        // Prefs are saved on every exit, which is the only place a changed currentLevel is stored
        // unless a sound or music change also saves.
        if( musicOn ) {
            stopMusic();
        }
        savePrefs();
    }

    /**
     * Splits each help text into lines whose width is under 152 pixels, measured with boldFont. A
     * space is a break point and '#' forces a new line. Each line is stored as a start and end
     * index into the text, with at most 128 lines per text.
     */
    private void wrapHelpText() {
        // Wrap help text into display lines
        int wrapWidth = 152;
        for (int hi = 0; hi < 3; hi++) {
            int linePos = 0;
            int lineNum = 0;

            // Each pass of this loop produces one line starting at linePos.
            while (linePos < helpTexts[hi].length()) {
                boolean needBreak = true, needSpace = false;
                // Skips a '#' that begins the remaining text, so a forced break doesn't start the
                // next line.
                if (helpTexts[hi].charAt(linePos) == ('#'))
                    linePos++;
                int lineEnd = linePos;
                lineStarts[hi][lineNum] = linePos;
                while (needBreak) {
                    // Looks ahead to the nearer of the next space or '#'. Words are added to the
                    // line while the text from linePos up to that point still fits.
                    int nextP = helpTexts[hi].indexOf(' ', lineEnd + 1);
                    int nextRet = helpTexts[hi].indexOf('#', lineEnd + 1);
                    // When there is no further space but a '#' remains, nextRet is ignored here
                    // and the rest of the text is tried as one piece. The '#' check after this
                    // loop then cuts the line at that '#'.
                    if (nextP != -1 && nextRet != -1 && nextRet < nextP) {
                        nextP = nextRet;
                    }
                    if (nextP == -1) {
                        nextP = helpTexts[hi].length();
                        needBreak = false;
                    }
                    // Fitting needs a width strictly under 152; exactly 152 counts as too wide.
                    boolean fitLine = boldFont
                            .substringWidth(helpTexts[hi], linePos, nextP
                                    - linePos) < wrapWidth;
                    if (fitLine) {
                        lineEnd = nextP;
                        needSpace = true;
                    }
                    else {
                        needBreak = false;
                        // needSpace is still false when not even the first word fit. In that case
                        // the word is cut one character at a time until its width drops below 152,
                        // and the rest of the word starts the next line.
                        if (!needSpace) {
                            // A single word is too wide, cut it until it fits
                            lineEnd = nextP;

                            while (boldFont.substringWidth(helpTexts[hi],
                                    linePos, lineEnd - linePos) >= wrapWidth) {
                                lineEnd--;
                            }
                        }
                    }
                }
                // Ends the line at the first '#' after linePos. For example, "About:#RollerBot..."
                // gives a first line of "About:", and the next line starts just after the '#'.
                int nextRet = helpTexts[hi].indexOf('#', linePos);
                if (nextRet != -1 && nextRet < lineEnd)
                    lineEnd = nextRet;
                lineEnds[hi][lineNum] = lineEnd;
                // Skips the space or '#' that ended the line. A word cut for width has no
                // separator, so the next line resumes exactly at the cut.
                if (!needSpace) {
                    linePos = lineEnd;
                } else
                    linePos = lineEnd + 1;
                lineNum++;
            }
            lineCounts[hi] = lineNum;
        }
        // For example, a list font 20 pixels high gives 140 / 20 = 7 lines per page.
        linesPerPage = (140 / listFont.getHeight());
    }

    private void loadPrefs() {
        loadStore(true);
    }

    public void savePrefs() {
        saveStore(true);
    }

    /**
     * Methods to load & save high score table / preferences
     */
    private void saveStore(boolean prefs) {
        // Writes a single record, overwriting the first record found or adding one to an empty
        // store, which is created if missing. Prefs hold soundOn, musicOn and currentLevel. Scores
        // hold the record time of each level in order, then unlockedLevel. Errors are dropped
        // silently, and the store is always closed in finally.
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(prefs ? "RBStorePrefs"
                    : "RBStore", true);
            // Only the first record ID is used; records after it are left alone.
            RecordEnumeration re = store.enumerateRecords(null, null, false);
            boolean update = false;
            int record = 0;
            if (re.hasNextElement()) {
                record = re.nextRecordId();
                update = true;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream das = new DataOutputStream(baos);
            try {
                if (prefs) {
                    das.writeBoolean(midlet.soundOn);
                    das.writeBoolean(musicOn);
                    das.writeInt(currentLevel);
                }
                else {
                    for( int i = 0; i < levelStats.length; i++ ) {
	                    das.writeInt(levelStats[i][2]);
                    }
                    das.writeInt(unlockedLevel);
                }
                if (update) {                    
                    store.setRecord(record, baos.toByteArray(), 0, baos.size());
                }
                else {
                    store.addRecord(baos.toByteArray(), 0, baos.size());
                }
            } catch (IOException e) {
            }
            try {
                // Closing the DataOutputStream also closes the ByteArrayOutputStream it wraps.
                if (das != null) { das.close(); }
                else if (baos != null) { baos.close(); }
            } catch (IOException ioe) {
            }
        } catch (RecordStoreException rse) {
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException rse2) {
                }
            }
        }
    }

    /**
     * Reads the first record back in the layout saveStore writes. The store is opened without
     * creating it, so a missing store or an empty store throws a RecordStoreException, which is
     * caught and leaves the current values.
     */
    private void loadStore(boolean prefs) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(prefs ? "RBStorePrefs"
                    : "RBStore", false);
            RecordEnumeration re = store.enumerateRecords(null, null, false);
            int record = re.nextRecordId();
            byte[] bytes = store.getRecord(record);
            ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            DataInputStream dis = new DataInputStream(bais);
            // A short record throws EOFException, caught below. Prefs are assigned only after all
            // three reads succeed, but record times are stored as each one is read, so a short
            // scores record updates only the levels read so far.
            try {
                if (prefs) {
                    boolean newSoundOn = dis.readBoolean();
                    boolean newMusicOn = dis.readBoolean();
                    int newLevel = dis.readInt();
                    midlet.soundOn = newSoundOn;
                    musicOn = newMusicOn;
                    // Only a level from 1 up to unlockedLevel is accepted; anything else leaves
                    // currentLevel unchanged, which is 0 at construction.
                    if( newLevel > 0 && newLevel <= unlockedLevel ) {
                    	currentLevel = newLevel;
                    }
                }
                else {
                    for( int i = 0; i < levelStats.length; i++ ) {
                    	levelStats[i][2] = dis.readInt();
                    }
                    unlockedLevel = dis.readInt();
                }
            } catch (IOException e) {
            }
            try {
                if (dis != null) { dis.close(); }
                else if (bais != null) { bais.close();}
            } catch (IOException ioe) {
            }
        } catch (RecordStoreException rse) {
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException rse2) {
                }
            }
        }
    }
    
    
	private int[] scratch = new int[8];
	private int waveOffset = 0;
	
	/**
	 * Called each tick. While the music is in its error state, this retries startMusic on every
	 * call.
	 */
	public final void update(int time) {
        // Advances the background wave by a fixed 16 per call, whatever time is.
        waveOffset += 16;
        
        if( musicError ) {
        	startMusic();
        }
    }
	
	public final void prepareFrame() {
    }    
    
	/* (non-Javadoc)
	 * @see TickingCanvas#render(javax.microedition.lcdui.Graphics) */
	public final void render(Graphics g) {
	
	    int width = getWidth();
        int height = getHeight();

        // Animated colour gradient background, one line per row
	    for( int y=0; y<height; y++ ) {
	        // The wave phase is waveOffset plus the row, shifted into the upper 16 bits, so the
	        // pattern moves as waveOffset grows by 16 per update.
	        int grad = Trig.sin((waveOffset+y)<<16);
	        // Nudging grad one step toward zero turns ±65536 into ±65535. For values in that
	        // range, grad>>9 then lies within -128..127, so fade stays within 0..255 and can't
	        // spill into another colour byte.
	        if( grad<0 ) {
	            grad++;
	        }
	        if( grad>0 ) {
	            grad--;
	        }
	        int fade = 128 + (grad>>9);
	        
	        // Red is fade and green is about half of fade, with no blue. For example, fade 200
	        // gives 0xC80000 | 0x6400 = 0xC86400.
	        int currentColour = fade<<16 | ((fade<<7) & 0xFF00);
	        g.setColor(currentColour);
            g.drawLine(0, y, width, y);
	    }
		g.drawImage(logoImage, 88, 4, Graphics.TOP|Graphics.HCENTER);
		
        // Page content starts at y 48. On the level page a message moves the rest down by one
        // lineHeight, while the arrows still use the unshifted top.
        int top = 48;
        if( menuIndex==0 ) {
            if( null != message ) {
                g.setFont(boldFont);
                drawShadowText(g, 0x00FFFFFF, 0x00FF2020, message, width >> 1, top,
                        Graphics.TOP | Graphics.HCENTER);
            }        
	        top += lineHeight;
	    }
        g.setFont(buttonFont);
        g.setColor(0xFFFFFF);
        // Softkey labels are drawn at fixed screen corners and are not mapped to keys here.
        g.drawString("Play", 0, 220, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("Exit", 176, 220, Graphics.BOTTOM | Graphics.RIGHT);
        g.setFont(titleFont);
        int yPos = top + 12;
        int titleHeight = titleFont.getHeight();

        // Copy of common arrows
        boolean upArrow=false, downArrow=false;
        int helpIndex = -1;
        
        switch( menuIndex ) {
        case 0:
            //
            // Select level
            //
	        
            drawShadowText(g, 0x00FFFFFF, 0x00F08020, "Level " + (currentLevel+1), width >> 1, yPos,
        	        	Graphics.TOP | Graphics.HCENTER);
            yPos += titleHeight;

            // Draw statistics etc
            g.setFont(listFont);
        	int lineH = titleFont.getHeight();
        	// Labels are right-aligned to end 24 pixels right of centre and values are
        	// left-aligned 28 pixels right of centre, leaving a 4 pixel gap. Rows step by the
        	// title font's height.
        	int lineX = (width >> 1)+24;
        	int lineValueX = (width >> 1)+28;
    		drawShadowText(g, 0x00FFFFFF, 0x007F3F00, "Total gems:", lineX, yPos,
        		Graphics.TOP | Graphics.RIGHT);
        	drawShadowText(g, 0x00FFFFFF, 0x00FFFF00, ""+levelStats[currentLevel][5], lineValueX, yPos,
        			Graphics.TOP | Graphics.LEFT);
        	yPos += lineH;

    		drawShadowText(g, 0x00FFFFFF, 0x007F3F00, "Escape gems:", lineX, yPos,
        		Graphics.TOP | Graphics.RIGHT);
        	drawShadowText(g, 0x00FFFFFF, 0x00FFFF00, ""+levelStats[currentLevel][3], lineValueX, yPos,
        			Graphics.TOP | Graphics.LEFT);
        	yPos += lineH;

    		// After a faster run short of the target, the target gem count blinks between red and
    		// white.
    		int gemValueColour = recordMissed ? (blinkOn ? 0x00FF0000 : 0x00FFFFFF) : 0x00FFFF00;
    		drawShadowText(g, 0x00FFFFFF, 0x007F3F00, "Target gems:", lineX, yPos,
        		Graphics.TOP | Graphics.RIGHT);
        	drawShadowText(g, 0x00FFFFFF, gemValueColour, ""+levelStats[currentLevel][4], lineValueX, yPos,
        			Graphics.TOP | Graphics.LEFT);
        	yPos += lineH;

        	// Red means the stored time still equals the default, so the level has no record yet;
        	// green means it has been beaten. A new record makes the value alternate with white.
        	int timeValueColour = levelStats[currentLevel][1]==levelStats[currentLevel][2] ? 0x00FF0000 : 0x0000FF00;
    		timeValueColour = newRecord ? (blinkOn ? timeValueColour : 0x00FFFFFF) : timeValueColour ;
    		drawShadowText(g, 0x00FFFFFF, 0x007F3F00, "Record time:", lineX, yPos,
        		Graphics.TOP | Graphics.RIGHT);
    		// The seconds are split into tens and units. For example, 125 gives 125/60 = 2,
    		// 125%60/10 = 0 and 125%10 = 5, shown as "2:05".
    		drawShadowText(g, 0x00FFFFFF, timeValueColour, ""+levelStats[currentLevel][2]/60 +":"+levelStats[currentLevel][2]%60/10+""+levelStats[currentLevel][2]%10, lineValueX, yPos,
        		Graphics.TOP | Graphics.LEFT);
        	
            // Display arrows
            upArrow = currentLevel<unlockedLevel;
            // The arrows show which keys can still change the level: UP raises it while below
            // unlockedLevel, and DOWN lowers it while above 0.
            downArrow = currentLevel>0;
           	break;
	
        // Cases 1 to 3 fall through to map menuIndex 1..3 onto help texts 0..2. helpIndex is set
        // only by the first case reached.
        case 1:
        	helpIndex = 0;
        case 2:
        	if( helpIndex == -1 ) helpIndex = 1;
        case 3:
        	if( helpIndex == -1 ) helpIndex = 2;
        	
            //
            // Instructions
            //
            g.setFont(listFont);
            lineH = listFont.getHeight();
            // Draws from the page's scroll offset up to linesPerPage lines, stopping at the text's
            // last wrapped line.
            int i = scrollOffsets[helpIndex], maxI = Math.min(lineCounts[helpIndex], i+linesPerPage);
            while( i<maxI ) {
                drawShadowText(g, 0x00404040, 0x00FFFFFF, helpTexts[helpIndex].substring(lineStarts[helpIndex][i], lineEnds[helpIndex][i]), width >> 1, yPos,
    	        	Graphics.TOP | Graphics.HCENTER);
                yPos += lineH;
                i++;
            }

            // Display arrows
            upArrow = scrollOffsets[helpIndex]>0;
            // Shows exactly while DOWN can still scroll.
            downArrow = (scrollOffsets[helpIndex]+linesPerPage)<lineCounts[helpIndex];
            break;
            
        case 4:
            //
            // Sound preference
            //
            int onY = top+((220-(16+top))>>1)-titleHeight;
            int offY = onY+titleHeight+(titleHeight>>1);

            int shadowColour = 0x00FFFFFF, textColour = 0x0000FF00;
            if( !midlet.soundOn ) {
            	shadowColour = 0x00808080;
            	textColour = 0x00C04040;
			}
			drawShadowText(g, shadowColour, textColour, "Sound on", width >> 1, onY,
		        	Graphics.TOP | Graphics.HCENTER);
            shadowColour = 0x00FFFFFF;
            textColour = 0x0000FF00;
            if( midlet.soundOn ) {
            	shadowColour = 0x00808080;
            	textColour = 0x00C04040;
			}
			drawShadowText(g, shadowColour, textColour, "Sound off", width >> 1, offY,
		        	Graphics.TOP | Graphics.HCENTER);

			// The chosen option is drawn green with a white shadow and the other is greyed. Only
			// the arrow for the key that would flip the setting is shown.
			upArrow = !midlet.soundOn;
			downArrow = midlet.soundOn;
            break;

        case 5:
            //
            // Music preference
            //
	        onY = top+((220-(16+top))>>1)-titleHeight;
            offY = onY+titleHeight+(titleHeight>>1);

            shadowColour = 0x00FFFFFF;
            textColour = 0x0000FF00;
            if( !musicOn ) {
            	shadowColour = 0x00808080;
            	textColour = 0x00C04040;
			}
        drawShadowText(g, shadowColour, textColour, "Music on", width >> 1, onY,
	        	Graphics.TOP | Graphics.HCENTER);
            shadowColour = 0x00FFFFFF;
            textColour = 0x0000FF00;
            if( musicOn ) {
            	shadowColour = 0x00808080;
            	textColour = 0x00C04040;
			}
			drawShadowText(g, shadowColour, textColour, "Music off", width >> 1, offY,
		        	Graphics.TOP | Graphics.HCENTER);

			upArrow = !musicOn;
			downArrow = musicOn;
            break;
        }
        // Left and right arrows appear while menuIndex can still move within 0..5.
        drawArrows(g, top, upArrow, downArrow, menuIndex>0, menuIndex<5);
        
        // Blinking is counted in rendered frames, so with blinkPeriod 4 the state flips every
        // fourth render and a full on/off cycle takes eight.
        blinkCounter--;
        if( blinkCounter==0 ) {
            blinkOn = !blinkOn;
            blinkCounter = blinkPeriod;
        }
    }

    /**
     * Draw up/down/left/right arrows
     */
    private void drawArrows(Graphics g, int top, boolean upArrow,
    		boolean downArrow, boolean leftArrow, boolean rightArrow) {

    	// Fixed screen width
    	int screenWidth = 176;
    	
        // Each arrow is a white triangle of 8 lines, each one pixel wider per side than the one
        // before, overdrawn by an orange triangle of 6 lines inset by one pixel to leave a white
        // outline.
        if( upArrow ) {
        	int yUp = top;
        	g.setColor(0x00FFFFFF);
	    	for( int i=0; i<8; i++ ) {
	        	g.drawLine((screenWidth >> 1)-i, yUp+i, (screenWidth >> 1)+i, yUp+i);
	    	}
        	g.setColor(0x00F08020);
	    	for( int i=1; i<7; i++ ) {
	        	g.drawLine((screenWidth >> 1)-(i-1), yUp+i, (screenWidth >> 1)+(i-1), yUp+i);
	    	}
        }
                    
        if( downArrow ) {
        	// The down arrow's tip is at y 208 and it widens upward.
        	int yDown = 208;
        	g.setColor(0x00FFFFFF);
	    	for( int i=0; i<8; i++ ) {
	        	g.drawLine((screenWidth >> 1)-i, yDown-i, (screenWidth >> 1)+i, yDown-i);
	    	}
        	g.setColor(0x00F08020);
	    	for( int i=1; i<7; i++ ) {
	        	g.drawLine((screenWidth >> 1)-(i-1), yDown-i, (screenWidth >> 1)+(i-1), yDown-i);
	    	}
        }
        
        if( leftArrow ) {
        	int xLeft = 2;
        	// The side arrows are vertically centred on the same band as the option text.
        	int yLeft = top+(((220-(16+top)))>>1);
        	g.setColor(0x00FFFFFF);
    		for( int i=0; i<8; i++ ) {
	        	g.drawLine(xLeft+i, yLeft-i, xLeft+i, yLeft+i);
    		}
        	g.setColor(0x00F08020);
    		for( int i=1; i<7; i++ ) {
	        	g.drawLine(xLeft+i, yLeft-(i-1), xLeft+i, yLeft+(i-1));
    		}
        }

    	if( rightArrow ) {
    		int xRight = 173;
    		int yRight = top+(((220-(16+top)))>>1);
        	g.setColor(0x00FFFFFF);
    		for( int i=0; i<8; i++ ) {
	    		g.drawLine(xRight-i, yRight-i, xRight-i, yRight+i);
    		}
        	g.setColor(0x00F08020);
    		for( int i=1; i<7; i++ ) {
	    		g.drawLine(xRight-i, yRight-(i-1), xRight-i, yRight+(i-1));
    		}
    	}
    }
    
    /**
     * Draws str four times, offset one pixel diagonally, in shadowColour, then once in textColour
     * on top to give an outline.
     */
    private void drawShadowText(Graphics g, int shadowColour, int textColour, String str, int x, int y, int anchor) {
        g.setColor(shadowColour);
        // The offsets i and j each take only -1 and 1.
        for( int i=-1; i<2; i=i+2 ) {
            for( int j=-1; j<2; j=j+2 ) {
                g.drawString(str, x+i, y+j, anchor);
            }
        }
        g.setColor(textColour);
        g.drawString(str, x, y, anchor);
    }
    
    /**
     * The message comes from lastResult.text, and lastResult.level indexes levelStats directly.
     * Scores are saved on every entry, and the menu returns to the level page. When the code isn't
     * 3, or the time doesn't beat the record, newRecord and recordMissed keep their earlier values
     * until a key clears them.
     */
    public void onEnter(Label lastResult) {
        this.lastResult = lastResult;
        message = lastResult.text;
        // Scores and unlocks change only when lastResult.code is 3. A record is set only when time is
        // below the stored time and gems reaches the target gems in column 4. A faster run
        // short of the target only sets recordMissed.
        if( lastResult.code == 3) {
            // Update the statistics
            if( lastResult.time < levelStats[this.lastResult.level][2]) {
                // For example, with a stored time of 599 and a target of 5, a run of 300 seconds
                // with 5 gems stores 300 and sets newRecord; the same run with 4 gems only sets
                // recordMissed.
                if( lastResult.gems >= levelStats[this.lastResult.level][4] ) {
                	levelStats[this.lastResult.level][2] = lastResult.time;
                	newRecord = true;
                	recordMissed = false;
                }
                else {
                	newRecord = false;
                	recordMissed = true;
                }
            }
        	// Unlock the level after the highest one completed so far
        	if( this.lastResult.level==unlockedLevel && unlockedLevel<levelStats.length-1  ) {
        		// Unlocking happens only when the completed level is the highest unlocked one, and
        		// never past the last row of levelStats.
        		unlockedLevel = this.lastResult.level+1;
        	}
        }

		// Save score table
        saveStore(false);
        menuIndex = 0;
    }

        
    /**
     * Handle key down events from the game canvas.
     *
     * @param keyCode int
     */
    public void onKeyDown(int keyCode) {
        // helpIndex starts at -1 so the fall-through cases below can tell which help page was
        // entered.
        int helpIndex = -1;
        boolean dirty = false;
        // Keys are handled as game actions, so FIRE and other actions match no case but still
        // reach configureView and the prefs check.
        keyCode = getGameAction(keyCode);

        switch (keyCode) {
            case Canvas.UP:
                switch( menuIndex ) {
                    // Level selection
                    case 0:
                    	if( currentLevel< unlockedLevel ) {
                    		currentLevel++;
                        }
                        break;

                    // Instructions
                    case instructionsPage:
                    	// helpIndex starts at -1 so that only the first case reached sets it, mapping
                    	// menuIndex 1..3 to help texts 0..2.
                    	helpIndex = 0;    
                    case howToPlayPage:
                    	if( helpIndex==-1 ) helpIndex=1;
                    case aboutPage:
                    	if( helpIndex==-1 ) helpIndex=2;
                            // Scrolling up stops at offset 0.
                            if( scrollOffsets[helpIndex]>0) {
                                scrollOffsets[helpIndex]--;
                            }
                        break;

                    // Sound options
                    case 4:
                    	// UP on the sound page marks prefs for saving even when sound was already
                    	// on.
                    	midlet.soundOn         = true;
						dirty = true;
                        break;
						
                    // Music options
                    case 5:
                    	// Music changes and saves only when the setting actually flips; startMusic
                    	// runs at once so playback follows the key.
                    	if( !musicOn ) {
                    		musicOn = true;
                    		startMusic();
							dirty = true;
                        }
                        break;
                }
                // Any UP press clears the result highlights and the message, even when nothing
                // else changed.
                recordMissed = false;
                newRecord = false;
                message = null;
                break;

            // Page moves are clamped to 0..5; at an end the press changes nothing and keeps the
            // message.
            case Canvas.LEFT:
                // Menu options
                if( menuIndex>0 ) {
                    menuIndex--;
                    recordMissed = false;
                    newRecord = false;
                    message = null;
                }
                break;

            case Canvas.RIGHT:
                // Menu options
                if( menuIndex<5 ) {
                    menuIndex++;
                    recordMissed = false;
                    newRecord = false;
                    message = null;
                }
                break;

            case Canvas.DOWN:
                switch( menuIndex ) {
                    case 0:
                    	if( 0<currentLevel ) {
                    		currentLevel--;
                        }
                        break;

                    case instructionsPage:
                    	helpIndex = 0;    
                    case howToPlayPage:
                    	if( helpIndex==-1 ) helpIndex=1;
                    case aboutPage:
                    	if( helpIndex==-1 ) helpIndex=2;
                            // Scrolling down stops once the last line is on the final page, which
                            // is the same test render uses for the down arrow.
                            if( scrollOffsets[helpIndex]+linesPerPage<lineCounts[helpIndex]) {
                                scrollOffsets[helpIndex]++;
                            }
                        break;
                        
                    // Sound options set sound off
                    case 4:
                    	midlet.soundOn = false;
						dirty = true;
                        break;
						
                    // Music options set music off
                    case 5:
                    	if( musicOn ) {
                    		musicOn = false;
							dirty = true;
                    		stopMusic();
                        }
                        break;
                }
                recordMissed = false;
                newRecord = false;
                message = null;
                break;
        }
        
        // Runs after every key press, which keeps the music state in step with musicOn.
        configureView();
        
        // A change of level doesn't set dirty, so it is saved only with a later preference change
        // or on exit.
        if( dirty ) {
        	savePrefs();
		}
    }

    /**
     * These compile-time constants are the case labels onKeyDown uses for menuIndex 1..3, and they
     * must match the case values 1..3 in render.
     */
    static private final int instructionsPage=1;
    static private final int howToPlayPage=2;
    static private final int aboutPage=3;
    public void onKeyUp(int keyCode) {
    }

    public void onResume() {
    }

    private void configureView() {
        // Sets the Viewport statics to a region 176 wide and 160 high starting 40 pixels down,
        // with debugging off.
        Viewport.setWidth(176);
        Viewport.originX = 0;
        Viewport.originY = 40;
        Viewport.setHeight(160);
        Viewport.debugEnabled = false;
        
        // Start music if qualified
        if( musicOn ) {
        	// Starts music only when it isn't already marked as playing, and stops it when musicOn
        	// is false but playback is still marked as running.
        	if( !musicPlaying ) {
            	startMusic();
			}
        }
        else if( musicPlaying ) {
        	stopMusic();
		}
    }

    public void update() {
        // Not used
    }
    
    /**
     *
     * @return GameState
     */
    public GameState createState(MidletController controller) {
        GameState state;
    	
    	GameState gs=null;
    	// Each level index 0..9 maps to a fixed GameState class built with that index; any other
    	// index leaves gs null, and null is returned without an owner set.
    	switch( currentLevel ) {
    	case 0:
        	gs = new BlockSetC(currentLevel);
            break;
    	case 1:
        	gs = new BlockSetA(currentLevel);
            break;
    	case 2:
        	gs = new PaletteLayer(currentLevel);
            break;
    	case 3:
        	gs = new StageThree(currentLevel);
            break;
    	case 4:
        	gs = new BlockSetB(currentLevel);
            break;
    	case 5:
        	gs = new BlockSetD(currentLevel);
            break;
    	case 6:
    		gs = new GameModeTwo(currentLevel);
            break;
    	case 7:
        	gs = new StageTwo(currentLevel);
            break;
    	case 8:
        	gs = new StageOne(currentLevel);
            break;
    	case 9:
    		gs = new GameModeOne(currentLevel);
            break;
    	}

    	state = gs;
    	// The owner is set to the controller passed in, not to the one given to the constructor.
    	if( state != null ) {
    		state.setOwner(controller);
    	}
    	return state;
    }
}
