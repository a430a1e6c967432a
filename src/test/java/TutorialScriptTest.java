import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The training stage (level 0): walking into the script area of map tile 39 runs script (0,39): keys taken
 * away, the training text shown (dialog "0", paged with the action key while the script waits), the area
 * disarmed, the keys given back. The tutorial script (0,99) is started by nothing in the program (no map tile
 * or code names event 99), so it is not reachable from a new game.
 */
public class TutorialScriptTest {
    private static boolean until(java.util.concurrent.Callable<Boolean> c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (c.call().booleanValue()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void trainingAreaShowsItsTextOnceThenGivesTheKeysBack() throws Exception {
        GameRunner.toTutorial();
        final int[][] script = ScriptRunner.getScript(0, 39);
        assertEquals("area armed", 0, script[0][2]);
        GameRunner.canvas.keyPressed(GameRunner.RIGHT);
        boolean opened = GameRunner.waitFor(GameScreen.class, 8, 8000);
        GameRunner.canvas.keyReleased(GameRunner.RIGHT);
        assertTrue("walking into the area opens the training text", opened);
        assertEquals("0", Game.dialogName);
        assertSame(script, Game.scriptRunner.commands);
        Thread.sleep(500);
        assertTrue("script waits on its text", Game.scriptPending && Game.scriptRunner.commands[Game.scriptRunner.pc][0] == 4);
        for (int i = 0; i < 30 && GameRunner.canvas.stateStore != null; i++) {
            GameRunner.press(GameRunner.FIRE);
        }
        assertTrue("back in the stage", GameRunner.waitFor(GameScreen.class, 1, 3000));
        assertTrue("script ends", until(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() { return Boolean.valueOf(!Game.scriptPending); }
        }, 3000));
        assertEquals("area disarmed", 1, script[0][2]);
        assertEquals("key 5 attacks again", 5, GameCanvas.keyCodeMap[0]['5']);
        assertEquals("right key moves again", 12, GameCanvas.keyCodeMap[0][4]);

        // back over the area: it does not run a second time
        int x = Game.player.posX;
        GameRunner.hold(GameRunner.LEFT, 1200);
        assertTrue("hero walks left", Game.player.posX < x);
        GameRunner.hold(GameRunner.RIGHT, 1200);
        Thread.sleep(300);
        assertFalse(Game.scriptPending);
        assertEquals(1, GameRunner.canvas.currentScreen.phase);
        assertEquals("", GameRunner.gameErrors());
    }
}
