import static org.junit.Assert.*;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void newGameShowsStoryThenTutorialStageWithHeroOnGround() throws Exception {
        GameRunner.toMainMenu();
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.LEFT);
        GameRunner.press(GameRunner.FIRE);
        assertTrue("story scroll", GameRunner.waitFor(TitleScreen.class, 2, 10000));
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertTrue("tutorial stage", GameRunner.waitFor(GameScreen.class, 1, 20000));
        assertEquals(0, Game.currentLevel);
        Thread.sleep(1500);
        Monster hero = Game.player;
        int y = hero.posY;
        Thread.sleep(500);
        assertEquals("hero rests", y, hero.posY);
        assertTrue("hero stands on ground", Game.tileMap[((y >> 7) + 24) / 24][(hero.posX >> 7) / 24] >= 32);
        int x = hero.posX;
        GameRunner.hold(GameRunner.RIGHT, 800);
        assertTrue("hero walks right", hero.posX > x);
        assertEquals("", GameRunner.gameErrors());
    }
}
