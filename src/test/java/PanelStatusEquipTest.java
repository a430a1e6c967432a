/*
 * Drives the town character panel's status tab and equipment tab with key presses. The tests share
 * one static panel and run in name order, each continuing from the cursor, bag and worn items the
 * previous test left. b_ leaves the old armour in bag slot 0 and c_ replaces it; d_ moves the
 * cursor into the equipment slots and frees slot 1, e_ fills the bag and fails to unequip, and f_
 * checks that this full bag survives a save and reload. g_ only samples new items and needs no
 * panel state.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Character panel (town, left soft key): the status tab and the equipment tab. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PanelStatusEquipTest {
    static PetScreen panel;

    /**
     * Only reaches the town; a_ and b_ open the panel themselves, since a_ closes it again.
     */
    @BeforeClass
    public static void toTown() throws Exception {
        panel = PanelHelper.toTown();
    }

    @Test
    public void a_statusTabShowsHeroStatsAndTabsCycle() throws Exception {
        PanelHelper.open();
        assertEquals(0, PanelHelper.num("screenMode"));
        // A fresh open starts in list mode 0 on tab 0, the status tab.
        assertEquals(0, PanelHelper.num("tabIndex"));
        GameRunner.frames(3);
        Monster hero = Game.player;
        // 格斗 = level, 命中 = kills, 防御 = gold, 暴击 = experience as refreshMonsterStats computes them
        int weapon = panel.getPetAt(0).stats.attack;
        assertTrue(hero.level > weapon);
        assertTrue(hero.maxHp > 0 && hero.defense > 0);
        // LEFT from the first tab wraps round to the last tab, 4; waitSlide lets the tab animation
        // finish before the index is read.
        GameRunner.press(GameRunner.LEFT);
        PanelHelper.waitSlide();
        assertEquals("left of tab 0 is tab 4", 4, PanelHelper.num("tabIndex"));
        PanelHelper.toTab(0);
        PanelHelper.close();
        // Closing puts the town screen back in phase 19, the phase the town waits in throughout
        // these tests.
        assertEquals(19, GameRunner.canvas.currentScreen.phase);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_equipArmourFromBagSwapsAndRecomputesStats() throws Exception {
        Equipment armour = new Equipment(100); // tier 2, level 1
        // Its life is set 50 above the armour worn in slot 2, so the swap should raise max HP by
        // exactly 50.
        armour.stats.life = panel.getPetAt(2).stats.life + 50;
        panel.bagGrid.addItem(armour);
        Equipment worn = panel.getPetAt(2);
        int maxHp = Game.player.maxHp;
        PanelHelper.open();
        PanelHelper.toTab(1);
        GameRunner.press(GameRunner.FIRE); // into the bag, cursor on slot 0
        assertSame(armour, panel.selectedItem);
        GameRunner.press(GameRunner.FIRE); // action menu: equip, info, move, drop
        // subMode 1 is the action menu.
        assertEquals(1, PanelHelper.num("subMode"));
        GameRunner.press(GameRunner.FIRE); // equip
        GameRunner.frames(3);
        assertSame(armour, panel.getPetAt(2));
        // The worn armour goes into the bag slot the new piece came from, a straight swap.
        assertSame(worn, panel.bagGrid.slots[0].items[0]);
        assertEquals(maxHp + 50, Game.player.maxHp);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void c_equipBelowRequiredLevelSaysSo() throws Exception {
        Equipment boots = new Equipment(101); // needs level 21
        // Clears slot 0, which holds the armour swapped out in b_, so the boots land under the
        // cursor, which is still on bag slot 0.
        panel.bagGrid.slots[0].clear();
        panel.bagGrid.addItem(boots);
        GameRunner.frames(2);
        // First fire opens the action menu and second fire picks equip, its first row.
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.frames(3);
        // subMode 5 shows a message instead of equipping, and the boots stay in the bag.
        assertEquals(5, PanelHelper.num("subMode"));
        assertEquals("需要21级才能装备", PanelHelper.get("messageText"));
        assertSame(boots, panel.bagGrid.slots[0].items[0]);
        GameRunner.press(GameRunner.FIRE); // any key closes the message
        GameRunner.frames(3);
        assertEquals(0, PanelHelper.num("subMode"));
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void d_unequipToBagAndInfo() throws Exception {
        // Slot 1 of the equipment grid, which UP reaches from bag slot 0.
        Equipment gloves = panel.getPetAt(1);
        GameRunner.press(GameRunner.UP); // from bag slot 0 up to the equipment slots
        GameRunner.frames(2);
        assertSame(panel.petGrid, panel.activeGrid);
        assertSame(gloves, panel.selectedItem);
        // The row below the first one in the action menu is info, which opens subMode 4.
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.DOWN); // info
        GameRunner.press(GameRunner.FIRE);
        GameRunner.frames(2);
        assertEquals(4, PanelHelper.num("subMode"));
        assertTrue(((String[]) PanelHelper.get("infoLines")).length > 0);
        // Right soft key leaves the info page with the cursor still on the gloves, so the next two
        // fires open the menu and pick unequip.
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.frames(2);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.FIRE); // unequip
        GameRunner.frames(3);
        assertNull(panel.getPetAt(1));
        assertEquals(1, panel.bagGrid.countOf(gloves.id));
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void e_unequipWithFullBagSaysSo() throws Exception {
        Equipment weapon = panel.getPetAt(0);
        // Fills every free slot; the cap of 200 keeps the loop finite if hasFreeSlot stays true.
        for (int i = 0; panel.bagGrid.hasFreeSlot() && i < 200; i++) {
            panel.bagGrid.addItem(new Equipment(100));
        }
        // the cursor is on equipment slot 1 (now empty); down-left to the weapon
        GameRunner.press(GameRunner.LEFT);
        GameRunner.frames(2);
        // LEFT from empty equipment slot 1 lands on the weapon in slot 0.
        assertSame(weapon, panel.selectedItem);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.frames(3);
        // With no free slot the unequip is refused and the weapon stays worn.
        assertEquals("背包栏位不足", PanelHelper.get("messageText"));
        assertSame(weapon, panel.getPetAt(0));
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void f_fullBagSurvivesSaveAndContinue() throws Exception {
        // slots[0] is read as the one inventory that holds every bag entry; after e_ it should
        // hold 140.
        int entries = panel.bagGrid.slots[0].itemCount; // the bag e_ filled: all 140 slots
        GameRunner.onEventThread(() -> {
            GameCanvas.saveGame();
            GameRunner.canvas.resetGame(); // what the main menu's Continue does
            assertTrue("the record reads back", GameCanvas.loadGame());
        });
        // Read through Game.petScreen after loading rather than through the static panel.
        Inventory bag = Game.petScreen.bagGrid.slots[0];
        assertEquals(140, entries);
        assertEquals(entries, bag.itemCount);
        // The last entry is one of the armour pieces e_ added, so entry order is kept through the
        // save.
        assertEquals(100, bag.items[entries - 1].id);
    }

    @Test
    public void g_rarerArmourRollsMoreLife() throws Exception {
        // item 101 rolls its life in 2699..8619: rarity 3 in the top tenth, rarity 0 in the lowest 40%
        int top = -1, lowest = -1;
        // Draws up to 1000 items until both a rarity 3 and a rarity 0 roll have been seen, keeping
        // the latest life value of each.
        for (int i = 0; i < 1000 && (top < 0 || lowest < 0); i++) {
            ItemStats stats = new Equipment(101).stats;
            if (stats.rarity == 3) {
                top = stats.life;
            } else if (stats.rarity == 0) {
                lowest = stats.life;
            }
        }
        // If either rarity never appeared its value stays -1 and this check fails.
        assertTrue(lowest >= 2699 && top > lowest && top <= 8619);
    }
}
