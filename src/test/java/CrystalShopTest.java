/*
 * Checks that the crystal shop opened in setup charges 神秘晶体 and leaves gold alone, then that it
 * refuses a sale the crystals cannot cover. The tests run in name order on one open panel, so b
 * relies on a leaving the cursor on item 140 and three of it in the bag.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The crystal shop (NPC kind 11, menu entry 7 → PetScreen mode 1 on warehouseGrid): priced in 神秘晶体. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CrystalShopTest {
    @BeforeClass
    public static void town() throws Exception {
        GameRunner.toIdleTown();
        NpcPanel.open(11, 7);
    }

    @Test
    public void a_buyMaterialPaysCrystalsNotGold() throws Exception {
        int gold = GameConfig.gold;
        int crystals = GameConfig.crystals;
        GameRunner.press(GameRunner.UP);               // bag → crystal shop list
        NpcPanel.right(4);                             // 1级辅助强化材料 (140), 50 crystals each
        assertEquals(140, Game.petScreen.selectedItem.id);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.FIRE);
        // The two UP presses raise the amount to three, so the popup's price is 3 × 50 = 150
        // crystals and the bag ends with 3.
        GameRunner.press(GameRunner.UP);
        GameRunner.press(GameRunner.UP);
        GameRunner.press(GameRunner.FIRE);
        assertEquals("共需要150神秘晶体", NpcPanel.popup());
        NpcPanel.yes();
        assertEquals(crystals - 150, GameConfig.crystals);
        assertEquals(gold, GameConfig.gold);
        assertEquals(3, Game.petScreen.bagGrid.countOf(140));
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_tooFewCrystals() throws Exception {
        // 49 is one short of the 50 a single item costs, so even the smallest purchase is refused,
        // with nothing paid or added.
        GameConfig.crystals = 49;
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.FIRE);
        assertEquals("您的神秘晶体不够", NpcPanel.message());
        assertEquals(49, GameConfig.crystals);
        assertEquals(3, Game.petScreen.bagGrid.countOf(140));
        NpcPanel.closeMessage();
        assertEquals("", GameRunner.gameErrors());
    }
}
