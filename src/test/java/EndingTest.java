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
        assertTrue("dialog11", GameRunner.until(() -> GameRunner.dialogOpen("dialog11")));
    }

    @Test
    public void a_closingDialog11RollsTheCreditsAndRightSoftKeySkipsToTown() throws Exception {
        GameRunner.toIdleTown();
        handInLastQuest();
        for (int i = 0; i < 20 && GameRunner.canvas.stateStore != null; i++) {
            GameRunner.press(GameRunner.FIRE);
        }
        assertTrue("credits", GameRunner.waitFor(TitleScreen.class, 7));
        String[] lines = GameRunner.canvas.titleScreen.creditLines;
        assertEquals("text 37", "制作人员", lines[0]);
        // The credit lines are text 37 wrapped at width 180 in the default font; changing that
        // width or font changes the line count.
        assertEquals(Game.wrapText(Game.getString(37), 180, GameRunner.canvas.defaultFont, true).length, lines.length);
        assertTrue("scrolls up", GameRunner.scrollPerFrame() > 0);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertTrue("town", GameRunner.waitFor(GameScreen.class, 19));
        assertEquals(99, Game.currentLevel);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_actionKeySpeedsTheCreditsToTheirEndAndTheTownFollows() throws Exception {
        handInLastQuest();
        // The right soft key closes dialog11 at once and still leads to the credits, just as
        // paging it to the end does.
        GameRunner.press(GameRunner.RIGHT_SOFT); // closing at once leads to the credits too
        assertTrue("credits", GameRunner.waitFor(TitleScreen.class, 7));
        // Two frames let the scroll get going before the slow speed is measured.
        GameRunner.frames(2);
        double slow = GameRunner.scrollPerFrame();
        // The key stays down through the 20 measuring frames, so fast is the speed while action is
        // held.
        GameRunner.down(GameRunner.FIRE, 2);
        double fast = GameRunner.scrollPerFrame();
        // Fast has to be more than three times slow, so a small speed change does not pass.
        assertTrue("action speeds the scroll (" + slow + " -> " + fast + " px a frame)", fast > 3 * slow);
        // Action is still held here, so the credits run at full speed to their end; it is released
        // only after the town opens.
        boolean town = GameRunner.waitFor(GameScreen.class, 19);
        GameRunner.up(GameRunner.FIRE);
        assertTrue("the end of the credits opens the town", town);
        assertEquals("", GameRunner.gameErrors());
    }
}
