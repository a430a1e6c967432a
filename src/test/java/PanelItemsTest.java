/*
 * Opens the character panel's bag tab once in toBag, then each test refills the first bag
 * inventory through fill, drives the action menu with PanelHelper and checks slot ids, counts and
 * an empty game error log. The tests run in name order and share the cursor, so f uses the bag e
 * filled, and f and h press LEFT to leave the cursor on slot 0 for the next test.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Character panel in town, bag tab: use items, open boxes, auto-potion threshold, move/stack/drop. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PanelItemsTest {
    static PetScreen panel;
    static Inventory bag;

    @BeforeClass
    public static void toBag() throws Exception {
        panel = PanelHelper.toTown();
        // The first inventory of the bag grid is the one every test fills and checks.
        bag = panel.bagGrid.slots[0];
        PanelHelper.open();
        PanelHelper.toTab(1);
        GameRunner.press(GameRunner.FIRE); // into the bag, cursor on slot 0
        // Checks that the panel's current slots are this very bag.
        assertSame(bag, panel.currentSlots);
    }

    /**
     * Resets the whole bag grid, then puts ids[i] with counts[i] in slot i. Both arrays must be
     * the same length, and two frames let the panel take in the new contents.
     */
    static void fill(int[] ids, int[] counts) throws Exception {
        panel.bagGrid.reset();
        for (int i = 0; i < ids.length; i++) {
            bag.addAt(i, new Equipment(ids[i]), counts[i]);
        }
        GameRunner.frames(2);
    }

    @Test
    public void a_potionHealsAndIsUsedUp() throws Exception {
        fill(new int[] {128}, new int[] {3});
        Game.player.hp = 100;
        PanelHelper.menu(0); // use
        assertArrayEquals(new byte[] {0, 7, 5, 9, 6}, PanelHelper.actions());
        // From 100 hp the potion heals 2000, capped at maxHp, so a maxHp of 1500 gives 1500.
        assertEquals(Math.min(2100, Game.player.maxHp), Game.player.hp);
        // One of the three potions is used.
        assertEquals(2, bag.itemCounts[0]);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_boxWithItsKeyGivesItsContents() throws Exception {
        fill(new int[] {146, 154}, new int[] {1, 1});
        // Read before opening, since the box leaves the bag.
        int[] inside = bag.items[0].params;
        PanelHelper.menu(0); // use
        assertEquals("box opened", 0, panel.bagGrid.countOf(146));
        // The key id may also be among the contents, so those copies are subtracted. If the
        // contents hold 154 once, one 154 is expected.
        assertEquals("key used up", 0, panel.bagGrid.countOf(154) - count(inside, 154));
        // Duplicates count: an id inside twice must be in the bag twice.
        for (int i = 0; i < inside.length; i++) {
            assertEquals(count(inside, inside[i]), panel.bagGrid.countOf(inside[i]));
        }
        assertEquals("", GameRunner.gameErrors());
    }

    /**
     * Counts how often id occurs in ids.
     */
    static int count(int[] ids, int id) {
        int n = 0;
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) n++;
        }
        return n;
    }

    @Test
    public void c_boxWithoutItsKeyStaysShut() throws Exception {
        fill(new int[] {145, 154}, new int[] {1, 1}); // the demon box wants the blue key 153
        PanelHelper.menu(0);
        // Both the box and the wrong key stay.
        assertEquals(1, panel.bagGrid.countOf(145));
        assertEquals(1, panel.bagGrid.countOf(154));
        fill(new int[] {145, 156}, new int[] {1, 1}); // the master key opens it and is kept
        PanelHelper.menu(0);
        assertEquals(0, panel.bagGrid.countOf(145));
        assertEquals(1, panel.bagGrid.countOf(156));
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void d_returnBrickDoesNothingInTown() throws Exception {
        fill(new int[] {152}, new int[] {1});
        PanelHelper.menu(0);
        assertArrayEquals(new byte[] {0, 5, 9, 6}, PanelHelper.actions());
        assertEquals(1, panel.bagGrid.countOf(152));
        // The panel stays open, still phase 16, and no death screen is shown.
        assertEquals(16, GameRunner.canvas.currentScreen.phase);
        assertFalse(Game.showDeath);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void e_autoPotionThresholdPicker() throws Exception {
        fill(new int[] {128, 131}, new int[] {1, 1});
        assertEquals("default", 40, Game.autoHealPercent);
        GameRunner.press(GameRunner.FIRE);
        // DOWN picks the second row of the action menu.
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.FIRE); // 设置: the picker starts at the current percent
        assertEquals(6, PanelHelper.num("subMode"));
        assertEquals(40, PanelHelper.num("quantity"));
        // Each UP raises the picker by 1, from 40 to 42.
        GameRunner.press(GameRunner.UP);
        GameRunner.press(GameRunner.UP);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.frames(3);
        assertEquals("heal potions", 42, Game.autoHealPercent);
        // Only the heal threshold changes, and the mana one stays at its default.
        assertEquals(40, Game.autoManaPercent);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void f_manaPotionSetsTheOtherThreshold() throws Exception {
        GameRunner.press(GameRunner.RIGHT); // the mana potion in slot 1
        GameRunner.press(GameRunner.FIRE);
        // The second menu row opens the picker, and DOWN lowers it from 40 to 39.
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.frames(3);
        assertEquals(39, Game.autoManaPercent);
        assertEquals(42, Game.autoHealPercent);
        // Back to slot 0, where later tests expect the cursor.
        GameRunner.press(GameRunner.LEFT);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void g_moveAPartOfAStackThenStackItBack() throws Exception {
        fill(new int[] {128}, new int[] {5});
        PanelHelper.menu(3); // move
        GameRunner.press(GameRunner.RIGHT);
        // One UP then gives 2, so the picker starts at 1 here.
        GameRunner.press(GameRunner.FIRE); // empty target: how many?
        assertEquals(6, PanelHelper.num("subMode"));
        GameRunner.press(GameRunner.UP);
        GameRunner.press(GameRunner.FIRE); // 2
        GameRunner.frames(3);
        assertEquals(3, bag.itemCounts[0]);
        assertEquals(2, bag.itemCounts[1]);
        assertEquals(128, bag.items[1].id);
        PanelHelper.menu(3); // move slot 1 back onto slot 0: stacks
        GameRunner.press(GameRunner.LEFT);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.frames(3);
        assertEquals(5, bag.itemCounts[0]);
        assertNull(bag.items[1]);
        // itemCount counts occupied slots, here 1 after stacking.
        assertEquals(1, bag.itemCount);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void h_moveOntoAnotherItemSwaps() throws Exception {
        fill(new int[] {128, 100}, new int[] {5, 1});
        Equipment armour = bag.items[1];
        PanelHelper.menu(3);
        GameRunner.press(GameRunner.RIGHT);
        // A full stack moved onto an occupied slot swaps without asking for a quantity.
        GameRunner.press(GameRunner.FIRE);
        GameRunner.frames(3);
        // The same Equipment object moves, not a copy.
        assertSame(armour, bag.items[0]);
        assertEquals(1, bag.itemCounts[0]);
        assertEquals(128, bag.items[1].id);
        assertEquals(5, bag.itemCounts[1]);
        // Back to slot 0 for the next test.
        GameRunner.press(GameRunner.LEFT);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void i_dropAsksFirst() throws Exception {
        fill(new int[] {128}, new int[] {5});
        PanelHelper.menu(4); // drop
        // Drop opens the yes/no box, subMode 3.
        assertEquals(3, PanelHelper.num("subMode"));
        assertEquals("真的丢弃" + bag.items[0].displayName + "吗?", PanelHelper.get("popupText"));
        GameRunner.press(GameRunner.FIRE); // the cursor starts on 否
        GameRunner.frames(3);
        // Answering 否 keeps all five.
        assertEquals(5, bag.itemCounts[0]);
        PanelHelper.menu(4);
        GameRunner.press(GameRunner.LEFT); // 是
        GameRunner.press(GameRunner.FIRE);
        GameRunner.frames(3);
        // 是 drops the whole stack, with no quantity asked.
        assertNull(bag.items[0]);
        assertEquals(0, bag.itemCount);
        assertEquals("", GameRunner.gameErrors());
    }
}
