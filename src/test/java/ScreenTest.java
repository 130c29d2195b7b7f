/*
 * Drives GameScreen and a real level through MIDP key events and update calls, and checks what
 * reaches the game state. Each test restarts MIDP, which empties the record stores, and builds a
 * fresh controller. The first test swaps in a recording GameState to capture the held bits,
 * pressed bits and time handed to advance. The others play BlockSetC either through the screen or
 * straight through advance, and read private fields with Midp.get.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

public class ScreenTest {
    private MidletController controller;

    @Before public void setUp() throws Exception {
        Midp.start();
        controller = Midp.controller();
    }

    @Test public void keysReachHitTestAsActionBits() throws Exception {
        // Slots 0, 1 and 2 hold held, pressed and time from the latest advance call.
        final int[] seen = new int[3];
        GameState recorder = new GameState() {
            public int getActionFlags() { return 0; }
            public Label advance(int held, int pressed, int time) {
                seen[0] = held;
                seen[1] = pressed;
                seen[2] = time;
                return new Label("", 0, 0, 0);
            }
            public void begin() {}
            public void paint(Graphics g, boolean drawing) {}
            public void updateBackground(Renderer3D r) {}
            public void renderScene(Renderer3D r) {}
            public void configureRenderer(Renderer3D r) {}
            public Screen createNextScreen() { return null; }
            public void reset() {}
        };
        GameScreen screen = new GameScreen(recorder, controller);
        // Asking the screen for UP's key code keeps the test independent of the device's key
        // mapping.
        int up = screen.getKeyCode(Canvas.UP);
        screen.keyPressed(up);
        screen.update(100);
        // UP is bit 1, both held and newly pressed on the first update.
        assertArrayEquals(new int[] {1, 1, 100}, seen);
        screen.update(200);
        // On the next update it is still held but no longer newly pressed.
        assertArrayEquals(new int[] {1, 0, 200}, seen);
        screen.keyReleased(up);
        screen.update(300);
        assertArrayEquals(new int[] {0, 0, 300}, seen);
        screen.keyPressed(MidletController.leftSoftKey);
        screen.update(400);
        // The left soft key arrives as pressed bit 512 and the right as 1024.
        assertEquals(512, seen[1]);
        screen.keyPressed(MidletController.rightSoftKey);
        screen.update(500);
        assertEquals(1024, seen[1]);
    }

    @Test public void keyFiveEndsTheIntroAndKeyNineChangesTheView() throws Exception {
        GameLevel level = new BlockSetC(0);
        level.setOwner(controller);
        level.begin();
        GameScreen screen = new GameScreen(level, controller);
        screen.keyPressed('5');
        screen.update(100);
        // Key 5 clears the level's private starting flag, ending the intro.
        assertEquals(Boolean.FALSE, Midp.get(level, "starting"));
        Object view = Midp.get(level, "cameraPreset");
        screen.keyPressed('9');
        screen.update(200);
        // Key 9 replaces the camera preset with a different one.
        assertFalse(view.equals(Midp.get(level, "cameraPreset")));
    }

    private static String position(GameLevel level) {
        return level.playerX + "," + level.playerZ;
    }

    @Test public void pauseKeyHoldsTheLevelUntilFire() throws Exception {
        GameLevel level = new BlockSetC(0);
        level.setOwner(controller);
        level.begin();
        level.advance(0, 16, 100); // skips the intro
        level.advance(0, 0, 200);
        String start = position(level);
        // Bit 512, the left soft key's bit, pauses the level.
        level.advance(0, 512, 300);
        level.advance(1, 1, 2400);
        // Holding UP across 2.1 s while paused neither moves the robot nor advances seconds.
        assertEquals(start, position(level));
        assertEquals(0, level.seconds);
        // Bit 16 resumes play; the next step moves the robot and seconds reads 2.
        level.advance(0, 16, 2500);
        level.advance(1, 0, 2600);
        assertFalse(start.equals(position(level)));
        assertEquals(2, level.seconds);

        String moved = position(level);
        // onResume leaves the level paused, so holding UP moves nothing.
        level.onResume();
        level.advance(1, 0, 2700);
        assertEquals(moved, position(level));
        // Bit 1024, the right soft key's bit, makes advance return a label with code 4.
        assertEquals(4, level.advance(0, 1024, 2800).code);
    }

    @Test public void resumedGameStaysPausedAndSuspended() throws Exception {
        MenuScreen menu = (MenuScreen) Midp.get(controller, "currentScreen");
        // The left soft key on the menu starts a game and stores it as the controller's
        // activeGame.
        menu.keyPressed(MidletController.leftSoftKey);
        GameScreen game = (GameScreen) Midp.get(controller, "activeGame");
        try {
            // Waits up to 400 × 5 ms = 2 s for the display to show the game screen.
            for (int i = 0; i < 400 && Display.getDisplay(Midp.midlet).getCurrent() != game; i++) Thread.sleep(5);
            game.pause();
            game.resume();
            assertEquals(Boolean.TRUE, Midp.get(game, "suspended"));
            // After pause then resume, both the screen's suspended flag and the engine's paused
            // flag remain true.
            assertEquals(Boolean.TRUE, Midp.get(game.engine, "paused"));
        } finally {
            // Stops the game even when an assertion fails.
            game.stop();
        }
    }
}
