/*
 * Drives the town character panel through its pet tab and achievement tab with simulated key
 * presses, checking game state after each step. The tests share one static panel and run in name
 * order, so each starts from the cursor, chosen pet and pet levels the previous one left. b_ feeds
 * the pet chosen in a_, c_ feeds from the bag cursor that b_ left, d_ leaves that list for the
 * achievement tab, and e_ saves and reloads the achievements that c_ unlocked. Every test but e_
 * ends by asserting that the game logged no errors.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Character panel in town: the pet tab (choose, feed) and the achievement tab. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PanelPetsAchievementsTest {
    /**
     * Set once in toPetTab and then read by every test, so all tests work on the same panel
     * object.
     */
    static PetScreen panel;

    @BeforeClass
    public static void toPetTab() throws Exception {
        panel = PanelHelper.toTown();
        PanelHelper.open();
        PanelHelper.toTab(2);
        GameRunner.press(GameRunner.FIRE); // into the list: the bag, whose up link is the pet column
        // Confirms the cursor landed in the bag, which the first test relies on when it presses UP
        // to reach the pet column.
        assertSame(panel.bagGrid, panel.activeGrid);
    }

    /**
     * Returns the first item of team slot i, the pet shown there; the slot is assumed to hold one,
     * as it does for slots 0, 1 and 2 used here.
     */
    static Equipment pet(int i) {
        return panel.teamGrid.slots[i].items[0];
    }

    @Test
    public void a_choosePetAddsItsStatsAndShowsTheFollower() throws Exception {
        // -1 marks that no pet is chosen, so this test must run first on a fresh town.
        assertEquals(-1, Game.selectedPet);
        // Max HP before any pet bonus; each later assertion adds exactly one pet's life to it,
        // which shows that a new pick replaces the old bonus rather than stacking on it.
        int maxHp = Game.player.maxHp;
        GameRunner.press(GameRunner.UP);
        GameRunner.press(GameRunner.DOWN); // pet slot 1 (吕布)
        assertSame(pet(1), panel.selectedItem);
        PanelHelper.menu(0); // 选择
        assertEquals(1, Game.selectedPet);
        assertEquals(3, Game.petFollower.actionIndex);
        assertEquals(maxHp + pet(1).stats.life, Game.player.maxHp);
        PanelHelper.menu(0); // the same again changes nothing
        assertEquals(maxHp + pet(1).stats.life, Game.player.maxHp);
        // Choosing pet 0 after pet 1 leaves only pet 0's life added, so the earlier bonus is taken
        // off first.
        GameRunner.press(GameRunner.UP); // pet 0 (关羽) replaces it
        PanelHelper.menu(0);
        assertEquals(0, Game.selectedPet);
        assertEquals(maxHp + pet(0).stats.life, Game.player.maxHp);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_feedPetWithArmour() throws Exception {
        // Empties the bag so the armour added next is the only bag item under the cursor.
        panel.bagGrid.reset();
        panel.bagGrid.addItem(new Equipment(108)); // tier 1
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.DOWN);
        GameRunner.press(GameRunner.DOWN); // down the pet column into the bag
        assertSame(panel.bagGrid, panel.activeGrid);
        // Read before feeding, because the gain is applied only after the feed's frames run.
        int life = pet(0).stats.life;
        int maxHp = Game.player.maxHp;
        PanelHelper.menu(0); // 喂养
        assertArrayEquals(new byte[] {13, 5, 9, 6}, PanelHelper.actions());
        assertEquals("the item is eaten", 0, panel.bagGrid.countOf(108));
        // params[1] is the pet's experience, going by c_: a tier 1 meal takes a fresh pet to 3.
        assertEquals(3, pet(0).params[1]);
        // rewardValues is the panel's list of gains from the feed; index 0 is the life gain, since
        // it is added below to both life and max HP.
        int gain = ((int[]) PanelHelper.get("rewardValues"))[0];
        assertTrue(gain > 0);
        // The stat change lands only after frames pass, so 25 frames run before checking.
        GameRunner.frames(25);
        assertEquals(life + gain, pet(0).stats.life);
        assertEquals(maxHp + gain, Game.player.maxHp);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void c_feedToLevelThreeUnlocksTheAchievements() throws Exception {
        // a pet fed nearly to level 3, and the other two at level 3 (as a save holds them)
        pet(0).params[0] = 2;
        // params[0] is the level and params[1] the experience; 99 leaves the pet just short of
        // level 3, so one tier 3 meal crosses it.
        pet(0).params[1] = 99;
        // With the other two pets already at level 3, this feed brings all three there, and that
        // unlocks flags 10 and 11.
        pet(1).params[0] = 3;
        pet(2).params[0] = 3;
        // Defense before the level-up; the level-up share is at least a quarter of it (defense >>
        // 2, so 40 gives 10).
        int defense = pet(0).stats.defense;
        panel.bagGrid.addItem(new Equipment(116)); // tier 3
        PanelHelper.menu(0);
        // Index 2 of rewardValues holds the defense gain.
        int gain = ((int[]) PanelHelper.get("rewardValues"))[2];
        assertTrue("level-up quarter included", gain >= defense >> 2);
        assertEquals(3, pet(0).params[0]);
        assertEquals("the bar is pinned full", pet(0).params[2], pet(0).params[1]);
        assertTrue(Game.achievedFlags[10]);
        assertTrue(Game.achievedFlags[11]);
        assertEquals(2, Game.achievedCount);
        GameRunner.frames(25);
        // A second tier 3 meal at level 3 must leave both the level and the full bar unchanged.
        panel.bagGrid.addItem(new Equipment(116));
        PanelHelper.menu(0);
        assertEquals("no more experience at level 3", 3, pet(0).params[0]);
        assertEquals(pet(0).params[2], pet(0).params[1]);
        GameRunner.frames(25);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void d_achievementListAndTextPage() throws Exception {
        GameRunner.press(GameRunner.RIGHT_SOFT); // leave the list
        PanelHelper.toTab(4);
        GameRunner.press(GameRunner.FIRE);
        // Eleven DOWN presses from entry 0 put the cursor on entry 11, one of the two achievements
        // unlocked in c_.
        for (int i = 0; i < 11; i++) {
            GameRunner.press(GameRunner.DOWN);
        }
        assertEquals(11, PanelHelper.num("targetIndex"));
        GameRunner.press(GameRunner.FIRE);
        GameRunner.frames(2);
        // Fire on an entry opens its text page (screenMode 8), whose first line is field 1 of that
        // achievement's name entry.
        assertEquals(8, PanelHelper.num("screenMode"));
        assertEquals(Game.achievementNames[11][1], ((String[]) PanelHelper.get("dialogLines"))[0]);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.frames(2);
        // Right soft key goes back to list mode 0 on the same tab and entry.
        assertEquals(0, PanelHelper.num("screenMode"));
        assertEquals(4, PanelHelper.num("tabIndex"));
        assertEquals("back on the same entry", 11, PanelHelper.num("targetIndex"));
        PanelHelper.close();
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void e_achievementCountSurvivesSaveAndContinue() throws Exception {
        // Save, reset and load run together on the event thread, and the assertion inside runs
        // there too.
        GameRunner.onEventThread(() -> {
            GameCanvas.saveGame();
            GameRunner.canvas.resetGame(); // what the main menu's Continue does
            // Reset clears the count, so the 2 found after loading must come from the saved
            // record.
            assertEquals(0, Game.achievedCount);
            GameCanvas.loadGame();
        });
        assertTrue(Game.achievedFlags[10] && Game.achievedFlags[11]);
        assertEquals(2, Game.achievedCount);
    }
}
