/*
 * Buys three forge stones and a weapon once, opens the merchant's upgrade panel, then runs its
 * tests in name order on that shared state. Each test sets the weapon's level through
 * stats.extraCount and the gold directly. It then places the weapon and a stone with the cursor
 * and reads the panel's popup or message through NpcPanel. The price follows the level: extraCount
 * 0 costs 100, 1 costs 200, and 9 costs 1000.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Weapon upgrade at the merchant (NPC kind 13, menu entry 3 → PetScreen mode 2): the weapon in the
 * left cell, the forge stone 断龙玉 (144) in the right, cost (level + 1) × 100 gold.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ForgeTest {
    /**
     * The bag's own weapon object, so setting its level in a test changes the very item the panel
     * upgrades.
     */
    static Equipment weapon;

    static Backpack bag() {
        return Game.petScreen.bagGrid;
    }

    /** Bag cell 0: three forge stones, cell 1: the weapon 175, both bought in the gold shop. */
    @BeforeClass
    public static void buyWeaponAndStones() throws Exception {
        GameRunner.toIdleTown();
        NpcPanel.open(13, 2);
        GameRunner.press(GameRunner.UP);
        NpcPanel.right(6);                             // 断龙玉, 100 each
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.FIRE);
        // Two steps up raise the quantity picker from 1 to 3 stones, 300 gold at 100 each.
        GameRunner.press(GameRunner.UP);
        GameRunner.press(GameRunner.UP);
        GameRunner.press(GameRunner.FIRE);
        NpcPanel.yes();
        GameRunner.press(GameRunner.DOWN);             // cell 13, then left to cell 10: the weapon 175
        for (int i = 0; i < 3; i++) {
            GameRunner.press(GameRunner.LEFT);
        }
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.FIRE);
        NpcPanel.yes();
        NpcPanel.close();
        assertEquals(3, bag().countOf(144));
        weapon = bag().findItem(175);
        assertNotNull(weapon);
        // Menu entry 3 reopens the merchant on the upgrade panel.
        NpcPanel.open(13, 3);
    }

    /** From bag cell 0: puts the weapon (cell 1) in the left cell and a stone (cell 0) in the right. */
    static void fillCells() throws Exception {
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.LEFT);
        GameRunner.press(GameRunner.FIRE);
        // Ends back on cell 0, where it started, so each test can call it again.
        GameRunner.press(GameRunner.FIRE);
    }

    @Test
    public void a_levelZeroUpgradeAlwaysSucceeds() throws Exception {
        int gold = GameConfig.gold;
        int attack = weapon.stats.attack;
        fillCells();
        assertEquals("需要100金钱", NpcPanel.popup());
        NpcPanel.yes();
        assertEquals("升级成功", NpcPanel.message());
        assertEquals(1, weapon.stats.extraCount);
        assertTrue(weapon.stats.attack > attack);
        assertTrue(weapon.displayName.startsWith("+1 "));
        assertEquals(gold - 100, GameConfig.gold);
        // One stone is spent: 3 before, 2 after.
        assertEquals(2, bag().countOf(144));
        NpcPanel.closeMessage();
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_tooLittleGoldEmptiesBothCellsAndKeepsTheStone() throws Exception {
        GameConfig.gold = 199;                     // level 1 costs 200
        fillCells();
        assertEquals("您的金钱不够,需要200金钱", NpcPanel.message());
        assertEquals(199, GameConfig.gold);
        assertEquals(1, weapon.stats.extraCount);
        assertEquals(2, bag().countOf(144));
        NpcPanel.closeMessage();
        // The refusal empties the left cell as well; fusionItems is read through NpcPanel.field.
        assertNull(((Equipment[]) NpcPanel.field("fusionItems"))[0]);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void c_levelNineUpgradeChargesGoldAndStoneWhetherItFailsOrNot() throws Exception {
        GameConfig.gold = 5000;
        weapon.stats.extraCount = 9;                   // 10% chance left
        fillCells();
        assertEquals("需要1000金钱", NpcPanel.popup());
        NpcPanel.yes();
        String result = NpcPanel.message();
        // The outcome is random, so either message is accepted and the level is checked to match
        // it.
        assertTrue(result, result.equals("升级失败") || result.equals("升级成功"));
        assertEquals(result.equals("升级成功") ? 10 : 9, weapon.stats.extraCount);
        // Paid whatever the outcome: 5000 minus (9 + 1) × 100 leaves 4000, and the stones drop
        // from 2 to 1.
        assertEquals(4000, GameConfig.gold);
        assertEquals(1, bag().countOf(144));
        NpcPanel.closeMessage();
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void d_levelTenIsTheCap() throws Exception {
        weapon.stats.extraCount = 10;
        // Only the weapon is placed: the cap message comes on placing it, with no stone in the
        // right cell.
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.FIRE);
        assertEquals("已达到最高锻造等级", NpcPanel.message());
        NpcPanel.closeMessage();
        assertNull(((Equipment[]) NpcPanel.field("fusionItems"))[0]);
        assertEquals(10, weapon.stats.extraCount);
        assertEquals("", GameRunner.gameErrors());
    }
}
