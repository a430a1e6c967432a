import static org.junit.Assert.*;

/** Keys and looks for the character panel (PetScreen mode 0) in the tests of the character panel. */
public class PanelHelper {
    /** New game, then the town; the first visit's dialog is closed with the right soft key. */
    public static PetScreen toTown() throws Exception {
        // toIdleTown leaves Game.petScreen set, so every later helper reads the panel from there
        // rather than from this return value.
        GameRunner.toIdleTown();
        return Game.petScreen;
    }

    /**
     * Reads a private field of the panel by reflection, so tests can check state that has no
     * accessor. A renamed field fails here with NoSuchFieldException.
     */
    public static Object get(String name) throws Exception {
        java.lang.reflect.Field f = PetScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(Game.petScreen);
    }

    public static int num(String name) throws Exception {
        // Any numeric field type works because the value is narrowed to int.
        return ((Number) get(name)).intValue();
    }

    /** Right until the tab given is shown and its slide is over. */
    public static void toTab(int tab) throws Exception {
        // This is capped at six presses, so an unreachable tab ends in the assert below rather
        // than looping forever.
        for (int i = 0; i < 6 && num("tabIndex") != tab; i++) {
            GameRunner.press(GameRunner.RIGHT);
            waitSlide();
        }
        assertEquals(tab, num("tabIndex"));
    }

    public static void waitSlide() throws Exception {
        assertTrue("slide over", GameRunner.until(() -> num("panelState") == 0));
    }

    public static void open() throws Exception {
        GameRunner.press(GameRunner.LEFT_SOFT);
        assertTrue("panel open", GameRunner.waitFor(GameScreen.class, 16));
    }

    public static void close() throws Exception {
        // Each right soft press may leave only one level of the panel, so it is repeated up to
        // five times.
        for (int i = 0; i < 5 && GameRunner.canvas.currentScreen.phase == 16; i++) {
            GameRunner.press(GameRunner.RIGHT_SOFT);
        }
        assertTrue("panel closed", GameRunner.canvas.currentScreen.phase != 16);
    }

    /** Action menu on the selected item, then the row given (0 = first), chosen. */
    public static void menu(int row) throws Exception {
        GameRunner.press(GameRunner.FIRE);
        assertEquals("action menu", 1, num("subMode"));
        for (int i = 0; i < row; i++) {
            GameRunner.press(GameRunner.DOWN);
        }
        GameRunner.press(GameRunner.FIRE);
        // The frames let the chosen action take effect before callers assert on it.
        GameRunner.frames(3);
    }

    public static byte[] actions() {
        return Game.petScreen.activeGrid.actions;
    }
}
