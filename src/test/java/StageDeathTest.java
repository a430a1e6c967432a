import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The hero's death (life at 0, GameScreen.paintGameplay): in the tutorial he revives; on level 4 (reached from the
 * tutorial through the exits of levels 0-3) the scripted defeat (script 4,41) plays and leads to the village;
 * elsewhere (stage 5, entered from the village) he loses a tenth of his gold and is sent to the village.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageDeathTest {
    @Test
    public void a_inTheTutorialTheHeroRevives() throws Exception {
        GameRunner.toTutorial();
        StageSteps.toStage(0);
        int gold = GameConfig.maxValue;
        Game.player.hp = 0;
        GameRunner.frames(5);
        assertEquals("full life again", Game.player.maxHp, Game.player.hp);
        assertEquals(0, Game.currentLevel);
        assertEquals(1, StageSteps.phase());
        assertEquals("no gold lost", gold, GameConfig.maxValue);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_onLevel4TheScriptedDefeatPlays() throws Exception {
        for (int level = 0; level < 4; level++) {
            StageSteps.walkTo(864);
            GameRunner.press(GameRunner.FIRE);
            StageSteps.toStage(level + 1);
        }
        int gold = GameConfig.maxValue;
        Game.player.hp = 0;
        StageSteps.frames(3);
        assertEquals("kept alive for the script", 1, Game.player.hp);
        assertSame("defeat script", ScriptRunner.getScript(4, 41), Game.scriptRunner.commands);
        assertTrue("its first conversation", GameRunner.waitFor(GameScreen.class, 8, 5000));
        assertEquals("2", Game.dialogName);
        for (int i = 0; i < 300 && !(Game.currentLevel == 99 && StageSteps.phase() == 19); i++) {
            if (StageSteps.phase() == 8) {
                GameRunner.press(GameRunner.RIGHT_SOFT);
            }
            Thread.sleep(100);
        }
        assertEquals("village", 99, Game.currentLevel);
        assertEquals(19, StageSteps.phase());
        assertEquals("gear given by the script", 175, Game.petScreen.petGrid.slots[0].items[0].id);
        assertEquals("return brick in the bag", 1, Game.petScreen.bagGrid.countOf(152));
        assertEquals("no gold lost", gold, GameConfig.maxValue);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void c_elsewhereATenthOfTheGoldIsLostAndTheHeroGoesToTheVillage() throws Exception {
        GameRunner.closeDialogs(); // the village's first visit
        StageSteps.stage5FromTown();
        int gold = GameConfig.maxValue;
        Game.player.hp = 0;
        assertTrue("village", GameRunner.waitFor(GameScreen.class, 19));
        assertEquals(99, Game.currentLevel);
        assertEquals("a tenth of the gold lost", gold - gold / 10, GameConfig.maxValue);
        assertEquals("full life", Game.player.maxHp, Game.player.hp);
        assertEquals("", GameRunner.gameErrors());
    }
}
