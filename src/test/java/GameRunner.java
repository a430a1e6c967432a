import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator inside the test's JVM (one game per test class, which runs in
 * its own JVM) and presses keys on its canvas as a player does.
 */
public class GameRunner {
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    public static GameCanvas canvas;

    private static DisplayAccess keys;

    private static final ByteArrayOutputStream err = new ByteArrayOutputStream();

    public static GameCanvas start() throws Exception {
        System.setErr(new PrintStream(new TeeStream(System.err, err), true));
        new Thread() {
            public void run() {
                Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                    "--device", "org/microemu/device/large/device.xml", "GameMIDlet"});
            }
        }.start();
        for (int i = 0; i < 2400 && canvas == null; i++) {
            Thread.sleep(50);
            Object midlet = MIDletBridge.getCurrentMIDlet();
            if (midlet instanceof GameMIDlet) {
                canvas = ((GameMIDlet) midlet).canvas;
            }
        }
        keys = MIDletBridge.getMIDletAccess().getDisplayAccess();
        return canvas;
    }

    /** Presses and releases a key, then lets a few frames run. */
    public static void press(int keyCode) throws InterruptedException {
        hold(keyCode, 120);
        Thread.sleep(100);
    }

    /** Keys go through the emulator's event queue, as a player's do, so they never race a paint. */
    public static void hold(int keyCode, long millis) throws InterruptedException {
        keys.keyPressed(keyCode);
        Thread.sleep(millis);
        keys.keyReleased(keyCode);
        Thread.sleep(100);
    }

    /** Waits until the current screen is of the class given and in the phase given (any phase for -99). */
    public static boolean waitFor(Class screen, int phase, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            LoadScreen s = canvas.currentScreen;
            if (screen.isInstance(s) && (phase == -99 || s.phase == phase)) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** From the launch to the sound prompt that follows the logo. */
    public static void toSoundPrompt() throws Exception {
        start();
        for (int i = 0; i < 2400 && !(canvas.titleScreen != null && canvas.titleScreen.waitingInput); i++) {
            Thread.sleep(50);
        }
    }

    /** From the launch to the main menu: the logo, the sound prompt (answered "no"), the logo animation. */
    public static void toMainMenu() throws Exception {
        toSoundPrompt();
        press(RIGHT_SOFT);
        waitFor(MainMenuScene.class, 1, 20000);
    }

    /** New game from the main menu (clear-save box answered yes), up to the story scroll. */
    public static void toStory() throws Exception {
        toMainMenu();
        press(FIRE);
        press(LEFT);
        press(FIRE);
        waitFor(TitleScreen.class, 2, 10000);
    }

    /** New game, story skipped: the tutorial stage with the hero placed. */
    public static void toTutorial() throws Exception {
        toStory();
        press(RIGHT_SOFT);
        waitFor(GameScreen.class, 1, 20000);
        Thread.sleep(1000);
    }

    /** New game, then the town as the menu's Continue opens it (level 99, GameScreen phase 19). */
    public static void toTown() throws Exception {
        toStory();
        Game.currentLevel = 99;
        canvas.setScreen(canvas.inputHandler, (byte) 19, (byte) -1);
        waitFor(GameScreen.class, 19, 20000);
        Thread.sleep(1000);
    }

    /** How many monsters of a kind the stage holds. */
    public static int countMonsters(int kind) {
        int n = 0;
        for (int i = 0; i < Game.units.length; i++) {
            if (Game.units[i] != null && Game.units[i].kind == kind) {
                n++;
            }
        }
        return n;
    }

    /** The stack traces the game printed (caught in GameCanvas.paint or on the loader thread); sound-device faults of the host are left out. */
    public static String gameErrors() {
        StringBuffer found = new StringBuffer();
        String[] traces = err.toString().split("\n(?=\\S)");
        for (int i = 0; i < traces.length; i++) {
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
            synchronized (b) {
                b.write(c);
            }
        }
    }
}
