import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Dialogs (GameScreen phase 8, ImageLoader): read from /res/<name>.txt, paged with the action key, closed at
 * once with the right soft key; the game goes back where it was, and a numeric name runs its event (7: the
 * ambush script (9,42) after the guard of level 9 falls).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DialogTest {
    /**
     * Looks the field up on ImageLoader, so o must be an ImageLoader (in practice the open dialog
     * box); a name that no longer matches a field throws NoSuchFieldException.
     */
    private static Object get(Object o, String name) throws Exception {
        Field f = ImageLoader.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Reads from whatever box is open now; once the dialog closes, stateStore is null and reading
     * an instance field of null throws NullPointerException.
     */
    private static int num(String name) throws Exception {
        return ((Number) get(GameRunner.canvas.stateStore, name)).intValue();
    }

    @Test
    public void a_guardDialogReadsItsFilePagesWithActionAndRunsTheAmbush() throws Exception {
        GameRunner.toTutorial();
        Game.nextLevel = 9; // a stage exit to level 9
        Game.transitionDir = 0;
        Game.showDeath = true;
        StageSteps.toStage(9);
        // the guard (kind 14) of level 9 falls with quest 0 taken: Monster.update asks for dialog 7
        Game.triggerStageEvent(7);
        assertTrue("dialog phase", GameRunner.until(() -> GameRunner.dialogOpen("7")));
        ImageLoader box = GameRunner.canvas.stateStore;
        assertNotNull(box);
        // header: one speaker with an icon; pages: speaker, then shout
        assertEquals("少年", ((String[]) get(box, "labels"))[0]);
        assertNotNull("face0.png", ((SpriteImage[]) get(box, "icons"))[0]);
        byte[] pages = (byte[]) get(box, "pageTypes");
        assertEquals(2, pages.length);
        assertEquals(0, pages[0]);
        assertEquals("shout page", -2, pages[1]);
        // the colour escapes of the first line: gold for the name, then white
        TextSegment line = ((TextSegment[][]) get(box, "rows"))[0][0];
        assertArrayEquals(new int[] {255, 215, 0}, line.colors[0]);
        assertArrayEquals(new int[] {255, 255, 255}, line.colors[1]);
        assertTrue(line.texts[0].startsWith("守卫"));

        // The first action press only completes the page's text, so the page index is still 0
        // afterwards.
        GameRunner.press(GameRunner.FIRE); // the rest of the page at once
        assertEquals(0, num("pageIndex"));
        // Held with no frames waited, so shakeTicks can be read right after the page turns, before
        // the key comes up and the shake counts down.
        GameRunner.down(GameRunner.FIRE, 0); // next page: the shout shakes for 10 paints
        GameRunner.until(() -> num("pageIndex") != 0);
        int shake = num("shakeTicks");
        GameRunner.up(GameRunner.FIRE);
        assertEquals(1, num("pageIndex"));
        assertTrue("shaking", shake > 0);
        // 12 frames is past the 10 paints of the shake, so it has to be back at 0.
        GameRunner.frames(12);
        assertEquals("shake over", 0, num("shakeTicks"));
        assertEquals("still open", 8, GameRunner.canvas.currentScreen.phase);

        int turrets = GameRunner.countMonsters(17);
        // Bounded at 10 presses; the loop ends as soon as this box is replaced or cleared.
        for (int i = 0; i < 10 && GameRunner.canvas.stateStore == box; i++) {
            GameRunner.press(GameRunner.FIRE);
        }
        assertTrue("back in the stage", GameRunner.waitFor(GameScreen.class, 1));
        assertSame("event 7 runs the ambush", ScriptRunner.getScript(9, 42), Game.scriptRunner.commands);
        assertTrue(Game.scriptPending);
        // turrets (kind 17) line the ground, enemy markers, then text 8 and the way home
        assertTrue("text 8", GameRunner.until(() -> GameRunner.dialogOpen(Game.dialogName)));
        assertEquals("8", Game.dialogName);
        assertTrue("turrets spawned", GameRunner.countMonsters(17) > turrets);
        // Unlike the loop above, this waits until no box is open at all, since text 8 is followed
        // by further boxes up to the way home.
        for (int i = 0; i < 20 && GameRunner.canvas.stateStore != null; i++) {
            GameRunner.press(GameRunner.FIRE);
        }
        assertTrue("town", GameRunner.waitFor(GameScreen.class, 19));
        assertEquals(99, Game.currentLevel);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_rightSoftKeyClosesAtOnceAndTheTownGoesOn() throws Exception {
        GameRunner.closeDialog("4"); // the first visit's greeting
        // chatter of the quartermaster (PetScreen menu item 0: the trigger frame as the name)
        Game.dialogName = "91";
        Game.dialogPending = true;
        assertTrue(GameRunner.until(() -> GameRunner.dialogOpen("91")));
        ImageLoader box = GameRunner.canvas.stateStore;
        assertNotNull(box);
        assertEquals(0, num("pageIndex"));
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertNull("closed on its first page", GameRunner.canvas.stateStore);
        assertEquals("town again", 19, GameRunner.canvas.currentScreen.phase);
        assertFalse("event 91 runs nothing", Game.scriptPending);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void c_aLineBreakAfterTheLastLineAddsNoPage() throws Exception {
        // test data: /res/dialogcrlf.txt is 91.txt (one page) with a CR LF after its last line
        Game.dialogName = "dialogcrlf";
        Game.dialogPending = true;
        assertTrue(GameRunner.until(() -> GameRunner.dialogOpen("dialogcrlf")));
        ImageLoader box = GameRunner.canvas.stateStore;
        // One page only: the trailing CR LF must not count as an empty extra page.
        assertEquals(1, ((byte[]) get(box, "pageTypes")).length);
        for (int i = 0; i < 10 && GameRunner.canvas.stateStore == box; i++) {
            GameRunner.press(GameRunner.FIRE);
        }
        assertTrue("town again", GameRunner.waitFor(GameScreen.class, 19));
        assertEquals("", GameRunner.gameErrors());
    }
}
