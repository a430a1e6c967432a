/*
 * Opens the merchant's gold shop once and runs buy and sell tests in name order. Each test
 * continues from the cursor position and the bag the previous one left. Prices are checked through
 * the confirmation popups: three eggs at 200 gold make 600, and selling two returns a tenth of 2 ×
 * 200, which is 40 gold. The last two tests set the gold directly and check refusals that must
 * leave gold and bag as they were.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The merchant's gold shop (NPC kind 13, menu entry 2 → PetScreen mode 1 on storageGrid): buy and sell. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GoldShopTest {
    static Backpack bag() {
        return Game.petScreen.bagGrid;
    }

    static Inventory stock() {
        // The shop's stock list: items holds each entry and itemCounts holds its count on the
        // shelf, index for index.
        return Game.petScreen.storageGrid.slots[0];
    }

    @BeforeClass
    public static void town() throws Exception {
        GameRunner.toIdleTown();
    }

    @Test
    public void a_buyThreeEggsPaysGoldAndFillsBag() throws Exception {
        NpcPanel.open(13, 2);
        assertTrue("shop has stock", stock().itemCount > 0);
        assertEquals(128, stock().items[0].id);
        int shelf = stock().itemCounts[0];
        int gold = GameConfig.gold;
        GameRunner.press(GameRunner.UP);               // bag → shop list
        GameRunner.press(GameRunner.FIRE);             // action menu {buy, info}
        GameRunner.press(GameRunner.FIRE);             // buy → quantity picker
        assertEquals("picker", 6, NpcPanel.subMode());
        GameRunner.press(GameRunner.UP);
        // Two steps up raise the quantity from 1 to 3, so 3 × 200 gives the 600 below.
        GameRunner.press(GameRunner.UP);
        GameRunner.press(GameRunner.FIRE);
        assertEquals("共需要600金钱", NpcPanel.popup());
        NpcPanel.yes();
        assertEquals(gold - 600, GameConfig.gold);
        assertEquals(3, bag().countOf(128));
        // Buying takes the three from the shelf count.
        assertEquals(shelf - 3, stock().itemCounts[0]);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_sellTwoEggsGivesATenthOfThePrice() throws Exception {
        int gold = GameConfig.gold;
        GameRunner.press(GameRunner.DOWN);             // shop row 2, then down to the bag's first cell: the eggs
        GameRunner.press(GameRunner.DOWN);
        assertEquals(128, Game.petScreen.selectedItem.id);
        GameRunner.press(GameRunner.FIRE);             // {sell, info, move, drop}
        GameRunner.press(GameRunner.FIRE);             // sell → picker up to 3
        // One step up: 2 of the 3 eggs are sold.
        GameRunner.press(GameRunner.UP);
        GameRunner.press(GameRunner.FIRE);
        assertEquals("出售价格40金钱", NpcPanel.popup());
        NpcPanel.yes();
        assertEquals(gold + 40, GameConfig.gold);
        assertEquals(1, bag().countOf(128));
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void c_tooLittleGoldForTheMasterKey() throws Exception {
        GameConfig.gold = 999;                     // the master key (156) costs 1000
        GameRunner.press(GameRunner.UP);               // bag → shop list
        GameRunner.press(GameRunner.DOWN);
        NpcPanel.right(2);                             // cell 9
        assertEquals(156, Game.petScreen.selectedItem.id);
        GameRunner.press(GameRunner.FIRE);
        // The second FIRE picks buy; with too little gold a message comes instead of the price
        // popup.
        GameRunner.press(GameRunner.FIRE);
        assertEquals("您的金钱不够", NpcPanel.message());
        assertEquals(999, GameConfig.gold);
        assertEquals(0, bag().countOf(156));
        NpcPanel.closeMessage();
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void d_fullBagRefusesANewItemAndKeepsTheGold() throws Exception {
        GameConfig.gold = 5000;
        // Fills the bag directly, without keys; the cursor stays on the master key where the
        // previous test left it.
        while (bag().hasFreeSlot()) {                  // fill every free bag entry as pick-ups do
            bag().addItem(new Equipment(100));
        }
        assertEquals(156, Game.petScreen.selectedItem.id);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.FIRE);
        assertEquals("需要1000金钱", NpcPanel.popup());
        // Only after the confirmation does the full bag refuse the item, and the gold stays at
        // 5000.
        NpcPanel.yes();
        assertEquals("背包栏位不足", NpcPanel.message());
        assertEquals(5000, GameConfig.gold);
        assertEquals(0, bag().countOf(156));
        assertEquals("", GameRunner.gameErrors());
    }
}
