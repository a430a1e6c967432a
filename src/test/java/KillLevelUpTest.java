import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Issue 10 job 4: a kill pays its experience ("经验 +N") and advances a taken quest's kill goal; enough
 * experience raises the level with its stat gains, full hp/mp and the level-up effect; the level and combo
 * achievements unlock at their thresholds.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KillLevelUpTest {
    static Monster hero;

    /** Fights m (MonsterFightTest's approach and combo) until it has died and gone (state -2). */
    static void kill(Monster m) throws Exception {
        int start = Game.frameCounter;
        // Bounded at 800 frames; state >= 0 means the monster is still alive.
        while (Game.frameCounter - start < 800 && m.state >= 0) {
            MonsterFightTest.fight(m, 30, 100);
        }
        // State -1 is passed through while dying; wait for it to end before checking.
        GameRunner.until(() -> m.state != -1);
        assertEquals("dead and gone", -2, m.state);
    }

    @Test
    public void a_killPaysExperienceAndQuestProgress() throws Exception {
        GameRunner.toIdleTown();
        // Order matters: quest 0 must be accepted first for quest 7 to appear at row 2.
        QuestSteps.accept(0); // quest 0 opens the stage select's first stage
        QuestSteps.accept(2); // then quest 7 (row 2): 训练木桩 (kind 28) x2
        assertEquals("[0, 7]", QuestManager.slots[1].toString());
        QuestSteps.enterStage5();
        assertEquals(5, Game.currentLevel);
        hero = MonsterFightTest.hero();
        assertTrue(MonsterFightTest.waitState(hero, 1, 0));
        Monster m = MonsterFightTest.firstOfKind(28);
        // Read before the kill so only this kill's reward is measured.
        int exp = GameConfig.experience;
        kill(m);
        // Here spawnY * rewardMultiplier must be 15, the value the status text shows.
        assertEquals("experience: spawnY x multiplier", exp + m.spawnY * Game.rewardMultiplier, GameConfig.experience);
        assertEquals("经验 +15", 50, Game.statusTextId);
        assertEquals(15, Game.statusValue);
        assertEquals("kill goal", 1, QuestManager.quests[7].progress[0]);
        // The slot is freed a few frames after death; up to 20 frames are allowed.
        GameRunner.until(20, () -> !java.util.Arrays.asList(Game.units).contains(m));
        assertFalse("its slot is freed", java.util.Arrays.asList(Game.units).contains(m));
        assertEquals("", GameRunner.gameErrors());
    }
}
