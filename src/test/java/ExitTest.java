/*
 * Drives the two exit entries of the main menu and checks what the game asks of the emulator when
 * it quits. A dynamic proxy replaces the emulator behind MIDletBridge. It records each
 * platformRequest argument, counts notifyDestroyed calls and keeps their context, ignores
 * destroyMIDletContext, and forwards every other call to the real emulator. The tests run in name
 * order on one game, and the second starts from the prompt the first leaves open. So after each
 * quit the quit MIDlet's context is registered again, which keeps the game running.
 */
import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;

/**
 * Exit from the main menu: entry 5 (exit and go online) and entry 6 (exit, more-games page). The
 * emulator's platformRequest and notifyDestroyed are recorded instead of run: no address is opened.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExitTest {
    /**
     * Each platformRequest argument in call order; its toString gives a bracketed list, which the
     * assertions compare as a whole.
     */
    private static final Vector requests = new Vector();
    private static int quits;
    /**
     * The argument of the latest notifyDestroyed, registered again after a quit so the game keeps
     * playing.
     */
    private static Object context;

    /**
     * Returns at once when a game is already running, so the second test reuses the game and the
     * proxy the first installed instead of launching another.
     */
    private static void toMenuWithRecorder() throws Exception {
        if (GameRunner.canvas != null) {
            return;
        }
        GameRunner.toMainMenu();
        // Kept before the swap so invoke can hand the calls it does not record to the real
        // emulator.
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(ExitTest.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                        if (m.getName().equals("platformRequest")) {
                            requests.addElement(a[0]);
                            // A boxed value is needed here: a proxy that returns null for a
                            // primitive boolean result throws a NullPointerException.
                            return Boolean.FALSE;
                        }
                        if (m.getName().equals("notifyDestroyed")) {
                            quits++;
                            context = a[0];
                            return null;
                        }
                        if (m.getName().equals("destroyMIDletContext")) {
                            return null;
                        }
                        return m.invoke(host, a);
                    }
                }));
    }

    @Test
    public void a_entry5ExitsAndRequestsPortal() throws Exception {
        toMenuWithRecorder();
        MainMenuScene menu = GameRunner.canvas.menuScreen;
        GameRunner.press(GameRunner.LEFT);
        GameRunner.press(GameRunner.LEFT);
        assertEquals(5, menu.selectedIndex);
        GameRunner.press(GameRunner.FIRE);
        assertEquals("exit-and-go-online prompt", 6, menu.phase);
        // exitConfirm tells the two exit prompts apart: 1 here for entry 5, 0 for entry 6 in the
        // next test.
        assertEquals(1, menu.exitConfirm);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertEquals("platformRequest with the portal address", "[http://portal.example]", requests.toString());
        assertEquals("then quit", 1, quits);
        assertEquals("", GameRunner.gameErrors());
        // The emulator dropped the quit MIDlet's context; it is put back so the next test plays on.
        MIDletBridge.registerMIDletContext((MIDletContext) context);
    }

    @Test
    public void b_entry6ConfirmMoreGamesThenQuit() throws Exception {
        toMenuWithRecorder();
        MainMenuScene menu = GameRunner.canvas.menuScreen;
        requests.removeAllElements();
        quits = 0;
        GameRunner.press(GameRunner.FIRE);
        assertEquals("the action key goes back to the menu", 1, menu.phase);
        // From entry 5, where the previous test left the cursor, one step right reaches entry 6.
        GameRunner.press(GameRunner.RIGHT);
        assertEquals(6, menu.selectedIndex);
        GameRunner.press(GameRunner.FIRE);
        assertEquals("确认退出", 6, menu.phase);
        assertEquals(0, menu.exitConfirm);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertEquals("more-games page", 8, menu.phase);
        assertEquals(0, quits);
        GameRunner.press(GameRunner.FIRE);
        assertEquals("确认 quits", 1, quits);
        assertEquals("and asks for the portal", "[http://portal.example]", requests.toString());
        MIDletBridge.registerMIDletContext((MIDletContext) context);
        GameRunner.down(GameRunner.RIGHT_SOFT, 0); // no frames to wait on once the loop stops
        // Once the loop stops no frames advance, so this wait rests only on the quit counter, with
        // until's one-minute clock as its limit.
        GameRunner.until(() -> quits == 2);
        GameRunner.up(GameRunner.RIGHT_SOFT, 0);
        assertEquals("退出 quits", 2, quits);
        // Still one request: the second quit asked for no address.
        assertEquals("without a request", 1, requests.size());
        int frame = Game.frameCounter;
        Thread.sleep(300); // a stopped loop counts no frame, however long it is given
        assertEquals("the game loop stopped", frame, Game.frameCounter);
        assertEquals("", GameRunner.gameErrors());
    }
}
