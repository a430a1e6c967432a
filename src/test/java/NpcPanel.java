import static org.junit.Assert.*;

/**
 * Town NPC panels (PetScreen modes 1, 2, 4) driven with keys as a player does: walk the town
 * selection to an NPC kind, open its menu, pick a menu entry; plus reads of the panel's texts.
 */
public class NpcPanel {
    /** In the idle town (GameScreen phase 19): selects the NPC of this kind and opens its menu. */
    public static void openNpc(int kind) throws Exception {
        // At most 4 RIGHT presses through the town's selectable NPCs.
        for (int i = 0; i < 4 && Game.currentTrigger.kind != kind; i++) {
            GameRunner.press(GameRunner.RIGHT);
        }
        if (Game.currentTrigger.kind != kind) {
            throw new AssertionError("NPC kind " + kind + " not selectable in the town");
        }
        GameRunner.press(GameRunner.FIRE);
        assertTrue("NPC menu", GameRunner.waitFor(GameScreen.class, 16));
    }

    /** Opens NPC kind's menu and chooses the entry whose value is item (2 shop, 3 forge, 4 depot, 5 save, 7 crystal shop). */
    public static void open(int kind, int item) throws Exception {
        openNpc(kind);
        // args lists the menu's values in order, so an entry's index is the number of DOWN
        // presses; an item not in args runs past the end with ArrayIndexOutOfBoundsException.
        int[] a = Game.currentTrigger.args;
        int idx = 0;
        while (a[idx] != item) {
            idx++;
        }
        for (int i = 0; i < idx; i++) {
            GameRunner.press(GameRunner.DOWN);
        }
        GameRunner.press(GameRunner.FIRE);
        // Either screenMode leaves 5 for a panel, or an overlay such as a message opens instead.
        assertTrue("its panel or message", GameRunner.until(() -> ((Byte) field("screenMode")).intValue() != 5 || subMode() != 0));
    }

    /** Leaves the panel with the cancel key, back to the town. */
    public static void close() throws Exception {
        GameRunner.press(GameRunner.RIGHT_SOFT);
        assertTrue("town", GameRunner.waitFor(GameScreen.class, 19));
    }

    /** Answers the open yes/no box with yes. */
    public static void yes() throws Exception {
        // LEFT selects yes, the same as in the main menu's boxes.
        GameRunner.press(GameRunner.LEFT);
        GameRunner.press(GameRunner.FIRE);
    }

    /** Waits until the message box takes keys (after 7 frames). */
    public static void messageTakesKeys() throws Exception {
        // Read through Number so it works whatever integer type dialogTimer is declared with.
        assertTrue(GameRunner.until(() -> ((Number) field("dialogTimer")).intValue() > 7));
    }

    /** Closes the message box with a key once it takes keys. */
    public static void closeMessage() throws Exception {
        messageTakesKeys();
        GameRunner.press(GameRunner.FIRE);
        assertTrue("message closed", GameRunner.until(() -> subMode() == 0));
    }

    public static String popup() throws Exception {
        return (String) field("popupText");
    }

    public static String message() throws Exception {
        return (String) field("messageText");
    }

    /** PetScreen overlay: 0 none, 1 action menu, 3 yes/no, 4 info, 5 message, 6 quantity picker. */
    public static int subMode() throws Exception {
        // subMode is boxed as Byte by Field.get; a change of its declared type breaks this cast.
        return ((Byte) field("subMode")).intValue();
    }

    public static int quantity() throws Exception {
        return ((Integer) field("quantity")).intValue();
    }

    static Object field(String name) throws Exception {
        // Reads private PetScreen fields of the live Game.petScreen by reflection.
        java.lang.reflect.Field f = PetScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(Game.petScreen);
    }

    /** Moves the cursor right n cells. */
    public static void right(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            GameRunner.press(GameRunner.RIGHT);
        }
    }
}
