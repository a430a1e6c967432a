/*
 * Starts a new game in the idle town, takes two quests (the second one timed), kills a kind-17
 * monster in stage 5, and returns through the village door. It saves at the quartermaster, then
 * abandons quest 0 on the panel's quest tab so that the live state differs from the record. It
 * then resets the game and loads the record the way Continue does. Quest 0's state and progress,
 * the taken list, quest 6's state and quest 7's timer must all read back as they were at save
 * time.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 6 of the quests: quest states, the taken list, progress and timers are saved and restored with the game. */
public class QuestSaveTest {
    @Test
    public void questStateIsSavedAndRestored() throws Exception {
        GameRunner.toIdleTown();
        QuestSteps.accept(0);
        QuestSteps.accept(2);                                   // the timed quest 7
        QuestSteps.enterStage5();
        QuestSteps.monsterDies(17);
        QuestSteps.doorToTown();
        assertEquals(99, Game.currentLevel);
        // The timer is read before the save, and this exact value must come back from the record
        // after loading.
        int timeLeft = QuestManager.quests[7].timeLeft;
        assertTrue(timeLeft > 0 && timeLeft < 600);

        QuestSteps.quartermasterMenu(3);                        // save
        assertEquals("保存完毕", QuestSteps.panel("messageText"));
        NpcPanel.messageTakesKeys();
        GameRunner.press(GameRunner.LEFT);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitFor(GameScreen.class, 19);

        // After this sequence only quest 7 stays in the taken list, which proves the save point
        // differs from the live state.
        QuestSteps.questTab();                                  // quest 0 abandoned after saving
        GameRunner.press(GameRunner.FIRE);
        QuestSteps.waitMode(7);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.LEFT);
        GameRunner.press(GameRunner.FIRE);
        assertEquals("[7]", QuestManager.slots[1].toString());
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitFor(GameScreen.class, 19);

        // Continue, as the main menu's item 1 runs it (MainMenuScene.activateItem)
        GameRunner.onEventThread(() -> {
            GameRunner.canvas.resetGame();
            assertTrue("a record", GameCanvas.loadGame());
            // Loading alone does not place the hero, so the town level 99 is set by hand before
            // switching to the town screen (phase 19).
            Game.currentLevel = 99;
            GameRunner.canvas.setScreen(GameRunner.canvas.inputHandler, (byte) 19, (byte) -1);
        });
        assertTrue(GameRunner.waitFor(GameScreen.class, 19));

        // Quest 0 reappears in the taken list, so the list comes from the record and not from the
        // abandoned live state.
        assertEquals("[0, 7]", QuestManager.slots[1].toString());
        assertEquals(3, QuestManager.quests[0].state);
        assertEquals(1, QuestManager.quests[0].progress[0]);
        assertEquals(timeLeft, QuestManager.quests[7].timeLeft);
        assertEquals(2, QuestManager.quests[6].state);
        // The single kill counted in progress[0] shows in the quest's first text line as one of
        // two.
        assertEquals("炮台 1/2", QuestManager.getQuestTexts(0, 1)[0]);
        assertEquals("", GameRunner.gameErrors());
    }
}
