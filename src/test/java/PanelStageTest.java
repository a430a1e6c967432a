import static org.junit.Assert.*;

import org.junit.Test;

/** Character panel opened in a stage (left soft key while the hero is idle): the return brick. */
public class PanelStageTest {
    @Test
    public void returnBrickInAStageTakesTheHeroToTownAndIsKept() throws Exception {
        PetScreen panel = PanelHelper.toTown();
        // The stage is entered at level 5. open() then shows the panel on tab 0.
        StageSteps.enterStage(5, 2); // as the stage select of the town requests it
        PanelHelper.open();
        assertEquals(5, Game.currentLevel);
        assertEquals(0, PanelHelper.num("tabIndex"));
        panel.bagGrid.addItem(new Equipment(152));
        PanelHelper.toTab(1);
        GameRunner.press(GameRunner.FIRE);
        assertEquals(152, panel.selectedItem.id);
        PanelHelper.menu(0); // use
        // Unlike in town, the brick here leaves the stage (level 5 to 99, phase 19) and is not
        // used up.
        assertTrue("to town", GameRunner.waitFor(GameScreen.class, 19));
        assertEquals(99, Game.currentLevel);
        assertEquals("the brick is kept", 1, panel.bagGrid.countOf(152));
        assertEquals("", GameRunner.gameErrors());
    }
}
