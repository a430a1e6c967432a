import static org.junit.Assert.*;

import java.lang.reflect.Field;

/** Key sequences of the stage jobs (pickups, exits, death, HUD): reaching a stage, walking, the exit key. */
public class StageSteps {
    static int phase() {
        return GameRunner.canvas.currentScreen.phase;
    }

    /** Hero x in pixels. */
    static int heroX() {
        // posX is fixed point with 7 fraction bits, so the shift gives whole pixels; for example
        // posX 15360 >> 7 = 120 px.
        return Game.player.posX >> 7;
    }

    /**
     * Reads a private numeric field of the pet screen by reflection. Going through Number lets
     * byte, short and int fields all come back as int.
     */
    private static int panel(String name) throws Exception {
        Field f = PetScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return ((Number) f.get(Game.petScreen)).intValue();
    }

    /** In the town: the quartermaster's (NPC kind 10) menu, cursor on the item whose code is item, chosen. */
    private static void quartermaster(int item) throws Exception {
        // Only one LEFT press is taken, so this expects the cursor on slot 0 (kind 10) or slot 1
        // (kind 13), whose left neighbour is slot 0.
        if (Game.currentTrigger.kind != 10) {
            GameRunner.press(GameRunner.LEFT);
        }
        GameRunner.press(GameRunner.FIRE);
        assertTrue("NPC menu", GameRunner.waitFor(GameScreen.class, 16));
        // Gives up after 10 DOWN presses. The FIRE below is sent even if item was never reached.
        for (int i = 0; i < 10 && Game.currentTrigger.args[panel("bagCursor")] != item; i++) {
            GameRunner.press(GameRunner.DOWN);
        }
        GameRunner.press(GameRunner.FIRE);
    }

    /** New game, the town, quest 0 taken from the quartermaster, then stage 5 from his stage select (page 6, first stage). */
    static void toStage5() throws Exception {
        GameRunner.toIdleTown();
        stage5FromTown();
    }

    /** From the idle town: quest 0 from the quartermaster (its dialog, then the town's dialog 21), then stage 5. */
    static void stage5FromTown() throws Exception {
        quartermaster(1);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.closeDialog("dialog0");
        GameRunner.closeDialog("21");
        assertEquals("quest 0 taken", 3, QuestManager.quests[0].state);
        assertTrue(GameRunner.waitFor(GameScreen.class, 19));
        quartermaster(8);
        GameRunner.press(GameRunner.FIRE);
        toStage(5);
    }

    /** Waits for stage level to run (phase 1), its opening conversations closed and the hero's entry (state 45) over. */
    static void toStage(int level) throws Exception {
        // Phase 8 also counts as running, because the stage's opening conversations may already be
        // up when it starts.
        GameRunner.Cond running = () -> Game.currentLevel == level && (phase() == 1 || phase() == 8);
        assertTrue("stage " + level, GameRunner.until(running));
        GameRunner.frames(2); // an exit's frame sets the level a moment before it starts the loading (phase -2)
        assertTrue("stage " + level, GameRunner.until(running));
        GameRunner.closeDialogs();
        // State 45 is the hero's entry; keys are only useful once it is over.
        assertTrue("hero in", GameRunner.until(() -> Game.player.state != 45));
        assertEquals("stage running", 1, phase());
    }

    /** A stage requested as the town's stage select (dir 2) or an exit (dir 0) does; from the idle town first when no game runs. */
    static void enterStage(int level, int dir) throws Exception {
        if (GameRunner.canvas == null) {
            GameRunner.toIdleTown();
        }
        // The stage is requested from the town, so any other screen is replaced by the town first.
        // This runs on the event thread, like the game's own screen changes.
        if (phase() != 19) { // back to the town first
            GameRunner.onEventThread(() -> GameRunner.canvas.setScreen(GameRunner.canvas.inputHandler, (byte) 19, (byte) 0));
            assertTrue(GameRunner.waitFor(GameScreen.class, 19));
        }
        // Level and direction are written before the loading flag that makes the game read them.
        GameRunner.onEventThread(() -> {
            Game.currentLevel = (byte) level;
            Game.transitionDir = (byte) dir;
            Game.mapView.loading = true;
        });
        toStage(level);
        assertTrue("hero idle", GameRunner.heroIn(1));
    }

    /** Walks (left/right held in steps) until the hero is within 6 px of x; conversations on the way are closed. */
    static void walkTo(int x) throws Exception {
        // At most 300 rounds; rounds spent closing conversations count toward that limit too.
        for (int i = 0; i < 300; i++) {
            if (phase() == 8) {
                GameRunner.press(GameRunner.RIGHT_SOFT);
                continue;
            }
            int d = x - heroX();
            if (Math.abs(d) <= 6) {
                return;
            }
            // Steps are 6 frames when farther than 60 px and 2 frames near the target, to stay
            // inside the 6 px window.
            GameRunner.hold(d > 0 ? GameRunner.RIGHT : GameRunner.LEFT, Math.abs(d) > 60 ? 6 : 2);
        }
        fail("hero at " + heroX() + ", not at " + x);
    }

    /** The triggers of kind given now in the stage. */
    static java.util.Vector triggers(int kind) {
        java.util.Vector v = new java.util.Vector();
        for (int i = 0; i < Game.triggers.length; i++) {
            if (Game.triggers[i] != null && Game.triggers[i].kind == kind) {
                v.addElement(Game.triggers[i]);
            }
        }
        return v;
    }

    /**
     * Written by the watcher thread and read by the test thread.
     */
    private static final java.util.Vector toasts = new java.util.Vector();
    private static Thread watcher;

    /** From now on, notes each toast (Effect with a text) the game shows as "kind:text", so short-lived ones are not missed. */
    static synchronized void watchToasts() {
        toasts.removeAllElements();
        // Only one watcher is ever started; later calls just clear the list of notes.
        if (watcher != null) {
            return;
        }
        watcher = new Thread() {
            public void run() {
                java.util.Vector seen = new java.util.Vector();
                while (true) {
                    for (int i = 0; i < Game.effects.length; i++) {
                        Effect e = Game.effects[i];
                        if (e != null && e.label != null && !seen.contains(e)) {
                            seen.addElement(e);
                            toasts.addElement(e.kind + ":" + e.label);
                        }
                    }
                    // Keeps the seen list to about 200 effects by dropping the oldest. A dropped
                    // effect that is still shown would be noted a second time.
                    if (seen.size() > 200) {
                        seen.removeElementAt(0);
                    }
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException end) {
                        return;
                    }
                }
            }
        };
        // As a daemon thread it does not keep the JVM alive after the tests end.
        watcher.setDaemon(true);
        watcher.start();
    }

    /** True when a toast of kind given with text was shown since watchToasts, waiting up to 60 frames for it. */
    static boolean sawToast(int kind, String text) throws Exception {
        // Entries look like "3:text" for an effect of kind 3.
        return GameRunner.until(60, () -> toasts.contains(kind + ":" + text));
    }
}
