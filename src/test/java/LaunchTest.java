/*
 * Launches with sound on, then checks which SoundPlayer plays and whether it loops. It also checks
 * how a pause and resume on the main menu is handled, and that a clip region limits later drawing.
 * SoundPlayer's fields are read by reflection, and a sound counts as playing when its Player is in
 * the STARTED state. The first two tests run in name order on one game.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Launch with sound on, then an interruption on the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LaunchTest {
    private static Object field(SoundPlayer s, String name) throws Exception {
        Field f = SoundPlayer.class.getDeclaredField(name);
        // Lifts the access check so fields that are not public can be read.
        f.setAccessible(true);
        return f.get(s);
    }

    private static boolean playing(SoundPlayer s) throws Exception {
        return ((Player) field(s, "player")).getState() == Player.STARTED;
    }

    @Test
    public void a_launchShowsSoundPromptThenMainMenu() throws Exception {
        GameRunner.toSoundPrompt();
        assertTrue("sound prompt after the logo", GameRunner.canvas.titleScreen.waitingInput);
        SoundPlayer jingle = Game.menuMusic;
        assertFalse(playing(jingle));
        // FIRE answers the sound prompt yes.
        GameRunner.press(GameRunner.FIRE);
        assertTrue("sound on", Game.musicOn);
        assertTrue("the logo jingle plays", playing(jingle));
        assertEquals("once", Boolean.FALSE, field(jingle, "looping"));
        assertTrue(GameRunner.canvas.titleScreen.animating);
        assertTrue("main menu after the logo animation", GameRunner.waitFor(MainMenuScene.class, 1));
        assertFalse("jingle stopped with the logo", playing(jingle));
        // Field.get boxes a boolean as Boolean.TRUE or Boolean.FALSE, so the identity comparison
        // holds.
        assertTrue("menu music loops", playing(Game.bgm) && field(Game.bgm, "looping") == Boolean.TRUE);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_interruptionOnMainMenuShowsPromptThenMusicLoopsAgain() throws Exception {
        MainMenuScene menu = GameRunner.canvas.menuScreen;
        int selected = menu.selectedIndex;
        // Called directly, so its effect can be checked as soon as it returns.
        MIDletBridge.getMIDletAccess(GameRunner.canvas.midlet).pauseApp();
        assertTrue("按任意键继续 shown", Game.waitingForKey);
        assertFalse("music stopped", playing(Game.bgm));
        MIDletBridge.getMIDletAccess(GameRunner.canvas.midlet).startApp();
        GameRunner.frames(5);
        assertTrue("still waiting for a key", Game.waitingForKey);
        GameRunner.press(GameRunner.RIGHT);
        assertFalse(Game.waitingForKey);
        assertTrue("music loops again (sound on)", playing(Game.bgm));
        // The key that dismisses the prompt leaves the menu cursor where it was.
        assertEquals("the key only resumes", selected, menu.selectedIndex);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void c_aClipRegionHoldsForTheDrawsThatFollow() throws Exception {
        // A new mutable image starts all white, so white at a pixel means nothing was drawn there.
        Image screen = Image.createImage(240, 320);
        int[] pixel = new int[1];
        GameRunner.onEventThread(() -> { // between two frames, which set their own clips
            Graphics g = screen.getGraphics();
            // The sprite is 20 by 20 at the origin, so pixel (15, 15) lies inside it but outside
            // the 10 by 10 clip.
            SpriteImage.setClipRegion(g, 0, 0, 10, 10);
            new SpriteImage(20, 20, 0xFF0000).draw(g, 0, 0, Graphics.LEFT | Graphics.TOP);
        });
        screen.getRGB(pixel, 0, 1, 15, 15, 1, 1);
        // The mask drops the alpha byte.
        assertEquals("outside the clip", 0xFFFFFF, pixel[0] & 0xFFFFFF);
    }
}
