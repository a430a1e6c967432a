/*
 * Runs its tests in name order on one running game, so b starts where a left off, on the main
 * menu. a pauses and resumes the app at the sound prompt, checks that the resuming key only
 * resumes, then turns sound off and reaches the main menu. b pauses on the menu and checks that
 * the music stays off and the key opens nothing. playing reads the SoundPlayer's private player by
 * reflection and compares its state with STARTED.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Launch with sound off, with interruptions at the sound prompt and on the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundOffTest {
    private static boolean playing(SoundPlayer s) throws Exception {
        Field f = SoundPlayer.class.getDeclaredField("player");
        f.setAccessible(true);
        return ((Player) f.get(s)).getState() == Player.STARTED;
    }

    @Test
    public void a_interruptionAtSoundPromptThenSoundOff() throws Exception {
        GameRunner.toSoundPrompt();
        TitleScreen title = GameRunner.canvas.titleScreen;
        // pauseApp is called through the emulator's MIDlet access, as a phone interruption would.
        MIDletBridge.getMIDletAccess(GameRunner.canvas.midlet).pauseApp();
        assertTrue("按任意键继续 shown on the title", Game.waitingForKey);
        MIDletBridge.getMIDletAccess(GameRunner.canvas.midlet).startApp();
        GameRunner.press(GameRunner.FIRE);
        assertFalse(Game.waitingForKey);
        assertTrue("the key only resumes: the prompt is still there", title.waitingInput);
        assertFalse(Game.musicOn);
        // At the sound prompt the right soft key chooses sound off, which also leaves the volume
        // at 0.
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertFalse("sound off", Game.musicOn);
        assertEquals(0, Game.volume);
        assertTrue("main menu", GameRunner.waitFor(MainMenuScene.class, 1));
        assertFalse("no menu music with sound off", playing(Game.bgm));
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_interruptionOnMenuKeepsMusicOff() throws Exception {
        MIDletBridge.getMIDletAccess(GameRunner.canvas.midlet).pauseApp();
        assertTrue(Game.waitingForKey);
        MIDletBridge.getMIDletAccess(GameRunner.canvas.midlet).startApp();
        GameRunner.press(GameRunner.FIRE);
        assertFalse(Game.waitingForKey);
        assertFalse("music stays off", playing(Game.bgm));
        // subState 0 means the resuming key did not reach the menu's own item handling.
        assertEquals("the key did not open the clear-save box", 0, GameRunner.canvas.menuScreen.subState);
        assertEquals("", GameRunner.gameErrors());
    }
}
