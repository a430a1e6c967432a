import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Ending credits: closing dialog11 (the hand-in text of the last quest) opens TitleScreen phase 7 with text
 * 37; the action key speeds the scroll, the right soft key skips it, and the town follows either way.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndingTest {
    /** The last quest handed in: PetScreen asks for dialog "dialog" + its hand-in number. */
    private static void handInLastQuest() throws Exception {
        Game.dialogName = "dialog11";
        Game.dialogPending = true;
        assertTrue("dialog11", GameRunner.waitFor(GameScreen.class, 8, 3000));
    }

    @Test
    public void a_closingDialog11RollsTheCreditsAndRightSoftKeySkipsToTown() throws Exception {
        GameRunner.toTown();
        while (GameRunner.canvas.stateStore != null) { // the first visit's greeting
            GameRunner.press(GameRunner.RIGHT_SOFT);
        }
        handInLastQuest();
        for (int i = 0; i < 20 && GameRunner.canvas.stateStore != null; i++) {
            GameRunner.press(GameRunner.FIRE);
        }
        assertTrue("credits", GameRunner.waitFor(TitleScreen.class, 7, 10000));
        String[] lines = GameRunner.canvas.titleScreen.creditLines;
        assertEquals("text 37", "制作人员", lines[0]);
        assertEquals(Game.wrapText(Game.getString(37), 180, GameRunner.canvas.defaultFont, true).length, lines.length);
        int y = Game.scrollY;
        Thread.sleep(500);
        assertTrue("scrolls up", Game.scrollY < y);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertTrue("town", GameRunner.waitFor(GameScreen.class, 19, 20000));
        assertEquals(99, Game.currentLevel);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_actionKeySpeedsTheCreditsToTheirEndAndTheTownFollows() throws Exception {
        Thread.sleep(500);
        handInLastQuest();
        GameRunner.press(GameRunner.RIGHT_SOFT); // closing at once leads to the credits too
        assertTrue("credits", GameRunner.waitFor(TitleScreen.class, 7, 10000));
        Thread.sleep(300);
        long t = System.currentTimeMillis();
        int y = Game.scrollY;
        Thread.sleep(600);
        double slow = (y - Game.scrollY) / (double) (System.currentTimeMillis() - t);
        GameRunner.canvas.keyPressed(GameRunner.FIRE);
        Thread.sleep(100);
        t = System.currentTimeMillis();
        y = Game.scrollY;
        Thread.sleep(600);
        double fast = (y - Game.scrollY) / (double) (System.currentTimeMillis() - t);
        assertTrue("action speeds the scroll (" + slow + " -> " + fast + ")", fast > 3 * slow);
        boolean town = GameRunner.waitFor(GameScreen.class, 19, 30000);
        GameRunner.canvas.keyReleased(GameRunner.FIRE);
        assertTrue("the end of the credits opens the town", town);
        assertEquals("", GameRunner.gameErrors());
    }
}
