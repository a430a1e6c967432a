import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The loading screen between screens: a tip, the bar, the next phase; a failed load does not hang. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoadingScreenTest {
    @Test
    public void a_newGameLoadingShowsTipThenStory() throws Exception {
        GameRunner.toMainMenu();
        GameCanvas canvas = GameRunner.canvas;
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.LEFT);
        canvas.keyPressed(GameRunner.FIRE);
        String shown = null;
        for (int i = 0; i < 400 && shown == null; i++) {
            String[] lines = canvas.labelStrings;
            if (lines != null && canvas.currentScreen.phase == -2) {
                StringBuffer b = new StringBuffer();
                for (int j = 0; j < lines.length; j++) {
                    b.append(lines[j]);
                }
                shown = b.toString();
            }
            Thread.sleep(5);
        }
        canvas.keyReleased(GameRunner.FIRE);
        assertNotNull("loading screen with a tip", shown);
        assertTrue("the tip is one of GameCanvas's tips: " + shown, java.util.Arrays.asList(canvas.tips).contains(shown));
        assertTrue("the story appears", GameRunner.waitFor(TitleScreen.class, 2, 20000));
        assertEquals("bar full", 100, Game.loadProgress);
        assertNull("loading images freed", canvas.iconSprites);
        assertEquals(50, GameCanvas.frameInterval);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_failedLoadIsReportedAndDoesNotHang() throws Exception {
        GameCanvas canvas = GameRunner.canvas;
        LoadScreen failing = new LoadScreen(canvas) {
            public void onPhaseBegin(byte phase) {
            }

            public void onPhaseUpdate(byte phase) {
                this.phase = phase;
            }

            public void onPhaseEnd(byte phase) {
                throw new RuntimeException("test: resource missing");
            }

            public void renderContent(Graphics g) {
            }

            public void updateContent() {
            }
        };
        canvas.setScreen(failing, (byte) 1, (byte) -1);
        assertTrue("the loading ends", GameRunner.waitFor(failing.getClass(), 1, 20000));
        assertEquals(50, GameCanvas.frameInterval);
        assertTrue("the failure is reported", GameRunner.gameErrors().indexOf("test: resource missing") >= 0);
    }
}
