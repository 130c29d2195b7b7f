/*
 * Checks the pieces' collision codes and passability on hand-built instances at chosen heights,
 * then runs some of them inside real levels through LevelTest's open, place and run helpers.
 * Heights are 16.16 fixed point with y growing downward: 65536 is 1.0 and a smaller y is higher.
 * Before each test, MIDP is restarted, which empties the record stores. A fresh controller is then
 * stored in LevelTest.c.
 */
import static org.junit.Assert.*;
import org.junit.Before;
import org.junit.Test;

/** The pieces' classify / isPassable / tick rules, alone and as GameLevel uses them. */
public class PieceTest {
    /**
     * 3 × 65536, i.e. 3.0 in 16.16.
     */
    static final int P = 196608; // the robot's height

    @Before public void midp() throws Exception {
        Midp.start();
        LevelTest.c = Midp.controller();
    }

    @Test public void solidPiecesStandOnTopBlockBesideAndPassBelow() {
        // piece, top T, lowest point B: 0 at T, 1 while a 3.0 robot overlaps, 3 wholly below.
        Object[][] cases = {
            {new ModelBase(0, -65536, 0), -65536, 196608},
            {new ClippedModel(0, -65536, 0), -65536, 458752},
            {new Beacon(0, 0, 0), -524288, 0},
            {new HoopModel(0, 0, 0, 0, 0, 0), -262144, 0}};
        for (Object[] c : cases) {
            SimpleModel m = (SimpleModel) c[0];
            int t = (Integer) c[1], b = (Integer) c[2];
            String n = m.getClass().getName();
            assertEquals(n, t, m.getY());
            // Probes at the top, one unit under it, where a 3.0 robot standing at y just reaches
            // the lowest point, and one unit past that. For ModelBase these are -65536, -65535,
            // 393216 and 393217.
            int[] ys = {t, t + 1, b + P, b + P + 1};
            int[] cls = {0, 1, 1, 3};
            // Passable only on top or wholly below, never while the robot overlaps the piece.
            boolean[] vis = {true, false, false, true};
            for (int i = 0; i < 4; i++) {
                assertEquals(n + i, cls[i], m.classify(0, ys[i], 0, 0, 0));
                assertEquals(n + i, vis[i], m.isPassableAt(0, ys[i], 0, 0));
            }
        }
    }

    @Test public void flatPiecesCarryFromAboveAndNeverBlock() {
        // piece, top, code under the top (water rusts, the rest let the robot pass below).
        Object[][] cases = {
            {new PlaneModel(0, -65536, 0), -65536, 3},
            {new Bouncer(0, -65536, 0, false), -65536, 3},
            {new WheelModel(0, 0, 0), -131072, 3},
            {new Slider(0, 0, 0, false), 0, 2}};
        for (Object[] c : cases) {
            SimpleModel m = (SimpleModel) c[0];
            int t = (Integer) c[1];
            String n = m.getClass().getName();
            // One unit above the top is code 0 for every flat piece.
            assertEquals(n, 0, m.classify(0, t - 1, 0, 0, 0));
            // Exactly at the top only the Slider answers 2.
            assertEquals(n, m instanceof Slider ? 2 : 0, m.classify(0, t, 0, 0, 0));
            assertEquals(n, c[2], m.classify(0, t + 65536, 0, 0, 0));
            assertTrue(n, m.isPassableAt(0, t + 65536, 0, 0));
        }
    }

    @Test public void liftRisesRestsReturnsAndCarriesTheRobot() throws Exception {
        // 2.0 up at 0.5 per 100 ms, resting 100 ms at each end.
        ModelBase lift = new ModelBase(0, 0, 0, -65536, -131072, 32768);
        // Each tick moves 32768: four steps up from 0 to -131072, one resting, four down to 0, one
        // resting, then up again.
        int[] ys = {-32768, -65536, -98304, -131072, -131072, -98304, -65536, -32768, 0, 0, -32768};
        for (int y : ys) {
            // A tick of 65536 is the 100 ms step the comment above counts in.
            lift.tick(0, 65536);
            assertEquals(y, lift.getY());
        }
        // BlockSetC's lift in (9, 9): 4.0 up at 0.125 per 100 ms.
        GameLevel lv = LevelTest.open(new BlockSetC(0), false);
        LevelTest.place(lv, 9, 9, 0, 0);
        // One step forward puts the robot on the lift, whose sprite becomes floorSprite.
        LevelTest.run(lv, LevelTest.UP, 1);
        SimpleModel on = lv.floorSprite;
        assertTrue(on instanceof ModelBase);
        int top = 0;
        // 32 × 8192 = 262144 = 4.0 each way, plus one resting step at each end, gives 66.
        for (int i = 0; i < 66; i++) { // 32 up, rest, 32 down, rest
            LevelTest.run(lv, 0, 1);
            assertSame(on, lv.floorSprite);
            // The tolerance of 8192 is one step of lift travel, allowing the robot to trail the
            // lift by a step.
            assertEquals(on.getY(), lv.playerY, 8192);
            top = Math.min(top, lv.playerY);
        }
        // The highest point reached is exactly 4.0 up, and the robot finishes back at floor level.
        assertEquals(-262144, top);
        assertEquals(0, lv.playerY);
    }

    @Test public void springPadFlingsFromItsTop() throws Exception {
        SwitchModel pad = new SwitchModel(0, -65536, 0, false);
        // Code 8 only exactly at the pad's top; one unit above gives 0, and overlapping gives 1.
        assertEquals(8, pad.classify(0, -65536, 0, 0, 0));
        assertEquals(0, pad.classify(0, -65537, 0, 0, 0));
        assertEquals(1, pad.classify(0, 0, 0, 0, 0));
        // StageOne: a pad 1.0 high in (6, 2).
        GameLevel lv = LevelTest.open(new StageOne(8), false);
        // A cell is 4.0 wide (cell << 18 = cell × 262144), and 131072 adds 2.0 to reach the cell's
        // centre.
        int x = (6 << 18) + 131072, z = (2 << 18) + 131072;
        assertTrue(lv.findSpriteAt(x, -65536, z, x, z, false) instanceof SwitchModel);
        // With the last argument false the pad is found but jumpSpeed stays 0; with true it is set
        // to -81920, i.e. -1.25 upward.
        assertEquals(0, lv.jumpSpeed);
        assertTrue(lv.findSpriteAt(x, -65536, z, x, z, true) instanceof SwitchModel);
        assertEquals(-81920, lv.jumpSpeed);
    }

    @Test public void trampolineRebounds() throws Exception {
        // StageTwo: a trampoline in (0, 6), plain floor in (0, 5).
        GameLevel lv = LevelTest.open(new StageTwo(7), false);
        LevelTest.place(lv, 0, 5, 0, 0);
        LevelTest.run(lv, LevelTest.UP, 1);
        assertEquals(0, lv.jumpSpeed);
        // Two more steps carry the robot from plain floor onto the trampoline, which launches it
        // at -81920.
        LevelTest.run(lv, LevelTest.UP, 2);
        assertTrue(lv.floorSprite instanceof Bouncer);
        assertEquals(-81920, lv.jumpSpeed);
        LevelTest.run(lv, 0, 3);
        // Three idle steps later the robot is more than 2.0 above the floor.
        assertTrue(lv.playerY < -131072);
    }

    @Test public void doorOpensOnlyWithItsKeyAndSinks() {
        KeyLock door = new KeyLock(0, 0, 0, 2);
        // The door's top sits 4.0 above its base.
        assertEquals(-262144, door.getY());
        assertEquals(5, door.classify(0, 0, 0, 0, 0));
        assertEquals(0, door.classify(0, -262144, 0, 0, 0));
        // isPassableAt refuses 3 and accepts 4 while the door is shut.
        assertFalse(door.isPassableAt(3, 0, 0, 0));
        assertTrue(door.isPassableAt(4, 0, 0, 0));
        door.tick(0, 65536);
        // A tick before the door opens leaves it unmoved.
        assertEquals(0, door.transform.translateY);
        assertFalse(door.canOpen(3));
        assertTrue(door.canOpen(4));
        // Once canOpen(4) has opened it, canOpen succeeds even for 0, and the door classifies as 3
        // and lets the robot through.
        assertTrue(door.canOpen(0));
        assertEquals(3, door.classify(0, 0, 0, 0, 0));
        assertTrue(door.isPassableAt(0, 0, 0, 0));
        for (int i = 0; i < 6; i++) door.tick(0, 65536);
        // Six ticks of 65536 sink the opened door by 327680, i.e. 5.0.
        assertEquals(327680, door.transform.translateY);
    }
}
