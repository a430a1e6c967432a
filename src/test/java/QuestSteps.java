import static org.junit.Assert.*;

import java.lang.reflect.Field;

/** Key sequences of the quest jobs (town NPC menu, quest pages, panel quest tab), shared by the quest tests. */
public class QuestSteps {
    /** A private field of the character panel (PetScreen), e.g. its screenMode or subMode. */
    static Object panel(String name) throws Exception {
        // getDeclaredField finds only fields declared on PetScreen itself, and throws for a wrong
        // name.
        Field f = PetScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(Game.petScreen);
    }

    static int mode() throws Exception {
        // Reflection boxes the byte field, so it comes back as a Byte.
        return ((Byte) panel("screenMode")).intValue();
    }

    static int phase() {
        return GameRunner.canvas.currentScreen.phase;
    }

    /** In the town: talk to the quartermaster (NPC slot 0, kind 10) and pick menu item index (0 talk, 1 quests, 2 stages, 3 save). */
    static void quartermasterMenu(int item) throws Exception {
        // FIRE talks to the NPC in front of the hero, which is the quartermaster where toIdleTown
        // leaves him.
        GameRunner.press(GameRunner.FIRE);
        assertTrue("NPC menu", waitMode(5));
        for (int i = 0; i < item; i++) {
            // Each DOWN moves one item; item 0 needs no key.
            GameRunner.press(GameRunner.DOWN);
        }
        GameRunner.press(GameRunner.FIRE);
    }

    /** In the town: opens the quartermaster's quest list, moves to row and opens its details page (mode 6). */
    static void questDetails(int row) throws Exception {
        quartermasterMenu(1);
        assertTrue("quest list", waitMode(3));
        for (int i = 0; i < row; i++) {
            GameRunner.press(GameRunner.DOWN);
        }
        GameRunner.press(GameRunner.FIRE);
        assertTrue("quest details", waitMode(6));
    }

    /** In the town: accepts the quest in row of the quartermaster's list; back in the town afterwards. */
    static void accept(int row) throws Exception {
        questDetails(row);
        // FIRE accepts the quest, and closeDialogs dismisses the accept dialog that follows.
        GameRunner.press(GameRunner.FIRE);
        GameRunner.closeDialogs();
        assertTrue("town", GameRunner.waitFor(GameScreen.class, 19));
    }

    /** In the town: opens the character panel on its quest tab (tab 3) and enters its list. */
    static void questTab() throws Exception {
        PanelHelper.open();
        PanelHelper.toTab(3);
        // FIRE enters the tab's list of taken quests.
        GameRunner.press(GameRunner.FIRE);
    }

    /** In the town: the stage select of the quartermaster, first entry (stage 5), until the stage runs. */
    static void enterStage5() throws Exception {
        quartermasterMenu(2);
        assertTrue("stage select", waitMode(9));
        GameRunner.press(GameRunner.FIRE);
        StageSteps.toStage(5);
    }

    static boolean waitMode(int mode) throws Exception {
        // This waits until the panel screen (phase 16) is up and shows this mode. It returns false
        // if the wait runs out.
        return GameRunner.until(() -> mode() == mode && phase() == 16);
    }

    static String joined(String[] lines) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            b.append(lines[i]);
        }
        return b.toString();
    }

    /** In a stage: the first living monster of kind dies as the game ends a monster (its dying state -1), until it is gone. */
    static void monsterDies(int kind) throws Exception {
        Monster m = null;
        // Precondition: a living monster of kind is on the stage; if there is none, m stays null.
        for (int i = 0; i < Game.units.length && m == null; i++) {
            Monster unit = Game.units[i]; // read once: the game runs on while the test looks
            if (unit != null && unit.kind == kind && unit.state >= 0) {
                m = unit;
            }
        }
        // the hero walks up to it: only monsters near the view are updated (GameScreen.monsterSlots)
        for (int i = 0; i < 40 && Math.abs((m.posX - Game.player.posX) >> 7) > 90; i++) {
            GameRunner.hold(m.posX > Game.player.posX ? GameRunner.RIGHT : GameRunner.LEFT, 3);
        }
        Monster dying = m;
        // The change runs on the event thread so that it does not interleave with a game update.
        GameRunner.onEventThread(() -> {
            dying.hp = 0;
            // State -1 is dying; the game moves the monster to -2 once it is gone.
            dying.setState((byte) -1);
        });
        assertTrue("gone", GameRunner.until(() -> dying.state == -2));
    }

    /** In a stage: a drop of itemId falls at the hero's feet as a kill's drop does (trigger kind 50); waits until it is picked up. */
    static void dropAtHero(int itemId) throws Exception {
        int before = Game.petScreen.bagGrid.countOf(itemId);
        // Positions are passed in whole units; args[0] of a kind-50 trigger is the item id.
        GameRunner.onEventThread(() -> Game.spawnTrigger(Game.player.posX >> 7, Game.player.posY >> 7, (short) 50, new int[] {itemId}));
        // Any change of the count counts, not just +1.
        assertTrue("picked up", GameRunner.until(() -> Game.petScreen.bagGrid.countOf(itemId) != before));
    }

    /** In stage 5: walks left onto the village door (column 2) and takes it, until the town runs. */
    static void doorToTown() throws Exception {
        // At 24 units per column, column 2 spans 48 to 71, so stopping at 56 or below leaves the
        // hero on the door.
        for (int i = 0; i < 40 && (Game.player.posX >> 7) > 56; i++) {
            GameRunner.hold(GameRunner.LEFT, 3);
        }
        // actionState {1, 3} is the prompt of the village exit.
        assertTrue("prompt 按确认返回村庄", GameRunner.until(() -> Game.actionState[0] == 1 && Game.actionState[1] == 3));
        GameRunner.press(GameRunner.FIRE);
        assertTrue("town", GameRunner.waitFor(GameScreen.class, 19));
        GameRunner.closeDialogs();
    }
}
