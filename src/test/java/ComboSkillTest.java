import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Issue 10 job 2: the attack combo on 5/fire and the weapon skill on 9/down with its mana and cooldown checks. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ComboSkillTest {
    static Monster hero;

    @BeforeClass
    public static void enter() throws Exception {
        StageSteps.enterStage(5, 2); // the stage select's request, as PetScreen sends it
        hero = Game.player;
    }

    /** Presses key (again when a press falls where the state does not take it) until the hero is in state want. */
    static boolean pressFor(int key, int want) throws Exception {
        // Six tries, because a press can land on a frame where the current state ignores it.
        for (int i = 0; i < 6; i++) {
            if (hero.state == want) {
                return true;
            }
            GameRunner.down(key, 0);
            boolean in = GameRunner.until(8, () -> hero.state == want);
            // The key is released even on failure, so the next try starts from a fresh press.
            GameRunner.up(key); // at once: a key held on into the state would go on with the combo
            if (in) {
                return true;
            }
        }
        return false;
    }

    /**
     * No monster dies from here on: a kill's "经验 +" (status 50) would take the status text over. The living get a
     * life no blow ends, the dying are waited out.
     */
    static void noKills() throws Exception {
        GameRunner.onEventThread(() -> {
            for (int i = 0; i < Game.units.length; i++) {
                // The hero is skipped so its own life stays real, and state -1 is skipped so dying
                // units finish.
                if (Game.units[i] != null && Game.units[i] != hero && Game.units[i].state >= 0) {
                    // 1 << 24 is 16777216, far beyond any single blow.
                    Game.units[i].hp = Game.units[i].maxHp = 1 << 24;
                }
            }
        });
        assertTrue("no monster dying", GameRunner.until(() -> {
            for (int i = 0; i < Game.units.length; i++) {
                Monster m = Game.units[i]; // read once: the game runs on while the test looks
                if (m != null && m.state == -1) {
                    return false;
                }
            }
            return true;
        }));
    }

    /**
     * In combo state 9 (5), waits until it is charged (ticks past the weapon's hitLevel) and presses key; true when
     * the skill (state 22) starts, false on its refusal (status 56 or 57). Again when the combo ends first.
     */
    static boolean skill(int key) throws Exception {
        noKills();
        // Cleared so that a refusal shows up as a nonzero status id.
        Game.statusTextId = 0;
        for (int i = 0; i < 4; i++) {
            assertTrue(pressFor('5', 9));
            int hit = Game.petScreen.getPetAt(0).stats.hitLevel;
            // Waits for the charge, or for the combo to end, in which case the loop tries again.
            GameRunner.until(() -> hero.state != 9 || hero.ticks > hit);
            GameRunner.down(key, 0);
            boolean done = GameRunner.until(8, () -> hero.state == 22 || Game.statusTextId != 0);
            // Read before the key is released, while the outcome is still current.
            boolean used = hero.state == 22;
            GameRunner.up(key);
            if (done) {
                return used;
            }
        }
        fail("neither the skill nor its refusal");
        return false;
    }

    @Test
    public void a_fiveAndFireRunTheComboStates() throws Exception {
        assertEquals("weapon 173 (五雷轰顶) equipped", 173, Game.petScreen.getPetAt(0).id);
        assertTrue("5 starts the combo", pressFor('5', 9));
        assertTrue("fire goes on", pressFor(GameRunner.FIRE, 11));
        assertTrue(pressFor('5', 12));
        assertTrue(pressFor(GameRunner.FIRE, 13));
        assertTrue("last blow", pressFor('5', 14));
        assertTrue("back to idle", GameRunner.heroIn(1));
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_skillCostsManaThenCoolsDownThenNeedsMana() throws Exception {
        // attackPower serves as the hero's mana here, and the skill takes 3000 of it.
        int mana = hero.attackPower;
        assertTrue("9 while charged: 五雷轰顶 (state 22)", skill('9'));
        assertEquals("costs 3000 mana", mana - 3000, hero.attackPower);
        assertTrue(GameRunner.heroIn(1));
        assertFalse("no skill while it cools down", skill('9'));
        assertEquals("技能正在冷却中", 57, Game.statusTextId);
        assertEquals(mana - 3000, hero.attackPower);
        // spend the rest through the down key, each once the cooldown has run out
        while (hero.attackPower >= 3000) {
            assertTrue(GameRunner.heroIn(1));
            // Without this wait, the refusal would be the cooldown (57) rather than mana (56).
            assertTrue(GameRunner.until(() -> Game.skillCooldown == 0));
            assertTrue("down while charged", skill(GameRunner.DOWN));
        }
        assertTrue(GameRunner.heroIn(1));
        assertTrue(GameRunner.until(() -> Game.skillCooldown == 0));
        mana = hero.attackPower;
        assertFalse("no skill without mana", skill('9'));
        assertEquals("法力不足", 56, Game.statusTextId);
        assertEquals(mana, hero.attackPower);
        assertEquals("", GameRunner.gameErrors());
    }
}
