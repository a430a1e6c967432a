import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Stage exits (trigger kind 18, map tiles 18 / 9 / 25): standing on one shows its prompt, the action key leads to
 * the next stage, back to the previous one, or to the village. Stage 5 is entered from the town's stage select.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageExitDoorTest {
    /** The exit trigger of the stage whose args[0] (0 back, 1 next, 3 village) is kind. */
    private static Trigger door(int kind) {
        // Kind 18 is an exit; its args[0] tells where it leads.
        java.util.Vector v = StageSteps.triggers(18);
        for (int i = 0; i < v.size(); i++) {
            if (((Trigger) v.elementAt(i)).args[0] == kind) {
                return (Trigger) v.elementAt(i);
            }
        }
        // fail throws, so the null is never returned.
        fail("no exit of kind " + kind + " in level " + Game.currentLevel);
        return null;
    }

    @Test
    public void a_nextStageExitShowsItsPromptAndLeadsOn() throws Exception {
        StageSteps.toStage5();
        assertEquals("no prompt away from the exits", 0, Game.actionState[0]);
        // posX >> 7 gives the whole units that walkTo takes.
        StageSteps.walkTo(door(1).posX >> 7);
        // The prompt can take a few frames to appear after the hero stops.
        GameRunner.until(10, () -> Game.actionState[0] == 1);
        assertArrayEquals("prompt 按确认进入下个场景", new byte[] {1, 1}, Game.actionState);
        GameRunner.press(GameRunner.FIRE);
        StageSteps.toStage(6);
        // stage 6 is entered at its tile 9 (column 2): the hero stands at (2 + 1) * 24
        assertEquals(72, StageSteps.heroX());
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_backExitReturnsToThePreviousStageAtItsExit() throws Exception {
        // A spot 4 units short of the back exit is still on it.
        StageSteps.walkTo((door(0).posX >> 7) - 4);
        GameRunner.until(10, () -> Game.actionState[0] == 1);
        assertArrayEquals("prompt 按确认返回上个场景", new byte[] {1, 0}, Game.actionState);
        GameRunner.press(GameRunner.FIRE);
        StageSteps.toStage(5);
        // coming back (transitionDir 1) puts the hero on stage 5's next-stage exit, facing left (layer 2)
        assertEquals(door(1).posX >> 7, StageSteps.heroX());
        assertEquals(2, Game.player.layer);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void c_leavingTheExitTakesThePromptAwayAndTheKeyDoesNothing() throws Exception {
        // At 600 the hero is off every exit of stage 5.
        StageSteps.walkTo(600);
        GameRunner.frames(5);
        assertEquals("prompt gone", 0, Game.actionState[0]);
        GameRunner.press(GameRunner.FIRE);
        // Thirty frames would be enough for a transition to start if the key had taken an exit.
        GameRunner.frames(30);
        assertEquals(5, Game.currentLevel);
        assertFalse("no transition", Game.showDeath);
        assertEquals(1, StageSteps.phase());
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void d_villageExitReturnsToTown() throws Exception {
        StageSteps.walkTo(door(3).posX >> 7);
        GameRunner.until(10, () -> Game.actionState[0] == 1);
        assertArrayEquals("prompt 按确认返回村庄", new byte[] {1, 3}, Game.actionState);
        GameRunner.press(GameRunner.FIRE);
        assertTrue("town", GameRunner.waitFor(GameScreen.class, 19));
        assertEquals(99, Game.currentLevel);
        // Leaving a stage for the town frees its triggers.
        assertEquals("stage tables freed", 0, Game.triggerCount);
        assertEquals("", GameRunner.gameErrors());
    }
}
