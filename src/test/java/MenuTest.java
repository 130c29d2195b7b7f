/*
 * Drives the menu by sending key presses to it and reads or sets its private state by reflection
 * through Midp. setUp starts the platform and takes the controller's current screen as the menu,
 * and each test checks one behaviour. The behaviours are page and level choice, saved preferences,
 * level records, starting a game, help scrolling, music failure and loop shutdown. Several tests
 * build a new MenuScreen to check what it loads from storage.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MenuTest {
    private MidletController controller;
    private MenuScreen menu;

    @Before public void setUp() throws Exception {
        Midp.start();
        controller = Midp.controller();
        menu = (MenuScreen) Midp.get(controller, "currentScreen");
    }

    /**
     * keysTurnPages leaves musicOn false, so it is reset here to keep later tests starting with
     * music on.
     */
    @After public void restoreMusic() throws Exception {
        Midp.set(menu, "musicOn", Boolean.TRUE);
    }

    /**
     * Turns a Canvas game action into the menu's key code and sends it as a key-down, times times.
     */
    private void press(int action, int times) {
        for (int i = 0; i < times; i++) menu.onKeyDown(menu.getKeyCode(action));
    }

    private int field(String name) throws Exception {
        return ((Integer) Midp.get(menu, name)).intValue();
    }

    /**
     * Pages clamp to 0..5: LEFT at 0 stays 0 and seven RIGHTs stop at 5. With level 2 unlocked,
     * three UPs stop at 2.
     */
    @Test public void keysTurnPagesPickLevelsAndSavePreferences() throws Exception {
        press(Canvas.LEFT, 1);
        assertEquals(0, menu.menuIndex);
        press(Canvas.RIGHT, 7);
        assertEquals(5, menu.menuIndex);
        press(Canvas.LEFT, 5);
        Midp.set(menu, "unlockedLevel", new Integer(2));
        press(Canvas.UP, 3);
        assertEquals(2, field("currentLevel"));
        press(Canvas.DOWN, 3);
        assertEquals(0, field("currentLevel"));

        // After the five LEFTs the menu is on page 0, so four RIGHTs reach page 4, whose DOWN and
        // UP switch sound; page 5's DOWN switches music.
        press(Canvas.RIGHT, 4);
        press(Canvas.DOWN, 1);
        assertFalse(controller.soundOn);
        press(Canvas.UP, 1);
        assertTrue(controller.soundOn);
        press(Canvas.DOWN, 1);
        press(Canvas.RIGHT, 1);
        press(Canvas.DOWN, 1);
        assertEquals(Boolean.FALSE, Midp.get(menu, "musicOn"));

        // A new menu turns sound on and has the static music flag set, unless the store says no.
        Midp.set(menu, "musicOn", Boolean.TRUE);
        menu = new MenuScreen(controller);
        assertFalse(controller.soundOn);
        assertEquals(Boolean.FALSE, Midp.get(menu, "musicOn"));
        press(Canvas.RIGHT, 5);
        press(Canvas.UP, 1);
        assertEquals(Boolean.TRUE, Midp.get(menu, "musicOn"));
    }

    /**
     * stats[2] is the best time and stats[4] the gem count needed for a record. A run of 120 sets
     * the record, unlocks level 1 and returns to page 0.
     */
    @Test public void completedLevelRecordsTimeAndUnlocksNext() throws Exception {
        int[] stats = ((int[][]) Midp.get(menu, "levelStats"))[0];
        int saved = stats[2];
        try {
            menu.menuIndex = 3;
            Label done = new Label("Level completed", 3, 120, 0);
            done.gems = stats[4];
            menu.onEnter(done);
            assertEquals(120, stats[2]);
            assertTrue(menu.newRecord);
            assertEquals(1, field("unlockedLevel"));
            assertEquals(0, menu.menuIndex);
            assertEquals("Level completed", menu.message);

            // The faster run has one gem too few, so the record stays at 120 and is reported as
            // missed.
            Label faster = new Label("Level completed", 3, 100, 0);
            faster.gems = stats[4] - 1;
            menu.onEnter(faster);
            assertEquals(120, stats[2]);
            assertTrue(menu.recordMissed);
            assertEquals(1, field("unlockedLevel"));

            // Resetting the row and building a new menu shows 120 coming back from storage into
            // the same stats row.
            stats[2] = saved;
            menu = new MenuScreen(controller);
            assertEquals(120, stats[2]);
            assertEquals(1, field("unlockedLevel"));
        } finally {
            stats[2] = saved;
        }
    }

    /** The left soft key builds the chosen level's game screen; the loop that shows it is stopped. */
    private GameState play() throws Exception {
        // Waits up to 400 × 5 ms for the display to show the game, then stops its loop.
        menu.keyPressed(MidletController.leftSoftKey);
        GameScreen game = (GameScreen) Midp.get(controller, "activeGame");
        assertSame(game, Midp.get(controller, "currentScreen"));
        assertSame(controller, game.engine.owner);
        for (int i = 0; i < 400 && Display.getDisplay(Midp.midlet).getCurrent() != game; i++) Thread.sleep(5);
        game.stop();
        return game.engine;
    }

    @Test public void leftSoftKeyStartsTheChosenLevel() throws Exception {
        assertEquals(BlockSetC.class, play().getClass());
        // The first game took over the controller, so setUp fetches a fresh menu.
        setUp();
        Midp.set(menu, "unlockedLevel", new Integer(3));
        Midp.set(menu, "currentLevel", new Integer(3));
        assertEquals(StageThree.class, play().getClass());
    }

    @Test public void helpDownArrowShowsWhileDownScrolls() throws Exception {
        menu.menuIndex = 1;
        int[] offsets = (int[]) Midp.get(menu, "scrollOffsets");
        int last = ((int[]) Midp.get(menu, "lineCounts"))[0] - field("linesPerPage");
        // One line above the last offset: the arrow shows, one DOWN reaches the end and hides it,
        // and a further DOWN does not move past it.
        offsets[0] = last - 1;
        assertTrue(downArrow());
        press(Canvas.DOWN, 1);
        assertEquals(last, offsets[0]);
        assertFalse(downArrow());
        press(Canvas.DOWN, 1);
        assertEquals(last, offsets[0]);
    }

    @Test public void failedMusicStartClosesThePlayerItDrops() throws Exception {
        final boolean[] closed = new boolean[1];
        // A Player whose start throws MediaException and which records whether close was called.
        Object player = Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class},
                new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] args) throws Throwable {
                        if (m.getName().equals("start")) throw new MediaException("busy");
                        closed[0] |= m.getName().equals("close");
                        return null;
                    }
                });
        Midp.set(menu, "musicPlayer", player);
        Midp.set(menu, "musicError", Boolean.TRUE);
        menu.update(0);
        assertNull(Midp.get(menu, "musicPlayer"));
        assertTrue(closed[0]);
    }

    @Test public void shutdownEndsTheLoopThread() throws Exception {
        Midp.set(menu, "loopThread", null);
        controller = Midp.controller(); // its menu starts a new loop thread, waiting for a canvas
        LoopTask loop = (LoopTask) Midp.get(Midp.get(controller, "currentScreen"), "loopThread");
        // Waits up to 2 s for the new loop to reach its waiting state before shutting down.
        for (int i = 0; i < 400 && Midp.get(loop, "waiting").equals(Boolean.FALSE); i++) Thread.sleep(5);
        controller.shutdownGame();
        loop.thread.join(2000);
        assertFalse(loop.thread.isAlive());
    }

    private boolean downArrow() {
        Image image = Image.createImage(176, 220);
        menu.render(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 88, 204, 1, 1);
        // Pixel (88, 204) of a 176×220 frame takes the arrow's colour when it is drawn; the mask
        // drops alpha.
        return (rgb[0] & 0xFFFFFF) == 0xF08020;
    }
}
