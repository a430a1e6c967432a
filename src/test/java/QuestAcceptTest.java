/*
 * Drives listing, accepting and abandoning quests through a town NPC and the character panel. The
 * tests run in name order in one town session: a_ reaches the town and ends with the cursor back
 * at the quartermaster, b_ accepts quest 0 and opens the quest tab, and c_ starts from that open
 * list. QuestManager.slots[0] holds the quests an NPC offers and slots[1] the accepted ones, and
 * both are compared through their toString.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1, 2 and 5 of the quests: the quest list at an NPC, accepting from the details page, abandoning in the panel. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuestAcceptTest {
    @Test
    public void a_npcListsTheQuestsItsGroupOffers() throws Exception {
        GameRunner.toIdleTown();
        QuestSteps.quartermasterMenu(1);
        assertTrue("quest list", QuestSteps.waitMode(3));
        // quartermaster (group 10): quest 0 and the side quests 6, 7; quests 2, 4, 5 wait for earlier ones
        assertEquals("[0, 6, 7]", QuestManager.slots[0].toString());
        // Closes the list and waits for town phase 19; RIGHT then moves to the merchant.
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitFor(GameScreen.class, 19);
        GameRunner.press(GameRunner.RIGHT);
        QuestSteps.quartermasterMenu(1);   // merchant (group 13): quests 1 and 3 need quests 0 and 2 done
        // kind 13 confirms the open menu belongs to the merchant's group.
        assertTrue("merchant menu without a quest item", QuestManager.slots[0].isEmpty() && Game.currentTrigger.kind == 13);
        GameRunner.press(GameRunner.RIGHT_SOFT);
        GameRunner.waitFor(GameScreen.class, 19);
        GameRunner.press(GameRunner.LEFT);
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void b_acceptFromTheDetailsPage() throws Exception {
        QuestSteps.questDetails(0);
        String page = QuestSteps.joined((String[]) QuestSteps.panel("dialogLines"));
        // The page must show the name, place, goal counts at 0 and both rewards.
        assertTrue(page, page.indexOf("讨伐守卫") >= 0 && page.indexOf("荒野深处") >= 0 && page.indexOf("炮台 0/2") >= 0
                && page.indexOf("守卫 0/1") >= 0 && page.indexOf("金钱x500") >= 0 && page.indexOf("金疮药x3") >= 0);
        GameRunner.press(GameRunner.FIRE);
        assertTrue("accept dialog", GameRunner.waitFor(GameScreen.class, 8));
        assertEquals("dialog0", Game.dialogName);
        // Accepting sets state 3; c_ shows that abandoning sets it to 2.
        assertEquals(3, QuestManager.quests[0].state);
        assertEquals("[0]", QuestManager.slots[1].toString());
        GameRunner.closeDialogs();
        GameRunner.waitFor(GameScreen.class, 19);
        QuestSteps.questTab();
        assertTrue("accepted list opens", ((Boolean) QuestSteps.panel("listActive")).booleanValue());
        assertEquals("讨伐守卫", QuestManager.getQuestText(0, 1, 0));
        assertEquals("", GameRunner.gameErrors());
    }

    @Test
    public void c_abandonAskedThenStopped() throws Exception {
        // Fire opens the accepted quest's page (mode 7), and a second fire asks whether to abandon
        // it.
        GameRunner.press(GameRunner.FIRE);
        assertTrue("accepted quest page", QuestSteps.waitMode(7));
        GameRunner.press(GameRunner.FIRE);
        assertEquals("真的放弃任务吗?", QuestSteps.panel("popupText"));
        GameRunner.press(GameRunner.FIRE);          // the box starts on "no"
        assertEquals("no keeps the quest", "[0]", QuestManager.slots[1].toString());
        // Fire reopens the box, LEFT moves to yes, and fire confirms.
        GameRunner.press(GameRunner.FIRE);
        GameRunner.press(GameRunner.LEFT);
        GameRunner.press(GameRunner.FIRE);
        GameRunner.frames(3);
        assertEquals("[]", QuestManager.slots[1].toString());
        assertEquals(2, QuestManager.quests[0].state);
        assertEquals("back on the quest tab", 0, QuestSteps.mode());
        // Tab 3 is the quest tab the panel returns to.
        assertEquals(3, ((Byte) QuestSteps.panel("tabIndex")).byteValue());
        assertEquals("", GameRunner.gameErrors());
    }
}
