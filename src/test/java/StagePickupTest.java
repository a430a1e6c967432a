import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Pickups in a stage entered from the town: a chest (trigger kind 51, map tile 26) rolls Game.dropTable[1] and
 * scatters the drops (kind 50); walking over a drop puts it in the bag ("获得 …"), or says "背包已满" and leaves it;
 * potions of the bag are taken by themselves below the bag's thresholds (life Game.autoHealPercent, mana Game.autoManaPercent).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StagePickupTest {
    /**
     * b walks over the drops that a found and left, so the order of the methods matters.
     */
    private static Vector drops;

    private static Backpack bag() {
        return Game.petScreen.bagGrid;
    }

    /** Walks onto the stage's chest; if its roll gave nothing, on through the next exit to the next chest. */
    private static Vector openChest() throws Exception {
        // A chest may roll nothing, so up to three stages are tried.
        for (int tries = 0; tries < 3; tries++) {
            Trigger chest = (Trigger) StageSteps.triggers(51).elementAt(0);
            StageSteps.walkTo(chest.posX >> 7);
            // done is set when the hero opens the chest.
            assertTrue("chest opened", GameRunner.until(40, () -> chest.done));
            Vector v = StageSteps.triggers(50);
            if (v.size() > 0) {
                return v;
            }
            int level = Game.currentLevel;
            // 864 is where the next exit lies in these stages.
            StageSteps.walkTo(864);
            GameRunner.press(GameRunner.FIRE);
            StageSteps.toStage(level + 1);
        }
        fail("three chests gave nothing");
        return null;
    }

    @Test
    public void a_chestScattersItsDropsAndAFullBagLeavesThem() throws Exception {
        StageSteps.toStage5();
        StageSteps.watchToasts();
        // A full bag makes the first drop refuse the pickup.
        while (bag().hasFreeSlot()) {
            bag().addItem(new Equipment(100));
        }
        drops = openChest();
        GameRunner.frames(5);
        // Five frames later the number of drops is unchanged, so the chest did not roll again.
        assertEquals("the chest rolls once", drops.size(), StageSteps.triggers(50).size());
        for (int i = 0; i < drops.size(); i++) {
            Trigger t = (Trigger) drops.elementAt(i);
            boolean inTable = false;
            for (int k = 0; k < Game.dropTable[1].length; k++) {
                // Column 0 of a row of the drop table is the item id.
                inTable |= Game.dropTable[1][k][0] == t.args[0];
            }
            assertTrue("drop " + t.args[0] + " is in the chest's table", inTable);
            // Drops land within 60 units of the hero, who stands at the chest.
            assertTrue("scattered near the chest", Math.abs((t.posX >> 7) - StageSteps.heroX()) < 60);
        }
        // standing on the drops with a full bag
        Trigger first = (Trigger) drops.elementAt(0);
        StageSteps.walkTo(first.posX >> 7);
        // sawToast can only see toasts that came after watchToasts.
        assertTrue("背包已满", StageSteps.sawToast(4, "背包已满"));
        assertFalse("drop left", first.done);
        assertEquals(0, bag().countOf(first.args[0]));
        // The chest trigger leaves the stage only after its opening animation.
        GameRunner.until(60, () -> StageSteps.triggers(51).size() == 0);
        assertEquals("the opened chest goes after its animation", 0, StageSteps.triggers(51).size());
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_walkingOverADropPutsItInTheBag() throws Exception {
        // Discarding the armour frees the slots that a filled.
        Inventory slots = bag().slots[0];
        for (int i = 0; i < slots.items.length; i++) {
            if (slots.items[i] != null && slots.items[i].id == 100) {
                slots.discardStack(i);
            }
        }
        for (int i = 0; i < drops.size(); i++) {
            Trigger t = (Trigger) drops.elementAt(i);
            int id = t.args[0];
            int before = bag().countOf(id);
            StageSteps.walkTo(t.posX >> 7);
            assertTrue("获得 " + Game.itemName((short) id), StageSteps.sawToast(6, "获得 " + Game.itemName((short) id)));
            assertEquals("in the bag", before + 1, bag().countOf(id));
            // State -2 means that the drop has been removed from the stage.
            assertEquals("taken off the stage", -2, t.state);
        }
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void c_potionsAreTakenBelowTheBagThresholds() throws Exception {
        // Item 128 is the life potion and item 131 the mana potion.
        bag().addItems(new Equipment(128), 2);
        bag().addItems(new Equipment(131), 1);
        int hpPotions = bag().countOf(128);
        int mpPotions = bag().countOf(131);
        assertEquals("default life threshold", 40, Game.autoHealPercent);
        Monster hero = Game.player;
        // Half of life is above the 40% threshold.
        hero.hp = hero.maxHp / 2;
        GameRunner.frames(10);
        assertEquals("half life: none taken", hpPotions, bag().countOf(128));

        // just under 40%: one potion (2000) lifts it over the threshold, so only one is taken
        hero.hp = hero.maxHp * 2 / 5 - 100;
        int low = hero.hp;
        GameRunner.frames(10);
        assertEquals("below 40%: one life potion", hpPotions - 1, bag().countOf(128));
        assertTrue("healed", hero.hp > low + 1000);

        // Mana is held in attackPower against defense, so this puts mana just under 40%.
        hero.attackPower = hero.defense * 2 / 5 - 100;
        GameRunner.frames(10);
        assertEquals("mana below 40%: one mana potion (500)", mpPotions - 1, bag().countOf(131));
        assertTrue("mana back", hero.attackPower >= hero.defense * 2 / 5);
        assertEquals("", GameRunner.gameErrors());
    }
}
