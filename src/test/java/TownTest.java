import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The town (GameScreen phase 19): first-visit dialogs, choosing an NPC and its menu, chatter, save, stage
 * select; then back to the main menu, where Continue restores the save made here.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TownTest {
    /**
     * getDeclaredField finds only fields declared on the object's own runtime class, not those
     * inherited from its superclasses.
     */
    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static int panel(String field) throws Exception {
        return ((Number) get(Game.petScreen, field)).intValue();
    }

    /** The dialog named name is open (phase 8); the right soft key closes it, back to the town. */
    private static void closeDialog(String name) throws Exception {
        GameRunner.closeDialog(name);
        assertTrue("back in town", GameRunner.waitFor(GameScreen.class, 19));
    }

    /** A message box of the NPC panel takes keys after 7 frames; a key then closes it. */
    private static void closeMessage() throws Exception {
        // subMode 5 is the panel's message box. Anything else fails here, before a key is spent.
        assertEquals("message", 5, panel("subMode"));
        NpcPanel.closeMessage();
    }

    /** From the town: the NPC in slot 0 (kind 10), its menu, the cursor on the item with code item. */
    private static void openMenuItem(int item) throws Exception {
        // Four RIGHT presses are enough to pass all four NPC slots once.
        for (int i = 0; i < 4 && Game.currentTrigger.kind != 10; i++) {
            GameRunner.press(GameRunner.RIGHT);
        }
        assertEquals(10, Game.currentTrigger.kind);
        GameRunner.press(GameRunner.FIRE);
        assertTrue("NPC menu", GameRunner.waitFor(GameScreen.class, 16));
        assertEquals(5, panel("screenMode"));
        for (int i = 0; i < 6 && Game.currentTrigger.args[panel("bagCursor")] != item; i++) {
            GameRunner.press(GameRunner.DOWN);
        }
        // Fails if six DOWN presses did not reach item.
        assertEquals(item, Game.currentTrigger.args[panel("bagCursor")]);
    }

    /**
     * Static, because JUnit makes a new instance for each test. Test d stores these and test f
     * checks them; the name-ascending order makes d run first.
     */
    private static byte[] saved;
    private static int savedGold, savedCrystals, savedLevel, savedQuest0;

    @Test
    public void a_firstVisitShowsDialog4() throws Exception {
        GameRunner.toTown();
        closeDialog("4");
        GameRunner.frames(10);
        // Still phase 19 ten frames after closing it, so dialog 4 did not open a second time.
        assertEquals("queued once", 19, GameRunner.canvas.currentScreen.phase);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_leftRightChooseNpcAndActionOpensItsMenu() throws Exception {
        // slots 0..3 hold the NPC kinds 10, 13, 11, 12; left and right wrap around them
        int[] kinds = {10, 13, 11, 12, 10};
        for (int i = 0; i < kinds.length; i++) {
            assertEquals("slot " + i, kinds[i], Game.currentTrigger.kind);
            if (i < kinds.length - 1) {
                GameRunner.press(GameRunner.RIGHT);
            }
        }
        // From slot 0, LEFT wraps to slot 3.
        GameRunner.press(GameRunner.LEFT);
        assertEquals("wraps back", 12, Game.currentTrigger.kind);
        GameRunner.press(GameRunner.LEFT);
        assertEquals(11, Game.currentTrigger.kind);
        GameRunner.press(GameRunner.FIRE);
        assertTrue(GameRunner.waitFor(GameScreen.class, 16));
        assertEquals("NPC menu", 5, panel("screenMode"));
        // no quest for this NPC: the quest entry (1) is taken out of {0, 1, 7, 4}
        assertArrayEquals(new int[] {0, 7, 4}, Game.currentTrigger.args);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertTrue(GameRunner.waitFor(GameScreen.class, 19));
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void c_chatterOpensTheNpcDialog() throws Exception {
        openMenuItem(0);
        short frame = Game.currentTrigger.frame;
        // The chatter line is one of frames 91 to 93. The dialog it opens is named by that same
        // number.
        assertTrue("one of the quartermaster's lines", frame >= 91 && frame <= 93);
        GameRunner.press(GameRunner.FIRE);
        closeDialog("" + frame);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void d_saveWritesTheRecord() throws Exception {
        // Storage must hold no save record before this test, so the record read below can only
        // come from this save.
        assertNull(Game.readWriteStorage(true, null, "save"));
        openMenuItem(5);
        GameRunner.press(GameRunner.FIRE);
        assertEquals("保存完毕", get(Game.petScreen, "messageText"));
        saved = Game.readWriteStorage(true, null, "save");
        assertNotNull("record save", saved);
        savedGold = GameConfig.gold;
        savedCrystals = GameConfig.crystals;
        savedLevel = GameConfig.heroLevel;
        savedQuest0 = QuestManager.quests[0].state;
        closeMessage();
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertTrue(GameRunner.waitFor(GameScreen.class, 19));
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void e_stageSelectOpensOnceTheQuestIsTaken() throws Exception {
        openMenuItem(8);
        GameRunner.press(GameRunner.FIRE);
        assertEquals("stage select", 9, panel("screenMode"));
        GameRunner.press(GameRunner.FIRE);
        // Stage 5 is locked while quest 0 is not taken; the screen mode stays 9 underneath the
        // message.
        assertEquals("needs quest 0", "需任务开启", get(Game.petScreen, "messageText"));
        assertEquals(9, panel("screenMode"));
        closeMessage();
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertTrue(GameRunner.waitFor(GameScreen.class, 19));

        // accept quest 0 from the quartermaster: its dialog, then the town's dialog 21
        openMenuItem(1);
        GameRunner.press(GameRunner.FIRE);
        assertEquals("quest list", 3, panel("screenMode"));
        GameRunner.press(GameRunner.FIRE);
        assertEquals("quest details", 6, panel("screenMode"));
        GameRunner.press(GameRunner.FIRE);
        GameRunner.closeDialog("dialog0");
        assertEquals(3, QuestManager.quests[0].state);
        closeDialog("21");

        openMenuItem(8);
        GameRunner.press(GameRunner.FIRE);
        assertEquals(9, panel("screenMode"));
        // the next cell (stage 10) waits for quest 1
        GameRunner.press(GameRunner.RIGHT);
        // Cursor 1 is the second cell, stage 10.
        assertEquals(1, panel("stageCursor"));
        GameRunner.press(GameRunner.FIRE);
        assertEquals("需任务开启", get(Game.petScreen, "messageText"));
        closeMessage();
        GameRunner.press(GameRunner.LEFT);
        assertEquals(0, panel("stageCursor"));
        GameRunner.press(GameRunner.FIRE);
        assertTrue("stage loaded", GameRunner.waitFor(GameScreen.class, 1));
        assertEquals(5, Game.currentLevel);
        // map5's start tile (19) is in column 4: the hero stands at x = (4 + 1) * 24
        assertEquals(120, Game.player.posX >> 7);
        // with quest 0 taken, entering its first stage tells dialog 5
        GameRunner.closeDialog("5");
        assertTrue(GameRunner.waitFor(GameScreen.class, 1));
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void f_quitToMenuThenContinueRestoresTheSave() throws Exception {
        // since the save: quest 0 taken, dialog 21 seen, stage 5 entered; and other counts
        GameConfig.gold = 7;
        GameConfig.crystals = 8;
        GameConfig.heroLevel = 9;
        // the pause menu (once the hero's entry animation, state 45, is over); its last row quits to the
        // title's sound prompt, then the main menu
        assertTrue(GameRunner.until(() -> Game.player.state != 45));
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertTrue("pause menu", GameRunner.waitFor(GameScreen.class, 0));
        GameRunner.press(GameRunner.UP);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.FIRE);
        assertTrue("sound prompt", GameRunner.waitFor(TitleScreen.class, 1));
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertTrue("main menu", GameRunner.waitFor(MainMenuScene.class, 1));
        assertEquals("cursor on Continue", 1, GameRunner.canvas.menuScreen.selectedIndex);
        GameRunner.press(GameRunner.FIRE);
        assertTrue("town", GameRunner.waitFor(GameScreen.class, 19));
        // Continue brings back the level the save was made in, level 99.
        assertEquals(99, Game.currentLevel);
        assertEquals(savedGold, GameConfig.gold);
        assertEquals(savedCrystals, GameConfig.crystals);
        assertEquals(savedLevel, GameConfig.heroLevel);
        assertEquals("quest 0 as saved", savedQuest0, QuestManager.quests[0].state);
        // everything saveGame writes reads back as it was written
        GameCanvas.saveGame();
        assertArrayEquals(saved, Game.readWriteStorage(true, null, "save"));
        GameRunner.frames(10);
        assertEquals("no first-visit dialog again", 19, GameRunner.canvas.currentScreen.phase);
        assertEquals("", GameRunner.gameErrors());
    }
}
