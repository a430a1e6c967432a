import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The stage HUD (GameScreen.paintHud, drawn every frame of a stage): life and mana bars, experience bar, level
 * digits, stage label and number, weapon skill icon. The HUD of stage 5 (entered from the town) is painted into an
 * image and read back; the placeholder images are one colour each (gen_png.py).
 */
public class StageHudTest {
    private static final int RED = 0xC82828, BLUE = 0x285AC8, EXP = 16709888, TEXT = 0xE6E6E6, GREEN = 0x28B43C,
            ICON = 0xFAE678;

    private static int[] hud() {
        // The image matches the 240 by 320 screen that paintHud draws for.
        Image img = Image.createImage(240, 320);
        GameRunner.canvas.inputHandler.paintHud(img.getGraphics());
        int[] px = new int[240 * 320];
        // getRGB returns ARGB, so run masks off the alpha.
        img.getRGB(px, 0, 240, 0, 0, 240, 320);
        return px;
    }

    /** Length of the run of colour rgb on row y from x on. */
    private static int run(int[] px, int x, int y, int rgb) {
        int n = 0;
        // The run stops at the right edge of the row.
        while (x + n < 240 && (px[y * 240 + x + n] & 0xFFFFFF) == rgb) {
            n++;
        }
        return n;
    }

    @Test
    public void hudShowsBarsLevelStageAndSkill() throws Exception {
        StageSteps.toStage5();
        Monster hero = Game.player;
        int[] px = hud();
        // A full life bar is 65 pixels, and the length scales with life: half gives 65 / 2 = 32.
        assertEquals("full life bar", 65, run(px, 48, 22, RED));
        assertEquals("full mana bar", 65, run(px, 52, 37, BLUE));
        assertEquals("no experience yet", 0, run(px, 88, 316, EXP));
        assertEquals("level 1: one digit", 7, run(px, 26, 48, TEXT));
        assertEquals("stage label", 48, run(px, 167, 20, GREEN));
        assertEquals("stage 1 of its area: one digit", 1, ((GameScreen) GameRunner.canvas.inputHandler).stageIndex);
        assertEquals(8, run(px, 217, 15, TEXT));
        assertEquals("weapon 173 (五雷轰顶) equipped", 173, Game.petScreen.getPetAt(0).id);
        assertEquals("its skill icon", 33, Game.itemIconAnim.frameIndex);
        assertEquals(ICON, px[295 * 240 + 121] & 0xFFFFFF);

        hero.hp = hero.maxHp / 2;
        // The mana bar reads attackPower over defense, so a quarter of defense gives 65 / 4 = 16
        // pixels.
        hero.attackPower = hero.defense / 4;
        // The experience bar is 83 pixels, so half of expPerLevel gives 83 / 2 = 41.
        Game.addScore(GameConfig.expPerLevel / 2);
        px = hud();
        assertEquals("half life", 65 / 2, run(px, 48, 22, RED));
        assertEquals("quarter mana", 65 / 4, run(px, 52, 37, BLUE));
        assertEquals("half way to the next level", 83 / 2, run(px, 88, 316, EXP));
        assertEquals("", GameRunner.gameErrors());
    }
}
