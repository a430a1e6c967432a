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

    /** Town (first-visit dialog closed), then the stage select's request for a level, as PetScreen sends it. */
    static void enterStageFromTown(int level) throws Exception {
        GameRunner.toTown();
        for (int i = 0; i < 20 && !GameRunner.waitFor(GameScreen.class, 19, 500); i++) {
            GameRunner.press(GameRunner.RIGHT_SOFT);
        }
        Game.currentLevel = (byte) level;
        Game.transitionDir = 2;
        Game.mapView.loading = true;
        assertTrue("stage loaded", GameRunner.waitFor(GameScreen.class, 1, 20000));
        waitState(1, 8000);
    }

    static boolean waitState(int state, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (Game.player.state == state) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * Jumps with key (held through the jump when hold, as a player steers); returns the highest rise in
     * pixels above the take-off y. Optionally presses up again in the air. A press that falls between two
     * frames can be lost: then the hero only walks a step, and the jump is tried again.
     */
    static int jump(int key, boolean hold, boolean again) throws InterruptedException {
        int y0 = 0;
        for (int i = 0; i < 5 && hero.state != 18; i++) {
            assertTrue("idle before the jump", waitState(1, 8000));
            y0 = hero.posY >> 7;
            GameRunner.canvas.keyPressed(key);
            long end = System.currentTimeMillis() + 400;
            while (System.currentTimeMillis() < end && hero.state != 18) {
                Thread.sleep(10);
            }
            if (hero.state != 18 || !hold) {
                GameRunner.canvas.keyReleased(key);
            }
        }
        assertEquals("jump started", 18, hero.state);
        int top = y0;
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && hero.state == 18) {
            Thread.sleep(2);
        }
        while (System.currentTimeMillis() < end && (hero.state == 2 || hero.state == 3)) { // in the air
            top = Math.min(top, hero.posY >> 7);
            if (again && !hero.isCrouching && hero.state == 2) {
                GameRunner.press(GameRunner.UP); // isCrouching marks the second jump
            }
            Thread.sleep(2);
        }
        GameRunner.canvas.keyReleased(key); // landed
        waitState(1, 5000);
        return y0 - top;
    }

    @BeforeClass
    public static void enter() throws Exception {
        enterStageFromTown(10);
        hero = Game.player;
        groundY = hero.posY >> 7;
    }

    @Test
    public void a_jumpsStraightDiagonallyAndTwice() throws Exception {
        int x = hero.posX;
        int diagonal = jump('1', true, false);
        assertTrue("1 jumps: rose " + diagonal, diagonal >= 40);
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
        GameRunner.canvas.keyPressed(GameRunner.LEFT);
        long end = System.currentTimeMillis() + 12000;
        int last = -1;
        while (System.currentTimeMillis() < end && last != hero.posX) {
            last = hero.posX;
            Thread.sleep(600);
        }
        GameRunner.canvas.keyReleased(GameRunner.LEFT);
        assertEquals("faces left", 2, hero.layer);
        assertEquals("stopped by the wall column 0 (24 px + half width)", 24 + hero.halfWidth, hero.posX >> 7);
        assertEquals("camera at the map's left bound", 24, Game.cameraX);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void c_walksRightOverTheHillWithTheCamera() throws Exception {
        waitState(1, 5000);
        int camera = Game.cameraX;
        int highest = hero.posY >> 7;
        int startX = hero.posX >> 7;
        GameRunner.canvas.keyPressed(GameRunner.RIGHT);
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end && (hero.posX >> 7) < 260) {
            highest = Math.min(highest, hero.posY >> 7);
            Thread.sleep(10);
        }
        GameRunner.canvas.keyReleased(GameRunner.RIGHT);
        assertTrue("walked right past the hill: " + (hero.posX >> 7), (hero.posX >> 7) >= 260);
        assertEquals("faces right", 0, hero.layer);
        assertEquals("up the slope onto the hill top (one tile) from x " + startX, groundY - 24, highest);
        waitState(1, 5000);
        assertEquals("down the far slope to the ground again", groundY, hero.posY >> 7);
        assertTrue("camera followed: " + Game.cameraX, Game.cameraX > camera);
        assertTrue("hero on screen", (hero.posX >> 7) - Game.cameraX > 0 && (hero.posX >> 7) - Game.cameraX < 240);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void d_conveyorCarriesTheHeroToTheRightWall() throws Exception {
        GameRunner.canvas.keyPressed(GameRunner.RIGHT);
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && (hero.posX >> 7) < 37 * 24) {
            Thread.sleep(10);
        }
        GameRunner.canvas.keyReleased(GameRunner.RIGHT);
        int x = hero.posX >> 7;
        assertTrue("reached the belt: " + x, x >= 37 * 24);
        end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end && (hero.posX >> 7) < 39 * 24 - hero.halfWidth - 1) {
            Thread.sleep(10);
        }
        assertEquals("the belt pushes the hero (no key held) up to the right wall", 39 * 24 - hero.halfWidth - 1, hero.posX >> 7);
        assertEquals("camera at the map's right bound", Game.mapPixelWidth - 240, Game.cameraX);
        assertEquals("", GameRunner.gameErrors());
    }
}
