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
        GameRunner.toTown();
        for (int i = 0; i < 20 && !GameRunner.waitFor(GameScreen.class, 19, 500); i++) {
            GameRunner.press(GameRunner.RIGHT_SOFT);
        }
        // the stage select's request, as PetScreen sends it
        Game.currentLevel = 5;
        Game.transitionDir = 2;
        Game.mapView.loading = true;
        assertTrue("stage loaded", GameRunner.waitFor(GameScreen.class, 1, 20000));
        hero = Game.player;
        assertTrue(waitState(1, 8000));
    }

    static boolean waitState(int state, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end && hero.state != state) {
            Thread.sleep(10);
        }
        return hero.state == state;
    }

    /** Presses key (again when a press falls between two frames) until the hero is in state want. */
    static boolean pressFor(int key, int want) throws InterruptedException {
        for (int i = 0; i < 6 && hero.state != want; i++) {
            GameRunner.canvas.keyPressed(key);
            Thread.sleep(60);
            GameRunner.canvas.keyReleased(key);
            long end = System.currentTimeMillis() + 300;
            while (System.currentTimeMillis() < end && hero.state != want) {
                Thread.sleep(10);
            }
        }
        return hero.state == want;
    }

    /** In combo state 9, waits until it is charged (ticks past the weapon's hitLevel) and presses key. */
    static void pressCharged(int key) throws InterruptedException {
        Game.statusTextId = 0;
        for (int i = 0; i < 4 && Game.statusTextId == 0 && hero.state != 22; i++) {
            assertTrue(pressFor('5', 9));
            while (hero.state == 9 && hero.ticks <= Game.petScreen.getPetAt(0).stats.hitLevel) {
                Thread.sleep(5);
            }
            GameRunner.canvas.keyPressed(key);
            long end = System.currentTimeMillis() + 300; // a kill's "经验 +" (50) can take the status over soon after
            while (System.currentTimeMillis() < end && Game.statusTextId != 56 && Game.statusTextId != 57 && hero.state != 22) {
                Thread.sleep(2);
            }
            GameRunner.canvas.keyReleased(key);
        }
    }

    @Test
    public void a_fiveAndFireRunTheComboStates() throws Exception {
        assertEquals("weapon 173 (五雷轰顶) equipped", 173, Game.petScreen.getPetAt(0).id);
        assertTrue("5 starts the combo", pressFor('5', 9));
        assertTrue("fire goes on", pressFor(GameRunner.FIRE, 11));
        assertTrue(pressFor('5', 12));
        assertTrue(pressFor(GameRunner.FIRE, 13));
        assertTrue("last blow", pressFor('5', 14));
        assertTrue("back to idle", waitState(1, 8000));
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_skillCostsManaThenCoolsDownThenNeedsMana() throws Exception {
        int mana = hero.attackPower;
        assertTrue(pressFor('5', 9));
        assertTrue("9 while charged: 五雷轰顶 (state 22)", pressFor('9', 22));
        assertEquals("costs 3000 mana", mana - 3000, hero.attackPower);
        assertTrue(waitState(1, 8000));
        pressCharged('9');
        assertTrue("no skill while it cools down", hero.state != 22);
        assertEquals("技能正在冷却中", 57, Game.statusTextId);
        assertEquals(mana - 3000, hero.attackPower);
        // spend the rest through the down key, each once the cooldown has run out
        while (hero.attackPower >= 3000) {
            assertTrue(waitState(1, 8000));
            while (Game.skillCooldown > 0) {
                Thread.sleep(50);
            }
            assertTrue(pressFor('5', 9));
            assertTrue("down while charged", pressFor(GameRunner.DOWN, 22));
        }
        assertTrue(waitState(1, 8000));
        while (Game.skillCooldown > 0) {
            Thread.sleep(50);
        }
        mana = hero.attackPower;
        pressCharged('9');
        assertTrue("no skill without mana", hero.state != 22);
        assertEquals("法力不足", 56, Game.statusTextId);
        assertEquals(mana, hero.attackPower);
        assertEquals("", GameRunner.gameErrors());
    }
}
