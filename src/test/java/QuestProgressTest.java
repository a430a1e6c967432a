import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 3 of the quests: kills and bag counts advance the taken quests; a timed quest fails when its time is up. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuestProgressTest {
    /**
     * b relies on this method: the hero is still in stage 5 and quest 7's timer is still counting.
     */
    @Test
    public void a_killsAndPickupsOfTheGoalsAdvanceTakenQuests() throws Exception {
        GameRunner.toIdleTown();
        QuestSteps.accept(0);   // 炮台 x2, 守卫 x1
        QuestSteps.accept(1);   // 银币 (134) x3
        QuestSteps.accept(2);   // 训练木桩 (28) x2 within 600 frames
        // The taken list keeps the order in which the quests were taken, which is also the row
        // order of getQuestValue and getQuestTexts.
        assertEquals("[0, 6, 7]", QuestManager.slots[1].toString());
        QuestSteps.enterStage5();
        assertEquals(5, Game.currentLevel);
        QuestSteps.monsterDies(17);
        assertEquals("turret kill", 1, QuestManager.quests[0].progress[0]);
        QuestSteps.monsterDies(28);
        assertEquals("dummy kill", 1, QuestManager.quests[7].progress[0]);
        // progress[1] is the guard goal of quest 0; a dummy kill must not touch it.
        assertEquals("other goals untouched", 0, QuestManager.quests[0].progress[1]);
        int held = Game.petScreen.bagGrid.countOf(134);   // each of the two kills may have dropped one on the way
        assertEquals("pickups so far", held, QuestManager.quests[6].progress[0]);
        QuestSteps.dropAtHero(134);
        assertEquals(held + 1, Game.petScreen.bagGrid.countOf(134));
        assertEquals("pickup", held + 1, QuestManager.quests[6].progress[0]);
        assertEquals("银币 " + (held + 1) + "/3", QuestManager.getQuestTexts(1, 1)[0]);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_timedQuestFailsWhenItsTimeRunsOut() throws Exception {
        Quest timed = QuestManager.quests[7];
        // A value below 600 shows that the timer has counted down since the quest was taken.
        assertTrue("timer runs in the stage", timed.timeLeft > 0 && timed.timeLeft < 600);
        GameRunner.until(() -> timed.timeLeft == 0);
        // getQuestValue(row, 1) reads a row of the taken list: -1 failed, 0 running, 1 ready to
        // hand in.
        assertEquals("failed", -1, QuestManager.getQuestValue(2, 1));
        assertEquals("untimed quest still running", 0, QuestManager.getQuestValue(0, 1));
        QuestSteps.monsterDies(28);
        assertEquals("a late kill does not save it", -1, QuestManager.getQuestValue(2, 1));
        assertEquals("", GameRunner.gameErrors());
    }
}
