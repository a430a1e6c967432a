import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The hero's death (life at 0, GameScreen.paintGameplay): in the tutorial he revives; on level 4 (reached from the
 * tutorial through the exits of levels 0-3) the ambush and the boss beat him and the scripted defeat (script 4,41)
 * plays and leads to the village;
 * elsewhere (stage 5, entered from the village) he loses a tenth of his gold and is sent to the village.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageDeathTest {
    @Test
    public void a_inTheTutorialTheHeroRevives() throws Exception {
        GameRunner.toTutorial();
        StageSteps.toStage(0);
        int gold = GameConfig.gold;
        // The death check runs while the frame is painted, so a few frames are needed to see the
        // revive.
        Game.player.hp = 0;
        GameRunner.frames(5);
        assertEquals("full life again", Game.player.maxHp, Game.player.hp);
        assertEquals(0, Game.currentLevel);
        // Phase 1 is a running stage.
        assertEquals(1, StageSteps.phase());
        assertEquals("no gold lost", gold, GameConfig.gold);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_onLevel4TheAmbushAndTheBossBeatTheHeroStandingStillAndTheDefeatLeadsToTheVillage() throws Exception {
        // Each of levels 0 to 3 has its next exit at 864; FIRE takes it.
        for (int level = 0; level < 4; level++) {
            StageSteps.walkTo(864);
            GameRunner.press(GameRunner.FIRE);
            StageSteps.toStage(level + 1);
        }
        int gold = GameConfig.gold;
        StageSteps.walkTo(140); // into the ambush area (script 4,40)
        Monster boss = Game.units[0];
        assertEquals("the boss GameScreen places", 91, boss.kind);
        boolean ambush = false, barrage = false, bossAway = false, defeat = false;
        int hp = Game.player.hp;
        // the hero stands still: only the conversations are closed
        for (int i = 0; i < 12000 && !(Game.currentLevel == 99 && StageSteps.phase() == 19); i++) {
            // Phase 8 is a conversation; RIGHT_SOFT closes it so the script goes on.
            if (StageSteps.phase() == 8) {
                GameRunner.press(GameRunner.RIGHT_SOFT);
            }
            // The position is taken before the frame, so movement during this frame is caught.
            int x = boss.posX, y = boss.posY;
            boolean away = !SpriteAnimator.boxesOverlap(boss.getTransformedBox(0, true, true),
                    new int[] {Game.cameraX << 7, Game.cameraY << 7, 30720, 40960});
            GameRunner.frames(1);
            bossAway |= away && (boss.posX != x || boss.posY != y);
            defeat |= Game.scriptRunner.commands == ScriptRunner.getScript(4, 41);
            // Only life lost on level 4 is sorted: a hit by a touching unit of kind 56 counts as a
            // blast, and any other hit while kind-16 monsters live counts as the ambush.
            if (Game.currentLevel == 4 && Game.player.hp < hp) {
                boolean blast = false;
                for (int k = 0; k < Game.allUnits.length; k++) {
                    Unit unit = Game.allUnits[k]; // read once: the game runs on while the test looks
                    blast |= unit != null && unit.kind == 56 && unit.collidesWithAnimator(0, Game.player, 0);
                }
                barrage |= blast;
                ambush |= !blast && GameRunner.countMonsters(16) > 0;
            }
            hp = Game.player.hp;
        }
        assertTrue("the ambush monsters (kind 16) hit the hero", ambush);
        assertTrue("the boss's blasts (unit 56) hit the hero", barrage);
        assertTrue("the boss fights on out of view", bossAway);
        assertTrue("defeat script", defeat);
        assertEquals("village", 99, Game.currentLevel);
        assertEquals(19, StageSteps.phase());
        // Gear slot 0 of the panel holds item 175, which the defeat script gives.
        assertEquals("gear given by the script", 175, Game.petScreen.petGrid.slots[0].items[0].id);
        assertEquals("return brick in the bag", 1, Game.petScreen.bagGrid.countOf(152));
        assertEquals("no gold lost", gold, GameConfig.gold);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void c_elsewhereATenthOfTheGoldIsLostAndTheHeroGoesToTheVillage() throws Exception {
        GameRunner.closeDialogs(); // the village's first visit
        StageSteps.stage5FromTown();
        int gold = GameConfig.gold;
        Game.player.hp = 0;
        assertTrue("village", GameRunner.waitFor(GameScreen.class, 19));
        assertEquals(99, Game.currentLevel);
        // Integer division: with 1234 gold, 123 is lost and 1111 is kept.
        assertEquals("a tenth of the gold lost", gold - gold / 10, GameConfig.gold);
        assertEquals("full life", Game.player.maxHp, Game.player.hp);
        assertEquals("", GameRunner.gameErrors());
    }
}
