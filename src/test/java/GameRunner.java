import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator inside the test's JVM (one game per test class, which runs in
 * its own JVM) and presses keys on its canvas as a player does. Every wait is on the game's own state or on its
 * frames, so a busy machine only makes a test slower.
 */
public class GameRunner {
    /**
     * Negative key codes as the canvas gets them for the soft keys, the action key and the four
     * directions.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    /**
     * Null until start finds the GameMIDlet; ExitTest uses null to mean the game has not started
     * yet.
     */
    public static GameCanvas canvas;

    private static DisplayAccess keys;

    /**
     * Collects everything written to stderr and is never cleared, so gameErrors also reports
     * errors from earlier tests in the class.
     */
    private static final ByteArrayOutputStream err = new ByteArrayOutputStream();

    /** A condition on the game's state, for until. */
    public interface Cond {
        boolean ok() throws Exception;
    }

    public static GameCanvas start() throws Exception {
        // The tee keeps stderr on the console while copying it; autoflush is on so each println
        // reaches both streams.
        System.setErr(new PrintStream(new TeeStream(System.err, err), true));
        // The emulator's main blocks while the game runs, so it gets its own thread. Record stores
        // are kept in memory, so no save carries over from one run to the next.
        new Thread() {
            public void run() {
                Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                    "--device", "org/microemu/device/large/device.xml", "GameMIDlet"});
            }
        }.start();
        // Frame-free wait: the counter does not move before the game runs, so this gives up only
        // after a minute.
        assertTrue("game started", until(() -> {
            Object midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet instanceof GameMIDlet) {
                canvas = ((GameMIDlet) midlet).canvas;
            }
            return canvas != null;
        }));
        // Display access exists only once the MIDlet is running, so it is taken after the wait.
        keys = MIDletBridge.getMIDletAccess().getDisplayAccess();
        return canvas;
    }

    /**
     * Waits until c holds; false once the game has run frames more frames, or for 0 once it has run 1200 frames (a
     * minute at 20 frames a second) and a minute has passed. Tests wait on the game's own state and frames; the clock
     * is only a safety net: a minute without a frame ends any wait.
     */
    public static boolean until(int frames, Cond c) throws Exception {
        int start = Game.frameCounter, last = start;
        long begin = System.currentTimeMillis(), seen = begin;
        while (!c.ok()) {
            long now = System.currentTimeMillis();
            if (Game.frameCounter != last) {
                last = Game.frameCounter;
                seen = now;
            }
            // With frames = 3 the wait ends 3 frames after the start. With 0 it needs both 1200
            // frames and 60 s. Either way, 60 s without a new frame ends it; the last c.ok() still
            // counts a condition met just at the limit.
            if ((frames > 0 ? last - start >= frames : last - start >= 1200 && now - begin > 60000) || now - seen > 60000) {
                return c.ok();
            }
            Thread.sleep(5);
        }
        return true;
    }

    public static boolean until(Cond c) throws Exception {
        return until(0, c);
    }

    /** A change to the game's state, for onEventThread. */
    public interface Step {
        void run() throws Exception;
    }

    /**
     * Runs step on the emulator's event thread, between two frames (the game runs its frames in paint, on that
     * thread), so a change made from a test never races a frame; returns once it has run.
     */
    public static void onEventThread(Step step) throws Exception {
        // A FutureTask carries the step's exception back to the test thread.
        java.util.concurrent.FutureTask<Object> task = new java.util.concurrent.FutureTask<Object>(() -> {
            step.run();
            return null;
        });
        // callSerially queues the task behind pending events, so it runs between two paints and
        // never during one.
        keys.getDisplay().callSerially(task);
        try {
            // A stuck event thread ends in TimeoutException after 60 s instead of hanging the
            // test.
            task.get(60, java.util.concurrent.TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) { // as if step had run here
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            // The step can only throw an Exception or an Error, so the cause is one or the other.
            throw (Exception) e.getCause();
        }
    }

    /** Waits until the game has run n more frames (GameCanvas.run counts them in Game.frameCounter). */
    public static void frames(int n) throws Exception {
        // For n <= 0 the condition holds at once and nothing is waited on; otherwise it stays
        // false and until returns after n frames.
        until(n, () -> n <= 0);
    }

    /**
     * The key goes down through the emulator's event queue, as a player's does (so it never races a paint), and
     * stays down while the game runs n frames: the event queue hands it to the game before the paint of the next
     * frame, so n - 1 frames at least see it held.
     */
    public static void down(int keyCode, int n) throws Exception {
        keys.keyPressed(keyCode);
        frames(n);
    }

    /** The key comes up; the game runs 3 more frames, so what the key does is done. */
    public static void up(int keyCode) throws Exception {
        up(keyCode, 3);
    }

    public static void up(int keyCode, int n) throws Exception {
        keys.keyReleased(keyCode);
        frames(n);
    }

    public static void hold(int keyCode, int frames) throws Exception {
        down(keyCode, frames);
        up(keyCode);
    }

    /** Presses and releases a key: down while the game runs 3 frames (2 at least see it held), then 3 more frames. */
    public static void press(int keyCode) throws Exception {
        hold(keyCode, 3);
    }

    /** Waits until the current screen is of the class given and in the phase given (any phase for -99). */
    public static boolean waitFor(Class screen, int phase) throws Exception {
        return until(() -> {
            LoadScreen s = canvas.currentScreen;
            return screen.isInstance(s) && (phase == -99 || s.phase == phase);
        });
    }

    /** Waits until the hero is in the state given. */
    public static boolean heroIn(int state) throws Exception {
        return until(() -> Game.player.state == state);
    }

    /** The conversation named name is open (GameScreen phase 8). */
    public static boolean dialogOpen(String name) {
        // The dialog name stays set after a dialog closes, so phase 8 and a non-null box are also
        // required.
        return canvas.currentScreen.phase == 8 && canvas.stateStore != null && name.equals(Game.dialogName);
    }

    /** Waits for the conversation named name and closes it at once with the right soft key. */
    public static void closeDialog(String name) throws Exception {
        assertTrue("dialog " + name, until(() -> dialogOpen(name)));
        ImageLoader box = canvas.stateStore;
        press(RIGHT_SOFT);
        // Another dialog may open right after, so only this box's absence is checked, not that
        // none is open.
        assertNotSame("dialog " + name + " closed", box, canvas.stateStore);
    }

    /** Closes each conversation (phase 8) that opens within 10 frames, with the right soft key. */
    public static void closeDialogs() throws Exception {
        // At most 20 dialogs; the first 10-frame wait with none open ends the loop.
        for (int i = 0; i < 20 && until(10, () -> canvas.currentScreen.phase == 8 && canvas.stateStore != null); i++) {
            press(RIGHT_SOFT);
        }
    }

    /** From the launch to the sound prompt that follows the logo. */
    public static void toSoundPrompt() throws Exception {
        start();
        assertTrue("sound prompt", until(() -> canvas.titleScreen != null && canvas.titleScreen.waitingInput));
    }

    /** From the launch to the main menu: the logo, the sound prompt (answered "no"), the logo animation. */
    public static void toMainMenu() throws Exception {
        toSoundPrompt();
        press(RIGHT_SOFT);
        assertTrue("main menu", waitFor(MainMenuScene.class, 1));
    }

    /** New game from the main menu (clear-save box answered yes), up to the story scroll. */
    public static void toStory() throws Exception {
        toMainMenu();
        press(FIRE);
        press(LEFT);
        press(FIRE);
        assertTrue("story", waitFor(TitleScreen.class, 2));
    }

    /** New game, story skipped: the tutorial stage with the hero placed and idle (state 1). */
    public static void toTutorial() throws Exception {
        toStory();
        press(RIGHT_SOFT);
        assertTrue("tutorial", waitFor(GameScreen.class, 1));
        assertTrue("hero idle", heroIn(1));
    }

    /** New game, then the town as the menu's Continue opens it (level 99, GameScreen phase 19), up to its first visit's dialog "4". */
    public static void toTown() throws Exception {
        toStory();
        // On the event thread, so the level and the screen change between two frames, not in the
        // middle of one.
        onEventThread(() -> {
            Game.currentLevel = 99;
            canvas.setScreen(canvas.inputHandler, (byte) 19, (byte) -1);
        });
        assertTrue("first visit's dialog", until(() -> dialogOpen("4")));
    }

    /** New game, then the town with its first visit's dialog closed: the town takes keys. */
    public static void toIdleTown() throws Exception {
        toTown();
        closeDialog("4");
        assertTrue("town", waitFor(GameScreen.class, 19));
    }

    /** Pixels the story or the credits (Game.scrollY) scroll up per frame, over the next 20 frames. */
    public static double scrollPerFrame() throws Exception {
        int frame = Game.frameCounter, y = Game.scrollY;
        frames(20);
        // Divides by the frames actually run, which may be more than 20. For example, y going from
        // 400 to 340 over 20 frames gives 3.0.
        return (y - Game.scrollY) / (double) (Game.frameCounter - frame);
    }

    /** How many monsters of a kind the stage holds. */
    public static int countMonsters(int kind) {
        int n = 0;
        for (int i = 0; i < Game.units.length; i++) {
            Monster m = Game.units[i]; // read once: the game runs on while the test looks
            if (m != null && m.kind == kind) {
                n++;
            }
        }
        return n;
    }

    /** The stack traces the game printed (caught in GameCanvas.paint or on the loader thread); sound-device faults of the host are left out. */
    public static String gameErrors() {
        StringBuffer found = new StringBuffer();
        // Splits before each line that does not start with whitespace, so a trace's indented "at"
        // lines stay with its header.
        String[] traces = err.toString().split("\n(?=\\S)");
        for (int i = 0; i < traces.length; i++) {
            // Only blocks with a stack frame count as errors; host sound-device traces (midi,
            // SourceDataLine) are left out.
            if (traces[i].indexOf("\tat ") >= 0 && traces[i].toLowerCase().indexOf("midi") < 0
                    && traces[i].indexOf("SourceDataLine") < 0) {
                found.append(traces[i]).append('\n');
            }
        }
        return found.toString();
    }

    private static class TeeStream extends java.io.OutputStream {
        private final java.io.OutputStream a, b;

        TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
            this.a = a;
            this.b = b;
        }

        public void write(int c) throws java.io.IOException {
            a.write(c);
            // b is locked because gameErrors reads it from the test thread while the game thread
            // writes.
            synchronized (b) {
                b.write(c);
            }
        }
    }
}
