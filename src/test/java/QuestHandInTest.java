import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 4 of the quests: handing in when the goals are met and the bag has room; finished story quests open stages. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuestHandInTest {
    @Test
    public void a_collectQuestCountsTheBagAndNeedsRoomToHandIn() throws Exception {
        GameRunner.toIdleTown();
        // Quest 0 is taken first so that it stays in the taken list after quest 6 is handed in,
        // and b hands it in later.
        QuestSteps.accept(0);
        QuestSteps.enterStage5();
        for (int i = 0; i < 3; i++) {
            // The coins are picked up before quest 6 is taken, so its progress can only come from
            // counting the bag when it starts.
            QuestSteps.dropAtHero(134);
        }
        QuestSteps.doorToTown();
        // Level 99 is the town.
        assertEquals("back in the town", 99, Game.currentLevel);
        int held = Game.petScreen.bagGrid.countOf(134);
        assertEquals(3, held);
        QuestSteps.accept(1);                                   // 收集银币: start() counts the bag
        // Row 1 of the quartermaster's list is quest 6; its first goal counts coin 134.
        assertEquals(3, QuestManager.quests[6].progress[0]);
        assertEquals("ready: the list tags it 完成", 1, QuestManager.getQuestValue(1, 1));

        while (Game.petScreen.bagGrid.hasFreeSlot()) {          // the bag fills up with armour, as pickups fill it
            Game.petScreen.bagGrid.addItem(new Equipment(100));
        }
        int gold = GameConfig.gold;
        QuestSteps.questDetails(1);
        GameRunner.press(GameRunner.FIRE);
        // Quest 6 rewards two of item 128, so a bag with no free slot refuses the hand-in.
        assertEquals("背包空间不足", QuestSteps.panel("messageText"));
        assertEquals(3, QuestManager.quests[6].state);
        // A refused hand-in takes nothing and gives nothing.
        assertEquals(gold, GameConfig.gold);
        NpcPanel.messageTakesKeys();
        GameRunner.press(GameRunner.LEFT);                      // any key closes the box
        Game.petScreen.bagGrid.consume(100, 1);                 // a slot is freed, as selling one does
        // The details page is still open, so FIRE tries the hand-in again.
        GameRunner.press(GameRunner.FIRE);
        assertTrue(GameRunner.waitFor(GameScreen.class, 19));
        assertEquals("finished", 4, QuestManager.quests[6].state);
        assertEquals("[0]", QuestManager.slots[1].toString());
        assertEquals("coins taken", 0, Game.petScreen.bagGrid.countOf(134));
        // The reward goes into the freed slot; the three coins are taken away as well.
        assertEquals("eggs given", 2, Game.petScreen.bagGrid.countOf(128));
        assertEquals(gold + 300, GameConfig.gold);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_storyQuestHandInPlaysItsDialogAndOpensTheNext() throws Exception {
        // Emptying the bag makes room for the reward, so the count of item 130 afterwards is
        // exactly the three given.
        Game.petScreen.bagGrid.reset();
        // the kills of the goals (2 turrets, the guard), reported as Monster.update reports a kill
        Game.petScreen.taskScript.advanceProgress(17);
        Game.petScreen.taskScript.advanceProgress(17);
        // Kind 14 is the guard, the second goal of quest 0.
        Game.petScreen.taskScript.advanceProgress(14);
        // Quest 0 rewards 500 gold, 200 experience and three of item 130.
        int gold = GameConfig.gold, exp = GameConfig.experience;
        QuestSteps.questDetails(0);
        GameRunner.press(GameRunner.FIRE);
        assertTrue("hand-in dialog", GameRunner.waitFor(GameScreen.class, 8));
        assertEquals("dialog1", Game.dialogName);
        assertEquals(4, QuestManager.quests[0].state);
        assertEquals(gold + 500, GameConfig.gold);
        assertEquals(exp + 200, GameConfig.experience);
        assertEquals(3, Game.petScreen.bagGrid.countOf(130));
        GameRunner.closeDialogs();
        GameRunner.press(GameRunner.RIGHT);                     // the merchant now offers quest 1, which needs quest 0 done
        QuestSteps.quartermasterMenu(1);
        QuestSteps.waitMode(3);
        assertEquals("[1]", QuestManager.slots[0].toString());
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitFor(GameScreen.class, 19);
        GameRunner.press(GameRunner.LEFT);
        QuestSteps.enterStage5();                               // its stage entry stays open once finished
        assertEquals(5, Game.currentLevel);
        assertEquals("", GameRunner.gameErrors());
    }
}
