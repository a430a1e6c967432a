import static org.junit.Assert.*;

import org.junit.Test;

public class LaunchTest {
    @Test
    public void launchShowsSoundPromptThenMainMenu() throws Exception {
        GameRunner.toSoundPrompt();
        assertTrue("sound prompt after the logo", GameRunner.canvas.titleScreen.waitingInput);
        GameRunner.press(GameRunner.FIRE);
        assertTrue("sound on", Game.musicOn);
        assertTrue(GameRunner.canvas.titleScreen.animating);
        assertTrue("main menu after the logo animation", GameRunner.waitFor(MainMenuScene.class, 1, 20000));
        assertEquals("", GameRunner.gameErrors());
    }
}
