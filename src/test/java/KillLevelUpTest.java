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
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end && m.state >= 0) {
            MonsterFightTest.fight(m, 30, 5000);
        }
        while (System.currentTimeMillis() < end && m.state != -2) {
            Thread.sleep(5);
        }
        assertEquals("dead and gone", -2, m.state);
    }

    @Test
    public void a_killPaysExperienceAndQuestProgress() throws Exception {
        QuestSteps.toIdleTown();
        QuestSteps.accept(0); // quest 0 opens the stage select's first stage
        QuestSteps.accept(2); // then quest 7 (row 2): 训练木桩 (kind 28) x2
        assertEquals("[0, 7]", QuestManager.slots[1].toString());
        QuestSteps.enterStage5();
        assertEquals(5, Game.currentLevel);
        hero = MonsterFightTest.hero();
        assertTrue(MonsterFightTest.waitState(hero, 1, 8000));
        Monster m = MonsterFightTest.firstOfKind(28);
        int exp = GameConfig.zeroCount;
        kill(m);
        assertEquals("experience: spawnY x multiplier", exp + m.spawnY * Game.rewardMultiplier, GameConfig.zeroCount);
        assertEquals("经验 +15", 50, Game.statusTextId);
        assertEquals(15, Game.statusValue);
        assertEquals("kill goal", 1, QuestManager.quests[7].progress[0]);
        for (int i = 0; i < 50 && java.util.Arrays.asList(Game.units).contains(m); i++) {
            Thread.sleep(20);
        }
        assertFalse("its slot is freed", java.util.Arrays.asList(Game.units).contains(m));
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_enoughExperienceRaisesTheLevel() throws Exception {
        GameConfig.zeroCount = GameConfig.basePercent - 10; // 90 of 100, as a save may hold
        int attack = GameConfig.baseAttack, defense = GameConfig.baseDefense, agility = GameConfig.baseAgility;
        Monster m = MonsterFightTest.firstOfKind(17);
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end && m.state >= 0) {
            MonsterFightTest.fight(m, 30, 5000);
        }
        boolean effect = false;
        while (System.currentTimeMillis() < end && GameConfig.startLevel == 1) {
            Thread.sleep(1);
        }
        for (int i = 0; i < 50 && !effect; i++) {
            effect = MonsterFightTest.hasEffect(7);
            Thread.sleep(2);
        }
        assertEquals("level 2", 2, GameConfig.startLevel);
        // the combo may fell a training dummy (15) before the target (20): either kill's rest carries over
        assertTrue("the rest carries over", GameConfig.zeroCount == 90 + 20 - 100 || GameConfig.zeroCount == 90 + 15 - 100);
        assertEquals("格斗 +2", attack + 2, GameConfig.baseAttack);
        assertEquals("体质 +2", defense + 2, GameConfig.baseDefense);
        assertEquals("敏捷 +1", agility + 1, GameConfig.baseAgility);
        assertEquals("full hp", hero.maxHp, hero.hp);
        assertEquals("full mp", hero.defense, hero.attackPower);
        assertTrue("level-up effect", effect);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void c_levelAndComboAchievements() throws Exception {
        GameConfig.startLevel = 19; // as a save of a level-19 hero holds
        GameConfig.zeroCount = GameConfig.basePercent - 1;
        assertFalse(Game.achievedFlags[0]);
        assertFalse(Game.achievedFlags[12]);
        Monster m = MonsterFightTest.firstOfKind(28);
        if (m == null) {
            m = MonsterFightTest.firstOfKind(17);
        }
        MonsterFightTest.approach(m, 30);
        Game.comboCount = 499; // as after 499 blows in a row (a hit on the hero or 45 idle frames reset it)
        Game.comboTimer = 0;
        kill(m);
        for (int i = 0; i < 100 && !(Game.achievedFlags[0] && Game.achievedFlags[12]); i++) {
            Thread.sleep(20);
        }
        assertEquals(20, GameConfig.startLevel);
        assertTrue("初出茅庐: level 20", Game.achievedFlags[0]);
        assertFalse("身经百战 needs level 40", Game.achievedFlags[1]);
        assertTrue("连击高手: combo 500", Game.achievedFlags[12]);
        assertFalse("连击大师 needs 1000", Game.achievedFlags[13]);
        assertEquals("", GameRunner.gameErrors());
    }
}
