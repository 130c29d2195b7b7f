import static org.junit.Assert.*;
import org.junit.Before;
import org.junit.Test;

/** Levels driven frame by frame through advance, 100 ms a frame. */
public class LevelTest {
    static final int T = 1 << 18, UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, FIRE = 16;

    static MidletController c;

    @Before public void midp() throws Exception {
        Midp.start();
        c = Midp.controller();
    }

    /** Builds the level, skips its intro and clears its rust walls unless keepWalls. */
    static GameLevel open(GameLevel lv, boolean keepWalls) throws Exception {
        lv.setOwner(c);
        lv.begin();
        lv.advance(0, FIRE, 0);
        if (!keepWalls) lv.walls = new Wall[0];
        return lv;
    }

    /** Puts the robot at the centre of tile (x, z), feet at y, facing heading. */
    static void place(GameLevel lv, int x, int z, int y, int heading) {
        lv.playerX = (x << 18) + 131072;
        lv.playerZ = (z << 18) + 131072;
        lv.playerY = y;
        lv.heading = heading;
    }

    /** Runs n frames holding keys; returns the last hud. */
    static Label run(GameLevel lv, int held, int n) {
        Label hud = null;
        for (int i = 0; i < n; i++) hud = lv.advance(held, 0, lv.lastTime + 100);
        return hud;
    }

    /** Frames holding keys until the private flag (failed, finished) is set. */
    static int framesUntil(GameLevel lv, int held, String flag) throws Exception {
        int n = 0;
        for (; n < 100 && !((Boolean) Midp.get(lv, flag)).booleanValue(); n++) run(lv, held, 1);
        return n;
    }

    /** Frames until the hud reports an outcome (at most max). */
    static int untilOutcome(GameLevel lv, int max) {
        for (int i = 1; i <= max; i++) if (run(lv, 0, 1).code != 0) return i;
        return -1;
    }

    @Test public void everyMenuLevelBuildsAndRuns() throws Exception {
        MenuScreen menu = (MenuScreen) Midp.get(c, "currentScreen");
        String[] names = {"BlockSetC", "BlockSetA", "PaletteLayer", "StageThree", "BlockSetB",
                "BlockSetD", "GameModeTwo", "StageTwo", "StageOne", "GameModeOne"};
        for (int i = 0; i < 10; i++) {
            Midp.set(menu, "currentLevel", new Integer(i));
            GameLevel lv = (GameLevel) menu.createState(c);
            assertEquals(names[i], lv.getClass().getName());
            assertEquals(i, lv.levelIndex);
            lv.begin();
            assertNotNull(lv.advance(0, FIRE, 0));
            for (int f = 1; f <= 30; f++)
                assertNotNull(names[i], lv.advance(f % 4 == 0 ? UP | RIGHT : UP, f % 10 == 0 ? FIRE : 0, f * 100));
        }
    }

    @Test public void rollsAlongItsHeadingAndTurns() throws Exception {
        GameLevel lv = open(new BlockSetC(0), false);
        place(lv, 2, 1, 0, 0);
        int x0 = lv.playerX, z0 = lv.playerZ;
        run(lv, RIGHT, 4);
        assertEquals(4 * 393216, lv.heading);
        run(lv, UP, 3);
        double a = 2 * Math.PI * lv.heading / (1 << 24);
        assertEquals(3 * Math.sin(a), (lv.playerX - x0) / 65536.0, 0.05);
        assertEquals(3 * Math.cos(a), (lv.playerZ - z0) / 65536.0, 0.05);
        run(lv, DOWN, 3);
        assertEquals(x0, lv.playerX, 64);
        assertEquals(z0, lv.playerZ, 64);
        run(lv, LEFT, 4);
        assertEquals(0, lv.heading);
    }

    @Test public void blockStopsRollingAndAJumpClimbsOntoIt() throws Exception {
        // BlockSetC: a staircase at x 0, step n (n.0 high) in tile z n; the robot starts in (0, 0).
        GameLevel lv = open(new BlockSetC(0), false);
        run(lv, UP, 4);
        assertEquals(0, lv.playerZ >> 18);
        assertEquals(T - 65536, lv.playerZ);
        assertEquals(0, lv.playerY);
        lv.advance(0, FIRE, lv.lastTime + 100); // crouch
        assertTrue(lv.crouched);
        run(lv, UP, 6); // rolling from a crouch jumps
        run(lv, 0, 4);
        assertEquals(1, lv.playerZ >> 18);
        assertEquals(-65536, lv.playerY);
        assertEquals(-65536, lv.floorSprite.getY());
        assertEquals(T + 131072, lv.floorSprite.transform.translateZ);
    }

    @Test public void gemsThenExitCompleteTheLevel() throws Exception {
        GameLevel lv = open(new BlockSetC(0), false);
        lv.lastTime = 61000;
        Midp.set(lv, "collected", new Integer(2));
        place(lv, 3, 2, 0, 0); // the exit is in (3, 3): closed below goalCount (3)
        run(lv, UP, 2);
        assertFalse(lv.isExited());
        place(lv, 4, 6, 0, 0); // gem 5 lies in (4, 7)
        run(lv, UP, 2);
        assertNull(lv.gems[5]);
        assertNotNull(lv.gems[4]);
        assertEquals(3, Midp.get(lv, "collected"));
        place(lv, 3, 2, 0, 0);
        assertEquals(2, framesUntil(lv, UP, "finished"));
        assertEquals(31, untilOutcome(lv, 60)); // 3 s
        Label hud = run(lv, 0, 1);
        assertEquals(3, hud.code);
        assertEquals("Level completed", hud.text);
        assertEquals(61, hud.time);
        assertEquals(3, hud.gems);
    }

    @Test public void rustWallOrWaterFailsTheLevel() throws Exception {
        // BlockSetC: wall 3 drifts from (0, 7) towards a robot standing in (1, 8).
        GameLevel lv = open(new BlockSetC(0), true);
        place(lv, 1, 8, 0, 0);
        assertEquals(10, framesUntil(lv, 0, "failed"));
        assertTrue(lv.isNear(lv.walls[3], lv.playerX, 0, lv.playerZ, 393216));
        assertEquals(41, untilOutcome(lv, 60)); // 4 s
        Label hud = run(lv, 0, 1);
        assertEquals(2, hud.code);
        assertEquals("You've been rusted", hud.text);
        // BlockSetB: water along z 13; the robot rolls in from (1, 12).
        lv = open(new BlockSetB(4), false);
        place(lv, 1, 12, 0, 0);
        assertEquals(2, framesUntil(lv, UP, "failed"));
        assertTrue(lv.floorSprite instanceof Slider);
        assertEquals(41, untilOutcome(lv, 60));
        assertEquals("You've been rusted", run(lv, 0, 1).text);
    }

    @Test public void doorNeedsItsKey() throws Exception {
        // BlockSetB: the door of key 0 in (0, 8), key 0 in (4, 4).
        GameLevel lv = open(new BlockSetB(4), false);
        KeyLock door = (KeyLock) ((SimpleModel[]) Midp.get(lv, "sprites"))[((int[][]) Midp.get(lv, "cells"))[8][0] & 0xFFFF];
        place(lv, 0, 7, 0, 0);
        run(lv, UP, 3);
        assertEquals(7, lv.playerZ >> 18);
        assertFalse(door.canOpen(0));
        place(lv, 3, 4, 0, 1 << 22);
        run(lv, UP, 2);
        assertNull(lv.keys[0]);
        assertEquals(1, Midp.get(lv, "collectedMask"));
        place(lv, 0, 7, 0, 0);
        run(lv, UP, 3);
        assertTrue(door.canOpen(0));
        assertEquals(8, lv.playerZ >> 18);
    }
}
