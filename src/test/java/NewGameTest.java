/*
 * Three tests share one run in name order. Test a opens the clear-save box from the menu and
 * closes it two ways, then plants values a played game leaves, confirms a new game and checks
 * every starting value. Test b measures the story scroll with and without the action key held and
 * lets the story end into the tutorial. Test c checks that the hero rests on the ground there and
 * can walk.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {
    @Test
    public void a_clearSaveBoxThenNewGameResetsEverything() throws Exception {
        GameRunner.toMainMenu();
        MainMenuScene menu = GameRunner.canvas.menuScreen;
        // With a save present, FIRE on New game opens box 1 rather than starting.
        GameRunner.press(GameRunner.FIRE);
        assertEquals("清空存档？ box", 1, menu.subState);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertEquals("right soft key closes it", 0, menu.subState);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.LEFT);
        // LEFT then RIGHT puts the cursor back on 否 before it is chosen.
        GameRunner.press(GameRunner.RIGHT);
        GameRunner.press(GameRunner.FIRE);
        assertEquals("否 closes it", 0, menu.subState);
        assertEquals(1, menu.phase);

        // state a played game leaves behind
        GameConfig.gold = 3;
        GameConfig.crystals = 4;
        GameConfig.heroLevel = 7;
        GameConfig.baseStrength = 1;
        // The team grid is emptied, so the starting pet checked below must come from the new game
        // itself.
        Game.petScreen.teamGrid.reset();
        // The old hero is kept to prove a new Monster replaces it.
        Monster old = Game.player;
        GameRunner.press(GameRunner.FIRE);
        // LEFT moves the box cursor to 是, so this FIRE confirms.
        GameRunner.press(GameRunner.LEFT);
        GameRunner.press(GameRunner.FIRE);
        assertTrue("story scroll", GameRunner.waitFor(TitleScreen.class, 2));
        assertEquals("gold", 1000, GameConfig.gold);
        assertEquals("crystals", 500, GameConfig.crystals);
        assertEquals("level", 1, GameConfig.heroLevel);
        assertEquals(39, GameConfig.baseStrength);
        assertEquals(6, GameConfig.baseVitality);
        assertEquals(38, GameConfig.baseAgility);
        // Every quest must be back in state 0.
        for (int i = 0; i < QuestManager.quests.length; i++) {
            assertEquals("quest " + i + " from script.qsc, not taken", 0, QuestManager.quests[i].state);
        }
        assertEquals("pet", 149, Game.petScreen.teamGrid.slots[0].items[0].id);
        assertEquals("weapon", 173, Game.petScreen.getPetAt(0).id);
        assertNotSame("a new hero", old, Game.player);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_storyScrollsFasterWhileActionHeldThenTutorial() throws Exception {
        // Measured before the key is held, as the baseline.
        double slow = GameRunner.scrollPerFrame();
        GameRunner.down(GameRunner.FIRE, 2);
        double fast = GameRunner.scrollPerFrame();
        assertTrue("scrolls up: " + slow + " px a frame", slow > 0);
        // Held, the scroll must be more than three times as fast.
        assertTrue("held action key: " + fast + " against " + slow + " px a frame", fast > 3 * slow);
        // held to the end of the text: the tutorial stage loads by itself
        boolean ended = GameRunner.waitFor(GameScreen.class, -99);
        // Released whether or not the story ended, so the next test does not start with the key
        // down.
        GameRunner.up(GameRunner.FIRE);
        assertTrue("story ends", ended);
        assertTrue("tutorial stage", GameRunner.waitFor(GameScreen.class, 1));
        assertEquals(0, Game.currentLevel);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void c_tutorialStageWithHeroOnGround() throws Exception {
        Monster hero = Game.player;
        // No frame limit is given here.
        assertTrue("hero idle", GameRunner.until(() -> hero.state == 1));
        int y = hero.posY;
        GameRunner.frames(10);
        assertEquals("hero rests", y, hero.posY);
        // Positions shifted right by 7 give pixels, and tiles are 24 px. The row under the hero's
        // feet is (y + 24) / 24, so y = 72 px checks row 4, and tile values of 32 or more count as
        // ground.
        assertTrue("hero stands on ground", Game.tileMap[((y >> 7) + 24) / 24][(hero.posX >> 7) / 24] >= 32);
        int x = hero.posX;
        // Sixteen frames of RIGHT must move the hero right.
        GameRunner.hold(GameRunner.RIGHT, 16);
        assertTrue("hero walks right", hero.posX > x);
        assertEquals("", GameRunner.gameErrors());
    }
}
