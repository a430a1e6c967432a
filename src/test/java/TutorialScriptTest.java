import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The training stage (level 0): walking into the script area of map tile 39 runs script (0,39): keys taken
 * away, the training text shown (dialog "0", paged with the action key while the script waits), the area
 * disarmed, the keys given back. The tutorial script (0,99) is started by nothing in the program (no map tile
 * or code names event 99), so it is not reachable from a new game.
 */
public class TutorialScriptTest {
    @Test
    public void trainingAreaShowsItsTextOnceThenGivesTheKeysBack() throws Exception {
        GameRunner.toTutorial();
        final int[][] script = ScriptRunner.getScript(0, 39);
        // Column 2 of the script's first row is its armed flag: 0 armed, 1 disarmed. The runner
        // works on this same array, so disarming shows up here.
        assertEquals("area armed", 0, script[0][2]);
        // Held until the dialog opens; it is released before the assert so the key does not stay
        // held down after a failure.
        GameRunner.down(GameRunner.RIGHT, 0);
        boolean opened = GameRunner.waitFor(GameScreen.class, 8);
        GameRunner.up(GameRunner.RIGHT);
        assertTrue("walking into the area opens the training text", opened);
        assertEquals("0", Game.dialogName);
        assertSame(script, Game.scriptRunner.commands);
        // Command 4 is where the script waits on its text. The result here is not checked; the
        // assert on the next line checks it.
        GameRunner.until(20, () -> Game.scriptRunner.commands[Game.scriptRunner.pc][0] == 4);
        assertTrue("script waits on its text", Game.scriptPending && Game.scriptRunner.commands[Game.scriptRunner.pc][0] == 4);
        // Each FIRE pages the text; it is done once stateStore is cleared, with at most 30
        // presses.
        for (int i = 0; i < 30 && GameRunner.canvas.stateStore != null; i++) {
            GameRunner.press(GameRunner.FIRE);
        }
        assertTrue("back in the stage", GameRunner.waitFor(GameScreen.class, 1));
        assertTrue("script ends", GameRunner.until(60, () -> !Game.scriptPending));
        assertEquals("area disarmed", 1, script[0][2]);
        // Both key mappings were taken away by the script and must be back: '5' maps to 5 and key
        // 4 maps to 12.
        assertEquals("key 5 attacks again", 5, GameCanvas.keyCodeMap[0]['5']);
        assertEquals("right key moves again", 12, GameCanvas.keyCodeMap[0][4]);

        // back over the area: it does not run a second time
        int x = Game.player.posX;
        // 24 frames left, then 24 frames right, walks the hero back over the area.
        GameRunner.hold(GameRunner.LEFT, 24);
        assertTrue("hero walks left", Game.player.posX < x);
        GameRunner.hold(GameRunner.RIGHT, 24);
        GameRunner.frames(6);
        assertFalse(Game.scriptPending);
        assertEquals(1, GameRunner.canvas.currentScreen.phase);
        assertEquals("", GameRunner.gameErrors());
    }
}
