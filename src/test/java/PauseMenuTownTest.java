/*
 * Drives the town pause menu with sound off, covering resume, volume, help and quit. The tests run
 * in name order and share the town that toTown reaches once. Each test except d_ ends back in the
 * town at phase 19, so the next test can open the menu again, while d_ leaves for the main menu.
 * Unlike the stage, resume returns to phase 19, and changing the volume turns the town music on or
 * off.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Pause menu in the town (sound off): resume, volume, help, quit to the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseMenuTownTest {
    /**
     * Non-null once the town has been reached; later toTown calls reuse it.
     */
    private static GameScreen game;

    /** The town as Continue opens it; the first visit's dialog is closed with the right soft key. */
    private static void toTown() throws Exception {
        if (game != null) {
            return;
        }
        GameRunner.toIdleTown();
        game = GameRunner.canvas.inputHandler;
    }

    private static void openPause() throws Exception {
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertTrue("pause menu opens in town", GameRunner.waitFor(GameScreen.class, 0));
    }

    @Test
    public void a_resumeReturnsToTown() throws Exception {
        toTown();
        openPause();
        GameRunner.press(GameRunner.FIRE);
        assertTrue("row 0 returns to the town", GameRunner.waitFor(GameScreen.class, 19));
        openPause();
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertTrue("right soft key returns to the town", GameRunner.waitFor(GameScreen.class, 19));
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_volumeWithSoundOff() throws Exception {
        toTown();
        openPause();
        GameRunner.press(GameRunner.DOWN);
        // One DOWN gives row 1, the volume row.
        assertEquals(1, game.selectedIndex);
        // Forced to 0 so the lower bound is tested whatever earlier play set.
        Game.volume = 0;
        GameRunner.press(GameRunner.LEFT);
        assertEquals("no step below 0", 0, Game.volume);
        assertFalse(Game.musicOn);
        GameRunner.press(GameRunner.RIGHT);
        assertEquals(1, Game.volume);
        assertTrue("raising the volume turns the town music on", Game.musicOn);
        // From 1 the first LEFT gives 0, and the second LEFT turns the music off.
        GameRunner.press(GameRunner.LEFT);
        GameRunner.press(GameRunner.LEFT);
        assertFalse("and left at 0 off again", Game.musicOn);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertTrue(GameRunner.waitFor(GameScreen.class, 19));
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void c_helpListAndBackToTownMenu() throws Exception {
        toTown();
        openPause();
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.FIRE);
        assertTrue("help list", GameRunner.waitFor(GameScreen.class, 2));
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertTrue(GameRunner.waitFor(GameScreen.class, 0));
        assertEquals(2, game.selectedIndex);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertTrue("back in the town", GameRunner.waitFor(GameScreen.class, 19));
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void d_quitFromTownToMainMenuWithSoundOff() throws Exception {
        toTown();
        openPause();
        // Three DOWN presses reach row 3, quit; the two fires pick it and confirm it.
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.FIRE);
        assertTrue("the title's sound prompt", GameRunner.waitFor(TitleScreen.class, 1));
        // Right soft key at the sound prompt chooses sound off, so volume reads 0 in the main
        // menu.
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertTrue("main menu", GameRunner.waitFor(MainMenuScene.class, 1));
        assertFalse("sound off", Game.musicOn);
        assertEquals(0, Game.volume);
        assertEquals("", GameRunner.gameErrors());
    }
}
