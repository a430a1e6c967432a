/*
 * Checks that a loading screen whose loadPhase always throws still finishes and reports the error.
 * An anonymous LoadScreen stubs every hook, is set as the canvas screen on the event thread, and
 * the test then waits for it to reach phase 1, checks the frame interval and looks for the
 * exception text in the game's error log.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The loading screen between screens: a tip, the bar, the next phase; a failed load does not hang. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoadingScreenTest {
    @Test
    public void b_failedLoadIsReportedAndDoesNotHang() throws Exception {
        GameRunner.toMainMenu();
        GameCanvas canvas = GameRunner.canvas;
        LoadScreen failing = new LoadScreen(canvas) {
            public void unloadPhase(byte phase) {
            }

            public void onPhaseUpdate(byte phase) {
                // Keeps the phase the screen is told about, so the wait below can see the load
                // come to its end.
                this.phase = phase;
            }

            public void loadPhase(byte phase) {
                throw new RuntimeException("test: resource missing");
            }

            public void renderContent(Graphics g) {
            }

            public void updateContent() {
            }
        };
        // The screen switch runs on the event thread rather than on the JUnit thread.
        GameRunner.onEventThread(() -> canvas.setScreen(failing, (byte) 1, (byte) -1));
        assertTrue("the loading ends", GameRunner.waitFor(failing.getClass(), 1));
        // After the failed load the frame interval is expected to be 50.
        assertEquals(50, GameCanvas.frameInterval);
        assertTrue("the failure is reported", GameRunner.gameErrors().indexOf("test: resource missing") >= 0);
    }
}
