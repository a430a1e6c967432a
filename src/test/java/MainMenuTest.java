/*
 * Drives the main menu with key presses through GameRunner and checks the MainMenuScene fields
 * selectedIndex, subState and phase, plus the canvas scroll state. The tests run in name order and
 * share one menu. Test a enters it through toMainMenu, later tests open entries from wherever the
 * cursor was left and return with back(), and e leaves the menu for a new game. Each test ends by
 * requiring an empty game error log.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu: Continue without a save, volume, help list, about text; a new game's story skipped. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
    /**
     * Read on every call, so the helpers always see the canvas's current menu scene.
     */
    private static MainMenuScene menu() {
        return GameRunner.canvas.menuScreen;
    }

    /** From the menu: RIGHT up to entry index, then the action key. */
    private static void open(int index) throws Exception {
        // The cap of 14 presses ends the loop if the index is never reached, and the assert below
        // then fails with the index actually selected.
        for (int i = 0; i < 14 && menu().selectedIndex != index; i++) {
            GameRunner.press(GameRunner.RIGHT);
        }
        assertEquals(index, menu().selectedIndex);
        GameRunner.press(GameRunner.FIRE);
    }

    private static void back() throws Exception {
        GameRunner.press(GameRunner.RIGHT_SOFT);
        // Phase 1 is the state test a finds after its box closes.
        assertTrue("menu", GameRunner.waitFor(MainMenuScene.class, 1));
    }

    @Test
    public void a_continueWithoutSaveShowsNoSaveBox() throws Exception {
        GameRunner.toMainMenu();
        assertEquals("no save: cursor on New game", 0, menu().selectedIndex);
        // Entry 1 is Continue, and with no save it opens box 2 instead of loading.
        open(1);
        assertEquals("无存档 box", 2, menu().subState);
        GameRunner.press(GameRunner.DOWN);
        assertEquals("any key closes it", 0, menu().subState);
        assertEquals(1, menu().phase);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_volumeLeftRightStopsAndRestartsTheMusic() throws Exception {
        open(2);
        // The volume page is phase 3 of the menu scene.
        assertTrue(GameRunner.waitFor(MainMenuScene.class, 3));
        // the sound prompt was answered "no": level 0, music off
        assertEquals(0, Game.volume);
        GameRunner.press(GameRunner.RIGHT);
        assertEquals(1, Game.volume);
        assertTrue("raising restarts the music", Game.musicOn);
        GameRunner.press(GameRunner.LEFT);
        assertEquals(0, Game.volume);
        assertTrue(Game.musicOn);
        // A second LEFT at level 0 leaves the level at 0 but turns the music off.
        GameRunner.press(GameRunner.LEFT);
        assertEquals(0, Game.volume);
        assertFalse("left at 0 stops the music", Game.musicOn);
        // Two presses more than needed from 0 check the clamp: with a maxVolume of 5, seven
        // presses must still give 5.
        for (int i = 0; i < Game.maxVolume + 2; i++) {
            GameRunner.press(GameRunner.RIGHT);
        }
        assertEquals(Game.maxVolume, Game.volume);
        back();
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void c_helpListFromTable17ScrollsUpAndDown() throws Exception {
        open(3);
        assertTrue(GameRunner.waitFor(MainMenuScene.class, 4));
        // Each entry is one list line, made of colour ops and texts.
        TextSegment[] list = GameRunner.canvas.itemEntries;
        // a heading: colour op (yellow), its text, colour op (white)
        assertEquals(2, list[0].opCount);
        assertArrayEquals(new int[] {255, 255, 0}, list[0].colors[0]);
        assertEquals("战斗", list[0].texts[0]);
        assertArrayEquals(new int[] {255, 255, 255}, list[0].colors[1]);
        // The image is 127 px wide, the same limit every line is measured against below, and
        // filled black so only drawn text is counted.
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(127, 20);
        javax.microedition.lcdui.Graphics g = img.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 127, 20);
        list[0].draw(g, 0, 0);
        int[] px = new int[127 * 20];
        img.getRGB(px, 0, 127, 0, 0, 127, 20);
        int yellow = 0;
        for (int i = 0; i < px.length; i++) {
            // text is drawn smoothed: bright pixels with no blue are yellow, not white
            if ((px[i] >> 16 & 255) > 200 && (px[i] >> 8 & 255) > 200 && (px[i] & 255) < 60) {
                yellow++;
            }
        }
        // More than 10 yellow pixels counts as the heading being drawn in yellow.
        assertTrue("heading drawn in yellow", yellow > 10);
        for (int i = 0; i < list.length; i++) {
            assertTrue("line " + i + " fits", list[i].measure() <= 127);
        }
        // Sixty frames of DOWN are enough to reach the end. The offset stops at content height
        // minus the 171 px page, so 20 lines of 12 px would stop at 240 - 171 = 69.
        GameRunner.hold(GameRunner.DOWN, 60);
        int bottom = GameRunner.canvas.scrollOffset;
        assertTrue("longer than the page", bottom > 0);
        assertEquals("down scrolls to the end", list.length * GameCanvas.fontHeight - 171, bottom);
        GameRunner.hold(GameRunner.UP, 60);
        assertEquals(0, GameRunner.canvas.scrollOffset);
        back();
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void d_aboutTextFromTable29Wrapped() throws Exception {
        open(4);
        assertTrue(GameRunner.waitFor(MainMenuScene.class, 5));
        // The about page keeps its wrapped lines in the canvas string table.
        String[] lines = GameRunner.canvas.stringTable;
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue("line " + i + " fits", GameRunner.canvas.defaultFont.stringWidth(lines[i]) <= 127);
            all.append(lines[i]);
        }
        // Joining the wrapped lines must give string 29 with its newlines removed, so wrapping
        // neither drops nor adds characters.
        assertEquals(Game.getString(29).replace("\n", ""), all.toString());
        GameRunner.hold(GameRunner.DOWN, 60);
        assertTrue("longer than the page", lines.length * GameCanvas.fontHeight > 171);
        assertEquals("down scrolls to the end", lines.length * GameCanvas.fontHeight - 171, GameRunner.canvas.scrollOffset);
        GameRunner.hold(GameRunner.UP, 60);
        assertEquals(0, GameRunner.canvas.scrollOffset);
        back();
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void e_newGameStorySkippedWithRightSoftKey() throws Exception {
        // Earlier tests leave the cursor on other entries, so LEFT brings it back to New game.
        for (int i = 0; i < 14 && menu().selectedIndex != 0; i++) {
            GameRunner.press(GameRunner.LEFT);
        }
        GameRunner.press(GameRunner.FIRE);
        // FIRE, LEFT, FIRE is the sequence NewGameTest uses to confirm a new game.
        GameRunner.press(GameRunner.LEFT);
        GameRunner.press(GameRunner.FIRE);
        assertTrue("story scroll", GameRunner.waitFor(TitleScreen.class, 2));
        GameRunner.press(GameRunner.RIGHT_SOFT);
        // Skipping the story loads the tutorial stage, level 0.
        assertTrue("tutorial stage", GameRunner.waitFor(GameScreen.class, 1));
        assertEquals(0, Game.currentLevel);
        assertEquals("", GameRunner.gameErrors());
    }
}
