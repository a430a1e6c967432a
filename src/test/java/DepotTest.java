/*
 * Drives the depot through its panel keys. Three eggs bought in the gold shop go into the depot,
 * survive a save, reset and reload, and come back out. Each direction is then refused once the
 * receiving grid is full. The tests run in name order on one shared game, so each starts from the
 * panel, grids and selection the previous one left.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The depot (NPC kind 11, menu entry 4 → PetScreen mode 4): deposit, withdraw, full lists, saved with the game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DepotTest {
    /**
     * Read through Game.petScreen on each call rather than kept, so the checks follow whatever
     * grids are current after b reloads the game.
     */
    static Backpack bag() {
        return Game.petScreen.bagGrid;
    }

    static Backpack depot() {
        return Game.petScreen.depotGrid;
    }

    /** Three eggs (128) bought in the gold shop, then the depot opened. */
    @BeforeClass
    public static void eggsInTheBag() throws Exception {
        GameRunner.toIdleTown();
        NpcPanel.open(13, 2);
        // Same key sequence as a crystal shop purchase; the assert below checks it leaves three
        // eggs in the bag.
        GameRunner.press(GameRunner.UP);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.UP);
        GameRunner.press(GameRunner.UP);
        GameRunner.press(GameRunner.FIRE);
        NpcPanel.yes();
        NpcPanel.close();
        assertEquals(3, bag().countOf(128));
        NpcPanel.open(11, 4);
    }

    @Test
    public void a_depositMovesTheWholeStack() throws Exception {
        assertEquals(128, Game.petScreen.selectedItem.id);
        GameRunner.press(GameRunner.FIRE);             // {deposit, info, move, drop}
        GameRunner.press(GameRunner.FIRE);
        assertEquals(0, bag().countOf(128));
        assertEquals(3, depot().countOf(128));
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_depotIsSavedWithTheGame() throws Exception {
        NpcPanel.close();
        NpcPanel.open(10, 5);                          // the quartermaster's "save"
        assertEquals("保存完毕", NpcPanel.message());
        NpcPanel.closeMessage();
        NpcPanel.close();
        // The depot is asserted empty between the reset and the load, so the three eggs found
        // afterwards can only have come back from the save.
        GameRunner.onEventThread(() -> {
            GameRunner.canvas.resetGame();             // what the main menu's Continue does
            assertEquals(0, depot().countOf(128));
            GameCanvas.loadGame();
            // Level 99 with phase 19 returns the game to the town, and the wait below checks this
            // before the depot is read.
            Game.currentLevel = 99;
            GameRunner.canvas.setScreen(GameRunner.canvas.inputHandler, (byte) 19, (byte) -1);
        });
        assertTrue(GameRunner.waitFor(GameScreen.class, 19));
        assertEquals(3, depot().countOf(128));
        assertEquals(18, depot().slots[0].capacity);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void c_withdrawMovesItBack() throws Exception {
        NpcPanel.open(11, 4);
        GameRunner.press(GameRunner.UP);               // bag → depot
        assertEquals(128, Game.petScreen.selectedItem.id);
        GameRunner.press(GameRunner.FIRE);             // {withdraw, info, move}
        GameRunner.press(GameRunner.FIRE);
        assertEquals(3, bag().countOf(128));
        assertEquals(0, depot().countOf(128));
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void d_fullBagRefusesTheWithdrawal() throws Exception {
        depot().addItem(new Equipment(144));
        // With the bag filled with item 100 until no slot is free, withdrawing 144 meets a full
        // bag; frames(3) lets the panel show 144 as the selection.
        while (bag().hasFreeSlot()) {
            bag().addItem(new Equipment(100));
        }
        GameRunner.frames(3);
        assertEquals(144, Game.petScreen.selectedItem.id);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.FIRE);
        assertEquals("背包栏位不足", NpcPanel.message());
        assertEquals(1, depot().countOf(144));
        assertEquals(0, bag().countOf(144));
        NpcPanel.closeMessage();
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void e_fullDepotRefusesTheDeposit() throws Exception {
        while (depot().hasFreeSlot()) {
            depot().addItem(new Equipment(108));
        }
        // The depot is now full of 108. These DOWN presses move the cursor from the depot to the
        // bag's first cell, where the eggs lie, and all three stay in the bag after the refusal.
        GameRunner.press(GameRunner.DOWN);             // depot → bag, first cell: the eggs
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.DOWN);
        assertEquals(128, Game.petScreen.selectedItem.id);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.FIRE);
        assertEquals("仓库栏位不足", NpcPanel.message());
        assertEquals(3, bag().countOf(128));
        NpcPanel.closeMessage();
        assertEquals("", GameRunner.gameErrors());
    }
}
