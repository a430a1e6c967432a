/*
 * Enters stage 10 once, records the hero and his ground y, then runs movement tests in name order.
 * Each test starts where the previous one left the hero: jumps, the left wall, the walk over the
 * hill, then the conveyor. Positions are fixed point with 128 units to a pixel, so they are
 * shifted right by 7 to compare in pixels. Each test waits on the hero's state or position rather
 * than on a fixed time.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Issue 10 job 1: walk, turn, jump (straight, diagonal, double), camera, ground/slopes/walls/conveyor of level 10. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HeroMoveTest {
    static Monster hero;
    static int groundY;

    /**
     * Jumps with key (held through the jump when hold, as a player steers); returns the highest rise in
     * pixels above the take-off y. Optionally presses up again in the air.
     */
    static int jump(int key, boolean hold, boolean again) throws Exception {
        int y0 = 0;
        boolean started = false;
        // Up to five tries: a press that does not reach the take-off state 18 within 8 frames is
        // released and tried again.
        for (int i = 0; i < 5 && !started; i++) {
            assertTrue("idle before the jump", GameRunner.heroIn(1));
            y0 = hero.posY >> 7;
            GameRunner.down(key, 0);
            started = GameRunner.until(8, () -> hero.state == 18);
            if (!started || !hold) {
                GameRunner.up(key);
            }
        }
        assertTrue("jump started", started);
        // A one-element array so the lambda below can lower the top it has seen.
        int[] top = {y0};
        assertTrue(GameRunner.until(() -> hero.state != 18));
        assertTrue("lands", GameRunner.until(() -> { // in the air
            // Screen y grows downward, so the smallest y seen is the highest point.
            top[0] = Math.min(top[0], hero.posY >> 7);
            if (again && !hero.isCrouching && hero.state == 2) {
                GameRunner.press(GameRunner.UP); // isCrouching marks the second jump
            }
            // The jump is over once the hero has left both states 2 and 3.
            return hero.state != 2 && hero.state != 3;
        }));
        GameRunner.up(key); // landed
        GameRunner.heroIn(1);
        // For example, taking off at y 200 and peaking at 150 gives a rise of 50.
        return y0 - top[0];
    }

    @BeforeClass
    public static void enter() throws Exception {
        StageSteps.enterStage(10, 2); // the stage select's request, as PetScreen sends it
        hero = Game.player;
        groundY = hero.posY >> 7;
    }

    @Test
    public void a_jumpsStraightDiagonallyAndTwice() throws Exception {
        int x = hero.posX;
        // '1' and '3' are the keypad key codes of those digits, which MIDP gives as their
        // character values.
        int diagonal = jump('1', true, false);
        assertTrue("1 jumps: rose " + diagonal, diagonal >= 40);
        // 2 × 128 fixed-point units are two pixels.
        assertTrue("and steers left while held", hero.posX < x - 2 * 128);
        assertEquals("faces left", 2, hero.layer);
        assertEquals("lands on the ground", groundY, hero.posY >> 7);
        int single = jump(GameRunner.UP, false, false);
        assertTrue("up jumps: rose " + single, single >= 40);
        assertEquals("lands on the ground", groundY, hero.posY >> 7);
        int twice = jump(GameRunner.UP, false, true);
        assertTrue("up again in the air jumps higher: " + twice + " > " + single, twice > single + 20);
        assertEquals("lands on the ground", groundY, hero.posY >> 7);
        x = hero.posX;
        diagonal = jump('3', true, false);
        assertTrue("3 jumps: rose " + diagonal, diagonal >= 40);
        assertTrue("and steers right while held", hero.posX > x + 2 * 128);
        assertEquals("faces right", 0, hero.layer);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_leftWallHoldsAndCameraStaysInTheMap() throws Exception {
        GameRunner.down(GameRunner.LEFT, 2);
        int last = -1;
        // until he walks (state 0) on the spot: the blows of the level's monsters stop him a moment too
        for (int i = 0; i < 100 && (last != hero.posX || hero.state != 0); i++) {
            last = hero.posX;
            // Polls every 10 frames, at most 100 times, until two readings match and the hero is
            // walking in place.
            GameRunner.frames(10);
        }
        GameRunner.up(GameRunner.LEFT);
        assertEquals("faces left", 2, hero.layer);
        // If halfWidth were 10, the hero's centre would stop at x 34.
        assertEquals("stopped by the wall column 0 (24 px + half width)", 24 + hero.halfWidth, hero.posX >> 7);
        assertEquals("camera at the map's left bound", 24, Game.cameraX);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void c_walksRightOverTheHillWithTheCamera() throws Exception {
        GameRunner.heroIn(1);
        int camera = Game.cameraX;
        int[] highest = {hero.posY >> 7};
        int startX = hero.posX >> 7;
        GameRunner.down(GameRunner.RIGHT, 0);
        GameRunner.until(() -> {
            highest[0] = Math.min(highest[0], hero.posY >> 7);
            return (hero.posX >> 7) >= 260;
        });
        GameRunner.up(GameRunner.RIGHT);
        assertTrue("walked right past the hill: " + (hero.posX >> 7), (hero.posX >> 7) >= 260);
        assertEquals("faces right", 0, hero.layer);
        // One tile is 24 pixels, so the hill top lies 24 above the ground.
        assertEquals("up the slope onto the hill top (one tile) from x " + startX, groundY - 24, highest[0]);
        GameRunner.heroIn(1);
        assertEquals("down the far slope to the ground again", groundY, hero.posY >> 7);
        assertTrue("camera followed: " + Game.cameraX, Game.cameraX > camera);
        // The view is 240 pixels wide, so on screen means strictly between the camera and 240 to
        // its right.
        assertTrue("hero on screen", (hero.posX >> 7) - Game.cameraX > 0 && (hero.posX >> 7) - Game.cameraX < 240);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void d_conveyorCarriesTheHeroToTheRightWall() throws Exception {
        GameRunner.down(GameRunner.RIGHT, 0);
        GameRunner.until(() -> (hero.posX >> 7) >= 37 * 24);
        GameRunner.up(GameRunner.RIGHT);
        int x = hero.posX >> 7;
        assertTrue("reached the belt: " + x, x >= 37 * 24);
        // Column 39 starts at 39 × 24 = 936 pixels; the hero's centre stops halfWidth plus one
        // short of it.
        GameRunner.until(() -> (hero.posX >> 7) >= 39 * 24 - hero.halfWidth - 1);
        assertEquals("the belt pushes the hero (no key held) up to the right wall", 39 * 24 - hero.halfWidth - 1, hero.posX >> 7);
        // The camera's rightmost x, which leaves a 240-pixel view ending at the map's edge.
        assertEquals("camera at the map's right bound", Game.mapPixelWidth - 240, Game.cameraX);
        assertEquals("", GameRunner.gameErrors());
    }
}
