import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The level-4 cutscenes of the prologue: the ambush area (map tile 40, script (4,40)) and the scripted
 * defeat (script (4,41), started by GameScreen.paintGameplay when the hero's life runs out on level 4).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CutsceneTest {
    /** Level change as a stage exit or script opcode 22 does it: next level, direction, exit animation. */
    private static void toLevel(int level) throws Exception {
        Game.nextLevel = (byte) level;
        Game.transitionDir = 0;
        Game.showDeath = true;
        GameRunner.waitFor(GameScreen.class, -2, 10000);
        assertTrue("level " + level, GameRunner.waitFor(GameScreen.class, 1, 20000));
        assertEquals(level, Game.currentLevel);
        Thread.sleep(1000);
    }

    /** Pages the open dialog with the action key until it closes. */
    private static void readDialog() throws Exception {
        for (int i = 0; i < 30 && GameRunner.canvas.stateStore != null; i++) {
            GameRunner.press(GameRunner.FIRE);
        }
        assertNull("dialog closed", GameRunner.canvas.stateStore);
    }

    @Test
    public void a_ambushAreaShowsItsTextThenSetsMechDogsOnTheHero() throws Exception {
        GameRunner.toTutorial();
        toLevel(4);
        int dogs = GameRunner.countMonsters(16);
        GameRunner.canvas.keyPressed(GameRunner.RIGHT);
        boolean opened = GameRunner.waitFor(GameScreen.class, 8, 8000);
        GameRunner.canvas.keyReleased(GameRunner.RIGHT);
        assertTrue("walking into the area opens text 1", opened);
        assertEquals("1", Game.dialogName);
        assertEquals("nothing spawned before the text closes", dogs, GameRunner.countMonsters(16));
        readDialog();
        assertTrue(GameRunner.waitFor(GameScreen.class, 1, 15000));
        Thread.sleep(300);
        assertFalse("script ended", Game.scriptPending);
        assertTrue("mech dogs set on the hero", GameRunner.countMonsters(16) > dogs);
        assertEquals("area disarmed", 1, ScriptRunner.getScript(4, 40)[0][2]);
        assertEquals("keys given back", 14, GameCanvas.keyCodeMap[0][5]);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_defeatOnLevel4ReplacesTheGearAndCarriesTheHeroToTown() throws Exception {
        assertEquals(173, Game.petScreen.petGrid.slots[0].items[0].id);
        int before = GameRunner.countMonsters(16);
        // the hero's life runs out (the boss of level 4 outclasses him); paintGameplay takes it from here
        Game.player.hp = 0;
        assertTrue("text 2", GameRunner.waitFor(GameScreen.class, 8, 5000));
        assertEquals("2", Game.dialogName);
        assertEquals("the hero is kept alive", 1, Game.player.hp);
        assertSame(ScriptRunner.getScript(4, 41), Game.scriptRunner.commands);
        readDialog();
        // villagers run in (kind 16) while the markers show, then text 3
        for (int i = 0; i < 200 && GameRunner.canvas.stateStore == null; i++) {
            Thread.sleep(25);
        }
        assertEquals("text 3", "3", Game.dialogName);
        assertTrue("villagers ran in", GameRunner.countMonsters(16) > before);
        readDialog();
        assertTrue("town", GameRunner.waitFor(GameScreen.class, 19, 20000));
        assertEquals(99, Game.currentLevel);
        PetScreen p = Game.petScreen;
        assertEquals("weapon", 175, p.petGrid.slots[0].items[0].id);
        assertEquals("head", 108, p.petGrid.slots[1].items[0].id);
        assertEquals("armour", 100, p.petGrid.slots[2].items[0].id);
        assertEquals("shoes", 116, p.petGrid.slots[3].items[0].id);
        assertEquals("return brick in the bag", 1, p.bagGrid.countOf(152));
        assertEquals("full life", Game.player.maxHp, Game.player.hp);
        assertEquals("cutscene disarmed", 1, ScriptRunner.getScript(4, 41)[0][2]);
        assertEquals("", GameRunner.gameErrors());
    }
}
