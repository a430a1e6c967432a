/*
 * Drives the in-stage pause menu with sound on, checking rows, volume, help, interruption and
 * quitting through key presses and game flags. The tests run in name order and share the stage
 * that toStageWithSound reaches once; later calls return at once. Each test except e_ leaves the
 * stage running so the next can open the menu with the right soft key, and e_ ends in the main
 * menu. Music is checked by reading the sound player's private media Player through reflection and
 * testing for the STARTED state.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Pause menu in a stage (the tutorial, sound on): resume, volume, help, quit to the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseMenuStageTest {
    /**
     * Non-null once setup has run, which makes later toStageWithSound calls return at once.
     */
    private static GameScreen game;

    /** New game with sound on (fire at the prompt), story skipped, hero placed in the tutorial stage. */
    private static void toStageWithSound() throws Exception {
        if (game != null) {
            return;
        }
        GameRunner.toSoundPrompt();
        // Fire at the sound prompt chooses sound on.
        GameRunner.press(GameRunner.FIRE);
        assertTrue(GameRunner.waitFor(MainMenuScene.class, 1));
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.LEFT);
        GameRunner.press(GameRunner.FIRE);
        assertTrue(GameRunner.waitFor(TitleScreen.class, 2));
        // Right soft key on the title screen skips the story.
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertTrue(GameRunner.waitFor(GameScreen.class, 1));
        // Waits until the hero has left state 45 before the stage counts as playable.
        assertTrue(GameRunner.until(() -> Game.player.state != 45));
        game = GameRunner.canvas.inputHandler;
    }

    private static boolean playing(SoundPlayer s) throws Exception {
        // The player field is private, so it is read through reflection; renaming that field
        // breaks these checks.
        Field f = SoundPlayer.class.getDeclaredField("player");
        f.setAccessible(true);
        // Only STARTED counts as playing; a stopped or merely prefetched player reads as silent.
        return ((Player) f.get(s)).getState() == Player.STARTED;
    }

    private static void openPause() throws Exception {
        GameRunner.press(GameRunner.RIGHT_SOFT);
        // Phase 0 of GameScreen is the pause menu.
        assertTrue("pause menu opens", GameRunner.waitFor(GameScreen.class, 0));
    }

    @Test
    public void a_resumeByRowZeroOrRightSoftKey() throws Exception {
        toStageWithSound();
        assertTrue("stage music plays with sound on", Game.musicOn && playing(Game.bgm));
        openPause();
        // The menu opens on row 0, resume; phase 1 is the running stage.
        assertEquals(0, game.selectedIndex);
        GameRunner.press(GameRunner.FIRE);
        assertTrue("row 0 resumes the stage", GameRunner.waitFor(GameScreen.class, 1));
        openPause();
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertTrue("right soft key resumes the stage", GameRunner.waitFor(GameScreen.class, 1));
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_volumeDownToZeroStopsMusicAndUpStartsIt() throws Exception {
        toStageWithSound();
        openPause();
        GameRunner.press(GameRunner.UP);
        GameRunner.press(GameRunner.UP);
        GameRunner.press(GameRunner.UP);
        assertEquals("up wraps 0 -> 3 -> 2 -> 1", 1, game.selectedIndex);
        // The starting volume is whatever setup left, so only the step of 1 is checked.
        int start = Game.volume;
        GameRunner.press(GameRunner.LEFT);
        assertEquals(start - 1, Game.volume);
        // Steps down to 0; the music keeps playing at 0, and only a further LEFT turns it off.
        while (Game.volume > 0) {
            GameRunner.press(GameRunner.LEFT);
        }
        assertTrue("music still on at volume 0", Game.musicOn && playing(Game.bgm));
        GameRunner.press(GameRunner.LEFT);
        assertFalse("left at 0 turns music off", Game.musicOn);
        assertFalse("left at 0 stops the music", playing(Game.bgm));
        // One RIGHT from 0 gives volume 1 and restarts the music.
        GameRunner.press(GameRunner.RIGHT);
        assertEquals(1, Game.volume);
        assertTrue("raising the volume plays the music again", Game.musicOn && playing(Game.bgm));
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertTrue(GameRunner.waitFor(GameScreen.class, 1));
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void c_helpListAndBack() throws Exception {
        toStageWithSound();
        openPause();
        // Two DOWN presses from row 0 reach row 2, help.
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.FIRE);
        assertTrue("row 2 shows the help list", GameRunner.waitFor(GameScreen.class, 2));
        GameRunner.press(GameRunner.FIRE);
        assertTrue("action key goes back to the pause menu", GameRunner.waitFor(GameScreen.class, 0));
        // Leaving help restores the pause menu on the help row, not on row 0.
        assertEquals("on the help row", 2, game.selectedIndex);
        GameRunner.press(GameRunner.FIRE);
        assertTrue(GameRunner.waitFor(GameScreen.class, 2));
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertTrue("right soft key goes back too", GameRunner.waitFor(GameScreen.class, 0));
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertTrue(GameRunner.waitFor(GameScreen.class, 1));
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void d_interruptionInStageShowsPromptThenMusicLoopsAgain() throws Exception {
        toStageWithSound();
        assertTrue(playing(Game.bgm));
        // Pauses the MIDlet through the emulator bridge, as the platform does on an interruption,
        // and then restarts it.
        MIDletBridge.getMIDletAccess(GameRunner.canvas.midlet).pauseApp();
        assertTrue("按任意键继续 shown", Game.waitingForKey);
        assertFalse("music stopped", playing(Game.bgm));
        MIDletBridge.getMIDletAccess(GameRunner.canvas.midlet).startApp();
        // After startApp the prompt stays; five frames show that time alone does not clear it.
        GameRunner.frames(5);
        assertTrue(Game.waitingForKey);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertFalse(Game.waitingForKey);
        assertTrue("music loops again (sound on)", playing(Game.bgm));
        // The resume key goes straight back to phase 1, the running stage.
        assertEquals("the key only resumes: no pause menu", 1, game.phase);
        // A rising frameCounter shows the game loop runs again after the resume.
        int frame = Game.frameCounter;
        assertTrue("the game loop runs again", GameRunner.until(() -> Game.frameCounter > frame));
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void e_quitToMainMenuThroughSoundPrompt() throws Exception {
        toStageWithSound();
        openPause();
        // UP from row 0 wraps to row 3, quit.
        GameRunner.press(GameRunner.UP);
        assertEquals(3, game.selectedIndex);
        // Fire asks for confirmation; the right soft key then cancels back to the pause menu on
        // the same screen.
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertEquals("right soft key cancels the quit", 0, game.phase);
        assertSame(game, GameRunner.canvas.currentScreen);
        // Fire picks quit again and a second fire confirms it.
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.FIRE);
        assertTrue("the title's sound prompt", GameRunner.waitFor(TitleScreen.class, 1));
        assertFalse("stage music stopped", playing(Game.bgm));
        // Fire at the title's sound prompt keeps sound on.
        GameRunner.press(GameRunner.FIRE);
        assertTrue("main menu", GameRunner.waitFor(MainMenuScene.class, 1));
        assertTrue("sound on: menu music plays", Game.musicOn && playing(Game.bgm));
        assertEquals("", GameRunner.gameErrors());
    }
}
